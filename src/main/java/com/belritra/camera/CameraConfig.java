/*
 * Maps a device model string to a camera configuration object that carries per-device choices:
 * flash, continuous focus, metering, exposure bias, tablet layout and the front and back camera
 * ids. createForModel tests the model against fixed lists in a set order, and the first match
 * decides the subclass. When nothing matches, the flags are computed inline for a generic
 * configuration. Subclasses implement applySettings to write FPS range and exposure compensation
 * into Camera.Parameters, using the protected static helpers at the end of the class. Camera ids
 * are looked up once, in the constructor, and every later query reads those cached values.
 */
package com.belritra.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.belritra.camera.focus.ModelSizeSelector;
import com.belritra.camera.focus.PreviewSizeSelector;

import java.util.List;

/**
 * This class handles the differences between the various devices that
 * we want to support. The default settings should work for most devices, and
 * a separate implementation using the {@link Camera.Parameters} can be written
 * for the ones that require special handling.
 */
public abstract class CameraConfig {
	/**
	 * Becomes true only when the screen size class is at least LARGE and the density is one of
	 * four listed buckets; otherwise it keeps its false default.
	 */
	private boolean tabletLayout = false;

	private boolean flashDisabled = false;
	private boolean continuousFocus = false;
	private boolean meteringEnabled = false;

	/**
	 * Bias in the same unit as the camera's exposure compensation step. applyExposureCompensation
	 * divides it by the step, and createForModel sets -1 for its workaround models.
	 */
	private float exposureBias = 0;

	/**
	 * Defaults to true. It is protected so subclasses can change it, and it is read through
	 * isPreviewEnabled.
	 */
	protected boolean previewEnabled = true;

	/**
	 * Both flags are static, so every configuration instance shares them; usesFallback reads them
	 * at call time.
	 */
	public static boolean sForceTextureView = false;
	public static boolean sForceSurfaceView = false;
	/**
	 * Combined with sForceSurfaceView in usesFallback; it takes effect only when the surface view
	 * is not forced.
	 */
	private boolean fallbackEnabled = false;
	/**
	 * Each id is the index from Camera enumeration of the first camera with that facing, or -1
	 * when there is none.
	 */
	private int frontCameraId;
	private int backCameraId;

	/**
	 * Defaults: flash allowed, continuous focus on, metering off, zero exposure bias.
	 */
	CameraConfig(final Context context) {
		this(context, false, true, false, 0f);
	}

	/**
	 * Variant without continuous focus.
	 */
	CameraConfig(final Context context, byte variant) {
		// Same as the default constructor except that continuous focus is off. The byte only
		// selects this overload, and its value is not read.
		this(context, false, false, false, 0f);
	}

