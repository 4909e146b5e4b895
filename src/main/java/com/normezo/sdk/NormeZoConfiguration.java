/*
 * Holds the SDK's runtime settings, which come from two sources: public setters called by the app,
 * and package-private parse methods fed with server JSON. Values the developer sets are protected
 * from later server values, either by a flag (support email) or by a per-page set of changed
 * property ids (NormeZoPageConf). The smart share settings are built in three stages: items are
 * parsed or defaulted per event type, then reduced to those with a package usable on the device,
 * then sorted by position. Second-phase dialogs are parsed by linking rules to dialogs through a
 * template id, keeping one dialog per channel and dropping channels left with no rules. Strings
 * are stored as byte arrays and decoded with the platform default charset on every read. Two lock
 * objects guard the lazily built smart share settings and the per-event page map; the other fields
 * are read and written without locking.
 */
package com.normezo.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Configuration object used to customize the UI and other behavior of the SDK
 */
public final class NormeZoConfiguration {

	/**
	 * Holds the developer or server address as bytes. While null, getSupportEmail falls back to
	 * the address generated by getDefaultSupportEmail, and isDefaultSupportMail reports true.
	 */
	private byte[] supportEmail = null;

	/**
	 * Stays null until setAppName receives a non-empty name, so getAppName returns "" until then.
	 */
	private byte[] appName = null;

	private boolean isRtl = false;

	/**
	 * Each of the two listener kinds has a hard and a weak field. After any setter call at most
	 * one of the pair is non-null. The weak field is used only for listeners that are a Context,
	 * and the getters prefer the weak referent.
	 */
	private NormeZoOnEventResultListener onEventResultListenerHardReference = null;
    private WeakReference<NormeZoOnEventResultListener> onEventResultListenerWeakReference = null;
    private NormeZoOnPushNotificationActionListener onPushNotificationActionListenerHardReference = null;
    private WeakReference<NormeZoOnPushNotificationActionListener> onPushNotificationActionListenerWeakReference = null;

	/**
	 * Created lazily under uiConfLock by getUiConfByEventType, which stores one page configuration
	 * per event type and hands back the same instance on later calls.
	 */
	private Map<NormeZoAdvancedListener.NormeZoEventTypes, NormeZoPageConf> uiConf;
	/**
	 * Used only by getUiConfByEventType, so creating the map and inserting a missing entry happen
	 * as one step between threads.
	 */
	private Object uiConfLock = new Object();

	/**
	 * Declared volatile so a value written on one thread is seen by readers on other threads
	 * without taking a lock.
	 */
	private volatile boolean monitorUserFeedback = false;

	/**
	 * Set only by setSupportEmail with a non-empty address. Once true, setRemoteSupportEmail no
	 * longer stores server addresses.
	 */
	private boolean supportEmailChangedByDeveloper = false;

	/**
	 * Stored and returned exactly as given; nothing in this class reads its bits.
	 */
	private int analyticsReportToSendMask = 0;
	
	private boolean enablePublicLogging = false;

	/**
	 * Stays null until setShareAppUrl gets a non-empty value; getShareAppUrl returns "" while it
	 * is null.
	 */
	private byte[] shareAppUrl = null;

	private boolean useLogoWatermark = true;

	/**
	 * Written only while holding smartShareConfLock, either by the lazy default in
	 * getSmartShareConfiguration or by setSmartShareConfiguration. Either can leave it null when
	 * building fails.
	 */
	private NormeZoConfiguration.NormeZoSmartShareConfiguration smartShareConfiguration = null;

	private Object smartShareConfLock = new Object();

	/**
	 * Holds the map between user feedback event type and the app packages to
	 * use for the user to leave feedback.
	 */
	private Map<NormeZoAdvancedListener.NormeZoEventTypes, List<String>> channelToPackagesMapping = null;

	/**
	 * Maps event type to (dialog to the rules attached to that dialog). When filled by
	 * parseSecondPhaseConfiguration, each inner map has exactly one dialog.
	 * setSecondPhaseDialogConfiguration can store any map, including null.
	 */
	private Map<NormeZoAdvancedListener.NormeZoEventTypes,
			Map<NormeZoSecondPhaseDialogConfiguration, List<NormeZoRuleActionConfiguration>>> secondPhaseDialogConfiguration = null;

	/**
	 * Off by default and turned on only through the chainable public setter.
	 */
	private boolean generateSecureUserId = false;

	/**
	 * True by default. disableHttpFallback sets it to false, and nothing in this class sets it
	 * back.
	 */
	private boolean enableHttpFallback = true;
	
	/**
	 * Package-private, so only code in this package can create instances.
	 */
	NormeZoConfiguration() {
	}

	/**
	 * Builds the default settings on the first read. If building fails and yields null, the field
	 * stays null and the next call tries again, so a caller can still receive null.
	 */
	public final NormeZoConfiguration.NormeZoSmartShareConfiguration getSmartShareConfiguration() {
		synchronized (smartShareConfLock) {
			if (smartShareConfiguration == null) {
				smartShareConfiguration = NormeZoSmartShareConfiguration.createDefaultSmartShareDialogConfiguration();
			}
			return smartShareConfiguration;
		}
	}

	/**
	 * A null argument installs the defaults. Otherwise the parsed result replaces the current
	 * settings. Because parseFromJson returns null for an unusable payload, a bad payload leaves
	 * the field null until the next getSmartShareConfiguration call rebuilds the defaults.
	 */
	final void setSmartShareConfiguration(JSONObject smartShareConf) {
		try {
			synchronized (smartShareConfLock) {
				if (smartShareConf == null) {
					smartShareConfiguration = NormeZoSmartShareConfiguration.createDefaultSmartShareDialogConfiguration();
				} else {
					smartShareConfiguration = NormeZoSmartShareConfiguration.parseFromJson(smartShareConf);
				}
			}
		} catch (Throwable e) {
			// Any failure is logged and swallowed, so a bad payload does not throw into the
			// caller.
			NormeZoLogger.innerErrorLog(e);
		}
	}

	/**
	 * Each element is expected to carry an integer "id" (an event type id) and an array "A" of
	 * package names. The old mapping is cleared first, so a null or empty array leaves no mapping,
	 * and getPackagesMapping then returns null for every type.
	 */
	final void parseChannelToPackageMapping(JSONArray mappingArray) {
		channelToPackagesMapping = null;

		if (mappingArray == null || mappingArray.length() == 0) {
			return;
		}

		// Each element is handled in its own try. A malformed element, such as one without "id"
		// (where getInt throws), is logged and skipped without losing the elements before or after
		// it.
		for (int i = 0; i < mappingArray.length(); i++) {
			try {
				JSONObject mapping = mappingArray.optJSONObject(i);
				if (mapping == null) {
					continue;
				}

				int channelId = mapping.getInt("id");
				// Ids that NormeZoEventTypes does not accept are logged with the id and skipped.
				if (!NormeZoAdvancedListener.NormeZoEventTypes.isValidType(channelId)) {
					NormeZoLogger.innerErrorLog(String.valueOf(channelId), new Throwable());
					continue;
				}

				NormeZoAdvancedListener.NormeZoEventTypes eventType = NormeZoAdvancedListener.NormeZoEventTypes.getById(channelId);
				JSONArray packagesArray = mapping.optJSONArray("A");
				// An element with no packages adds nothing, so its type keeps whatever an earlier
				// element stored. A later element with the same id replaces the earlier list: [{id
				// 3, ["a"]}, {id 3, ["b","c"]}] leaves 3 mapped to ["b","c"].
				if (packagesArray != null && packagesArray.length() > 0) {
					List<String> packages = new ArrayList<String>(packagesArray.length());
					for (int j = 0; j < packagesArray.length(); j++) {
						// List positions match positions in the JSON array, so the order the
						// server gives is kept.
						packages.add(j, packagesArray.optString(j));
					}

					// The map is created only when the first non-empty package list is found,
					// which keeps it null when nothing usable was parsed.
					if (channelToPackagesMapping == null) {
						channelToPackagesMapping = new HashMap<NormeZoAdvancedListener.NormeZoEventTypes, List<String>>();
					}
					channelToPackagesMapping.put(eventType, packages);
				}
			} catch (Throwable e) {
				NormeZoLogger.innerErrorLog(mappingArray.toString(), e);
			}
		}
	}

	/**
	 * Returns null both when no mapping was parsed at all and when the given type has no entry.
	 */
	final List<String> getPackagesMapping(NormeZoAdvancedListener.NormeZoEventTypes eventType) {
		return channelToPackagesMapping == null ? null : channelToPackagesMapping.get(eventType);
	}

	/**
	 * Returns the stored inner map itself, so changes the caller makes to it change the stored
	 * configuration. Returns null when nothing is stored for the type.
	 */
	public final Map<NormeZoSecondPhaseDialogConfiguration, List<NormeZoRuleActionConfiguration>> getSecondPhaseDialogConfiguration(
			NormeZoAdvancedListener.NormeZoEventTypes eventType) {
		return secondPhaseDialogConfiguration == null ? null : secondPhaseDialogConfiguration.get(eventType);
	}

	public final void setSecondPhaseDialogConfiguration(NormeZoAdvancedListener.NormeZoEventTypes eventType,
			Map<NormeZoSecondPhaseDialogConfiguration, List<NormeZoRuleActionConfiguration>> dialogConfiguration) {
		// Creates the outer map on first use. The put below replaces any entry for the type,
		// including one built by parseSecondPhaseConfiguration.
		if (secondPhaseDialogConfiguration == null) {
			secondPhaseDialogConfiguration = new HashMap<NormeZoAdvancedListener.NormeZoEventTypes,
					Map<NormeZoSecondPhaseDialogConfiguration, List<NormeZoRuleActionConfiguration>>>();
		}
		secondPhaseDialogConfiguration.put(eventType, dialogConfiguration);
	}

