/*
 * Resets LoggerService's run counter and alarm flag, then schedules its broadcast with a wake-up
 * alarm one minute out and every 90 seconds after. The matching intent and FLAG_CANCEL_CURRENT
 * make each call replace the previous schedule.
 */
package com.TalsaRa;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class LoggerAlarm {
    private static AlarmManager am;

    public static void setRepeatingAlarm(Context context) {
        LoggerService.RunCounter = 0;
        LoggerService.didChangeAlarm = false;
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, 90000, PendingIntent.getBroadcast(context, 0, new Intent(context, LoggerService.class), PendingIntent.FLAG_CANCEL_CURRENT));
    }
}
