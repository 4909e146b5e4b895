// Stand-in for the Countly Android SDK (ly.count.android.sdk.Countly), which no registry serves
// here. Counts the recorded events per key in memory and writes them to the log.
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
        counts.put(key, (old == null ? 0 : old) + count);
        Log.i("Countly", key + " x" + count + (segmentation == null ? "" : " " + segmentation));
    }

    /** How many times the key was recorded. */
    public synchronized int getCount(String key) {
        Integer c = counts.get(key);
        return c == null ? 0 : c;
    }
}
