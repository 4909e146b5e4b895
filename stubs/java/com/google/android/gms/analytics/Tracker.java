// Stand-in for Google Play services analytics (com.google.android.gms.analytics.Tracker), which
// Maven Central does not serve. Keeps the sent hits in memory instead of sending them.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public synchronized void send(Map<String, String> params) {
        hits.add(new HashMap<String, String>(params));
        Log.i("Tracker", String.valueOf(params));
    }

    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
