/*
 * Drives a company page reached from the company list, covering its header and introduction, the
 * services tab and a service's detail page, follow and unfollow, the visit booking popup with its
 * date wheels, recreation, online chat and share. setUp logs in and loads two companies. The first
 * has a logo, labels, a chat account and two services; the second has almost nothing. Stored
 * favorites, consults and chat rows refer to them as ids 1 and 2. open builds the main tab once
 * per test and keeps its list, so a test can finish one company page and open the other.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.ixrelin.aopayun.fragment.FragmentCompanyService;
import com.ixrelin.aopayun.widget.WheelView;
import com.ixrelin.aopayun.widget.gridview.PullToRefreshStaggeredGridView;
import com.ixrelin.aopayun.widget.gridview.StaggeredGridView;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A company opened from the 企业 tab (CompanyTabActivity): its header and introduction, its products
 * and services, follow, booking a visit, online chat and share.
 */
public class CompanyTabTest extends AppTestBase {

	/**
	 * The logged-in user's kid, matched against uid and fromUid in rows the server stores.
	 */
	private String kid;
	/**
	 * Built on the first call to open and reused by later calls in the same test.
	 */
	private MainTabActivity main;
	private ListView companies;

	@Before
	public void setUp() throws Exception {
		kid = Screens.loggedIn(server, "13800000001", "secret1");
		server.store().load("{'merchants':["
				+ "{'merchanName':'蓝天航空','merchanSummary':'飞行培训','merchanDes':'<p>成立于2009年</p>',"
				+ "'merchanLogo':'lt.png','merchantPopularity':30,'merchanType':'1','state':'1',"
				+ "'labels':['飞行员驾照','直升机观光','科普活动','航拍服务'],'imAccount':'lantian_ga','services':["
				+ "{'serviceName':'私照培训','serviceSummary':'40小时','servicePic':'s1.jpg',"
				+ "'createTime':'2026-03-02 10:00:00','serviceDes':'<p>理论与带飞</p><p style=color:#c00>含教材</p>'},"
				+ "{'serviceName':'长城观光','serviceSummary':'15分钟','servicePic':'s2.jpg',"
				+ "'createTime':'2026-05-18 09:30:00','serviceDes':'<p>罗宾逊R44</p>'}]},"
				+ "{'merchanName':'东方热气球','merchanSummary':'热气球','merchantPopularity':10,'labels':[]}]}");
	}

