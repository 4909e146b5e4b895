/*
 * Watches activity start and stop callbacks to tie selected activities to NormeZoCore. On start,
 * the activity's class name is tested against each message text from NormeZoCore, and the first
 * text with a match becomes a ViewTextRecord sent to handleEvent. That activity is then registered
 * and its identity string stored. On stop, only activities whose identity string was stored are
 * unregistered, so register and unregister calls stay paired through the shared set.
 */
package com.normezo.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@TargetApi(14)
class ActivityTracker
  implements Application.ActivityLifecycleCallbacks
{
  /**
   * Identity strings of activities registered on start; stop removes the entry, so each stored
   * activity is unregistered at most once per start.
   */
  private Set<String> startedActivities = new HashSet<String>();
  
  @Override
  public void onActivityCreated(Activity activity, Bundle bundle) {}
  
  @Override
  public void onActivityDestroyed(Activity activity) {}
  
  @Override
  public void onActivityPaused(Activity activity) {}
  
  @Override
  public void onActivityResumed(Activity activity) {}
  
  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
  
  @Override
  public void onActivityStarted(Activity activity)
  {
    // Failures are logged here rather than thrown into the app's lifecycle dispatch.
    try
    {
      String className = activity.getClass().getName();
      if (NormeZoUtils2.startsWithPackagePrefix(className)) {
        return;
      }
      SparseArray<String> messageTexts = NormeZoCore.getInstance().getMessageTexts();
      if ((messageTexts == null) || (messageTexts.size() == 0)) {
        return;
      }
      int i = 0;
      while (i < messageTexts.size())
      {
        // Only the first matching text is used: its SparseArray key becomes the record's key and
        // the method returns without checking later texts.
        List<String> matches = NormeZoUtils2.findAllMatches(className, messageTexts.valueAt(i));
        if ((matches != null) && (!matches.isEmpty()))
        {
          NameKey nameKey = new NameKey(className);
          ViewTextRecord record = new ViewTextRecord(nameKey, messageTexts.keyAt(i), className, (byte)1);
          NormeZoCore.getInstance().handleEvent(record);
          String identity = NormeZoUtils2.identityString((Object)activity);
          startedActivities.add(identity);
          NormeZoCore.getInstance().registerActivity(activity);
          return;
        }
        i += 1;
      }
      return;
    }
    catch (Throwable e)
    {
      NormeZoLogger.innerErrorLog(e);
    }
  }
  
  @Override
  public void onActivityStopped(Activity activity)
  {
    try
    {
      String identity = NormeZoUtils2.identityString((Object)activity);
      if (startedActivities.contains(identity))
      {
        startedActivities.remove(identity);
        NormeZoCore.getInstance().unregisterActivity(activity);
      }
      return;
    }
    catch (Throwable e)
    {
      NormeZoLogger.innerErrorLog(e);
    }
  }
}
