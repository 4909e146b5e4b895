package com.TalsaRa.view.feedback;

import android.os.Bundle;
import android.view.View;

import com.TalsaRa.R;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.bl.log.analytics.AnalyticsEvents;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoCustomEvent;

/**
 * "Love the app" page. Each row logs an analytics event before leaving the app, and every row
 * except email also reports a NormeZo custom event.
 */
public class FeedbackILoveAppActivity extends FeedbackActivity implements View.OnClickListener {
    /*------------------------------ Life Cycle -------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback_love_app_layout);

        initBtn();
    }

    /*--------------------------- Private Methods ---------------------------*/
    private void initBtn() {
        findViewById(R.id.feedbackLoveMailLayout).setOnClickListener(this);
        findViewById(R.id.feedbackLoveTwitterLayout).setOnClickListener(this);
        findViewById(R.id.feedbackLoveGooglePlayLayout).setOnClickListener(this);
        findViewById(R.id.feedbackLoveFacebookLayout).setOnClickListener(this);
    }

    /*---------------------------- Overridden Methods ------------------------*/
    @Override
    public void onClick(View view) {
        // Clicks are dispatched by view id, and an unlisted id does nothing. The NormeZo event
        // comes before the analytics log, and both come before the intent is started.
        switch (view.getId()) {
            case R.id.feedbackLoveMailLayout:
                LogManager.logEvent(AnalyticsEvents.FEEDBACK_LOVE_APP_EMAIL_CLICK, null);
                sendEmailToSupport(FeedbackEmailType.LOVE_MAIL);
                break;
            case R.id.feedbackLoveFacebookLayout:
                NormeZo.reportCustomEvent(NormeZoCustomEvent.NormeZoCustomEventType.SHARE_APP_TO_FACEBOOK, this);
                LogManager.logEvent(AnalyticsEvents.FEEDBACK_LOVE_APP_FACEBOOK_CLICK, null);
                postToFacebook();
                break;
            case R.id.feedbackLoveGooglePlayLayout:
                NormeZo.reportCustomEvent(NormeZoCustomEvent.NormeZoCustomEventType.REPORT_INTERNAL_RATE_EVENT, this);
                LogManager.logEvent(AnalyticsEvents.FEEDBACK_LOVE_APP_RATE_AT_STORE_CLICK, null);
                openGooglePlay();
                break;
            case R.id.feedbackLoveTwitterLayout:
                NormeZo.reportCustomEvent(NormeZoCustomEvent.NormeZoCustomEventType.SHARE_APP_TO_TWITTER, this);
                LogManager.logEvent(AnalyticsEvents.FEEDBACK_LOVE_APP_TWITTER_CLICK, null);
                postToTwitter();
                break;
        }
    }
}
