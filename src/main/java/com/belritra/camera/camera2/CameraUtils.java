/*
 * Holds no members; it is only marked as targeting Lollipop.
 */
package com.belritra.camera.camera2;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class CameraUtils {
}
