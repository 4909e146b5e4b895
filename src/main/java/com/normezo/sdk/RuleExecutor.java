/*
 * Runnable that tries to show the UI for one rule on the currently tracked activity. run()
 * resolves the activity and fragment from the core singleton and checks them against the rule's
 * filters. It then prefetches drawables, sleeps two seconds and dispatches by event type.
 * App-rate, custom and in-app purchase events record the event and launch directly, while feedback
 * and share-channel events first pick an installed package. Every launch goes through
 * launchActivity, which resolves the activity again before showing anything. The core's active
 * state and the thread's interrupt flag are checked again between steps, so a stopped core or a
 * cancelled task ends the run early.
 */
package com.normezo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventSubResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

final class RuleExecutor implements Runnable {

    /**
     * Fixed for the executor's lifetime; every branch reads its event type and id.
     */
    private EventRule rule;

    RuleExecutor(EventRule rule) {
        this.rule = rule;
    }

    @Override
    public final void run() {
        NameKey targetClassId = null;
        try {

            // Thread.interrupted clears the flag, so each check consumes a pending interrupt.
            // Later checks only see interrupts raised after the previous check.
            if (!(NormeZoCore.getInstance().isActive() && !Thread
                    .interrupted()))
                return;


            // Null when no activity is tracked, when it has been collected, or when canShow
            // rejects it or the current fragment.
            Activity currentActivity = findActivity();
            Object target = null;
            if (null != currentActivity) {
                ContextTarget<NormeZoFragment> currentFragment = NormeZoCore
                        .getInstance().getCurrentFragment();
                // The class recorded with the event is the fragment's when a fragment is tracked,
                // otherwise the activity's. A fragment whose referent has been collected leaves
                // target null.
                if (null != currentFragment) {
                    target = currentFragment.get();
                } else {
                    target = currentActivity;
                }
            }

            if (!(NormeZoCore.getInstance().isActive() && !Thread
                    .interrupted() && null != currentActivity && NormeZoCore
                    .getInstance().isActive() && !Thread.interrupted()))
                return;

            if (NormeZoLogger.enabled())
                NormeZoLogger.d(currentActivity.getClass().getName()
                        + "-" + rule.getEventType());

            // targetClassId stays null when target is null, and the record calls and share
            // messages below then receive null.
            if (null != target) targetClassId = new NameKey(target.getClass());

            final NormeZoEventTypes eventType = rule.getEventType();

            // getUiConfByEventType must return a configuration for this event type, or the
            // resulting exception is caught below and nothing is shown.
            NormeZoCore
                    .getInstance()
                    .getConfiguration()
                    .getUiConfByEventType(eventType).prefetchNetworkDrawables();

            // Blocks this thread for 2000 ms. An interrupt during the sleep throws
            // InterruptedException, which the catch only logs at debug level.
            Thread.sleep(2000);

            if (!(NormeZoCore.getInstance().isActive() && !Thread
                    .interrupted()))
                return;

            final SessionState session = NormeZoCore.getInstance().getSession();

            switch (eventType) {

                case APP_RATE_CHANNEL:
                    // The boolean returned by recordEvent decides whether the UI is launched; when
                    // it is false, nothing is shown.
                    if (EventRecord3.recordEvent(eventType, session, rule.getId(), targetClassId, NormeZoCore.getInstance()
                            .getConfiguration()
                            .getUiConfByEventType(eventType).getConfId())) {

                        launchActivity(eventType, null);
                    }
                    break;
                // The feedback and channel handlers check the rule's subclass themselves before
                // casting.
                case FEEDBACK_CHANNEL:
                    handleFeedback(eventType, targetClassId, session);
                    break;

                case SMS_CHANNEL:
                case VIBER_CHANNEL:
                case LINE_CHANNEL:
                case KIK_CHANNEL:
                case TWITTER_CHANNEL:
                case FACEBOOK_CHANNEL:
                case WHATSAPP_CHANNEL:
                case KAKAO_CHANNEL:
                case VK_CHANNEL:
                case WECHAT_CHANNEL:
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
                    handleChannel(eventType, targetClassId, session);
                    break;

                case CUSTOM_CHANNEL:
                    if (EventRecord3.recordEvent(eventType, session, rule.getId(), targetClassId, NormeZoCore
                            .getInstance().getConfiguration()
                            .getUiConfByEventType(eventType).getConfId())) {

                        launchActivity(eventType, null);
                    }
                    break;
                case IN_APP_PURCHASE_CHANNEL:
                    // In-app purchase passes 0 as the configuration id instead of looking one up.
                    if (EventRecord3.recordEvent(eventType, session, rule.getId(), targetClassId, 0)) {
                        launchActivity(eventType, null);
                    }
                    break;
            }

        } catch (Throwable e) {
            // An interrupt ends the run with only a debug line. Any other error goes to the
            // internal error log, tagged with the event type name.
            if (e instanceof InterruptedException) {
                NormeZoLogger.d(this.getClass().getName() + "-"
                        + InterruptedException.class);
            } else {
                NormeZoLogger.innerErrorLog(rule.getEventType().name(), e);
            }
        }
    }

