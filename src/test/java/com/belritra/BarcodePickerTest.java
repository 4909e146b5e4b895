/*
 * Drives the scanner picker inside a Robolectric activity. setUp registers two fake cameras,
 * resets the engine singleton, builds the picker with EAN-8 and EAN-13/UPC-12 on and QR off,
 * starts scanning and waits until the engine has a camera open. Each scan helper builds or takes
 * an NV21 buffer, pushes it through the camera's preview callback, and waits until the engine's
 * frame listener has counted one more processed frame before idling the main looper. Tests then
 * check what the picker's listener collected in reported, or inspect the overlay's child views,
 * the camera parameters and, by reflection, private fields.
 */
package com.belritra;

import static com.belritra.ScanFrames.feed;
import static com.belritra.ScanFrames.frame;
import static com.belritra.ScanFrames.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.TalsaRa.R;
import com.belritra.barcodepicker.BarcodeSession;
import com.belritra.barcodepicker.controls.CameraSwitchButton;
import com.belritra.barcodepicker.controls.SearchBarLayout;
import com.belritra.barcodepicker.controls.TorchButton;
import com.belritra.barcodepicker.engine.EngineThread;
import com.belritra.barcodepicker.engine.FrameProcessedListener;
import com.belritra.barcodepicker.overlay.ErrorView;
import com.belritra.frame.FrameSource;
import com.google.zxing.BarcodeFormat;
import com.zenberix.scanditsdk.BelritraSDKBarcodePicker;
import com.zenberix.scanditsdk.interfaces.BelritraSDKListener;
import com.zenberix.scanditsdk.interfaces.BelritraSDKSearchBarListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** The picker as an app hosts it: frames from the camera in, codes and searches out. */
@RunWith(RobolectricTestRunner.class)
public class BarcodePickerTest {
	/**
	 * Filled by the overlay listener: a scan adds "code symbology" and a manual search adds
	 * "search text". Tests compare the list whole, so both order and count matter.
	 */
	private final List<String> reported = new ArrayList<String>();
	/**
	 * Counts every frame the engine has finished, whether or not it held a code. scan waits on
	 * this counter rising instead of on reported, which stays empty for frames with nothing to
	 * report.
	 */
	private final AtomicInteger processed = new AtomicInteger();
	private final FrameProcessedListener frames = new FrameProcessedListener() {
		public void onFrameProcessed(FrameSource frame, BarcodeSession result) {
			processed.incrementAndGet();
		}
	};
	private BelritraSDKBarcodePicker picker;
	private Camera camera;

	@Before
	public void setUp() throws Exception {
		// Must run before the picker is built: it registers the cameras the engine will open and
		// clears the engine's singleton field, so this test gets a fresh engine thread.
		ScanFrames.setUpCameras();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		picker = new BelritraSDKBarcodePicker(activity, R.raw.class, "KEY");
		picker.getOverlayView().addListener(new BelritraSDKListener() {
			public void didScanBarcode(String code, String symbology) { reported.add(code + " " + symbology); }
			public void didManualSearch(String text) { reported.add("search " + text); }
			public void didCancel() {}
		});
		activity.setContentView(picker);
		picker.setEan8Enabled(true);
		picker.setEan13AndUpc12Enabled(true);
		picker.setQrEnabled(false);
		picker.startScanning();
		EngineThread.getInstance().addFrameListener(frames);
		// Blocks until the engine has opened a camera and is scanning, so every test feeds frames
		// to the camera actually in use.
		camera = ScanFrames.openCamera();
	}

	@After
	public void tearDown() {
		// Quits this test's engine thread; the next setUp nulls the singleton, so each test starts
		// a new one.
		ScanFrames.stopEngine();
	}

	private void scan(BarcodeFormat format, String text) throws Exception {
		scan(frame(camera, format, text));
	}

