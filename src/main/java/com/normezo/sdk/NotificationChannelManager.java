package com.normezo.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The push channels the server configuration names ("X", "Y", "Z"): channels to include or
 * exclude and the display threshold. apply() stores them; the notification service subscribes
 * to them on its next run.
 */
final class NotificationChannelManager {
	static final String PREFS = "NormeZoSharedPreferences";
	static final String INCLUDED_KEY = "NormeZoIncludedChannels";
	static final String EXCLUDED_KEY = "NormeZoExcludedChannels";

	private static final NotificationChannelManager instance = new NotificationChannelManager();

	private double threshold = 0.75;
	private final Set<String> included = new HashSet<String>();
	private final Set<String> excluded = new HashSet<String>();

	static NotificationChannelManager getInstance() {
		return instance;
	}

	/** Pulled notifications need the receiver declared in the manifest. */
	boolean isSupported(Context context) {
		try {
			context.getPackageManager().getReceiverInfo(new android.content.ComponentName(context, NormeZoNotificationsBroadcastReceiver.class), 0);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	synchronized void setThreshold(double threshold) {
		this.threshold = threshold;
	}

	synchronized void include(String channel) {
		excluded.remove(channel);
		included.add(channel);
	}

	synchronized void exclude(String channel) {
		included.remove(channel);
		excluded.add(channel);
	}

	synchronized void apply(Context context) {
		StateRecord.saveScore(threshold);
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putStringSet(INCLUDED_KEY, new HashSet<String>(included));
		editor.putStringSet(EXCLUDED_KEY, new HashSet<String>(excluded));
		editor.commit();
		included.clear();
		excluded.clear();
		PushNotificationManager.getInstance().scheduleNextPull(context);
	}
}
