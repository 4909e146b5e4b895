/*
 * Raises an ImageView's alpha on the 0–255 scale each frame and requests layout; the view given
 * must be an ImageView or the cast throws.
 */
package com.TalsaRa.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class AnimFadeIn extends Animation{

	View view;

	public AnimFadeIn(View view) {
		this.view = view;
	}

	/**
	 * Alpha runs from 100 at time 0 to 255 at time 1; at 0.5 it is 100 + round(77.5) = 178.
	 */
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		((ImageView)view).setAlpha(100+Math.round(155*interpolatedTime));
		view.requestLayout();
		view.getParent().requestLayout();
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}


}
