/*
 * Turns a Bitmap into upload data: either one unwrapped Base64 string of a quality-90 JPEG, or
 * JPEG bytes squeezed under a kilobyte limit by compressToLimit, which ImageCompressUtil also
 * calls.
 */
package com.ixrelin.aopayun.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap 转换工具
 */
public class BitmapUtils {

	/**
	 * Bitmap 压成 JPEG 后转 Base64 字符串（不换行），用于上传
	 */
	public static String bitmapToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Bitmap 压成 JPEG 字节，逐步降低质量直到不超过 limit kb
	 *
	 * @param recycle 压缩后是否回收 bitmap
	 */
	public static byte[] compressBmpToByteArray(Bitmap bitmap, int limit, boolean recycle) {
		byte[] bytes = compressToLimit(bitmap, 100, limit);
		if (recycle) {
			// Recycling happens after the bytes are copied out; when recycle is true the caller
			// must not draw or reuse the bitmap afterwards.
			bitmap.recycle();
		}
		return bytes;
	}

	/**
	 * 从 quality 起压成 JPEG，每次降 10，直到不超过 limit kb（最低 10）
	 */
	static byte[] compressToLimit(Bitmap bitmap, int quality, int limit) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Size uses integer division, so 100.9 KB still counts as 100. Starting from 100, the
		// quality steps 100, 90, ... 10, and the last try is returned even if it is still over the
		// limit.
		while (baos.size() / 1024 > limit && quality > 10) {
			quality -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos.toByteArray();
	}
}