	/** From the 企业 tab of a logged-in start (opened once), taps the company's row and waits for its page. */
	private CompanyTabActivity open(String name) throws Exception {
		if (main == null) {
			main = Screens.mainTab();
			companies = Screens.list(Screens.companyTab(main).getView());
		}
		List<String> rows = Screens.rows(companies);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith(name + "\n")) {
				// Every row starting with the name and a newline is clicked; the newline stops a
				// name from matching a longer one that merely begins with it.
				Screens.clickRow(companies, i);
			}
		}
		CompanyTabActivity company = (CompanyTabActivity) Screens.follow(main);
		final TextView title = (TextView) company.findViewById(R.id.company_name);
		// The page counts as opened once its name header shows the company; 100 ms more settling
		// follows before it is returned.
		assertTrue(Screens.waitUntil(() -> name.equals(title.getText().toString())));
		Screens.settle(100);
		return company;
	}

	/**
	 * The view of the 企业服务 tab. FragmentCompanyTabAdapter removes and then adds a fragment not yet
	 * added, and support-fragment 28 runs that remove on the created fragment, which clears its
	 * container id: the fragment is added with no container, so its view is reached through it.
	 */
	private static View servicesTab(CompanyTabActivity company) {
		for (Fragment f : company.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentCompanyService) {
				return f.getView();
			}
		}
		throw new AssertionError("no services tab");
	}

	private static int icon(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String html(WebView web) {
		// The data given to the web view's last loadData call.
		return shadowOf(web).getLastLoadData().data;
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void openShowsHeaderLabelsFollowStateAndIntroduction() throws Exception {
		// A favorite of type 1 from this user to id 1 is stored beforehand, so the follow icon
		// must start in its on state.
		server.store().load("{'favorites':[{'uid':'" + kid + "','favoritesType':'1','toid':'1'}]}");
		CompanyTabActivity company = open("蓝天航空");
		// The header shows 31 for a stored popularity of 30.
		assertEquals("人气：31", text(company, R.id.company_hot));
		// The card strip shows the first three of the company's four labels.
		assertEquals("飞行员驾照\n直升机观光\n科普活动\n", Screens.texts(company.findViewById(R.id.company_companyCard)));
		assertEquals(R.drawable.attention_on, icon(company, R.id.attation_icon));
		assertEquals(R.drawable.renzheng_icon, icon(company, R.id.frame_icon));
		assertEquals("公司简介", text(company, R.id.base_title_text));
		assertTrue(html((WebView) company.findViewById(R.id.company_introduce_web)).contains("<p>成立于2009年</p>"));
	}

	@Test
	public void servicesTabListsServicesAndOpensOneOrSaysThereAreNone() throws Exception {
		CompanyTabActivity company = open("蓝天航空");
		Screens.click(company.findViewById(R.id.service));
		assertEquals("产品/服务", text(company, R.id.base_title_text));
		// The grid is reached through the fragment, as the javadoc above explains, not through the
		// activity's views.
		final StaggeredGridView grid = ((PullToRefreshStaggeredGridView) servicesTab(company)
				.findViewById(R.id.pullToRefreshStaggerdGridView)).getRefreshableView();
		final ListAdapter services = grid.getAdapter();
		assertTrue(Screens.waitUntil(() -> services.getCount() == 2));
		// Services come newest first by createTime, so the later one is row 0 and the older
		// training is row 1.
		assertEquals("长城观光\n15分钟\n", Screens.rows(services, grid).get(0));
		assertEquals("私照培训\n40小时\n", Screens.rows(services, grid).get(1));

		// Tapping row 1 opens its detail page with that service's title, creation time and
		// description.
		Screens.click(services.getView(1, null, grid));
		final Activity details = Screens.follow(company);
		assertTrue(details instanceof CompanyDetailsWebView);
		assertTrue(Screens.waitUntil(() -> "私照培训".equals(text(details, R.id.title))));
		assertEquals("2026-03-02 10:00:00", text(details, R.id.create_time));
		assertTrue(html((WebView) details.findViewById(R.id.minibrowser)).contains("<p>理论与带飞</p>"));
		// loadData's text is read as a data URL, which ends at its first '#'
		assertTrue(html((WebView) details.findViewById(R.id.minibrowser)).split("#")[0].contains("含教材"));

		company.finish();
		// The second company has no services, so its tab answers with the none toast instead of a
		// list.
		CompanyTabActivity other = open("东方热气球");
		Screens.click(other.findViewById(R.id.service));
		assertTrue(Screens.waitUntil(() -> "此公司暂无产品/服务".equals(Screens.lastToast())));
	}

	@Test
	public void followThenUnfollow() throws Exception {
		CompanyTabActivity company = open("东方热气球");
		assertEquals(R.drawable.attention_off, icon(company, R.id.attation_icon));

		Screens.click(company.findViewById(R.id.attation));
		assertTrue(Screens.waitUntil(() -> "已关注".equals(Screens.lastToast())));
		assertEquals(R.drawable.attention_on, icon(company, R.id.attation_icon));
		// Following stores one favorite of type 1 from this user to id 2, the second company;
		// unfollowing removes it and resets the icon.
		List<Map<String, Object>> favorites = server.store().favorites();
		assertEquals(1, favorites.size());
		assertEquals(kid, favorites.get(0).get("uid"));
		assertEquals("1", favorites.get(0).get("favoritesType"));
		assertEquals("2", favorites.get(0).get("toid"));

		Screens.click(company.findViewById(R.id.attation));
		assertTrue(Screens.waitUntil(() -> "已取消关注".equals(Screens.lastToast())));
		assertEquals(R.drawable.attention_off, icon(company, R.id.attation_icon));
		assertTrue(server.store().favorites().isEmpty());
	}

	@Test
	public void bookAVisitWithNamePhoneAndPickedDateAndEmptyFieldIsRefused() throws Exception {
		CompanyTabActivity company = open("蓝天航空");
		Screens.click(company.findViewById(R.id.visit));
		PopupWindow meeting = latestPopup();
		View form = meeting.getContentView();
		assertTrue(meeting.isShowing());

		// Submitting is refused while the name, phone or day is empty; the day field is filled
		// only through the date picker.
		Screens.click(form.findViewById(R.id.meet_submit));
		assertEquals("请填写完整信息", Screens.lastToast());
		((EditText) form.findViewById(R.id.edit_name)).setText("张三");
		((EditText) form.findViewById(R.id.edit_phone)).setText("13900000002");
		Screens.click(form.findViewById(R.id.meet_submit));
		assertEquals("请填写完整信息", Screens.lastToast());

		Screens.click(form.findViewById(R.id.ppw_address));
		PopupWindow picker = latestPopup();
		View wheels = picker.getContentView();
		((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(1);
		((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(2);
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(14);
		Screens.click(wheels.findViewById(R.id.ok));
		String day = (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-03-15";
		assertEquals(day, ((TextView) form.findViewById(R.id.txt_day)).getText().toString());
		// Picking a date stores nothing; only the submit writes a consult.
		assertTrue(server.store().consults().isEmpty());

		Screens.click(form.findViewById(R.id.meet_submit));
		assertTrue(Screens.waitUntil(() -> "预约成功".equals(Screens.lastToast())));
		assertFalse(meeting.isShowing());
		// The stored consult holds this user, company id 1, the typed contact details and the
		// picked day.
		Map<String, Object> consult = server.store().consults().get(0);
		assertEquals(kid, consult.get("uid"));
		assertEquals("1", consult.get("merchantId"));
		assertEquals("张三", consult.get("contactName"));
		assertEquals("13900000002", consult.get("contactMobile"));
		assertEquals(day, consult.get("hopeTime"));
	}

	@Test
	public void openedOnAPageAndRecreatedWithItsServicesTabTheCompanyStillShows() throws Exception {
		// Opened directly with the company id extra and page 0, without passing through the list.
		Intent intent = new Intent().putExtra("nid", "1").putExtra("page", 0);
		intent.setClassName("com.ixrelin.aopayun", CompanyTabActivity.class.getName());
		ActivityController<CompanyTabActivity> controller = Robolectric.buildActivity(CompanyTabActivity.class, intent).setup();
		final CompanyTabActivity company = controller.get();
		assertTrue(Screens.waitUntil(() -> "蓝天航空".equals(text(company, R.id.company_name))));
		Screens.click(company.findViewById(R.id.service));
		Screens.settle(300);

		// Recreated while the services tab is shown, the page must still load the company's name.
		controller.recreate();
		final CompanyTabActivity again = controller.get();
		assertTrue(Screens.waitUntil(() -> "蓝天航空".equals(text(again, R.id.company_name))));
	}

	@Test
	public void aVisitThatTheServerRefusesSaysSoAndHidesTheProgress() throws Exception {
		CompanyTabActivity company = open("蓝天航空");
		Screens.click(company.findViewById(R.id.visit));
		View form = latestPopup().getContentView();
		((EditText) form.findViewById(R.id.edit_name)).setText("张三");
		((EditText) form.findViewById(R.id.edit_phone)).setText("13900000002");
		((TextView) form.findViewById(R.id.txt_day)).setText("2027-03-15");
		// With the merchants table cleared the server refuses the booking, so the failure toast
		// must show, the progress dialog must close and no consult be stored.
		server.store().table("merchants").clear();
		Screens.click(form.findViewById(R.id.meet_submit));
		assertEquals("预约失败", Screens.toast("预约失败"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(server.store().consults().isEmpty());
	}

	@Test
	public void chatWithNoSavedChatAccountOpensTheCompanysImAccount() throws Exception {
		// The member gets a token and chat credentials, the token is saved as the logged-in one
		// and the saved chat account entry is left empty; the reset makes the next screens start
		// from these preferences.
		Map<String, Object> member = server.store().member(kid);
		member.put("token", "t1");
		member.put("imAccount", "me_im");
		member.put("imAccountPwd", "im_pwd");
		RuntimeEnvironment.getApplication().getSharedPreferences("com.ixrelin.aopayun.USER_INFO", Context.MODE_PRIVATE)
				.edit().putString("token", "t1").commit();
		RuntimeEnvironment.getApplication().getSharedPreferences("com.ixrelin.aopayun.baichuan", Context.MODE_PRIVATE)
				.edit().putString("bcAdmin", "").commit();
		Screens.reset();
		final CompanyTabActivity company = open("蓝天航空");
		// the IM stand-in keeps its login across tests: this device has not logged in to chat yet
		YWAPI.getIMKitInstance().getLoginService().logout(null);
		Screens.click(company.findViewById(R.id.online));
		assertTrue(Screens.waitUntil(() -> shadowOf(company).peekNextStartedActivity() != null));
		// Even with no chat account saved on the device, the chat screen targets the company's own
		// chat account.
		assertEquals("lantian_ga", Screens.startedBy(company).getStringExtra(YWIMKit.EXTRA_TARGET));
	}

	@Test
	public void chatOnlineOpensTheCompanysImAccountOrSaysItIsOff() throws Exception {
		final CompanyTabActivity company = open("蓝天航空");
		Screens.click(company.findViewById(R.id.online));
		assertTrue(Screens.waitUntil(() -> shadowOf(company).peekNextStartedActivity() != null));
		Intent chat = Screens.startedBy(company);
		assertEquals("lantian_ga", chat.getStringExtra(YWIMKit.EXTRA_TARGET));
		// Opening chat records one dialog row from this user to company id 1.
		Map<String, Object> dialog = server.store().imDialogs().get(0);
		assertEquals(kid, dialog.get("fromUid"));
		assertEquals("1", dialog.get("toUid"));

		company.finish();
		final CompanyTabActivity other = open("东方热气球");
		Screens.click(other.findViewById(R.id.online));
		// The second company has no chat account, so it answers with the off toast, starts nothing
		// and adds no dialog row.
		assertTrue(Screens.waitUntil(() -> "此公司未开启此功能".equals(Screens.lastToast())));
		assertNull(Screens.startedBy(other));
		assertEquals(1, server.store().imDialogs().size());
	}

	@Test
	public void shareGivesTheShareSheetTheCompanysNameAndPage() throws Exception {
		CompanyTabActivity company = open("蓝天航空");
		Screens.click(company.findViewById(R.id.base_title_icon_right));
		OnekeyShare shown = OnekeyShare.getLastShown();
		// The share sheet gets the company name as title, its summary as text, its page address
		// carrying merchantId=1, and its logo under the upload path.
		assertEquals("蓝天航空", shown.getTitle());
		assertEquals("飞行培训", shown.getText());
		assertEquals("http://share.example/merchantInfo/manager/html5_merchantInfo.htm?merchantId=1", shown.getUrl());
		assertEquals("http://www.files.example/upload/lt.png", shown.getImageUrl());
	}
}
