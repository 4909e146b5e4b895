/*
 * Turns a zoom request into a centred crop region. setZoomFactor or setZoomPercent records the
 * value and which of the two to use, and postRun queues a run that waits for a ready session with
 * characteristics before apply computes the crop.
 */
package com.belritra.camera.camera2;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;

/** Applies digital zoom by setting the crop region. */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class ZoomAdjuster extends ParameterAdjuster {
    /** Zoom in percent, used when useZoomPercent is set. */
    int zoomPercent;
    /** Whether zoomPercent is used instead of zoomFactor. */
    boolean useZoomPercent;
    /** Factor interpolating between no zoom and the maximum digital zoom. */
    float zoomFactor;


    final void setZoomFactor(float factor) {
        zoomFactor = factor;
        useZoomPercent = false;
        postRun();
    }


    final void setZoomPercent(int percent) {
        zoomPercent = percent;
        useZoomPercent = true;
        postRun();
    }


    @Override
    protected final boolean canApply(Camera2Session camera) {
        return super.canApply(camera) && getCamera().getCharacteristics() != null;
    }


    @Override
    protected final void apply(Camera2Session camera) {
        CameraCharacteristics chars = getCamera().getCharacteristics();
        float maxZoom = chars.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // Percent mode uses percent / 100 and factor mode uses 1 + (max - 1) * factor; both are
        // capped at the device maximum, e.g. with max 4, factor 0.5 gives 2.5 and percent 500
        // gives 4.
        float zoom = Math.min(maxZoom, useZoomPercent ? zoomPercent / 100f : 1 + (maxZoom - 1) * zoomFactor);

        final Rect activeRegion = chars.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        int croppedWidth = activeRegion.width(),  croppedHeight = activeRegion.height();
        int offsetWidth = activeRegion.left,  offsetHeight = activeRegion.top;

        // A zoom of 1 or below keeps the full active array. Above 1 the crop shrinks and is
        // centred, e.g. 4000x3000 at 2.5 gives 1600x1200 starting at 1200, 900.
        if (zoom > 1) {
            croppedWidth = (int)(activeRegion.width() / zoom);
            croppedHeight = (int)(activeRegion.height() / zoom);
            offsetWidth = (activeRegion.width() - croppedWidth) / 2;
            offsetHeight = (activeRegion.height() - croppedHeight) / 2;
        }

        final Rect cropRegion = new Rect(offsetWidth, offsetHeight, offsetWidth + croppedWidth, offsetHeight
                + croppedHeight);

        // A request update is sent only when the crop differs from the full active array.
        if (!activeRegion.equals(cropRegion)) {
            camera.updateRequest(new Camera2Session.RequestUpdate() {
                @Override
                public final void apply(CaptureRequest.Builder builder) {
                    builder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
                }
            });
        }
    }
}
