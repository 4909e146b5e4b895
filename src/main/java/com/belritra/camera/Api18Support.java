/*
 * Empty final class targeted at the Jelly Bean MR2 API level; it declares no members.
 */
package com.belritra.camera;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class Api18Support {
}
