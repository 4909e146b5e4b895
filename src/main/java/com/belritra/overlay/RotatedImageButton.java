/*
 * Image state button that draws its content rotated. Any nonzero rotation swaps the measured width
 * and height in onMeasure. In draw, the canvas is shifted and rotated around the parent's drawing.
 */
package com.belritra.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import com.belritra.geometry.ScaledPoint;

/**
 * Rotatable version of {@link com.belritra.overlay.ImageStateButton}.
 * 
 */
@SuppressLint("ViewConstructor")
public class RotatedImageButton extends ImageStateButton {
	
	private int rotation = 0;

	public RotatedImageButton(Context context, ScaledPoint size, int rotation) {
		super(context, size);
		this.rotation = rotation;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if (rotation != 0)
		{
			// The swap happens for every nonzero angle, not only 90 or 270.
			setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (rotation != 0)
		{
			canvas.save();
			// The origin moves down by the view's width, which is the swapped measurement, before
			// rotating about it. The save and restore confine this transform to this draw.
			canvas.translate(0, getWidth());
			canvas.rotate(rotation, 0, 0);
		}
		
		super.draw(canvas);
		
		if (rotation != 0)
		{
			canvas.restore();
		}
	}
	
}
