/*
 * Builds and drives one in-app message page for a NormeZoActivity. The static factory picks a
 * concrete page from the event type, and the constructor may then replace the subclass's style id
 * with the template configured for that event type. On create, the page reports DISPLAYED and an
 * impression, then sets the layout for its style and wires clicks to the activity's listener; on
 * every resume, the subclass's configurePage fills that same layout, usually through the
 * two-argument configurePage. The style id must therefore stay the same between the two steps.
 * Button and back-key handlers report each user result both to NormeZo.reportEventResult and,
 * through notifyEventResult, to analytics and the app's listener.
 */
package com.normezo.view.pages;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normezo.R;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZo3rdPartyAnalyticsReporter;
import com.normezo.sdk.NormeZoAdvancedListener;
import com.normezo.sdk.NormeZoConfiguration.NormeZoPageConf;
import com.normezo.sdk.NormeZoConfiguration;
import com.normezo.sdk.NormeZoNetworkImageView;
import com.normezo.view.base.NormeZoActivity;
import com.normezo.view.util.NormeZoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for one in-app message page shown inside a NormeZoActivity. It holds the event type, the
 * page mode and a style id from 1 to 4 that picks both the layout and how it is filled in. The
 * activity forwards its lifecycle, click and key callbacks to the page.
 */
public abstract class NormeZoRulePageBase {

    /**
     * Kept as passed to the constructor; subclasses reach it only through getParams.
     */
    private Bundle params;
    /**
     * Set once in the constructor and never changed; it keys the UI configuration lookup, the
     * analytics channel name and every result report.
     */
    private NormeZoAdvancedListener.NormeZoEventTypes eventType;
    /**
     * Starts as the subclass's value, may be replaced by the configured template in the
     * constructor or later via setStyleTypeId; both registerListenersForPageStyle and
     * configurePage switch on it, so a value matching none of the four templates sets no layout
     * and fills nothing.
     */
    private byte styleTypeId;
    private NormeZoPageMode pageMode;

    /**
     * Pages built without an explicit mode start in FIRST_PHASE.
     */
    protected NormeZoRulePageBase(Bundle params, NormeZoAdvancedListener.NormeZoEventTypes eventType, byte styleTypeId) {
        this(params, eventType, styleTypeId, NormeZoPageMode.FIRST_PHASE);
    }

    protected NormeZoRulePageBase(Bundle params, NormeZoAdvancedListener.NormeZoEventTypes eventType, byte styleTypeId, NormeZoPageMode pageMode) {
        this.params = params;
        this.eventType = eventType;
        this.styleTypeId = styleTypeId;
        this.pageMode = pageMode;

        // Runs after all fields are assigned because getEventType() must already return the new
        // event type; a configured template other than UI_TEMPLATE_NOT_SPECIFIED wins over the
        // style id the subclass passed in, while a missing configuration keeps the subclass's
        // choice.
        NormeZoConfiguration.NormeZoPageConf uiConfByEventType = NormeZo.getConf().getUiConfByEventType(getEventType());
        if (uiConfByEventType != null && uiConfByEventType.getUITemplateId() != NormeZoPageConf.UI_TEMPLATE_NOT_SPECIFIED) {
            this.styleTypeId = uiConfByEventType.getUITemplateId();
        }
    }

