/*
 * A LinearLayout that renders one rule action as page content for the second-phase dialog. The
 * constructor that takes a configuration passes it to onCreateView. onCreateView stores it, picks
 * one of three style layouts from its style id, inflates that layout into this view, and fills in
 * the title, message, app icon and the colors, images and rating the style uses. The XML and
 * context-only constructors pass no configuration, so they leave the view empty. In edit mode
 * nothing is built and the stored configuration stays null; getRuleActionConfiguration returns
 * whatever was stored.
 */
package com.normezo.view.secondphase;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normezo.R;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoNetworkImageView;
import com.normezo.sdk.NormeZoRuleActionConfiguration;
import com.normezo.view.util.NormeZoUtils;

public class NormeZoSecondPhaseRuleActionStylePageLayout extends LinearLayout {

    /**
     * Maps the numeric style id from a configuration to the layout resource inflated for it.
     */
    private enum SecondPhaseStyle{

        RULE_ACTION_STYLE_1(1, R.layout.tap_reason_second_phase_rule_action_style_1),
        RULE_ACTION_STYLE_2(2, R.layout.tap_reason_second_phase_rule_action_style_2),
        RULE_ACTION_STYLE_3(3, R.layout.tap_reason_second_phase_rule_action_style_3);

        private int id;
        private int layoutId;

        SecondPhaseStyle(int id, int layoutId){
            this.id = id;
            this.layoutId = layoutId;
        }

        /**
         * Any id other than 1, 2 or 3 falls back to style 1; for example, 0 or 7 gives
         * RULE_ACTION_STYLE_1.
         */
        static SecondPhaseStyle getById(int id){
            SecondPhaseStyle retVal = RULE_ACTION_STYLE_1;

            if(id == RULE_ACTION_STYLE_1.id){
                retVal = RULE_ACTION_STYLE_1;
            } else if(id == RULE_ACTION_STYLE_2.id){
                retVal = RULE_ACTION_STYLE_2;
            }  else if(id == RULE_ACTION_STYLE_3.id){
                retVal = RULE_ACTION_STYLE_3;
            }

            return retVal;
        }
    }

    /**
     * Read by the adapter's close and action handlers; null when the view was built without a
     * configuration or in edit mode.
     */
    private NormeZoRuleActionConfiguration ruleActionConfiguration;

