/*
 * Drives a camera through the android.hardware.Camera API and turns its preview into frames for a
 * FrameListener. openCamera picks and opens a device, then applies configuration, focus, torch and
 * zoom state kept across opens. It attaches the preview surface, allocates NV21 callback buffers
 * and starts preview, while stopPreview halts frames and releaseCamera drops the device. Each
 * preview frame passes through previewCallback, which stamps one shared CaptureParams with the
 * current focus, torch and zoom state before handing a ByteFrame to frameListener. applyViewport
 * sets focus and metering areas and may start an autofocus, whose result comes back through
 * FocusCallback and FocusHandler to restore focusReady.
 */
package com.belritra.camera;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belritra.camera.focus.PreviewSizeSelector;
import com.belritra.frame.ByteFrame;
import com.belritra.frame.CaptureParams;
import com.belritra.frame.CaptureParams.Mode;
import com.belritra.recognition.FrameBuffer;
import com.belritra.recognition.Native;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Camera controller using android.hardware.Camera
 */
public final class CameraController2 extends CameraController {

	/** Capture parameters passed along with each frame */
	private CaptureParams captureParams;

	/** Frame buffer description of the preview frames */
	private FrameBuffer frameBuffer;
	
    /** Current camera object */
	private Camera camera = null;
	
    /** Identifier of current camera */
	private int cameraId = -1;

	/** True if the camera supports the macro focus mode */
	protected boolean macroMode = false;
	
    /** Callback buffers */
    private ArrayList<byte[]> callbackBuffers = new ArrayList<byte[]>();
	/** Number of callback buffers */
	private int bufferCount;

	/** Saved supported focus modes */
	private int focusModes = 0;

	/** Flash mode used when the torch is on */
    private String torchFlashMode = Camera.Parameters.FLASH_MODE_OFF;
	
	/**
	 * Torch state kept across opens. openCamera turns the torch on only for ON or TURNING_ON,
	 * and TURNING_ON is stored back as ON.
	 */
	private int torchState = TorchState.OFF;
	
	/** Maximum zoom parameter */
	private int maxZoom = 0;
	
    /** Current zoom value */
	private int zoomIndex = 0;

	/** Zoom specified as a factor between 0 and 1 of max zoom */
    private float zoomFraction = 0.0f;

	/** True if camera ready for autofocus */
	private boolean focusReady = true;
	
	/** True if currently autofocusing */
	private boolean autoFocusing = false;
	
	/** Time at which the continuous focus state started */
    private long focusStartMillis = -1;

	/** Focus mode. */
	int focusState = Mode.SINGLE;
	
	/** Time of latest focus request */
	private long focusRequestTime = 0;

	/** Handler for focus message */
	FocusHandler handler = new FocusHandler();
	
	/** Current zoom ratio */
    private float zoomRatio = 1.0f;
	
	/**
	 * Default constructor
	 */
    public CameraController2() {
    	super();
	}
	
	@Override
	public boolean isCameraOpen() {
		return camera != null;
	}
	
	/**
	 * The order of steps matters here: settings are applied and the preview sized before buffers
	 * are allocated, because allocateBuffers reads the size that configurePreview wrote into p.
	 * The method throws when no camera could be opened. An IOException from the surface stops
	 * setup before buffers, preview start and listener notification.
	 */
	@Override
    public void openCamera(Context context)
            throws Exception {
		
	    // If there is already an opened camera, use it.
        if (camera != null) {
        	return;
        }

        // Default on high-memory devices are two buffers, else one.
        bufferCount = 1;
        // Two buffers are used only when the API level is 14 or higher, the ABI is not armeabi and
        // the memory class is at least 64 MB; a 48 MB class keeps one buffer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
        		!Build.CPU_ABI.equals("armeabi")) {
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            int memClass = am.getMemoryClass();
            if (memClass >= 64) {
            	bufferCount = 2;
            }
        }

