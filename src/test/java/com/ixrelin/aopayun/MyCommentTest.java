package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;

/** 我的评论 (MyCommentActivity): the member's own news comments. */
public class MyCommentTest extends AppTestBase {

	private String kid;

	@Before
	public void setUp() throws Exception {
		kid = Screens.loggedIn(server, "13800000005", "secret5");
	}

	@Test
	public void listsMyCommentsAndOpensTheirNews() throws Exception {
		String other = server.store().addMember("13800000098", "x", true);
		server.store().load("{\"news\":[{\"newsId\":\"7\",\"newsTitle\":\"低空空域改革试点扩大\",\"createTime\":\"2026-11-01 09:00:00\"}],"
				+ "\"comments\":["
				+ "{\"commentaryType\":\"3\",\"toid\":\"7\",\"toTitle\":\"低空空域改革试点扩大\",\"uid\":\"" + kid + "\",\"uname\":\"我\","
				+ "\"commentaryContext\":\"期待早日开放\",\"createTime\":\"2026-12-01 09:00:00\"},"
				+ "{\"commentaryType\":\"3\",\"toid\":\"7\",\"toTitle\":\"低空空域改革试点扩大\",\"uid\":\"" + other + "\",\"uname\":\"别人\","
				+ "\"commentaryContext\":\"别人的评论\",\"createTime\":\"2026-12-02 09:00:00\"},"
				+ "{\"commentaryType\":\"topic\",\"toid\":\"1\",\"toTitle\":\"部落话题\",\"uid\":\"" + kid + "\",\"uname\":\"我\","
				+ "\"commentaryContext\":\"话题下的回复\",\"createTime\":\"2026-12-03 09:00:00\"}]}");
		final Activity list = Screens.fromMyCenter(R.id.my_center_comment);
		assertTrue(Screens.waitUntil(() -> Screens.texts(list).contains("期待早日开放")));
		String shown = Screens.texts(list);
		assertTrue(shown, shown.contains("低空空域改革试点扩大") && shown.contains("2026-12-01"));
		assertFalse(shown, shown.contains("别人的评论") || shown.contains("话题下的回复"));

		Screens.clickText(list.getWindow().getDecorView(), "期待早日开放");
		Intent opened = Screens.startedBy(list);
		assertEquals(NewsDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("7", opened.getStringExtra("nid"));
	}
}
