/*
 * Builds the scanning UI and connects it to the shared engine thread. The constructor configures
 * the engine from PickerConfig, then stacks the camera surface, the picker overlay and a hidden
 * error view in the container. attach registers listeners and starts scanning, and detach removes
 * them and stops the engine; the scanning flag they set decides whether a destroyed surface also
 * waits for a stop. Camera initialization and surface changes post CONFIGURE messages to
 * UiHandler, which sizes the preview to cover the container at the camera's aspect ratio.
 * FrameCallback swaps the overlay and error view as frames succeed or fail.
 */
package com.belritra.barcodepicker.engine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.zenberix.scanditsdk.interfaces.BelritraSDKCaptureListener;
import com.belritra.barcodepicker.BarcodeSession;
import com.belritra.barcodepicker.License;
import com.belritra.barcodepicker.PickerListener;
import com.belritra.barcodepicker.ProcessFrameListener;
import com.belritra.barcodepicker.ScanView;
import com.belritra.barcodepicker.TrackingPolicy;
import com.belritra.barcodepicker.overlay.ErrorView;
import com.belritra.base.camera.CameraCallback;
import com.belritra.camera.CameraConfig;
import com.belritra.camera.CameraController;
import com.belritra.camera.CameraSurface;
import com.belritra.frame.FrameSource;
import com.belritra.display.DisplayUtils;
import com.belritra.recognition.RecognitionException;

import java.lang.ref.WeakReference;

public final class ScanControllerImpl implements ScanController {

	/**
	 * Created with no looper argument, so messages run on the looper of the thread that constructs
	 * the controller.
	 */
	private static final class UiHandler extends Handler {
		private static final int CONFIGURE = 0;

		@Override
		public final void handleMessage(final Message msg) {
			final ScanControllerImpl controller;
			final RelativeLayout container;
			int previewW;
			int previewH;
			int containerW;
			int containerH;
			final LayoutParams layout;
			final Point orientation;

			switch (msg.what) {
			case CONFIGURE:
				// Message contract: obj is the controller, and arg1 and arg2 are the camera
				// preview width and height.
				controller = (ScanControllerImpl) msg.obj;
				previewW = msg.arg1;
				previewH = msg.arg2;

				// A zero size would make the integer division below divide by zero, so the message
				// is dropped.
				if (previewW == 0 || previewH == 0)
					break;

				// On the one model matched here the width is scaled by 1.25 and swapped with the
				// height before the general swap, e.g. 640x480 becomes 480x800 and then 800x480.
				if (Build.MODEL.equals("Glass 2 (OEM)")) {
					int tmp = (int) (previewW * 1.25f);
					previewW = previewH;
					previewH = tmp;
				}

				// Every model except the one named here swaps width and height, e.g. 1280x720
				// becomes 720x1280.
				if (!Build.MODEL.equals("S1000")) {
					int tmp = previewW;
					previewW = previewH;
					previewH = tmp;
				}

				container = controller.container;
				containerW = container.getWidth();
				containerH = container.getHeight();

				orientation = DisplayUtils.getDisplaySize(container
						.getContext());

				// When the display is not taller than wide, the sizes are swapped back, so the
				// preview's long side follows the display's long side.
				if (orientation.y <= orientation.x) {
					int tmp = previewW;
					previewW = previewH;
					previewH = tmp;
				}

				// Scales by the larger of the two axis ratios, so the preview covers the container
				// and overflows on one axis. Example: container 1080x2000 with preview 720x1280
				// gives 1.5 < 1.5625, so the width becomes 2000*720/1280 = 1125, rounded down to
				// 1120, and the height becomes 2000.
				if ((float) containerW / previewW < (float) containerH / previewH) {
					previewW = containerH * previewW / previewH;
					// Rounds the computed side down to a multiple of 8.
					previewW -= (previewW % 8);
					previewH = containerH;
				} else {
					previewH = containerW * previewH / previewW;
					previewH -= (previewH % 8);
					previewW = containerW;
				}

				layout = new LayoutParams(previewW, previewH);

				// Negative when the preview overflows, which centres it and crops equally from
				// both sides: (1080-1120)/2 = -20 in the example above.
				final int offsetX = (containerW - previewW) / 2;
				final int offsetY = (containerH - previewH) / 2;

				layout.leftMargin = offsetX;
				layout.rightMargin = offsetX;
				layout.topMargin = offsetY;
				layout.bottomMargin = offsetY;

				controller.cameraView.getView().setLayoutParams(layout);
				// The overlay receives the same offsets so its drawing lines up with the cropped
				// preview.
				controller.pickerView.setPreviewSize(offsetX, offsetY);

				break;
			}
		}
	}

