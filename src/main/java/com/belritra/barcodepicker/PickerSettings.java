/*
 * Collects one picker's configuration. Symbology on/off flags and orientation live in the
 * RecognitionSettings object. Properties, engine parameters, and camera, focus, zoom and scan-area
 * values are stored here and read back by getters. create turns on the retail symbologies and the
 * focus state machine property. copy builds a separate instance by re-reading each listed
 * symbology flag and duplicating the maps, point and rectangles. SymbologySetting objects are made
 * on demand and cached per symbology; their setEnabled(boolean) writes straight through to the
 * same RecognitionSettings.
 */
package com.belritra.barcodepicker;

import android.graphics.PointF;
import android.graphics.RectF;

import com.belritra.barcodepicker.engine.ScanSession;
import com.belritra.recognition.Barcode;
import com.belritra.recognition.RecognitionSession;
import com.belritra.recognition.RecognitionSettings;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings of one picker: camera, focus, scan area, named properties and parameters, and the
 * recognition settings (enabled symbologies) that the engine hands to the recognizer.
 */
public final class PickerSettings {

	/**
	 * The setting of one symbology: whether it is decoded, its named extensions and its value.
	 */
	public final class SymbologySetting {
		/**
		 * The symbology code this setting writes to in recognitionSettings.
		 */
		private final int symbology;
		/**
		 * Extension flags by name; they stay in this object and are not carried over by copy.
		 */
		private final Map<String, Boolean> extensions = new HashMap<String, Boolean>();
		private int value;

		SymbologySetting(int symbology) {
			this.symbology = symbology;
		}

		/**
		 * Same effect as setFlag on the enclosing settings, because the inner class writes to the
		 * enclosing instance's recognitionSettings.
		 */
		public void setEnabled(boolean enabled) {
			recognitionSettings.setSymbologyEnabled(symbology, enabled);
		}

		public void setEnabled(String extension, boolean enabled) {
			extensions.put(extension, enabled);
		}

		public void setValue(int value) {
			this.value = value;
		}
	}

	/**
	 * Handed out by reference from getRecognitionSettings, so changes callers make to it land here
	 * too.
	 */
	private RecognitionSettings recognitionSettings = new RecognitionSettings();
	/**
	 * Cache behind getSetting, keyed by symbology code.
	 */
	private final Map<Integer, SymbologySetting> symbologySettings = new HashMap<Integer, SymbologySetting>();
	private final Map<String, Integer> properties = new HashMap<String, Integer>();
	/**
	 * LinkedHashMap keeps parameters in the order each name was first stored, so anyone iterating
	 * getParameters sees that order.
	 */
	private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();
	private int cameraSourceType = 0;
	private int workingRange = 0;
	/**
	 * Defaults to the frame centre, in fractions of the frame.
	 */
	private PointF pointOfInterest = new PointF(0.5f, 0.5f);
	/**
	 * Both areas start as the whole frame. setScanArea changes these rectangles in place and never
	 * replaces them, and copy relies on each instance owning its own two.
	 */
	private final RectF[] scanAreas = { new RectF(0f, 0f, 1f, 1f), new RectF(0f, 0f, 1f, 1f) };
	private float focusDistance = 0f;
	private boolean rotationCorrection = true;
	private int zoomIndex = 0;
	private float exposureBias = 0f;
	private boolean portraitLock = false;
	private String deviceName = null;

	/** Retail codes (EAN-13, UPC-A, EAN-8, UPC-E) are decoded unless changed. */
	public static PickerSettings create() {
		// Starts from the field defaults; symbologies other than the four below keep whatever a
		// new RecognitionSettings holds.
		PickerSettings settings = new PickerSettings();
		settings.setFlag(Barcode.SYMBOLOGY_EAN13, true);
		settings.setFlag(Barcode.SYMBOLOGY_UPC12, true);
		settings.setFlag(Barcode.SYMBOLOGY_EAN8, true);
		settings.setFlag(Barcode.SYMBOLOGY_UPCE, true);
		// Written straight into the map, so getIntProperty("focusStateMachineEnabled") reads 1
		// instead of 0.
		settings.properties.put("focusStateMachineEnabled", 1);
		return settings;
	}

	/**
	 * Returns a new instance on each call, the same as create.
	 */
	public static PickerSettings createDefault() {
		return create();
	}

