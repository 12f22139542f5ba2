/*
 * Tests the tribe detail screen against a server store seeded in setUp with tribe 7, two topics
 * and one comment. The screen opens with gid in its intent. The head, the topic rows and the join
 * state are read back from views, and membership is checked in the server's member list. Further
 * tests cover paging topics twenty at a time, retrying a failed pull-up, and reloading page one
 * when the screen comes back to the front. They also cover buttons that do nothing before the
 * tribe loads and a reused row that must drop an old avatar.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrelin.aopayun.model.TopicModel;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A tribe's page (group/info.php): its head, its topics, joining and leaving it, sharing it. */
public class GroupDetailTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		// The head later expects 话题：2 and 讨论：1, matching the two topics and the single comment
		// seeded here.
		server.store().load("{\"groups\":[{\"gid\":\"7\",\"group_name\":\"滑翔伞部落\",\"desc\":\"周末一起飞\","
				+ "\"group_cover\":\"g7.jpg\",\"group_icon\":\"g7i.png\",\"member\":12,\"adminname\":\"老王\","
				+ "\"create_time\":\"2026-05-01 10:00:00\"}],"
				+ "\"topics\":[{\"tid\":\"31\",\"gid\":\"7\",\"kid\":\"0\",\"username\":\"阿飞\",\"title\":\"第一次留空两小时\","
				+ "\"content\":\"热气流很好\",\"create_time\":\"2026-11-02 09:00:00\"},"
				+ "{\"tid\":\"32\",\"gid\":\"7\",\"kid\":\"0\",\"username\":\"小李\",\"title\":\"求推荐入门伞\","
				+ "\"content\":\"预算一万\",\"create_time\":\"2026-11-03 09:00:00\"}],"
				+ "\"comments\":[{\"commentaryType\":\"topic\",\"toid\":\"31\",\"uid\":\"0\",\"uname\":\"小李\","
				+ "\"commentaryContext\":\"厉害\",\"createTime\":\"2026-11-02 10:00:00\"}]}");
	}

	@Test
	public void openTribeJoinLeaveAndShare() throws Exception {
		final String kid = Screens.loggedIn(server, "13800000001", "secret1");
		Intent intent = new Intent();
		intent.putExtra("gid", "7");
		intent.putExtra("gname", "滑翔伞部落");
		final GroupDetailActivity detail = Screens.start(GroupDetailActivity.class, intent);
		final ListView list = ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		assertTrue(Screens.waitUntil(() -> Screens.rows(list, R.id.topic_title).size() == 2));
		String head = Screens.texts(detail.findViewById(R.id.group_brief).getRootView());
		// The head's texts run in view order: name, admin, member count, join label, description,
		// creation day and the counts.
		assertTrue(head, head.contains("滑翔伞部落\n部落长:\n老王\n成员:\n12\n加入\n周末一起飞\n2026-05-01\n话题：2\n讨论：1"));
		// The newer topic, 32, comes first.
		assertTrue(Screens.texts(Screens.rows(list, R.id.topic_title).get(0)).contains("求推荐入门伞\n小李"));
		assertTrue(Screens.texts(Screens.rows(list, R.id.topic_title).get(1)).contains("第一次留空两小时\n阿飞"));
		// The say view stays hidden until the user has joined.
		assertEquals(View.GONE, detail.findViewById(R.id.say_view).getVisibility());
		// the cover arrives through Volley's ImageLoader, which hands answers over 100 ms later
		assertTrue(Screens.waitUntil(() -> {
			Screens.idleFor(100);
			return ((ImageView) detail.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable;
		}));

		Screens.click(detail.findViewById(R.id.btn_join));
		confirm("确定加入本部落么?");
		assertTrue(Screens.waitUntil(() -> "加入成功".equals(Screens.lastToast())));
		// Joining raises the shown count from 12 to 13 and flips the button label, and the server
		// records the joining member's kid.
		assertTrue(Screens.texts(detail).contains("成员:\n13\n退出"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.say_view).getVisibility());
		assertEquals(kid, server.store().groupMembers().get(0).get("kid"));

		Screens.click(detail.findViewById(R.id.btn_join));
		confirm("确定退出本部落么?");
		assertTrue(Screens.waitUntil(() -> "退出成功".equals(Screens.lastToast())));
		// Leaving restores count and label and empties the server's member list.
		assertTrue(Screens.texts(detail).contains("成员:\n12\n加入"));
		assertEquals(View.GONE, detail.findViewById(R.id.say_view).getVisibility());
		assertEquals(0, server.store().groupMembers().size());

		// The right title icon opens sharing, whose last shown text is read back.
		Screens.click(detail.findViewById(R.id.base_title_icon_right));
		assertEquals("我是分享文本3", OnekeyShare.getLastShown().getText());
	}

	@Test
	public void topicsComeTwentyAPageAndPullUpAddsTheNext() throws Exception {
		twentyTopics();
		Screens.loggedIn(server, "13800000001", "secret1");
		final GroupDetailActivity detail = Screens.start(GroupDetailActivity.class, new Intent().putExtra("gid", "7"));
		final PullToRefreshListView pull = (PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list);
		final ListAdapter topicsShown = ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
		assertTrue(Screens.waitUntil(() -> topicsShown.getCount() == 20));
		// After a full page of twenty, only pull-from-end is offered for loading more.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, pull.getMode());

		// Calling the listener directly asks for page two without a gesture.
		detail.onPullUpToRefresh(pull);
		// Page two holds the last two of 22 topics, after which the mode drops to pull-from-start,
		// ending pull-up.
		assertTrue(Screens.waitUntil(() -> pull.getMode() == PullToRefreshBase.Mode.PULL_FROM_START));
		assertEquals(22, topicsShown.getCount());
		// Topics run newest first, so 话题20 heads the list and the oldest seeded topic ends it at
		// index 21.
		assertEquals("话题20", ((TopicModel) topicsShown.getItem(0)).title);
		assertEquals("第一次留空两小时", ((TopicModel) topicsShown.getItem(21)).title);
	}

	@Test
	public void aFailedPullUpIsAskedAgainAndComingBackShowsPageOne() throws Exception {
		twentyTopics();
		Screens.loggedIn(server, "13800000001", "secret1");
		Intent intent = new Intent().putExtra("gid", "7").setClassName("com.ixrelin.aopayun",
				GroupDetailActivity.class.getName());
		// Built through a controller so that the lifecycle can later be driven through stop and
		// restart.
		ActivityController<GroupDetailActivity> controller = Robolectric.buildActivity(GroupDetailActivity.class, intent)
				.setup();
		final PullToRefreshListView pull = (PullToRefreshListView) controller.get().findViewById(R.id.pull_refresh_list);
		final ListAdapter topicsShown = ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
		assertTrue(Screens.waitUntil(() -> topicsShown.getCount() == 20));

		Screens.offline();
		Screens.pullUp(pull);
		// A refused page two leaves the count at twenty and must not stop the same pull-up from
		// asking again.
		assertTrue(Screens.waitUntil(() -> !pull.isRefreshing()));
		assertEquals(20, topicsShown.getCount());
		server.useAsProxy();
		Screens.pullUp(pull);
		assertTrue(Screens.waitUntil(() -> !pull.isRefreshing()));
		assertEquals(22, topicsShown.getCount());
		assertEquals("第一次留空两小时", ((TopicModel) topicsShown.getItem(21)).title);

		// away to another screen and back: the list is read again from page 1
		controller.pause().stop().restart().start().resume();
		// The adapter is still the one on screen, so its count dropping from 22 back to 20 shows
		// that page one replaced the list.
		assertTrue(Screens.waitUntil(() -> topicsShown.getCount() != 22));
		assertEquals(20, topicsShown.getCount());
		assertEquals("话题20", ((TopicModel) topicsShown.getItem(0)).title);
	}

	@Test
	public void joinAndTheIconDoNothingBeforeTheTribeHasLoaded() throws Exception {
		Screens.loggedIn(server, "13800000001", "secret1");
		Screens.offline();
		GroupDetailActivity detail = Screens.start(GroupDetailActivity.class, new Intent().putExtra("gid", "7"));
		Screens.settle(200);
		// With the network off the tribe never loads, so neither press may open a dialog.
		Screens.click(detail.findViewById(R.id.btn_join));
		Screens.click(detail.findViewById(R.id.head_icon));
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aRowRefreshedToAnAuthorWithoutAvatarShowsTheDefaultOne() throws Exception {
		// Gives topic 32, shown first, an avatar, so that row's head icon ends up with a loaded
		// bitmap.
		server.store().find("topics", "tid", "32").put("headimageurl", "xiaoli.png");
		Screens.loggedIn(server, "13800000001", "secret1");
		final GroupDetailActivity detail = Screens.start(GroupDetailActivity.class, new Intent().putExtra("gid", "7"));
		final PullToRefreshListView pull = (PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list);
		final ListView list = pull.getRefreshableView();
		final ListAdapter topicsShown = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertTrue(Screens.waitUntil(() -> topicsShown.getCount() == 2));
		// The row is built here, outside the list, so that it can be handed back as convertView
		// later.
		final View row = topicsShown.getView(0, null, list);
		assertTrue(Screens.waitUntil(() -> {
			Screens.idleFor(100);
			return avatar(row) instanceof BitmapDrawable;
		}));

		// a newer topic by a member without avatar comes first after a pull-down; the list hands
		// the first row's view back to the adapter for it
		server.store().load("{\"topics\":[{\"tid\":\"33\",\"gid\":\"7\",\"kid\":\"0\",\"username\":\"老张\","
				+ "\"title\":\"新手报到\",\"content\":\"请多指教\",\"create_time\":\"2026-11-04 09:00:00\"}]}");
		Screens.pullDown(pull);
		assertTrue(Screens.waitUntil(() -> topicsShown.getCount() == 3));
		// Passing the old row as convertView must return that same view, rebound to the new topic.
		assertSame(row, topicsShown.getView(0, row, list));
		assertTrue(Screens.texts(row).contains("新手报到\n老张"));
		Screens.idleFor(100);
		// The new author has no avatar, so the reused row must no longer hold the previous bitmap.
		assertFalse(avatar(row) instanceof BitmapDrawable);
	}

	private static android.graphics.drawable.Drawable avatar(View row) {
		return ((ImageView) row.findViewById(R.id.head_icon)).getDrawable();
	}

	/** The confirm dialog shows the question; its 确定 button runs the action. */
	private static void confirm(String question) {
		// The most recent dialog is taken to be the confirm that was just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains(question));
		Screens.click(dialog.findViewById(R.id.dialog_comm_confirm));
	}

	/** 20 more topics in tribe 7, 话题1 to 话题20, the newest last. */
	private void twentyTopics() {
		// These topics carry no tid or author. Each is one minute after the last, padded by %02d
		// to two digits, so 话题20 is the newest.
		StringBuilder topics = new StringBuilder("{\"topics\":[");
		for (int i = 1; i <= 20; i++) {
			topics.append(i > 1 ? "," : "").append("{\"gid\":\"7\",\"title\":\"话题").append(i)
					.append("\",\"create_time\":\"2026-12-01 10:").append(String.format("%02d", i)).append(":00\"}");
		}
		server.store().load(topics.append("]}").toString());
	}
}
