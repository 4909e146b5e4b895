/*
 * A rule step that is met when the stored record for one event type is unusable, or was shown and
 * its elapsed time since display meets a time threshold. The constructor turns the rule parameters
 * into that threshold and marks the step invalid when none results or it is negative. evaluate
 * loads the record by type, checks its result, and compares the elapsed time against the
 * threshold.
 */
package com.normezo.sdk;

import java.util.Map;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;

final class ResultElapsedCondition extends RuleStep
{
	private NormeZoEventTypes eventType;
	private RuleParam<Long> timeout;
	
	ResultElapsedCondition(long pLimit, short pVersion, int pLevel, Map<ParamType, RuleParam<?>> pParams, NormeZoEventTypes pEventType)
	{
		super(pLimit, pVersion, pLevel);
		try
		{
			this.timeout = convertTimeParam(pLimit, pParams);
			// A missing or negative threshold leaves the step invalid, but eventType is still
			// assigned afterwards.
			if (this.timeout == null || this.timeout.getValue() == -1 || this.timeout.getValue() < 0)
			{
				this.setValid(false);
			}
			this.eventType = pEventType;
		}
		catch (Throwable t)
		{
			this.setValid(false, t);
		}
	}

	@Override
	final boolean evaluate(EventRuleEngine.PendingEvent<?> pEvent)
	{
		// Stays false for any result outside both lists below, for a record not yet shown, and
		// when anything throws.
		boolean rv = false;
		try
		{
			EventRecord3 mRecord = EventRecord3.loadByType(this.eventType);
			// An absent record, a zero time, or a result of NONE, developer cancel or manual
			// handling all count as met.
			if (mRecord == null || NormeZoEventResult.NONE.equals(mRecord.getResult())
						|| NormeZoEventResult.CANCELED_BY_DEVELOPER.equals(mRecord.getResult())
						|| NormeZoEventResult.INTERNAL_MANUAL_HANDLING.equals(mRecord.getResult())
						|| mRecord.getTime() == 0L)
			{
				rv = true; // Not valid event. treat as TIMED OUT
			}
			else if (mRecord.getShownCount() > 0 // i.e. the record represents an event after it was displayed
					&& (NormeZoEventResult.DISMISSED_BY_BACK_BUTTON.equals(mRecord.getResult())
						|| NormeZoEventResult.DISPLAYED.equals(mRecord.getResult())
						|| NormeZoEventResult.FEEDBACK.equals(mRecord.getResult())
						|| NormeZoEventResult.POSITIVE.equals(mRecord.getResult())
						|| NormeZoEventResult.POSTPONED.equals(mRecord.getResult()))
					)
			{
				// Elapsed time is now minus the stored display time; for example, now 10000 and
				// shown at 4000 passes 6000 to satisfies.
				long now = NormeZoUtils2.nowMillis();
				rv = this.timeout.satisfies(now - mRecord.getShownCount()); // shown count is actually the time the events was shown
			}
		}
		catch (Throwable t)
		{
			NormeZoLogger.innerErrorLog(t);
		}
		return rv;
	}
}
