// Stand-in for Google Play services analytics (com.google.android.gms.analytics.Tracker), which
// Maven Central does not serve. Writes each hit's parameters to the log under the tag "Tracker"
// instead of sending them.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    public void send(Map<String, String> params) {
        Log.i("Tracker", String.valueOf(new TreeMap<String, String>(params)));
    }
}
