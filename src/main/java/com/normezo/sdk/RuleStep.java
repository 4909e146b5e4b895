/*
 * Shared base for rule steps and the parameter machinery they use. Each step records its start
 * time, rule type, step index and a validity flag; subclass constructors clear the flag when
 * parameters are unusable, and clearing it also logs an error. RuleParam holds one parsed JSON
 * parameter with its raw text, typed value and operator code, and satisfies maps a comparison
 * result onto that operator. ParamType lists the known parameter codes with their default and
 * allowed operators. StringValue and SubsetComparableSet supply the containment-style comparisons
 * used for names and sets.
 */
package com.normezo.sdk;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

abstract class RuleStep
{
    private long startTime;
    
    private boolean valid;
    
    protected short ruleType;
    
    private int stepIndex;
    
    protected RuleStep(long startTime, short ruleType, int stepIndex)
    {
        this.ruleType = ruleType;
        this.stepIndex = stepIndex;
        this.startTime = startTime;
        
        // Steps start valid and stay so unless a subclass constructor rejects its parameters.
        this.valid = true;
    }
    
    boolean isValid()
    {
        return this.valid;
    }

    protected void setValid(boolean valid) {
        this.setValid(valid, null);
    }

    /**
     * Invalidation is logged every time, using a fresh Throwable for a stack trace when no cause
     * is given. Setting valid to true logs nothing.
     */
    protected void setValid(boolean valid, Throwable ex) {
        if (!valid) {
            if (ex == null) {
                NormeZoLogger.innerErrorLog(new Throwable());
            } else {
                NormeZoLogger.innerErrorLog(ex);
            }
        }

        this.valid = valid;
    }
    
    short getType()
    {
        return this.ruleType;
    }
    
    int getStepIndex()
    {
        return this.stepIndex;
    }
    
    abstract boolean evaluate(EventRuleEngine.PendingEvent<?> e);
    
    /**
     * Reads the elapsed-time threshold, preferring MINUTES_PASSED over SECCONDS_PASSED when both
     * are present, and converts it to milliseconds with NormeZoUtils2. The map's own parameter
     * object is updated and returned, so its value becomes the millisecond figure. A non-numeric
     * raw value makes Long.valueOf throw to the caller.
     */
    protected RuleParam<Long> convertTimeParam(long startTime, Map<ParamType, RuleParam<?>> params)
    {
        RuleParam<Long> minutesRuleParam = null;        
        long minutes = 0;
        
        if (params == null || params.isEmpty())
        {
            return minutesRuleParam;
        }
        
        if (params.get(ParamType.RULE_STEP_PARAM_TYPE_MINUTES_PASSED) != null)
        {
            minutesRuleParam = (RuleParam<Long>)params.get(ParamType.RULE_STEP_PARAM_TYPE_MINUTES_PASSED);
            // The local named minutes holds the converted millisecond value in both branches.
            minutes = NormeZoUtils2.minutesToMillis(Long.valueOf(minutesRuleParam.getRawValue()).longValue());
        }
        else if (params.get(ParamType.RULE_STEP_PARAM_TYPE_SECCONDS_PASSED) != null)
        {
            minutesRuleParam = (RuleParam<Long>)params.get(ParamType.RULE_STEP_PARAM_TYPE_SECCONDS_PASSED);
            minutes = NormeZoUtils2.secondsToMillis(Long.valueOf(minutesRuleParam.getRawValue()).longValue());
        }
        
        if (minutesRuleParam == null)
        {
            return minutesRuleParam;
        }
        
        minutesRuleParam.setValue(Long.valueOf(minutes));
        
        return minutesRuleParam;
    }
    
    /**
     * Returns the page-name parameter with the app's package prefix cut from its raw text; for
     * example, raw "com.example.app.Home" with that package becomes ".Home". The shared
     * parameter's raw text is overwritten in place. A raw value left empty yields null, and any
     * exception is logged and the parameter is returned as far as it got.
     */
    protected RuleParam<NameKey> extractPageName(Map<ParamType, RuleParam<?>> params)
    {
        RuleParam<NameKey> pageNameParam = null;
        
        try
        {
            if (params == null || !params.containsKey(ParamType.RULE_STEP_PARAM_TYPE_PAGE_NAME))
            {
                return pageNameParam;
            }

            pageNameParam = (RuleParam<NameKey>)params.get(ParamType.RULE_STEP_PARAM_TYPE_PAGE_NAME);

            if (pageNameParam.getRawValue().startsWith(NormeZoCore.packageName))
            {
                pageNameParam.setRawValue(pageNameParam.getRawValue().substring(NormeZoCore.packageName.length()));
            }

            if (pageNameParam.getRawValue().length() == 0)
            {
                pageNameParam = null;
            }
            else
            {
                pageNameParam.setValue(new NameKey(pageNameParam.getRawValue()));
            }
        }
        catch (Throwable th)
        {
            NormeZoLogger.innerErrorLog(th);
        }

        return pageNameParam;
    }
    
