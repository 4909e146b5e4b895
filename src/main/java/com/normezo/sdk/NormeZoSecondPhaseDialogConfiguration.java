package com.normezo.sdk;

import org.json.JSONObject;

/**
 * Configuration of the dialog shown after the first one. parse() produces it from its own JSON
 * object, whose single-letter keys are separate from those in NormeZoRuleActionConfiguration:
 * for example, "A" is the channel type here but the style id there.
 */
public class NormeZoSecondPhaseDialogConfiguration {
    /**
     * Id of the ui template for the dialog
     */
    private int id;


    /**
     * Channel type of the new dialog.<br/>
     * One of {@linkplain NormeZoAdvancedListener.NormeZoEventTypes}.
     */
    private NormeZoAdvancedListener.NormeZoEventTypes channelType;


    /**
     * File name of the icon on the top of the dialog.
     */
    private byte[] topIconName;


    /**
     * Text to display on the Top Header on the dialog
     */
    private byte[] topHeaderText;


    /**
     * Colour (in int format) of the dialog's Top Header
     */
    private int topHeaderColor;


    /**
     * Colour (in int format) of the dialogs footer section
     */
    private int footerColor;


    /**
     * Text to display on the action button
     */
    private byte[] actionBtnText;


    /**
     * Colour (in int format) of the action button's text
     */
    private int actionBtnTextColor;


    /**
     * Colour (in int format) of the action button's background
     */
    private int actionBtnColor;


    /**
     * Colour (in int format) of the dialog's background
     */
    private int bgColor;


    /**
     * Colour (in int format) of the Top Header Text on the dialog's Top Header
     */
    private int topHeaderTextColor;


    /**
     * To signal json key for the ID of this
     */
    private static final String ID = "id";
    /**
     * To signal json key for the Channel Type of the new dialog
     */
    private static final String CHANNEL_TYPE = "A";
    /**
     * To signal json key for the file name of the icon on the top of
     * the dialog
     */
    private static final String TOP_ICON_NAME = "B";
    /**
     * To signal json key for the Text to display on the Top Header on the dialog
     */
    private static final String TOP_HEADER_TEXT = "C";
    /**
     * To signal json key for the Colour (in int format) of the dialog's Top Header
     */
    private static final String TOP_HEADER_COLOR = "D";
    /**
     * To signal json key for the
     * Colour (in int format) of the dialogs footer section
     */
    private static final String FOOTER_COLOR = "E";
    /**
     * To signal json key for the Text to display on the action button
     */
    private static final String ACTION_BTN_TEXT = "F";
    /**
     * To signal json key for the Colour (in int format) of the action button's text
     */
    private static final String ACTION_BTN_TEXT_COLOR = "G";
    /**
     * To signal json key for the Colour (in int format) of the action button's background
     */
    private static final String ACTION_BTN_COLOR = "H";
    /**
     * To signal json key for the Colour (in int format) of the dialog's background
     */
    private static final String BG_COLOR = "I";
    /**
     * To signal json key for the Colour (in int format) of the Top Header Text on the dialog's Top Header
     */
    private static final String TOP_HEADER_TEXT_COLOR = "J";