    	//////////////////////////////////////////////////
    	// open the camera
    	//////////////////////////////////////////////////
        if (orientation == RotationMode.FRONT_CAMERA && cameraConfig.getFrontCameraId() >= 0) {
            // The front camera is used first only for FRONT_CAMERA. Otherwise the order is back,
            // then front, then the default camera via -1.
            openCamera(cameraConfig.getFrontCameraId());
            frameState = RotationMode.FRONT_CAMERA;
        } else if (cameraConfig.getBackCameraId() >= 0) {
            openCamera(cameraConfig.getBackCameraId());
            frameState = RotationMode.BACK_CAMERA;
        } else if (cameraConfig.getFrontCameraId() >= 0) {
            openCamera(cameraConfig.getFrontCameraId());
            frameState = RotationMode.FRONT_CAMERA;
        } else {
            // -1 takes the default path in openCamera(int), which calls Camera.open() and records
            // the last back-facing index found as cameraId.
            openCamera(-1);
            frameState = RotationMode.BACK_CAMERA;
        }

    	// Camera.open() returns null when the device has no back-facing camera, and that case ends
    	// here as an exception.
    	if (camera == null) {
    		throw new Exception("The camera could not be opened.");
    	}

		if (camera != null) {
	        // Focus state is reset on every fresh open: single mode, no autofocus reported and no
	        // pending one-second continuous window.
	        focusState = Mode.SINGLE;
            autoFocusing = false;
	        focusStartMillis = -1;
	        Parameters p = camera.getParameters();
	        // Settings are written first, and the exposure bias is applied again when one was set.
	        // They are sent to the camera before configurePreview reads a fresh copy of the
	        // parameters.
	        cameraConfig.applySettings(p, unsetValue);
	        if (exposureBias != null) {
	            CameraConfig.applyExposureCompensation(p, exposureBias.floatValue());
	        }
	        camera.setParameters(p);

	        // Configure the preview and image size based on our configuration
	        configurePreview(p, context);
		    
	        // Fill in supported camera modes
	        List<String> supp = new ArrayList<String>(p.getSupportedFocusModes());
	        // Because continuous-video is removed here, the auto bit below depends only on
	        // continuous-picture. That mode is kept only when the configuration enables continuous
	        // focus.
	        supp.remove(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
	        if (!cameraConfig.isContinuousFocus()
	                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	            supp.remove(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
	        }
	        if (cameraConfig.isMacroModeDisabled()) {
	            supp.remove(Parameters.FOCUS_MODE_MACRO);
	        }
			// focusModes is rebuilt as a bit mask by OR-ing Native flags. For example, a camera
			// offering continuous-picture and auto, with continuous focus enabled, gets the AUTO
			// and MANUAL bits but not FIXED.
			focusModes = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
					&& (supp.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ||
                        supp.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))) {
                focusModes |= Native.SC_CAMERA_FOCUS_MODE_AUTO_get();
            }
            if (supp.contains(Parameters.FOCUS_MODE_AUTO)) {
                focusModes |= Native.SC_CAMERA_FOCUS_MODE_MANUAL_get();
            }
            if (supp.contains(Parameters.FOCUS_MODE_FIXED)) {
                focusModes |= Native.SC_CAMERA_FOCUS_MODE_FIXED_get();
            }
            // macroMode reflects the filtered list, so disabling macro in the configuration makes
            // isMacroSupported return false even on capable hardware.
            macroMode = supp.contains(Parameters.FOCUS_MODE_MACRO);

            // Resetting these lets the first applyViewport after an open proceed at once instead
            // of waiting for its 10-second timeout.
            focusRequestTime = System.currentTimeMillis();
            focusReady = true;
	        
	        // Fill in current flash mode
	        torchFlashMode = cameraConfig.getFlashMode(p);
	        // When the configured torch flash mode is not OFF, the saved torchState decides
	        // whether it is applied now. A request made while closed (TURNING_ON) completes as ON,
	        // and any other state becomes OFF. When torchFlashMode is OFF, torchState is left as
	        // it was.
	        if (isFlashOn()) {
                if (torchState == TorchState.ON || torchState == TorchState.TURNING_ON) {
                    torchState = TorchState.ON;
                	p.setFlashMode(torchFlashMode);
                } 
                else {
                	torchState = TorchState.OFF;
                	p.setFlashMode(Parameters.FLASH_MODE_OFF);
                }
                camera.setParameters(p);
            }
	        
	        // Fill in zoom level
			if (p.isZoomSupported()) {
				// getZoomRatios holds one entry per zoom index, so the highest index is its size
				// minus one. Ratios are in hundredths, so an entry of 250 gives a zoomRatio of
				// 2.5.
				maxZoom = p.getZoomRatios().size() - 1;
				// Use the zoom requested before the camera was opened
				int level = zoomIndex;
                // A positive stored fraction wins over zoomIndex: fraction 0.5 with maxZoom 30
                // gives level 15. A larger stored index is clamped to maxZoom, and a level of 0 or
                // below leaves zoom untouched with zoomRatio 1.
                if (zoomFraction > 0) {
					level = (int)(zoomFraction * maxZoom);
				}
				level = Math.min(maxZoom, level);
				zoomRatio = 1;
				if (level > 0) {
					p.setZoom(level);
					zoomRatio = (float)p.getZoomRatios().get(level) / 100.0f;
					// A rejected zoom setting is printed and setup continues.
					try {
						camera.setParameters(p);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Attach the preview surface
            try {
                // With no surface yet the camera stays detached, and attachSurface connects it
                // later. An IOException returns early, so no buffers are queued, preview is not
                // started and listeners are not notified.
                if (cameraSurface != null) {
                	cameraSurface.setPreviewCamera(camera);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
			
			// Allocate callback buffer
			applyDisplayOrientation(context);
			// Allocates or reuses the NV21 buffers and installs previewCallback; this comes before
			// startPreview so frames land in the buffers from the first one.
			allocateBuffers(p);
			
			// Start the preview
            if (!cameraConfig.usesFallback() || cameraSurface != null) {
		        // Preview starts when the configuration does not use its fallback, or when a
		        // surface is attached.
		        camera.startPreview();
            }

            // Code 0 goes to listeners after a completed open, alongside code 1 sent by
            // releaseCamera.
            notifyListeners(0, "");
		}
	}

	/**
	 * Opens the given id and records it. For a negative id it scans every camera, keeps the last
	 * back-facing index as cameraId, then calls Camera.open(). With no back-facing camera,
	 * cameraId keeps its earlier value and Camera.open() returns null.
	 */
	private void openCamera(int id) {
        if (id >= 0) {
            cameraId = id;
            camera = Camera.open(id);
        } else {
            int nCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < nCameras; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                }
            }

            camera = Camera.open();
        }
	}

    /**
     * Detaches previewCallback before stopping so no further frame reaches frameListener, and
     * cancels any autofocus, logging a failure. The camera stays open. With releaseSurface the
     * surface reference is dropped, leaving no display target until attachSurface is called again.
     */
    @Override
    protected void stopPreview(boolean releaseSurface) {
    	if (camera != null) {
			camera.setPreviewCallbackWithBuffer(null);
			try {
				camera.cancelAutoFocus();
			} catch (Exception e) {
				Log.i("BelritraSDK", "cancelAutoFocus failed");
			}
			camera.stopPreview();
			if (releaseSurface) {
			    cameraSurface = null;
			}
    	}
	}
	
	/**
	 * Clears the buffer callback before release and resets cameraId to -1, so getSensorOrientation
	 * and isFrontFacing fall back to their defaults. Torch, zoom and callback buffers are kept for
	 * the next openCamera.
	 */
	@Override
	public void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallbackWithBuffer(null);
			camera.release();
			camera = null;
            cameraId = -1;

            notifyListeners(1, "");
		}
	}
	
