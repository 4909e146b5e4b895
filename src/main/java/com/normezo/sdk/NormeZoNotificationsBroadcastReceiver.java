/*
 * Handles notification broadcasts by action, compared case-insensitively. Device boot schedules
 * the next pull. The DELETE and OPEN actions read the EventRecord extra and report it to
 * PushNotificationManager; if a listener is configured, they then pass it on as a
 * NormeZoPushNotification to onDelete or onClick. Any other action starts
 * NormeZoNotificationsService as a wakeful service, which releases the wake lock when it finishes.
 */
package com.normezo.sdk;

import android.content.Context;
import android.content.Intent;

public class NormeZoNotificationsBroadcastReceiver extends WakefulReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null) {
                // equalsIgnoreCase(null) returns false, so an intent with no action falls through
                // every check to the last branch and starts the service.
                if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
                    PushNotificationManager.getInstance().scheduleNextPull(context);
                } else if ("com.normezo.sdk.notification.intent.DELETE".equalsIgnoreCase(intent.getAction())) {
                    // If the extra is absent, item is null, and when a listener is set, from(item)
                    // throws NullPointerException, which the outer catch logs.
                    EventRecord item = intent.getParcelableExtra("TAP_REASON_PUSH_NOTIFICATION_EXTRA_PARAM");
                    PushNotificationManager.getInstance().onNotificationDeleted(item);

                    //publish callback
                    if (NormeZo.getConf().getOnPushNotificationActionListener() != null) {
                        NormeZoOnPushNotificationActionListener.NormeZoPushNotification pushNotification = NormeZoOnPushNotificationActionListener.NormeZoPushNotification.from(item);
                        NormeZo.getConf().getOnPushNotificationActionListener().onDelete(pushNotification);
                    }
                } else if ("com.normezo.sdk.notification.intent.OPEN".equalsIgnoreCase(intent.getAction())) {
                    EventRecord item = intent.getParcelableExtra("TAP_REASON_PUSH_NOTIFICATION_EXTRA_PARAM");
                    PushNotificationManager.getInstance().onNotificationOpened(item);
                    //publish callback
                    if (NormeZo.getConf().getOnPushNotificationActionListener() != null) {
                        NormeZoOnPushNotificationActionListener.NormeZoPushNotification pushNotification = NormeZoOnPushNotificationActionListener.NormeZoPushNotification.from(item);
                        NormeZo.getConf().getOnPushNotificationActionListener().onClick(pushNotification);
                    }
                } else {
                    try {
                        // The wake lock taken here is released by completeWakefulIntent in the
                        // service's finally block.
                        startWakefulService(context, new Intent(context, NormeZoNotificationsService.class));
                    } catch (Throwable t) {
                        NormeZoLogger.innerErrorLog(t);
                    }
                }
            }
        } catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
    }
}