    /**
     * @param jsonObject
     *            JSONObject to parse
     * @return new object that corresponds to the JSONObject string
     */
    static NormeZoSecondPhaseDialogConfiguration parse(final JSONObject jsonObject) {
        // Null is returned for null input, for an invalid channel type, and for any Throwable
        // while reading. A non-null result always has a channel type that passed isValidType.
        NormeZoSecondPhaseDialogConfiguration result = null;

        try {
            if (jsonObject == null) {
                return null;
            }

            // A missing "A" key reads as 0, and isValidType alone decides whether that is
            // accepted.
            final int channelTypeInt = jsonObject.optInt(CHANNEL_TYPE);
            if (!NormeZoAdvancedListener.NormeZoEventTypes.isValidType(channelTypeInt)) {
                // Not a valid channel type

                NormeZoLogger.innerErrorLog(jsonObject.toString(), new Throwable());
                // Rejected before any object exists. The new Throwable only supplies a stack trace
                // for the log, since nothing was thrown.
                return null;
            }

            // Built only after validation. If a later step throws, the catch discards this object.
            result = new NormeZoSecondPhaseDialogConfiguration();
            // Written straight to the field because there is no setter for id. A missing "id" key
            // leaves it at 0, and unlike the template id in NormeZoRuleActionConfiguration, 0 is
            // not rejected.
            result.id = jsonObject.optInt(ID);
            // getById receives only values that isValidType accepted just above. Keep the check
            // before this call.
            result.setChannelType(NormeZoAdvancedListener.NormeZoEventTypes.getById(channelTypeInt));
            // Although it is described as a file name, the top icon goes through buildIconUrlBytes
            // like the image URL in the rule configuration, not through plain stringToBytes.
            result.setTopIconName(NormeZoUtils2.buildIconUrlBytes(jsonObject.optString(TOP_ICON_NAME)));
            // Texts default to "" when the key is missing. They are stored as bytes and converted
            // back to a String by each getter.
            result.setTopHeaderText(NormeZoUtils2.stringToBytes(jsonObject.optString(TOP_HEADER_TEXT)));
            // Colours arrive as strings and are converted by parseColorOrZero. A missing key
            // passes "" to it.
            result.setTopHeaderColor(NormeZoUtils2.parseColorOrZero(jsonObject.optString(TOP_HEADER_COLOR)));
            result.setTopHeaderTextColor(NormeZoUtils2.parseColorOrZero(jsonObject.optString(TOP_HEADER_TEXT_COLOR)));
            result.setFooterColor(NormeZoUtils2.parseColorOrZero(jsonObject.optString(FOOTER_COLOR)));
            result.setActionBtnText(NormeZoUtils2.stringToBytes(jsonObject.optString(ACTION_BTN_TEXT)));
            result.setActionBtnTextColor(NormeZoUtils2.parseColorOrZero(jsonObject.optString(ACTION_BTN_TEXT_COLOR)));
            result.setActionBtnColor(NormeZoUtils2.parseColorOrZero(jsonObject.optString(ACTION_BTN_COLOR)));
            result.setBgColor(NormeZoUtils2.parseColorOrZero(jsonObject.optString(BG_COLOR)));
        } catch (final Throwable x) {
            // Any failure during reading drops the partly built object and returns null instead.
            NormeZoLogger.innerErrorLog(jsonObject == null ? "" : jsonObject.toString(), x);
            return null;
        }
        return result;
    }


    /**
     * Id of the ui template for the dialog
     *
     * @return the id
     */
    public int getId() {
        return id;
    }


    /**
     * Channel type of the new dialog.<br/>
     * One of {@linkplain NormeZoAdvancedListener.NormeZoEventTypes}.
     *
     * @return the channelType
     */
    public NormeZoAdvancedListener.NormeZoEventTypes getChannelType() {
        // Set by parse from a type that passed isValidType. The public setter accepts any value,
        // including null.
        return channelType;
    }


    /**
     * Channel type of the new dialog.<br/>
     * One of {@linkplain NormeZoAdvancedListener.NormeZoEventTypes}.
     *
     * @param channelType
     *            the channelType to set
     *            
     * @return current object
     */
    public NormeZoSecondPhaseDialogConfiguration setChannelType(final NormeZoAdvancedListener.NormeZoEventTypes channelType) {
        this.channelType = channelType;
        return this;
    }


    /**
     * File name of the icon on the top of the dialog.
     *
     * @return the topIconName
     */
    public String getTopIconName() {
        // Converts the stored bytes on each call. The result holds what buildIconUrlBytes
        // produced, not necessarily the raw JSON value.
        return NormeZoUtils2.bytesToString(topIconName);
    }


    /**
     * File name of the icon on the top of the dialog.
     *
     * @param topIconName
     *            the topIconName to set
     *
     * @return current object
     */
    public NormeZoSecondPhaseDialogConfiguration setTopIconName(final byte[] topIconName) {
        this.topIconName = topIconName;
        return this;
    }


