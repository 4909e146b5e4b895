/*
 * Declares a flat set of string constants, grouped by the inline comments into app lifecycle,
 * errors, barcode and keyword search, push notifications, settings, deals, wishlist, forum,
 * checklist and similar areas. Nothing here runs: the interface only holds values that other code
 * refers to by field name. Each value spells exactly its own constant name, with the single
 * exception of EXCEPTION_REASON. Adding an entry means choosing a string no other field already
 * uses, because two fields with equal values cannot be told apart once only the string is read.
 */
package com.TalsaRa.bl.log.analytics;

/**
 * Being an interface with fields only, it imposes no methods, so a class may implement it just to
 * use the names unqualified. Every field is initialized from a string literal, which makes it a
 * compile-time constant that javac copies into each class that reads it; changing a value
 * therefore needs those classes recompiled too.
 */
public interface ApplicationEvents {
    // SESSION-PAGES
    public static final String PAGE_VIEW = "PAGE_VIEW";
    /**
     * PAGE_VIEW is a leading substring of PAGE_VIEW_NAME, so code matching these values with
     * startsWith rather than equals would treat the two as the same.
     */
    public static final String PAGE_VIEW_NAME = "PAGE_VIEW_NAME";
    public static final String PAGE_LEAVE = "PAGE_LEAVE";
    public static final String APP_INIT = "APP_INIT";
    public static final String APP_ACTIVE = "APP_ACTIVE";
    public static final String APP_NON_ACTIVE = "APP_NON_ACTIVE";
    public static final String APP_TERMINATE = "APP_TERMINATE";
    /**
     * Kept in the session group, apart from the exception fields below; its string shares no
     * prefix with EXCEPTION, so the two stay distinct under any prefix match.
     */
    public static final String UNCAUGHT_EXCEPTION = "UNCAUGHT_EXCEPTION";
    // EXCEPTIONS
    public static final String EXCEPTION = "EXCEPTION";
    public static final String INVALID_STATE = "INVALID_STATE";
    public static final String EXCEPTION_ADDITIONAL_TEXT = "EXCEPTION_ADDITIONAL_TEXT";
    public static final String EXCEPTION_MSG = "EXCEPTION_MSG";
    /**
     * The value is "EXCEPTION", the same string as EXCEPTION above, not this field's own name.
     * EXCEPTION.equals(EXCEPTION_REASON) is true, a map keyed by both holds one entry, and a
     * string switch listing both as case labels fails to compile as a duplicate label.
     */
    public static final String EXCEPTION_REASON = "EXCEPTION";
    /**
     * Both this value and EXCEPTION_MSG begin with the characters of EXCEPTION, so only exact
     * comparison keeps the three apart.
     */
    public static final String EXCEPTION_STACK_TRACE = "EXCEPTION_STACK_TRACE";
    // search by barcode
    public static final String SEARCH_PRODUCT_BY_BARCODE = "SEARCH_PRODUCT_BY_BARCODE";
    public static final String SEARCH_PRODUCT_BY_BARCODE_NOT_FOUND = "SEARCH_PRODUCT_BY_BARCODE_NOT_FOUND";
    /**
     * "SEARCH_PRODUCT_BY_BARCODE" is a prefix of both this value and the NOT_FOUND value, so a
     * startsWith test on the base name matches all three strings.
     */
    public static final String SEARCH_PRODUCT_BY_BARCODE_VALUE = "SEARCH_PRODUCT_BY_BARCODE_VALUE";
    // push notifications
    public static final String P_NOTIF_RECEIVED = "P_NOTIF_RECEIVED";
    public static final String P_NOTIF_RECEIVED_BUT_NOT_HANDLED = "P_NOTIF_RECEIVED_BUT_NOT_HANDLED";
    public static final String P_NOTIF_TYPE = "P_NOTIF_TYPE";
    /**
     * Unlike its neighbours this value starts with P_OBJECT rather than P_NOTIF, so a filter on
     * the P_NOTIF prefix leaves it out.
     */
    public static final String P_OBJECT_ID = "P_OBJECT_ID";
    public static final String P_NOTIF_ACTIVATED = "P_NOTIF_ACTIVATED";
    // ABOUT
    public static final String ABOUT_SITE = "ABOUT_SITE";
    public static final String ABOUT_CLICK_INTRO_VIDEO = "ABOUT_CLICK_INTRO_VIDEO";
    public static final String ICONS_PROVIDED_BY = "ICONS_PROVIDED_BY";
    public static final String ABOUT_TOS = "ABOUT_TOS";
    public static final String ABOUT_FACEBOOK = "ABOUT_FACEBOOK";
    public static final String ABOUT_CONTACT_US = "ABOUT_CONTACT_US";
    // write a comment event
    public static final String PRODUCT_REVIEW_CREATE_NEW = "PRODUCT_REVIEW_CREATE_NEW";
    // aspect selected
    public static final String PRODUCT_ASPECT_CREATE_NEW = "PRODUCT_ASPECT_CREATE_NEW";
    public static final String PRODUCT_ASPECT_PROS_TAPPED = "PRODUCT_ASPECT_PROS_TAPPED";
    public static final String PRODUCT_ASPECT_CONS_TAPPED = "PRODUCT_ASPECT_CONS_TAPPED";
    public static final String PRODUCT_ASPECT_ALL_TAPPED = "PRODUCT_ASPECT_ALL_TAPPED";
    /**
     * Sits in the aspect group but carries no PRODUCT_ASPECT prefix; its value is the bare name,
     * like the vendor fields below.
     */
    public static final String IMAGE_ID = "IMAGE_ID";
    // vendor
    public static final String VENDOR_NAME = "VENDOR_NAME";
    public static final String VENDOR_ID = "VENDOR_ID";
    /**
     * Grouped under vendor, though the string itself has no VENDOR prefix.
     */
    public static final String USER_IMAGE = "USER_IMAGE";
    // POPULAR PRODUCT
    public static final String POPULAR_PRODUCT_CLICKED = "POPULAR_PRODUCT_CLICKED";
    /**
     * Differs from POPULAR_PRODUCT_CLICKED only by the trailing _IDX, so the two values must be
     * compared whole.
     */
    public static final String POPULAR_PRODUCT_CLICKED_IDX = "POPULAR_PRODUCT_CLICKED_IDX";
    //GROUPED DEALS
    public static final String GROUPED_DEALS_GET_VENDOR_DEALS = "GROUPED_DEALS_GET_VENDOR_DEALS";
    /**
     * These three values share the USER_CREATION stem only partly: "USER_CREATED" is not a prefix
     * of the FAILED strings, while "USER_CREATION_FAILED" is a prefix of the FINAL one.
     */
    public static final String USER_CREATED = "USER_CREATED";
    public static final String USER_CREATION_FAILED = "USER_CREATION_FAILED";
    public static final String USER_CREATION_FAILED_FINAL = "USER_CREATION_FAILED_FINAL";
    /**
     * These four values are bare words without any group prefix, so they are the short strings
     * most likely to collide with a value added later in another group.
     */
    public static final String MALE = "MALE";
    public static final String FEMALE = "FEMALE";
    public static final String PRO = "PRO";
    public static final String CON = "CON";
    public static final String GOTO_SETTINGS_ON_FIRST_LAUNCH = "GOTO_SETTINGS_ON_FIRST_LAUNCH";
    public static final String CANCEL_GOTO_SETTINGS_ON_FIRST_LAUNCH = "CANCEL_GOTO_SETTINGS_ON_FIRST_LAUNCH";
    /**
     * Each SETTINGS_X field here has a matching SETTINGS_UPDATE_X field below, for the same three
     * settings: currency, country and avatar.
     */
    public static final String SETTINGS_CURRENCY = "SETTINGS_CURRENCY";
    public static final String SETTINGS_COUNTRY = "SETTINGS_COUNTRY";
    public static final String SETTINGS_AVATAR = "SETTINGS_AVATAR";
    public static final String SETTINGS_UPDATE_CURRENCY = "SETTINGS_UPDATE_CURRENCY";
    public static final String SETTINGS_UPDATE_COUNTRY = "SETTINGS_UPDATE_COUNTRY";
    public static final String SETTINGS_UPDATE_AVATAR = "SETTINGS_UPDATE_AVATAR";

