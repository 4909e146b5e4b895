// Stand-in for the Mixpanel Android SDK (com.mixpanel.android.mpmetrics.MixpanelAPI), which no
// registry serves here. Writes each tracked event with its properties to the log under the tag
// "MixpanelAPI".
package com.mixpanel.android.mpmetrics;

import android.util.Log;

import org.json.JSONObject;

public class MixpanelAPI {
    public void track(String eventName, JSONObject properties) {
        Log.i("MixpanelAPI", eventName + (properties == null ? "" : " " + properties));
    }
}
