/*
 * Keeps a process-wide, in-memory key/value cache in which each value has an expiry time. Values
 * are wrapped in CacheObject together with a Calendar expiry. GetObject returns null for a missing
 * key, a null entry or an expired entry. Expired entries stay in the map until they are
 * overwritten or removed by key or by prefix.
 */
package com.TalsaRa.classes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SessionCache
{
	
	/**
	 * Declared as Object, but every value stored by this class is a CacheObject, and GetObject
	 * casts on that basis.
	 */
	private static HashMap<String, Object> cache = new HashMap<String, Object>();
	
	public static Object GetObject(String key)
	{
		Object object = null;
		if (cache.containsKey(key))
		{
			CacheObject cacheObject = (CacheObject) cache.get(key);
			Calendar today = Calendar.getInstance();
			if (cacheObject != null)
			{
				// An entry stays readable up to and including its exact expiry instant.
				if (!cacheObject.getExpirationDate().before(today))
				{
					object = ((CacheObject) cache.get(key)).getContent();
				}
			}
		}

		return object;
	}
	
	public static void SetObject(String key, Object objectToCache)
	{
		Calendar expirationDate = Calendar.getInstance();
		// The default lifetime is 10 minutes from now: an entry set at 12:00 is readable until
		// 12:10.
		expirationDate.add(Calendar.MINUTE, 10);
		CacheObject cacheObject = new CacheObject(objectToCache, expirationDate);
		if (cache.containsKey(key))
		{
			cache.remove(key);
		}
		cache.put(key, cacheObject);
	}
	
	/**
	 * The caller's Calendar is stored as given; a past expiry makes the entry unreadable at once.
	 */
	public static void SetObject(String key, Object objectToCache, Calendar expirationDate)
	{
		CacheObject cacheObject = new CacheObject(objectToCache, expirationDate);
		cache.put(key, cacheObject);
	}
	
	public static void ClearCacheByPrefix(String prefix)
	{
		List<String> keysToDelete = new ArrayList<String>();
		
		// Keys are collected first and removed afterwards, because removing from the HashMap while
		// iterating its keySet would throw ConcurrentModificationException. An empty prefix
		// matches every key.
		for (String key : cache.keySet())
		{
			if(key.startsWith(prefix))
			{
				keysToDelete.add(key);
			}
		}
		
		for(String key : keysToDelete)
		{
			RemoveKey(key);
		}
	}
	
	public static void RemoveKey(String key)
	{
		if (cache.containsKey(key))
		{
			cache.remove(key);
		}
	}
	
}
