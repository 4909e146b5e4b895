/*
 * Narrows the inherited viewfinder to a thin horizontal band through its centre and draws a line
 * image across that band. Both ImageHolders are built from raw resource ids in the constructor,
 * and their bitmaps are fetched through loadBitmap on each draw. isScanning decides which image is
 * drawn: the white one tinted with the scanning colour, or the blue one tinted with the decoded
 * colour.
 */
package com.belritra.barcodepicker.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.belritra.display.DensityResourceUtils;
import com.belritra.drawing.BitmapRenderer;
import com.belritra.overlay.ImageHolder;

/**
 * Viewfinder that shows a scan line.
 */
public final class ScanLineOverlay extends ViewfinderOverlay {
    private final ImageHolder blueLine;
    private final ImageHolder whiteLine;

    public ScanLineOverlay(Context context,
                           boolean portraitMode,
                           ViewfinderOverlay reference) {
        super(context, portraitMode, reference);
        blueLine = new ImageHolder(
                DensityResourceUtils.getDensityResourceId(
                        context, "scan_line_blue", "raw"));
        whiteLine = new ImageHolder(
                DensityResourceUtils.getDensityResourceId(
                        context, "scan_line_white", "raw"));
    }

    @Override
    protected final Rect computeViewfinderRect() {
        // Keeps the parent's left and right edges and replaces the height with a band that reaches
        // scale(15) above and below the centre line.
        Rect r = super.computeViewfinderRect();
        int border = scale(15);
        return new Rect(r.left, r.centerY() - border, r.right, r.centerY() + border);
    }

    @Override
    final void drawViewfinder(final Context context, Canvas canvas, Rect r) {
        final Bitmap bitmap;
        int color;

        // While scanning, the white image is drawn; a colour equal to the default teal is passed as
        // Color.TRANSPARENT instead.
        if (isScanning()) {
            bitmap = whiteLine.loadBitmap(context);
            color = (getColor() != Color.rgb(57, 192, 204)) ?
                    getColor() : Color.TRANSPARENT;
        } else {
            bitmap = blueLine.loadBitmap(context);
            // A decoded colour of -1 is treated as unset and becomes Color.TRANSPARENT.
            color = (getDecodedColor() != -1) ? getDecodedColor() :
                    Color.TRANSPARENT;
        }
        // in portrait mode the line is drawn rotated by 270 degrees
        BitmapRenderer.draw(canvas, bitmap, r.left, r.centerY() - scale(7),
                r.right - r.left, scale(14), isPortraitMode() ? 270 : 0, color);
    }
}
