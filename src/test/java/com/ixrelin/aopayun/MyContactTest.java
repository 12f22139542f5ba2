package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;

/**
 * 我的联系人 (MyContactActivity): the follow and fan counts and the chosen tab's list. The screen
 * parses each list but shows no rows (the first commit gives its ListView no adapter); what it
 * shows of a list is whether a full page came, by allowing a pull-up for the next.
 */
public class MyContactTest extends AppTestBase {

	private static final long DAY = 24 * 3600 * 1000L;

	private String kid;

	@Before
	public void setUp() throws Exception {
		kid = Screens.loggedIn(server, "13800000007", "secret7");
	}

	@Test
	public void countsAndTheChosenTabsList() throws Exception {
		long now = System.currentTimeMillis();
		// ten fans, one of them for a month already; the member follows one of them back
		for (int i = 0; i < 10; i++) {
			String fan = server.store().addMember("1390000000" + i, "x", true);
			server.store().addFollow(fan, kid, i == 0 ? now - 30 * DAY : now - DAY);
		}
		server.store().addFollow(kid, "13900000001", now);
		final Activity contacts = Screens.fromMyCenter(R.id.my_center_contact);
		final PullToRefreshListView list = (PullToRefreshListView) contacts.findViewById(R.id.pull_refresh_list);
		assertTrue(Screens.waitUntil(() -> "10".equals(text(contacts, R.id.fans_num))));
		assertEquals("1", text(contacts, R.id.flw_num));
		// follows: one, the last page
		assertTrue(Screens.waitUntil(() -> list.getMode() == Mode.PULL_FROM_START));
		int red = contacts.getResources().getColor(R.color.red_text);

		Screens.click(contacts.findViewById(R.id.fans_tab));
		assertEquals(red, ((TextView) contacts.findViewById(R.id.fans_txt)).getCurrentTextColor());
		// fans: a full page of ten, more may follow
		assertTrue(Screens.waitUntil(() -> list.getMode() == Mode.BOTH));

		Screens.click(contacts.findViewById(R.id.newfriend_tab));
		assertEquals(red, ((TextView) contacts.findViewById(R.id.newfriend_txt)).getCurrentTextColor());
		// new friends: the nine of the last week, the last page
		assertTrue(Screens.waitUntil(() -> list.getMode() == Mode.PULL_FROM_START));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
