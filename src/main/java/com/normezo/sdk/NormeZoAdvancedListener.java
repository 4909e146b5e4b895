/*
 * Declares the callback that receives NormeZo event notifications, along with three enums that
 * describe those events: which channel fired, how its flow ended, and a finer sub-result. Each
 * enum carries an int id and a static getById that maps an id back to a constant, falling back to
 * a fixed default constant when nothing matches rather than returning null. NormeZoEventTypes also
 * holds per-channel settings: app type, a default smart-share dialog position, whether it is a
 * smart-share channel and whether it has a second UI phase. NormeZoEventResult adds two predicates
 * that sort results into a finished set and a user-visible set.
 */
package com.normezo.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receive notifications for normezo overlays and events.<br>
 */
public interface NormeZoAdvancedListener<T extends Activity> {

    /**
     * Receives the channel that produced the event together with a Bundle carrying that event's
     * data.
     */
    void onNormeZoEvent(NormeZoEventTypes eventType, Bundle data);

    /**
     * possible NormeZo Events
     */
    public enum NormeZoEventTypes {
        /**
         * These two call the five-argument constructor directly: they count as smart-share
         * channels but have no second phase UI, unlike the social channels below.
         */
        APP_RATE_CHANNEL(1, NormeZoGeneralCons.NormeZoAppType.GOOGLE_PLAY, (byte) 4, true, false),
        FEEDBACK_CHANNEL(3, NormeZoGeneralCons.NormeZoAppType.EMAIL, (byte) 13, true, false),

        /**
         * Social channels use the three-argument constructor, so each is a smart-share channel
         * with a second phase UI and supplies its own app type and default dialog position byte.
         */
        TWITTER_CHANNEL(4, NormeZoGeneralCons.NormeZoAppType.TWITTER, (byte) 2),
        FACEBOOK_CHANNEL(5, NormeZoGeneralCons.NormeZoAppType.FACEBOOK, (byte) 1),
        WHATSAPP_CHANNEL(6, NormeZoGeneralCons.NormeZoAppType.WHATSAPP, (byte) 3),
        WECHAT_CHANNEL(7, NormeZoGeneralCons.NormeZoAppType.WECHAT, (byte) 7),
        TANGO_CHANNEL(8, NormeZoGeneralCons.NormeZoAppType.TANGO, (byte) 23),
        KAKAO_CHANNEL(9, NormeZoGeneralCons.NormeZoAppType.KAKAO, (byte) 8),
        VK_CHANNEL(10, NormeZoGeneralCons.NormeZoAppType.VK, (byte) 9),
        KIK_CHANNEL(11, NormeZoGeneralCons.NormeZoAppType.KIK, (byte) 10),
        LINE_CHANNEL(12, NormeZoGeneralCons.NormeZoAppType.LINE, (byte) 11),
        VIBER_CHANNEL(13, NormeZoGeneralCons.NormeZoAppType.VIBER, (byte) 12),
        SMS_CHANNEL(14, NormeZoGeneralCons.NormeZoAppType.SMS, (byte) 6),
        GOOGLE_HANGOUTS_CHANNEL(15, NormeZoGeneralCons.NormeZoAppType.HANGOUTS, (byte) 5),
        GOOGLE_MESSENGER_CHANNEL(16, NormeZoGeneralCons.NormeZoAppType.GOOGLE_MESSENGER, (byte) 28),
        IMO_CHANNEL(17, NormeZoGeneralCons.NormeZoAppType.IMO, (byte) 26),
        GROUPME_CHANNEL(18, NormeZoGeneralCons.NormeZoAppType.GROUPME, (byte) 25),
        INSTAGRAM_CHANNEL(19, NormeZoGeneralCons.NormeZoAppType.INSTAGRAM, (byte) 20),
        LINKEDIN_CHANNEL(20, NormeZoGeneralCons.NormeZoAppType.LINKEDIN, (byte) 22),
        ODNOKLASSNIKI_CHANNEL(21, NormeZoGeneralCons.NormeZoAppType.ODNOKLASSNIKI, (byte) 18),
        PINTEREST_CHANNEL(22, NormeZoGeneralCons.NormeZoAppType.PINTEREST, (byte) 21),
        SKYPE_CHANNEL(23, NormeZoGeneralCons.NormeZoAppType.SKYPE, (byte) 16),
        SNAPCHAT_CHANNEL(24, NormeZoGeneralCons.NormeZoAppType.SNAPCHAT, (byte) 19),
        TELEGRAM_CHANNEL(25, NormeZoGeneralCons.NormeZoAppType.TELEGRAM, (byte) 27),
        TUMBLER_CHANNEL(26, NormeZoGeneralCons.NormeZoAppType.TUMBLER, (byte) 24),
        SLACK_CHANNEL(27, NormeZoGeneralCons.NormeZoAppType.SLACK, (byte) 17),

