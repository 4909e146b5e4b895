package com.normezo.sdk;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server-side configuration for one rule action: which dialog and style to show, its texts and
 * colours, and the message to share. Most fields come from parse(). finalMsgToShare, dynamicTags
 * and imgFilePath are only set through their setters.
 */
public class NormeZoRuleActionConfiguration {


    /**
     * Id of the secondary ui dialog if required
     */
    private int secondPhaseUIDialogTemplateId;


    /**
     * This is to indicate the style of the UI Dialog
     */
    private int styleId;


    /**
     * Share type indicates which form of dialog to display after the preliminary
     * UI dialog.<br/>
     * It can be one of the following :<br/>
     * <ul>
     * <li> TEXT : A dialog with just a text message and just a share option
     * <li> TEXT_IMAGE : A dialog with text and image to present as well as a share option
     * <li> VIDEO : A dialog with text and video
     * </ul>
     * <br/>
     * To check the above types agains the current value use: <br/>
     * {@linkplain #SHARE_TYPE_TEXT}, {@linkplain #SHARE_TYPE_TEXT_IMAGE}, {@linkplain #SHARE_TYPE_VIDEO}.
     */
    private int shareType;


    /**
     * {@linkplain #shareType} value indicating that it is a TEXT only share type
     */
    public static final int SHARE_TYPE_TEXT = 1;


    /**
     * {@linkplain #shareType} value indicating that it is a TEXT & IMAGE only share type
     */
    public static final int SHARE_TYPE_TEXT_IMAGE = 2;


    /**
     * {@linkplain #shareType} value indicating that it is a TEXT & VIDEO only share type
     */
    public static final int SHARE_TYPE_VIDEO = 3;


    /**
     * Title text of the dialog
     */
    private byte[] titleText;


    /**
     * Text color of the title for the text share dialog
     */
    private int titleTextColor;



    /**
     * Backgorund color of the text share dialog
     */
    private int backgroundColor;


    /**
     * Text message to send while sharing
     */
    private byte[] messageVersionText;


    /**
     * Image to send along with the text message
     */
    private byte[] messageVersionImageUrl;


    /**
     * Id of the current message used for sharing.
     */
    private long messageVersionId;


    /**
     * Ids of hasteags to attach to the message
     */
    private long[] messageHashtagsIds;


    /**
     * Text to show in the "Rating" dialog
     */
    private byte[] ratingCount;


    /**
     * Number of rating stars such as 4.5
     */
    private double numOfRatingStars;


    /**
     * Color of the message part
     */
    private int msgTextColor;


    /**
     * Color of the app name and app icon text
     */
    private int appDataTextColor;


    /**
     * Id of the Sharing event
     */
    private int id;


    /**
     * Holds the final message text which includes the "dynamicTags" values
     * included to the original {@linkplain #messageVersionText} value
     */
    private String finalMsgToShare;


    /**
     * Holds the dynamic tags values
     * which are basically sort of variable names to inject to our message when needed
     */
    private Map<String, String> dynamicTags;


    /**
     * To hold the file path of an image in case we had it already
     */
    private String imgFilePath;


    /**
     * The keys below are the short JSON field names this class reads. They must match the payload
     * letter for letter, because a renamed value is not an error: opt* quietly returns its
     * default. ID is the only spelled-out key.
     */
    private static final String STYLE_ID = "A";


    private static final String SHARE_TYPE = "F";


    private static final String TITLE_TEXT = "G";


    private static final String TITLE_TEXT_COLOR = "H";


    private static final String BACKGROUND_COLOR = "I";


    private static final String MESSAGE_VERSION_TEXT = "B";


    private static final String MESSAGE_VERSION_IMAGE_URL = "C";


    private static final String SHARE_MESSAGE_VERSION_ID = "D";


    private static final String MESSAGE_HASHTAGS = "E";


    private static final String RATING_COUNT = "K";


    private static final String NUM_OF_RATING_STARS = "L";


    private static final String MSG_TEXT_COLOR = "M";


    private static final String APP_DATA_TEXT_COLOR = "N";


    private static final String ID = "id";


    private static final String SECOND_PHASE_UI_DIALOG_TEMPLATE_ID = "J";


