package com.belritra.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.belritra.barcodepicker.PickerSettings;
import com.belritra.camera.camera2.Camera2Camera;
import com.belritra.camera.focus.ModelSizeSelector;
import com.belritra.camera.focus.PreviewSizeSelector;
import com.belritra.camera.focus.StandardSizeSelector;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * This is a camera controller class to be used with a class using the camera,
 * its frame buffer, its zoom capabilities, etc.
 */
public abstract class CameraController {
	/**
	 * This is the rotation modes supported by {@link CameraController#setOrientation(int)}.
	 */
	public static final class RotationMode {
		private RotationMode() {}

		public static final int BACK_CAMERA = 1;
		public static final int FRONT_CAMERA = 2;

		private static final int[] VALUES = new int[] { BACK_CAMERA, FRONT_CAMERA};
	}

	/**
	 * Torch states: the torch is on or off, or is being switched on or off while the camera
	 * restarts.
	 */
	public static final class TorchState {
		private TorchState() {}

		public static final int ON = 1;
		public static final int OFF = 2;
		public static final int TURNING_ON = 3;
		public static final int TURNING_OFF = 4;
	}

  protected static float unsetValue = -1;

  protected CameraConfig cameraConfig = null;

  public final void attachConfig(final CameraConfig cameraConfig, final FrameListener frameListener) {
    this.cameraConfig = cameraConfig;
    this.previewSizeSelector = cameraConfig.createPreviewSizeSelector();
    this.frameListener = frameListener;
  }

  protected FrameListener frameListener = null;

  public abstract void applyDisplayOrientation(final Context context);

  public abstract void openCamera(final Context context) throws Exception;

  public final void startCamera(final Context context) {
    stopPreview(false);
    releaseCamera();
    try {
      openCamera(context);
    } catch (Exception e) {
      e.printStackTrace();
      releaseCamera();
      notifyListeners(2, e.getMessage());
    }
  }

  public abstract void releaseCamera();

  protected String flashMode = Camera.Parameters.FLASH_MODE_OFF;

  protected int torchState = TorchState.OFF;
  protected PreviewSizeSelector previewSizeSelector = null;

	/**
	 * This method sets the zoom index.
	 *
	 * @param zoomIndex
	 *          The new zoom index.
	 */
	public abstract void setZoomIndex(final int zoomIndex);

	public abstract int getSupportedFocusModes();

	public abstract void zoomTo(final float ratio);

	protected int previewWidth;
	protected int previewHeight;

	protected int orientation = RotationMode.BACK_CAMERA;
	protected int frameState = RotationMode.BACK_CAMERA;

	protected abstract void stopPreview(final boolean releaseSurface);

	protected HashSet<WeakReference<CameraCallback>> listeners = new HashSet<WeakReference<CameraCallback>>();

	protected final void notifyListeners(final int messageId, final String errorMsg) {
		synchronized (listeners) {
			switch (messageId) {
				case 0:
					for (WeakReference<CameraCallback> reference : listeners) {
						if (reference != null && reference.get() != null) {
							reference.get().didInitializeCamera(CameraController.this, this.frameState,
							                                    this.previewWidth, this.previewHeight);
						}
					}
					break;
				case 1:
					for (WeakReference<CameraCallback> reference : listeners) {
						if (reference != null && reference.get() != null) {
							reference.get().didCloseCamera();
						}
					}
					break;
				case 2:
					for (WeakReference<CameraCallback> reference : listeners) {
						if (reference != null && reference.get() != null) {
							reference.get().didFail(errorMsg);
						}
					}
					break;
			}
		}
	}

	public abstract boolean isCameraOpen();

	public abstract boolean isMacroSupported();

	public final void stopCamera() {
		stopPreview(true);
	}

 	public abstract void queuePreviewBuffers();

	/**
	 * Register a new {@link CameraCallback} to get called when particular camera
	 *  events occur.
	 *
	 * @param listener
	 *          The {@link CameraCallback} to register.
	 */
	public final void addListener(final CameraCallback listener) {
		synchronized (listeners) {
			// Make sure we don't register the same object multiple times
			for (WeakReference<CameraCallback> reference : listeners) {
				if (reference.get() != null && reference.get() == listener) {
					return;
				}
			}

			listeners.add(new WeakReference<CameraCallback>(listener));
		}
	}

  protected Float exposureBias = null;

	/**
	 * This method gets the width of the preview.
	 *
	 * @return The width of the preview in pixels.
	 */
  public final int getPreviewWidth() {
    return this.previewWidth;
  }

  /**
   * This method gets the height of the preview.
   *
   * @return The Height of the preview in pixels.
   */
  public final int getPreviewHeight() {
    return this.previewHeight;
  }

  /**
   * @return The current orientation mode.
   */
  public final int getOrientation() {
  	return orientation;
  }

  /**
   * @param orientation The new orientation mode.
   */
  public final void setOrientation(final int orientation) {
    this.orientation = orientation;
  }

	public abstract int getSensorOrientation();

