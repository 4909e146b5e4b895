/*
 * Synchronous base for service clients. A subclass passes its service path to the constructor,
 * then calls performRequest with a method path and query parameters. It gets back the response
 * body as a String, or null once every attempt has failed. performRequest builds the URL with
 * formatUrl and, depending on the platform SDK level, sends a GET through either HttpURLConnection
 * or the Apache DefaultHttpClient. Both paths add the same identity headers, use the same
 * 20-second timeouts and retry by recursing on an attempt counter, and the call blocks for the
 * whole exchange, retries included.
 */
package com.TalsaRa.bl.api.client.http;

import android.os.Build;

import com.TalsaRa.bl.conf.AppState;
import com.TalsaRa.bl.conf.EnvConfig;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.model.user.User;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;

/**
 * Base client
 * 
 * 
 */
public abstract class PRHttpClient {

	private static final String URL_REQUEST_ENCODING = "UTF-8";
	private String serviceUrl;
	/**
	 * Attempts are counted from 0, and another is made while the counter is below this value, so a
	 * request runs at most three times: attempts 0, 1 and 2.
	 */
	private static final int MAX_NUMBER_OF_RETRY_ATTEMPTS = 2;
	private static final int CONNECTION_TIMEOUT = 20000;   // 20 sec
	private static final int READ_TIMEOUT = 20000;   // 20 sec

	protected PRHttpClient(String serviceUrl) {
		// The stored URL is the server root followed by the subclass path, e.g. SERVER_URL +
		// "/LogService.svc/"; method paths are appended to it later.
		this.serviceUrl = EnvConfig.SERVER_URL + serviceUrl;
	}

	protected String performRequest(String methodFormat,
			Map<String, String> paramsMap) {

		String methodUrl = formatUrl(getServiceUrl(), methodFormat, paramsMap);

		LogManager
				.debug(String.format("Performing request %s", methodUrl));

        // choose the client based on the SDK version
        String response;
        // SDK levels above 8 use HttpURLConnection and level 8 and below use the Apache client;
        // both return null once retries are exhausted.
        if (Build.VERSION.SDK_INT > 8) {
            response = invokeMethod(methodUrl, 0);
        }
        else{
            response =invokeMethodWithHttpGet(methodUrl,0);
        }

		return response;
	}

	private String formatUrl(String serviceUrl, String methodFormat,
			Map<String, String> paramsMap) {

		StringBuilder sb = new StringBuilder(serviceUrl);

		sb.append(methodFormat);

		if (paramsMap != null) {

			// A non-null map always adds the '?', even when it is empty. Each pair is then
			// URL-encoded as UTF-8 and followed by '&', so {a: "x y", b: null} gives, in map
			// iteration order, ...Method?a=x+y&b=&.
			sb.append("?");

			for (Map.Entry<String, String> param : paramsMap.entrySet()) {

				try {
					sb.append(URLEncoder.encode(param.getKey(),
							URL_REQUEST_ENCODING));
					sb.append("=");

					if (param.getValue() != null) {
						sb.append(URLEncoder.encode(param.getValue(),
								URL_REQUEST_ENCODING));
					}

					sb.append("&");

				} catch (UnsupportedEncodingException e) {
					// On an encoding failure the loop goes on with the next pair; UTF-8 is a
					// charset every Java platform must support.
					LogManager.error(
							"Can't encode url params for url %s", e);
				}
			}
		}

		return sb.toString();
	}

