/*
 * Holds the resolved text, colors, flags and drawable sources for one page, filled by a caller
 * through its setters and then read back through plain getters. The conf-backed setters each take
 * a NormeZoPageConf, a resource id and a Context: strings count as unset when empty, colors count
 * as unset when 0, and drawable setters keep both a URL and a resource id. Boolean flags come only
 * from plain setters and never from the conf. Setters are independent of one another, but each
 * call replaces the earlier value. The watermark check is read live from the global NormeZo
 * configuration rather than stored here.
 */
package com.normezo.view.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoConfiguration;

/**
 * Resolved styling for one page. Each conf-backed setter prefers the value from NormeZoPageConf
 * and falls back to the given resource. Until a setter runs, its getter returns 0, null or the
 * field default shown below.
 */
final class NormeZoStyledPageConfiguration {

    /**
     * Flag fields are set only through the plain boolean setters, so each keeps the default
     * written here until a caller overrides it.
     */
    private boolean showTopIcon = true;
    private String mainTitle;
    /**
     * Color fields hold packed ARGB ints, and 0 also means "not chosen" in the conf. A conf color
     * of 0, which is fully transparent black, therefore can never win over the resource color.
     */
    private int mainTitleTextColor = 0;
    private String secondaryTitle;
    private int secondaryTitleTextColor = 0;
    private int headerBGColor = 0;
    private int selectionBGColor = 0;
    private int bodyBGColor = 0;
    private String optionsSeparatorText;
    private int defaultTextColor = 0;
    private String option1BtnText;
    private boolean option1BtnTextIsBold = true;
    private boolean option1BtnTextShowIcon = true;
    private int option1BtnTextColor = 0;
    private int option1BtnBGColor = 0;
    private String option1BtnUrl;
    /**
     * The drawable resource id is stored next to the URL field so a caller can show the URL image
     * when one exists and fall back to this resource otherwise.
     */
    private int option1BtnResourceId;
    private String option2BtnText;
    private boolean option2BtnTextIsBold = false;
    private boolean showOption2Btn = true;
    private int option2BtnTextColor = 0;
    private int option2BtnBGColor = 0;
    private String option2BtnUrl;
    private int option2BtnResourceId;
    private String option3BtnText;
    private boolean option3BtnTextIsBold = false;
    private boolean showOption3Btn = true;
    private int option3BtnTextColor = 0;
    private int option3BtnBGColor = 0;
    private String topIconUrl;
    private int topIconResourceId;

    final boolean isShowTopIcon() {
        return showTopIcon;
    }

    final void setShowTopIcon(boolean showTopIcon) {
        this.showTopIcon = showTopIcon;
    }

    final int getTopIconResourceId() {
        return topIconResourceId;
    }

    final String getTopIconUrl() {
        return topIconUrl;
    }

    /**
     * Stores the URL only when the conf gives a non-empty one, so getTopIconUrl returns either
     * null or a non-empty string. The resource id is always stored, whatever the URL.
     */
    final void setTopIconDrawable(NormeZoConfiguration.NormeZoPageConf conf, int topIconResourceId, Context context) {
        if (!TextUtils.isEmpty(conf.getTopIconDrawableUrl())) {
            this.topIconUrl = conf.getTopIconDrawableUrl();
        } else {
            // Assigning null here also clears a URL left by an earlier call whose conf did have
            // one.
            this.topIconUrl = null;
        }
        this.topIconResourceId = topIconResourceId;
    }

    final String getMainTitle() {
        return mainTitle;
    }

    /**
     * The lint suppression covers toUpperCase() below, which uses the device's default locale; in
     * a Turkish locale, for example, "i" becomes a dotted capital I.
     */
    @SuppressLint("DefaultLocale")
    final void setMainTitle(NormeZoConfiguration.NormeZoPageConf conf, int mainTitleResourceId, Context context, boolean capitalizeMainTitle) {
        if (TextUtils.isEmpty(conf.getMainTitle())) {
            // The resource string is used as a format with the global app name as its only
            // argument. For example, a resource "Rate %1$s" with app name "Foo" gives "Rate Foo".
            this.mainTitle = context.getString(mainTitleResourceId, NormeZo.getConf().getAppName());
        } else {
            this.mainTitle = conf.getMainTitle();
        }
        // Upper-casing runs after the source is chosen, so it applies to conf titles and resource
        // titles alike.
        if (capitalizeMainTitle) {
            this.mainTitle = this.mainTitle.toUpperCase();
        }
    }

