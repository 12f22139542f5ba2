/*
 * Checks the member's favourites list, opened from the personal centre. Setup loads news and
 * favourites rows into the test server's store. The tests read what the list shows and which
 * Intent a click starts. They also follow a row's cover image across a pull-down, and cover the
 * empty view. Another test counts Volley's network threads to show that reopening the screen adds
 * none.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;

/** 我的收藏 (ListCollectionActivity): the news the member marked. */
public class ListCollectionTest extends AppTestBase {

	private String kid;

	@Before
	public void setUp() throws Exception {
		// Every test runs as this logged-in member, and the favourites are keyed by their kid.
		kid = Screens.loggedIn(server, "13800000003", "secret3");
	}

	@Test
	public void listsTheMarkedNewsAndOpensOne() throws Exception {
		String other = server.store().addMember("13800000099", "x", true);
		// Only rows with type "3" by this member should show, which means news 5 and 9. News 3 is
		// excluded both as a type "1" favourite of this member and as another member's type "3"
		// favourite.
		server.store().load("{\"news\":["
				+ "{\"newsId\":\"5\",\"newsTitle\":\"塞斯纳172飞行体验\",\"newsSummary\":\"八达岭机场开放体验飞行\",\"newsPic\":\"n5.jpg\",\"createTime\":\"2026-11-01 09:00:00\"},"
				+ "{\"newsId\":\"9\",\"newsTitle\":\"通航机场建设提速\",\"newsSummary\":\"年内新增通用机场50个\",\"newsPic\":\"n9.jpg\",\"createTime\":\"2026-11-02 09:00:00\"},"
				+ "{\"newsId\":\"3\",\"newsTitle\":\"未收藏的资讯\",\"newsSummary\":\"-\",\"createTime\":\"2026-11-03 09:00:00\"}],"
				+ "\"favorites\":["
				+ "{\"uid\":\"" + kid + "\",\"favoritesType\":\"3\",\"toid\":\"5\",\"createTime\":\"2026-12-01 09:00:00\"},"
				+ "{\"uid\":\"" + kid + "\",\"favoritesType\":\"3\",\"toid\":\"9\",\"createTime\":\"2026-12-02 09:00:00\"},"
				+ "{\"uid\":\"" + kid + "\",\"favoritesType\":\"1\",\"toid\":\"3\",\"createTime\":\"2026-12-02 09:00:00\"},"
				+ "{\"uid\":\"" + other + "\",\"favoritesType\":\"3\",\"toid\":\"3\",\"createTime\":\"2026-12-03 09:00:00\"}]}");
		final Activity list = Screens.fromMyCenter(R.id.my_center_collection);
		assertTrue(Screens.waitUntil(() -> Screens.texts(list).contains("塞斯纳172飞行体验")));
		String shown = Screens.texts(list);
		assertTrue(shown, shown.contains("通航机场建设提速") && shown.contains("年内新增通用机场50个"));
		assertFalse(shown, shown.contains("未收藏的资讯"));

		// Clicking a row starts NewsDetailsActivity with the news id in "nid" and its title in
		// "title".
		Screens.clickText(list.getWindow().getDecorView(), "通航机场建设提速");
		Intent opened = Screens.startedBy(list);
		assertEquals(NewsDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("9", opened.getStringExtra("nid"));
		assertEquals("通航机场建设提速", opened.getStringExtra("title"));

		// a news without a picture, marked since, heads the list after a pull-down: its row shows
		// the placeholder, not the cover the row had (Volley's ImageLoader hands covers over 100 ms later)
		final ListView rows = Screens.list(list.getWindow().getDecorView());
		// Each poll idles 100 ms so the image loader can deliver. The loop ends once the first row
		// shows a loaded picture (-1) and not a resource.
		assertTrue(Screens.waitUntil(() -> {
			Screens.idleFor(100);
			return firstCover(rows) == -1;
		}));
		// News 7 has no newsPic and a later favourite time, so after the refresh it becomes the
		// first row.
		server.store().load("{\"news\":[{\"newsId\":\"7\",\"newsTitle\":\"直升机救援演练\",\"newsSummary\":\"-\",\"createTime\":\"2026-11-04 09:00:00\"}],"
				+ "\"favorites\":[{\"uid\":\"" + kid + "\",\"favoritesType\":\"3\",\"toid\":\"7\",\"createTime\":\"2026-12-04 09:00:00\"}]}");
		Screens.pullDown((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list));
		assertTrue(Screens.waitUntil(() -> Screens.texts(list).contains("直升机救援演练")));
		// After the pull-down the recycled first row must show the placeholder. A cover still
		// arriving for the old row must not land on it.
		assertEquals(R.drawable.activity_main_image, firstCover(rows));
	}

	/** What the first row's cover shows, after a layout: a drawable resource, or -1 for a loaded picture. */
	private static int firstCover(ListView list) {
		// Screens.rows lays out the list first. Robolectric's shadow reports -1 from
		// getCreatedFromResId for a drawable not built from a resource.
		View row = Screens.rows(list, R.id.cover).get(0);
		return shadowOf(((ImageView) row.findViewById(R.id.cover)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void noFavouritesShowsTheEmptyView() throws Exception {
		final Activity list = Screens.fromMyCenter(R.id.my_center_collection);
		// With no favourites loaded, the nullContent view is the only thing that becomes visible.
		assertTrue(Screens.waitUntil(() -> list.findViewById(R.id.nullContent).getVisibility() == View.VISIBLE));
		assertTrue(Screens.texts(list).contains("暂无收藏"));
	}

	@Test
	public void reopeningTheListStartsNoNewRequestThreads() throws Exception {
		Screens.start(ListCollectionActivity.class);
		// The first open may start Volley's dispatcher threads. The count taken after it is the
		// baseline that later opens must not exceed.
		int threads = dispatchers();
		Screens.start(ListCollectionActivity.class);
		Screens.start(ListCollectionActivity.class);
		assertEquals(threads, dispatchers());
	}

	private static int dispatchers() {
		int n = 0;
		// getAllStackTraces covers every live thread in the JVM. Only Volley's NetworkDispatcher
		// threads are counted.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t instanceof com.android.volley.NetworkDispatcher) {
				n++;
			}
		}
		return n;
	}
}