    /**
     * Reads the current activity and fragment from the core on every call, so launchActivity
     * judges the screen as it is at launch time, not as it was when run began.
     */
    private Activity findActivity() {

        ContextTarget<Activity> activity = NormeZoCore.getInstance()
                .getCurrentActivity();

        Activity result = null;

        if (activity != null
                && activity.get() != null
                && rule.canShow(activity, NormeZoCore.getInstance()
                .getCurrentFragment())) {
            result = activity.get();
        }

        return result;
    }

    /**
     * Picks the first configured package for the event type that canShareWithPackage accepts and
     * falls back to the app type's default package. Without a usable package it records the event,
     * reports ERROR_APP_PACKAGE_DOESNT_EXIST and logs the packages it tried. Otherwise it records
     * the event with the package as a tag and launches with the package name in the bundle.
     */
    private void handleFeedback(NormeZoEventTypes eventType, NameKey targetClassId, SessionState session) throws UnsupportedEncodingException {

        // A rule of the wrong subclass is logged with a bare Throwable and otherwise ignored.
        if (!(rule instanceof FeedbackRule))
            NormeZoLogger.innerErrorLog(new Throwable());
        else {
            String packageToUse = null;
            FeedbackRule activeRule = (FeedbackRule) rule;

            List<String> availablePackages = NormeZoCore.getInstance()
                    .getConfiguration().getPackagesMapping(activeRule.getEventType());
            if (availablePackages != null && !availablePackages.isEmpty()) {
                for (String packageName : availablePackages) {
                    if (NormeZoUtils2.canShareWithPackage(NormeZoCore.getInstance().getContextRef().get(), packageName)) {
                        packageToUse = packageName;
                        break;
                    }
                }
            }

            // The default package is tried only when no configured package was accepted.
            if (TextUtils.isEmpty(packageToUse) && NormeZoUtils2.canShareWithPackage(NormeZoCore
                    .getInstance().getContextRef().get(), activeRule.getAppType().getDefaultPackage())) {
                packageToUse = activeRule.getAppType().getDefaultPackage();
            }

            // Checked again after the package lookups; a stopped core or an interrupt drops the
            // event without recording it.
            if (NormeZoCore.getInstance().isActive() && !Thread.interrupted()) {
                if (TextUtils.isEmpty(packageToUse)) {
                    if (EventRecord3.recordEvent(eventType, session, activeRule.getId(),
                            targetClassId, NormeZoCore
                                    .getInstance().getConfiguration()
                                    .getUiConfByEventType(eventType).getConfId())) {

                        NormeZoCore
                                .getInstance()
                                .reportEventSubResult(eventType,
                                        NormeZoEventResult.INTERNAL_ERROR,
                                        NormeZoEventSubResult.ERROR_APP_PACKAGE_DOESNT_EXIST);

                    }

                    try {
                        // For rule id 42, configured packages a and b, and default package d, this
                        // produces "NAME:[42]:a;b;d;", where NAME is the app type name.
                        StringBuilder packagesList = new StringBuilder(activeRule
                                .getAppType().name()).append(":[")
                                .append(activeRule.getId()).append("]:");
                        if (availablePackages != null
                                && !availablePackages.isEmpty()) {
                            for (String packageName : availablePackages) {
                                packagesList.append(packageName);
                                packagesList.append(';');
                            }
                        }
                        NormeZoLogger.innerErrorLog(packagesList
                                .append(activeRule.getAppType()
                                        .getDefaultPackage()).append(';').toString());
                    } catch (Throwable e) {
                        NormeZoLogger.innerErrorLog(activeRule.getAppType()
                                .name(), e);
                    }
                } else {
                    // Here the package goes into the last argument of recordEventWithTags and the
                    // argument before it is null, which is the same order the channel failure
                    // paths use.
                    if (EventRecord3.recordEventWithTags(eventType, session, activeRule.getId(),
                            targetClassId, NormeZoCore
                                    .getInstance().getConfiguration()
                                    .getUiConfByEventType(eventType).getConfId(), null, packageToUse)) {
                        // If this check fails, the event stays recorded but nothing is launched.
                        if (NormeZoCore.getInstance().isActive() && !Thread.interrupted()) {
                            Bundle bundle = new Bundle(3);
                            bundle.putString("TR_INTENT_APP_PACKAGE_NAME_PARAM",
                                    packageToUse);

                            launchActivity(eventType, bundle);
                        }
                    }
                }
            }
        }
    }