    long getStartTime()
    {
        return this.startTime;
    }

    /**
     * Wraps text so that names are compared by case-insensitive containment rather than by
     * ordering.
     */
    static class StringValue implements Comparable<StringValue>
    {
        private String value;

        @SuppressLint("DefaultLocale")
        public int compareTo(StringValue another)
        {
            StringValue secondValue = (StringValue) another;

            return this.compareString(secondValue);
        }

        StringValue(String value)
        {
            this.value = value;
        }

        /**
         * Returns 0 when both strings are equal ignoring case, 1 when this string contains the
         * other, and -1 otherwise or when the other is null or empty. Example: "Buy Now Button"
         * against "now" gives 1, against "sell" gives -1.
         */
        @SuppressLint("DefaultLocale")
        public int compareString(StringValue secondValue)
        {
            if(secondValue == null || TextUtils.isEmpty(secondValue.value))
            {
                // first string always must contain second string value
                return -1;
            }

            String firstString     = this.value;
            String secondString    = secondValue.value;

            if(firstString.equalsIgnoreCase(secondString))
            {
                return 0;
            }

            firstString    = firstString.toLowerCase();
            secondString   = secondString.toLowerCase();


            if(firstString.indexOf(secondString) != -1)
            {
                return 1;
            }

            return -1;
        }

        String getValue()
        {
            return this.value;
        }
    }

    /**
     * A HashSet whose comparison means containment: compareTo gives 1 when this set holds every
     * element of the other and -1 otherwise, never 0. Operators that accept only an equal result
     * therefore never pass for sets.
     */
    static class SubsetComparableSet<K> extends HashSet<K> implements Comparable<SubsetComparableSet<K>>
    {
        private static final long serialVersionUID = 2417133633963660542L;

        @SuppressWarnings("unchecked")
        public int compareTo(SubsetComparableSet<K> another) 
        {
            SubsetComparableSet<K> secondSet = (SubsetComparableSet<K>)another;
            
            return this.compareContains(secondSet);
        }
        
        SubsetComparableSet()
        {
            
        }
        
        SubsetComparableSet(K element)
        {
            super(1);
            
            this.add(element);
        }
        
        public int compareContains(SubsetComparableSet<K> secondSet)
        {
            return (this.containsAll(secondSet) ? 1 : -1);
        }
    }
    
    static abstract class ComparableRuleStep extends RuleStep
    {
        ComparableRuleStep(long startTime, short ruleType, int stepIndex)
        {
            super(startTime, ruleType, stepIndex);
        }
        
        abstract boolean matches(RuleStep step);
    }
    
    /**
     * One rule parameter: the raw JSON text, the typed value a step parses from it, the operator
     * code and a validity flag. Steps mutate these objects in place, so a parameter taken from the
     * parsed map ends up holding that step's typed value.
     */
    static class RuleParam<T extends Comparable<T>>
    {
        private ParamType paramType;
        
        private short operator;
        
        private String rawValue;
        
        private T value;
        
        private boolean valid;
        
        public RuleParam()
        {
            
        }
        
        /**
         * Parses paramType, value and the operator key "A". An unknown type code, or an explicit
         * operator outside the type's allowed set, leaves the parameter invalid. An absent or zero
         * operator takes the type's default; for example, a COUNT parameter without "A" gets
         * operator 8.
         */
        RuleParam(JSONObject jsonParam)
        {
            this.valid = true;
            
            this.paramType = ParamType.fromCode(jsonParam.optInt("paramType"));
            
            if (this.paramType == null)
            {
                this.valid = false;
                
                return;
            }
            
            // optString yields an empty string when "value" is absent, so JSON-built parameters
            // have non-null raw text.
            this.rawValue = jsonParam.optString("value");
            
            this.operator = (short)jsonParam.optInt("A", 0);
            
            if (this.operator == 0)
            {
                this.operator = this.paramType.getDefaultOperator();
            }
            else
            {
                Set<Short> allowedOperators = this.paramType.getAllowedOperators();

                if (!allowedOperators.contains(this.operator))
                {
                    this.valid = false;

                    return;
                }
            }
        }

