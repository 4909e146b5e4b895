/*
 * Tracks the host app's activities and fragments, runs a usage session around them, and loads and
 * applies a remote configuration, all through one eagerly built singleton. init must run first: it
 * checks the keys, the manifest permissions and the screen activity, then builds the executors,
 * the locks, the record writer and the dynamic tag map that every later call relies on.
 * Registering the first activity starts a session, which queues session work on a single-thread
 * main executor and schedules rule polling and report uploads on a single-thread background
 * executor. Unregistering the last activity ends the session and schedules a delayed cleanup that
 * a new session cancels. Event, purchase and custom reports are all turned into records and handed
 * to one record writer, which is switched on and off with the session.
 */
package com.normezo.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventSubResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.NormeZoConfiguration.NormeZoPageConf;
import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventResult;
import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventType;
import com.normezo.sdk.NormeZoGeneralCons.NormeZoSmartShareState;

/**
 * Package-private singleton that the public SDK entry points call into; every public-facing method
 * catches Throwable and logs it, so a failure inside tracking is reported but not thrown back to
 * the host app.
 */
final class NormeZoCore
{
	/**
	 * Created when the class loads; most fields stay null until init succeeds, except configLock,
	 * screenBrightness and the two flags, which have field initialisers.
	 */
	private final static NormeZoCore instance = new NormeZoCore();

	/**
	 * Holds the application context taken in init, not the context the caller passed, so no
	 * Activity is kept alive through it.
	 */
	private WeakReference<Context> appContext;
	/**
	 * Both executors have one thread, so tasks submitted to the same executor run one at a time in
	 * submission order; session callbacks, result handling and report submission go through the
	 * main one.
	 */
	private ScheduledThreadPoolExecutor mainExecutor;
	/**
	 * Runs network-bound work: report uploads, the periodic rules fetch and the rule action task,
	 * again one at a time.
	 */
	private ScheduledThreadPoolExecutor backgroundExecutor;
	/**
	 * Keyed by NormeZoUtils2.identityString of the activity or fragment; activities and fragments
	 * share this one map.
	 */
	private Map<String, ObservedEntity> registeredEntries;
	/**
	 * Counts registered activities only; fragments never change it. The session starts when it
	 * goes up from zero and ends when it falls back to zero.
	 */
	private int activeActivityCount;
	/**
	 * The most recent upload; a new submitReport call cancels it before replacing it.
	 */
	private Future<ReportUploadTask> reportFuture;

	private String apiKey;
	private String authKey;

	private SessionState session;

	/**
	 * Delayed cleanup scheduled by endSession and cancelled by startSession.
	 */
	private Future<Runnable> cleanupFuture;

	private ContextTarget<Activity> currentActivityHolder;
	private ContextTarget<NormeZoFragment> currentFragmentHolder;
	/**
	 * Guards the current activity and fragment holders.
	 */
	private Object holderLock;
	/**
	 * Guards shareHelper.
	 */
	private Object sessionLock;
	/**
	 * Built at field initialisation rather than in init, so getConfiguration can lock on it even
	 * before init has run.
	 */
	private Object configLock = new Object();
	/**
	 * Guards rulesFuture between the polling task, endSession and cancelRulesFetch.
	 */
	private Object rulesLock;
	private Future<Runnable> rulesFuture;
	private SmartShareHelper shareHelper;
	private ActivityTracker lifecycleCallbacks;
	private boolean initFailed = false;
	private boolean initialized = false;
	/**
	 * Volatile because isActive may be read off the main thread; set to true when an activity
	 * registers and to false in endSession.
	 */
	private volatile boolean active;
	private NormeZoConfiguration configuration;
	private RecordWriter stateTracker;
	/**
	 * -999 means no reading was taken or the last read failed; otherwise it is the window
	 * brightness scaled by 255.
	 */
	private float screenBrightness = -999f;
	/**
	 * Static and set in init; buildEventIntent and showSmartShareDialog use it as the target
	 * package of their intents.
	 */
	static String packageName = null;

	/**
	 * Guards dynamicTagFuture only; the tag map has its own lock.
	 */
	private Object dynamicTagLock;
	private Future<Runnable> dynamicTagFuture;
	private Object dynamicTagsLock;
	/**
	 * Group key, either a screen's class key or the application-level key, mapped to a map of tag
	 * name to value.
	 */
	private Map<String, Map<String, String>> dynamicTags;
	/**
	 * Volatile and replaced as a whole by the rules load with an updated clone, so readers see
	 * either the old array or the complete new one.
	 */
	private volatile SparseArray<String> messageTexts;

	static NormeZoCore getInstance()
	{
		return instance;
	}

