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

/** The 活动 tab: the activity list, its region filter, paging and empty view. */
public class ActivityListTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		Screens.loggedIn(server, "13800000001", "secret1");
	}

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
		return shadowOf(((ImageView) row.findViewById(R.id.activity_cover_image)).getDrawable()).getCreatedFromResId();
	}

	/** Taps row pos of one of the region picker's columns. */
	private static void pick(PopupWindow picker, int listId, int pos) throws InterruptedException {
		ListView column = (ListView) picker.getContentView().findViewById(listId);
		View row = column.getAdapter().getView(pos, null, column);
		column.performItemClick(row, pos, column.getAdapter().getItemId(pos));
		Screens.settle(0);
	}

	private static PopupWindow openPicker(FragmentMainTabActivity tab) {
		Screens.click(tab.getView().findViewById(R.id.base_title_icon_right));
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void browseFilterByCityResetAndEmpty() throws Exception {
		server.store().load("{\"activities\":["
				+ activity(3, "八达岭机场开放日", "10001", "北京").replace("}", ",\"activitysPic\":\"a3.jpg\"}") + ","
				+ activity(2, "青岛航空嘉年华", "10015", "山东") + "]}");
		final FragmentMainTabActivity tab = Screens.tab(Screens.mainTab(), R.id.fragment_ticket,
				FragmentMainTabActivity.class);
		assertTrue(Screens.waitUntil(() -> titles(tab).size() == 2));
		// the first row, the later start, shows the cover of 八达岭机场开放日 (Volley's ImageLoader
		// hands it over 100 ms later)
		assertEquals("八达岭机场开放日", titles(tab).get(0));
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
		assertTrue(Screens.waitUntil(() -> empty.getVisibility() == View.VISIBLE));
		assertEquals(0, titles(tab).size());
		assertTrue(Screens.texts(tab.getView()).contains("暂无活动"));
	}

	@Test
	public void pagesOfTwentyEndWithNoMoreData() throws Exception {
		StringBuilder json = new StringBuilder("{\"activities\":[");
		for (int i = 1; i <= 20; i++) {
			json.append(i > 1 ? "," : "").append(activity(i, "活动" + i, "10001", "北京"));
		}
		server.store().load(json.append("]}").toString());
		final FragmentMainTabActivity tab = Screens.tab(Screens.mainTab(), R.id.fragment_ticket,
				FragmentMainTabActivity.class);
		assertTrue(Screens.waitUntil(() -> titles(tab).size() == 20));

		PullToRefreshListView pull = (PullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list);
		assertEquals(Mode.BOTH, pull.getMode());
		tab.onPullUpToRefresh(pull);
		assertTrue(Screens.waitUntil(() -> "没有更多数据".equals(Screens.lastToast())));
		assertEquals(20, titles(tab).size());
	}
}