        ParamType getParamType()
        {
            return this.paramType;
        }
        
        String getRawValue()
        {
            return this.rawValue;
        }
        
        short getOperator()
        {
            return this.operator;
        }
        
        void setValue(T value)
        {
            this.value = value;
        }
        
        T getValue()
        {
            return this.value;
        }
        
        /**
         * Compares the stored value with otherValue and checks whether the operator accepts the
         * sign of the result. A positive result passes for operators 2, 3, 5 and 6; a negative one
         * for 2, 4, 7 and 8; zero for 1, 3, 6 and 8. For StringValue the order flips, so the
         * observed text is tested for containing the stored text. Example: stored 10 and observed
         * 7 give a positive result, accepted by operator 5 and rejected by 8.
         */
        boolean satisfies(T otherValue)
        {
            int compareRes = 0;
            
            if(otherValue instanceof StringValue)
            {
                if(otherValue == null)
                {
                  compareRes = -1;
                }
                else
                {
                  compareRes = otherValue.compareTo(getValue());
                }
            }
            else
            {
                // The stored value must already be set, since it is the receiver of compareTo.
                compareRes = getValue().compareTo(otherValue);
            }
            
            if (compareRes > 0)
            {
                if (operator == 5 || operator == 6 || operator == 2 || operator == 3)
                {
                    return true;
                }
                
                return false;
            }
            
            if (compareRes < 0)
            {
                if (operator == 7 || operator == 8 || operator == 2 || operator == 4)
                {
                    return true;
                }
                
                return false;
            }
            
            if (operator == 1 || operator == 3 || operator == 6 || operator == 8)
            {
                return true;
            }
            
            return false;
        }
        
        void setParamType(ParamType paramType)
        {
            this.paramType = paramType;
        }
        
        void setRawValue(String rawValue)
        {
            this.rawValue = rawValue;
        }
        
        void setOperator(short operator)
        {
            this.operator = operator;
        }
        
        void setValid(boolean valid)
        {
            this.valid = valid;
        }
        
        boolean isValid()
        {
            return this.valid;
        }
        
        /**
         * hashCode and equals use only the operator, raw text and param type. The parsed value and
         * validity are ignored, and these are the fields the steps' matches methods compare.
         */
        @Override
        public int hashCode()
        {
          final int prime = 31;
          int result = 1;
          
          result = prime * result + operator;
          result = prime * result + ((rawValue == null) ? 0 : rawValue.hashCode());
          result = prime * result + ((paramType != null) ? paramType.hashCode() : 0);
          
          return result;
        }
        
        @Override
        public boolean equals(Object another)
        {
          if (this == another)
          {
            return true;
          }
          
          if (another == null)
          {
            return false;
          }
          
          if (!(another instanceof RuleParam<?>))
          {
            return false;
          }
          
          RuleParam<?> otherParam = (RuleParam<?>)another;
          if (this.operator != otherParam.operator)
          {
            return false;
          }

          if (this.rawValue == null)
          {
            if (otherParam.rawValue != null)
            {
              return false;
            }
          }
          else if (!this.rawValue.equals(otherParam.rawValue))
          {
            return false;
          }

          return this.paramType == otherParam.paramType;
        }
    }
    
    /**
     * Each constant carries its wire code, default operator and allowed operator codes. RuleParam
     * uses these to fill in or reject the "A" operator.
     */
    static enum ParamType
    {
        RULE_STEP_PARAM_TYPE_PAGE_NAME(1, (short)3, new short[] { 3, 1, 4 }),
        RULE_STEP_PARAM_TYPE_MINUTES_PASSED(2, (short)8, new short[] { 8, 5 }),
        RULE_STEP_PARAM_TYPE_SECCONDS_PASSED(3, (short)8, new short[] { 8, 5 }),
        RULE_STEP_PARAM_TYPE_SESSION_COUNT(4, (short)8, new short[] { 7, 8, 5, 6, 1, 2 }),
        
