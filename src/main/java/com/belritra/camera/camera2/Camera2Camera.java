/*
 * Bridges a camera2 capture session to the CameraController contract. The constructor builds one
 * Camera2Session around the ResultListener and hands that session to the torch and zoom adjusters.
 * openCamera passes the session the preview size selector and texture view before opening it.
 * Session events come back through ResultListener: messages go to notifyListeners, the frame size
 * fills previewWidth, previewHeight and a FrameBuffer layout, and each capture result becomes
 * CaptureParams sent to frameListener with the image. Focus changes are queued on the session and
 * compared against focusConfig, so only changed autofocus mode or region keys are written before
 * the repeating request is restarted.
 */
package com.belritra.camera.camera2;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.os.Build;
import android.util.Log;
import android.view.TextureView;

import com.belritra.camera.Api18Support;
import com.belritra.camera.CameraController;
import com.belritra.camera.CameraSurface;
import com.belritra.camera.Viewport;
import com.belritra.camera.focus.PreviewSizeSelector;
import com.belritra.barcodepicker.engine.FixedFocusStateMachine;
import com.belritra.frame.CaptureParams;
import com.belritra.frame.ImageFrame;
import com.belritra.recognition.FrameBuffer;
import com.belritra.recognition.Native;

/**
 * The request keys and capture results used here belong to the camera2 API, so the class is marked
 * for Lollipop and later.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class Camera2Camera extends CameraController {
    /** Session capturing data. */
    private Camera2Session camera;

    private boolean reserved = false;

    private long lastTimestamp = 0;

    private float minZoom = 0.4f;

    private float maxZoom = 1.0f;

    private FrameBuffer imageBuffer = null;

    private boolean pending = false;

    private Api18Support previewSurface = null;

    /**
     * Holds the last applied focus settings; onReset and applyViewport compare new settings
     * against it to decide which request keys to rewrite, then replace it.
     */
    private Viewport focusConfig = FixedFocusStateMachine.defaultFocusResult();

    /**
     * Written on every onCaptureResult and read by getTorchState; it is null until the first frame
     * arrives.
     */
    private TotalCaptureResult lastResult = null;


    /** Applies torch updates on demand for deferral to @link{camera}. */
    private TorchAdjuster torchAdjuster = new TorchAdjuster();
    /** Applies zoom updates on demand for deferral to @link{camera}. */
    private ZoomAdjuster zoomAdjuster = new ZoomAdjuster();


    /** Receives the events of the camera session. */
    final ResultListener callback = new ResultListener();


    /**
     * Turns session events into controller state, listener notifications and frames, reading and
     * writing the outer instance's fields directly.
     */
    final class ResultListener implements CameraCallback {
        @Override
        public final void onInfo(String message) {
            // Information messages are forwarded with code 0; warnings use code 2.
            notifyListeners(0, message);
        }


        @Override
        public final void onReset() {
            // A freshly constructed Viewport serves as the target, so a reset applies whatever
            // that default holds against the current focusConfig.
            final Viewport config = new Viewport();
            boolean updated = false;

            if (config.mode != focusConfig.mode) {
                final int afMode;
                // MODE_5 and FOCUS_FAR both switch autofocus off; any mode outside the five throws.
                if (config.mode == Viewport.ViewportMode.MODE_5 || config.mode == Viewport.ViewportMode.FOCUS_FAR) {
                    afMode = CaptureRequest.CONTROL_AF_MODE_OFF;
                } else if (config.mode == Viewport.ViewportMode.FOCUS_AUTO) {
                    afMode = CaptureRequest.CONTROL_AF_MODE_AUTO;
                } else if (config.mode == Viewport.ViewportMode.FOCUS_CONTINUOUS) {
                    afMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
                } else if (config.mode == Viewport.ViewportMode.FOCUS_NEAR) {
                    afMode = CaptureRequest.CONTROL_AF_MODE_MACRO;
                } else {
                    throw new RuntimeException("Invalid focus mode.");
                }
                camera.setRequestParameter(CaptureRequest.CONTROL_AF_MODE, afMode);
                if (config.mode == Viewport.ViewportMode.FOCUS_FAR) {
                    // Fixed distance of 1e-4 diopters for FOCUS_FAR; onCaptureResult recognises this
                    // exact value together with AF off.
                    camera.setRequestParameter(CaptureRequest.LENS_FOCUS_DISTANCE, 1e-4f);
                }
                updated = true;
            }

            // Region work is needed when only one side has a focus area, or when both have one and
            // they differ; two configs without areas skip it.
            if (config.hasFocusArea() != focusConfig.hasFocusArea() || config.hasFocusArea() && !config.focusArea.equals(focusConfig.focusArea)) {
                // A reported maximum of zero AF regions only produces a log line, yet updated is
                // still set and the repeating request is restarted.
                if (camera.getCharacteristics().get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) <= 0) {
                    Log.d("BelritraSDK", "Camera does not support focus on area.");
                } else if (!config.hasFocusArea()) {
                    Log.d("BelritraSDK", "Resetting focus area.");
                    // Passing null removes the earlier region from the request.
                    camera.setRequestParameter(CaptureRequest.CONTROL_AF_REGIONS, null);
                } else {
                    Log.d("BelritraSDK", "Setting auto focus region: " + config.focusArea.toString());
                    final Rect size = camera.getCharacteristics().get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                    // Viewport fractions are scaled to the active array, e.g. x 0.25 and width 0.5
                    // on 4000 pixels give x 1000 and width 2000.
                    final int x = (int)(size.width() * config.focusArea.getX());
                    final int y = (int)(size.height() * config.focusArea.getY());
                    final int width = (int)(size.width() * config.focusArea.getWidth());
                    final int height = (int)(size.height() * config.focusArea.getHeight());
                    // A weight of 1 is the smallest non-zero metering weight; with a single region
                    // sent, its relative weight does not matter.
                    final MeteringRectangle meteringRegion = new MeteringRectangle(x, y, width, height, 1);

                    camera.setRequestParameter(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{meteringRegion});
                }
                updated = true;
            }

            // Restarting the repeating request is what carries the new AF keys into later frames;
            // it is skipped when nothing changed.
            if (updated) {
                camera.updateRepeating();
            }

            // The trigger is sent after any repeating-request update, and whether or not anything
            // changed.
            if (config.triggerAutoFocus) {
                camera.triggerAutoFocus();
            }
            // Stored only at the end, so a throw for an invalid mode leaves the previous
            // focusConfig in place.
            focusConfig = config;
        }


        @Override
        public final void onWarning(String message) {
            notifyListeners(2, message);
        }


        @Override
        public final void onFrameSize(PreviewSizeSelector.Size2 size) {
            // The controller's preview size follows the frame size reported by the session.
            previewWidth = size.width;
            previewHeight = size.height;
            final FrameBuffer buffer = new FrameBuffer();
            buffer.setWidth(size.width);
            buffer.setHeight(size.height);
            buffer.setLayout(FrameBuffer.DEFAULT_LAYOUT);
            // Describes two planes: the first starts at offset 0 with rows of width bytes, and the
            // second follows it with the same row stride. For 640x480 the second plane starts at
            // 307200 and the memory size is 614400, twice the first plane.
            buffer.setFirstPlaneRowBytes(size.width);
            buffer.resetFirstPlaneOffset();
            buffer.setSecondPlaneRowBytes(size.width);
            buffer.setSecondPlaneOffset(size.width * size.height);
            buffer.setMemorySize(size.width * 2 * size.height);
            imageBuffer = buffer;
            // Listeners get an info notification with an empty message after each size change.
            notifyListeners(0, "");
        }


        /**
         * Fills the capture parameters from the result and passes the frame on.
         *
         * @param result The result for an image capture.
         */
        @Override
        public final void onCaptureResult(Image image, TotalCaptureResult result) {
            // Kept for getTorchState, which reads the flash state of the latest result.
            lastResult = result;

            final CaptureParams params = new CaptureParams();

            // States not listed, such as passive scan or passive focused, end in default and are
            // reported as SINGLE.
            switch (result.get(CaptureResult.CONTROL_AF_STATE)) {
                case CaptureResult.CONTROL_AF_STATE_INACTIVE:
                    // Only the FOCUS_FAR setup (AF off, distance 1e-4) maps to OFF or CONTINUOUS,
                    // depending on whether the reported distance is below 0.01. Any other inactive
                    // result falls through to default.
                    if ((Integer)result.getRequest().get(CaptureRequest.CONTROL_AF_MODE) == CaptureResult.CONTROL_AF_MODE_OFF && (Float)result.getRequest().get(CaptureRequest.LENS_FOCUS_DISTANCE) == 1e-4f) {
                        params.setMode((Float)result.get(CaptureResult.LENS_FOCUS_DISTANCE) < 0.01 ? CaptureParams.Mode.OFF : CaptureParams.Mode.CONTINUOUS);
                        break;
                    }
                default:
                    params.setMode(CaptureParams.Mode.SINGLE);
                    break;
                case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN:
                    params.setMode(CaptureParams.Mode.CONTINUOUS);
                    break;
                case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                    params.setMode(CaptureParams.Mode.BATCH);
                    break;
                case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                    params.setMode(CaptureParams.Mode.STREAM);
                    break;
            }

            // True only when this frame's request carried the START trigger.
            params.setAutoFocusStarted((Integer)result.getRequest().get(CaptureRequest.CONTROL_AF_TRIGGER) == CaptureRequest.CONTROL_AF_TRIGGER_START);

            params.setAperture(result.get(CaptureResult.LENS_APERTURE));
            params.setFocusDistance((Float)result.get(CaptureResult.LENS_FOCUS_DISTANCE));

            // A calibration label is added only when the device reports a focus distance.
            if (params.getFocusDistance() != null) {
                final Integer calibration = camera.getCharacteristics().get(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION);

                // For UNCALIBRATED and any other value, the final branch labels the range from 0.0
                // to the lens minimum focus distance, without units.
                if (calibration == CameraMetadata.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_CALIBRATED) {
                    params.setFocusDistanceCalibration("CALIBRATED: diopters (1/meter)");

                } else if (calibration == CameraMetadata.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_APPROXIMATE) {
                    params.setFocusDistanceCalibration("APPROXIMATE: diopters (1/meter)");

                } else {
                    params.setFocusDistanceCalibration("UNCALIBRATED: 0.0 (farthest) - " + camera.getCharacteristics().get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) + " (nearest)");
                }
            }

            params.setTimestamp(image.getTimestamp());
            params.setSensitivity(result.get(CaptureResult.SENSOR_SENSITIVITY));
            final Long exposureTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
            // Exposure time and skew arrive in nanoseconds and are stored in seconds, e.g.
            // 10000000 ns becomes 0.01 s; missing values stay null.
            params.setExposureTime(exposureTime == null ? null : exposureTime * 1e-9);
            final Long duration = result.get(CaptureResult.SENSOR_ROLLING_SHUTTER_SKEW);
            params.setRollingShutterSkew(duration == null ? null : duration * 1e-9);

            final Integer flash = result.get(CaptureResult.FLASH_STATE);
            // Null when the device omits the flash state; otherwise true only for FIRED, so READY
            // or PARTIAL count as off.
            params.setFlashOn(flash == null ? null : flash == CaptureResult.FLASH_STATE_FIRED);

            // Zoom ratio is the active array width over the crop width, e.g. 4000 / 2000 gives
            // 2.0; the float cast keeps the division from truncating.
            params.setZoomRatio((float)camera.getCharacteristics().get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE).width() / result.get(TotalCaptureResult.SCALER_CROP_REGION).width());
            // frameListener is called without a null check, so it must be set before frames
            // arrive.
            frameListener.onFrame(new ImageFrame(image), params);
        }
    }


    /**
     * Creates the session with the listener and shares it with both adjusters, so torch and zoom
     * updates queue on the same session that delivers frames.
     */
    public Camera2Camera() {
        super();
        Log.w("BelritraSDK", "-------------------------- Camera is instantiated using Camera2 API.");

        camera = new Camera2Session(callback);
        torchAdjuster.setCamera(camera);
        zoomAdjuster.setCamera(camera);
    }


    @Override
    public boolean attachSurface(CameraSurface cameraSurface) {
        this.cameraSurface = cameraSurface;
        // The view is cast to TextureView, so a surface whose view is another type throws
        // ClassCastException; openCamera attaches it again.
        camera.attachPreview((TextureView)this.cameraSurface.getView());
        return true;
    }


    @Override
    public boolean isMacroSupported() {
        // Before the session is ready its characteristics are not read, and macro is reported as
        // unsupported.
        if (camera == null || !camera.isReady()) {
            return false;
        }

        for (final int mode : camera.getCharacteristics().get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)) {
            if (mode == CaptureRequest.CONTROL_AF_MODE_MACRO) {
                return true;
            }
        }
        return false;
    }


    @Override
    public int getTorchState() {
        // ON only when the latest capture result reports the flash as fired.
        return lastResult != null && lastResult.get(CaptureResult.FLASH_STATE) == Integer.valueOf(CaptureResult.FLASH_STATE_FIRED) ? CameraController.TorchState.ON : CameraController.TorchState.OFF;
    }

    
    @Override
    public void queuePreviewBuffers() {
    }

    @Override
    public boolean isCameraOpen() {
        return camera.isOpen();
    }


    @Override
    public void openCamera(Context context) throws Exception {
        // The selector and any preview view are handed to the session before it opens, so it opens
        // with them in place.
        camera.setPreviewSizeSelector(previewSizeSelector);
        if (cameraSurface != null) {
            camera.attachPreview((TextureView)cameraSurface.getView());
        }
        camera.open(orientation, context);
    }


    @Override
    public void stopPreview(boolean releaseSurface) {
        // Closes the whole session regardless of releaseSurface; releaseCamera does the same.
        camera.close();
    }


    @Override
    public void releaseCamera() {
        camera.close();
    }


    @Override
    public void applyDisplayOrientation(final Context context) {
        // The rotation is read when the queued runnable runs, not at call time.
        camera.deferRunnable(new Runnable() {
            @Override
            public final void run() {
                if (camera != null) {
                    camera.setOrientation(getDisplayRotation(context));
                }
            }
        });
    }


    @Override
    public boolean isFrontFacing() {
        return camera.isFrontFacing();
    }


    @Override
    public void applyViewport(final Viewport conf) {
        // Uses the same change detection as onReset, applied to conf when the queued runnable
        // runs; focusConfig is compared and replaced there, not at call time.
        camera.deferRunnable(new Runnable() {
            @Override
            public final void run() {
                boolean updated = false;
                if (conf.mode != focusConfig.mode) {
                    final int afMode;
                    // MODE_5 and FOCUS_FAR both switch autofocus off; any mode outside the five
                    // throws.
                    if (conf.mode == Viewport.ViewportMode.MODE_5 || conf.mode == Viewport.ViewportMode.FOCUS_FAR) {
                        afMode = CaptureRequest.CONTROL_AF_MODE_OFF;
                    } else if (conf.mode == Viewport.ViewportMode.FOCUS_AUTO) {
                        afMode = CaptureRequest.CONTROL_AF_MODE_AUTO;
                    } else if (conf.mode == Viewport.ViewportMode.FOCUS_CONTINUOUS) {
                        afMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
                    } else if (conf.mode == Viewport.ViewportMode.FOCUS_NEAR) {
                        afMode = CaptureRequest.CONTROL_AF_MODE_MACRO;
                    } else {
                        throw new RuntimeException("Invalid focus mode.");
                    }
                    camera.setRequestParameter(CaptureRequest.CONTROL_AF_MODE, afMode);
                    if (conf.mode == Viewport.ViewportMode.FOCUS_FAR) {
                        // Fixed distance of 1e-4 diopters for FOCUS_FAR; onCaptureResult recognises
                        // this exact value together with AF off.
                        camera.setRequestParameter(CaptureRequest.LENS_FOCUS_DISTANCE, 1e-4f);
                    }
                    updated = true;
                }

                // If the device reports no AF region support, the area is only logged, but
                // focusConfig still records it, so the same area is not retried.
                if (conf.hasFocusArea() != focusConfig.hasFocusArea() || conf.hasFocusArea() && !conf.focusArea.equals(focusConfig.focusArea)) {
                    if (camera.getCharacteristics().get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) <= 0) {
                        Log.d("BelritraSDK", "Camera does not support focus on area.");
                    } else if (!conf.hasFocusArea()) {
                        Log.d("BelritraSDK", "Resetting focus area.");
                        camera.setRequestParameter(CaptureRequest.CONTROL_AF_REGIONS, null);
                    } else {
                        Log.d("BelritraSDK", "Setting auto focus region: " + conf.focusArea.toString());
                        final Rect size = camera.getCharacteristics().get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                        final int x = (int)(size.width() * conf.focusArea.getX());
                        final int y = (int)(size.height() * conf.focusArea.getY());
                        final int width = (int)(size.width() * conf.focusArea.getWidth());
                        final int height = (int)(size.height() * conf.focusArea.getHeight());
                        final MeteringRectangle meteringRegion = new MeteringRectangle(x, y, width, height, 1);
                        camera.setRequestParameter(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{meteringRegion});
                    }
                    updated = true;
                }

                if (updated) {
                    camera.updateRepeating();
                }

                if (conf.triggerAutoFocus) {
                    camera.triggerAutoFocus();
                }
                focusConfig = conf;
            }
        });
    }


    @Override
    public int getSupportedFocusModes() {
        final int[] modes;

        // Any NullPointerException while reading the modes yields 0, meaning no supported modes.
        try {
            modes = camera.getCharacteristics().get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        } catch (java.lang.NullPointerException corrupt) {
            return 0;
        }

        int result = 0;

        // ORs one native flag per device AF mode: both continuous modes set the AUTO bit, AUTO
        // sets MANUAL, OFF sets FIXED, and MACRO or EDOF add nothing.
        for (int mode : modes) {
            switch (mode) {
                case CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                case CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
                    result |= Native.SC_CAMERA_FOCUS_MODE_AUTO_get();
                    break;
                case CameraCharacteristics.CONTROL_AF_MODE_AUTO:
                    result |= Native.SC_CAMERA_FOCUS_MODE_MANUAL_get();
                    break;
                case CameraCharacteristics.CONTROL_AF_MODE_OFF:
                    result |= Native.SC_CAMERA_FOCUS_MODE_FIXED_get();
                    break;
            }
        }
        return result;
    }


    @Override
    public boolean isFlashOn() {
        // Returns the device's FLASH_INFO_AVAILABLE flag, meaning whether a flash unit exists
        // rather than whether it is lit; false before the session is ready.
        return camera == null || !camera.isReady() ? false : camera.getCharacteristics().get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
    }


    @Override
    public void setTorchState(int focusIndex) {
        // Only ON turns the torch on; every other value turns it off.
        torchAdjuster.setTorch(focusIndex == CameraController.TorchState.ON);
    }


    @Override
    public int getSensorOrientation() {
        return camera.getCameraIndex();
    }


    @Override
    public void setZoomIndex(int value) {
        // The value is treated as a percentage, so 200 requests 2x zoom, capped by the device
        // maximum in ZoomAdjuster.
        zoomAdjuster.setZoomPercent(value);
    }


    @Override
    public void zoomTo(float zoom) {
        // The value is a factor from no zoom toward the device maximum, e.g. 0.5 with a maximum of
        // 4 gives 2.5x.
        zoomAdjuster.setZoomFactor(zoom);
    }
}