	public PickerSettings copy() {
		PickerSettings copy = new PickerSettings();
		// Only the symbologies listed here are copied; a flag set for any other code stays at the
		// new RecognitionSettings' default in the copy.
		for (int symbology : new int[] { Barcode.SYMBOLOGY_EAN13, Barcode.SYMBOLOGY_EAN8,
				Barcode.SYMBOLOGY_UPC12, Barcode.SYMBOLOGY_UPCE, Barcode.SYMBOLOGY_CODE11,
				Barcode.SYMBOLOGY_CODE128, Barcode.SYMBOLOGY_CODE25, Barcode.SYMBOLOGY_CODE39,
				Barcode.SYMBOLOGY_CODE93, Barcode.SYMBOLOGY_ITF, Barcode.SYMBOLOGY_QR,
				Barcode.SYMBOLOGY_DATAMATRIX, Barcode.SYMBOLOGY_MSI_PLESSEY, Barcode.SYMBOLOGY_PDF417,
				Barcode.SYMBOLOGY_GS1_DATABAR, Barcode.SYMBOLOGY_GS1_DATABAR_EXPANDED,
				Barcode.SYMBOLOGY_GS1_DATABAR_LIMITED, Barcode.SYMBOLOGY_CODABAR,
				Barcode.SYMBOLOGY_AZTEC, Barcode.SYMBOLOGY_MAXICODE,
				Barcode.SYMBOLOGY_TWO_DIGIT_ADD_ON, Barcode.SYMBOLOGY_FIVE_DIGIT_ADD_ON }) {
			copy.setFlag(symbology, recognitionSettings.isSymbologyEnabled(symbology));
		}
		copy.recognitionSettings.setOrientation(recognitionSettings.getOrientation());
		// putAll copies the entries, not the values, so mutable parameter values are shared
		// between the original and the copy.
		copy.properties.putAll(properties);
		copy.parameters.putAll(parameters);
		copy.cameraSourceType = cameraSourceType;
		copy.workingRange = workingRange;
		// A new PointF so that changing one instance's point cannot move the other's.
		copy.pointOfInterest = new PointF(pointOfInterest.x, pointOfInterest.y);
		// set copies the coordinates into the copy's own rectangles rather than sharing them.
		copy.scanAreas[0].set(scanAreas[0]);
		copy.scanAreas[1].set(scanAreas[1]);
		copy.focusDistance = focusDistance;
		copy.rotationCorrection = rotationCorrection;
		copy.zoomIndex = zoomIndex;
		copy.exposureBias = exposureBias;
		copy.portraitLock = portraitLock;
		// symbologySettings is not copied; the copy's getSetting builds fresh entries on demand.
		copy.deviceName = deviceName;
		return copy;
	}

	public RecognitionSettings getRecognitionSettings() {
		return recognitionSettings;
	}

	/**
	 * The first call for a symbology creates and caches its setting, and later calls return the
	 * same object, so extensions and value set through it persist.
	 */
	public SymbologySetting getSetting(int symbology) {
		SymbologySetting setting = symbologySettings.get(symbology);
		if (setting == null) {
			setting = new SymbologySetting(symbology);
			symbologySettings.put(symbology, setting);
		}
		return setting;
	}

	public void setFlag(int symbology, boolean enabled) {
		recognitionSettings.setSymbologyEnabled(symbology, enabled);
	}

	/** Named integer properties ("forceTextureView", "enable_camera2_api", ...); 0 when unset. */
	public int getIntProperty(String name) {
		Integer value = properties.get(name);
		// A missing name gives 0, so 0 cannot tell an unset property from a stored 0.
		return value == null ? 0 : value;
	}

	public int getInt(String name) {
		return getIntProperty(name);
	}

	public void setProperty(String name, int value) {
		properties.put(name, value);
	}

	/** Named values passed to the engine; see EngineThread.applyPickerSettings for the types. */
	public void setValue(String name, Object value) {
		parameters.put(name, value);
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	/** 0 is the back camera, 1 the front camera. */
	public int getCameraSourceType() {
		return cameraSourceType;
	}

	public void setCameraSourceType(int type) {
		cameraSourceType = type;
	}

	public int getWorkingRange() {
		return workingRange;
	}

	public PointF getPointOfInterest() {
		// Returns the stored PointF itself; setPointOfInterest replaces it with a new one rather
		// than changing it.
		return pointOfInterest;
	}

	public void setPointOfInterest(float x, float y) {
		pointOfInterest = new PointF(x, y);
	}

	/** Index 0 is the landscape area, 1 the portrait area, as fractions of the frame. */
	public RectF getScanArea(int index) {
		// Index 0 or 1 only, as anything else throws ArrayIndexOutOfBoundsException; the rectangle
		// returned is the live one.
		return scanAreas[index];
	}

	public void setScanArea(int index, RectF area) {
		// Copies the values of area, so the caller may reuse its RectF afterwards.
		scanAreas[index].set(area);
	}

	public void setFocusDistance(float distance) {
		focusDistance = distance;
	}

	public void setRotationCorrection(boolean enabled) {
		rotationCorrection = enabled;
	}

	public void setZoomIndex(int index) {
		zoomIndex = index;
	}

	public float getExposureBias() {
		return exposureBias;
	}

	public boolean isPortraitLock() {
		return portraitLock;
	}

	public String getDeviceName() {
		return deviceName;
	}

	/** A session with no codes, for the view until the engine delivers its own. */
	public ScanSession getScanSession() {
		// Each call builds a new session over a new RecognitionSession.
		return new ScanSession(new RecognitionSession());
	}
}
