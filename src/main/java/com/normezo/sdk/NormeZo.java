package com.normezo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class NormeZo {

    /**
     * The start time is taken before delegating, so the logged time covers the whole init call.
     * Timing is logged only when logging is enabled.
     */
    public static void init(String apiKey, String appId, WeakReference<Context> context, String pushNotificationGroup) {
        long startTime = System.currentTimeMillis();
        NormeZoCore.getInstance().init(apiKey, appId, context, pushNotificationGroup);
        if (NormeZoLogger.enabled())
            NormeZoLogger.logTime("init", startTime);
    }

    /// register the activity with the SDK
    public static void register(Activity act) {
        long startTime = System.currentTimeMillis();
        NormeZoCore.getInstance().registerActivity(act);
        // The class name of act is read only when logging is enabled.
        if (NormeZoLogger.enabled())
            NormeZoLogger.logTime(act.getClass().getName() + " register", startTime);
    }

    /// unregister the activity from the SDK
    public static void unRegister(Activity act) {
        long startTime = System.currentTimeMillis();
        NormeZoCore.getInstance().unregisterActivity(act);
        if (NormeZoLogger.enabled())
            NormeZoLogger.logTime(act.getClass().getName() + " unRegister", startTime);
    }

    /**
     * Overloads with an Activity tie the event to that activity. Those without one report it
     * globally.
     */
    public static void reportCustomEvent(String eventType, NormeZoCustomEvent.NormeZoCustomEventResult eventResult, Activity act) {
        NormeZoCore.getInstance().reportNamedEventForActivity(eventType, eventResult, act);
    }

    public static void reportCustomEvent(NormeZoCustomEvent.NormeZoCustomEventType eventType, Activity act) {
        NormeZoCore.getInstance().reportCustomEventForActivity(eventType, act);
    }

    public static void reportCustomEvent(String eventType, NormeZoCustomEvent.NormeZoCustomEventResult eventResult) {
        NormeZoCore.getInstance().reportNamedEvent(eventType, eventResult);
    }

    public static void reportCustomEvent(NormeZoCustomEvent.NormeZoCustomEventType eventType) {
        NormeZoCore.getInstance().reportCustomEvent(eventType);
    }

    /**
     * Report an event to NORMEZO:
     * the type of the event and the result of this event
     *
     * @param type
     * @param result
     */
    public static void reportEventResult(NormeZoAdvancedListener.NormeZoEventTypes type, NormeZoAdvancedListener.NormeZoEventResult result) {
        NormeZoCore.getInstance().reportEvent(type, result);
    }

    /**
     * Report an event to NORMEZO:
     * the event that happened, the result and a sub result for the event
     *
     * @param type
     * @param result
     * @param subResult
     */
    public static void reportEventResult(NormeZoAdvancedListener.NormeZoEventTypes type, NormeZoAdvancedListener.NormeZoEventResult result, NormeZoAdvancedListener.NormeZoEventSubResult subResult) {
        NormeZoCore.getInstance().reportEventSubResult(type, result, subResult);
    }

    /**
     * Report an event to NORMEZO:
     * the event that happened, the result and a sub result for the event
     * together with meta data for the event
     *
     * @param type
     * @param result
     * @param subResult
     * @param metaData
     */
    public static void reportEventResult(NormeZoAdvancedListener.NormeZoEventTypes type, NormeZoAdvancedListener.NormeZoEventResult result, NormeZoAdvancedListener.NormeZoEventSubResult subResult, String metaData) {
        NormeZoCore.getInstance().reportEventWithMetadata(type, result, subResult, metaData);
    }

    public static void reportSecondPhaseRuleEventResult(NormeZoAdvancedListener.NormeZoEventTypes type, NormeZoAdvancedListener.NormeZoEventResult result, NormeZoAdvancedListener.NormeZoEventSubResult subResult, NormeZoRuleActionConfiguration config) {
        NormeZoCore.getInstance().reportEventWithRule(type, result, subResult, config);
    }

    /// Fragment support...
    public static void registerFragment(NormeZoFragment frag, Activity parent) {
        // Timed the same way as register.
        long startTime = System.currentTimeMillis();
        NormeZoCore.getInstance().registerFragment(frag, parent);
        if (NormeZoLogger.enabled())
            NormeZoLogger.logTime(frag.getClass().getName() + " registerFragment", startTime);
    }

    public static void unRegisterFragment(NormeZoFragment frag, Activity parent) {
        long startTime = System.currentTimeMillis();
        NormeZoCore.getInstance().unregisterFragment(frag, parent);
        if (NormeZoLogger.enabled())
            NormeZoLogger.logTime(frag.getClass().getName() + " unRegisterFragment", startTime);
    }

    public static NormeZoConfiguration getConf() {
        return NormeZoCore.getInstance().getConfiguration();
    }

    /**
     * Price is in micro-units, millionths of the currency unit: 1.99 is passed as 1990000.
     */
    public static void reportInAppBilling(String productId, String purchaseToken, long priceInMicorunits, int quantity, String currency) {
        NormeZoCore.getInstance().reportPurchase(productId, purchaseToken, priceInMicorunits, quantity, currency);
    }

    /**
     * reports a purchase done in the application
     * using the parsed purchase data.
     *
     * @param parsedPurchaseData
     * @param productId
     * @param purchaseToken
     */
    public static void reportInAppBilling(JSONObject parsedPurchaseData, String productId, String purchaseToken) {
        NormeZoCore.getInstance().reportInAppPurchase(parsedPurchaseData, productId, purchaseToken);
    }

    /**
     * @param pageId
     * @return intent for the given page
     */
    public static Intent generateIntentForPage(NormeZoAdvancedListener.NormeZoEventTypes pageId) {
        // Passes null params, so this is the same as the overload with no extras.
        return NormeZoCore.getInstance().buildEventIntent(pageId, null);
    }

    /**
     * @param pageId
     * @param params
     * @return intent for the given page
     */
    public static Intent generateIntentForPage(NormeZoAdvancedListener.NormeZoEventTypes pageId, Bundle params) {
        return NormeZoCore.getInstance().buildEventIntent(pageId, params);
    }

    /**
     * This method returns the current version of the SDK.
     */
    public static String version() {
        return NormeZoCore.getInstance().getVersion();
    }

    public static Intent generateGooglePlayIntent() {
        return NormeZoUtils2.buildMarketIntent();
    }

    public static String showSmartShareDialog(String callToActionText, Context context) {
        return NormeZoCore.getInstance().showSmartShareDialog(callToActionText, context);
    }

    public static NormeZoSmartShareControlState showSmartShareBarShow(View menu, Context smartShareActivity) {
        return NormeZoCore.getInstance().showSmartShareBar(menu, smartShareActivity);
    }

    public static NormeZo3rdPartyAnalyticsReporter get3rdPartyAnalyticsReporter() {
        return NormeZo3rdPartyAnalyticsReporter.getInstance();
    }


    /**
     * Adds a message tag value to the global app tags
     *
     * @param tag
     * @param value
     */
    public static void addGlobalMessageTagValue(String tag, String value) {
        NormeZoCore.getInstance().setAppDynamicTag(tag, value);
    }

    /**
     * Adds a message tag value to the local activity tags
     *
     * @param tag
     * @param value
     */
    public static void addLocalMessageTagValue(String tag, String value) {
        NormeZoCore.getInstance().setActivityDynamicTag(tag, value);
    }

    /**
     * Adds a url as the [url] tag in the global app tags
     *
     * @param url
     */
    public static void addGlobalUrlToShare(String url) {
        // Same as addGlobalMessageTagValue("[url]", url).
        NormeZoCore.getInstance().setAppDynamicTag("[url]", url);
    }

    /**
     * Adds a url as the [url] tag in the local activity tags
     *
     * @param url
     */
    public static void addLocalUrlToShare(String url) {
        // Same as addLocalMessageTagValue("[url]", url).
        NormeZoCore.getInstance().setActivityDynamicTag("[url]", url);
    }


    public static void subscribeToNotificationChannel(String channelname) {
        // A null or empty channel name is only logged and never reaches PushNotificationManager.
        if (TextUtils.isEmpty(channelname))
            NormeZoLogger.e("Please make sure that channelName is not null or empty");
        else
            PushNotificationManager.getInstance().subscribe(channelname);
    }

    public static void unSubscribeFromNotificationChannel(String channelname) {
        // Same null/empty check as subscribe.
        if (TextUtils.isEmpty(channelname))
            NormeZoLogger.e("Please make sure that channelName is not null or empty");
        else
            PushNotificationManager.getInstance().unsubscribe(channelname);
    }

    /**
     * Both enable and disable go through the same setEnabled flag.
     */
    public static void enablePushNotifications() {
        PushNotificationManager.getInstance().setEnabled(true);
    }

    public static void disablePushNotifications() {
        PushNotificationManager.getInstance().setEnabled(false);
    }

    public static void subscribeToTestChannel() {
        // Goes through subscribeToNotificationChannel, so the same validation applies.
        NormeZo.subscribeToNotificationChannel("normezo-test");
    }
}
