/*
 * Builds and handles the default fallback rule page, a three- or two-button dialog for one event
 * type. configurePage reads the event type's UI configuration and fills a
 * NormeZoStyledPageConfiguration in two passes: settings shared by every style first, then
 * per-style colors, icons and texts. It then passes the result to the base class's two-argument
 * configurePage. onClick finishes the activity and then routes the pressed view by style and view
 * id: option 1 goes to onOption1Click, and the rest go to the base class's leave-feedback and
 * remind-me-later handlers. parseBundle accepts any bundle, so this page needs no parameters.
 */
package com.normezo.view.pages;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.normezo.R;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventSubResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.NormeZoConfiguration.NormeZoPageConf;
import com.normezo.view.base.NormeZoActivity;

public class NormeZoDefaultFallbackActionPage extends NormeZoRulePageBase {

	/**
	 * Passes UI_TEMPLATE_THREE_BUTTONS_STYLE_1 to the base constructor together with the params
	 * and event type.
	 */
	protected NormeZoDefaultFallbackActionPage(final Bundle params, final NormeZoEventTypes eventType) {
		super(params, eventType, NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1);
	}

	@Override
	public void onClick(final NormeZoActivity normeZoActivity, final View v) {

		//The app should finish always after dialog has been pressed
		normeZoActivity.finish();
		// finish() only asks for the activity to close, so the handlers below can still use it as
		// a Context while they run.
		switch (getStyleTypeId()) {
		case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1:
		case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_2:
			// Three-button styles match the button ids, while two-button styles below match the
			// enclosing layout ids, so a new style must be added to the case whose layout uses the
			// matching ids.
			final int id = v.getId();
			if (id == R.id.normeZoOption1Btn) {
				onOption1Click(normeZoActivity);
			} else if (id == R.id.normeZoOption2Btn) {
				onLeaveFeedbackClick(normeZoActivity);
			} else if (id == R.id.normeZoOption3Btn) {
				onRemindMeLaterClick(normeZoActivity);
			}
			break;
		case NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_1:
		case NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_2:
			final int id2 = v.getId();
			if (id2 == R.id.normeZoOption1BtnLayout) {
				onOption1Click(normeZoActivity);
			} else if (id2 == R.id.normeZoOption2BtnLayout) {
				onRemindMeLaterClick(normeZoActivity);
			}
			break;
		// Any other style id ignores the click, but the activity has already been finished above.
		default:
			break;
		}
	}

