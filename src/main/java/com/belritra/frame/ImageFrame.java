/*
 * Frame backed by an android.media.Image. It reports the image's size but exposes no raw bytes.
 * Releasing it closes the image.
 */
package com.belritra.frame;

import android.annotation.TargetApi;
import android.media.Image;

/**
 * Frame backed by an {@link Image}.
 */
@TargetApi(19)
public final class ImageFrame implements FrameSource {
	private Image image;

	public ImageFrame(Image image) {
		this.image = image;
	}

	@Override
	public final int getWidth() {
		return image.getWidth();
	}

	@Override
	public final int getHeight() {
		return image.getHeight();
	}

	@Override
	public final FrameSource.FrameData getFrameData() {
		// No byte data is offered, so callers of getFrameData must handle null.
		return null;
	}

	/**
	 * Closes the underlying image.
	 */
	@Override
	public final void release() {
		// After close, the Image accessors used by getWidth and getHeight are no longer valid.
		image.close();
	}

}
