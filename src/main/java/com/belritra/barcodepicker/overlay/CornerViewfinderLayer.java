/*
 * Draws the viewfinder as one rounded-rectangle outline stroked with a single Paint. When the logo
 * is shown, it leaves a gap in the bottom edge for the logo. The Path is built in drawViewfinder
 * and reused until a different frame rect arrives or setCornerRadius clears the cached bounds.
 * Colour and line-width setters forward to the superclass and also copy the value into the Paint,
 * so the Paint stays in step with the base overlay's settings.
 */
package com.belritra.barcodepicker.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public final class CornerViewfinderLayer extends ViewfinderOverlay {

	private Path path;
    private Paint paint;
	/**
	 * Frame rect the current path was built for. Null forces a rebuild on the next draw.
	 */
	private Rect cachedBounds = null;
	
	public CornerViewfinderLayer(Context context, boolean compact, ViewfinderOverlay toMerge) {
		super(context, compact, toMerge);
	}
	
	public CornerViewfinderLayer(Context context, boolean compact) {
		this(context, compact, null);
	}
	
	@Override
	protected final void applyDefaults() {
		this.path = new Path();
		
	    this.paint = new Paint();
	    this.paint.setStyle(Paint.Style.STROKE);
	    this.paint.setAntiAlias(true);
	    this.paint.setFilterBitmap(true);
	    
	    this.paint.setAntiAlias(true);
	    this.paint.setFilterBitmap(true);
	    // The Paint and Path exist before the superclass defaults run, so if those defaults call
	    // setColor or setLineWidth, the overrides below find a Paint to update.
	    super.applyDefaults();
	}
	
	@Override
	public final void setColor(int color) {
		super.setColor(color);
		this.paint.setColor(color);
	}
	
	@Override
	public final void setLineWidth(int width) {
		super.setLineWidth(width);
		// The Paint gets the width after scale(), the same helper used for the corner radius.
		this.paint.setStrokeWidth(this.scale(width));
	}
	
	@Override
	public final void setCornerRadius(int radius) {
		super.setCornerRadius(radius);
		// The radius changes the path geometry, so dropping the cached bounds makes the next draw
		// rebuild the path.
		this.cachedBounds = null;
	}
	
	@Override
	public final boolean isLogoShown() {
		// The logo fits only if the frame is wider than logo width plus logo height plus two
		// scaled radii, and taller than scale(6). For example, a 40x12 logo with a scaled radius
		// of 10 needs a width above 72.
		int logoSizePadding = logo.getLogoWidth() + logo.getLogoHeight() + this.scale(this.getCornerRadius()) * 2;
		int minimumHeight = this.scale(6);
		Rect rect = this.computeViewfinderRect();
		return super.isLogoShown() && logoSizePadding < rect.width() && minimumHeight < rect.height();
	}
	
	@Override
	final void drawViewfinder(Context context, Canvas canvas, Rect r) {
		int logoPadding = 0;
		int halfLogoPadding = 0;
		int widthLogoOffset = 0;
		
		// The path is rebuilt only when the rect differs from the one it was built for. Otherwise
		// the cached path is drawn as is.
		if (this.cachedBounds == null || !this.cachedBounds.equals(r)) {
			this.path.reset();
			
			logoPadding = logo.getLogoWidth();
			widthLogoOffset = logo.getLogoHeight();
			int scaledPadding = this.scale(2);
			
			boolean logoVisible = this.isLogoShown();
			if (!logoVisible) {
				widthLogoOffset = 0;
				logoPadding = 0;
			} else {
				// The scaled 2-unit spacing is applied on both sides of the logo gap.
				halfLogoPadding = scaledPadding;
			}
			
			// The radius is clamped to half the shorter side so opposite corner curves cannot
			// overlap. For example, a 100x40 rect with a scaled radius of 30 uses 20.
			int min = Math.min(r.height() / 2, Math.min(r.width() / 2, this.scale(this.getCornerRadius())));
			if (!logoVisible) {
				path.moveTo(r.right - min, r.bottom);
			} else {
				// Leave a gap in the bottom edge for the logo
				path.moveTo(r.right - logoPadding - 2 * halfLogoPadding - widthLogoOffset, r.bottom);
			}
			// From the start point the outline runs left along the bottom, up the left side, right
			// along the top and down the right side, with a curve at each corner.
			path.lineTo(r.left + min, r.bottom);
			this.addCornerCurve(r.left + min, r.bottom, r.left, r.bottom, r.left, r.bottom - min);
			path.lineTo(r.left, r.top + min);
			this.addCornerCurve(r.left, r.top + min, r.left, r.top, r.left + min, r.top);
			path.lineTo(r.right - min, r.top);
			this.addCornerCurve(r.right - min, r.top, r.right, r.top, r.right, r.top + min);
			path.lineTo(r.right, r.bottom - min);
			this.addCornerCurve(r.right, r.bottom - min, r.right, r.bottom, r.right - min, r.bottom);
			if (!logoVisible) {
				path.lineTo(r.right - min, r.bottom);
			} else {
				// With the logo shown, the path ends logo-height short of the right edge and
				// started further left, so the stretch between stays undrawn. For a 40x12 logo
				// with padding 2, the start is right-56 and the end is right-12, a 44-pixel gap
				// (logo width plus both paddings).
				path.lineTo(r.right - widthLogoOffset, r.bottom);				
			}
			
			// Remembered so that the next draw with an equal rect reuses the path.
			this.cachedBounds = r;
		}
		
        canvas.drawPath(path, paint);
	}
	
	// Approximates a quarter circle from (x1, y1) to (x3, y3) around the corner (x2, y2)
	private void addCornerCurve(float x1, float y1, float x2, float y2, float x3, float y3) {
        // Each control point sits 0.55222845 of the way from its endpoint toward the corner. For
        // example, going from x=10 toward a corner at x=0 gives a control x of about 4.48.
        float tx = 0.55222845f * (x2 - x1) + x1;
        float ty = 0.55222845f * (y2 - y1) + y1;
        float tx2 = 0.55222845f * (x2 - x3) + x3;
        float ty2 = 0.55222845f * (y2 - y3) + y3;
        
        path.cubicTo(tx, ty, tx2, ty2, x3, y3);
	}
	
}
