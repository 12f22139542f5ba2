/*
 * Seeds the server store with two activities and their enrollments for a logged-in user. It then
 * opens each activity's details the way a user would, through the list tab, and checks the fields,
 * the sign-up popup and the share sheet. Every test goes through open, which needs both seeded
 * rows on the list before it taps one. Results are read back from the same store that setUp
 * filled.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrelin.aopayun.fragment.FragmentMainTabActivity;
import com.ixrelin.aopayun.model.ActivityModel;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** An activity's details, opened from the 活动 tab: what it shows, signing up, sharing. */
public class ActivityDetailsTest extends AppTestBase {

	/**
	 * The logged-in user's kid. setUp writes it as the uid of activity 2's only enrollment, so
	 * that activity shows as signed up, and the sign-up test compares it with the new enrollment's
	 * uid.
	 */
	private String kid;

	@Before
	public void setUp() throws Exception {
		kid = Screens.loggedIn(server, "13800000001", "secret1");
		// Activity 1 gets two enrollments from other uids and activity 2 gets one from this user,
		// so the counts read 2 and 1. The store starts with three enrollments, the base the
		// sign-up test counts from.
		server.store().load("{\"activities\":[{\"activitysId\":\"1\",\"activitysTitle\":\"八达岭机场开放日\","
				+ "\"activitysSummary\":\"参观机库，体验模拟飞行\",\"activitysContent\":\"<p>开放机库</p>\","
				+ "\"activitysPic\":\"activity_1.jpg\",\"activitysCity\":\"10001\",\"activitysCityName\":\"北京\","
				+ "\"activitysAddress\":\"北京市延庆区八达岭机场\",\"startTime\":\"2027-01-16 09:00:00\","
				+ "\"endTime\":\"2027-01-18 17:00:00\"},"
				+ "{\"activitysId\":\"2\",\"activitysTitle\":\"珠海跳伞体验周\",\"activitysCity\":\"10004\","
				+ "\"activitysCityName\":\"广东\",\"activitysAddress\":\"珠海\",\"startTime\":\"2027-05-01 09:00:00\","
				+ "\"endTime\":\"2027-05-07 17:00:00\"}],"
				+ "\"enrollments\":[{\"activitysId\":\"1\",\"uid\":\"90\"},{\"activitysId\":\"1\",\"uid\":\"91\"},"
				+ "{\"activitysId\":\"2\",\"uid\":\"" + kid + "\"}]}");
	}

	/** From a cold logged-in start: the 活动 tab, then a tap on the row of the activity with that title. */
	private static AppActivityDetailsActivity open(String title) throws Exception {
		MainTabActivity main = Screens.mainTab();
		FragmentMainTabActivity tab = Screens.tab(main, R.id.fragment_ticket, FragmentMainTabActivity.class);
		final ListView list = ((PullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list))
				.getRefreshableView();
		// The list's adapter is a HeaderViewListAdapter, so the count comes from the adapter it
		// wraps, which holds the data rows alone. A count of 2 means both seeded activities have
		// arrived.
		assertTrue(Screens.waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2));
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Builds each row's view and taps the one whose model has the title; the titles are
		// unique, so only one row is tapped.
		for (int i = 0; i < rows.getCount(); i++) {
			if (title.equals(((ActivityModel) rows.getItem(i)).getActivitysTitle())) {
				Screens.click(rows.getView(i, null, list));
			}
		}
		final AppActivityDetailsActivity details = (AppActivityDetailsActivity) Screens.follow(main);
		// The screen opens before its data loads, so the title is awaited first; the callers'
		// checks on the other fields rely on that load having finished.
		assertTrue(Screens.waitUntil(() -> text(details, R.id.title).equals(title)));
		return details;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTitleDatesAddressCountAndWhetherSignedUp() throws Exception {
		AppActivityDetailsActivity details = open("八达岭机场开放日");
		assertEquals("活动详情", text(details, R.id.base_title_text));
		// The start time's day is shown with dots instead of dashes and without the time of day;
		// the range below joins the start and end days in the same form.
		assertEquals("2027.01.16", text(details, R.id.create_time));
		assertEquals("活动时间:2027.01.16-2027.01.18", text(details, R.id.time));
		assertEquals("活动地址:北京市延庆区八达岭机场", text(details, R.id.address));
		// The count is the number of enrollments stored for the activity, here the two from other
		// uids.
		assertEquals("2人已报名", text(details, R.id.see_num));
		assertEquals("立即报名", text(details, R.id.activity_join));
		assertEquals("立即报名", text(details, R.id.activity_join2));

		// Screens.reset comes before the second open so that it can start again from a new main
		// tab.
		Screens.reset();
		details = open("珠海跳伞体验周");
		assertEquals("1人已报名", text(details, R.id.see_num));
		assertEquals("已报名", text(details, R.id.activity_join));
		assertEquals("已报名", text(details, R.id.activity_join2));
	}

	@Test
	public void signUpWithNameAndMobileOnce() throws Exception {
		final AppActivityDetailsActivity details = open("八达岭机场开放日");
		Screens.click(details.findViewById(R.id.activity_join));
		PopupWindow form = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(form.isShowing());
		View content = form.getContentView();
		assertEquals("活动报名", ((TextView) content.findViewById(R.id.base_title_text)).getText().toString());

		((EditText) content.findViewById(R.id.edit_name)).setText("张三");
		// A name alone is refused with a toast. After a settle the store still holds the three
		// seeded enrollments, so nothing was sent.
		Screens.click(content.findViewById(R.id.meet_submit));
		assertEquals("请填写完整信息", Screens.lastToast());
		Screens.settle(300);
		assertEquals(3, server.store().enrollments().size());

		((EditText) content.findViewById(R.id.edit_phone)).setText(" 13900000002 ");
		// The mobile is typed with spaces around it; the stored contactMobile checked below is
		// trimmed.
		Screens.click(content.findViewById(R.id.meet_submit));
		assertTrue(Screens.waitUntil(() -> text(details, R.id.see_num).equals("3人已报名")));
		assertEquals("报名成功", Screens.lastToast());
		assertEquals("已报名", text(details, R.id.activity_join));
		assertEquals("已报名", text(details, R.id.activity_join2));
		assertFalse(form.isShowing());
		List<Map<String, Object>> enrollments = server.store().enrollments();
		Map<String, Object> mine = enrollments.get(enrollments.size() - 1);
		assertEquals("1", mine.get("activitysId"));
		assertEquals(kid, mine.get("uid"));
		assertEquals("张三", mine.get("contactName"));
		assertEquals("13900000002", mine.get("contactMobile"));

		// The second button on a signed-up activity only shows a toast: the count stays at four,
		// the three seeded plus the new one.
		Screens.click(details.findViewById(R.id.activity_join2));
		assertEquals("您已参加此次活动", Screens.lastToast());
		assertEquals(4, server.store().enrollments().size());
	}

	@Test
	public void shareGivesTitleAndPageUrl() throws Exception {
		AppActivityDetailsActivity details = open("八达岭机场开放日");
		Screens.click(details.findViewById(R.id.base_title_icon_right));
		OnekeyShare shown = OnekeyShare.getLastShown();
		assertEquals("八达岭机场开放日", shown.getTitle());
		assertEquals("http://share.example/activitys/manager/html5/getActivitysDetail.htm?activitysId=1", shown.getUrl());
		assertEquals(shown.getUrl(), shown.getTitleUrl());
		assertEquals("参观机库，体验模拟飞行", shown.getText());
	}
}
