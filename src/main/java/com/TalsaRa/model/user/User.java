/*
 * Keeps one app-wide user whose details come either from the "PR" SharedPreferences file or from a
 * server identify call. The data moves in one direction: preferences or the server response go
 * into the singleton's fields, and `userDetailsSet` flips to true. Each persisting setter updates
 * its field and immediately commits the matching preference key, so the next launch can load the
 * user from preferences. The Jackson annotations let a server response be deserialized into a
 * separate `User`, whose values `identifyWithServer` copies into the singleton.
 */
package com.TalsaRa.model.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.TalsaRa.bl.api.client.api.ApiClient;
import com.TalsaRa.bl.conf.AppState;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.bl.log.analytics.AnalyticsEvents;
import com.TalsaRa.bl.network.PRErrorListener;
import com.TalsaRa.bl.network.PrResponseListener;
import com.TalsaRa.classes.ABTest;
import com.TalsaRa.model.feedback.FeedbackTypeEnum;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * With `ignoreUnknown`, fields in the server response that have no mapping are skipped instead of
 * failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {
    //region --------- Identity ---------

    private static final String PREF_USER_ID = "UserID";
    /**
     * These are the preference keys. `isInPreferences` tests only the `UserID` key, so that key
     * alone decides whether the stored user is loaded.
     */
    private static final String PREF_PASSWORD = "Password";
    private static final String PREF_CURRENCY_ID = "CurrencyId";
    private static final String PREF_AVATAR_ID = "ImageID";
    private static final String PREF_COUNTRY_ID = "CountryId";
    private static final String PREF_NICKNAME = "Username";
    private static final String PREF_ABTEST_ID = "ABTestID";
    @JsonIgnore
    private static final User instance = new User();
    @JsonIgnore
    private boolean userDetailsSet = false;
    @JsonProperty("UniqueID")
    private long consumerID = 0;
    @JsonProperty("Password")
    private String password = "";
    @JsonProperty("ShippingCountryID")
    private long shippingCountryID = 222;
    @JsonProperty("ABTest")
    private ABTest abTest;
    @JsonProperty("CurrencyID")
    private long currencyID = 1;
    @JsonProperty("ImageID")
    private int avatarId = 0;
    @JsonIgnore
    private String nickName = "Anonymous";
    @JsonProperty("ShowFeedback")
    private FeedbackTypeEnum showFeedback = FeedbackTypeEnum.NONE;


    public static User currentUser() {
        return instance;
    }

    //endregion

    public boolean isDefault() {
        return !userDetailsSet;
    }

    //region --------- Initialize from Preferences ---------

    public void populateFromPreferences(SharedPreferences preferences) {
        // initialize for the 1st time.
        populateDefaultFromPreferences(preferences);
        // The flag is set after the read on purpose: `populateDefaultFromPreferences` reads only
        // while `isDefault()` is true, so setting it first would skip every field.
        userDetailsSet = true;
    }

    public void populateDefaultFromPreferences(SharedPreferences preferences) {
        // Reads only when the user-id key exists and nothing is loaded yet. A second call after
        // loading does nothing.
        if (isInPreferences(preferences) && isDefault()) {
            consumerID = preferences.getLong(PREF_USER_ID, 0);
            password = preferences.getString(PREF_PASSWORD, "");
            currencyID = preferences.getLong(PREF_CURRENCY_ID, 1);
            shippingCountryID = preferences.getLong(PREF_COUNTRY_ID, 222);
            nickName = preferences.getString(PREF_NICKNAME, "Anonymous");
            avatarId = preferences.getInt(PREF_AVATAR_ID, 0);
        }
    }
    //endregion

    //region --------- Identify ---------

    public void identifyWithServer(final InitUserDetailsForFirstTime.InitUserDetailsForFirstTimeObserver initUserDetailsForFirstTimeObserver) {
        // If details are already set, the observer is notified at once and no request is made.
        if (!isDefault()) {
            // Regular init
            initUserDetailsForFirstTimeObserver.onPostInit();
        } else {
            // Fetch Details From Server.
            ApiClient.getClient().identifyUser(
                    AppState.getLocale(),
                    AppState.getPhoneType(),
                    AppState.getOsVersion(),
                    AppState.getAndroidId(),
                    new PrResponseListener<User>() {
                        @Override
                        public void onResponse(User user) {
                            // A null user or a failed request leaves the user in its default state;
                            // onPostInit is still called so init does not wait.
                            if (user != null) {
                                // Copying through the setters commits each value to the same "PR"
                                // file that the first-run task reads. That includes `UserID` via
                                // `setConsumerID`, so later launches load from preferences.
                                SharedPreferences preferences = initUserDetailsForFirstTimeObserver.getContext().getSharedPreferences("PR", Context.MODE_PRIVATE);
                                User.this.setCurrencyID(user.getCurrencyID(), preferences);
                                User.this.setShippingCountryID(user.getShippingCountryID(), preferences);
                                User.this.setPassword(user.getPassword(), preferences);
                                User.this.setConsumerID(user.getConsumerID(), preferences);
                                User.this.setAvatarId(user.getAvatarId(), preferences);
                                User.this.setAbTest(user.getAbTest(), preferences);
                                // Unlike the other copied values, `showFeedback` is held only in
                                // memory.
                                User.this.setShowFeedback(user.getShowFeedback());
                                // Setting the flag here makes later `identifyWithServer` calls
                                // skip the network.
                                User.this.userDetailsSet = true;
                                LogManager.logEvent("USER_CREATED");
                                if (User.this.isDefault()) {
                                    LogManager.logEvent("USER_CREATION_FAILED_FINAL");
                                    LogManager.debug("User Not initialized");
                                } else {
                                    LogManager.debug("User Initialized");
                                    initUserDetailsForFirstTimeObserver.onPostInit();
                                }
                            } else {
                                // A null response leaves the user in its default state but still
                                // notifies the observer, so initialization doesn't stall.
                                initUserDetailsForFirstTimeObserver.onPostInit();
                            }
                        }
                    },

                    new PRErrorListener() {
                        @Override
                        public void onException(Exception ex) {
                            // A request error logs the failure and still calls `onPostInit`; the
                            // app proceeds with default details.
                            LogManager.logEvent("USER_CREATION_FAILED_FINAL");
                            LogManager.debug("User Not initialized");
                            initUserDetailsForFirstTimeObserver.onPostInit();
                        }
                    }

            );
        }
    }

    //endregion

    //region --------- Persist in Preferences ---------

    public boolean isInPreferences(SharedPreferences preferences) {
        // Presence is judged by the user-id key only; other keys may be present or absent.
        return preferences.contains(PREF_USER_ID);
    }

    public long getConsumerID() {
        return consumerID;
    }

    /**
     * The persisting setters are synchronized on the instance, so a field write and its preference
     * commit don't interleave with another synchronized setter.
     */
    public synchronized void setConsumerID(long consumerID, SharedPreferences preferences) {
        this.consumerID = consumerID;
        SharedPreferences.Editor editor = preferences.edit();
        // `commit()` writes synchronously, and its boolean result is ignored.
        editor.putLong(PREF_USER_ID, this.getConsumerID());
        editor.commit();
    }

    //endregion

    public long getShippingCountryID() {
        return shippingCountryID;
    }

    public synchronized void setShippingCountryID(long shippingCountryID, SharedPreferences preferences) {
        this.shippingCountryID = shippingCountryID;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(PREF_COUNTRY_ID, this.shippingCountryID);
        editor.commit();
    }

    public long getCurrencyID() {
        return currencyID;
    }

    public synchronized void setCurrencyID(long currencyID, SharedPreferences preferences) {
        this.currencyID = currencyID;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(PREF_CURRENCY_ID, this.currencyID);
        editor.commit();
    }

    public String getPassword() {
        return password;
    }

    public synchronized void setPassword(String password, SharedPreferences preferences) {
        this.password = password;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_PASSWORD, this.getPassword());
        editor.commit();
    }

    public ABTest getAbTest() {
        return abTest;
    }

    public synchronized void setAbTest(ABTest abTest, SharedPreferences preferences) {
        this.abTest = abTest;
        SharedPreferences.Editor editor = preferences.edit();
        // The id is written only when the test has non-empty params; otherwise the editor commits
        // nothing and any earlier `ABTestID` stays. The check goes through `currentUser()`, which
        // is this same object when called on the singleton.
        if (User.currentUser().hasABTest()) {
            editor.putLong(PREF_ABTEST_ID, User.currentUser().getAbTest().getId());
        }
        editor.commit();
    }

    public FeedbackTypeEnum getShowFeedback() {
        return showFeedback;
    }

    /**
     * Not written to preferences, so this value lasts only for the process.
     */
    public synchronized void setShowFeedback(FeedbackTypeEnum showFeedback) {
        this.showFeedback = showFeedback;
    }

    //region --------- Extra user details ---------

    public String getNickName() {
        return nickName;
    }

    public synchronized void setNickName(String nickName, SharedPreferences preferences) {
        // A null or empty name falls back to "Anonymous", which matches the field default.
        if (nickName == null || nickName.length() == 0) {
            nickName = "Anonymous";
        }
        this.nickName = nickName;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_NICKNAME, this.getNickName());
        editor.commit();
    }

    //endregion

    //region --------- Update user details ---------

    public int getAvatarId() {
        return avatarId;
    }

    public synchronized void setAvatarId(int avatarId, SharedPreferences preferences) {
        this.avatarId = avatarId;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_AVATAR_ID, this.avatarId);
        editor.commit();
        // Only a non-zero avatar id is logged.
        if (getAvatarId() != 0) {
            LogManager.logEvent("USER_IMAGE", "IMAGE_ID", String.valueOf(getAvatarId()));
        }
    }

    public void updateDetails() {
        ApiClient.getClient().updateConsumerDetails();
    }

    //endregion

    public void addUserFeedback(String feedback, float rating) {
        // `Math.round` rounds half up, so a rating of 3.5 is sent as 4 and 3.4 as 3.
        ApiClient.getClient().addUserFeedback(feedback, Math.round(rating));
    }

    public synchronized boolean hasABTest() {
        // True only when the A/B test exists and its params are non-null and non-empty.
        return this.getAbTest() != null && this.getAbTest().getParams() != null && !this.getAbTest().getParams().isEmpty();
    }


    public Location getLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Returns the last cached network-provider fix without requesting a new one, so it can be
        // null.
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (location != null) {
            Map<String, String> params = new HashMap<String, String>();
            // Latitude and longitude are logged as strings, keyed by the enum constant names.
            params.put(AnalyticsEvents.USER_LOCATION_LATITUDE.name(), String.valueOf(location.getLatitude()));
            params.put(AnalyticsEvents.USER_LOCATION_LONGTITUDE.name(), String.valueOf(location.getLongitude()));
            LogManager.logEvent(AnalyticsEvents.USER_LOCATION_CHANGED, params);
        } else {
            // A missing location is logged as a disabled event with no params.
            LogManager.logEvent(AnalyticsEvents.USER_LOCATION_DISABLED, null);
        }

        return location;
    }
}
