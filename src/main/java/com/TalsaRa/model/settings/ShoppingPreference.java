/*
 * Holds a shopping preference that Jackson fills from JSON, where the "Name" property becomes
 * content and unknown properties are skipped, and that Android can pass between components as a
 * Parcel. The static helpers only forward to the ApiClient singleton: one sends a string of
 * preference ids for an update, the other asks for the full list and reports back through the
 * given listeners. The id comes from BaseEntity. Parcel writing and reading must keep the same
 * field order, content first and then id.
 */
package com.TalsaRa.model.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.TalsaRa.bl.api.client.api.ApiClient;
import com.TalsaRa.bl.network.PRErrorListener;
import com.TalsaRa.bl.network.PrResponseListener;
import com.TalsaRa.classes.BaseEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShoppingPreference extends BaseEntity
        implements Parcelable {

    public static final Creator<ShoppingPreference> CREATOR =
            new Creator<ShoppingPreference>() {
                @Override
                public ShoppingPreference createFromParcel(Parcel source) {
                    return new ShoppingPreference(source);
                }

                @Override
                public ShoppingPreference[] newArray(int size) {
                    return new ShoppingPreference[size];
                }
            };
    @JsonProperty("Name")
    private String content;

    public ShoppingPreference() {
    }

    private void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * A null, empty or all-blank id string such as "  " returns at once, so no update request is
     * sent.
     */
    public static void updateConsumerShoppingPreferences(String ids) {
        if (ids == null || ids.trim().length() == 0)
            return;
        ApiClient.getClient().updateConsumerShoppingPreferences(ids);
    }

    /**
     * Returns at once; the list or the error arrives later through rListener or errorListener, and
     * tag is passed on unchanged.
     */
    public static void getShoppingPreferences(
            PrResponseListener<List<ShoppingPreference>> rListener,
            PRErrorListener errorListener, Object tag) {
        ApiClient.getClient().getShoppingPreferences(rListener, errorListener,
                tag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The string goes first and the long second; the Parcel constructor reads them back in
        // exactly this order.
        dest.writeString(this.getContent());
        dest.writeLong(this.getId());
    }

    /**
     * Used only by CREATOR. Reading the id before the content would misread both values, so this
     * order must match writeToParcel.
     */
    private ShoppingPreference(Parcel parcel) {
        setContent(parcel.readString());
        setId(parcel.readLong());
    }

}
