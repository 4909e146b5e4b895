/*
 * Animates a view's layout height starting from the height it had when the animation was built.
 * Growing adds targetHeight on top, while shrinking moves down to targetHeight as an absolute
 * value.
 */
package com.TalsaRa.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AnimHeightChange extends Animation{

	int targetHeight;
	int originalViewHeight;
	View view;
	boolean down;

	public AnimHeightChange(View view,int targetHeight,boolean down) {

		this.view = view;
		this.targetHeight = targetHeight;
		this.down = down;

		originalViewHeight = view.getLayoutParams().height;

	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Starting at 300 with target 100, halfway growing gives 300 + 50 = 350, while shrinking
		// gives 300 - 200*0.5 = 200.
		int newHeight = (down)? originalViewHeight + (int) (targetHeight * interpolatedTime) : (int) ((originalViewHeight-(originalViewHeight-targetHeight)*interpolatedTime));
		// Only a finished shrink to exactly zero hides the view.
		if(!down && interpolatedTime==1 && targetHeight==0)
			view.setVisibility(View.GONE);
		view.getLayoutParams().height = newHeight;
		view.requestLayout();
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
