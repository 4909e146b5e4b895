package com.normezo.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

final class LegacyPermissionChecker implements ContextFilter {
	@Override
	public boolean accept(String permission, Context context) {
		boolean result = false;
		try {
			if (context != null && !TextUtils.isEmpty(permission)) {
				PackageManager pm = context.getPackageManager();
				// Checks the grant for NormeZoCore.packageName rather than the context's
				// package. A null context, an empty permission or an error answers false.
				String packageName = NormeZoCore.packageName;
				result = PackageManager.PERMISSION_GRANTED == pm.checkPermission(permission, packageName);
			}
		} catch (Throwable th) {
			NormeZoLogger.innerErrorLog(th);
		}
		return result;
	}
}
