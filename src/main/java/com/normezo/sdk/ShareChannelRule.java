/*
 * Share-channel rule that takes its app type from the event type while loading and deactivates
 * itself when there is none. RuleExecutor gets the share URL from it. getShareUrl builds one from
 * the event type, and buildShareUrl joins the user id, API key, a random UUID, the rule id and a
 * session-derived value with ";" and passes the result to buildShareLink. If that fails, it logs
 * the error and returns null.
 */
package com.normezo.sdk;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.NormeZoGeneralCons.NormeZoAppType;

import org.json.JSONObject;

final class ShareChannelRule extends EventRule {

    private NormeZoAppType appType;


    @Override
    protected final void loadFromJson(NormeZoEventTypes eventType, JSONObject json) {
        super.loadFromJson(eventType, json);
        appType = eventType.getAppType();
        if (appType == null) {
            setActive(false);
        }
    }

    final NormeZoAppType getAppType() {
        return appType;
    }

    final String getShareUrl() {
        return NormeZoUtils2.buildShareText(this.getEventType());
    }

    final String buildShareUrl() {

        String result = null;
        try {
            final String userId = NormeZoCore.getInstance().getUserId();

            result = NormeZoUtils2.buildShareLink(userId + ";" + NormeZoCore.getInstance().getApiKey() + ";" + NormeZoUtils2.randomUuid() +
                            ";" + this.getId()
                            + ";" + NormeZoUtils2.prependString(NormeZoCore.getInstance().getSessionId(), userId),
                    (byte) 1, this.getEventType());

        } catch (Throwable error) {
            NormeZoLogger.innerErrorLog(this.appType.name(), error);
        }
        return result;
    }
}
