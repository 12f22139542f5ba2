/*
 * Two-level image cache for Volley's ImageLoader. Lookups try a process-wide LruCache first, then
 * a file in the image_cache directory, and disk hits are promoted into memory; puts write to both.
 * The memory cache is static, created by the first constructor and shared by every instance.
 */
package com.ixrelin.aopayun.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.ixrelin.aopayun.libs.MApplication;
import com.ixrelin.aopayun.libs.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Volley 的图片缓存：内存 LruCache 在前，应用缓存目录下的文件缓存在后
 */
public class ImageFileCache implements ImageLoader.ImageCache {

	private static final String CACHE_DIR = "image_cache";

	// 所有实例共用一个内存缓存，按字节计，占最大内存的 1/8
	private static LruCache<String, Bitmap> sMemoryCache;

	private File cacheDir;

	public ImageFileCache() {
		if (sMemoryCache == null) {
			// Example: with a 64 MB heap limit the memory cache holds about 8 MB of pixel data.
			int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
			sMemoryCache = new LruCache<String, Bitmap>(maxSize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Entries are weighed in bytes (row bytes times height), the same unit as
					// maxSize.
					return value.getRowBytes() * value.getHeight();
				}
			};
		}
		cacheDir = new File(MApplication.getInstance().getCacheDir(), CACHE_DIR);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	private File getFile(String key) {
		// The file name comes from MD5.getMD5(key), so the same key always maps to the same file.
		return new File(cacheDir, MD5.getMD5(key));
	}

	@Override
	public Bitmap getBitmap(String key) {
		Bitmap bitmap = sMemoryCache.get(key);
		if (bitmap != null) {
			return bitmap;
		}
		File file = getFile(key);
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				sMemoryCache.put(key, bitmap);
			}
		}
		return bitmap;
	}

	@Override
	public void putBitmap(String key, Bitmap bitmap) {
		// Memory is filled before the disk write, so a failed write still leaves the bitmap cached
		// in memory.
		sMemoryCache.put(key, bitmap);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(getFile(key));
			// 有透明通道的存 PNG，其余存 JPEG
			bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
