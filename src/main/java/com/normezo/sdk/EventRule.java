/*
 * Base class for server-defined display rules. RuleFactory picks a subclass from the JSON
 * ruleActionType, marks it active and calls loadFromJson, which reads the id, the activation delay
 * and two package-filter lists. Actions and conditions are attached afterwards through setters. At
 * display time canShow checks the current activity, and the fragment if there is one, against the
 * filters through matchesTarget. evaluateConditions walks the condition steps, reuses outcomes
 * cached in caller-supplied success and failure lists, and stops at the first failure, which it
 * records. Two rules are equal when they have the same concrete class and ruleId.
 */
package com.normezo.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.normezo.sdk.RuleStep.ComparableRuleStep;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class EventRule {
    private long ruleId;
    /**
     * Kept in seconds exactly as read; nothing here converts it.
     */
    private long timeToActivateInSeconds;
    /**
     * Substrings matched against a class key. A set stays null when its JSON key is absent or
     * null, or when the value is not a non-empty array.
     */
    private Set<String> includedPackages;
    private Set<String> excludedPackages;
    private NormeZoEventTypes eventType;
    /**
     * RuleFactory sets this to true before loading, and subclasses may clear it during
     * loadFromJson.
     */
    private boolean active;
    private List<RuleStep> actions;

    /**
     * Null or empty means evaluateConditions passes without doing anything.
     */
    private List<ComparableRuleStep> conditions;

    /**
     * optLong yields 0 for a missing id or delay. Both shown overrides call this first and then
     * derive their app type.
     */
    protected void loadFromJson(NormeZoEventTypes eventType, JSONObject json) {
        this.ruleId = json.optLong("id");
        this.timeToActivateInSeconds = json.optLong("timeToActivateInSeconds");
        this.eventType = eventType;

        // Blank entries are skipped, so an array that holds only empty strings leaves a non-null
        // empty set rather than null.
        if (!json.isNull("D")) {
            JSONArray jsonArray = json.optJSONArray("D");
            if (jsonArray != null && jsonArray.length() > 0) {
                this.includedPackages = new HashSet<String>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (!TextUtils.isEmpty(jsonArray.optString(i))) {
                        this.includedPackages.add(jsonArray.optString(i));
                    }
                }
            }
        }

        // Same handling as above, for the excluded set.
        if (!json.isNull("E")) {
            JSONArray jsonArray = json.optJSONArray("E");
            if (jsonArray != null && jsonArray.length() > 0) {
                this.excludedPackages = new HashSet<String>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (!TextUtils.isEmpty(jsonArray.optString(i))) {
                        this.excludedPackages.add(jsonArray.optString(i));
                    }
                }
            }
        }
    }

    long getId() {
        return this.ruleId;
    }

    NormeZoEventTypes getEventType() {
        return this.eventType;
    }

    long getTimeToActivate() {
        return this.timeToActivateInSeconds;
    }

    List<RuleStep> getActions() {
        return this.actions;
    }

    void setActions(List<RuleStep> actions) {
        this.actions = actions;
    }

    /**
     * Null and an empty list both count as having no actions.
     */
    boolean hasActions() {
        return this.actions != null && actions.size() != 0;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by XORing its two halves, which agrees with equals
        // comparing only ruleId.
        result = prime * result + (int) (ruleId ^ (ruleId >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so an AppRateRule and a CustomChannelRule with the same
        // id are not equal.
        if (getClass() != obj.getClass())
            return false;
        EventRule other = (EventRule) obj;
        if (ruleId != other.ruleId)
            return false;
        return true;
    }

    boolean isActive() {
        return active;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    // A class qualifies when no include/exclude filters are set, or when it passes the set filters.
    private boolean matchesTarget(NameKey classId) {
        // Starts disqualified, and only the listed cases clear it. For example, included
        // {"com.app.shop"} with excluded {"com.app.shop.Cart"} rejects "com.app.shop.CartActivity"
        // but accepts "com.app.shop.ListActivity". An empty set paired with a null other set fits
        // none of the branches and stays rejected.
        boolean disqualified = true;
        try {
            if (this.includedPackages == null && this.excludedPackages == null) {
                disqualified = false;
            } else if (this.includedPackages != null
                    && this.includedPackages.isEmpty() && this.excludedPackages != null
                    && this.excludedPackages.isEmpty()) {
                disqualified = false;
            } else if (this.includedPackages != null
                    && !this.includedPackages.isEmpty()
                    && containsAny(this.includedPackages, classId.getKey())
                    && (this.excludedPackages == null || this.excludedPackages
                    .isEmpty())) {
                disqualified = false;
            } else if ((this.includedPackages == null || this.includedPackages
                    .isEmpty())
                    && this.excludedPackages != null
                    && !this.excludedPackages.isEmpty()
                    && !containsAny(this.excludedPackages, classId.getKey())) {
                disqualified = false;
            } else if (this.includedPackages != null
                    && !this.includedPackages.isEmpty()
                    && containsAny(this.includedPackages, classId.getKey())
                    && this.excludedPackages != null
                    && !this.excludedPackages.isEmpty()
                    && !containsAny(this.excludedPackages, classId.getKey())) {
                disqualified = false;
            }
        } catch (Throwable e) {
            disqualified = true;
            NormeZoLogger.innerErrorLog(e);
        }
        if (NormeZoLogger.enabled()) {
            NormeZoLogger.d(classId.getKey() + "-[a]-"
                    + !disqualified);
        }
        return !disqualified;
    }

    /**
     * Substring test on the class key: "a.b.FooActivity" matches the entry "a.b" because the key
     * contains it, not the other way round.
     */
    private boolean containsAny(Set<String> set, String k) {
        for (String key : set)
            if (k.contains(key))
                return true;
        return false;
    }

    void setConditions(List<ComparableRuleStep> conditions) {
        this.conditions = conditions;
    }

    /**
     * Conditions are checked in order. A step that matches an entry in successes counts as passed,
     * and one that matches an entry in failures counts as failed, without being evaluated again.
     * Any other step is evaluated with null and appended to the list for its outcome, so callers
     * that pass the same lists across rules share these cached results. Returns true when there
     * are no conditions.
     */
    boolean evaluateConditions(List<ComparableRuleStep> successes,
                               List<ComparableRuleStep> failures) {
        if (this.conditions == null || this.conditions.isEmpty())
            return true;
        boolean result = true;
        for (ComparableRuleStep s : this.conditions) {
            boolean skip = false;
            if (successes != null) {
                for (ComparableRuleStep success : successes) {
                    if (success.matches(s)) {
                        skip = true;
                        break;
                    }
                }
            }
            if (skip) {
                // result is always true at this point, because the loop breaks on the first false.
                result = result && true;
            } else {
                if (failures != null) {
                    for (ComparableRuleStep failure : failures) {
                        if (failure.matches(s)) {
                            skip = true;
                            break;
                        }
                    }
                }
                if (skip) {
                    result = result && false;
                } else {
                    // result is still true here, so the outcome stored below equals
                    // s.evaluate(null).
                    result = result && s.evaluate(null);

                    if (result) {
                        successes.add(s);
                    } else {
                        failures.add(s);
                    }
                }
            }
            if (NormeZoLogger.enabled()) {
                if (result) {
                    NormeZoLogger.d(eventType + " [r] " + ruleId
                            + " [s] " + s.getStartTime() + " [t] " + (int) s.getType()
                            + " [PASS]");
                } else {
                    NormeZoLogger.d(eventType + " [r] " + ruleId
                            + " [s] " + s.getStartTime() + " [t] " + (int) s.getType()
                            + " [NOT PASS]");
                }
            }

            // The first failing step writes an EventRecord2 for this session, rule and the step's
            // start time, then ends the loop, so the remaining steps are neither evaluated nor
            // cached.
            if (!result) {
                new EventRecord2(
                        NormeZoCore.getInstance().getSessionId(), this.ruleId,
                        (byte) 3, s.getStartTime())
                        .record();
                break;
            }
        }
        return result;
    }

    /**
     * The activity target must be present, enabled and accepted by the filters. The fragment is
     * optional, but when one is present it must pass the same filters. Any exception yields false.
     */
    boolean canShow(ContextTarget<Activity> activity,
                    ContextTarget<NormeZoFragment> fragment) {
        boolean result = false;
        try {
            boolean activityMatches = activity != null
                    && activity.isEnabled()
                    && matchesTarget(activity.getClassInfo());
            // A null fragment counts as a match, so a screen with no tracked fragment is decided
            // by the activity alone.
            boolean fragmentMatches = (fragment != null && matchesTarget(fragment
                    .getClassInfo())) || fragment == null;
            result = activityMatches && fragmentMatches;
        } catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
        return result;
    }

    static class RuleFactory {
        /**
         * Returns null for an invalid ruleActionType, for a type that has no case in the switch,
         * and for any exception while loading, which is logged together with the JSON.
         */
        static EventRule create(JSONObject json) {
            EventRule result = null;
            try {
                // optInt gives 0 when the key is missing, and isValidType decides whether that
                // value is usable.
                int ruleActionType = json.optInt("ruleActionType");
                if (!NormeZoEventTypes.isValidType(ruleActionType))
                    return null;
                NormeZoEventTypes eventActionType = NormeZoEventTypes
                        .getById(ruleActionType);
                // Event types without a case below leave result null.
                switch (eventActionType) {
                    case APP_RATE_CHANNEL:
                        result = new AppRateRule();
                        break;
                    case TWITTER_CHANNEL:
                    case FACEBOOK_CHANNEL:
                    case WHATSAPP_CHANNEL:
                    case KAKAO_CHANNEL:
                    case VK_CHANNEL:
                    case WECHAT_CHANNEL:
                    case KIK_CHANNEL:
                    case LINE_CHANNEL:
                    case VIBER_CHANNEL:
                    case SMS_CHANNEL:
                    case GOOGLE_HANGOUTS_CHANNEL:
                    case SKYPE_CHANNEL:
                    case SLACK_CHANNEL:
                    case ODNOKLASSNIKI_CHANNEL:
                    case SNAPCHAT_CHANNEL:
                    case INSTAGRAM_CHANNEL:
                    case PINTEREST_CHANNEL:
                    case LINKEDIN_CHANNEL:
                    case TANGO_CHANNEL:
                    case TUMBLER_CHANNEL:
                    case GROUPME_CHANNEL:
                    case IMO_CHANNEL:
                    case TELEGRAM_CHANNEL:
                    case GOOGLE_MESSENGER_CHANNEL:
                        result = new ShareChannelRule();
                        break;
                    case IN_APP_PURCHASE_CHANNEL:
                        result = new InAppPurchaseRule();
                        break;
                    case FEEDBACK_CHANNEL:
                        result = new FeedbackRule();
                        break;
                    case CUSTOM_CHANNEL:
                        result = new CustomChannelRule();
                        break;
                }

                // setActive(true) must run before loadFromJson. Otherwise it would overwrite the
                // setActive(false) that FeedbackRule and ShareChannelRule apply when the event
                // type has no app type.
                if (result != null) {
                    result.setActive(true);
                    result.loadFromJson(eventActionType, json);
                }
            } catch (Throwable e) {
                NormeZoLogger.innerErrorLog(json.toString(), e);
                result = null;
            }
            return result;
        }
    }
}