    /**
     * Builds a configuration from one JSON object. Returns null on null input, on a missing or
     * zero template id, or on any Throwable while reading, so callers never see a half-filled
     * object.
     */
    static NormeZoRuleActionConfiguration parse(
            final JSONObject jsonObject) {
        NormeZoRuleActionConfiguration result = null;

        try {
            // Checked inside the try so the catch below never has to handle this case.
            if (jsonObject == null) {
                return null;
            }

            result = new NormeZoRuleActionConfiguration();
            // A missing "J" key reads as 0, the same as an explicit 0. Both count as corrupt
            // content.
            result.setSecondPhaseUIDialogTemplateId(jsonObject.optInt(SECOND_PHASE_UI_DIALOG_TEMPLATE_ID, 0));
            // The template id is the only required field. A fresh Throwable is logged so the stack
            // shows where the bad payload was rejected.
            if (result.getSecondPhaseUIDialogTemplateId() == 0) {
                // Corrupted content
                NormeZoLogger.innerErrorLog(jsonObject.toString(), new Throwable());
                result = null;
            } else {
                // Every other field is optional and defaults without any check: ints and longs to
                // 0, strings to "". shareType can therefore be 0, which matches none of the
                // SHARE_TYPE constants.
                result.setStyleId(jsonObject.optInt(STYLE_ID));
                result.setShareType(jsonObject.optInt(SHARE_TYPE));
                // Texts are stored as bytes and turned back into Strings by each getter, so every
                // get call converts again.
                result.setTitleText(NormeZoUtils2.stringToBytes(jsonObject.optString(TITLE_TEXT)));
                result.setTitleTextColor(NormeZoUtils2.parseColorOrZero(jsonObject.optString(TITLE_TEXT_COLOR)));
                result.setBackgroundColor(NormeZoUtils2.parseColorOrZero(jsonObject.optString(BACKGROUND_COLOR)));
                result.setMessageVersionText(NormeZoUtils2.stringToBytes(jsonObject.optString(MESSAGE_VERSION_TEXT)));
                // Unlike the plain texts, the image URL goes through buildIconUrlBytes rather than
                // stringToBytes.
                result.setMessageVersionImageUrl(NormeZoUtils2.buildIconUrlBytes(jsonObject.optString(MESSAGE_VERSION_IMAGE_URL)));
                result.setMessageVersionId(jsonObject.optLong(SHARE_MESSAGE_VERSION_ID));
                result.setRatingCount(NormeZoUtils2.stringToBytes(jsonObject.optString(RATING_COUNT)));
                // org.json's optDouble without a default yields NaN when the key is missing or not
                // numeric. Compare with Double.isNaN, not ==.
                result.setNumOfRatingStars(jsonObject.optDouble(NUM_OF_RATING_STARS));
                result.setMsgTextColor(NormeZoUtils2.parseColorOrZero(jsonObject.optString(MSG_TEXT_COLOR)));
                result.setAppDataTextColor(NormeZoUtils2.parseColorOrZero(jsonObject.optString(APP_DATA_TEXT_COLOR)));
                // A missing "id" key leaves the id at 0.
                result.setId(jsonObject.optInt(ID));

                // The hashtags field stays null unless the array exists and has at least one
                // entry. A missing array, a non-array value and [] all give null, never an empty
                // array.
                final JSONArray messageHashtagsIdsJsonArray = jsonObject.optJSONArray(MESSAGE_HASHTAGS);
                int arrayIdx = 0;
                if (messageHashtagsIdsJsonArray != null && messageHashtagsIdsJsonArray.length() > 0) {
                    final long[] messageHashtagIds = new long[messageHashtagsIdsJsonArray.length()];
                    for (arrayIdx = 0; arrayIdx < messageHashtagsIdsJsonArray.length(); arrayIdx++) {
                        // An entry that is not a number becomes 0 instead of failing the parse.
                        // For example, [5, "x", 7] gives {5, 0, 7}, so 0 can appear among the ids.
                        messageHashtagIds[arrayIdx] = messageHashtagsIdsJsonArray.optLong(arrayIdx, 0L);
                    }
                    result.setMessageHashtagsIds(messageHashtagIds);
                }
            }
        } catch (final Throwable x) {
            // Any failure, including one thrown by the utility conversions, discards the partly
            // built result and returns null.
            NormeZoLogger.innerErrorLog(jsonObject == null ? "" : jsonObject.toString(), x);
            return null;
        }
        return result;
    }


    /**
     * Id of the secondary ui dialog if required
     *
     * @return the secondPhaseUIDialogTemplateId
     */
    public int getSecondPhaseUIDialogTemplateId() {
        return secondPhaseUIDialogTemplateId;
    }


    /**
     * Id of the secondary ui dialog if required
     *
     * @param secondPhaseUIDialogTemplateId
     *         the secondPhaseUIDialogTemplateId
     *
     * @return current object
     */
    public NormeZoRuleActionConfiguration setSecondPhaseUIDialogTemplateId(final int secondPhaseUIDialogTemplateId) {
        this.secondPhaseUIDialogTemplateId = secondPhaseUIDialogTemplateId;
        return this;
    }


