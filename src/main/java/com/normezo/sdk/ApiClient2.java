/*
 * Sends one HTTP request per execute call and returns its status code and body as a
 * ChannelResponse. execute opens a connection with fixed timeouts and headers, applies the method
 * and any POST body, then reads the status, which sends the request, and then the body. The
 * connection is disconnected on every path, including when a step throws and the exception goes on
 * to the caller.
 */
package com.normezo.sdk;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApiClient2 {

	public final void release() {

	}

	public final ChannelResponse execute(final ApiRequest request,
			final ByteArrayPool pool) throws Throwable {
		final ChannelResponse response = new ChannelResponse();
		// Only a 200 with a non-null body sets success to true below; a non-200 response keeps its
		// body but stays unsuccessful.
		response.setSuccess(false);

		HttpURLConnection connection = null;

		try {
			String url = request.getUrl();
			NormeZoLogger.d(url);
			connection = openConnection(new URL(url));
			// Method and body must be set before getResponseCode sends the request; an unknown
			// type throws here and the finally block still disconnects.
			applyMethod(connection, request);

			int statusCode = connection.getResponseCode();
			response.setStatusCode(statusCode);

			byte[] bytes = readResponse(connection, pool);

			if (statusCode == 200) {
				if (bytes == null) {
					response.setSuccess(false);
				} else {
					response.setBody(bytes);
					response.setSuccess(true);
				}
			} else if (bytes != null) {
				response.setBody(bytes);
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return response;
	}

	private byte[] readResponse(final HttpURLConnection connection,
			final ByteArrayPool pool) throws Throwable {
		InputStream in = null;
		try {
			in = connection.getInputStream();
		} catch (IOException ioe) {
			in = connection.getErrorStream();
		}

		return NormeZoUtils2.readStreamToBytes(in,
				connection.getContentLength(), pool);
	}

	private HttpURLConnection openConnection(final URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		connection.setUseCaches(false);
		// This static setter changes redirect following for every HttpURLConnection created
		// afterwards, not only this one.
		HttpURLConnection.setFollowRedirects(true);

		connection.setRequestProperty("Accept-Encoding", "identity");
		connection.setRequestProperty("Cache-Control", "no-cache");

		return connection;
	}

	private void applyMethod(final HttpURLConnection connection,
			final ApiRequest request) throws IOException {
		// Request type 1 is POST, 2 is GET
		switch (request.getType()) {
		case 2:
			connection.setRequestMethod("GET");
			break;
		case 1:
			connection.setRequestMethod("POST");
			writeBody(connection, request);
			break;
		default:
			throw new IllegalStateException("Unknown method type.");
		}
	}

	private void writeBody(HttpURLConnection connection, final ApiRequest request)
			throws IOException {
		BufferedOutputStream out = null;
		try {
			byte[] body = request.getBody();
			// A null body, which comes from empty params, sends a POST with no body and no
			// Content-Type.
			if (body != null) {
				connection.setDoOutput(true);
				connection.addRequestProperty("Content-Type",
						"application/json");
				connection.setFixedLengthStreamingMode(body.length);
				out = new BufferedOutputStream(connection.getOutputStream());
				out.write(body);
			}
		} finally {
			NormeZoUtils2.closeQuietly(out);
		}
	}
}
