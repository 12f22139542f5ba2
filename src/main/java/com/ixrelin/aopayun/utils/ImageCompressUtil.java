/*
 * Shrinks an image file for upload in two passes. A bounds-only decode picks a power-of-two sample
 * size so the long side ends at most 800 px. BitmapUtils.compressToLimit then lowers JPEG quality
 * from 90 until the bytes fit 100 KB, and the result is written to destPath.
 */
package com.ixrelin.aopayun.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片
 */
public class ImageCompressUtil {

	// 压缩后最长边不超过的像素
	private static final int MAX_SIDE = 800;
	// 压缩后大小上限（kb）
	private static final int MAX_SIZE_KB = 100;

	/**
	 * 把 srcPath 的图片缩小并压成 JPEG 写到 destPath
	 *
	 * @return 写好的文件，失败时返回 null
	 */
	public static File compressImage(String srcPath, String destPath) {
		// 先只读尺寸，算出采样率
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// Example: a 3000x2000 image tries 3000/1 = 3000, then 3000/2 = 1500, then 3000/4 = 750,
		// so sampleSize ends at 4 and decodes to 750x500.
		while (longSide / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		// A missing or undecodable source returns null before anything is written.
		if (bitmap == null) {
			return null;
		}

		// 再降低质量直到不超过上限
		byte[] bytes = BitmapUtils.compressToLimit(bitmap, 90, MAX_SIZE_KB);
		bitmap.recycle();

		File destFile = new File(destPath);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(destFile);
			fos.write(bytes);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return destFile;
	}
}
