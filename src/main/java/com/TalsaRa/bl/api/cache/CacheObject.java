/*
 * Pairs a cached value with its key and creation time so readers can check its age against a
 * time-to-live in milliseconds.
 */
package com.TalsaRa.bl.api.cache;

import com.TalsaRa.bl.api.cache.key.CacheKey;

public class CacheObject<T> {

  private CacheKey key;
  private T value;
  private long creationTimestamp;
  
  public CacheObject (CacheKey key, T value) {
    this.key = key;
    this.value = value;
    this.creationTimestamp = System.currentTimeMillis();
  }

  public CacheKey getKey() {
    return key;
  }
  
  public T getValue() {
    return this.value;
  }

  /**
   * An entry exactly ttl ms old still counts as fresh.
   */
  public boolean isExpired(long ttl) {
    return (System.currentTimeMillis() - creationTimestamp) > ttl;
  }
}