    /**
     * Maps an event type to its page class: feedback and rating get dedicated pages, custom and
     * in-app purchase share the fallback-action page, and every messaging or social channel gets
     * the share page. Only the share page receives pageMode; the others keep the FIRST_PHASE
     * default from the short constructor.
     */
    public static NormeZoRulePageBase createPageByEventType(NormeZoAdvancedListener.NormeZoEventTypes eventType, Bundle params, NormeZoPageMode pageMode) {
        NormeZoRulePageBase resPage = null;
        switch (eventType) {
            case FEEDBACK_CHANNEL:
                resPage = new NormeZoFeedbackPage(params, eventType);
                break;
            case APP_RATE_CHANNEL:
                resPage = new NormeZoRatingPage(params, eventType);
                break;
            case CUSTOM_CHANNEL:
            case IN_APP_PURCHASE_CHANNEL:
                resPage = new NormeZoDefaultFallbackActionPage(params, eventType);
                break;
            case LINE_CHANNEL:
            case KIK_CHANNEL:
            case TWITTER_CHANNEL:
            case FACEBOOK_CHANNEL:
            case WHATSAPP_CHANNEL:
            case WECHAT_CHANNEL:
            case KAKAO_CHANNEL:
            case VK_CHANNEL:
            case VIBER_CHANNEL:
            case SMS_CHANNEL:
            case GOOGLE_HANGOUTS_CHANNEL:
            case SKYPE_CHANNEL:
            case SLACK_CHANNEL:
            case ODNOKLASSNIKI_CHANNEL:
            case SNAPCHAT_CHANNEL:
            case INSTAGRAM_CHANNEL:
            case PINTEREST_CHANNEL:
            case LINKEDIN_CHANNEL:
            case TANGO_CHANNEL:
            case TUMBLER_CHANNEL:
            case GROUPME_CHANNEL:
            case IMO_CHANNEL:
            case TELEGRAM_CHANNEL:
            case GOOGLE_MESSENGER_CHANNEL:
                resPage = new NormeZoShareAppPage(params, eventType, pageMode);
                break;
            // Any event type not listed above falls through here and the factory returns null, so
            // callers must check the result before using it.
            default:
                break;
        }
        return resPage;
    }

    protected void notifyEventResult(NormeZoAdvancedListener.NormeZoEventTypes eventType, NormeZoAdvancedListener.NormeZoEventResult result) {
        notifyEventResult(eventType, result, NormeZoAdvancedListener.NormeZoEventSubResult.NONE);
    }

    /**
     * Only POSITIVE results are sent to third-party analytics, as a click event whose channel name
     * is always this page's own event type, even when a different eventType argument is passed.
     * The feedback type is added only when the argument is FEEDBACK_CHANNEL and subResult is
     * non-null; for example a feedback page reporting POSITIVE with subResult S sends the channel
     * FEEDBACK_CHANNEL plus the feedback type S. The app's listener, if one is set, is then told
     * of every result, positive or not.
     */
    protected void notifyEventResult(NormeZoAdvancedListener.NormeZoEventTypes eventType, NormeZoAdvancedListener.NormeZoEventResult result, NormeZoAdvancedListener.NormeZoEventSubResult subResult) {
        try {
            if (NormeZoAdvancedListener.NormeZoEventResult.POSITIVE.equals(result)) {
                Map<String, String> params = new HashMap<>();
                params.put("NORMEZO_INAPP_MESSAGE_CHANNEL_TYPE", getEventType().name());

                if (NormeZoAdvancedListener.NormeZoEventTypes.FEEDBACK_CHANNEL.equals(eventType) && subResult != null) {
                    params.put("NORMEZO_INAPP_MESSAGE_FEEDBACK_TYPE", subResult.name());
                }

                NormeZo3rdPartyAnalyticsReporter.getInstance().reportEvent("NORMEZO_INAPP_MESSAGE_CLICK", params);
            }

            // The analytics call and the listener call share one try block, so if analytics
            // reporting throws, the listener is not called for that result.
            if (NormeZo.getConf().getOnEventResultListener() != null) {
                NormeZo.getConf().getOnEventResultListener().onNormeZoEventResult(eventType, result, subResult);
            }
        } catch (Throwable exp) {
            // Throwable is caught so that a failing analytics reporter or app listener is logged
            // instead of breaking the page's click or key handling.
            Log.e("NormeZo", "Error notifying about event result", exp);
        }
    }

    protected Bundle getParams() {
        return params;
    }

    public abstract boolean parseBundle();

    /**
     * Receives the clicks that the activity forwards from the listener registered in
     * registerListenersForPageStyle, including clicks on the watermark image.
     */
    public abstract void onClick(NormeZoActivity activity, View clickedView);

    protected NormeZoAdvancedListener.NormeZoEventTypes getEventType() {
        return eventType;
    }

