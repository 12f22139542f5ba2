/*
 * Opens web content in BrowserActivity: each public load method builds a URL string and passes it
 * to startBrowser, which puts it in the intent extras under "url", starts the activity and sets a
 * slide transition.
 */
package com.ixrelin.aopayun.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixrelin.aopayun.BrowserActivity;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.libs.BaseManager;
import com.ixrelin.aopayun.libs.MLog;

public class BrowserManager extends BaseManager {

    private Context context;

    public BrowserManager(Context c) {
        super(c);
        this.context = c;
        MLog.v("[BrowserManager] constructed");
    }

    public void loadpage( String page ) {
        String url = "file:///android_asset/webview/" + page + ".html";
        startBrowser(url);
    }

    public void loadpage( int resid ) {
        // resid must name a string resource.
        String url = context.getString(resid);
        startBrowser(url);
    }

    public void loadurl( String url ) {
        startBrowser(url);
    }

    private void startBrowser(String url) {
        Bundle data = new Bundle();
        data.putString("url", url);
        Intent newBrowser = new Intent(getContext(), BrowserActivity.class);
        newBrowser.putExtras(data);
        // The cast below throws ClassCastException unless getContext() is an Activity.
        getContext().startActivity(newBrowser);
        ((Activity) getContext()).overridePendingTransition(
                R.anim.push_right_in, R.anim.push_right_out);// 抽屉效果
    }
}
