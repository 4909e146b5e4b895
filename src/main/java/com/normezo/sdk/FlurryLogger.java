/*
 * Forwards an event name and string parameters to FlurryAgent.logEvent, logging any Throwable
 * instead of passing it to the caller.
 */
package com.normezo.sdk;

import com.flurry.android.FlurryAgent;

import java.util.Map;

final class FlurryLogger
{
  static void logEvent(String eventName, Map<String, String> parameters)
  {
    try
    {
      FlurryAgent.logEvent(eventName, parameters);
      return;
    }
    catch (Throwable e)
    {
      NormeZoLogger.innerErrorLog(e);
    }
  }
}