    /**
     * Order matters: DISPLAYED is reported to NormeZo only, not to the app listener, then the
     * impression goes to analytics, and last the content view is set. Unlike notifyEventResult,
     * nothing here is wrapped in a try block, so an exception from any step reaches the activity.
     */
    public void onCreate(NormeZoActivity activity, View.OnClickListener btnsClickListener) {
        NormeZo.reportEventResult(getEventType(), NormeZoAdvancedListener.NormeZoEventResult.DISPLAYED);
        Map<String, String> params = new HashMap<>();

        params.put("NORMEZO_INAPP_MESSAGE_CHANNEL_TYPE", getEventType().name());
        NormeZo3rdPartyAnalyticsReporter.getInstance().reportEvent("NORMEZO_INAPP_MESSAGE_IMPRESSION", params);
        registerListenersForPageStyle(activity, btnsClickListener);
    }

    /**
     * Runs on each resume, not only the first, so the views are refilled every time the activity
     * comes back to the foreground.
     */
    public void onResume(NormeZoActivity activity) {
        configurePage(activity);
    }

    /**
     * Does nothing by default; pages that start activities for a result override it.
     */
    public void onActivityResult(NormeZoActivity activity, int requestCode, int resultCode, Intent result) {
    }

    @SuppressLint("ResourceAsColor")
    protected abstract void configurePage(NormeZoActivity activity);

