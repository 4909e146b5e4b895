/*
 * Base64-encodes byte arrays through an encoder that create() picks from the API level. Level 7
 * gets the legacy implementation and every other level gets the platform android.util.Base64.
 */
package com.normezo.sdk;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Base64;

abstract class Base64Encoder {
    abstract String encode(byte[] data);

    static Base64Encoder create() {
        Base64Encoder result = null;
        if(Build.VERSION.SDK_INT == 7) {
            result = new LegacyBase64Encoder();
        } else {
            result = new NativeBase64Encoder();
        }

        return (Base64Encoder)result;
    }

    @TargetApi(value = 8)
    static final class NativeBase64Encoder extends Base64Encoder {
        @Override
        final String encode(byte[] data) {
            // Flag 2 is Base64.NO_WRAP, so the output has no line breaks. android.util.Base64 is
            // available only from API 8.
            return Base64.encodeToString(data, 2);
        }
    }

    static final class LegacyBase64Encoder extends Base64Encoder {
        @Override
        final String encode(byte[] data) {
            return Base64Util.encodeToString(data, 2);
        }
    }
}
