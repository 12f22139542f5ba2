/*
 * Posts a topic into a tribe the user has joined, then checks it in the server store and back in
 * the tribe's list. The store is loaded in two steps: the group before each test, the membership
 * once the login yields the user's kid, which that row needs. The detail screen is paused and
 * stopped while the input screen is in front, and restarted and resumed afterwards, as a user
 * returning to it would cause.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Posting a topic: a joined tribe's say bar, ChatInputActivity, ChatManager.sendMessage (group/topicput.php). */
public class ChatInputTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		server.store().load("{\"groups\":[{\"gid\":\"7\",\"group_name\":\"滑翔伞部落\",\"member\":12,"
				+ "\"create_time\":\"2026-05-01 10:00:00\"}]}");
	}

	@Test
	public void postTopicFromTheSayBarAndSeeItInTheTribe() throws Exception {
		String kid = Screens.loggedIn(server, "13800000001", "secret1");
		server.store().load("{\"groupMembers\":[{\"gid\":\"7\",\"kid\":\"" + kid + "\"}]}");
		Intent intent = new Intent().putExtra("gid", "7").setClassName("com.ixrelin.aopayun",
				GroupDetailActivity.class.getName());
		ActivityController<GroupDetailActivity> controller = Robolectric.buildActivity(GroupDetailActivity.class, intent)
				.setup();
		final GroupDetailActivity detail = controller.get();
		// The tap waits for the say bar to be visible, so it reaches a shown view.
		assertTrue(Screens.waitUntil(() -> detail.findViewById(R.id.say_view).getVisibility() == View.VISIBLE));

		Screens.click(detail.findViewById(R.id.say_view));
		final ChatInputActivity input = (ChatInputActivity) Screens.follow(detail);
		controller.pause().stop();
		((EditText) input.findViewById(R.id.chat_title)).setText("周六八达岭约飞");
		((EditText) input.findViewById(R.id.chat_content)).setText("早上九点集合，有车的带一下");
		Screens.click(input.findViewById(R.id.chat_send));
		// Success is seen through the toast and the input screen finishing; the stored topic must
		// carry this user's kid, the tribe id and the typed content.
		assertTrue(Screens.waitUntil(() -> "发布成功".equals(Screens.lastToast())));
		assertTrue(input.isFinishing());
		Map<String, Object> topic = server.store().topics().get(0);
		assertEquals(kid, topic.get("kid"));
		assertEquals("7", topic.get("gid"));
		assertEquals("早上九点集合，有车的带一下", topic.get("content"));

		controller.restart().resume();
		// Idling the main looper runs what the resume posted before the rows are polled.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		assertTrue(Screens.waitUntil(() -> Screens.rows(list, R.id.topic_title).size() == 1));
		// A row's text joins the topic title and the poster's phone number with a newline, and the
		// header count must read one topic.
		assertTrue(Screens.texts(Screens.rows(list, R.id.topic_title).get(0)).contains("周六八达岭约飞\n13800000001"));
		assertTrue(Screens.texts(detail).contains("话题：1"));
	}
}
