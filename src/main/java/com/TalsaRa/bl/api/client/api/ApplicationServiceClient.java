/*
 * Fetches the product category tree for the current user from the application service with a
 * synchronous performRequest call, and keeps the parsed list in this instance's SessionCache so
 * repeat calls skip the network. The one shared instance from client() owns that cache, and
 * clearCache() empties it. After parsing, each displayable category is flagged as having children
 * when another displayable category names it as parent.
 */
package com.TalsaRa.bl.api.client.api;

import com.TalsaRa.bl.api.cache.CacheObject;
import com.TalsaRa.bl.api.cache.SessionCache;
import com.TalsaRa.bl.api.cache.key.CacheKey;
import com.TalsaRa.bl.api.cache.key.SessionCacheKeysEnum;
import com.TalsaRa.bl.api.client.http.PRHttpClient;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.model.product.search.category.ProductCategory;
import com.TalsaRa.model.user.User;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class ApplicationServiceClient extends PRHttpClient{
	
	/**
	 * Returns the single instance held in sharedClient; the constructor is private, so every
	 * caller shares one cache.
	 */
	public static ApplicationServiceClient client(){
		return sharedClient;
	}
	
	///Private Constructor 
	private ApplicationServiceClient() {
		super("/ApplicationService.svc/json/");
	}

	public boolean IsServerAvailable(){
		
		// Always reports true without contacting the server.
		return true;
	}
	
	
//	===========================CACHE  START===========================
	
	private SessionCache getCache() {
		return cache;
	}
	
	public void clearCache(){
		
		getCache().clearCache();
	}
	
	private SessionCache cache = new SessionCache();
	
//	===========================CACHE END===========================
	
//	===========================CATEGORIES START===========================
	
	private static final int PRODUCT_CATEGORIES_CACHE_DURATION = 60 * 60 * 1000;
	
	public List<ProductCategory> getProductCategories(){
		
		try {
			
			CacheKey key = new CacheKey(SessionCacheKeysEnum.PRODUCT_CATEGORIES);
			// An entry is reused only within PRODUCT_CATEGORIES_CACHE_DURATION, 60 * 60 * 1000 =
			// 3,600,000, passed as the maximum age.
			CacheObject valueFromCache = this.getCache().getValueForKey(key, PRODUCT_CATEGORIES_CACHE_DURATION);
			
			List<ProductCategory> productCategories = null;
			
			if(valueFromCache != null){
				
				productCategories = (List<ProductCategory>) valueFromCache.getValue();
			}
			else{
				
				Map<String, String> params = new HashMap<String, String>();
				// The current user's id and password go with the request; a failure reading them
				// is caught below, and the method returns null.
				params.put("UniqueID", String.valueOf(User.currentUser().getConsumerID()));
				params.put("Password", User.currentUser().getPassword());
				
				String response = performRequest("GetCategoryTree/", params);
				
				// A null or empty body leaves productCategories null, so nothing is cached and
				// null is returned.
				if(response != null && response.length() != 0){
					
					ObjectMapper objectMapper = new ObjectMapper();	
					
					productCategories = objectMapper.readValue(response,  new TypeReference<List<ProductCategory>>() {});
					
					// For each displayable category, scan the whole list for a displayable entry
					// whose parentId equals its id: id 5 shown plus a shown entry with parentId 5
					// sets hasChildren on 5.
					for (ProductCategory productCategory : productCategories) {
						
						if(productCategory.isShouldDisplay()){
							
							//find children
							for (ProductCategory innerProductCategory : productCategories) {
								
								if(innerProductCategory.isShouldDisplay() && productCategory.getId() == innerProductCategory.getParentId()){
									
									productCategory.setHasChildren(true);
									// One match is enough to set the flag.
									break;
								}
							}
						}
						
					}
					
					if(productCategories != null){
						
						CacheObject objectToCache = new CacheObject(key, productCategories);
						this.getCache().addToCache(objectToCache);
					}
					
				}
			}
			
			return productCategories;
			
		} catch (Exception e) {
			
			// A failure in the request, the Jackson parse or the user lookup is logged, and the
			// caller gets null.
			LogManager.error("getProductCategories", e);
		}
		
		return null;
	}
	
//	===========================CATEGORIES END===========================
	
//	===========================SHARED CLIENT START===========================
	
	private static final ApplicationServiceClient sharedClient = new ApplicationServiceClient();
	
//	===========================SHARED CLIENT END===========================
	
	private static final int PRODUCT_SEARCH_CACHE_DURATION = 60 * 60 * 1000;
}
