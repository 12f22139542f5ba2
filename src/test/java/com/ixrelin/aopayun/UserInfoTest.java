/*
 * Tests UserInfoActivity, the profile of another member, reached from a topic's avatar or started
 * with a kid. Topics are loaded into the store of the test server as JSON. The profile must show
 * the member's stored name and age, list only that member's topics with the newest first, fetch
 * them 20 per page with a pull-up, recover from a failed pull-up, and let a pull-down replace the
 * list with a fresh first page. authorOfTwentyOneTopics builds the shared data for the paging
 * tests.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrelin.aopayun.model.TopicModel;

import java.util.Map;

import org.junit.Test;

/** Another member's profile and topics: a topic author's avatar, UserInfoActivity, UserManager.getUserInfoByKid. */
public class UserInfoTest extends AppTestBase {

	@Test
	public void authorsAvatarOpensTheirProfileAndTopics() throws Exception {
		String author = server.store().addMember("13900000002", "secret2", true);
		// The member's map is edited in place, so the profile's name and age must come from what
		// the server returns for this kid.
		Map<String, Object> m = server.store().member(author);
		m.put("username", "阿飞");
		m.put("age", 31);
		// The author writes two topics in different tribes, and a third topic belongs to someone
		// else and must not appear on the profile.
		server.store().load("{\"groups\":[{\"gid\":\"7\",\"group_name\":\"滑翔伞部落\"},{\"gid\":\"8\",\"group_name\":\"跳伞\"}],"
				+ "\"topics\":[{\"tid\":\"31\",\"gid\":\"7\",\"kid\":\"" + author + "\",\"username\":\"阿飞\","
				+ "\"title\":\"第一次留空两小时\",\"create_time\":\"2026-11-02 09:00:00\"},"
				+ "{\"tid\":\"32\",\"gid\":\"8\",\"kid\":\"" + author + "\",\"username\":\"阿飞\","
				+ "\"title\":\"四千米跳伞体验\",\"create_time\":\"2026-11-05 09:00:00\"},"
				+ "{\"tid\":\"33\",\"gid\":\"7\",\"kid\":\"0\",\"username\":\"小李\","
				+ "\"title\":\"求推荐入门伞\",\"create_time\":\"2026-11-06 09:00:00\"}]}");
		Screens.loggedIn(server, "13800000001", "secret1");
		final TopicDetailsActivity topic = Screens.start(TopicDetailsActivity.class, new Intent().putExtra("tid", "31"));
		// The avatar does nothing until the topic has loaded, so the author's name is awaited
		// first.
		assertTrue(Screens.waitUntil(() -> "阿飞".equals(((TextView) topic.findViewById(R.id.username)).getText().toString())));

		Screens.click(topic.findViewById(R.id.head_icon));
		final UserInfoActivity info = (UserInfoActivity) Screens.follow(topic);
		final ListView list = ((PullToRefreshListView) info.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Two rows are expected: the author's topics from both tribes, with the other member's
		// topic left out.
		assertTrue(Screens.waitUntil(() -> Screens.rows(list, R.id.topic_title).size() == 2));
		assertEquals("阿飞", ((TextView) info.findViewById(R.id.base_title_text)).getText().toString());
		assertEquals("阿飞", ((TextView) info.findViewById(R.id.username)).getText().toString());
		assertEquals("31", ((TextView) info.findViewById(R.id.age_view)).getText().toString());
		// The later topic comes first.
		assertTrue(Screens.texts(Screens.rows(list, R.id.topic_title).get(0)).contains("四千米跳伞体验\n阿飞"));
		assertTrue(Screens.texts(Screens.rows(list, R.id.topic_title).get(1)).contains("第一次留空两小时\n阿飞"));
	}

	@Test
	public void topicsComeTwentyAPageAndPullUpAddsTheNext() throws Exception {
		String author = authorOfTwentyOneTopics();
		Screens.loggedIn(server, "13800000001", "secret1");
		final UserInfoActivity info = Screens.start(UserInfoActivity.class, new Intent().putExtra("kid", author));
		final PullToRefreshListView pull = (PullToRefreshListView) info.findViewById(R.id.pull_refresh_list);
		final ListAdapter topicsShown = ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
		assertTrue(Screens.waitUntil(() -> topicsShown.getCount() > 0));
		// Twenty-one topics fill a first page of 20, and mode BOTH still allows a pull-up.
		assertEquals(20, topicsShown.getCount());
		assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());

		// The pull-up callback is called directly instead of dragging. The second page brings a
		// single topic, after which the mode drops to PULL_FROM_START, so no pull-up is offered.
		info.onPullUpToRefresh(pull);
		assertTrue(Screens.waitUntil(() -> pull.getMode() == PullToRefreshBase.Mode.PULL_FROM_START));
		assertEquals(21, topicsShown.getCount());
		// Newest first: index 0 is 话题21 and the last index, 20, is 话题1.
		assertEquals("话题21", ((TopicModel) topicsShown.getItem(0)).title);
		assertEquals("话题1", ((TopicModel) topicsShown.getItem(20)).title);
	}

