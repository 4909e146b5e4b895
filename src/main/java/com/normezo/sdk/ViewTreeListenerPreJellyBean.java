package com.normezo.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Watches a registered activity's layout: after each layout pass it snapshots the texts of the
 * page against the server's message texts ("R"), once per change of the view count.
 */
abstract class ViewTreeListenerPreJellyBean implements ViewTreeObserver.OnGlobalLayoutListener, ObservedEntity.Releasable {
	protected final NameKey page;
	protected WeakReference<Activity> activityRef;
	private int lastViewCount = -1;

	ViewTreeListenerPreJellyBean(NameKey page, Activity activity) {
		this.page = page;
		this.activityRef = new WeakReference<Activity>(activity);
	}

	@Override
	public void onGlobalLayout() {
		try {
			Activity activity = activityRef.get();
			if (activity == null || NormeZoCore.getInstance().getMessageTexts() == null || NormeZoCore.getInstance().getMessageTexts().size() == 0) {
				return;
			}
			View root = activity.getWindow().getDecorView();
			int count = countViews(root);
			if (count != lastViewCount) {
				lastViewCount = count;
				NormeZoCore.getInstance().handleEvent(new ViewTextRecord(page, NormeZoCore.getInstance().getMessageTexts(), new WeakReference<View>(root)));
			}
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
		}
	}

	private static int countViews(View view) {
		int count = 1;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				count += countViews(group.getChildAt(i));
			}
		}
		return count;
	}

	/** Takes the listener off the observer in the way the API level offers. */
	abstract void removeFrom(ViewTreeObserver observer);

	@Override
	public void release() {
		activityRef.clear();
	}
}
