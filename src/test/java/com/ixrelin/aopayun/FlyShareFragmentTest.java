/*
 * Tests the recommended tab's staggered news grid on the main tab screen, always logged in first.
 * addNews seeds n news items whose creation times rise an hour apart, so the highest number is the
 * newest. titles reads the titles back from the grid rows, and pullView finds the pull-to-refresh
 * grid inside the recommend fragment's current child fragment. The tests cover paging twenty at a
 * time by pull-up and the mode change at the end of data. They also cover a reused cell that must
 * drop its picture, a cached first page shown when the server is gone, and recovery after a failed
 * pull-up.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixrelin.aopayun.fragment.FragmentMainTabRecommend;
import com.ixrelin.aopayun.widget.gridview.PullToRefreshStaggeredGridView;
import com.ixrelin.aopayun.widget.gridview.StaggeredGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The 推荐 tab's news grid (FlyShareFragment): getNewsListService, paging by pull-up, the cached first page. */
public class FlyShareFragmentTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		Screens.loggedIn(server, "13800000001", "secret1");
	}

	/** News i of the feed is published i hours after this. */
	private static final long BASE = 1767225600000L;

	/** News 1..n of the recommended feed, news i published i hours after BASE. */
	private void addNews(int n) {
		StringBuilder json = new StringBuilder("{\"news\":[");
		for (int i = 1; i <= n; i++) {
			// Times are in milliseconds: item 3 gets BASE + 3 * 3600000, so newest-first order
			// runs 新闻n down to 新闻1.
			json.append(i > 1 ? "," : "").append("{\"newsTitle\":\"新闻").append(i)
					.append("\",\"newsSummary\":\"摘要\",\"newsContent\":\"<p>正文</p>\",\"newsPic\":\"\",")
					.append("\"merchantId\":\"0\",\"newsClass\":\"1\",\"newsType\":\"1\",\"recommended\":\"1\",")
					.append("\"createTime\":").append(BASE + i * 3600000L).append("}");
		}
		server.store().load(json.append("]}").toString());
	}

	private static List<String> titles(MainTabActivity main) {
		List<String> titles = new ArrayList<String>();
		for (View row : Screens.newsRows(main)) {
			titles.add(((TextView) row.findViewById(R.id.news_title)).getText().toString());
		}
		return titles;
	}

	private static PullToRefreshStaggeredGridView pullView(MainTabActivity main) {
		FragmentMainTabRecommend recommend = (FragmentMainTabRecommend) main.getSupportFragmentManager()
				.findFragmentById(R.id.main_tab_content);
		return (PullToRefreshStaggeredGridView) recommend.getCurrentFragment().getView()
				.findViewById(R.id.pullToRefreshStaggerdGridView);
	}

	/** Scrolls the grid to its end and drags it up past the footer, as a finger would. */
	private static void pullUp(PullToRefreshStaggeredGridView pull) throws Exception {
		StaggeredGridView grid = pull.getRefreshableView();
		// Scrolls by the first child's height less the visible height, putting the grid at its end
		// so that the drag counts as a pull-up.
		grid.scrollTo(0, grid.getChildAt(0).getHeight() - grid.getHeight());
		Screens.drag(pull, 300, 280, 270, 200, 100, 0);
		Screens.idleFor(1000);
	}

	@Test
	public void gridShowsNewestFirstTwentyAPageAndPullUpLoadsTheNext() throws Exception {
		addNews(40);
		MainTabActivity main = Screens.mainTab();
		assertTrue(Screens.waitUntil(() -> Screens.newsRows(main).size() == 20));
		List<String> titles = titles(main);
		// With 40 items, page one runs newest first from 新闻40 down to 新闻21.
		assertEquals("新闻40", titles.get(0));
		assertEquals("新闻21", titles.get(19));
		// The time cell shows createTime formatted in the default time zone, so the expected text
		// is built the same way.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(BASE + 40 * 3600000L)),
				((TextView) Screens.newsRows(main).get(0).findViewById(R.id.news_time)).getText().toString());

		PullToRefreshStaggeredGridView pull = pullView(main);
		pullUp(pull);
		assertTrue(Screens.waitUntil(() -> Screens.newsRows(main).size() == 40));
		assertEquals("新闻1", titles(main).get(39));
		// After a full page the mode stays BOTH, so more may be asked for. After an empty page it
		// drops to PULL_FROM_START, and pull-up is no longer offered.
		assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());

		pullUp(pull);
		// The third page is empty, which the fragment reports with a toast instead of rows.
		assertTrue(Screens.waitUntil(() -> "没有更多数据".equals(Screens.lastToast())));
		assertEquals(40, Screens.newsRows(main).size());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
	}

	@Test
	public void aCellRefreshedToNewsWithoutPictureShowsThePlaceholder() throws Exception {
		// A single news item with a picture, so the first cell's cover ends up holding a loaded
		// bitmap.
		server.store().load("{\"news\":[{\"newsTitle\":\"有图的新闻\",\"newsSummary\":\"摘要\",\"newsContent\":\"<p>正文</p>\","
				+ "\"newsPic\":\"cover1.jpg\",\"merchantId\":\"0\",\"newsClass\":\"1\",\"newsType\":\"1\","
				+ "\"recommended\":\"1\",\"createTime\":" + BASE + "}]}");
		MainTabActivity main = Screens.mainTab();
		assertTrue(Screens.waitUntil(() -> Screens.newsRows(main).size() == 1));
		final ImageView cover = (ImageView) Screens.newsRows(main).get(0).findViewById(R.id.news_cover_image);
		// Image answers are handed over later, so each poll idles 100 ms to let them land.
		assertTrue(Screens.waitUntil(() -> {
			Screens.idleFor(100);
			return cover.getDrawable() instanceof BitmapDrawable;
		}));

		// a newer news without a picture comes first after a pull-down, in the first cell
		addNews(1);
		// A downward drag from the top refreshes the grid. 新闻1 has createTime BASE plus one hour,
		// so it is newer and takes the first cell.
		Screens.drag(pullView(main), 10, 30, 40, 200, 400, 600);
		assertTrue(Screens.waitUntil(() -> titles(main).size() == 2));
		assertEquals("新闻1", titles(main).get(0));
		ImageView first = (ImageView) Screens.newsRows(main).get(0).findViewById(R.id.news_cover_image);
		Screens.idleFor(100);
		// The reused cell must show the placeholder, not the earlier picture.
		assertFalse(first.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void firstPageIsCachedAndShownOnTheNextStart() throws Exception {
		addNews(3);
		MainTabActivity first = Screens.mainTab();
		assertTrue(Screens.waitUntil(() -> Screens.newsRows(first).size() == 3));

		// the next start finds the server gone: the grid still shows the page of the last start
		server.stop();
		// With the server stopped, the three titles can only come from what the first start kept.
		Screens.reset();
		MainTabActivity main = Screens.mainTab();
		assertTrue(Screens.waitUntil(() -> "网络连接异常".equals(Screens.lastToast())));
		List<String> expected = new ArrayList<String>();
		expected.add("新闻3");
		expected.add("新闻2");
		expected.add("新闻1");
		assertEquals(expected, titles(main));
	}

	@Test
	public void aFailedPullUpThenAPullDownShowsTheFirstPageOnce() throws Exception {
		addNews(40);
		MainTabActivity main = Screens.mainTab();
		assertTrue(Screens.waitUntil(() -> Screens.newsRows(main).size() == 20));
		PullToRefreshStaggeredGridView pull = pullView(main);
		Screens.offline();
		pullUp(pull);
		assertTrue(Screens.waitUntil(() -> "网络连接异常".equals(Screens.lastToast())));
		server.useAsProxy();

		pull.getRefreshableView().scrollTo(0, 0);
		Screens.drag(pull, 10, 30, 40, 200, 400, 600);
		Screens.idleFor(1000);
		Screens.settle(1500);
		// Exactly twenty rows ending at 新闻21: the failed pull-up must leave no duplicates or
		// partial page behind.
		assertEquals(20, Screens.newsRows(main).size());
		assertEquals("新闻21", titles(main).get(19));
	}
}
