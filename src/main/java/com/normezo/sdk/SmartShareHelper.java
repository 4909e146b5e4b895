package com.normezo.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The SDK's image fetching for share pages and icons: one Volley queue with an in-memory cache.
 */
final class SmartShareHelper {
	private final RequestQueue queue;
	private final ImageLoader imageLoader;

	SmartShareHelper(Context context) {
		queue = Volley.newRequestQueue(context.getApplicationContext());
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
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

	/** Fetches the image into the cache ahead of use. */
	void loadImage(String url, int maxWidth, int maxHeight) {
		if (url == null) {
			return;
		}
		imageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				NormeZoLogger.innerErrorLog(error);
			}
		}, maxWidth, maxHeight);
	}

	/** Shows the image in the view, with the default image until it arrives or if it fails. */
	void loadImage(String url, int defaultImageId, NormeZoNetworkImageView view) {
		view.setDefaultImageResId(defaultImageId);
		view.setErrorImageResId(defaultImageId);
		view.setImageUrl(url, imageLoader);
	}

	ImageLoader getImageLoader() {
		return imageLoader;
	}

	void release() {
		queue.stop();
	}
}
