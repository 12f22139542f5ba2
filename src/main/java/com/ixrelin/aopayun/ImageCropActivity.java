/*
 * Decodes the image file named by the "path" extra, cuts the largest centred square out of it and
 * shows that square. Tapping the right title icon writes the square as a JPEG into the temporary
 * images folder. It then returns the file's absolute path to the caller under "image" with
 * RESULT_OK.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：把 "path" 的图片裁成正方形，保存后以 "image" 返回其路径
 */
public class ImageCropActivity extends BaseActivity {

	private Bitmap mCropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_image_crop);
		setTitleText("裁剪图片");
		Bitmap source = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		if (source == null) {
			showToastMessage("图片无法打开");
			finish();
			return;
		}
		// The square's side is the shorter edge, and the square is centred on the longer one. For
		// example, a 400×300 image gives side 300, x offset (400-300)/2 = 50 and y offset 0.
		int side = Math.min(source.getWidth(), source.getHeight());
		mCropped = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
				(source.getHeight() - side) / 2, side, side);
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(mCropped);
		mBaseTitleIconRight.setImageResource(R.drawable.user_info_update_btn);
		mBaseTitleIconRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndReturn();
			}
		});
	}

	private void saveAndReturn() {
		File dir = new File(Constants.Path.PATH_IMAGES_TEMP);
		dir.mkdirs();
		// A millisecond timestamp in the name keeps successive crops from overwriting one another.
		File file = new File(dir, "crop" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			mCropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			showToastMessage("保存失败");
			return;
		}
		Intent data = new Intent();
		data.putExtra("image", file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}
}
