/*
 * Predicate deciding, from a string key and an Android Context, whether something is accepted.
 */
package com.normezo.sdk;

import android.content.Context;

interface ContextFilter {
	boolean accept(String key, Context context);
}
