/*
 * Drives the three guide pages, reached from the entry screen or opened directly. Simulated swipes
 * move the selected dot page by page. The login button shows on the last page only. Both that
 * button and the back key start the login screen and finish the guide. The two helpers are how the
 * tests turn a gesture into page state and read that state back.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;

public class AppWelcomeActivityTest extends AppTestBase {

	/** A finger dragging from right to left across most of the view, then the page settling. */
	private static void swipeLeft(View view) {
		int w = view.getWidth();
		long down = SystemClock.uptimeMillis();
		// The finger goes down at 90% of the width, then ten moves 30 ms apart each step 7%
		// further left, reaching 20% at the tenth (0.9 - 0.7); the up event at 330 ms stays at
		// 20%, so the drag covers 70% of the view.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, w * 0.9f, 100, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(
					MotionEvent.obtain(down, down + i * 30, MotionEvent.ACTION_MOVE, w * (0.9f - 0.07f * i), 100, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 330, MotionEvent.ACTION_UP, w * 0.2f, 100, 0));
		// Idling a second lets the settle animation end before the dots or the scroll offset are
		// read.
		Screens.idleFor(1000);
	}

	/** The index of the dot that shows the current page. */
	private static int selectedDot(Activity welcome) {
		LinearLayout dots = (LinearLayout) welcome.findViewById(R.id.welcome_bottom);
		int selected = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			// A dot counts as selected by the drawable resource it was created from; the inner
			// assertion fails if two dots match, and -1 comes back if none does.
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.guid2_05) {
				assertEquals("one dot selected", -1, selected);
				selected = i;
			}
		}
		return selected;
	}

	@Test
	public void guidePagesBySwipingAndItsButtonOpensLogin() throws Exception {
		Activity entry = Screens.start(AppEntryActivity.class);
		Screens.idleFor(1100);
		Activity welcome = Screens.follow(entry);
		assertTrue(welcome instanceof AppWelcomeActivity);
		View pages = welcome.findViewById(R.id.welcome_layout);
		View login = welcome.findViewById(R.id.btn_login);
		assertEquals(0, selectedDot(welcome));
		assertEquals(View.INVISIBLE, login.getVisibility());

		swipeLeft(pages);
		assertEquals(1, selectedDot(welcome));
		assertEquals(View.INVISIBLE, login.getVisibility());

		swipeLeft(pages);
		assertEquals(2, selectedDot(welcome));
		assertEquals(View.VISIBLE, login.getVisibility());
		// After two swipes the pager sits exactly two page widths to the right.
		assertEquals(pages.getWidth() * 2, pages.getScrollX());

		Screens.click(login);
		assertEquals(AppLoginActivity.class.getName(), Screens.startedBy(welcome).getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void backOnTheGuideOpensLogin() throws Exception {
		Activity welcome = Screens.start(AppWelcomeActivity.class);
		welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(AppLoginActivity.class.getName(), Screens.startedBy(welcome).getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}
