/*
 * Checks the company search screen opened from the list tab's right title icon and the results
 * screen it starts. Hot tags are built from adverts: only the class-510 one with a non-empty link
 * appears. An empty keyword is refused, while a typed keyword or a tag tap each opens results. The
 * second test goes offline during paging to check that results come back without doubled or
 * skipped rows. find walks a view tree depth-first for a TextView with exactly the given text;
 * results reads the list of the screen the search started.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrelin.aopayun.fragment.FragmentMainCompany;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The 企业 tab's search: CompanySearchActivity (keyword, hot tags) and its results, CompanySearchDetailActivity. */
public class CompanySearchTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		Screens.loggedIn(server, "13800000001", "secret1");
		server.store().load("{'merchants':["
				+ "{'merchanName':'蓝天航空','merchantPopularity':30,'labels':['飞行员驾照']},"
				+ "{'merchanName':'东方热气球俱乐部','merchantPopularity':10,'labels':['热气球观光']}],"
				+ "'adverts':[{'classType':'510','advertTitle':'热气球','advertUrl':'search/热气球观光','sort':1},"
				+ "{'classType':'510','advertTitle':'无链接','advertUrl':'','sort':2},"
				+ "{'classType':'411','advertTitle':'飞行活动','advertUrl':'5/1','sort':1}]}");
	}

	private static TextView find(View view, String text) {
		// Returns the first match in depth-first order, or null when no view in the tree matches.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static List<String> results(Activity search) throws Exception {
		// The wait's result is not asserted, so a results screen that stays empty returns an empty
		// list and fails at the caller's size check.
		final ListView list = Screens.list(Screens.follow(search).getWindow().getDecorView());
		Screens.waitUntil(() -> !Screens.rows(list).isEmpty());
		return Screens.rows(list);
	}

	@Test
	public void searchByKeywordOrHotTagAndEmptyKeywordIsRefused() throws Exception {
		MainTabActivity main = Screens.mainTab();
		FragmentMainCompany tab = Screens.companyTab(main);
		Screens.click(tab.getView().findViewById(R.id.base_title_icon_right));
		final CompanySearchActivity search = (CompanySearchActivity) Screens.follow(main);
		final View tags = search.findViewById(R.id.container);
		assertTrue(Screens.waitUntil(() -> find(tags, "热气球") != null));
		// The class-411 advert and the class-510 advert with an empty link yield no tag.
		assertNull(find(tags, "飞行活动"));
		assertNull(find(tags, "无链接"));

		Screens.click(search.findViewById(R.id.btn_search));
		assertEquals("请输入您要查找的内容", Screens.lastToast());
		// The refused search starts no screen.
		assertNull(Screens.startedBy(search));

		((EditText) search.findViewById(R.id.search_company)).setText("蓝天");
		Screens.click(search.findViewById(R.id.btn_search));
		List<String> found = results(search);
		assertEquals(1, found.size());
		assertTrue(found.get(0).startsWith("蓝天航空\n"));

		// Tapping the tag finds only the company whose label matches it.
		Screens.click(find(tags, "热气球"));
		found = results(search);
		assertEquals(1, found.size());
		assertTrue(found.get(0).startsWith("东方热气球俱乐部\n"));
	}

	@Test
	public void aFailedPullUpLeavesNeitherDuplicatesOnPullDownNorAGapOnTheNextPullUp() throws Exception {
		StringBuilder merchants = new StringBuilder("{'merchants':[");
		for (int i = 1; i <= 21; i++) {
			// Popularity runs 101 to 121, so descending order puts 企业21 first and leaves 企业1 alone
			// on page two of 20.
			merchants.append(i > 1 ? "," : "").append("{'merchanName':'企业").append(i)
					.append("','merchantPopularity':").append(100 + i).append('}');
		}
		server.store().load(merchants.append("]}").toString());
		MainTabActivity main = Screens.mainTab();
		Screens.click(Screens.companyTab(main).getView().findViewById(R.id.base_title_icon_right));
		Activity search = Screens.follow(main);
		((EditText) search.findViewById(R.id.search_company)).setText("企业");
		Screens.click(search.findViewById(R.id.btn_search));
		CompanySearchDetailActivity results = (CompanySearchDetailActivity) Screens.follow(search);
		final ListView list = Screens.list(results.getWindow().getDecorView());
		PullToRefreshListView pull = (PullToRefreshListView) results.findViewById(R.id.pull_refresh_list);
		assertTrue(Screens.waitUntil(() -> Screens.rows(list).size() == 20));

		Screens.offline();
		// Offline, the pull-up fails with the network toast; a pull-down back on the server must
		// leave exactly one page of 20, not page one twice.
		results.onPullUpToRefresh(pull);
		assertEquals("网络连接异常，请稍后再试", Screens.toast("网络连接异常，请稍后再试"));
		server.useAsProxy();
		results.onPullDownToRefresh(pull);
		Screens.settle(1000);
		assertEquals(20, Screens.rows(list).size());

		Screens.offline();
		// A second failed pull-up followed by a working one must fetch page two, not skip past it,
		// so row 21 has to be 企业1.
		results.onPullUpToRefresh(pull);
		Screens.settle(1000);
		server.useAsProxy();
		results.onPullUpToRefresh(pull);
		assertTrue(Screens.waitUntil(() -> Screens.rows(list).size() == 21));
		assertTrue(Screens.rows(list).get(20).startsWith("企业1\n"));
	}
}
