/*
 * Rule step over a JSON array of package names, e.g. ["a","b"] parsed into a set. Evaluation walks
 * the set and stops at the first package for which canShareWithPackage reports true with the
 * core's context. Operator 3 passes when such a package is found, and any other operator passes
 * when none is. Two such steps match when their package parameters are equal.
 */
package com.normezo.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;

class PackageListRule
  extends RuleStep.ComparableRuleStep
{
  private RuleStep.RuleParam<RuleStep.SubsetComparableSet<String>> packageParam;
  
  PackageListRule(long id, short type, int index, Map<RuleStep.ParamType, RuleStep.RuleParam<?>> params)
  {
    super(id, type, index);
    try
    {
      if ((params == null) || (params.isEmpty()))
      {
        setValid(false);
        return;
      }
      // A missing key, empty text, malformed JSON or an empty array all mark the step invalid.
      if (!params.containsKey(RuleStep.ParamType.RULE_STEP_PARAM_PACKAGE_LIST))
      {
        setValid(false);
        return;
      }
      packageParam = ((RuleStep.RuleParam)params.get(RuleStep.ParamType.RULE_STEP_PARAM_PACKAGE_LIST));
      if (TextUtils.isEmpty(packageParam.getRawValue()))
      {
        setValid(false);
        return;
      }
      JSONArray packageArray = new JSONArray(packageParam.getRawValue());
      if (packageArray.length() == 0)
      {
        setValid(false);
        return;
      }
      RuleStep.SubsetComparableSet<String> packages = new RuleStep.SubsetComparableSet<String>();
      for (int i = 0; i < packageArray.length(); i++)
      {
        packages.add(packageArray.getString(i));
      }
      packageParam.setValue(packages);
      // Validity is set explicitly only once the set is filled.
      setValid(true);
      return;
    }
    catch (Throwable e)
    {
      setValid(false, e);
    }
  }
  
  @Override
  boolean evaluate(EventRuleEngine.PendingEvent<?> event)
  {
    try
    {
      boolean found = false;
      Iterator<String> iterator = packageParam.getValue().iterator();
      while (iterator.hasNext()) {
        if (NormeZoUtils2.canShareWithPackage((Context)NormeZoCore.getInstance().getContextRef().get(), iterator.next()))
        {
          found = true;
          break;
        }
      }
      // operator 3 asks for an available package, any other operator for none
      if (packageParam.getOperator() == 3) {
        return found;
      }
      return !found;
    }
    catch (Throwable e)
    {
      // Any error is logged and the step fails regardless of operator.
      NormeZoLogger.innerErrorLog(e);
    }
    return false;
  }
  
  @Override
  boolean matches(RuleStep other)
  {
    // Only another PackageListRule can match, and equality of the package parameters decides.
    if ((other != null) && ((other instanceof PackageListRule))) {
      return packageParam.equals(((PackageListRule)other).packageParam);
    }
    return false;
  }
}