	/**
	 * @hide
	 */
	final void init(final String appKey, final String authToken, WeakReference<Context> appContextRef, final String appName)
	{
		// Any Throwable, including the argument and state exceptions thrown below, is caught and
		// turned into initFailed plus a logged error instead of reaching the caller.
		try
		{
			// A repeat call after a successful init does nothing; a call after a failure that
			// happened before the flag was set runs the whole setup again.
			if (!initialized)
			{
				if (appKey == null || appKey.length() == 0)
				{
					throw new IllegalArgumentException("NormeZo - Please use valid API KEY");
				}
				
				if (authToken == null || authToken.length() == 0)
				{
					throw new IllegalArgumentException("NormeZo - Please use valid AUTH KEY");
				}

				// Only the reference is checked here; if it holds no context, the get() on the
				// next line throws and the catch records the failure.
				if (appContextRef == null)
				{
					throw new IllegalArgumentException("NormeZo - Please use not null application context");
				}

				// Read before the permission checks because checkPermission needs the package
				// name.
				packageName = appContextRef.get().getPackageName();
				
				// Both INTERNET and ACCESS_NETWORK_STATE must be granted in the manifest, or init
				// fails with the missing permission named in the message.
				if (appContextRef.get().getPackageManager().checkPermission(Manifest.permission.INTERNET, packageName) == PackageManager.PERMISSION_DENIED)
				{
					throw new IllegalStateException("Please add the required permission in your manifest file. Missing Permission is " + Manifest.permission.INTERNET);
				}
				
				if (appContextRef.get().getPackageManager().checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, packageName) == PackageManager.PERMISSION_DENIED)
				{
					throw new IllegalStateException("Please add the required permission in your manifest file. Missing Permission is " + Manifest.permission.ACCESS_NETWORK_STATE);
				}
				
				// Passes the context and the SDK screen class name to the check; anything it
				// throws ends init through the catch below.
				NormeZoUtils2.assertActivityDeclared(appContextRef, "com.normezo.view.base.NormeZoActivity");
				
				// Set before getConfiguration() is called below, so that call does not log the
				// "call init" error.
				initialized = true;
				// If a later step throws, initialized stays true but the catch sets initFailed,
				// and the entry points test initFailed, so they still refuse to run.
				initFailed = false;
				
				// getApplicationContext is used so the stored reference outlives any single
				// Activity.
				appContext = new WeakReference<Context>(appContextRef.get().getApplicationContext());
				mainExecutor = new ScheduledThreadPoolExecutor(1);
				backgroundExecutor = new ScheduledThreadPoolExecutor(1);
				registeredEntries = new HashMap<String, ObservedEntity>(2);
				activeActivityCount = 0;
				session = new SessionState();
				apiKey = appKey;
				authKey = authToken;
				cleanupFuture = null;

				// Runs before the record writer is built, which is the order every later call
				// relies on.
				DatabaseManager.initialize(appContext);
				stateTracker = new RecordWriter();
				holderLock = new Object();
				active = false;
				sessionLock = new Object();

				// Allowed at this point only because initialized was set above; otherwise
				// getConfiguration would log the not-initialised error.
				getConfiguration().setAppName(appName);

				rulesLock = new Object();
				dynamicTagLock = new Object();
				dynamicTagsLock = new Object();
				dynamicTags = new HashMap<String, Map<String, String>>();
				// Stores the app name in the application-level tag group; dynamicTags must already
				// exist by this line.
				setAppDynamicTag("[app_name]", appName);
				messageTexts = new SparseArray<String>();
			}
		}
		catch (Throwable ex)
		{
			initFailed = true;
			NormeZoLogger.e("Failed to initialize Tap Reason sdk", ex);
		}
	}

	/**
	 * @hide
	 */
	final void registerActivity(Activity activity)
	{
		try
		{
			if (initFailed)
			{
				NormeZoLogger.e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
				return;
			}

			if (activity == null)
			{
				NormeZoLogger.e("NormeZo - Please use not null Activity");
				return;
			}

			if (!initialized)
			{
				NormeZoLogger.e("Please call NormeZo.init(...) in your Application.onCreate() before trying to register NormeZo for " + activity.getClass().getName());
				return;
			}

			// A second registration of the same activity instance finds an existing entry and does
			// nothing.
			String activityKey = NormeZoUtils2.identityString(activity);
			ObservedEntity existing = registeredEntries.get(activityKey);

			if (existing == null)
			{
				if (getConfiguration().isLoggingEnabled())
					NormeZoLogger.publicLog("[REGISTER ACTIVITY] - " + activity.getClass().getName());

				// Events are invoked unless the class carries the do-not-invoke annotation; this
				// is combined with the analytics check further down.
				boolean shouldInvokeEvents = shouldInvokeEvents(activity);
				long eventTimestamp = NormeZoUtils2.nowMillis();
				ContextTarget<Activity> holder = new ContextTarget<Activity>(activity,
				        shouldInvokeEvents, eventTimestamp, activityKey);
				// Becomes the current activity before startSession, so the session work and rule
				// polling queued there can see it.
				setCurrentActivity(holder);
				active = true;
				// Must come before the increment: startSession only acts while the count is still
				// zero, which is what marks the first activity of a session.
				startSession();
				activeActivityCount = activeActivityCount + 1;
				ViewTreeListenerPreJellyBean listener;
				TouchCallbackWrapper callback;

				// 3 marks a floating (dialog) window, 1 a regular activity
				int eventType = activity.getWindow().isFloating() ? 3 : 1;
				// Stores the 3-or-1 window type together with the class info and the key used for
				// later lookups.
				ObservedEntity updateEntity = new ObservedEntity(getCurrentActivity().getClassInfo(), (byte) eventType, activityKey);
				registeredEntries.put(activityKey, updateEntity);
				boolean canCollectAnalytics = shouldCollectAnalytics(activity);
				// Events end up enabled only when neither annotation is present.
				shouldInvokeEvents = canCollectAnalytics && shouldInvokeEvents;
				updateEntity.update(eventTimestamp, activity.getResources().getConfiguration().orientation, shouldInvokeEvents);

				// The rule engine is told about the activity even when analytics collection is
				// switched off.
				EventRuleEngine.getInstance().onActivityResumed(getCurrentActivity());

				if (canCollectAnalytics)
				{
					// Byte 8 is queued when a screen registers; unregistering queues byte 9 for
					// the same entity.
					handleEvent(new ObservedEntityBinding(updateEntity, (byte) 8));

					// The window callback wrapper depends on the API level: below 11
					// TouchCallbackWrapper, exactly 11 ActionModeCallbackWrapper, 12 to 22
					// GenericMotionCallbackWrapper, and 23 or above SearchCallbackWrapper. All
					// four are assignable to TouchCallbackWrapper, which is the type
					// unregisterActivity tests for.
					if (Build.VERSION.SDK_INT < 11)
					{
						callback = new TouchCallbackWrapper(getCurrentActivity().getClassInfo(), activity);
					}
					else if (Build.VERSION.SDK_INT == 11)
					{
						callback = new ActionModeCallbackWrapper(getCurrentActivity().getClassInfo(), activity);
					}
					else if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 23)
					{
						callback = new GenericMotionCallbackWrapper(getCurrentActivity().getClassInfo(), activity);
					}
					else
					{
						callback = new SearchCallbackWrapper(getCurrentActivity().getClassInfo(), activity);
					}

					// Kept on the entity so unregisterActivity can clear it through
					// clearCallbacks.
					updateEntity.setSecondCleanup(callback);

					activity.getWindow().setCallback(callback);

					// The layout listener is attached only while the decor view's observer is
					// alive; both variants are assignable to ViewTreeListenerPreJellyBean, which
					// is the type unregisterActivity casts back to.
					if (activity.getWindow().getDecorView().getViewTreeObserver().isAlive())
					{
						if (Build.VERSION.SDK_INT < 16)
						{
							listener = new ViewTreeListenerLegacy(getCurrentActivity().getClassInfo(), activity);
						}
						else
						{
							listener = new ViewTreeListener(getCurrentActivity().getClassInfo(), activity);
						}

						updateEntity.setFirstCleanup(listener);
						activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(listener);
					}
				}

				// Taken for each newly registered activity, so getScreenBrightness reports the
				// most recently registered window.
				readScreenBrightness(activity);
				// Runs on every registration, but the tracker is attached only once per
				// application.
				registerLifecycleCallbacks(activity);
			}
		}
		catch (Throwable ex)
		{
			NormeZoLogger.e("Registering activity failed", ex);
		}
	}

	/**
	 * On API 14 and above, registers a single ActivityTracker with the Application; the non-null
	 * field marks it as already registered, and unregisterLifecycleCallbacks clears it when the
	 * last activity leaves.
	 */
	@TargetApi(14)
	private void registerLifecycleCallbacks(Activity activity)
	{
		try
		{
			if (Build.VERSION.SDK_INT >= 14)
			{
				if (lifecycleCallbacks == null)
				{
					lifecycleCallbacks = new ActivityTracker();
					activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
				}
			}
		}
		catch (Throwable e)
		{
			NormeZoLogger.innerErrorLog(e);
		}
	}

	/**
	 * Detaches the tracker and nulls the field so the next session's first registration attaches a
	 * fresh one.
	 */
	@TargetApi(14)
	private void unregisterLifecycleCallbacks(Activity activity)
	{
		try
		{
			if (Build.VERSION.SDK_INT >= 14)
			{
				if (lifecycleCallbacks != null)
				{
					activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
					lifecycleCallbacks = null;
				}
			}
		}
		catch (Throwable e)
		{
			NormeZoLogger.innerErrorLog(e);
		}
	}

	/**
	 * Window brightness is 0 to 1, or negative when the window does not override it, so 0.5 is
	 * stored as 127.5 and the usual -1 becomes -255; any failure stores the -999 marker instead.
	 */
	private void readScreenBrightness(Activity activity)
	{
		try
		{
			screenBrightness = activity.getWindow().getAttributes().screenBrightness * 255f;
		}
		catch (Throwable e)
		{
			screenBrightness = -999f;
			NormeZoLogger.innerErrorLog(e);
		}
	}

	/**
	 * @hide
	 */
	final void unregisterActivity(Activity activity)
	{
		// Takes the same three guards as registerActivity, but checks the window callback and puts
		// it back even for an activity that was never registered.
		try
		{
			if (initFailed)
			{
				NormeZoLogger.e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
				return;
			}

			if (activity == null)
			{
				NormeZoLogger.e("NormeZo - Please use not null Activity");
				return;
			}

			if (!initialized)
			{
				NormeZoLogger.e("Please call NormeZo.init(...) in your Application.onCreate() before trying to unRegister NormeZo for " + activity.getClass().getName());
				return;
			}

			try
			{
				// When the callback is one of the SDK wrappers, the wrapper's original callback is
				// put back, or the activity itself if there was none; any other callback is
				// replaced by the activity.
				if (activity.getWindow().getCallback() != null && activity.getWindow().getCallback() instanceof TouchCallbackWrapper)
				{
					TouchCallbackWrapper callback = (TouchCallbackWrapper) activity.getWindow().getCallback();
					activity.getWindow().setCallback(callback.getOriginalCallback());

					if (activity.getWindow().getCallback() == null)
					{
						activity.getWindow().setCallback(activity);
					}
				}
				else
				{
					activity.getWindow().setCallback(activity);
				}
			}
			catch (Throwable ignored)
			{
				activity.getWindow().setCallback(activity);
				NormeZoLogger.innerErrorLog(ignored);
			}

			String activityKey = NormeZoUtils2.identityString(activity);
			ObservedEntity existing = registeredEntries.get(activityKey);

			if (existing != null)
			{
				if (getConfiguration().isLoggingEnabled())
					NormeZoLogger.publicLog("[UNREGISTER ACTIVITY] - " + activity.getClass().getName());

				// Drops the activity's dynamic tag group, found through the entity's alternate
				// key.
				removeDynamicTagGroup(existing.getAltKey().getKey());
				// Read again from the annotation, so cleanup matches what registerActivity
				// attached for this class.
				boolean editTrackingData = shouldCollectAnalytics(activity);
				// Records the leave time and orientation before the byte 9 record and the rule
				// engine read them.
				existing.setSequenceAndKind(NormeZoUtils2.nowMillis(), activity.getResources().getConfiguration().orientation);

				if (editTrackingData)
				{
					handleEvent(new ObservedEntityBinding(existing, (byte) 9));
					ObservedEntity.Releasable listener = existing.getFirstCleanup();

					// The cast works because registerActivity only stores
					// ViewTreeListenerPreJellyBean instances as the first cleanup.
					if (listener != null && activity.getWindow().getDecorView().getViewTreeObserver().isAlive())
					{
						((ViewTreeListenerPreJellyBean) listener).removeFrom(activity.getWindow().getDecorView().getViewTreeObserver());
					}

					existing.clearCallbacks();
				}

				// Built with the same key and the entity's start timestamp so that equals can
				// decide whether the leaving activity is still the current one; if another
				// activity has become current since, it is left in place.
				ContextTarget<Activity> targetedActivity = new ContextTarget<Activity>(activity, true, existing.getTimestamp(), activityKey);

				if (getCurrentActivity() != null && getCurrentActivity().equals(targetedActivity))
				{
					setCurrentActivity(null);
				}

				// The rule engine gets the sequence stamped above.
				EventRuleEngine.getInstance().onActivityLeft(targetedActivity, existing.getSequence());
				registeredEntries.remove(activityKey);
				activeActivityCount = activeActivityCount - 1;

				// The check comes after the decrement because endSession itself only acts when the
				// count is zero or less; the count is also clamped back to 0.
				if (activeActivityCount <= 0)
				{
					endSession();
					activeActivityCount = 0;
					unregisterLifecycleCallbacks(activity);
				}
			}
		}
		catch (Throwable ex)
		{
			NormeZoLogger.e("Unregister activity failed", ex);
		}
	}

	/**
	 * @hide
	 */
	final void registerFragment(NormeZoFragment fragment, Activity parentActivity)
	{
		// Fragments use the same guards as activities, plus a null-fragment check, and never
		// change activeActivityCount or the session.
		try
		{
			if (initFailed)
			{
				NormeZoLogger.e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
				return;
			}

			if (parentActivity == null)
			{
				NormeZoLogger.e("NormeZo - Please use not null Activity");
				return;
			}

			if (fragment == null)
			{
				NormeZoLogger.e("NormeZo - Please use not null NormeZoFragment");
				return;
			}

			if (!initialized)
			{
				NormeZoLogger.e("Please call NormeZo.init(...) in your Application.onCreate() before trying to register NormeZo for " + fragment.getClass().getName());
				return;
			}

			long ts = NormeZoUtils2.nowMillis();
			// The holder carries both the fragment's key and the parent activity's key.
			ContextTarget<NormeZoFragment> eventHolder = new ContextTarget<NormeZoFragment>(fragment, true, ts, NormeZoUtils2.identityString(fragment), NormeZoUtils2.identityString(parentActivity));
			setCurrentFragment(eventHolder);
			// Unlike activities, a repeat registration reuses the existing entity and records the
			// visit again instead of returning early.
			ObservedEntity item = registeredEntries.get(eventHolder.getKey());

			if (item == null)
			{
				// Byte 2 is the entity type used for fragments, next to 1 and 3 for activities.
				item = new ObservedEntity(eventHolder.getClassInfo(), (byte) 2, eventHolder.getKey());
				registeredEntries.put(eventHolder.getKey(), item);
			}

			item.update(ts, parentActivity.getResources().getConfiguration().orientation, true);
			// Links the fragment entity to its parent activity's class.
			item.setLink(new NameKey(parentActivity.getClass()));
			handleEvent(new ObservedEntityBinding(item, (byte) 8));
			EventRuleEngine.getInstance().onFragmentShown(eventHolder);

			try
			{
				// Queued only when the rules load has already filled messageTexts; the parent's
				// decor view is held weakly.
				if (getMessageTexts() != null && getMessageTexts().size() > 0)
				{
					handleEvent(new ViewTextRecord(eventHolder.getClassInfo(), getMessageTexts(), new WeakReference<View>(parentActivity.getWindow().getDecorView())));
				}
			}
			catch (Throwable t)
			{
				NormeZoLogger.innerErrorLog(t);
			}
		}
		catch (Throwable e)
		{
			NormeZoLogger.e("Registering fragment failed", e);
		}
	}

	/**
	 * @hide
	 */
	final void unregisterFragment(NormeZoFragment fragment, Activity parentActivity)
	{
		try
		{
			if (initFailed)
			{
				NormeZoLogger.e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
				return;
			}

			if (fragment == null)
			{
				NormeZoLogger.e("NormeZo - Please use not null NormeZoFragment");
				return;
			}

			if (parentActivity == null)
			{
				NormeZoLogger.e("NormeZo - Please use not null Activity");
				return;
			}

			if (!initialized)
			{
				NormeZoLogger.e("Please call NormeZo.init(...) in your Application.onCreate() before trying to unRegister NormeZo for " + fragment.getClass().getName());
				return;
			}

			// The parent activity must still be registered; otherwise only an error is logged.
			String activityKey = NormeZoUtils2.identityString(parentActivity);
			ObservedEntity item = registeredEntries.get(activityKey);

			if (item == null)
			{
				NormeZoLogger.e("Please register the activity with NormeZo before unregistering it's fragment of type " + fragment.getClass().getName());
				return;
			}

			String fragmentKey = NormeZoUtils2.identityString(fragment);
			item = registeredEntries.get(fragmentKey);

			if (item == null)
			{
				NormeZoLogger.e("You didn't register " + fragment.getClass().getName() + ". Please do it at onStart method, before calling unregister");
				return;
			}

			// getCurrentTagKey reads the current fragment at call time, so this has to happen
			// before the current fragment is cleared further down.
			String dynamicTagKey = getCurrentTagKey();
			removeDynamicTagGroup(dynamicTagKey);
			item.setSequenceAndKind(NormeZoUtils2.nowMillis(), parentActivity.getResources().getConfiguration().orientation);
			handleEvent(new ObservedEntityBinding(item, (byte) 9));
			// Rebuilt with the entity's start timestamp and both keys so equals can match it
			// against the current fragment holder.
			ContextTarget<NormeZoFragment> eventHolder = new ContextTarget<NormeZoFragment>(fragment, true, item.getTimestamp(), fragmentKey, NormeZoUtils2.identityString(parentActivity));

			if (getCurrentFragment() != null && getCurrentFragment().equals(eventHolder))
			{
				setCurrentFragment(null);
			}

			EventRuleEngine.getInstance().onFragmentLeft(eventHolder, item.getSequence());
			registeredEntries.remove(fragmentKey);
		}
		catch (Throwable e)
		{
			NormeZoLogger.e("Unregister fragment failed", e);
		}
	}

	/**
	 * @hide
	 */
	final void reportEvent(final NormeZoEventTypes eventType, final NormeZoEventResult result)
	{
		// Delegates with the NONE sub-result.
		reportEventSubResult(eventType, result, NormeZoEventSubResult.NONE);
	}

	/**
	 * @hide
	 */
	final void reportEventWithMetadata(final NormeZoEventTypes eventType, final NormeZoEventResult result, final NormeZoEventSubResult subResult, final String metadata)
	{
		// The result is reported first; non-empty metadata is then URL-encoded and sent as a
		// separate neutral named event, so "a b" becomes EVENT_RESULT_METADATA_[a+b].
		try
		{
			reportEventSubResult(eventType, result, subResult);

			if (!TextUtils.isEmpty(metadata))
			{
				String metadataEventName = String.format("EVENT_RESULT_METADATA_[%s]", URLEncoder.encode(metadata, "UTF-8"));
				reportNamedEvent(metadataEventName, NormeZoCustomEventResult.NEUTRAL);
			}
		}
		catch (Throwable ex)
		{
			NormeZoLogger.e("Report Event Result failed with error:", ex);
		}
	}

	/**
	 * @hide
	 */
	final void reportEventWithRule(final NormeZoEventTypes eventType, final NormeZoEventResult result, final NormeZoEventSubResult subResult, final NormeZoRuleActionConfiguration config)
	{
		// Only the event type and sub-result are checked before the work is queued.
		try
		{
			if (eventType == null)
			{
				NormeZoLogger.e("Please use not null NormeZoEventTypes", null);
				return;
			}

			if (subResult == null)
			{
				NormeZoLogger.e("Please use not null NormeZoEventSubResult", null);
				return;
			}

			// Runs on the main executor; when logConfigResult returns true, a type 3 upload
			// replaces any pending one.
			mainExecutor.submit(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if (EventRecord3.logConfigResult(eventType, result, subResult, config))
						{
							submitReport(true, (byte) 3);
						}
					}
					catch (Throwable e)
					{
						NormeZoLogger.innerErrorLog(e);
					}
				}
			});
		}
		catch (Throwable ex)
		{
			NormeZoLogger.e("Report Event Result failed with error:", ex);
		}
	}

	/**
	 * Cancels the current upload, interrupting it when the flag is set, then submits a new upload
	 * for the given report type to the background executor and keeps its future. The raw Future
	 * cast is needed because submit returns Future<?>.
	 */
	private void submitReport(final boolean cancelPreviousReports, final byte reportType)
	{
		cancelReportTask(cancelPreviousReports);
		setReportFuture((Future) backgroundExecutor.submit(new ReportUploadTask(reportType, appContext)));
	}

	/**
	 * Wraps submitReport in a main executor task, so the cancel-and-replace step runs in order
	 * with the other main executor work.
	 */
	final void submitReportAsync(final boolean cancelPreviousReports, final byte reportType)
	{
		mainExecutor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					submitReport(cancelPreviousReports, reportType);
				}
				catch (Throwable t)
				{
					NormeZoLogger.innerErrorLog(t);
				}
			}
		});
	}

	/**
	 * Validates on the calling thread, then updates the result on the main executor; only when
	 * updateResult returns true are the rule engine told and a type 3 upload started.
	 */
	final void reportEventSubResult(final NormeZoEventTypes eventType, final NormeZoEventResult result, final NormeZoEventSubResult subResult)
	{
		try
		{
			if (eventType == null)
			{
				NormeZoLogger.e("Please use not null NormeZoEventTypes", null);
				return;
			}

			if (result == null)
			{
				NormeZoLogger.e("Please use not null NormeZoEventResult", null);
				return;
			}

			mainExecutor.submit(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if (EventRecord3.updateResult(eventType, result, subResult))
						{
							EventRuleEngine.getInstance().onEventFinished(eventType, result);
							submitReport(true, (byte) 3);
						}
					}
					catch (Throwable e)
					{
						NormeZoLogger.innerErrorLog(e);
					}
				}
			});
		}
		catch (Throwable ex)
		{
			NormeZoLogger.e("Report Event Result failed with error:", ex);
		}
	}

	/**
	 * @hide
	 */
	final void reportCustomEvent(NormeZoCustomEventType customEventType)
	{
		// Falls back to "NA" when there is no current activity or when reading its key throws.
		String activityName = "NA";
		try
		{
			if (getCurrentActivity() != null)
			{
				activityName = getCurrentActivity().getClassInfo().getKey();
			}
		}
		catch (Throwable t)
		{
		}

		reportCustomEventInternal(customEventType, activityName);
	}

	/**
	 * @hide
	 */
	final void reportCustomEventForActivity(NormeZoCustomEventType customEventType, Activity activity)
	{
		try
		{
			if (activity == null)
			{
				NormeZoLogger.e("NormeZo - Please use not null Activity");
				return;
			}

			// Uses the activity's class name, not the holder's key.
			reportCustomEventInternal(customEventType, activity.getClass().getName());
		}
		catch (Throwable ex)
		{
			NormeZoLogger.e("Report Custom Event failed with error:", ex);
		}
	}

	private void reportCustomEventInternal(NormeZoCustomEventType customEventType, String activityName)
	{
		try
		{
			// Initialisation is checked before the failure flag here, the reverse of the register
			// methods; either way the call only logs.
			if (!initialized)
			{
				NormeZoLogger.e("Please call NormeZo.init(...) in your Application.onCreate() before trying to report custom event");
				return;
			}

			if (initFailed)
			{
				NormeZoLogger.e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
				return;
			}

			if (customEventType == null)
			{
				NormeZoLogger.e("NormeZo - Please use not null NormeZoCustomEventType");
				return;
			}

			// The enum constant's name becomes the event name.
			handleEvent(new CustomEventRecord(new NameKey(activityName), NormeZoUtils2.nowMillis(), customEventType.name()));
		}
		catch (Throwable ex)
		{
			NormeZoLogger.e("Report Custom Event failed with error:", ex);
		}
	}

	/**
	 * @hide
	 */
	final void reportNamedEvent(String eventName, NormeZoCustomEventResult eventResult)
	{
		// Uses the same "NA" fallback as reportCustomEvent.
		String activityName = "NA";
		try
		{
			if (getCurrentActivity() != null)
			{
				activityName = getCurrentActivity().getClassInfo().getKey();
			}
		}
		catch (Throwable t)
		{
		}

		reportNamedEventInternal(eventName, eventResult, activityName);
	}

	/**
	 * @hide
	 */
	final void reportNamedEventForActivity(String eventName, NormeZoCustomEventResult eventResult, Activity activity)
	{
		try
		{
			if (activity == null)
			{
				NormeZoLogger.e("NormeZo - Please use not null Activity");
				return;
			}

			reportNamedEventInternal(eventName, eventResult, activity.getClass().getName());
		}
		catch (Throwable ex)
		{
			NormeZoLogger.e("Report Custom Event failed with error:", ex);
		}
	}

	private void reportNamedEventInternal(String eventName, NormeZoCustomEventResult eventResult, String activityName)
	{
		try
		{
			if (!initialized)
			{
				NormeZoLogger.e("Please call NormeZo.init(...) in your Application.onCreate() before trying to report custom event");
				return;
			}

			if (initFailed)
			{
				NormeZoLogger.e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
				return;
			}

			// Null and empty names are both rejected.
			if (TextUtils.isEmpty(eventName))
			{
				NormeZoLogger.e("NormeZo - Please use not null custom event name");
				return;
			}

			if (eventResult == null)
			{
				NormeZoLogger.e("NormeZo - Please use not null NormeZoCustomEventResult");
				return;
			}

			// Unlike reportCustomEventInternal, the result is stored with the name.
			handleEvent(new CustomEventRecord(new NameKey(activityName), NormeZoUtils2.nowMillis(), eventName, eventResult));
		}
		catch (Throwable ex)
		{
			NormeZoLogger.e("Report Custom Event failed with error:", ex);
		}
	}

	/**
	 * Every record goes through the record writer, which startSession switches on and endSession
	 * switches off.
	 */
	final void handleEvent(StoredRecord record)
	{
		stateTracker.enqueue(record);
	}

	/**
	 * Logs a fresh Throwable to capture the calling stack; the share methods treat a null id as
	 * having no session.
	 */
	final String getSessionId()
	{
		String sessionId;

		if (getSession() == null)
		{
			NormeZoLogger.innerErrorLog(new Throwable());
			sessionId = null;
		}
		else
		{
			sessionId = getSession().getId();
		}

		return sessionId;
	}

	/**
	 * Does its work only for the first activity of a session. It enables the writer, cancels any
	 * running upload, cancels a pending cleanup so state from a quick return is kept, and purges
	 * cancelled tasks. markStarted reports whether this is a new session. The queued tasks then
	 * run in order on the main executor: onStarted (and insertRecord for a new session), then rule
	 * polling if needed, then a type 2 upload for a new session.
	 */
	private void startSession()
	{
		if (activeActivityCount <= 0)
		{
			stateTracker.setEnabled(true);
			cancelReportTask(true);
			cancelCleanupTask();
			purgeExecutors();
			final boolean newSession = getSession().markStarted();
			mainExecutor.submit(new Runnable()
			{
				@Override
				public void run()
				{
					getSession().onStarted();

					if (newSession)
					{
						PendingUpload.insertRecord(getSession());
					}
				}
			});

			// Polling is restarted for a new session, or when the rule engine is no longer running
			// after a resumed one.
			if (newSession || !EventRuleEngine.getInstance().isRunning())
			{
				mainExecutor.submit(new Runnable()
				{
					@Override
					public void run()
					{
						startRulePolling();
					}
				});
			}

			if (newSession)
			{
				mainExecutor.submit(new Runnable()
				{

					@Override
					public void run()
					{
						setReportFuture((Future) backgroundExecutor.submit(new ReportUploadTask((byte) 2, appContext)));
					}
				});
			}
		}
	}

	/**
	 * Schedules the fetch at once and then every 30,000 ms (60,000 / 2). Each run cancels the
	 * schedule after one load attempt, whether or not it succeeds, or when the session says to
	 * stop, the context is gone, or an error is thrown. So polling only keeps repeating while the
	 * device is offline.
	 */
	private void startRulePolling()
	{
		synchronized (rulesLock)
		{
			setRulesFuture((Future) backgroundExecutor.scheduleAtFixedRate(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// cancel(true) interrupts the worker, so this check skips a run that was
						// cancelled before it got here.
						if (!Thread.currentThread().isInterrupted())
						{
							if (getInstance().getSession().shouldStopRulesPolling())
							{
								cancelRulesFetch();
							}
							else
							{
								if (appContext.get() == null)
								{
									cancelRulesFetch();
								}
								else
								{
									if (NetworkChecker.isConnected(appContext.get()))
									{
										loadRules();
									}
								}
							}
						}
					}
					catch (Throwable e)
					{
						NormeZoLogger.innerErrorLog(e);
						cancelRulesFetch();
					}
				}

				// Picks the server or the cached configuration, parses it, applies each section to
				// the configuration, the session and the rule engine, then saves a freshly fetched
				// response together with the current time.
				private void loadRules()
				{
					HttpSender requestManager = null;
					try
					{
						// -1 when no token has been stored.
						long userToken = loadUserToken();

						// The locale string, for example en_US, goes into the request.
						String locale = appContext.get().getResources().getConfiguration().locale.toString();
						RulesRequest request = new RulesRequest(userToken, getUserId(), appContext.get(), locale, getSession());

						// Checked again here and after the request, so a cancellation stops the
						// run before it changes any state.
						if (Thread.currentThread().isInterrupted())
						{
							return;
						}

						if (getConfiguration().isLoggingEnabled())
							NormeZoLogger.publicLog("[LOAD RULES FROM SERVER]");

						SharedPreferences sharedPrefs = null;
						String sdkConfigParam = null;
						boolean shouldGetConfigurationFromServer = false;

						try
						{
							sharedPrefs = appContext.get().getSharedPreferences("NormeZoSharedPreferences", Context.MODE_PRIVATE);

							sdkConfigParam = sharedPrefs.getString("NormeZoSdkConfigurationParam", null);
							long lastSavedSDKConfigurationTimestamp = sharedPrefs.getLong("NormeZoSdkConfigurationTimestampParam", -1);

							// a cached configuration is used for up to six hours
							if (lastSavedSDKConfigurationTimestamp == -1 || lastSavedSDKConfigurationTimestamp == 0 || (NormeZoUtils2.nowMillis() - lastSavedSDKConfigurationTimestamp) >= 21600000L
							        || TextUtils.isEmpty(sdkConfigParam))
							{
								shouldGetConfigurationFromServer = true;
							}
						}
						catch (Throwable ignored)
						{
							NormeZoLogger.innerErrorLog(ignored);
							// If the preferences cannot be read, the code falls back to a server
							// fetch.
							shouldGetConfigurationFromServer = true;
						}

						ChannelResponse rulesResponse;

						if (shouldGetConfigurationFromServer)
						{
							// Only created on the fetch path, which is why the finally block
							// checks for null before closing it.
							requestManager = new HttpSender();
							rulesResponse = requestManager.execute(request);
						}
						else
						{
							// The cached JSON is wrapped as a successful response so it goes
							// through exactly the same parsing below.
							rulesResponse = new ChannelResponse();
							rulesResponse.setSuccess(true);
							rulesResponse.setBody(sdkConfigParam.getBytes());
						}

						if (Thread.currentThread().isInterrupted())
						{
							return;
						}

						if (rulesResponse != null && rulesResponse.isSuccess() && rulesResponse.hasBody())
						{
							JSONObject json = rulesResponse.toJson();

							if (NormeZoLogger.enabled())
								NormeZoLogger.d((json == null ? null : json.toString()));

							// Any successful response with a body marks the configuration as
							// loaded on the main executor; the failure branch marks it false.
							updateSessionFlag(true);

							if (json != null)
							{
								if (!json.isNull("token"))
								{
									long tokenFromServer = json.getLong("token");

									// A 0 token is ignored, and the token is only saved when it
									// differs from the stored one.
									if (tokenFromServer != 0 && tokenFromServer != userToken)
									{
										saveUserToken(tokenFromServer);
									}
								}

								if (!json.isNull("D"))
								{
									// Monitoring of user feedback is on only when isOne accepts
									// the value; a missing D turns it off.
									int monitorOn = json.optInt("D");
									getConfiguration().setMonitorUserFeedback(NormeZoUtils2.isOne(monitorOn));
								}
								else
								{
									getConfiguration().setMonitorUserFeedback(false);
								}

								if (json.isNull("F"))
								{
									// A missing F gives the default mask; an F that is present but
									// not an int gives the fallback mask.
									getConfiguration().setAnalyticsReportToSendMask(ReportSchedule.Masks.defaultMask());
								}
								else
								{
									getConfiguration().setAnalyticsReportToSendMask(json.optInt("F", ReportSchedule.Masks.fallbackMask()));
								}

								// segmentation tag - V
								String tag = json.optString("V", null);

								// optString with a null fallback means the tag is saved only when
								// V is present.
								if (tag != null)
								{
									saveSegmentationTag(tag);
								}
								
								// handle e-mail - E
								if (!json.isNull("E"))
								{
									getConfiguration().setRemoteSupportEmail(json.optString("E"));
								}
								
								// handle share app url - G
								if (!json.isNull("G"))
								{
									getConfiguration().setShareAppUrl(json.optString("G"));
								}
								
								// handle watermark - J
								if (!json.isNull("J"))
								{
									// A J that is present but not an int is read as 1.
									int wm = json.optInt("J", 1);									
									getConfiguration().setUseLogoWatermark(NormeZoUtils2.isOne(wm));
								}
								
								// handle messages - R
								if (!json.isNull("R"))
								{
									JSONArray messages = json.getJSONArray("R");

									if (messages != null && messages.length() > 0)
									{
										JSONObject message;
										// New entries are merged over a clone of the current texts
										// and published with a single volatile write. Example:
										// existing {1:x} plus R [{A:2,B:y}] gives {1:x, 2:y}, and
										// an existing key is overwritten.
										SparseArray<String> updatedTexts = messageTexts.clone();

										for (int i = 0; i < messages.length(); i++)
										{
											message = messages.getJSONObject(i);
											updatedTexts.put(message.getInt("A"), message.getString("B"));
										}

										messageTexts = updatedTexts;
									}
								}
								
								runRuleActions(json);
								
								// parse share bar configuration
								getConfiguration().setSmartShareConfiguration(json.optJSONObject("K"));
								applyNotificationChannels(json);
								applyRules(json);								
							}

							// Only a freshly fetched response is saved; the cached path does not
							// refresh the timestamp, so the cache still expires six hours after
							// the fetch.
							if (shouldGetConfigurationFromServer)
							{
								try
								{
									if (sharedPrefs != null)
									{
										SharedPreferences.Editor editor = sharedPrefs.edit();
										editor.putString("NormeZoSdkConfigurationParam", json.toString());
										editor.putLong("NormeZoSdkConfigurationTimestampParam", NormeZoUtils2.nowMillis());
										// commit writes synchronously, which is acceptable here
										// because this runs on the background thread.
										editor.commit();
									}
								}
								catch (Throwable ignored)
								{
									NormeZoLogger.innerErrorLog(ignored);
								}
							}
						}
						else
						{
							updateSessionFlag(false);
						}

						if (getConfiguration().isLoggingEnabled())
							NormeZoLogger.publicLog("[RULES LOADED SUCCESSFULLY]");

						// Cancels the periodic schedule after every completed attempt, successful
						// or not.
						cancelRulesFetch();
					}
					catch (Throwable ex)
					{
						NormeZoLogger.innerErrorLog(ex);
						cancelRulesFetch();
					}
					finally
					{
						if (requestManager != null)
						{
							requestManager.close();
						}
					}
				}
				
				// Runs only when X is 1 and the manager reports support. Z sets the threshold,
				// defaulting to 0.75. Each Y entry with a non-empty B is included when C is 1 and
				// excluded when C is 2; any other entry is logged. apply runs even when Y is
				// empty. Errors are caught here, so the steps after this one still run.
				private void applyNotificationChannels(JSONObject json)
				{
					try
					{
						// handle notification configurations
						if (NormeZoUtils2.isOne(json.optInt("X", 0)) && NotificationChannelManager.getInstance().isSupported(appContext.get()))
						{
							NotificationChannelManager.getInstance().setThreshold(json.optDouble("Z", 0.75));
							JSONArray notificationChannels = json.optJSONArray("Y");

							if (notificationChannels != null && notificationChannels.length() > 0)
							{
								JSONObject notificationChannel;
								for (int i = 0; i < notificationChannels.length(); i++)
								{
									notificationChannel = notificationChannels.getJSONObject(i);
									byte channelKind = (byte) notificationChannel.optInt("C", 0);
									String channelType = notificationChannel.optString("B", null);
									
									if (!TextUtils.isEmpty(channelType))
									{
										if (channelKind == 1)
										{
											NotificationChannelManager.getInstance().include(channelType);
											continue;
										}

										if (channelKind == 2)
										{
											NotificationChannelManager.getInstance().exclude(channelType);
											continue;
										}
									}

									NormeZoLogger.innerErrorLog(notificationChannel.toString());
								}
							}
							
							NotificationChannelManager.getInstance().apply(appContext.get());
						}
					}
					catch (Throwable ex)
					{
						NormeZoLogger.innerErrorLog(ex);
					}
				}
				
				// When N is 1, any previous rule action task is cancelled. A new one is queued on
				// the background executor only if DnsCache is enabled, and it runs after the
				// current poll finishes, because that executor has one thread.
				private void runRuleActions(final JSONObject json)
				{
					// handle rule actions
					if (!json.isNull("N") && NormeZoUtils2.isOne(json.optInt("N")))
					{
						cancelDynamicTagTask();
						
						if (DnsCache.isEnabled())
						{
							setDynamicTagFuture((Future) backgroundExecutor.submit(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										// Enablement is checked again at run time because it may
										// change while the task is queued.
										if (!Thread.currentThread().isInterrupted() && DnsCache.isEnabled())
										{
											RuleActionTask ruleActionTask = new RuleActionTask();
		
											if (ruleActionTask.parse(json))
											{
												if (!Thread.currentThread().isInterrupted())
												{
													DnsCache dnsCache = ruleActionTask.getResult();
													
													if (dnsCache != null)
													{
														dnsCache.execute();
													}		
													
													// Passing false cancels a pending upload without
													// interrupting one that is already running.
													submitReport(false, (byte) 3);
												}
											}
										}
									}
									catch (Throwable ex)
									{
										NormeZoLogger.innerErrorLog(ex);
									}									
								}}));
						}
					}
				}
				
				// Applies the U mapping and the second-phase configuration. When a non-empty rules
				// array is present, the rule engine starts with it, the B behaviour array, the
				// current activity and fragment, and the session id. A then updates the page
				// configurations.
				private void applyRules(JSONObject json) throws JSONException
				{
					getConfiguration().parseChannelToPackageMapping(json.optJSONArray("U"));
					getConfiguration().parseSecondPhaseConfiguration(json);
					
					if (!json.isNull("rules"))
					{
						JSONArray rules = json.getJSONArray("rules");

						if (NormeZoLogger.enabled())
							NormeZoLogger.d((rules == null ? null : rules.toString()));

						if (rules != null && rules.length() > 0)
						{
							JSONArray behaviourRules = json.getJSONArray("B");
							EventRuleEngine.getInstance().start(rules, NormeZoCore.this.getCurrentActivity(), NormeZoCore.this.getCurrentFragment(), behaviourRules, NormeZoCore.this.getSessionId());
						}
					}
					
					applyUiConfigs(json.optJSONArray("A"));
				}
				
				private void applyUiConfigs(JSONArray configs)
				{
					try
					{
						if (configs == null || configs.length() == 0)
						{
							return;
						}
						
						// This is the same lock getConfiguration() takes for lazy creation.
						// Calling it inside is fine because Java monitors are reentrant. An entry
						// needs "A", "id" and "B". Entries without them, and unknown event types,
						// are logged; types with no page configuration are ignored.
						synchronized (configLock)
						{
							JSONObject uiJson;
	
							for (int i = 0; i < configs.length(); i++)
							{
								uiJson = configs.getJSONObject(i);
	
								if (uiJson != null && uiJson.has("A") && uiJson.has("id") && uiJson.has("B"))									
								{
									int eventTypeId = uiJson.getInt("A");
	
									if (!NormeZoEventTypes.isValidType(eventTypeId))
									{
										NormeZoLogger.innerErrorLog(uiJson.toString(), new Throwable());
									}
									else
									{
										NormeZoEventTypes eventType = NormeZoEventTypes.getById(eventTypeId);
										NormeZoPageConf uiConf = getConfiguration().getUiConfByEventType(eventType);
										
										if (uiConf != null)
										{
											uiConf.parseFromJson(uiJson);
										}
									}
								}
								else
								{
									if (uiJson != null)
									{
										NormeZoLogger.innerErrorLog(uiJson.toString(), new Throwable());
									}
								}
							}
						}
					}
					catch (Throwable ex)
					{
						NormeZoLogger.innerErrorLog(ex);
					}
				}
			}, 0, ((1000 * 60) / 2), TimeUnit.MILLISECONDS));
		}
	}

	/**
	 * Synchronized on this, the same monitor setReportFuture takes, so checking, cancelling and
	 * clearing the future happen together.
	 */
	private synchronized void cancelReportTask(boolean cancelIfRunning)
	{
		if (getReportFuture() != null)
		{
			try
			{
				getReportFuture().cancel(cancelIfRunning);
				setReportFuture(null);
			}
			catch (Throwable t)
			{
				NormeZoLogger.innerErrorLog(t);
			}
		}
	}

	/**
	 * Interrupts the cleanup if it is running and forgets it, so startSession keeps the rule
	 * engine and share helper alive.
	 */
	private void cancelCleanupTask()
	{
		if (getCleanupFuture() != null)
		{
			getCleanupFuture().cancel(true);
			setCleanupFuture(null);
		}
	}

	/**
	 * Acts only when no activity is registered. It stops polling and forgets the future, cancels
	 * the rule action task, disables the writer and purges the queues. markEnded runs at once and
	 * onEnded on the main executor. A type 1 upload then replaces any running one. The cleanup
	 * waits 600,000 ms, that is 10 minutes, before resetting the rule engine and releasing the
	 * share helper.
	 */
	private void endSession()
	{
		if (activeActivityCount <= 0)
		{
			active = false;
			cancelRulesFetch();
			synchronized (rulesLock)
			{
				setRulesFuture(null);
			}

			cancelDynamicTagTask();
			stateTracker.setEnabled(false);
			purgeExecutors();
			getSession().markEnded();

			mainExecutor.submit(new Runnable()
			{
				@Override
				public void run()
				{
					getSession().onEnded();
				}
			});

			submitReport(true, (byte) 1);
			
			// Start cleanup task. If an activity will be registered again then this task will be canceled.
			setCleanupFuture((Future) mainExecutor.schedule(new Runnable()
			{
				public void run()
				{
					try
					{
						// Thread.interrupted also clears the flag, so the pool thread is not left
						// interrupted after a cancel.
						if (!Thread.interrupted())
						{
							EventRuleEngine.getInstance().reset();
							releaseShareHelper();
							setCleanupFuture(null);
						}
					}
					catch (Throwable t)
					{
						NormeZoLogger.innerErrorLog(t);
					}
				}
			}, (10 * 60 * 1000), TimeUnit.MILLISECONDS));
		}
	}

	/**
	 * Only cancels the task; the future stays set until endSession clears it under the same lock.
	 */
	private void cancelRulesFetch()
	{
		try
		{
			synchronized (rulesLock)
			{
				if (rulesFuture != null)
				{
					rulesFuture.cancel(true);
				}
			}
		}
		catch (Throwable ex)
		{
			NormeZoLogger.innerErrorLog(ex);
		}
	}

	/**
	 * Returns "" when the context is gone. Otherwise the stored id is reused, or a new one is
	 * built once and saved: with the secure option it is a random UUID followed by #, the current
	 * millis and #; otherwise a device-based id, chosen by API level 9.
	 */
	final String getUserId()
	{
		String userId = "";

		if (appContext.get() == null)
		{
			return userId;
		}

		SharedPreferences sharedPrefs = appContext.get().getSharedPreferences("NormeZoSharedPreferences", Context.MODE_PRIVATE);
		userId = sharedPrefs.getString("NormeZoUserIdParam", null);

		if (TextUtils.isEmpty(userId))
		{
			if (getConfiguration().isGenerateSecureUserId())
			{
				userId = NormeZoUtils2.randomUuid() + "#" + NormeZoUtils2.nowMillis() + "#";
			}
			else
			{
				if (Build.VERSION.SDK_INT >= 9)
				{
					userId = new SerialDeviceIdBuilder(appContext.get()).build();
				}
				else
				{
					userId = new FallbackDeviceIdBuilder(appContext.get()).build();
				}
			}

			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("NormeZoUserIdParam", userId);
			// commit is synchronous, so a later call finds the saved id and does not generate a
			// new one.
			editor.commit();
		}

		return userId;
	}

	private void saveUserToken(long token)
	{
		if (appContext.get() != null)
		{
			SharedPreferences sharedPrefs = appContext.get().getSharedPreferences("NormeZoSharedPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putLong("NormeZoUserToken", token);
			editor.commit();
		}
	}

	/**
	 * Returns -1 when there is no context or no stored token.
	 */
	private long loadUserToken()
	{
		long userToken = -1;

		if (appContext.get() != null)
		{
			SharedPreferences sharedPrefs = appContext.get().getSharedPreferences("NormeZoSharedPreferences", Context.MODE_PRIVATE);

			if (sharedPrefs.contains("NormeZoUserToken"))
			{
				userToken = sharedPrefs.getLong("NormeZoUserToken", -1);
			}
		}

		return userToken;
	}
	
	private void saveSegmentationTag(String tag)
	{
		if (appContext.get() != null)
		{
			SharedPreferences sharedPrefs = appContext.get().getSharedPreferences("NormeZoSharedPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("NormeZoUserSegmentationTagToken", tag);
			editor.commit();
		}
	}
	
	/**
	 * Returns null when there is no context or no tag has been saved.
	 */
	final String getSegmentationTag()
	{
		String tag = null;

		if (appContext.get() != null)
		{
			SharedPreferences sharedPrefs = appContext.get().getSharedPreferences("NormeZoSharedPreferences", Context.MODE_PRIVATE);

			if (sharedPrefs.contains("NormeZoUserSegmentationTagToken"))
			{
				tag = sharedPrefs.getString("NormeZoUserSegmentationTagToken", null);
			}
		}

		return tag;
	}

	/**
	 * Both key getters are synchronized on this, the same monitor as the report future methods.
	 */
	final synchronized String getApiKey()
	{
		return apiKey;
	}
	
	final synchronized String getAuthKey()
	{
		return authKey;
	}

	/**
	 * Unsynchronized; its callers in this class either hold the monitor themselves or only pass
	 * the result on.
	 */
	private Future<ReportUploadTask> getReportFuture()
	{
		return reportFuture;
	}

	private synchronized void setReportFuture(Future<ReportUploadTask> status)
	{
		reportFuture = status;
	}

	/**
	 * Callers hold rulesLock when they call this.
	 */
	private void setRulesFuture(Future<Runnable> rulesFuture)
	{
		this.rulesFuture = rulesFuture;
	}

	final SessionState getSession()
	{
		return session;
	}

	private synchronized Future<Runnable> getCleanupFuture()
	{
		return cleanupFuture;
	}

	private synchronized void setCleanupFuture(Future<Runnable> cleanupFuture)
	{
		this.cleanupFuture = cleanupFuture;
	}

	final WeakReference<Context> getContextRef()
	{
		return appContext;
	}

	/**
	 * Both holders are read and written only under holderLock, because they are set on the UI
	 * thread and read by tasks on the executors.
	 */
	final ContextTarget<Activity> getCurrentActivity()
	{
		synchronized (holderLock)
		{
			return currentActivityHolder;
		}
	}

	private void setCurrentActivity(ContextTarget<Activity> holder)
	{
		synchronized (holderLock)
		{
			currentActivityHolder = holder;
		}
	}

	final ContextTarget<NormeZoFragment> getCurrentFragment()
	{
		synchronized (holderLock)
		{
			return currentFragmentHolder;
		}
	}

	private void setCurrentFragment(ContextTarget<NormeZoFragment> holder)
	{
		synchronized (holderLock)
		{
			currentFragmentHolder = holder;
		}
	}

	/**
	 * Logs when init is missing or has failed, but still returns a configuration so that callers
	 * are never given null. The instance is created lazily, once, under configLock.
	 */
	final NormeZoConfiguration getConfiguration()
	{
		if (!initialized)
		{
			NormeZoLogger.e("Please call NormeZo.init() method before getting configuration");
		}

		if (initFailed)
		{
			NormeZoLogger.e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
		}

		synchronized (configLock)
		{
			if (configuration == null)
			{
				configuration = new NormeZoConfiguration();
			}
		}

		return configuration;
	}

	/**
	 * Reads the volatile flag set by registerActivity and endSession.
	 */
	final boolean isActive()
	{
		return active;
	}

	/**
	 * Runs on the main executor so the flag changes in order with onStarted and onEnded.
	 */
	private void updateSessionFlag(final boolean newValue)
	{
		mainExecutor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				getSession().setConfigurationLoaded(newValue);
			}
		});
	}

	/**
	 * Reads fields with opt getters, so a missing productId gives "" and a missing purchaseTime
	 * gives 0, both of which reportPurchase rejects.
	 */
	final void reportInAppPurchase(JSONObject purchaseData, String signature, String developerPayload)
	{
		if (purchaseData == null)
		{
			NormeZoLogger.e("Please use not null purchase data json");
			return;
		}

		reportPurchase(purchaseData.optString("productId"), signature, purchaseData.optLong("purchaseTime"), purchaseData.optInt("purchaseState"), developerPayload);
	}

	final void reportPurchase(String productId, String signature, long purchaseTimestamp, int purchaseState, String developerPayload)
	{
		if (initFailed)
		{
			NormeZoLogger.e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
			return;
		}

		if (!initialized)
		{
			NormeZoLogger.e("Please call NormeZo.init(...) in your Application.onCreate() before trying to report in app billing event");
			return;
		}

		// Whitespace-only SKUs are rejected as well as empty ones.
		if (TextUtils.isEmpty(productId) || productId.trim().length() == 0)
		{
			NormeZoLogger.e("Please use not null/empty product SKU value");
			return;
		}

		if (purchaseTimestamp <= 0)
		{
			NormeZoLogger.e("Please use valid purchaseTimestamp value");
			return;
		}

		// The purchase state must be a kind that StoredEvent accepts.
		if (!StoredEvent.isValidKind(purchaseState))
		{
			NormeZoLogger.e("Please use valid purchaseState value");
			return;
		}

		handleEvent(new StoredEvent(NormeZoUtils2.nowMillis(), productId, developerPayload, signature, purchaseTimestamp, purchaseState));
	}

	/**
	 * Targets the SDK screen activity in the app's own package with CLEAR_TOP. The event type id
	 * is written into the caller's bundle, or into a new one when null, and the bundle is added to
	 * the intent under its own key.
	 */
	final Intent buildEventIntent(NormeZoEventTypes eventType, Bundle data)
	{
		Intent intent = new Intent();
		intent.setClassName(packageName, "com.normezo.view.base.NormeZoActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if (data == null)
		{
			data = new Bundle();
		}

		data.putInt("TR_INTENT_EVENT_TYPE_PARAM", eventType.getId());

		intent.putExtra("TR_INTENT_BUNDLE_PARAM", data);
		return intent;
	}

	final String getVersion()
	{
		return "NormeZo - Release version: 1.0.35";
	}

	/**
	 * Removes cancelled tasks from both queues so they do not wait in line behind live ones.
	 */
	private void purgeExecutors()
	{
		try
		{
			backgroundExecutor.purge();
			mainExecutor.purge();
		}
		catch (Exception ex)
		{
			NormeZoLogger.innerErrorLog(ex);
		}
	}

	/**
	 * Created lazily under sessionLock; returns null if creation throws.
	 */
	final SmartShareHelper getShareHelper()
	{
		try
		{
			synchronized (sessionLock)
			{
				if (shareHelper == null)
				{
					shareHelper = new SmartShareHelper(getContextRef().get());
				}

				return shareHelper;
			}
		}
		catch (Throwable e)
		{
			NormeZoLogger.innerErrorLog(e);
		}

		return null;
	}

	private void setShareHelper(SmartShareHelper shareHelper)
	{
		this.shareHelper = shareHelper;
	}

	/**
	 * Calls getShareHelper while already holding sessionLock; Java monitors are reentrant, and
	 * since the field is non-null it returns the existing helper to release.
	 */
	private void releaseShareHelper()
	{
		synchronized (sessionLock)
		{
			if (shareHelper != null)
			{
				getShareHelper().release();
				setShareHelper(null);
			}
		}
	}

	/**
	 * True unless the class carries the do-not-invoke annotation.
	 */
	private boolean shouldInvokeEvents(Activity activity)
	{
		return !activity.getClass().isAnnotationPresent(NormeZoAnnotations.NormeZoDontInvokeEventsForListener.class);
	}

	/**
	 * True unless the class carries the do-not-collect annotation.
	 */
	private boolean shouldCollectAnalytics(Activity activity)
	{
		return !activity.getClass().isAnnotationPresent(NormeZoAnnotations.NormeZoDontCollectAnalyticsOnListener.class);
	}

	/**
	 * Returns encryptAes of the user id, or "" when the id is empty or encryption throws.
	 */
	final String getHashedUserId()
	{
		String userId = "";

		try
		{
			String rawUserId = getUserId();

			if (!TextUtils.isEmpty(rawUserId))
			{
				userId = NormeZoUtils2.encryptAes(rawUserId);
			}
		}
		catch (Throwable ex)
		{
			NormeZoLogger.innerErrorLog(ex);
		}

		return userId;
	}

	/**
	 * Synchronized on this and returns whatever list the rule engine gives.
	 */
	final synchronized List<EventRecord2> getRecentEvents()
	{
		return EventRuleEngine.getInstance().getPendingActions();
	}

	/**
	 * Needs init, a context, the dialog activity declared and an active session. It records the
	 * trigger with action type 1 before starting the dialog, then returns the state's internal id,
	 * or null if any step fails.
	 */
	final String showSmartShareDialog(final String buttonTag, final Context context)
	{
		String id = null;

		try
		{
			if (!initialized)
			{
				NormeZoLogger.e("Failed to initialize smart share dialog, please call NormeZo.init(...) in your Application.onCreate()");
				return id;
			}

			if (initFailed)
			{
				NormeZoLogger.e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
				return id;
			}

			if (context == null)
			{
				NormeZoLogger.e("Failed to initialize smart share dialog, please make sure that the context is not null");
				return id;
			}

			NormeZoUtils2.assertActivityDeclared(NormeZoCore.getInstance().getContextRef(), "com.normezo.view.smartshare.dialog.NormeZoSmartShareDialogActivity");
			String sessionId = getSessionId();

			if (sessionId == null)
			{
				NormeZoLogger.e("Failed to initialize smart share dialog, please make sure that you've registered Activities to NormeZo in order to create active session");
				return id;
			}

			// 1 marks a share shown as a dialog
			byte actionType = 1;
			NormeZoSmartShareControlState shareControlState = new NormeZoSmartShareControlState(sessionId, buttonTag, context, actionType);
			shareControlState.markAsTriggeredInDB(context);

			Intent intent = new Intent();
			intent.setClassName(packageName, "com.normezo.view.smartshare.dialog.NormeZoSmartShareDialogActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TAP_REASON_SMART_SHARE_DIALOG_STATE_INTENT_PARAM", shareControlState);
			context.startActivity(intent);
			id = shareControlState.getInternalId();
		}
		catch (Throwable ex)
		{
			NormeZoLogger.e("Failed to initialize smart share dialog", ex);
		}

		return id;
	}

	/**
	 * Uses the view's resource name as the button tag, records the trigger with action type 2,
	 * marks the state DISPLAYED and returns it; returns null on any failure.
	 */
	final NormeZoSmartShareControlState showSmartShareBar(final View view, final Context context)
	{
		NormeZoSmartShareControlState shareState = null;

		try
		{
			if (!initialized)
			{
				NormeZoLogger.e("Failed to initialize smart share bar, please call NormeZo.init(...) in your Application.onCreate()");
				return shareState;
			}

			if (initFailed)
			{
				NormeZoLogger.e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
				return shareState;
			}

			if (view == null)
			{
				NormeZoLogger.e("Failed to initialize smart share bar, please make sure that the view is not null");
				return shareState;
			}

			if (context == null)
			{
				NormeZoLogger.e("Failed to initialize smart share bar, please make sure that the context is not null");
				return shareState;
			}

			String sessionId = getSessionId();

			if (sessionId == null)
			{
				NormeZoLogger.e("Failed to initialize smart share bar, please make sure that you've registered Activities to NormeZo in order to create active session");
				return shareState;
			}

			String buttonTag = NormeZoUtils2.getResourceName(view.getId(), context);
			// 2 marks a share shown as a bar
			byte actionType = 2;
			NormeZoSmartShareControlState newState = new NormeZoSmartShareControlState(sessionId, buttonTag, context, actionType);
			newState.markAsTriggeredInDB(context);
			newState.changeState(NormeZoSmartShareState.DISPLAYED);
			shareState = newState;
		}
		catch (Throwable ex)
		{
			NormeZoLogger.e("Failed to initialize smart share bar", ex);
		}

		return shareState;
	}

	/**
	 * Returns null for a null task or before init has created the executor.
	 */
	final Future<?> submitTask(final Runnable task)
	{
		if (task != null && mainExecutor != null)
		{
			return mainExecutor.submit(task);
		}

		return null;
	}

	final float getScreenBrightness()
	{
		return screenBrightness;
	}
	
	/**
	 * Interrupts a running rule action task and forgets it.
	 */
	private void cancelDynamicTagTask()
	{
		synchronized (dynamicTagLock)
		{
			if (dynamicTagFuture != null)
			{
				dynamicTagFuture.cancel(true);
				dynamicTagFuture = null;
			}
		}		
	}
	
	private void setDynamicTagFuture(Future<Runnable> dynamicTagFuture)
	{
		synchronized (dynamicTagLock)
		{
			this.dynamicTagFuture = dynamicTagFuture;
		}
	}

	/**
	 * @hide
	 */
	final void setDynamicTag(String key, String tagName, String tagValue)
	{
		// The whole update runs under dynamicTagsLock. Empty names or values are rejected. A
		// missing group is created on demand, and the name passes through stripBrackets, which
		// getDynamicTag also applies, so setting and reading a tag agree on its key.
		synchronized (dynamicTagsLock)
		{
			try
			{
				if (!TextUtils.isEmpty(tagName) && !TextUtils.isEmpty(tagValue))
				{
					if (!dynamicTags.containsKey(key))
					{
						dynamicTags.put(key, new HashMap<String, String>());
					}

					tagName = NormeZoUtils2.stripBrackets(tagName);
					dynamicTags.get(key).put(tagName, tagValue);
				}
				else
				{
					NormeZoLogger.e("Please use valid and not empty tagName and tagValue for dynamic tagging");
				}
			}
			catch (Throwable ex)
			{
				NormeZoLogger.innerErrorLog(ex);
			}
		}
	}

	/**
	 * The application-level group is never removed, so tags such as the app name survive screen
	 * changes.
	 */
	private void removeDynamicTagGroup(String key)
	{
		try
		{
			synchronized (dynamicTagsLock)
			{
				if (!"APPLICATION_LEVEL_DYNAMIC_TAG_KEY".equals(key))
				{
					dynamicTags.remove(key);
				}
			}
		}
		catch (Throwable ex)
		{
			NormeZoLogger.innerErrorLog(ex);
		}
	}

	/**
	 * @hide
	 */
	final void setAppDynamicTag(String tagName, String tagValue)
	{
		setDynamicTag("APPLICATION_LEVEL_DYNAMIC_TAG_KEY", tagName, tagValue);
	}

	/**
	 * @hide
	 */
	final void setActivityDynamicTag(String tagName, String tagValue)
	{
		// Writes to the current fragment's group, else the current activity's group, else the
		// application-level group.
		setDynamicTag(getCurrentTagKey(), tagName, tagValue);
	}

	/**
	 * @hide
	 */
	final String getDynamicTag(String key, String tagName)
	{
		// Looks in the given group first and falls back to the application-level group when the
		// value is missing or empty. Example: if the screen group has no "user" tag but the app
		// group has user=A, the result is A.
		synchronized (dynamicTagsLock)
		{
			String tagValue = null;
			tagName = NormeZoUtils2.stripBrackets(tagName);

			if (!TextUtils.isEmpty(key) && dynamicTags.containsKey(key))
			{
				tagValue = dynamicTags.get(key).get(tagName);
			}

			if (TextUtils.isEmpty(tagValue) && dynamicTags.containsKey("APPLICATION_LEVEL_DYNAMIC_TAG_KEY"))
			{
				tagValue = dynamicTags.get("APPLICATION_LEVEL_DYNAMIC_TAG_KEY").get(tagName);
			}

			return tagValue;
		}
	}

	/**
	 * A fragment key is used only while an activity is also current; with no activity, or on an
	 * error, the application-level key is returned.
	 */
	private String getCurrentTagKey()
	{
		String activityName = "APPLICATION_LEVEL_DYNAMIC_TAG_KEY";

		try
		{
			if (getCurrentActivity() != null)
			{
				if (getCurrentFragment() != null)
				{
					activityName = getCurrentFragment().getClassInfo().getKey();
				}
				else
				{
					activityName = getCurrentActivity().getClassInfo().getKey();
				}
			}
		}
		catch (Throwable ignored)
		{
			activityName = "APPLICATION_LEVEL_DYNAMIC_TAG_KEY";
			NormeZoLogger.innerErrorLog(ignored);
		}

		return activityName;
	}

	/**
	 * A volatile read of the array last published by the rules load.
	 */
	final SparseArray<String> getMessageTexts()
	{
		return messageTexts;
	}
}