	@Override
	protected void configurePage(final NormeZoActivity normeZoActivity) {
		try {
			// Any exception from here on, including a failing configuration lookup, is caught
			// below and only logged, so the two-argument configurePage is then never called.
			final NormeZoPageConf conf = NormeZo.getConf().getUiConfByEventType(getEventType());

			final NormeZoStyledPageConfiguration pageConf = new NormeZoStyledPageConfiguration();

			//Default configuration shared by all styles
			pageConf.setTopIconDrawable(conf, R.drawable.tap_reason_feedback_7, normeZoActivity);
			pageConf.setSelectionBGColor(conf,R.color.tap_reason_default_selected_color,normeZoActivity);
			pageConf.setMainTitle(conf, R.string.tap_reason_custom_dialog_main_title_text, normeZoActivity,true);
			pageConf.setSecondaryTitle(conf, normeZoActivity, R.string.tap_reason_custom_dialog_secondary_title_text);
			pageConf.setOption1BtnTextShowIcon(false);
			pageConf.setOption1BtnText(conf, normeZoActivity, R.string.tap_reason_custom_dialog_option_1_btn);
			pageConf.setOption1BtnTextIsBold(conf.isOption1BtnTextIsBold());
			pageConf.setOption2BtnText(conf, normeZoActivity, R.string.tap_reason_custom_dialog_option_2_btn);
			pageConf.setOption2BtnTextIsBold(conf.isOption2BtnTextIsBold());
			pageConf.setShowOption2Btn(conf.isShowOption2Btn());
			pageConf.setOption3BtnText(conf, normeZoActivity, R.string.tap_reason_custom_dialog_option_3_btn);
			pageConf.setOption3BtnTextIsBold(conf.isOption3BtnTextIsBold());
			pageConf.setShowOption3Btn(conf.isShowOption3Btn());

			switch (getStyleTypeId()) {
			case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1:
				//Toppest image and title layout
				pageConf.setShowTopIcon(conf.isShowTopIcon());
				pageConf.setHeaderBGColor(conf, R.color.tap_reason_belize_hole_blue, normeZoActivity);

				//titles
				pageConf.setMainTitleTextColor(conf, R.color.tap_reason_white, normeZoActivity);
				pageConf.setSecondaryTitleTextColor(conf, R.color.tap_reason_white, normeZoActivity);

				pageConf.setOption1BtnBGColor(conf, R.color.tap_reason_white, normeZoActivity);
				pageConf.setOption1BtnTextColor(conf, R.color.tap_reason_black, normeZoActivity);

				pageConf.setOption2BtnBGColor(conf, R.color.tap_reason_white, normeZoActivity);
				pageConf.setOption2BtnTextColor(conf, R.color.tap_reason_black, normeZoActivity);

				//option 3 (Remind me later)
				pageConf.setOption3BtnBGColor(conf, R.color.tap_reason_white, normeZoActivity);
				pageConf.setOption3BtnTextColor(conf, R.color.tap_reason_black, normeZoActivity);

				break;
			case NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_1:

				pageConf.setShowTopIcon(conf.isShowTopIcon());

				pageConf.setMainTitleTextColor(conf, R.color.tap_reason_white, normeZoActivity);
				pageConf.setSecondaryTitleTextColor(conf, R.color.tap_reason_black, normeZoActivity);

				//Background of Layouts
				pageConf.setHeaderBGColor(conf, R.color.tap_reason_belize_hole_blue, normeZoActivity);
				pageConf.setBodyBGColor(conf, R.color.tap_reason_white, normeZoActivity);

				pageConf.setOption1BtnBGColor(conf, R.color.tap_reason_belize_hole_blue, normeZoActivity);
				pageConf.setOption1BtnTextColor(conf, R.color.tap_reason_white, normeZoActivity);
				pageConf.setOption1BtnDrawable(conf, R.drawable.tap_reason_9, normeZoActivity);
				//option 2 (Remind me later)
				pageConf.setOption2BtnBGColor(conf, android.R.color.transparent, normeZoActivity);
				pageConf.setOption2BtnTextColor(conf, R.color.tap_reason_black, normeZoActivity);
				pageConf.setOption2BtnDrawable(conf, R.drawable.tap_reason_29, normeZoActivity);
				// Replaces the shared option 2 text with the option 3 (remind me later) string,
				// because in this style the second slot routes to onRemindMeLaterClick.
				pageConf.setOption2BtnText(conf, normeZoActivity, R.string.tap_reason_custom_dialog_option_3_btn);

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

				pageConf.setOption2BtnBGColor(conf, R.color.tap_reason_orange_orange, normeZoActivity);
				pageConf.setOption2BtnTextColor(conf, R.color.tap_reason_3_btn_style2_btn_text_color, normeZoActivity);

				//option 3 (Remind me later)
				pageConf.setOption3BtnBGColor(conf, R.color.tap_reason_midnight_blue_grey, normeZoActivity);
				pageConf.setOption3BtnTextColor(conf, R.color.tap_reason_3_btn_style2_btn_text_color, normeZoActivity);

				break;

			// This style sets no button background colors and never calls setShowTopIcon, so those
			// values stay as the new NormeZoStyledPageConfiguration holds them.
			case NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_2:
				pageConf.setMainTitleTextColor(conf, R.color.tap_reason_black, normeZoActivity);
				pageConf.setSecondaryTitleTextColor(conf, R.color.tap_reason_black, normeZoActivity);

				//Background of Layouts
				pageConf.setHeaderBGColor(conf, android.R.color.transparent, normeZoActivity);
				pageConf.setBodyBGColor(conf, R.color.tap_reason_white, normeZoActivity);

				pageConf.setOption1BtnTextColor(conf, R.color.tap_reason_midnight_blue_grey, normeZoActivity);
				pageConf.setOption1BtnDrawable(conf, R.drawable.tap_reason_9, normeZoActivity);

				//option 2 (Remind me later)
				pageConf.setOption2BtnTextColor(conf, R.color.tap_reason_midnight_blue_grey, normeZoActivity);
				pageConf.setOption2BtnDrawable(conf, R.drawable.tap_reason_29, normeZoActivity);
				pageConf.setOption2BtnText(conf, normeZoActivity, R.string.tap_reason_custom_dialog_option_3_btn);

				break;
			}
			// A style id that matches no case reaches this call with only the shared settings
			// applied.
			configurePage(normeZoActivity, pageConf);
		} catch (final Exception e) {
			Log.e("NormeZo", "Error parsing feedback page configuration", e);
		}
	}

	/**
	 * Option 1 has no built-in action on this page, so it works only when the client's result
	 * listener agrees to override it.
	 */
	private void onOption1Click(final NormeZoActivity normeZoActivity) {
		//No sub result is given when checking for an override; the action is
		//reported as an error only when the client does not override it
		final NormeZoEventResult eventResult = NormeZoEventResult.POSITIVE;
		// The null check short-circuits, so the listener is only asked when one is registered;
		// asking it with sub-result NONE lets it decide on the bare POSITIVE result.
		if ((NormeZo.getConf().getOnEventResultListener() != null) && (NormeZo.getConf().getOnEventResultListener()
				.shouldOverrideEventResultAction(getEventType(), eventResult, NormeZoEventSubResult.NONE))) {
			// The result is reported to NormeZo first and then passed to the page's listeners
			// through notifyEventResult.
			NormeZo.reportEventResult(getEventType(), eventResult);
			notifyEventResult(getEventType(), eventResult);
		} else {
			// On this path only an ERROR report is sent; notifyEventResult is not called, so page
			// listeners never see a POSITIVE result.
			NormeZo.reportEventResult(getEventType(), NormeZoEventResult.ERROR,NormeZoEventSubResult.ACTION_OVERRIDE_NOT_IMPLEMENTED_FOR_EVENT_TYPE);
		}

	}

	/**
	 * Always true; unlike the feedback page, this page reads nothing from its params.
	 */
	@Override
	public boolean parseBundle() {
		return true;
	}

}
