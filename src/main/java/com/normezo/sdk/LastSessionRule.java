/*
 * Rule step that compares the time since the last stored upload with a non-negative time parameter
 * from convertTimeParam. The upload must be loaded and carry a non-zero timestamp, otherwise the
 * step fails.
 */
package com.normezo.sdk;

import java.util.Map;

final class LastSessionRule
  extends RuleStep
{
  private RuleStep.RuleParam<Long> ageParam;
  
  LastSessionRule(long id, short type, int index, Map<RuleStep.ParamType, RuleStep.RuleParam<?>> params)
  {
    super(id, type, index);
    try
    {
      ageParam = convertTimeParam(id, params);
      if ((ageParam == null) || (ageParam.getValue().longValue() == -1L) || (ageParam.getValue().longValue() < 0L)) {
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
      PendingUpload lastUpload = PendingUpload.loadLast();
      if ((lastUpload != null) && (lastUpload.getLoaded()) && (lastUpload.getTimestamp() != 0L))
      {
        // A timestamp 90000 before nowMillis gives an age of 90000, which the parameter's operator
        // then tests.
        long age = NormeZoUtils2.nowMillis() - lastUpload.getTimestamp();
        if (ageParam.satisfies(Long.valueOf(age))) {
          result = true;
        }
      }
    }
    catch (Throwable e)
    {
      NormeZoLogger.innerErrorLog(e);
    }
    return result;
  }
}
