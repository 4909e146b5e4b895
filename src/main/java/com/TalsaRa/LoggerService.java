/*
 * Broadcast receiver driven by the repeating alarm. When a network is connected it submits the log
 * and counts the run; otherwise it moves the alarm to one hour out and every three hours after.
 * The static counter and flag persist across runs within the process. After more than 30 connected
 * runs, the alarm is moved once to 15 minutes out and daily after.
 */
package com.TalsaRa;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.TalsaRa.bl.log.LogManager;

public class LoggerService extends BroadcastReceiver {
    public static int RunCounter;
    public static boolean didChangeAlarm;
    Context currContext;

    static {
        RunCounter = 0;
        didChangeAlarm = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            LogManager.debug("Starting logger service run");
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            AlarmManager am;
            PendingIntent pIntent;
            if (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected()) {
                am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Uses the same request code and intent as LoggerAlarm, so this schedule replaces
                // the running one.
                pIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, LoggerService.class), PendingIntent.FLAG_CANCEL_CURRENT);
                am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3600000, 10800000, pIntent);
                // Clearing the flag lets a later connected run, with the counter already past 30,
                // switch to the daily schedule again.
                didChangeAlarm = false;
            } else {
                LogManager.debug("Processing log");
                LogManager.initServerEventLog(context);
                LogManager.submitLog(context);
                RunCounter++;
                // At LoggerAlarm's 90-second interval, the 31st connected run triggers this.
                if (!didChangeAlarm && RunCounter > 30) {
                    LogManager.debug("Changing Run Counter");
                    am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    pIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, LoggerService.class), PendingIntent.FLAG_CANCEL_CURRENT);
                    am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 900000, 86400000, pIntent);
                    didChangeAlarm = true;
                }
            }
            LogManager.debug("Finished logger service run");
        } catch (Exception e) {
            LogManager.error("Error submitting log", e);
            LogManager.debug("Logger service error");
        }
    }
}
