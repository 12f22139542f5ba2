/*
 * Builds paths under the app's cache directory. getCopPicPath creates the cop_pic folder on first
 * use and returns an absolute path named by imageId, without creating the file itself.
 */
package com.ixrelin.aopayun.utils;

import com.ixrelin.aopayun.libs.MApplication;

import java.io.File;

/**
 * 文件路径工具
 */
public class FileUtils {

	// 压缩图片存放的目录名（在应用缓存目录下）
	private static final String COP_PIC_DIR = "cop_pic";

	public static String getName(File file) {
		return file.getName();
	}

	/**
	 * 图片压缩后的保存路径
	 */
	public static String getCopPicPath(String imageId) {
		File dir = new File(MApplication.getInstance().getCacheDir(), COP_PIC_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, imageId).getAbsolutePath();
	}
}