	CameraConfig(final Context context, boolean flashDisabled, boolean continuousFocus,
			boolean meteringEnabled, float exposureBias) {
		// The ids are found before the layout check, so both are set even when the context is not
		// an Activity and the tablet branch never runs.
		this.frontCameraId = findFrontCameraId();
		this.backCameraId = findBackCameraId();

		// The mask keeps only the size class. Because the test is >=, both LARGE and XLARGE
		// screens enter the branch.
		boolean isXLarge = ((context.getResources().getConfiguration().screenLayout
		    & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);

		if(isXLarge) {
			DisplayMetrics metrics = new DisplayMetrics();
			// On large screens the context must be an Activity, otherwise this cast throws
			// ClassCastException and construction fails.
			WindowManager wm = ((Activity) context).getWindowManager();
			wm.getDefaultDisplay().getMetrics(metrics);

			int densityDpi = metrics.densityDpi;

			// Only medium, high, TV and xhigh densities count, so a large screen at xxhdpi keeps
			// tabletLayout false.
			this.tabletLayout = (densityDpi == DisplayMetrics.DENSITY_HIGH
			    || densityDpi == DisplayMetrics.DENSITY_MEDIUM
			    || densityDpi == DisplayMetrics.DENSITY_TV
			    || densityDpi == DisplayMetrics.DENSITY_XHIGH);
		}

		this.flashDisabled = flashDisabled;
		this.continuousFocus = continuousFocus;
		this.meteringEnabled = meteringEnabled;
		this.exposureBias = exposureBias;
	}

	/**
	 * Branches are tested top to bottom and the first match wins. For example "SM-G388F" gets
	 * variant -2 even though other lists are checked later. A model such as "GT-I9300" matches
	 * none of the early branches and ends in the generic branch with flash allowed, continuous
	 * focus on, metering off and a bias of -1.
	 */
	public static CameraConfig createForModel(final Context context, final String model) {
		CameraConfig config;

		if (model.startsWith("SM-G388")) {
			config = new VariantCameraConfig(context, -2);
		} else if (model.startsWith("i9000")) {
			config = new VariantCameraConfig(context, -1);
		} else if (CameraConfig.isFocusWorkaroundModel(model)) {
			config = new FocusWorkaroundCameraConfig(context);
		} else if (model.startsWith("SM-G350")) {
			config = new LegacyCameraConfig(context);
		} else if (Build.MODEL.startsWith("Glass")) {
			config = new GlassCameraConfig(context);
		} else if (model.equalsIgnoreCase("Nexus 5") || model.equalsIgnoreCase("Nexus 6P")) {
			config = new DefaultCameraConfig(context);
		} else {
			// "HTC One X" appears in three rules: flash off, continuous focus off and metering on.
			boolean flashDisabled = model.equals("GT-P1000") || model.equals("HTC One X");

			boolean continuousFocus = !model.equals("HTC One X");

			// Metering can also be enabled by brand alone: any Build.BRAND equal to "kyocera",
			// ignoring case, gets metering whatever the model string is.
			boolean meteringEnabled = model.equals("M100") || model.equals("HTC One X")
			    || Build.BRAND.equalsIgnoreCase("kyocera") || model.equals("LG-P880")
			    || CameraConfig.isSecondWorkaroundModel(model);

			// Each entry is an exact whole-string match that ignores case, unlike the prefix tests
			// above.
			boolean samsungS4workaround = model.equalsIgnoreCase("SGH-T999")
			    || model.equalsIgnoreCase("SCH-I535")
			    || model.equalsIgnoreCase("SPH-L710T")
			    || model.equalsIgnoreCase("SGH-I748")
			    || model.equalsIgnoreCase("Gravity")
			    || model.equalsIgnoreCase("SCH-L710")
			    || model.equalsIgnoreCase("SPH-L710")
			    || model.equalsIgnoreCase("SC-06D")
			    || model.equalsIgnoreCase("GravityQuad")
			    || model.equalsIgnoreCase("SHV-E210S")
			    || model.equalsIgnoreCase("SCH-R530M")
			    || model.equalsIgnoreCase("GT-I9300T")
			    || model.equalsIgnoreCase("SHV-E210K")
			    || model.equalsIgnoreCase("GT-I9300")
			    || model.equalsIgnoreCase("SCH-S968C")
			    || model.equalsIgnoreCase("GT-I9305")
			    || model.equalsIgnoreCase("SGH-T999N")
			    || model.equalsIgnoreCase("SHV-E210L")
			    || model.equalsIgnoreCase("SCH-I939")
			    || model.equalsIgnoreCase("SGH-T999V")
			    || model.equalsIgnoreCase("SCH-R530C")
			    || model.equalsIgnoreCase("SC-03E")
			    || model.equalsIgnoreCase("SCH-S960L")
			    || model.equalsIgnoreCase("SGH-T999L")
			    || model.equalsIgnoreCase("SCH-R530U")
			    || model.equalsIgnoreCase("SGH-I747M")
			    || model.equalsIgnoreCase("GT-I9308")
			    || model.equalsIgnoreCase("GT-I9305T")
			    || model.equalsIgnoreCase("SCH-I939D")
			    || model.equalsIgnoreCase("SCH-R530X")
			    || model.equalsIgnoreCase("SAMSUNG-SGH-I747")
			    || model.equalsIgnoreCase("SHW-M440S")
			    || model.equalsIgnoreCase("SCH-I535PP")
			    || model.equalsIgnoreCase("GT-I9305N");

			boolean samsungS5workaround = model.equalsIgnoreCase("GT-I9500")
			    || model.equalsIgnoreCase("GT-I9502")
			    || model.equalsIgnoreCase("GT-I9505")
			    || model.equalsIgnoreCase("SC-04E")
			    || model.equalsIgnoreCase("SCH-I545")
			    || model.equalsIgnoreCase("SCH-I959")
			    || model.equalsIgnoreCase("SCH-R970")
			    || model.equalsIgnoreCase("SGH-I337")
			    || model.equalsIgnoreCase("SGH-M919")
			    || model.equalsIgnoreCase("SHV-E300K")
			    || model.equalsIgnoreCase("SHV-E300S")
			    || model.equalsIgnoreCase("SPH-L720");

			float exposureBias;
			// The focus-workaround test can never be true here, because such models already
			// returned from the earlier branch. For those reaching this point, the bias is -1 only
			// for the two Samsung lists and the second workaround list.
			if (samsungS4workaround || samsungS5workaround || CameraConfig.isFocusWorkaroundModel(model)
			    || CameraConfig.isSecondWorkaroundModel(model)) {
				exposureBias = -1f;
			} else {
				exposureBias = 0f;
			}

			config = new CameraSettings(context, flashDisabled, continuousFocus, meteringEnabled, exposureBias);
		}

		return config;
	}

	/**
	 * Prefix tests are case-sensitive, while the SAMSUNG- forms are compared ignoring case.
	 */
	private static boolean isFocusWorkaroundModel(final String model) {
	  return model.startsWith("SM-G900")
              || model.startsWith("GT-I9600")
              || model.equalsIgnoreCase("SAMSUNG-SM-G870A")
              || model.startsWith("SM-G870")
              || model.startsWith("SM-G800")
              || model.equalsIgnoreCase("SAMSUNG-SM-G800A");
	}

	/**
	 * Models matched here keep the generic branch but get metering enabled and a -1 bias.
	 */
	private static boolean isSecondWorkaroundModel(final String model) {
	  return model.startsWith("SM-G925")
	      || model.startsWith("SM-G920")
	      || model.equalsIgnoreCase("SCV31")
	      || model.equalsIgnoreCase("SAMSUNG-SM-G925A")
	      || model.equalsIgnoreCase("404SC")
	      || model.equalsIgnoreCase("SAMSUNG-SM-G920AZ")
	      || model.equalsIgnoreCase("SAMSUNG-SM-G920A")
        || model.equalsIgnoreCase("SAMSUNG-SM-G890A");
	}

	/**
	 * @return True if the fallback preview should be used.
	 */
	final boolean usesFallback() {
		// Forcing the texture view on API 14 or higher returns true whatever fallbackEnabled is.
		// sForceSurfaceView only cancels fallbackEnabled; it does not override sForceTextureView.
		return (fallbackEnabled && !CameraConfig.sForceSurfaceView) ||
		    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
		        && CameraConfig.sForceTextureView);
	}

