/*
 * Holds the backend path segments and request parameter names that ApiClient combines into calls.
 */
package com.TalsaRa.bl.api;

public interface ApiServices {

	// services name convention
	public static final String API_SERVICE = "/ApplicationService.svc/json/";
	/**
	 * Logging calls go through this separate service path rather than API_SERVICE, which ApiClient
	 * hands to its parent client.
	 */
	public static final String LOG_API_SERVICE = "/LogService.svc/";
	
	/**
	 * Method names below end with a slash and are passed by ApiClient to its inherited perform
	 * helpers as the endpoint to call.
	 */
	public static final String CREATE_CONSUMER = "CreateConsumer/";

	/**
	 * These keys are used by getUser and updateConsumerDetails; the CreateConsumer call itself
	 * sends its own lowercase keys such as locale and phone.
	 */
	public static final String CREATE_CONSUMER_UNIQUE_ID = "UniqueID";
	public static final String CREATE_CONSUMER_PASSWORD = "Password";
	public static final String CREATE_CONSUMER_COUNTRY_ID = "ShippingCountryID";
	public static final String CREATE_CONSUMER_CURRENCY_ID = "CurrencyID";
	public static final String CREATE_CONSUMER_IMAGE_ID = "ImageID"; 

	public static final String GET_USER_DETAILS = "GetConsumerByUniqueID/";
	public static final String GET_PRODUCT_CATEGORIES = "GetCategoryTree/";
	public static final String SERVICE_AVAILABILITY_CHECK = "IsServerAvailableStructured/";
	public static final String LOG_SERVER_EVENT = "LogEvent/";
	public static final String LOG_SERVER_EVENT_PARAM_NAME = "Params";
	public static final String SERVER_STATE_PARAM = "IsServerUP";
	public static final String PRODUCT_VISIT = "AddConsumerProductStoreVisit/";
	public static final String PRODUCT_ADD_REVIEW = "SubmitReview/";
	public static final String UPDATE_PRODUCT_SOCIAL_FEEDBACK = "AddSocialProductFeedback/";
	public static final String ADD_CONSUMER_FEEDBACK = "AddConsumerFeedback/";
	public static final String SEARCH_PRODUCT = "SearchProductsByKeywordWithFilters/";
	public static final String PRODUCT_TARGETABLE_ACTIONS = "GetProductTA/";
	public static final String GET_PRODUCT = "GetProduct/";
	public static final String PRODUCT_ASPECTS = "GetAspectsByProduct/";
	public static final String PRODUCT_SPECIFICATION = "GetSpecificationByProduct/";

	/**
	 * UpdateUserPreferences sets shopping preferences, unlike UpdateConsumerPref below, which
	 * carries country, currency, avatar and nickname.
	 */
	public static final String SETTINGS_UPDATE_USER_SHOPPING_PROFILE = "UpdateUserPreferences/";
	public static final String SETTINGS_GET_USER_SHOPPING_PROFILE = "GetAllPreferenceTypes/";

	public static final String PRODUCT_REVIEWS = "GetReviewsByProduct/";
	/**
	 * ApiClient picks GetLocalStores when a longitude and latitude are given and the WithoutCords
	 * variant otherwise.
	 */
	public static final String PRODUCT_LOCAL_PRICES_WITH_CORDS = "GetLocalStores/";
	public static final String PRODUCT_LOCAL_PRICES_NO_CORDINATES = "GetLocalStoresWithoutCords/";
	public static final String PRODUCT_ONLINE_PRICES = "GetPricesByProduct/";
	public static final String PRODUCT_PRICE_REMINDER = "AddPriceReminder/";
	public static final String PRODUCT_RECOMMENDATIONS = "GetRecommendationByProductByConsumer/";
	/**
	 * Paged: ApiClient sends the page number as Offset.
	 */
	public static final String POPULAR_PRODUCTS = "GetPopularProductsByPage/";

	public static final String UPDATE_USER_SETTINGS = "UpdateConsumerPref/";

}
