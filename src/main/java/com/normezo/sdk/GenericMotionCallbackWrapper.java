package com.normezo.sdk;

import android.app.Activity;

/**
 * The window callback wrapper for API 12 to 22 (generic motion events). Every callback of the platform this SDK is built
 * against is handed on by TouchCallbackWrapper already.
 */
class GenericMotionCallbackWrapper extends TouchCallbackWrapper {
	GenericMotionCallbackWrapper(NameKey page, Activity activity) {
		super(page, activity);
	}
}
