/*
 * Layout listener that takes itself off the view tree observer through the API 16 removal method.
 */
package com.normezo.sdk;

import android.app.Activity;
import android.view.ViewTreeObserver;

/** The layout listener from API 16. */
final class ViewTreeListener extends ViewTreeListenerPreJellyBean {
	ViewTreeListener(NameKey page, Activity activity) {
		super(page, activity);
	}

	@Override
	void removeFrom(ViewTreeObserver observer) {
		// The replacement for the deprecated removal call.
		observer.removeOnGlobalLayoutListener(this);
	}
}
