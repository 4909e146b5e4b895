/*
 * Drives one camera through a chain of callbacks on a private HandlerThread. open picks a camera
 * and starts an asynchronous open. onOpened creates an ImageReader, plus the preview surface when
 * present, at the size the selector picks. onConfigured stores the capture session and request
 * builder, starts the repeating request and posts work queued by deferRunnable. Each completed
 * capture is kept in lastResult, and each reader image goes to the callback paired with it, or is
 * closed while none exists yet. close tears this down and quits the thread; the next open starts a
 * new thread.
 */
package com.belritra.camera.camera2;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.belritra.camera.CameraController;
import com.belritra.camera.focus.PreviewSizeSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * One camera2 capture session: opens the camera, streams YUV frames through an ImageReader (and
 * the preview texture when attached) with one repeating request, and runs work on its own
 * thread. Work deferred before the session is ready runs once it is.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class Camera2Session {

	/** A change to the repeating request. */
	public interface RequestUpdate {
		void apply(CaptureRequest.Builder builder);
	}

	/**
	 * Receiver of frames, the chosen frame size, resets and status messages.
	 */
	private final CameraCallback callback;
	private HandlerThread thread;
	private Handler handler;
	/**
	 * Set by close after quitSafely so that the next open builds a new thread, since a quit
	 * HandlerThread cannot be restarted.
	 */
	private boolean threadQuit = false;
	/**
	 * Runnables queued while the session is not ready. It is guarded by its own lock because
	 * deferRunnable and onConfigured can run on different threads.
	 */
	private final List<Runnable> pending = new ArrayList<Runnable>();

	/** The repeating request; null until the capture session is configured. */
	CaptureRequest.Builder requestBuilder = null;

	private CameraDevice device = null;
	private CameraCaptureSession session = null;
	private CameraCharacteristics characteristics = null;
	private ImageReader reader = null;
	private TextureView preview = null;
	private PreviewSizeSelector sizeSelector = null;
	/**
	 * Latest completed capture result, written by captureCallback and paired with each reader
	 * image; null until the first capture completes and again after close.
	 */
	private TotalCaptureResult lastResult = null;
	private String cameraId = null;
	private Context context = null;
	/**
	 * True between openCamera and the device callback, so isOpen already refuses a second open
	 * while the camera is still being opened.
	 */
	private boolean opening = false;

	public Camera2Session(CameraCallback callback) {
		this.callback = callback;
		thread = new HandlerThread("camera2 session");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public Handler getHandler() {
		return handler;
	}

	public CameraCharacteristics getCharacteristics() {
		return characteristics;
	}

	public boolean isOpen() {
		return opening || device != null;
	}

	public boolean isReady() {
		// Both fields are set together in onConfigured and cleared in close.
		return session != null && requestBuilder != null;
	}

	public void setPreviewSizeSelector(PreviewSizeSelector selector) {
		sizeSelector = selector;
	}

	public void attachPreview(TextureView view) {
		preview = view;
	}

	/** Runs now on the session thread when ready, otherwise once the session is configured. */
	public void deferRunnable(Runnable runnable) {
		synchronized (pending) {
			// The check and the add use the same lock that onConfigured takes to drain the queue,
			// so a runnable queued before the drain is picked up by it.
			if (!isReady()) {
				pending.add(runnable);
				return;
			}
		}
		// Posted outside the lock; it runs later on the session thread, not within this call.
		handler.post(runnable);
	}

	public void updateRequest(RequestUpdate update) {
		// Queued through deferRunnable inside a DeferredCaptureRunnable, so an update made before
		// the session is configured waits for it.
		deferRunnable(new DeferredCaptureRunnable(this, update));
	}

	/** Applies the update (if any) to the request and restarts the repeating request with it. */
	public void applyRequestUpdate(RequestUpdate update) {
		// With no builder the update is dropped, not queued.
		if (requestBuilder == null) {
			return;
		}
		if (update != null) {
			update.apply(requestBuilder);
		}
		// Changes to the builder take effect only once the repeating request is rebuilt and
		// resubmitted here.
		updateRepeating();
	}

	public <T> void setRequestParameter(CaptureRequest.Key<T> key, T value) {
		if (requestBuilder != null) {
			// Only changes the builder; the value reaches the camera with the next updateRepeating
			// or capture. With no builder the call is ignored.
			requestBuilder.set(key, value);
		}
	}

	public void updateRepeating() {
		if (session == null || requestBuilder == null) {
			return;
		}
		try {
			// Replaces any earlier repeating request; its results arrive at captureCallback on the
			// session thread.
			session.setRepeatingRequest(requestBuilder.build(), captureCallback, handler);
		} catch (CameraAccessException | IllegalStateException e) {
			callback.onWarning("Repeating request failed: " + e.getMessage());
		}
	}

	/** Starts one auto-focus scan; the repeating request goes on with an idle trigger. */
	public void triggerAutoFocus() {
		if (session == null || requestBuilder == null) {
			return;
		}
		try {
			// START goes out in this single capture only; the repeating request keeps the trigger
			// value it was built with.
			requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
			session.capture(requestBuilder.build(), captureCallback, handler);
		} catch (CameraAccessException | IllegalStateException e) {
			callback.onWarning("Auto focus trigger failed: " + e.getMessage());
		} finally {
			// Runs even when capture throws, so the builder never keeps START for later
			// submissions.
			requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
		}
	}

	public boolean isFrontFacing() {
		return characteristics != null
				&& characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
	}

	/** The sensor orientation in degrees, or 90 while no camera is chosen. */
	public int getCameraIndex() {
		Integer orientation = characteristics == null ? null : characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
		// For example, a sensor mounted at 270 degrees returns 270; missing characteristics or a
		// missing key give 90.
		return orientation == null ? 90 : orientation;
	}

	/** Turns the preview texture by the display rotation (degrees) about its centre. */
	public void setOrientation(int degrees) {
		final TextureView view = preview;
		if (view == null) {
			return;
		}
		Matrix matrix = new Matrix();
		// Pivots on the view's current size; the matrix is handed to the view's own queue through
		// post.
		matrix.postRotate(degrees, view.getWidth() / 2f, view.getHeight() / 2f);
		view.post(new TransformRunnable(view, matrix));
	}

	/**
	 * Opens the first camera facing as asked (CameraController.RotationMode.FRONT_CAMERA for the
	 * front camera, else the back one), or the first camera when none faces that way.
	 */
	public void open(int orientation, Context context) throws CameraAccessException {
		// A second open is ignored while a camera is opening or open.
		if (isOpen()) {
			return;
		}
		// Replaces the thread and handler that close quit; a HandlerThread cannot be started
		// again.
		if (threadQuit) {
			thread = new HandlerThread("camera2 session");
			thread.start();
			handler = new Handler(thread.getLooper());
			threadQuit = false;
		}
		CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		int wanted = orientation == CameraController.RotationMode.FRONT_CAMERA
				? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
		String[] ids = manager.getCameraIdList();
		// Fails before any camera is touched.
		if (ids.length == 0) {
			throw new CameraAccessException(CameraAccessException.CAMERA_ERROR, "No camera found.");
		}
		// Fallback when no camera faces as asked; for example, a device with only back camera "0"
		// opens "0" even when the front camera was requested.
		cameraId = ids[0];
		for (String id : ids) {
			Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
			// facing is an Integer; the null check keeps unboxing from throwing for a camera that
			// reports no facing.
			if (facing != null && facing == wanted) {
				cameraId = id;
				break;
			}
		}
		characteristics = manager.getCameraCharacteristics(cameraId);
		this.context = context;
		// Set before openCamera so isOpen already holds during the asynchronous open; it is reset
		// if the call throws.
		opening = true;
		try {
			manager.openCamera(cameraId, deviceCallback, handler);
		} catch (SecurityException e) {
			opening = false;
			// Rethrown as a CameraAccessException so callers handle one exception type.
			throw new CameraAccessException(CameraAccessException.CAMERA_DISABLED, "No camera permission.");
		}
	}

	public void close() {
		synchronized (pending) {
			// Queued work dropped here never runs, not even after a later open.
			pending.clear();
		}
		// Cleared so isReady is false from here on and new deferred work waits in the queue for a
		// next session.
		requestBuilder = null;
		if (session != null) {
			session.close();
			session = null;
		}
		if (device != null) {
			device.close();
			device = null;
		}
		if (reader != null) {
			reader.close();
			reader = null;
		}
		opening = false;
		lastResult = null;
		// quitSafely lets messages already due finish, then stops the looper; later posts to this
		// handler are not run.
		thread.quitSafely();
		threadQuit = true;
	}

	private void startSession() throws CameraAccessException {
		// Runs on the session thread from onOpened; candidate sizes are those offered for
		// YUV_420_888, the format the reader uses.
		StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		List<PreviewSizeSelector.Size2> candidates = new LinkedList<PreviewSizeSelector.Size2>();
		for (Size s : map.getOutputSizes(ImageFormat.YUV_420_888)) {
			candidates.add(new PreviewSizeSelector.Size2(s.getWidth(), s.getHeight()));
		}
		// setPreviewSizeSelector must have been called before open; otherwise this throws and
		// onOpened reports it as a warning.
		PreviewSizeSelector.Size2 size = sizeSelector.selectSize(context, candidates);
		callback.onFrameSize(size);

		// maxImages 3: at most three images can be held at once, counting those the callback's
		// receiver still holds.
		reader = ImageReader.newInstance(size.width, size.height, ImageFormat.YUV_420_888, 3);
		reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
			@Override
			public void onImageAvailable(ImageReader r) {
				// acquireLatestImage closes older queued images and returns the newest, so slow
				// processing skips frames instead of queueing them.
				Image image = r.acquireLatestImage();
				if (image == null) {
					return;
				}
				// Images that arrive before any capture has completed have no result to pair with
				// and are closed at once.
				if (lastResult == null) {
					image.close();
				} else {
					// The frame's receiver closes the image when it releases the frame.
					callback.onCaptureResult(image, lastResult);
				}
			}
		}, handler);

		final List<Surface> surfaces = new ArrayList<Surface>(Arrays.asList(reader.getSurface()));
		// The preview is added only when its texture already exists at session start; a texture
		// made later does not join this session.
		if (preview != null && preview.getSurfaceTexture() != null) {
			SurfaceTexture texture = preview.getSurfaceTexture();
			// Buffer size matches the reader, so preview and reader get frames of one size.
			texture.setDefaultBufferSize(size.width, size.height);
			surfaces.add(new Surface(texture));
		}
		// Every surface is a target of the one request, so preview and reader receive the same
		// frames.
		final CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
		for (Surface surface : surfaces) {
			builder.addTarget(surface);
		}
		device.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
			@Override
			public void onConfigured(CameraCaptureSession configured) {
				// Set before taking the lock below, so a deferRunnable that takes the lock after
				// the drain sees isReady true and posts directly.
				session = configured;
				requestBuilder = builder;
				callback.onReset();
				updateRepeating();
				List<Runnable> runs;
				synchronized (pending) {
					// Copied and cleared under the lock, then posted outside it in queue order,
					// after the first repeating request has been submitted.
					runs = new ArrayList<Runnable>(pending);
					pending.clear();
				}
				for (Runnable run : runs) {
					handler.post(run);
				}
			}

			@Override
			public void onConfigureFailed(CameraCaptureSession failed) {
				// session stays null, so isReady stays false and queued work stays pending.
				callback.onWarning("The camera session could not be configured.");
			}
		}, handler);
	}

	private final CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
		@Override
		public void onOpened(CameraDevice camera) {
			device = camera;
			// Cleared only after device is set, so isOpen stays true throughout.
			opening = false;
			callback.onInfo("Camera " + cameraId + " opened.");
			try {
				// On failure the device stays open without a session, and the error only reaches
				// the callback as a warning.
				startSession();
			} catch (CameraAccessException | RuntimeException e) {
				callback.onWarning("The camera session could not be started: " + e.getMessage());
			}
		}

		@Override
		public void onDisconnected(CameraDevice camera) {
			// Clearing device and opening lets a later open proceed; session and reader fields are
			// left for close.
			camera.close();
			device = null;
			opening = false;
			callback.onWarning("The camera was disconnected.");
		}

		@Override
		public void onError(CameraDevice camera, int error) {
			camera.close();
			device = null;
			opening = false;
			callback.onWarning("Camera error " + error + ".");
		}
	};

	private final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
		@Override
		public void onCaptureCompleted(CameraCaptureSession s, CaptureRequest request, TotalCaptureResult result) {
			// Runs on the session thread for both repeating and single captures, the same thread
			// on which the reader's listener reads it.
			lastResult = result;
		}
	};
}