	/**
	 * Holds the controller through a WeakReference, so once the controller has been collected
	 * every callback returns without doing anything.
	 */
	private static final class FrameCallback implements ScanListener {
		private WeakReference<ScanControllerImpl> owner;
		/**
		 * Read and written only inside runnables posted to the controller's handler, so every
		 * toggle happens on that handler's thread.
		 */
		private boolean showingError = false;

		FrameCallback(final ScanControllerImpl owner) {
			this.owner = new WeakReference<ScanControllerImpl>(owner);
		}

		@Override
		public final void onFrameCompleted(final BarcodeSession result) {
			final ScanControllerImpl controller = owner.get();
			if (controller == null)
				return;
			// Only the visibility swap is posted; the session is handed to the overlay below on
			// the calling thread without waiting for the post.
			controller.handler.post(new Runnable() {

				@Override
				public void run() {
					if (showingError) {
						controller.overlayView.setVisibility(View.INVISIBLE);
						controller.pickerView.setVisibility(View.VISIBLE);
						showingError = false;
					}
				}

			});

			// Any BarcodeSession that is not a ScanSession throws ClassCastException here.
			controller.pickerView.setScanSession((ScanSession) result);
		}

		@Override
		public void onError(final RecognitionException error) {
			final ScanControllerImpl controller = owner.get();
			if (controller == null)
				return;
			controller.handler.post(new Runnable() {
				@Override
				public void run() {
					// Only the first error in a run swaps the views, but each error still updates
					// the message shown.
					if (!showingError) {
						controller.pickerView.setVisibility(View.INVISIBLE);
						controller.overlayView.setVisibility(View.VISIBLE);
						showingError = true;
					}

					controller.overlayView.showError(error);
				}

			});
		}

