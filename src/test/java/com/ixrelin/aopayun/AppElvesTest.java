/*
 * Seeds three adverts for each of six class types, one type per assistant category, and walks each
 * category from 我的 through the assistant to its second screen. That screen shows the type's
 * adverts as three picks in sort order. A pick opens its screen with an id taken from its link,
 * and a button starts the IM chat whose opening message names the category. The second test covers
 * fewer picks, a link without an id and a failed fetch.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.ixrelin.aopayun.libs.ChattingOperationCustomSample;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The assistant (我的 → 小助手): six categories, three picks each, the picks' screens and the chat. */
public class AppElvesTest extends AppTestBase {

	/**
	 * BUTTONS, NAMES and the class types run in step: index c is category button c, its name in
	 * the prompt and greeting, and class type 411 + c.
	 */
	private static final int[] BUTTONS = { R.id.elves_activity, R.id.elves_business, R.id.elves_project,
			R.id.elves_company, R.id.elves_train, R.id.elves_other };
	private static final String[] NAMES = { "航空活动", "航空服务", "航空项目", "航空企业", "航空培训", "其他信息" };

	@Before
	public void setUp() throws Exception {
		Screens.loggedIn(server, "13800000001", "secret1");
		// three adverts of each kind 411..416, shown in "sort" order: news 7, activity 1, company 2
		StringBuilder json = new StringBuilder("{\"adverts\":[");
		String[] urls = { "4/7", "5/1", "3/2" };
		for (int kind = 411; kind <= 416; kind++) {
			// The adverts are written with i counting down, so insertion order is the reverse of
			// sort order. The screen putting i = 0 first shows that it orders by sort. Each sort
			// is i + 1 and each link is urls[i].
			for (int i = 2; i >= 0; i--) {
				json.append(kind == 411 && i == 2 ? "" : ",").append("{\"classType\":\"").append(kind)
						.append("\",\"advertTitle\":\"推荐").append(kind).append('-').append(i)
						.append("\",\"advertSummary\":\"简介").append(kind).append('-').append(i)
						.append("\",\"advertUrl\":\"").append(urls[i]).append("\",\"sort\":").append(i + 1).append('}');
			}
		}
		server.store().load(json.append("]}").toString());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertOpens(Activity from, int row, Class<?> screen, String nid) {
		Screens.click(from.findViewById(row));
		Intent intent = Screens.startedBy(from);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(nid, intent.getStringExtra("nid"));
	}

	@Test
	public void eachCategoryShowsThreePicksThatOpenTheirItemsAndChatGreets() throws Exception {
		MainTabActivity main = Screens.mainTab();
		Screens.click(main.findViewById(R.id.main_tab_center));
		Activity center = Screens.follow(main);
		Screens.click(center.findViewById(R.id.my_center_elves));
		Activity elves = Screens.follow(center);
		assertTrue(elves instanceof AppElvesActivity);

		for (int c = 0; c < BUTTONS.length; c++) {
			final int kind = 411 + c;
			Screens.click(elves.findViewById(BUTTONS[c]));
			final Activity step2 = Screens.follow(elves);
			// Waits on the third slot's title, then checks the other slots' titles and summaries;
			// the slots follow sort order, with i = 0 first.
			assertTrue(Screens.waitUntil(() -> text(step2, R.id.hot3_txt).equals("推荐" + kind + "-2")));
			assertEquals("根据云平台智能统计，为您推荐相关热门" + NAMES[c], text(step2, R.id.elves_alert));
			assertEquals("推荐" + kind + "-0", text(step2, R.id.hot1_txt));
			assertEquals("简介" + kind + "-0", text(step2, R.id.hot1_content));
			assertEquals("推荐" + kind + "-1", text(step2, R.id.hot2_txt));
			assertEquals("简介" + kind + "-2", text(step2, R.id.hot3_content));

			Screens.click(step2.findViewById(R.id.chat_step2));
			assertSame(YWIMKit.getLastChattingIntent(), Screens.startedBy(step2));
			assertEquals(center.getString(R.string.elves_target), YWIMKit.getLastChattingTarget());
			// what the IM opens the chat with (a one-to-one conversation)
			String greeting = new ChattingOperationCustomSample(null).messageToSendWhenOpenChatting(null,
					new YWConversation(YWConversationType.P2P));
			// The instance is new and given nulls, yet the greeting names the category just
			// opened, so that choice is read from outside the instance.
			assertEquals("HI,我想咨询的“" + NAMES[c] + "”是......", greeting);

			// Only the first category checks where picks lead. Sort 1's link 4/7 opens news with
			// nid 7, sort 2's 5/1 opens the activity details with nid 1, and sort 3's 3/2 opens
			// the company screen with nid 2.
			if (c == 0) {
				assertOpens(step2, R.id.hot1, NewsDetailsActivity.class, "7");
				assertOpens(step2, R.id.hot2, AppActivityDetailsActivity.class, "1");
				assertOpens(step2, R.id.hot3, CompanyTabActivity.class, "2");
			}
			// Finishing step2 lets the next follow from the assistant screen find the next
			// category's screen.
			step2.finish();
		}
	}

	@Test
	public void fewerThanThreePicksFillTheirSlotsAndAnEmptySlotOpensNothing() throws Exception {
		// 其他信息 (416) has two picks only: an activity whose link carries no id, then news 7
		server.store().table("adverts").removeIf(a -> "416".equals(a.get("classType")));
		// Type 416's adverts were removed first, so these two become its only picks; load by
		// itself adds rows.
		server.store().load("{\"adverts\":[{\"classType\":\"416\",\"advertTitle\":\"推荐活动\",\"advertUrl\":\"5\",\"sort\":1},"
				+ "{\"classType\":\"416\",\"advertTitle\":\"推荐资讯\",\"advertUrl\":\"4/7\",\"sort\":2}]}");
		Activity center = Screens.myCenter();
		Screens.click(center.findViewById(R.id.my_center_elves));
		Activity elves = Screens.follow(center);
		Screens.click(elves.findViewById(R.id.elves_other));
		final Activity step2 = Screens.follow(elves);
		assertTrue(Screens.waitUntil(() -> text(step2, R.id.hot2_txt).equals("推荐资讯")));
		assertEquals("推荐活动", text(step2, R.id.hot1_txt));
		assertEquals("", text(step2, R.id.hot3_txt));
		// The unfilled third slot shows no title, and a tap on it starts nothing.
		Screens.click(step2.findViewById(R.id.hot3));
		assertNull(Screens.startedBy(step2));

		// the activity without an id opens its details screen, which has nothing to load and so
		// leaves no progress dialog over it
		Screens.click(step2.findViewById(R.id.hot1));
		Activity details = Screens.follow(step2);
		assertTrue(details instanceof AppActivityDetailsActivity);
		Screens.settle(300);
		// A dialog's context wraps the activity that made it, so the base context tells which
		// screen a still-showing dialog belongs to.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == details);
		}
		step2.finish();

		// no network: no picks arrive, and a tap on a slot opens nothing
		Screens.offline();
		Screens.click(elves.findViewById(R.id.elves_other));
		Activity failed = Screens.follow(elves);
		// The failed fetch shows this toast on the new screen, and with no picks loaded a tap
		// starts nothing.
		assertEquals("网络连接异常，请稍后再试", Screens.toast("网络连接异常，请稍后再试"));
		Screens.click(failed.findViewById(R.id.hot1));
		assertNull(Screens.startedBy(failed));
	}
}
