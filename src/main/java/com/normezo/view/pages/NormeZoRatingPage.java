/*
 * Builds and drives a rating prompt page. configurePage looks up this event type's page settings
 * in NormeZo's global configuration, fills a NormeZoStyledPageConfiguration first with shared
 * settings and then with settings chosen by style id, and passes the result to the two-argument
 * configurePage. onClick closes the activity and then dispatches on the clicked view id, matching
 * button ids for three-button templates and layout ids for two-button templates. The rate action
 * builds a Google Play intent, reports a POSITIVE result and starts the intent unless a registered
 * listener claims the action; a null intent is reported as an ERROR.
 */
package com.normezo.view.pages;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.normezo.R;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoAdvancedListener;
import com.normezo.sdk.NormeZoConfiguration.NormeZoPageConf;
import com.normezo.sdk.NormeZoConfiguration;
import com.normezo.view.base.NormeZoActivity;

/**
 * Rating page built on NormeZoRulePageBase; getEventType and getStyleTypeId, used throughout, come
 * from that base class.
 */
final class NormeZoRatingPage extends NormeZoRulePageBase {

    public NormeZoRatingPage(Bundle intentParams,
            NormeZoAdvancedListener.NormeZoEventTypes eventType) {
        // Passes UI_TEMPLATE_THREE_BUTTONS_STYLE_1 to the base constructor together with the
        // bundle and event type.
        super(intentParams, eventType, NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    protected final void configurePage(NormeZoActivity activity) {
        // Any exception while building the configuration is logged under the "NormeZo" tag and
        // swallowed, so the final configurePage(activity, pageConf) call is skipped and the page
        // is left unconfigured.
        try {
            NormeZoConfiguration conf = NormeZo.getConf();
            // tmpPageConf is the page configuration registered for this event type. Most setters
            // below take it together with a resource id from this package and the activity.
            NormeZoConfiguration.NormeZoPageConf tmpPageConf = conf
                    .getUiConfByEventType(getEventType());

            NormeZoStyledPageConfiguration pageConf = new NormeZoStyledPageConfiguration();

            // These shared settings run before the style switch, and later calls in a case
            // overwrite them. For example, the main title is set here with true, and the
            // three-button style 1 and two-button style 2 cases call setMainTitle again with
            // false.
            pageConf.setTopIconDrawable(tmpPageConf, R.drawable.tap_reason_rate_stars, activity);
            pageConf.setSelectionBGColor(tmpPageConf, R.color.tap_reason_default_selected_color,
                    activity);
            pageConf.setMainTitle(tmpPageConf, R.string.tap_reason_rate_dialog_main_title_text,
                    activity, true);
            pageConf.setSecondaryTitle(tmpPageConf, activity,
                    R.string.tap_reason_rate_dialog_secondary_title_text);
            pageConf.setOption1BtnText(tmpPageConf, activity,
                    R.string.tap_reason_rate_dialog_rate_app);
            // Boolean flags are copied directly from tmpPageConf, with no resource id or activity.
            pageConf.setOption1BtnTextIsBold(tmpPageConf.isOption1BtnTextIsBold());
            pageConf.setOption1BtnTextShowIcon(tmpPageConf.isOption1BtnTextShowIcon());
            pageConf.setOption1BtnDrawable(tmpPageConf, R.drawable.tap_reason_google_play, activity);
            pageConf.setOption2BtnText(tmpPageConf, activity,
                    R.string.tap_reason_rate_dialog_needs_improvement);
            pageConf.setOption2BtnTextIsBold(tmpPageConf.isOption2BtnTextIsBold());
            pageConf.setShowOption2Btn(tmpPageConf.isShowOption2Btn());
            pageConf.setOption3BtnText(tmpPageConf, activity,
                    R.string.tap_reason_rate_dialog_remind_later_option);
            pageConf.setOption3BtnTextIsBold(tmpPageConf.isOption3BtnTextIsBold());
            pageConf.setShowOption3Btn(tmpPageConf.isShowOption3Btn());

            // Picks colors, icons and texts by template id. An id with no matching case falls to
            // default, which keeps only the shared settings above.
            switch (getStyleTypeId()) {
                case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1:
                    // Re-sets the main title with false, replacing the earlier call that passed
                    // true.
                    pageConf.setMainTitle(tmpPageConf,
                            R.string.tap_reason_rate_dialog_main_title_text, activity, false);
                    pageConf.setShowTopIcon(tmpPageConf.isShowTopIcon());
                    pageConf.setHeaderBGColor(tmpPageConf, R.color.tap_reason_green, activity);
                    pageConf.setMainTitleTextColor(tmpPageConf, R.color.tap_reason_white, activity);
                    pageConf.setSecondaryTitleTextColor(tmpPageConf, R.color.tap_reason_white,
                            activity);
                    pageConf.setOption1BtnBGColor(tmpPageConf, R.color.tap_reason_white, activity);
                    pageConf.setOption1BtnTextColor(tmpPageConf, R.color.tap_reason_black, activity);
                    pageConf.setOption2BtnBGColor(tmpPageConf, R.color.tap_reason_white, activity);
                    pageConf.setOption2BtnTextColor(tmpPageConf, R.color.tap_reason_black, activity);
                    pageConf.setOption3BtnBGColor(tmpPageConf, R.color.tap_reason_white, activity);
                    pageConf.setOption3BtnTextColor(tmpPageConf, R.color.tap_reason_black, activity);
                    break;
                // Option 2 text is replaced with the remind-later string, matching onClick, where
                // the option 2 layout in two-button templates leads to onRemindMeLaterClick. Only
                // this case sets the options separator text.
                case NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_1:
                    pageConf.setShowTopIcon(tmpPageConf.isShowTopIcon());
                    pageConf.setMainTitleTextColor(tmpPageConf, R.color.tap_reason_white, activity);
                    pageConf.setSecondaryTitleTextColor(tmpPageConf, R.color.tap_reason_black,
                            activity);
                    pageConf.setHeaderBGColor(tmpPageConf, R.color.tap_reason_green, activity);
                    pageConf.setBodyBGColor(tmpPageConf, R.color.tap_reason_white, activity);
                    pageConf.setOption1BtnBGColor(tmpPageConf, R.color.tap_reason_green, activity);
                    pageConf.setOption1BtnTextColor(tmpPageConf, R.color.tap_reason_white, activity);
                    pageConf.setOption2BtnBGColor(tmpPageConf, android.R.color.transparent,
                            activity);
                    pageConf.setOption2BtnTextColor(tmpPageConf, R.color.tap_reason_black, activity);
                    pageConf.setOption2BtnDrawable(tmpPageConf, R.drawable.tap_reason_29, activity);
                    pageConf.setOption2BtnText(tmpPageConf, activity,
                            R.string.tap_reason_rate_dialog_remind_later_option);
                    pageConf.setOptionsSeparatorText(tmpPageConf, activity,
                            R.string.tap_reason_options_separator_text);
                    break;
                case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_2:
                    // Replaces the shared star icon and forces the top icon on, ignoring
                    // tmpPageConf.isShowTopIcon.
                    pageConf.setTopIconDrawable(tmpPageConf, R.drawable.tap_reason_9, activity);
                    pageConf.setShowTopIcon(true);
                    pageConf.setHeaderBGColor(tmpPageConf, android.R.color.transparent, activity);
                    pageConf.setBodyBGColor(tmpPageConf, R.color.tap_reason_white, activity);
                    pageConf.setMainTitleTextColor(tmpPageConf,
                            R.color.tap_reason_pomegranate_red,
                            activity);
                    pageConf.setSecondaryTitleTextColor(tmpPageConf,
                            R.color.tap_reason_concrete_grey, activity);
                    pageConf.setOption1BtnBGColor(tmpPageConf, R.color.tap_reason_nephritis_green,
                            activity);
                    pageConf.setOption1BtnTextColor(tmpPageConf,
                            R.color.tap_reason_3_btn_style2_btn_text_color,
                            activity);
                    pageConf.setOption2BtnBGColor(tmpPageConf, R.color.tap_reason_orange_orange,
                            activity);
                    pageConf.setOption2BtnTextColor(tmpPageConf,
                            R.color.tap_reason_3_btn_style2_btn_text_color,
                            activity);
                    pageConf.setOption3BtnBGColor(tmpPageConf,
                            R.color.tap_reason_midnight_blue_grey, activity);
                    pageConf.setOption3BtnTextColor(tmpPageConf,
                            R.color.tap_reason_3_btn_style2_btn_text_color,
                            activity);
                    break;
                case NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_2:
                    // Swaps in a heart icon. This case sets button text colors but no button
                    // background colors and does not call setShowTopIcon.
                    pageConf.setTopIconDrawable(tmpPageConf, R.drawable.tap_reason_pink_heart,
                            activity);
                    pageConf.setMainTitle(tmpPageConf,
                            R.string.tap_reason_rate_dialog_main_title_text, activity, false);
                    pageConf.setMainTitleTextColor(tmpPageConf, R.color.tap_reason_black, activity);
                    pageConf.setSecondaryTitleTextColor(tmpPageConf, R.color.tap_reason_black,
                            activity);
                    pageConf.setHeaderBGColor(tmpPageConf, android.R.color.transparent, activity);
                    pageConf.setBodyBGColor(tmpPageConf, R.color.tap_reason_white, activity);
                    pageConf.setOption1BtnTextColor(tmpPageConf,
                            R.color.tap_reason_midnight_blue_grey, activity);
                    pageConf.setOption2BtnTextColor(tmpPageConf,
                            R.color.tap_reason_midnight_blue_grey, activity);
                    pageConf.setOption2BtnDrawable(tmpPageConf, R.drawable.tap_reason_29, activity);
                    pageConf.setOption2BtnText(tmpPageConf, activity,
                            R.string.tap_reason_rate_dialog_remind_later_option);
                    break;
                default:
                    break;
            }

            // Reached only when every setter above finished without throwing.
            configurePage(activity, pageConf);

        } catch (Exception e) {
            Log.e("NormeZo", "Error parsing rating page configuration", e);
        }

    }

    /**
     * Always returns true without reading any bundle values.
     */
    @Override
    public final boolean parseBundle() {
        return true;
    }

    @Override
    public final void onClick(NormeZoActivity activity, View view) {
        // The activity is finished before the click is dispatched. A style id outside the four
        // listed cases does nothing, and the activity stays open.
        switch (getStyleTypeId()) {
            case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1:
            case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_2:
                activity.finish();
                int id = view.getId();
                // Three-button templates match button view ids: option 1 rates the app, option 2
                // leads to feedback and option 3 to remind-later.
                if (id == R.id.normeZoOption1Btn) {
                    onRateAppClicked(activity);
                } else if (id == R.id.normeZoOption2Btn) {
                    onLeaveFeedbackClick(activity);
                } else if (id == R.id.normeZoOption3Btn) {
                    onRemindMeLaterClick(activity);
                }
                break;
            case NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_1:
            case NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_2:
                activity.finish();
                // Reuses the id variable declared in the case above. Java switch cases share one
                // scope, but the variable must be assigned here because that earlier assignment
                // does not run on this path.
                id = view.getId();
                // Two-button templates match layout ids instead: option 1 rates the app and option
                // 2 leads to remind-later, so there is no feedback action.
                if (id == R.id.normeZoOption1BtnLayout) {
                    onRateAppClicked(activity);
                } else if (id == R.id.normeZoOption2BtnLayout) {
                    onRemindMeLaterClick(activity);
                }
                break;
        }
    }

    /**
     * Tries to open the Play Store listing. Success and failure are reported through
     * NormeZo.reportEventResult with different result values.
     */
    private void onRateAppClicked(NormeZoActivity activity) {
        Intent intent = NormeZo.generateGooglePlayIntent();
        if (intent != null) {
            // The positive result is reported and notified before the store is opened, so both
            // happen even when a listener later suppresses the launch.
            NormeZo.reportEventResult(this.getEventType(),
                    NormeZoAdvancedListener.NormeZoEventResult.POSITIVE);

            notifyEventResult(getEventType(),
                    NormeZoAdvancedListener.NormeZoEventResult.POSITIVE);

            // Starts the intent when no listener is registered, or when the listener's
            // shouldOverrideEventResultAction returns false for this event type, POSITIVE and
            // sub-result NONE. A true return leaves the action to the listener.
            if (NormeZo.getConf().getOnEventResultListener() == null ||
                    !NormeZo.getConf()
                            .getOnEventResultListener()
                            .shouldOverrideEventResultAction(
                                    getEventType(),
                                    NormeZoAdvancedListener.NormeZoEventResult.POSITIVE,
                                    NormeZoAdvancedListener.NormeZoEventSubResult.NONE)) {
                activity.startActivity(intent);
            }

        } else {
            // With no intent, this branch reports ERROR with ERROR_OPENING_APPSTORE.
            // notifyEventResult is not called here and no activity is started.
            NormeZo.reportEventResult(this.getEventType(),
                    NormeZoAdvancedListener.NormeZoEventResult.ERROR,
                    NormeZoAdvancedListener.NormeZoEventSubResult.ERROR_OPENING_APPSTORE);
        }
    }

}
