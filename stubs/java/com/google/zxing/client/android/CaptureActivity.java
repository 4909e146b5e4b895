/*
 * Stand-in for the ZXing Barcode Scanner's CaptureActivity (com.google.zxing.client.android, not
 * in zxing core), which the app opens as its fallback scanner. It has no camera decoding: it says
 * so on screen and Back returns to the app.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText("Barcode scanning is not available on this device.");
        setContentView(message);
    }
}
