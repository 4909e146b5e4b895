/*
 * Runs an event-driven rule engine that decides when to fire configured rules. It parses JSON
 * rules into groups keyed by event type and JSON settings into per-type second-phase targets.
 * Screen changes become pending events in a queue, and a periodic tick evaluates one queued event
 * against the remaining steps of each rule. When a rule fires, it is handed to a delayed executor,
 * and the settings for its type pause, flush or clear other groups. All state changes and ticks
 * run on one single-thread executor, so `start`, `enqueue`, `onEventFinished` and the tick run one
 * at a time in submission order.
 */
package com.normezo.sdk;

import android.app.Activity;
import android.util.SparseArray;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

final class EventRuleEngine implements Runnable, Comparator<RuleStep> {

    /**
     * The rules of one event type. blockedUntil is an absolute time from
     * NormeZoUtils2.currentTime and is read only while paused; -1 means no block.
     */
    private class RuleGroup {

        /**
         * Kept in parse order; processNext tries the rules in this order, and removeRule drops a
         * rule once it has fired.
         */
        private List<EventRule> rules;
        private long blockedUntil;
        /**
         * Set by scheduleRuleTimers; processNext clears it, together with blockedUntil, once the
         * current time reaches blockedUntil.
         */
        private boolean paused;

        public RuleGroup() {
            this.blockedUntil = -1L;
            this.paused = false;
            this.rules = new ArrayList<>();
        }
    }

    /**
     * Queued event; the engine creates EntityRef instances with kind 1 when an activity or
     * fragment is shown and kind 2 when one is left, with the given delay.
     */
    interface PendingEvent<T> {

        byte getKind();

        long getDelay();
    }

    /**
     * Written only under activityLock or fragmentLock by the setters below; the getters read them
     * without a lock, and only canRun reads both while holding the locks.
     */
    private ContextTarget<Activity> activityRef;
    private ContextTarget<NormeZoFragment> fragmentRef;
    private Object activityLock;
    private Object fragmentLock;
    private String userId;

    /**
     * Event type to its rule group; null until the first non-empty rule list is parsed, then
     * cleared and refilled on each load.
     */
    private ConcurrentMap<NormeZoEventTypes, RuleGroup> rulesByType;

    private static EventRuleEngine instance;

    /**
     * Separate thread that runs a fired rule after its activation delay; created in loadConfig and
     * shut down by stop, which interrupts any rule still waiting.
     */
    private ScheduledExecutorService ruleScheduler;

    /**
     * Handle of the periodic tick, so stop can cancel it and loadConfig does not schedule a second
     * one.
     */
    private Future<Runnable> pendingFuture;

    /**
     * Event type to a SparseArray that maps an action key (-1 or 1..13) to the set of event types
     * it targets; filled by parseSettings.
     */
    private Map<NormeZoEventTypes, SparseArray<Set<NormeZoEventTypes>>> secondPhaseConfig;

    /**
     * True only after loadConfig completes; enqueue, onEventFinished and the tick do nothing while
     * it is false.
     */
    private volatile boolean running;

    private LinkedBlockingQueue<PendingEvent<?>> eventQueue;

    /**
     * Set when a rule has been handed to ruleScheduler; while set, new events are dropped and
     * ticks do nothing until onEventFinished reports a finished result.
     */
    private volatile boolean busy;

    /**
     * Single thread that serializes start, reset, enqueue, onEventFinished and the periodic tick,
     * so the fields above are changed by one thread at a time.
     */
    private ScheduledExecutorService executor;

    /**
     * Lazily creates the shared engine on the first call; later calls return that same object.
     */
    static EventRuleEngine getInstance() {
        if (EventRuleEngine.instance == null) {
            EventRuleEngine.instance = new EventRuleEngine();
        }

        return EventRuleEngine.instance;
    }

    EventRuleEngine() {
        super();
        try {
            this.running = false;
            this.activityLock = new Object();
            this.fragmentLock = new Object();
            this.executor = Executors.newSingleThreadScheduledExecutor();
        }
        catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
    }

