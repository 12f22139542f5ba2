/*
 * Collects a topic title, body text and any number of picked images, then hands them with the
 * "gid" extra to ChatManager.sendMessage. The add-image button launches the system content picker.
 * Each returned image is decoded into a Bitmap in onActivityResult and appended to the images
 * list, which send later passes on as it stands. Sending is blocked until both trimmed fields are
 * non-empty, and the screen closes only when the server reply carries status 100.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MJSONCallBack;
import com.ixrelin.aopayun.manager.ChatManager;
import com.ixrelin.aopayun.utils.photo.ImageItem;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 发布话题：标题、内容和可选的图片，发到 "gid" 部落
 */
public class ChatInputActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code that lets onActivityResult tell the picker's result apart from any other
	 * result.
	 */
	private static final int REQUEST_CODE_IMAGE = 301;

	private EditText mTitleEdit;
	private EditText mContentEdit;
	private TextView mImageCount;
	private String gid;
	/**
	 * Grows by one item per successful pick and is never cleared here, so picking the same image
	 * twice sends it twice.
	 */
	private ArrayList<ImageItem> images = new ArrayList<ImageItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_chat_input);
		hideRightIcon();
		setTitleText("发布话题");
		gid = getIntent().getStringExtra("gid");
		mTitleEdit = (EditText) findViewById(R.id.chat_title);
		mContentEdit = (EditText) findViewById(R.id.chat_content);
		mImageCount = (TextView) findViewById(R.id.chat_image_count);
		findViewById(R.id.chat_add_image).setOnClickListener(this);
		findViewById(R.id.chat_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.chat_add_image:
			// Generic content picker limited to image MIME types; the chosen item comes back as a
			// content Uri in the result's data.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_CODE_IMAGE);
			break;
		case R.id.chat_send:
			send();
			break;
		}
	}

	private void send() {
		String title = mTitleEdit.getText().toString().trim();
		String content = mContentEdit.getText().toString().trim();
		// Trimming first means input made only of whitespace counts as empty.
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
			showToastMessage("请填写标题和内容");
			return;
		}
		showAuthProgressDialog();
		ChatManager.getInstence(this).sendMessage(gid, title, content, images,
				new MJSONCallBack() {
					@Override
					public void success(JSONObject res) {
						// Only status 100 counts as success. Any other status shows the server's
						// message, or the fallback text when the reply has no message field.
						if (res.optInt("status") == 100) {
							showToastMessage("发布成功");
							finish();
						} else {
							showToastMessage(res.optString("message", "发布失败"));
						}
					}

					@Override
					public void faild(String errorMessage) {
						showToastMessage("发布失败");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, a cancelled pick and a result with no data.
		if (requestCode != REQUEST_CODE_IMAGE || resultCode != RESULT_OK || data == null) {
			return;
		}
		Uri uri = data.getData();
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			// Decodes the full-size image; a null Bitmap means the stream could not be decoded as
			// an image.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null) {
				showToastMessage("图片无法打开");
				return;
			}
			ImageItem item = new ImageItem();
			item.setBitmap(bitmap);
			// Both paths hold the Uri text rather than a file system path.
			item.setImagePath(uri.toString());
			item.setThumbnailPath(uri.toString());
			images.add(item);
			mImageCount.setText("已选" + images.size() + "张图片");
		} catch (Exception e) {
			showToastMessage("图片无法打开");
		}
	}
}
