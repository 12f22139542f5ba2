/*
 * Helpers that drive the app under Robolectric: they run what is queued on the main looper, start
 * activities, follow the intents those activities started, read and click visible texts, and fill
 * in particular screens. Most helpers end by idling the main looper, so that whatever a click or
 * start posted has run before the test looks. The waiting helpers poll with real sleeps because
 * answers arrive from other threads, while idleFor moves the looper's clock on for delayed posts.
 * reset clears app singletons between simulated cold starts, and offline steers HTTP through a
 * closed port until the server redirects it.
 */
package com.ixrelin.aopayun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrelin.aopayun.adapter.FragmentTabAdapter;
import com.ixrelin.aopayun.fragment.FragmentMainCompany;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import aopaserver.AopaServer;

/** Helpers the tests share: drive the main looper, follow started screens, read texts, reset singletons. */
public final class Screens {

	/**
	 * Only static helpers; nothing makes an instance.
	 */
	private Screens() {
	}

	/**
	 * Runs the main looper, with short sleeps, until the condition holds (at most 10 s). A condition
	 * that reads a row which has not arrived yet does not hold yet.
	 */
	public static boolean waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time, not the looper's clock, because the answers it waits
		// for come from real threads. A condition that never holds costs the full 10 s and returns
		// false rather than throwing.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idling first runs whatever is already posted, so a condition that a pending callback
			// satisfies is seen on the first pass.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call()) {
					return true;
				}
			} catch (IndexOutOfBoundsException rowNotYetThere) {
				// the list's first page is still on its way
			}
			// The sleep gives the answering threads time to run between checks.
			Thread.sleep(20);
		}
		return false;
	}

	/** Lets background answers arrive for a while, running the main looper meanwhile. */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Unlike waitUntil there is no early exit: it always takes the whole period.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Runs the main looper's clock forward, as time passing on a device. */
	public static void idleFor(long millis) {
		// Only the looper's clock moves, running the delayed posts that are now due; no real time
		// passes, so answers from other threads are not awaited.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// The component is set on the caller's intent, so follow can pass a started intent back in
		// with its extras intact.
		intent.setClassName("com.ixrelin.aopayun", cls.getName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// setup() carries the activity through create, start and resume; the idle then runs what
		// those steps posted.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The next screen that this one started, or null. */
	public static Intent startedBy(Activity from) {
		// getNextStartedActivity takes the intent off the shadow's queue, so a second call gives
		// the next one or null. waitStarted peeks instead, which leaves the intent for this call.
		return shadowOf(from).getNextStartedActivity();
	}

	/** Starts the screen that this one started, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) throws ClassNotFoundException {
		Intent intent = startedBy(from);
		if (intent == null) {
			return null;
		}
		// Only explicit intents can be followed, because the class is loaded from the component's
		// name.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class
				.forName(intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** The visible texts under a view, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Empty texts add no line, so a blank field leaves no gap between its neighbours.
			if (text != null && text.length() > 0) {
				out.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are visited in order, depth first: a title view followed by a name view
			// gives "title\nname\n".
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	public static String texts(Activity activity) {
		// Starting at the decor view takes in everything in the window, the title bar included.
		return texts(activity.getWindow().getDecorView());
	}

	/**
	 * Clears the singletons that the app keeps in static fields, as a new process would: every
	 * static, non-final field of the app's own classes whose type is an object of the app or a
	 * Context, but for the Application itself. A field of its own class's type whose class has a
	 * no-arg constructor gets a new instance instead, as its initializer (an eager singleton such as
	 * SampleHelperChat's) or its first getInstance() would make one.
	 */
	public static void reset() throws Exception {
		// Classes are found by listing compiled files under target/classes relative to the working
		// directory. If that directory is missing, listFiles gives null and only currentTab is
		// reset.
		File root = new File("target/classes/com/ixrelin/aopayun");
		resetUnder(root, "com.ixrelin.aopayun");
		// currentTab is an int, which the field scan skips because it only touches object fields
		// of app types or Context, so it is put back by hand.
		FragmentTabAdapter.currentTab = 0;
	}

	private static void resetUnder(File dir, String pkg) throws Exception {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName();
			if (f.isDirectory()) {
				// A subdirectory is a sub-package, so its name is appended to the package.
				resetUnder(f, pkg + "." + name);
			} else if (name.endsWith(".class") && !name.startsWith("R$") && !name.equals("R.class")) {
				// initialize=false loads the class without running its static initializer. The
				// name drops the six characters of ".class", so Foo$1.class becomes Foo$1.
				Class<?> cls = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false,
						Screens.class.getClassLoader());
				for (Field field : cls.getDeclaredFields()) {
					int mod = field.getModifiers();
					Class<?> type = field.getType();
					// A static Context field in Foo is nulled, a static Foo field in Foo gets a
					// fresh Foo, a static Bar field of an app type in Foo is nulled, and final
					// fields, primitives, library types and the Application are left alone.
					if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)
							&& !android.app.Application.class.isAssignableFrom(type)
							&& (type.getName().startsWith("com.ixrelin.aopayun")
									|| android.content.Context.class.isAssignableFrom(type))) {
						// setAccessible lets private fields be written too.
						field.setAccessible(true);
						// a singleton of its own class gets a new one, as a new process would make
						// (SampleHelperChat makes its one when loaded, never again); anything else is cleared
						field.set(null, type == cls ? newInstanceOrNull(cls) : null);
					}
				}
			}
		}
	}

	private static Object newInstanceOrNull(Class<?> cls) {
		try {
			// Only a no-arg constructor is tried. A class without one, or whose constructor
			// throws, leaves the field null, since InvocationTargetException is a
			// ReflectiveOperationException.
			Constructor<?> constructor = cls.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/** Clicks a view and lets the main looper run what the click posted. */
	public static void click(View view) {
		view.performClick();
		// performClick calls the listener directly; the idle then runs anything the listener
		// posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String lastToast() {
		// ShadowToast keeps the latest toast shown, which may come from an earlier step, so
		// callers that await a server answer use toast() instead.
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * A member known to the server replacement and stored on the device as a past login leaves
	 * it: the next cold start is a logged-in one. Returns the member's kid.
	 */
	public static String loggedIn(AopaServer server, String account, String password) throws Exception {
		// The member is stored as verified, and its kid goes into USER_INFO along with the account
		// as both username and phone.
		String kid = server.store().addMember(account, password, true);
		RuntimeEnvironment.getApplication()
				.getSharedPreferences("com.ixrelin.aopayun.USER_INFO", android.content.Context.MODE_PRIVATE).edit()
				.putString("kid", kid).putString("username", account).putString("phone", account).commit();
		// reset comes after the preferences are written, so the next start builds the app's
		// singletons afresh, as a cold start would.
		reset();
		return kid;
	}

	/** A cold start of a logged-in device: the launcher, then the main screen it opens. */
	public static MainTabActivity mainTab() throws Exception {
		Activity entry = start(AppEntryActivity.class);
		// idleFor(1100) moves the clock far enough for the launcher's delayed step to run before
		// follow looks for what it started. settle then gives the main screen's first requests
		// time to be answered.
		idleFor(1100);
		MainTabActivity main = (MainTabActivity) follow(entry);
		settle(300);
		return main;
	}

	/** A device that has seen the guide: the launcher opens the login screen. */
	public static AppLoginActivity loginScreen() throws Exception {
		// welcome_screen must be false before the launcher starts; this is what sends it to the
		// login screen.
		RuntimeEnvironment.getApplication()
				.getSharedPreferences("com.ixrelin.aopayun.APP_INFO", android.content.Context.MODE_PRIVATE).edit()
				.putBoolean("welcome_screen", false).commit();
		Activity entry = start(AppEntryActivity.class);
		idleFor(1100);
		// The cast fails if the launcher opened any other screen.
		return (AppLoginActivity) follow(entry);
	}

	/** Waits (at most 10 s) until the text is the last toast shown, and returns the last toast. */
	public static String toast(String expected) throws Exception {
		// If the text never shows within 10 s, this still returns the latest toast, so the
		// caller's assertEquals reports what was actually shown.
		waitUntil(() -> expected.equals(lastToast()));
		return lastToast();
	}

	/** Waits (at most 10 s) until some screen has been started, and returns its class name or null. */
	public static String waitStarted(Activity from) throws Exception {
		// peek leaves the intent queued, so a later follow or startedBy still finds it. After a
		// timeout the result is null.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).peekNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Fills in the register screen (account, password, confirmation, agreement box) and presses 注册. */
	public static void register(Activity register, String account, String password, String again, boolean read) {
		((android.widget.EditText) register.findViewById(R.id.register_phone)).setText(account);
		((android.widget.EditText) register.findViewById(R.id.register_pwd)).setText(password);
		((android.widget.EditText) register.findViewById(R.id.register_Confrim_pwd)).setText(again);
		((android.widget.CheckBox) register.findViewById(R.id.isRead)).setChecked(read);
		// All four inputs are set before the click, so the screen's checks see the whole form at
		// once.
		click(register.findViewById(R.id.commit));
	}

	/** The rows of the recommended news grid (the 推荐 tab's FlyShareFragment) of the main screen, in order. */
	public static java.util.List<View> newsRows(MainTabActivity main) {
		com.ixrelin.aopayun.fragment.FragmentMainTabRecommend recommend = (com.ixrelin.aopayun.fragment.FragmentMainTabRecommend) main
				.getSupportFragmentManager().findFragmentById(R.id.main_tab_content);
		View grid = ((com.ixrelin.aopayun.widget.gridview.PullToRefreshStaggeredGridView) recommend.getCurrentFragment()
				.getView().findViewById(R.id.pullToRefreshStaggerdGridView)).getRefreshableView();
		// Rows are taken only from the grid's first child, treated as a column, so each entry is a
		// direct child of that column.
		ViewGroup column = (ViewGroup) ((ViewGroup) grid).getChildAt(0);
		java.util.List<View> rows = new java.util.ArrayList<View>();
		for (int i = 0; i < column.getChildCount(); i++) {
			rows.add(column.getChildAt(i));
		}
		return rows;
	}

	/**
	 * From the "我的" page: 设置, 退出登录, then the login screen with another member's account and
	 * password; returns the main screen that the login opens.
	 */
	public static MainTabActivity logOutAndIn(Activity center, String account, String password) throws Exception {
		// Each step follows the screen the previous click started. If a click starts nothing,
		// follow returns null and the next findViewById throws.
		click(center.findViewById(R.id.my_center_setting));
		Activity settings = follow(center);
		click(settings.findViewById(R.id.logout_btn));
		Activity login = follow(settings);
		((android.widget.EditText) login.findViewById(R.id.login_phone)).setText(account);
		((android.widget.EditText) login.findViewById(R.id.login_pwd)).setText(password);
		click(login.findViewById(R.id.login_next));
		// Logging in waits for a server answer, so waitStarted polls. Asserting the class before
		// follow gives a clear failure instead of a bad cast.
		org.junit.Assert.assertEquals(MainTabActivity.class.getName(), waitStarted(login));
		MainTabActivity main = (MainTabActivity) follow(login);
		settle(300);
		return main;
	}

	/** A logged-in cold start, then the main screen's centre button: the "我的" page. */
	public static MyCenterActivity myCenter() throws Exception {
		MainTabActivity main = mainTab();
		click(main.findViewById(R.id.main_tab_center));
		// The centre button must start MyCenterActivity, or the cast fails.
		return (MyCenterActivity) follow(main);
	}

	/** Flings a pull-to-refresh list to its last row and lets it come to rest, as a user would. */
	public static void scrollToEnd(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		// The last data row is count minus footers minus one. For example, one header, 20 rows and
		// one footer give a count of 22 and a selection of 20, the last row's position counting
		// the header.
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// setSelection alone does not report a scroll state, so the idle state is fed to the
		// list's scroll listener by hand.
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls a pull-to-refresh list to its last row and drags it up past the footer, as a finger would. */
	public static void pullUp(PullToRefreshListView pull) {
		scrollToEnd(pull);
		// Heights fall from 300 to 0, an upward drag of 300 px. The one-second clock advance then
		// runs delayed work that the release posted.
		drag(pull, 300, 280, 270, 200, 100, 0);
		idleFor(1000);
	}

	/** Drags a pull-to-refresh list down from its top past the header and lets go, as a finger would. */
	public static void pullDown(PullToRefreshListView pull) {
		// Heights rise from 10 to 600, a downward drag. Only an idle follows, with no clock
		// advance.
		drag(pull, 10, 30, 40, 200, 400, 600);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger put down on the view at the first height, moved through the others and lifted at the last. */
	public static void drag(View view, float... ys) {
		// All events share the down time t, each move comes 10 ms after the one before, and the
		// lift is at t+100. This keeps the order for up to ten points: six points end their moves
		// at t+50.
		long t = SystemClock.uptimeMillis();
		// Only y changes; x stays at the view's horizontal middle.
		float x = view.getWidth() / 2f;
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, ys[i], 0));
		}
		// The lift repeats the last height, so releasing adds no movement.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
	}

	/**
	 * The rows a list shows (after a layout of 480x1600 px) that hold a view with the given id,
	 * top to bottom; headers and the pull-to-refresh frames are left out when they lack it.
	 */
	public static java.util.List<View> rows(android.widget.ListView list, int idInRow) {
		// A fixed 480x1600 measure and layout makes the list create the children that fit. A list
		// that was never laid out has none, and rows below 1600 px are not returned.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		java.util.List<View> rows = new java.util.ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows without the id, such as headers and pull-to-refresh frames, are dropped.
			if (list.getChildAt(i).findViewById(idInRow) != null) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	/**
	 * Taps the 企业 tab of the main screen and waits for its first list answer (rows, or "none
	 * found").
	 */
	public static FragmentMainCompany companyTab(MainTabActivity main) throws Exception {
		click(main.findViewById(R.id.fragment_group));
		FragmentMainCompany tab = null;
		// The tab's fragment is found by type among those the manager holds, and the last match
		// wins, so the click must have added it.
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentMainCompany) {
				tab = (FragmentMainCompany) f;
			}
		}
		final ListView list = list(tab.getView());
		// The result of waitUntil is not checked; the tab is returned either way.
		waitUntil(() -> !rows(list).isEmpty() || "没有找到您所需要的企业".equals(lastToast()));
		return tab;
	}

	/** The list of a pull-to-refresh list screen (R.id.pull_refresh_list). */
	public static ListView list(View root) {
		return ((com.handmark.pulltorefresh.library.PullToRefreshListView) root.findViewById(R.id.pull_refresh_list))
				.getRefreshableView();
	}

	/** The texts of each row of a list (header views left out), drawn by its adapter. */
	public static List<String> rows(ListView list) {
		Adapter adapter = list.getAdapter();
		// Unwrapping the HeaderViewListAdapter leaves headers and footers out, so index 0 is the
		// first data row.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return rows(adapter, list);
	}

	public static List<String> rows(Adapter adapter, ViewGroup parent) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built afresh by getView with no recycled view, so rows that are off
			// screen are included too, unlike rows(list, id).
			out.add(texts(adapter.getView(i, null, parent)));
		}
		return out;
	}

	/** Taps row i of a list (header views left out) through the click listener its adapter puts on the row. */
	public static void clickRow(ListView list, int i) {
		Adapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// The click goes to a freshly built row, so it only reaches a listener that the adapter
		// sets in getView.
		click(adapter.getView(i, null, list));
	}

	/** The view with this id in the header views of a list (e.g. the 企业 tab's cards, region and sort bar). */
	public static View inHeader(ListView list, int id) {
		// Headers come first in the list's adapter, so positions below getHeaderViewsCount are the
		// headers, each built afresh.
		for (int i = 0; i < list.getHeaderViewsCount(); i++) {
			View found = list.getAdapter().getView(i, null, list).findViewById(id);
			if (found != null) {
				return found;
			}
		}
		throw new AssertionError("no header view " + id);
	}

	/** Clicks a tab of the main screen and returns its page, once the page is added. */
	public static <T extends android.support.v4.app.Fragment> T tab(MainTabActivity main, int radioId, Class<T> cls) {
		click(main.findViewById(radioId));
		// This returns the first fragment of that type, or null if the click added none.
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		return null;
	}

	/** A logged-in cold start, the centre button "我的", then a row of MyCenterActivity: the screen it opens. */
	public static Activity fromMyCenter(int rowId) throws Exception {
		Activity center = myCenter();
		click(center.findViewById(rowId));
		return follow(center);
	}

	/** Clicks what shows this text as the user would: the view itself or its nearest clickable parent (a list row). */
	public static void clickText(View root, String text) {
		// The text must equal a TextView's whole text, and the first match in depth-first order
		// wins.
		View found = withText(root, text);
		// The search climbs parents until one has a click listener, such as a list row around a
		// text. Reaching the top without one throws.
		while (found != null && !found.hasOnClickListeners()) {
			found = found.getParent() instanceof View ? (View) found.getParent() : null;
		}
		if (found == null) {
			throw new AssertionError("nothing clickable shows " + text);
		}
		click(found);
	}

	private static View withText(View view, String text) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View v = withText(((ViewGroup) view).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/**
	 * Cuts the link as a dropped network would: every request meets a port on this machine where
	 * nothing listens, until the server's useAsProxy() points them back at it.
	 */
	public static void offline() throws java.io.IOException {
		// Port 0 takes a free port, which is closed at once, so the recorded port has nothing
		// listening and connections to it are refused. Only the port property changes.
		java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		socket.close();
	}
}
