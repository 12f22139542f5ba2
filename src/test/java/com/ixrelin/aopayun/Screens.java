package com.ixrelin.aopayun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrelin.aopayun.adapter.FragmentTabAdapter;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import aopaserver.AopaServer;

/** Helpers the tests share: drive the main looper, follow started screens, read texts, reset singletons. */
public final class Screens {

	private Screens() {
	}

	/** Runs the main looper, with short sleeps, until the condition holds (at most 10 s). */
	public static boolean waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Lets background answers arrive for a while, running the main looper meanwhile. */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Runs the main looper's clock forward, as time passing on a device. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		intent.setClassName("com.ixrelin.aopayun", cls.getName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The next screen that this one started, or null. */
	public static Intent startedBy(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Starts the screen that this one started, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) throws ClassNotFoundException {
		Intent intent = startedBy(from);
		if (intent == null) {
			return null;
		}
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
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/**
	 * Clears the singletons that the app keeps in static fields, as a new process would: every
	 * static, non-final field of the app's own classes whose type is an object of the app or a
	 * Context, but for the Application itself.
	 */
	public static void reset() throws Exception {
		File root = new File("target/classes/com/ixrelin/aopayun");
		resetUnder(root, "com.ixrelin.aopayun");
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
				resetUnder(f, pkg + "." + name);
			} else if (name.endsWith(".class") && !name.startsWith("R$") && !name.equals("R.class")) {
				Class<?> cls = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false,
						Screens.class.getClassLoader());
				for (Field field : cls.getDeclaredFields()) {
					int mod = field.getModifiers();
					Class<?> type = field.getType();
					if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)
							&& !android.app.Application.class.isAssignableFrom(type)
							&& (type.getName().startsWith("com.ixrelin.aopayun")
									|| android.content.Context.class.isAssignableFrom(type))) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		}
	}

	/** Clicks a view and lets the main looper run what the click posted. */
	public static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * A member known to the server replacement and stored on the device as a past login leaves
	 * it: the next cold start is a logged-in one. Returns the member's kid.
	 */
	public static String loggedIn(AopaServer server, String account, String password) throws Exception {
		String kid = server.store().addMember(account, password, true);
		RuntimeEnvironment.getApplication()
				.getSharedPreferences("com.ixrelin.aopayun.USER_INFO", android.content.Context.MODE_PRIVATE).edit()
				.putString("kid", kid).putString("username", account).putString("phone", account).commit();
		reset();
		return kid;
	}

	/** A cold start of a logged-in device: the launcher, then the main screen it opens. */
	public static MainTabActivity mainTab() throws Exception {
		Activity entry = start(AppEntryActivity.class);
		idleFor(1100);
		MainTabActivity main = (MainTabActivity) follow(entry);
		settle(300);
		return main;
	}

	/** A logged-in cold start, the centre button "我的", then a row of MyCenterActivity: the screen it opens. */
	public static Activity fromMyCenter(int rowId) throws Exception {
		MainTabActivity main = mainTab();
		click(main.findViewById(R.id.main_tab_center));
		Activity center = follow(main);
		click(center.findViewById(rowId));
		return follow(center);
	}

	/** Clicks what shows this text as the user would: the view itself or its nearest clickable parent (a list row). */
	public static void clickText(View root, String text) {
		View found = withText(root, text);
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
}
