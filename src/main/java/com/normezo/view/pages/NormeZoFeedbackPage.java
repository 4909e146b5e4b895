/*
 * Builds and handles the feedback rule page, which asks the user for positive or negative
 * feedback, or to be reminded later. parseBundle must succeed first because it stores the package
 * name of the feedback app from the params, and onClick later reads that value. configurePage
 * builds a NormeZoStyledPageConfiguration in two steps: settings shared by all styles, then
 * per-style overrides. In three-button styles, onClick reports a custom event and an event result,
 * then starts a feedback email intent for the stored package unless the client's listener
 * overrides the action. Two-button styles delegate to the base class's leave-feedback and
 * remind-me-later handlers.
 */
package com.normezo.view.pages;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.normezo.R;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventSubResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.NormeZoConfiguration.NormeZoPageConf;
import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventType;
import com.normezo.view.base.NormeZoActivity;
import com.normezo.view.util.NormeZoUtils;

/**
 * The only state of its own is appPackageToUse; everything else comes from the base class and the
 * global NormeZo configuration.
 */
final class NormeZoFeedbackPage extends NormeZoRulePageBase {
	
	/**
	 * The package of the app used to send the feedback
	 */
	private String appPackageToUse;

	/**
	 * Passes UI_TEMPLATE_THREE_BUTTONS_STYLE_1 to the base constructor along with the params and
	 * event type.
	 */
	public NormeZoFeedbackPage(final Bundle params, final NormeZoEventTypes eventType) {
		super(params, eventType, NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected final void configurePage(final NormeZoActivity normeZoActivity) {
		try {
			// Any exception from here on is caught and logged below, and the two-argument
			// configurePage is then skipped.
			NormeZoPageConf conf = NormeZo.getConf().getUiConfByEventType(getEventType());

			NormeZoStyledPageConfiguration pageConf = new NormeZoStyledPageConfiguration();
			//Default configuration shared by all styles
			pageConf.setTopIconDrawable(conf, R.drawable.tap_reason_feedback_4, normeZoActivity);
			pageConf.setSelectionBGColor(conf,R.color.tap_reason_default_selected_color,normeZoActivity);
			pageConf.setMainTitle(conf, R.string.tap_reason_feedback_dialog_main_title_text, normeZoActivity,true);
			pageConf.setSecondaryTitle(conf, normeZoActivity, R.string.tap_reason_feedback_dialog_secondary_title_text);
			// Unlike the fallback page, option 1's icon visibility follows the configuration
			// instead of being forced off.
			pageConf.setOption1BtnTextShowIcon(conf.isOption1BtnTextShowIcon());
			pageConf.setOption1BtnText(conf, normeZoActivity, R.string.tap_reason_feedback_dialog_leave_feedback);
			pageConf.setOption1BtnTextIsBold(conf.isOption1BtnTextIsBold());
			pageConf.setOption1BtnDrawable(conf, R.drawable.tap_reason_23, normeZoActivity);

			
			pageConf.setOption2BtnText(conf, normeZoActivity, R.string.tap_reason_feedback_dialog_leave_negative_feedback);	
			pageConf.setOption2BtnTextIsBold(conf.isOption2BtnTextIsBold());
			pageConf.setShowOption2Btn(conf.isShowOption2Btn());
			
			pageConf.setOption3BtnText(conf,normeZoActivity, R.string.tap_reason_feedback_dialog_remind_later_option);
			pageConf.setOption3BtnTextIsBold(conf.isOption3BtnTextIsBold());
			pageConf.setShowOption3Btn(conf.isShowOption3Btn());	

			switch (getStyleTypeId()) {
			case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1:
				pageConf.setMainTitle(conf, R.string.tap_reason_feedback_dialog_main_title_text, normeZoActivity,false);
				pageConf.setShowTopIcon(conf.isShowTopIcon());
				pageConf.setHeaderBGColor(conf, R.color.tap_reason_green, normeZoActivity);

				//titles
				pageConf.setMainTitleTextColor(conf, R.color.tap_reason_white, normeZoActivity);
				pageConf.setSecondaryTitleTextColor(conf, R.color.tap_reason_white, normeZoActivity);

				//option 1 (positive feedback)
				pageConf.setOption1BtnBGColor(conf, R.color.tap_reason_white, normeZoActivity);
				pageConf.setOption1BtnTextColor(conf, R.color.tap_reason_black, normeZoActivity);

				//option 2 (negative feedback)
				pageConf.setOption2BtnBGColor(conf, R.color.tap_reason_white, normeZoActivity);
				pageConf.setOption2BtnTextColor(conf, R.color.tap_reason_black, normeZoActivity);

				//option 3 (Remind me later)
				pageConf.setOption3BtnBGColor(conf, R.color.tap_reason_white, normeZoActivity);
				pageConf.setOption3BtnTextColor(conf, R.color.tap_reason_black, normeZoActivity);
				break;

			case NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_1:	

				pageConf.setShowTopIcon(conf.isShowTopIcon());

				//titles
				pageConf.setMainTitleTextColor(conf, R.color.tap_reason_white, normeZoActivity);
				pageConf.setSecondaryTitleTextColor(conf, R.color.tap_reason_black, normeZoActivity);

				//Background of Layouts
				pageConf.setHeaderBGColor(conf, R.color.tap_reason_green, normeZoActivity);
				pageConf.setBodyBGColor(conf, R.color.tap_reason_white, normeZoActivity);

				//option 1 where the user can leave his feedback
				pageConf.setOption1BtnBGColor(conf, R.color.tap_reason_green, normeZoActivity);
				pageConf.setOption1BtnTextColor(conf, R.color.tap_reason_white, normeZoActivity);

				//option 2 (Remind me later)
				pageConf.setOption2BtnBGColor(conf, android.R.color.transparent, normeZoActivity);
				pageConf.setOption2BtnTextColor(conf, R.color.tap_reason_black, normeZoActivity);
				pageConf.setOption2BtnDrawable(conf, R.drawable.tap_reason_29, normeZoActivity);
				// The second slot in two-button styles is remind-me-later, matching onClick, which
				// routes the option 2 layout to onRemindMeLaterClick.
				pageConf.setOption2BtnText(conf, normeZoActivity, R.string.tap_reason_feedback_dialog_remind_later_option);

				pageConf.setOptionsSeparatorText(conf, normeZoActivity, R.string.tap_reason_options_separator_text);
				break;

			case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_2:

				//Toppest image and title layout
				pageConf.setShowTopIcon(true);
				pageConf.setHeaderBGColor(conf, android.R.color.transparent, normeZoActivity);
				pageConf.setBodyBGColor(conf, R.color.tap_reason_white, normeZoActivity);

				//titles
				pageConf.setMainTitleTextColor(conf, R.color.tap_reason_pomegranate_red, normeZoActivity);
				pageConf.setSecondaryTitleTextColor(conf, R.color.tap_reason_concrete_grey, normeZoActivity);

				pageConf.setOption1BtnBGColor(conf, R.color.tap_reason_nephritis_green, normeZoActivity);
				pageConf.setOption1BtnTextColor(conf, R.color.tap_reason_3_btn_style2_btn_text_color, normeZoActivity);

				//option 2 (negative feedback)
				pageConf.setOption2BtnBGColor(conf, R.color.tap_reason_orange_orange, normeZoActivity);
				pageConf.setOption2BtnTextColor(conf, R.color.tap_reason_3_btn_style2_btn_text_color, normeZoActivity);

				//option 3 (Remind me later)
				pageConf.setOption3BtnBGColor(conf, R.color.tap_reason_midnight_blue_grey, normeZoActivity);
				pageConf.setOption3BtnTextColor(conf, R.color.tap_reason_3_btn_style2_btn_text_color, normeZoActivity);
				

				break;

			case NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_2:
				pageConf.setMainTitle(conf, R.string.tap_reason_feedback_dialog_main_title_text, normeZoActivity,false);
				//titles
				pageConf.setMainTitleTextColor(conf, R.color.tap_reason_black, normeZoActivity);
				pageConf.setSecondaryTitleTextColor(conf, R.color.tap_reason_black, normeZoActivity);

				//Background of Layouts
				pageConf.setHeaderBGColor(conf, android.R.color.transparent, normeZoActivity);
				pageConf.setBodyBGColor(conf, R.color.tap_reason_white, normeZoActivity);

				//option 1 where the user can leave his feedback
				pageConf.setOption1BtnTextColor(conf, R.color.tap_reason_midnight_blue_grey, normeZoActivity);
				// Reuses the top icon's drawable resource as option 1's icon in this style.
				pageConf.setOption1BtnDrawable(conf, R.drawable.tap_reason_feedback_4, normeZoActivity);

				//option 2 (Remind me later)
				pageConf.setOption2BtnTextColor(conf, R.color.tap_reason_midnight_blue_grey, normeZoActivity);
				pageConf.setOption2BtnDrawable(conf, R.drawable.tap_reason_29, normeZoActivity);
				// This style takes its remind-later text from the rate dialog string instead of
				// the feedback one used by two-button style 1.
				pageConf.setOption2BtnText(conf, normeZoActivity, R.string.tap_reason_rate_dialog_remind_later_option);

				break;
			}

			// A style id that matches no case reaches this call with only the shared settings
			// applied.
			configurePage(normeZoActivity,pageConf);
		} catch (Exception e) {
			Log.e("NormeZo", "Error parsing feedback page configuration", e);
		}
	}

	@Override
	public final void onClick(final NormeZoActivity normeZoActivity, final View v) {
		//The app should finish always after dialog has been pressed
		
		switch (getStyleTypeId()) {
		case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1:
		case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_2:
			// Each known style finishes the activity itself, so for an unknown style id the
			// default branch leaves the activity open.
			normeZoActivity.finish();
			final int id = v.getId();
			if (id == R.id.normeZoOption1Btn || id == R.id.normeZoOption2Btn) {
				try {

					// Both feedback buttons report POSITIVE; only the sub-result tells them apart,
					// so option 2 reports POSITIVE with sub-result NEGATIVE.
					NormeZoEventResult eventResult = NormeZoEventResult.POSITIVE;
					NormeZoEventSubResult eventSubResult = NormeZoEventSubResult.NONE;

					if (id == R.id.normeZoOption1Btn) {//Positive Feedback
						eventSubResult = NormeZoEventSubResult.POSITIVE;
						NormeZo.reportCustomEvent(NormeZoCustomEventType.POSITIVE_FEEDBACK,normeZoActivity);
					} else if (id == R.id.normeZoOption2Btn) { //Negative Feedback
						eventSubResult = NormeZoEventSubResult.NEGATIVE;
						NormeZo.reportCustomEvent(NormeZoCustomEventType.NEGATIVE_FEEDBACK,normeZoActivity);
					}

					// The result is reported and notified before the listener is asked, so it is
					// recorded even when the client overrides the action.
					NormeZo.reportEventResult(getEventType(), eventResult,eventSubResult);
					notifyEventResult(getEventType(), eventResult,eventSubResult);

					// The email is sent only when no listener is registered or the listener
					// declines to override this result and sub-result pair.
					if (((NormeZo.getConf().getOnEventResultListener() == null) || (!NormeZo.getConf()
							.getOnEventResultListener().shouldOverrideEventResultAction(getEventType(), eventResult,
									eventSubResult)))) {
						String emailTitle = null;
						if (id == R.id.normeZoOption1Btn) {//Positive Feedback
							emailTitle = normeZoActivity.getString(R.string.tap_reason_feedback_send_email_positive_feedback,NormeZo.getConf().getAppName());
						} else if (id == R.id.normeZoOption2Btn) { //Negative Feedback
							emailTitle = normeZoActivity.getString(R.string.tap_reason_feedback_send_email_negative_feedback,NormeZo.getConf().getAppName());
						}

						// appPackageToUse was set by parseBundle; a null intent is treated as a
						// missing app and reported as ERROR_APP_PACKAGE_DOESNT_EXIST.
						Intent emailIntent = NormeZoUtils.generateFeedbackEmailIntent(normeZoActivity.getPackageManager(),appPackageToUse, emailTitle);
						if (emailIntent != null) {
							normeZoActivity.startActivity(emailIntent);
						} else {
							//Can't find an app with this package
							NormeZo.reportEventResult(getEventType(), NormeZoEventResult.ERROR,NormeZoEventSubResult.ERROR_APP_PACKAGE_DOESNT_EXIST);
						}
					}
				} catch (Throwable t) {
					// Catching Throwable keeps any failure here, including one from startActivity,
					// from escaping the click handler; it is only logged.
					Log.e("NormeZo",
							"Error while trying to get feedback from user",
							t);
				}
			} else if (id == R.id.normeZoOption3Btn) {
				onRemindMeLaterClick(normeZoActivity);
			}
			break;
		case NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_1:
		case NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_2:
			normeZoActivity.finish();
			final int id2 = v.getId();
			if (id2 == R.id.normeZoOption1BtnLayout) {
				// Two-button styles take no email path here; leaving feedback is left to the base
				// class's onLeaveFeedbackClick.
				onLeaveFeedbackClick(normeZoActivity);
			} else if (id2 == R.id.normeZoOption2BtnLayout) {
				onRemindMeLaterClick(normeZoActivity);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final boolean parseBundle() {
		// Returns false for null or empty params, or when no usable package is found. For example,
		// a bundle holding only other keys leaves appPackageToUse null, so TextUtils.isEmpty turns
		// the result back to false.
		boolean isBundleFormatOK = false;
		Bundle params = getParams();
		if (params == null || params.isEmpty()) {
			Log.e("NormeZo", "FeedbackAppEvent - Please make sure that params bundle exists in the intent");
		} else {
			isBundleFormatOK = true;
			// A missing key leaves appPackageToUse unchanged rather than clearing it.
			if (params.containsKey("TR_INTENT_APP_PACKAGE_NAME_PARAM")) {
				appPackageToUse = params.getString(
						"TR_INTENT_APP_PACKAGE_NAME_PARAM");
			}

			// An empty string counts as no package, the same as null.
			if (TextUtils.isEmpty(appPackageToUse)) {
				Log.e("NormeZo", "FeedbackAppEvent - No app package was provided");
				isBundleFormatOK = false;
			}
			
		}
		return isBundleFormatOK;
	}
}
