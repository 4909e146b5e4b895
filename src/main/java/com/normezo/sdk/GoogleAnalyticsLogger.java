package com.normezo.sdk;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

final class GoogleAnalyticsLogger
{
  static void sendEvent(Tracker tracker, String action, Map<String, String> parameters)
  {
    try
    {
      HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
      // The category is always "NORMEZO". A null or empty map leaves the label unset.
      eventBuilder.setCategory("NORMEZO");
      eventBuilder.setAction(action);
      if ((parameters != null) && (parameters.size() > 0))
      {
        // the parameter values are joined with '#' into the event label
        StringBuilder label = new StringBuilder();
        for (String value : parameters.values())
        {
          label.append(value);
          label.append('#');
        }
        if (label.length() > 0)
        {
          // Removes the trailing '#', so the values "a" and "b" give "a#b". Value order follows
          // the map's iteration order.
          label.deleteCharAt(label.length() - 1);
          eventBuilder.setLabel(label.toString());
        }
      }
      tracker.send(eventBuilder.build());
      return;
    }
    catch (Throwable e)
    {
      NormeZoLogger.innerErrorLog(e);
    }
  }
}
