package com.belritra;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import com.belritra.barcodepicker.engine.EngineThread;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowCamera;

/** Camera frames holding codes, and access to the scanner engine's camera, for scanner tests. */
public final class ScanFrames {
	private ScanFrames() {}

	/** Two cameras (back 0, front 1) and a fresh engine thread. */
	public static void setUpCameras() throws Exception {
		for (int facing : new int[] { Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT }) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			info.orientation = 90;
			ShadowCamera.addCameraInfo(facing, info);
		}
		field(EngineThread.class, "instance").set(null, null);
	}

	/** Ends the engine thread of the test (it polls the display rotation while a camera is open). */
	public static void stopEngine() {
		EngineThread.getInstance().quit();
	}

	/** An NV21 frame of the camera's preview size; the code (if any) is drawn dark on light. */
	public static byte[] frame(Camera camera, BarcodeFormat format, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, 0, w * h, (byte) 0xE0);
		Arrays.fill(nv21, w * h, nv21.length, (byte) 0x80);
		if (format != null) {
			BitMatrix code = new MultiFormatWriter().encode(text, format, w * 2 / 3, h / 2);
			int left = (w - code.getWidth()) / 2, top = (h - code.getHeight()) / 2;
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, y)) {
						nv21[(top + y) * w + left + x] = 0x10;
					}
				}
			}
		}
		return nv21;
	}

	/** The camera the engine has open and is scanning with, once it has. */
	public static Camera openCamera() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return camera() != null && EngineThread.getInstance().isScanning();
			}
		});
		return camera();
	}

	public static Camera camera() throws Exception {
		Object controller = field(EngineThread.class, "camera").get(EngineThread.getInstance());
		return controller == null ? null : (Camera) field(controller.getClass(), "camera").get(controller);
	}

	public static void feed(Camera camera, byte[] frame) {
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	public static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
