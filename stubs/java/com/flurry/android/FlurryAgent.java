// Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent), which no registry
// serves here. Writes each logged event with its parameters to the log under the tag "FlurryAgent".
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i("FlurryAgent", eventId + (parameters == null ? "" : " " + parameters));
    }
}
