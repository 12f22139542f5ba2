/*
 * Fills the server store with generated activities, opens the 活动 tab and checks which rows the
 * list holds after each step. The helpers read rows straight from the list's adapter and tap
 * picker columns by position. Pull-up and pull-down are called on the tab directly, and two tests
 * cut the network mid-way to show that a failed page request leaves the paging where it was.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrelin.aopayun.fragment.FragmentMainTabActivity;
import com.ixrelin.aopayun.model.ActivityModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The 活动 tab: the activity list, its region filter, paging and empty view. */
public class ActivityListTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		Screens.loggedIn(server, "13800000001", "secret1");
	}

	/**
	 * Only the id picks the day: start and end fall on day id % 9 + 1 of the same month. So id 3
	 * gives day 4 and id 2 gives day 3, and the list, later start first, shows activity 3 above 2.
	 * The object has no nested braces, which lets callers add a field by replacing its one closing
	 * brace.
	 */
	private static String activity(int id, String title, String cityId, String cityName) {
		return "{\"activitysId\":\"" + id + "\",\"activitysTitle\":\"" + title + "\",\"activitysCity\":\"" + cityId
				+ "\",\"activitysCityName\":\"" + cityName + "\",\"activitysAddress\":\"机场\","
				+ "\"startTime\":\"2027-03-0" + (id % 9 + 1) + " 09:00:00\",\"endTime\":\"2027-03-0" + (id % 9 + 1)
				+ " 17:00:00\"}";
	}

	private static ListView list(FragmentMainTabActivity tab) {
		return ((PullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** The titles of the list's rows. */
	private static List<String> titles(FragmentMainTabActivity tab) {
		ListAdapter adapter = list(tab).getAdapter();
		// Once the pull-to-refresh list has added its header, the adapter is a wrapper; unwrapping
		// it keeps headers out of the titles.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((ActivityModel) adapter.getItem(i)).getActivitysTitle());
		}
		return titles;
	}

	/** What the first row's cover shows, after a layout: a drawable resource, or -1 for a loaded picture. */
	private static int firstCover(FragmentMainTabActivity tab) {
		View row = Screens.rows(list(tab), R.id.activity_cover_image).get(0);
		// The drawable's shadow gives the resource id the drawable was made from, or -1 when it
		// came from no resource, as a loaded picture does.
		return shadowOf(((ImageView) row.findViewById(R.id.activity_cover_image)).getDrawable()).getCreatedFromResId();
	}

	/** Taps row pos of one of the region picker's columns. */
	private static void pick(PopupWindow picker, int listId, int pos) throws InterruptedException {
		ListView column = (ListView) picker.getContentView().findViewById(listId);
		View row = column.getAdapter().getView(pos, null, column);
		// performItemClick runs the column's item listener as a tap would. The settle lets
		// whatever the listener posted run before the next pick or assertion.
		column.performItemClick(row, pos, column.getAdapter().getItemId(pos));
		Screens.settle(0);
	}

	private static PopupWindow openPicker(FragmentMainTabActivity tab) {
		Screens.click(tab.getView().findViewById(R.id.base_title_icon_right));
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void browseFilterByCityResetAndEmpty() throws Exception {
		// Only activity 3 gets a cover picture, added by replacing its closing brace. Activity 2
		// has none, which the later placeholder check depends on.
		server.store().load("{\"activities\":["
				+ activity(3, "八达岭机场开放日", "10001", "北京").replace("}", ",\"activitysPic\":\"a3.jpg\"}") + ","
				+ activity(2, "青岛航空嘉年华", "10015", "山东") + "]}");
		final FragmentMainTabActivity tab = Screens.tab(Screens.mainTab(), R.id.fragment_ticket,
				FragmentMainTabActivity.class);
		assertTrue(Screens.waitUntil(() -> titles(tab).size() == 2));
		// the first row, the later start, shows the cover of 八达岭机场开放日 (Volley's ImageLoader
		// hands it over 100 ms later)
		assertEquals("八达岭机场开放日", titles(tab).get(0));
		// Each poll first advances 100 ms, because the image loader hands over the picture that
		// long after the request. The wait ends once the first row's cover comes from no resource.
		assertTrue(Screens.waitUntil(() -> {
			Screens.idleFor(100);
			return firstCover(tab) == -1;
		}));
		Screens.idleFor(100);
		String shown = Screens.texts(tab.getView());
		assertTrue(shown, shown.contains("飞行活动") && shown.contains("八达岭机场开放日") && shown.contains("北京"));
		View reset = tab.getView().findViewById(R.id.base_title_icon_left);
		assertEquals(View.GONE, reset.getVisibility());

		// 中国 / 华东地区 / 山东省
		PopupWindow picker = openPicker(tab);
		assertTrue(picker.isShowing());
		pick(picker, R.id.region, 1);
		pick(picker, R.id.city, 1);
		assertTrue(Screens.waitUntil(() -> titles(tab).size() == 1));
		assertEquals("青岛航空嘉年华", titles(tab).get(0));
		assertEquals(View.VISIBLE, reset.getVisibility());
		// it has no cover: its row shows the placeholder, not the cover the row had before
		assertEquals(R.drawable.fly_share_bg, firstCover(tab));

		Screens.click(reset);
		assertTrue(Screens.waitUntil(() -> titles(tab).size() == 2));
		assertEquals(View.GONE, reset.getVisibility());

		// 华东地区 / 江苏省: none there
		picker = openPicker(tab);
		pick(picker, R.id.region, 1);
		pick(picker, R.id.city, 2);
		final View empty = tab.getView().findViewById(R.id.nullContent);
		// No activity matches this city, so the empty view shows and the adapter holds no rows.
		assertTrue(Screens.waitUntil(() -> empty.getVisibility() == View.VISIBLE));
		assertEquals(0, titles(tab).size());
		assertTrue(Screens.texts(tab.getView()).contains("暂无活动"));
	}

	@Test
	public void pagesOfTwentyEndWithNoMoreData() throws Exception {
		StringBuilder json = new StringBuilder("{\"activities\":[");
		// Exactly twenty activities fill one page, so the pull-up below asks for a second page
		// that comes back empty.
		for (int i = 1; i <= 20; i++) {
			json.append(i > 1 ? "," : "").append(activity(i, "活动" + i, "10001", "北京"));
		}
		server.store().load(json.append("]}").toString());
		final FragmentMainTabActivity tab = Screens.tab(Screens.mainTab(), R.id.fragment_ticket,
				FragmentMainTabActivity.class);
		assertTrue(Screens.waitUntil(() -> titles(tab).size() == 20));

		PullToRefreshListView pull = (PullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list);
		assertEquals(Mode.BOTH, pull.getMode());
		// The pull handler is called directly instead of by gesture. The list keeps its twenty
		// rows, and only the toast reports the end.
		tab.onPullUpToRefresh(pull);
		assertTrue(Screens.waitUntil(() -> "没有更多数据".equals(Screens.lastToast())));
		assertEquals(20, titles(tab).size());
	}

	/** 23 activities: 21 in 北京 (10001), then 2 in 山东 (10015) that start last, so page 1 is 20 of 北京's. */
	private FragmentMainTabActivity tabWithTwoPages() throws Exception {
		StringBuilder json = new StringBuilder("{\"activities\":[");
		for (int i = 1; i <= 21; i++) {
			json.append(activity(i, "活动" + i, "10001", "北京")).append(',');
		}
		// Moving the year back one makes both 山东 activities start before every 北京 one. They
		// therefore sort after them and land on page 2, together with the 21st 北京 row.
		json.append(activity(22, "青岛航空嘉年华", "10015", "山东").replace("2027-03-0", "2026-03-0")).append(',')
				.append(activity(23, "烟台飞行营地", "10015", "山东").replace("2027-03-0", "2026-03-0"));
		server.store().load(json.append("]}").toString());
		final FragmentMainTabActivity tab = Screens.tab(Screens.mainTab(), R.id.fragment_ticket,
				FragmentMainTabActivity.class);
		assertTrue(Screens.waitUntil(() -> titles(tab).size() == 20));
		return tab;
	}

	/** A pull-up with the network gone: it fails and shows its toast. */
	private void failedPullUp(FragmentMainTabActivity tab, PullToRefreshListView pull) throws Exception {
		// The count is taken first so that the wait can tell a new toast from an older one with
		// the same text.
		final int toasts = ShadowToast.shownToastCount();
		Screens.offline();
		tab.onPullUpToRefresh(pull);
		assertTrue(Screens.waitUntil(() -> ShadowToast.shownToastCount() > toasts));
		assertEquals("网络连接异常", Screens.lastToast());
		// Puts the server back in the request path so the test can carry on after the failure.
		server.useAsProxy();
	}

	@Test
	public void aFailedPullUpLeavesTheNextRefreshAndPullUpAsTheyWere() throws Exception {
		final FragmentMainTabActivity tab = tabWithTwoPages();
		PullToRefreshListView pull = (PullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list);

		// the refresh after it puts page 1, with a new activity at its top, in place of the rows
		failedPullUp(tab, pull);
		// The added activity starts a year after the others, so it sorts first. Store load adds to
		// the existing rows, as the total of 24 below shows.
		server.store().load("{\"activities\":[" + activity(24, "新开放日", "10001", "北京").replace("2027-03-0", "2028-03-0") + "]}");
		tab.onPullDownToRefresh(pull);
		assertTrue(Screens.waitUntil(() -> titles(tab).contains("新开放日")));
		// The refresh replaces the rows with page 1 rather than adding to them, and page 1 is
		// still twenty rows long.
		assertEquals(20, titles(tab).size());
		assertEquals("新开放日", titles(tab).get(0));

		// the pull-up after it fetches page 2, not page 3
		failedPullUp(tab, pull);
		tab.onPullUpToRefresh(pull);
		// Page 2 now holds the four activities past the first twenty, 24 in all. Reaching 24
		// rather than staying at 20 shows that neither failed pull-up moved the page counter,
		// since a later page would be empty.
		assertTrue(Screens.waitUntil(() -> titles(tab).size() == 24));
	}

	@Test
	public void aCityFilterStartsAtPageOneAndPagesWithinIt() throws Exception {
		final FragmentMainTabActivity tab = tabWithTwoPages();
		PullToRefreshListView pull = (PullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list);
		tab.onPullUpToRefresh(pull);
		assertTrue(Screens.waitUntil(() -> titles(tab).size() == 23));

		// 华东地区 / 山东省 after a pull-up: 山东's first page
		PopupWindow picker = openPicker(tab);
		pick(picker, R.id.region, 1);
		pick(picker, R.id.city, 1);
		// Both 山东 activities come back as the filter's first page, even though the unfiltered list
		// had already reached page 2.
		assertTrue(Screens.waitUntil(() -> titles(tab).size() == 2));
		assertTrue(titles(tab).contains("青岛航空嘉年华") && titles(tab).contains("烟台飞行营地"));

		// a pull-up there asks for 山东's next page, which is empty
		final int toasts = ShadowToast.shownToastCount();
		tab.onPullUpToRefresh(pull);
		assertTrue(Screens.waitUntil(() -> ShadowToast.shownToastCount() > toasts));
		assertEquals("没有更多数据", Screens.lastToast());
		assertEquals(2, titles(tab).size());

		// reset to all 20, then 华东地区 / 江苏省, where there is none: the empty view, no old rows
		Screens.click(tab.getView().findViewById(R.id.base_title_icon_left));
		// Reset drops back to the first unfiltered page of twenty rows, not the 23 seen before.
		assertTrue(Screens.waitUntil(() -> titles(tab).size() == 20));
		picker = openPicker(tab);
		pick(picker, R.id.region, 1);
		pick(picker, R.id.city, 2);
		final View empty = tab.getView().findViewById(R.id.nullContent);
		assertTrue(Screens.waitUntil(() -> empty.getVisibility() == View.VISIBLE));
		assertEquals(0, titles(tab).size());
	}
}
