package com.ixrelin.aopayun.libs;

import java.io.File;

/**
 * 常量
 */
public class Constants {

	/**
	 * 本地文件路径（位于应用的存储目录下）
	 */
	public static class Path {
		// 图片目录
		public static final String PATH_IMAGES = MSystem.getStoragePath(MApplication.getInstance())
				+ File.separator + "images";
		// 临时图片目录（拍照、裁剪）
		public static final String PATH_IMAGES_TEMP = PATH_IMAGES + File.separator + "temp";
	}
}
