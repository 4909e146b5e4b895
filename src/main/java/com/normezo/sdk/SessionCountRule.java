/*
 * Rule step that tests a session count against a positive count parameter. With a valid time
 * window, the count comes from SessionState.countSessions over the window ending now; without one,
 * the sequence of the last loaded upload is used. The count parameter is required, while a missing
 * or negative window only drops the window. Two such steps match when counts are equal and windows
 * are both absent or both present and equal.
 */
package com.normezo.sdk;

import java.util.Map;

final class SessionCountRule
  extends RuleStep.ComparableRuleStep
{
  private RuleStep.RuleParam<Long> countParam;
  private RuleStep.RuleParam<Long> windowParam;
  
  SessionCountRule(long id, short type, int index, Map<RuleStep.ParamType, RuleStep.RuleParam<?>> params)
  {
    super(id, type, index);
    try
    {
      if ((params == null) || (params.isEmpty()))
      {
        setValid(false);
        return;
      }
      if (!params.containsKey(RuleStep.ParamType.RULE_STEP_PARAM_TYPE_SESSION_COUNT))
      {
        setValid(false);
        return;
      }
      countParam = ((RuleStep.RuleParam)params.get(RuleStep.ParamType.RULE_STEP_PARAM_TYPE_SESSION_COUNT));
      // A non-numeric raw count throws and the catch marks the step invalid.
      countParam.setValue(Long.valueOf(countParam.getRawValue()));
      if ((countParam.getValue() == null) || (countParam.getValue().longValue() <= 0L))
      {
        setValid(false);
        return;
      }
      // without a valid time window all sessions are counted
      windowParam = convertTimeParam(id, params);
      if ((windowParam == null) || (windowParam.getValue().longValue() == -1L) || (windowParam.getValue().longValue() < 0L)) {
        windowParam = null;
      }
      return;
    }
    catch (Throwable e)
    {
      setValid(false, e);
    }
  }
  
  @Override
  final boolean evaluate(EventRuleEngine.PendingEvent<?> event)
  {
    try
    {
      if (windowParam == null)
      {
        PendingUpload lastUpload = PendingUpload.loadLast();
        // A zero sequence is treated as no data, so the step fails rather than testing 0.
        if ((lastUpload == null) || (!lastUpload.getLoaded()) || (lastUpload.getSequence() == 0L)) {
          return false;
        }
        if (countParam.satisfies(Long.valueOf(lastUpload.getSequence()))) {
          return true;
        }
      }
      else
      {
        long now = NormeZoUtils2.nowMillis();
        // With a window of 3600000, countSessions is asked for sessions between now - 3600000 and
        // now; a result of -1 fails the step.
        long sessionCount = SessionState.countSessions(now - windowParam.getValue().longValue(), now);
        if (sessionCount == -1L) {
          return false;
        }
        if (countParam.satisfies(Long.valueOf(sessionCount))) {
          return true;
        }
      }
    }
    catch (Throwable e)
    {
      NormeZoLogger.innerErrorLog(e);
    }
    return false;
  }
  
  @Override
  final boolean matches(RuleStep other)
  {
    boolean result = false;
    if ((other != null) && ((other instanceof SessionCountRule)))
    {
      SessionCountRule otherRule = (SessionCountRule)other;
      // The middle clauses require both windows to be null or both non-null; only then are present
      // windows compared.
      if ((countParam.equals(otherRule.countParam)) && ((windowParam != null) || (otherRule.windowParam == null)) && ((windowParam == null) || (otherRule.windowParam != null)) && ((windowParam == null) || (otherRule.windowParam == null) || (windowParam.equals(otherRule.windowParam)))) {
        result = true;
      }
    }
    return result;
  }
}
