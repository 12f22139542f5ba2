/*
 * Checks the member's comments list, opened from the personal centre. News and comments are loaded
 * into the store. The tests check that only this member's news comments show, that a row opens the
 * commented news, and that paging keeps 20 rows per page. A page that failed offline is asked for
 * again at the end of the list, and a pull-up past the last page keeps the rows.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;

/** 我的评论 (MyCommentActivity): the member's own news comments. */
public class MyCommentTest extends AppTestBase {

	private String kid;

	@Before
	public void setUp() throws Exception {
		kid = Screens.loggedIn(server, "13800000005", "secret5");
	}

	@Test
	public void listsMyCommentsAndOpensTheirNews() throws Exception {
		String other = server.store().addMember("13800000098", "x", true);
		// Three comments: this member's on news 7 shows, another member's is excluded, and this
		// member's comment of type "topic" is excluded as well.
		server.store().load("{\"news\":[{\"newsId\":\"7\",\"newsTitle\":\"低空空域改革试点扩大\",\"createTime\":\"2026-11-01 09:00:00\"}],"
				+ "\"comments\":["
				+ "{\"commentaryType\":\"3\",\"toid\":\"7\",\"toTitle\":\"低空空域改革试点扩大\",\"uid\":\"" + kid + "\",\"uname\":\"我\","
				+ "\"commentaryContext\":\"期待早日开放\",\"createTime\":\"2026-12-01 09:00:00\"},"
				+ "{\"commentaryType\":\"3\",\"toid\":\"7\",\"toTitle\":\"低空空域改革试点扩大\",\"uid\":\"" + other + "\",\"uname\":\"别人\","
				+ "\"commentaryContext\":\"别人的评论\",\"createTime\":\"2026-12-02 09:00:00\"},"
				+ "{\"commentaryType\":\"topic\",\"toid\":\"1\",\"toTitle\":\"部落话题\",\"uid\":\"" + kid + "\",\"uname\":\"我\","
				+ "\"commentaryContext\":\"话题下的回复\",\"createTime\":\"2026-12-03 09:00:00\"}]}");
		final Activity list = Screens.fromMyCenter(R.id.my_center_comment);
		assertTrue(Screens.waitUntil(() -> Screens.texts(list).contains("期待早日开放")));
		String shown = Screens.texts(list);
		// The time is shown with its day.
		assertTrue(shown, shown.contains("低空空域改革试点扩大") && shown.contains("2026-12-01"));
		assertFalse(shown, shown.contains("别人的评论") || shown.contains("话题下的回复"));

		Screens.clickText(list.getWindow().getDecorView(), "期待早日开放");
		Intent opened = Screens.startedBy(list);
		assertEquals(NewsDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("7", opened.getStringExtra("nid"));
	}

	@Test
	public void pagesOfTwentyByPullUpAndAFailedPageIsAskedAgain() throws Exception {
		// Twenty-five comments by this member at one-minute steps: a page of 20 and a page of 5.
		StringBuilder json = new StringBuilder("{\"news\":[{\"newsId\":\"7\",\"newsTitle\":\"低空空域改革试点扩大\",\"createTime\":\"2026-11-01 09:00:00\"}],\"comments\":[");
		for (int i = 1; i <= 25; i++) {
			json.append(i > 1 ? "," : "").append("{\"commentaryType\":\"3\",\"toid\":\"7\",\"toTitle\":\"低空空域改革试点扩大\",\"uid\":\"")
					.append(kid).append("\",\"uname\":\"我\",\"commentaryContext\":\"评论").append(i)
					.append("\",\"createTime\":\"2026-12-01 09:").append(10 + i).append(":00\"}");
		}
		server.store().load(json.append("]}").toString());
		final Activity comments = Screens.fromMyCenter(R.id.my_center_comment);
		final PullToRefreshListView pull = (PullToRefreshListView) comments.findViewById(R.id.pull_refresh_list);
		final ListView list = pull.getRefreshableView();
		assertTrue(Screens.waitUntil(() -> Screens.rows(list).size() == 20));

		// the next page fails with the network down; a pull-down then shows page 1 alone
		Screens.offline();
		// Reaching the list's end asks for the next page. It fails offline with its own toast
		// text.
		Screens.scrollToEnd(pull);
		assertTrue(Screens.waitUntil(() -> "网络连接异常，请稍后再试".equals(Screens.lastToast())));
		server.useAsProxy();
		// The list is set back to its top so the pull-down that follows can start.
		list.setSelection(0);
		Screens.settle(100);
		Screens.pullDown(pull);
		Screens.settle(800);
		// Twenty rows after the refresh means page 1 replaced the rows. The failed page added
		// nothing.
		assertEquals(20, Screens.rows(list).size());

		// the failed page is asked again at the end, and a pull-up past the last page keeps the rows
		Screens.scrollToEnd(pull);
		assertTrue(Screens.waitUntil(() -> Screens.rows(list).size() == 25));
		// Page 2 was the last, so the pull-up gets "没有更多数据" and the row count stays at 25.
		pullUp(pull);
		assertTrue(Screens.waitUntil(() -> "没有更多数据".equals(Screens.lastToast())));
		assertEquals(25, Screens.rows(list).size());
	}

	/** Scrolls the list, without letting go, until its end shows, then drags it up past its end, as a finger would. */
	private static void pullUp(PullToRefreshListView pull) throws Exception {
		ListView list = pull.getRefreshableView();
		// At most 20 half-height scrolls, stopping once the last item is visible, so a list that
		// never reaches its end cannot loop forever.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
			Screens.settle(20);
		}
		// The points fall from 300 to 0, an upward finger motion past the end. The one-second idle
		// lets the request and its toast finish.
		Screens.drag(pull, 300, 280, 270, 200, 100, 0);
		Screens.idleFor(1000);
	}
}
