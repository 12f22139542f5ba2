/*
 * Robolectric tests that drive the profile-editing screen (UserPerfectInfoActivity) through its
 * dialogs, wheel popups and activity results. After each edit they check two places: the member
 * map in the in-process test server's store, and the local User. setUp logs in before every test,
 * and that account's key ties the two sides together. Saves are answered after the click returns,
 * so every check first polls with Screens.waitUntil. The scenarios cover the avatar from the
 * gallery and from the camera with a crop, text and picker fields kept across a reset, the
 * leap-day wheel, recreation while the camera is open, and two saves in flight at once.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrelin.aopayun.model.User;
import com.ixrelin.aopayun.widget.WheelView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** 修改个人信息 (UserPerfectInfoActivity), opened from the personal centre. */
public class UserPerfectInfoTest extends AppTestBase {

	/**
	 * Account key returned by Screens.loggedIn; the tests use it to look up this user's record
	 * with server.store().member(kid).
	 */
	private String kid;

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every test starts logged in as this account.
		kid = Screens.loggedIn(server, "13800000001", "secret1");
	}

	@Test
	public void avatarFromGalleryThenCameraIsUploadedAndShown() throws Exception {
		final Activity info = Screens.fromMyCenter(R.id.my_center_info);
		// The same map is read again after each change, so the assertions rely on it showing later
		// server updates.
		final Map<String, Object> member = server.store().member(kid);

		Screens.click(info.findViewById(R.id.ll_image));
		clickIn(ShadowDialog.getLatestDialog(), "从手机相册选取");
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// Writes a real JPEG to the file the activity named in EXTRA_OUTPUT, as the gallery app
		// would.
		writeJpeg(pick.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The result Intent is empty, so the activity has to read the image from its own
		// EXTRA_OUTPUT file, not from the result data.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		// Waits until the server has recorded an avatar and the local User holds a decoded bitmap.
		assertTrue(Screens.waitUntil(() -> !"".equals(member.get("avatar")) && user().mBitmap != null));
		final String first = (String) member.get("avatar");
		// A non-empty stored file proves the image bytes were uploaded, not just a name.
		assertTrue(server.store().file(first).length > 0);
		assertEquals(first, user().avatar);
		// assertSame: the head ImageView must show the very Bitmap held by the User, not a copy
		// decoded separately.
		assertSame(user().mBitmap, headBitmap(info));

		Screens.click(info.findViewById(R.id.ll_image));
		clickIn(ShadowDialog.getLatestDialog(), "拍照");
		IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(photo);
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		// A camera result must lead on to a crop request on the same photo Uri before anything is
		// uploaded.
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getData());
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// Passes only once both the server and the local User have moved off the first avatar.
		assertTrue(Screens.waitUntil(() -> !first.equals(member.get("avatar")) && !first.equals(user().avatar)));
		assertEquals(member.get("avatar"), user().avatar);
		assertSame(user().mBitmap, headBitmap(info));
	}

	@Test
	public void nicknameGenderBirthdayAndAddressAreSavedAndKept() throws Exception {
		Activity info = Screens.fromMyCenter(R.id.my_center_info);
		final Map<String, Object> member = server.store().member(kid);

		Screens.click(info.findViewById(R.id.ll_name));
		Activity input = Screens.follow(info);
		((EditText) input.findViewById(R.id.content)).setText("云中飞");
		Screens.click(input.findViewById(R.id.base_title_icon_right));
		assertTrue(input.isFinishing());
		// receiveResult finds the request code by matching this Intent to the one started, so it
		// must name the same SingleInputActivity component.
		shadowOf(info).receiveResult(new Intent(info, SingleInputActivity.class), shadowOf(input).getResultCode(),
				shadowOf(input).getResultIntent());
		assertTrue(Screens.waitUntil(() -> "云中飞".equals(user().username)));
		assertEquals("云中飞", member.get("username"));
		assertEquals("云中飞", text(info, R.id.username));

		Screens.click(info.findViewById(R.id.ll_gender));
		clickIn(ShadowDialog.getLatestDialog(), "女");
		// Choosing 女 is stored as gender code 2, as the following assertions show.
		assertTrue(Screens.waitUntil(() -> user().gender == 2));
		assertEquals(2, member.get("gender"));
		assertEquals("女", text(info, R.id.gender));

		Screens.click(info.findViewById(R.id.ll_birthday));
		PopupWindow date = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View dates = date.getContentView();
		((WheelView) dates.findViewById(R.id.year)).setCurrentItem(1985 - 1894);
		((WheelView) dates.findViewById(R.id.month)).setCurrentItem(4);
		((WheelView) dates.findViewById(R.id.day)).setCurrentItem(19);
		// Wheel indices are zero-based. The year wheel starts at 1894, so index 1985-1894=91 is
		// 1985; month index 4 is May and day index 19 is the 20th. OK must therefore save
		// 1985-05-20.
		Screens.click(dates.findViewById(R.id.ok));
		assertTrue(Screens.waitUntil(() -> "1985-05-20".equals(user().birth_date)));
		assertEquals("1985-05-20", member.get("birth_date"));

		Screens.click(info.findViewById(R.id.ll_address));
		Dialog address = ShadowDialog.getLatestDialog();
		((WheelView) address.findViewById(R.id.dialog_address_province)).setCurrentItem(3);
		((WheelView) address.findViewById(R.id.dialog_address_city)).setCurrentItem(1);
		((WheelView) address.findViewById(R.id.dialog_address_district)).setCurrentItem(2);
		// Indices 3, 1 and 2 pick 广东省, 深圳市 and 南山区, which ties the test to the order of the
		// address data.
		Screens.click(address.findViewById(R.id.dialog_address_ok));
		assertTrue(Screens.waitUntil(() -> "南山区".equals(user().county)));
		assertEquals("广东省 深圳市 南山区", text(info, R.id.address));
		assertArrayEquals(new Object[] { "广东省", "深圳市", "南山区" },
				new Object[] { member.get("province"), member.get("city"), member.get("county") });

		// kept on the device: a new process reads them back
		Screens.reset();
		// After Screens.reset, user() must rebuild these values from what was stored on the
		// device.
		User stored = user();
		assertEquals("云中飞", stored.username);
		assertEquals(2, stored.gender);
		assertEquals("1985-05-20", stored.birth_date);
		// getAddress joins province, city and county with single spaces.
		assertEquals("广东省 深圳市 南山区", stored.getAddress());

		Screens.click(info.findViewById(R.id.ll_verify));
		// The verify row only starts UserVerifyActivity; no result is fed back.
		assertEquals(UserVerifyActivity.class.getName(), Screens.startedBy(info).getComponent().getClassName());
	}

	@Test
	public void birthdayInALeapYearOffersTheTwentyNinthOfFebruary() throws Exception {
		Activity info = Screens.fromMyCenter(R.id.my_center_info);
		final Map<String, Object> member = server.store().member(kid);

		Screens.click(info.findViewById(R.id.ll_birthday));
		View dates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		WheelView day = (WheelView) dates.findViewById(R.id.day);
		((WheelView) dates.findViewById(R.id.year)).setCurrentItem(1968 - 1894);
		((WheelView) dates.findViewById(R.id.month)).setCurrentItem(1);
		// 1968-1894=74 selects 1968 and month index 1 is February, so the day wheel must now offer
		// 29 days. Index 28 is the 29th.
		assertEquals(29, day.getViewAdapter().getItemsCount());
		day.setCurrentItem(28);
		Screens.click(dates.findViewById(R.id.ok));
		assertTrue(Screens.waitUntil(() -> "1968-02-29".equals(member.get("birth_date"))));
		assertEquals("1968-02-29", text(info, R.id.birthday));
	}

	private static void clickIn(Dialog dialog, String text) {
		// Fails at once if the latest dialog is not showing, so a stale dialog from an earlier
		// step cannot be clicked by mistake.
		assertTrue(dialog.isShowing());
		Screens.clickText(dialog.getWindow().getDecorView(), text);
	}

	private static User user() {
		// Fetched again on every call, so each waitUntil poll sees the current values.
		return User.defaultUser(RuntimeEnvironment.getApplication());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static android.graphics.Bitmap headBitmap(Activity info) {
		// Throws ClassCastException if the head icon holds anything other than a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) info.findViewById(R.id.head_icon)).getDrawable()).getBitmap();
	}

	/** What the gallery or camera app leaves in the EXTRA_OUTPUT file: a real JPEG. */
	private static void writeJpeg(Uri uri) throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				// A gradient, so the JPEG has varied content: red is x*4 and green is y*4 (at most
				// 252, so each fits its byte), and blue is fixed. For example x=10, y=20 gives
				// 0x285080.
				img.setRGB(x, y, (x * 4) << 16 | (y * 4) << 8 | 0x80);
			}
		}
		File file = new File(uri.getPath());
		// ImageIO.write needs the parent directory; the || only tries mkdirs when it is not
		// already there.
		assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
		ImageIO.write(img, "jpg", file);
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasRecreatedGoesToTheCrop() throws Exception {
		// setup() takes the activity through create, start and resume directly, without going
		// through the personal centre.
		ActivityController<UserPerfectInfoActivity> controller = Robolectric.buildActivity(UserPerfectInfoActivity.class)
				.setup();
		Screens.click(controller.get().findViewById(R.id.ll_image));
		clickIn(ShadowDialog.getLatestDialog(), "拍照");
		IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(photo);
		// the system recreates the screen while the camera app is in front
		controller.recreate();
		// After recreate() get() returns the new instance. It must still know the photo Uri to
		// send it on to the crop, as the assertions below check.
		Activity info = controller.get();
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getData());
	}

	@Test
	public void addressThenGenderBeforeEitherAnswerSavesEachInItsOwnField() throws Exception {
		Activity info = Screens.fromMyCenter(R.id.my_center_info);
		// the server answers neither change until both are sent
		synchronized (server.store()) {
			Screens.click(info.findViewById(R.id.ll_address));
			Dialog address = ShadowDialog.getLatestDialog();
			((WheelView) address.findViewById(R.id.dialog_address_province)).setCurrentItem(3);
			((WheelView) address.findViewById(R.id.dialog_address_city)).setCurrentItem(1);
			((WheelView) address.findViewById(R.id.dialog_address_district)).setCurrentItem(2);
			Screens.click(address.findViewById(R.id.dialog_address_ok));
			Screens.click(info.findViewById(R.id.ll_gender));
			clickIn(ShadowDialog.getLatestDialog(), "女");
		}
		// Each answer must update only its own field; neither may overwrite the other with an
		// older value.
		assertTrue(Screens.waitUntil(() -> "南山区".equals(user().county) && user().gender == 2));
		assertEquals("广东省 深圳市 南山区", user().getAddress());
	}
}