	/**
	 * Reads dialogs from "S" and rules from "T". Kept dialogs are indexed by id in a SparseArray
	 * so each rule can find its dialog through its template id. The previous configuration is
	 * discarded first, so input with no dialogs leaves it null.
	 */
	final void parseSecondPhaseConfiguration(JSONObject secondPhaseConf) {
		try {
			secondPhaseDialogConfiguration = null;

			// A null argument makes this call throw; the outer catch logs it and the configuration
			// stays null.
			JSONArray dialogsArray = secondPhaseConf.optJSONArray("S");
			if (dialogsArray != null && dialogsArray.length() != 0) {
				SparseArray<NormeZoSecondPhaseDialogConfiguration> dialogsById = new SparseArray<NormeZoSecondPhaseDialogConfiguration>();

				for (int i = 0; i < dialogsArray.length(); i++) {
					// getJSONObject throws on an element that is not an object. That ends the
					// whole parse in the outer catch, and whatever dialogs were added before it
					// stay in place.
					NormeZoSecondPhaseDialogConfiguration dialogConf = NormeZoSecondPhaseDialogConfiguration.parse(dialogsArray.getJSONObject(i));
					if (dialogConf == null) {
						continue;
					}

					if (secondPhaseDialogConfiguration == null) {
						secondPhaseDialogConfiguration = new HashMap<NormeZoAdvancedListener.NormeZoEventTypes,
								Map<NormeZoSecondPhaseDialogConfiguration, List<NormeZoRuleActionConfiguration>>>();
					}

					// only one dialog per channel is allowed
					if (secondPhaseDialogConfiguration.containsKey(dialogConf.getChannelType())) {
						// A second dialog for a channel that already has one is logged and never
						// indexed by id. Rules that point to it are therefore logged as unmatched
						// further down.
						NormeZoLogger.innerErrorLog(dialogsArray.toString(), new Throwable());
					} else {
						secondPhaseDialogConfiguration.put(dialogConf.getChannelType(),
								new HashMap<NormeZoSecondPhaseDialogConfiguration, List<NormeZoRuleActionConfiguration>>());
						secondPhaseDialogConfiguration.get(dialogConf.getChannelType())
								.put(dialogConf, new ArrayList<NormeZoRuleActionConfiguration>());
						// Only kept dialogs are indexed. If two kept dialogs on different channels
						// share an id, the later one replaces the earlier in dialogsById.
						dialogsById.put(dialogConf.getId(), dialogConf);
					}
				}

				JSONArray rulesArray = secondPhaseConf.optJSONArray("T");
				if (rulesArray != null && rulesArray.length() != 0) {
					for (int i = 0; i < rulesArray.length(); i++) {
						// Rules the parser rejects (null result) are skipped silently, unlike
						// dialog-less rules, which are logged.
						NormeZoRuleActionConfiguration ruleConf = NormeZoRuleActionConfiguration.parse(rulesArray.optJSONObject(i));
						if (ruleConf == null) {
							continue;
						}

						NormeZoSecondPhaseDialogConfiguration dialogConf = dialogsById.get(ruleConf.getSecondPhaseUIDialogTemplateId());
						// A rule whose template id matches no indexed dialog is logged as
						// "[ruleId][templateId]". For example, rule 12 pointing at template 5 logs
						// "[12][5]".
						if (dialogConf == null) {
							NormeZoLogger.innerErrorLog(String.format("[%d][%d]",
									Integer.valueOf(ruleConf.getId()),
									Integer.valueOf(ruleConf.getSecondPhaseUIDialogTemplateId())),
									new Throwable());
						} else {
							// Appends to the list created when the dialog was registered, so each
							// dialog's rules keep the order they have in "T".
							secondPhaseDialogConfiguration.get(dialogConf.getChannelType()).get(dialogConf)
									.add(ruleConf);
						}
					}

					// drop channels whose dialogs ended up without any rule
					List<NormeZoAdvancedListener.NormeZoEventTypes> channelsToRemove =
							new ArrayList<NormeZoAdvancedListener.NormeZoEventTypes>();
					// A channel is marked for removal when its dialog map is empty or any of its
					// dialogs has no rules. For example, dialog 1 on channel X and dialog 2 on
					// channel Y, with rules targeting only dialog 1, removes Y. Removal is done
					// after the loop, because removing while iterating entrySet would throw
					// ConcurrentModificationException.
					for (Map.Entry<NormeZoAdvancedListener.NormeZoEventTypes,
							Map<NormeZoSecondPhaseDialogConfiguration, List<NormeZoRuleActionConfiguration>>> channelEntry
							: secondPhaseDialogConfiguration.entrySet()) {
						Map<NormeZoSecondPhaseDialogConfiguration, List<NormeZoRuleActionConfiguration>> dialogs = channelEntry.getValue();
						if (dialogs == null || dialogs.isEmpty()) {
							channelsToRemove.add(channelEntry.getKey());
						}

						for (Map.Entry<NormeZoSecondPhaseDialogConfiguration, List<NormeZoRuleActionConfiguration>> dialogEntry
								: dialogs.entrySet()) {
							if (dialogEntry.getValue() == null || dialogEntry.getValue().isEmpty()) {
								channelsToRemove.add(channelEntry.getKey());
							}
						}
					}

					// A channel can be listed more than once; removing an absent key again does
					// nothing.
					for (NormeZoAdvancedListener.NormeZoEventTypes eventType : channelsToRemove) {
						secondPhaseDialogConfiguration.remove(eventType);
					}
				} else if (dialogsById.size() > 0) {
					// Dialogs were parsed but "T" is missing or empty. This is logged, and the
					// dialogs stay in the map with empty rule lists, because pruning runs only in
					// the branch above.
					NormeZoLogger.innerErrorLog(dialogsArray.toString(), new Throwable());
				}
			}
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		}
	}

	public final boolean isMonitorUserFeedback() {
		return monitorUserFeedback;
	}

	final void setMonitorUserFeedback(boolean monitorUserFeedback) {
		// Package-private, so only SDK code changes the flag; apps can only read it.
		this.monitorUserFeedback = monitorUserFeedback;
	}

	/**
	 * Returns this so calls can be chained while building the configuration.
	 */
	public final NormeZoConfiguration setGenerateSecureUserId(boolean generateSecureUserId) {
		this.generateSecureUserId = generateSecureUserId;
		return this;
	}

	final boolean isGenerateSecureUserId() {
		return generateSecureUserId;
	}

	/**
	 * Decodes a new String from the stored bytes on each call, using the default charset. Returns
	 * "" when no name was ever set.
	 */
	public final String getAppName() {
		return appName == null ? "" : new String(appName);
	}

	/**
	 * Null or empty names are ignored and the previous name is kept, so this method cannot clear
	 * the name.
	 */
	final void setAppName(String appName) {
		if (!TextUtils.isEmpty(appName)) {
			this.appName = appName.getBytes();
		}
	}

	/**
	 * True until either the developer or the server has stored an address.
	 */
	public final boolean isDefaultSupportMail() {
		return supportEmail == null;
	}

	public final String getSupportEmail() {
		// Returns the stored address when there is one; otherwise builds the default from the
		// core's current keys.
		return supportEmail == null ? getDefaultSupportEmail() : new String(supportEmail);
	}

	/**
	 * Built on every call from the core's current API key and token, so it is never cached.
	 */
	public final String getDefaultSupportEmail() {
		return String.format("inapp_feedback-%s-%s@sdk.example",
				NormeZoCore.getInstance().getApiKey(),
				NormeZoCore.getInstance().getAuthKey());
	}

	public final boolean isRtl() {
		return isRtl;
	}

	public final void setRtl(boolean isRtl) {
		this.isRtl = isRtl;
	}

	public final void setSupportEmail(String supportEmail) {
		// A null or empty address is only logged, and the current address stays. A non-empty one
		// is stored and also sets the flag that stops later server addresses.
		if (TextUtils.isEmpty(supportEmail)) {
			NormeZoLogger.e("Please use valid email address for support email");
		} else {
			supportEmailChangedByDeveloper = true;
			this.supportEmail = supportEmail.getBytes();
		}
	}

	final boolean isHttpFallbackEnabled() {
		return enableHttpFallback;
	}

	/**
	 * A one-way switch that returns this for chaining; there is no matching enable method in this
	 * class.
	 */
	public final NormeZoConfiguration disableHttpFallback() {
		enableHttpFallback = false;
		return this;
	}

	/**
	 * Sets the support email received from the server, unless one was already
	 * set by the developer.
	 */
	final void setRemoteSupportEmail(String remoteSupportEmail) {
		// All three checks must pass, and any stored address blocks it. The first server address
		// therefore also blocks later server addresses: remote "a" followed by remote "b" keeps
		// "a".
		if (!TextUtils.isEmpty(remoteSupportEmail) && supportEmail == null && !supportEmailChangedByDeveloper) {
			supportEmail = remoteSupportEmail.getBytes();
		}
	}

	/**
	 * Returns the weak referent while it is alive. Once it has been collected, the hard field is
	 * returned instead. The setter cleared that field when it chose the weak one, so the result is
	 * then null.
	 */
	public final NormeZoOnEventResultListener getOnEventResultListener() {
		return onEventResultListenerWeakReference != null && onEventResultListenerWeakReference.get() != null
				? onEventResultListenerWeakReference.get() : onEventResultListenerHardReference;
	}

	public final void setOnEventResultListener(NormeZoOnEventResultListener onEventResultListener) {
		// Null clears both references. A listener that is a Context (Application is a Context
		// subclass) is held weakly, and any other listener is held strongly.
		if (onEventResultListener == null) {
			onEventResultListenerHardReference = null;
			onEventResultListenerWeakReference = null;
		} else if (!(onEventResultListener instanceof Context)
				&& !(onEventResultListener instanceof Application)) {
			onEventResultListenerHardReference = onEventResultListener;
			// Clearing the other reference makes sure the getter cannot return an earlier listener
			// kept in the other field.
			onEventResultListenerWeakReference = null;
		} else {
			// contexts are held weakly to avoid leaking them
			onEventResultListenerWeakReference = new WeakReference<NormeZoOnEventResultListener>(onEventResultListener);
			onEventResultListenerHardReference = null;
		}
	}

	final String getShareAppUrl() {
		// Returns "" when no URL was ever stored.
		return shareAppUrl == null ? "" : new String(shareAppUrl);
	}

	final void setShareAppUrl(String shareAppUrl) {
		// Null or empty URLs are ignored and the previous URL is kept.
		if (!TextUtils.isEmpty(shareAppUrl)) {
			this.shareAppUrl = shareAppUrl.getBytes();
		}
	}

	public final NormeZoOnPushNotificationActionListener getOnPushNotificationActionListener() {
		// Same rule as getOnEventResultListener: the live weak referent first, then the hard
		// field, which is null once a weakly held listener has been collected.
		return onPushNotificationActionListenerWeakReference != null
				&& onPushNotificationActionListenerWeakReference.get() != null
				? onPushNotificationActionListenerWeakReference.get() : onPushNotificationActionListenerHardReference;
	}

