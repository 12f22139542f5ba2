/*
 * Checks the member's signed-up activities screen, a pull-to-refresh staggered grid. Activities
 * and enrollments are loaded into the store, and the tests check which titles show, whether "已结束"
 * marks a past one, and the Intent a cell starts. They also check sharing from the details screen,
 * that a cell later holding an ended activity does not share, and the empty view. The last test
 * shows that failed pull-ups, called straight on the activity's refresh callbacks, leave the page
 * count for the next refresh and pull-up unchanged.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ixrelin.aopayun.widget.gridview.PullToRefreshStaggeredGridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 我的活动 (ListMyActivityActivity): the activities the member signed up for. */
public class ListMyActivityTest extends AppTestBase {

	private String kid;

	@Before
	public void setUp() throws Exception {
		// All enrollments below use this member's kid as uid.
		kid = Screens.loggedIn(server, "13800000006", "secret6");
	}

	@Test
	public void listsTheSignedUpActivitiesAndOpensOne() throws Exception {
		// Activity 1 lies in the future, 2 in the past, and 3 belongs to another uid. Only 1 and 2
		// should show, with 2 marked ended.
		server.store().load("{\"activities\":["
				+ "{\"activitysId\":\"1\",\"activitysTitle\":\"八达岭直升机观光日\",\"startTime\":\"2099-06-01\",\"endTime\":\"2099-06-02\"},"
				+ "{\"activitysId\":\"2\",\"activitysTitle\":\"安吉热气球节\",\"startTime\":\"2020-05-01\",\"endTime\":\"2020-05-03\"},"
				+ "{\"activitysId\":\"3\",\"activitysTitle\":\"没报名的活动\",\"startTime\":\"2099-07-01\",\"endTime\":\"2099-07-02\"}],"
				+ "\"enrollments\":[{\"activitysId\":\"1\",\"uid\":\"" + kid + "\"},{\"activitysId\":\"2\",\"uid\":\"" + kid + "\"},"
				+ "{\"activitysId\":\"3\",\"uid\":\"99\"}]}");
		final Activity grid = Screens.fromMyCenter(R.id.my_center_activity);
		assertTrue(Screens.waitUntil(() -> Screens.texts(grid).contains("八达岭直升机观光日")));
		String shown = Screens.texts(grid);
		assertTrue(shown, shown.contains("安吉热气球节") && shown.contains("已结束"));
		assertFalse(shown, shown.contains("没报名的活动"));

		Screens.clickText(grid.getWindow().getDecorView(), "八达岭直升机观光日");
		Intent opened = Screens.startedBy(grid);
		assertEquals(AppActivityDetailsActivity.class.getName(), opened.getComponent().getClassName());
		// The details screen receives the activity id under "nid".
		assertEquals("1", opened.getStringExtra("nid"));

		// shared from here, the activity goes out under its own title
		final Activity details = Screens.start(AppActivityDetailsActivity.class, opened);
		assertTrue(Screens.waitUntil(() -> Screens.texts(details).contains("八达岭直升机观光日")));
		// The right title icon of the details screen opens the share panel. getLastShown returns
		// the panel last opened.
		Screens.click(details.findViewById(R.id.base_title_icon_right));
		assertEquals("八达岭直升机观光日", OnekeyShare.getLastShown().getTitle());
	}

	@Test
	public void aRowThatNowHoldsAnEndedActivitySharesNothing() throws Exception {
		server.store().load("{\"activities\":["
				+ "{\"activitysId\":\"1\",\"activitysTitle\":\"八达岭直升机观光日\",\"startTime\":\"2099-06-01\",\"endTime\":\"2099-06-02\"},"
				+ "{\"activitysId\":\"2\",\"activitysTitle\":\"安吉热气球节\",\"startTime\":\"2020-05-01\",\"endTime\":\"2020-05-03\"}],"
				+ "\"enrollments\":[{\"activitysId\":\"1\",\"uid\":\"" + kid + "\"},{\"activitysId\":\"2\",\"uid\":\"" + kid + "\"}]}");
		final Activity grid = Screens.fromMyCenter(R.id.my_center_activity);
		// The trailing newline matches the title as a whole line of the grid's text.
		assertTrue(Screens.waitUntil(() -> Screens.texts(grid).contains("八达岭直升机观光日\n")));

		// the coming activity leaves the member's list: a pull-down puts the ended one in its cell
		server.store().table("enrollments").removeIf(e -> "1".equals(e.get("activitysId")));
		// Dragging the grid through these points acts as the pull-down that reloads it.
		Screens.drag(grid.findViewById(R.id.pullToRefreshStaggerdGridView), 10, 30, 40, 200, 400, 600);
		assertTrue(Screens.waitUntil(() -> !Screens.texts(grid).contains("八达岭直升机观光日\n")));
		// If clicking the ended cell shares nothing, the last shown panel stays the same object.
		OnekeyShare shownBefore = OnekeyShare.getLastShown();
		Screens.clickText(grid.getWindow().getDecorView(), "已结束");
		assertSame(shownBefore, OnekeyShare.getLastShown());
	}

