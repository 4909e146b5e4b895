/*
 * Cache categories; each constant's position is the prefix of CacheKey strings.
 */
package com.TalsaRa.bl.api.cache.key;

public enum SessionCacheKeysEnum {
  PRODUCT_CATEGORIES,
  PRODUCT_ONLINE_PRICES,
  PRODUCT_SPECIFICATIONS,
  PRODUCT_SEARCH_FOR_KEYWORD,
  PRODUCT_GENERAL_DATA
}