	public final void setOnPushNotificationActionListener(NormeZoOnPushNotificationActionListener onPushNotificationActionListener) {
		// Same storage rule as setOnEventResultListener, applied to the push notification
		// listener.
		if (onPushNotificationActionListener == null) {
			onPushNotificationActionListenerWeakReference = null;
			onPushNotificationActionListenerHardReference = null;
		} else if (!(onPushNotificationActionListener instanceof Context)
				&& !(onPushNotificationActionListener instanceof Application)) {
			onPushNotificationActionListenerHardReference = onPushNotificationActionListener;
			onPushNotificationActionListenerWeakReference = null;
		} else {
			// contexts are held weakly to avoid leaking them
			onPushNotificationActionListenerWeakReference =
					new WeakReference<NormeZoOnPushNotificationActionListener>(onPushNotificationActionListener);
			onPushNotificationActionListenerHardReference = null;
		}
	}

	/**
	 * Share dialog settings: the item array, already filtered to usable packages and sorted by
	 * position, plus optional dialog styling and a general message. Each item falls back to the
	 * general message when it has none of its own. Instances come only from parseFromJson or
	 * createDefaultSmartShareDialogConfiguration, and the chainable setters adjust styling
	 * afterwards.
	 */
	public final static class NormeZoSmartShareConfiguration {
        /**
         * Top-level JSON keys: "A" holds the item array and "B" the UI and metadata object. The
         * keys declared after these are read inside the "B" object, so "A" and "B" are reused
         * there with a different meaning.
         */
        static final String SMART_SHARE_DIALOG_CONF_CONTENT =
                "A";
        static final String SMART_SHARE_DIALOG_CONF_UI_AND_METADATA =
                "B";
        static final String SMART_SHARE_DIALOG_CONF_UI_BG_COLOR_CODE = "A";
        static final String SMART_SHARE_DIALOG_CONF_UI_BG_IMG_CODE = "B";
        static final String SMART_SHARE_DIALOG_CONF_UI_FONT_COLOR_CODE = "C";
        static final String SMART_SHARE_DIALOG_CONF_UI_BORDER_COLOR_CODE = "D";
        static final String SMART_SHARE_DIALOG_CONF_UI_MAIN_TITLE_CODE = "E";
        static final String SMART_SHARE_DIALOG_CONF_UI_MAIN_TITLE_COLOR_CODE = "F";
        static final String SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE = "G";
        static final String SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE_ID = "H";
        static final String SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE_HASHTAG_IDS = "I";
        static final String SMART_SHARE_DIALOG_CONF_UI_MAX_NUM_OF_ITEMS_IN_BAR_ROW = "J";
        static final String SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE_IMG_URL = "K";
        static final String SMART_SHARE_DIALOG_CONF_UI_SHARE_ALL_IMG_URL = "L";

        /**
         * List of object with the smart share dialog configuration for each
         * share provider
         */
        private NormeZoSmartShareItemConfiguration[] items;

        /**
         * Colours stay 0 when the UI object is missing; otherwise they hold whatever
         * parseColorOrZero returns for the key's string.
         */
        private int bgColor = 0;
        private byte[] bgImgUrl = null;
        private int fontColor = 0;
        private int borderColor = 0;
        private byte[] mainTitle = null;
        private int maintTitleColor = 0;
        private byte[] shareAllItemImgUrl = null;
        /**
         * Stays 0 when absent. The setter turns negative input into 0, while parseFromJson stores
         * the cast value unchanged.
         */
        private byte maxNumOfItemsInShareBar = 0;

        // smart main generic message configuration
        private byte[] msg;
        /**
         * Zero means the general message has no id. The cached image lookup for msgImgToShareUrl
         * is skipped in that case.
         */
        private long msgId;
        private long[] hashtagsIds;
        private byte[] msgImgToShareUrl;
        /**
         * Set only when msgId is non-zero and getCachedImagePath returns a non-empty path. Items
         * without their own path read this through the core's configuration.
         */
        private byte[] msgImgToShareLocalFilePath;

        /**
         * Returns null when the input is null, when the "A" array is missing or empty, when no
         * item is left after filtering, or on any exception. setSmartShareConfiguration stores
         * that null as it is.
         */
        static NormeZoConfiguration.NormeZoSmartShareConfiguration parseFromJson(
                JSONObject smartShareItemConf) {

            if (smartShareItemConf == null) {
                return null;
            }

            try {
                // parse the share items
                JSONArray smartShareItemConfContent = smartShareItemConf.optJSONArray(SMART_SHARE_DIALOG_CONF_CONTENT);
                if (smartShareItemConfContent == null || smartShareItemConfContent.length() == 0) {
                    return null;
                }

                List<NormeZoSmartShareItemConfiguration> validSmartShareItemsConf = new ArrayList<NormeZoSmartShareItemConfiguration>();
                NormeZoSmartShareItemConfiguration parsedSmartShareItemConf;

                JSONObject tmp;

                // Per element: a non-object is logged and skipped, and an invalid channel id is
                // logged and skipped. A valid channel whose item fails to parse is logged and
                // replaced by the default item for that channel, so one bad field does not remove
                // a known channel. For example, a negative position gives a default item with the
                // channel's default position.
                for (int i = 0; i < smartShareItemConfContent.length(); i++) {
                    parsedSmartShareItemConf = null;
                    tmp = null;

                    tmp = smartShareItemConfContent.optJSONObject(i);
                    if (tmp == null) {
                        NormeZoLogger.innerErrorLog("[" + i + "]:"
                                + smartShareItemConf.toString(), new Throwable());
                    } else {
                        int channelId = tmp
                                .optInt(NormeZoSmartShareItemConfiguration.SMART_SHARE_DIALOG_CONF_CONTENT_CHANNEL_TYPE);
                        if (!NormeZoAdvancedListener.NormeZoEventTypes.isValidType(channelId)) {
                            NormeZoLogger.innerErrorLog("[" + i + "]:["
                                    + channelId + "]:"
                                    + smartShareItemConf.toString(),
                                    new Throwable());
                        } else {
                            parsedSmartShareItemConf = NormeZoSmartShareItemConfiguration
                                    .parseFromJson(tmp);
                            if (parsedSmartShareItemConf == null) {
                                NormeZoLogger
                                        .innerErrorLog("[" + i + "]:[" + channelId + "]:"
                                                + smartShareItemConf.toString(), new Throwable());
                                parsedSmartShareItemConf = NormeZoSmartShareItemConfiguration
                                                .createWithDefaultConfiguration(NormeZoAdvancedListener.NormeZoEventTypes.getById(channelId));
                            }

                            validSmartShareItemsConf.add(parsedSmartShareItemConf);
                        }
                    }
                }

                // Only when every element was rejected does each event type flagged as a smart
                // share channel get a default item.
                if(validSmartShareItemsConf.isEmpty()) {
                    // create default share items conf
                    validSmartShareItemsConf.addAll(generateDefaultShareItemsConf());
                }

                // Still empty only when no event type is flagged as a smart share channel.
                if(validSmartShareItemsConf.isEmpty()) {
                    NormeZoLogger.innerErrorLog(new Throwable());
                    return null;
                }

                // filter out non installed share handlers
                List<NormeZoSmartShareItemConfiguration> filteredSmartShareItems =
                        filterInstalledSmartShareItems(validSmartShareItemsConf);
                // Items none of whose packages pass the device check are dropped. An empty result
                // makes the whole parse fail with null, unlike the default builder, which returns
                // an empty array.
                if(filteredSmartShareItems == null || filteredSmartShareItems.isEmpty()) {
                    NormeZoLogger.innerErrorLog(new Throwable());
                    return null;
                }

                final NormeZoSmartShareConfiguration ufmdcc = new NormeZoSmartShareConfiguration();
                // Copies the list into the array in its sorted order, so getItems returns items
                // ordered by position.
                ufmdcc.items = new NormeZoSmartShareItemConfiguration[filteredSmartShareItems.size()];
                for(int i = 0; i < filteredSmartShareItems.size(); i++) {
                    ufmdcc.items[i] = filteredSmartShareItems.get(i);
                }

                // parse UI
                JSONObject uiConfig = smartShareItemConf.optJSONObject(SMART_SHARE_DIALOG_CONF_UI_AND_METADATA);

                // The UI object is optional. Without it the styling and message fields keep their
                // defaults of 0 and null.
                if (uiConfig == null || uiConfig.length() <= 0) {
                    return ufmdcc;
                }

                // optString yields "" for a missing key, and that string is passed to
                // parseColorOrZero.
                ufmdcc.bgColor = NormeZoUtils2.parseColorOrZero(uiConfig.optString(SMART_SHARE_DIALOG_CONF_UI_BG_COLOR_CODE));

                String imgUrl = uiConfig.optString(SMART_SHARE_DIALOG_CONF_UI_BG_IMG_CODE);
                if (TextUtils.isEmpty(imgUrl)) {
                    ufmdcc.bgImgUrl = null;
                } else {
                    // Background and share-all image URLs go through buildIconUrlBytes when
                    // parsed. The message image URL further down is stored as given.
                    ufmdcc.bgImgUrl = NormeZoUtils2.buildIconUrlBytes(imgUrl);
                }

                String mainTitle = uiConfig.optString(SMART_SHARE_DIALOG_CONF_UI_MAIN_TITLE_CODE);
                if (TextUtils.isEmpty(mainTitle)) {
                    ufmdcc.mainTitle = null;
                } else {
                    ufmdcc.mainTitle = mainTitle.getBytes();
                }

                ufmdcc.borderColor = NormeZoUtils2.parseColorOrZero(uiConfig.optString(SMART_SHARE_DIALOG_CONF_UI_BORDER_COLOR_CODE));
                ufmdcc.fontColor = NormeZoUtils2.parseColorOrZero(uiConfig.optString(SMART_SHARE_DIALOG_CONF_UI_FONT_COLOR_CODE));
                ufmdcc.maintTitleColor = NormeZoUtils2.parseColorOrZero(uiConfig.optString(SMART_SHARE_DIALOG_CONF_UI_MAIN_TITLE_COLOR_CODE));

                String msg_to_share = uiConfig.optString(SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE);
                if (!TextUtils.isEmpty(msg_to_share)) {
                    ufmdcc.msg = msg_to_share.getBytes();
                }

                // Read before the image URL because the cached image lookup below needs the id; a
                // missing id yields 0.
                ufmdcc.msgId = uiConfig.optLong(
                        SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE_ID, 0);

                String msgImgToShareUrl = uiConfig.optString(SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE_IMG_URL);
                if (TextUtils.isEmpty(msgImgToShareUrl)) {
                    ufmdcc.msgImgToShareUrl = null;
                } else {
                    ufmdcc.msgImgToShareUrl = msgImgToShareUrl.getBytes();
                    // the cached image is looked up only when a message id is set
                    if(ufmdcc.msgId != 0 ) {
                        // The lookup uses the URL as given, not the stored bytes, together with
                        // the message id.
                        String imgLocalPath = NormeZoUtils2.getCachedImagePath(msgImgToShareUrl,
                                ufmdcc.msgId);
                        if(!TextUtils.isEmpty(imgLocalPath)) {
                            ufmdcc.msgImgToShareLocalFilePath = imgLocalPath.getBytes();
                        }
                    }
                }

                // Elements that are not numbers become 0 through optLong's default; a missing or
                // empty array leaves hashtagsIds null.
                JSONArray tmpArray = uiConfig
                        .optJSONArray(SMART_SHARE_DIALOG_CONF_UI_MSG_TO_SHARE_HASHTAG_IDS);
                if (tmpArray != null && tmpArray.length() > 0) {
                    ufmdcc.hashtagsIds = new long[tmpArray.length()];
                    for (int i = 0; i < tmpArray.length(); i++) {
                        ufmdcc.hashtagsIds[i] = tmpArray.optLong(i, 0);
                    }
                }

                // The cast keeps the low 8 bits: 10 stays 10, 300 becomes 44 and 200 becomes -56.
                // No clamping happens here, unlike in setMaxNumOfItemsInShareBar.
                ufmdcc.maxNumOfItemsInShareBar =
                        (byte) uiConfig
                                .optInt(
                                        SMART_SHARE_DIALOG_CONF_UI_MAX_NUM_OF_ITEMS_IN_BAR_ROW,
                                        0);

                String shareAllImgUrl = uiConfig.optString(SMART_SHARE_DIALOG_CONF_UI_SHARE_ALL_IMG_URL);
                if (TextUtils.isEmpty(shareAllImgUrl)) {
                    ufmdcc.shareAllItemImgUrl = null;
                } else {
                    ufmdcc.shareAllItemImgUrl = NormeZoUtils2.buildIconUrlBytes(shareAllImgUrl);
                }

                return ufmdcc;
            } catch (Throwable e) {
                // Any exception during parsing is logged and turned into a null result.
                NormeZoLogger.innerErrorLog(e);
                return null;
            }
        }

