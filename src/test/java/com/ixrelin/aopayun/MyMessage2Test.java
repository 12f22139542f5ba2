/*
 * Drives the message screen, reached from the personal centre, against the fake server. Each test
 * seeds the server store with JSON, or leaves it empty, and then waits on what the views show. The
 * company tab is expected to list only type-2 messages whose uid is the logged-in member's, and
 * the system tab only type-1 messages. Tapping a company message must start the details screen
 * with the news id taken from its app_action. The other tests cover the empty view on both tabs,
 * row pictures after refreshes, and pull-ups that fail offline. The fragment helper finds each
 * tab's fragment by its class.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrelin.aopayun.fragment.FragmentCompanyMessage;
import com.ixrelin.aopayun.fragment.FragmentSystemMessage;

import org.junit.Before;
import org.junit.Test;

/** 我的消息 (MyMessage2Activity): company and system messages. */
public class MyMessage2Test extends AppTestBase {

	/**
	 * Member id returned by the login helper; the seeded messages use it as their uid so that they
	 * belong to the logged-in member.
	 */
	private String kid;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each screen opened later belongs to this member.
		kid = Screens.loggedIn(server, "13800000002", "secret2");
	}

	@Test
	public void companyAndSystemMessagesAreListedAndACompanyMessageOpensItsNews() throws Exception {
		// Three messages are seeded: a company message for this member pointing at news 7, a
		// company message for uid 99, and a system message with an empty uid. Only the first may
		// appear on the company tab. The news body has a '#' inside a style attribute.
		server.store().load("{\"news\":[{\"newsId\":\"7\",\"merchantId\":\"1\",\"newsTitle\":\"蓝天通航第100名私照学员毕业\","
				+ "\"newsContent\":\"<p>毕业典礼在八达岭机场举行。</p><p style=color:#c00>合影见官网</p>\",\"createTime\":\"2026-12-01 10:00:00\"}],"
				+ "\"messages\":["
				+ "{\"uid\":\"" + kid + "\",\"messageType\":\"2\",\"merchantTitle\":\"北京蓝天通用航空有限公司\","
				+ "\"messageTitle\":\"第100名学员毕业\",\"messageContent\":\"点击查看详情\",\"messagePic\":\"\","
				+ "\"app_action\":\"news/7\",\"createTime\":\"2026-12-01 10:05:00\"},"
				+ "{\"uid\":\"99\",\"messageType\":\"2\",\"merchantTitle\":\"上海东方热气球俱乐部\","
				+ "\"messageTitle\":\"别人的企业消息\",\"messageContent\":\"-\",\"app_action\":\"news/7\","
				+ "\"createTime\":\"2026-12-02 10:00:00\"},"
				+ "{\"uid\":\"\",\"messageType\":\"1\",\"merchantTitle\":\"AOPA云平台\",\"messageTitle\":\"欢迎使用AOPA云平台\","
				+ "\"messageContent\":\"祝您飞行愉快！\",\"createTime\":\"2026-12-03 09:00:00\"}]}");
		final Activity messages = Screens.fromMyCenter(R.id.my_center_message);
		// The list fills only after the server answers, so the test waits for the title before
		// reading the rest of the screen.
		assertTrue(Screens.waitUntil(() -> Screens.texts(messages).contains("第100名学员毕业")));
		String shown = Screens.texts(messages);
		assertTrue(shown, shown.contains("北京蓝天通用航空有限公司") && shown.contains("点击查看详情"));
		// Neither the other member's message nor the system message may appear on the company tab.
		assertFalse(shown, shown.contains("别人的企业消息") || shown.contains("欢迎使用AOPA云平台"));

		Screens.clickText(messages.getWindow().getDecorView(), "第100名学员毕业");
		// The intent is only read here, so its target and extras can be checked before the details
		// screen is started by hand.
		Intent opened = Screens.startedBy(messages);
		assertEquals(CompanyDetailsWebView2.class.getName(), opened.getComponent().getClassName());
		// The app_action "news/7" must become the serviceId extra "7".
		assertEquals("7", opened.getStringExtra("serviceId"));
		final Activity news = Screens.start(CompanyDetailsWebView2.class, opened);
		assertTrue(Screens.waitUntil(() -> Screens.texts(news).contains("蓝天通航第100名私照学员毕业")));
		// The time is expected exactly as the news createTime string came from the server.
		assertEquals("2026-12-01 10:00:00", ((TextView) news.findViewById(R.id.create_time)).getText().toString());
		// loadData's text is read as a data URL, which ends at its first '#'
		assertTrue(shadowOf((WebView) news.findViewById(R.id.minibrowser)).getLastLoadData().data.split("#")[0]
				.contains("合影见官网"));

		// After switching tabs, the list must hold the system message and none of the company
		// ones.
		Screens.click(messages.findViewById(R.id.system_message));
		assertTrue(Screens.waitUntil(() -> Screens.texts(messages).contains("欢迎使用AOPA云平台")));
		shown = Screens.texts(messages);
		assertTrue(shown, shown.contains("系统消息") && shown.contains("祝您飞行愉快！"));
		assertFalse(shown, shown.contains("第100名学员毕业"));
	}

	@Test
	public void noMessagesShowsTheEmptyViewOnBothTabs() throws Exception {
		// Nothing is seeded in this test, so both tabs get empty lists from the server.
		FragmentActivity messages = (FragmentActivity) Screens.fromMyCenter(R.id.my_center_message);
		// The empty view is looked up inside the fragment's own view, because each tab's layout
		// has a view with this id.
		final View company = fragment(messages, FragmentCompanyMessage.class).getView().findViewById(R.id.nullContent);
		assertTrue(Screens.waitUntil(() -> company.getVisibility() == View.VISIBLE));

		Screens.click(messages.findViewById(R.id.system_message));
		// The system fragment is looked up only after the tab click.
		final View system = fragment(messages, FragmentSystemMessage.class).getView().findViewById(R.id.nullContent);
		assertTrue(Screens.waitUntil(() -> system.getVisibility() == View.VISIBLE));
		assertTrue(Screens.texts(messages).contains("暂无消息"));
	}

	@Test
	public void aRefreshedRowShowsItsOwnPicture() throws Exception {
		// One company message that has a picture name.
		server.store().load("{\"messages\":[" + message("第100名学员毕业", "m1.jpg", "2026-12-01 10:05:00") + "]}");
		FragmentActivity messages = (FragmentActivity) Screens.fromMyCenter(R.id.my_center_message);
		View page = fragment(messages, FragmentCompanyMessage.class).getView();
		final ListView list = Screens.list(page);
		PullToRefreshListView pull = (PullToRefreshListView) page.findViewById(R.id.pull_refresh_list);
		// Volley's ImageLoader hands pictures over 100 ms later
		assertTrue(Screens.waitUntil(() -> {
			// A result of -1 means that the drawable was not created from a resource, so the
			// loaded picture has replaced the placeholder. Idling 100 ms on each round lets the
			// delayed hand-over run.
			Screens.idleFor(100);
			return firstPicture(list) == -1;
		}));

		// a newer message without a picture heads the list after a pull-down, then goes again
		server.store().load("{\"messages\":[" + message("春季招生开始", "", "2026-12-05 10:00:00") + "]}");
		// The pull-down brings in the newer message, which has an empty picture, so it moves to
		// the top row.
		Screens.pullDown(pull);
		assertTrue(Screens.waitUntil(() -> Screens.rows(list).get(0).contains("春季招生开始")));
		// The top row must show the placeholder resource, not the picture the row held before.
		assertEquals(R.drawable.activity_main_image, firstPicture(list));
		// Takes the newer message out of the store, so the next pull-down returns only the
		// original one.
		server.store().table("messages").removeIf(m -> "春季招生开始".equals(m.get("messageTitle")));
		Screens.pullDown(pull);
		assertTrue(Screens.waitUntil(() -> Screens.rows(list).get(0).contains("第100名学员毕业")));
		// Its loaded picture must come back to the top row.
		assertTrue(Screens.waitUntil(() -> {
			Screens.idleFor(100);
			return firstPicture(list) == -1;
		}));
	}

	/**
	 * Builds one company message (type 2) for this member. The title, picture and time are pasted
	 * in unescaped, so they must not contain double quotes.
	 */
	private String message(String title, String pic, String time) {
		return "{\"uid\":\"" + kid + "\",\"messageType\":\"2\",\"merchantTitle\":\"北京蓝天通用航空有限公司\","
				+ "\"messageTitle\":\"" + title + "\",\"messageContent\":\"-\",\"messagePic\":\"" + pic + "\","
				+ "\"app_action\":\"news/7\",\"createTime\":\"" + time + "\"}";
	}

	/** What the first row's picture shows, after a layout: a drawable resource, or -1 for a loaded picture. */
	private static int firstPicture(ListView list) {
		View row = Screens.rows(list, R.id.activity_cover_image).get(0);
		return shadowOf(((ImageView) row.findViewById(R.id.activity_cover_image)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aFailedPullUpOfCompanyMessagesLeavesNoDuplicatesOnPullDown() throws Exception {
		// Twenty company messages are written in single-quoted JSON. Each createTime is a number
		// that grows by one, so every message has a distinct time.
		StringBuilder messages = new StringBuilder("{'messages':[");
		for (int i = 1; i <= 20; i++) {
			messages.append(i > 1 ? "," : "").append("{'uid':'").append(kid).append("','messageType':'2',")
					.append("'merchantTitle':'蓝天通航','messageTitle':'消息").append(i)
					.append("','messageContent':'-','createTime':").append(1767258000000L + i).append('}');
		}
		server.store().load(messages.append("]}").toString());
		FragmentActivity screen = (FragmentActivity) Screens.fromMyCenter(R.id.my_center_message);
		FragmentCompanyMessage company = (FragmentCompanyMessage) fragment(screen, FragmentCompanyMessage.class);
		final ListView list = Screens.list(company.getView());
		PullToRefreshListView pull = (PullToRefreshListView) company.getView().findViewById(R.id.pull_refresh_list);
		// Twenty rows is a full first page.
		assertTrue(Screens.waitUntil(() -> Screens.rows(list).size() == 20));

		Screens.offline();
		// The listener is called directly while offline, so the request for page 2 fails.
		company.onPullUpToRefresh(pull);
		assertEquals("网络连接异常", Screens.toast("网络连接异常"));
		server.useAsProxy();
		// Back online, a pull-down reloads page 1. The count must stay at 20, which shows that the
		// failed pull-up added no rows and that the refresh replaced the list instead of appending
		// to it.
		company.onPullDownToRefresh(pull);
		// A fixed wait is used because the count is already 20, so waiting for 20 would prove
		// nothing.
		Screens.settle(1000);
		assertEquals(20, Screens.rows(list).size());
	}

	/**
	 * Returns the first fragment of the given class. It throws AssertionError, so a missing tab
	 * fails the test as an assertion rather than as a null pointer.
	 */
	private static Fragment fragment(FragmentActivity activity, Class<?> cls) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	@Test
	public void aSystemMessagePageThatFailedIsAskedForAgain() throws Exception {
		StringBuilder json = new StringBuilder("{\"messages\":[");
		// Seeds 25 system messages, 通知10 to 通知34, where message i is created at 09:i. A higher i
		// is therefore newer.
		for (int i = 10; i < 35; i++) {
			json.append(i > 10 ? "," : "").append("{\"uid\":\"\",\"messageType\":\"1\",\"merchantTitle\":\"AOPA云平台\",")
					.append("\"messageTitle\":\"通知").append(i).append("\",\"messageContent\":\"-\",")
					.append("\"createTime\":\"2026-12-03 09:").append(i).append(":00\"}");
		}
		server.store().load(json.append("]}").toString());
		FragmentActivity messages = (FragmentActivity) Screens.fromMyCenter(R.id.my_center_message);
		Screens.click(messages.findViewById(R.id.system_message));
		FragmentSystemMessage system = (FragmentSystemMessage) fragment(messages, FragmentSystemMessage.class);
		final android.widget.ListView list = Screens.list(system.getView());
		// The first page holds 20 of the 25 messages.
		assertTrue(Screens.waitUntil(() -> Screens.rows(list).size() == 20));
		com.handmark.pulltorefresh.library.PullToRefreshListView pull = (com.handmark.pulltorefresh.library.PullToRefreshListView) system
				.getView().findViewById(R.id.pull_refresh_list);

		// page 2 fails with the network down; the next pull-up asks for it again
		Screens.offline();
		// Offline, so the request for page 2 fails.
		system.onPullUpToRefresh(pull);
		assertTrue(Screens.waitUntil(() -> "网络连接异常".equals(Screens.lastToast())));
		server.useAsProxy();
		// Page 2 must be requested again rather than page 3. It holds the remaining 5 messages, so
		// the list grows from 20 to 25.
		system.onPullUpToRefresh(pull);
		assertTrue(Screens.waitUntil(() -> Screens.rows(list).size() == 25));
		// 通知10 is the oldest message, so with the newest first it ends up in the last row, index
		// 24.
		assertTrue(Screens.rows(list).get(24).contains("通知10"));
	}
}
