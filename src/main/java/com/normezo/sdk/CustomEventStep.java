/*
 * Builds and evaluates a rule step about a custom event. The constructor reads the event-type,
 * object-name, count and optional elapsed-time parameters from the parsed parameter map. It fills
 * in defaults where a key is absent and marks the step invalid when the object name or count is
 * unusable. evaluate then hands the whole step to CustomEventRecord: a per-session check when no
 * elapsed time survived construction, and a time-window check otherwise. The getters expose the
 * normalized parameters for those checks to read.
 */
package com.normezo.sdk;

import android.text.TextUtils;

import java.util.Map;

final class CustomEventStep extends RuleStep
{
    private RuleParam<Integer> customEventType;

    private RuleParam<Long> count;

    private RuleParam<Long> elapsedTime;

    private RuleParam<StringValue> objectName;

    CustomEventStep(long startTime, short ruleType, int stepIndex, Map<ParamType, RuleParam<?>> params)
    {
        super(startTime, ruleType, stepIndex);
        try
        {
            // A null or empty map leaves nothing to read, so the else branch marks the step
            // invalid.
            if (params != null && !params.isEmpty())
            {
                // Event-type problems are caught here so that a bad type is only logged. Reading
                // continues with the object name and count, which decide validity.
                try
                {
                    if (params.containsKey(ParamType.RULE_STEP_PARAM_CUSTOM_EVENT_TYPE))
                    {
                        customEventType = (RuleParam<Integer>) params.get(ParamType.RULE_STEP_PARAM_CUSTOM_EVENT_TYPE);

                        // An empty raw value is replaced by the default result id as text, so the
                        // integer parse below reads that id.
                        if (TextUtils.isEmpty(customEventType.getRawValue()))
                        {
                            customEventType.setRawValue(String.valueOf(NormeZoCustomEvent.NormeZoCustomEventResult.defaultCustomEventResult().getId()));
                        }

                        // A non-numeric raw value throws here and lands in the inner catch,
                        // leaving the parameter without a value set by this constructor.
                        int customEvent = Integer.valueOf(customEventType.getRawValue());

                        if (NormeZoCustomEvent.NormeZoCustomEventResult.isValid(customEvent))
                        {
                            customEventType.setValue(customEvent);
                        }
                        else
                        {
                            NormeZoLogger.innerErrorLog(customEventType.getRawValue(), new Throwable());
                            customEventType.setValue(NormeZoCustomEvent.NormeZoCustomEventResult.defaultCustomEventResult().getId());
                        }
                    }
                    else
                    {
                        // Without the key, a fresh parameter is built with the default operator
                        // and the default id. It carries no raw value and no param type.
                        customEventType = new RuleParam<>();
                        customEventType.setValid(true);
                        customEventType.setOperator(ParamType.RULE_STEP_PARAM_CUSTOM_EVENT_TYPE.getDefaultOperator());
                        customEventType.setValue(NormeZoCustomEvent.NormeZoCustomEventResult.defaultCustomEventResult().getId());
                    }
                }
                catch (Exception ex)
                {
                    NormeZoLogger.innerErrorLog(ex);
                }

                objectName = (RuleParam<StringValue>) params.get(ParamType.RULE_STEP_PARAM_OBJECT_NAME);
                // The object name is mandatory: a missing parameter or empty raw text makes the
                // step invalid and stops reading any further parameters.
                if (objectName != null && !TextUtils.isEmpty(objectName.getRawValue()))
                {
                    objectName.setValue(new StringValue(objectName.getRawValue()));
                }
                else
                {
                    this.setValid(false);
                    return;
                }

                if (params.containsKey(ParamType.RULE_STEP_PARAM_COUNT))
                {
                    count = (RuleParam<Long>) params.get(ParamType.RULE_STEP_PARAM_COUNT);
                    count.setValue(Long.valueOf(count.getRawValue()));
                    // Zero is accepted here; only negative counts invalidate the step.
                    if (count.getValue() == null || count.getValue() < 0)
                    {
                        this.setValid(false);
                        return;
                    }
                }
                else
                {
                    // With no count key, the step defaults to a count of 1, compared using the
                    // COUNT type's default operator.
                    count = new RuleParam<>();
                    count.setValid(true);
                    count.setOperator(ParamType.RULE_STEP_PARAM_COUNT.getDefaultOperator());
                    count.setValue(1L);
                    count.setParamType(ParamType.RULE_STEP_PARAM_COUNT);
                }

                this.elapsedTime = convertTimeParam(startTime, params);
                // A missing or negative elapsed time is normalized to null, and null is what
                // evaluate uses to choose the per-session check.
                if (this.elapsedTime == null || this.elapsedTime.getValue() == -1 || this.elapsedTime.getValue() < 0)
                {
                    this.elapsedTime = null;
                }
            }
            else
            {
                this.setValid(false);
            }
        }
        catch (Throwable th)
        {
            this.setValid(false, th);
        }
    }

    final RuleParam<Integer> getCustomEventType()
    {
        return this.customEventType;
    }

    final RuleParam<StringValue> getObjectName()
    {
        return this.objectName;
    }

    final RuleParam<Long> getCount()
    {
        return this.count;
    }

    final RuleParam<Long> getElapsedTime()
    {
        return this.elapsedTime;
    }

    @Override
    final boolean evaluate(EventRuleEngine.PendingEvent<?> e)
    {
        boolean passes = false;
        try
        {
            // Both branches pass the step itself, so the record checks can read its parameters
            // through the getters above.
            if (this.elapsedTime == null)
            {
                //measure count in current session
                String sessionId = NormeZoCore.getInstance().getSessionId();
                passes = CustomEventRecord.hasMatchingRule(sessionId, this);
            }
            else
            {
                //measure count in current timeframe
                passes = CustomEventRecord.checkLimit(this);
            }
        }
        catch (Throwable th)
        {
            passes = false;
            NormeZoLogger.innerErrorLog(th);
        }
        return passes;
    }
}
