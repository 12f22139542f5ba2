/*
 * Tests the news details screen reached from the recommended grid on the main tab. setUp seeds one
 * news item (id 7) and two type-3 comments on it, 1 and 2 seconds after its publication. open()
 * taps the grid row and waits for the comments. comments() lays the page out at a fixed size so
 * that the ListView creates its rows, then reads name and text from each visible one. The tests
 * cover the details, a screen started without a news id, a favourite kept across reopening,
 * posting a comment and the share contents.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** A news item opened from the 推荐 grid: details, comments, favourite, commenting, sharing. */
public class NewsDetailsTest extends AppTestBase {

	/**
	 * The news createTime in milliseconds. The comments are stamped 1000 and 2000 ms later, which
	 * fixes their order.
	 */
	private static final long PUBLISHED = 1767258000000L;

	private String kid;
	/**
	 * Kept between calls to open(), so a reopened item comes from the same main tab without
	 * waiting for the grid again.
	 */
	private MainTabActivity main;

	@Before
	public void setUp() throws Exception {
		kid = Screens.loggedIn(server, "13800000001", "secret1");
		// The body contains a '#' inside a style attribute. recommended "1" is what puts the item
		// in the grid.
		server.store().load("{\"news\":[{\"newsId\":\"7\",\"merchantId\":\"0\",\"newsTitle\":\"通航机场建设提速\","
				+ "\"newsSummary\":\"多地通航机场开工\",\"newsContent\":\"<p>今年新开工通航机场十余个。</p><p style=color:#c00>来源：民航局</p>\","
				+ "\"newsPic\":\"\",\"newsClass\":\"1\",\"newsType\":\"1\",\"recommended\":\"1\",\"createTime\":"
				+ PUBLISHED + "}],\"comments\":[{\"commentaryType\":\"3\",\"toid\":\"7\",\"uid\":\"90\","
				+ "\"uname\":\"老飞\",\"commentaryContext\":\"第一条\",\"createTime\":" + (PUBLISHED + 1000) + "},"
				+ "{\"commentaryType\":\"3\",\"toid\":\"7\",\"uid\":\"91\",\"uname\":\"小鹰\","
				+ "\"commentaryContext\":\"第二条\",\"createTime\":" + (PUBLISHED + 2000) + "}]}");
	}

	/** Taps the only item of the 推荐 grid and waits until its details and comments have arrived. */
	private NewsDetailsActivity open() throws Exception {
		// Only the first call waits for the grid to fill.
		if (main == null) {
			main = Screens.mainTab();
			assertTrue(Screens.waitUntil(() -> Screens.newsRows(main).size() == 1));
		}
		Screens.click(Screens.newsRows(main).get(0));
		final NewsDetailsActivity details = (NewsDetailsActivity) Screens.follow(main);
		// At least the two seeded comments must be shown before the screen counts as loaded.
		assertTrue(Screens.waitUntil(() -> comments(details).size() >= 2));
		return details;
	}

