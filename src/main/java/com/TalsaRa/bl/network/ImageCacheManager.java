package com.TalsaRa.bl.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The app-wide image loader: Volley's ImageLoader on the shared request queue, with an in-memory
 * bitmap cache of an eighth of the heap. Created on first use, after VolleyRequestManager.init.
 */
public class ImageCacheManager {

	private static ImageCacheManager instance;
	private final ImageLoader imageLoader;

	private ImageCacheManager() {
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
				(int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		imageLoader = new ImageLoader(VolleyRequestManager.getRequestQueue(), new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static synchronized ImageCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
