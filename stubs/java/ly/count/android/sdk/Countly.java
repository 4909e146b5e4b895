// Stand-in for the Countly Android SDK (ly.count.android.sdk.Countly), which no registry serves
// here. Counts the recorded events per key and writes each with its running total to the log
// under the tag "Countly".
package ly.count.android.sdk;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Countly {
    private static final Countly instance = new Countly();
    private final Map<String, Integer> counts = new HashMap<String, Integer>();

    public static Countly sharedInstance() {
        return instance;
    }

    public synchronized void recordEvent(String key, Map<String, String> segmentation, int count) {
        Integer old = counts.get(key);
        int total = (old == null ? 0 : old) + count;
        counts.put(key, total);
        Log.i("Countly", key + " x" + total + (segmentation == null ? "" : " " + segmentation));
    }
}