    /**
     * Only the back key is handled here, and only by reporting. The key is not consumed and the
     * activity is not finished here. The result goes both to NormeZo and to the app's listener.
     */
    public void onKeyDown(NormeZoActivity activity, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NormeZo.reportEventResult(eventType, NormeZoAdvancedListener.NormeZoEventResult.DISMISSED_BY_BACK_BUTTON);
            notifyEventResult(eventType, NormeZoAdvancedListener.NormeZoEventResult.DISMISSED_BY_BACK_BUTTON);
        }
    }

    public byte getStyleTypeId() {
        return styleTypeId;
    }

    /**
     * Must be called before onCreate; once the layout is set, a different style makes
     * configurePage look up views of another template, and the resulting exception is caught and
     * logged there, leaving the page unfilled.
     */
    protected void setStyleTypeId(byte styleTypeId) {
        this.styleTypeId = styleTypeId;
    }

    /**
     * Reports FEEDBACK to NormeZo and to the listener first, then opens an email draft unless the
     * app's listener exists and claims the action. The activity is finished here only on the
     * failure paths.
     */
    protected void onLeaveFeedbackClick(NormeZoActivity activity) {
        try {
            NormeZo.reportEventResult(getEventType(), NormeZoAdvancedListener.NormeZoEventResult.FEEDBACK);

            notifyEventResult(getEventType(), NormeZoAdvancedListener.NormeZoEventResult.FEEDBACK);
            // The listener is asked with subresult NONE; when there is no listener, or it returns
            // false, the default email flow runs.
            if (NormeZo.getConf().getOnEventResultListener() == null || !NormeZo.getConf().getOnEventResultListener().shouldOverrideEventResultAction(getEventType(), NormeZoAdvancedListener.NormeZoEventResult.FEEDBACK, NormeZoAdvancedListener.NormeZoEventSubResult.NONE)) {

                // The subject is a string resource formatted with the configured app name.
                String emailSubject = activity.getString(R.string.tap_reason_feedback_send_email_general_feedback, NormeZo.getConf().getAppName());
                String defaultEmailPackage = NormeZoUtils.getDefaultEmailPackage(activity.getPackageManager());
                // With no default email app the page reports an ERROR with
                // ERROR_APP_PACKAGE_DOESNT_EXIST and closes the activity. This error goes only to
                // NormeZo.reportEventResult. The listener has already received FEEDBACK.
                if (defaultEmailPackage == null) {
                    NormeZo.reportEventResult(getEventType(), NormeZoAdvancedListener.NormeZoEventResult.ERROR, NormeZoAdvancedListener.NormeZoEventSubResult.ERROR_APP_PACKAGE_DOESNT_EXIST);
                    activity.finish();
                    return;
                }

                Intent emailIntent = NormeZoUtils.generateFeedbackEmailIntent(activity.getPackageManager(), defaultEmailPackage, emailSubject);
                // Building the intent can also fail for a package that was found, and that case is
                // reported with the same error subresult and also finishes the activity.
                if (emailIntent == null) {
                    NormeZo.reportEventResult(getEventType(), NormeZoAdvancedListener.NormeZoEventResult.ERROR, NormeZoAdvancedListener.NormeZoEventSubResult.ERROR_APP_PACKAGE_DOESNT_EXIST);
                    activity.finish();
                    return;
                }

                // On success the email app is started but this activity is left open; any
                // Throwable in the whole flow is only logged.
                activity.startActivity(emailIntent);
            }
        } catch (Throwable e) {
            Log.e("NormeZo", "Error while trying to get feedback from user", e);
        }
    }

    /**
     * Reports POSTPONED to NormeZo and the listener but neither finishes the activity nor changes
     * any state here; closing is left to the caller.
     */
    protected void onRemindMeLaterClick(NormeZoActivity activity) {
        NormeZo.reportEventResult(getEventType(), NormeZoAdvancedListener.NormeZoEventResult.POSTPONED);
        notifyEventResult(getEventType(), NormeZoAdvancedListener.NormeZoEventResult.POSTPONED);
    }

    /**
     * Sets the content view for the style and hooks the shared click listener to its buttons:
     * three-button styles register the option button views, two-button styles register the option
     * layout containers. This must run before configurePage, which looks up views in the layout
     * set here.
     */
    protected void registerListenersForPageStyle(NormeZoActivity activity, View.OnClickListener btnsClickListener) {
        switch (getStyleTypeId()) {
            case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1:
                activity.setContentView(R.layout.tap_reason_three_btn_style1_dialog);
                // Set the actual listeners
                activity.findViewById(R.id.normeZoOption1Btn).setOnClickListener(btnsClickListener);
                activity.findViewById(R.id.normeZoOption2Btn).setOnClickListener(btnsClickListener);
                activity.findViewById(R.id.normeZoOption3Btn).setOnClickListener(btnsClickListener);
                break;
            case NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_1:
                activity.setContentView(R.layout.tap_reason_two_btn_style1_dialog);
                // Set the actual listeners
                activity.findViewById(R.id.normeZoOption1BtnLayout).setOnClickListener(btnsClickListener);
                activity.findViewById(R.id.normeZoOption2BtnLayout).setOnClickListener(btnsClickListener);
                break;
            case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_2:
                activity.setContentView(R.layout.tap_reason_three_btn_style2_dialog);
                // Set the actual listeners
                activity.findViewById(R.id.normeZoOption1Btn).setOnClickListener(btnsClickListener);
                activity.findViewById(R.id.normeZoOption2Btn).setOnClickListener(btnsClickListener);
                activity.findViewById(R.id.normeZoOption3Btn).setOnClickListener(btnsClickListener);
                break;
            case NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_2:
                activity.setContentView(R.layout.tap_reason_two_btn_style2_dialog);
                // Set the actual listeners
                activity.findViewById(R.id.normeZoOption1BtnLayout).setOnClickListener(btnsClickListener);
                activity.findViewById(R.id.normeZoOption2BtnLayout).setOnClickListener(btnsClickListener);
                break;
            // With an unmatched style no layout is set here, yet the watermark listener below is
            // still looked up, so every one of the four layouts is expected to contain the
            // watermark image.
            default:
                break;
        }

        // Set the watermark onClick listener
        activity.findViewById(R.id.normeZoPoweredByWatermarkImg).setOnClickListener(btnsClickListener);
    }

    /**
     * Fills the layout chosen by registerListenersForPageStyle from config: watermark visibility
     * is set for every style, then each style fills its own header, colors and buttons. Any
     * Exception, such as a missing view or a failed cast, is logged and stops filling at that
     * point, leaving the remaining views as the layout defines them.
     */
    @SuppressLint({"ResourceAsColor", "DefaultLocale", "CutPasteId"})
    protected void configurePage(NormeZoActivity activity, NormeZoStyledPageConfiguration config) {
        try {
            // Watermark configuration
            View poweredByView = activity.findViewById(R.id.tap_reason_powered_by_layout);
            // Visibility is toggled on the whole powered-by layout, not only on the clickable
            // watermark image inside it.
            if (config.shouldShowPoweredByWatermark()) {
                poweredByView.setVisibility(View.VISIBLE);
            } else {
                poweredByView.setVisibility(View.GONE);
            }
            switch (getStyleTypeId()) {
                // Three-button style 1: the top icon is optional, option 1 is always shown,
                // options 2 and 3 are hidden with GONE when the config disables them.
                case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1:
                    // config header
                    NormeZoNetworkImageView topImageView = (NormeZoNetworkImageView) activity.findViewById(R.id.normeZoHeaderTopImg);
                    if (config.isShowTopIcon()) {
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.loadUrl(config.getTopIconUrl(), config.getTopIconResourceId());
                    } else {
                        topImageView.setVisibility(View.GONE);
                    }
                    // set header title texts
                    TextView txtView = (TextView) activity.findViewById(R.id.normeZoMainHeaderTxt);
                    txtView.setText(config.getMainTitle());
                    txtView.setTextColor(config.getMainTitleTextColor());

                    txtView = (TextView) activity.findViewById(R.id.normeZoSecondaryHeaderTxt);
                    txtView.setText(config.getSecondaryTitle());
                    txtView.setTextColor(config.getSecondaryTitleTextColor());

                    // Set the background color
                    NormeZoUtils.setBackgroundColor(activity.findViewById(R.id.normeZoMainMsgLayout), config.getHeaderBGColor(), 0);

                    //config 1st option
                    txtView = (TextView) activity.findViewById(R.id.normeZoOption1BtnTxt);
                    txtView.setText(config.getOption1BtnText());
                    NormeZoUtils.setTextViewStyle(txtView, config.isOption1BtnTextIsBold());

                    NormeZoUtils.setBackgroundColor(activity.findViewById(R.id.normeZoOption1Btn), config.getOption1BtnBGColor(), config.getSelectionBGColor(), 0);
                    txtView.setTextColor(config.getOption1BtnTextColor());

                    NormeZoNetworkImageView imgView = (NormeZoNetworkImageView) activity.findViewById(R.id.normeZoOption1BtnIcn);
                    if (config.isOption1BtnTextShowIcon()) {
                        imgView.loadUrl(config.getOption1BtnUrl(), config.getOption1BtnResourceId());
                        imgView.setVisibility(View.VISIBLE);
                        // New params are built from the icon's current ones so its width and
                        // height carry over; the icon is centred, then placed right of the text
                        // under RTL and left of it otherwise, so it keeps to the leading side of
                        // the label.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgView.getLayoutParams());
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        if (NormeZo.getConf().isRtl()) {
                            params.addRule(RelativeLayout.RIGHT_OF, R.id.normeZoOption1BtnTxt);
                        } else {
                            params.addRule(RelativeLayout.LEFT_OF, R.id.normeZoOption1BtnTxt);
                        }
                        imgView.setLayoutParams(params);
                    } else {
                        imgView.setVisibility(View.GONE);
                    }
                    //config 2nd option
                    View btnView = activity.findViewById(R.id.normeZoOption2Btn);
                    // GONE rather than INVISIBLE, so a hidden option takes no space in the layout.
                    if (config.isShowOption2Btn()) {
                        btnView.setVisibility(View.VISIBLE);

                        txtView = (TextView) activity.findViewById(R.id.normeZoOption2BtnTxt);
                        txtView.setText(config.getOption2BtnText());
                        NormeZoUtils.setTextViewStyle(txtView, config.isOption2BtnTextIsBold());

                        NormeZoUtils.setBackgroundColor(btnView, config.getOption2BtnBGColor(), config.getSelectionBGColor(), R.color.tap_reason_3_btn_style2_border_color);
                        txtView.setTextColor(config.getOption2BtnTextColor());

                    } else {
                        btnView.setVisibility(View.GONE);
                    }
                    //config 3rd option
                    btnView = activity.findViewById(R.id.normeZoOption3Btn);
                    if (config.isShowOption3Btn()) {
                        btnView.setVisibility(View.VISIBLE);
                        txtView = (TextView) activity.findViewById(R.id.normeZoOption3BtnTxt);
                        txtView.setText(config.getOption3BtnText());
                        NormeZoUtils.setTextViewStyle(txtView, config.isOption3BtnTextIsBold());

                        NormeZoUtils.setBackgroundColor(btnView, config.getOption3BtnBGColor(), config.getSelectionBGColor(), R.color.tap_reason_3_btn_style2_border_color);
                        txtView.setTextColor(config.getOption3BtnTextColor());
                    } else {
                        btnView.setVisibility(View.GONE);
                    }
                    break;
                // Two-button style 1: the top icon is optional, but both option icons are always
                // loaded and both options always shown, since this style has no show flags for
                // them.
                case NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_1:
                    topImageView = (NormeZoNetworkImageView) activity.findViewById(R.id.normeZoHeaderTopImg);
                    if (config.isShowTopIcon()) {
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.loadUrl(config.getTopIconUrl(), config.getTopIconResourceId());
                    } else {
                        topImageView.setVisibility(View.GONE);
                    }
                    // set header title texts
                    txtView = (TextView) activity.findViewById(R.id.normeZoMainHeaderTxt);
                    txtView.setText(config.getMainTitle());
                    txtView.setTextColor(config.getMainTitleTextColor());

                    txtView = (TextView) activity.findViewById(R.id.normeZoSecondaryHeaderTxt);
                    txtView.setText(config.getSecondaryTitle());
                    txtView.setTextColor(config.getSecondaryTitleTextColor());

                    // Set the background colors
                    View layout = activity.findViewById(R.id.normeZoMainHeaderLayout);
                    ImageView separator = (ImageView) activity.findViewById(R.id.normeZoHeaderSeparaterImg);
                    NormeZoUtils.setBackgroundColor(layout, config.getHeaderBGColor());
                    // The separator image's drawable is recoloured with the header color so it
                    // matches the header background set just above.
                    NormeZoUtils.changeDrawableColor(separator.getDrawable(), config.getHeaderBGColor());

                    NormeZoUtils.setBackgroundColor(activity.findViewById(R.id.normeZoBodyLayout), config.getBodyBGColor());

                    TextView option1Txt = (TextView) activity.findViewById(R.id.normeZoOption1BtnTxt);
                    NormeZoNetworkImageView option1IconImg = (NormeZoNetworkImageView) activity.findViewById(R.id.normeZoOption1BtnIcn);
                    View option1BtnLayout = activity.findViewById(R.id.normeZoOption1BtnLayout);

                    option1Txt.setText(config.getOption1BtnText());
                    NormeZoUtils.setTextViewStyle(option1Txt, config.isOption1BtnTextIsBold());
                    NormeZoUtils.setBackgroundColor(option1BtnLayout, config.getOption1BtnBGColor(), config.getSelectionBGColor(), R.color.tap_reason_style2_border_color);
                    option1Txt.setTextColor(config.getOption1BtnTextColor());
                    option1IconImg.loadUrl(config.getOption1BtnUrl(), config.getOption1BtnResourceId());

                    TextView option2Txt = (TextView) activity.findViewById(R.id.normeZoOption2BtnTxt);
                    NormeZoNetworkImageView option2IconImg = (NormeZoNetworkImageView) activity.findViewById(R.id.normeZoOption2BtnIcn);
                    View option2BtnLayout = activity.findViewById(R.id.normeZoOption2BtnLayout);

                    // Option 2 gets the transparent system color as its base instead of a
                    // configured background, while option 1 above uses its configured color; both
                    // share the selection color and border.
                    NormeZoUtils.setBackgroundColor(option2BtnLayout, android.R.color.transparent, config.getSelectionBGColor(), R.color.tap_reason_style2_border_color);
                    option2Txt.setText(config.getOption2BtnText());
                    NormeZoUtils.setTextViewStyle(option2Txt, config.isOption2BtnTextIsBold());
                    option2Txt.setTextColor(config.getOption2BtnTextColor());
                    option2IconImg.loadUrl(config.getOption2BtnUrl(), config.getOption2BtnResourceId());

                    // The round separator between the options takes the header color and the body
                    // color, and its text is drawn in the body color.
                    NormeZoUtils.createRoundView(activity.findViewById(R.id.normeZoOptionsSeparatorLayout), config.getHeaderBGColor(), config.getBodyBGColor());
                    TextView roundViewTxt = (TextView) activity.findViewById(R.id.normeZoOptionsSeparatorTxt);
                    roundViewTxt.setText(config.getOptionsSeparatorText());
                    roundViewTxt.setTextColor(config.getBodyBGColor());
                    break;
                // Three-button style 2: the top icon is always made visible and loaded, ignoring
                // isShowTopIcon, and its wrapper is rounded with the header color.
                case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_2:
                    topImageView = (NormeZoNetworkImageView) activity.findViewById(R.id.normeZoHeaderTopImg);
                    topImageView.setVisibility(View.VISIBLE);
                    topImageView.loadUrl(config.getTopIconUrl(), config.getTopIconResourceId());

                    NormeZoUtils.createRoundView(activity.findViewById(R.id.normeZoTopImgWrapper), config.getHeaderBGColor(), 0);
                    NormeZoUtils.setBackgroundColor(activity.findViewById(R.id.normeZoBodyLayout), config.getBodyBGColor());

                    // set header title texts
                    txtView = (TextView) activity.findViewById(R.id.normeZoMainHeaderTxt);
                    txtView.setText(config.getMainTitle());
                    txtView.setTextColor(config.getMainTitleTextColor());

                    txtView = (TextView) activity.findViewById(R.id.normeZoSecondaryHeaderTxt);
                    txtView.setText(config.getSecondaryTitle());
                    txtView.setTextColor(config.getSecondaryTitleTextColor());

                    //config 1st option
                    txtView = (TextView) activity.findViewById(R.id.normeZoOption1BtnTxt);
                    txtView.setText(config.getOption1BtnText());
                    NormeZoUtils.setTextViewStyle(txtView, config.isOption1BtnTextIsBold());

                    // In this style each option's configured color goes on a separate color view,
                    // while the button itself gets a zero base color with only the selection color
                    // and border.
                    NormeZoUtils.setBackgroundColor(activity.findViewById(R.id.normeZoOption1ColorView), config.getOption1BtnBGColor(), config.getSelectionBGColor());
                    NormeZoUtils.setBackgroundColor(activity.findViewById(R.id.normeZoOption1Btn), 0, config.getSelectionBGColor(), R.color.tap_reason_3_btn_style2_border_color);
                    txtView.setTextColor(config.getOption1BtnTextColor());

                    imgView = (NormeZoNetworkImageView) activity.findViewById(R.id.normeZoOption1BtnIcn);
                    if (config.isOption1BtnTextShowIcon()) {
                        imgView.loadUrl(config.getOption1BtnUrl(), config.getOption1BtnResourceId());
                        imgView.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgView.getLayoutParams());
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        if (NormeZo.getConf().isRtl()) {
                            params.addRule(RelativeLayout.RIGHT_OF, R.id.normeZoOption1BtnTxt);
                        } else {
                            params.addRule(RelativeLayout.LEFT_OF, R.id.normeZoOption1BtnTxt);
                        }
                        imgView.setLayoutParams(params);
                    } else {
                        imgView.setVisibility(View.GONE);
                    }
                    //config 2nd option
                    btnView = activity.findViewById(R.id.normeZoOption2Btn);
                    if (config.isShowOption2Btn()) {
                        btnView.setVisibility(View.VISIBLE);

                        txtView = (TextView) activity.findViewById(R.id.normeZoOption2BtnTxt);
                        txtView.setText(config.getOption2BtnText());
                        NormeZoUtils.setTextViewStyle(txtView, config.isOption2BtnTextIsBold());
                        NormeZoUtils.setBackgroundColor(activity.findViewById(R.id.normeZoOption2ColorView), config.getOption2BtnBGColor(), config.getSelectionBGColor());

                        NormeZoUtils.setBackgroundColor(btnView, 0, config.getSelectionBGColor(), R.color.tap_reason_3_btn_style2_border_color);
                        txtView.setTextColor(config.getOption2BtnTextColor());

                    } else {
                        btnView.setVisibility(View.GONE);
                    }
                    //config 3rd option
                    btnView = activity.findViewById(R.id.normeZoOption3Btn);
                    if (config.isShowOption3Btn()) {
                        btnView.setVisibility(View.VISIBLE);
                        txtView = (TextView) activity.findViewById(R.id.normeZoOption3BtnTxt);
                        txtView.setText(config.getOption3BtnText());
                        NormeZoUtils.setTextViewStyle(txtView, config.isOption3BtnTextIsBold());

                        NormeZoUtils.setBackgroundColor(activity.findViewById(R.id.normeZoOption3ColorView), config.getOption3BtnBGColor(), config.getSelectionBGColor());
                        NormeZoUtils.setBackgroundColor(btnView, 0, config.getSelectionBGColor(), R.color.tap_reason_3_btn_style2_border_color);
                        txtView.setTextColor(config.getOption3BtnTextColor());
                    } else {
                        btnView.setVisibility(View.GONE);
                    }
                    break;
                // Two-button style 2: the top icon is loaded but its visibility is left as the
                // layout defines it, and both option buttons use a zero base color, so the
                // configured option background colors are not applied.
                case NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_2:
                    topImageView = (NormeZoNetworkImageView) activity.findViewById(R.id.normeZoHeaderTopImg);
                    topImageView.loadUrl(config.getTopIconUrl(), config.getTopIconResourceId());
                    // The rounded wrapper is drawn only for a non-zero header color; otherwise the
                    // wrapper keeps its layout background.
                    if (config.getHeaderBGColor() != 0) {
                        NormeZoUtils.createRoundView(activity.findViewById(R.id.normeZoTopImgWrapper), config.getHeaderBGColor(), 0);
                    }
                    // set header title texts
                    txtView = (TextView) activity.findViewById(R.id.normeZoMainHeaderTxt);
                    txtView.setText(config.getMainTitle());
                    txtView.setTextColor(config.getMainTitleTextColor());


                    txtView = (TextView) activity.findViewById(R.id.normeZoSecondaryHeaderTxt);
                    txtView.setText(config.getSecondaryTitle());
                    txtView.setTextColor(config.getSecondaryTitleTextColor());

                    // Set the background color
                    NormeZoUtils.setBackgroundColor(activity.findViewById(R.id.normeZoBodyLayout), config.getBodyBGColor());

                    option1Txt = (TextView) activity.findViewById(R.id.normeZoOption1BtnTxt);
                    option1IconImg = (NormeZoNetworkImageView) activity.findViewById(R.id.normeZoOption1BtnIcn);
                    option1BtnLayout = activity.findViewById(R.id.normeZoOption1BtnLayout);

                    option1Txt.setText(config.getOption1BtnText());
                    NormeZoUtils.setTextViewStyle(option1Txt, config.isOption1BtnTextIsBold());
                    NormeZoUtils.setBackgroundColor(option1BtnLayout, 0, config.getSelectionBGColor());
                    option1Txt.setTextColor(config.getOption1BtnTextColor());
                    option1IconImg.loadUrl(config.getOption1BtnUrl(), config.getOption1BtnResourceId());

                    option2Txt = (TextView) activity.findViewById(R.id.normeZoOption2BtnTxt);
                    option2IconImg = (NormeZoNetworkImageView) activity.findViewById(R.id.normeZoOption2BtnIcn);

                    NormeZoUtils.setBackgroundColor(activity.findViewById(R.id.normeZoOption2BtnLayout), 0, config.getSelectionBGColor());
                    option2Txt.setText(config.getOption2BtnText());
                    NormeZoUtils.setTextViewStyle(option2Txt, config.isOption2BtnTextIsBold());
                    option2Txt.setTextColor(config.getOption2BtnTextColor());
                    option2IconImg.loadUrl(config.getOption2BtnUrl(), config.getOption2BtnResourceId());
                    break;
                default:
                    break;
            }
        } catch (Exception exp) {
            Log.e("NormeZo", "Error configuring page", exp);
        }
    }

    /**
     * This class only stores and returns the mode; the factory passes it to the share page only.
     */
    public NormeZoPageMode getPageMode() {
        return pageMode;
    }

    /**
     * Lets a subclass move to another phase after construction; nothing in this class reacts to
     * the change.
     */
    protected void setPageMode(NormeZoPageMode pageMode) {
        this.pageMode = pageMode;
    }
}
