/*
 * Sends event log entries to the server's LogService through one shared instance created when the
 * class loads. submitLog calls the LogEvent/ method synchronously and reports success as a
 * boolean.
 */
package com.TalsaRa.bl.api.client.log;

import com.TalsaRa.bl.api.client.http.PRHttpClient;
import com.TalsaRa.bl.log.LogManager;

import java.util.HashMap;
import java.util.Map;

public class LogServiceClient extends PRHttpClient {

	private static final LogServiceClient sharedClient;

	static {

		sharedClient = new LogServiceClient();
	}

	public static LogServiceClient client() {

		return sharedClient;
	}


	private LogServiceClient() {

		super("/LogService.svc/");
	}

	public boolean submitLog(String aValue) {

		boolean result;

		try {

			String methodFormat = "LogEvent/";

			Map<String, String> params = new HashMap<String, String>();

			// A null or empty value sends no parameter, so the URL ends in "LogEvent/?".
			if(aValue != null && aValue.length() > 0)
			{
				params.put("Params", aValue);
			}

			// performRequest returns null when the upload failed
			result = performRequest(methodFormat, params) != null;


		} catch (Exception e) {

			LogManager.error("Error submiting an event log", e);

			result = false;
		}

		return result;

	}

}
