/*
 * Tests scanning. The main menu's scan tile chooses between the scanner page and a lighter capture
 * page by free storage. The scanner page turns a fed camera frame into a search results intent
 * that carries the decoded code. setUp prepares the cameras through ScanFrames and grants the
 * camera feature and permission before any page is built, and tearDown stops the scan engine after
 * each test. Because the results intent does not appear at once, the test polls with waitFor until
 * the page has started an activity.
 */
package com.TalsaRa.Pages;

import static com.belritra.ScanFrames.feed;
import static com.belritra.ScanFrames.frame;
import static com.belritra.ScanFrames.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Environment;

import com.TalsaRa.R;
import com.TalsaRa.view.main.MainMenu;
import com.TalsaRa.view.product.search.SearchResultsPage;
import com.belritra.ScanFrames;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Scanning from the app: main menu, scanner page, search results. */
@RunWith(RobolectricTestRunner.class)
public class BelriTraScannerTest {
	/**
	 * Kept from setUp so a test can write the "PR" preferences the scanner page reads.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		ScanFrames.setUpCameras();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
	}

	@After
	public void tearDown() {
		ScanFrames.stopEngine();
	}

	/** The code the scanner page hands to the search results page for one frame. */
	private static String scanned(final Activity page, Camera camera, BarcodeFormat format, String text) throws Exception {
		// A one-element array lets the anonymous Callable store the intent it finds, since a
		// captured local must be effectively final.
		final Intent[] next = new Intent[1];
		// A frame encoding the text in the given format is built for this camera and fed to it;
		// the page must decode it and start the results page.
		feed(camera, frame(camera, format, text));
		waitFor(new Callable<Boolean>() {
			// The intent is kept at the moment the poll succeeds, because getNextStartedActivity
			// removes it from the queue and a second read would miss it.
			public Boolean call() { return (next[0] = shadowOf(page).getNextStartedActivity()) != null; }
		});
		assertEquals(SearchResultsPage.class.getName(), next[0].getComponent().getClassName());
		// The decoded code travels in the "Barcode" extra; for example, the EAN-13 frame for
		// 5901234123457 yields that same string.
		return next[0].getStringExtra("Barcode");
	}

	@Test
	public void scanOnMainMenuOpensTheScannerTheFreeSpaceAllows() {
		// the scanner page needs more than 5 MB of storage
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 5000, 5000);
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.scanBarcodeItemLayout).performClick();
		// At 5000 of 10000 blocks free and available, the tile opens the full scanner page.
		assertEquals(BelriTraScanner.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// a large but nearly full partition gets the lighter scanner
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 100, 100);
		menu.findViewById(R.id.scanBarcodeItemLayout).performClick();
		// Only the free and available counts changed between the two clicks, from 5000 to 100
		// blocks, so they alone decide which page opens.
		assertEquals(CaptureActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scannedEan13AndEan8OpenSearchResults() throws Exception {
		BelriTraScanner page = Robolectric.buildActivity(BelriTraScanner.class).setup().get();
		Camera camera = ScanFrames.openCamera();
		// The same page and camera serve two scans in a row, so the page must keep scanning after
		// it hands off the first code.
		assertEquals("5901234123457", scanned(page, camera, BarcodeFormat.EAN_13, "5901234123457"));
		assertEquals("96385074", scanned(page, camera, BarcodeFormat.EAN_8, "96385074"));
	}

	@Test
	public void beepPreferenceOffScansSilently() throws Exception {
		// The beep setting is committed to the "PR" preferences before the page is built.
		app.getSharedPreferences("PR", Context.MODE_PRIVATE).edit().putBoolean("preferences_play_beep", false).commit();
		BelriTraScanner page = Robolectric.buildActivity(BelriTraScanner.class).setup().get();
		assertEquals("5901234123457", scanned(page, ScanFrames.openCamera(), BarcodeFormat.EAN_13, "5901234123457"));
		// The overlay's feedback object and its SoundPool are read by reflection through
		// ScanFrames.field, so renaming either field breaks this test.
		Object overlay = page.mPicker.getOverlayView();
		Object feedback = ScanFrames.field(overlay.getClass(), "feedback").get(overlay);
		SoundPool beeps = (SoundPool) ScanFrames.field(feedback.getClass(), "soundPool").get(feedback);
		// The scan must still succeed, yet the beep resource must never have been played.
		assertFalse(shadowOf(beeps).wasResourcePlayed(R.raw.beep));
	}
}
