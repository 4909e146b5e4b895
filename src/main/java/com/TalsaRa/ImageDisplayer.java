/*
 * Runnable that shows a bitmap in an image view, with both held by soft references, and uses the
 * not-available image when the bitmap is gone or recycled. A static bitmap cache keyed by string
 * is kept alongside it and emptied by ClearCache.
 */
package com.TalsaRa;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.TalsaRa.bl.log.LogManager;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageDisplayer implements Runnable {
    public static HashMap<String, Bitmap> imageCache = new HashMap();
    public SoftReference<Bitmap> drawable;
    public SoftReference<ImageView> view;

    public ImageDisplayer(SoftReference<ImageView> view, SoftReference<Bitmap> drawable) {
        this.view = view;
        Bitmap bitmap = drawable.get();
        // drawable stays null when the bitmap is already gone, and run() treats that as missing.
        if (bitmap != null && !bitmap.isRecycled()) {
            this.drawable = drawable;
        }
    }

    public static void ClearCache(boolean recyle) {
        for (String key : imageCache.keySet()) {
            Bitmap image = imageCache.get(key);
            if (recyle && !image.isRecycled()) {
                image.recycle();
            }
        }
        imageCache.clear();
    }

    @Override
    public void run() {
        try {
            if (this.drawable == null || this.drawable.get() == null || this.drawable.get().isRecycled()) {
                this.view.get().setImageResource(R.drawable.photo_not_available);
            } else {
                this.view.get().setImageBitmap(this.drawable.get());
            }
        } catch (Exception e) {
            // If the view has been reclaimed, get() returns null; the resulting exception is
            // logged rather than thrown.
            LogManager.error("Error refreshing image", e);
        }
    }
}
