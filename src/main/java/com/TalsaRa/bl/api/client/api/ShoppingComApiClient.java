/*
 * Queries a remote product API over Volley for single products, keyword or category searches, and
 * the child categories of a category, turning its nested JSON into Product, ProductSearchResult
 * and ProductCategory objects. Each public query first looks in the instance's SessionCache under
 * a key built from its inputs. On a hit the listener is called at once. Otherwise a request is
 * queued through the inherited performRequest, and an anonymous listener parses the reply, caches
 * any non-null result and reports it, possibly as null. Every request carries the parameters from
 * populateDefaultParams, and parseProductJson maps each product, with ProductQueryType choosing
 * the fields.
 */
package com.TalsaRa.bl.api.client.api;

import com.TalsaRa.bl.api.cache.CacheObject;
import com.TalsaRa.bl.api.cache.SessionCache;
import com.TalsaRa.bl.api.cache.key.CacheKey;
import com.TalsaRa.bl.api.cache.key.SessionCacheKeysEnum;
import com.TalsaRa.bl.api.client.volley.PrVolleyClient;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.bl.network.PRErrorListener;
import com.TalsaRa.bl.network.PrResponseListener;
import com.TalsaRa.classes.ProductOnlinePrice;
import com.TalsaRa.classes.Specification;
import com.TalsaRa.model.product.Product;
import com.TalsaRa.model.product.search.ProductSearchResult;
import com.TalsaRa.model.product.search.category.ProductCategory;
import com.android.volley.Request.Priority;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingComApiClient extends PrVolleyClient{

	/**
	 * Protected, so subclasses can call it; other callers use the shared instance from getClient.
	 * Passes the JSON path prefix to PrVolleyClient.
	 */
	protected ShoppingComApiClient() {
		super("/publisher/3.0/json/");
		
	}

//===========================CACHE START===========================
	
	private SessionCache getCache() {
		return cache;
	}

	/**
	 * Holds results from all query methods of this instance for reuse; clearCache empties it.
	 */
	private SessionCache cache = new SessionCache();
	
//===========================CACHE END===========================
	
	
//===========================Shared Client START===========================
	
	private static final ShoppingComApiClient sharedClient = new ShoppingComApiClient();
	
	public static ShoppingComApiClient getClient(){
		return sharedClient;
	}
	
//===========================Shared Client END===========================
	
//===========================GET PRODUCT START===========================
	
	private static final int PRODUCTS_CACHE_DURATION = 60 * 60 * 1000;
	
	/**
	 * Delivers one product to onResponseListener, from cache or after a GeneralSearch request;
	 * errorListener is only handed on to performRequest.
	 */
	public void getProduct(long productId, PrResponseListener<Product> onResponseListener, PRErrorListener errorListener, Object volleyClientTag, ProductQueryType queryType){
		
		try { 
			
			SessionCacheKeysEnum keyEnum = null;
			
			// The query type picks the cache namespace, so one product id is cached separately for
			// general data, prices and specifications. A null queryType throws here and is only
			// logged by the outer catch.
			switch (queryType) {
			
				case SPECIFICATIONS:
					
					keyEnum = SessionCacheKeysEnum.PRODUCT_SPECIFICATIONS;
					
					break;
					
				case ONLINE_PRICES:
					
					keyEnum = SessionCacheKeysEnum.PRODUCT_ONLINE_PRICES;
					
					break;
	
				case GENERAL_DATA:
					
					keyEnum = SessionCacheKeysEnum.PRODUCT_GENERAL_DATA;
					
					break;
	
				default:
					break;
			}
			
			// Key example: product 42 queried for ONLINE_PRICES is stored under
			// PRODUCT_ONLINE_PRICES plus "42".
			final CacheKey key = new CacheKey(keyEnum, String.valueOf(productId));
			CacheObject valueFromCache = this.getCache().getValueForKey(key, PRODUCTS_CACHE_DURATION);
			
			if(valueFromCache != null){
				
				if(onResponseListener != null){
					// On a cache hit the listener runs synchronously, before this method returns.
					onResponseListener.onResponse((Product) valueFromCache.getValue());
				}
				
			}
			else{
				
				Map<String, String> params = new HashMap<String, String>();
				
				populateDefaultParams(params);
				
				params.put("productId", String.valueOf(productId));
				
				// Only SPECIFICATIONS changes the request, asking for specs and no offers; the
				// other types send just the default parameters and productId.
				switch (queryType) {
				
					case SPECIFICATIONS:
						
						params.put("showProductSpecs", "true");
						params.put("showProductOffers", "false");
						
						break;
	
					default:
						break;
				}
				
				
				final ProductQueryType finalQueryType = queryType;
				final PrResponseListener<Product> finalOnResponseListener = onResponseListener;
				
				performRequest("GeneralSearch",
								params, 
								volleyClientTag, 
								Priority.NORMAL, 
								new PrResponseListener<JSONObject>(){

									@Override
									public void onResponse(
											JSONObject response) {
										
										Product product = null;
										
										if(response != null){
											
											try {
												
												// Walks categories.category[].items.item[].product;
												// a missing or null level skips that branch without
												// error.
												if(response.has("categories") && !response.isNull("categories")){
													
													JSONObject responseCategories = response.getJSONObject("categories");
													
													if(responseCategories.has("category") && !responseCategories.isNull("category")){
														
														JSONArray categoriesArray = responseCategories.getJSONArray("category");
														
														for(int i = 0; i < categoriesArray.length(); i++){
															
															JSONObject responseCategory = categoriesArray.getJSONObject(i);
															
															if(responseCategory.has("items") && !responseCategory.isNull("items")){
																
																JSONObject items = responseCategory.getJSONObject("items");
																
																if(items.has("item") && !items.isNull("item")){
																	
																	JSONArray itemsArray = items.getJSONArray("item");
																	
																	for (int itemIndex = 0; itemIndex < itemsArray.length(); itemIndex++) {
																		
																		if(itemsArray.optJSONObject(itemIndex) != null){
																			
																			try {
																				
																				JSONObject productJson = itemsArray.optJSONObject(itemIndex).optJSONObject("product");
																				
																				// Each parsed item replaces the previous one, so the
																				// listener gets the last product parsed in the
																				// response.
																				product = parseProductJson(productJson, finalQueryType);
																			} catch (Exception e) {
																				// A failing item is logged and the loop goes on, so
																				// product keeps the last value that parsed.
																				LogManager.error("Parsing product", e);
																			}
																		}
																	}
																}
															}
														}
													}
												}
												
											} catch (Exception e) {
												LogManager.error("Error parsing json", e);
											}
										}
										
										// Only a non-null product is cached, so a failed or empty
										// response is fetched again on the next call.
										if(product != null){
											
											CacheObject objectToCache = new CacheObject(key, product);
										
											getCache().addToCache(objectToCache);
										}
										
										// The listener is still called when nothing was parsed,
										// with null.
										if(finalOnResponseListener != null){
											finalOnResponseListener.onResponse(product);
										}
										
									}
																					
								}, 
								errorListener);
				
			}
			
			
		} catch (Exception e) {
			// Exceptions while building the request are logged, and no listener is called.
			LogManager.error("Error loading product by id", e);
		}
	}

//===========================GET PRODUCT END===========================

//===========================PRODUCT SEARCH START===========================
		
		public void searchForProducts(final String searchInput, final ProductCategory productCategory, PrResponseListener<ProductSearchResult> onResponseListener, PRErrorListener errorListener, Object volleyClientTag){
			
			try {
				
				CacheKey cacheKey;
				
				// The cache key joins the keyword and, when given, the category id: "tv" in
				// category 7 is keyed PRODUCT_SEARCH_FOR_KEYWORD, "tv", "7", apart from "tv" with
				// no category.
				if(productCategory == null){
					
					cacheKey = new CacheKey(SessionCacheKeysEnum.PRODUCT_SEARCH_FOR_KEYWORD, searchInput);
				}
				else{
					
					cacheKey = new CacheKey(SessionCacheKeysEnum.PRODUCT_SEARCH_FOR_KEYWORD, searchInput, String.valueOf(productCategory.getId()));
				}
				
				final CacheKey key = cacheKey;
				
				CacheObject valueFromCache = this.getCache().getValueForKey(key, PRODUCTS_CACHE_DURATION);
				
				if(valueFromCache != null){
					
					if(onResponseListener != null){
						
						onResponseListener.onResponse((ProductSearchResult) valueFromCache.getValue());
					}
				}
				else{
					
					Map<String, String> params = new HashMap<String, String>();
					
					populateDefaultParams(params);
					
					// A null or empty keyword is left out, so a category-only search sends only
					// categoryId.
					if(searchInput != null && searchInput.length() > 0){
					
						params.put("keyword", searchInput);
					}
					
					if(productCategory != null){
						
						params.put("categoryId", String.valueOf(productCategory.getId()));
					}
					
					// Asks the API for 100 items per search.
					params.put("numItems", "100");
					
					
					final PrResponseListener<ProductSearchResult> finalOnResponseListener = onResponseListener;
					final ProductCategory finalProductCategory = productCategory;
					
					performRequest("GeneralSearch", 
							params, 
							volleyClientTag, 
							Priority.NORMAL,
							new PrResponseListener<JSONObject>(){

									@Override
									public void onResponse(
											JSONObject response) {
										
										ProductSearchResult productSearchResult = null;
										
										if(response != null){
											
											try {
						
												if(response.has("categories") && !response.isNull("categories")){
													
													JSONObject responseCategories = response.getJSONObject("categories");
													
													if(responseCategories.has("category") && !responseCategories.isNull("category")){
														
														JSONArray categoriesArray = responseCategories.getJSONArray("category");
														
														for(int i = 0; i < categoriesArray.length(); i++){
															
															JSONObject responseCategory = categoriesArray.getJSONObject(i);
															
															if(responseCategory.has("items") && !responseCategory.isNull("items")){
																
																JSONObject items = responseCategory.getJSONObject("items");
																
																if(items.has("item") && !items.isNull("item")){
																	
																	JSONArray itemsArray = items.getJSONArray("item");
																	
																	for (int itemIndex = 0; itemIndex < itemsArray.length(); itemIndex++) {
																		
																		if(itemsArray.optJSONObject(itemIndex) != null){
																			
																			try {
																				
																				JSONObject productJson = itemsArray.optJSONObject(itemIndex).optJSONObject("product");
																				
																				if(productJson != null){
																					
																					// Search results always use the GENERAL_DATA
																					// mapping, so they carry no prices or
																					// specifications.
																					Product tempProduct = parseProductJson(productJson,  ProductQueryType.GENERAL_DATA);
																					
																					// The result is created on the first parsed product,
																					// so a response with no products gives null, which
																					// is neither cached nor turned into an empty result.
																					if(productSearchResult == null){
																						
																						productSearchResult = new ProductSearchResult();
																						
																						// When the search has a category, the result's
																						// category set holds just that category.
																						if(finalProductCategory != null){
																							
																							Set<ProductCategory> productCategories = new HashSet<ProductCategory>();
																							
																							productCategories.add(finalProductCategory);
																							productSearchResult.setCategories(productCategories);
																							
																						}
																						
																					}
																					
																					// Products are added in response order; an item
																					// whose parsing throws is logged and skipped.
																					productSearchResult.addProductToResult(tempProduct);
																				}
																				
																			} catch (Exception e) {
																				LogManager.error("Parsing product", e);
																			}
																		}
																	}
																}
															}
														}
													}
												}
											} catch (Exception e) {
												LogManager.error("Error parsing json", e);
											}
										}
										
										if(productSearchResult != null){
											
											CacheKey tempCacheKey;
											
											// Rebuilt from the same inputs and in the same way as
											// the lookup key above, so the stored entry lines up
											// with later lookups.
											if(finalProductCategory == null){
												
												tempCacheKey = new CacheKey(SessionCacheKeysEnum.PRODUCT_SEARCH_FOR_KEYWORD, searchInput);
											}
											else{
												
												tempCacheKey = new CacheKey(SessionCacheKeysEnum.PRODUCT_SEARCH_FOR_KEYWORD, searchInput, String.valueOf(finalProductCategory.getId()));
											}
											
											CacheObject objectToCache = new CacheObject(tempCacheKey, productSearchResult);
										
											getCache().addToCache(objectToCache);
										}
										
										// Called with null when no product was parsed.
										if(finalOnResponseListener != null){
											finalOnResponseListener.onResponse(productSearchResult);
										}
										
									}
																					
								}, 
								errorListener);
				}
			}
			catch (Exception e) {
				
				// Errors while building the request are logged, and no listener is called.
				LogManager.error("Error searching product by keywords", e);
			}

		}
	
//===========================PRODUCT SEARCH END===========================
	

//===========================GET PRODUCT CATEGORIES START===========================
	
	public void getProductCategories(long categoryId, PrResponseListener<List<ProductCategory>> onResponseListener, PRErrorListener errorListener, Object volleyClientTag){
		
		try {
			
			// Each parent category id has its own cached list of children.
			final CacheKey cacheKey = new CacheKey(SessionCacheKeysEnum.PRODUCT_CATEGORIES, String.valueOf(categoryId));
			CacheObject valueFromCache = this.getCache().getValueForKey(cacheKey, PRODUCTS_CACHE_DURATION);
			
			if(valueFromCache != null){
				
				if(onResponseListener != null){
					
					onResponseListener.onResponse((List<ProductCategory>) valueFromCache.getValue());
				}
			}
			else{
				
				Map<String, String> params = new HashMap<String, String>();
				
				populateDefaultParams(params);
				
				params.put("categoryId", String.valueOf(categoryId));
				
				
				final PrResponseListener<List<ProductCategory>> finalOnResponseListener = onResponseListener;
				final long finalCategoryId = categoryId;
				
				performRequest("CategoryTree", 
								params, 
								volleyClientTag, 
								Priority.NORMAL,
								new PrResponseListener<JSONObject>(){

									@Override
									public void onResponse(
											JSONObject response) {
						
										List<ProductCategory> productCategories = null;
										
										if(response != null){
											
											try {
						
												// Children are read from
												// category.categories.category; if either outer
												// object is missing, the list stays null.
												if(response.optJSONObject("category") != null && response.optJSONObject("category").optJSONObject("categories") != null){
													
													JSONObject categories = response.optJSONObject("category").optJSONObject("categories");
													
													// getJSONArray throws when the inner array is
													// missing; the catch logs it, and productCategories
													// stays null because the list is only created after
													// this line.
													JSONArray categoriesArray = categories.getJSONArray("category");
													
													productCategories = new ArrayList<ProductCategory>();
													
													ProductCategory productCategory;
													
													for(int i = 0; i < categoriesArray.length(); i++){
														
														JSONObject categoryObject = categoriesArray.getJSONObject(i);
														
														productCategory = new ProductCategory();
														
														// Every child records the requested id as its
														// parent.
														productCategory.setParentId(finalCategoryId);
														productCategory.setId(categoryObject.optLong("id"));
														productCategory.setName(categoryObject.optString("name"));
														
														// A contentType of "categories" marks a child with
														// subcategories; any other value leaves hasChildren
														// unset.
														if("categories".equals(categoryObject.optString("contentType"))){
															
															productCategory.setHasChildren(true);
														}
														
														productCategories.add(productCategory);
														
													}
												}
												
												
												
											} catch (Exception e) {
												LogManager.error("Error parsing json", e);
											}
										}
										
										// A present but empty array gives an empty list, which is
										// cached; a parse failure caches nothing.
										if(productCategories != null){
											
											CacheObject objectToCache = new CacheObject(cacheKey, productCategories);
										
											getCache().addToCache(objectToCache);
										}
										
										// Receives null when the response had no readable category
										// list.
										if(finalOnResponseListener != null){
											finalOnResponseListener.onResponse(productCategories);
										}
										
									}
																					
								}, 
								errorListener);
			}
		}
		catch (Exception e) {
			
			LogManager.error("Error loading categories", e);
		}
	}
	
//===========================GET PRODUCT CATEGORIES END===========================
	
	public void clearCache(){
		
		// Empties this instance's cache, so later queries go to the network again.
		getCache().clearCache();
	}
	
//===========================UTILITY METHODS START===========================
	
	private void populateDefaultParams( Map<String, String> params){
		
		// Added to every request before the query-specific parameters.
		params.put("apiKey", "YOUR_API_KEY");
		params.put("trackingId", "YOUR_TRACKING_ID");
		
	}
	
	/**
	 * Builds a Product from one product JSON object, reading only the fields for queryType. The
	 * three checks below exclude each other, so at most one branch runs, and a null queryType
	 * returns an empty Product. A null product throws NullPointerException from the first opt call
	 * in the chosen branch.
	 */
	private Product parseProductJson(JSONObject product, ProductQueryType queryType ) throws JSONException{
		
		Product result = new Product();
		
		if(ProductQueryType.GENERAL_DATA.equals(queryType)){
			
			result.setId(product.optLong("id"));
			result.setName(product.optString("name"));
			result.setDescription(product.optString("fullDescription"));
			
			//take the last image of the list
			if(product.optJSONObject("images") != null){
				
				// Uses the last entry of images.image for the image URL; an absent or empty array
				// leaves it unset.
				JSONArray imagesArray = product.optJSONObject("images").optJSONArray("image");
				
				if(imagesArray != null && imagesArray.length() > 0){
					
					JSONObject biggestImage = imagesArray.getJSONObject(imagesArray.length() - 1);
					
					if(biggestImage != null){
						
						result.setImageURL(biggestImage.optString("sourceURL"));
					}
				}
			}
			
			//set avg price
			try {
				
				if(product.optJSONObject("minPrice") != null){
					
					// The price is minPrice.value parsed as a float, so "19.99" gives 19.99f. A
					// missing or non-numeric value throws, is logged, and avgPrice stays unset.
					result.setAvgPrice(Float.valueOf(product.optJSONObject("minPrice").optString("value")));
				}
			}
			catch (Exception e) {
				LogManager.error("Parsing avg price", e);
			}
			
			//set reviews url
			
			try {
				
				if(product.optJSONObject("rating") != null){
					
					result.setReviewsUrl(product.optJSONObject("rating").optString("reviewURL"));
				}
			} catch (Exception e) {
				LogManager.error("Parsing reviews url", e);
			}
		}
		
		if(ProductQueryType.SPECIFICATIONS.equals(queryType)){
			
			//parse specifications
			try {
				
				if(product.optJSONObject("specifications") != null){
					
					JSONArray specificationGroups = product.optJSONObject("specifications").optJSONArray("featureGroup");
					
					if(specificationGroups != null && specificationGroups.length() > 0){
						
						List<Specification> specifications = new ArrayList<Specification>();
						
						//loop through specification groups
						for(int groupIndex = 0; groupIndex < specificationGroups.length(); groupIndex++){
							
							// A null group entry throws here, which ends the whole specification
							// parse in the catch below and drops what was collected.
							if(specificationGroups.optJSONObject(groupIndex).optJSONArray("feature") != null){
								
								//loop through group's features
								JSONArray groupFeatures = specificationGroups.optJSONObject(groupIndex).optJSONArray("feature");
								
								for(int featureIndex = 0; featureIndex < groupFeatures.length(); featureIndex++){
									
									JSONObject featureJson = groupFeatures.optJSONObject(featureIndex);
									
									if(featureJson != null){
										
										//loop through values
										JSONArray featureValues = featureJson.optJSONArray("value");
										
										if(featureValues != null){
											
											// Flattens to one entry per value, repeating the
											// feature name: feature Color with values Red and Blue
											// gives two specifications, Color/Red and Color/Blue.
											for(int valueIndex = 0; valueIndex < featureValues.length(); valueIndex++){
												
												Specification specification = new Specification();
												
												specification.setName(featureJson.optString("name"));
												specification.setContent(featureValues.optString(valueIndex));
												
												specifications.add(specification);
											}
										}
									}
								}
							}
						}
						
						//if the specifications were successfully parsed then add them to the product
						if(!specifications.isEmpty()){
							
							// Only reached with at least one value, so a product without values
							// keeps specifications unset.
							result.setSpecifications(specifications);
						}
					}
				}
			}
			catch (Exception e) {
				LogManager.error("Parsing specifications", e);
			}
		}
		
		if(ProductQueryType.ONLINE_PRICES.equals(queryType)){
			
			//parse online prices
			try {
				
				// Offers come from offers.offer, and each non-null entry becomes one
				// ProductOnlinePrice.
				if(product.has("offers") && !product.isNull("offers")){
					
					JSONObject offers = product.getJSONObject("offers");
					
					JSONArray onlinePricesFromJson = offers.optJSONArray("offer"); 
					
					if(onlinePricesFromJson != null && onlinePricesFromJson.length() > 0){
						
						List<ProductOnlinePrice> onlinePrices = new ArrayList<ProductOnlinePrice>();
						
						for(int priceIndex = 0; priceIndex < onlinePricesFromJson.length(); priceIndex++){
							
							JSONObject tempPrice = onlinePricesFromJson.optJSONObject(priceIndex);
							
							if(tempPrice != null){
								
								ProductOnlinePrice productOnlinePrice = new ProductOnlinePrice();
								
								productOnlinePrice.setProductName(tempPrice.optString("name"));
								// Price protection and open-browser are fixed at 0 and false for
								// every offer read here.
								productOnlinePrice.setHasPriceProtection(0);
								productOnlinePrice.setOpenBrowser(false);
								productOnlinePrice.setUrl(tempPrice.optString("offerURL"));
								
								//price
								if(tempPrice.optJSONObject("basePrice") != null){
									
									// A non-numeric basePrice.value throws out of the loop, so the
									// catch below drops every offer of this product, not just this
									// one.
									productOnlinePrice.setPrice(Double.valueOf(tempPrice.optJSONObject("basePrice").optString("value")));
								}
								
								//last image of the list
								if(tempPrice.optJSONObject("imageList") != null){
									
									JSONArray images = tempPrice.optJSONObject("imageList").optJSONArray("image");
									
									if(images != null && images.length() > 0){
										
										// As with the product image, the offer image is the last
										// entry of imageList.image.
										JSONObject biggestImage = images.getJSONObject(images.length() - 1);
										
										if(biggestImage != null){
											
											productOnlinePrice.setImageUrl(biggestImage.optString("sourceURL"));
										}
									}
								}
								
								//vendor
								if(tempPrice.optJSONObject("store") != null){
									
									productOnlinePrice.setVendor(tempPrice.optJSONObject("store").optString("name"));
								}
								
								onlinePrices.add(productOnlinePrice);
							}
						}
						
						if(!onlinePrices.isEmpty()){
							
							result.setOnlinePrices(onlinePrices);
						}
					}
				}
			}
			catch (Exception e) {
				LogManager.error("Parsing online prices", e);
			}
		}
		
		return result;
	}
	
//===========================UTILITY METHODS END===========================
	
//===========================INNER CLASSES START===========================
	public enum ProductQueryType{
		
		/**
		 * Each value picks the cache namespace in getProduct and the branch parseProductJson runs;
		 * searches always use GENERAL_DATA.
		 */
		GENERAL_DATA, ONLINE_PRICES, SPECIFICATIONS;
	}
	
//===========================INNER CLASSES END===========================
}