		@Override
		public void onScanStateChanged(EngineThread.ScanState newState) {
			final ScanControllerImpl controller = owner.get();
			if (controller == null)
				return;
			// RESUME and START mark the overlay as scanning, the paused and stopped states clear
			// it, and any other state leaves it unchanged.
			switch (newState) {
			case RESUME:
			case START:
				controller.pickerView.setScanning(true);
				break;

			case PAUSE:
			case START_PAUSED:
			case STOP:
				controller.pickerView.setScanning(false);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * equals and hashCode delegate to the wrapped listener, so two wrappers of the same listener
	 * are equal. detach builds a new wrapper instead of keeping the one made in attach, so any
	 * equality-based lookup treats them as the same listener.
	 */
	public static final class ResultAdapter implements FrameProcessedListener {
		public static ResultAdapter wrap(ProcessFrameListener listener) {
			// A null listener yields null rather than a wrapper.
			return listener == null ? null: new ResultAdapter(listener);
		}

		private ProcessFrameListener picker;

		private ResultAdapter(final ProcessFrameListener picker) {
			this.picker = picker;
		}

		@Override
		public final void onFrameProcessed(final FrameSource frame,
				final BarcodeSession result) {
			final byte[] image;
			final FrameSource.FrameData frameData = frame.getFrameData();
			// Frames without pixel data pass a null image; width and height are still reported.
			if (frameData != null)
				image = frameData.data;
			else image = null;

			picker.didProcess(image, frame.getWidth(), frame.getHeight(), result);
		}

		@Override
		public final boolean equals(final Object o) {
			// instanceof also rejects null, so equals(null) returns false.
			if (!(o instanceof ResultAdapter))
				return false;

			ResultAdapter other = (ResultAdapter) o;
			return picker.equals(other.picker);
		}

		@Override
		public final int hashCode() {
			return picker.hashCode();
		}
	}

	/**
	 * Tracks whether the camera surface exists. attach checks ready to hand an existing surface to
	 * the engine, and changed reconfigures only after created has run.
	 */
	private final class CameraListener implements CameraSurface.CameraSurfaceListener {

		private boolean ready = false;

		@Override
		public final void destroyed(CameraSurface view) {
			ready = false;
			// waitForStop is called only while attached; after detach the flag is false and detach
			// has already called it.
			if (scanning)
				scanner.waitForStop();
		}

		@Override
		public final void changed(CameraSurface view, int width, int height) {
			if (ready) {
				scanner.updateOrientation(container.getContext());
				// Skipped until didInitializeCamera has recorded a preview size.
				if (viewWidth > 0 && viewHeight > 0)
					handler.sendMessage(handler.obtainMessage(UiHandler.CONFIGURE,
							viewWidth, viewHeight, ScanControllerImpl.this));
			}
		}

		@Override
		public final void created(CameraSurface view, int width, int height) {
			// Passes the controller's own cameraView, not the view parameter; ready becomes true
			// only after the engine has the surface.
			scanner.setCameraSurface(cameraView);
			scanner.updateOrientation(container.getContext());
			ready = true;
		}

		public final boolean isReady() {
			return ready;
		}

	}

	/**
	 * Records the preview size and queues a layout pass before forwarding camera initialization.
	 * Every callback then goes to the caller's CameraCallback, or to a no-op callback when none
	 * was given.
	 */
	private final class CameraCallbackProxy implements CameraCallback {

		private final CameraCallback delegate;

		public CameraCallbackProxy(final CameraCallback callback) {
			delegate = callback == null ? new CameraCallback() {

				@Override
				public void didCloseCamera() { /* stub */
				}

				@Override
				public void didInitializeCamera(
						CameraController controller, int cameraId,
						int previewWidth, int previewHeight) { /* stub */
				}

				@Override
				public void didFail(String reason) { /* stub */
				}

			} : callback;
		}

		@Override
		public final void didInitializeCamera(final CameraController controller, final int cameraId,
				final int previewWidth, final int previewHeight) {
			// Kept so later surface changes can resend CONFIGURE with the same size.
			viewWidth = previewWidth;
			viewHeight = previewHeight;
			handler.sendMessage(handler.obtainMessage(UiHandler.CONFIGURE,
					previewWidth, previewHeight, ScanControllerImpl.this));
			delegate.didInitializeCamera(controller, cameraId, previewWidth, previewHeight);
		}

		@Override
		public final void didCloseCamera() {
			delegate.didCloseCamera();
		}

		@Override
		public final void didFail(String reason) {
			delegate.didFail(reason);
		}
	}

	private final RelativeLayout container;
	private PickerListener picker;
	private ProcessFrameListener settings;
	private EngineThread scanner;

	private PickerView pickerView;
	private ErrorView overlayView;
	private CameraSurface cameraView;
	private CameraCallbackProxy cameraCallback;
	private CameraListener cameraListener;
	private FrameCallback frameCallback;
	private UiHandler handler;
	/**
	 * Last camera preview size from didInitializeCamera; stays zero until then.
	 */
	private int viewWidth;

	private int viewHeight;
	/**
	 * True from attach until detach; read by CameraListener.destroyed.
	 */
	private boolean scanning;

	public ScanControllerImpl(final Context context, final PickerConfig config,
			final RelativeLayout container) {

		picker = null;
		settings = null;

		scanner = null;

		pickerView = null;
		overlayView = null;
		cameraView = null;
		cameraListener = null;
		frameCallback = null;

		viewWidth = 0;
		viewHeight = 0;

		scanning = false;

		handler = new UiHandler();
		this.container = container;

		// Tracking is on unless the policy disables it; the same flag goes to both the session
		// config and the default overlay.
		final boolean trackDrops = !TrackingPolicy.isDisabled();
		// These are static CameraConfig fields, so the values set here are shared process-wide;
		// any property value above 0 turns the option on.
		CameraConfig.sForceTextureView = config.options.getIntProperty("forceTextureView") > 0;
		CameraConfig.sForceSurfaceView = config.options.getIntProperty("forceSurfaceView") > 0;

		final SessionConfig sessionConfig = new SessionConfig();
		sessionConfig.licenseKey = License.getKey();
		sessionConfig.packageName = context.getPackageName();
		sessionConfig.settings = config.options.copy();
		sessionConfig.filesDir = context.getFilesDir();
		sessionConfig.deviceInfo = CameraConfig.createForModel(context, Build.MODEL);
		// Uses the ANDROID_ID secure setting as the device id.
		sessionConfig.deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
		sessionConfig.trackingEnabled = trackDrops;
		// Held weakly; the engine comes from getInstance, and a weak reference does not keep the
		// Context from being collected.
		sessionConfig.contextRef = new WeakReference<Context>(context);

		// Shared engine from getInstance: constructing a controller applies its settings to that
		// shared instance.
		scanner = EngineThread.getInstance();
		scanner.applySettings(sessionConfig);
		scanner.initialize();

		cameraCallback = new CameraCallbackProxy(config.cameraListener);
		scanner.setCameraListener(cameraCallback);

		// Uses the caller's view when given; otherwise it builds the default overlay with the same
		// engine, device info and tracking flag.
		pickerView = config.view != null ? config.view : new com.belritra.barcodepicker.overlay.ScanOverlayView(context, scanner, sessionConfig.deviceInfo, trackDrops);
		overlayView = new ErrorView(context);
		// Starts hidden; FrameCallback.onError reveals it.
		overlayView.setVisibility(View.INVISIBLE);

		frameCallback = new FrameCallback(this);
		// Gives the overlay the session held by the settings before any frame arrives.
		pickerView.setScanSession(sessionConfig.settings.getScanSession());

		cameraListener = new CameraListener();
		cameraView = CameraController.createCameraSurface(context, cameraListener, sessionConfig.deviceInfo, config.options);

		final LayoutParams layout = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// Add order sets drawing order: camera at the bottom, overlay above it, error view on top.
		container.addView(cameraView.getView(), layout);
		container.addView(pickerView, layout);
		container.addView(overlayView, layout);
		container.setBackgroundColor(Color.BLACK);
	}

	@Override
	public final void setBarcodePicker(PickerListener barcodePicker) {
    	picker = barcodePicker;
    	scanner.addScanListener(picker);
    }

	@Override
	public final void detach() {
		// Clearing scanning first stops CameraListener.destroyed from calling waitForStop during
		// teardown; detach calls it itself once every listener is removed.
		scanning = false;

		scanner.setCaptureListener((BelritraSDKCaptureListener) null);
		scanner.removeScanListener(picker);

		scanner.removeFrameListener(ResultAdapter.wrap(settings));

		scanner.setEngineListener(null);
		scanner.waitForStop();
	}

	@Override
	public final void attach(boolean startPaused) {
		// Set before the engine starts, so a surface destroyed from now on waits for the engine to
		// stop.
		scanning = true;

		scanner.addScanListener(picker);
		scanner.addFrameListener(ResultAdapter.wrap(settings));

		scanner.setEngineListener(frameCallback);
		scanner.startScanning(startPaused);

		if (cameraListener.isReady()) {
			// surface already exists, so hand it to the engine now
			scanner.setCameraSurface(cameraView);
		}

		// Refreshed on every attach, not only when the surface is created or changed.
		scanner.updateOrientation(container.getContext());
	}

	@Override
	public final ScanView getScanView() {
		return pickerView;
	}
}