        /**
         * The last two are not sharing channels: their app type is null, their dialog position is
         * 0, and both flags are false.
         */
        CUSTOM_CHANNEL(28),

        IN_APP_PURCHASE_CHANNEL(29);



        private NormeZoEventTypes(int channelId) {
            // Chains to the full constructor with no app type, position 0 and both flags false.
            this(channelId, null, (byte) 0, false, false);
        }

        private NormeZoEventTypes(int channelId, NormeZoGeneralCons.NormeZoAppType appType, byte defaultSmartSharePosition) {
            // Chains with both the smart-share flag and the second-phase flag set to true.
            this(channelId, appType, defaultSmartSharePosition, true, true);
        }

        /**
         * Every constructor ends here; the fourth argument is stored as isSmartShareChannel.
         */
        private NormeZoEventTypes(int id, NormeZoGeneralCons.NormeZoAppType appType, byte defaultSmartSharePosition, boolean isSharingProviderType, boolean hasSecondPhaseUI) {

            this.id = id;
            this.appType = appType;
            this.defaultSmartShareDialogPosition = defaultSmartSharePosition;
            this.hasSecondPhaseUI = hasSecondPhaseUI;
            this.isSmartShareChannel = isSharingProviderType;
        }


        /**
         * Compares the id against each constant in turn. An id that matches nothing, for example 2
         * or 30, keeps the initial value and returns APP_RATE_CHANNEL, so callers that must tell
         * unknown ids apart should check isValidType first.
         */
        public static NormeZoEventTypes getById(int id) {
            NormeZoEventTypes toReturn = APP_RATE_CHANNEL;
            if (id == APP_RATE_CHANNEL.getId()) {
                toReturn = APP_RATE_CHANNEL;
            } else if (id == TWITTER_CHANNEL.getId()) {
                toReturn = TWITTER_CHANNEL;
            } else if (id == FACEBOOK_CHANNEL.getId()) {
                toReturn = FACEBOOK_CHANNEL;
            } else if (id == WHATSAPP_CHANNEL.getId()) {
                toReturn = WHATSAPP_CHANNEL;
            } else if (id == KAKAO_CHANNEL.getId()) {
                toReturn = KAKAO_CHANNEL;
            } else if (id == WECHAT_CHANNEL.getId()) {
                toReturn = WECHAT_CHANNEL;
            } else if (id == VK_CHANNEL.getId()) {
                toReturn = VK_CHANNEL;
            } else if (id == FEEDBACK_CHANNEL.getId()) {
                toReturn = FEEDBACK_CHANNEL;
            } else if (id == KIK_CHANNEL.getId()) {
                toReturn = KIK_CHANNEL;
            } else if (id == LINE_CHANNEL.getId()) {
                toReturn = LINE_CHANNEL;
            } else if (id == VIBER_CHANNEL.getId()) {
                toReturn = VIBER_CHANNEL;
            } else if (id == SMS_CHANNEL.getId()) {
                toReturn = SMS_CHANNEL;
            } else if (id == GOOGLE_HANGOUTS_CHANNEL.getId()) {
                toReturn = GOOGLE_HANGOUTS_CHANNEL;
            } else if (id == SKYPE_CHANNEL.getId()) {
                toReturn = SKYPE_CHANNEL;
            } else if (id == SLACK_CHANNEL.getId()) {
                toReturn = SLACK_CHANNEL;
            } else if (id == ODNOKLASSNIKI_CHANNEL.getId()) {
                toReturn = ODNOKLASSNIKI_CHANNEL;
            } else if (id == SNAPCHAT_CHANNEL.getId()) {
                toReturn = SNAPCHAT_CHANNEL;
            } else if (id == INSTAGRAM_CHANNEL.getId()) {
                toReturn = INSTAGRAM_CHANNEL;
            } else if (id == PINTEREST_CHANNEL.getId()) {
                toReturn = PINTEREST_CHANNEL;
            } else if (id == LINKEDIN_CHANNEL.getId()) {
                toReturn = LINKEDIN_CHANNEL;
            } else if (id == TANGO_CHANNEL.getId()) {
                toReturn = TANGO_CHANNEL;
            } else if (id == TUMBLER_CHANNEL.getId()) {
                toReturn = TUMBLER_CHANNEL;
            } else if (id == GROUPME_CHANNEL.getId()) {
                toReturn = GROUPME_CHANNEL;
            } else if (id == IMO_CHANNEL.getId()) {
                toReturn = IMO_CHANNEL;
            } else if (id == TELEGRAM_CHANNEL.getId()) {
                toReturn = TELEGRAM_CHANNEL;
            } else if (id == GOOGLE_MESSENGER_CHANNEL.getId()) {
                toReturn = GOOGLE_MESSENGER_CHANNEL;
            } else if (id == CUSTOM_CHANNEL.getId()) {
                toReturn = CUSTOM_CHANNEL;
            } else if (id == IN_APP_PURCHASE_CHANNEL.getId()) {
                toReturn = IN_APP_PURCHASE_CHANNEL;
            }
            return toReturn;
        }

