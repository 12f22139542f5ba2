/*
 * Starts the server from seed data and launches the entry screen twice. Each time it follows every
 * screen opened until one opens no other, then prints that last screen's class name and visible
 * texts.
 */
package com.ixrelin.aopayun;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import aopaserver.AopaServer;

/**
 * The start example: runs the server replacement on its seed data, launches AppEntryActivity as
 * the host would and prints the screen it reaches with its visible texts. Not a test (not named
 * *Test); run it with
 * mvn -B test -Dtest=AppLaunch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

	@Test
	public void launch() throws Exception {
		AopaServer server = AopaServer.start("stubs/server/seed.json").useAsProxy();
		try {
			// A new install shows the guide on its first start, and goes on to login from the next.
			for (int start = 1; start <= 2; start++) {
				Activity screen = Screens.start(AppEntryActivity.class);
				Screens.idleFor(1500);
				Activity next;
				// Follows the chain of started screens, settling each for a second so that its own
				// next start can happen.
				while ((next = Screens.follow(screen)) != null) {
					screen = next;
					Screens.settle(1000);
				}
				System.out.println("Start " + start + ", screen reached: " + screen.getClass().getSimpleName());
				System.out.println(Screens.texts(screen));
			}
		} finally {
			server.stop();
		}
	}
}
