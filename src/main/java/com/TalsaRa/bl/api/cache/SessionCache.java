/*
 * Keeps API results in a HashMap keyed by CacheKey. The TTL is supplied on each read rather than
 * stored, and expired entries are dropped only when they are read.
 */
package com.TalsaRa.bl.api.cache;

import com.TalsaRa.bl.api.cache.key.CacheKey;
import com.TalsaRa.bl.log.LogManager;

import java.util.HashMap;
import java.util.Map;

public class SessionCache {
  
  private Map<CacheKey, CacheObject<?>> innerCache;
  
  public SessionCache () {
    this.innerCache = new HashMap<CacheKey, CacheObject<?>>();
  }
  
  public void clearCache() {
    this.innerCache.clear();
  }
  
  /**
   * A later object with an equal key replaces the earlier one.
   */
  public void addToCache(CacheObject<?> cacheObject) {
    this.innerCache.put(cacheObject.getKey(), cacheObject);
  }  
  
  /**
   * Returns null when the key is missing or expired; the cast is unchecked, so asking for the
   * wrong T fails only where the value is used.
   */
  @SuppressWarnings("unchecked")
  public <T> CacheObject<T> getValueForKey(CacheKey key, long ttl) {
    CacheObject<T> result = null;
    if (this.innerCache.containsKey(key)) {
      result = (CacheObject<T>) this.innerCache.get(key);
      if (result.isExpired(ttl)) {
        this.innerCache.remove(key);
        result = null;
      }
    }
    return result;
  }
  
  public void removeFromCache(CacheKey key) {
    if (this.innerCache.containsKey(key)) {
      LogManager.debug(String.format("Removing key %s from api cache", key));
      this.innerCache.remove(key);
    }
  }
}
