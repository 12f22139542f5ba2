/*
 * Checks the main screen's bottom tab bar for a logged-in member. Each tab button must check
 * itself and leave exactly its own fragment visible in the content area. The centre button must
 * open the personal centre without changing the checked tab or the visible page. The helper tells
 * apart fragments whose views are attached and visible from those that are hidden or detached.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.ixrelin.aopayun.fragment.FragmentMainCompany;
import com.ixrelin.aopayun.fragment.FragmentMainTabActivity;
import com.ixrelin.aopayun.fragment.FragmentMainTabGroup;
import com.ixrelin.aopayun.fragment.FragmentMainTabRecommend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class MainTabActivityTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		Screens.loggedIn(server, "13800000001", "secret1");
	}

	/** The tab pages whose views stand, visible, in the screen's content area. */
	private static List<Class<?>> shown(MainTabActivity main) {
		// A fragment counts only if its view exists, sits directly in main_tab_content and is
		// VISIBLE. Hidden or detached tab pages are left out.
		List<Class<?>> shown = new ArrayList<Class<?>>();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.getView() != null && f.getView().getParent() == main.findViewById(R.id.main_tab_content)
					&& f.getView().getVisibility() == android.view.View.VISIBLE) {
				shown.add(f.getClass());
			}
		}
		return shown;
	}

	@Test
	public void eachTabShowsItsPageAndCentreButtonOpensMyCenter() throws Exception {
		MainTabActivity main = Screens.mainTab();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_group);
		// Button ids and page classes are paired by index. The ids' names do not match the pages
		// they show.
		int[] ids = { R.id.fragment_group, R.id.fragment_ticket, R.id.fragment_my, R.id.fragment_square };
		Class<?>[] pages = { FragmentMainCompany.class, FragmentMainTabActivity.class, FragmentMainTabGroup.class,
				FragmentMainTabRecommend.class };
		for (int i = 0; i < ids.length; i++) {
			Screens.click(main.findViewById(ids[i]));
			// Waiting 200 ms lets the fragment transaction finish before the content area is read.
			Screens.settle(200);
			List<Class<?>> expected = new ArrayList<Class<?>>();
			expected.add(pages[i]);
			assertEquals(expected, shown(main));
			assertEquals(ids[i], tabs.getCheckedRadioButtonId());
		}

		Screens.click(main.findViewById(R.id.fragment_ticket));
		Screens.click(main.findViewById(R.id.main_tab_center));
		// The centre button starts MyCenterActivity, while the tab checked before it and its page
		// stay as they were.
		assertEquals(MyCenterActivity.class.getName(), Screens.startedBy(main).getComponent().getClassName());
		assertEquals(R.id.fragment_ticket, tabs.getCheckedRadioButtonId());
		List<Class<?>> expected = new ArrayList<Class<?>>();
		expected.add(FragmentMainTabActivity.class);
		assertEquals(expected, shown(main));
	}
}