	@Test
	public void aFailedPullUpIsAskedAgainAndAPullDownReplacesTheList() throws Exception {
		String author = authorOfTwentyOneTopics();
		Screens.loggedIn(server, "13800000001", "secret1");
		final UserInfoActivity info = Screens.start(UserInfoActivity.class, new Intent().putExtra("kid", author));
		final PullToRefreshListView pull = (PullToRefreshListView) info.findViewById(R.id.pull_refresh_list);
		final ListAdapter topicsShown = ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
		assertTrue(Screens.waitUntil(() -> topicsShown.getCount() == 20));

		Screens.offline();
		Screens.pullUp(pull);
		assertTrue(Screens.waitUntil(() -> !pull.isRefreshing()));
		// The failed pull-up leaves the first page untouched.
		assertEquals(20, topicsShown.getCount());
		server.useAsProxy();
		// a new topic meanwhile; back at the top, a pull-down puts page 1 in place of the list
		server.store().load("{\"topics\":[{\"gid\":\"7\",\"kid\":\"" + author
				+ "\",\"title\":\"话题22\",\"create_time\":\"2026-12-01 10:22:00\"}]}");
		// setSelection(0) and a short clock advance bring the list back to its top, where a
		// pull-down can start.
		pull.getRefreshableView().setSelection(0);
		Screens.idleFor(100);
		Screens.pullDown(pull);
		assertTrue(Screens.waitUntil(() -> "话题22".equals(((TopicModel) topicsShown.getItem(0)).title)));
		// The new first page begins with 话题22 and still holds 20 rows; the rows from older pages
		// are dropped.
		assertEquals(20, topicsShown.getCount());

		Screens.offline();
		Screens.pullUp(pull);
		assertTrue(Screens.waitUntil(() -> !pull.isRefreshing()));
		server.useAsProxy();
		Screens.pullUp(pull);
		assertTrue(Screens.waitUntil(() -> !pull.isRefreshing()));
		// After one failed and one retried pull-up, the second page brings the 2 remaining topics
		// out of 22, so 20 + 2 = 22, with the oldest, 话题1, last.
		assertEquals(22, topicsShown.getCount());
		assertEquals("话题1", ((TopicModel) topicsShown.getItem(21)).title);
	}

	/** A member with 21 topics (话题1 to 话题21, oldest first) in tribe 7; returns the member's kid. */
	private String authorOfTwentyOneTopics() {
		String author = server.store().addMember("13900000002", "secret2", true);
		// The tribe with gid 7 is loaded along with the topics, so they all belong to a loaded
		// tribe.
		StringBuilder topics = new StringBuilder("{\"groups\":[{\"gid\":\"7\"}],\"topics\":[");
		for (int i = 1; i <= 21; i++) {
			// The minute field is i as two digits, so each later topic has a later time; for
			// example, i = 5 gives minute 05 and i = 21 the latest.
			topics.append(i > 1 ? "," : "").append("{\"gid\":\"7\",\"kid\":\"").append(author).append("\",\"title\":\"话题")
					.append(i).append("\",\"create_time\":\"2026-12-01 10:").append(String.format("%02d", i)).append(":00\"}");
		}
		server.store().load(topics.append("]}").toString());
		return author;
	}
}
