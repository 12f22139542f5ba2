/*
 * Edits a single text value. It reads the "title" and "content" extras, pre-fills the box with
 * content, and the right title button returns the edited text as "content" on the launching intent
 * with RESULT_OK.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixrelin.aopayun.libs.BaseActivity;

/**
 * SingleInputActivity
 */
public class SingleInputActivity extends BaseActivity implements View.OnClickListener {
    /**
     * initVar overwrites both with the intent extras, which may be null; TextUtils.isEmpty accepts
     * null.
     */
    private String title = "";
    private String content = "";

    private EditText mContent;

    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_single_input_layout);

        // initVar must run first, because initView and initTitle read title and content.
        initVar();
        initView();
        initTitle();
    }

    private void initTitle() {
        mTitle = (TextView) findViewById(R.id.base_title_text);
        // With no title passed in, the default "修改信息" is shown.
        mTitle.setText(TextUtils.isEmpty(title) ? "修改信息" : title);
        ImageButton submit = (ImageButton) findViewById(R.id.base_title_icon_right);
        submit.setImageResource(R.drawable.user_info_update_btn);
        submit.setOnClickListener(this);
    }

    private void initVar() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
    }

    private void initView() {
        mContent = (EditText) findViewById(R.id.content);
        if (!TextUtils.isEmpty(content)) {
            mContent.setText(content);
            // Puts the cursor after the pre-filled text.
            mContent.setSelection(content.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_title_icon_right:
                // The launch intent is reused, so any other extras it carried go back with the
                // result.
                Intent intent = getIntent();
                intent.putExtra("content", mContent.getText().toString());
                setResult(RESULT_OK, intent);
                // Leaving any other way, such as with back, sets no result, so the caller gets
                // RESULT_CANCELED.
                finish();
                return;
        }
    }
}