	private void scan(byte[] nv21) throws Exception {
		// The count is taken before feeding, so the wait ends on this frame's processing rather
		// than on an earlier frame's.
		final int before = processed.get();
		feed(camera, nv21);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return processed.get() > before; }
		});
		// Runs whatever the frame's processing left queued on the main looper before the caller
		// checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void decodesEan13AndEan8FramesWithABeep() throws Exception {
		scan(BarcodeFormat.EAN_13, "5901234123457");
		scan(BarcodeFormat.EAN_8, "96385074");
		assertEquals(List.of("5901234123457 EAN13", "96385074 EAN8"), reported);
		// Reaches the beep's SoundPool through two private fields, the overlay's feedback object
		// and that object's soundPool, to check that the beep resource was played.
		SoundPool beeps = (SoundPool) ScanFrames.field(Class.forName("com.belritra.barcodepicker.overlay.BeepFeedback"), "soundPool")
				.get(ScanFrames.field(picker.getOverlayView().getClass(), "feedback").get(picker.getOverlayView()));
		assertTrue(shadowOf(beeps).wasResourcePlayed(R.raw.beep));
	}

	@Test
	public void frameWithoutCodeReportsNothing() throws Exception {
		// A null format gives a plain light frame with no code drawn, so the frame is processed
		// but nothing is reported.
		scan(null, null);
		assertEquals(List.of(), reported);
	}

	@Test
	public void disabledQrIsNotReported() throws Exception {
		// The same QR frame is ignored while QR is off and reported once it is enabled, so the
		// setting takes effect on a scanner that is already running.
		scan(BarcodeFormat.QR_CODE, "4006381333931");
		assertEquals(List.of(), reported);
		picker.setQrEnabled(true);
		scan(BarcodeFormat.QR_CODE, "4006381333931");
		assertEquals(List.of("4006381333931 QR"), reported);
	}

	@Test
	public void recognitionErrorIsShown() throws Exception {
		// A 16-byte buffer, not a frame sized from the preview, drives the picker into its error
		// view.
		scan(new byte[16]);
		// The message text is the first child of the ErrorView's first child.
		TextView message = (TextView) ((ViewGroup) ((ViewGroup) child(picker, ErrorView.class)).getChildAt(0)).getChildAt(0);
		assertEquals(View.VISIBLE, child(picker, ErrorView.class).getVisibility());
		assertTrue(message.getText().toString().startsWith("Error 1: "));
	}

	@Test
	public void placeholderLogoFailsTheLogoCheck() {
		View overlay = (View) picker.getOverlayView();
		// The overlay has no size until it is laid out; 480 by 800 gives draw a real area, and
		// draw is where the logo check throws.
		overlay.layout(0, 0, 480, 800);
		try {
			overlay.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
			fail();
		} catch (RuntimeException e) {
			assertEquals("Invalid logo image", e.getMessage());
		}
	}

	@Test
	public void torchAndCameraSwitchActOnTheCamera() throws Exception {
		child(TorchButton.class).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The camera is read again on each poll because the engine keeps it behind private
				// fields and can replace it.
				Camera c = ScanFrames.camera();
				return c != null && "on".equals(c.getParameters().getFlashMode());
			}
		});
		child(CameraSwitchButton.class).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Id 1 is the front camera registered by setUpCameras, so this waits until the
				// switch has reopened the engine on that camera.
				return ShadowCamera.getLastOpenedCameraId() == 1 && ScanFrames.camera() != null;
			}
		});
	}

	@Test
	public void tapFocusesTheCameraOnTheTappedPoint() throws Exception {
		// back camera with orientation 90, portrait: camera x runs down the view, camera y right to left
		Camera.Parameters focusAreas = camera.getParameters();
		// With one focus area allowed, the camera reports focus-area support; the tap's area is
		// later read back from these parameters.
		shadowOf(focusAreas).setMaxNumFocusAreas(1);
		camera.setParameters(focusAreas);
		SurfaceView preview = child(picker, SurfaceView.class); // the preview surface comes up, as on a device
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		scan(null, null); // a first frame: the overlay learns the preview's size
		// Focus areas use the camera's -1000..1000 grid. With the mapping above, 0.25 down gives x
		// = -1000 + 2000 × 0.25 = -500, and 0.25 across gives y = 1000 - 2000 × 0.25 = 500.
		assertNear(-500, 500, focusAreaAfterTap(0.25f, 0.25f));
		// In the same way, 0.8 down gives x = -1000 + 1600 = 600, and 0.75 across gives y = 1000 -
		// 1500 = -500.
		assertNear(600, -500, focusAreaAfterTap(0.75f, 0.8f));
	}

	private Rect focusAreaAfterTap(float across, float down) throws Exception {
		if (shadowOf(camera).hasRequestedAutoFocus()) {
			shadowOf(camera).invokeAutoFocusCallback(true, camera); // the camera is done focusing
		}
		shadowOf(Looper.getMainLooper()).idle();
		View overlay = (View) picker.getOverlayView();
		// Tap coordinates are fractions of the overlay's laid-out width and height, and only an
		// ACTION_DOWN event is sent.
		overlay.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, across * overlay.getWidth(), down * overlay.getHeight(), 0));
		scan(null, null); // the next frame carries the tap to the camera
		return camera.getParameters().getFocusAreas().get(0).rect;
	}

	private static void assertNear(int x, int y, Rect area) {
		// Passes when both centre coordinates are within 99 of the target, and prints the
		// rectangle on failure.
		assertTrue(area.toString(), Math.abs(area.centerX() - x) < 100 && Math.abs(area.centerY() - y) < 100);
	}

	@Test
	public void searchBarReportsTypedText() throws Exception {
		final List<String> entered = new ArrayList<String>();
		picker.getOverlayView().showSearchBar(true);
		picker.getOverlayView().addSearchBarListener(new BelritraSDKSearchBarListener() {
			public void didEnter(String text) { entered.add(text); }
		});
		SearchBarLayout bar = child(SearchBarLayout.class);
		((EditText) bar.getChildAt(1)).setText("4006381333931");
		// Child 1 is the text field and child 0 is the button. One click reports the text to both
		// listeners: to the overlay listener with a "search " prefix, and to the search bar
		// listener as is.
		bar.getChildAt(0).performClick();
		assertEquals(List.of("search 4006381333931"), reported);
		assertEquals(List.of("4006381333931"), entered);
	}

	private <T extends View> T child(Class<T> type) {
		return child((ViewGroup) picker.getOverlayView(), type);
	}

	/**
	 * Searches only the direct children and returns the first child of the given type. Throwing
	 * AssertionError makes a missing control show up as a test failure.
	 */
	private static <T extends View> T child(ViewGroup overlay, Class<T> type) {
		for (int i = 0; i < overlay.getChildCount(); i++) {
			if (type.isInstance(overlay.getChildAt(i))) {
				return type.cast(overlay.getChildAt(i));
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}
}
