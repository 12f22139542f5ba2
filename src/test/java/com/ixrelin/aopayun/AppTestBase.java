/*
 * Each test starts from reset screen state and a freshly started empty server used as the proxy,
 * which is stopped after the test.
 */
package com.ixrelin.aopayun;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import aopaserver.AopaServer;

/** What every job test starts from: a new process, and the server replacement with no data yet. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected AopaServer server;

	@Before
	public void startServer() throws Exception {
		Screens.reset();
		server = AopaServer.startEmpty().useAsProxy();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
