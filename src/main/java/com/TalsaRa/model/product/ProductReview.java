/*
 * Holds one product review that Jackson fills from JSON (unknown fields are ignored) and that
 * Android can pass between components as a Parcelable. The parcel carries only title, content,
 * source, id and rating, in that order, so a review rebuilt from a parcel has no reviewer name or
 * date. A static helper sends a new review to the API client and then logs an analytics event with
 * a short preview of its text.
 */
package com.TalsaRa.model.product;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.TalsaRa.bl.api.client.api.ApiClient;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.classes.BaseEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/*
 * Product Review
 *
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductReview extends BaseEntity implements Parcelable {

    public ProductReview() {
    }

    @JsonProperty("Title")
    private String title;

    /**
     * Private, so outside code cannot change the title; only the parcel constructor uses it, while
     * Jackson writes the annotated field.
     */
    private void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @JsonProperty("Content")
    private String content;

    private void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @JsonProperty("ReviewSource")
    private String source;

    private void setSource(String source)
    {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    @JsonProperty("Rate")
    private double rating;

    /**
     * Public, unlike the other setters, and also used by the parcel constructor to restore the
     * rating.
     */
    public void setRating(double rate) {
        this.rating = rate;
    }

    public double getRating() {
        return rating;
    }

    /**
     * The API client takes the title before the content, which is the reverse of this method's
     * parameter order. The log event is written after the request is issued. Content longer than
     * 50 characters is cut to its first 50, so 80 characters log 50; shorter or null content is
     * logged unchanged.
     */
    public static void submitReview(long productId, String reviewContent, String reviewTitle, double rating ) {
        ApiClient.getClient().addProductReview(productId, reviewTitle, reviewContent, rating);
        Map<String, String> logParams = new HashMap<String, String>();
        logParams.put("ProductID", String.valueOf(productId));
        String displayReview = reviewContent != null && reviewContent.length() > 50 ? reviewContent.substring(0, 50) : reviewContent;
        logParams.put("Review", displayReview);
        LogManager.logEvent("PRODUCT_REVIEW_CREATE_NEW", logParams);
    }

    @JsonProperty("ReviewerName")
    private String reviewerName;

    public String getReviewerName() {
        // A null or empty name both come back as "Anonymous", so callers never get null here,
        // including for reviews rebuilt from a parcel.
        return TextUtils.isEmpty(reviewerName) ? "Anonymous" : reviewerName;
    }

    /**
     * Kept as the server's string; no date parsing happens in this class.
     */
    @JsonProperty("ReviewDateAsString")
    private String reviewDate;

    public String getReviewDate() {
        return reviewDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the parcel constructor, or fields will swap
        // or misread.
        dest.writeString(getTitle());
        dest.writeString(getContent());
        dest.writeString(getSource());
        dest.writeLong(getId());
        dest.writeDouble(getRating());
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild reviews from a parcel.
     */
    public static final Creator<ProductReview> CREATOR = new Creator<ProductReview>() {
        @Override
        public ProductReview createFromParcel(Parcel in) {
            return new ProductReview(in);
        }
        @Override
        public ProductReview[] newArray(int size) {
            return new ProductReview[size];
        }
    };

    /**
     * Reviewer name and date are not in the parcel, so they stay null here.
     */
    private ProductReview(Parcel in)
    {
        setTitle(in.readString());
        setContent(in.readString());
        setSource(in.readString());
        setId(in.readLong());
        setRating(in.readDouble());
    }

}
