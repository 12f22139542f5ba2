/*
 * Tests the points exchange screens against the fake server. setUp seeds three prizes, one of them
 * out of stock, logs in and sets 500 points both on the server and in the device preferences. The
 * grid must show only prizes in stock. Exchanging a prize lowers the points, the stock and the
 * member's balance and records an order for the logged-in member, even after another member logs
 * in. Other tests cover the refusals, a recycled cell that loses its picture, and paging by twenty
 * with a retry of a failed page.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixrelin.aopayun.model.GoodsModel;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 积分兑换: the prize grid with the member's points, and exchanging a prize on its detail page. */
public class PrizeTest extends AppTestBase {

	private String kid;

	@Before
	public void setUp() throws Exception {
		// The third prize has num 0, so the grid must leave it out.
		server.store().load("{\"prizes\":["
				+ "{\"pid\":\"1\",\"name\":\"航空主题T恤\",\"score\":200,\"num\":5,\"desc\":\"纯棉T恤\",\"images\":[\"t.jpg\"]},"
				+ "{\"pid\":\"2\",\"name\":\"贵宾室体验券\",\"score\":800,\"num\":1,\"desc\":\"单次体验\",\"images\":[\"v.jpg\"]},"
				+ "{\"pid\":\"3\",\"name\":\"飞行夹克\",\"score\":100,\"num\":0,\"desc\":\"已兑完\",\"images\":[]}]}");
		kid = Screens.loggedIn(server, "13800000001", "secret1");
		points(500);
	}

	/** The member's points, on the server and as the last login stored them on the device. */
	private void points(int n) {
		// Sets both copies, because the screen shows the points stored on the device while the
		// exchange is checked on the server.
		server.store().setScore(kid, n);
		prefs().edit().putInt("curr_score", n).putInt("total_score", n).commit();
	}

