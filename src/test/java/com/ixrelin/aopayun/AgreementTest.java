/*
 * Walks from the login screen through register to the agreement screen. It checks the text the web
 * view was given and that the title's back icon closes the screen.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class AgreementTest extends AppTestBase {

	@Test
	public void registerScreenOpensTheAgreement() throws Exception {
		Activity login = Screens.loginScreen();
		Screens.click(login.findViewById(R.id.register));
		Activity register = Screens.follow(login);
		Screens.click(register.findViewById(R.id.agreement));
		Activity agreement = Screens.follow(register);
		assertTrue(agreement instanceof AgreementActivity);

		assertTrue(Screens.texts(agreement).contains("《AOPA云平台》协议"));
		// The agreement reaches the web view as a data string, so the shadow's last loadData call
		// holds the page text and its MIME type.
		ShadowWebView.LoadData page = shadowOf((WebView) agreement.findViewById(R.id.minibrowser)).getLastLoadData();
		assertTrue(page.data.contains("AOPA云 用户协议"));
		assertTrue(page.data.contains("10. 诉讼。"));
		assertEquals("text/html; charset=UTF-8", page.mimeType);

		Screens.click(agreement.findViewById(R.id.base_title_icon_left));
		assertTrue(agreement.isFinishing());
	}
}
