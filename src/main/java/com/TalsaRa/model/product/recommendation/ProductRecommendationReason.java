/*
 * Holds one reason behind a product recommendation, filled from JSON by Jackson or built directly,
 * and passed between components as a Parcelable. The integer sentiment code decides which
 * RecommendationTypeEnum the reason shows as. Only content, sentiment and id go into the parcel,
 * so value, reason type and description are lost after a parcel round trip.
 */
package com.TalsaRa.model.product.recommendation;

import android.os.Parcel;
import android.os.Parcelable;

import com.TalsaRa.classes.BaseEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductRecommendationReason extends BaseEntity implements Parcelable {

    /**
     * The JSON key "Value" fills the text content, while "IntValue" fills the numeric value field
     * below.
     */
    @JsonProperty("Value")
    private String content;
    @JsonProperty("Sentiment")
    private int sentiment;
    @JsonProperty("IntValue")
    private long value;
    @JsonProperty("ReasonTypeName")
    private String reasonType;

    @JsonProperty("ReasonTypeDesc")
    private String reasonDesc;

    public ProductRecommendationReason()
    {

    }

    /**
     * The content argument is stored both as the content and as the reason type.
     */
    public ProductRecommendationReason(
            int sentiment,
            Long reasonId,
            long value,
            String content,
            String reasonDesc) {

        this.setContent(content);
        this.setSentiment(sentiment);
        this.setId(reasonId);
        this.setValue(value);
        this.setReasonType(content);
        this.setReasonDesc(reasonDesc);
    }

    private void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * Sentiment 1 gives Positive, 2 Negative and 4 Question. Every other code, including 3, 0 or
     * 7, leaves the starting Info value.
     */
    public RecommendationTypeEnum GetRecommendationType()
    {
        RecommendationTypeEnum recType = RecommendationTypeEnum.Info;

        if (getSentiment() == 1)
        {
            recType = RecommendationTypeEnum.Positive;
        }
        else if (getSentiment() == 2)
        {
            recType = RecommendationTypeEnum.Negative;
        }
        else if (getSentiment() == 3)
        {
            recType = RecommendationTypeEnum.Info;
        }
        else if (getSentiment() == 4)
        {
            recType = RecommendationTypeEnum.Question;
        }
        //1-Positive, 2-Negative, 3-Info, 4-Question

        return recType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the parcel constructor reads them back.
        dest.writeString(getContent());
        dest.writeInt(getSentiment());
        dest.writeLong(getId());
    }

    public static final Creator<ProductRecommendationReason> CREATOR = new Creator<ProductRecommendationReason>() {
        @Override
        public ProductRecommendationReason createFromParcel(Parcel in) {
            return new ProductRecommendationReason(in);
        }
        @Override
        public ProductRecommendationReason[] newArray(int size) {
            return new ProductRecommendationReason[size];
        }
    };

    /**
     * Value, reason type and description are not in the parcel, so they keep their defaults of 0
     * and null.
     */
    private ProductRecommendationReason(Parcel in)
    {
        setContent(in.readString());
        setSentiment(in.readInt());
        setId(in.readLong());
    }

    public void setSentiment(int sentiment) {
        this.sentiment = sentiment;
    }

    public int getSentiment() {
        return sentiment;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public String getReasonType() {
        return reasonType;
    }

    public void setReasonType(String reasonType) {
        this.reasonType = reasonType;
    }

    public String getReasonDesc() {
        return reasonDesc;
    }

    public void setReasonDesc(String reasonDesc) {
        this.reasonDesc = reasonDesc;
    }
}
