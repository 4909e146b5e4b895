/*
 * Rule step that compares the time elapsed since an event with a non-negative time parameter, for
 * events whose key satisfies a page-name parameter; both parameters are required at construction.
 * The incoming event is tried first. When it does not pass, the current session's stored entities
 * are consulted through ObservedEntity.hasMatchingEntity.
 */
package com.normezo.sdk;

import java.util.Map;

final class RecentEventRule
  extends RuleStep
{
  private RuleStep.RuleParam<Long> elapsedParam;
  private RuleStep.RuleParam<NameKey> targetParam;
  
  RecentEventRule(long id, short type, int index, Map<RuleStep.ParamType, RuleStep.RuleParam<?>> params)
  {
    super(id, type, index);
    try
    {
      if ((params == null) || (params.isEmpty()))
      {
        setValid(false);
        return;
      }
      elapsedParam = convertTimeParam(id, params);
      if ((elapsedParam == null) || (elapsedParam.getValue().longValue() == -1L) || (elapsedParam.getValue().longValue() < 0L))
      {
        setValid(false);
        return;
      }
      targetParam = extractPageName(params);
      if (targetParam == null) {
        setValid(false);
      }
      return;
    }
    catch (Throwable e)
    {
      setValid(false, e);
    }
  }
  
  final RuleStep.RuleParam<Long> getElapsedParam()
  {
    return elapsedParam;
  }
  
  final RuleStep.RuleParam<NameKey> getTargetParam()
  {
    return targetParam;
  }
  
  @Override
  final boolean evaluate(EventRuleEngine.PendingEvent<?> event)
  {
    boolean result;
    try
    {
      // Only events of kind 1 or 2 are read as EntityRef; other kinds and null go straight to the
      // fallback.
      if ((event != null) && ((event.getKind() == 1) || (event.getKind() == 2)))
      {
        EntityRef entityRef = (EntityRef)event;
        if (getTargetParam().satisfies(entityRef.getKey()))
        {
          // getDelay is treated as a point in time: a value 5000 before nowMillis gives elapsed
          // 5000 for the time parameter to test.
          long elapsed = NormeZoUtils2.nowMillis() - event.getDelay();
          result = getElapsedParam().satisfies(Long.valueOf(elapsed));
        }
        else
        {
          result = false;
        }
      }
      else
      {
        result = false;
      }
      // fall back to the entities stored for the current session
      if (!result) {
        result = ObservedEntity.hasMatchingEntity(NormeZoCore.getInstance().getSessionId(), this);
      }
    }
    catch (Throwable e)
    {
      NormeZoLogger.innerErrorLog(e);
      result = false;
    }
    return result;
  }
}
