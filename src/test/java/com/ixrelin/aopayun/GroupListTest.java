/*
 * Drives the tribe tab of the main screen against the test server's store. Each test logs a member
 * in, finds FragmentMainTabGroup's pull-to-refresh list, waits for rows to load asynchronously,
 * and then acts on them. The tests check the row's text, a join through the row's button, and that
 * a join after logging out and in again is recorded under the new member. They also cover paging
 * by pull-up, including a page that failed while offline. The assertions read the rows on screen
 * and the store's group-member table.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrelin.aopayun.fragment.FragmentMainTabGroup;

import org.junit.Before;
import org.junit.Test;

/** The 部落 tab: the tribes from group/list.php, and joining one from its row (group/join.php). */
public class GroupListTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		// One tribe, gid 7 with 12 members, is loaded for every test. The join test expects the
		// count to become 13 and the membership to carry gid 7.
		server.store().load("{\"groups\":[{\"gid\":\"7\",\"group_name\":\"滑翔伞部落\",\"desc\":\"周末一起飞\","
				+ "\"member\":12,\"adminname\":\"老王\",\"create_time\":\"2026-05-01 10:00:00\"}]}");
	}

	@Test
	public void browseTribesAndJoinOneFromTheList() throws Exception {
		final String kid = Screens.loggedIn(server, "13800000001", "secret1");
		MainTabActivity main = Screens.mainTab();
		// In MainTabActivityTest, the fragment_my button is the one that shows
		// FragmentMainTabGroup.
		Screens.click(main.findViewById(R.id.fragment_my));
		Fragment tab = null;
		// The loop keeps the last matching fragment. If none is attached, tab stays null and the
		// next statement throws.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentMainTabGroup) {
				tab = f;
			}
		}
		final ListView list = ((PullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list))
				.getRefreshableView();
		// The rows arrive from the server after the tab opens, so the test polls until at least
		// one row with a join button exists.
		assertTrue(Screens.waitUntil(() -> !Screens.rows(list, R.id.btn_join).isEmpty()));
		View row = Screens.rows(list, R.id.btn_join).get(0);
		// The row's texts in view order, one per line: name, member count, description, button
		// label, and topic and discussion counts.
		assertTrue(Screens.texts(row), Screens.texts(row).contains("滑翔伞部落\n / 12人\n周末一起飞\n加入\n话题:0\n讨论:0"));

		// Re-laying out the list before taking the child means the row clicked is the one
		// currently bound to the first data position. Header views come first, so the index skips
		// them.
		list.requestLayout();
		Screens.settle(100);
		row = list.getChildAt(list.getHeaderViewsCount());
		Screens.click(row.findViewById(R.id.btn_join));
		assertTrue(Screens.waitUntil(() -> "加入成功".equals(Screens.lastToast())));
		// The row updates its own count from 12 to 13 and hides the button after a successful
		// join, without a reload.
		assertEquals(" / 13人", ((TextView) row.findViewById(R.id.group_member)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.btn_join).getVisibility());
		assertEquals(1, server.store().groupMembers().size());
		assertEquals(kid, server.store().groupMembers().get(0).get("kid"));
		assertEquals("7", server.store().groupMembers().get(0).get("gid"));
	}

	@Test
	public void afterALogOutTheNextMemberJoinsAsThemselves() throws Exception {
		Screens.loggedIn(server, "13800000001", "secret1");
		// The third argument marks the account as verified. LoginTest shows that an unverified one
		// is sent to a confirmation screen.
		String other = server.store().addMember("13800000002", "secret2", true);
		MainTabActivity main = Screens.mainTab();
		ListView list = tribes(main);
		assertTrue(Screens.waitUntil(() -> !Screens.rows(list, R.id.btn_join).isEmpty()));

		Screens.click(main.findViewById(R.id.main_tab_center));
		Activity center = Screens.follow(main);
		// Logging out and in as the second member returns a fresh main screen, whose tribe tab is
		// looked up again.
		main = Screens.logOutAndIn(center, "13800000002", "secret2");
		ListView again = tribes(main);
		assertTrue(Screens.waitUntil(() -> !Screens.rows(again, R.id.btn_join).isEmpty()));
		again.requestLayout();
		Screens.settle(100);
		Screens.click(again.getChildAt(again.getHeaderViewsCount()).findViewById(R.id.btn_join));
		assertTrue(Screens.waitUntil(() -> "加入成功".equals(Screens.lastToast())));
		// Exactly one membership, under the second member's kid, shows the join used the current
		// login rather than the first member's.
		assertEquals(1, server.store().groupMembers().size());
		assertEquals(other, server.store().groupMembers().get(0).get("kid"));
	}

	private static ListView tribes(MainTabActivity main) {
		// Screens.tab selects the tab by its button and returns the fragment of the given class.
		FragmentMainTabGroup tab = Screens.tab(main, R.id.fragment_my, FragmentMainTabGroup.class);
		return ((PullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	@Test
	public void pullUpAddsTheNextTribesAndAFailedOneIsAskedAgain() throws Exception {
		StringBuilder groups = new StringBuilder("{\"groups\":[");
		// Twenty tribes named 部落2 to 部落21 with gids 102 to 121 are loaded next to setUp's tribe,
		// 21 in all. That is one full page of 20 plus one row.
		for (int i = 2; i <= 21; i++) {
			groups.append(i > 2 ? "," : "").append("{\"gid\":\"").append(100 + i).append("\",\"group_name\":\"部落")
					.append(i).append("\"}");
		}
		server.store().load(groups.append("]}").toString());
		Screens.loggedIn(server, "13800000001", "secret1");
		FragmentMainTabGroup tab = Screens.tab(Screens.mainTab(), R.id.fragment_my, FragmentMainTabGroup.class);
		final PullToRefreshListView pull = (PullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list);
		assertTrue(Screens.waitUntil(() -> Screens.rows(pull.getRefreshableView()).size() == 20));
		// Mode BOTH means pull-up is enabled after a full first page.
		assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());

		// The pull-up fails offline. Refreshing must still end, and the 20 rows must stay.
		Screens.offline();
		Screens.pullUp(pull);
		assertTrue(Screens.waitUntil(() -> !pull.isRefreshing()));
		assertEquals(20, Screens.rows(pull.getRefreshableView()).size());
		// The network comes back through the test server.
		server.useAsProxy();
		Screens.pullUp(pull);
		assertTrue(Screens.waitUntil(() -> !pull.isRefreshing()));
		java.util.List<String> rows = Screens.rows(pull.getRefreshableView());
		// Twenty-one rows ending with 部落21 show the second pull-up asked again for the page that
		// failed, rather than the one after it.
		assertEquals(21, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("滑翔伞部落"));
		assertTrue(rows.get(20), rows.get(20).startsWith("部落21"));
	}
}