	/** The comment rows laid out on the page (a 480x800 px window), as "name: text". */
	private static List<String> comments(NewsDetailsActivity details) {
		View page = details.getWindow().getDecorView();
		// The ListView creates child rows only when it is laid out, so the window is measured and
		// laid out first. Rows that are hidden or have no height are skipped.
		page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		page.layout(0, 0, 480, 800);
		ListView list = (ListView) details.findViewById(R.id.comments_listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.isShown() && row.getHeight() > 0) {
				rows.add(((TextView) row.findViewById(R.id.username)).getText() + ": "
						+ ((TextView) row.findViewById(R.id.content)).getText());
			}
		}
		return rows;
	}

	private static int icon(NewsDetailsActivity details) {
		ImageView coll = (ImageView) details.findViewById(R.id.btn_coll);
		// The resource the favourite icon was created from, either icon_coll or icon_uncoll.
		return shadowOf(coll.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTitleTimeBodyAndComments() throws Exception {
		NewsDetailsActivity details = open();
		assertEquals("通航机场建设提速", ((TextView) details.findViewById(R.id.title)).getText().toString());
		// The expected text is formatted with the same pattern in the default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(PUBLISHED)),
				((TextView) details.findViewById(R.id.create_time)).getText().toString());
		WebView body = (WebView) details.findViewById(R.id.minibrowser);
		assertTrue(shadowOf(body).getLastLoadData().data.contains("<p>今年新开工通航机场十余个。</p>"));
		// loadData's text is read as a data URL, which ends at its first '#'
		assertTrue(shadowOf(body).getLastLoadData().data.split("#")[0].contains("来源：民航局"));
		List<String> expected = new ArrayList<String>();
		expected.add("老飞: 第一条");
		expected.add("小鹰: 第二条");
		assertEquals(expected, comments(details));
	}

	@Test
	public void openedWithoutANewsIdShowsWhatItWasGivenWithNoProgressLeftUp() throws Exception {
		// The intent carries only a title, no news id.
		NewsDetailsActivity details = Screens.start(NewsDetailsActivity.class, new Intent().putExtra("title", "通航机场建设提速"));
		Screens.settle(300);
		assertEquals("通航机场建设提速", ((TextView) details.findViewById(R.id.title)).getText().toString());
		// Either no dialog was shown, or the last one has been dismissed.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void favouriteMarksUnmarksAndIsShownOnReopening() throws Exception {
		NewsDetailsActivity details = open();
		assertEquals(R.drawable.icon_uncoll, icon(details));
		Screens.click(details.findViewById(R.id.btn_coll));
		assertTrue(Screens.waitUntil(() -> "已收藏".equals(Screens.lastToast())));
		assertEquals(R.drawable.icon_coll, icon(details));
		// One favourite is stored, with type "3", this member's uid and toid "7".
		assertEquals(1, server.store().favorites().size());
		Map<String, Object> fav = server.store().favorites().get(0);
		assertEquals(kid, fav.get("uid"));
		assertEquals("3", fav.get("favoritesType"));
		assertEquals("7", fav.get("toid"));

		// Going back and reopening must show the stored state again.
		details.onBackPressed();
		NewsDetailsActivity again = open();
		assertEquals(R.drawable.icon_coll, icon(again));
		Screens.click(again.findViewById(R.id.btn_coll));
		assertTrue(Screens.waitUntil(() -> "已取消收藏".equals(Screens.lastToast())));
		assertEquals(R.drawable.icon_uncoll, icon(again));
		assertTrue(server.store().favorites().isEmpty());

		again.onBackPressed();
		// A third opening must show the item as not a favourite after it was removed.
		assertEquals(R.drawable.icon_uncoll, icon(open()));
	}

	@Test
	public void commentAppearsUnderTheMembersName() throws Exception {
		NewsDetailsActivity details = open();
		((EditText) details.findViewById(R.id.comm_content)).setText("写得好");
		Screens.click(details.findViewById(R.id.submit));
		// The new comment becomes the third row once the list reloads.
		assertTrue(Screens.waitUntil(() -> comments(details).size() == 3));
		assertEquals("回复成功", Screens.lastToast());
		// The comment appears under the member's login phone number.
		assertEquals("13800000001: 写得好", comments(details).get(2));
		// The input box is emptied after a successful post.
		assertEquals("", ((EditText) details.findViewById(R.id.comm_content)).getText().toString());
		// The third stored comment carries the poster's uid and the news title.
		Map<String, Object> stored = server.store().comments().get(2);
		assertEquals(kid, stored.get("uid"));
		assertEquals("通航机场建设提速", stored.get("toTitle"));
	}

	@Test
	public void shareCarriesTheTitleAndPageUrl() throws Exception {
		NewsDetailsActivity details = open();
		Screens.click(details.findViewById(R.id.base_title_icon_right));
		OnekeyShare shown = OnekeyShare.getLastShown();
		assertNotNull(shown);
		assertEquals("通航机场建设提速", shown.getTitle());
		// The share link ends with the news id 7 as a query parameter, and the share text is the
		// news summary.
		assertEquals("http://share.example/newsInfo/manager/h5_getNewsDetail.htm?newsId=7", shown.getUrl());
		assertEquals("多地通航机场开工", shown.getText());
	}
}
