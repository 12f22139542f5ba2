/*
 * Seeds one topic in one group, opens the topic's details as the logged-in user and goes through
 * the topic's menu to the report screen. It checks that empty text is refused and that a filled
 * report reaches the store.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Reporting a topic: the topic's menu, AppReportActivity, UserManager.report. */
public class AppReportTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		server.store().load("{\"groups\":[{\"gid\":\"7\",\"group_name\":\"滑翔伞部落\"}],"
				+ "\"topics\":[{\"tid\":\"31\",\"gid\":\"7\",\"kid\":\"0\",\"username\":\"阿飞\",\"title\":\"低价转让二手伞\","
				+ "\"content\":\"加微信\",\"create_time\":\"2026-11-02 09:00:00\"}]}");
	}

	@Test
	public void reportTopicRefusesEmptyTextThenSends() throws Exception {
		String kid = Screens.loggedIn(server, "13800000001", "secret1");
		TopicDetailsActivity topic = Screens.start(TopicDetailsActivity.class, new Intent().putExtra("tid", "31"));
		Screens.click(topic.findViewById(R.id.base_title_icon_right));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Screens.click(menu.getContentView().findViewById(R.id.report_layout));
		final AppReportActivity report = (AppReportActivity) Screens.follow(topic);

		// With no text, the submit shows a toast, and after a settle the store holds no report.
		Screens.click(report.findViewById(R.id.commit));
		assertEquals("举报内容不能为空", Screens.lastToast());
		Screens.settle(200);
		assertEquals(0, server.store().reports().size());

		((EditText) report.findViewById(R.id.fbcontent)).setText("广告");
		Screens.click(report.findViewById(R.id.commit));
		assertTrue(Screens.waitUntil(() -> "举报成功".equals(Screens.lastToast())));
		// A sent report closes the screen.
		assertTrue(report.isFinishing());
		Map<String, Object> row = server.store().reports().get(0);
		assertEquals(kid, row.get("kid"));
		// The report's rid is the reported topic's tid, 31, and its kid is the reporter's.
		assertEquals("31", row.get("rid"));
		assertEquals("广告", row.get("content"));
	}
}
