package com.normezo.sdk;

import android.app.Activity;

/**
 * The window callback wrapper for API 23 and later (search events). Every callback of the platform this SDK is built
 * against is handed on by TouchCallbackWrapper already.
 */
class SearchCallbackWrapper extends TouchCallbackWrapper {
	SearchCallbackWrapper(NameKey page, Activity activity) {
		super(page, activity);
	}
}