	/**
	 * Among picture sizes whose aspect ratio is within 0.001 of width/height, returns the one with
	 * the closest width. For 640x480, 1280x960 (distance 640) beats 2048x1536 (distance 1408).
	 * Ties keep the earlier size, and null is returned when no size matches.
	 */
	private static Camera.Size findPictureSize(Camera.Parameters p, int width, int height) {
        float targetAspect = (float)width/(float)height;
        Camera.Size result = null;
        int bestWidthDist = Integer.MAX_VALUE;
        List<Camera.Size> list = p.getSupportedPictureSizes();
        for (Camera.Size s : list) {
            int widthDist = Math.abs(width - s.width);
            if (Math.abs(s.width/(float)s.height - targetAspect) < 0.001) {
                if (widthDist < bestWidthDist) {
                    result = s;
                    bestWidthDist = widthDist;
                }
            }
        }

        return result;
	}
	
	/**
	 * Reads supported sizes from a fresh parameter copy but writes preview and picture sizes into
	 * config. openCamera keeps using that object, so its later setParameters calls carry these
	 * sizes.
	 */
	private void configurePreview(Camera.Parameters config, Context context) {
        Camera.Parameters p = camera.getParameters();

        List<Size> ls = p.getSupportedPreviewSizes();
        List<PreviewSizeSelector.Size2> candidates = new LinkedList<PreviewSizeSelector.Size2>();
        for (Size s : ls) {
            candidates.add(new PreviewSizeSelector.Size2(s.width, s.height));
        }

        PreviewSizeSelector.Size2 s = this.previewSizeSelector.selectSize(context, candidates);

        // Force 640x480 on some models
        if (CameraConfig.isFlashBlockedModel(Build.MODEL) || Build.MODEL.equals("VM670")) {
            s = new PreviewSizeSelector.Size2(640, 480);
        }

        // frameBuffer describes every frame given to ByteFrame. Stride and pitch equal the width,
        // so rows are packed without padding. For 640x480, capacity is 307200 and byte capacity
        // twice that, 614400.
        this.frameBuffer = new FrameBuffer();
        this.frameBuffer.setFormat(FrameBuffer.FORMAT);
        this.frameBuffer.setWidth(s.width);
        this.frameBuffer.setHeight(s.height);
        this.frameBuffer.setStride(s.width);
        this.frameBuffer.init();
        this.frameBuffer.setPitch(s.width);
        this.frameBuffer.setCapacity(s.width * s.height);
        this.frameBuffer.setByteCapacity(s.width * 2 * s.height);

        // One CaptureParams instance is created per open, and previewCallback overwrites it for
        // every frame, so a listener that keeps it sees later values.
        this.captureParams = new CaptureParams();

        config.setPreviewSize(s.width, s.height);

        // The picture size changes only when a size with the preview's aspect ratio exists.
        Size ps = findPictureSize(p, s.width, s.height);
        if (ps != null) {
            config.setPictureSize(ps.width, ps.height);
        }

        this.previewWidth = s.width;
        this.previewHeight = s.height;

        camera.setParameters(config);
    }

