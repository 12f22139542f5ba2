/*
 * Tests the points screen against the fake server: the balance, a history that holds only the
 * logged-in member's entries, and a rules page loaded from the app's assets. Entries are seeded
 * with addScore. The screen is reached through the centre and prize screens, or started directly
 * by twelveEntries. The history loads ten entries per page on pull-up and asks again for a page
 * that failed.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** 我的积分: the member's points and their history, and the points rules page. */
public class MyScoreTest extends AppTestBase {

	@Test
	public void historyAndRules() throws Exception {
		String kid = Screens.loggedIn(server, "13800000002", "secret2");
		server.store().addScore(kid, 50, "每日签到");
		server.store().addScore(kid, 30, "完善资料");
		server.store().addScore(kid, -20, "兑换航空主题T恤");
		// A second member's entry must neither count towards the balance nor appear in the
		// history.
		String other = server.store().addMember("13800000003", "secret3", true);
		server.store().addScore(other, 70, "他人的签到");

		MyCenterActivity center = Screens.myCenter();
		Screens.click(center.findViewById(R.id.my_center_prize));
		Activity prize = Screens.follow(center);
		Screens.click(prize.findViewById(R.id.my_point));
		final Activity score = Screens.follow(prize);
		assertTrue(score instanceof MyScoreActivity);
		assertTrue(Screens.waitUntil(() -> Screens.texts(score).contains("完善资料")));
		String shown = Screens.texts(score);
		// The balance is 50 + 30 - 20 = 60.
		assertEquals("60", ((TextView) score.findViewById(R.id.my_score)).getText().toString());
		assertTrue(shown, shown.contains("每日签到") && shown.contains("兑换航空主题T恤")
				&& shown.contains("-20"));
		assertTrue(shown, !shown.contains("他人的签到"));

		Screens.click(score.findViewById(R.id.score_intro));
		Activity rules = Screens.follow(score);
		assertTrue(rules instanceof BrowserActivity);
		WebView web = (WebView) rules.findViewById(R.id.minibrowser);
		// The rules are a bundled asset page.
		assertEquals("file:///android_asset/webview/jifen2.html", shadowOf(web).getLastLoadedUrl());
		// Also reads the asset itself, to show that the page exists and contains text.
		InputStream page = rules.getAssets().open("webview/jifen2.html");
		assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("积分"));
		page.close();
	}

	@Test
	public void pagesOfTenUntilTheEnd() throws Exception {
		final Activity score = twelveEntries();
		final ListView list = (ListView) score.findViewById(android.R.id.list);
		// Of twelve entries, the first page shows ten.
		assertTrue(Screens.waitUntil(() -> rows(list) == 10));
		PullToRefreshListView pull = (PullToRefreshListView) score.findViewById(R.id.pull_refresh_list);
		// A pull-down reloads page 1, and the count stays at 10 rather than growing to 20.
		Screens.pullDown(pull);
		Screens.settle(500);
		assertEquals(10, rows(list));
		Screens.scrollToEnd(pull);
		// Reaching the end loads page 2 with the remaining two entries: 10 + 2 = 12.
		assertTrue(Screens.waitUntil(() -> rows(list) == 12));
		// A further scroll finds no more entries, so the count stays at 12.
		Screens.scrollToEnd(pull);
		Screens.settle(500);
		assertEquals(12, rows(list));
	}

	@Test
	public void aFailedPullUpLoadsThatPageOnTheNextOne() throws Exception {
		final Activity score = twelveEntries();
		final ListView list = (ListView) score.findViewById(android.R.id.list);
		assertTrue(Screens.waitUntil(() -> rows(list) == 10));
		PullToRefreshListView pull = (PullToRefreshListView) score.findViewById(R.id.pull_refresh_list);
		Screens.offline();
		// Offline, the page-2 load fails and a toast is shown.
		Screens.scrollToEnd(pull);
		assertTrue(Screens.waitUntil(() -> Screens.lastToast() != null));
		server.useAsProxy();
		// Back online, the next scroll must ask for page 2 again.
		Screens.scrollToEnd(pull);
		assertTrue(Screens.waitUntil(() -> rows(list) == 12));
	}

	private static int rows(ListView list) {
		// The list is wrapped in a HeaderViewListAdapter, so the wrapped adapter's count gives the
		// data rows without the header and footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** A member with 12 points entries (签到1 to 签到12) opens 我的积分. */
	private Activity twelveEntries() throws Exception {
		// The entries are worth 1 to 12 points, and the screen is started directly rather than
		// through the centre.
		String kid = Screens.loggedIn(server, "13800000002", "secret2");
		for (int i = 1; i <= 12; i++) {
			server.store().addScore(kid, i, "签到" + i);
		}
		return Screens.start(MyScoreActivity.class);
	}
}
