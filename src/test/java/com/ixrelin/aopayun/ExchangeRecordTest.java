/*
 * Checks the exchange-record list that is reached from the member center. The first test seeds the
 * server store with prizes and orders, then checks what the rows show and which prize a row opens.
 * The second test seeds twelve orders and checks paging by ten. A failed second page must be asked
 * for again once traffic reaches the server, and scrolling past the last page must add nothing.
 * The rows helper reads the list's data adapter, so counts leave out header and footer views.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

/** 兑换记录: the member's exchanged prizes with their codes, expired or not; a row opens its prize. */
public class ExchangeRecordTest extends AppTestBase {

	private static ListAdapter rows(Activity records) {
		ListAdapter adapter = ((ListView) records.findViewById(android.R.id.list)).getAdapter();
		// ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added,
		// so unwrapping keeps getCount to data rows only.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter()
				: adapter;
	}

	@Test
	public void recordsShowCodesAndExpiryAndOpenTheirPrize() throws Exception {
		String kid = Screens.loggedIn(server, "13800000004", "secret4");
		// A second member's order for the same prize must not show in this member's list.
		String other = server.store().addMember("13800000005", "secret5", true);
		server.store().load("{\"prizes\":["
				+ "{\"pid\":\"1\",\"name\":\"航空主题T恤\",\"score\":200,\"num\":5,\"desc\":\"\",\"images\":[\"t.jpg\"]},"
				+ "{\"pid\":\"2\",\"name\":\"贵宾室体验券\",\"score\":800,\"num\":1,\"desc\":\"\",\"images\":[]}],"
				+ "\"orders\":["
				+ "{\"kid\":\"" + kid + "\",\"pid\":\"1\",\"ticket\":\"1111222233\",\"endtime\":\"2020-01-31\"},"
				+ "{\"kid\":\"" + kid + "\",\"pid\":\"2\",\"ticket\":\"4444555566\",\"endtime\":\"2099-12-31\"},"
				+ "{\"kid\":\"" + other + "\",\"pid\":\"1\",\"ticket\":\"7777888899\",\"endtime\":\"2099-12-31\"}]}");

		MyCenterActivity center = Screens.myCenter();
		Screens.click(center.findViewById(R.id.my_center_prize));
		Activity prize = Screens.follow(center);
		Screens.click(prize.findViewById(R.id.my_convert_record));
		final Activity records = Screens.follow(prize);
		assertTrue(records instanceof ExchangeRecordActivity);
		assertTrue(Screens.waitUntil(() -> rows(records).getCount() > 0));
		assertEquals(2, rows(records).getCount());
		String shown = Screens.texts(records);
		assertTrue(shown, shown.contains("贵宾室体验券") && shown.contains("兑换码：4444555566")
				&& shown.contains("2099-12-31(未过期)"));
		assertTrue(shown, shown.contains("航空主题T恤") && shown.contains("兑换码：1111222233")
				&& shown.contains("2020-01-31(已过期)"));
		assertTrue(shown, !shown.contains("7777888899"));

		// Row 1 is the order for prize 1, so the started detail screen must receive "1" as
		// goodsId.
		rows(records).getView(1, null, null).performClick();
		Intent opened = Screens.startedBy(records);
		assertEquals(GoodsDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("1", opened.getStringExtra("goodsId"));
	}

	@Test
	public void pagesOfTenUntilTheEnd() throws Exception {
		String kid = Screens.loggedIn(server, "13800000004", "secret4");
		StringBuilder data = new StringBuilder("{\"prizes\":[{\"pid\":\"1\",\"name\":\"T恤\",\"score\":200,\"num\":5}],\"orders\":[");
		for (int i = 1; i <= 12; i++) {
			data.append(i > 1 ? "," : "").append("{\"kid\":\"").append(kid)
					.append("\",\"pid\":\"1\",\"ticket\":\"").append(i).append("\",\"endtime\":\"2099-12-31\"}");
		}
		server.store().load(data.append("]}").toString());
		final Activity records = Screens.start(ExchangeRecordActivity.class);
		// Only ten of the twelve orders arrive in the first page.
		assertTrue(Screens.waitUntil(() -> rows(records).getCount() == 10));
		PullToRefreshListView pull = (PullToRefreshListView) records.findViewById(R.id.pull_refresh_list);
		// A pull-down reloads page one, so the count stays at ten instead of growing to twenty.
		Screens.pullDown(pull);
		Screens.settle(500);
		assertEquals(10, rows(records).getCount());
		// page 2 fails with the network down; reaching the end again asks for it again
		Screens.offline();
		Screens.scrollToEnd(pull);
		// The empty hint turning visible is how the failed page request shows.
		assertTrue(Screens.waitUntil(() -> records.findViewById(R.id.null_hint).getVisibility() == android.view.View.VISIBLE));
		server.useAsProxy();
		Screens.scrollToEnd(pull);
		// With traffic reaching the server again, the same end-scroll loads the remaining two.
		assertTrue(Screens.waitUntil(() -> rows(records).getCount() == 12));
		Screens.scrollToEnd(pull);
		// A further end-scroll after the last page must neither add nor repeat rows.
		Screens.settle(500);
		assertEquals(12, rows(records).getCount());
	}
}
