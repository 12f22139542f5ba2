package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import aopaserver.AopaServer;

/** 我的: sharing the app with friends. */
@RunWith(RobolectricTestRunner.class)
public class MyCenterTest {

	private AopaServer server;

	@Before
	public void setUp() throws Exception {
		Screens.reset();
		server = AopaServer.startEmpty().useAsProxy();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void shareTheAppWithFriends() throws Exception {
		Screens.loggedIn(server, "13800000007", "secret7");
		MyCenterActivity center = Screens.myCenter();
		Screens.click(center.findViewById(R.id.my_center_share));
		OnekeyShare shown = OnekeyShare.getLastShown();
		assertNotNull(shown);
		assertEquals("http://share.example/member/manager/download.htm", shown.getUrl());
		assertEquals("http://share.example/member/manager/download.htm", shown.getTitleUrl());
		assertEquals("Skyline云-大众航空爱好者的全方位服务平台", shown.getTitle());
		assertEquals(center.getString(R.string.app_name), shown.getSite());
	}
}