        RULE_STEP_PARAM_CUSTOM_EVENT_TYPE(5, (short)1, new short[] { 1, 2 }),
        RULE_STEP_PARAM_RULE_TYPE(10, (short)1, new short[] { 1 }),
        RULE_STEP_PARAM_PACKAGE_LIST(11, (short)3, new short[] { 3, 4 }),
        RULE_STEP_PARAM_DAY_TIME_FRAME(12, (short)3, new short[] { 3, 4 }),
        RULE_STEP_PARAM_OBJECT_NAME(13, (short)3, new short[] { 3, 1, 4 }),
        RULE_STEP_PARAM_BOOLEAN_INDICATION(14, (short)1, new short[] { 1 }),
        RULE_STEP_PARAM_COUNT(15, (short)8, new short[] { 7, 8, 5, 6, 1, 2 }),
        RULE_STEP_PARAM_FLOAT(16, (short)8, new short[] { 8, 5, 6 }),
        RULE_STEP_PARAM_STRING_TO_FLOAT_MAPPING(17, (short)3, new short[] { 3, 1 });
        
        private Set<Short> allowedOperators;
        
        final short getDefaultOperator()
        {
          return this.defaultOperator;
        }
        
        final Set<Short> getAllowedOperators()
        {
          return this.allowedOperators;
        }
        
        private short defaultOperator;
        
        private int code;
        
        /**
         * Maps a wire code to its constant by checking each in turn. Codes not listed, such as 6
         * through 9, return null, which RuleParam treats as invalid.
         */
        static RuleStep.ParamType fromCode(int code) {
            RuleStep.ParamType paramType = null;

            if (code == RULE_STEP_PARAM_TYPE_PAGE_NAME.code) {
                paramType = RULE_STEP_PARAM_TYPE_PAGE_NAME;
            } else if (code == RULE_STEP_PARAM_TYPE_MINUTES_PASSED.code) {
                paramType = RULE_STEP_PARAM_TYPE_MINUTES_PASSED;
            } else if (code == RULE_STEP_PARAM_TYPE_SECCONDS_PASSED.code) {
                paramType = RULE_STEP_PARAM_TYPE_SECCONDS_PASSED;
            } else if (code == RULE_STEP_PARAM_TYPE_SESSION_COUNT.code) {
                paramType = RULE_STEP_PARAM_TYPE_SESSION_COUNT;
            } else if (code == RULE_STEP_PARAM_CUSTOM_EVENT_TYPE.code) {
                paramType = RULE_STEP_PARAM_CUSTOM_EVENT_TYPE;
            } else if (code == RULE_STEP_PARAM_RULE_TYPE.code) {
                paramType = RULE_STEP_PARAM_RULE_TYPE;
            } else if (code == RULE_STEP_PARAM_PACKAGE_LIST.code) {
                paramType = RULE_STEP_PARAM_PACKAGE_LIST;
            } else if (code == RULE_STEP_PARAM_DAY_TIME_FRAME.code) {
                paramType = RULE_STEP_PARAM_DAY_TIME_FRAME;
            } else if (code == RULE_STEP_PARAM_OBJECT_NAME.code) {
                paramType = RULE_STEP_PARAM_OBJECT_NAME;
            } else if (code == RULE_STEP_PARAM_BOOLEAN_INDICATION.code) {
                paramType = RULE_STEP_PARAM_BOOLEAN_INDICATION;
            } else if (code == RULE_STEP_PARAM_COUNT.code) {
                paramType = RULE_STEP_PARAM_COUNT;
            } else if (code == RULE_STEP_PARAM_FLOAT.code) {
                paramType = RULE_STEP_PARAM_FLOAT;
            } else if(code == RULE_STEP_PARAM_STRING_TO_FLOAT_MAPPING.code) {
                paramType = RULE_STEP_PARAM_STRING_TO_FLOAT_MAPPING;
            }

            return paramType;
        }

        private ParamType(int paramCode, short defaultOp, short... allowedOps)
        {
            this.code = paramCode;
            this.defaultOperator = defaultOp;
            // An empty or missing operator list gives a null allowed set. Every constant here
            // passes at least one operator, so getAllowedOperators is non-null for them.
            if (allowedOps == null || allowedOps.length == 0)
            {
                this.allowedOperators = null;
            }
            else
            {
                this.allowedOperators = new HashSet<>(allowedOps.length);
                for (short op : allowedOps)
                {
                  this.allowedOperators.add(Short.valueOf(op));
                }
            }
        }
    }
}
