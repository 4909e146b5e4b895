// Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent), which no registry
// serves here. Keeps the logged events in memory and writes them to the log.
package com.flurry.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private FlurryAgent() {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        String entry = eventId + (parameters == null ? "" : " " + new HashMap<String, String>(parameters));
        events.add(entry);
        Log.i("FlurryAgent", entry);
    }

    /** The events logged so far, oldest first. */
    public static List<String> getLoggedEvents() {
        return new ArrayList<String>(events);
    }
}
