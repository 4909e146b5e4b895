/*
 * Models a currency with a name, an ISO-style code and a display symbol, all backed by the SQLite
 * table in CurrencyDataAdapter. GetAllCurrencies builds a static list once, sorted by name, and
 * reuses it. Lookups by name, code or id make a new adapter query on each call. If the query finds
 * nothing, they fall back to the row named "US Dollar". Equality uses the id only, and ordering
 * uses the name.
 */
package com.TalsaRa.model.settings.currency;

import android.content.Context;

import com.TalsaRa.classes.BaseEntity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class Currency extends BaseEntity implements Comparable<Currency> {

    private String name;
    private String code;
    private String displayCode;
    /**
     * Filled on the first GetAllCurrencies call and shared by every later caller. It is never
     * refreshed.
     */
    private static List<Currency> allCurrencies;

    public Currency(String name, String code, long id, String displayCode) {
        this.setName(name);
        this.setCode(code);
        this.setId(id);
        this.setDisplayCode(displayCode);
    }

    @Override
    public String toString() {
        return this.getName();
    }

    public void setName(String name) {this.name = name;}

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * There is no try block here, so an exception thrown by the adapter reaches the caller and
     * leaves the cache null. Once filled, the same list object is returned for any context.
     */
    public static List<Currency> GetAllCurrencies(Context context) {
        if (allCurrencies == null)
        {
            CurrencyDataAdapter adapter = new CurrencyDataAdapter(new WeakReference<Context>(context));
            allCurrencies = adapter.getAllCurrencies();
            Collections.sort(allCurrencies);
        }
        return allCurrencies;
    }

    public static Currency GetDefaultCurrency(Context context) {
        // Looks the row up by name on each call. If that row is missing too, the result is null.
        return getCurrencyByName("US Dollar", context);
    }

    private static Currency getCurrencyByName(String name, Context context) {
        CurrencyDataAdapter adapter = new CurrencyDataAdapter(new WeakReference<Context>(context));
        return adapter.GetCurrencyByName(name);
    }

    /**
     * The adapter returns null both when no row matches and when the query failed and was logged.
     * Either case gives the default currency.
     */
    public static Currency GetCurrencyByName(String name, Context context) {
        Currency currency = null;
        CurrencyDataAdapter adapter = new CurrencyDataAdapter(new WeakReference<Context>(context));
        currency = adapter.GetCurrencyByName(name);

        if(currency == null)
            currency = GetDefaultCurrency(context);
        return currency;
    }

    /**
     * Codes are matched exactly, so "usd" would miss and give the default currency.
     */
    public static Currency GetCurrencyByCode(String code, Context context) {
        Currency currency = null;
        CurrencyDataAdapter adapter = new CurrencyDataAdapter(new WeakReference<Context>(context));
        currency = adapter.GetCurrencyByCode(code);
        if(currency == null)
            currency = GetDefaultCurrency(context);
        return currency;
    }

    /**
     * An id with no row, for example 19 in the seeded data, returns the US Dollar currency.
     */
    public static Currency GetCurrencyByID(long id, Context context) {
        Currency currency = null;
        CurrencyDataAdapter adapter = new CurrencyDataAdapter(new WeakReference<Context>(context));
        currency = adapter.GetCurrencyByID(id);

        if(currency == null)
            currency = GetDefaultCurrency(context);
        return currency;
    }

    @Override
    public int compareTo(Currency lhs) {

        // String.compareTo is case-sensitive, so names that start with an uppercase letter sort
        // before names that start with a lowercase one.
        return this.getName().compareTo(lhs.getName());

    }

    public void setDisplayCode(String displayCode) {
        this.displayCode = displayCode;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the ids are compared. Code and name play no part in equality.
        if (!(obj instanceof Currency))
            return false;
        return ((Currency)obj).getId() == this.getId();
    }

    public String getDisplayCode() {
        return displayCode;
    }

}
