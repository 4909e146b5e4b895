/*
 * Shared constants for the SDK: keys and event names for in-app message analytics, intent extra
 * names, format strings, and two enums that map small byte ids to share-target apps and to share
 * dialog states. Each NormeZoAppType constant carries an id, an Android package name, a display
 * label and an icon resource name, with the three strings kept as byte arrays. The static getById
 * lookups turn an id back into the matching constant. They yield null for an unknown app id and
 * NONE for an unknown dialog state.
 */
package com.normezo.sdk;

public interface NormeZoGeneralCons {

	String NORMEZO_INAPP_MESSAGE_FEEDBACK_TYPE_PARAM_NAME = "NORMEZO_INAPP_MESSAGE_FEEDBACK_TYPE";
	String NORMEZO_INAPP_MESSAGE_CHANNEL_TYPE_PARAM_NAME = "NORMEZO_INAPP_MESSAGE_CHANNEL_TYPE";
	String NORMEZO_INAPP_MESSAGE_IMPRESSION_EVENT_NAME = "NORMEZO_INAPP_MESSAGE_IMPRESSION";
	String NORMEZO_INAPP_MESSAGE_CLICK_EVENT_NAME = "NORMEZO_INAPP_MESSAGE_CLICK";

	String INTENT_APP_TYPE_PARAM = "TR_INTENT_APP_TYPE_PARAM";
	String INTENT_EVENT_TYPE_PARAM = "TR_INTENT_EVENT_TYPE_PARAM";
	String INTENT_APP_PACKAGE_NAME_PARAM = "TR_INTENT_APP_PACKAGE_NAME_PARAM";
	String INTENT_BUNDLE_PARAM = "TR_INTENT_BUNDLE_PARAM";

	/**
	 * Filled by String.format with one id, so an id "abc" becomes "abc-[DIALOG]".
	 */
	String SMART_SHARE_DIALOG_OPENED_FROM_BAR_USER_DEFAULT_ID_FORMAT = "%s-[DIALOG]";

	/**
	 * Takes three %s values, substituted in order into the utm_medium, utm_campaign and
	 * utm_content query parameters.
	 */
	String POWERED_BY_WATERMARK_ACTION_URL_FORMAT = "https://www.normezo.com/?utm_source=sdk&utm_medium=%s&utm_campaign=%s&utm_content=%s";
	String NORMEZO_3RD_PARTY_ANALYTICS_GOOGLE_ANALYTICS_CATEGORY_NAME = "NORMEZO";

	String TAP_REASON_SMART_SHARE_DIALOG_STATE_INTENT_PARAM = "TAP_REASON_SMART_SHARE_DIALOG_STATE_INTENT_PARAM";

	enum NormeZoAppType {