	private static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.ixrelin.aopayun.USER_INFO",
				Context.MODE_PRIVATE);
	}

	private static ListAdapter grid(Activity prize) {
		return ((GridView) prize.findViewById(R.id.gridview_goods)).getAdapter();
	}

	private PrizeActivity openPrizes() throws Exception {
		MyCenterActivity center = Screens.myCenter();
		Screens.click(center.findViewById(R.id.my_center_prize));
		final PrizeActivity prize = (PrizeActivity) Screens.follow(center);
		// The grid fills only after the server answers.
		assertTrue(Screens.waitUntil(() -> grid(prize).getCount() > 0));
		return prize;
	}

	@Test
	public void browseAndExchangeAPrize() throws Exception {
		PrizeActivity prize = openPrizes();
		String shown = Screens.texts(prize);
		assertTrue(shown, shown.contains("我的积分:500"));
		assertTrue(shown, shown.contains("航空主题T恤") && shown.contains("200积分") && shown.contains("贵宾室体验券"));
		// Three prizes are seeded but one has no stock, so the grid shows 2.
		assertEquals("only prizes in stock", 2, grid(prize).getCount());

		// Builds the cell for position 0 and clicks it, which starts the detail screen.
		grid(prize).getView(0, null, null).performClick();
		Activity detail = Screens.follow(prize);
		assertTrue(detail instanceof GoodsDetailActivity);
		shown = Screens.texts(detail);
		assertTrue(shown, shown.contains("航空主题T恤") && shown.contains("200 积分") && shown.contains("纯棉T恤"));

		Screens.click(detail.findViewById(R.id.exchange_btn));
		assertTrue(Screens.waitUntil(() -> "兑换成功".equals(Screens.lastToast())));
		// 500 - 200 = 300, both on the device and on the server.
		assertEquals(300, prefs().getInt("curr_score", 0));
		Map<String, Object> member = server.store().member(kid);
		assertEquals(300, member.get("curr_score"));
		// The stock goes from 5 to 4.
		assertEquals(4, server.store().prizes().get(0).get("num"));
		assertEquals(1, server.store().orders().size());
		Map<String, Object> order = server.store().orders().get(0);
		assertEquals(kid, order.get("kid"));
		assertEquals("1", order.get("pid"));
		// The log entry records the 200 points spent as -200.
		assertEquals(-200, server.store().scoreLog().get(0).get("score"));
	}

	@Test
	public void afterALogOutTheNextMembersExchangeIsTheirs() throws Exception {
		// A second member, also with 500 points.
		String other = server.store().addMember("13800000002", "secret2", true);
		server.store().setScore(other, 500);
		MyCenterActivity center = Screens.myCenter();
		Screens.click(center.findViewById(R.id.my_center_prize));
		// The prize screen is opened as the first member before the logout.
		Screens.follow(center);
		MainTabActivity main = Screens.logOutAndIn(center, "13800000002", "secret2");
		Screens.click(main.findViewById(R.id.main_tab_center));
		center = (MyCenterActivity) Screens.follow(main);
		Screens.click(center.findViewById(R.id.my_center_prize));
		final PrizeActivity prize = (PrizeActivity) Screens.follow(center);
		assertTrue(Screens.waitUntil(() -> grid(prize).getCount() > 0));

		grid(prize).getView(0, null, null).performClick();
		Screens.click(Screens.follow(prize).findViewById(R.id.exchange_btn));
		assertTrue(Screens.waitUntil(() -> "兑换成功".equals(Screens.lastToast())));
		// The order belongs to the member who is now logged in; only their balance drops to 300
		// and the first member keeps 500.
		assertEquals(other, server.store().orders().get(0).get("kid"));
		assertEquals(300, server.store().member(other).get("curr_score"));
		assertEquals(500, server.store().member(kid).get("curr_score"));
	}

	@Test
	public void exchangeRefusals() throws Exception {
		PrizeActivity prize = openPrizes();
		// Position 1 is the prize worth 800 points, more than the member's 500.
		grid(prize).getView(1, null, null).performClick();
		Activity detail = Screens.follow(prize);
		Button exchange = (Button) detail.findViewById(R.id.exchange_btn);
		Screens.click(exchange);
		Screens.settle(300);
		assertEquals("积分不足", Screens.lastToast());
		// After a refusal the button is disabled and relabelled.
		assertFalse(exchange.isEnabled());
		assertEquals("积分不足", exchange.getText().toString());
		assertEquals(0, server.store().orders().size());
		assertEquals(500, server.store().member(kid).get("curr_score"));

		// Without prize data in the intent, the screen shows a toast and finishes.
		Activity noGoods = Screens.start(GoodsDetailActivity.class, new Intent());
		assertEquals("商品不存在", Screens.lastToast());
		assertTrue(noGoods.isFinishing());
	}

	@Test
	public void aCellRefreshedToAPrizeWithoutPictureShowsThePlaceholder() throws Exception {
		final PrizeActivity prize = openPrizes();
		final GridView grid = (GridView) prize.findViewById(R.id.gridview_goods);
		int shirt = 0;
		// Looks up the shirt's position, because the grid's order is not fixed here.
		while (!"航空主题T恤".equals(((GoodsModel) grid(prize).getItem(shirt)).gsname)) {
			shirt++;
		}
		final int at = shirt;
		// The cell is built once and kept, so it can be handed back as the convertView later.
		final View cell = grid(prize).getView(at, null, grid);
		assertTrue(Screens.waitUntil(() -> {
			Screens.idleFor(100);
			return picture(cell) instanceof BitmapDrawable;
		}));

		// the shirt loses its picture; after a pull-down the grid hands the same cell back for it
		server.store().find("prizes", "pid", "1").put("images", new ArrayList<Object>());
		// The pull-down listener is called directly.
		prize.onPullDownToRefresh((PullToRefreshScrollView) prize.findViewById(R.id.pull_refresh_scrollview));
		assertTrue(Screens.waitUntil(() -> ((GoodsModel) grid(prize).getItem(at)).getImages() == null));
		// The adapter must return the same view when it is given back.
		assertSame(cell, grid(prize).getView(at, cell, grid));
		assertTrue(Screens.texts(cell).contains("航空主题T恤"));
		Screens.idleFor(100);
		// Without images, the recycled cell must drop the shirt's picture.
		assertFalse(picture(cell) instanceof BitmapDrawable);
	}

	private static Drawable picture(View cell) {
		return ((ImageView) cell.findViewById(R.id.goods_img)).getDrawable();
	}

	@Test
	public void pagesOfTwentyUntilAShortOne() throws Exception {
		StringBuilder more = new StringBuilder("{\"prizes\":[");
		// Seeds 19 more prizes, pids 10 to 28. With the 2 seeded prizes in stock that makes 21, so
		// the first page of 20 is full and both pull directions stay on.
		for (int i = 10; i < 29; i++) {
			more.append(i > 10 ? "," : "").append("{\"pid\":\"").append(i).append("\",\"name\":\"奖品").append(i)
					.append("\",\"score\":10,\"num\":1,\"desc\":\"\",\"images\":[]}");
		}
		server.store().load(more.append("]}").toString());
		final PrizeActivity prize = openPrizes();
		PullToRefreshScrollView pull = (PullToRefreshScrollView) prize.findViewById(R.id.pull_refresh_scrollview);
		assertEquals(20, grid(prize).getCount());
		assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());

		// page 2 fails with the network down; the next pull-up asks for it again
		Screens.offline();
		// The toast count is recorded first, because the text of the latest toast might not
		// change.
		final int toasts = ShadowToast.shownToastCount();
		prize.onPullUpToRefresh(pull);
		assertTrue(Screens.waitUntil(() -> ShadowToast.shownToastCount() > toasts));
		server.useAsProxy();
		prize.onPullUpToRefresh(pull);
		// Retrying page 2 adds the single remaining prize: 20 + 1 = 21.
		assertTrue(Screens.waitUntil(() -> grid(prize).getCount() == 21));
		// A page shorter than twenty ends paging, so only pull-down remains.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
	}
}