    /**
     * Selects a package the same way handleFeedback does and reports the same error when none is
     * usable. For two-phase channels it then requires a second-phase dialog configuration. After
     * that it resolves a share URL and builds a share message for every action configuration,
     * adding a cached image path where one applies. Finally it records the event and launches with
     * the package name and the app type id in the bundle.
     */
    private void handleChannel(NormeZoEventTypes eventType, NameKey targetClassId, SessionState session) throws UnsupportedEncodingException {

        // A rule of the wrong subclass is logged and otherwise ignored.
        if (!(rule instanceof ShareChannelRule)) {
            NormeZoLogger.innerErrorLog(new Throwable());
        } else {
            String packageToUse = null;
            final ShareChannelRule activeRule = (ShareChannelRule) rule;

            List<String> availablePackages = NormeZoCore.getInstance()
                    .getConfiguration().getPackagesMapping(activeRule.getEventType());
            if (availablePackages != null && !availablePackages.isEmpty()) {
                for (String packageName : availablePackages) {
                    if (NormeZoUtils2.canShareWithPackage(NormeZoCore.getInstance().getContextRef().get(), packageName)) {
                        packageToUse = packageName;
                        break;
                    }
                }
            }

            if (TextUtils.isEmpty(packageToUse) && NormeZoUtils2.canShareWithPackage(NormeZoCore
                    .getInstance().getContextRef().get(), activeRule.getAppType().getDefaultPackage())) {
                packageToUse = activeRule.getAppType().getDefaultPackage();
            }

            if (NormeZoCore.getInstance().isActive() && !Thread.interrupted()) {
                // Looked up once here and reused by every record call below.
                long confId = NormeZoCore
                        .getInstance().getConfiguration()
                        .getUiConfByEventType(eventType).getConfId();
                if (TextUtils.isEmpty(packageToUse)) {
                    if (EventRecord3.recordEvent(eventType, session, activeRule.getId(),
                            targetClassId, confId)) {

                        NormeZoCore
                                .getInstance()
                                .reportEventSubResult(eventType,
                                        NormeZoEventResult.INTERNAL_ERROR,
                                        NormeZoEventSubResult.ERROR_APP_PACKAGE_DOESNT_EXIST);
                    }

                    // The log text starts with this class's name, then the app type name, the rule
                    // id, the configured packages and the default package, separated the same way
                    // as in handleFeedback.
                    try {
                        StringBuilder packagesList = new StringBuilder(this
                                .getClass().getName()).append('-')
                                .append(activeRule.getAppType().name())
                                .append(":[").append(activeRule.getId())
                                .append("]:");
                        if (availablePackages != null
                                && !availablePackages.isEmpty()) {
                            for (String packageName : availablePackages) {
                                packagesList.append(packageName);
                                packagesList.append(';');
                            }
                        }
                        NormeZoLogger.innerErrorLog(packagesList
                                .append(activeRule.getAppType()
                                        .getDefaultPackage()).append(';').toString());
                    } catch (Throwable e) {
                        NormeZoLogger.innerErrorLog(activeRule.getAppType()
                                .name(), e);
                    }
                } else {

                    // Returns before recording anything if the core has stopped or the thread has
                    // been interrupted.
                    if (!(NormeZoCore.getInstance().isActive() && !Thread
                            .interrupted()))
                        return;

                    final Map<NormeZoSecondPhaseDialogConfiguration, List<NormeZoRuleActionConfiguration>> secondPhaseConfig = NormeZoCore
                            .getInstance()
                            .getConfiguration()
                            .getSecondPhaseDialogConfiguration(eventType);

                    // A two-phase channel with no second-phase dialog is recorded and reported as
                    // NO_TWO_PHASE_CONFIGURATION instead of being launched.
                    if (eventType.supportsTwoPhaseUI()
                            && (null == secondPhaseConfig || secondPhaseConfig
                            .isEmpty())) {

                        if (EventRecord3.recordEventWithTags(eventType, session, activeRule.getId(),
                                targetClassId, confId, null, packageToUse)) {

                            NormeZoCore
                                    .getInstance()
                                    .reportEventSubResult(
                                            eventType,
                                            NormeZoEventResult.INTERNAL_ERROR,
                                            NormeZoEventSubResult.NO_TWO_PHASE_CONFIGURATION);
                        }
                    } else {

                        // getShareUrl is tried first, and buildShareUrl only when that result is
                        // empty. The tag recorded on success is shareUrl, the first value, even
                        // when it was empty and urlToShare came from buildShareUrl.
                        String shareUrl = activeRule.getShareUrl();
                        String urlToShare = shareUrl;

                        if (TextUtils.isEmpty(urlToShare)) {
                            urlToShare = activeRule.buildShareUrl();
                        }

                        if (!TextUtils.isEmpty(urlToShare)) {

                            // Messages are prepared for every dialog and every action
                            // configuration before anything is recorded.
                            for (NormeZoSecondPhaseDialogConfiguration dialogConfiguration : secondPhaseConfig
                                    .keySet()) {

                                // Checked once per dialog, so cancellation stops the preparation
                                // part-way through.
                                if (!(NormeZoCore.getInstance().isActive() && !Thread
                                        .interrupted()))
                                    return;

                                final List<NormeZoRuleActionConfiguration> config = secondPhaseConfig
                                        .get(dialogConfiguration);

                                for (NormeZoRuleActionConfiguration singleConfig : config) {

                                    // Passes the target's class key, or null when no target class
                                    // was resolved.
                                    final NormeZoUtils2.ShareMessage msg = NormeZoUtils2.buildShareMessage(singleConfig.getMessageVersionText(),
                                            urlToShare, false, null != targetClassId ? targetClassId.getKey() : null);
                                    // Sets the dynamic tags and the final text on each action
                                    // configuration before launching.
                                    singleConfig.setDynamicTags(msg.replacements);
                                    singleConfig.setFinalMsgToShare(msg.text);

                                    // An image path is attached only for share type 2 with a
                                    // nonzero message version id, and only when the chosen package
                                    // is in PackageFilter.messagingPackages.
                                    if (singleConfig.getShareType() == 2
                                            && singleConfig.getMessageVersionId() != 0) {
                                        if (PackageFilter.messagingPackages.contains(packageToUse)) {
                                            singleConfig
                                                    .setImgFilePath(NormeZoUtils2
                                                            .getCachedImagePath(
                                                                    singleConfig
                                                                            .getMessageVersionImageUrl(),
                                                                    singleConfig
                                                                            .getMessageVersionId()));
                                        }
                                    }
                                }
                            }

                            // Last check before recording; if it fails, the messages are left
                            // prepared but nothing is recorded.
                            if (!(NormeZoCore.getInstance().isActive() && !Thread
                                    .interrupted()))
                                return;

                            // On this success path the package is the second-to-last argument and
                            // the share URL is the last.
                            if (EventRecord3.recordEventWithTags(eventType, session, activeRule.getId(),
                                    targetClassId, confId, packageToUse, shareUrl)) {
                                Bundle bundle = new Bundle(2);
                                bundle.putString("TR_INTENT_APP_PACKAGE_NAME_PARAM",
                                        packageToUse);
                                bundle.putInt("TR_INTENT_APP_TYPE_PARAM",
                                        activeRule.getAppType().getId());

                                launchActivity(eventType, bundle);
                            }
                        } else {
                            // When both URL sources come back empty, the event is recorded and
                            // ERROR_SHORT_URL_NOT_GENERATED is reported.
                            if (EventRecord3.recordEventWithTags(eventType, session, activeRule.getId(),
                                    targetClassId, confId, null, packageToUse)) {

                                NormeZoCore
                                        .getInstance()
                                        .reportEventSubResult(
                                                eventType,
                                                NormeZoEventResult.INTERNAL_ERROR,
                                                NormeZoEventSubResult.ERROR_SHORT_URL_NOT_GENERATED);

                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Resolves the activity again, so the filters are checked against the current screen. If
     * nothing qualifies, the method returns without reporting anything. An activity that
     * implements NormeZoAdvancedListener receives the event directly. Otherwise the intent from
     * buildEventIntent is started only if some activity can handle it. Any exception reports
     * ERROR_OPENNING_ACTIVITY.
     */
    private void launchActivity(NormeZoEventTypes eventType, Bundle bundle) {
        try {

            final Activity activity = findActivity();

            if (activity != null
                    && NormeZoCore.getInstance().isActive()
                    && !Thread.interrupted()) {
                // The listener path skips the intent entirely and reports INTERNAL_MANUAL_HANDLING
                // before the callback runs.
                if (activity instanceof NormeZoAdvancedListener) {
                    NormeZoCore.getInstance().reportEvent(eventType, NormeZoEventResult.INTERNAL_MANUAL_HANDLING);
                    ((NormeZoAdvancedListener) activity).onNormeZoEvent(
                            eventType, bundle);

                } else {
                    // Receives the same bundle the listener would get; it is null for app-rate,
                    // custom and in-app purchase events.
                    Intent intent = NormeZoCore.getInstance().buildEventIntent(eventType, bundle);
                    // queryIntentActivities with flags 0 confirms that a handler is declared
                    // before startActivity runs. An empty result leads to ERROR_ACTIVITY_NOT_FOUND
                    // instead of a start attempt.
                    List<ResolveInfo> list = NormeZoCore.getInstance().getContextRef().get().getPackageManager()
                            .queryIntentActivities(intent, 0);
                    if (list != null && !list.isEmpty()) {
                        if (NormeZoCore.getInstance().isActive()
                                && !Thread.interrupted()) {
                            activity.startActivity(intent);
                        }
                    } else {
                        NormeZoLogger
                                .innerErrorLog("com.normezo.view.base.NormeZoActivity not defined for " + NormeZoCore.packageName);

                        NormeZoCore
                                .getInstance()
                                .reportEventSubResult(eventType, NormeZoEventResult.INTERNAL_ERROR,
                                        NormeZoEventSubResult.ERROR_ACTIVITY_NOT_FOUND);
                    }
                }
            }

        } catch (Throwable e) {
            NormeZoLogger.innerErrorLog(eventType.name(), e);
            NormeZoCore
                    .getInstance()
                    .reportEventSubResult(eventType, NormeZoEventResult.INTERNAL_ERROR,
                            NormeZoEventSubResult.ERROR_OPENNING_ACTIVITY);
        }
    }
}