    /**
     * Share type indicates which form of dialog to display after the
     * preliminary
     * UI dialog.<br/>
     * It can be one of the following :<br/>
     * <ul>
     * <li> TEXT : A dialog with just a text message and just a share option
     * <li> TEXT_IMAGE : A dialog with text and image to present as well as a
     * share option
     * <li> VIDEO : A dialog with text and video
     * </ul>
     * <br/>
     * To check the above types agains the current value use: <br/>
     * {@linkplain #SHARE_TYPE_TEXT}, {@linkplain #SHARE_TYPE_TEXT_IMAGE},
     * {@linkplain #SHARE_TYPE_VIDEO}.
     *
     * @return the shareType
     */
    public int getShareType() {
        // The value comes straight from the payload and is never validated. Callers must handle
        // values other than the three SHARE_TYPE constants.
        return shareType;
    }


    /**
     * Share type indicates which form of dialog to display after the
     * preliminary UI dialog.<br/>
     * It can be one of the following :<br/>
     * <ul>
     * <li> TEXT : A dialog with just a text message and just a share option
     * <li> TEXT_IMAGE : A dialog with text and image to present as well as a
     * share option
     * <li> VIDEO : A dialog with text and video
     * </ul>
     * <br/>
     * To check the above types agains the current value use: <br/>
     * {@linkplain #SHARE_TYPE_TEXT}, {@linkplain #SHARE_TYPE_TEXT_IMAGE},
     * {@linkplain #SHARE_TYPE_VIDEO}.
     *
     * @param shareType
     *            the shareType to set
     * @return current object
     */
    public NormeZoRuleActionConfiguration setShareType(final int shareType) {
        this.shareType = shareType;
        return this;
    }


    /**
     * Title text of the dialog
     *
     * @return the titleText
     */
    public String getTitleText() {
        // Converts the stored bytes on each call.
        return NormeZoUtils2.bytesToString(titleText);
    }


    /**
     * Title text of the dialog
     *
     * @param titleText
     *            the titleText to set
     * @return current object
     */
    public NormeZoRuleActionConfiguration setTitleText(final byte[] titleText) {
        this.titleText = titleText;
        return this;
    }


    /**
     * Text color of the title for the text share dialog
     *
     * @return the titleTextColor
     */
    public int getTitleTextColor() {
        return titleTextColor;
    }


    /**
     * Text color of the title for the text share dialog
     *
     * @param titleTextColor
     *            the titleTextColor to set
     * @return current object
     */
    public NormeZoRuleActionConfiguration setTitleTextColor(final int titleTextColor) {
        this.titleTextColor = titleTextColor;
        return this;
    }


    /**
     * Backgorund color of the text share dialog
     *
     * @return the backgroundColor
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }


    /**
     * Backgorund color of the text share dialog
     *
     * @param backgroundColor
     *            the backgroundColor to set
     * @return current object
     */
    public NormeZoRuleActionConfiguration setBackgroundColor(final int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }


    /**
     * Text message to send while sharing
     *
     * @return the messageVersionText
     */
    public String getMessageVersionText() {
        return NormeZoUtils2.bytesToString(messageVersionText);
    }


    /**
     * Text message to send while sharing
     *
     * @param messageVersionText
     *            the messageVersionText to set
     * @return current object
     */
    public NormeZoRuleActionConfiguration setMessageVersionText(final byte[] messageVersionText) {
        this.messageVersionText = messageVersionText;
        return this;
    }


    /**
     * Image to send along with the text message
     *
     * @return the messageVersionImageUrl
     */
    public String getMessageVersionImageUrl() {
        return NormeZoUtils2.bytesToString(messageVersionImageUrl);
    }


    /**
     * Image to send along with the text message
     *
     * @param messageVersionImageUrl
     *            the messageVersionImageUrl to set
     * @return current object
     */
    public NormeZoRuleActionConfiguration setMessageVersionImageUrl(
            final byte[] messageVersionImageUrl) {
        this.messageVersionImageUrl = messageVersionImageUrl;
        return this;
    }


    /**
     * Id of the current message used for sharing.
     *
     * @return the messageVersionId
     */
    public long getMessageVersionId() {
        return messageVersionId;
    }


    /**
     * Id of the current message used for sharing.
     *
     * @param messageVersionId
     *            the messageVersionId to set
     * @return current object
     */
    public NormeZoRuleActionConfiguration setMessageVersionId(final long messageVersionId) {
        this.messageVersionId = messageVersionId;
        return this;
    }


    /**
     * Ids of hasteags to attach to the message
     *
     * @return the messageHashtagsIds
     */
    public long[] getMessageHashtagsIds() {
        // Returns the stored array itself, not a copy, so changes made by a caller show up in this
        // object. Null when parse found no hashtags.
        return messageHashtagsIds;
    }


    /**
     * Ids of hasteags to attach to the message
     *
     * @param messageHashtagsIds
     *            the messageHashtagsIds to set
     * @return current object
     */
    public NormeZoRuleActionConfiguration setMessageHashtagsIds(final long[] messageHashtagsIds) {
        // Keeps the caller's array by reference.
        this.messageHashtagsIds = messageHashtagsIds;
        return this;
    }


