/*
 * Slides a content view right by targetSlide pixels using layout margins, moving a separate shadow
 * view along with it, and clears the content view's background on the last frame. The content
 * view's params must match the isRelativeLayout flag and the shadow's params must be FrameLayout
 * ones, or the casts throw.
 */
package com.TalsaRa.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class AnimSlideRight extends Animation{



	View shadow;
	View view;
	int targetSlide;
	boolean isRelativeLayout;
	int paddingLeft;

	public AnimSlideRight(View view,View shadow,int targetSlide,boolean isRelativeLayout,int paddingLeft) {

		this.view = view;
		this.shadow = shadow;
		this.targetSlide = targetSlide;
		this.isRelativeLayout = isRelativeLayout;
		this.paddingLeft = paddingLeft;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if(isRelativeLayout){

			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)view.getLayoutParams();
			// The left margin grows as the right one shrinks, so the view keeps its width: with
			// targetSlide 300 at 0.5, both margins are 150.
			p.setMargins(Math.round(targetSlide*interpolatedTime), 0, Math.round(targetSlide*(1-interpolatedTime)), 0);


			FrameLayout.LayoutParams p1 = (FrameLayout.LayoutParams)shadow.getLayoutParams();
			// The shadow sits paddingLeft pixels left of the view's edge, e.g. 150 - 20 = 130.
			p1.setMargins(Math.round(targetSlide*interpolatedTime)-paddingLeft, 0, 0, 0);


			view.setLayoutParams(p);
			shadow.setLayoutParams(p1);
			if(interpolatedTime==1){
				view.setBackgroundDrawable(null);
			}
			view.requestLayout();
			view.getParent().requestLayout();
			shadow.requestLayout();
			shadow.getParent().requestLayout();
		}else{

			// In a FrameLayout the second setMargins call leaves the right margin at 0, so only
			// the left offset moves the view.
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)view.getLayoutParams();
			p.setMargins(Math.round(targetSlide*interpolatedTime), 0, Math.round(targetSlide*(1-interpolatedTime)), 0);
			p.setMargins(Math.round(targetSlide*interpolatedTime), 0, 0,0);

			FrameLayout.LayoutParams p1 = (FrameLayout.LayoutParams)shadow.getLayoutParams();
			p1.setMargins(Math.round(targetSlide*interpolatedTime)-paddingLeft, 0, 0, 0);

			view.setLayoutParams(p);
			if(interpolatedTime==1){
				view.setBackgroundDrawable(null);
			}
			shadow.setLayoutParams(p1);
			view.requestLayout();
			view.getParent().requestLayout();
			shadow.requestLayout();
			shadow.getParent().requestLayout();

		}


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