    final int getMainTitleTextColor() {
        return mainTitleTextColor;
    }

    final void setMainTitleTextColor(NormeZoConfiguration.NormeZoPageConf conf, int mainTitleTextColorResourceId, Context context) {
        // Same pattern for every color setter: a conf value of 0 falls back to the resource color,
        // and any other value is copied as is.
        if (conf.getMainTitleTextColor() == 0) {
            this.mainTitleTextColor = context.getResources().getColor(mainTitleTextColorResourceId);
        } else {
            this.mainTitleTextColor = conf.getMainTitleTextColor();
        }
    }

    final String getSecondaryTitle() {
        return secondaryTitle;
    }

    /**
     * The parameter order here (conf, context, resource id) differs from the color setters (conf,
     * resource id, context), so check argument positions when editing calls.
     */
    final void setSecondaryTitle(NormeZoConfiguration.NormeZoPageConf conf, Context context, int secondaryTitleResourceId) {
        if (TextUtils.isEmpty(conf.getSecondaryTitle())) {
            // Formats with the app name like the main title, but there is no capitalization
            // option.
            this.secondaryTitle = context.getString(secondaryTitleResourceId, NormeZo.getConf().getAppName());
        } else {
            this.secondaryTitle = conf.getSecondaryTitle();
        }
    }

    final int getSecondaryTitleTextColor() {
        return secondaryTitleTextColor;
    }

    final void setSecondaryTitleTextColor(NormeZoConfiguration.NormeZoPageConf conf, int secondaryTitleTextColorResourceId, Context context) {
        if (conf.getSecondaryTitleTextColor() == 0) {
            this.secondaryTitleTextColor = context.getResources().getColor(secondaryTitleTextColorResourceId);
        } else {
            this.secondaryTitleTextColor = conf.getSecondaryTitleTextColor();
        }
    }

    final int getHeaderBGColor() {
        return headerBGColor;
    }

    final void setHeaderBGColor(NormeZoConfiguration.NormeZoPageConf conf, int headerBGColorResourceId, Context context) {
        if (conf.getHeaderBGColor() == 0) {
            this.headerBGColor = context.getResources().getColor(headerBGColorResourceId);
        } else {
            this.headerBGColor = conf.getHeaderBGColor();
        }
    }

    final int getSelectionBGColor() {
        return selectionBGColor;
    }

    final void setSelectionBGColor(NormeZoConfiguration.NormeZoPageConf conf, int selectionBGColorResourceId, Context context) {
        if (conf.getSelectionBGColor() == 0) {
            this.selectionBGColor = context.getResources().getColor(selectionBGColorResourceId);
        } else {
            this.selectionBGColor = conf.getSelectionBGColor();
        }
    }

    final int getBodyBGColor() {
        return bodyBGColor;
    }

    final void setBodyBGColor(NormeZoConfiguration.NormeZoPageConf conf, int bodyBGColorResourceId, Context context) {
        if (conf.getBodyBGColor() == 0) {
            this.bodyBGColor = context.getResources().getColor(bodyBGColorResourceId);
        } else {
            this.bodyBGColor = conf.getBodyBGColor();
        }
    }

    final String getOptionsSeparatorText() { return optionsSeparatorText; }

    /**
     * Unlike the titles, the separator resource gets no format arguments, so any placeholder in it
     * stays as literal text.
     */
    final void setOptionsSeparatorText(NormeZoConfiguration.NormeZoPageConf conf, Context context, int optionsSeparatorTextResourceId) {
        if (TextUtils.isEmpty(conf.getOptionsSeparatorText())) {
            this.optionsSeparatorText = context.getString(optionsSeparatorTextResourceId);
        } else {
            this.optionsSeparatorText = conf.getOptionsSeparatorText();
        }
    }

