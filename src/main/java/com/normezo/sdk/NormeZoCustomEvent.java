/*
 * Defines the names of custom events an app can report and a five-step scale of outcomes for them,
 * from VERY_POSITIVE to VERY_NEGATIVE. The outcome enum maps int ids 1 to 5 back to constants,
 * treats any other id as invalid, and supplies NEUTRAL as the fallback outcome.
 */
package com.normezo.sdk;

public class NormeZoCustomEvent {

    public enum NormeZoCustomEventType{
        REPORT_INTERNAL_RATE_EVENT,
        SHARE_APP_TO_FACEBOOK,
        SHARE_APP_TO_TWITTER,
        NEGATIVE_USER_SESSION,
        POSITIVE_FEEDBACK,
        NEGATIVE_FEEDBACK,
        GAME_BEGIN,
        GAME_OVER,
        GAME_PAUSE,
        GAME_RESUME,
        GAME_OUT_OF_LIVES,
        GAME_BONUS_GIVEN,
        GAME_BREAK_RECORD,
        GAME_LEVEL_START,
        GAME_LEVEL_FAILED,
        GAME_LEVEL_COMPLETED,
        STORE_ENTERED,
        STORE_ITEM_VIEW,
        STORE_ITEM_BUY_INIT,
        STORE_ITEM_BUY_FAILED,
        STORE_ITEM_BUY_SUCCESS,
        STORE_EXIT,
    }


    public enum NormeZoCustomEventResult {
        POSITIVE(1),
        VERY_POSITIVE(2),
        NEUTRAL(3),
        NEGATIVE(4),
        VERY_NEGATIVE(5),
        ;


        private int id;

        private NormeZoCustomEventResult(int id){
            this.id = id;
        }

        final int getId(){
            return this.id;
        }

        /**
         * Unlike the lookups in NormeZoAdvancedListener, an unmatched id such as 0 or 6 yields
         * null, which isValid turns into false.
         */
        static NormeZoCustomEventResult getById(int id) {

            NormeZoCustomEventResult toReturn = null;

            if (POSITIVE.getId() == id) {
                toReturn = POSITIVE;
            } else if (VERY_POSITIVE.getId() == id) {
                toReturn = VERY_POSITIVE;
            } else if (NEGATIVE.getId() == id) {
                toReturn = NEGATIVE;
            } else if (VERY_NEGATIVE.getId() == id) {
                toReturn = VERY_NEGATIVE;
            } else if (NEUTRAL.getId() == id) {
                toReturn = NEUTRAL;
            }

            return toReturn;
        }

        static boolean isValid(int activityResultValue){

            return getById(activityResultValue) != null;
        }

        /**
         * NEUTRAL has id 3, the middle of the 1 to 5 scale.
         */
        static NormeZoCustomEventResult defaultCustomEventResult(){
            return NEUTRAL;
        }

    }
}
