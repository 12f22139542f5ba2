/*
 * Runs the entry screen on its own Robolectric runner, with a server started from seed data for
 * each test, and checks where it leads. A first start gives the guide plus a home-screen shortcut,
 * the next start gives login, and a stored kid gives the main tabs.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.ixrelin.aopayun.fragment.FragmentMainTabRecommend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import aopaserver.AopaServer;

@RunWith(RobolectricTestRunner.class)
public class AppEntryActivityTest {

	private AopaServer server;

	@Before
	public void setUp() throws Exception {
		// Reset comes before the server starts so that each test begins from the same app state.
		Screens.reset();
		server = AopaServer.start("stubs/server/seed.json").useAsProxy();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Activity launch() {
		Activity entry = Screens.start(AppEntryActivity.class);
		// Advances the looper 1100 ms; the tests read what entry started only after this.
		Screens.idleFor(1100);
		return entry;
	}

	@Test
	public void firstStartShowsGuideOnceThenLogin() throws Exception {
		Activity entry = launch();
		assertEquals(AppWelcomeActivity.class.getName(), Screens.startedBy(entry).getComponent().getClassName());
		boolean shortcut = false;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Any one install-shortcut broadcast among all those sent sets the flag.
			shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction());
		}
		assertTrue("shortcut created", shortcut);

		// The second launch skips the guide, so the mark left by the first start has to outlive
		// Screens.reset.
		Screens.reset();
		entry = launch();
		assertEquals(AppLoginActivity.class.getName(), Screens.startedBy(entry).getComponent().getClassName());
	}

	@Test
	public void storedKidOpensMainTabsWithFourPagesAndCentreButton() throws Exception {
		// A stored kid makes entry go past login to the main tab.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.ixrelin.aopayun.USER_INFO", Context.MODE_PRIVATE)
				.edit().putString("kid", "1").commit();
		Activity main = Screens.follow(launch());
		assertTrue(main instanceof MainTabActivity);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_group);
		// Five children: the four tab buttons and the centre button.
		assertEquals(5, tabs.getChildCount());
		assertNotNull(main.findViewById(R.id.fragment_square));
		assertNotNull(main.findViewById(R.id.fragment_group));
		assertNotNull(main.findViewById(R.id.main_tab_center));
		assertNotNull(main.findViewById(R.id.fragment_ticket));
		assertNotNull(main.findViewById(R.id.fragment_my));
		Fragment shown = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_tab_content);
		assertTrue(shown instanceof FragmentMainTabRecommend);
	}
}