        /**
         * A linear scan over values(); unlike getById it reports unknown ids, so isValidType(2) is
         * false while getById(2) still yields APP_RATE_CHANNEL.
         */
        public static boolean isValidType(int id) {

            boolean isValid = false;

            for (NormeZoEventTypes current : NormeZoEventTypes.values()) {
                if (current.id == id) {
                    isValid = true;
                    break;
                }
            }

            return isValid;
        }

        /**
         * Return the application type for the NormeZo event if available (e.g. Facebook, Twitter, etc...)
         *
         * @return event application type if available, null otherwise
         */
        public final NormeZoGeneralCons.NormeZoAppType getAppType() {
            // Null for CUSTOM_CHANNEL and IN_APP_PURCHASE_CHANNEL, which are built without an app
            // type.
            return appType;
        }


        /**
         * @return the event Id
         */
        public final int getId() {
            return id;
        }

        /**
         * Package-private, like getDefaultSmartShareDialogPosition, so only code in this package
         * reads the smart-share settings.
         */
        final boolean isSmartShareChannel() {
            return this.isSmartShareChannel;
        }

        /**
         * @return indication if the event supports two phase UI by default
         */
        public final boolean supportsTwoPhaseUI() {
            // True only for the social channels built with the three-argument constructor;
            // APP_RATE_CHANNEL, FEEDBACK_CHANNEL, CUSTOM_CHANNEL and IN_APP_PURCHASE_CHANNEL
            // return false.
            return this.hasSecondPhaseUI;
        }

        final byte getDefaultSmartShareDialogPosition() {
            return this.defaultSmartShareDialogPosition;
        }

