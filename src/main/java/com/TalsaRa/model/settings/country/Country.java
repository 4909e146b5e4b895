/*
 * Models a country with a currency id and a priority, and looks countries up by name or id.
 * Lookups go through a static list that is loaded once from CountryDataAdapter, sorted, and shared
 * by every caller. When a lookup finds nothing, it falls back to the default country, which is
 * fetched straight from the adapter by the name "United States" and not from the cached list.
 * Countries sort by higher priority first and then by name, and two countries are equal when their
 * ids match.
 */
package com.TalsaRa.model.settings.country;

import android.content.Context;

import com.TalsaRa.classes.BaseEntity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class Country extends BaseEntity implements Comparable<Country>{

    private String name;
    private long currencyID;
    private int priority;
    /**
     * Null until the first successful GetAllCountries call. After that it holds the one sorted
     * list that every caller gets.
     */
    private static List<Country> allCountries= null;

    public Country(String name, long currencyID, int priority, long id) {
        this.name = name;
        this.currencyID = currencyID;
        this.priority = priority;
        this.id = id;
    }

    @Override
    public String toString() {
        return this.getName();
    }

    public void setName(String name) {this.name = name;}

    public String getName() {
        return name;
    }

    public void setCurrencyID(long currencyID) {
        this.currencyID = currencyID;
    }

    public long getCurrencyID() {
        return currencyID;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public static Country ParseObject(String name, long currencyID, int priority, long id) {
        return new Country(name, currencyID, priority, id);
    }

    /**
     * Only the first call reads from the adapter. Later calls return the same list object whatever
     * context they pass. Any exception is swallowed and yields null, for example when the adapter
     * returns null and the sort throws. In that case the cache stays null and the next call tries
     * again.
     */
    public static List<Country> GetAllCountries(Context context) {
        List<Country> countries = null;
        try {
            if (allCountries == null){
                CountryDataAdapter adapter = new CountryDataAdapter(new WeakReference<Context>(context));
                allCountries = adapter.GetAllCountries();
                Collections.sort(allCountries);
            }
            countries = allCountries;
        } catch (Exception e) {
        }
        return countries;
    }

    /**
     * Goes to the adapter on every call rather than to the cache, so it works even when
     * GetAllCountries returned null.
     */
    public static Country GetDefaultCountry(Context context) {
        return getCountryByName("United States", new WeakReference<>(context));
    }

    private static Country getCountryByName(String name, WeakReference<Context> context) {
        CountryDataAdapter adapter = new CountryDataAdapter(context);
        return adapter.GetCountryByName(name);
    }

    /**
     * The match is exact and case-sensitive, so "united states" misses and falls back to the
     * default. A failed load falls back the same way.
     */
    public static Country GetCountryByName(String name, Context context) {
        List<Country> countries = GetAllCountries(context);
        if (countries != null)
            for(Country country : countries)
                if(country.name.equals(name))
                    return country;
        return GetDefaultCountry(context);
    }

    /**
     * Compares ids only. An id with no row, or a failed load, returns the default country.
     */
    public static Country GetCountryByID(long id, Context context) {
        List<Country> countries = GetAllCountries(context);
        if (countries != null)
            for(Country country : countries)
                if(country.id == id)
                    return country;
        return GetDefaultCountry(context);
    }

    @Override
    public boolean equals(Object obj) {
        // Only the ids are compared, so two objects with different names but the same id are
        // equal.
        if (!(obj instanceof Country))
            return false;
        return ((Country)obj).getId() == this.getId();
    }

    @Override
    public int compareTo(Country lhs) {

        if (this.getPriority() != lhs.getPriority()) {
            // Reversed subtraction puts higher priority first. With this at 5 and lhs at 1 it
            // returns 1-5 = -4, so this sorts earlier.
            return lhs.getPriority() - this.getPriority();
        }
        else {
            // Ties in priority fall back to a case-sensitive alphabetical order of names.
            return this.getName().compareTo(lhs.getName());
        }
    }
}
