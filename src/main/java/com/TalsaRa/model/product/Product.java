package com.TalsaRa.model.product;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.TalsaRa.bl.api.client.api.ApiClient;
import com.TalsaRa.bl.api.client.api.ShoppingComApiClient;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.bl.log.analytics.AnalyticsEvents;
import com.TalsaRa.bl.network.PRErrorListener;
import com.TalsaRa.bl.network.PrResponseListener;
import com.TalsaRa.classes.Aspect;
import com.TalsaRa.classes.BaseEntity;
import com.TalsaRa.classes.ProductLocalPrice;
import com.TalsaRa.classes.ProductOnlinePrice;
import com.TalsaRa.classes.ProductSocialFeedbackDataAdapter;
import com.TalsaRa.classes.Specification;
import com.TalsaRa.classes.StringUtil;
import com.TalsaRa.classes.TACampaign;
import com.TalsaRa.model.product.recommendation.ProductRecommendationReason;
import com.TalsaRa.model.product.recommendation.ProductRecommendationType;
import com.TalsaRa.model.product.search.ProductSearchResult;
import com.TalsaRa.model.product.search.category.ProductCategory;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Class Product.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Product extends BaseEntity implements Parcelable {

    /**
     * Preference key format marking that a price reminder has been set for a product
     */
    private static final String PREF_PRODUCT_PRICE_REMINDER = "prfPrdPriceRmnd#%d";

    @JsonProperty("Name")
    private String name;
    @JsonProperty("Description")
    private String description;
    @JsonProperty("ImageURL")
    private String imageURL;
    @JsonProperty("Barcode")
    private String barcode;
    @JsonProperty("AvgPrice")
    private float avgPrice;
    /**
     * The JSON key differs from the field name; rename the key, not the field, to follow a server
     * change.
     */
    @JsonProperty("ReviewRating")
    private float reviewRanking;
    @JsonProperty("PriceChange")
    private float priceChange;
    @JsonProperty("CategoryID")
    private long categoryId;
    @JsonProperty("BrandID")
    private long brandId;
    @JsonProperty("ExpertReviewRating")
    private int expertReviewRating;
    @JsonProperty("ExternalReviewsRating")
    private int externalReviewsRating;
    @JsonProperty("InternalReviewsRating")
    private int internatlReviewsRating;
    @JsonProperty("InternalAspectsRating")
    private int internalAspectsRating;
    @JsonProperty("HealthGradeRating")
    private int healthGradeRating;
    @JsonProperty("PopularityGradeRating")
    private int popularityGradeRating;
    @JsonProperty("RecommendationRating")
    private int recommendationRating;

    /**
     * Filled only through setOnlinePrices, for example on the product returned by the
     * online-prices query. Not parcelled.
     */
    private List<ProductOnlinePrice> onlinePrices;

    /**
     * Filled on the product returned by the specifications query. Not parcelled.
     */
    private List<Specification> specifications;

    private String reviewsUrl;

    /**
     * Empty constructor.
     */
    public Product() {
        super();
    }

    /**
     * Instantiates a new product.
     * 
     * @param name
     *            the name
     * @param id
     *            the id
     * @param imageURL
     *            the image url
     * @param description
     *            the description
     * @param barcode
     *            the barcode
     * @param avgPrice
     *            the avg price
     * @param reviewRanking
     *            the review ranking
     * @param expertReviewRating
     *            the expert reviews rating
     * @param externalReviewsRating
     *            the external reviews rating
     * @param internatlReviewsRating
     *            the internal reviews rating
     * @param internalAspectsRating
     *            the internal aspects rating
     * @param healthGradeRating
     *            the health grade rating
     * @param popularityGradeRating
     *            the popularity grade rating
     * @param recommendationRating
     *            the recommendation rating
     * @param priceChange
     *            the price change
     */
    public Product(String name, long id, String imageURL, String description,
            String barcode, float avgPrice,
            float reviewRanking, int expertReviewRating,
            int externalReviewsRating, int internatlReviewsRating,
            int internalAspectsRating, int healthGradeRating,
            int popularityGradeRating, int recommendationRating,
            float priceChange) {
        super();
        setName(name);
        setId(id);
        setDescription(description);
        setImageURL(imageURL);
        setBarcode(barcode);
        setPriceChange(priceChange);
        setAvgPrice(avgPrice);
        setReviewRanking(reviewRanking);
        setExpertReviewRating(expertReviewRating);
        setExternalReviewsRating(externalReviewsRating);
        setInternatlReviewsRating(internatlReviewsRating);
        setInternalAspectsRating(internalAspectsRating);
        setHealthGradeRating(healthGradeRating);
        setPopularityGradeRating(popularityGradeRating);
        setRecommendationRating(recommendationRating);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Product))
            return false;
        Product other = (Product) o;
        // Equality depends on the id alone; all other fields are ignored.
        return other != null && other.getId() == this.getId();
    }

    /**
     * Sets the image url.
     * 
     * @param imageURL
     *            the new image url
     */
    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Gets the image url.
     * 
     * @return the image url
     */
    public String getImageURL() {
        return imageURL;
    }

    /**
     * Sets the name.
     * 
     * @param name
     *            the new name
     */
    public void setName(String name) {
        // Calls replace on the argument, so a null name throws NullPointerException. The
        // replacements run in order before the character filter; "10%24 off%20now" becomes "10$
        // off now" at that point.
        this.name = StringUtil
                .RemoveNonAlphaNumericChars(name.replace("&#174;", "")
                        .replace("&amp;", "%").replace("&apos;", "'")
                        .replace("%20", " ").replace("%24", "$")
                        .replace("%A3", "\u00a3"));
    }

    /**
     * Gets the name.
     * 
     * @return the name
     */
    public String getName() {
        // Trimming happens on read, so the stored name may keep surrounding spaces. The trimmed
        // value is what gets parcelled and logged.
        return name.trim();
    }

    /**
     * Sets the description.
     * 
     * @param description
     *            the new description
     */
    public void setDescription(String description) {
        // Same cleaning as setName; a null description throws NullPointerException.
        this.description = StringUtil
                .RemoveNonAlphaNumericChars(description.replace("&#174;", "")
                        .replace("&amp;", "%").replace("&apos;", "'")
                        .replace("%20", " ").replace("%24", "$")
                        .replace("%A3", "\u00a3"));
    }

    /**
     * Gets the description.
     * 
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the barcode.
     * 
     * @param barcode
     *            the new barcode
     */
    private void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /**
     * Gets the barcode.
     * 
     * @return the barcode
     */
    public String getBarcode() {
        return barcode;
    }

    /**
     * Gets the online prices for the product
     * 
     * @param onResponseListener The listener that will be notified with the response
     * @param onErrorListener The listener that will be notified when an error occurs.
     * @param tag Tag to use when canceling a request.
     * 
     */
    public void getOnlinePrices(final PrResponseListener<List<ProductOnlinePrice>> onResponseListener,
            PRErrorListener onErrorListener, Object tag) {
        // Fetches a whole Product with the ONLINE_PRICES query and passes on only its price list.
        // The error listener and tag go straight to the client.
        ShoppingComApiClient.getClient().getProduct(getId(),
                new PrResponseListener<Product>() {

                    @Override
                    public void onResponse(Product response) {
                        if (onResponseListener != null) {
                            // A null product is forwarded as a null list; with no response
                            // listener the result is dropped.
                            if (response == null) {
                                onResponseListener.onResponse(null);
                            } else {
                                onResponseListener.onResponse(response
                                        .getOnlinePrices());
                            }
                        }
                    }
                }, onErrorListener, tag, ShoppingComApiClient.ProductQueryType.ONLINE_PRICES);
    }

    /**
     * Get the local prices for the product.
     * 
     * @param location
     *            - the location to use
     * @param onResponseListener
     *            - the listener that will be notified with the response
     * @param onErrorListener
     *            - the listener that will be notified when an error occurs
     * @param tag
     *            - the tag to use when canceling a request
     */
    public void getLocalPrices(Location location,
            PrResponseListener<List<ProductLocalPrice>> onResponseListener,
            final PRErrorListener onErrorListener, Object tag) {
        if (onResponseListener != null) {
            // No local prices are available; respond without data
            onResponseListener.onResponse(null);
        }
    }

    /**
     * Adds the product social feedback.
     * 
     * @param feelingId
     *            the feeling id
     */
    public void addProductSocialFeedback(int feelingId) {
        ApiClient.getClient().updateSocialFeelingForProduct(getId(), feelingId);
    }

    /**
     * Retrieves the product by ID
     * 
     * @param productId
     *            - the ID of the product to get
     * @param onResponseListener
     *            - the listener that will be notified with the response
     * @param onErrorListener
     *            - the listener that will be notified when an error occurs
     * @param tag
     *            - the tag to use when canceling a request
     */
    public static void getProduct(long productId,
            PrResponseListener<Product> onResponseListener,
            final PRErrorListener onErrorListener, Object tag) {
        // Uses the GENERAL_DATA query, so online prices and specifications are not requested by
        // this call.
        ShoppingComApiClient.getClient().getProduct(productId,
                onResponseListener, onErrorListener, tag,
                ShoppingComApiClient.ProductQueryType.GENERAL_DATA);
    }

    /**
     * Gets the targetable action for the product.
     * 
     * @param onResponseListener
     *            - the listener that will be notified with the response
     * @param onErrorListener
     *            - the listener that will be notified when an error occurs
     */
    public void getTargetableAction(
            PrResponseListener<TACampaign> onResponseListener,
            final PRErrorListener onErrorListener) {
        ApiClient.getClient().getTargetableActionsForProduct(getId(),
                onResponseListener, onErrorListener);
    }

    /**
     * Gets the product reviews.
     * 
     * @param onResponseListener
     *            - the listener that will be notified with the response
     * @param onErrorListener
     *            - the listener that will be notified when an error occurs
     * @param tag
     *            - the tag to use when canceling a request
     */
    public void getReviews(final PrResponseListener<List<ProductReview>> onResponseListener,
            final PRErrorListener onErrorListener, Object tag) {
        ApiClient.getClient().getProductReviews(getId(), onResponseListener, onErrorListener, tag);
    }

    /**
     * Gets the product aspects.
     * 
     * @param onResponseListener
     *            - the listener that will be notified with the response
     * @param onErrorListener
     *            - the listener that will be notified when an error occurs
     * @param tag
     *            - the tag to use when canceling a request
     */
    public void getAspects(PrResponseListener<List<Aspect>> onResponseListener,
            PRErrorListener onErrorListener, Object tag) {
        ApiClient.getClient().getProductAspects(getId(), onResponseListener,
                onErrorListener, tag);
    }

    /**
     * Gets the list of specifications
     * 
     * @return the list of specifications
     */
    public List<Specification> getSpecifications() {
        return specifications;
    }

    /**
     * Sets the specifications
     * 
     * @param specifications
     *            - the specifications to set
     */
    public void setSpecifications(List<Specification> specifications) {
        this.specifications = specifications;
    }

    /**
     * Gets specifications from the api
     * 
     * @param onResponseListener
     *            - the listener that will be notified with the response
     * @param onErrorListener
     *            - the listener that will be notified when an error occurs
     * @param tag
     *            - the tag to use when canceling a request
     */
    public void getSpecifications(
            final PrResponseListener<List<Specification>> onResponseListener,
            PRErrorListener onErrorListener, Object tag) {
        // Same pattern as getOnlinePrices, using the SPECIFICATIONS query. This overload shares
        // its name with the plain getter above.
        ShoppingComApiClient.getClient().getProduct(getId(),
                new PrResponseListener<Product>() {

                    @Override
                    public void onResponse(Product response) {
                        if (onResponseListener != null) {
                            if (response == null) {
                                onResponseListener.onResponse(null);
                            } else {
                                onResponseListener.onResponse(response
                                        .getSpecifications());
                            }
                        }
                    }
                }, onErrorListener, tag, ShoppingComApiClient.ProductQueryType.SPECIFICATIONS);
    }

    /**
     * Sets the price reminder.
     * 
     * @param value
     *            - if true, price reminder is set; if false, price reminder is
     *            removed
     */
    public void setPriceReminder(boolean value, SharedPreferences preferences) {
        // The server is updated before the local flag, and the local flag is written even if that
        // call fails. For id 42 the preference key is "prfPrdPriceRmnd#42".
        ApiClient.getClient().setProductPriceReminder(getId(), value);

        // Save change to shared preferences
        SharedPreferences.Editor prefEditor = preferences.edit();
        if (value) {
            // Only the key's presence matters, since hasPriceReminder uses contains(); the empty
            // string value is never read.
            prefEditor.putString(
                    String.format(PREF_PRODUCT_PRICE_REMINDER, getId()), "");
        } else {
            prefEditor.remove(String.format(PREF_PRODUCT_PRICE_REMINDER,
                    getId()));
        }

        // commit() writes synchronously, so hasPriceReminder sees the change as soon as this
        // returns.
        prefEditor.commit();
    }

    /**
     * Checks if the product has price reminder.
     * 
     * @return true if the product has price reminder
     */
    public boolean hasPriceReminder(SharedPreferences preferences) {
        return preferences.contains(String.format(PREF_PRODUCT_PRICE_REMINDER,
                getId()));
    }

    /**
     * Searches for products by keyword.
     * 
     * @param keyword
     *            the keyword to search by
     * @param category
     *            the category to search in
     * @param idSet
     *            a set of ids (not used by the search)
     * @param onResponseListener
     *            the listener that will be notified with the response
     * @param onErrorListener
     *            the listener that will be notified when an error occurs
     * @param tag
     *            the tag to use when canceling a request
     */
    public static void searchProductsByKeyword(String keyword,
            ProductCategory category,
            Set<Long> idSet,
            final PrResponseListener<ProductSearchResult> onResponseListener,
            PRErrorListener onErrorListener, Object tag) {

        ShoppingComApiClient.getClient().searchForProducts(
                keyword,
                category,
                new PrResponseListener<ProductSearchResult>() {

                    @Override
                    public void onResponse(ProductSearchResult response) {
                        // The listener never receives null; an empty result is substituted.
                        if (response == null) {
                            response = new ProductSearchResult();
                        }

                        if (onResponseListener != null) {
                            onResponseListener.onResponse(response);
                        }
                    }
                }, onErrorListener, tag);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here must match the read order in Product(Parcel) exactly, since values
        // are read back by position. Online prices and specifications are not written and are null
        // after a round trip.
        out.writeString(getName());
        out.writeString(getDescription());
        out.writeString(getImageURL());
        out.writeLong(getId());
        out.writeString(getBarcode());
        out.writeFloat(getAvgPrice());
        out.writeFloat(getReviewRanking());
        out.writeInt(getExpertReviewRating());
        out.writeInt(getExternalReviewsRating());
        out.writeInt(getInternatlReviewsRating());
        out.writeInt(getInternalAspectsRating());
        out.writeInt(getHealthGradeRating());
        out.writeInt(getPopularityGradeRating());
        out.writeInt(getRecommendationRating());
        out.writeFloat(getPriceChange());
        out.writeLong(getCategoryId());
        out.writeLong(getBrandId());
        out.writeString(getReviewsUrl());
    }

    /**
     * Gets the id of the brand of the product.
     * 
     * @return the id of the brand of the product
     */
    public long getBrandId() {
        return brandId;
    }

    /**
     * Sets the id of the brand of the product.
     * 
     * @param brandId
     *            the id of the brand of the product
     */
    public void setBrandId(long brandId) {
        this.brandId = brandId;
    }

    /**
     * Gets the id of the category of the product.
     * 
     * @return the id of the category of the product.
     */
    public long getCategoryId() {
        return categoryId;
    }

    /**
     * Sets the id of the category of the product.
     * 
     * @param categoryId
     *            the id of the category of the product.
     */
    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    /** The Constant CREATOR. */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        /*
         * (non-Javadoc)
         * 
         * @see
         * android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
         */
        public Product createFromParcel(Parcel in) {
            // Parcelable requires this public static field to be named CREATOR.
            return new Product(in);
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.Parcelable.Creator#newArray(int)
         */
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    /**
     * Instantiates a new product.
     * 
     * @param in
     *            the parcel to initialize from
     */
    private Product(Parcel in) {
        super();

        // Name and description pass through the cleaning setters again, so the text is cleaned
        // twice; a null string read here throws NullPointerException in the setter.
        setName(in.readString());
        setDescription(in.readString());
        setImageURL(in.readString());
        setId(in.readLong());
        setBarcode(in.readString());
        setAvgPrice(in.readFloat());
        setReviewRanking(in.readFloat());
        setExpertReviewRating(in.readInt());
        setExternalReviewsRating(in.readInt());
        setInternatlReviewsRating(in.readInt());
        setInternalAspectsRating(in.readInt());
        setHealthGradeRating(in.readInt());
        setPopularityGradeRating(in.readInt());
        setRecommendationRating(in.readInt());
        setPriceChange(in.readFloat());
        setCategoryId(in.readLong());
        setBrandId(in.readLong());
        setReviewsUrl(in.readString());
    }

    /**
     * Sets the average price.
     * 
     * @param avgPrice
     *            the new average price
     */
    public void setAvgPrice(float avgPrice) {
        this.avgPrice = avgPrice;
    }

    /**
     * Gets the average price.
     * 
     * @return the average price
     */
    public float getAvgPrice() {
        return avgPrice;
    }

    /**
     * Sets the review ranking.
     * 
     * @param reviewRanking
     *            the new review ranking
     */
    public void setReviewRanking(float reviewRanking) {
        this.reviewRanking = reviewRanking;
    }

    /**
     * Gets the review ranking.
     * 
     * @return the review ranking
     */
    public float getReviewRanking() {
        return reviewRanking;
    }

    /**
     * Sets the expert reviews rating.
     * 
     * @param expertReviewRating
     *            the new expert reviews rating
     */
    public void setExpertReviewRating(int expertReviewRating) {
        this.expertReviewRating = expertReviewRating;
    }

    /**
     * Gets the expert reviews rating.
     * 
     * @return the expert reviews rating
     */
    public int getExpertReviewRating() {
        return expertReviewRating;
    }

    /**
     * Sets the external reviews rating.
     * 
     * @param externalReviewsRating
     *            the new external reviews rating
     */
    public void setExternalReviewsRating(int externalReviewsRating) {
        this.externalReviewsRating = externalReviewsRating;
    }

    /**
     * Gets the external reviews rating.
     * 
     * @return the external reviews rating
     */
    public int getExternalReviewsRating() {
        return externalReviewsRating;
    }

    /**
     * Sets the internal reviews rating.
     * 
     * @param internatlReviewsRating
     *            the new internal reviews rating
     */
    public void setInternatlReviewsRating(int internatlReviewsRating) {
        this.internatlReviewsRating = internatlReviewsRating;
    }

    /**
     * Gets the internal reviews rating.
     * 
     * @return the internal reviews rating
     */
    public int getInternatlReviewsRating() {
        return internatlReviewsRating;
    }

    /**
     * Sets the internal aspects rating.
     * 
     * @param internalAspectsRating
     *            the new internal aspects rating
     */
    public void setInternalAspectsRating(int internalAspectsRating) {
        this.internalAspectsRating = internalAspectsRating;
    }

    /**
     * Gets the internal aspects rating.
     * 
     * @return the internal aspects rating
     */
    public int getInternalAspectsRating() {
        return internalAspectsRating;
    }

    /**
     * Sets the health grade rating.
     * 
     * @param healthGradeRating
     *            the new health grade rating
     */
    public void setHealthGradeRating(int healthGradeRating) {
        this.healthGradeRating = healthGradeRating;
    }

    /**
     * Gets the health grade rating.
     * 
     * @return the health grade rating
     */
    public int getHealthGradeRating() {
        return healthGradeRating;
    }

    /**
     * Sets the popularity grade rating.
     * 
     * @param popularityGradeRating
     *            the new popularity grade rating
     */
    public void setPopularityGradeRating(int popularityGradeRating) {
        this.popularityGradeRating = popularityGradeRating;
    }

    /**
     * Gets the popularity grade rating.
     * 
     * @return the popularity grade rating
     */
    public int getPopularityGradeRating() {
        return popularityGradeRating;
    }

    /**
     * Sets the recommendation rating.
     * 
     * @param recommendationRating
     *            the new recommendation rating
     */
    public void setRecommendationRating(int recommendationRating) {
        this.recommendationRating = recommendationRating;
    }

    /**
     * Gets the recommendation rating.
     * 
     * @return the recommendation rating
     */
    public int getRecommendationRating() {
        return recommendationRating;
    }

    /**
     * Sets the price change.
     * 
     * @param priceChange
     *            the new price change
     */
    public void setPriceChange(float priceChange) {
        this.priceChange = priceChange;
    }

    /**
     * Gets the price change.
     * 
     * @return the price change
     */
    public float getPriceChange() {
        return priceChange;
    }

    /**
     * Logs a product event
     * 
     * @param event
     *            the event to log
     * @param properties
     *            the properties of the event
     */
    public void logAction(AnalyticsEvents event, Map<String, String> properties) {
        // Caller properties are copied first, so the four product keys below overwrite any caller
        // entries with the same names.
        HashMap<String, String> params = new HashMap<String, String>();

        if (properties != null) {
            params.putAll(properties);
        }

        params.put(AnalyticsEvents.PRODUCT_NAME.name(), getName());
        params.put(AnalyticsEvents.PRODUCT_ID.name(), String.valueOf(getId()));
        // The recommendation type is logged as the raw rating number.
        params.put(AnalyticsEvents.RECOMMENDATION_TYPE.name(),
                String.valueOf(getRecommendationRating()));
        params.put(AnalyticsEvents.PRODUCT_CATEGORY.name(),
                String.valueOf(getCategoryId()));

        LogManager.logEvent(event, params);
    }

    public ProductRecommendationType getBottomLineRecommendation() {
        return ProductRecommendationType.getById(this.getRecommendationRating());
    }

    /**
     * Indicates whether this product has a recommendation
     * 
     * @return Boolean result
     */
    public boolean hasRecommendation() {
        ProductRecommendationType recommendationType = ProductRecommendationType
                .getById(this.getRecommendationRating());
        // Written as NO_RATING.equals(...) so a null from getById does not throw; a null type then
        // counts as having a recommendation.
        return !ProductRecommendationType.NO_RATING
                .equals(recommendationType);
    }

    /**
     * Gets the product recommendation from server side API
     * 
     * @param onResponseListener
     *            the success listener that will be called delivering the data
     * @param onErrorListener
     *            the error listener that will be called delivering any error
     * @param tag
     *            the requests tag
     */
    public void getProductRecommendation(
            PrResponseListener<List<ProductRecommendationReason>> onResponseListener,
            PRErrorListener onErrorListener, Object tag) {
        ApiClient.getClient().getProductRecommendations(getId(),
                onResponseListener,
                onErrorListener, tag);
    }

    /**
     * Gets the most popular products from server side API
     * 
     * @param count
     *            the maximum number of returned items
     * @param onResponseListener
     *            the success listener that will be called delivering the data
     * @param onErrorListener
     *            the error listener that will be called delivering any error
     * @param tag
     *            the requests tag
     */
    public static void getPopularProducts(int count,
            PrResponseListener<List<Product>> onResponseListener,
            PRErrorListener onErrorListener, Object tag) {
        ApiClient.getClient().getPopularProducts(count, onResponseListener,
                onErrorListener, tag);
    }

    public SocialFeedbackEnum getSocialFeedback(Context context) {
        // A new adapter is built on every call; the context is held only weakly.
        ProductSocialFeedbackDataAdapter dataAdapter = new ProductSocialFeedbackDataAdapter(
                new WeakReference<Context>(context));
        return SocialFeedbackEnum.getById(dataAdapter
                .GetProductFeedback(getId()));
    }

    public void updateSocialFeedback(SocialFeedbackEnum feedback,
            Context context) {
        ProductSocialFeedbackDataAdapter dataAdapter = new ProductSocialFeedbackDataAdapter(
                new WeakReference<Context>(context));

        // Deleting first keeps a single feedback row per product id.
        dataAdapter.DeleteFeedback(getId());
        dataAdapter.InsertProduct(getId(), feedback.getId());
    }

    public void setOnlinePrices(List<ProductOnlinePrice> onlinePrices) {
        this.onlinePrices = onlinePrices;
    }

    public List<ProductOnlinePrice> getOnlinePrices() {
        return onlinePrices;
    }

    public String getReviewsUrl() {
        return reviewsUrl;
    }

    public void setReviewsUrl(String reviewsUrl) {
        this.reviewsUrl = reviewsUrl;
    }
}
