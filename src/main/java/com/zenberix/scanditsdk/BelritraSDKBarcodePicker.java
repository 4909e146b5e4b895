package com.zenberix.scanditsdk;

import android.content.Context;
import android.os.Build;
import android.widget.RelativeLayout;

import com.belritra.barcodepicker.License;
import com.belritra.barcodepicker.PickerListener;
import com.belritra.barcodepicker.PickerSettings;
import com.belritra.barcodepicker.TrackingPolicy;
import com.belritra.barcodepicker.engine.EngineThread;
import com.belritra.barcodepicker.engine.PickerConfig;
import com.belritra.barcodepicker.engine.ScanController;
import com.belritra.barcodepicker.engine.ScanControllerImpl;
import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.zenberix.scanditsdk.interfaces.BelritraSDKOverlay;
import com.zenberix.scanditsdk.interfaces.BelritraSDKScanSession;

/**
 * The barcode picker view: camera preview with the scan overlay. Decoded codes reach the
 * listeners added to its overlay.
 */
public class BelritraSDKBarcodePicker extends RelativeLayout implements BelritraSDK, PickerListener {

	private final ScanController controller;
	private final EngineThread engine;
	/** The app's R.raw class, which names the raw resources (icons, beep, logo) the picker uses. */
	private final Class<?> rawResources;

	/** The portrait picker needs the camera display orientation, which Android 2.2 brought. */
	public static boolean canRunPortraitPicker() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public BelritraSDKBarcodePicker(Context context, Class<?> rawResources, String appKey) {
		this(context, rawResources, appKey, 0);
	}

	/** cameraFacing 1 uses the front camera, anything else the back camera. */
	public BelritraSDKBarcodePicker(Context context, Class<?> rawResources, String appKey, int cameraFacing) {
		this(context, rawResources, appKey, cameraFacing, false);
	}

	BelritraSDKBarcodePicker(Context context, Class<?> rawResources, String appKey, int cameraFacing, boolean legacyPortrait) {
		super(context);
		this.rawResources = rawResources;
		License.setKey(appKey);
		TrackingPolicy.setDisabled(!legacyPortrait);

		PickerSettings settings = PickerSettings.createDefault();
		settings.setCameraSourceType(cameraFacing == 1 ? 1 : 0);
		PickerConfig config = new PickerConfig();
		config.setOptions(settings);

		controller = new ScanControllerImpl(context, config, this);
		engine = EngineThread.getInstance();
		controller.setBarcodePicker(this);
	}

	@Override
	public BelritraSDKOverlay getOverlayView() {
		return (BelritraSDKOverlay) controller.getScanView();
	}

	@Override
	public void startScanning() {
		controller.attach(false);
	}

	/** Returns once the engine has stopped the camera. */
	@Override
	public void stopScanning() {
		controller.detach();
	}

	/** Codes reach the app through the overlay's listeners; the session needs nothing more here. */
	@Override
	public void didScan(BelritraSDKScanSession session) {
	}

	@Override
	public void setUpceEnabled(boolean enabled) {
		engine.setSymbologyEnabled(Symbology.UPCE, enabled);
	}

	@Override
	public void setEan8Enabled(boolean enabled) {
		engine.setSymbologyEnabled(Symbology.EAN8, enabled);
	}

	@Override
	public void setEan13AndUpc12Enabled(boolean enabled) {
		engine.setSymbologyEnabled(Symbology.EAN13, enabled);
		engine.setSymbologyEnabled(Symbology.UPC12, enabled);
	}

	@Override
	public void setCode128Enabled(boolean enabled) {
		engine.setSymbologyEnabled(Symbology.CODE128, enabled);
	}

	@Override
	public void setCode39Enabled(boolean enabled) {
		engine.setSymbologyEnabled(Symbology.CODE39, enabled);
	}

	@Override
	public void setDataMatrixEnabled(boolean enabled) {
		engine.setSymbologyEnabled(Symbology.DATAMATRIX, enabled);
	}

	@Override
	public void setMicroDataMatrixEnabled(boolean enabled) {
		engine.setTinyCodesEnabled(enabled);
	}

	@Override
	public void setQrEnabled(boolean enabled) {
		engine.setSymbologyEnabled(Symbology.QR, enabled);
	}
}
