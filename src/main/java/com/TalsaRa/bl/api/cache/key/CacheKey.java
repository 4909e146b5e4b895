/*
 * Builds a string identity from a cache category's ordinal and optional parts joined by '#'.
 * Equality and hashing rest on that string alone, so keys built the same way hit the same map
 * entry.
 */
package com.TalsaRa.bl.api.cache.key;

public class CacheKey {
  
  private static final String CACHE_KEY_SEPARATOR = "#";
  private String key;

  /**
   * Passes one null part, so PRODUCT_CATEGORIES gives "0#null" rather than "0".
   */
  public CacheKey(SessionCacheKeysEnum cacheKey) {
    generateKey(cacheKey, new String[] { null });
  }
  
  public CacheKey(SessionCacheKeysEnum cacheKey, String... parts) {
    generateKey(cacheKey, parts);
  }

  private void generateKey(SessionCacheKeysEnum cacheKey, String... parts) {
    StringBuilder sb = new StringBuilder();
    // Uses the enum position, so reordering SessionCacheKeysEnum changes every key; ordinal 3 with
    // part "tv" yields "3#tv", and a null part appends "null".
    sb.append(cacheKey.ordinal());
    if (parts != null) {
      for (String string : parts) {
        sb.append(CACHE_KEY_SEPARATOR);
        sb.append(string);
      }
    }
    this.key = sb.toString();
  }
  
  public String getKey() {
    return key;
  }

  @Override
  public String toString() {
    return "CacheKey [key=" + key + "]";
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((key == null) ? 0 : key.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    CacheKey other = (CacheKey) obj;
    if (key == null) {
      if (other.key != null)
        return false;
    } else if (!key.equals(other.key))
      return false;
    return true;
  }
}
