/*
 * Rule step that passes or fails by the current day of week or hour of day, checked against a set
 * of allowed values parsed from a JSON array. The constructor turns the DAY_TIME_FRAME parameter's
 * raw text into a SubsetComparableSet of integers. evaluate picks day or hour from the rule type,
 * then tests membership through RuleParam.satisfies. matches compares two such steps by rule type
 * and parameter configuration.
 */
package com.normezo.sdk;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;

class DayTimeStep extends RuleStep.ComparableRuleStep
{
    private RuleParam<SubsetComparableSet<Integer>> dayTimeFrames;

    DayTimeStep(long startTime, short ruleType, int stepIndex, Map<ParamType, RuleParam<?>> params)
    {
        super(startTime, ruleType, stepIndex);

        try
        {
            // Without the DAY_TIME_FRAME key the step is invalid. With the key but empty raw text,
            // the step stays valid with no frames, which evaluate treats as passing.
            if (params == null || params.isEmpty())
            {
                this.setValid(false);
            }

            else
            {
                if (!params.containsKey(ParamType.RULE_STEP_PARAM_DAY_TIME_FRAME))
                {
                    this.setValid(false);
                }
                else
                {
                    this.setValid(true);

                    this.dayTimeFrames = (RuleParam<SubsetComparableSet<Integer>>) params.get(ParamType.RULE_STEP_PARAM_DAY_TIME_FRAME);

                    if(TextUtils.isEmpty(dayTimeFrames.getRawValue()))
                    {
                        return;
                    }

                    // Raw text must be a JSON array of integers, such as "[2,3,4]". A non-array or
                    // a non-integer element throws, and the catch marks the step invalid.
                    JSONArray frames = new JSONArray(dayTimeFrames.getRawValue());

                    SubsetComparableSet<Integer> frameInts = new SubsetComparableSet<>();
                    for(int i =0; i < frames.length(); i++)
                    {
                        frameInts.add(frames.getInt(i));
                    }
                    dayTimeFrames.setValue(frameInts);
                }
            }
        }
        catch(Throwable th)
        {
            this.setValid(false, th);
        }
    }

    private boolean hasFrames() {
        return this.dayTimeFrames != null && this.dayTimeFrames.getValue() != null && !this.dayTimeFrames.getValue().isEmpty();
    }

    /**
     * Calendar already numbers SUNDAY as 1 through SATURDAY as 7, so each known day maps to the
     * same number and anything else becomes 1.
     */
    private int normalizeDay(int day) {
        switch (day) {
            case Calendar.MONDAY:
                return 2;
            case Calendar.TUESDAY:
                return 3;
            case Calendar.WEDNESDAY:
                return 4;
            case Calendar.THURSDAY:
                return 5;
            case Calendar.FRIDAY:
                return 6;
            case Calendar.SATURDAY:
                return 7;
            default:
                return 1;
        }
    }

    @Override
    boolean evaluate(EventRuleEngine.PendingEvent<?> e)
    {
        //Return true when there are no frames to check against.

        try
        {
            // Rule type 16 checks today's weekday and 15 the current hour (0 to 23); any other
            // rule type fails. Example: frames {2,3} with operator 3 on a Tuesday. The stored set
            // contains {3}, compareContains gives 1, and operator 3 accepts a positive result.
            if(ruleType == 16) {
                if(!hasFrames()) {
                    return true;
                }

                int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                return dayTimeFrames.satisfies(new SubsetComparableSet<>(normalizeDay(day)));

            }
            else if(ruleType == 15) {
                if(!hasFrames()) {
                    return true;
                }

                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                return dayTimeFrames.satisfies(new SubsetComparableSet<>(hour));
            }

            return false;
        }
        catch(Throwable th)
        {
            NormeZoLogger.innerErrorLog(th);
        }

        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    boolean matches(RuleStep step)
    {
        if (step == null || !(step instanceof DayTimeStep))
        {
            return false;
        }
        
        DayTimeStep pStep = (DayTimeStep)step;
        
        if (this.ruleType != pStep.ruleType)
        {
            return false;
        }
        
        // RuleParam.equals compares operator, raw text and param type, so two steps built from
        // identical JSON match even though their parsed sets are separate objects.
        return this.dayTimeFrames.equals(pStep.dayTimeFrames);
    }
}
