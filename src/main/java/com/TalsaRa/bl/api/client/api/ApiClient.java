/*
 * Sends the app's backend calls through one shared instance. Each method fills a string parameter
 * map and hands it to an inherited helper: performRequest for one object, performCollectionRequest
 * for lists, or performUpdateRequest for writes that report nothing back to the caller. Most
 * methods read the consumer ID and password from User.currentUser(), so a current user has to be
 * set before they run. Every request method wraps its work in a catch that only logs, so a failure
 * while building or queueing never reaches the error listener. Two list calls wrap the caller's
 * listener to filter or sort results first.
 */
package com.TalsaRa.bl.api.client.api;

import com.TalsaRa.bl.api.ApiServices;
import com.TalsaRa.bl.api.client.volley.PrVolleyClient;
import com.TalsaRa.bl.conf.EnvConfig;
import com.TalsaRa.bl.conf.market.MarketEnum;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.bl.network.PRErrorListener;
import com.TalsaRa.bl.network.PrResponseListener;
import com.TalsaRa.classes.Aspect;
import com.TalsaRa.classes.ProductLocalPrice;
import com.TalsaRa.classes.ProductOnlinePrice;
import com.TalsaRa.classes.Specification;
import com.TalsaRa.classes.TACampaign;
import com.TalsaRa.model.product.Product;
import com.TalsaRa.model.product.ProductReview;
import com.TalsaRa.model.product.recommendation.ProductRecommendationReason;
import com.TalsaRa.model.product.search.ProductSearchResult;
import com.TalsaRa.model.settings.ShoppingPreference;
import com.TalsaRa.model.user.User;
import com.TalsaRa.util.GeneralUtils;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiClient extends PrVolleyClient {
    /**
     * Created eagerly when the class loads; the private constructor passes API_SERVICE to the
     * parent client.
     */
    private static ApiClient client = new ApiClient();

    /**
     * Returns the single instance; callers share it, and the class holds no other state, so each
     * call depends only on its arguments and the current user.
     */
    public static ApiClient getClient() {
        return client;
    }

    private ApiClient() {
        super(ApiServices.API_SERVICE);
    }

    /**
     * Registers or identifies the consumer from device details, so it reads no stored credentials.
     * It goes out at IMMEDIATE priority with a null token.
     */
    public void identifyUser(String locale, String phone, String versionName, String deviceId,
                             PrResponseListener<User> onResponseListener, PRErrorListener errorListener) {
        try {

            // Keys here are lowercase, unlike the capitalized keys most other calls send.
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("locale", locale);
            parameters.put("phone", phone);
            parameters.put("version", versionName);
            // The partner ID is read from EnvConfig.MARKET_TYPE, so each configured market reports
            // its own partner.
            parameters.put("partnerID", String.valueOf(EnvConfig.MARKET_TYPE.getPartnerId()));
            parameters.put("deviceid", deviceId);
            performRequest(ApiServices.CREATE_CONSUMER, parameters, User.class, null, Request.Priority.IMMEDIATE,
                    onResponseListener,
                    errorListener);
        } catch (Exception e) {
            LogManager.error("identifyUser", e);
        }
    }

    /**
     * Fetches a known consumer by its ID and password under the UniqueID and Password keys, with a
     * null token.
     */
    public void getUser(long userId, String password, PrResponseListener<User> onResponseListener,
                        final PRErrorListener errorListener) {
        try {

            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put(ApiServices.CREATE_CONSUMER_UNIQUE_ID, String.valueOf(userId));
            parameters.put(ApiServices.CREATE_CONSUMER_PASSWORD, password);

            performRequest(ApiServices.GET_USER_DETAILS, parameters, User.class, (Object) null, onResponseListener,
                    errorListener);
        } catch (Exception e) {
            LogManager.error("getUser", e);
        }
    }

    /**
     * Only criteria that are present are sent: a null or empty keyword is left out, and brand and
     * category IDs are joined with semicolons. Brands {4, 9} become "4;9" in the set's iteration
     * order.
     */
    public void searchForProducts(String keyword, Set<Long> categoryIds, Set<Long> brands,
                                  PrResponseListener<ProductSearchResult> onResponseListener,
                                  PRErrorListener errorListener, Object token) {
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            // If building any value throws, including the current-user lookup, the catch below
            // logs it and neither listener is called.
            parameters.put("consumerID", String.valueOf(User.currentUser().getConsumerID()));
            parameters.put("Password", User.currentUser().getPassword());
            if (keyword != null && keyword.length() > 0) {
                parameters.put("keyword", keyword);
            }
            if (!GeneralUtils.isEmpty(brands)) {
                String brandIds = GeneralUtils.concat(brands, ";");
                parameters.put("Brands", brandIds);
            }
            if (!GeneralUtils.isEmpty(categoryIds)) {
                String categories = GeneralUtils.concat(categoryIds, ";");
                parameters.put("Categories", categories);
            }
            performRequest(ApiServices.SEARCH_PRODUCT, parameters, ProductSearchResult.class, token,
                    onResponseListener,
                    errorListener);
        } catch (Exception e) {

            LogManager.error("Error searching product by keywords", e);
        }
    }

    public void getProduct(long productId, PrResponseListener<Product> onResponseListener,
                           PRErrorListener errorListener, Object token) {
        try {

            Map<String, String> parameters = new HashMap<String, String>();
            // This call uses the PRID key, while reviews, recommendations and online prices send
            // the same product ID as ProductID; each key must match its endpoint.
            parameters.put("ConsumerID", String.valueOf(User.currentUser().getConsumerID()));
            parameters.put("Password", User.currentUser().getPassword());
            parameters.put("PRID", String.valueOf(productId));

            performRequest(ApiServices.GET_PRODUCT, parameters, Product.class, token, onResponseListener,
                    errorListener);
        } catch (Exception e) {
            LogManager.error("Error getting product", e);
        }

    }

    /**
     * Fire-and-forget write: no listener is taken, so the caller can't learn whether the review
     * was stored. A rating of 4 is sent as "4.0" because String.valueOf formats a double.
     */
    public void addProductReview(long productId, String title, String text, double rating) {
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("ConsumerID", String.valueOf(User.currentUser().getConsumerID()));
            parameters.put("Password", User.currentUser().getPassword());
            parameters.put("ProductID", String.valueOf(productId));
            parameters.put("Title", title);
            parameters.put("Content", text);
            parameters.put("Rate", String.valueOf(rating));
            performUpdateRequest(ApiServices.PRODUCT_ADD_REVIEW, parameters);
        } catch (Exception e) {
            LogManager.error("Error adding review for product " + productId, e);
        }
    }

    /**
     * Sends the feeling as a plain integer string under SocialFeedback.
     */
    public void updateSocialFeelingForProduct(long productId, int socialFeeling) {
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("ConsumerID", String.valueOf(User.currentUser().getConsumerID()));
            parameters.put("Password", User.currentUser().getPassword());
            parameters.put("PRID", String.valueOf(productId));
            parameters.put("SocialFeedback", String.valueOf(socialFeeling));
            performUpdateRequest(ApiServices.UPDATE_PRODUCT_SOCIAL_FEEDBACK, parameters);
        } catch (Exception e) {
            LogManager.error("Error updating social feeling for product " + productId, e);
        }
    }

    /**
     * The feedbackId argument goes out under the Rate key, alongside the free-text report.
     */
    public void addUserFeedback(String reportString, int feedbackId) {
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("ConsumerID", String.valueOf(User.currentUser().getConsumerID()));
            parameters.put("Password", User.currentUser().getPassword());
            parameters.put("Feedback", reportString);
            parameters.put("Rate", String.valueOf(feedbackId));
            performUpdateRequest(ApiServices.ADD_CONSUMER_FEEDBACK, parameters);
        } catch (Exception e) {
            LogManager.error("Error adding user feedback", e);
        }
    }

    /**
     * Active is sent as "true" or "false" from Boolean formatting, so the same call turns the
     * reminder on or off.
     */
    public void setProductPriceReminder(long productId, boolean on) {
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("ConsumerID", String.valueOf(User.currentUser().getConsumerID()));
            parameters.put("Password", User.currentUser().getPassword());
            parameters.put("PRID", String.valueOf(productId));
            parameters.put("Active", String.valueOf(on));
            performUpdateRequest(ApiServices.PRODUCT_PRICE_REMINDER, parameters);
        } catch (Exception e) {
            LogManager.error("Error setting price reminder for product " + productId, e);
        }
    }

    /**
     * Pushes the current user's country, currency, avatar and nickname using the CREATE_CONSUMER_*
     * key names. The local User must already hold the new values before this is called.
     */
    public void updateConsumerDetails() {
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put(ApiServices.CREATE_CONSUMER_UNIQUE_ID, String.valueOf(User.currentUser().getConsumerID()));
            parameters.put(ApiServices.CREATE_CONSUMER_PASSWORD, User.currentUser().getPassword());
            parameters.put(ApiServices.CREATE_CONSUMER_COUNTRY_ID, String.valueOf(User.currentUser().getShippingCountryID()));
            parameters.put(ApiServices.CREATE_CONSUMER_CURRENCY_ID, String.valueOf(User.currentUser().getCurrencyID()));
            parameters.put(ApiServices.CREATE_CONSUMER_IMAGE_ID, String.valueOf(User.currentUser().getAvatarId()));
            // Nickname uses a literal key because ApiServices has no constant for it.
            parameters.put("Nickname", User.currentUser().getNickName());
            performUpdateRequest(ApiServices.UPDATE_USER_SETTINGS, parameters);
        } catch (Exception e) {
            LogManager.error("Error updating consumer details", e);
        }
    }

    /**
     * The ids string is sent exactly as given, so any joining or format is up to the caller.
     */
    public void updateConsumerShoppingPreferences(String ids){
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            // Uses the literal keys UniqueID and Password, the same strings as the
            // CREATE_CONSUMER_* constants.
            parameters.put("UniqueID", String.valueOf(User.currentUser().getConsumerID()));
            parameters.put("Password", User.currentUser().getPassword());
            parameters.put("Preferences", ids);
            performUpdateRequest(ApiServices.SETTINGS_UPDATE_USER_SHOPPING_PROFILE, parameters);
        } catch (Exception e) {
            LogManager.error("Error updating shopping preferences", e);
        }
    }

    /**
     * Reports a visit to a store's product page, sending the product, the store and the link
     * followed.
     */
    public void notifyProductClick(long productId, long shopId, String productLink) {
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("ConsumerID", String.valueOf(User.currentUser().getConsumerID()));
            parameters.put("Password", User.currentUser().getPassword());
            parameters.put("PRID", String.valueOf(productId));
            parameters.put("StoreID", String.valueOf(shopId));
            parameters.put("ProductURL", productLink);
            performUpdateRequest(ApiServices.PRODUCT_VISIT, parameters);
        } catch (Exception e) {
            LogManager.error("Error notifying click on product " + productId, e);
        }
    }

    /**
     * Uses UniqueID rather than ConsumerID as the ID key, like the settings calls, and passes a
     * null token.
     */
    public void getTargetableActionsForProduct(long productId, PrResponseListener<TACampaign> onResponseListener,
                                               PRErrorListener errorListener) {

        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("UniqueID", String.valueOf(User.currentUser().getConsumerID()));
            parameters.put("Password", User.currentUser().getPassword());
            parameters.put("PRID", String.valueOf(productId));
            performRequest(ApiServices.PRODUCT_TARGETABLE_ACTIONS, parameters, TACampaign.class, (Object) null,
                    onResponseListener,
                    errorListener);
        } catch (Exception e) {
            LogManager.error("Error getTargetableActionsForProduct for product " + productId, e);
        }
    }

    /**
     * Sends only the product ID, with no credentials, and parses the response as a list of
     * ProductReview.
     */
    public void getProductReviews(long productId, PrResponseListener<List<ProductReview>> onResponseListener,
                                  PRErrorListener errorListener, Object token) {
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("ProductID", String.valueOf(productId));
            performCollectionRequest(ApiServices.PRODUCT_REVIEWS, parameters, token, ProductReview.class,
                    onResponseListener,
                    errorListener);
        } catch (Exception e) {
            LogManager.error("Error getting reviews for product " + productId, e);
        }
    }

    /**
     * Specifications need credentials under UniqueID, while aspects below need only PRID.
     */
    public void getProductSpecification(long productId, PrResponseListener<List<Specification>> onResponseListener,
                                        PRErrorListener errorListener, Object token) {
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("UniqueID", String.valueOf(User.currentUser().getConsumerID()));
            parameters.put("Password", User.currentUser().getPassword());
            parameters.put("ProductID", String.valueOf(productId));
            performCollectionRequest(ApiServices.PRODUCT_SPECIFICATION, parameters, token, Specification.class,
                    onResponseListener,
                    errorListener);
        } catch (Exception e) {
            LogManager.error("Error getting GetSpecifications for product " + productId, e);
        }
    }

    public void getProductAspects(long productId, PrResponseListener<List<Aspect>> onResponseListener,
                                  PRErrorListener errorListener, Object token) {
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            // Aspects are fetched by product ID alone, without credentials.
            parameters.put("PRID", String.valueOf(productId));
            performCollectionRequest(ApiServices.PRODUCT_ASPECTS, parameters, token, Aspect.class, onResponseListener,
                    errorListener);
        } catch (Exception e) {
            LogManager.error("Error getting product aspects for product " + productId, e);
        }
    }

    public void getShoppingPreferences(PrResponseListener<List<ShoppingPreference>> onResponseListener,
                                       PRErrorListener errorListener, Object token) {
        try {
            // Takes no parameters, so a null map is passed in place of one.
            performCollectionRequest(ApiServices.SETTINGS_GET_USER_SHOPPING_PROFILE, null, token, ShoppingPreference.class,
                    onResponseListener,
                    errorListener);
        } catch (Exception e) {
            LogManager.error("Error getting GetAllPreferencesType", e);
        }
    }

    /**
     * Wraps the caller's listener so entries with a null or empty reason type are dropped first:
     * types "brand", "" and null leave only the first. A list that GeneralUtils.isEmpty reports
     * empty is passed on as received, and with a null caller listener the result is discarded.
     */
    public void getProductRecommendations(long productId,
                                          final PrResponseListener<List<ProductRecommendationReason>> onResponseListener,
                                          final PRErrorListener errorListener, Object token) {
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("ProductID", String.valueOf(productId));
            parameters.put("ConsumerID", String.valueOf(User.currentUser().getConsumerID()));
            parameters.put("Password", User.currentUser().getPassword());
            performCollectionRequest(ApiServices.PRODUCT_RECOMMENDATIONS, parameters, token, ProductRecommendationReason.class,
                    new PrResponseListener<List<ProductRecommendationReason>>() {
                        @Override
                        public void onResponse(List<ProductRecommendationReason> recommendations) {
                            if (!GeneralUtils.isEmpty(recommendations)) {
                                List<ProductRecommendationReason> validRecommendations = new ArrayList<ProductRecommendationReason>();
                                for (ProductRecommendationReason recommendationReason : recommendations) {
                                    if (recommendationReason.getReasonType() != null && recommendationReason.getReasonType().length() > 0) {
                                        validRecommendations.add(recommendationReason);
                                    }
                                }
                                // Replaces the reference rather than removing in place, so the
                                // list the client produced is not modified.
                                recommendations = validRecommendations;
                            }
                            if (onResponseListener != null) {
                                onResponseListener.onResponse(recommendations);
                            }
                        }
                    },
                    errorListener);
        } catch (Exception e) {
            LogManager.error("Error getting RecommendationReason for product " + productId, e);
        }
    }

    /**
     * Overload for when no location is known: it calls the WithoutCords endpoint and, unlike most
     * calls, sends the consumer ID without a password.
     */
    public void getProductLocalPrices(long productId, PrResponseListener<List<ProductLocalPrice>> onResponseListener,
                                      PRErrorListener errorListener, Object token) {
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("PRID", String.valueOf(productId));
            parameters.put("ConsumerID", String.valueOf(User.currentUser().getConsumerID()));
            // fetchnearbystores is "true" in both overloads.
            parameters.put("fetchnearbystores", "true");
            performCollectionRequest(ApiServices.PRODUCT_LOCAL_PRICES_NO_CORDINATES, parameters, token,
                    ProductLocalPrice.class,
                    onResponseListener,
                    errorListener);
        } catch (Exception e) {
            LogManager.error("Error get product local prices without cordinates for product " + productId, e);
        }
    }

    /**
     * Same request plus Longitude and Latitude, sent to GetLocalStores; the argument order is
     * longitude first.
     */
    public void getProductLocalPrices(long productId, double longitude, double latitude,
                                      PrResponseListener<List<ProductLocalPrice>> onResponseListener,
                                      PRErrorListener errorListener, Object token) {
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("PRID", String.valueOf(productId));
            parameters.put("ConsumerID", String.valueOf(User.currentUser().getConsumerID()));
            parameters.put("fetchnearbystores", "true");
            parameters.put("Longitude", String.valueOf(longitude));
            parameters.put("Latitude", String.valueOf(latitude));
            performCollectionRequest(ApiServices.PRODUCT_LOCAL_PRICES_WITH_CORDS, parameters, token,
                    ProductLocalPrice.class,
                    onResponseListener,
                    errorListener);
        } catch (Exception e) {
            LogManager.error("Error getProductLocalPrices with coordinates for product " + productId, e);
        }
    }

    /**
     * Wraps the caller's listener: for MarketEnum.AMAZON it drops prices whose URL contains
     * "amazon" in any case and logs how many were dropped. It then sorts what remains by
     * ProductOnlinePrice's natural order. With five prices of which two match, three are delivered
     * and the log reads "Filter 2 prices...". With no caller listener, nothing is filtered or
     * sorted.
     */
    public void getOnlineProductPrices(long productId, final PrResponseListener<List<ProductOnlinePrice>> onResponseListener,
                                       PRErrorListener errorListener, Object token) {
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            // Country and currency come from the current user; no ID or password is sent with this
            // call.
            parameters.put("ProductID", String.valueOf(productId));
            parameters.put("CountryID", String.valueOf(User.currentUser().getShippingCountryID()));
            parameters.put("currencyID", String.valueOf(User.currentUser().getCurrencyID()));
            performCollectionRequest(ApiServices.PRODUCT_ONLINE_PRICES, parameters, token, ProductOnlinePrice.class,
                    new PrResponseListener<List<ProductOnlinePrice>>() {
                        @Override
                        public void onResponse(List<ProductOnlinePrice> onlineProductPrices) {
                            if (onResponseListener != null) {
                                // Filtering applies only for this market type; other markets get
                                // every price, still sorted.
                                if (EnvConfig.MARKET_TYPE.equals(MarketEnum.AMAZON)) {
                                    List<ProductOnlinePrice> filteredProductOnlinePrices = new ArrayList<ProductOnlinePrice>();
                                    // The count feeds only the debug log below.
                                    int amazonCounter = 0;
                                    for (ProductOnlinePrice productOnlinePrice : onlineProductPrices) {
                                        // The match is a case-insensitive substring test on the
                                        // whole URL, so any link containing the word is removed.
                                        if(!productOnlinePrice.getUrl().toLowerCase().contains("amazon")){
                                            filteredProductOnlinePrices.add(productOnlinePrice);
                                        }else{
                                            LogManager.debug(productOnlinePrice.getUrl());
                                            amazonCounter++;
                                        }
                                    }
                                    // Logged even when no prices were removed.
                                    LogManager.debug(String.format("Filter %s prices due to amazon restirction", amazonCounter));
                                    onlineProductPrices = filteredProductOnlinePrices;
                                }
                                // Sorts in place, so when no filtering replaced it, the list the
                                // client delivered is itself reordered.
                                Collections.sort(onlineProductPrices);
                                onResponseListener.onResponse(onlineProductPrices);
                            }
                        }
                    },
                    errorListener);
        } catch (Exception e) {
            LogManager.error("Error product online prices for product " + productId, e);
        }
    }

    /**
     * The page number goes out as Offset, and this call is queued at IMMEDIATE priority through
     * the helper overload that takes a priority.
     */
    public void getPopularProducts(int page, PrResponseListener<List<Product>> onResponseListener,
                                   PRErrorListener errorListener, Object token) {
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("UniqueID", String.valueOf(User.currentUser().getConsumerID()));
            parameters.put("Password", User.currentUser().getPassword());
            parameters.put("Offset", String.valueOf(page));
            performCollectionRequest(ApiServices.POPULAR_PRODUCTS, parameters, token, Product.class,
                    onResponseListener,
                    errorListener, Request.Priority.IMMEDIATE);
        } catch (Exception e) {
            LogManager.error("Error getting popular products ", e);
        }
    }
}