    /**
     * Text to display on the Top Header on the dialog
     *
     * @return the topHeaderText
     */
    public String getTopHeaderText() {
        return NormeZoUtils2.bytesToString(topHeaderText);
    }


    /**
     * Text to display on the Top Header on the dialog
     *
     * @param topHeaderText
     *            the topHeaderText to set
     *            
     *            @return current object
     */
    public NormeZoSecondPhaseDialogConfiguration setTopHeaderText(final byte[] topHeaderText) {
        this.topHeaderText = topHeaderText;
        return this;
    }


    /**
     * Colour (in int format) of the dialog's Top Header
     *
     * @return the topHeaderColor
     */
    public int getTopHeaderColor() {
        return topHeaderColor;
    }


    /**
     * Colour (in int format) of the dialog's Top Header
     *
     * @param topHeaderColor
     *            the topHeaderColor to set
     *            
     *            @return current object
     */
    public NormeZoSecondPhaseDialogConfiguration setTopHeaderColor(final int topHeaderColor) {
        this.topHeaderColor = topHeaderColor;
        return this;
    }


    /**
     * Colour (in int format) of the dialogs footer section
     *
     * @return the footerColor
     */
    public int getFooterColor() {
        return footerColor;
    }


    /**
     * Colour (in int format) of the dialogs footer section
     *
     * @param footerColor
     *            the footerColor to set
     *            
     *            @return current object
     */
    public NormeZoSecondPhaseDialogConfiguration setFooterColor(final int footerColor) {
        this.footerColor = footerColor;
        return this;
    }


    /**
     * Text to display on the action button
     *
     * @return the actionBtnText
     */
    public String getActionBtnText() {
        return NormeZoUtils2.bytesToString(actionBtnText);
    }


    /**
     * Text to display on the action button
     *
     * @param actionBtnText
     *            the actionBtnText to set
     *            
     *            @return current object
     */
    public NormeZoSecondPhaseDialogConfiguration setActionBtnText(final byte[] actionBtnText) {
        this.actionBtnText = actionBtnText;
        return this;
    }


    /**
     * Colour (in int format) of the action button's text
     *
     * @return the actionBtnTextColor
     */
    public int getActionBtnTextColor() {
        return actionBtnTextColor;
    }


    /**
     * Colour (in int format) of the action button's text
     *
     * @param actionBtnTextColor
     *            the actionBtnTextColor to set
     *            
     * @return current object
     */
    public NormeZoSecondPhaseDialogConfiguration setActionBtnTextColor(final int actionBtnTextColor) {
        this.actionBtnTextColor = actionBtnTextColor;
        return this;
    }


    /**
     * Colour (in int format) of the action button's background
     *
     * @return the actionBtnColor
     */
    public int getActionBtnColor() {
        return actionBtnColor;
    }


    /**
     * Colour (in int format) of the action button's background
     *
     * @param actionBtnColor
     *            the actionBtnColor to set
     *            
     *            @return current object
     */
    public NormeZoSecondPhaseDialogConfiguration setActionBtnColor(final int actionBtnColor) {
        this.actionBtnColor = actionBtnColor;
        return this;
    }


    /**
     * Colour (in int format) of the dialog's background
     *
     * @return the bgColor
     */
    public int getBgColor() {
        return bgColor;
    }


    /**
     * Colour (in int format) of the dialog's background
     *
     * @param bgColor
     *            the bgColor to set
     *            
     * @return current object
     */
    public NormeZoSecondPhaseDialogConfiguration setBgColor(final int bgColor) {
        this.bgColor = bgColor;
        return this;
    }


    /**
     * Colour (in int format) of the Top Header Text on the dialog's Top Header
     *
     * @return the topHeaderTextColor
     */
    public int getTopHeaderTextColor() {
        return topHeaderTextColor;
    }


    /**
     * Colour (in int format) of the Top Header Text on the dialog's Top Header
     *
     * @param topHeaderTextColor
     *            the topHeaderTextColor to set
     * 
     * @return current object
     */
    public NormeZoSecondPhaseDialogConfiguration setTopHeaderTextColor(final int topHeaderTextColor) {
        this.topHeaderTextColor = topHeaderTextColor;
        return this;
    }
}
