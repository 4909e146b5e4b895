/*
 * Layout listener for platforms below API 16, which must remove itself through the older,
 * deprecated observer method.
 */
package com.normezo.sdk;

import android.app.Activity;
import android.view.ViewTreeObserver;

/** The layout listener below API 16. */
final class ViewTreeListenerLegacy extends ViewTreeListenerPreJellyBean {
	ViewTreeListenerLegacy(NameKey page, Activity activity) {
		super(page, activity);
	}

	@SuppressWarnings("deprecation")
	@Override
	void removeFrom(ViewTreeObserver observer) {
		observer.removeGlobalOnLayoutListener(this);
	}
}
