/*
 * Wraps one settings object made from a native preset and forwards every getter and setter to it.
 * Symbologies go through `n.a` to get the key the settings object uses. The checksum methods map
 * the ints 1 to 7 to constants of `j` and back. `fromJSON` starts from `getDefaultSettings` and
 * applies only the keys that are present, so any missing key keeps its default.
 */
package com.zenberix.scanditsdk;

import android.graphics.PointF;
import android.graphics.RectF;

import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.zenberix.scanditsdk.interfaces.BelritraSDK.Symbology;
import com.zenberix.scanditsdk.interfaces.BelritraSDK.WorkingRange;
import com.belritra.barcodepicker.engine.n;
import com.belritra.barcodepicker.f;
import com.belritra.recognition.Native;
import com.belritra.recognition.a;
import com.belritra.recognition.d;
import com.belritra.recognition.j;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BelritraSDKScanSettings {

  /**
   * The only state. It is created once in the constructor and never replaced, so every method of
   * this class reads and writes this same object.
   */
  private final f mSettings;

  /**
   * Private, so instances come only from `getPre43DefaultSettings`, `getDefaultSettings` and
   * `fromJSON`, and each starts from the same native preset value.
   */
  private BelritraSDKScanSettings() {
    mSettings = f.e(Native.SC_HIDDEN_PRESET_ENABLE_PRE4_6_SETTINGS_get());
  }

  /**
   * @param range
   */
  public void setWorkingRange(final WorkingRange range) {
    // Only `STANDARD_RANGE` (1) and `LONG_RANGE` (2) are handled, and there is no default branch,
    // so any other constant leaves the stored value unchanged. A null range throws
    // `NullPointerException` at the switch.
    switch (range) {
      
      case STANDARD_RANGE:
        mSettings.a(1);
        break;
        
      case LONG_RANGE:
        mSettings.a(2);
        break;
    }
  }

  /**
   * @return workingRange
   */
  public WorkingRange getWorkingRange() {
    // Any stored value other than 2 reads back as `STANDARD_RANGE`. So a round trip matches only
    // for the two ranges that `setWorkingRange` writes.
    return ( mSettings.b() == 2 ) ? WorkingRange.LONG_RANGE : WorkingRange.STANDARD_RANGE;
  }


  /**
   * @param symbologies
   */
  public void enableSymbologies(final Symbology[] symbologies) {
    // This only turns symbologies on and never turns any off. A repeated entry just enables the
    // same key again, and a null array throws.
    for (Symbology symbology : symbologies) {
      mSettings.a(n.a(symbology), true);
    }
  }

  /**
   * @param symbology
   * @return isEnabled
   */
  public boolean isSymbologyEnabled(final Symbology symbology) {
    return mSettings.g(n.a(symbology));
  }

  /**
   * @param symbology
   */
  public void enableSymbology(final Symbology symbology) {
    mSettings.a(n.a(symbology), true);
  }

  /**
   * @return the set of enabled symbologies
   */
  public Set<Symbology> getEnabledSymbologies() {
    final Set<Symbology> symbologies = new HashSet<Symbology>();
    // Builds a new set by checking each enum constant in turn. Changing the returned set does not
    // change the settings.
    for (Symbology symbology : Symbology.values()) {
      if (isSymbologyEnabled(symbology)) {
        symbologies.add(symbology);
      }
    }
    return symbologies;
  }

  /**
   * @return settings
   */
  public static BelritraSDKScanSettings getPre43DefaultSettings() {
    return new BelritraSDKScanSettings();
  }

  /**
   * @return settings with the symbologies of {@code a.x} disabled
   */
  public static BelritraSDKScanSettings getDefaultSettings() {
    final BelritraSDKScanSettings settings = new BelritraSDKScanSettings();
    // Starts from the same preset as `getPre43DefaultSettings`, then disables each key listed in
    // `a.x`. These keys stay off unless they are enabled again later.
    for (int key : a.x) {
      settings.mSettings.a(key, false);
    }
    return settings;
  }

  /**
   * @param enabled
   */
  public void enableColorInverted2dRecognition(final boolean enabled) {
    // Both keys `a.m` and `a.l` get the same flag, so they stay in step when they are changed only
    // through this method.
    final j s1 = this.mSettings.f(a.m);
    final j s2 = this.mSettings.f(a.l);
    s1.a(enabled);
    s2.a(enabled);
  }

  /**
   * @return inverted (boolean)
   */
  public boolean isColorInverted2dRecognitionEnabled() {
    final j s1 = mSettings.f(a.m);
    final j s2 = mSettings.f(a.l);
    // True only when both keys are on. If they were set to different values by another path, this
    // reads false.
    return s1.b() && s2.b();
  }

  /**
   * @param symbology
   * @param checksum
   */
  public void setChecksumForSymbology(final Symbology symbology, final int checksum) {
    final j s = mSettings.f(n.a(symbology));
    int c;
    // Codes 1 to 7 each pick one constant; for example, 3 gives `j.g` and 6 gives `j.d`. Any other
    // value, such as 0 or 9, falls back to `j.a`.
    switch (checksum) {

      case 1:
        c = j.b;
        break;
        
      case 2:
        c = j.c;
        break;
        
      case 3:
        c = j.g;
        break;
        
      case 4:
        c = j.h;
        break;
        
      case 5:
        c = j.f;
        break;
        
      case 6:
        c = j.d;
        break;
        
      case 7:
        c = j.e;
        break;
        
      default:
        c = j.a;
        break;
    }
    s.a(c);
  }

  /**
   * @param symbology
   * @return checksum
   */
  public int getChecksumForSymbology(final Symbology symbology) {
    // Reverse of `setChecksumForSymbology`: setting 3 stores `j.g`, and reading back matches `j.g`
    // and returns 3.
    final int checksum = mSettings.f(n.a(symbology)).c();
    int c;
    if (checksum == j.b) {
      c = 1;
    } else if (checksum == j.c) {
      c = 2;
    } else if(checksum == j.g) {
      c = 3;
    } else if (checksum == j.h) {
      c = 4;
    } else if (checksum == j.f) {
      c = 5;
    }
    else if (checksum == j.d) {
      c = 6;
    }
    else if (checksum == j.e) {
      c = 7;
    }
    else {
      // When no constant matches, the value of `j.a` itself is returned, not a code from 1 to 7.
      c = j.a;
    }
    return c;
  }

  /**
   * @return checksum
   */
  public int getMsiPlesseyChecksumType() {
    // Shortcut for `getChecksumForSymbology` with `MSI_PLESSEY`, so it uses the same code mapping.
    return getChecksumForSymbology(Symbology.MSI_PLESSEY);
  }

  /**
   * @param checksum
   */
  public void setMsiPlesseyChecksumType(final int checksum) {
    setChecksumForSymbology(Symbology.MSI_PLESSEY, checksum);
  }

  /**
   * @return mSettings
   */
  public f getScanSettings() {
    // Returns the live field, so changes made through it show up in this wrapper.
    return mSettings; 
  }

  /**
   * @param enabled
   */
  public void enableMicroDataMatrix(final boolean enabled) {
      // Writes the `"tiny"` flag on the `a.m` entry only; the `a.l` entry is left as it was.
      final j s1 = mSettings.f(a.m);
      s1.a("tiny", enabled);
  }

  /**
   * @return dataMatrix (boolean)
   */
  public boolean isMicroDataMatrixEnabled() {
    // Reads `mSettings.a()`, not the `"tiny"` flag that `enableMicroDataMatrix` writes on the
    // `a.m` entry.
    return mSettings.a();
  }

  /**
   * @param duration
   */
  public void setCodeCachingDuration(final int duration) {
    this.mSettings.b(duration);
  }

  /**
   * @return duration
   */
  public int getCodeCachingDuration() {
    return this.mSettings.c();
  }

  /**
   * @param filter
   */
  public void setCodeDuplicateFilter(final int filter) {
    // Passes the int straight through with no range check here.
    this.mSettings.c(filter);
  }

  /**
   * @return filter
   */
  public int getCodeDuplicateFilter() {
    return this.mSettings.d();
  }

  /**
   * @return recognition
   */
  public boolean is2dRecognitionForced() {
    return this.mSettings.e();
  }

  /**
   * @param recognition
   */
  public void force2dRecognition(final boolean recognition) {
    this.mSettings.a(recognition);
  }

  /**
   * @param enabled
   */
  public void enableHighDensityMode(final boolean enabled) {
    this.mSettings.b(enabled);
  }

  /**
   * @return high density
   */
  public boolean isHighDensityModeEnabled() {
    return this.mSettings.f();
  }

  /**
   * @param enabled
   */
  public void enableRestrictedAreaScanning(final boolean enabled) {
    this.mSettings.c(enabled);
  }

  /**
   * @return restricted area
   */
  public boolean isRestrictedAreaScanningEnabled() {
    return this.mSettings.g();
  }

  /**
   * @param height
   */
  public void setScanningHotSpotHeight(final float height) {
    this.mSettings.a(height);
  }

  /**
   * @return height
   */
  public float getScanningHotSpotHeight() {
    return this.mSettings.h();
  }

  /**
   * @param index
   * @param area
   */
  public void setActiveScanningArea(final int index, final RectF area) {
    // The index picks which of the stored areas is replaced. This wrapper applies no bounds or
    // shape checks.
    this.mSettings.a(index, area);
  }

  /**
   * @param index
   * @return area
   */
  public RectF getActiveScanningArea(final int index) {
    return this.mSettings.d(index);
  }

  /**
   * @param maxCodes
   */
  public void setMaxNumCodesPerFrame(final int maxCodes) {
    this.mSettings.i(maxCodes);
  }

  /**
   * @return maxCodes
   */
  public int getMaxNumCodesPerFrame() {
      return this.mSettings.p();
  }

  /**
   * @param deviceName
   */
  public void setDeviceName(final String deviceName) {
    this.mSettings.a(deviceName);
  }

  /**
   * @return deviceName
   */
  public String getDeviceName() {
    return this.mSettings.i();
  }

  /**
   * @throws JSONException
   * @return object
   */
  public JSONObject toJSON() throws JSONException {
    // Builds the JSON from the settings object. `fromJSON` reads only some of its keys back.
    return this.mSettings.j();
  }

  /**
   * @param key
   * @return value
   */
  public int getProperty(final String key) {
    return this.mSettings.b(key);
  }

  /**
   * @param key
   * @param value
   * @see #getProperty(String)
   */
  public void setProperty(final String key, final Object value) {
    // Takes any `Object`, but `fromJSON` only ever passes `Boolean` values.
    this.mSettings.a(key, value);
  }

  /**
   * @return cameraFacingPreference (int)
   */
  public int getCameraFacingPreference() {
      return this.mSettings.l();
  }

  /**
   * @param cameraFacingPreference
   */
  public void setCameraFacingPreference(final int cameraFacingPreference) {
      this.mSettings.h(cameraFacingPreference);
  }


  /**
   * @param x
   * @param y
   */
  public void setScanningHotSpot(final float x, final float y) {
    this.mSettings.a(x, y);
  }

  /**
   * @return hotspot
   */
  public PointF getScanningHotSpot() {
    return this.mSettings.m();
  }

  /**
   * @param zoom
   */
  public void setRelativeZoom(final float zoom) {
    this.mSettings.b(zoom);
  }

  /**
   * @return zoom
   */
  public float getRelativeZoom() {
    return this.mSettings.n();
  }

  /**
   * @return object
   */
  public d getBarcodeScannerSettings() {
      return this.mSettings.o();
  }

  /**
   * @param object
   * @throws JSONException
   * @return settings
   */
  public static BelritraSDKScanSettings fromJSON(final JSONObject object) throws JSONException {
    // The JSON is applied on top of the defaults, so symbologies disabled there stay off unless
    // they are listed under `enabledSymbologies`.
    final BelritraSDKScanSettings settings = BelritraSDKScanSettings.getDefaultSettings();
    final JSONArray enabledSymbologies = object.optJSONArray("enabledSymbologies");
    if (enabledSymbologies != null) {
      for (int i = 0; i < enabledSymbologies.length(); i++) {
        // An unknown symbology name makes `valueOf` throw `IllegalArgumentException`. A non-string
        // entry makes `getString` throw `JSONException`.
        settings.enableSymbology(BelritraSDK.Symbology.valueOf(enabledSymbologies.getString(i)));
      }
    }
    if (object.has("workingRange")) {
      // The value must exactly match an enum constant name, or `valueOf` throws.
      settings.setWorkingRange(BelritraSDK.WorkingRange.valueOf(object.getString("workingRange")));
    }
    if (object.has("microDataMatrixEnabled")) {
      // `getBoolean` throws `JSONException` if the value cannot be read as a boolean.
      settings.enableMicroDataMatrix(object.getBoolean("microDataMatrixEnabled"));
    }
    if (object.has("inverted2DCodesEnabled")) {
      settings.enableColorInverted2dRecognition(object.getBoolean("inverted2DCodesEnabled"));
    }
    if (object.has("2dRecognitionForced")) {
      settings.force2dRecognition(object.getBoolean("2dRecognitionForced"));
    }
    if (object.has("restrictedAreaScanning")) {
      settings.enableRestrictedAreaScanning(object.getBoolean("restrictedAreaScanning"));
    }
    if (object.has("properties")) {
      final JSONObject properties = object.getJSONObject("properties");
      for (Iterator<String> i = properties.keys(); i.hasNext(); ) {
        String property = i.next();
        // Each property is read as a boolean. A number or object value throws `JSONException`, and
        // the properties before it have already been applied.
        settings.setProperty(property, properties.getBoolean(property));
      }
    }
    return settings;
  }

  /**
   * @return properties
   */
  public Map<String, Object> getProperties() {
    // Delegates to the settings object. This wrapper does not copy or filter the map.
    return this.mSettings.q();
  }

}
