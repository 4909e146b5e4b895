/*
 * Pairs a vendor name with its deals; equality compares vendor names only, so groups for the same
 * vendor are equal whatever deals they hold.
 */
package com.TalsaRa;

import com.TalsaRa.classes.Deal;

import java.util.List;

public class GroupedDeals {
    public List<Deal> Deals;
    public String Vendor;

    public GroupedDeals(String vendor, List<Deal> deals) {
        this.Deals = deals;
        this.Vendor = vendor;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GroupedDeals))
            return false;
        return ((GroupedDeals) obj).Vendor.equals(this.Vendor);
    }
}
