/*
 * Shows a bottom-anchored, dimmed dialog that asks the user to choose how to upload weight,
 * reporting the choice through a DialogFactory.OnWhichListener. Tapping the body image reports 1,
 * the foot image 2, and the confirm button 0; each of these then closes the dialog, while cancel
 * closes it without a callback. Each showView call builds a new Dialog and sizes its window to the
 * full screen width.
 */
package com.ixrelin.aopayun.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.utils.DisplayUtils;

public class UpLoadWeightView {

    private Context mContext;
    private Dialog builder;

    public UpLoadWeightView(Context context) {
        mContext = context;
    }

    private ImageView body;
    private ImageView foot;

    /**
     * The listener must not be null, since every choice except cancel calls it.
     */
    public void showView(final DialogFactory.OnWhichListener listen) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_view_upload_weight, null);
        builder = new Dialog(mContext, R.style.Translucent_NoTitle_dialog);
        // The dialog is shown before its content and window are configured; the window settings
        // below are applied to the already-showing window.
        builder.show();
        builder.setContentView(view);
        // Outside taps are ignored, but the dialog keeps the default cancelable state, so the back
        // key can still close it with no callback.
        builder.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
        Window window = builder.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setWindowAnimations(R.style.window_anim); // 添加窗口动画

        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView btnSubmit = (TextView) view.findViewById(R.id.btn_true);

        body = (ImageView) view.findViewById(R.id.upload_body);
        foot = (ImageView) view.findViewById(R.id.upload_foot);

        body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listen.onConfirmClick(1);
                builder.dismiss();
            }
        });

        foot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listen.onConfirmClick(2);
                builder.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm reports 0, separate from the image choices 1 and 2.
                listen.onConfirmClick(0);
                builder.dismiss();

            }
        });

        // Setting the width last stretches the bottom dialog across the whole screen while its
        // height follows the content.
        WindowManager.LayoutParams lp = builder.getWindow().getAttributes();
        lp.width = DisplayUtils.getScreenWidth(mContext); // 设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        builder.getWindow().setAttributes(lp);
    }
}