	/**
	 * Allocate Camera buffers as necessary
	 * @param p Camera parameters
	 */
	private void allocateBuffers(Camera.Parameters p) {
        // p is the object configurePreview wrote the preview size into, so this reads the chosen
        // size.
        Size s = p.getPreviewSize();

        previewWidth = s.width;
        previewHeight = s.height;

        int format = ImageFormat.NV21;
        int bitsPerPixel = ImageFormat.getBitsPerPixel(format);
        // NV21 uses 12 bits per pixel, so 640x480 needs 640*480*12/8 = 460800 bytes per buffer.
        int bufferSize = (s.width * s.height * bitsPerPixel) / 8;

        // Existing buffers are reused only when their count equals bufferCount and every one has
        // the current size. Otherwise all are replaced, for example after moving from one buffer
        // to two or to a new preview size.
        boolean allocateBuffers = true;
        if (callbackBuffers.size() == bufferCount) {
            allocateBuffers = false;
            // Reallocate unless all buffers are the correct size
            for (byte[] buf : callbackBuffers) {
                if (buf.length != bufferSize) {
                    allocateBuffers = true;
                    break;
                }
            }
        }

        if (allocateBuffers) {
            // Allocate buffers
            callbackBuffers.clear();
			for (int i = 0; i < bufferCount; ++i) {
            	byte[] buf = new byte[bufferSize];
	            callbackBuffers.add(buf);
            }
        }

        // Buffers are queued and the callback installed even when the buffers were reused, because
        // each newly opened camera needs them handed over.
        queuePreviewBuffers();
	}

