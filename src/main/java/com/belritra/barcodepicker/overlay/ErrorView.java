/*
 * Builds a full-size error overlay: a translucent black frame that holds a centred white text view
 * at half opacity. The constructor only lays out the views, and the text stays empty until
 * showError fills it from a RecognitionException.
 */
package com.belritra.barcodepicker.overlay;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belritra.recognition.RecognitionException;

/**
 * Displays error messages on a dark overlay spanning the full parent view.
 */
public final class ErrorView extends FrameLayout {
    private final TextView messageView;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public ErrorView(Context context) {
        super(context);

        FrameLayout overlay = new FrameLayout(context);

        LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER);
        overlay.setLayoutParams(params);
        // Alpha byte 0x77 (119 of 255) lets whatever lies behind the overlay show through the
        // black tint.
        overlay.setBackgroundColor(0x77000000);

        TextView messageView = new TextView(context);
        ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        messageView.setGravity(Gravity.CENTER);
        messageView.setLayoutParams(textParams);

        // setTextAlignment exists only from API 17, so older devices rely on the gravity set
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            messageView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }

        messageView.setTextColor(Color.WHITE);
        messageView.setBackgroundColor(Color.TRANSPARENT);
        // Converts 20 dp to pixels, rounded to nearest: density 1.5 gives (int)(30 + 0.5) = 30,
        // and 2.625 gives (int)(52.5 + 0.5) = 53.
        int padding = (int) (20 *
                getResources().getDisplayMetrics().density + 0.5f);
        messageView.setPadding(padding, padding, padding, padding);

        messageView.setTextSize(25);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            messageView.setAlpha(0.5f);
        }

        this.messageView = messageView;
        overlay.addView(messageView);

        this.addView(overlay);
    }

    public final void showError(RecognitionException error) {
        // Yields text such as "Error 3: <localized message>".
        this.messageView.setText("Error " + error.getErrorCode() + ": " +
                error.getLocalizedMessage());
    }
}
