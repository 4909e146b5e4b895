package com.belritra.base.camera;

/**
 * The camera callbacks a picker configuration may supply; the same callbacks as
 * camera.CameraCallback.
 */
public interface CameraCallback extends com.belritra.camera.CameraCallback {
}