    final int getDefaultTextColor() {
        return defaultTextColor;
    }

    final void setDefaultTextColor(NormeZoConfiguration.NormeZoPageConf conf, int optionDefaultTextColorResourceId, Context context) {
        if (conf.getDefaultTextColor() == 0) {
            this.defaultTextColor = context.getResources().getColor(optionDefaultTextColorResourceId);
        } else {
            this.defaultTextColor = conf.getDefaultTextColor();
        }
    }

    final String getOption1BtnText() {
        return option1BtnText;
    }

    /**
     * The button text resource is read without format arguments.
     */
    final void setOption1BtnText(NormeZoConfiguration.NormeZoPageConf conf, Context context, int option1BtnTextResourceId) {
        if (TextUtils.isEmpty(conf.getOption1BtnText())) {
            this.option1BtnText = context.getString(option1BtnTextResourceId);
        } else {
            this.option1BtnText = conf.getOption1BtnText();
        }
    }

    /**
     * Button 1 text defaults to bold, while buttons 2 and 3 default to regular weight.
     */
    final boolean isOption1BtnTextIsBold() {
        return option1BtnTextIsBold;
    }

    final void setOption1BtnTextIsBold(boolean option1BtnTextIsBold) {
        this.option1BtnTextIsBold = option1BtnTextIsBold;
    }

    /**
     * Defaults to true; there is no conf lookup for this flag.
     */
    final boolean isOption1BtnTextShowIcon() {
        return option1BtnTextShowIcon;
    }

    final void setOption1BtnTextShowIcon(boolean option1BtnTextShowIcon) {
        this.option1BtnTextShowIcon = option1BtnTextShowIcon;
    }

    final int getOption1BtnTextColor() {
        return option1BtnTextColor;
    }

    final void setOption1BtnTextColor(NormeZoConfiguration.NormeZoPageConf conf, int option1BtnTextColorResourceId, Context context) {
        if (conf.getOption1BtnTextColor() == 0) {
            this.option1BtnTextColor = context.getResources().getColor(option1BtnTextColorResourceId);
        } else {
            this.option1BtnTextColor = conf.getOption1BtnTextColor();
        }
    }

    final int getOption1BtnBGColor() {
        return option1BtnBGColor;
    }

    final void setOption1BtnBGColor(NormeZoConfiguration.NormeZoPageConf conf, int option1BtnBGColorResourceId, Context context) {
        if (conf.getOption1BtnBGColor() == 0) {
            this.option1BtnBGColor = context.getResources().getColor(option1BtnBGColorResourceId);
        } else {
            this.option1BtnBGColor = conf.getOption1BtnBGColor();
        }
    }

    final int getOption1BtnResourceId() {
        return option1BtnResourceId;
    }

    final String getOption1BtnUrl() {
        return option1BtnUrl;
    }


    /**
     * Works the same way as setTopIconDrawable: an empty conf URL becomes null, and the resource
     * id is stored in every case.
     */
    final void setOption1BtnDrawable(NormeZoConfiguration.NormeZoPageConf conf, int option1BtnResourceId, Context context) {
        if (!TextUtils.isEmpty(conf.getOption1BtnDrawableUrl())) {
            this.option1BtnUrl = conf.getOption1BtnDrawableUrl();
        } else {
            this.option1BtnUrl = null;
        }
        this.option1BtnResourceId = option1BtnResourceId;
    }

    final String getOption2BtnText() {
        return option2BtnText;
    }

    final void setOption2BtnText(NormeZoConfiguration.NormeZoPageConf conf, Context context, int option2BtnTextResourceId) {
        if (TextUtils.isEmpty(conf.getOption2BtnText())) {
            this.option2BtnText = context.getString(option2BtnTextResourceId);
        } else {
            this.option2BtnText = conf.getOption2BtnText();
        }
    }

    final boolean isOption2BtnTextIsBold() {
        return option2BtnTextIsBold;
    }

    final void setOption2BtnTextIsBold(boolean option2BtnTextIsBold) {
        this.option2BtnTextIsBold = option2BtnTextIsBold;
    }

