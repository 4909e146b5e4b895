/*
 * A rule step that is met when the time since the last pending upload's stored timestamp meets a
 * time threshold. The constructor builds the threshold from the rule parameters and marks the step
 * invalid if it is missing or negative. matches treats two steps of this type as the same when
 * their thresholds are equal.
 */
package com.normezo.sdk;

import java.util.Map;

final class SessionTimeoutCondition extends RuleStep.ComparableRuleStep
{
	private RuleStep.RuleParam<Long> timeout;
	
	SessionTimeoutCondition(long pLimit, short pVersion, int pLevel, Map<RuleStep.ParamType, RuleStep.RuleParam<?>> pParams)
	{
		super(pLimit, pVersion, pLevel);
		try
		{
			this.timeout = convertTimeParam(pLimit, pParams);
			if (this.timeout == null || this.timeout.getValue() == -1 || this.timeout.getValue() < 0)
			{
				this.setValid(false);
			}
		}
		catch (Throwable t)
		{
			this.setValid(false, t);
		}
	}

	@Override
	final boolean evaluate(EventRuleEngine.PendingEvent<?> pEvent)
	{
		boolean rv = false;
		try
		{
			PendingUpload last = PendingUpload.loadLast();
			// An absent or unloaded upload, or a zero timestamp, leaves the result false.
			if (last != null && last.getLoaded())
			{
				// The row id of the last upload serves as its timestamp in milliseconds, compared
				// with nowMillis.
				long time = last.getRowId();
				if (time != 0L)
				{
					long now = NormeZoUtils2.nowMillis();
					if (this.timeout.satisfies(now - time))
					{
						rv = true;
					}
				}
			}
		}
		catch (Throwable t)
		{
			NormeZoLogger.innerErrorLog(t);
		}
		return rv;
	}

	@Override
	final boolean matches(RuleStep pStep)
	{
		boolean rv = false;
		if (pStep != null && pStep instanceof SessionTimeoutCondition)
		{
			SessionTimeoutCondition step = (SessionTimeoutCondition) pStep;
			// Equality comes from RuleParam.equals; a step of any other type never matches.
			if (this.timeout.equals(step.timeout))
			{
				rv = true;
			}
		}
		return rv;
	}
}