    public static final String SETTINGS_TAP_ON_ABOUT_APP = "SETTINGS_TAP_ON_ABOUT_APP";
    /**
     * The WITH_UPDATE and WITH_NO_UPDATE values diverge only after the SETTINGS_BACK_WITH_ stem.
     */
    public static final String SETTINGS_BACK_WITH_UPDATE = "SETTINGS_BACK_WITH_UPDATE";
    public static final String SETTINGS_BACK_WITH_NO_UPDATE = "SETTINGS_BACK_WITH_NO_UPDATE";
    // DEAL
    public static final String DEAL_ID = "DEAL_ID";
    public static final String DEAL_TITLE = "DEAL_TITLE";
    public static final String DEAL_SOURCE = "DEAL_SOURCE";
    public static final String DEAL_VISIT_SITE = "DEAL_VISIT_SITE";
    /**
     * Add and remove form a pair, and the same pairing recurs in the vendor price fields below.
     */
    public static final String DEAL_ADD_TO_WHISHLIST = "DEAL_ADD_TO_WHISHLIST";
    public static final String DEAL_REMOVE_FROM_WHISHLIST = "DEAL_REMOVE_FROM_WHISHLIST";
    public static final String DEAL_SHARE_WITH_FRIENDS = "DEAL_SHARE_WITH_FRIENDS";
    /**
     * The share values follow one pattern, DEAL_SHARE_WITH_FRIENDS plus an optional suffix of
     * CANCELED, FACEBOOK, TWITTER or EMAIL, and the vendor price fields below repeat it under a
     * longer prefix.
     */
    public static final String DEAL_SHARE_WITH_FRIENDS_CANCELED = "DEAL_SHARE_WITH_FRIENDS_CANCELED";
    public static final String DEAL_SHARE_WITH_FRIENDS_FACEBOOK = "DEAL_SHARE_WITH_FRIENDS_FACEBOOK";
    public static final String DEAL_SHARE_WITH_FRIENDS_TWITTER = "DEAL_SHARE_WITH_FRIENDS_TWITTER";
    public static final String DEAL_SHARE_WITH_FRIENDS_EMAIL = "DEAL_SHARE_WITH_FRIENDS_EMAIL";
    // browser
    public static final String BROWSER_SHARE = "BROWSER_SHARE";
    // search
    public static final String PRODUCT_SEARCH_PRODUCT_BY_KEYWORD = "PRODUCT_SEARCH_PRODUCT_BY_KEYWORD";
    /**
     * The base keyword search value is a prefix of this one and of the two CLICKED values further
     * down.
     */
    public static final String PRODUCT_SEARCH_PRODUCT_BY_KEYWORD_VALUE = "PRODUCT_SEARCH_PRODUCT_BY_KEYWORD_VALUE";
    public static final String PRODUCT_SEARCH_RESULT_HAS_ROWS = "PRODUCT_SEARCH_RESULT_HAS_ROWS";
    public static final String PRODUCT_SEARCH_RESULT_EMPTY = "PRODUCT_SEARCH_RESULT_EMPTY";
    /**
     * Like every field here this is a String; it names a row count but holds no number.
     */
    public static final String PRODUCT_SEARCH_RESULT_NUMBER_OF_ROWS = "PRODUCT_SEARCH_RESULT_NUMBER_OF_ROWS";
    public static final String PRODUCT_SEARCH_PRODUCT_CLICKED_KEYWORD = "PRODUCT_SEARCH_PRODUCT_CLICKED_KEYWORD";
    public static final String PRODUCT_SEARCH_PRODUCT_CLICKED_IDX = "PRODUCT_SEARCH_PRODUCT_CLICKED_IDX";
    // RATE APP
    public static final String RATE_APP_SHOWED = "RATE_APP_SHOWED";
    /**
     * RATE_APP is the shortest of these three values and a prefix of the other two, so exact
     * comparison is needed to tell them apart.
     */
    public static final String RATE_APP_SOURCE = "RATE_APP_SOURCE";
    public static final String RATE_APP = "RATE_APP";
    // FORCE RATE APP
    public static final String FORCE_RATE_APP_SHOWED = "FORCE_RATE_APP_SHOWED";
    public static final String RATE_APP_REMIND_LATER = "RATE_APP_REMIND_LATER";
    // FORCE FEEDBACK APP
    public static final String FORCE_FEEDBACK_APP_SHOWED = "FORCE_FEEDBACK_APP_SHOWED";
    public static final String BAD_RATE_NO_FEEDBACK_USER = "BAD_RATE_NO_FEEDBACK_USER";
    //POST_FEEDBACK
    public static final String POST_FEEDBACK_BY_USER         = "POST_FEEDBACK_BY_USER";
    /**
     * The extra spaces before the equals signs in this group are only alignment and change none of
     * the values.
     */
    public static final String POST_FEEDBACK_BY_USER_EMAIL   = "POST_FEEDBACK_BY_USER_EMAIL";
    public static final String POST_FEEDBACK_BY_USER_VALUE   = "POST_FEEDBACK_BY_USER_VALUE";
    public static final String POST_FEEDBACK_BY_USER_SATISFACTION = "POST_FEEDBACK_BY_USER_SATISFACTION";
    /**
     * Shares the POST_FEEDBACK_BY stem with the user fields but ends in RATE_PAGE instead of USER.
     */
    public static final String POST_FEEDBACK_BY_RATE_PAGE = "POST_FEEDBACK_BY_RATE_PAGE";
    // main screen clicks
    public static final String CLICK_ON_BARCODE_SCAN = "CLICK_ON_BARCODE_SCAN";
    public static final String CLICK_ON_SETTINGS = "CLICK_ON_SETTINGS";
    public static final String CLICK_ON_WHISHLIST = "CLICK_ON_WHISHLIST";
    public static final String CLICK_ON_DEALS = "CLICK_ON_DEALS";
    public static final String CLICK_ON_PRODUCT_SEARCH = "CLICK_ON_PRODUCT_SEARCH";
    public static final String CLICK_ON_FEEDBACK = "CLICK_ON_FEEDBACK";
    public static final String CLICK_ON_FORUM = "CLICK_ON_FORUM";
    public static final String CLICK_ON_UPDATE_SHOPPER_PREFERENCES = "CLICK_ON_UPDATE_SHOPPER_PREFERENCES";
    // vendor product price screen
    public static final String PRODUCT_VENDOR_PRICE_ADD_TO_WHISHLIST = "PRODUCT_VENDOR_PRICE_ADD_TO_WHISHLIST";
    public static final String PRODUCT_VENDOR_PRICE_REMOVE_FROM_WHISHLIST = "PRODUCT_VENDOR_PRICE_REMOVE_FROM_WHISHLIST";
    public static final String PRODUCT_VENDOR_PRICE_SHARE_WITH_FRIENDS = "PRODUCT_VENDOR_PRICE_SHARE_WITH_FRIENDS";
    public static final String PRODUCT_VENDOR_PRICE_SHARE_WITH_FRIENDS_CANCELED = "PRODUCT_VENDOR_PRICE_SHARE_WITH_FRIENDS_CANCELED";
    public static final String PRODUCT_VENDOR_PRICE_SHARE_WITH_FRIENDS_FACEBOOK = "PRODUCT_VENDOR_PRICE_SHARE_WITH_FRIENDS_FACEBOOK";
    public static final String PRODUCT_VENDOR_PRICE_SHARE_WITH_FRIENDS_TWITTER = "PRODUCT_VENDOR_PRICE_SHARE_WITH_FRIENDS_TWITTER";
    public static final String PRODUCT_VENDOR_PRICE_SHARE_WITH_FRIENDS_EMAIL = "PRODUCT_VENDOR_PRICE_SHARE_WITH_FRIENDS_EMAIL";
    // alert
    public static final String PRODUCT_ALERT_SET_PRICE_ALERT = "PRODUCT_ALERT_SET_PRICE_ALERT";
    public static final String PRODUCT_ALERT_SET_DATE_ALERT = "PRODUCT_ALERT_SET_DATE_ALERT";
    public static final String PRODUCT_ALERT_REMOVE_PRICE_ALERT = "PRODUCT_ALERT_REMOVE_PRICE_ALERT";
    public static final String PRODUCT_ALERT_REMOVE_DATE_ALERT = "PRODUCT_ALERT_REMOVE_DATE_ALERT";
    // local / online store
    public static final String SHOW_ONLINE_STORES = "SHOW_ONLINE_STORES";
    public static final String SHOW_LOCAL_STORES = "SHOW_LOCAL_STORES";
    public static final String LOCAL_STORE_CLICKED = "LOCAL_STORE_CLICKED";
    public static final String ONLINE_STORE_CLICKED = "ONLINE_STORE_CLICKED";
    // deals and whishlists
    public static final String WISHLIST_VISIT_SITE = "WISHLIST_VISIT_SITE";
    public static final String WISHLIST_VISIT_PRODUCT_PAGE = "WISHLIST_VISIT_PRODUCT_PAGE";
    public static final String WISHLIST_DELETE = "WISHLIST_DELETE";
    public static final String WISHLIST_OFFER_SHARE_IN_FACEBOOK = "WISHLIST_OFFER_SHARE_IN_FACEBOOK";
    public static final String WISHLIST_OFFER_TWEET = "WISHLIST_OFFER_TWEET";
    public static final String WISHLIST_OFFER_SEND_BY_MAIL = "WISHLIST_OFFER_SEND_BY_MAIL";
    /**
     * These three WISHLIST fields end in a noun rather than an action verb like the six above,
     * though all nine share the same WISHLIST_ prefix.
     */
    public static final String WISHLIST_TYPE = "WISHLIST_TYPE";
    public static final String WISHLIST_TITLE = "WISHLIST_TITLE";
    public static final String WISHLIST_OBJECT_ID = "WISHLIST_OBJECT_ID";
    // forum question
    public static final String FORUM_POST_NEW_QUESTION = "FORUM_POST_NEW_QUESTION";
    public static final String FORUM_QUESTION_POSTED_TO_FORUM = "FORUM_QUESTION_POSTED_TO_FORUM";
    public static final String FORUM_QUESTION_POSTED_TO_TWITTER = "FORUM_QUESTION_POSTED_TO_TWITTER";
    public static final String FORUM_QUESTION_POSTED_TO_FACEBOOK = "FORUM_QUESTION_POSTED_TO_FACEBOOK";
    public static final String FORUM_QUESTION_POSTED_TO_EXPERT = "FORUM_QUESTION_POSTED_TO_EXPERT";
    public static final String FORUM_QUESTION_POSTED_TO_EMAIL = "FORUM_QUESTION_POSTED_TO_EMAIL";
    public static final String FORUM_START_POSTING_QUESTION_TO_PLACES = "FORUM_START_POSTING_QUESTION_TO_PLACES";
    public static final String FORUM_FINISH_POSTING_QUESTION_TO_PLACES = "FORUM_FINISH_POSTING_QUESTION_TO_PLACES";
    /**
     * The question and response ID values share the FORUM_ prefix with the event strings above and
     * below, so only the full value tells them apart.
     */
    public static final String FORUM_QUESTION_ID = "FORUM_QUESTION_ID";
    public static final String FORUM_RESPONSE_ID = "FORUM_RESPONSE_ID";
    // forum response
    public static final String FORUM_ADD_RESPONSE = "FORUM_ADD_RESPONSE";
    public static final String FORUM_ADD_RESPONSE_SUCCESS = "FORUM_ADD_RESPONSE_SUCCESS";
    public static final String FORUM_LIKE_RESPONSE = "FORUM_LIKE_RESPONSE";
    public static final String FORUM_UNLIKE_RESPONSE = "FORUM_UNLIKE_RESPONSE";
    public static final String FORUM_PUBLIC_SHOW_RESPONSE = "FORUM_PUBLIC_SHOW_RESPONSE";
    public static final String FORUM_PUBLIC_VIEW = "FORUM_PUBLIC_VIEW";
    public static final String FORUM_PERSONAL_SHOW_RESPONSE = "FORUM_PERSONAL_SHOW_RESPONSE";
    public static final String FORUM_PERSONAL_VIEW = "FORUM_PERSONAL_VIEW";
    /**
     * These two values sit under the forum response heading but carry neither the FORUM nor the
     * USER_CREATION stem.
     */
    public static final String USER_UPDATES_SHOPPER_PREFERENCES = "USER_UPDATES_SHOPPER_PREFERENCES";
    public static final String REDIRECT_USER_TO_FEEDBACK = "REDIRECT_USER_TO_FEEDBACK";
    // checklist
    // check
    public static final String PRODUCT_CHECKLIST_MARK_AS_CHECKED = "PRODUCT_CHECKLIST_MARK_AS_CHECKED";
    public static final String PRODUCT_CHECKLIST_UNMARK_AS_CHECKED = "PRODUCT_CHECKLIST_UNMARK_AS_CHECKED";
    // filter
    public static final String PRODUCT_CHECKLIST_SHOW_ALL = "PRODUCT_CHECKLIST_SHOW_ALL";
    public static final String PRODUCT_CHECKLIST_SHOW_CHECKED = "PRODUCT_CHECKLIST_SHOW_CHECKED";
    public static final String PRODUCT_CHECKLIST_SHOW_NOT_CHECKED = "PRODUCT_CHECKLIST_SHOW_NOT_CHECKED";
    // page down
    public static final String DOWN_FOR_MAINTENANCE = "DOWN_FOR_MAINTENANCE";
    // user personal details
    public static final String PRODUCT_USER_PERSONAL_DETAILS_COMMENT_ADD = "PRODUCT_USER_PERSONAL_DETAILS_COMMENT_ADD";
    /**
     * Extends the COMMENT_ADD value with _VALUE, so the ADD string is a prefix of it and equality,
     * not prefix matching, separates them.
     */
    public static final String PRODUCT_USER_PERSONAL_DETAILS_COMMENT_ADD_VALUE = "PRODUCT_USER_PERSONAL_DETAILS_COMMENT_ADD_VALUE";
    public static final String PRODUCT_USER_PERSONAL_DETAILS_COMMENT_DELETE     = "PRODUCT_USER_PERSONAL_DETAILS_COMMENT_DELETE";
    // product price id
    public static final String PRODUCT_PRICE_ID = "PRODUCT_PRICE_ID";
    // event date
    public static final String EVENT_DATE = "EVENT_DATE";
}
