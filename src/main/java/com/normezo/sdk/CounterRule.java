/*
 * Rule step that passes when the current session's count satisfies a time-type parameter read by
 * convertTimeParam; a missing or negative parameter marks the step invalid at construction.
 */
package com.normezo.sdk;

import java.util.Map;

final class CounterRule
  extends RuleStep
{
  private RuleStep.RuleParam<Long> valueParam;
  
  CounterRule(long id, short type, int index, Map<RuleStep.ParamType, RuleStep.RuleParam<?>> params)
  {
    super(id, type, index);
    try
    {
      valueParam = convertTimeParam(id, params);
      if ((valueParam == null) || (valueParam.getValue().longValue() == -1L) || (valueParam.getValue().longValue() < 0L)) {
        setValid(false);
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
    boolean result = false;
    try
    {
      SessionState session = NormeZoCore.getInstance().getSession();
      // With no session the step fails; logged errors also yield false.
      if ((session != null) && (valueParam.satisfies(Long.valueOf(session.getSessionCount())))) {
        result = true;
      }
    }
    catch (Throwable e)
    {
      NormeZoLogger.innerErrorLog(e);
    }
    return result;
  }
}
