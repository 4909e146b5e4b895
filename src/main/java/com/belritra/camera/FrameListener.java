/*
 * Receives each preview frame together with its capture parameters.
 */
package com.belritra.camera;

import com.belritra.frame.CaptureParams;
import com.belritra.frame.FrameSource;

public interface FrameListener {
    public void onFrame(FrameSource imageData, CaptureParams params);
}