        /**
         * For each item, the first requested package that passes the check becomes
         * packageToActivate and the item is kept. Items with no passing package are dropped. The
         * items are changed in place, so the input objects carry the chosen package afterwards.
         */
        private static List<NormeZoSmartShareItemConfiguration> filterInstalledSmartShareItems(
                List<NormeZoSmartShareItemConfiguration> smartShareItemConf) {

            List<NormeZoSmartShareItemConfiguration> filteredSmartShareItems =
                    new ArrayList<NormeZoSmartShareItemConfiguration>();

            for(NormeZoSmartShareItemConfiguration sharedItemConf : smartShareItemConf) {
                for(String sharedItemPackage : sharedItemConf.requestedPackages) {
                    // For the rating channel the only check is whether a market intent can be
                    // built. The first listed package is therefore chosen whenever that succeeds.
                    if(NormeZoAdvancedListener.NormeZoEventTypes.APP_RATE_CHANNEL.equals(sharedItemConf
                            .getChannelType())) {
                        // handle market intent
                        if(NormeZoUtils2.buildMarketIntent() != null) {
                            sharedItemConf.packageToActivate = sharedItemPackage.getBytes();
                            filteredSmartShareItems.add(sharedItemConf);
                            break;
                        }
                    } else {
                        // Other channels are checked package by package against the core's current
                        // context, stopping at the first one that can be shared with.
                        if(NormeZoUtils2.canShareWithPackage(
                                (Context) NormeZoCore.getInstance().getContextRef().get(), sharedItemPackage)) {
                            sharedItemConf.packageToActivate = sharedItemPackage.getBytes();
                            filteredSmartShareItems.add(sharedItemConf);
                            break;
                        }
                    }
                }
            }

            if(!filteredSmartShareItems.isEmpty()) {

                // sort according to position
                Collections.sort(filteredSmartShareItems, new Comparator<NormeZoSmartShareItemConfiguration>() {

                    @Override
                    public int compare(NormeZoSmartShareItemConfiguration lhs, NormeZoSmartShareItemConfiguration rhs) {
                        return lhs.position < rhs.position ? -1:1;
                    }

                });
            }

            return filteredSmartShareItems;
        }

        /**
         * Builds one default item per smart share channel and filters it the same way as
         * parseFromJson. If no item is usable, the result has an empty item array instead of being
         * null. Null is returned only when no channel is flagged or on an exception.
         */
        static NormeZoConfiguration.NormeZoSmartShareConfiguration createDefaultSmartShareDialogConfiguration() {
            try {
                // build default smart share items conf
                List<NormeZoSmartShareItemConfiguration> defaultSmartShareItemsConf = new ArrayList<NormeZoSmartShareItemConfiguration>();
                defaultSmartShareItemsConf.addAll(generateDefaultShareItemsConf());

                if(defaultSmartShareItemsConf.isEmpty()) {
                    NormeZoLogger.innerErrorLog(new Throwable());
                    return null;
                }

                // filter uninstalled ones
                List<NormeZoSmartShareItemConfiguration> filteredSmartShareItems =
                        filterInstalledSmartShareItems(defaultSmartShareItemsConf);
                if(filteredSmartShareItems == null || filteredSmartShareItems.isEmpty()) {
                    NormeZoLogger.innerErrorLog(new Throwable());
                    // An empty list replaces the missing or empty result so the array below is
                    // created with length 0.
                    filteredSmartShareItems = Collections.emptyList();
                }

                final NormeZoSmartShareConfiguration ufmdcc = new NormeZoSmartShareConfiguration();
                ufmdcc.items = new NormeZoSmartShareItemConfiguration[filteredSmartShareItems.size()];
                for(int i = 0; i < filteredSmartShareItems.size(); i++) {
                    ufmdcc.items[i] = filteredSmartShareItems.get(i);
                }

                return ufmdcc;
            } catch (Throwable e) {
                NormeZoLogger.innerErrorLog(e);
                return null;
            }
        }

        /**
         * Walks the event types in enum declaration order. Their positions are then set by each
         * type's default, and sorting happens later in filterInstalledSmartShareItems.
         */
        static List<NormeZoSmartShareItemConfiguration> generateDefaultShareItemsConf() {

            List<NormeZoSmartShareItemConfiguration> smartShareItemConfig = new ArrayList<NormeZoSmartShareItemConfiguration>();

            for (NormeZoAdvancedListener.NormeZoEventTypes eventType : NormeZoAdvancedListener.NormeZoEventTypes.values()) {
                if (eventType.isSmartShareChannel()) {
                    smartShareItemConfig.add(
                            NormeZoSmartShareItemConfiguration
                                    .createWithDefaultConfiguration(eventType));
                }
            }

            return smartShareItemConfig;
        }

        /**
         * Returns the internal array itself, so changes the caller makes to its elements are seen
         * by every later reader.
         */
        public NormeZoSmartShareItemConfiguration[] getItems() {
            return items;
        }

        public int getBgColor() {
            return bgColor;
        }

        public NormeZoConfiguration.NormeZoSmartShareConfiguration setBgColor(
                int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public String getBgImgUrl() {
            // Both a missing and an empty value read as null.
            return bgImgUrl == null || bgImgUrl.length == 0 ? null : new String(
                    bgImgUrl);
        }

        public String getShareAllItemImgUrl() {
            return shareAllItemImgUrl == null || shareAllItemImgUrl.length == 0 ? null : new String(
                    shareAllItemImgUrl);
        }

        public NormeZoConfiguration.NormeZoSmartShareConfiguration setBgImgUrl(
                String bgImgUrl) {
            // Unlike parseFromJson, this setter stores the URL as given without passing it through
            // buildIconUrlBytes. Null or empty input clears it.
            if (TextUtils.isEmpty(bgImgUrl)) {
                this.bgImgUrl = null;
            } else {
                this.bgImgUrl = bgImgUrl.getBytes();
            }
            return this;
        }

        public int getFontColor() {
            return fontColor;
        }

        public NormeZoConfiguration.NormeZoSmartShareConfiguration setFontColor(
                int fontColor) {
            this.fontColor = fontColor;
            return this;
        }

        public int getBorderColor() {
            return borderColor;
        }

        public NormeZoConfiguration.NormeZoSmartShareConfiguration setBorderColor(
                int borderColor) {
            this.borderColor = borderColor;
            return this;
        }

        public String getMainTitle() {
            return mainTitle == null ? null : new String(mainTitle);
        }

        public NormeZoConfiguration.NormeZoSmartShareConfiguration setMainTitle(
                String mainTitle) {
            if (TextUtils.isEmpty(mainTitle)) {
                this.mainTitle = null;
            } else {
                this.mainTitle = mainTitle.getBytes();
            }
            return this;
        }

        public int getMaintTitleColor() {
            return maintTitleColor;
        }

        public NormeZoConfiguration.NormeZoSmartShareConfiguration setMaintTitleColor(
                int maintTitleColor) {
            this.maintTitleColor = maintTitleColor;
            return this;
        }

        /**
         * Raw bytes, read by items whose own message is missing.
         */
        byte[] getMsg() {
            return msg;
        }

        long getMsgId() {
            return msgId;
        }

        long[] getHashtagsIds() {
            return hashtagsIds;
        }

        public byte getMaxNumOfItemsInShareBar() {
            return maxNumOfItemsInShareBar;
        }

        public byte[] getMsgImgToShareLocalFilePath() {
            return msgImgToShareLocalFilePath;
        }

        public NormeZoConfiguration.NormeZoSmartShareConfiguration setMaxNumOfItemsInShareBar(byte maxNumOfItemsInShareBar) {
            // Zero and negative values both store 0; positive values are stored unchanged.
            if(maxNumOfItemsInShareBar <= 0) {
                this.maxNumOfItemsInShareBar = 0;
            } else {
                this.maxNumOfItemsInShareBar = maxNumOfItemsInShareBar;
            }

            return this;
        }

        byte[] getMsgImgToShareUrl() {
            return msgImgToShareUrl;
        }

    }

	/**
	 * One share target: its channel, label, icon, position and candidate packages, plus an
	 * optional message, message id, hashtags and image that override the general values. The
	 * getters for message, id, hashtags and local image fall back to the smart share settings of
	 * NormeZoCore's configuration whenever the item's own value is missing.
	 */
	public final static class NormeZoSmartShareItemConfiguration {
        
