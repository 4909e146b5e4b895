/*
 * Answers whether the running app itself holds a permission, using Context.checkSelfPermission
 * (API 23 and up); a null context, an empty permission name or any thrown error gives false, and
 * the error is logged.
 */
package com.normezo.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

@TargetApi(23)
final class ModernPermissionChecker implements ContextFilter {

	@Override
	public boolean accept(String permission, Context context) {
		boolean result = false;
		try {
			if (context != null && !TextUtils.isEmpty(permission)) {
				result = PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(permission);
			}
		} catch (Throwable th) {
			NormeZoLogger.innerErrorLog(th);
		}
		return result;
	}
}
