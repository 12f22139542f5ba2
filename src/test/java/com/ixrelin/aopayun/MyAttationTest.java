/*
 * Checks the list of companies the member follows, opened from the personal centre. Merchants and
 * favourites are loaded into the store, and the tests check which companies and labels show and
 * the Intent a row starts. They then follow the first row's logo across pull-downs: one loaded
 * picture, a placeholder for a company without one, and the picture again after that company is
 * unfollowed.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;

/** 我的关注 (MyAttationActivity): the companies the member follows. */
public class MyAttationTest extends AppTestBase {

	private String kid;

	@Before
	public void setUp() throws Exception {
		// The favourites below are keyed by this member's kid.
		kid = Screens.loggedIn(server, "13800000004", "secret4");
	}

	@Test
	public void listsTheFollowedCompaniesAndOpensOne() throws Exception {
		// Merchant 2 is favourited with type "1" and shows. Merchant 1 is favourited with type "3"
		// and must not show, so this list keeps type "1" only.
		server.store().load("{\"merchants\":["
				+ "{\"merchantId\":\"1\",\"merchanName\":\"北京蓝天通用航空有限公司\",\"merchanSummary\":\"141部飞行学校\",\"merchantPopularity\":1860,\"labels\":[\"飞行员驾照\"]},"
				+ "{\"merchantId\":\"2\",\"merchanName\":\"上海东方热气球俱乐部\",\"merchanSummary\":\"热气球观光飞行\",\"merchantPopularity\":1240,\"labels\":[\"热气球观光\",\"低空旅游\"],\"merchanPic\":\"m2.jpg\"}],"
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
		// A row opens CompanyTabActivity with the merchant id under "nid".
		assertEquals(CompanyTabActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("2", opened.getStringExtra("nid"));

		// a company without a logo followed and unfollowed again: after each pull-down the first
		// row shows its own logo or the placeholder (Volley's ImageLoader hands logos over 100 ms later)
		final ListView rows = Screens.list(list.getWindow().getDecorView());
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
		// Each poll idles 100 ms so the logo loader can deliver, until the first row shows a
		// loaded picture (-1).
		assertTrue(Screens.waitUntil(() -> {
			Screens.idleFor(100);
			return firstLogo(rows) == -1;
		}));
		// Merchant 3 has no merchanPic and a later favourite time, so after the pull-down it is
		// the first row.
		server.store().load("{\"merchants\":[{\"merchantId\":\"3\",\"merchanName\":\"西部航拍\",\"merchanSummary\":\"航拍\",\"labels\":[]}],"
				+ "\"favorites\":[{\"uid\":\"" + kid + "\",\"favoritesType\":\"1\",\"toid\":\"3\",\"createTime\":\"2026-12-05 09:00:00\"}]}");
		Screens.pullDown(pull);
		assertTrue(Screens.waitUntil(() -> Screens.texts(list).contains("西部航拍")));
		assertEquals(R.drawable.activity_main_image, firstLogo(rows));
		// Removing the favourite from the store table drops merchant 3, and merchant 2, with its
		// picture, becomes the first row again.
		server.store().table("favorites").removeIf(f -> "3".equals(f.get("toid")));
		Screens.pullDown(pull);
		assertTrue(Screens.waitUntil(() -> !Screens.texts(list).contains("西部航拍")));
		assertTrue(Screens.waitUntil(() -> {
			Screens.idleFor(100);
			return firstLogo(rows) == -1;
		}));
	}

	/** What the first row's logo shows, after a layout: a drawable resource, or -1 for a loaded picture. */
	private static int firstLogo(ListView list) {
		// Screens.rows lays out the list first. A drawable not created from a resource reports -1.
		View row = Screens.rows(list, R.id.activity_cover_image).get(0);
		return shadowOf(((ImageView) row.findViewById(R.id.activity_cover_image)).getDrawable()).getCreatedFromResId();
	}
}
