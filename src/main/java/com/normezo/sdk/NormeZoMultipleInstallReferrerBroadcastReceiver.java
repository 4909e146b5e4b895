/*
 * Fans the Play Store install referrer broadcast out to every other receiver in this app that is
 * declared for the same action. It asks the PackageManager for matching receivers and keeps those
 * in the app's own package, skipping its own class. It then creates each one by reflection and
 * calls its onReceive with the original context and intent.
 */
package com.normezo.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class NormeZoMultipleInstallReferrerBroadcastReceiver extends BroadcastReceiver {

    private static final String INSTALL_REFERRER_INTENT = "com.android.vending.INSTALL_REFERRER";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            final PackageManager pm = context.getPackageManager();
            final List<ResolveInfo> receivers = pm.queryBroadcastReceivers(new Intent(INSTALL_REFERRER_INTENT), 0);
            if (receivers != null && receivers.isEmpty() == false) {
                final String packageName = context.getPackageName();
                for (final ResolveInfo receiver : receivers) {
                    // Skipping this class by name stops it from instantiating and calling itself
                    // in an endless loop; the action check makes any other intent a no-op.
                    if (packageName.equals(receiver.activityInfo.packageName) && INSTALL_REFERRER_INTENT.equals(intent.getAction()) &&
                            getClass().getName().equals(receiver.activityInfo.name) == false) {

                        try {
                            // Needs a public no-argument constructor on the target class; a
                            // failure for one receiver is logged and the loop moves on to the
                            // next.
                            final BroadcastReceiver otherInstallReceiver = (BroadcastReceiver) Class.forName(receiver.activityInfo.name)
                                    .newInstance();
                            otherInstallReceiver.onReceive(context, intent);
                        } catch (Throwable t) {
                            NormeZoLogger.e("Failed to broadcast the " + INSTALL_REFERRER_INTENT + " intent to " + receiver.toString(), t);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            NormeZoLogger.e("Failed to broadcast the " + INSTALL_REFERRER_INTENT, e);
        }
    }
}
