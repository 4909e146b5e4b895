/*
 * Rule step that compares the figure EventRecord3.getTimeById returns for a fixed reference time
 * against a positive count threshold. Construction mirrors EventTypeCountStep and requires a COUNT
 * parameter above zero. matches treats steps with the same reference time and count configuration
 * as equal.
 */
package com.normezo.sdk;

import java.util.Map;

class SessionCountStep extends RuleStep.ComparableRuleStep
{
    private RuleParam<Long> count;
    
    private long referenceTime;
    
    SessionCountStep(long startTime, short ruleType, int stepIndex, Map<ParamType, RuleParam<?>> params, long referenceTime)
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
            
            if ((this.count.getValue() == null) || (this.count.getValue() <= 0))
            {
                this.setValid(false);

                return;
            }
            
            // The reference time is stored only after the count checks pass, so an invalid step
            // keeps 0.
            this.referenceTime = referenceTime;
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
            long sessionCount = EventRecord3.getTimeById(this.referenceTime);
            
            // Example with operator 1 and count 4: a figure of 4 compares equal and passes, and
            // any other figure fails.
            passes = this.count.satisfies(Long.valueOf(sessionCount));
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
        if (step == null || !(step instanceof SessionCountStep))
        {
            return false;
        }
        
        SessionCountStep pStep = (SessionCountStep)step;
        
        if (this.referenceTime != pStep.referenceTime)
        {
            return false;
        }
        
        return this.count.equals(pStep.count);
    }
}
