/*
 * Keeps pulled push notifications running. Channel rows in TR20 are subscribed or dropped by app
 * calls and by the sets that the server configuration stored in shared preferences.
 * scheduleNextPull sets one RTC_WAKEUP alarm that broadcasts ACTION_PULL to the notifications
 * receiver at the nearest scheduled minute, and getChannelsToPull picks the due channels and
 * stamps their pull time. showNotification posts a pulled item whose tap and dismiss broadcast
 * ACTION_OPEN and ACTION_DELETE. onNotificationOpened and onNotificationDeleted record those
 * outcomes and queue a report. The enabled flag in StateRecord gates the alarm, and the app-facing
 * calls run on the core's task executor.
 */
package com.normezo.sdk;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * Pulled push notifications: channel subscriptions, the pull alarm, showing a pulled item and
 * recording what the user did with it.
 */
final class PushNotificationManager {
	static final String ACTION_PULL = "com.normezo.sdk.notification.intent.PULL";
	static final String ACTION_OPEN = "com.normezo.sdk.notification.intent.OPEN";
	static final String ACTION_DELETE = "com.normezo.sdk.notification.intent.DELETE";
	static final String EXTRA_ITEM = "TAP_REASON_PUSH_NOTIFICATION_EXTRA_PARAM";
	private static final String CHANNEL_ID = "normezo_notifications";
	/** A channel is pulled when one of its minutes lies this close before now. */
	private static final int PULL_WINDOW_MINUTES = 20;

	private static final PushNotificationManager instance = new PushNotificationManager();

	static PushNotificationManager getInstance() {
		return instance;
	}

	/**
	 * Null when the core has no context reference or the reference no longer holds a context.
	 */
	private static Context context() {
		return NormeZoCore.getInstance().getContextRef() == null ? null : NormeZoCore.getInstance().getContextRef().get();
	}

	void subscribe(final String name) {
		NormeZoCore.getInstance().submitTask(new Runnable() {
			@Override
			public void run() {
				try {
					setSubscribed(name, true, "app");
					// Rescheduling after a subscribe lets the new channel's minutes count toward
					// the next alarm.
					scheduleNextPull(context());
				} catch (Throwable t) {
					NormeZoLogger.innerErrorLog(t);
				}
			}
		});
	}

	void unsubscribe(final String name) {
		NormeZoCore.getInstance().submitTask(new Runnable() {
			@Override
			public void run() {
				// Unsubscribing does not touch the alarm, so the pull set earlier still fires.
				setSubscribed(name, false, "app");
			}
		});
	}

	/**
	 * Subscribing to an unknown name creates a row, while unsubscribing an unknown name does
	 * nothing. A stored channel is changed only when its state differs from the one asked for. A
	 * failed lookup also gives null, so a subscribe then inserts a new row.
	 */
	private static void setSubscribed(String name, boolean subscribed, String source) {
		PushChannel channel = PushChannel.forAppKey(name);
		if (channel == null) {
			if (!subscribed) {
				return;
			}
			channel = new PushChannel(name);
		} else if (channel.isUnsubscribed() != subscribed) {
			// The channel is already in the requested state, so it is left as is and its source is
			// not overwritten; a channel the app subscribed stays "app" when the server also
			// includes it.
			return;
		}
		channel.setUnsubscribed(!subscribed);
		channel.setSource(source);
		channel.save();
	}

	void setEnabled(final boolean enabled) {
		NormeZoCore.getInstance().submitTask(new Runnable() {
			@Override
			public void run() {
				StateRecord.saveEnabled(enabled);
				Context context = context();
				if (context != null) {
					if (enabled) {
						scheduleNextPull(context);
					} else {
						// Cancelling works because pullIntent builds an equal PendingIntent with
						// the same component, action and request code.
						alarmManager(context).cancel(pullIntent(context));
					}
				}
			}
		});
	}

	private static boolean isEnabled() {
		StateRecord state = StateRecord.load();
		// No state row counts as enabled.
		return state == null || state.getEnabled();
	}

	/** Subscribes to the channels the server configuration included and drops the excluded. */
	void subscribeToChannels() {
		Context context = context();
		if (context == null) {
			return;
		}
		StateRecord.ensureRow();
		android.content.SharedPreferences prefs = context.getSharedPreferences(NotificationChannelManager.PREFS, Context.MODE_PRIVATE);
		Set<String> included = prefs.getStringSet(NotificationChannelManager.INCLUDED_KEY, null);
		Set<String> excluded = prefs.getStringSet(NotificationChannelManager.EXCLUDED_KEY, null);
		if (included != null) {
			for (String name : included) {
				setSubscribed(name, true, "server");
			}
		}
		// Excluded names are applied after included ones, so a name present in both sets ends
		// unsubscribed.
		if (excluded != null) {
			for (String name : excluded) {
				setSubscribed(name, false, "server");
			}
		}
	}