		TWITTER((byte) 1, "com.twitter.android", "Twitter", "tap_reason_smart_share_twitter"),
		FACEBOOK((byte) 2, "com.facebook.katana", "Facebook", "tap_reason_smart_share_facebook"),
		WHATSAPP((byte) 3, "com.whatsapp", "Whatsapp", "tap_reason_smart_share_whatsapp"),
		WECHAT((byte) 4, "com.tencent.mm", "WeChat", "tap_reason_smart_share_wechat"),
        KAKAO((byte) 5, "com.kakao.talk", "KakaoTalk", "tap_reason_smart_share_kakao"),
        VK((byte) 6, "com.vkontakte.android", "VKontakte", "tap_reason_smart_share_vk"),
        KIK((byte) 7, "kik.android", "Kik", "tap_reason_smart_share_kik"),
        LINE((byte) 8, "jp.naver.line.android", "Line", "tap_reason_smart_share_line"),
        VIBER((byte) 9, "com.viber.voip", "Viber", "tap_reason_smart_share_viber"),
        SMS((byte) 10, "com.android.mms", "SMS", "tap_reason_smart_share_sms"),
        HANGOUTS((byte) 11, "com.google.android.talk", "Hangouts", "tap_reason_smart_share_hangouts"),
        EMAIL((byte) 12, "com.google.android.gm", "Email", "tap_reason_smart_share_email"),
        GOOGLE_PLAY((byte) 13, "com.android.vending", "Rate us", "tap_reason_smart_share_rating"),
        SKYPE((byte) 14, "com.skype.raider", "Skype", "tap_reason_social_skype_1"),
        SLACK((byte) 15, "com.Slack", "Slack", "tap_reason_social_slack_1"),
        ODNOKLASSNIKI((byte) 16, "ru.ok.android", "Odnoklassniki", "tap_reason_social_odnoklassniki_1"),
        SNAPCHAT((byte) 17, "com.snapchat.android", "Snapchat", "tap_reason_social_snapchat_1"),
        INSTAGRAM((byte) 18, "com.instagram.android", "Instagarm", "tap_reason_social_instagram_1"),
        PINTEREST((byte) 19, "com.pinterest", "Pinterest", "tap_reason_social_pinterest_1"),
        LINKEDIN((byte) 20, "com.linkedin.android", "Linkedin", "tap_reason_social_linkedin_1"),
        TANGO((byte) 21, "com.sgiggle.production", "Tango", "tap_reason_social_tango_1"),
        TUMBLER((byte) 22, "com.tumblr", "tumblr", "tap_reason_social_tumbler_1"),
        GROUPME((byte) 23, "com.groupme.android", "GroupMe", "tap_reason_social_groupme_1"),
        IMO((byte) 24, "com.imo.android.imoim", "imo", "tap_reason_social_imo_1"),
        TELEGRAM((byte) 25, "org.telegram.messenger", "Telegram", "tap_reason_social_telegram_1"),
        GOOGLE_MESSENGER((byte) 26, "com.google.android.apps.messaging", "Google Messenger", "tap_reason_social_google_messanger_1");

		/**
		 * Numeric key that getById matches against; each constant's value is unique, running from
		 * 1 to 26.
		 */
		private byte id;

		/**
		 * Holds the bytes produced in the constructor; getDefaultPackage decodes them back to a
		 * String on every call.
		 */
		private byte[] defaultPackage;

		private byte[] defaultLabel;

		private byte[] smartShareDefaultIconName;

		/**
		 * String.getBytes without a charset encodes with the platform default charset, and new
		 * String in getDefaultPackage decodes with the same default, so plain ASCII values like
		 * these round-trip unchanged.
		 */
		NormeZoAppType(final byte id, final String defaultPackage, final String defaultLabel,
				final String smartShareDefaultIconName) {
			this.id = id;
			this.defaultPackage = defaultPackage.getBytes();
			this.defaultLabel = defaultLabel.getBytes();
			this.smartShareDefaultIconName = smartShareDefaultIconName.getBytes();
		}

		/**
		 * @return the id
		 */
		public final byte getId() {
			return id;
		}

		/**
		 * @return the defaultPackage
		 */
		public final String getDefaultPackage() {
			return defaultPackage == null ? null : new String(defaultPackage);
		}

		/**
		 * @return the defaultLabel
		 */
		public final byte[] getDefaultLabel() {
			// Returns the stored array itself rather than a String, so callers decode it, for
			// example with new String(bytes), and receive the same array instance on every call.
			return defaultLabel;
		}

		/**
		 * @return the smartShareDefaultIconName
		 */
		public final byte[] getSmartShareDefaultIconName() {
			return smartShareDefaultIconName;
		}

