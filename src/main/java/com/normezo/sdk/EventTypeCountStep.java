/*
 * Rule step that compares a stored per-event-type figure, read through EventRecord3.getTimeByType,
 * against a configured count threshold. The constructor requires a COUNT parameter with a positive
 * value and marks the step invalid otherwise. evaluate applies the parameter's operator, and
 * matches compares event type and count configuration.
 */
package com.normezo.sdk;

import java.util.Map;

class EventTypeCountStep extends RuleStep.ComparableRuleStep
{
    private RuleParam<Long> count;
    
    private NormeZoAdvancedListener.NormeZoEventTypes eventType;
    
    EventTypeCountStep(long startTime, short ruleType, int stepIndex, Map<ParamType, RuleParam<?>> params, NormeZoAdvancedListener.NormeZoEventTypes eventType)
    {
        super(startTime, ruleType, stepIndex);
        
        try
        {
            if (params == null || params.isEmpty())
            {
                this.setValid(false);

                return;
            }
            
            if (!params.containsKey(ParamType.RULE_STEP_PARAM_COUNT))
            {
                this.setValid(false);

                return;
            }
            
            this.count = (RuleParam<Long>)params.get(ParamType.RULE_STEP_PARAM_COUNT);
            
            this.count.setValue(Long.valueOf(this.count.getRawValue()));
            
            // Unlike CustomEventStep, zero is rejected here as well as negatives. A non-numeric
            // raw value throws and is caught as invalid.
            if ((this.count.getValue() == null) || (this.count.getValue() <= 0))
            {
                this.setValid(false);

                return;
            }
            
            this.eventType = eventType;
        }
        catch (Throwable th)
        {
            this.setValid(false, th);
        }
    }
    
    @Override
    boolean evaluate(EventRuleEngine.PendingEvent<?> e)
    {
        boolean passes = false;
        
        try
        {
            long evtTypeCount = EventRecord3.getTimeByType(this.eventType);
            
            // The threshold is the left side of the comparison. With count 3 and operator 8, a
            // stored figure of 5 gives a negative result and passes; 3 gives zero and passes; 2
            // gives a positive result and fails.
            passes = this.count.satisfies(Long.valueOf(evtTypeCount));
        }
        catch (Throwable th)
        {
            NormeZoLogger.innerErrorLog(th);
        }
        
        return passes;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    boolean matches(RuleStep step)
    {
        if (step == null || !(step instanceof EventTypeCountStep))
        {
            return false;
        }
        
        EventTypeCountStep pStep = (EventTypeCountStep)step;
        
        if (this.eventType != pStep.eventType)
        {
            return false;
        }
        
        return this.count.equals(pStep.count);
    }
}