		/**
		 * Keys read inside one element of the enclosing configuration's "A" item array.
		 */
		static final String SMART_SHARE_DIALOG_CONF_CONTENT_CHANNEL_TYPE =
				"A";
        static final String SMART_SHARE_DIALOG_CONF_CONTENT_CHANNEL_LABEL =
                "D";
        static final String SMART_SHARE_DIALOG_CONF_CONTENT_IMG_URL =
                "C";
        static final String SMART_SHARE_DIALOG_CONF_CONTENT_POSITION =
                "B";
        static final String SMART_SHARE_DIALOG_CONF_CONTENT_PACKAGELIST =
                "E";
        static final String SMART_SHARE_DIALOG_CONF_CONTENT_MSG =
                "F";
        static final String SMART_SHARE_DIALOG_CONF_CONTENT_MSG_ID =
                "G";
        static final String SMART_SHARE_DIALOG_CONF_CONTENT_HASHTAG_IDS =
                "H";
        static final String SMART_SHARE_DIALOG_CONF_CONTENT_MSG_TO_SHARE_IMAGE_URL =
                "I";

        private NormeZoAdvancedListener.NormeZoEventTypes channelType;
		private byte[] imgUrl;
		private byte[] label;

		// provided by the server to define the position the current item UI
		// should show up in the smart share main UI
		private byte position;

		/**
		 * the app package user to invoke the share action with respect to
		 * specific share operation
		 */
		private byte[] packageToActivate;
		/**
		 * Candidate packages in the order the server gives them. filterInstalledSmartShareItems
		 * picks the first usable one as packageToActivate.
		 */
		private String[] requestedPackages;

        // smart main generic message configuration
        private byte[] msg;
        private long msgId;
        private long[] hashtagsIds;
        private byte[] msgImgToShareUrl;
        private byte[] imgToShareLocalFilePath;

        /**
         * Set by getMsg when it falls back to the built-in template. Nothing in this class resets
         * it, so once true it stays true for the item.
         */
        boolean isDefaultMsg = false;

		public NormeZoAdvancedListener.NormeZoEventTypes getChannelType() {
			return channelType;
		}

		public String getImgUrl() {
			// The stored bytes are the raw JSON value. Each call rebuilds the icon URL through
			// buildIconUrlBytes and decodes the result.
			return imgUrl == null ? null : new String(
                    NormeZoUtils2.buildIconUrlBytes(new String(imgUrl)));
		}

		public String getLabel() {
			return label == null ? null : new String(label);
		}

		public int getPosition() {
			// Widened from the stored byte, so parsed positions are in the range 0 to 127.
			return position;
		}
		
		public String getPackageToActivate() {
			return packageToActivate == null ? null : new String(
					packageToActivate);
		}

		String[] getRequestedPackages() {
			return requestedPackages;
		}

		String generateServerSideShortUrlForSharing() {
			// Builds the text purely from the channel type, with no per-user data.
			return NormeZoUtils2.buildShareText(channelType);
		}
		
		/**
		 * Joins user, key, random UUID, session and bonus data into one string and hands it to
		 * buildShareLink with the event type and channel. Any exception is logged with the channel
		 * name and the result is null.
		 */
		String generateLongUrlForSharing(String bonusRequestId,
                long bonusId, byte eventType) {
            try {
                // The user id is read once and used both alone and inside the session prefix, so
                // both parts come from the same value.
                String hashedUserId = NormeZoCore.getInstance().getUserId();
                
                String hashedUserAndSessionId = NormeZoUtils2.prependString(
                        NormeZoCore.getInstance().getSessionId(), hashedUserId);

                // Layout is userId;apiKey;uuid;userSession|bonusRequestId|bonusId;userSession,
                // where userSession is the prependString result of session id and user id. With
                // user "u", API key "a", userSession "su", request "r" and bonus 7 this gives
                // "u;a;<uuid>;su|r|7;su".
                String userAndAppAndId = hashedUserId
                        + ";"
                        + NormeZoCore.getInstance().getApiKey()
                        + ";"
                        + NormeZoUtils2.randomUuid()
                        + ";"
                        + hashedUserAndSessionId
                        + "|"
                        + bonusRequestId
                        + "|"
                        + bonusId
                        + ";"
                        + hashedUserAndSessionId;

                return NormeZoUtils2.buildShareLink(userAndAppAndId,
                        eventType, channelType);
            } catch (Throwable e) {
                NormeZoLogger.innerErrorLog(channelType.name(), e);
                return null;
            }
        }

        /**
         * Falls back in this order: the item's own message, then the general message from the
         * core's current configuration, then a built-in template, which also sets isDefaultMsg.
         * The chosen text is always passed through replaceAppNamePlaceholders. For example, an
         * item without a message under a general message "Try it" yields "Try it" after
         * replacement.
         */
        final String getMsg() {
            String customMsg;
            if (this.msg == null) {
                byte[] generalMsg = NormeZoCore.getInstance()
                        .getConfiguration().getSmartShareConfiguration()
                        .getMsg();

                customMsg = generalMsg == null ? null : new String(generalMsg);
            } else {
                customMsg = new String(this.msg);
            }

            // An empty general message counts as missing, the same as null, so the template is
            // used.
            if (TextUtils.isEmpty(customMsg)) {
                customMsg = "Check out #[app_name] for #Android [url]";
                isDefaultMsg = true;
            } 

            return NormeZoUtils2.replaceAppNamePlaceholders(customMsg);
        }

        /**
         * The item's cached path wins. Otherwise the general path is used, and the result is null
         * when neither exists.
         */
        public final String getImgToShareLocalFilePath() {
            String imgLocalPath = null;

            if (imgToShareLocalFilePath == null) {
                byte[] generalMsgImgLocalPath = NormeZoCore.getInstance()
                        .getConfiguration().getSmartShareConfiguration()
                        .getMsgImgToShareLocalFilePath();

                imgLocalPath = generalMsgImgLocalPath == null ? null : new String(generalMsgImgLocalPath);
            } else {
                imgLocalPath = new String(imgToShareLocalFilePath);
            }

            return imgLocalPath;
        }

        final boolean isDefaultMsg() {
            return isDefaultMsg;
        }

        final long getMsgId() {
            // Zero means the item has no id of its own, so the general message id is returned
            // instead.
            return msgId == 0 ? NormeZoCore.getInstance()
                    .getConfiguration().getSmartShareConfiguration()
                    .getMsgId() : msgId;
        }

        final long getInternalMsgId() {
            // Returns the item's own id without any fallback, so callers can tell whether the item
            // set one.
            return msgId;
        }

        final long[] getHashtagsIds() {
            // A null or empty array falls back to the general hashtag ids, which may themselves be
            // null.
            if (hashtagsIds == null || hashtagsIds.length == 0) {
                return NormeZoCore.getInstance()
                        .getConfiguration().getSmartShareConfiguration()
                        .getHashtagsIds();
            }

            return hashtagsIds;
        }

        final byte[] getInternalMsgImgToShareUrl() {
            // The item's own raw URL bytes, with no fallback to the general value.
            return msgImgToShareUrl;
        }

        /**
         * Create smart share dialog configuration for specific share
         * provider from json representation
         */
        static NormeZoConfiguration.NormeZoSmartShareItemConfiguration parseFromJson(
                JSONObject smartShareItemConf) {

            try {
                // Null or empty input returns null, which makes the enclosing parser use the
                // default item for that channel.
                if (smartShareItemConf == null || smartShareItemConf.length() == 0) {
                    return null;
                }

                int channelId = smartShareItemConf
                        .optInt(SMART_SHARE_DIALOG_CONF_CONTENT_CHANNEL_TYPE);
                // An invalid channel is logged and control falls through to the final return null.
                if (!NormeZoAdvancedListener.NormeZoEventTypes.isValidType(channelId)) {
                    NormeZoLogger.innerErrorLog(
                            "[" + channelId + "]:" + smartShareItemConf.toString(),
							new Throwable());
                } else {
                    NormeZoConfiguration.NormeZoSmartShareItemConfiguration smartShareItemConfiguration = new NormeZoConfiguration.NormeZoSmartShareItemConfiguration();
					smartShareItemConfiguration.channelType = NormeZoAdvancedListener.NormeZoEventTypes.getById(channelId);

                    String label = smartShareItemConf
                            .optString(SMART_SHARE_DIALOG_CONF_CONTENT_CHANNEL_LABEL);
                    // An empty label uses the app type's default label. It is assigned directly to
                    // the byte field, so getDefaultLabel supplies bytes.
                    if (TextUtils.isEmpty(label)) {
                        smartShareItemConfiguration.label =
                                smartShareItemConfiguration
                                        .getChannelType()
                                        .getAppType()
										.getDefaultLabel();
					} else {
						smartShareItemConfiguration.label = label.getBytes();
					}

					String imgUrl = smartShareItemConf
							.optString(SMART_SHARE_DIALOG_CONF_CONTENT_IMG_URL);

					// The raw URL is stored here; getImgUrl applies buildIconUrlBytes on every
					// read.
					if (TextUtils.isEmpty(imgUrl)) {
						smartShareItemConfiguration.imgUrl = null;
					} else {
						smartShareItemConfiguration.imgUrl = imgUrl.getBytes();
					}

					// A missing key reads as 0. The byte cast keeps the low 8 bits, so 5 stays 5,
					// 200 becomes -56 and is rejected below, and 256 becomes 0 and is accepted.
					smartShareItemConfiguration.position = (byte) smartShareItemConf
							.optInt(SMART_SHARE_DIALOG_CONF_CONTENT_POSITION);
					if (smartShareItemConfiguration.position < 0) {
						return null;
                    }

					JSONArray tmp = smartShareItemConf
							.optJSONArray(SMART_SHARE_DIALOG_CONF_CONTENT_PACKAGELIST);
					// A package list is required except for the rating channel, which gets its app
					// type's default package when the list is missing or empty. For any other
					// channel a missing list returns null, and the enclosing parser then uses that
					// channel's default item.
					if(tmp == null || tmp.length() == 0) {
						if(NormeZoAdvancedListener.NormeZoEventTypes.APP_RATE_CHANNEL.equals(smartShareItemConfiguration
								.getChannelType())) {
							if(tmp == null) {
								tmp = new JSONArray();
							}
                            tmp.put(NormeZoAdvancedListener.NormeZoEventTypes.APP_RATE_CHANNEL
									.getAppType().getDefaultPackage());
						} else {
							return null;
						}
					}
					
					// Copies the package names in JSON order; optString yields "" for a missing
					// index.
					smartShareItemConfiguration.requestedPackages = new String[tmp.length()];
					for (int i = 0; i < tmp.length(); i++) {
						smartShareItemConfiguration.requestedPackages[i] = tmp
								.optString(i);
					}

					String msg_to_share = smartShareItemConf
							.optString(SMART_SHARE_DIALOG_CONF_CONTENT_MSG);
					if (!TextUtils.isEmpty(msg_to_share)) {
						smartShareItemConfiguration.msg = msg_to_share.getBytes();
					}

					// A missing id reads as 0, which also turns off the cached image lookup below.
					smartShareItemConfiguration.msgId = smartShareItemConf
							.optLong(SMART_SHARE_DIALOG_CONF_CONTENT_MSG_ID, 0);

					// The same variable is reused for the hashtag array; non-number elements
					// become 0.
					tmp = smartShareItemConf
							.optJSONArray(SMART_SHARE_DIALOG_CONF_CONTENT_HASHTAG_IDS);
					if (tmp != null && tmp.length() > 0) {
						smartShareItemConfiguration.hashtagsIds = new long[tmp
								.length()];
						for (int i = 0; i < tmp.length(); i++) {
							smartShareItemConfiguration.hashtagsIds[i] = tmp
									.optLong(i, 0);
						}
					}

					String msg_share_img = smartShareItemConf
							.optString(SMART_SHARE_DIALOG_CONF_CONTENT_MSG_TO_SHARE_IMAGE_URL);
					// An empty image URL clears the field, so the general image is used through
					// the fallback getters.
					if (TextUtils.isEmpty(msg_share_img)) {
						smartShareItemConfiguration.msgImgToShareUrl = null;
					} else {
						smartShareItemConfiguration.msgImgToShareUrl = msg_share_img
								.getBytes();
                        // try to get local file, only when a message id is set
                        if (smartShareItemConfiguration.msgId != 0) {
                            String imgLocalPath = NormeZoUtils2.getCachedImagePath(msg_share_img,
                                    smartShareItemConfiguration.msgId);
                            if (!TextUtils.isEmpty(imgLocalPath)) {
                                smartShareItemConfiguration.imgToShareLocalFilePath = imgLocalPath
									.getBytes();
                            }
                        }
                    }

					return smartShareItemConfiguration;
                }
            } catch (Throwable e) {
                NormeZoLogger.innerErrorLog(e);
            }

            // Reached after an invalid channel id or a caught exception.
            return null;
        }

