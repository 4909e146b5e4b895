/*
 * Three rows each log their own analytics event and then open the support email with the matching
 * FeedbackEmailType subject. Any extra parameters that FeedbackMainActivity passed on are added to
 * the body by the base class.
 */
package com.TalsaRa.view.feedback;

import android.os.Bundle;
import android.view.View;

import com.TalsaRa.R;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.bl.log.analytics.AnalyticsEvents;

public class FeedbackSendFeedbackActivity extends FeedbackActivity implements View.OnClickListener {


    /*------------------------------ Life Cycle -------------------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feedback_general_feedback_layout);
		
		// Init buttons layout
		initBtnLayout();
	}
	
	/*--------------------------- Private Methods ---------------------------*/
	private void initBtnLayout() {
		findViewById(R.id.feedbackGeneralRequestFeature).setOnClickListener(this);
		findViewById(R.id.feedbackGeneralReportBug).setOnClickListener(this);
		findViewById(R.id.feedbackGeneralFeedback).setOnClickListener(this);
	}

	/*---------------------------- Overridden Methods ------------------------*/
	@Override
	public void onClick(View view) {
		// Each case logs its analytics event before the email chooser starts. An id not listed
		// here does nothing.
		switch (view.getId()) {
			case R.id.feedbackGeneralRequestFeature:
				LogManager.logEvent(AnalyticsEvents.FEEDBACK_FEATURE_REQUEST_CLICK, null);
				sendEmailToSupport(FeedbackEmailType.REQUEST_FEATURE);
				break;
			case R.id.feedbackGeneralReportBug:
				LogManager.logEvent(AnalyticsEvents.FEEDBACK_REPORT_BUG_CLICK, null);
				sendEmailToSupport(FeedbackEmailType.REPORT_BUG);
				break;
			case R.id.feedbackGeneralFeedback:
				LogManager.logEvent(AnalyticsEvents.FEEDBACK_GENERAL_CLICK, null);
				sendEmailToSupport(FeedbackEmailType.GENERAL_FEEDBACK);
				break;
		}
	}
}
