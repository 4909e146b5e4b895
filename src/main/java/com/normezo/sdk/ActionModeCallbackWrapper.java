package com.normezo.sdk;

import android.app.Activity;

/**
 * The window callback wrapper for API 11 (action mode callbacks). Every callback of the platform this SDK is built
 * against is handed on by TouchCallbackWrapper already.
 */
class ActionModeCallbackWrapper extends TouchCallbackWrapper {
	ActionModeCallbackWrapper(NameKey page, Activity activity) {
		super(page, activity);
	}
}