		/**
		 * A default item has a single candidate package (the app type's default), the channel's
		 * default position and label, and no message fields. Its message getters therefore fall
		 * back to the general values.
		 */
		static NormeZoConfiguration.NormeZoSmartShareItemConfiguration createWithDefaultConfiguration(
				NormeZoAdvancedListener.NormeZoEventTypes eventType) {
			NormeZoConfiguration.NormeZoSmartShareItemConfiguration smartShareItemConfiguration =
					new NormeZoConfiguration.NormeZoSmartShareItemConfiguration();

			smartShareItemConfiguration.channelType = eventType;
			smartShareItemConfiguration.requestedPackages = new String[] { eventType.getAppType().getDefaultPackage() };
			smartShareItemConfiguration.position = eventType
					.getDefaultSmartShareDialogPosition();
			smartShareItemConfiguration.label = eventType.getAppType()
					.getDefaultLabel();

			return smartShareItemConfiguration;
		}

	}

	/**
	 * UI configuration of a dialog page.
	 * Every UI component can be modified either by the server side configuration or programmatically in the app or both
	 */
	public class NormeZoPageConf {

		/**
		 * Stays 0 until parseFromJson reads "id". A "B" value that is not an array throws before
		 * this assignment, so confId stays unchanged in that case.
		 */
		private long confId = 0;
		
		/**
		 * The property ids in this class are compared with each element's "A" value in
		 * parseFromJson and also serve as keys in propertiesChangedByUser. This id is never
		 * compared with server elements; setUiTemplateId records it so the top-level "C" value
		 * stops replacing the template.
		 */
		private static final long INTERNAL_UI_TEMPLATE_ID = -1;
		// Top icon
		private static final long SHOW_TOP_ICON_CODE = 1;
		private static final long TOP_ICON_DRAWABLE_NAME = 2;

		// main and secondary text
		private static final long MAIN_TITLE = 3;
		private static final long SECONDARY_TITLE = 4;

		private static final long HEADER_BG_COLOR = 5;
		private static final long BODY_BG_COLOR = 22;
		private static final long SELECTION_COLOR = 21;

		// button 1
		private static final long OPTION1_TEXT = 6;
		private static final long OPTION1_TEXT_IS_BOLD = 7;
		private static final long OPTION1_TEXT_SHOW_ICON = 8;
		private static final long OPTION1_TEXT_COLOR = 18;
		private static final long OPTION1_BTN_BG_COLOR = 15;
		private static final long OPTION1_DRAWABLE_NAME = 23;

		// button 2
		private static final long OPTION2_TEXT = 9;
		private static final long OPTION2_TEXT_IS_BOLD = 10;
		private static final long OPTION2_IND_SHOW = 11;
		private static final long OPTION2_TEXT_COLOR = 19;
		private static final long OPTION2_BG_COLOR = 16;
		private static final long OPTION2_DRAWABLE_NAME = 24;

		// button 3
		private static final long OPTION3_TEXT = 12;
		private static final long OPTION3_TEXT_IS_BOLD = 13;
		private static final long OPTION3_IND_SHOW = 14;
		private static final long OPTION3_TEXT_COLOR = 20;
		private static final long OPTION3_BG_COLOR = 17;

		private static final long OPTION_SEPARATOR_TEXT = 25;
		private static final long MAIN_TITLE_TEXT_COLOR = 27;
		private static final long SECONDARY_TITLE_TEXT_COLOR = 28;

		/**
		 * When false, parseFromJson returns false right away and changes nothing; developer
		 * setters still work.
		 */
		private boolean allowNormeZoCustomization = true;

		/**
		 * Public template values; uiTemplateId starts at UI_TEMPLATE_NOT_SPECIFIED until either
		 * "C" or setUiTemplateId changes it.
		 */
		public static final byte UI_TEMPLATE_NOT_SPECIFIED = -1;
		public static final byte UI_TEMPLATE_TWO_BUTTONS_STYLE_1 = 2;
		public static final byte UI_TEMPLATE_TWO_BUTTONS_STYLE_2 = 4;
		public static final byte UI_TEMPLATE_THREE_BUTTONS_STYLE_1 = 1;
		public static final byte UI_TEMPLATE_THREE_BUTTONS_STYLE_2 = 3;
 
		/**
		 * Plays the same role as the property ids above: it selects defaultTextColor in
		 * parseFromJson and is recorded by setDefaultTextColor.
		 */
		private static final long DEFAULT_TEXT_COLOR = 26;

		private byte uiTemplateId = UI_TEMPLATE_NOT_SPECIFIED;

		private byte[] topIconDrawableUrl;
		/**
		 * These defaults hold until a server element or a developer setter changes them: the top
		 * icon, option 1 bold and icon, and the option 2 and 3 buttons are shown or on, while
		 * options 2 and 3 are not bold.
		 */
		private boolean showTopIcon = true;

		private int mainTitleTextColor = 0;
		private int secondaryTitleTextColor = 0;
	 
		private int headerBGColor = 0;

		private int selectionBGColor = 0;
		private int bodyBGColor = 0;

		private int defaultTextColor = 0;
 
 
		private byte[] mainTitle;
		private byte[] secondaryTitle;

		private boolean option1BtnTextIsBold = true;
		private boolean option1BtnTextShowIcon = true;

		private int option1BtnTextColor = 0;
		private int option1BtnBGColor = 0;
		private byte[] option1BtnText;

		private boolean option2BtnTextIsBold = false;
		private boolean showOption2Btn = true;
		private byte[] option2BtnText;
		private int option2BtnTextColor = 0;
		private int option2BtnBGColor = 0;

		private boolean option3BtnTextIsBold = false;
		private boolean showOption3Btn = true;
		private byte[] option3BtnText;
		private int option3BtnTextColor = 0;
		private int option3BtnBGColor = 0;

		private byte[] optionsSeparatorText;
		private byte[] option1BtnDrawableUrl;
		private byte[] option2BtnDrawableUrl;

		/**
		 * Created on the first developer setter call. Any id in it is skipped by parseFromJson, so
		 * developer values win over server values for that property.
		 */
		private Set<Long> propertiesChangedByUser;

		/**
		 * NormeZoPageConf is an inner class, so every instance is tied to an enclosing
		 * NormeZoConfiguration and must be created through one, as getUiConfByEventType does.
		 */
		public NormeZoPageConf() {
		}

		public final NormeZoConfiguration.NormeZoPageConf setDefaultTextColor(int defaultTextColor) {
			this.defaultTextColor = defaultTextColor;

			// Recording the id keeps later server configurations from replacing this colour.
			updatePropertyChangedByUser(DEFAULT_TEXT_COLOR);

			return this;
		}

		long getConfId() {
			return confId;
		}


		public int getDefaultTextColor() {

			return defaultTextColor;
		}
 
		/**
		 * @param allowNormeZoCustomization
		 *            true by default, if false this conf object can only be
		 *            configured internally by developers and it cannot be
		 *            overridden by the dynamic server configuration
		 */
		public final NormeZoPageConf setAllowNormeZoCustomization(
				boolean allowNormeZoCustomization) {
			// Does not record a property id; the flag only decides whether parseFromJson runs at
			// all.
			this.allowNormeZoCustomization = allowNormeZoCustomization;
			return this;
		}

 
 
		/**
		 * @param selectionBGColor
		 *            when an item is selected in a list dialog
		 */
		public final NormeZoConfiguration.NormeZoPageConf setDefaultSelectedBackgroundColor(
				int selectionBGColor) {
			// Writes the same field and records the same id as setSelectionBGColor, so the two
			// setters are interchangeable.
			this.selectionBGColor = selectionBGColor;

			updatePropertyChangedByUser(SELECTION_COLOR);

			return this;
		}