    /**
     * Submits reset first and then the loading task to the same single-thread executor, so the
     * previous session is fully stopped before the new one is loaded.
     */
    final void start(final JSONArray jsonRules, final ContextTarget<Activity> activityRef,
            final ContextTarget<NormeZoFragment> f,
            final JSONArray jsonSettings,
            final String userId) {

        NormeZoLogger.enabled();

        reset();

        // Events enqueued inside this task are submitted as separate tasks that run after it, when
        // loadConfig has already created the queue and set running, so the initial screen events
        // are not dropped.
        this.executor.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    NormeZoLogger.enabled();
                    setUserId(userId);
                    updateActivity(activityRef);
                    if (f != null) {
                        onFragmentShown(f);
                    }
                    loadConfig(jsonRules, jsonSettings);
                }
                catch (Throwable t) {
                    running = false;
                    NormeZoLogger.innerErrorLog(t);
                }
            }
        });
    }

    final void reset() {
        this.executor.submit(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        });
    }

    /**
     * Checks core activity on the caller's thread to avoid a needless submit, then checks again on
     * the executor, because the state can change before the task runs.
     */
    final void enqueue(final EventRuleEngine.PendingEvent<?> event) {

        if (!NormeZoCore.getInstance().isActive()) {
            return;
        }

        this.executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!running || eventQueue == null) {
                        return;
                    }

                    // Events that arrive while a fired rule is busy, or when no rules are left,
                    // are discarded rather than kept for later.
                    if (!NormeZoCore.getInstance().isActive() || busy) {
                        return;
                    }

                    if (hasRules()) {
                        eventQueue.offer(event);
                    }
                }
                catch (Throwable t) {
                    NormeZoLogger.innerErrorLog(t);
                }
            }
        });

    }

    final void onActivityResumed(ContextTarget<Activity> activityRef) {
        updateActivity(activityRef);
    }

    /**
     * Runs on the caller's thread; a fragment equal to the current one is ignored, so repeated
     * calls queue only one shown event.
     */
    final void onFragmentShown(ContextTarget<NormeZoFragment> fragmentRef) {
        NormeZoLogger.enabled();

        if (this.getFragmentRef() != null && this.getFragmentRef().equals(fragmentRef)) {
            return;
        }

        this.setFragmentRef(fragmentRef);

        if (fragmentRef != null) {
            EventRuleEngine.this.enqueue(new EntityRef(fragmentRef, (byte) 1));
        }
    }

    /**
     * The left event is queued whenever some activity is current, even if the given one is not it;
     * the current reference is cleared only on an equal match. With no current activity, nothing
     * is queued.
     */
    final void onActivityLeft(ContextTarget<Activity> activityRef, final long after) {
        NormeZoLogger.enabled();
        if (this.getActivityRef() != null) {
            if (this.getActivityRef().equals(activityRef)) {
                this.setActivityRef(null);
            }

            if (activityRef != null) {
                EventRuleEngine.this.enqueue(new EntityRef(activityRef, (byte) 2, after));
            }
        }
    }

    final void onFragmentLeft(ContextTarget<NormeZoFragment> fragmentRef, final long after) {
        NormeZoLogger.enabled();
        if (this.getFragmentRef() != null) {
            if (this.getFragmentRef().equals(fragmentRef)) {
                this.setFragmentRef(null);
            }

            if (fragmentRef != null) {
                EventRuleEngine.this.enqueue(new EntityRef(fragmentRef, (byte) 2, after));
            }
        }
    }

    /**
     * Only results that report the event as finished clear busy; any other result leaves new
     * events and ticks blocked.
     */
    final void onEventFinished(final NormeZoEventTypes et, final NormeZoEventResult er) {
        this.executor.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!running) {
                        return;
                    }
                    if (er.isEventFinishedEventResult()) {
                        busy = false;
                    }
                }
                catch (Throwable t) {
                    NormeZoLogger.innerErrorLog(t);
                }
            }
        });

    }

    /**
     * Order matters: userId must already be set for EventRecord2.init, flushTimedEvents reads both
     * rulesByType and secondPhaseConfig, so it runs after both parsers, and dismissTwoPhaseEvents
     * can then remove further groups.
     */
    private void loadConfig(JSONArray jsonRules, JSONArray jsonSettings) {
        try {
            NormeZoLogger.enabled();
            eventQueue = new LinkedBlockingQueue<PendingEvent<?>>();
            busy = false;
            EventRecord2.init(userId);
            parseRules(jsonRules);
            parseSettings(jsonSettings);
            flushTimedEvents();
            dismissTwoPhaseEvents();
            ruleScheduler = Executors.newSingleThreadScheduledExecutor();
            // With no rules, no tick is scheduled, but running still becomes true; the tick starts
            // at once and repeats every 10000 ms on the same executor that handles enqueue.
            if (hasRules() && getPendingFuture() == null) {
                setPendingFuture(
                        (Future<Runnable>) this.executor
                                .scheduleAtFixedRate(this,
                                        0L,
                                        10000L,
                                        TimeUnit.MILLISECONDS));
            }
            running = true;
        }
        catch (Throwable t) {
            running = false;
            NormeZoLogger.innerErrorLog(t);
        }
    }

    /**
     * Removes every event type that supports a two-phase UI but has no second-phase dialog
     * configuration. Each rule of such a type is saved with result 6 before the group is dropped.
     */
    private void dismissTwoPhaseEvents() {
        if (!hasRules()) {
            return;
        }

        // Matching types are collected first and flushed after the loop over the key set.
        List<NormeZoEventTypes> removeTypes = new ArrayList<NormeZoEventTypes>();

        for (NormeZoEventTypes et : rulesByType.keySet()) {
            Map<NormeZoSecondPhaseDialogConfiguration, List<NormeZoRuleActionConfiguration>> spc = NormeZoCore
                    .getInstance()
                    .getConfiguration()
                    .getSecondPhaseDialogConfiguration(et);

            if (et.supportsTwoPhaseUI() && (spc == null || spc.isEmpty())) {
                removeTypes.add(et);
            }
        }

        if (!removeTypes.isEmpty()) {
            for (NormeZoEventTypes et : removeTypes) {
                flushType(et, (byte) 6);
            }
        }

    }

    private void updateActivity(ContextTarget<Activity> activityRef) {
        NormeZoLogger.enabled();
        if (this.getActivityRef() != null && this.getActivityRef().equals(activityRef)) {
            return;
        }

        this.setActivityRef(activityRef);

        if (activityRef != null) {
            EventRuleEngine.this.enqueue(new EntityRef(activityRef, (byte) 1));
        }
    }

    /**
     * Each setting names an event type in "C", an action key in "A" and target type ids in "B"; an
     * entry with a bad type, key or empty target list is logged and skipped. For example,
     * {"C":x,"A":8,"B":[y,z]} stores {y,z} under key 8 for type x.
     */
    private void parseSettings(JSONArray jsonSettings) {

        try {
            // With no settings, a fresh map replaces the old one; otherwise the existing map is
            // cleared and refilled.
            if (jsonSettings == null || secondPhaseConfig == null) {
                secondPhaseConfig = new HashMap<NormeZoEventTypes, SparseArray<Set<NormeZoEventTypes>>>();
            }
            else {
                secondPhaseConfig.clear();
            }
            if (jsonSettings != null && jsonSettings.length() > 0) {
                for (int i = 0; i < jsonSettings.length(); i++) {
                    try {
                        JSONObject et = jsonSettings.getJSONObject(i);
                        // optInt returns 0 for a missing key, and 0 is not in the accepted action
                        // list, so a setting without "A" is rejected.
                        int eti = et.optInt("C");
                        if (!NormeZoEventTypes.isValidType(eti)) {
                            NormeZoLogger
                                    .innerErrorLog(et.toString(), new Throwable());
                            continue;
                        }
                        NormeZoEventTypes etype = NormeZoEventTypes.getById(eti);
                        int action = et.optInt("A");

                        boolean validAction = false;

                        switch (action) {
                            case -1:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                                validAction = true;
                                break;
                            default:
                                validAction = false;
                        }

                        if (!validAction) {
                            NormeZoLogger
                                    .innerErrorLog(et.toString(), new Throwable());
                            continue;
                        }

                        JSONArray jsonTargetSet = et.optJSONArray("B");
                        if (jsonTargetSet == null || jsonTargetSet.length() == 0) {
                            NormeZoLogger
                                    .innerErrorLog(String.valueOf(action)
                                            + "-[0]",
                                            new Throwable());
                            continue;
                        }
                        Set<NormeZoEventTypes> target = new HashSet<NormeZoEventTypes>(
                                jsonTargetSet.length());
                        // Invalid target ids are logged and left out, while valid ones are kept;
                        // only if none are valid is the whole setting skipped.
                        for (int j = 0; j < jsonTargetSet.length(); j++) {
                            int tet = jsonTargetSet.optInt(j);
                            if (!NormeZoEventTypes.isValidType(tet)) {
                                NormeZoLogger
                                        .innerErrorLog(et.toString(), new Throwable());
                                continue;
                            }
                            target.add(NormeZoEventTypes.getById(tet));
                        }

                        if (target.isEmpty()) {
                            continue;
                        }

                        if (!secondPhaseConfig.containsKey(etype)) {
                            secondPhaseConfig.put(etype,
                                    new SparseArray<Set<NormeZoEventTypes>>());
                        }

                        // A later setting with the same type and action key replaces the earlier
                        // target set.
                        secondPhaseConfig.get(etype).put(action, target);
                    }
                    catch (Throwable t) {
                        NormeZoLogger.innerErrorLog(t);
                    }
                }
            }

            // Every event type without any setting gets a default of key 3 targeting all types,
            // which makes scheduleRuleTimers flush every group when such a rule fires.
            for (NormeZoEventTypes et : NormeZoEventTypes.values()) {
                if (!secondPhaseConfig.containsKey(et)) {
                    SparseArray<Set<NormeZoEventTypes>> entry = new SparseArray<Set<NormeZoEventTypes>>();
                    Set<NormeZoEventTypes> types = new HashSet<NormeZoEventTypes>();
                    for (NormeZoEventTypes ae : NormeZoEventTypes.values()) {
                        types.add(ae);
                    }

                    entry
                            .put(3, types);
                    secondPhaseConfig.put(et, entry);
                }
            }
        }
        catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
    }

    /**
     * With null or empty input, rulesByType is left as it is (null, or already cleared by stop).
     * Each rule is kept only if it is active, has at least one step, every step parses and is
     * valid, and its conditions evaluate.
     */
    private void parseRules(JSONArray jsonRules) {
        if (jsonRules == null || jsonRules.length() == 0) {
            return;
        }

        try {
            if (rulesByType == null) {
                // Starts with capacity 0 and concurrency level 2; the map is only filled here and
                // changed later by the engine's own methods.
                rulesByType = new ConcurrentHashMap<NormeZoEventTypes, EventRuleEngine.RuleGroup>(
                        0,
                        0.75f,
                        2);
            }
            else {
                rulesByType.clear();
            }

            // Shared across all rules in this pass and passed to each rule's evaluateConditions,
            // so a rule's conditions are checked against the steps collected so far.
            List<RuleStep.ComparableRuleStep> eventHistoryDependingRuleSteps = new ArrayList<RuleStep.ComparableRuleStep>();
            List<RuleStep.ComparableRuleStep> eventResultDependingRuleSteps = new ArrayList<RuleStep.ComparableRuleStep>();
            EventRule rule;

            JSONObject jsRule;
            JSONArray jsSteps;
            JSONArray jsParams;
            boolean valid;
            boolean validParams;
            int reuseCount;
            for (int i = 0, len = jsonRules.length(); i < len; i++) {
                valid = false;
                jsRule = jsonRules.getJSONObject(i);
                rule = EventRule.RuleFactory.create(jsRule);
                if (rule == null || !rule.isActive()) {
                    NormeZoLogger
                            .innerErrorLog(jsRule == null ? "" : jsRule
                                    .toString(),
                                    new Throwable());
                    continue;
                }

                if (!jsRule.isNull("steps")) {
                    jsSteps = jsRule.getJSONArray("steps");
                    if (jsSteps != null && jsSteps.length() > 0) {
                        reuseCount = jsSteps.length();
                        List<RuleStep> steps = new ArrayList<RuleStep>(
                                reuseCount);
                        List<RuleStep.ComparableRuleStep> eventHistoryDependingStepsFromThisRule = new ArrayList<RuleStep.ComparableRuleStep>();

                        valid = true;
                        for (int j = 0; j < reuseCount; j++) {
                            JSONObject jsStep = jsSteps.getJSONObject(j);

                            validParams = true;
                            Map<RuleStep.ParamType, RuleStep.RuleParam<?>> params = null;
                            if (!jsStep.isNull("params")) {
                                jsParams = jsStep.getJSONArray("params");
                                if (jsStep != null && jsParams.length() > 0) {

                                    int paramsCount = jsParams.length();
                                    params = new HashMap<RuleStep.ParamType, RuleStep.RuleParam<?>>(
                                            paramsCount);

                                    RuleStep.RuleParam<?> param;
                                    JSONObject jParam;
                                    for (int k = 0, plen = paramsCount; k < plen; k++) {

                                        jParam = jsParams.getJSONObject(k);
                                        // Params are keyed by param type, so a later param with
                                        // the same type replaces an earlier one.
                                        param = new RuleStep.RuleParam(jParam);

                                        if (!param.isValid()) {
                                            validParams = false;
                                            NormeZoLogger
                                                    .innerErrorLog(rule
                                                            .getId()
                                                            + "-"
                                                            + jParam
                                                                    .toString()
                                                            + "-"
                                                            + jsStep
                                                                    .toString(),
                                                            new Throwable());
                                            break;
                                        }

                                        params.put(param.getParamType(),
                                                param);
                                    }
                                }
                            }

                            // the rule stays invalid, but the remaining steps are still read
                            if (!validParams) {
                                valid = false;
                                continue;
                            }

                            // getInt and getLong throw when a key is missing; the outer catch then
                            // ends parsing of all remaining rules, and rules already added stay in
                            // place.
                            short type = (short) jsStep.getInt("stepType");
                            int level = jsStep.getInt("stepLevel");
                            long id = jsStep.getLong("id");

                            RuleStep step = null;

                            // Step types not listed here make the rule invalid, and the loop stops
                            // at that step.
                            switch (type) {
                                case 1:
                                    step = new SessionCountRule(
                                            id,
                                            type,
                                            level,
                                            params);
                                    break;
                                case 2:
                                    step = new LastSessionRule(
                                            id,
                                            type,
                                            level,
                                            params);
                                    break;
                                case 3:
                                    step = new ResultElapsedCondition(
                                            id,
                                            type,
                                            level,
                                            params,
                                            rule.getEventType());
                                    break;
                                case 4:
                                    step = new EventResultStep(id,
                                            type,
                                            level,
                                            params,
                                            rule.getEventType());
                                    break;
                                case 5:
                                    step = new CounterRule(
                                            id,
                                            type,
                                            level,
                                            params);
                                    break;
                                case 6:
                                    step = new RecentEventRule(id,
                                            type,
                                            level,
                                            params);
                                    break;
                                case 15:
                                case 16:
                                    step = new DayTimeStep(id,
                                            type,
                                            level,
                                            params);
                                    break;
                                case 9:
                                    step = new PackageListRule(id,
                                            type,
                                            level,
                                            params);
                                    break;
                                case 20:
                                    step = new EventTypeCountStep(
                                            id,
                                            type,
                                            level,
                                            params,
                                            rule.getEventType());
                                    break;
                                case 13:
                                    step = new ObjectCountRule(id,
                                            type,
                                            level,
                                            params);
                                    break;
                                case 21:
                                    step = new SessionCountStep(
                                            id,
                                            type,
                                            level,
                                            params,
                                            rule.getId());
                                    break;
                                case 14:
                                    step = new DistanceRule(
                                            id,
                                            type,
                                            level,
                                            params);
                                    break;
                                case 18:
                                    step = new CustomEventStep(
                                            id,
                                            type,
                                            level,
                                            params);
                                    break;
                                case 19:
                                    step = new EventRule2(id,
                                            type,
                                            level,
                                            params);
                                    break;
                                case 22:
                                    step = new SessionTimeoutCondition(id,
                                            type,
                                            level,
                                            params);
                                    break;
                                default:
                                    valid = false;
                            }

                            if (step == null || !step.isValid()) {
                                valid = false;
                            }
                            if (!valid) {
                                NormeZoLogger
                                        .innerErrorLog(rule
                                                .getId() + "-"
                                                + jsStep.toString());
                                break;
                            }

                            // Steps implementing ComparableRuleStep become the rule's conditions;
                            // all others become its ordered actions, which processNext consumes
                            // one by one.
                            if (step instanceof RuleStep.ComparableRuleStep) {
                                eventHistoryDependingStepsFromThisRule
                                        .add((RuleStep.ComparableRuleStep) step);
                            }
                            else {
                                steps.add(step);
                            }
                        }

                        if (valid) {
                            // Both lists are sorted by step index using compare below; for
                            // example, indices 3, 1, 2 end up as 1, 2, 3, and equal indices keep
                            // their file order because the sort is stable.
                            Collections.sort(steps, this);
                            rule.setActions(steps);
                            Collections
                                    .sort(eventHistoryDependingStepsFromThisRule,
                                            this);
                            rule.setConditions(eventHistoryDependingStepsFromThisRule);
                            if (!rule.evaluateConditions(eventHistoryDependingRuleSteps,
                                    eventResultDependingRuleSteps)) {
                                valid = false;
                            }
                        }
                    }
                }

                if (valid) {
                    RuleGroup ruleGroup = rulesByType
                            .get(rule.getEventType());
                    if (ruleGroup == null) {
                        ruleGroup = new RuleGroup();
                        rulesByType.put(rule.getEventType(),
                                ruleGroup);
                    }
                    ruleGroup.rules.add(rule);
                }
            }
        }
        catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
    }

    @Override
    public final int compare(RuleStep first, RuleStep second) {
        return compareSteps(first, second);
    }

    /**
     * Null steps sort before non-null ones, and non-null steps sort by ascending getStepIndex.
     */
    public final int compareSteps(RuleStep first, RuleStep second) {
        if (first == null && second != null) {
            return -1;
        }
        else if (first != null && second == null) {
            return 1;
        }
        else if (first == null && second == null) {
            return 0;
        }
        else if (first.getStepIndex() < second.getStepIndex()) {
            return -1;
        }
        else if (first.getStepIndex() > second.getStepIndex()) {
            return 1;
        }

        return 0;
    }

    private boolean hasRules() {
        return rulesByType != null && !rulesByType.isEmpty();
    }

    /**
     * Saves a record for every remaining rule before clearing all groups, so rules that did not
     * fire are recorded.
     */
    private void cancelAllActions() {
        if (this.rulesByType != null) {
            NormeZoLogger.enabled();
            List<EventRecord2> pendingActions = getPendingActions();
            if (pendingActions != null && !pendingActions.isEmpty()) {
                for (EventRecord2 pa : pendingActions) {
                    pa.save();
                }
            }
            this.rulesByType.clear();
        }
    }

    /**
     * Builds one record per remaining rule with result 2, carrying the type of the first action
     * still left (the next unmet step) when there is one. Returns null when there are no rules or
     * the outer loop fails; a rule whose record cannot be built is logged and skipped.
     */
    final synchronized List<EventRecord2> getPendingActions() {
        List<EventRecord2> pendingActions = null;
        try {
            if (this.hasRules()) {
                pendingActions = new ArrayList<EventRecord2>();
                for (NormeZoEventTypes et : this.rulesByType.keySet()) {
                    if (this.rulesByType.get(et) == null) {
                        continue;
                    }
                    RuleGroup rb = this.rulesByType.get(et);
                    if (NormeZoUtils2.isEmpty(rb.rules)) {
                        continue;
                    }

                    for (EventRule r : rb.rules) {
                        try {
                            if (r.hasActions()) {
                                pendingActions.add(new EventRecord2(userId,
                                        r.getId(),
                                        (byte) 2,
                                        r.getActions().get(0).getType()));
                            }
                            else {
                                pendingActions.add(new EventRecord2(userId,
                                        r.getId(),
                                        (byte) 2));
                            }
                        }
                        catch (Throwable t) {
                            NormeZoLogger.innerErrorLog(t);
                        }
                    }
                }
            }
        }
        catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
            pendingActions = null;
        }

        return pendingActions;
    }

    /**
     * Saves one record per rule of the type with the given result code, then removes the group.
     * The remove runs outside the try, so the group is dropped even if saving fails.
     */
    private void flushType(NormeZoEventTypes et,
            byte resultType) {

        if (this.rulesByType == null) {
            return;
        }

        NormeZoLogger.enabled();

        try {
            RuleGroup rb = this.rulesByType.get(et);
            if (rb != null && !NormeZoUtils2.isEmpty(rb.rules)) {
                for (EventRule r : rb.rules) {
                    EventRecord2 record = new EventRecord2(userId, r.getId(), resultType);
                    record.save();
                }
            }
        }
        catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }

        this.rulesByType.remove(et);
    }

    /**
     * Removes the rule from its group but leaves the group in the map even when it becomes empty;
     * processNext skips empty groups.
     */
    private void removeRule(EventRule rule) {
        if (this.rulesByType == null) {
            return;
        }

        NormeZoLogger.enabled();

        try {
            RuleGroup rb = this.rulesByType.get(rule.getEventType());
            if (rb == null || NormeZoUtils2.isEmpty(rb.rules)) {
                return;
            }

            rb.rules.remove(rule);
        }
        catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
    }

    private ContextTarget<Activity> getActivityRef() {
        return activityRef;
    }

    private void setActivityRef(ContextTarget<Activity> ref) {
        synchronized (this.activityLock) {
            this.activityRef = ref;
        }
    }

    private ContextTarget<NormeZoFragment> getFragmentRef() {
        return fragmentRef;
    }

    private void setFragmentRef(ContextTarget<NormeZoFragment> ref) {
        synchronized (this.fragmentLock) {
            this.fragmentRef = ref;
        }
    }

    /**
     * Periodic tick: takes at most one event per run. poll returns null when the queue is empty,
     * and processNext still evaluates the rules against that null event.
     */
    @Override
    public final void run() {
        try {
            NormeZoLogger.enabled();
            // Thread.interrupted clears the interrupt flag, and stop cancels the tick with
            // interruption, so a tick that is already running returns here.
            if (Thread.interrupted() || !NormeZoCore.getInstance().isActive() || !running) {
                return;
            }

            if (busy || !hasRules()) {
                return;
            }

            processNext(eventQueue.poll());
        }
        catch (Throwable t) {
            if (!(t instanceof InterruptedException)) {
                NormeZoLogger.innerErrorLog(t);
            }
        }
    }

    /**
     * Finds at most one rule to fire for this event. Group order is shuffled each time, so no
     * event type always wins, and within a group the first rule whose steps all pass is chosen.
     */
    private void processNext(EventRuleEngine.PendingEvent<?> event) {

        NormeZoLogger.enabled();

        if (Thread.interrupted() || !NormeZoCore.getInstance().isActive()) {
            return;
        }

        EventRule fireRule = null;
        List<NormeZoEventTypes> types = new ArrayList<NormeZoEventTypes>(rulesByType.keySet());
        try {
            if (types.size() > 1) {
                Collections.shuffle(types);
            }
        }
        catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }

        long currentTime = NormeZoUtils2.currentTime();
        RuleGroup ruleGroup;
        for (NormeZoEventTypes type : types) {
            ruleGroup = rulesByType.get(type);
            if (ruleGroup == null || NormeZoUtils2.isEmpty(ruleGroup.rules)) {
                continue;
            }

            // A paused group is skipped until the current time reaches blockedUntil; for example,
            // a group blocked until 1,180,000 is skipped at 1,100,000 and resumes at 1,200,000.
            if (ruleGroup.paused) {
                if (currentTime < ruleGroup.blockedUntil) {
                    continue;
                }

                ruleGroup.paused = false;
                ruleGroup.blockedUntil = -1L;
            }

            for (EventRule rule : ruleGroup.rules) {
                boolean proceed;
                // A passing step is removed from the rule, so progress persists across ticks. For
                // example, with steps A and B, if A passes and B fails on this tick, only B is
                // tested on a later tick. A rule with no actions passes straight away when canRun
                // allows it.
                while (true) {
                    proceed = true;
                    if (rule.hasActions()) {
                        proceed = rule.getActions().get(0).evaluate(event);
                    }
                    if (Thread.interrupted()) {
                        return;
                    }
                    if (proceed && NormeZoCore.getInstance().isActive() && canRun(rule)) {
                        if (rule.hasActions()) {
                            rule.getActions().remove(0);
                        }
                        // the next step is checked against the same event
                        if (rule.hasActions()) {
                            continue;
                        }
                        fireRule = rule;
                    }
                    break;
                }

                if (fireRule != null) {
                    break;
                }
            }

            if (fireRule != null) {
                break;
            }
        }

        // canRun is checked again because the activity or fragment may have changed while the
        // rules were being evaluated.
        if (Thread.interrupted() || fireRule == null || !NormeZoCore.getInstance().isActive()
                || !canRun(fireRule)) {
            return;
        }

        try {
            if (!Thread.interrupted()) {
                // The fired rule is removed before scheduling, so it cannot be chosen again. If
                // scheduleRuleTimers returns true, every other rule is also saved and cleared.
                removeRule(fireRule);
                if (scheduleRuleTimers(fireRule)) {
                    cancelAllActions();
                }
                // Setting busy before scheduling blocks new events and ticks until onEventFinished
                // reports that the event finished.
                busy = true;
                NormeZoLogger.enabled();
                ruleScheduler.schedule(new RuleExecutor(fireRule),
                        fireRule.getTimeToActivate(),
                        TimeUnit.SECONDS);
            }
        }
        catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
    }

    /**
     * Takes activityLock and then fragmentLock; the setters each take only one lock, so both
     * references are read as a consistent pair.
     */
    private boolean canRun(EventRule rule) {
        synchronized (this.activityLock) {
            synchronized (this.fragmentLock) {
                return rule.canShow(getActivityRef(), getFragmentRef());
            }
        }
    }

    /**
     * Runs at load time over pending EventRecord3 entries that were shown and ended with a
     * user-visible finished result. Their type's settings select event types to flush with result
     * 4.
     */
    private void flushTimedEvents() {
        if (!hasRules()) {
            return;
        }
        EventRecord3[] losses = EventRecord3.loadPending();

        if (losses == null || losses.length == 0) {
            return;
        }

        Set<NormeZoEventTypes> lostTypes = new HashSet<NormeZoEventTypes>();
        for (EventRecord3 loss : losses) {
            if (loss.getShownCount() <= 0) {
                continue;
            }

            if (!loss.getResult().isUserVisibleAndFinishedEventResult()) {
                continue;
            }

            if (secondPhaseConfig == null) {
                continue;
            }

            if (!secondPhaseConfig.containsKey(loss.getType())) {
                continue;
            }

            NormeZoLogger.enabled();

            SparseArray<Set<NormeZoEventTypes>> pv = secondPhaseConfig
                    .get(loss.getType());
            int type;
            Set<NormeZoEventTypes> types;
            long timeFrame;
            for (int i = 0; i < pv.size(); i++) {
                type = pv.keyAt(i);
                // Key -1 is ignored here, and key 1 applies only when the record belongs to the
                // current userId; it is not time-limited.
                if (type == -1) {
                    continue;
                }
                if (type == 1) {
                    if (loss.getUserId() != null && userId != null && loss.getUserId().equals(userId)) {
                        types = pv.valueAt(i);
                        lostTypes.addAll(types);
                    }
                    continue;
                }

                // getWindowMillis returns -1 for any key it does not know, including 1 and 0, and
                // such keys are logged and skipped here.
                timeFrame = getWindowMillis(type);
                if (timeFrame == -1L) {
                    NormeZoLogger.innerErrorLog(new Throwable());
                    continue;
                }

                if (timeFrame + loss.getShownCount() >= NormeZoUtils2.currentTime()) {
                    types = pv.valueAt(i);
                    lostTypes.addAll(types);
                }
            }
        }

        if (!lostTypes.isEmpty()) {
            for (NormeZoEventTypes type : lostTypes) {
                flushType(type, (byte) 4);
            }
        }
    }

    /**
     * Maps an action key from the settings to a window in milliseconds; for example, key 8 gives
     * 60000 and key 2 gives 86400000. Any other key gives -1L.
     */
    private long getWindowMillis(int type) {
        long timeFrame = -1L;
        if (type == 6) {
            timeFrame = 1209600000L;
        }
        else if (type == 2) {
            timeFrame = 86400000L;
        }
        else if (type == 7) {
            timeFrame = 2592000000L;
        }
        else if (type == 3) {
            timeFrame = 172800000L;
        }
        else if (type == 4) {
            timeFrame = 259200000L;
        }
        else if (type == 5) {
            timeFrame = 604800000L;
        }
        else if (type == 8) {
            timeFrame = 60000L;
        }
        else if (type == 9) {
            timeFrame = 180000L;
        }
        else if (type == 10) {
            timeFrame = 600000L;
        }
        else if (type == 11) {
            timeFrame = 3600000L;
        }
        else if (type == 12) {
            timeFrame = 10800000L;
        }
        else if (type == 13) {
            timeFrame = 21600000L;
        }
        else if (type == -1) {
            timeFrame = 10000L;
        }

        return timeFrame;
    }

    /**
     * Applies the settings of the fired rule's type. Keys -1 and 8 to 12 pause their target groups
     * for that key's window, and every other key flushes its targets with result 5. Returns true
     * when the type has no usable settings, which tells processNext to clear all rules.
     */
    private boolean scheduleRuleTimers(EventRule rule) {

        if (this.secondPhaseConfig == null ||
                this.secondPhaseConfig.size() == 0 ||
                !this.secondPhaseConfig.containsKey(rule.getEventType())) {
            return true;
        }

        SparseArray<Set<NormeZoEventTypes>> pv = this.secondPhaseConfig.get(rule
                .getEventType());
        boolean applyGlobal = pv == null || pv.size() == 0;
        Set<NormeZoEventTypes> types;
        long timeFrame;
        int type = -1;
        Set<NormeZoEventTypes> globalTypes = new HashSet<NormeZoEventTypes>();
        RuleGroup rules;
        long currentTime;
        // For example, with settings {8:{Y}, 3:{Z}} and current time 1,000,000, group Y is paused
        // until 1,060,000, Z's rules are saved with result 5 and dropped, and false is returned,
        // so all other groups remain.
        for (int i = 0; i < pv.size(); i++) {
            type = pv.keyAt(i);
            types = pv.valueAt(i);

            if (type == -1
                    || type == 8
                    || type == 9
                    || type == 10
                    || type == 11
                    || type == 12) {
                timeFrame = getWindowMillis(type);
                if (timeFrame == -1L) {
                    NormeZoLogger
                            .innerErrorLog(String.valueOf(type),
                                    new Throwable());
                    globalTypes.addAll(types);
                    continue;
                }

                currentTime = NormeZoUtils2.currentTime();

                for (NormeZoEventTypes t : types) {
                    rules = this.rulesByType.get(t);
                    if (rules == null) {
                        continue;
                    }
                    rules.paused = true;
                    // A later key targeting the same group overwrites the earlier block time.
                    rules.blockedUntil = currentTime + timeFrame;
                }
                continue;
            }

            globalTypes.addAll(types);
        }

        if (!globalTypes.isEmpty()) {
            for (NormeZoEventTypes t : globalTypes) {
                flushType(t, (byte) 5);
            }
        }

        return applyGlobal;
    }

    private synchronized Future<Runnable> getPendingFuture() {
        return pendingFuture;
    }

    private synchronized void setPendingFuture(Future<Runnable> pendingFuture) {
        this.pendingFuture = pendingFuture;
    }

    /**
     * Tears down in an order that keeps records complete. The tick is cancelled and the queue is
     * nulled so that pending enqueue tasks return, the rule scheduler is interrupted, and
     * cancelAllActions runs before userId is cleared because the saved records carry the userId.
     */
    private void stop() {
        try {
            NormeZoLogger.enabled();
            running = false;
            if (this.getPendingFuture() != null) {
                this.getPendingFuture().cancel(true);
                this.setPendingFuture(null);
            }
            if (this.eventQueue != null) {
                this.eventQueue.clear();
                this.eventQueue = null;
            }
            if (this.ruleScheduler != null) {
                // shutdownNow interrupts any rule still waiting, so a rule that fired but was not
                // yet executed does not run after a reset.
                this.ruleScheduler.shutdownNow();
                this.ruleScheduler = null;
            }
            this.setActivityRef(null);
            this.setFragmentRef(null);
            this.cancelAllActions();
            if (this.secondPhaseConfig != null) {
                this.secondPhaseConfig.clear();
            }

            this.setUserId(null);
        }
        catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
    }

    final void setUserId(String userId) {
        this.userId = userId;
    }

    final boolean isRunning() {
        return running;
    }
}
