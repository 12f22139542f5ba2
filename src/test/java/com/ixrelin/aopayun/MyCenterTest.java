/*
 * Checks that the personal centre's share button opens the share panel with the app's download
 * link as both link and title link, a fixed title, and the app name as site.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;

/** 我的: sharing the app with friends. */
public class MyCenterTest extends AppTestBase {

	@Test
	public void shareTheAppWithFriends() throws Exception {
		Screens.loggedIn(server, "13800000007", "secret7");
		MyCenterActivity center = Screens.myCenter();
		// getLastShown returns the share panel opened last, or null if none opened.
		Screens.click(center.findViewById(R.id.my_center_share));
		OnekeyShare shown = OnekeyShare.getLastShown();
		assertNotNull(shown);
		assertEquals("http://share.example/member/manager/download.htm", shown.getUrl());
		assertEquals("http://share.example/member/manager/download.htm", shown.getTitleUrl());
		assertEquals("Skyline云-大众航空爱好者的全方位服务平台", shown.getTitle());
		assertEquals(center.getString(R.string.app_name), shown.getSite());
	}
}
