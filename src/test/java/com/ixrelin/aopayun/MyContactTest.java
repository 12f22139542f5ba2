/*
 * Checks the contacts screen: follow and fan counts, a list whose meaning depends on the chosen
 * tab, and its pull modes. Follows are added to the store with set times. The tests check the
 * counts, the red colour of the chosen tab's label, the names in the grid cells, and whether
 * pull-up is offered (BOTH for a full page, PULL_FROM_START for the last). They also check that
 * blank cells left after a tab switch open no profile, and that a second page fetched after a
 * failed one joins the first without repeats.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * 我的联系人 (MyContactActivity): the follow and fan counts and the chosen tab's list, shown by
 * CoachAdapter (a grid of eight cells, the first eight people named), whose rows open a profile.
 */
public class MyContactTest extends AppTestBase {

	/**
	 * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	private String kid;

	@Before
	public void setUp() throws Exception {
		kid = Screens.loggedIn(server, "13800000007", "secret7");
	}

	@Test
	public void countsAndTheChosenTabsList() throws Exception {
		long now = System.currentTimeMillis();
		// ten fans, newest first 1 to 9, and 0 for a month already; the member follows one of them back
		for (int i = 0; i < 10; i++) {
			// Fans get accounts 13900000000 to 13900000009. Fan 0 followed 30 days ago. Fans 1 to
			// 9 followed one day ago minus i minutes, so fan 1 is the newest.
			String fan = server.store().addMember("1390000000" + i, "x", true);
			server.store().addFollow(fan, kid, i == 0 ? now - 30 * DAY : now - DAY - i * 60000);
		}
		// The member follows fan 13900000001 back, so the follow count is 1 and the fan count is
		// 10.
		server.store().addFollow(kid, "13900000001", now);
		final Activity contacts = Screens.fromMyCenter(R.id.my_center_contact);
		final PullToRefreshListView list = (PullToRefreshListView) contacts.findViewById(R.id.pull_refresh_list);
		assertTrue(Screens.waitUntil(() -> "10".equals(text(contacts, R.id.fans_num))));
		assertEquals("1", text(contacts, R.id.flw_num));
		// follows: one, the last page
		assertTrue(Screens.waitUntil(() -> list.getMode() == Mode.PULL_FROM_START));
		assertEquals(Arrays.asList("13900000001"), names(list));
		Screens.clickRow(list.getRefreshableView(), 0);
		Intent profile = Screens.startedBy(contacts);
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		// The profile receives the followed member's kid under "kid".
		assertEquals(server.store().member("13900000001").get("kid"), profile.getStringExtra("kid"));
		int red = contacts.getResources().getColor(R.color.red_text);

		Screens.click(contacts.findViewById(R.id.fans_tab));
		assertEquals(red, ((TextView) contacts.findViewById(R.id.fans_txt)).getCurrentTextColor());
		// fans: a full page of ten, more may follow
		assertTrue(Screens.waitUntil(() -> list.getMode() == Mode.BOTH));
		assertEquals(Arrays.asList("13900000001", "13900000002", "13900000003", "13900000004", "13900000005",
				"13900000006", "13900000007", "13900000008"), names(list));

		Screens.click(contacts.findViewById(R.id.newfriend_tab));
		assertEquals(red, ((TextView) contacts.findViewById(R.id.newfriend_txt)).getCurrentTextColor());
		// new friends: the nine of the last week, the last page
		assertTrue(Screens.waitUntil(() -> list.getMode() == Mode.PULL_FROM_START));
		assertEquals(8, names(list).size());
		// This call only lays the grid out, so its cells exist before the tab switch below.
		Screens.rows(list.getRefreshableView(), R.id.user_icon);

		// back to the one follow: the blank cells that showed new friends open no one and show the
		// default photo
		Screens.click(contacts.findViewById(R.id.follow_tab));
		assertTrue(Screens.waitUntil(() -> names(list).size() == 1));
		// The second cell showed a new friend before. With one follow it is blank.
		View blank = Screens.rows(list.getRefreshableView(), R.id.user_icon).get(1);
		Screens.click(blank);
		assertNull(Screens.startedBy(contacts));
		// The blank cell's icon is reset to the default photo rather than keeping the previous
		// person's.
		assertEquals(R.drawable.photo2,
				shadowOf(((ImageView) blank.findViewById(R.id.user_icon)).getDrawable()).getCreatedFromResId());
	}

	/** The names in the list's cells, blank cells left out. */
	private static List<String> names(PullToRefreshListView list) {
		// Blank cells give empty text and are skipped. The rest are trimmed to the bare name.
		List<String> names = new ArrayList<String>();
		for (String row : Screens.rows(list.getRefreshableView())) {
			if (!row.isEmpty()) {
				names.add(row.trim());
			}
		}
		return names;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aPullUpFromAFullPageAddsTheNextPage() throws Exception {
		long now = System.currentTimeMillis();
		// The member follows 15 new members, 13900000010 to 13900000024, at one-minute steps. The
		// first is the newest.
		for (int i = 10; i < 25; i++) {
			server.store().addFollow(kid, server.store().addMember("139000000" + i, "x", true), now - i * 60000);
		}
		final Activity contacts = Screens.fromMyCenter(R.id.my_center_contact);
		final PullToRefreshListView pull = (PullToRefreshListView) contacts.findViewById(R.id.pull_refresh_list);
		// a full first page: more may follow
		assertTrue(Screens.waitUntil(() -> names(pull).size() == 8));
		// A full first page leaves pull-up on.
		assertEquals(Mode.BOTH, pull.getMode());
		// the second page fails with the network down at the end of the list; a pull-up asks for it again
		Screens.offline();
		// The toast count taken before the failing load lets the wait tell a new toast from an old
		// one.
		final int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
		toEnd(pull);
		// The idle scroll state is sent by hand, as a lifted finger would, so the list's
		// end-of-list check runs.
		pull.onScrollStateChanged(pull.getRefreshableView(), android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(Screens.waitUntil(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts));
		server.useAsProxy();
		pullUp(pull);
		// the second page ends the list and joins the first
		assertTrue(Screens.waitUntil(() -> pull.getMode() == Mode.PULL_FROM_START));
		// The ListView wraps CoachAdapter in a HeaderViewListAdapter, so the items are read from
		// the wrapped adapter.
		com.ixrelin.aopayun.adapter.CoachAdapter adapter = (com.ixrelin.aopayun.adapter.CoachAdapter)
				((android.widget.HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
		java.util.Set<String> people = new java.util.HashSet<String>();
		for (int i = 0; i < 15; i++) {
			people.add(adapter.getItem(i).getUsername());
		}
		// Fifteen distinct usernames over the first 15 items means both pages joined with no row
		// repeated or lost.
		assertEquals(15, people.size());
	}

	/** Scrolls the list, without letting go, until its end shows. */
	private static void toEnd(PullToRefreshListView pull) throws Exception {
		android.widget.ListView list = pull.getRefreshableView();
		// At most 20 half-height scrolls, stopping once the last item is visible.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
			Screens.settle(20);
		}
	}

	/** Scrolls the list to its end, then drags it up past its end, as a finger would. */
	private static void pullUp(PullToRefreshListView pull) throws Exception {
		toEnd(pull);
		// The drag moves from 300 to 0 past the end. A second of idling lets the request answer
		// and the mode update.
		Screens.drag(pull, 300, 280, 270, 200, 100, 0);
		Screens.idleFor(1000);
	}
}
