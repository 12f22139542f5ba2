/*
 * Tests TopicDetailsActivity against the store of the test server: the topic header and its
 * comment list load, a posted comment is stored with the logged-in member's kid and shown as the
 * second row, a failed pull-up for more comments can be retried, and the avatar opens nothing
 * before the topic has loaded. setUp loads one tribe, one topic and one comment before each test.
 * Each test then logs in, which resets the app's singletons, and starts the screen with the
 * topic's tid in the intent.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrelin.aopayun.model.CommentModel;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** A topic (group/topicinfo.php) with its comments, and commenting on it (NewsManager.putTopicComm). */
public class TopicDetailsTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		// The comment's toid matches the topic's tid, so it is listed under that topic.
		server.store().load("{\"groups\":[{\"gid\":\"7\",\"group_name\":\"滑翔伞部落\"}],"
				+ "\"topics\":[{\"tid\":\"31\",\"gid\":\"7\",\"kid\":\"0\",\"username\":\"阿飞\",\"title\":\"第一次留空两小时\","
				+ "\"content\":\"热气流很好\",\"create_time\":\"2026-11-02 09:00:00\"}],"
				+ "\"comments\":[{\"commentaryType\":\"topic\",\"toid\":\"31\",\"uid\":\"0\",\"uname\":\"小李\","
				+ "\"commentaryContext\":\"厉害\",\"createTime\":\"2026-11-02 10:00:00\"}]}");
	}

	@Test
	public void readTopicAndComment() throws Exception {
		String kid = Screens.loggedIn(server, "13800000001", "secret1");
		Intent intent = new Intent().putExtra("tid", "31").putExtra("title", "第一次留空两小时");
		final TopicDetailsActivity topic = Screens.start(TopicDetailsActivity.class, intent);
		final ListView list = ((PullToRefreshListView) topic.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Rows are counted by R.id.flag, which is held only by comment rows, so headers and frames
		// are left out.
		assertTrue(Screens.waitUntil(() -> Screens.rows(list, R.id.flag).size() == 1));
		// Title and author sit outside the comment rows, so they are read from the whole window.
		String head = Screens.texts(topic.findViewById(R.id.topic_content).getRootView());
		assertTrue(head, head.contains("第一次留空两小时\n阿飞"));
		assertTrue(head, head.contains("热气流很好"));
		String first = Screens.texts(Screens.rows(list, R.id.flag).get(0));
		assertTrue(first, first.contains("小李\n沙发\n2026-11-02 10:00:00\n厉害"));

		// The content field is looked up inside the commit button's parent, so it is the field
		// beside that button.
		View bar = (View) topic.findViewById(R.id.commit).getParent();
		((EditText) bar.findViewById(R.id.content)).setText("羡慕，求带");
		Screens.click(bar.findViewById(R.id.commit));
		assertTrue(Screens.waitUntil(() -> "提交成功".equals(Screens.lastToast())));
		List<View> rows = Screens.rows(list, R.id.flag);
		assertEquals(2, rows.size());
		assertTrue(Screens.texts(rows.get(1)), Screens.texts(rows.get(1)).contains("13800000001"));
		// The new row's time is set when it is posted, so only its shape is matched; (?s) lets .
		// cross line breaks.
		assertTrue(Screens.texts(rows.get(1)),
				Screens.texts(rows.get(1)).matches("(?s).*板凳\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n羡慕，求带.*"));
		Map<String, Object> comment = server.store().comments().get(1);
		assertEquals(kid, comment.get("uid"));
		assertEquals("31", comment.get("toid"));
		assertEquals("羡慕，求带", comment.get("commentaryContext"));
	}

	@Test
	public void aFailedPullUpForMoreCommentsIsAskedAgain() throws Exception {
		// Twenty more comments are added, each with a createTime 60000 larger than the one before.
		// With setUp's comment the store holds 21, one more than the first page.
		StringBuilder comments = new StringBuilder("{\"comments\":[");
		for (int i = 1; i <= 20; i++) {
			comments.append(i > 1 ? "," : "").append("{\"commentaryType\":\"topic\",\"toid\":\"31\",\"uid\":\"0\",")
					.append("\"uname\":\"小李\",\"commentaryContext\":\"评论").append(i).append("\",\"createTime\":")
					.append(1798761600000L + i * 60000L).append("}");
		}
		server.store().load(comments.append("]}").toString());
		Screens.loggedIn(server, "13800000001", "secret1");
		final TopicDetailsActivity topic = Screens.start(TopicDetailsActivity.class, new Intent().putExtra("tid", "31"));
		final PullToRefreshListView pull = (PullToRefreshListView) topic.findViewById(R.id.pull_refresh_list);
		final ListAdapter shown = ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
		assertTrue(Screens.waitUntil(() -> shown.getCount() == 20));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, pull.getMode());

		// With the link cut, the pull-up fails and the count stays at 20.
		Screens.offline();
		Screens.pullUp(pull);
		assertTrue(Screens.waitUntil(() -> !pull.isRefreshing()));
		assertEquals(20, shown.getCount());
		server.useAsProxy();
		Screens.pullUp(pull);
		assertTrue(Screens.waitUntil(() -> !pull.isRefreshing()));
		// The retried pull-up adds only the 21st comment, and setUp's comment stays first, so
		// index 20 holds 评论20.
		assertEquals(21, shown.getCount());
		assertEquals("评论20", ((CommentModel) shown.getItem(20)).commentaryContext);
	}

	@Test
	public void theAvatarDoesNothingBeforeTheTopicHasLoaded() throws Exception {
		Screens.loggedIn(server, "13800000001", "secret1");
		// Going offline before the start makes the topic request fail, so the avatar has no loaded
		// author behind it.
		Screens.offline();
		TopicDetailsActivity topic = Screens.start(TopicDetailsActivity.class, new Intent().putExtra("tid", "31"));
		Screens.settle(200);
		Screens.click(topic.findViewById(R.id.head_icon));
		assertEquals(null, Screens.startedBy(topic));
	}
}
