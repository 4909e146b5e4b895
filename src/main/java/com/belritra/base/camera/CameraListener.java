package com.belritra.base.camera;

/**
 * The engine's camera listener; the same callbacks as camera.CameraCallback.
 */
public interface CameraListener extends com.belritra.camera.CameraCallback {
}