        private byte defaultSmartShareDialogPosition;
        /**
         * Set once by the constructor and never changed afterwards; the ids of all constants are
         * distinct, which both getById and isValidType depend on.
         */
        private int id;
        private NormeZoGeneralCons.NormeZoAppType appType;
        private boolean hasSecondPhaseUI;
        private boolean isSmartShareChannel;
    }

    /**
     * result for a NormeZo Event. will be returned in the onNormeZoEvent of the implementing listener
     */
    enum NormeZoEventResult {

        /**
         * Internal result for events that are handled manually.
         */
        INTERNAL_MANUAL_HANDLING(-998),
        /**
         * Internal result for events that could not be processed.
         */
        INTERNAL_ERROR(-999),
        /**
         * Event result for events that didnt finish their flow.
         */
        NONE(0),
        /**
         * The event ended with a positive result.
         */
        POSITIVE(1),
        /**
         * The event was postponed by the user.
         */
        POSTPONED(3),
        /**
         * The event failed at some state of the user flow.
         */
        ERROR(4),
        /**
         * user has sent feedback about the app.
         */
        FEEDBACK(5),
        /**
         * user dismissed the flow with the back button.
         */
        DISMISSED_BY_BACK_BUTTON(6),
        /**
         * The flow was cancelled by the developer.
         */
        CANCELED_BY_DEVELOPER(7),

        /**
         * DISPLAYED counts as user-visible but not as finished; see the two predicates below.
         */
        DISPLAYED(8),
        ;


        private int id;

        private NormeZoEventResult(int id) {
            this.id = id;
        }

        /**
         * NONE is reached through the initial value rather than its own branch, so any unmatched
         * id, including 2, which no constant uses, resolves to NONE.
         */
        static NormeZoEventResult getById(int id){
            NormeZoEventResult toReturn = NONE;
            if(id == POSITIVE.getId()){
                toReturn = POSITIVE;
            }else if(id == POSTPONED.getId()){
                toReturn = POSTPONED;
            }else if(id == ERROR.getId()){
                toReturn = ERROR;
            }else if(id == FEEDBACK.getId()){
                toReturn = FEEDBACK;
            }else if(id == DISMISSED_BY_BACK_BUTTON.getId()){
                toReturn = DISMISSED_BY_BACK_BUTTON;
            }else if(id == CANCELED_BY_DEVELOPER.getId()){
                toReturn = CANCELED_BY_DEVELOPER;
            }else if(id == INTERNAL_ERROR.getId()){
                toReturn = INTERNAL_ERROR;
            }else if(id == DISPLAYED.getId()){
                toReturn = DISPLAYED;
            } else if(id == INTERNAL_MANUAL_HANDLING.getId()) {
                toReturn = INTERNAL_MANUAL_HANDLING;
            }

            return toReturn;
        }

        /**
         * Package-private, unlike the public getId of NormeZoEventTypes and NormeZoEventSubResult.
         */
        final int getId(){
            return this.id;
        }

        /**
         * INTERNAL_ERROR and the six outcomes of the user flow count as finished. DISPLAYED and
         * INTERNAL_MANUAL_HANDLING have no case, so like NONE they keep the false default.
         */
        final boolean isEventFinishedEventResult(){

            boolean isFinishEventResult = false;

            switch (this){
                case INTERNAL_ERROR:
                case POSITIVE:
                case POSTPONED:
                case ERROR:
                case FEEDBACK:
                case DISMISSED_BY_BACK_BUTTON:
                case CANCELED_BY_DEVELOPER:
                    isFinishEventResult = true;
                    break;
                case NONE:
                    break;
            }

            return isFinishEventResult;

        }