    /**
     * Text to show in the "Rating" dialog
     *
     * @return the ratingCount
     */
    public String getRatingCount() {
        return NormeZoUtils2.bytesToString(ratingCount);
    }


    /**
     * Text to show in the "Rating" dialog
     *
     * @param ratingCount
     *            the ratingCount to set
     * @return current object
     */
    public NormeZoRuleActionConfiguration setRatingCount(final byte[] ratingCount) {
        this.ratingCount = ratingCount;
        return this;
    }


    /**
     * Number of rating stars such as 4.5
     *
     * @return the numOfRatingStars
     */
    public double getNumOfRatingStars() {
        // NaN when the payload had no usable "L" value.
        return numOfRatingStars;
    }


    /**
     * Number of rating stars such as 4.5
     *
     * @param numOfRatingStars
     *            the numOfRatingStars to set
     * @return current object
     */
    public NormeZoRuleActionConfiguration setNumOfRatingStars(final double numOfRatingStars) {
        this.numOfRatingStars = numOfRatingStars;
        return this;
    }


    /**
     * Color of the message part
     *
     * @return the msgTextColor
     */
    public int getMsgTextColor() {
        return msgTextColor;
    }


    /**
     * Color of the message part
     *
     * @param msgTextColor
     *            the msgTextColor to set
     * @return current object
     */
    public NormeZoRuleActionConfiguration setMsgTextColor(final int msgTextColor) {
        this.msgTextColor = msgTextColor;
        return this;
    }


    /**
     * Color of the app name and app icon text
     *
     * @return the appDataTextColor
     */
    public int getAppDataTextColor() {
        return appDataTextColor;
    }


    /**
     * Color of the app name and app icon text
     *
     * @param appDataTextColor
     *            the appDataTextColor to set
     * @return current object
     */
    public NormeZoRuleActionConfiguration setAppDataTextColor(final int appDataTextColor) {
        this.appDataTextColor = appDataTextColor;
        return this;
    }


    /**
     * Id of the Sharing event
     *
     * @return the id
     */
    public int getId() {
        return id;
    }


    /**
     * Id of the Sharing event
     *
     * @param id
     *            the id to set
     * @return current object
     */
    public NormeZoRuleActionConfiguration setId(final int id) {
        this.id = id;
        return this;
    }


    /**
     * Holds the final message text which includes the "dynamicTags" values
     * included to the original {@linkplain #messageVersionText} value
     *
     * @return the finalMsgToShare
     */
    public String getFinalMsgToShare() {
        // Null until setFinalMsgToShare is called, because parse never fills it.
        return finalMsgToShare;
    }


    /**
     * Holds the final message text which includes the "dynamicTags" values
     * included to the original {@linkplain #messageVersionText} value
     *
     * @param finalMsgToShare
     *            the finalMsgToShare to set
     *
     * @return current object
     */
    public NormeZoRuleActionConfiguration setFinalMsgToShare(final String finalMsgToShare) {
        this.finalMsgToShare = finalMsgToShare;
        return this;
    }


    /**
     * Holds the dynamic tags values<br/>
     * which are basically sort of variable names to inject to our
     * message when needed
     *
     * @param dynamicTags
     *            the dynamicTags to set
     *
     * @return current object
     */
    NormeZoRuleActionConfiguration setDynamicTags(final Map<String, String> dynamicTags) {
        // Package-private; parse never calls it. The map is kept as given, and getDynamicTags
        // hands back the same instance.
        this.dynamicTags = dynamicTags;

        return this;
    }


    /**
     * To hold the file path of an image in case we had it already
     *
     * @param imgFilePath
     *			the imgFilePath to set
     *
     * @return current object
     */
    NormeZoRuleActionConfiguration setImgFilePath(final String imgFilePath) {
        // Package-private and never called by parse, so getImgFilePath returns null until it is
        // set.
        this.imgFilePath = imgFilePath;

        return this;
    }


    /**
     * To hold the file path of an image in case we had it already
     *
     * @return the imgFilePath
     */
    public String getImgFilePath() {
        return imgFilePath;
    }


    /**
     * Holds the dynamic tags values<br/>
     * which are basically sort of variable names to inject to our
     * message when needed
     *
     * @return the dynamicTags
     */
    public Map<String, String> getDynamicTags() {
        return dynamicTags;
    }


    /**
     * This is to indicate the style of the UI Dialog
     *
     * @return the styleId
     */
    public int getStyleId() {
        return styleId;
    }


    /**
     * This is to indicate the style of the UI Dialog
     *
     * @param styleId
     *			the styleId to set
     *
     * @return current object
     */
    public NormeZoRuleActionConfiguration setStyleId(final int styleId) {
        this.styleId = styleId;

        return this;
    }
}
