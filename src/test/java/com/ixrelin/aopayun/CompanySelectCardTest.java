/*
 * Checks the category screen opened from a card in the company tab's header. It lists only
 * companies carrying the card's label, titles itself with that label, and header cards inside it
 * switch the label and replace the rows. openCard opens a card from a fresh main tab and waits for
 * the first rows. Two tests check that state survives a reload: a pull-down still queries by the
 * label after the title is shortened, and a header tap after an offline pull-up replaces the rows
 * rather than appending.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrelin.aopayun.fragment.FragmentMainCompany;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** A category card of the 企业 tab opens CompanySelectCardActivity, which lists the companies with that label. */
public class CompanySelectCardTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		Screens.loggedIn(server, "13800000001", "secret1");
		server.store().load("{'merchants':["
				+ "{'merchanName':'蓝天航空','merchantPopularity':30,'labels':['飞行员驾照','直升机观光']},"
				+ "{'merchanName':'天翼无人机','merchantPopularity':20,'labels':['无人机驾照','航拍服务']},"
				+ "{'merchanName':'东方热气球','merchantPopularity':10,'labels':['热气球观光']}]}");
	}

	@Test
	public void cardListsTheCompaniesWithItsLabelAndHeaderCardsSwitchLabel() throws Exception {
		MainTabActivity main = Screens.mainTab();
		FragmentMainCompany tab = Screens.companyTab(main);
		Screens.click(Screens.inHeader(Screens.list(tab.getView()), R.id.card_rows_1_2));
		CompanySelectCardActivity cards = (CompanySelectCardActivity) Screens.follow(main);
		final ListView list = Screens.list(cards.getWindow().getDecorView());
		// Of the three stored companies only 蓝天航空 carries 飞行员驾照, the label of this card, so
		// exactly one row is expected.
		assertTrue(Screens.waitUntil(() -> Screens.rows(list).size() == 1));
		assertTrue(Screens.rows(list).get(0).startsWith("蓝天航空\n"));
		TextView title = (TextView) cards.findViewById(R.id.base_title_text);
		assertEquals("飞行员驾照", title.getText().toString());

		Screens.click(Screens.inHeader(list, R.id.row_2_unpeople));
		assertTrue(Screens.waitUntil(() -> Screens.rows(list).get(0).startsWith("天翼无人机\n")));
		// The switch replaces the rows instead of appending, and the title follows the new label.
		assertEquals(1, Screens.rows(list).size());
		assertEquals("无人机驾照", title.getText().toString());
	}

	/** Opens the card that the 企业 tab shows with this id and waits for its first rows. */
	private CompanySelectCardActivity openCard(int card) throws Exception {
		MainTabActivity main = Screens.mainTab();
		Screens.click(Screens.inHeader(Screens.list(Screens.companyTab(main).getView()), card));
		CompanySelectCardActivity cards = (CompanySelectCardActivity) Screens.follow(main);
		final ListView list = Screens.list(cards.getWindow().getDecorView());
		assertTrue(Screens.waitUntil(() -> !Screens.rows(list).isEmpty()));
		return cards;
	}

	@Test
	public void aShortenedTitleKeepsTheCardsLabelForAPullDown() throws Exception {
		// This company's label is longer than the title shown for its card, so a refresh that
		// searched by the title text would find nothing.
		server.store().load("{'merchants':[{'merchanName':'滑翔伞基地','merchantPopularity':5,'labels':['其它飞行运动']}]}");
		CompanySelectCardActivity cards = openCard(R.id.card_rows_1_3);
		final ListView list = Screens.list(cards.getWindow().getDecorView());
		Screens.click(Screens.inHeader(list, R.id.row_3_other));
		assertTrue(Screens.waitUntil(() -> Screens.rows(list).get(0).startsWith("滑翔伞基地\n")));
		assertEquals("其它运动", ((TextView) cards.findViewById(R.id.base_title_text)).getText().toString());

		// The pull-down must return the same single row, showing it queries by the card's label
		// rather than by the shortened title.
		cards.onPullDownToRefresh((PullToRefreshListView) cards.findViewById(R.id.pull_refresh_list));
		Screens.settle(1000);
		assertEquals(1, Screens.rows(list).size());
		assertTrue(Screens.rows(list).get(0).startsWith("滑翔伞基地\n"));
	}

	@Test
	public void aHeaderCardAfterAFailedPullUpReplacesTheRows() throws Exception {
		StringBuilder merchants = new StringBuilder("{'merchants':[");
		// Nineteen schools with popularity 101 to 119 plus 蓝天航空 give 20 companies with this label,
		// one full first page.
		for (int i = 1; i <= 19; i++) {
			merchants.append(i > 1 ? "," : "").append("{'merchanName':'驾校").append(i)
					.append("','merchantPopularity':").append(100 + i).append(",'labels':['飞行员驾照']}");
		}
		server.store().load(merchants.append("]}").toString());
		CompanySelectCardActivity cards = openCard(R.id.card_rows_1_2);
		final ListView list = Screens.list(cards.getWindow().getDecorView());
		assertTrue(Screens.waitUntil(() -> Screens.rows(list).size() == 20));

		Screens.offline();
		cards.onPullUpToRefresh((PullToRefreshListView) cards.findViewById(R.id.pull_refresh_list));
		assertEquals("网络连接异常，请稍后再试", Screens.toast("网络连接异常，请稍后再试"));
		server.useAsProxy();
		// After the offline pull-up fails, the header card must load its own label's rows in place
		// of the list.
		Screens.click(Screens.inHeader(list, R.id.row_2_unpeople));
		assertTrue(Screens.waitUntil(() -> Screens.rows(list).get(0).startsWith("天翼无人机\n")));
		// Settling lets any late page-two answer arrive, and the count must stay at one.
		Screens.settle(300);
		assertEquals(1, Screens.rows(list).size());
	}
}
