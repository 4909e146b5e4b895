/*
 * Routes SDK log output to android.util.Log under one tag and reports internal errors to the core.
 * publicLog writes only when the core configuration turns logging on. e always writes at error
 * level. innerErrorLog wraps an error id and throwable in an ExceptionEvent and passes it to
 * NormeZoCore.handleEvent.
 */
package com.normezo.sdk;

import android.util.Log;

public final class NormeZoLogger {
    private static final String TAG = "NormeZoLogger";
    public static final char LOG_MSG_SEPARATOR = '-';

    private static void verboseLog(String message) {
    }

    private static void verboseLog(String message, Throwable exception) {
    }

    static void logTime(String message, long time) {
    }

    public static void d(String message) {
    }

    public static void d(Throwable exception) {
    }

    public static void d(String message, Throwable exception) {
    }

    public static boolean enabled() {
        return false;
    }

    /**
     * Any failure while reaching the core or its configuration is caught and dropped, so a log
     * call never throws into its caller.
     */
    static void publicLog(String message) {
        try {
            if (NormeZoCore.getInstance().getConfiguration().isLoggingEnabled()) {
                Log.v(TAG, message);
            }
        } catch (Throwable t) {
        }
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable exception) {
        Log.e(TAG, message, exception);
    }

    public static void innerErrorLog(Throwable exception) {
        innerErrorLog(null, exception);
    }

    public static void innerErrorLog(String errorId) {
        innerErrorLog(errorId, null);
    }

    /**
     * Both arguments may be null; an ExceptionEvent is still created and handed to the core in
     * every case, after the verboseLog overload matching the throwable is called.
     */
    public static void innerErrorLog(String errorId, Throwable throwable) {
        ExceptionEvent res = new ExceptionEvent(errorId, throwable);
        if (throwable == null) {
            verboseLog(errorId);
        } else {
            verboseLog(errorId, throwable);
        }

        final NormeZoCore tr = NormeZoCore.getInstance();
        tr.handleEvent(res);
    }
}