	@Test
	public void noneSignedUpShowsTheEmptyView() throws Exception {
		final Activity grid = Screens.fromMyCenter(R.id.my_center_activity);
		assertTrue(Screens.waitUntil(() -> grid.findViewById(R.id.nullContent).getVisibility() == View.VISIBLE));
		assertTrue(Screens.texts(grid).contains("暂无活动"));
	}

	/** An activity the member signed up for, starting on the given day. */
	private String signedUp(int id, String title, String day) {
		// Each call builds one activity, starting and ending on the given day, plus this member's
		// enrollment in it. Repeated loads add to the store.
		return "{\"activities\":[{\"activitysId\":\"" + id + "\",\"activitysTitle\":\"" + title + "\",\"startTime\":\""
				+ day + "\",\"endTime\":\"" + day + "\"}],\"enrollments\":[{\"activitysId\":\"" + id + "\",\"uid\":\"" + kid + "\"}]}";
	}

	/** A pull-up with the network gone: it fails and shows its toast. */
	private void failedPullUp(ListMyActivityActivity grid, PullToRefreshStaggeredGridView pull) throws Exception {
		// The toast count is taken first, so the wait below sees a new toast rather than an
		// earlier one.
		final int toasts = ShadowToast.shownToastCount();
		Screens.offline();
		// The pull-up callback is called directly on the activity, so the failure happens without
		// a gesture.
		grid.onPullUpToRefresh(pull);
		assertTrue(Screens.waitUntil(() -> ShadowToast.shownToastCount() > toasts));
		assertEquals("网络连接异常", Screens.lastToast());
		// The network is restored before returning, and the callers' next requests depend on it.
		server.useAsProxy();
	}

	@Test
	public void aFailedPullUpLeavesTheNextRefreshAndPullUpAsTheyWere() throws Exception {
		// Twenty-one activities on the same day: a first page of 20 and a second page of 1.
		for (int i = 1; i <= 21; i++) {
			server.store().load(signedUp(i, "活动" + i, "2099-06-01"));
		}
		final ListMyActivityActivity grid = (ListMyActivityActivity) Screens.fromMyCenter(R.id.my_center_activity);
		PullToRefreshStaggeredGridView pull = (PullToRefreshStaggeredGridView) grid.findViewById(R.id.pullToRefreshStaggerdGridView);
		final ListAdapter rows = pull.getRefreshableView().getAdapter();
		assertTrue(Screens.waitUntil(() -> rows.getCount() == 20));

		// the refresh after it puts page 1, with a new activity at its top, in place of the rows
		failedPullUp(grid, pull);
		// Activity 22 starts later than the rest. The refresh then expects 20 rows again, which
		// shows page 1 replaced the grid instead of being added to it.
		server.store().load(signedUp(22, "新开放日", "2100-01-01"));
		grid.onPullDownToRefresh(pull);
		assertTrue(Screens.waitUntil(() -> Screens.texts(grid).contains("新开放日")));
		assertEquals(20, rows.getCount());

		// the pull-up after it fetches page 2, not page 3
		failedPullUp(grid, pull);
		grid.onPullUpToRefresh(pull);
		// Twenty-two rows is page 1's 20 plus page 2's 2, because 22 activities now exist. A
		// page-3 request would not have added them.
		assertTrue(Screens.waitUntil(() -> rows.getCount() == 22));
	}
}
