/*
 * Looks for an installed app that accepts a plain-text send intent and whose package name begins
 * with one of a listed set of prefixes. On a match, the intent is pinned to that package and
 * returned; otherwise null comes back, so the caller needs its own fallback.
 */
package com.TalsaRa.bl.social;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Class which handles Social related action in our application
 *
 */
public class SocialManager {
	
	/**
	 * Find application among installed applications which is of Twitter client
	 * @param pm
	 * @return
	 */
	public static Intent findTwitterClient(PackageManager pm) {
	    // Order sets preference: the outer loop tries each prefix in turn, so an earlier entry
	    // wins even if a later one appears first in the resolved list.
	    final String[] twitterApps = {
	    		    // official
	    		    "com.twitter.android",
	    		    // popular
	    		    "com.twidroid",
	    		    "com.handmark.tweetcaster",
	    		    "com.thedeck.android"
	    		};
	    Intent tweetIntent = new Intent(Intent.ACTION_SEND);
	    tweetIntent.setType("text/plain");
	    List<ResolveInfo> twitterResolvedInfoList = pm.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

	    for (int i = 0; i < twitterApps.length; i++) {
	        for (ResolveInfo resInfo : twitterResolvedInfoList) {
	            String packageName = resInfo.activityInfo.packageName;
	            // This is a prefix match, so any package whose name begins with the entry is
	            // accepted.
	            if (packageName != null && packageName.startsWith(twitterApps[i])) {
	                tweetIntent.setPackage(packageName);
	                return tweetIntent;
	            }
	        }
	    }

	    // Reached when no resolved handler matches any prefix, including when the query returns an
	    // empty list.
	    return null;
	}
	
	
	/**
	 * Find application among installed applications which is of FaceBook client
	 * @param pm
	 * @return
	 */
	public static Intent findFacebookClient(PackageManager pm) {
	    final String[] facebookApps = {
	    		    // official
	    		    "com.facebook.katana"
	    		};
	    Intent tweetIntent = new Intent(Intent.ACTION_SEND);
	    tweetIntent.setType("text/plain");
	    List<ResolveInfo> twitterResolvedInfoList = pm.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

	    // Runs once, with index 0, matching the single entry in the array above.
	    for (int i = 0; i <= 0; i++) {
	        for (ResolveInfo resInfo : twitterResolvedInfoList) {
	            String packageName = resInfo.activityInfo.packageName;
	            if (packageName != null && packageName.startsWith(facebookApps[i])) {
	                tweetIntent.setPackage(packageName);
	                return tweetIntent;
	            }
	        }
	    }

	    return null;
	}
	
}