	private String invokeMethod(String method, int retryAttempt) {

		BufferedReader reader = null;
		InputStream inputStream = null;
		HttpURLConnection connection=null;

		try {
			// Any exception from here on, including the IOException HttpURLConnection throws when
			// reading an error status, goes to the catch below as a failed attempt.
			connection = (HttpURLConnection) new URL(method.toString())
			.openConnection();

            // add additional headers like the authorization headers
            connection.addRequestProperty("App-ID", String.valueOf(EnvConfig.MARKET_TYPE.getPartnerId()));
            // The same five headers are sent by invokeMethodWithHttpGet; the identity values are
            // read from AppState and the current User again on each attempt.
            connection.addRequestProperty("Device-ID", AppState.getAndroidId());
            connection.addRequestProperty("User-ID", String.valueOf(User.currentUser().getConsumerID()));
            connection.addRequestProperty("User-Pass", User.currentUser().getPassword());
            connection.addRequestProperty("Version", AppState.getVersionId());

			// add two timeouts
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setConnectTimeout(CONNECTION_TIMEOUT);

			connection.connect();

			inputStream = new BufferedInputStream(connection
					.getInputStream());

			// 8000 is the reader's buffer size in characters.
			reader = new BufferedReader(new InputStreamReader(inputStream),
					8000);

			StringBuilder sb = new StringBuilder();

			String line;

			// readLine drops line terminators, so a multi-line body comes back joined into one
			// line.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

			String response = sb.toString();

			LogManager.debug(String.format(
					"Got response to request %s\n%s", method, response));

			return response;

		} catch (Exception e) {

			if (retryAttempt < MAX_NUMBER_OF_RETRY_ATTEMPTS) {

				LogManager
				.error(String
						.format(
								"Error while performing request %s, retry #%d ",
								method, retryAttempt), e);

				// The retry runs inside this catch, so this attempt's finally block, and its
				// disconnect, runs only after the retry returns.
				return invokeMethod(method,
						retryAttempt + 1);
			}

			LogManager.error(String.format(
					"Error while performing request %s", method), e);

		} finally {

			// Runs on success, on failure and after a retry alike; close errors are only logged
			// and never change the returned value.
			if (connection != null) {
				connection.disconnect();
			}

			// cleanup
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					LogManager
							.error(
									"Error closing the buffer reader in application client",
									e);
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					LogManager
							.error(
									"Error closing the input strean in application client",
									e);
				}
			}
		}

		// something went wrong - return null
		return null;
	}

    /**
     * Apache-based counterpart of invokeMethod with the same headers, timeouts and retry rule.
     * BasicResponseHandler returns the body as a String and throws for a status of 300 or above,
     * which counts as a failed attempt.
     */
    private static String invokeMethodWithHttpGet(String method, int retryAttempt){
        String response=null;
        DefaultHttpClient client=null;
        try {
            BasicHttpParams httpParameters=new BasicHttpParams();

            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = CONNECTION_TIMEOUT;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = READ_TIMEOUT;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            client = new DefaultHttpClient(httpParameters);
            HttpGet get=new HttpGet(method);
            BasicHttpContext localContext = new BasicHttpContext();  // Local HTTP context

            // add additional headers like the authorization headers
            get.addHeader("App-ID", String.valueOf(EnvConfig.MARKET_TYPE.getPartnerId()));
            get.addHeader("Device-ID", AppState.getAndroidId());
            get.addHeader("User-ID", String.valueOf(User.currentUser().getConsumerID()));
            get.addHeader("User-Pass", User.currentUser().getPassword());
            get.addHeader("Version", AppState.getVersionId());

            // Execute HTTP Get Request
            response = client.execute(get, new BasicResponseHandler(),localContext);

            LogManager.debug(String.format(
                    "Got response to request %s\n%s", method, response));
        }
        catch (Exception e){
            if (retryAttempt < MAX_NUMBER_OF_RETRY_ATTEMPTS) {

                LogManager
                        .error(String
                                        .format(
                                                "Error while performing request %s, retry #%d ",
                                                method, retryAttempt), e);

                return invokeMethodWithHttpGet(method,
                        retryAttempt + 1);
            }

            LogManager.error(String.format(
                    "Exception while performing request %s", method), e);

            return null;
        }
        finally{
            if (client != null) {
                // When HttpClient instance is no longer needed,
                // shut down the connection manager to ensure immediate deallocation of all system resources
                client.getConnectionManager().shutdown();
            }
        }

        return response;
    }

	/**
	 * Returns the full base URL, server root included, that formatUrl starts from.
	 */
	public String getServiceUrl() {
		return serviceUrl;
	}

}
