/*
 * Feedback rule that takes its app type from the event type while loading and deactivates itself
 * when the event type has none. RuleExecutor.handleFeedback relies on that app type for its
 * fallback package.
 */
package com.normezo.sdk;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.NormeZoGeneralCons.NormeZoAppType;

import org.json.JSONObject;

final class FeedbackRule extends EventRule {

    private NormeZoAppType appType;


    @Override
    protected final void loadFromJson(NormeZoEventTypes eventType, JSONObject json) {
        // The base fields are read first, then the app type is derived from eventType.
        super.loadFromJson(eventType, json);
        appType = eventType.getAppType();
        if (appType == null) {
            setActive(false);
        }
    }

    final NormeZoAppType getAppType() {
        return appType;
    }
}