    /**
     * Does nothing while no camera is open. A RuntimeException from setDisplayOrientation is
     * logged and the previous orientation stays.
     */
    @Override
    public void applyDisplayOrientation(Context context) {
        if (camera != null) {
            // Set display orientation of preview
            try {
                int rot = getDisplayRotation(context);
                camera.setDisplayOrientation(rot);
            } catch (RuntimeException e) {
                Log.w("BelritraSDK", "Failed to set display orientation");
            }
        }
    }
	
	/**
	 * Listener for camera preview data.
	 */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        // Copies the controller state into captureParams for each frame.
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The timestamp is taken with the monotonic System.nanoTime when the frame is
            // delivered to this callback.
            captureParams.setTimestamp(Long.valueOf(System.nanoTime()));
            captureParams.setMode(focusState);
            captureParams.setAutoFocusStarted(autoFocusing);
            captureParams.setFlashOn(Boolean.valueOf(torchState == TorchState.ON));
            captureParams.setZoomRatio(zoomRatio);

            // autoFocusing is cleared after being copied, so only the first frame after an
            // autofocus starts reports it. A FOCUS_FAR window ends once 1000 ms have passed: for a
            // request at t=0, a frame at 999 ms still sees CONTINUOUS and one at 1000 ms turns it
            // OFF.
            autoFocusing = false;
            if (focusStartMillis >= 0 && System.currentTimeMillis() - focusStartMillis >= 1000) {
                focusStartMillis = -1;
                focusState = Mode.OFF;
            }

