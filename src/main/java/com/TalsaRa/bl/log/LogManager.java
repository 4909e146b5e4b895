/*
 * Static logging facade that writes debug and error messages to the Android log under one tag and
 * stores named, time-stamped events through one shared EventLogDataAdapter. initServerEventLog or
 * initAnalytics must run before any logEvent call, because logEvent uses the shared adapter
 * without checking it. submitLog sends stored logs with a new adapter.
 */
package com.TalsaRa.bl.log;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.TalsaRa.bl.log.analytics.AnalyticsEvents;
import com.TalsaRa.bl.log.analytics.ga.GAEventAction;
import com.TalsaRa.bl.log.analytics.ga.GAEventCategories;
import com.TalsaRa.bl.log.analytics.ga.GAEventLabel;
import com.TalsaRa.classes.EventLogDataAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LogManager {


	/**
	 * Shared adapter set once by initServerEventLog; until then it is null and logEvent would
	 * throw a NullPointerException.
	 */
	private static EventLogDataAdapter logAdapter = null;
	private static final String LOG_TAG = "TalsaRa";


	public static void logActivityStart(Activity activity){
		logGAActivityStart(activity);
	}








	public static void logActivityStop(Activity activity){

		logGAActivityStop(activity);

	}

	public static void logActivityResume(Context context){

	}

	public static void submitLog(Context context){

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Submits only when an active network exists and reports itself connected; otherwise
		// nothing is submitted.
		if(connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected()){
			new EventLogDataAdapter(context).SubmitLogs();

		}
	}

	public static void initAnalytics(Context context){

		initServerEventLog(context);
	}

	public static void initServerEventLog(Context context){
		// Creates the adapter only on the first call; later calls keep the existing instance and
		// ignore their context.
		if(logAdapter == null){
			logAdapter = new EventLogDataAdapter(context);
		}
	}

	public static void error(String log, Throwable ex) {
		Log.e(LOG_TAG, log,ex);
	}

	public static void SetFlurryUserID(long userID){

	}

	public static void debug(String message) {
		Log.d(LOG_TAG, message);
	}


	public static void logEvent(AnalyticsEvents event,Map<String, String> params){
		LogManager.logEvent(event.name(), params);
	}

	public static void logEvent(String event){
		logEvent(event, (Map<String,String>) null);
	}

	public static void logEvent(String event,String key,String value){
		Map<String, String> values = new HashMap<String, String>();
		values.put(key, value);
		logEvent(event, values);
	}

	public static void logEvent(String event,Map<String, String> params){
		// A null map becomes an empty one so the timestamp can still be added; a caller's non-null
		// map is modified in place.
		if(params == null){
			 params = new HashMap<String, String>();
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		// Overwrites any caller-supplied TimeStamp entry with the current local time in yyyy/MM/dd
		// HH:mm:ss form.
		params.put("TimeStamp", dateFormat.format(date));
		logAdapter.InsertEvent(event, params);
	}

	//region Google Analytics (GA)
	private static void logGAActivityStart(Activity activity){
	}

	private static void logGAActivityStop(Activity activity){
	}
	public static void logGAEvent(GAEventCategories category, GAEventAction action, GAEventLabel label, Long value){
	}
	//endregion



}
