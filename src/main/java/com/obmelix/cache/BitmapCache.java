/*
 * Single process-wide memory cache that Volley's ImageLoader reads and fills by URL. Entries are
 * weighed by bitmap byte count, and the least recently used ones are evicted once the total would
 * pass one eighth of the heap limit.
 */
package com.obmelix.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley ImageLoader 的内存图片缓存：LRU，最多占可用内存的 1/8
 */
public class BitmapCache implements ImageLoader.ImageCache {
	private static BitmapCache sInstance;
	private LruCache<String, Bitmap> mCache;

	private BitmapCache() {
		// The budget is in bytes to match sizeOf; a 256 MB heap limit gives 32 MB.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	public static synchronized BitmapCache getInstance() {
		if (sInstance == null) {
			sInstance = new BitmapCache();
		}
		return sInstance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