    /**
     * Defaults to true, so button 2 counts as shown unless setShowOption2Btn(false) is called.
     */
    final boolean isShowOption2Btn() {
        return showOption2Btn;
    }

    final void setShowOption2Btn(boolean showOption2Btn) {
        this.showOption2Btn = showOption2Btn;
    }

    final int getOption2BtnTextColor() {
        return option2BtnTextColor;
    }

    final void setOption2BtnTextColor(NormeZoConfiguration.NormeZoPageConf conf, int option2BtnTextColorResourceId, Context context) {
        if (conf.getOption2BtnTextColor() == 0) {
            this.option2BtnTextColor = context.getResources().getColor(option2BtnTextColorResourceId);
        } else {
            this.option2BtnTextColor = conf.getOption2BtnTextColor();
        }
    }

    final int getOption2BtnBGColor() {
        return option2BtnBGColor;
    }

    final void setOption2BtnBGColor(NormeZoConfiguration.NormeZoPageConf conf, int option2BtnBGColorResourceId, Context context) {
        if (conf.getOption2BtnBGColor() == 0) {
            this.option2BtnBGColor = context.getResources().getColor(option2BtnBGColorResourceId);
        } else {
            this.option2BtnBGColor = conf.getOption2BtnBGColor();
        }
    }

    final int getOption2BtnResourceId() {
        return option2BtnResourceId;
    }

    final String getOption2BtnUrl() {
        return option2BtnUrl;
    }

    /**
     * The same URL-or-null plus resource-id rule as for button 1.
     */
    final void setOption2BtnDrawable(NormeZoConfiguration.NormeZoPageConf conf, int option2BtnResourceId, Context context) {
        if (!TextUtils.isEmpty(conf.getOption2BtnDrawableUrl())) {
            this.option2BtnUrl = conf.getOption2BtnDrawableUrl();
        } else {
            this.option2BtnUrl = null;
        }
        this.option2BtnResourceId = option2BtnResourceId;
    }

    final String getOption3BtnText() {
        return option3BtnText;
    }

    final void setOption3BtnText(NormeZoConfiguration.NormeZoPageConf conf, Context context, int option3BtnTextResourceId) {
        if (TextUtils.isEmpty(conf.getOption3BtnText())) {
            this.option3BtnText = context.getString(option3BtnTextResourceId);
        } else {
            this.option3BtnText = conf.getOption3BtnText();
        }
    }

    final boolean isOption3BtnTextIsBold() {
        return option3BtnTextIsBold;
    }

    final void setOption3BtnTextIsBold(boolean option3BtnTextIsBold) {
        this.option3BtnTextIsBold = option3BtnTextIsBold;
    }

    /**
     * Button 3 has text, colors and a visibility flag but no drawable fields.
     */
    final boolean isShowOption3Btn() {
        return showOption3Btn;
    }

    final void setShowOption3Btn(boolean showOption3Btn) {
        this.showOption3Btn = showOption3Btn;
    }

    final int getOption3BtnTextColor() {
        return option3BtnTextColor;
    }

    final void setOption3BtnTextColor(NormeZoConfiguration.NormeZoPageConf conf, int option3BtnTextColorResourceId, Context context) {
        if (conf.getOption3BtnTextColor() == 0) {
            this.option3BtnTextColor = context.getResources().getColor(option3BtnTextColorResourceId);
        } else {
            this.option3BtnTextColor = conf.getOption3BtnTextColor();
        }
    }

    final int getOption3BtnBGColor() {
        return option3BtnBGColor;
    }

    final void setOption3BtnBGColor(NormeZoConfiguration.NormeZoPageConf conf, int option3BtnBGColorResourceId, Context context) {
        if (conf.getOption3BtnBGColor() == 0) {
            this.option3BtnBGColor = context.getResources().getColor(option3BtnBGColorResourceId);
        } else {
            this.option3BtnBGColor = conf.getOption3BtnBGColor();
        }
    }

    /**
     * Reads the global configuration on every call, so the result follows later changes to that
     * configuration.
     */
    final boolean shouldShowPoweredByWatermark() {
        return NormeZo.getConf().isUseLogoWatermark();
    }
}
