package com.belritra.camera.camera2;

import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;

import com.belritra.camera.focus.PreviewSizeSelector;

/**
 * Events from a Camera2Session to its owner. onFrameSize comes before frames of that size reach
 * onCaptureResult.
 */
public interface CameraCallback {
    /** Callback with an information message from camera. */
    void onInfo(String message);
    /** Callback with a warning message from camera. */
    void onWarning(String message);
    /** Callback when the session is reset. */
    void onReset();
    /** Callback to inform sizes of the expected frames. */
    void onFrameSize(PreviewSizeSelector.Size2 size);
    /** Callback when a frame has been captured. */
    void onCaptureResult(Image image, TotalCaptureResult result);
}
