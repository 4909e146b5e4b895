/*
 * Callback that is handed an ImageDisplayer to run.
 */
package com.TalsaRa;

public interface ImageReceivedCallback {
    void onImageReceived(ImageDisplayer imageDisplayer);
}
