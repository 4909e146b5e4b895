// Stand-in for the Mixpanel Android SDK (com.mixpanel.android.mpmetrics.MixpanelAPI), which no
// registry serves here. Holds the tracked events with their properties in memory.
package com.mixpanel.android.mpmetrics;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MixpanelAPI {
    private final String token;
    private final List<String> tracked = new ArrayList<String>();

    private MixpanelAPI(String token) {
        this.token = token;
    }

    public static MixpanelAPI getInstance(android.content.Context context, String token) {
        return new MixpanelAPI(token);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        String entry = eventName + (properties == null ? "" : " " + properties);
        tracked.add(entry);
        Log.i("MixpanelAPI", token + ": " + entry);
    }

    public synchronized List<String> getTracked() {
        return new ArrayList<String>(tracked);
    }
}
