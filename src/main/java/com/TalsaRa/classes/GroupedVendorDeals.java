/*
 * Holds a per-vendor deal summary that Jackson fills from the JSON keys `VendorName`, `VendorID`,
 * `DealCount` and `ImageURL`, ignoring any other keys. It can be passed between Android components
 * as a `Parcelable`, and the static `GetGroupedVendorDeals` hands the fetch for a consumer to
 * `ApplicationClient`.
 */
package com.TalsaRa.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.TalsaRa.bl.api.client.api.ApplicationClient;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupedVendorDeals extends BaseEntity implements Parcelable {

    @JsonProperty("VendorName")
    private String vendorName;

    @JsonProperty("VendorID")
    private long vendorID;

    @JsonProperty("DealCount")
    private int dealCount;

    @JsonProperty("ImageURL")
    private String imageUrl;

    public GroupedVendorDeals() { }

    /**
     * The vendor ID is unboxed into a long, so passing null throws `NullPointerException`; this
     * constructor leaves the image URL null.
     */
    public GroupedVendorDeals(Long vendorID, String vendorName, int dealCount) {
        setVendorID(vendorID);
        setVendorName(vendorName);
        setDealCount(dealCount);
    }
    
    public static List<GroupedVendorDeals> GetGroupedVendorDeals(long consumerId) {
    	return ApplicationClient.GetGroupedVendorDealsJSON(consumerId);
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorID(long vendorID) {
        this.vendorID = vendorID;
    }

    public long getVendorID() {
        return vendorID;
    }

    public void setDealCount(int dealCount) {
        this.dealCount = dealCount;
    }

    public int getDealCount() {
        return dealCount;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes name, then vendor ID, then deal count, then image URL. The Parcel constructor
        // must read in this same order.
        dest.writeString(getVendorName());
        dest.writeLong(getVendorID());
        dest.writeInt(getDealCount());
        dest.writeString(getImageURL());
    }

    /*** Parcel ***/
    public static final Parcelable.Creator<GroupedVendorDeals> CREATOR = new Parcelable.Creator<GroupedVendorDeals>() {
        // Rebuilds an instance through the private `Parcel` constructor below.
        public GroupedVendorDeals createFromParcel(Parcel in) {
            return new GroupedVendorDeals(in);
        }

        public GroupedVendorDeals[] newArray(int size) {
            return new GroupedVendorDeals[size];
        }
    };

    /**
     * Fields are read back in exactly the order `writeToParcel` wrote them; a string written as
     * null reads back as null.
     */
    private GroupedVendorDeals(Parcel in) {
        setVendorName(in.readString());
        setVendorID(in.readLong());
        setDealCount(in.readInt());
        setImageURL(in.readString());
    }

    public String getImageURL() {
        return imageUrl;
    }

    public void setImageURL(String imageURL) {
        this.imageUrl = imageURL;
    }

}
