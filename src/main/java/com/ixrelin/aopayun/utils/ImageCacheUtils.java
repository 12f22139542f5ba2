/*
 * Supplies one shared Volley ImageLoader.ImageCache backed by an in-memory LRU bitmap cache.
 * getInstance lazily creates the single holder, and getImageCache lazily builds the cache plus an
 * adapter forwarding Volley's puts and gets to it.
 */
package com.ixrelin.aopayun.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class ImageCacheUtils {


    private static ImageCacheUtils mImageCacheUtils;
    LruCache<String, Bitmap> mLruCache;
    private ImageLoader.ImageCache imageCache;

    public static ImageCacheUtils getInstance(){

        if (mImageCacheUtils==null) {
            mImageCacheUtils = new ImageCacheUtils();
        }
        return mImageCacheUtils;
    }

    public ImageLoader.ImageCache getImageCache(){

        // Both are rebuilt only when either is missing, so later calls return the same adapter and
        // keep the cached bitmaps.
        if (mLruCache==null||imageCache==null) {
            // sizeOf counts each bitmap's bytes, so the cache keeps up to 2 MB of bitmaps.
            mLruCache = new LruCache<String, Bitmap>(2 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // For example, a 100x100 ARGB_8888 bitmap has 400 row bytes and counts as
                    // 40,000 toward the limit.
                    return value.getRowBytes() * value.getHeight();
                }
            };
            imageCache = new ImageLoader.ImageCache() {
                @Override
                public void putBitmap(String key, Bitmap value) {
                    mLruCache.put(key, value);
                }

                @Override
                public Bitmap getBitmap(String key) {
                    // Returns null when the key was never stored or has been evicted.
                    return mLruCache.get(key);
                }
            };
        }
        return imageCache;

    }
}
