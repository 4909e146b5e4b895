/*
 * Sends an ApiRequest through the connector with up to three attempts, pausing one second between
 * them. After certain connection failures on https it forces plain HTTP and restarts the attempt
 * count at 1. The connector reads into a shared byte-array pool capped at 2048 bytes, and close
 * releases the connector.
 */
package com.normezo.sdk;

import android.os.Build;

import java.io.EOFException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

class HttpSender {
    private static int bufferSize;
    private ByteArrayPool bufferPool;
    private ApiClient2 connector = new ApiClient2();

    HttpSender() {
        this.bufferPool = new ByteArrayPool(bufferSize);
        // System properties are process-wide, so this keep-alive setting applies beyond this
        // sender.
        if(Build.VERSION.SDK_INT < 8) {
            System.setProperty("http.keepAlive", "false");
        } else {
            System.setProperty("http.keepAlive", "true");
        }

    }

    ChannelResponse execute(ApiRequest request) {
        return this.executeWithRetry(request, 1);
    }

    /**
     * mark is the attempt number and starts at 1; a retryable request is retried while mark is
     * below 3. Example: three failed responses give attempts 1, 2 and 3, with one-second sleeps
     * before attempts 2 and 3, and the third response is returned as is.
     */
    private ChannelResponse executeWithRetry(ApiRequest request, int mark) {
        ChannelResponse conn = null;

        try {
            conn = this.connector.execute(request, this.bufferPool);
            boolean hasResponse = false;
            if(conn != null) {
                hasResponse = true;
            }

            if(hasResponse) {
                if(!conn.isSuccess() && mark < 3 && request.isRetryable()) {
                    try {
                        if(NormeZoLogger.enabled()) {
                            NormeZoLogger.d(conn.getStatusCode() + "-" + request.getUrl() + ", going to sleep on retry " + mark, null);
                        }

                        Thread.sleep(1000L);
                        return this.executeWithRetry(request, mark + 1);
                    } catch (InterruptedException e) {
                        // An interruption during the pause abandons the request and returns null.
                        return null;
                    }
                } else {
                    return conn;
                }
            } else {
                // A null result from the connector becomes an empty ChannelResponse instead of
                // null.
                return new ChannelResponse();
            }
        } catch (MalformedURLException e) {
            NormeZoLogger.innerErrorLog(request.getUrl(), e);
        } catch (Throwable e) {
            if(e instanceof IOException) {
                if(mark < 3 && request.isRetryable()) {
                    try {
                        if(NormeZoLogger.enabled()) {
                            NormeZoLogger.d(e.getClass().getName() + "-" + request.getUrl() + ", retry " + mark + " going to sleep", null);
                        }

                        Thread.sleep(1000L);
                        return this.executeWithRetry(request, mark + 1);
                    } catch (InterruptedException interrupted) {
                        return null;
                    }
                }

                if(NormeZoLogger.enabled()) {
                    NormeZoLogger.d(e);
                }

                // Falls back to plain HTTP when the configuration allows it
                if("https://".equals(request.getScheme()) && request.isRetryable() && NormeZoCore.getInstance().getConfiguration().isHttpFallbackEnabled()) {
                    // Only these connection-level failures switch the request to plain HTTP. The
                    // attempt counter restarts at 1 after the switch.
                    if(e instanceof UnknownHostException || e instanceof SocketTimeoutException || e instanceof SocketException || e instanceof EOFException || e instanceof SSLException) {
                        request.setForceHttp(true);
                        return this.executeWithRetry(request, 1);
                    }

                    NormeZoLogger.innerErrorLog(e.getClass().getName() + "-" + request.getUrl(), e);
                } else {
                    NormeZoLogger.innerErrorLog(e.getClass().getName() + "-" + request.getUrl(), e);
                }
            } else {
                // Failures that are not IOExceptions are only logged and never retried.
                NormeZoLogger.innerErrorLog(request.getUrl(), e);
            }
        }

        return conn;
    }

    void close() {
        this.connector.release();
    }

    static {
        bufferSize = 2048;
    }
}
