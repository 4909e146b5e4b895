/*
 * Forces the application's fonts onto a Button: any typeface request is replaced by the app's bold
 * font for the BOLD style and by its normal font for every other style.
 */
package com.TalsaRa.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.TalsaRa.bl.conf.AppState;

/**
 * {@link Button} specific for PR application
 */
public class PRButton extends Button {

	public PRButton(Context context) {
		super(context);
	}
	
	public PRButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PRButton(Context context, AttributeSet attrs, int defStyle) {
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
		// A null typeface falls back to the app's normal font.
		super.setTypeface(tf == null ? AppState.getNormalFont() : tf);
	}
	
}
