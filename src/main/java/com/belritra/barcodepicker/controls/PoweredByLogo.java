/*
 * Loads a density-matched logo bitmap and draws it beside the bottom-right corner of a viewfinder
 * rectangle on a canvas. The constructor picks one of three raw assets from the screen density.
 * drawLogo then sizes the bitmap to 6 dp tall and places it using the portrait flag fixed at
 * construction and the landscapeMode argument given on each draw.
 */
package com.belritra.barcodepicker.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import com.belritra.display.DensityResourceUtils;
import com.belritra.display.DisplayUtils;
import com.belritra.drawing.BitmapRenderer;
import com.belritra.overlay.ImageHolder;

public final class PoweredByLogo {
    
    /**
     * 40 by 12 dp in pixels, exposed through the getters; drawLogo draws at its own 6 dp size and
     * uses logoHeight only to shift the landscape x position.
     */
    private final int logoWidth;
    private final int logoHeight;
    
    private final ImageHolder logoImage;

    private boolean portrait = false;
    
    public PoweredByLogo(Context appContext, boolean portraitMode) {
        this.portrait = portraitMode;
        this.logoWidth = DisplayUtils.dpToPx(appContext, 40);
        this.logoHeight = DisplayUtils.dpToPx(appContext, 12);
        String logoId = "belritra_logo";
        // Each asset name is paired with its own hash value, which is passed with the resource id
        // to ImageHolder.
        int logoHash = -1267530629;    
        // dpToPx(2) serves as a density probe: 2 px keeps the base asset, 3 to 6 px pick the 2x
        // asset, and anything above 6 px picks the 3x asset.
        final int density = DisplayUtils.dpToPx(appContext, 2);
        if (density > 6) {
            logoId = "belritra_logo3x";
            logoHash = -38891707;
        } else if (density > 2) {
            logoId = "belritra_logo2x";
            logoHash = -1411821521;
        }
    
        logoImage = 
            new ImageHolder(DensityResourceUtils.getDensityResourceId(appContext, logoId, "raw"), 
                            logoHash);
    }

    public final int getLogoWidth() {
        return logoWidth;
    }

    public final int getLogoHeight() {
        return logoHeight;
    }

    public final void drawLogo(Context appContext, Canvas canvas, int pickerHeight, 
                               Rect viewfinderRect, boolean landscapeMode) {
        Bitmap logo = logoImage.loadBitmap(appContext);
        // A bitmap that fails to load skips drawing without error.
        if (logo == null) {
            return;
        }
        int logoHeight = DisplayUtils.dpToPx(appContext, 6);
        // The width keeps the bitmap's aspect ratio: a 200x60 bitmap drawn 18 px tall is 60 px
        // wide.
        int logoWidth = ((logoHeight * logo.getWidth()) / logo.getHeight());
        int xOff;
        int yOff;
        if (portrait) {
            // Portrait starts at the viewfinder's right edge, with y taken as the gap from the
            // viewfinder's bottom to the picker's bottom.
            xOff = viewfinderRect.right;
            yOff = pickerHeight - viewfinderRect.bottom;
        } else {
            xOff = viewfinderRect.right; 
            // Landscape mode centres the 6 dp logo height on the bottom edge; otherwise the logo
            // sits 5 dp below, plus another 5 dp added further down, 10 dp in all.
            if (landscapeMode) {
                yOff = viewfinderRect.bottom - (logoHeight / 2);
            } else {
                yOff = viewfinderRect.bottom + DisplayUtils.dpToPx(appContext, 5);
            }
        }
        if (portrait) {
            xOff += DisplayUtils.dpToPx(appContext, 5);
        } else {
            if (landscapeMode) {
                // Shifts left by 2 dp plus the 12 dp logoHeight field.
                xOff += DisplayUtils.dpToPx(appContext, -2) - this.getLogoHeight();
            }
            else {
                yOff += DisplayUtils.dpToPx(appContext, 5);
            }
        }

        if (portrait) {
            // Portrait passes 270 as the angle and offsets y by logoWidth.
            BitmapRenderer.draw(canvas, logo, xOff, yOff + logoWidth, logoWidth, logoHeight, 270, 0);
        } else {
            // Subtracting logoWidth makes the logo's right edge land on xOff.
            BitmapRenderer.draw(canvas, logo, xOff - logoWidth, yOff, logoWidth, logoHeight, 0, 0);
        }
    }
}
