/*
 * Image view that swaps between two drawables when clicked, either at once or with a 3D flip
 * animation. `init` reads the layout attributes and the resource defaults, then connects the inner
 * `FlipAnimator` and the click listener to this view. `toggleFlip` either swaps the drawable
 * directly or gives the target drawable to the animator and starts it. The animator changes the
 * shown drawable itself once it passes its midpoint, and it reads this view's axis and reversal
 * flags on every frame. Animation callbacks keep `mIsFlipping` current and pass start, end and
 * click events to an optional `OnFlipListener`.
 */
package com.TalsaRa.classes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.TalsaRa.R;

public class FlipImageView extends ImageView implements View.OnClickListener,
		Animation.AnimationListener {

	private static final Interpolator fDefaultInterpolator = new DecelerateInterpolator();
	private Drawable mDrawable;
	private Drawable mFlippedDrawable;
	private boolean mIsFlipped;
	private boolean mIsDefaultAnimated;
	private boolean mIsRotationReversed; // Change this if the the first
											// rotation is in the opposite
											// direction

	private FlipAnimator mAnimation;

	private OnFlipListener mListener;

	/**
	 * These are shared by every instance and are rewritten from resources on each `init` call, so
	 * they act only as fallbacks for the attribute reads that follow.
	 */
	private static boolean sDefaultAnimated;
	private static boolean sDefaultFlipped;
	private static boolean sDefaultIsRotationReversed;
	private static int sDefaultRotations;
	private static int sDefaultDuration;

	private boolean mIsFlipping;

	public FlipImageView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public FlipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public FlipImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * These are bits of the rotations attribute: a value of 3 enables X and Y, and a value of 4
	 * enables Z alone.
	 */
	private static final int FLAG_ROTATION_X = 0x00001; // 00000000 00000001
	private static final int FLAG_ROTATION_Y = 0x00002; // 00000000 00000010
	private static final int FLAG_ROTATION_Z = 0x00004; // 00000000 00000100
	private boolean mIsRotationXEnabled;
	private boolean mIsRotationYEnabled;
	private boolean mIsRotationZEnabled;

	private void init(Context context, AttributeSet attrs, int defStyle) {
		sDefaultDuration = context.getResources().getInteger(R.integer.default_fiv_duration);
		sDefaultRotations = context.getResources().getInteger(R.integer.default_fiv_rotations);
		sDefaultAnimated = context.getResources().getBoolean(R.bool.default_fiv_isAnimated);
		sDefaultFlipped = context.getResources().getBoolean(R.bool.default_fiv_isFlipped);
		sDefaultIsRotationReversed = context.getResources().getBoolean(R.bool.default_fiv_isRotationReversed);

		TypedArray attributes = context.obtainStyledAttributes(attrs,R.styleable.FlipImageView, defStyle, 0);

		// Attributes are read by index in the styleable's order: animated, flipped, flipped
		// drawable, duration, interpolator, rotations, rotation reversed.
		mIsDefaultAnimated = attributes.getBoolean(0, sDefaultAnimated);
		mIsFlipped = attributes.getBoolean(1, sDefaultFlipped);
		mFlippedDrawable = attributes.getDrawable(2);
		int duration = attributes.getInt(3,	sDefaultDuration);

		int interpolatorId = attributes.getResourceId(4, 0);
		// A resource id of 0 means no interpolator was given, so the shared static decelerate
		// interpolator is used.
		Interpolator interpolator = interpolatorId > 0 ? AnimationUtils.loadInterpolator(context, interpolatorId) : fDefaultInterpolator;

		int rotations = attributes.getInteger(5, sDefaultRotations);

		mIsRotationXEnabled = (rotations & FLAG_ROTATION_X) != 0;
		mIsRotationYEnabled = (rotations & FLAG_ROTATION_Y) != 0;
		mIsRotationZEnabled = (rotations & FLAG_ROTATION_Z) != 0;

		// This captures the drawable the superclass set from the layout before it is replaced
		// below, so it stays the unflipped face even when the view starts flipped.
		mDrawable = getDrawable();
		mIsRotationReversed = attributes.getBoolean(6, sDefaultIsRotationReversed);

		mAnimation = new FlipAnimator();
		mAnimation.setAnimationListener(this);
		mAnimation.setInterpolator(interpolator);
		mAnimation.setDuration(duration);
		setOnClickListener(this);
		setImageDrawable( mIsFlipped ? mFlippedDrawable : mDrawable);
		mIsFlipping = false;

		// The `TypedArray` must not be read after recycle, so every attribute read has to come
		// before this line.
		attributes.recycle();
	}

	/**
	 * The screen is refreshed only when the flipped face is the one showing; otherwise the new
	 * drawable appears on the next flip.
	 */
	public void setFlippedDrawable(Drawable flippedDrawable) {
		mFlippedDrawable = flippedDrawable;
		if (mIsFlipped)
			setImageDrawable(mFlippedDrawable);
	}

	public void setDrawable(Drawable drawable) {
		mDrawable = drawable;
		if (!mIsFlipped)
			setImageDrawable(mDrawable);
	}

	public boolean isRotationXEnabled() {
		return mIsRotationXEnabled;
	}

	/**
	 * Axis flags are read on each animation frame, so changing one during a flip alters the rest
	 * of that flip.
	 */
	public void setRotationXEnabled(boolean rotationXEnabled) {
		mIsRotationXEnabled = rotationXEnabled;
	}

	public boolean isRotationYEnabled() {
		return mIsRotationYEnabled;
	}

	public void setRotationYEnabled(boolean rotationYEnabled) {
		mIsRotationYEnabled = rotationYEnabled;
	}

	public boolean isRotationZEnabled() {
		return mIsRotationZEnabled;
	}

	public void setRotationZEnabled(boolean rotationZEnabled) {
		mIsRotationZEnabled = rotationZEnabled;
	}

	public FlipAnimator getFlipAnimation() {
		return mAnimation;
	}

	public void setInterpolator(Interpolator interpolator) {
		mAnimation.setInterpolator(interpolator);
	}

	public void setDuration(int duration) {
		mAnimation.setDuration(duration);
	}

	public boolean isFlipped() {
		return mIsFlipped;
	}

	public boolean isFlipping() {
		return mIsFlipping;
	}
	
	public boolean isRotationReversed() {
		return mIsRotationReversed;
	}

	public void setRotationReversed(boolean isRotationReversed) {
		mIsRotationReversed = isRotationReversed;
	}

	public boolean isAnimated() {
		return mIsDefaultAnimated;
	}
	
	public void setAnimated(boolean animated) {
		mIsDefaultAnimated = animated;
	}

	public void setFlipped(boolean flipped) {
		setFlipped(flipped, mIsDefaultAnimated);
	}
	
	/**
	 * Nothing happens when the state already matches, so repeated calls do not start extra flips.
	 */
	public void setFlipped(boolean flipped, boolean animated) {
		if(flipped != mIsFlipped)
			toggleFlip(animated);
	}

	public void toggleFlip() {
		toggleFlip(mIsDefaultAnimated);
	}
	
	/**
	 * The target drawable is chosen from the current state, before that state is inverted below.
	 */
	public void toggleFlip(boolean animation) {
		if(animation) {
			mAnimation.setToDrawable(mIsFlipped ? mDrawable : mFlippedDrawable);
			startAnimation(mAnimation);
		} else {
			setImageDrawable(mIsFlipped ? mDrawable : mFlippedDrawable);
		}
			
		// The state flips at once even when animating, so `isFlipped` reports the target face
		// while the animation is still running.
		mIsFlipped = !mIsFlipped;
	}

	public void setOnFlipListener(OnFlipListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The listener receives the state after the toggle.
		toggleFlip();
		if (mListener != null)
			mListener.onClick(v, mIsFlipped);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Listeners are called before the flag changes, so `isFlipping` still reads false inside
		// `onFlipStart` and still reads true inside `onFlipEnd`.
		if (mListener != null)
			mListener.onFlipStart();
		mIsFlipping = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (mListener != null)
			mListener.onFlipEnd();
		mIsFlipping = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * This animation rotates the view 180 degrees about its centre on the enabled axes and swaps
	 * in `toDrawable` halfway through; `setFillAfter` keeps the final transform applied once it
	 * ends.
	 */
	public class FlipAnimator extends Animation {
		private Camera camera;
		private float centerX;
		private float centerY;
		private Drawable toDrawable;
		private boolean visibilitySwapped;

		public FlipAnimator() {
			
			setFillAfter(true);
		}
		
		/**
		 * Call this before each start: it sets the target and clears `visibilitySwapped`, so the
		 * swap happens again on the next run.
		 */
		public void setToDrawable(Drawable drawable) {
			toDrawable = drawable;
			visibilitySwapped = false;
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			camera = new Camera();
			// This is integer division, so an odd width of 101 gives a pivot of 50.
			this.centerX = width / 2;
			this.centerY = height / 2;
		}

		@Override
		protected void applyTransformation(float time, Transformation transformation) {
			// Interpolated time runs from 0 to 1, so rotation works out to 180 times time in
			// degrees, for example 90 at time 0.5.
			double x = time * Math.PI;
			float rotation = (float) (180 * x / Math.PI);
			if(mIsRotationReversed)
				rotation = -rotation;
			
			// From the midpoint the angle is shifted by 180 so the new drawable faces the viewer
			// instead of showing mirrored: at time 0.75 the angle 135 becomes -45 and moves toward
			// 0; when reversed, -135 becomes 45.
			if (time >= 0.5f) {
				if(mIsRotationReversed)
					rotation += 180;
				else
					rotation -= 180;
				
				// This guard makes `setImageDrawable` run once per animation rather than on every
				// later frame.
				if(!visibilitySwapped) {
					setImageDrawable(toDrawable);
					visibilitySwapped = true;
				}
			}
			
			Matrix matrix = transformation.getMatrix();
			camera.save();
			// The image is pushed away along Z by 150 times sin(pi·time), which is 0 at both ends
			// and deepest at the midpoint, so the image appears to shrink while it is edge-on.
			camera.translate(0, 0, (float)(150 * Math.sin(x)));
			camera.rotateX(mIsRotationXEnabled ? rotation : 0);
			camera.rotateY(mIsRotationYEnabled ? rotation : 0);
			camera.rotateZ(mIsRotationZEnabled ? rotation : 0);
			camera.getMatrix(matrix);
			camera.restore();
			// Camera rotations pivot at the origin; moving the centre there first and back
			// afterwards makes the view turn about its own centre.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
	
	/**
	 * These are callbacks for animation start and end, and for clicks together with the new
	 * flipped state.
	 */
	public static interface OnFlipListener {
		public void onFlipStart();
		public void onFlipEnd();
		public void onClick(View v, boolean isFlipped);
	}

}