		boolean parseFromJson(JSONObject jsonTopLevelObject) {

			try {
				// Returns false without changes when customization is off, the input is null, or
				// "id" or "B" is missing. Returns true once every element has been processed, even
				// if none matched a known id.
				if (!allowNormeZoCustomization || jsonTopLevelObject == null
						|| !jsonTopLevelObject.has("id")
						|| !jsonTopLevelObject.has("B")) {
					return false;
				}

				JSONArray jsonUI = jsonTopLevelObject.getJSONArray("B");

				confId = jsonTopLevelObject.getLong("id");
				JSONObject currentObj;
				long currentId;
				String value;

				// The template from "C" is applied only when it is present and non-zero and the
				// developer has not called setUiTemplateId. The int is cast to byte, so "C": 3
				// selects UI_TEMPLATE_THREE_BUTTONS_STYLE_2.
				if (jsonTopLevelObject.has("C")						
						&& jsonTopLevelObject.optInt("C") != 0
						&& (propertiesChangedByUser == null || !propertiesChangedByUser
								.contains(INTERNAL_UI_TEMPLATE_ID))) {
					uiTemplateId = (byte) jsonTopLevelObject.getInt("C");
				}

				for (int i = 0; i < jsonUI.length(); i++) {

					// getJSONObject throws on an element that is not an object. That ends the loop
					// in the catch with a false result, while the properties applied from earlier
					// elements stay set.
					currentObj = jsonUI.getJSONObject(i);
					// Elements missing the "A" id or the "B" value are skipped without logging.
					if (currentObj == null || !currentObj.has("A")
							|| !currentObj.has("B")) {
						continue;
					}

					currentId = currentObj.getLong("A");
					value = currentObj.getString("B");

					// values set by the developer win over the server ones
					if (propertiesChangedByUser != null && propertiesChangedByUser.contains(currentId)) {
						continue;
					}
				
					// Each known id sets exactly one field, and unknown ids are ignored. Titles
					// pass through replaceAppNamePlaceholders, button texts and the separator are
					// stored raw, drawables pass through buildIconUrlBytes, colours through
					// parseColorOrZero and flags through isTrueString. For example, {"A": 3, "B":
					// "Rate us"} sets mainTitle.
					if (currentId == SHOW_TOP_ICON_CODE) {
						showTopIcon = NormeZoUtils2.isTrueString(value);
					} else if (currentId == TOP_ICON_DRAWABLE_NAME) {
						topIconDrawableUrl = NormeZoUtils2.buildIconUrlBytes(value);
					} else if (currentId == MAIN_TITLE) {
						mainTitle = NormeZoUtils2.replaceAppNamePlaceholders(value).getBytes();
					} else if (currentId == MAIN_TITLE_TEXT_COLOR) {
						mainTitleTextColor = NormeZoUtils2.parseColorOrZero(value);
					} else if (currentId == SECONDARY_TITLE) {
						secondaryTitle = NormeZoUtils2.replaceAppNamePlaceholders(value).getBytes();
					} else if (currentId == SECONDARY_TITLE_TEXT_COLOR) {
						secondaryTitleTextColor = NormeZoUtils2.parseColorOrZero(value);
					} else if (currentId == HEADER_BG_COLOR) {
						headerBGColor = NormeZoUtils2.parseColorOrZero(value);
					} else if (currentId == BODY_BG_COLOR) {
						bodyBGColor = NormeZoUtils2.parseColorOrZero(value);
					} else if (currentId == OPTION1_TEXT) {
						option1BtnText = value.getBytes();
					} else if (currentId == OPTION1_TEXT_COLOR) {
						option1BtnTextColor = NormeZoUtils2.parseColorOrZero(value);
					} else if (currentId == OPTION1_BTN_BG_COLOR) {
						option1BtnBGColor = NormeZoUtils2.parseColorOrZero(value);
					} else if (currentId == OPTION1_TEXT_IS_BOLD) {
						option1BtnTextIsBold = NormeZoUtils2.isTrueString(value);
					} else if (currentId == OPTION1_TEXT_SHOW_ICON) {
						option1BtnTextShowIcon = NormeZoUtils2.isTrueString(value);
					} else if (currentId == OPTION2_IND_SHOW) {
						showOption2Btn = NormeZoUtils2.isTrueString(value);
					} else if (currentId == OPTION2_TEXT_IS_BOLD) {
						option2BtnTextIsBold = NormeZoUtils2.isTrueString(value);
					} else if (currentId == OPTION2_TEXT) {
						option2BtnText = value.getBytes();
					} else if (currentId == OPTION2_BG_COLOR) {
						option2BtnBGColor = NormeZoUtils2.parseColorOrZero(value);
					} else if (currentId == OPTION2_TEXT_COLOR) {
						option2BtnTextColor = NormeZoUtils2.parseColorOrZero(value);
					} else if (currentId == OPTION3_TEXT_IS_BOLD) {
						option3BtnTextIsBold = NormeZoUtils2.isTrueString(value);
					} else if (currentId == OPTION3_IND_SHOW) {
						showOption3Btn = NormeZoUtils2.isTrueString(value);
					} else if (currentId == OPTION3_TEXT) {
						option3BtnText = value.getBytes();
					} else if (currentId == OPTION3_BG_COLOR) {
						option3BtnBGColor = NormeZoUtils2.parseColorOrZero(value);
					} else if (currentId == OPTION3_TEXT_COLOR) {
						option3BtnTextColor = NormeZoUtils2.parseColorOrZero(value);
					} else if (currentId == SELECTION_COLOR) {
						selectionBGColor = NormeZoUtils2.parseColorOrZero(value);
					} else if (currentId == OPTION_SEPARATOR_TEXT) {
						optionsSeparatorText = value.getBytes();
					} else if (currentId == OPTION1_DRAWABLE_NAME) {
						option1BtnDrawableUrl = NormeZoUtils2.buildIconUrlBytes(value);
					} else if (currentId == OPTION2_DRAWABLE_NAME) {
						option2BtnDrawableUrl = NormeZoUtils2.buildIconUrlBytes(value);
					} else if (currentId == DEFAULT_TEXT_COLOR) {
						defaultTextColor = NormeZoUtils2.parseColorOrZero(value);
					}

				}

				// Reached after all elements, whether or not any of them matched.
				return true;

			} catch (Throwable e) {
				NormeZoLogger.innerErrorLog(e);
				return false;
			}
		}

		/**
		 * A HashSet makes repeated calls for the same id harmless. The id is recorded even when a
		 * setter cleared a value, so clearing also keeps the server value from coming back.
		 */
		protected void updatePropertyChangedByUser(long propertyId) {
			if (propertiesChangedByUser == null) {
				propertiesChangedByUser = new HashSet<Long>();
			}

			propertiesChangedByUser.add(propertyId);
		}

		public int getDefaultSelectedBackgroundColor() {
			return selectionBGColor;
		}
	 

		public final boolean isShowTopIcon() {
			return showTopIcon;
		}

		public final String getTopIconDrawableUrl() {
			return topIconDrawableUrl == null ? null : new String(topIconDrawableUrl);
		}

		public final String getMainTitle() {
			return mainTitle == null ? null : new String(mainTitle);
		}

		public final String getSecondaryTitle() {
			return secondaryTitle == null ? null : new String(secondaryTitle);
		}

		public final int getHeaderBGColor() {
			return headerBGColor;
		}
 

		public final int getBodyBGColor() {
			return bodyBGColor;
		}
 
		public NormeZoPageConf setOption1BtnBGColor(int option1BtnBGColor) {
			this.option1BtnBGColor = option1BtnBGColor;

			updatePropertyChangedByUser(OPTION1_BTN_BG_COLOR);
			return this;
		}
 

		public NormeZoPageConf setOption1BtnText(String option1BtnText) {
			// Null or empty input clears the text but still records the id, so a later server
			// configuration does not restore a server text.
			if (TextUtils.isEmpty(option1BtnText)) {
				this.option1BtnText = null;
			} else {
				this.option1BtnText = option1BtnText.getBytes();
			}

			updatePropertyChangedByUser(OPTION1_TEXT);

			return this;
		}
 

		public NormeZoPageConf setOption1BtnTextColor(int option1BtnTextColor) {
			this.option1BtnTextColor = option1BtnTextColor;
			updatePropertyChangedByUser(OPTION1_TEXT_COLOR);
			return this;
		}
 
		public NormeZoPageConf setOption1BtnTextIsBold(
				boolean option1BtnTextIsBold) {
			this.option1BtnTextIsBold = option1BtnTextIsBold;
			updatePropertyChangedByUser(OPTION1_TEXT_IS_BOLD);
			return this;
		}
 
		public NormeZoPageConf setOption1BtnTextShowIcon(
				boolean option1BtnTextShowIcon) {
			this.option1BtnTextShowIcon = option1BtnTextShowIcon;
			updatePropertyChangedByUser(OPTION1_TEXT_SHOW_ICON);
			return this;
		}
 
		public NormeZoPageConf setOption2BtnBGColor(int option2BtnBGColor) {
			this.option2BtnBGColor = option2BtnBGColor;
			updatePropertyChangedByUser(OPTION2_BG_COLOR);
			return this;
		}
 
		public NormeZoPageConf setOption2BtnTextColor(int option2BtnTextColor) {
			this.option2BtnTextColor = option2BtnTextColor;
			updatePropertyChangedByUser(OPTION2_TEXT_COLOR);
			return this;
		}
 

		public NormeZoPageConf setOption2BtnText(String option2BtnText) {
			// Same clearing rule as setOption1BtnText: the id is recorded even when the text is
			// cleared.
			if (TextUtils.isEmpty(option2BtnText)) {
				this.option2BtnText = null;
			} else {
				this.option2BtnText = option2BtnText.getBytes();
			}
			updatePropertyChangedByUser(OPTION2_TEXT);
			return this;
		}
 
		public NormeZoPageConf setOption2BtnTextIsBold(
				boolean option2BtnTextIsBold) {
			this.option2BtnTextIsBold = option2BtnTextIsBold;
			updatePropertyChangedByUser(OPTION2_TEXT_IS_BOLD);
			return this;
		}
 
		public NormeZoPageConf setOption3BtnBGColor(int option3BtnBGColor) {
			this.option3BtnBGColor = option3BtnBGColor;
			updatePropertyChangedByUser(OPTION3_BG_COLOR);
			return this;
		}
 
		public NormeZoPageConf setOption3BtnTextColor(int option3BtnTextColor) {
			this.option3BtnTextColor = option3BtnTextColor;
			updatePropertyChangedByUser(OPTION3_TEXT_COLOR);
			return this;
		}
 
		public NormeZoPageConf setOption3BtnText(String option3BtnText) {
			// Same clearing rule as setOption1BtnText, applied to the third button.
			if (TextUtils.isEmpty(option3BtnText)) {
				this.option3BtnText = null;
			} else {
				this.option3BtnText = option3BtnText.getBytes();
			}
			updatePropertyChangedByUser(OPTION3_TEXT);
			return this;
		}
 
		public NormeZoPageConf setOption3BtnTextIsBold(
				boolean option3BtnTextIsBold) {
			this.option3BtnTextIsBold = option3BtnTextIsBold;
			updatePropertyChangedByUser(OPTION3_TEXT_IS_BOLD);
			return this;
		}
  
