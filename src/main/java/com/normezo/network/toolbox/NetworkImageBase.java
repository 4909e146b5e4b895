/*
 * Binds a URL and a Volley ImageLoader to an ImageView. setImageUrl and each layout pass call
 * loadImageIfNecessary, which starts, keeps or cancels the request held in imageContainer. Its
 * listener shows the bitmap, the default image or the error image. Detaching cancels the request
 * and clears the bitmap, and anything thrown while loading falls back to the default image.
 */
package com.normezo.network.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * An ImageView that shows the image at a URL through Volley's ImageLoader, with a default image
 * until it arrives and an error image if it fails. Loading happens on layout, so a subclass can
 * wrap loadImageIfNecessary.
 */
public class NetworkImageBase extends ImageView {
	private String url;
	private int defaultImageId;
	private int errorImageId;
	private ImageLoader imageLoader;
	/**
	 * The request in flight or finished, or null when none was made; its URL decides whether a
	 * later load can be skipped.
	 */
	private ImageLoader.ImageContainer imageContainer;

	public NetworkImageBase(Context context) {
		this(context, null);
	}

	public NetworkImageBase(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NetworkImageBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url, ImageLoader imageLoader) {
		this.url = url;
		this.imageLoader = imageLoader;
		try {
			loadImageIfNecessary(false);
		} catch (Throwable t) {
			setDefaultImageOrNull();
		}
	}

	public void setDefaultImageResId(int defaultImage) {
		this.defaultImageId = defaultImage;
		// A loaded bitmap is not replaced; the default shows only while nothing has arrived.
		if (imageContainer == null || imageContainer.getBitmap() == null) {
			setDefaultImageOrNull();
		}
	}

	public void setErrorImageResId(int errorImage) {
		this.errorImageId = errorImage;
	}

	protected void loadImageIfNecessary(final boolean isInLayoutPass) throws Throwable {
		int width = getWidth();
		int height = getHeight();
		boolean wrapWidth = getLayoutParams() != null && getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
		boolean wrapHeight = getLayoutParams() != null && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
		// Before the first layout both sizes are 0, so loading waits for onLayout unless the view
		// wraps its content both ways or has no layout params yet.
		if (width == 0 && height == 0 && !(wrapWidth && wrapHeight) && getLayoutParams() != null) {
			return;
		}
		// With no URL or loader, any earlier request is cancelled and dropped so a late answer
		// cannot overwrite the default.
		if (TextUtils.isEmpty(url) || imageLoader == null) {
			if (imageContainer != null) {
				imageContainer.cancelRequest();
				imageContainer = null;
			}
			setDefaultImageOrNull();
			return;
		}
		// The same URL means the request is already pending or done, so nothing restarts; a
		// different URL cancels the old one and shows the default until the new answer.
		if (imageContainer != null && imageContainer.getRequestUrl() != null) {
			if (imageContainer.getRequestUrl().equals(url)) {
				return;
			}
			imageContainer.cancelRequest();
			setDefaultImageOrNull();
		}
		// A wrapped side is passed as 0, which Volley treats as no limit; e.g. wrap width with
		// height 120 asks for (0, 120).
		imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorImageId != 0) {
					setImageResource(errorImageId);
				}
			}

			@Override
			public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
				// A cache hit answered during a layout pass is posted to run after it, instead of
				// changing the image inside onLayout; the rerun passes false to take the normal
				// path.
				if (isImmediate && isInLayoutPass) {
					post(new Runnable() {
						@Override
						public void run() {
							onResponse(response, false);
						}
					});
					return;
				}
				// A null bitmap, as in Volley's immediate callback before the download ends,
				// leaves the default image.
				if (response.getBitmap() != null) {
					setImageBitmap(response.getBitmap());
				} else if (defaultImageId != 0) {
					setImageResource(defaultImageId);
				}
			}
		}, wrapWidth ? 0 : width, wrapHeight ? 0 : height);
	}

	private void setDefaultImageOrNull() {
		if (defaultImageId != 0) {
			setImageResource(defaultImageId);
		} else {
			setImageBitmap(null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		try {
			loadImageIfNecessary(true);
		} catch (Throwable t) {
			setDefaultImageOrNull();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing imageContainer makes the next layout after reattaching start a fresh request.
		if (imageContainer != null) {
			imageContainer.cancelRequest();
			setImageBitmap(null);
			imageContainer = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}
}