	public abstract boolean isFrontFacing();

	/**
	 * This method returns the display rotation in degrees. It takes the orientation
	 * of the camera sensor into account.
	 *
	 * @param context
	 *          The context to use.
	 *
	 * @return The rotation of the image in the display in degrees.
	 */
  public final int getDisplayRotation(final Context context) {
    int displayRotation;
    final int cameraRotation = getSensorOrientation();
    int seenRotation = 0;

    if (context != null) {
      WindowManager windowManager = (WindowManager) context
              .getSystemService(Context.WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();

      switch (display.getRotation()) {
        case Surface.ROTATION_0:
          seenRotation = 0;
          break;
        case Surface.ROTATION_90:
          seenRotation = 90;
          break;
        case Surface.ROTATION_180:
          seenRotation = 180;
          break;
        case Surface.ROTATION_270:
          seenRotation = 270;
          break;
      }
    }

    if (isFrontFacing()) {
      displayRotation = 360 - (cameraRotation + seenRotation);
    } else {
      displayRotation = cameraRotation - seenRotation;
    }

    return normalizeAngle(displayRotation);
  }

	public static int normalizeAngle(final int angle) {
		return ((angle % 360) + 360) % 360;
	}

	/**
	 * This method sets the exposure bias applied when the camera is next configured.
	 *
	 * @param exposureBias
	 *          The exposure bias, or null.
	 */
  public final void setExposureBias(final Float exposureBias) {
  	this.exposureBias = exposureBias;
  }

  public final void selectPreviewSizeSelector(final boolean useStandard) {
  	if (useStandard) {
  		if (this.previewSizeSelector == null || !(this.previewSizeSelector instanceof StandardSizeSelector)) {
        this.previewSizeSelector = new StandardSizeSelector();
      }
    } else{
    	if (this.previewSizeSelector == null || !(this.previewSizeSelector instanceof ModelSizeSelector)) {
      	this.previewSizeSelector = new ModelSizeSelector();
      }
    }
  }

	public abstract boolean attachSurface(final CameraSurface surface);

  public boolean isFlashOn() {
    return !flashMode.equals(Camera.Parameters.FLASH_MODE_OFF);
  }

	public int getTorchState() {
  	return torchState;
  }

	public void setTorchState(final int mode) {
  	this.torchState = mode;
  }

	protected Viewport viewportConfig = null;

	protected CameraSurface cameraSurface = null;
	/**
	 * This method sets the viewport configuration. Without a surface it is
	 * stored for later, otherwise it is applied unless its mode is FOCUS_NONE.
	 *
	 * @param newViewport
	 *          The new viewport configuration to be used.
	 */
	public final void setViewport(final Viewport newViewport) {
		if (this.cameraSurface == null) {
			viewportConfig = newViewport;
		} else {
			viewportConfig = null;
			if (newViewport.mode != Viewport.ViewportMode.FOCUS_NONE) {
				this.applyViewport(newViewport);
			}
		}
	}

	protected abstract void applyViewport(final Viewport viewport);

	/**
	 * This class lists all the APIs supported by the scanner library.
	 */
	public static final class CameraApi {
		private CameraApi() {}

		public static final int API_LEGACY = 1;

		public static final int API_CAMERA2 = 2;

		@SuppressWarnings("unused")
		public static int[] values() {
			return VALUES.clone();
		}

		private static final int[] VALUES = new int[] { API_LEGACY, API_CAMERA2 };
	}

	private static int selectCameraApi(PickerSettings pickerSettings) {
		final int selectedApi;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
		    pickerSettings.getIntProperty("enable_camera2_api") == 1) {
			selectedApi = CameraApi.API_CAMERA2;
		} else {
			selectedApi = CameraApi.API_LEGACY;
		}

		return selectedApi;
	}

	public static CameraSurface createCameraSurface(final Context context, final CameraSurface.CameraSurfaceListener surfaceListener, final CameraConfig cameraConfig, final PickerSettings pickerSettings) {
		final CameraSurface surface;

		final int api = CameraController.selectCameraApi(pickerSettings);

		if (api == CameraApi.API_LEGACY) {
			if (cameraConfig.usesFallback()) {
				surface = new TextureViewPreview(context, surfaceListener);
			} else {
				surface = new SurfaceViewPreview(context, surfaceListener);
			}
		} else if (api == CameraApi.API_CAMERA2) {
			surface = new TextureViewPreview(context, surfaceListener);
		} else {
			throw new RuntimeException("Unknown camera API version.");
		}

		return surface;
	}

	public static CameraController createController(final PickerSettings pickerSettings) {
		final CameraController cameraController;

		final int api = CameraController.selectCameraApi(pickerSettings);

		if (api == CameraApi.API_LEGACY) {
			cameraController = new CameraController2();
		} else if (api == CameraApi.API_CAMERA2) {
			cameraController = new Camera2Camera();
		} else {
			throw new RuntimeException("Unsupported camera api version");
		}

		return cameraController;
	}

}