    /**
     * The XML constructor: attributes go to the superclass only, and no configuration is
     * available, so the view stays empty.
     */
    public NormeZoSecondPhaseRuleActionStylePageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            onCreateView(context, null);
        }
    }

    public NormeZoSecondPhaseRuleActionStylePageLayout(Context context) {
        super(context);
        if (!isInEditMode()) {
            onCreateView(context, null);
        }
    }

    /**
     * The only constructor that produces styled content; this is how the adapter's page views get
     * their configuration.
     */
    public NormeZoSecondPhaseRuleActionStylePageLayout(Context context, NormeZoRuleActionConfiguration ruleActionConfiguration) {
        super(context);
        if (!isInEditMode()) {
            onCreateView(context, ruleActionConfiguration);
        }
    }

    /**
     * Returns the view that holds the inflated style, or this when there is no configuration; the
     * constructors ignore the return value.
     */
    private View onCreateView(Context context, NormeZoRuleActionConfiguration normeZoRuleActionConfiguration) {

        // Assigned before the null check, so the field always matches the argument, including
        // null.
        this.ruleActionConfiguration = normeZoRuleActionConfiguration;
        if (normeZoRuleActionConfiguration == null) {
            return this;
        }

        SecondPhaseStyle secondPhaseStyle = SecondPhaseStyle.getById(normeZoRuleActionConfiguration.getStyleId());

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns the root, so secondPhaseStyledView is this
        // layout and later lookups search the inflated children.
        View secondPhaseStyledView = inflater.inflate(secondPhaseStyle.layoutId, this, true);

        // Each of the three style layouts must provide the title, message, app icon and container
        // ids looked up outside the style branches, or those views are null.
        TextView normeZoSecondPhaseRuleActionTopTitle = (TextView) secondPhaseStyledView.findViewById(R.id.normeZoSecondPhaseRuleActionTopTitle);

        // The title text color is set the same way for every style; 0 means unset and falls back
        // to a shared resource.
        if(normeZoRuleActionConfiguration.getTitleTextColor() == 0){
            normeZoSecondPhaseRuleActionTopTitle.setTextColor(getResources().getColor(
                    R.color.tap_reason_second_phase_rule_action_style_title_text_color));
        } else {
            normeZoSecondPhaseRuleActionTopTitle.setTextColor(normeZoRuleActionConfiguration.getTitleTextColor());
        }

        TextView normeZoSecondPhaseRuleActionMsgToShareText = (TextView) secondPhaseStyledView.findViewById(R.id.normeZoSecondPhaseRuleActionMsgToShareText);
        // The message text is applied for every style; only its color varies by style below.
        normeZoSecondPhaseRuleActionMsgToShareText.setText(normeZoRuleActionConfiguration.getFinalMsgToShare());

        ImageView normeZoSecondPhaseRuleActionAppDataAppIconImage = (ImageView) secondPhaseStyledView.findViewById(R.id.normeZoSecondPhaseRuleActionAppDataAppIconImage);
        normeZoSecondPhaseRuleActionAppDataAppIconImage.setImageDrawable(NormeZoUtils.getAppIcon(context));

        View normeZoSecondPhaseRuleActionContainer = (View) secondPhaseStyledView.findViewById(R.id.normeZoSecondPhaseRuleActionContainer);

        // The silver-grey color is passed to the container's rounded-corner drawing in styles 1
        // and 2.
        int defaultBorderColor = getResources().getColor(R.color.tap_reason_silver_grey);

        if(secondPhaseStyle.equals(SecondPhaseStyle.RULE_ACTION_STYLE_1)){

            final String titleTxt = normeZoRuleActionConfiguration.getTitleText();
            // Each style uses its own default title string when the configured title is empty.
            normeZoSecondPhaseRuleActionTopTitle.setText(TextUtils.isEmpty(titleTxt) ? context.getString(R.string.tap_reason_second_phase_style_1_secondary_title_text) : titleTxt);

            int normeZoSecondPhaseRuleActionMsgToShareTextColor = normeZoRuleActionConfiguration.getMsgTextColor();
            if(normeZoSecondPhaseRuleActionMsgToShareTextColor == 0){
                normeZoSecondPhaseRuleActionMsgToShareTextColor = getResources().getColor(R.color.tap_reason_second_phase_rule_action_style_1_msg_text_color);
            }
            normeZoSecondPhaseRuleActionMsgToShareText.setTextColor(normeZoSecondPhaseRuleActionMsgToShareTextColor);

            int bgColor = normeZoRuleActionConfiguration.getBackgroundColor();
            if(bgColor == 0){
                bgColor = getResources().getColor(R.color.tap_reason_second_phase_rule_action_style_1_bg_color);
            }

            // Style 1 draws the container with the resolved background and the silver-grey color,
            // passing radius 5f and 1 as the last two arguments.
            NormeZoUtils.createBorderWithRoundedCorners(normeZoSecondPhaseRuleActionContainer,
                    bgColor,
                    defaultBorderColor,
                    5f,
                    1);

            TextView normeZoSecondPhaseRuleActionAppNameTextView = (TextView) secondPhaseStyledView.findViewById(R.id.normeZoSecondPhaseRuleActionAppNameTextView);
            // The app name comes from the global NormeZo configuration, not from this rule action.
            normeZoSecondPhaseRuleActionAppNameTextView.setText(NormeZo.getConf().getAppName());

            // One resolved color is used for the app name, the store label and the rating text, so
            // they always match.
            int normeZoSecondPhaseRuleActionAppDataTextColor = normeZoRuleActionConfiguration.getAppDataTextColor();

            if(normeZoSecondPhaseRuleActionAppDataTextColor == 0){
                normeZoSecondPhaseRuleActionAppDataTextColor = context.getResources().getColor(R.color.tap_reason_second_phase_rule_action_style_1_app_data_text_color);
            }

            normeZoSecondPhaseRuleActionAppNameTextView.setTextColor(normeZoSecondPhaseRuleActionAppDataTextColor);

            TextView normeZoSecondPhaseRuleActionAppStoreTextView = (TextView) secondPhaseStyledView.findViewById(R.id.normeZoSecondPhaseRuleActionAppStoreTextView);
            normeZoSecondPhaseRuleActionAppStoreTextView.setTextColor(normeZoSecondPhaseRuleActionAppDataTextColor);

            NormeZoRatingView normeZoSecondPhaseRuleActionRatingView = (NormeZoRatingView) secondPhaseStyledView.findViewById(R.id.normeZoSecondPhaseRuleActionRatingView);

            // Zero stars hides the rating entirely (GONE, taking up no space); any other value
            // shows black stars with that rating and the configuration's rating count.
            if(normeZoRuleActionConfiguration.getNumOfRatingStars() == 0){
                normeZoSecondPhaseRuleActionRatingView.setVisibility(View.GONE);
            } else {
                normeZoSecondPhaseRuleActionRatingView.setVisibility(View.VISIBLE);
                normeZoSecondPhaseRuleActionRatingView.setTextColor(normeZoSecondPhaseRuleActionAppDataTextColor);
                normeZoSecondPhaseRuleActionRatingView.setRatingStarColor(NormeZoRatingView.NormeZoRatingViewType.BLACK);
                normeZoSecondPhaseRuleActionRatingView.setRating(normeZoRuleActionConfiguration.getNumOfRatingStars());
                normeZoSecondPhaseRuleActionRatingView.setNumberOfRates(normeZoRuleActionConfiguration.getRatingCount());
            }

        } else if(secondPhaseStyle.equals(SecondPhaseStyle.RULE_ACTION_STYLE_2)){

            final String titleTxt = normeZoRuleActionConfiguration.getTitleText();
            normeZoSecondPhaseRuleActionTopTitle.setText(TextUtils.isEmpty(titleTxt) ? context.getString(R.string.tap_reason_second_phase_style_2_secondary_title_text) : titleTxt);

            int normeZoSecondPhaseRuleActionMsgToShareTextColor = normeZoRuleActionConfiguration.getMsgTextColor();
            if(normeZoSecondPhaseRuleActionMsgToShareTextColor == 0){
                normeZoSecondPhaseRuleActionMsgToShareTextColor = context.getResources().getColor(R.color.tap_reason_second_phase_rule_action_style_2_msg_text_color);
            }
            normeZoSecondPhaseRuleActionMsgToShareText.setTextColor(normeZoSecondPhaseRuleActionMsgToShareTextColor);

            int bgColor = normeZoRuleActionConfiguration.getBackgroundColor();
            if(bgColor == 0){
                bgColor = context.getResources().getColor(R.color.tap_reason_second_phase_rule_action_style_2_bg_color);
            }

            NormeZoUtils.createBorderWithRoundedCorners(normeZoSecondPhaseRuleActionContainer,
                    bgColor,
                    defaultBorderColor,
                    5f,
                    1);

            // Style 2 shows an image instead of the app-name and rating views.
            NormeZoNetworkImageView normeZoSecondPhaseRuleActionStyle2ImgToShare = (NormeZoNetworkImageView) secondPhaseStyledView.findViewById(R.id.normeZoSecondPhaseRuleActionStyle2ImgToShare);
            final String msgToShareImgUrl = normeZoRuleActionConfiguration.getMessageVersionImageUrl();

            // With an empty URL, nothing is loaded and a transparent rounded background is set
            // instead; otherwise the URL is loaded with tap_reason_9 as the second argument.
            if(TextUtils.isEmpty(msgToShareImgUrl)){
                normeZoSecondPhaseRuleActionStyle2ImgToShare.setBackgroundResource(R.drawable.tap_reason_transparent_background_with_round_corners);
            } else {
                normeZoSecondPhaseRuleActionStyle2ImgToShare.loadUrl(msgToShareImgUrl, R.drawable.tap_reason_9);
            }

            // The app-icon image gets the green color with bgColor as its second color, using
            // radius 5f and 30 as the last argument; only style 2 does this.
            NormeZoUtils.createBorderWithRoundedCorners(normeZoSecondPhaseRuleActionAppDataAppIconImage,
                    getResources().getColor(R.color.tap_reason_green),
                    bgColor,
                    5f,
                    30);

        } else if(secondPhaseStyle.equals(SecondPhaseStyle.RULE_ACTION_STYLE_3)) {

            final String titleTxt = normeZoRuleActionConfiguration.getTitleText();
            normeZoSecondPhaseRuleActionTopTitle.setText(TextUtils.isEmpty(titleTxt) ? context.getString(R.string.tap_reason_second_phase_style_3_secondary_title_text) : titleTxt);

            TextView normeZoSecondPhaseRuleActionAppNameTextView = (TextView) secondPhaseStyledView.findViewById(R.id.normeZoSecondPhaseRuleActionAppNameTextView);
            // The app name comes from the global NormeZo configuration, not the rule action.
            normeZoSecondPhaseRuleActionAppNameTextView.setText(NormeZo.getConf().getAppName());

            // Style 3 handles its app data like style 1, but uses its own default color resources
            // and white rating stars.
            int normeZoSecondPhaseRuleActionAppDataTextColor = normeZoRuleActionConfiguration.getAppDataTextColor();

            if(normeZoSecondPhaseRuleActionAppDataTextColor == 0){
                normeZoSecondPhaseRuleActionAppDataTextColor = context.getResources().getColor(R.color.tap_reason_second_phase_rule_action_style_3_app_data_text_color);
            }

            normeZoSecondPhaseRuleActionAppNameTextView.setTextColor(normeZoSecondPhaseRuleActionAppDataTextColor);

            TextView normeZoSecondPhaseRuleActionAppStoreTextView = (TextView) secondPhaseStyledView.findViewById(R.id.normeZoSecondPhaseRuleActionAppStoreTextView);
            normeZoSecondPhaseRuleActionAppStoreTextView.setTextColor(normeZoSecondPhaseRuleActionAppDataTextColor);

            NormeZoRatingView normeZoSecondPhaseRuleActionRatingView = (NormeZoRatingView) secondPhaseStyledView.findViewById(R.id.normeZoSecondPhaseRuleActionRatingView);

            if(normeZoRuleActionConfiguration.getNumOfRatingStars() == 0){
                normeZoSecondPhaseRuleActionRatingView.setVisibility(View.GONE);
            } else {
                normeZoSecondPhaseRuleActionRatingView.setVisibility(View.VISIBLE);
                normeZoSecondPhaseRuleActionRatingView.setTextColor(normeZoSecondPhaseRuleActionAppDataTextColor);
                normeZoSecondPhaseRuleActionRatingView.setRatingStarColor(NormeZoRatingView.NormeZoRatingViewType.WHITE);
                normeZoSecondPhaseRuleActionRatingView.setRating(normeZoRuleActionConfiguration.getNumOfRatingStars());
                normeZoSecondPhaseRuleActionRatingView.setNumberOfRates(normeZoRuleActionConfiguration.getRatingCount());
            }

            int bgColor = normeZoRuleActionConfiguration.getBackgroundColor();
            if(bgColor == 0){
                bgColor = context.getResources().getColor(R.color.tap_reason_second_phase_rule_action_style_3_bg_color);
            }

            // Unlike styles 1 and 2, style 3 sets a plain background color with no rounded border
            // drawing.
            normeZoSecondPhaseRuleActionContainer.setBackgroundColor(bgColor);

            NormeZoNetworkImageView normeZoSecondPhaseRuleActionStyle3ImgToShare = (NormeZoNetworkImageView) secondPhaseStyledView.findViewById(R.id.normeZoSecondPhaseRuleActionStyle3ImgToShare);
            final String msgToShareImgUrl = normeZoRuleActionConfiguration.getMessageVersionImageUrl();

            // Same empty-URL rule as style 2, applied to the style-3 image view.
            if(TextUtils.isEmpty(msgToShareImgUrl)){
                normeZoSecondPhaseRuleActionStyle3ImgToShare.setBackgroundResource(R.drawable.tap_reason_transparent_background_with_round_corners);
            } else {
                normeZoSecondPhaseRuleActionStyle3ImgToShare.loadUrl(msgToShareImgUrl, R.drawable.tap_reason_9);
            }

        }

        return secondPhaseStyledView;
    }

    /**
     * Returns null when the view was built without a configuration or in edit mode, and the
     * adapter passes that value straight to its listener.
     */
    public NormeZoRuleActionConfiguration getRuleActionConfiguration() {
        return ruleActionConfiguration;
    }
}
