/*
 * Rule step built on a page-name parameter from extractPageName, and invalid when none is found.
 * An event of kind 1 or 2 whose key satisfies that parameter passes at once. A non-matching key,
 * another kind or a null event falls back to ObservedEntity.hasEntity for the current session id,
 * and any error yields false.
 */
package com.normezo.sdk;

import java.util.Map;

final class EventRule2
  extends RuleStep
{
  private RuleStep.RuleParam<NameKey> targetParam;
  
  EventRule2(long id, short type, int index, Map<RuleStep.ParamType, RuleStep.RuleParam<?>> params)
  {
    super(id, type, index);
    try
    {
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
  
  @Override
  final boolean evaluate(EventRuleEngine.PendingEvent<?> event)
  {
    boolean result;
    try
    {
      result = true;
      if ((event != null) && ((event.getKind() == 1) || (event.getKind() == 2)))
      {
        EntityRef entityRef = (EntityRef)event;
        if (!getTargetParam().satisfies(entityRef.getKey())) {
          result = ObservedEntity.hasEntity(NormeZoCore.getInstance().getSessionId(), this);
        }
      }
      else
      {
        result = ObservedEntity.hasEntity(NormeZoCore.getInstance().getSessionId(), this);
      }
    }
    catch (Throwable e)
    {
      result = false;
      NormeZoLogger.innerErrorLog(e);
    }
    return result;
  }
  
  final RuleStep.RuleParam<NameKey> getTargetParam()
  {
    return targetParam;
  }
}
