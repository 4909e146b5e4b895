/*
 * Entry feedback screen with two rows, each logging an analytics event before opening the next
 * screen. "Love the app" opens FeedbackILoveAppActivity. The feedback row opens
 * FeedbackSendFeedbackActivity and passes on the extra parameter map this screen received, so
 * those parameters reach the support email.
 */
package com.TalsaRa.view.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.TalsaRa.R;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.bl.log.analytics.AnalyticsEvents;

import java.io.Serializable;

public class FeedbackMainActivity extends FeedbackActivity implements View.OnClickListener {
	/*------------------------------ Life Cycle -------------------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feedback_main_layout);
		
		// Init Buttons Layout
		initButtonsLayout();
	}
	
	/*--------------------------- Private Methods ---------------------------*/
	private void initButtonsLayout() {
		findViewById(R.id.feedbackMainLoveAppLayout).setOnClickListener(this);
		findViewById(R.id.feedbackMainFeedbackOptionLayout).setOnClickListener(this);
	}

	/*---------------------------- Overridden Methods ------------------------*/
	@Override
	public void onClick(View view) {
        // For an id not handled below, intent stays null and startActivity is skipped.
        Intent intent = null;
		switch (view.getId()) {
			case R.id.feedbackMainLoveAppLayout:
				LogManager.logEvent(AnalyticsEvents.MAIN_FEEDBACK_CLICK_LOVE_APP, null);
                intent = new Intent(this, FeedbackILoveAppActivity.class);
				break;
			case R.id.feedbackMainFeedbackOptionLayout:
				LogManager.logEvent(AnalyticsEvents.MAIN_FEEDBACK_LEAVE_FEEDBACK_CLICK, null);
                intent =  new Intent(this, FeedbackSendFeedbackActivity.class);
                if (haveAdditionalFeedbackIntentParams()) {
                    // The map was read with getSerializable in FeedbackActivity.onCreate, so the
                    // cast holds. The cast selects the Serializable overload of putExtra.
                    intent.putExtra(FeedbackActivity.FEEDBACK_ADDITIONAL_PARAMS_MAP, (Serializable)getFeedbackAdditionalParams());
                }
		}

        if (intent != null) {
            startActivity(intent);
        }
	}
}