		public NormeZoPageConf setShowOption2Btn(
				boolean showOption2Btn) {
			this.showOption2Btn = showOption2Btn;
			updatePropertyChangedByUser(OPTION2_IND_SHOW);
			return this;
		}
 

		public NormeZoPageConf setShowOption3Btn(
				boolean showOption3Btn) {
			this.showOption3Btn = showOption3Btn;
			updatePropertyChangedByUser(OPTION3_IND_SHOW);
			return this;
		}


		public final String getOptionsSeparatorText() {
			return optionsSeparatorText == null ? null : new String(optionsSeparatorText);
		}

		public final String getOption1BtnDrawableUrl() {
			return option1BtnDrawableUrl == null ? null : new String(option1BtnDrawableUrl);
		}

		public final NormeZoConfiguration.NormeZoPageConf setOption1BtnDrawable(String imgUrl) {

			// A developer URL is stored as given, while server URLs for the same property pass
			// through buildIconUrlBytes in parseFromJson.
			if (!TextUtils.isEmpty(imgUrl)) {
				this.option1BtnDrawableUrl = imgUrl.getBytes();
			}else{
				option1BtnDrawableUrl = null;
			}

			updatePropertyChangedByUser(OPTION1_DRAWABLE_NAME);

			return this;
		}

		public final String getOption2BtnDrawableUrl() {
			return option2BtnDrawableUrl == null ? null : new String(option2BtnDrawableUrl);
		}

		public final NormeZoConfiguration.NormeZoPageConf setOption2BtnDrawable(String imgUrl) {

			// Same rule as setOption1BtnDrawable: the URL is stored raw and the id is recorded
			// even when the URL is cleared.
			if (!TextUtils.isEmpty(imgUrl)) {
				this.option2BtnDrawableUrl = imgUrl.getBytes();
			}else{
				option2BtnDrawableUrl = null;
			}

			updatePropertyChangedByUser(OPTION2_DRAWABLE_NAME);

			return this;
		}


		public final NormeZoConfiguration.NormeZoPageConf setShowTopIcon(boolean showTopIcon) {
			this.showTopIcon = showTopIcon;

			updatePropertyChangedByUser(SHOW_TOP_ICON_CODE);

			return this;
		}

		public final NormeZoConfiguration.NormeZoPageConf setTopIconDrawable(String drawableUrl) {

			// Stored raw, unlike the server path, which builds the URL with buildIconUrlBytes.
			if (TextUtils.isEmpty(drawableUrl)) {
				this.topIconDrawableUrl = null;
			} else {
				this.topIconDrawableUrl = drawableUrl.getBytes();
			}

			updatePropertyChangedByUser(TOP_ICON_DRAWABLE_NAME);

			return this;
		}

		public final NormeZoConfiguration.NormeZoPageConf setMainTitle(String mainTitle) {

			// Stored as given; unlike the server path, app name placeholders are not replaced
			// here.
			if (TextUtils.isEmpty(mainTitle)) {
				this.mainTitle = null;
			} else {
				this.mainTitle = mainTitle.getBytes();
			}

			updatePropertyChangedByUser(MAIN_TITLE);

			return this;
		}

		public final NormeZoConfiguration.NormeZoPageConf setSecondaryTitle(String secondaryTitle) {

			// Stored as given, without the placeholder replacement the server path applies.
			if (TextUtils.isEmpty(secondaryTitle)) {
				this.secondaryTitle = null;
			} else {
				this.secondaryTitle = secondaryTitle.getBytes();
			}

			updatePropertyChangedByUser(SECONDARY_TITLE);

			return this;
		}

		public final NormeZoConfiguration.NormeZoPageConf setHeaderBGColor(int headerBGColor) {
			this.headerBGColor = headerBGColor;

			updatePropertyChangedByUser(HEADER_BG_COLOR);

			return this;
		}

		public final NormeZoConfiguration.NormeZoPageConf setBodyBGColor(int bodyBGColor) {
			this.bodyBGColor = bodyBGColor;

			updatePropertyChangedByUser(BODY_BG_COLOR);

			return this;
		}

		public final NormeZoConfiguration.NormeZoPageConf setMainTitleTextColor(int mainTitleTextColor) {
			this.mainTitleTextColor = mainTitleTextColor;

			updatePropertyChangedByUser(MAIN_TITLE_TEXT_COLOR);

			return this;
		}

		public final NormeZoConfiguration.NormeZoPageConf setSecondaryTitleTextColor(int secondaryTitleTextColor) {
			this.secondaryTitleTextColor = secondaryTitleTextColor;

			updatePropertyChangedByUser(SECONDARY_TITLE_TEXT_COLOR);

			return this;
		}

		public final NormeZoConfiguration.NormeZoPageConf setOptionsSeparatorText(String optionsSeparatorText) {

			if (TextUtils.isEmpty(optionsSeparatorText)) {
				this.optionsSeparatorText = null;
			} else {
				this.optionsSeparatorText = optionsSeparatorText.getBytes();
			}

			updatePropertyChangedByUser(OPTION_SEPARATOR_TEXT);

			return this;
		}

		public int getMainTitleTextColor() {
			return mainTitleTextColor;
		}

		public int getSecondaryTitleTextColor() {
			return secondaryTitleTextColor;
		}

		public final int getSelectionBGColor() {
			return selectionBGColor;
		}

		public final NormeZoConfiguration.NormeZoPageConf setSelectionBGColor(int selectionBGColor) {
			// Same field and id as setDefaultSelectedBackgroundColor.
			this.selectionBGColor = selectionBGColor;

			updatePropertyChangedByUser(SELECTION_COLOR);

			return this;
		}

		public final String getOption1BtnText() {
			return option1BtnText == null ? null : new String(option1BtnText);
		}

		public final boolean isOption1BtnTextIsBold() {
			return option1BtnTextIsBold;
		}

		public final boolean isOption1BtnTextShowIcon() {
			return option1BtnTextShowIcon;
		}

		public final int getOption1BtnTextColor() {
			return option1BtnTextColor;
		}

		public final int getOption1BtnBGColor() {
			return option1BtnBGColor;
		}

		public final String getOption2BtnText() {
			return option2BtnText == null ? null : new String(option2BtnText);
		}

		public final boolean isOption2BtnTextIsBold() {
			return option2BtnTextIsBold;
		}

		public final boolean isShowOption2Btn() {
			return showOption2Btn;
		}

		public final int getOption2BtnTextColor() {
			return option2BtnTextColor;
		}

		public final int getOption2BtnBGColor() {
			return option2BtnBGColor;
		}

		public final String getOption3BtnText() {
			return option3BtnText == null ? null : new String(option3BtnText);
		}

		public final boolean isOption3BtnTextIsBold() {
			return option3BtnTextIsBold;
		}

		public final boolean isShowOption3Btn() {
			return showOption3Btn;
		}

		public final int getOption3BtnTextColor() {
			return option3BtnTextColor;
		}

		public final int getOption3BtnBGColor() {
			return option3BtnBGColor;
		}

		public byte getUITemplateId() {
			return uiTemplateId;
		}

		public final NormeZoConfiguration.NormeZoPageConf setUiTemplateId(byte uiTemplate) {
			// Records INTERNAL_UI_TEMPLATE_ID, so the "C" value in later server configurations is
			// ignored for this page.
			this.uiTemplateId = uiTemplate;

			updatePropertyChangedByUser(INTERNAL_UI_TEMPLATE_ID);

			return this;
		}


		/**
		 * Prefetch drawables used in this page: top icon,
		 * option 1 and 2 buttons
		 */
		void prefetchNetworkDrawables() {
			try {

				// Each load sits in its own try so that a failure on one URL still lets the
				// remaining images be requested. Empty URLs are skipped.
				if (!TextUtils.isEmpty(getTopIconDrawableUrl())) {
					NormeZoCore.getInstance()
							.getShareHelper()
							.loadImage(getTopIconDrawableUrl(),
									0, 0);
				}

			} catch (Throwable e) {
				NormeZoLogger.innerErrorLog(e);
			}

			try {

				if (!TextUtils.isEmpty(getOption1BtnDrawableUrl())) {
					NormeZoCore.getInstance()
							.getShareHelper()
							.loadImage(getOption1BtnDrawableUrl(),
									0, 0);
				}

			} catch (Throwable e) {
				NormeZoLogger.innerErrorLog(e);
			}

			try {

				if (!TextUtils.isEmpty(getOption2BtnDrawableUrl())) {
					NormeZoCore.getInstance()
							.getShareHelper()
							.loadImage(getOption2BtnDrawableUrl(),
									0, 0);

				}

			} catch (Throwable e) {
				NormeZoLogger.innerErrorLog(e);
			}
		}

	}

	/**
	 * @return the configuration object matching the specified event type; a
	 *         default one is created if none exists yet
	 */
	public final NormeZoPageConf getUiConfByEventType(
			NormeZoAdvancedListener.NormeZoEventTypes eventType) {

		// The lock makes the lazy map creation and the insert of a missing page one step, so
		// concurrent callers asking for the same type receive the same instance.
		synchronized (uiConfLock) {
			if (uiConf == null) {
				uiConf = new HashMap<NormeZoAdvancedListener.NormeZoEventTypes, NormeZoConfiguration.NormeZoPageConf>();
			}

			if (!uiConf.containsKey(eventType)) {
				// New pages start with the class defaults and nothing recorded as
				// developer-changed, so server parsing can fill every property.
				uiConf.put(eventType, new NormeZoPageConf());
			}

			return uiConf.get(eventType);
		}
	}

	/**
	 * True by default; only SDK code in this package can change it, through the package-private
	 * setter.
	 */
	public boolean isUseLogoWatermark() {
		return useLogoWatermark;
	}


	final void setUseLogoWatermark(boolean useLogoWatermark) {
		this.useLogoWatermark = useLogoWatermark;
	}

    final int getAnalyticsReportToSendMask() {
        return analyticsReportToSendMask;
    }

    /**
     * Package-private; the mask is set by SDK code, not by the app.
     */
    final void setAnalyticsReportToSendMask(int analyticsReportToSendMask) {
        this.analyticsReportToSendMask = analyticsReportToSendMask;
    }
    
    /**
     * Tells if console logging is enabled.
     * 
     * @return  True if console logging is enabled, false otherwise
     */
    public final boolean isLoggingEnabled() {
        return enablePublicLogging;
    }
    
    /**
     * Configure logging in release mode.
     */
    public final void enableLogging(final boolean enablePublicLogging) {
        // Both enables and disables console logging; passing false turns logging off.
        this.enablePublicLogging = enablePublicLogging;
    }
}