		/**
		 * Compares the int argument against each byte id after widening, so no wraparound occurs.
		 * getById(3) returns WHATSAPP, while getById(0), getById(27) or getById(259) return null,
		 * and callers must handle that null.
		 */
		public static NormeZoAppType getById(final int id) {

			NormeZoAppType type = null;

            if (id == TWITTER.id) {
                type = TWITTER;
            } else if (id == FACEBOOK.id) {
                type = FACEBOOK;
            } else if (id == WHATSAPP.id) {
                type = WHATSAPP;
            } else if (id == KAKAO.id) {
                type = KAKAO;
            } else if (id == VK.id) {
                type = VK;
            } else if (id == WECHAT.id) {
                type = WECHAT;
            } else if (id == KIK.id) {
                type = KIK;
            } else if (id == LINE.id) {
                type = LINE;
            } else if (id == VIBER.id) {
                type = VIBER;
            } else if (id == SMS.id) {
                type = SMS;
            } else if (id == HANGOUTS.id) {
                type = HANGOUTS;
            } else if (id == EMAIL.id) {
                type = EMAIL;
            } else if (id == GOOGLE_PLAY.id) {
                type = GOOGLE_PLAY;
            } else if (id == SKYPE.id) {
                type = SKYPE;
            } else if (id == SLACK.id) {
                type = SLACK;
            } else if (id == ODNOKLASSNIKI.id) {
                type = ODNOKLASSNIKI;
            } else if (id == SNAPCHAT.id) {
                type = SNAPCHAT;
            } else if (id == INSTAGRAM.id) {
                type = INSTAGRAM;
            } else if (id == PINTEREST.id) {
                type = PINTEREST;
            } else if (id == LINKEDIN.id) {
                type = LINKEDIN;
            } else if (id == TANGO.id) {
                type = TANGO;
            } else if (id == TUMBLER.id) {
                type = TUMBLER;
            } else if (id == GROUPME.id) {
                type = GROUPME;
            } else if (id == IMO.id) {
                type = IMO;
            } else if (id == TELEGRAM.id) {
                type = TELEGRAM;
            } else if (id == GOOGLE_MESSENGER.id) {
                type = GOOGLE_MESSENGER;
            }
			return type;
		}
	}

	/**
	 * Smart share dialog states
	 */
	enum NormeZoSmartShareState {

		/**
		 * NONE is both a real state and the fallback that getById returns for any unmatched id.
		 */
		NONE((byte) 0), 
		DISPLAYED((byte) 1), 
		CHANNEL_CHOSEN((byte) 2), 
		BACK_BUTTON((byte) 3), 
		X_PRESSED((byte) 4), 
		ERROR_PACKAGE_DOESNT_EXIST((byte) 5), 
		ERROR_BUNDLE_PARAMS_INCOMPLETE((byte) 6), 
		ERROR_NO_SOCIAL_CHANNELS((byte) 7),
        VIEW_ALL_CHANNELS_CLICKED((byte) 8);

		private byte id;

		NormeZoSmartShareState(final byte id) {
			this.id = id;
		}

		/**
		 * Checks each non-NONE state in turn; any id without a match, such as 0 or 9, leaves res
		 * at NONE, so unlike NormeZoAppType.getById this never returns null.
		 */
		static NormeZoSmartShareState getById(byte id) {
			NormeZoSmartShareState res = NONE;
			if (id == DISPLAYED.getId()) {
				res = DISPLAYED;
			} else if (id == BACK_BUTTON.getId()) {
				res = BACK_BUTTON;
			} else if (id == CHANNEL_CHOSEN.getId()) {
				res = CHANNEL_CHOSEN;
			} else if (id == X_PRESSED.getId()) {
				res = X_PRESSED;
			} else if (id == ERROR_PACKAGE_DOESNT_EXIST.getId()) {
				res = ERROR_PACKAGE_DOESNT_EXIST;
			} else if (id == ERROR_BUNDLE_PARAMS_INCOMPLETE.getId()) {
				res = ERROR_BUNDLE_PARAMS_INCOMPLETE;
			} else if (id == ERROR_NO_SOCIAL_CHANNELS.getId()) {
				res = ERROR_NO_SOCIAL_CHANNELS;
			} else if (id == VIEW_ALL_CHANNELS_CLICKED.getId()) {
                res = VIEW_ALL_CHANNELS_CLICKED;
            }
			return res;
		}

		final byte getId() {
			return id;
		}
	}
}
