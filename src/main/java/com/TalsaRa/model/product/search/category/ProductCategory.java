/*
 * Wraps one product category node, filled from JSON by Jackson and linked to its parent through
 * parentId. Equality and hashing use only the id, so two categories with the same id match in sets
 * and maps even if their other fields differ. Static helpers request the child categories of a
 * parent through the shopping API client and log an analytics event when a category level is
 * shown. The parcel form carries name, id, parent id, square image URL and the display flag, but
 * not the plain image URL or hasChildren.
 */
package com.TalsaRa.model.product.search.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.TalsaRa.bl.api.client.api.ShoppingComApiClient;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.bl.log.analytics.AnalyticsEvents;
import com.TalsaRa.bl.network.PRErrorListener;
import com.TalsaRa.bl.network.PrResponseListener;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used for wrapping product category data.
 *
 * Implements Parcelable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductCategory implements Parcelable {

    /**
     * Zero is also the default parentId when JSON has no "ParentID" value.
     */
    public static final long ROOT_PARENT_ID = 0;

    @JsonProperty("ID")
    private long id;
    @JsonProperty("Name")
    private String name;
    @JsonProperty("ParentID")
    private long parentId;
    @JsonProperty("ShouldDisplay")
    private boolean shouldDisplay;

    @JsonProperty("ImageURL")
    private String imgUrl;

    @JsonProperty("SquareImageURL")
    private String squareImgUrl;

    /**
     * Not read from JSON; it stays false unless other code calls setHasChildren.
     */
    @JsonIgnore
    private boolean hasChildren;

    /**
     * Jackson needs this no-argument constructor. It starts hasChildren as false.
     */
    public ProductCategory() {
        this.setHasChildren(false);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    private String getSquareImgUrl() {
        return squareImgUrl;
    }

    public void setSquareImgUrl(String squareImgUrl) {
        this.squareImgUrl = squareImgUrl;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public boolean isShouldDisplay() {
        return shouldDisplay;
    }

    public void setShouldDisplay(boolean shouldDisplay) {
        this.shouldDisplay = shouldDisplay;
    }

    /**
     * Returns the square image when it is non-null and non-empty. Otherwise it returns the plain
     * image URL, which may itself be null, as it always is after unparceling.
     */
    public String getCategoryImgUrl()
    {
        if(getSquareImgUrl() != null && getSquareImgUrl().length() != 0)
        {
            return getSquareImgUrl();
        }
        else
        {
            return getImgUrl();
        }
    }

    /**
     * Only forwards the request. Results go to the listener and failures go to the error listener,
     * with the tag passed along unchanged.
     */
    public static void getProductCategories(long parentId, PrResponseListener<List<ProductCategory>> listener, PRErrorListener errorListener, Object tag) {
        ShoppingComApiClient.getClient().getProductCategories(parentId, listener, errorListener, tag);
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    /**
     * Logs the parent id as a string under the enum constant's name as the key.
     */
    public static void notifyObserversAboutShow(long parentId) {
        Map<String, String> logParams = new HashMap<String, String>();
        logParams.put(AnalyticsEvents.SHOW_PRODUCT_CATEGORY_ID.name(), String.valueOf(parentId));
        LogManager.logEvent(AnalyticsEvents.SHOW_PRODUCT_CATEGORY, logParams);
    }

    @Override
    public int hashCode() {
        // Mixes the high and low 32 bits of the id into the hash. For example, id 5 gives 31 * 1 +
        // 5 = 36.
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a ProductCategory.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ProductCategory other = (ProductCategory) obj;
        if (id != other.id) {
            return false;
        }
        return true;
    }


    //region Parcelable API
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the parcel constructor.
        dest.writeString(getName());
        dest.writeLong(getId());
        dest.writeLong(getParentId());
        dest.writeString(getSquareImgUrl());
        // Stored as an int because the boolean is written as 1 or 0.
        int showValue = isShouldDisplay() ? 1 : 0;
        dest.writeInt(showValue);
    }

    public static final Creator<ProductCategory> CREATOR = new Creator<ProductCategory>() {
        @Override
        public ProductCategory createFromParcel(Parcel in) {
            return new ProductCategory(in);
        }
        @Override
        public ProductCategory[] newArray(int size) {
            return new ProductCategory[size];
        }
    };

    private ProductCategory(Parcel in) {
        setName(in.readString());
        setId(in.readLong());
        setParentId(in.readLong());
        setSquareImgUrl(in.readString());
        // Any value other than 1 reads back as false.
        int booleanValue = in.readInt();
        boolean showValue = (booleanValue == 1);
        setShouldDisplay(showValue);
    }

    //endregion
}
