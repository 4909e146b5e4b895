/*
 * Animates a view's layout height between zero and a fixed target, growing from 0 when down is
 * true and shrinking from the target otherwise. Once a shrink completes it hides the view, and
 * every frame it re-lays out both the view and its parent.
 */
package com.TalsaRa.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AnimDropDown extends Animation{

	int targetHeight;
	View view;
	boolean down;

	public AnimDropDown(View view,int targetHeight,boolean down) {

		this.view = view;
		this.targetHeight = targetHeight;
		this.down = down;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// With targetHeight 200 at time 0.25, growing gives 50 and shrinking gives 150.
		int newHeight = (down)? (int) (targetHeight * interpolatedTime) : (int) (targetHeight * (1-interpolatedTime));
		if(!down && interpolatedTime==1)
			view.setVisibility(View.GONE);
		view.getLayoutParams().height = newHeight;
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