        /**
         * Differs from isEventFinishedEventResult: DISPLAYED is included here, while ERROR,
         * CANCELED_BY_DEVELOPER, NONE and both internal results fall to default. For example
         * POSTPONED is true for both predicates, but ERROR only for the finished one.
         */
        final boolean isUserVisibleAndFinishedEventResult(){

            boolean isUserAffectingEventResult = false;

            switch(this){

                case POSITIVE:
                case POSTPONED:
                case FEEDBACK:
                case DISMISSED_BY_BACK_BUTTON:
                case DISPLAYED: {
                    isUserAffectingEventResult = true;
                    break;
                }
                default: {
                    isUserAffectingEventResult = false;
                }
            }

            return isUserAffectingEventResult;

        }
    }


    /**
     * sub result of a NormeZoEvent.
     */

    public enum NormeZoEventSubResult
    {

        /**
         * default value when no result specified.
         */
        NONE(0),

        /**
         * sub result indicate error when trying to open the app in the appstore
         */
        ERROR_OPENING_APPSTORE(1),
        /**
         * sub result indicate error when the given package doesnt exist in the app store
         */
        ERROR_APP_PACKAGE_DOESNT_EXIST(2),
        /**
         * sub result indicate that the triggered action was successful
         */
        TRIGGERED_ACTION_RESULT_OK(3),

        POSITIVE(4),


        /**
         * The event was rejected by the user.
         */
        NEGATIVE(5),


        ERROR_MSG_NULL(6),
        ERROR_ACTIVITY_NOT_FOUND(7),
        /**
         * The next id is 21, so ids 9 through 20 match no constant and getById returns NONE for
         * them.
         */
        ERROR_OPENNING_ACTIVITY(8),
        /**
         * A short url could not be generated.
         */
        ERROR_SHORT_URL_NOT_GENERATED(21),


        /**
         * This (internal) result will be received for events that doesn't implement override action
         */
        ACTION_OVERRIDE_NOT_IMPLEMENTED_FOR_EVENT_TYPE(22),

        /**
         * There is no two phase configuration for the event.
         */
        NO_TWO_PHASE_CONFIGURATION(23);



        private int id;
        NormeZoEventSubResult(int id){

            this.id = id;
        }

        /**
         * Same fallback pattern as the other lookups: every constant except NONE is tested in
         * turn, and anything unmatched, negative ids included, returns NONE with id 0.
         */
        public static NormeZoEventSubResult getById(int id) {

            NormeZoEventSubResult toReturn = NONE;

            if(id == ERROR_OPENING_APPSTORE.getId()){
                toReturn = ERROR_OPENING_APPSTORE;
            }else if(id == ERROR_APP_PACKAGE_DOESNT_EXIST.getId()){
                toReturn = ERROR_APP_PACKAGE_DOESNT_EXIST;
            }else if(id == TRIGGERED_ACTION_RESULT_OK.getId()){
                toReturn = TRIGGERED_ACTION_RESULT_OK;
            }else if(id == POSITIVE.getId()){
                toReturn = POSITIVE;
            }else if(id == NEGATIVE.getId()){
                toReturn = NEGATIVE;
            }else if(id == ERROR_MSG_NULL.getId()){
                toReturn = ERROR_MSG_NULL;
            }else if(id == ERROR_ACTIVITY_NOT_FOUND.getId()){
                toReturn = ERROR_ACTIVITY_NOT_FOUND;
            }else if(id == ERROR_OPENNING_ACTIVITY.getId()){
                toReturn = ERROR_OPENNING_ACTIVITY;
            }else if(id == ERROR_SHORT_URL_NOT_GENERATED.getId()){
                toReturn = ERROR_SHORT_URL_NOT_GENERATED;
            }else if(id == ACTION_OVERRIDE_NOT_IMPLEMENTED_FOR_EVENT_TYPE.getId()){
                toReturn = ACTION_OVERRIDE_NOT_IMPLEMENTED_FOR_EVENT_TYPE;
            } else if (id == NO_TWO_PHASE_CONFIGURATION.getId()) {
                toReturn = NO_TWO_PHASE_CONFIGURATION;
            }

            return  toReturn;

        }

        public final int getId(){
            return this.id;
        }

    }

}
