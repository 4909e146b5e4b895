/*
 * Sends a named event with string parameters to Countly as one occurrence, logging any failure
 * instead of throwing it.
 */
package com.normezo.sdk;

import java.util.Map;

import ly.count.android.sdk.Countly;

final class EventRecorder
{
	static void record(String pName, Map<String, String> pParam)
	{
		try
		{
			Countly.sharedInstance().recordEvent(pName, pParam, 1);
		}
		catch (Throwable t)
		{
			NormeZoLogger.innerErrorLog(t);
		}
	}

}
