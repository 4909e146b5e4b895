/*
 * Shows a rule page chosen from the launching intent's bundle and forwards lifecycle, key, click
 * and result callbacks to it. onCreate picks the page by event type, restores its page mode after
 * recreation, and sets validData only when the page parses its bundle. Every later callback checks
 * validData first, so a missing or bad bundle leaves a screen that closes on the first click or
 * activity result.
 */
package com.normezo.view.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.normezo.R;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoAdvancedListener;
import com.normezo.sdk.NormeZoAnnotations;
import com.normezo.view.pages.NormeZoPageMode;
import com.normezo.view.pages.NormeZoRulePageBase;

@NormeZoAnnotations.NormeZoDontInvokeEventsForListener
@NormeZoAnnotations.NormeZoDontCollectAnalyticsOnListener
public final class NormeZoActivity extends NormeZoBaseActivity implements View.OnClickListener {

    private static final String TAP_REASON_PAGE_MODE = "TAP_REASON_PAGE_MODE";
    private static final String TAP_REASON_ACTIVITY_PLEASE_MAKE_SURE_THAT_PARAMS_BUNDLE_EXISTS_IN_THE_INTENT = "NormeZoActivity - Please make sure that params bundle exists in the intent";
    private boolean validData = false;
    private NormeZoRulePageBase rulePage = null;


    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start begins in FIRST_PHASE; after recreation, the mode saved in
        // onSaveInstanceState is used.
        NormeZoPageMode pageMode = NormeZoPageMode.FIRST_PHASE;
        if (savedInstanceState != null) {
            pageMode = NormeZoPageMode.getById(savedInstanceState.getInt(TAP_REASON_PAGE_MODE));
        }
        if (getIntent().hasExtra("TR_INTENT_BUNDLE_PARAM")) {
            Bundle params = getIntent().getBundleExtra("TR_INTENT_BUNDLE_PARAM");
            if ((params != null) && (!params.isEmpty())) {
                // A bundle without the event type key logs nothing and leaves validData false.
                if (params.containsKey("TR_INTENT_EVENT_TYPE_PARAM")) {
                    NormeZoAdvancedListener.NormeZoEventTypes pageType = NormeZoAdvancedListener.NormeZoEventTypes.getById(params.getInt("TR_INTENT_EVENT_TYPE_PARAM"));
                    rulePage = NormeZoRulePageBase.createPageByEventType(pageType, params, pageMode);
                    if (rulePage == null) {
                        Log.e("NormeZo", "Can't find page for event type " + pageType.name() + " , unknown event type. Please make sure that you are using the latest version of the SDK");
                        // Returning here keeps validData false, so no later callback touches the
                        // null page.
                        return;
                    }
                    validData = rulePage.parseBundle();
                    if (validData) {
                        rulePage.onCreate(this, this);
                    } else {
                        Log.e("NormeZo", "Can't open Activity for event type, the bundle parameters are incomplete. Check the logs for error message.");
                    }
                }
            } else {
                Log.e("NormeZo", TAP_REASON_ACTIVITY_PLEASE_MAKE_SURE_THAT_PARAMS_BUNDLE_EXISTS_IN_THE_INTENT);
            }
        } else {
            Log.e("NormeZo", TAP_REASON_ACTIVITY_PLEASE_MAKE_SURE_THAT_PARAMS_BUNDLE_EXISTS_IN_THE_INTENT);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if (rulePage != null) {
            // The mode is saved whenever a page exists, even if that page's bundle failed to
            // parse.
            outState.putInt(TAP_REASON_PAGE_MODE, rulePage.getPageMode().getId());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected final void onResume() {
        super.onResume();
        if (validData) {
            rulePage.onResume(this);
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Without valid data, outside touches are not consumed, unlike in the base behaviour.
        if (!validData) return false;
        return super.onTouch(v, event);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!validData) return super.onKeyDown(keyCode, event);
        // The page sees every key press, but the return value always comes from the default
        // handling.
        rulePage.onKeyDown(this, keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onClick(View v) {
        if (!validData) {
            finish();
            return;
        }
        // The watermark image opens its link; any other clicked view is passed to the page.
        if (v.getId() == R.id.normeZoPoweredByWatermarkImg) {
            onWatermarkClick();
        } else {
            rulePage.onClick(this, v);
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!validData) {
            finish();
            return;
        }
        // finish runs before the page sees the result, so the activity closes whatever the page
        // does with that result.
        finish();
        super.onActivityResult(requestCode, resultCode, data);
        rulePage.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected final String generateUrlForClickOnPoweredByWaterMark() {
        // This is only reached through a click with valid data, so rulePage is non-null; the three
        // placeholders receive "popup", the page's style type id and the URL-encoded app name.
        return String.format("https://www.vendor.example/?utm_source=sdk&utm_medium=%s&utm_campaign=%s&utm_content=%s", "popup", rulePage.getStyleTypeId(), Uri.encode(NormeZo.getConf().getAppName()));
    }
}
