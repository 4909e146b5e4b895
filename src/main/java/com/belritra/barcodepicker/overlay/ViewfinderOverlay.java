/*
 * Base for drawing a scanning viewfinder and the powered-by logo over a picker view. Positions are
 * kept as two fractional rectangles, one for landscape and one for portrait. computeViewfinderRect
 * turns the one matching the current display rotation into pixels, using the size given to
 * setPickerSize. draw recomputes that rectangle on every call, draws the logo first and then hands
 * the rectangle to the subclass's drawViewfinder. A new overlay can take visibility, colours,
 * rectangles and scanning state from an old one.
 */
package com.belritra.barcodepicker.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import com.belritra.barcodepicker.controls.PoweredByLogo;
import com.belritra.display.DisplayUtils;

public abstract class ViewfinderOverlay {
    
    private Context appContext;
    
    private boolean portraitMode;
    
    protected final PoweredByLogo logo;
    private boolean logoVisible = true;

    private int decodedColor;
    
    private float scale = 0f;
    
    private boolean viewfinderVisible;
    
    private int cornerRadius;
    
    private int color;
    
    private boolean scanning;
    
    private int lineWidth;
    
    private int pickerWidth;
    
    private int pickerHeight;
    
    /**
     * Fractions of the picker size; computeViewfinderRect needs left of at least 0.005, right of
     * at most 0.995, top of at least 0.03 and bottom of at most 0.97.
     */
    private RectF portraitRect;
    private RectF landscapeRect;
    
    /**
     * scale holds pixels per dp; with a scale of 3.0, scale(1) returns 3.
     */
    protected final int scale(int value) {
        return Math.round(this.scale * value);
    }
    
    public ViewfinderOverlay(Context appContext, boolean portraitMode, ViewfinderOverlay oldOverlay) {
        this.appContext = appContext;
        this.portraitMode = portraitMode;
        // Converting 100 dp and dividing by 100 keeps two decimals of the pixel-per-dp ratio: 300
        // px gives 3.0.
        this.scale = DisplayUtils.dpToPx(appContext, 100) * 0.01f;
        
        this.logo = new PoweredByLogo(appContext, this.portraitMode);
        // Defaults come first so the old overlay's values below overwrite them; line width, corner
        // radius, logo visibility and picker size are not carried over.
        applyDefaults();
        if (oldOverlay != null) {
            this.viewfinderVisible = oldOverlay.viewfinderVisible;
            this.setDecodedColor(oldOverlay.decodedColor);
            this.color = oldOverlay.color;
            // The RectF objects are shared with the old overlay, not copied.
            this.portraitRect = oldOverlay.portraitRect;
            this.landscapeRect = oldOverlay.landscapeRect;
            this.scanning = oldOverlay.scanning;
        }
    }
    
    protected final boolean isPortraitMode() {
        return portraitMode;
    }
    
    final void setLogoVisible(boolean visible) {
        this.logoVisible = visible;
    }
    
    public final void setViewfinderVisible(boolean visible) {
        this.viewfinderVisible = visible;
    }
    
    public final boolean isScanning() {
        return this.scanning;
    }    
    
    public final void setScanning(boolean scanning) {
        this.scanning = scanning;
    }    
    
    protected void applyDefaults() {
        this.pickerWidth = 0;
        this.pickerHeight = 0;
        initRects();
        this.viewfinderVisible = true;
        // -1 is 0xFFFFFFFF, opaque white.
        this.setDecodedColor(-1);
        this.color = Color.rgb(57, 192, 204);
        // The corner radius is stored unscaled, while setLineWidth stores pixels.
        setCornerRadius(10);
        setLineWidth(1);
        this.scanning = false;
    }
    
    private void initRects() {
        this.portraitRect = new RectF(0.050000012f, 0.3f, 0.95f, 0.7f);
        this.landscapeRect = new RectF(0.19999999f, 0.3f, 0.8f, 0.7f);
    }
    
