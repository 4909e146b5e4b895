/*
 * Base for screens shown without a title on a transparent window. It registers with the SDK while
 * visible, keeps outside touches from closing the screen, and opens a link built by the subclass
 * when the watermark is clicked.
 */
package com.normezo.view.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoAnnotations;
import com.normezo.view.util.NormeZoUtils;

@NormeZoAnnotations.NormeZoDontInvokeEventsForListener
@NormeZoAnnotations.NormeZoDontCollectAnalyticsOnListener
public abstract class NormeZoBaseActivity extends Activity implements View.OnTouchListener {

    @Override
    protected void onStart() {
        super.onStart();
        // register in onStart is paired with unRegister in onStop, so registration covers exactly
        // the visible period.
        NormeZo.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        NormeZo.unRegister(this);
    }

    @TargetApi(11)
    @Override
    public void setContentView(int layoutResID) {

        // requestFeature must be called before content is added, so it comes before
        // super.setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResID);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // setFinishOnTouchOutside needs api 11; below it, outside touches are consumed in onTouch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        } else {
            getWindow().getDecorView().setOnTouchListener(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes an ACTION_DOWN that lands outside the window, so that touch goes
        // no further.
        return event.getAction() == MotionEvent.ACTION_DOWN && NormeZoUtils.isOutOfBounds(event, this, getWindow());
    }

    public void onWatermarkClick() {
        String url = generateUrlForClickOnPoweredByWaterMark();
        Intent openLinkInBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // startActivity throws ActivityNotFoundException if no installed app can view the URL.
        startActivity(openLinkInBrowserIntent);
    }

    protected abstract String generateUrlForClickOnPoweredByWaterMark();

}