            // The camera reuses this buffer only after it is queued again through
            // addCallbackBuffer or queuePreviewBuffers. While no buffer is queued, the camera
            // drops preview frames.
            ByteFrame imageData = new ByteFrame(data, frameBuffer, CameraController2.this);
            frameListener.onFrame(imageData, captureParams);
        }
    };
	
	/**
	 * @return supported focus modes as a bit mask
	 */
	@Override
	public int getSupportedFocusModes() {
		return focusModes;
	}

    @Override
    public boolean isFlashOn() {
        // Reports whether the configured torch flash mode is anything but OFF, not whether the
        // torch is lit.
        return !torchFlashMode.equals(Parameters.FLASH_MODE_OFF);
    }

	@Override
	public int getTorchState() {
		return torchState;
	}

	@Override
	public void setTorchState(int mode) {
		// Only stores the state; openCamera applies the flash mode from it on the next open.
		torchState = mode;
	}

    @Override
    public boolean isMacroSupported()
	{
		return macroMode;
	}

    @Override
    public boolean attachSurface(CameraSurface surface) {
        // The surface is stored even with no camera open, so openCamera can attach it later. With
        // an open camera, a stored viewportConfig is applied once and then cleared. Returns false
        // only when attaching the camera to the surface throws.
        cameraSurface = surface;
        if (camera != null) {
            try {
                if (cameraSurface != null) {
                    cameraSurface.setPreviewCamera(camera);
                }
            } catch (IOException e) {
                Log.e("BelritraSDK", "SbCamera.setPreviewSurface() failed");
                return false;
            }

            if (viewportConfig != null) {
                setViewport(viewportConfig);
                viewportConfig = null;
            }
        }

        return true;
    }

    /**
     * Hands a frame buffer back to the camera queue; ignored while no camera is open.
     */
    public void addCallbackBuffer(byte[] buffer) {
        if (camera != null) {
            camera.addCallbackBuffer(buffer);
        }
    }

    @Override
    public void queuePreviewBuffers() {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null); // Ensure callback is not active
            camera.setPreviewCallbackWithBuffer(previewCallback);  // Re-install callback
            // Every buffer in callbackBuffers is queued, so up to bufferCount frames can be held
            // at once.
            for (byte[] buf : callbackBuffers) {
                camera.addCallbackBuffer(buf);
            }
        }
    }

	/**
	 * Maps a viewport mode to a camera focus mode. FOCUS_CONTINUOUS falls back to continuous-video below API
	 * 14, and unknown modes throw.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static private String focusModeName(int fm) {
        String mode;
        switch (fm) {
        case Viewport.ViewportMode.FOCUS_FAR:
            mode = Parameters.FOCUS_MODE_INFINITY;
            break;
        case Viewport.ViewportMode.FOCUS_NEAR:
            mode = Parameters.FOCUS_MODE_MACRO;
            break;
        case Viewport.ViewportMode.FOCUS_AUTO:
        case Viewport.ViewportMode.MODE_5:
            mode = Parameters.FOCUS_MODE_AUTO;
            break;
        case Viewport.ViewportMode.FOCUS_CONTINUOUS:
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mode = Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            } else {
                mode = Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            }
            break;
        default:
            throw new RuntimeException("Should not happen");
        }

        return mode;
	}

	/**
	 * With a focus area, the mode and the focus and metering areas change only when focusReady.
	 * Without one, any autofocus is cancelled and the areas reset whatever focusReady is. The
	 * autofocus trigger and the FOCUS_FAR window follow in both cases.
	 */
	@Override
    public void applyViewport(Viewport vw) {
        if (vw.hasFocusArea()) {
            int fm = vw.mode;
            Viewport.NormalizedRect rect = vw.focusArea;

            if (camera != null) {
                // Reset the focus state if no callback arrived within 10 seconds
                if (System.currentTimeMillis() - focusRequestTime > 10000) {
                    if (!focusReady) {
                    	camera.cancelAutoFocus();
                        focusReady = true;
                    }
                }
                if (focusReady) {
                    // Maps the normalized rectangle into the camera's -1000..1000 area space with
                    // the axes swapped: rect.y drives left and right, rect.x top and bottom. For
                    // x=0.25, y=0.5, width=0.2, height=0.1 this gives left 0, top -500, right 400,
                    // bottom -300.
                    int left = (int)(2000 * rect.y) - 1000;
                	int top = (int)(2000 * rect.x) - 1000;
                    int right = (int)(2000 * (rect.y + rect.width)) - 1000;
                    int bottom = (int)(2000 * (rect.x + rect.height)) - 1000;

                    Rect r = new Rect(left, top, right, bottom);

                    Camera.Parameters params = camera.getParameters();
                    params.setFocusMode(focusModeName(fm));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        List<Camera.Area> la = new ArrayList<Camera.Area>();
                        // A single area with weight 1. Focus areas are set only when the camera
                        // supports any, and metering areas only when supported and preview is
                        // enabled in the configuration.
                        Camera.Area a = new Camera.Area(r, 1);
                        la.add(a);
                        if (params.getMaxNumFocusAreas() > 0) {
                            params.setFocusAreas(la);
                        }

                        if (params.getMaxNumMeteringAreas() > 0 && cameraConfig.isPreviewEnabled()) {
                            // Restrict exposure metering to area of interest
                            params.setMeteringAreas(la);
                        }
                    }

                    // A rejected parameter set is logged and the method goes on to the autofocus
                    // step.
                    try {
                        camera.setParameters(params);
                    } catch (Exception e) {
                        Log.e("BelritraSDK", "autoFocusOnArea: set parameters failed");
                    }
                }
            }
        } else {
            // Without a focus area, autofocus is cancelled first and focus areas are cleared with
            // null. Metering falls back to a centred -300..300 area with weight 1000.
            int fm = vw.mode;

            if (camera != null) {
            	try {
            		camera.cancelAutoFocus();
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            	
                Camera.Parameters params = camera.getParameters();
                params.setFocusMode(focusModeName(fm));

                // The metering area needs to be reset
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    List<Camera.Area> la = new ArrayList<Camera.Area>();
                    Rect r = new Rect(-300, -300, 300, 300);
                    Camera.Area a = new Camera.Area(r, 1000);
                    la.add(a);

                    params.setFocusAreas(null);
                    if (params.getMaxNumMeteringAreas() > 0) {
                        // Set default exposure metering
                        params.setMeteringAreas(la);
                    }
                }

                try {
                    camera.setParameters(params);
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
        }

        // Starts only when requested and no earlier request is pending. focusReady is cleared
        // before the call and restored by FocusHandler after FocusCallback sets focusState to
        // BATCH or STREAM. autoFocusing is set only if autoFocus returns, and if it throws,
        // focusReady stays false until the 10-second reset.
        if (vw.triggerAutoFocus && focusReady) {
            try {
                focusReady = false;
                focusRequestTime = System.currentTimeMillis();
                this.focusState = Mode.CONTINUOUS;
                camera.autoFocus(new FocusCallback(this));
                autoFocusing = true;
            } catch (Exception e) {
                Log.e("BelritraSDK", "autoFocusOnArea: auto focus failed");
            }
        }

        // Infinity focus keeps the continuous state for one second
        focusStartMillis = -1;
        // FOCUS_FAR is the infinity mode, and the preview callback ends its continuous state after
        // one second.
        if (vw.mode == Viewport.ViewportMode.FOCUS_FAR) {
            // Because the window was just cleared, any other mode cancels a running window and a
            // repeated FOCUS_FAR restarts it from now, even with no camera open.
            focusStartMillis = System.currentTimeMillis();
            focusState = Mode.CONTINUOUS;
        }
	}

	/**
	 * Marks the camera ready for the next focus request.
	 */
    final static class FocusHandler extends Handler {
		/**
		 * The no-argument Handler constructor binds messages to the looper of the thread that
		 * created the controller. Message 0, sent by FocusCallback with the controller as obj,
		 * sets focusReady; other codes are ignored.
		 */
		@Override
		public void handleMessage(Message msg) {
			CameraController2 c = (CameraController2)msg.obj;
			switch (msg.what) {
				case 0:
					c.focusReady = true;
					break;
		}
		}
	}
	
	/**
     * Zoom to a specific fraction of the maximum zoom level.
     * 
     * @param fraction Fraction of the maximum zoom level
     */
	@Override
	public void zoomTo(float fraction) {
	    // Clearing zoomIndex makes openCamera reapply this fraction after a reopen. The level is
	    // truncated: 0.5 with maxZoom 31 gives 15. While closed, only the fraction is stored.
	    this.zoomFraction = fraction;
		this.zoomIndex = 0;
		applyZoom((int)(this.maxZoom * fraction));
	}
	
	/**
	 * Set the zoom level to an integer value.
	 * @param level Zoom level ranging from 0 to maximum
	 */
	@Override
	public void setZoomIndex(int level) {
		// Clearing the fraction makes openCamera use this index after a reopen, clamped to maxZoom
		// there and here by applyZoom.
		this.zoomIndex = level;
	    this.zoomFraction = 0.0f;
		applyZoom(level);
	}
	
	/**
     * Internal method to adjust the zoom level.
     * 
     * @param level Zoom level ranging from 0 to maximum
     */
	private void applyZoom(int level) {
		// Clamps to 0..maxZoom, so 40 with maxZoom 30 becomes 30 and -2 becomes 0. zoomRatio is
		// taken from the ratio table before setParameters, and nothing happens while closed or
		// without zoom support.
		if (camera != null) {
			// limit level between zero and maximum
			level = Math.max(0, Math.min(level, maxZoom));
			// modify camera parameters
			Parameters p = camera.getParameters();
			if (p.isZoomSupported()) {
				p.setZoom(level);
                zoomRatio = (float)p.getZoomRatios().get(level) / 100.0f;
				try {
					camera.setParameters(p);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the mounting orientation of the recorded camera, or 90 when cameraId is not valid,
	 * such as -1 after releaseCamera.
	 */
	@Override
	public int getSensorOrientation() {
        if (cameraId >= 0 && cameraId < Camera.getNumberOfCameras()) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);

            return info.orientation;
        }

        return 90;
    }

	/**
	 * False whenever cameraId is not valid, for example -1 after releaseCamera.
	 */
	@Override
	public boolean isFrontFacing() {
	    boolean front = false;
        if (cameraId >= 0 && cameraId < Camera.getNumberOfCameras()) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);

            front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }

        return front;
	}
}
