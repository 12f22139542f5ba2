/*
 * Exercises the company list tab of the main screen against a server store loaded per test. It
 * covers an empty first load, the popularity sort toggle, paging by pull-up, recovery after an
 * offline pull-up, and the region and city picker popup. The helpers read each row as
 * newline-joined text through Screens, take its first line as the company name, and tap picker
 * rows through the column's own item-click path. Pages hold 20 rows, and the paging tests check
 * that a sort, a pull-down or a region pick after paging shows page one exactly once.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrelin.aopayun.fragment.FragmentMainCompany;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The 企业 tab (FragmentMainCompany): the list by popularity, its sort and the region filter. */
public class CompanyListTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		Screens.loggedIn(server, "13800000001", "secret1");
	}

	/** The first line (the company name) of each row. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (String row : Screens.rows(list)) {
			names.add(row.split("\n")[0]);
		}
		return names;
	}

	private static List<String> waitForNames(final ListView list, final String... expected) throws Exception {
		// The wait's own result is ignored and the names are returned for the caller to compare,
		// so a timeout fails as an equality assertion that prints the names actually shown.
		Screens.waitUntil(() -> Arrays.asList(expected).equals(names(list)));
		return names(list);
	}

	/** What the first row's logo shows, after a layout: a drawable resource, or -1 for a loaded picture. */
	private static int firstLogo(ListView list) {
		View row = Screens.rows(list, R.id.activity_cover_image).get(0);
		// The resource the drawable was created from: a placeholder set from resources gives its
		// id, while a bitmap handed over by the image loader gives -1.
		return shadowOf(((ImageView) row.findViewById(R.id.activity_cover_image)).getDrawable()).getCreatedFromResId();
	}

	/** Taps the row of a picker column that shows text, as the column's item-click listener gets it. */
	private static void pick(ListView column, String text) {
		for (int i = 0; i < column.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter, not found on screen, so rows the popup has
			// not laid out can still be tapped; id and position are both passed as the index.
			View row = column.getAdapter().getView(i, null, column);
			if (Screens.texts(row).trim().equals(text)) {
				column.performItemClick(row, i, i);
				return;
			}
		}
		// The failure message lists every row the column offers.
		throw new AssertionError("no row " + text + " in " + Screens.rows(column.getAdapter(), column));
	}

	@Test
	public void browseShowsNotFoundWhenEmptyAndSortFlipsTheOrder() throws Exception {
		FragmentMainCompany tab = Screens.companyTab(Screens.mainTab());
		ListView list = Screens.list(tab.getView());
		// With nothing stored, the first load gives the not-found toast and no rows; the merchants
		// loaded next reach the list only through the sort tap below.
		assertEquals("没有找到您所需要的企业", Screens.lastToast());
		assertTrue(Screens.rows(list).isEmpty());

		server.store().load("{'merchants':["
				+ "{'merchanName':'蓝天航空','merchanSummary':'飞行培训','merchantPopularity':30,'labels':['飞行员驾照']},"
				+ "{'merchanName':'东方热气球','merchanSummary':'热气球','merchantPopularity':10,'labels':[],'merchanPic':'m2.jpg'},"
				+ "{'merchanName':'西部航拍','merchanSummary':'航拍','merchantPopularity':20,'labels':[]}]}");
		View sort = Screens.inHeader(list, R.id.drop_rows_2);
		// The first tap switches from descending to ascending popularity: 10, 20, 30.
		Screens.click(sort);
		assertEquals(Arrays.asList("东方热气球", "西部航拍", "蓝天航空"), waitForNames(list, "东方热气球", "西部航拍", "蓝天航空"));
		// The last row joins the name, the popularity label with 30, the summary and the one
		// label, each followed by a newline; rows without a label end after the summary.
		assertEquals("蓝天航空\n人气：30\n飞行培训\n飞行员驾照\n", Screens.rows(list).get(2));
		// the first row shows the logo of 东方热气球 (Volley's ImageLoader hands it over 100 ms later)
		assertTrue(Screens.waitUntil(() -> {
			// Each check first idles 100 ms, giving the image loader time to hand the logo over.
			Screens.idleFor(100);
			return firstLogo(list) == -1;
		}));

		// A second tap flips the order back to descending.
		Screens.click(sort);
		assertEquals(Arrays.asList("蓝天航空", "西部航拍", "东方热气球"), waitForNames(list, "蓝天航空", "西部航拍", "东方热气球"));
		// 蓝天航空 has no logo: its row shows the placeholder, not the logo the row had before
		assertEquals(R.drawable.fly_share_bg, firstLogo(list));
	}

	@Test
	public void sortAfterLoadingMorePagesShowsTheFirstPageOfTheNewOrder() throws Exception {
		// Descending popularity puts 企业21 to 企业2 on page one, the first pull-up adds 企业1 for 21
		// rows, and a further pull-up finds nothing.
		twentyOneCompanies();
		FragmentMainCompany tab = Screens.companyTab(Screens.mainTab());
		ListView list = Screens.list(tab.getView());
		PullToRefreshListView pull = (PullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list);
		assertEquals(20, names(list).size());
		tab.onPullUpToRefresh(pull);
		assertTrue(Screens.waitUntil(() -> names(list).size() == 21));
		tab.onPullUpToRefresh(pull);
		// The empty third page gives the no-more toast.
		assertEquals("没有更多您所需要的企业", Screens.toast("没有更多您所需要的企业"));

		// Sorting after paging must restart at page one: ascending shows 企业1 to 企业20, not the 21
		// rows loaded before.
		Screens.click(Screens.inHeader(list, R.id.drop_rows_2));
		List<String> ascending = new ArrayList<String>();
		for (int i = 1; i <= 20; i++) {
			ascending.add("企业" + i);
		}
		assertEquals(ascending, waitForNames(list, ascending.toArray(new String[0])));
	}

	@Test
	public void pullDownAfterAFailedPullUpAndAllRegionsAfterPagingShowTheFirstPageOnce() throws Exception {
		twentyOneCompanies();
		FragmentMainCompany tab = Screens.companyTab(Screens.mainTab());
		ListView list = Screens.list(tab.getView());
		PullToRefreshListView pull = (PullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list);
		List<String> firstPage = new ArrayList<String>();
		// Page one in descending order: 企业21 down to 企业2, twenty names.
		for (int i = 21; i >= 2; i--) {
			firstPage.add("企业" + i);
		}
		assertEquals(firstPage, names(list));

		// Offline, the pull-up fails with the network toast; back on the server, a pull-down must
		// show page one once, with no rows doubled by the failed attempt.
		Screens.offline();
		tab.onPullUpToRefresh(pull);
		assertEquals("网络链接异常", Screens.toast("网络链接异常"));
		server.useAsProxy();
		tab.onPullDownToRefresh(pull);
		Screens.settle(1000);
		assertEquals(firstPage, names(list));

		tab.onPullUpToRefresh(pull);
		assertTrue(Screens.waitUntil(() -> names(list).size() == 21));
		// After paging to 21 rows, picking all regions must replace them with page one rather than
		// append it.
		Screens.click(Screens.inHeader(list, R.id.drop_rows_1));
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pick((ListView) picker.getContentView().findViewById(R.id.region), "全部地区");
		assertEquals(firstPage, waitForNames(list, firstPage.toArray(new String[0])));
	}

	@Test
	public void regionAndCityFilterTheListAndAllRegionsClearsIt() throws Exception {
		server.store().load("{'merchants':["
				+ "{'merchanName':'成都飞行','merchantPopularity':30,'provinceId':'10023'},"
				+ "{'merchanName':'广州航空','merchantPopularity':20,'provinceId':'10019'},"
				+ "{'merchanName':'北京通航','merchantPopularity':10,'provinceId':'10001'}]}");
		FragmentMainCompany tab = Screens.companyTab(Screens.mainTab());
		ListView list = Screens.list(tab.getView());
		// Unfiltered, the three companies come in descending popularity.
		assertEquals(Arrays.asList("成都飞行", "广州航空", "北京通航"), names(list));

		Screens.click(Screens.inHeader(list, R.id.drop_rows_1));
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(picker.isShowing());
		ListView regions = (ListView) picker.getContentView().findViewById(R.id.region);
		ListView cities = (ListView) picker.getContentView().findViewById(R.id.city);
		pick(regions, "西南地区");
		// Picking a region fills the city column with an all row first and then that region's
		// provinces, each row text ending in a newline.
		assertEquals(Arrays.asList("全部\n", "云南省\n", "贵州省\n", "四川省\n", "重庆省\n", "西藏省\n"),
				Screens.rows(cities.getAdapter(), cities));
		pick(cities, "四川省");
		// Picking a city closes the popup and leaves only the company whose provinceId belongs to
		// that province.
		assertFalse(picker.isShowing());
		assertEquals(Arrays.asList("成都飞行"), waitForNames(list, "成都飞行"));

		Screens.click(Screens.inHeader(list, R.id.drop_rows_1));
		// The picker and columns from the first opening are used again, so the checks on picker
		// hold only if the same popup is shown again.
		pick(regions, "全部地区");
		assertFalse(picker.isShowing());
		assertEquals(Arrays.asList("成都飞行", "广州航空", "北京通航"), waitForNames(list, "成都飞行", "广州航空", "北京通航"));
	}

	@Test
	public void northwestRowsFilterByTheirOwnProvinces() throws Exception {
		server.store().load("{'merchants':["
				+ "{'merchanName':'西宁飞行','merchantPopularity':40,'provinceId':'10029'},"
				+ "{'merchanName':'沈阳通航','merchantPopularity':30,'provinceId':'10006'},"
				+ "{'merchanName':'西安航空','merchantPopularity':20,'provinceId':'10027'},"
				+ "{'merchanName':'天山航拍','merchantPopularity':10,'provinceId':'10031'}]}");
		FragmentMainCompany tab = Screens.companyTab(Screens.mainTab());
		ListView list = Screens.list(tab.getView());
		Screens.click(Screens.inHeader(list, R.id.drop_rows_1));
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView regions = (ListView) picker.getContentView().findViewById(R.id.region);
		ListView cities = (ListView) picker.getContentView().findViewById(R.id.city);
		pick(regions, "西北地区");
		pick(cities, "青海省");
		// Picking one province keeps only 西宁飞行, although three of the four stored companies belong
		// to this region.
		assertEquals(Arrays.asList("西宁飞行"), waitForNames(list, "西宁飞行"));

		Screens.click(Screens.inHeader(list, R.id.drop_rows_1));
		pick(regions, "西北地区");
		pick(cities, "全部");
		// The region's all row keeps the three northwest companies and drops 沈阳通航, in descending
		// popularity.
		assertEquals(Arrays.asList("西宁飞行", "西安航空", "天山航拍"), waitForNames(list, "西宁飞行", "西安航空", "天山航拍"));
	}

	/** 21 companies, 企业1 to 企业21, each as popular as its number. */
	private void twentyOneCompanies() {
		StringBuilder merchants = new StringBuilder("{'merchants':[");
		for (int i = 1; i <= 21; i++) {
			// A comma goes before every entry but the first, and popularity equals the number, so
			// 企业21 is the most popular.
			merchants.append(i > 1 ? "," : "").append("{'merchanName':'企业").append(i)
					.append("','merchantPopularity':").append(i).append('}');
		}
		server.store().load(merchants.append("]}").toString());
	}
}
