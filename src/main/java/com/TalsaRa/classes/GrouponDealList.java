/*
 * Jackson fills the deal list from a JSON object's `deals` array and ignores other keys; the list
 * stays null when that key is absent.
 */
package com.TalsaRa.classes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GrouponDealList {

    @JsonProperty("deals")
    private List<GrouponDeal> deals;

    public List<GrouponDeal> getDeals() {
        return deals;
    }

    public void setDeals(List<GrouponDeal> deals) {
        this.deals = deals;
    }

}
