/*
 * Stand-in for the ShareSDK framework (cn.sharesdk.framework). It does no network work:
 * initialisation is accepted and does nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /**
     * Empty here; in ShareSDK this call initialises sharing for the app.
     */
    public static void initSDK(Context context) {
    }
}
