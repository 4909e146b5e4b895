/*
 * Pairs each service start with a partial wake lock held until the service reports completion.
 * startWakefulService tags the intent with a fresh positive id, starts the service, and stores the
 * lock under that id. completeWakefulIntent reads the id back from the intent, releases the lock
 * and removes it. A shared static map, guarded by its own monitor, ties the two calls together.
 */
package com.normezo.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * A receiver that starts a service under a partial wake lock; the service releases it with
 * completeWakefulIntent when its work is done.
 */
abstract class WakefulReceiver extends BroadcastReceiver {
	private static final String EXTRA_WAKE_LOCK_ID = "com.normezo.sdk.wakelockid";
	private static final SparseArray<PowerManager.WakeLock> activeWakeLocks = new SparseArray<PowerManager.WakeLock>();
	/**
	 * Starts at 1 because 0 stands for "no id" in completeWakefulIntent.
	 */
	private static int nextId = 1;

	static ComponentName startWakefulService(Context context, Intent intent) {
		synchronized (activeWakeLocks) {
			int id = nextId++;
			// After Integer.MAX_VALUE the increment overflows to a negative number, so ids wrap
			// back to 1 and stay positive.
			if (nextId <= 0) {
				nextId = 1;
			}
			// The id travels inside the intent, so the service must pass this same intent to
			// completeWakefulIntent.
			intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
			ComponentName component = context.startService(intent);
			// The service could not be started, so no lock is taken.
			if (component == null) {
				return null;
			}
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "normezo:wake:" + component.flattenToShortString());
			// Not reference counted, so a single release frees the lock.
			wakeLock.setReferenceCounted(false);
			// The 60-second timeout frees the lock even if the service never completes.
			wakeLock.acquire(60 * 1000);
			activeWakeLocks.put(id, wakeLock);
			return component;
		}
	}

	static boolean completeWakefulIntent(Intent intent) {
		// A null intent, or one without the extra, yields 0 and releases nothing.
		int id = intent == null ? 0 : intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		if (id == 0) {
			return false;
		}
		synchronized (activeWakeLocks) {
			PowerManager.WakeLock wakeLock = activeWakeLocks.get(id);
			if (wakeLock != null) {
				wakeLock.release();
				activeWakeLocks.remove(id);
				return true;
			}
			return false;
		}
	}
}