    /**
     * Until this is called both sizes are 0 and every computed rectangle collapses to zero.
     */
    protected final void setPickerSize(int width, int height) {
        this.pickerWidth = width;
        this.pickerHeight = height;
    }
    
    public final RectF getPortraitRect() {
        return portraitRect;
    }
    
    public final void setPortraitRect(RectF portraitRect) {
        this.portraitRect = portraitRect;
    }

    public final RectF getLandscapeRect() {
        return landscapeRect;
    }

    public final void setLandscapeRect(RectF landscapeRect) {
        this.landscapeRect = landscapeRect;
    }
    
    /**
     * False in portrait mode; draw passes this as the landscapeMode argument of drawLogo.
     */
    public boolean isLogoShown() {
        return this.logoVisible && !this.portraitMode;
    }
    
    public void setLineWidth(int lineWidth) {
        // Stored in pixels: 1 dp at a scale of 3.0 becomes 3.
        this.lineWidth = scale(lineWidth);
    }
    
    public final int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
    
    public final int getDecodedColor() {
        return decodedColor;
    }

    public void setDecodedColor(int decodedColor) {
        this.decodedColor = decodedColor;
    }

    public final int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public final void draw(Canvas canvas) {
        Rect viewfinderRect = computeViewfinderRect();
        if (this.logoVisible) {
            // Only reached when logoVisible is true, so the last argument reduces to the opposite
            // of portraitMode.
            this.logo.drawLogo(this.appContext, canvas, this.pickerHeight, viewfinderRect, isLogoShown());
        }
        if (this.viewfinderVisible) {
            // The viewfinder is drawn after the logo, so it lands on top where they overlap.
            drawViewfinder(this.appContext, canvas, viewfinderRect);
        }
    }

    /**
     * Subclasses draw inside the pixel rectangle computed for this call; being package-private, it
     * can only be overridden from this package.
     */
    abstract void drawViewfinder(Context appContext, Canvas canvas, Rect viewfinderRect);

    protected Rect computeViewfinderRect() {
        boolean resetToDefaults = false;
        // Rotation 0 or 180 selects the landscape rectangle, and any other rotation selects
        // portrait.
        boolean landscapeMode = DisplayUtils.getDisplayRotation(this.appContext) == 0 ||
                DisplayUtils.getDisplayRotation(this.appContext) == 180;
        RectF relativeRect = landscapeMode ? this.landscapeRect : this.portraitRect;
        // The x bounds are checked first; if they fail, the y check and its bottom clamp are
        // skipped.
        if ((relativeRect.left < 0.005f) || (relativeRect.right > 0.995)) {
            Log.e("BelritraBarcodeScanner", "The viewfinder can't extend past the picker's view" + 
                  " on either side of the x axis - resetting to defaults");
            resetToDefaults = true;
        } else if ((relativeRect.top < 0.03f) || (relativeRect.bottom > 0.97f)) {
            Log.e("BelritraBarcodeScanner", "The viewfinder can't extend past the picker's view" + 
                  " on either side of the y axis - resetting to defaults\"");
            // The clamp changes the current rect object in place before the reset replaces both
            // fields.
            relativeRect.bottom = 0.97f;
            resetToDefaults = true;
        }
        if (resetToDefaults) {
            Log.e("BelritraBarcodeScanner", "Check your settings for the scanningHotSpot and" + 
                   " viewfinder size and adjust them to fit within the picker's view.");

            // The reset restores both rectangles, not only the one in use.
            initRects();
            relativeRect = landscapeMode ? this.landscapeRect : this.portraitRect;
        }
        // Fractions scale to pixels and truncate: on a 1000 px wide picker the landscape default
        // runs from 199 to 800, since 0.19999999 times 1000 truncates to 199.
        return new Rect((int) (relativeRect.left * pickerWidth), 
                        (int) (relativeRect.top * pickerHeight),
                        (int) (relativeRect.right * pickerWidth), 
                        (int) (relativeRect.bottom * pickerHeight));
    }

}
