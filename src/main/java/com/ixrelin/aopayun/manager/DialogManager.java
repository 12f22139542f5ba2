/*
 * Builds alert, confirm and button-less dialogs through one private builder, and also a spinner
 * progress dialog. The public helpers differ only in which button string ids they pass, where 0
 * means no button, and in using an empty title for the centered variants.
 */
package com.ixrelin.aopayun.manager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.libs.BaseManager;
import com.ixrelin.aopayun.libs.MLog;

public class DialogManager extends BaseManager {

    public DialogManager(Context c) {
        super(c);
    }

    @SuppressLint("NewApi")
    private void simpleDialog(String dTitle, String dContent
            , int positiveId, int negativeId
            , DialogInterface.OnClickListener positiveListener
            , DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder dialogBuilder;
        // On Honeycomb and later the dark Holo theme is applied, and older systems get the
        // builder's default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialogBuilder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK);
            MLog.v("dialog theme2");
        } else {
            dialogBuilder = new AlertDialog.Builder(getContext());
        }
        dialogBuilder.setTitle(dTitle);
        dialogBuilder.setMessage(dContent);
        // Cancelability depends on order. A negative button alone makes the dialog non-cancelable,
        // but a positive button set afterwards makes it cancelable again, so confirm dialogs can
        // be dismissed with back. With neither button, the builder's default applies.
        if(negativeId != 0){
            dialogBuilder.setCancelable(false);
            dialogBuilder.setNegativeButton(negativeId, negativeListener);
        }
        if(positiveId != 0){
            dialogBuilder.setCancelable(true);
            dialogBuilder.setPositiveButton(positiveId, positiveListener);
            // Cancelling runs this listener instead of either button's listener, so a dismissed
            // dialog reports nothing to the caller.
            dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                }
            });
        }
        dialogBuilder.create().show();
    }

    public void simpleAlert( String dTitle, String dContent
            , DialogInterface.OnClickListener listener) {
        simpleDialog(dTitle, dContent, R.string.dialog_ok, 0, listener, null);
    }
    /** 中心提示 */
    public void simpleAlert( String dContent
            , DialogInterface.OnClickListener listener) {
        simpleDialog("", dContent, R.string.dialog_ok, 0, listener, null);
    }

    public void simpleConfirm( String dTitle, String dContent, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        simpleDialog(dTitle, dContent, R.string.dialog_ok, R.string.dialog_cancel, positiveListener, negativeListener);
    }

    /** 中心提示 */
    public void simpleConfirm( String dContent, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        simpleDialog("", dContent, R.string.dialog_ok, R.string.dialog_cancel, positiveListener, negativeListener);
    }

    public void simplePrevent( String dTitle, String dContent ) {
        // With both ids 0, no buttons are added.
        simpleDialog(dTitle, dContent, 0, 0, null, null);
    }
    /** 中心提示, 无任何按钮 */
    public void simplePrevent( String dContent) {
        simpleDialog("", dContent, 0, 0, null, null);
    }

    /**
     * Returns the dialog without showing it. The caller must call show and later dismiss, since
     * the dialog cannot be cancelled by back or by an outside touch.
     */
    public ProgressDialog simpleProgress(String dContent) {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(dContent);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

}
