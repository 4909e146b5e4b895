/*
 * Rule step combining a page-name target, an object name and a positive count, all checked when
 * the step is built; any missing or bad part marks the step invalid. Evaluation is delegated
 * wholly to TouchEvent.checkCondition with the current session id and this step, and the getters
 * expose the three parameters.
 */
package com.normezo.sdk;

import android.text.TextUtils;

import java.util.Map;

final class ObjectCountRule
  extends RuleStep
{
  private RuleStep.RuleParam<Long> countParam;
  private RuleStep.RuleParam<RuleStep.StringValue> nameParam;
  private RuleStep.RuleParam<NameKey> targetParam;
  
  ObjectCountRule(long id, short type, int index, Map<RuleStep.ParamType, RuleStep.RuleParam<?>> params)
  {
    super(id, type, index);
    try
    {
      if ((params == null) || (params.isEmpty()))
      {
        setValid(false);
        return;
      }
      targetParam = extractPageName(params);
      if (targetParam == null)
      {
        setValid(false);
        return;
      }
      nameParam = ((RuleStep.RuleParam)params.get(RuleStep.ParamType.RULE_STEP_PARAM_OBJECT_NAME));
      if ((nameParam == null) || (TextUtils.isEmpty(nameParam.getRawValue())))
      {
        setValid(false);
        return;
      }
      nameParam.setValue(new RuleStep.StringValue(nameParam.getRawValue()));
      // An absent count key invalidates the step rather than leaving countParam null.
      if (!params.containsKey(RuleStep.ParamType.RULE_STEP_PARAM_COUNT))
      {
        setValid(false);
        return;
      }
      countParam = ((RuleStep.RuleParam)params.get(RuleStep.ParamType.RULE_STEP_PARAM_COUNT));
      // A non-numeric raw count throws and is caught as invalid; "0" or a negative number fails
      // the check below, while "3" yields 3.
      countParam.setValue(Long.valueOf(countParam.getRawValue()));
      if ((countParam.getValue() == null) || (countParam.getValue().longValue() <= 0L)) {
        setValid(false);
      }
      return;
    }
    catch (Throwable e)
    {
      setValid(false, e);
    }
  }
  
  final RuleStep.RuleParam<NameKey> getTargetParam()
  {
    return targetParam;
  }
  
  final RuleStep.RuleParam<RuleStep.StringValue> getNameParam()
  {
    return nameParam;
  }
  
  final RuleStep.RuleParam<Long> getCountParam()
  {
    return countParam;
  }
  
  @Override
  final boolean evaluate(EventRuleEngine.PendingEvent<?> event)
  {
    boolean result;
    try
    {
      // Errors in the check are logged and count as not satisfied.
      result = TouchEvent.checkCondition(NormeZoCore.getInstance().getSessionId(), this);
    }
    catch (Throwable e)
    {
      result = false;
      NormeZoLogger.innerErrorLog(e);
    }
    return result;
  }
}
