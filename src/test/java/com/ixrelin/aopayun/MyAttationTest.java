package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;

/** 我的关注 (MyAttationActivity): the companies the member follows. */
public class MyAttationTest extends AppTestBase {

	private String kid;

	@Before
	public void setUp() throws Exception {
		kid = Screens.loggedIn(server, "13800000004", "secret4");
	}

	@Test
	public void listsTheFollowedCompaniesAndOpensOne() throws Exception {
		server.store().load("{\"merchants\":["
				+ "{\"merchantId\":\"1\",\"merchanName\":\"北京蓝天通用航空有限公司\",\"merchanSummary\":\"141部飞行学校\",\"merchantPopularity\":1860,\"labels\":[\"飞行员驾照\"]},"
				+ "{\"merchantId\":\"2\",\"merchanName\":\"上海东方热气球俱乐部\",\"merchanSummary\":\"热气球观光飞行\",\"merchantPopularity\":1240,\"labels\":[\"热气球观光\",\"低空旅游\"]}],"
				+ "\"favorites\":["
				+ "{\"uid\":\"" + kid + "\",\"favoritesType\":\"1\",\"toid\":\"2\",\"createTime\":\"2026-12-01 09:00:00\"},"
				+ "{\"uid\":\"" + kid + "\",\"favoritesType\":\"3\",\"toid\":\"1\",\"createTime\":\"2026-12-02 09:00:00\"}]}");
		final Activity list = Screens.fromMyCenter(R.id.my_center_attation);
		assertTrue(Screens.waitUntil(() -> Screens.texts(list).contains("上海东方热气球俱乐部")));
		String shown = Screens.texts(list);
		assertTrue(shown, shown.contains("热气球观光飞行") && shown.contains("低空旅游"));
		assertFalse(shown, shown.contains("北京蓝天通用航空有限公司"));

		Screens.clickText(list.getWindow().getDecorView(), "上海东方热气球俱乐部");
		Intent opened = Screens.startedBy(list);
		assertEquals(CompanyTabActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("2", opened.getStringExtra("nid"));
	}
}
