/*
 * Rule step that measures how far the time spent on pages in the last hour strays from configured
 * per-page weights. The constructor parses a threshold and a page-to-weight mapping. evaluate
 * calls computeDistance for the current session, which uses computeWeights to split each second of
 * the window among the entities active then, average the shares, and pair them with the configured
 * weights. The result is the Euclidean distance between observed and configured shares, tested
 * against the threshold.
 */
package com.normezo.sdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class DistanceRule
  extends RuleStep
{
  private Map<RuleStep.RuleParam<RuleStep.StringValue>, Float> pageWeights;
  private RuleStep.RuleParam<Double> thresholdParam;
  
  DistanceRule(long id, short type, int index, Map<RuleStep.ParamType, RuleStep.RuleParam<?>> params)
  {
    super(id, type, index);
    try
    {
      if ((params == null) || (params.isEmpty()))
      {
        setValid(false);
        return;
      }
      thresholdParam = ((RuleStep.RuleParam)params.get(RuleStep.ParamType.RULE_STEP_PARAM_FLOAT));
      if ((thresholdParam == null) || (TextUtils.isEmpty(thresholdParam.getRawValue())))
      {
        setValid(false);
        return;
      }
      // A non-numeric threshold throws here and the catch marks the step invalid.
      thresholdParam.setValue(Double.valueOf(thresholdParam.getRawValue()));
      RuleStep.RuleParam mappingParam = (RuleStep.RuleParam)params.get(RuleStep.ParamType.RULE_STEP_PARAM_STRING_TO_FLOAT_MAPPING);
      if ((mappingParam == null) || (TextUtils.isEmpty(mappingParam.getRawValue())))
      {
        setValid(false);
        return;
      }
      // entries look like "page:weight;page:weight"
      String[] entries = mappingParam.getRawValue().split(";");
      if ((entries == null) || (entries.length == 0))
      {
        setValid(false);
        return;
      }
      pageWeights = new HashMap<RuleStep.RuleParam<RuleStep.StringValue>, Float>();
      // Each entry is split at its first colon: "home:0.5" gives page "home" and weight 0.5, while
      // "a:b:c" gives weight text "b:c", whose parse fails and invalidates the step.
      for (String entry : entries)
      {
        int separator = entry.indexOf(":");
        if (-1 == separator)
        {
          setValid(false);
          return;
        }
        RuleStep.RuleParam pageParam = new RuleStep.RuleParam();
        // Each page becomes its own parameter carrying the mapping's operator, so page names are
        // matched with that same operator.
        pageParam.setOperator(mappingParam.getOperator());
        pageParam.setParamType(RuleStep.ParamType.RULE_STEP_PARAM_TYPE_PAGE_NAME);
        pageParam.setValid(true);
        pageParam.setRawValue(entry.substring(0, separator));
        pageParam.setValue(new RuleStep.StringValue(pageParam.getRawValue()));
        pageWeights.put(pageParam, Float.valueOf(entry.substring(separator + 1)));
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
      SessionState session = NormeZoCore.getInstance().getSession();
      // Times are passed as whole seconds rounded up by millisToSecondsCeil; a missing session
      // throws and ends in false.
      Double distance = computeDistance(session.getToken(), NormeZoUtils2.millisToSecondsCeil(session.getStartTime()), NormeZoUtils2.millisToSecondsCeil(NormeZoUtils2.nowMillis()));
      if ((distance != null) && (thresholdParam.satisfies(distance))) {
        return true;
      }
    }
    catch (Throwable e)
    {
      NormeZoLogger.innerErrorLog(e);
    }
    return false;
  }
  
  /**
   * Returns null when computeWeights gives null or an empty map; e.g. averages 0.75 and 0.25
   * against bases 0.5 and 0.5 give sqrt(0.0625 + 0.0625) ≈ 0.354.
   */
  final Double computeDistance(String token, long startSeconds, long nowSeconds)
  {
    try
    {
      Map<String, DistanceRule.Weight> weights = computeWeights(token, startSeconds, nowSeconds);
      if ((weights != null) && (!weights.isEmpty()))
      {
        double sum = 0.0D;
        for (DistanceRule.Weight weight : weights.values()) {
          sum += Math.pow(weight.getAverage() - weight.getBase(), 2.0D);
        }
        return Double.valueOf(Math.sqrt(sum));
      }
      return null;
    }
    catch (Throwable e)
    {
      NormeZoLogger.innerErrorLog(e);
    }
    return null;
  }
  
  final Map<String, DistanceRule.Weight> computeWeights(String token, long startSeconds, long nowSeconds)
  {
    Map<String, DistanceRule.Weight> weights;
    try
    {
      // Copy of the configured weights; matched pages are marked -1 in the copy, so the map used
      // for matching stays unchanged between calls.
      Map<RuleStep.RuleParam<RuleStep.StringValue>, Float> remainingWeights = new HashMap<RuleStep.RuleParam<RuleStep.StringValue>, Float>(pageWeights);
      weights = new HashMap<String, DistanceRule.Weight>();
      // only entities from the last hour are taken into account
      long windowStartMillis = nowSeconds * 1000L - 3600000L;
      ObservedEntity[] entities = ObservedEntity.queryEntitiesSince(token, windowStartMillis);
      long sampleCount;
      if ((entities != null) && (entities.length > 0))
      {
        List<IntervalIndex.Interval> intervals = null;
        for (ObservedEntity entity : entities)
        {
          long begin = NormeZoUtils2.millisToSecondsCeil(entity.getTimestamp());
          long end;
          // A zero sequence is treated as still open, ending at nowSeconds.
          if (entity.getSequence() == 0L) {
            end = nowSeconds;
          } else {
            end = NormeZoUtils2.millisToSecondsCeil(entity.getSequence());
          }
          // A single entity ending before it begins discards all intervals, which makes the method
          // return null.
          if (end < begin)
          {
            NormeZoLogger.innerErrorLog(getClass().getName() + "-[1]-" + begin + "-" + end);
            intervals = null;
            break;
          }
          if (intervals == null) {
            intervals = new ArrayList<IntervalIndex.Interval>();
          }
          intervals.add(new IntervalIndex.Interval(begin, end, entity.getAltKey().getKey()));
          // A key's base weight comes from the first mapping entry, in HashMap iteration order,
          // whose page parameter accepts it, or 0 when none does.
          if (!weights.containsKey(entity.getAltKey().getKey()))
          {
            float baseWeight = 0.0F;
            Iterator<Map.Entry<RuleStep.RuleParam<RuleStep.StringValue>, Float>> iterator = pageWeights.entrySet().iterator();
            while (iterator.hasNext())
            {
              Map.Entry<RuleStep.RuleParam<RuleStep.StringValue>, Float> pageEntry = iterator.next();
              if (pageEntry.getKey().satisfies(new RuleStep.StringValue(entity.getAltKey().getKey())))
              {
                baseWeight = pageEntry.getValue().floatValue();
                // mark the configured page as seen
                remainingWeights.put(pageEntry.getKey(), Float.valueOf(-1.0F));
                break;
              }
            }
            weights.put(entity.getAltKey().getKey(), new DistanceRule.Weight(baseWeight));
          }
        }
        if ((intervals == null) || (intervals.isEmpty())) {
          return null;
        }
        IntervalIndex intervalIndex;
        try
        {
          intervalIndex = new IntervalIndex(intervals);
        }
        catch (Throwable e)
        {
          NormeZoLogger.innerErrorLog(intervals.toString(), e);
          intervalIndex = null;
        }
        if (intervalIndex == null) {
          return null;
        }
        sampleCount = 0L;
        // Sampling starts at the later of session start and window start and includes nowSeconds;
        // each second that hits an interval counts once and splits one unit among that interval's
        // keys, so two keys get 0.5 each.
        for (long second = NormeZoUtils2.millisToSecondsCeil(Math.max(startSeconds * 1000L, windowStartMillis)); second <= nowSeconds; second += 1L)
        {
          IntervalIndex.Interval hit = intervalIndex.query(second, second);
          if (hit != null)
          {
            Collection keys = hit.getKeys();
            if ((keys != null) && (!keys.isEmpty()))
            {
              sampleCount += 1L;
              for (String key : (Collection<String>)keys) {
                weights.get(key).accumulate(1.0D / (float)keys.size());
              }
            }
          }
        }
      }
      else
      {
        sampleCount = 0L;
      }
      // Entities that cover none of the sampled seconds yield null; with no entities at all, the
      // map ends up holding only configured pages.
      if ((entities != null) && (entities.length > 0) && (sampleCount == 0L))
      {
        NormeZoLogger.innerErrorLog(getClass().getName() + "-[2]");
        weights = null;
      }
      else
      {
        // Configured pages never seen are added with their weight as base and a zero average, so
        // their full weight counts toward the distance; with no entities, pages home:0.5 and
        // cart:0.5 give sqrt(0.5) ≈ 0.707.
        for (Map.Entry<RuleStep.RuleParam<RuleStep.StringValue>, Float> entry : remainingWeights.entrySet()) {
          if (entry.getValue().floatValue() != -1.0F) {
            weights.put(entry.getKey().getValue().getValue(), new DistanceRule.Weight(entry.getValue().floatValue()));
          }
        }
        for (DistanceRule.Weight weight : weights.values()) {
          weight.computeAverage(sampleCount);
        }
      }
    }
    catch (Throwable e)
    {
      NormeZoLogger.innerErrorLog(e);
      weights = null;
    }
    return weights;
  }
  
  /**
   * Per-page tally: base is the configured share, sum collects observed fractions, and average is
   * sum over the sampled seconds.
   */
  static final class Weight
  {
    private double sum = 0.0D;
    private double base = 0.0D;
    private double average = 0.0D;
    
    Weight(double base)
    {
      this.base = base;
    }
    
    final void accumulate(double amount)
    {
      sum += amount;
    }
    
    final void computeAverage(long count)
    {
      // A zero count leaves the average at 0 instead of dividing by zero.
      if (count != 0L) {
        average = (sum / count);
      }
    }
    
    final double getAverage()
    {
      return average;
    }
    
    final double getBase()
    {
      return base;
    }
  }
}
