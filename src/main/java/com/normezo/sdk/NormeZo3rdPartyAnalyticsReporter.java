/*
 * Fans one analytics event out to up to four third-party services through one shared instance.
 * Callers first configure each service through its setter, either an on/off flag or a client
 * object, and then call reportEvent, which tries Flurry, Mixpanel, Countly and Google Analytics in
 * that order. Each attempt runs only when its setting is present and its library class can be
 * loaded by name at runtime. Any Throwable from one attempt is logged and swallowed, so the
 * remaining services are still tried.
 */
package com.normezo.sdk;

import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Map;

/**
 * Reports analytics events to Google Analytics, Flurry, Mixpanel and Countly.
 * Each service is only used when it was configured and its library class is
 * found at runtime.
 */
public final class NormeZo3rdPartyAnalyticsReporter {

    /**
     * Flurry and Countly are switched by these booleans, while Mixpanel and Google Analytics are
     * switched by a non-null client object, so passing null to those two setters turns that
     * service off.
     */
    private boolean flurryAnalyticsEnabled = false;
    private MixpanelAPI mixpanelAPI = null;
    private boolean countlyAnalyticsEnabled = false;
    private Tracker googleAnalyticsTracker = null;


    /**
     * Created eagerly when the class loads; every caller of getInstance shares this object and
     * therefore sees the settings stored by any setter call.
     */
    private static NormeZo3rdPartyAnalyticsReporter instance = new NormeZo3rdPartyAnalyticsReporter();

    public static NormeZo3rdPartyAnalyticsReporter getInstance(){
        return instance;
    }

    public final void setFlurryAnalyticsEnabled(boolean flurryAnalyticsEnabled) {
        this.flurryAnalyticsEnabled = flurryAnalyticsEnabled;
    }

    public final void setMixpanelAPI(MixpanelAPI mixpanelAPI){
        this.mixpanelAPI = mixpanelAPI;
    }

    public final void setCountlyAnalyticsEnabled(boolean countlyAnalyticsEnabled){
        this.countlyAnalyticsEnabled = countlyAnalyticsEnabled;
    }


    public final void setGoogleAnalyticsTracker(Tracker tracker) {
        this.googleAnalyticsTracker = tracker;
    }


    /**
     * Report an event to Flurry, Mixpanel, Countly and Google Analytics, where each is configured and available
     *
     * @param eventName name of the event to report
     * @param properties properties to report along with the event
     */
    public final void reportEvent(String eventName, Map<String, String> properties) {

        // The order is fixed, and because each helper catches its own Throwable, a failure in one
        // service never stops the calls after it.
        reportToFlurry(eventName, properties);
        reportToMixPanel(eventName, properties);
        reportToCountly(eventName, properties);
        reportToGoogleAnalytics(eventName, properties);
    }


    private void reportToFlurry(String eventName, Map<String, String> properties) {
        try {
            // The setting is checked before the class probe, so a disabled service never reaches
            // the Class.forName lookup.
            if (flurryAnalyticsEnabled && hasFlurry()) {
                FlurryLogger.logEvent(eventName, properties);
            }
        } catch (Throwable throwable) {
            NormeZoLogger.innerErrorLog(throwable);
        }
    }

    private void reportToCountly(String eventName, Map<String, String> properties) {
        try {
            if (countlyAnalyticsEnabled && hasCountly()) {
                EventRecorder.record(eventName, properties);
            }
        } catch (Throwable throwable) {
            NormeZoLogger.innerErrorLog(throwable);
        }
    }

    private void reportToMixPanel(String eventName, Map<String, String> properties) {
        try {
            if (mixpanelAPI != null && hasMixPanel()) {
                MixpanelLogger.logEvent(mixpanelAPI, eventName, properties);
            }
        } catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
    }


    private void reportToGoogleAnalytics(String eventName, Map<String, String> properties) {
        try {
            if (googleAnalyticsTracker != null && hasGoogleAnalytics()) {
                GoogleAnalyticsLogger.sendEvent(googleAnalyticsTracker, eventName, properties);
            }
        } catch (Throwable throwable) {
            NormeZoLogger.innerErrorLog(throwable);
        }
    }


    /**
     * Probes for the library by loading its class by name; any Throwable, such as
     * ClassNotFoundException or a linkage error, makes this return false. Nothing is cached, so
     * the lookup runs again on every reported event for an enabled service.
     */
    private boolean hasGoogleAnalytics() {
        boolean hasGoogleAnalytics = true;
        try {
            Class.forName("com.google.android.gms.analytics.Tracker");
        } catch (Throwable e) {
            hasGoogleAnalytics = false;
        }
        return hasGoogleAnalytics;
    }

    private boolean hasFlurry() {
        boolean hasFlurry = true;
        try {
            Class.forName("com.flurry.android.FlurryAgent");
        } catch (Throwable e) {
            hasFlurry = false;
        }
        return hasFlurry;
    }

    private boolean hasMixPanel() {
        boolean hasMixPanel = true;
        try {
            Class.forName("com.mixpanel.android.mpmetrics.MixpanelAPI");
        } catch (Throwable e) {
            hasMixPanel = false;
        }
        return hasMixPanel;
    }

    private boolean hasCountly() {
        boolean hasCountly = true;
        try {
            Class.forName("ly.count.android.sdk.Countly");
        } catch (Throwable e) {
            hasCountly = false;
        }
        return hasCountly;
    }


}
