/*
 * Logs a user in, opens 设置 from 我的 and checks each action against what it leaves behind. That
 * means the JSON cache and Volley's disk cache emptied, the version text shown, a feedback row in
 * the server store, and for logout the IM state, the stored kid and the closed screens. The center
 * field is set by settings() and by the logout test so that logout can be checked to close 我的.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.widget.EditText;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.login.YWLoginState;
import com.ixrelin.aopayun.manager.JsonCacheManager;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 设置: clearing the caches, the version, feedback, and logging out. */
public class AppSettingTest extends AppTestBase {

	/**
	 * The logged-in user's kid, compared with the kid stored on the feedback row.
	 */
	private String kid;
	private MyCenterActivity center;

	@Before
	public void setUp() throws Exception {
		kid = Screens.loggedIn(server, "13800000006", "secret6");
	}

	private Activity settings() throws Exception {
		center = Screens.myCenter();
		Screens.click(center.findViewById(R.id.my_center_setting));
		Activity settings = Screens.follow(center);
		assertTrue(settings instanceof AppSettingActivity);
		return settings;
	}

	@Test
	public void clearCacheAndVersion() throws Exception {
		Activity settings = settings();
		ContentValues cached = new ContentValues();
		cached.put("name", "my_group");
		cached.put("json", "{\"list\":[]}");
		// An entry is put in the JSON cache beforehand, so the clear has something to remove.
		JsonCacheManager.getInstance().insert(cached);
		// the answers that the main screen's tabs fetched from the server, as Volley kept them
		final File volleyDir = new File(settings.getCacheDir(), "volley");
		// Waits until the tabs' answers are on disk, so the clear below is seen emptying files
		// that existed.
		assertTrue(Screens.waitUntil(() -> volleyDir.list() != null && volleyDir.list().length > 0));

		Screens.click(settings.findViewById(R.id.setting_clean_cache));
		assertEquals("清除缓存已完成", Screens.lastToast());
		// After the clear, a query for the cached name gives an empty string.
		assertEquals("", JsonCacheManager.getInstance().query("my_group"));
		// The directory itself stays, listable and empty.
		assertEquals(0, volleyDir.list().length);

		Screens.click(settings.findViewById(R.id.setting_version));
		Activity version = Screens.follow(settings);
		assertTrue(version instanceof AppVersionActivity);
		String name = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
		assertFalse(name.isEmpty());
		// The shown version is the package's own versionName after a fixed prefix, so the check
		// follows whatever the build sets.
		assertTrue(Screens.texts(version), Screens.texts(version).contains("AOPA云Android版_v" + name));
	}

	@Test
	public void feedback() throws Exception {
		Activity settings = settings();
		Screens.click(settings.findViewById(R.id.setting_opinion));
		final Activity form = Screens.follow(settings);
		assertTrue(form instanceof FeedBackActivity);
		((EditText) form.findViewById(R.id.fbcontent)).setText("希望增加航展日历");
		((EditText) form.findViewById(R.id.wx_num)).setText("pilot_wx");
		((EditText) form.findViewById(R.id.phone_num)).setText("13800000006");
		Screens.click(form.findViewById(R.id.commit));
		assertTrue(Screens.waitUntil(() -> "反馈成功".equals(Screens.lastToast())));
		assertTrue(form.isFinishing());
		// Exactly one row, carrying the kid, text, wxnum and phone as typed.
		assertEquals(1, server.store().feedbacks().size());
		Map<String, Object> row = server.store().feedbacks().get(0);
		assertEquals(kid, row.get("kid"));
		assertEquals("希望增加航展日历", row.get("content"));
		assertEquals("pilot_wx", row.get("wxnum"));
		assertEquals("13800000006", row.get("phone"));
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		Activity form = Screens.start(FeedBackActivity.class);
		((EditText) form.findViewById(R.id.fbcontent)).setText("   ");
		// Spaces alone count as empty: the form stays open and no feedback is sent.
		Screens.click(form.findViewById(R.id.commit));
		Screens.settle(300);
		assertEquals("请写下您的意见", Screens.lastToast());
		assertFalse(form.isFinishing());
		assertEquals(0, server.store().feedbacks().size());
	}

	@Test
	public void logout() throws Exception {
		MainTabActivity main = Screens.mainTab();
		Screens.click(main.findViewById(R.id.main_tab_center));
		center = (MyCenterActivity) Screens.follow(main);
		Screens.click(center.findViewById(R.id.my_center_setting));
		Activity settings = Screens.follow(center);
		YWIMKit imkit = YWAPI.getIMKitInstance();
		// The IM is logged in first so that the logout can be seen taking it back to idle.
		imkit.getLoginService().login(YWLoginParam.createLoginParam("aopa" + kid, "pwd"), null);
		assertEquals(YWLoginState.success, imkit.getIMCore().getLoginState());

		Screens.click(settings.findViewById(R.id.logout_btn));
		assertEquals(YWLoginState.idle, imkit.getIMCore().getLoginState());
		// Logout removes the kid from the user preferences.
		assertNull(RuntimeEnvironment.getApplication()
				.getSharedPreferences("com.ixrelin.aopayun.USER_INFO", Context.MODE_PRIVATE).getString("kid", null));
		assertEquals(AppLoginActivity.class.getName(), Screens.startedBy(settings).getComponent().getClassName());
		// Logout closes settings, 我的 and the main tab, and starts login.
		assertTrue(settings.isFinishing());
		assertTrue(center.isFinishing());
		assertTrue(main.isFinishing());

		// the next cold start of this device (past its first-run guide) goes to login
		RuntimeEnvironment.getApplication().getSharedPreferences("com.ixrelin.aopayun.APP_INFO", Context.MODE_PRIVATE)
				.edit().putBoolean("welcome_screen", false).commit();
		// With the guide marked as seen, the absent kid is what sends this start to login.
		Screens.reset();
		Activity entry = Screens.start(AppEntryActivity.class);
		Screens.idleFor(1100);
		assertEquals(AppLoginActivity.class.getName(), Screens.startedBy(entry).getComponent().getClassName());
	}
}
