package com.belritra.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;

/**
 * ImageHolder represents an image given as a resource identifier or a bitmap.
 * <p/>
 * Supports checksum verification and SoftReference caching.
 */
@SuppressLint("ViewConstructor")
public final class ImageHolder {
    private int resId = 0;
    /**
     * A bitmap set directly takes priority over resId and the cache.
     */
    private Bitmap bitmap = null;
    private int checksum = 0;
    private boolean verify = false;
    private SoftReference<Bitmap> cachedBitmap = null;


    /**
     * Creates an ImageHolder for a resource image.
     *
     * @param resId resource identifier
     */
    public ImageHolder(int resId) {
        this.resId = resId;
    }

    public ImageHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Creates an ImageHolder whose resource image is verified against a checksum when loaded.
     *
     * @param resId    resource identifier of the image
     * @param checksum checksum of the middle pixel row of the unscaled image.
     */
    public ImageHolder(int resId, int checksum) {
        this.resId = resId;
        this.checksum = checksum;
        verify = true; // verification activated
    }

    public final void setResId(int resId) {
        cachedBitmap = null;
        this.resId = resId;
    }

    public final Bitmap loadBitmap(Context context) {
        if (bitmap != null) return bitmap;

        int _resId = resId;
        // A cached decode is returned; setResId and setBitmap clear
        // the cache.
        if (cachedBitmap != null && cachedBitmap.get() != null) {
            return cachedBitmap.get();
        }

        // No resource: nothing to show.
        if (_resId <= 0) {
            // A non-positive id means no image; with verification on, this throws instead of
            // returning null.
            if (verify) {
                throw new RuntimeException("Invalid logo image");
            }
            return null;
        }

        // Load image (verification optional):
        if (verify) {
            // Raw pixel data for verification:
            BitmapFactory.Options decodeOpt = new BitmapFactory.Options();
            // Decodes unscaled so the checksum sees the stored pixels whatever the screen density.
            decodeOpt.inScaled = false;
            Bitmap unscaledLogo = BitmapFactory.decodeResource(context.getResources(), _resId, decodeOpt);

            int w = unscaledLogo.getWidth();
            int h = unscaledLogo.getHeight();
            int[] pixels = new int[w];
            // Reads the single row at h/2; e.g. height 101 reads row 50.
            unscaledLogo.getPixels(pixels, 0, w, 0, h / 2, w, 1);

            // Compute checksum and verify:
            if (computeChecksum(pixels) != checksum) {
                throw new RuntimeException("Invalid logo image");
            }
        }

        // Decoded again with default density scaling for display; the unscaled bitmap is used only
        // for the check.
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), _resId);
        // A soft reference can be cleared under memory pressure; the next call then decodes and
        // verifies again.
        cachedBitmap = new SoftReference<Bitmap>(logo);

        return logo;
    }

    public final void setBitmap(Bitmap bitmap) {
        cachedBitmap = null;
        this.bitmap = bitmap;
    }

	/* Internals ------------------------------------------------------------- */

    private static int computeChecksum(int[] pixels) {
        int sum = 0;
        for (int p : pixels) {
            // Int overflow wraps silently and the stored checksum must match that result; the sum
            // ignores pixel order.
            sum += p * 0x9e3779b1;
        }
        return sum;
    }

}
