/*
 * Rule step that looks at the stored outcome of the last event of a given type and decides whether
 * enough time has passed since then. The constructor prepares an elapsed-time threshold (default
 * 0) and a boolean indicator (default true). evaluate loads the record through EventRecord3 and
 * returns fixed answers for some result kinds. For others, it compares now minus the record's
 * getShownCount value against the threshold. matches recognizes two steps with the same
 * configuration.
 */
package com.normezo.sdk;

import java.util.Map;

final class EventResultStep extends RuleStep.ComparableRuleStep
{
    private RuleParam<Boolean> booleanIndicator;

    private RuleParam<Long> elapsed;

    private NormeZoAdvancedListener.NormeZoEventTypes eventType;

    EventResultStep(long startTime, short ruleType, int stepIndex, Map<ParamType, RuleParam<?>> params, NormeZoAdvancedListener.NormeZoEventTypes eventType) {
        super(startTime, ruleType, stepIndex);
        try
        {
            // convertTimeParam returns the threshold already in milliseconds. A null result means
            // neither minutes nor seconds were given, so a threshold of 0 with operator 8 is
            // built, which accepts any delta of 0 or more.
            this.elapsed = convertTimeParam(startTime, params);
            if (this.elapsed == null)
            {
                this.elapsed = new RuleParam<>();
                this.elapsed.setValid(true);

                this.elapsed.setOperator(ParamType.RULE_STEP_PARAM_TYPE_SECCONDS_PASSED.getDefaultOperator());
                this.elapsed.setValue(Long.valueOf(0));
            }
            else if (this.elapsed.getValue() == -1 || this.elapsed.getValue() < 0)
            {
                this.elapsed.setValue(Long.valueOf(0));
            }

            if ((params != null) && (params.containsKey(ParamType.RULE_STEP_PARAM_BOOLEAN_INDICATION)))
            {
                this.booleanIndicator = (RuleParam<Boolean>)params.get(ParamType.RULE_STEP_PARAM_BOOLEAN_INDICATION);
            }
            if (this.booleanIndicator == null)
            {
                this.booleanIndicator = new RuleParam<>();
                this.booleanIndicator.setValid(true);

                this.booleanIndicator.setOperator(ParamType.RULE_STEP_PARAM_BOOLEAN_INDICATION.getDefaultOperator());
                this.booleanIndicator.setValue(true);
            }
            else
            {
                // The indicator's value comes from the raw text via isTrueString, not from a typed
                // JSON value.
                this.booleanIndicator.setValue(Boolean.valueOf(NormeZoUtils2.isTrueString(this.booleanIndicator.getRawValue())));
            }
            this.eventType = eventType;
        }
        catch (Throwable th)
        {
            this.setValid(false, th);
        }
    }

    @Override
    final boolean evaluate(EventRuleEngine.PendingEvent<?> e)
    {
        try
        {
            EventRecord3 rec = EventRecord3.loadByType(this.eventType);
            long delta;
            // No record, or one whose result is NONE, lets the step pass. So do the
            // developer-cancel, internal-error and manual-handling results below.
            if (rec == null || NormeZoAdvancedListener.NormeZoEventResult.NONE.equals(rec.getResult()))
            {
                return true;
            }

            if (NormeZoAdvancedListener.NormeZoEventResult.CANCELED_BY_DEVELOPER.equals(rec.getResult()))
            {
                return true;
            }

            if (NormeZoAdvancedListener.NormeZoEventResult.INTERNAL_ERROR.equals(rec.getResult()))
            {
                return true;
            }
            if (NormeZoAdvancedListener.NormeZoEventResult.INTERNAL_MANUAL_HANDLING.equals(rec.getResult()))
            {
                return true;
            }
            // Postponed, displayed, and positive-with-negative-subresult outcomes pass on time
            // alone. Example: a threshold of 300000 ms with operator 8 and a delta of 400000 ms.
            // Comparing 300000 with 400000 gives a negative result, which operator 8 accepts.
            if ((NormeZoAdvancedListener.NormeZoEventResult.POSTPONED.equals(rec.getResult())) || (NormeZoAdvancedListener.NormeZoEventResult.DISPLAYED.equals(rec.getResult())) ||
                    ((NormeZoAdvancedListener.NormeZoEventResult.POSITIVE.equals(rec.getResult())) && (NormeZoAdvancedListener.NormeZoEventSubResult.NEGATIVE.equals(rec.getSubResult()))))
            {
                delta = NormeZoUtils2.nowMillis() - rec.getShownCount();

                return this.elapsed.satisfies(Long.valueOf(delta));
            }

            if (NormeZoAdvancedListener.NormeZoEventResult.DISMISSED_BY_BACK_BUTTON.equals(rec.getResult()))
            {
                // With the default indicator true and operator 1, true compared with true is 0 and
                // passes. An indicator parsed as false compares below true, so operator 1 rejects
                // it and the step fails before the time check.
                if (!this.booleanIndicator.satisfies(true))
                {
                    return false;
                }

                delta = NormeZoUtils2.nowMillis() - rec.getShownCount();

                return this.elapsed.satisfies(Long.valueOf(delta));
            }
            // ERROR and FEEDBACK fail outright, and every result not handled above also ends at
            // the final return false.
            if (NormeZoAdvancedListener.NormeZoEventResult.ERROR.equals(rec.getResult()))
            {
                return false;
            }
            if (NormeZoAdvancedListener.NormeZoEventResult.FEEDBACK.equals(rec.getResult()))
            {
                return false;
            }
            if ((!NormeZoAdvancedListener.NormeZoEventResult.POSITIVE.equals(rec.getResult())) || (!NormeZoAdvancedListener.NormeZoEventSubResult.NONE.equals(rec.getSubResult())))
            {
                if ((NormeZoAdvancedListener.NormeZoEventResult.POSITIVE.equals(rec.getResult())) && (!NormeZoAdvancedListener.NormeZoEventSubResult.POSITIVE.equals(rec.getSubResult())))
                {
                    return false;
                }
            }
        }
        catch (Throwable th)
        {
            NormeZoLogger.innerErrorLog(th);
        }

        return false;
    }

    @Override
    final boolean matches(RuleStep step)
    {
        if ((step == null) || (!(step instanceof EventResultStep)))
        {
            return false;
        }

        EventResultStep currStep = (EventResultStep)step;
        if (this.eventType != currStep.eventType)
        {
            return false;
        }

        // Defaulted parameters have null raw text and null param type, so two defaulted steps for
        // the same event type compare equal.
        return (this.elapsed.equals(currStep.elapsed)) && (this.booleanIndicator.equals(currStep.booleanIndicator));
    }
}