	/**
	 * A channel never pulled is due at once; otherwise one of its scheduled minutes must lie in
	 * the window before now and it must not have been pulled since.
	 */
	List<PushChannel> getChannelsToPull(int minuteOfDay, List<PushChannel> channels) {
		List<PushChannel> result = new ArrayList<PushChannel>();
		long now = NormeZoUtils2.nowMillis();
		for (PushChannel channel : channels) {
			if (channel.getLastPull() == 0) {
				result.add(channel);
				continue;
			}
			for (int minute : channel.getSchedule()) {
				// Minutes since the scheduled minute, wrapping past midnight: now 00:05 (5) and
				// scheduled 23:50 (1430) give (5 - 1430 + 1440) % 1440 = 15.
				int delta = (minuteOfDay - minute + 24 * 60) % (24 * 60);
				// The last pull must predate the scheduled slot. For a channel scheduled at 600
				// with now at 10:05:30, delta is 5, so the last pull must be more than 6 minutes
				// old, before 09:59:30. A pull at 10:00:10 therefore blocks a repeat.
				if (delta <= PULL_WINDOW_MINUTES && now - channel.getLastPull() > (delta + 1) * 60000L) {
					result.add(channel);
					break;
				}
			}
		}
		// Selection finishes before stamping, and the stamp to now means a second call in the same
		// window returns none of these channels.
		for (PushChannel channel : result) {
			channel.setLastPull(now);
			channel.save();
		}
		return result;
	}

	/** Sets the alarm for the next scheduled minute of any channel (20:00 when none has one). */
	void scheduleNextPull(Context context) {
		try {
			if (context == null || !isEnabled()) {
				return;
			}
			List<PushChannel> channels = PushChannel.loadAll();
			// Null means the channel query failed; with no channels no alarm is set.
			if (channels == null || channels.isEmpty()) {
				return;
			}
			Calendar now = Calendar.getInstance();
			int minuteOfDay = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
			int best = Integer.MAX_VALUE;
			for (PushChannel channel : channels) {
				// A channel without its own schedule falls back to PackageFilter.intervals.
				int[] minutes = channel.getSchedule().length == 0 ? PackageFilter.intervals : channel.getSchedule();
				for (int minute : minutes) {
					int wait = (minute - minuteOfDay + 24 * 60) % (24 * 60);
					// A wait of 0 becomes 1440, so the current minute schedules the same minute
					// tomorrow rather than now. With minutes {600, 1200} at minute 1185, the waits
					// are 855 and 15, so best is 15.
					best = Math.min(best, wait == 0 ? 24 * 60 : wait);
				}
			}
			// Drops the seconds and milliseconds to reach the start of the current minute, then
			// adds the wait: 19:45:30 plus 15 minutes gives 20:00:00.
			long at = now.getTimeInMillis() - now.get(Calendar.SECOND) * 1000L - now.get(Calendar.MILLISECOND) + best * 60000L;
			// Setting an alarm with an equal PendingIntent replaces the earlier one; on API 19 and
			// later set is inexact, so delivery can drift.
			alarmManager(context).set(AlarmManager.RTC_WAKEUP, at, pullIntent(context));
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
		}
	}

	private static AlarmManager alarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent pullIntent(Context context) {
		Intent intent = new Intent(context, NormeZoNotificationsBroadcastReceiver.class).setAction(ACTION_PULL);
		// A fixed request code with FLAG_UPDATE_CURRENT keeps a single pending pull intent.
		return PendingIntent.getBroadcast(context, NormeZoNotificationsService.REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static PendingIntent itemIntent(Context context, String action, EventRecord item) {
		Intent intent = new Intent(context, NormeZoNotificationsBroadcastReceiver.class).setAction(action);
		intent.putExtra(EXTRA_ITEM, item);
		// The event id as request code keeps each item's intents apart, and the open and delete
		// intents differ by action.
		return PendingIntent.getBroadcast(context, (int) item.getEventId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** Shows the item when its score passes the threshold, and records it as shown. */
	void showNotification(EventRecord item, Context context) {
		// Items below the threshold are neither shown nor recorded.
		if (!item.isAboveThreshold()) {
			return;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Creating a channel whose id already exists adds no duplicate, so calling this on
			// every show is allowed.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// Falls back to a system icon when the app declares none.
		int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
		builder.setSmallIcon(icon)
				.setContentTitle(TextUtils.isEmpty(item.getTitle()) ? item.getName() : item.getTitle())
				.setContentText(TextUtils.isEmpty(item.getDetail()) ? item.getLabel() : item.getDetail())
				.setAutoCancel(true)
				.setContentIntent(itemIntent(context, ACTION_OPEN, item))
				.setDeleteIntent(itemIntent(context, ACTION_DELETE, item));
		// Using the event id as the notification id makes a repeat of the same item replace its
		// earlier notification.
		nm.notify((int) item.getEventId(), builder.build());
		item.recordShown();
	}

	void onNotificationOpened(EventRecord item) {
		if (item != null) {
			item.recordOpened();
		}
		// The report is queued even when the item is null.
		NormeZoCore.getInstance().submitReportAsync(false, (byte) 4);
	}

	void onNotificationDeleted(EventRecord item) {
		if (item != null) {
			item.recordDeleted();
		}
		NormeZoCore.getInstance().submitReportAsync(false, (byte) 4);
	}
}