  /**
   * Subclasses may override this; the Glass configuration returns a standard selector instead.
   * CameraController.attachConfig calls it to seed its selector.
   */
  public PreviewSizeSelector createPreviewSizeSelector() {
    return new ModelSizeSelector();
  }

	/**
	 * @return True if the device camera has a front-facing camera.
	 */
	public final boolean hasFrontCamera() {
		// Gives the same answer as isFrontCameraPresent, since both test the cached id against -1.
		return (frontCameraId >= 0);
	}

	/**
	 * @return True if the device has a back-facing camera.
	 */
	public final boolean hasBackCamera() {
		return (backCameraId >= 0);
	}

	/**
	 * @return True if the macro focus mode must not be used on this device.
	 */
	public boolean isMacroModeDisabled() {
		return false;
	}

	public final int getFrontCameraId() {
		return frontCameraId;
	}

	public final int getBackCameraId() {
		return backCameraId;
	}

	/**
	 * @return True if the device has a front-facing camera.
	 */
	public final boolean isFrontCameraPresent() {
		return (frontCameraId >= 0);
	}

	/**
	 * @return The exposure bias configured for this device.
	 */
	public final float getExposureBias() {
		return exposureBias;
	}

	/**
	 * Return true iff the camera with the given facing is available.
	 * @param cameraFacing The camera facing.
	 * @return Whether the device has a camera of the given facing.
	 */
	public final boolean isCameraAvailable(int cameraFacing) {
	  // Any facing value other than CAMERA_FACING_BACK is treated as a request for the front
	  // camera.
	  if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
	    return hasBackCamera();
	  }
	  else {
	    return hasFrontCamera();
	  }
	}

	/**
	 * The shown subclasses apply the larger of their own bias and minExposureBias before setting
	 * their FPS range.
	 */
	public abstract void applySettings(Camera.Parameters parameters,
	    float minExposureBias);

	/**
	 * @return The id of the first front-facing camera, or -1 if there is none.
	 */
	private static int findFrontCameraId() {
			// Stays -1 below Gingerbread, where the camera enumeration API is not used.
			int frontId = -1;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	    	int numCameras = Camera.getNumberOfCameras();
	      for (int i = 0; i < numCameras; i++) {
		      // If getCameraInfo fails for one index, the stack trace is printed and the scan
		      // moves on to the next index instead of stopping.
		      try {
			      Camera.CameraInfo info = new Camera.CameraInfo();
			      Camera.getCameraInfo(i, info);
			      if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				      frontId = i;
				      break;
			      }
		      }
		      catch (Exception ex) {
			      ex.printStackTrace();
		      }
	      }
	    }

	    return frontId;
	}

	private static int findBackCameraId() {

    int backId = -1;
    // Mirrors findFrontCameraId: the scan stops at the first back-facing index, and -1 means none
    // was found or the API level is too old.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
    	int numCameras = Camera.getNumberOfCameras();
      for (int i = 0; i < numCameras; i++) {
	      try {
		      Camera.CameraInfo info = new Camera.CameraInfo();
		      Camera.getCameraInfo(i, info);
		      if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			      backId = i;
			      break;
		      }
	      } catch (Exception ex) {
		      ex.printStackTrace();
	      }
      }
    }

    return backId;
	}

	/**
	 * When flash is disabled, the parameters are never queried. Otherwise torch is preferred over
	 * on, and a null or unmatched list of supported modes gives off.
	 */
	public final String getFlashMode(final Camera.Parameters parameters) {
		String mode;

		if (flashDisabled) {
			mode = Camera.Parameters.FLASH_MODE_OFF;
		} else {
			List<String> modes = parameters.getSupportedFlashModes();
			if (modes != null) {
				if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)
				    || modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
					if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
						mode = Camera.Parameters.FLASH_MODE_TORCH;
					} else {
						mode = Camera.Parameters.FLASH_MODE_ON;
					}
				} else {
					mode = Camera.Parameters.FLASH_MODE_OFF;
				}
			} else {
				mode = Camera.Parameters.FLASH_MODE_OFF;
			}
		}

		return mode;
	}

	/**
	 * @return True if the current layout is a tablet.
	 */
	public final boolean isTablet() {
		return tabletLayout;
	}

	/**
	 * @return True if this device can keep auto focus continuously
	 */
	public final boolean isContinuousFocus() {
		return continuousFocus;
	}

	/**
	 * @return True if the device supports metering.
	 */
	public final boolean isMeteringEnabled() {
		return meteringEnabled;
	}

	public final boolean isPreviewEnabled() {
		return previewEnabled;
	}

	/**
	 * @param model
	 *          The device model.
	 * @return True if the model is in the list of flash-blocked models.
	 */
	public static boolean isFlashBlockedModel(final String model) {
		// Mixes prefix, suffix and exact matches. The endsWith tests also accept strings with a
		// prefix, such as "SAMSUNG-SGH-I717".
		return model.startsWith("GT-N7000") || model.startsWith("GT-N7005")
		    || model.startsWith("SHV-E160") || model.endsWith("SGH-I717")
		    || model.equals("SC-05D") || model.endsWith("SGH-T879")
		    || model.equals("GT-I9220") || model.equals("GT-I9228")
		    || model.equals("SCH-I889");
	}

	/**
	 * Applies the supported FPS range with the highest maximum of at most
	 * 30FPS, preferring the higher minimum on ties.
	 */
	protected static void applyPreviewFpsRange(final Camera.Parameters parameters,
	                                           boolean pickMax) {
		// Values are frames per second times 1000, so 30000 means 30 fps.
		List<int[]> ranges = parameters.getSupportedPreviewFpsRange();

		// An empty list, or a list with no range whose maximum is at most 30000, leaves the
		// parameters unchanged.
		if(ranges.size() != 0) {
			int[] best = null;
			for (int[] range : ranges) {
				if(range[1] <= 30000) {
					// Example: from [15000,30000], [30000,30000] and [7500,60000], the 60000 range
					// is skipped, and the tie at 30000 is won by the higher minimum,
					// [30000,30000].
					if(best == null || range[1] > best[1] || (range[1] == best[1] && range[0] > best[0])) {
						best = range;
					}
				}
			}
			if(best != null) {
				// pickMax pins the rate to a fixed value, with minimum equal to maximum; otherwise
				// the chosen range is kept as it is.
				if(pickMax) {
					parameters.setPreviewFpsRange(best[1], best[1]);
				} else {
					parameters.setPreviewFpsRange(best[0], best[1]);
				}
			}
		}
	}

	protected static void applyExposureCompensation(final Camera.Parameters parameters,
                                                  final float exposureBias) {
		// Compute exposure compensation and add it to the parameters.
		int minCompensation = parameters.getMinExposureCompensation();
		float compensationStep = parameters.getExposureCompensationStep();
		// Example: a bias of -1 with a step of 0.5 gives -2 steps; with a step of 1/3 it gives -3.
		float desiredCompensation = exposureBias / compensationStep;
		// Math.round rounds halves upward, so -2.5 becomes -2, not -3.
		int correctiveCompensation = Math.round(desiredCompensation);

		// The rounded index is clamped to the device's supported range; a computed -6 with a
		// minimum of -4 ends as -4.
		int clampedCompensation = Math.min(parameters.getMaxExposureCompensation(),
			Math.max(minCompensation, correctiveCompensation));

		parameters.setExposureCompensation(clampedCompensation);
	}
}
