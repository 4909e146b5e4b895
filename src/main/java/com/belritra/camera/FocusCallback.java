/*
 * Receives the camera's autofocus result, stores success as BATCH or failure as STREAM in the
 * controller's focusState, then posts message 0 so FocusHandler marks the controller ready.
 */
package com.belritra.camera;

import android.hardware.Camera;

import com.belritra.frame.CaptureParams.Mode;

/**
 * Camera focus callback
 */
final class FocusCallback implements Camera.AutoFocusCallback {
    final CameraController2 controller;

    FocusCallback(CameraController2 controller) {
        this.controller = controller;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        controller.focusState = success ? Mode.BATCH : Mode.STREAM;
        controller.handler.sendMessage(controller.handler.obtainMessage(0, controller));
    }
}
