/*
 * Forces the application's fonts onto a TextView: a style request ignores the given typeface and
 * uses the app's bold font for BOLD and its normal font otherwise.
 */
package com.TalsaRa.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.TalsaRa.bl.conf.AppState;

/**
 * {@link TextView} specific for PR application
 */
public class PRTextView extends TextView {

	public PRTextView(Context context) {
		super(context);
	}
	
	public PRTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PRTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setTypeface(Typeface tf, int style) {
		if (style == Typeface.BOLD) {
			setTypeface(AppState.getBoldFont());
		} else {
			setTypeface(AppState.getNormalFont());
		}
	}
	
	@Override
	public void setTypeface(Typeface tf) {
		// Null falls back to the app's normal font, so that font is used whenever no typeface is
		// given.
		super.setTypeface(tf == null ? AppState.getNormalFont() : tf);
	}
	
}
