/*
 * Wraps a registered activity's window callback so that every window callback still reaches the
 * callback installed before it, while each finished single-finger tap is also handed to the SDK
 * core as a TouchEvent. The constructor captures the window's current callback and a weak
 * reference to its decor view. The wrapper must be built before it is set on the window: otherwise
 * getCallback would return the wrapper itself, and every forwarded call would call itself again.
 * Each forwarding method treats a missing callback as "not handled" and returns false, returns
 * null, or makes no call. release drops the decor view, which stops tap recording while forwarding
 * goes on.
 */
package com.normezo.sdk;

import android.app.Activity;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.lang.ref.WeakReference;

/**
 * Sits between a registered activity's window and its original callback: every call is handed
 * on, and each completed tap (a single-pointer ACTION_UP) is recorded with the views under it.
 * The subclasses are chosen by API level for the callbacks that level adds.
 */
class TouchCallbackWrapper implements Window.Callback, ObservedEntity.Releasable {
	/**
	 * Page key given to every recorded tap, shared with the subclasses.
	 */
	protected final NameKey page;
	private Window.Callback callback;
	/**
	 * Held weakly so this wrapper does not keep the activity's views alive. Once it is cleared or
	 * collected, taps are no longer recorded.
	 */
	private WeakReference<View> decorView;

	TouchCallbackWrapper(NameKey page, Activity activity) {
		this.page = page;
		this.callback = activity.getWindow().getCallback();
		this.decorView = new WeakReference<View>(activity.getWindow().getDecorView());
	}

	/** The callback that was installed before this wrapper. */
	Window.Callback getOriginalCallback() {
		return callback;
	}

	@Override
	public void release() {
		decorView.clear();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		try {
			// Only the lifting of a sole finger counts, so moves and multi-touch gestures are
			// skipped. The try keeps a failure in recording from stopping the event from being
			// delivered.
			if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getPointerCount() == 1 && decorView.get() != null) {
				NormeZoCore.getInstance().handleEvent(new TouchEvent(page, (byte) 1, event, decorView));
			}
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
		}
		// Forwarded after the recording step whatever that step did. With no original callback,
		// the event is reported as not consumed.
		return callback != null && callback.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return callback != null && callback.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		return callback != null && callback.dispatchKeyShortcutEvent(event);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		return callback != null && callback.dispatchTrackballEvent(event);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return callback != null && callback.dispatchGenericMotionEvent(event);
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return callback != null && callback.dispatchPopulateAccessibilityEvent(event);
	}

	@Override
	public View onCreatePanelView(int featureId) {
		// With no original callback, no panel view is supplied and the window falls back to its
		// own handling.
		return callback == null ? null : callback.onCreatePanelView(featureId);
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return callback != null && callback.onCreatePanelMenu(featureId, menu);
	}

	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		return callback != null && callback.onPreparePanel(featureId, view, menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return callback != null && callback.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return callback != null && callback.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
		if (callback != null) {
			callback.onWindowAttributesChanged(attrs);
		}
	}

	@Override
	public void onContentChanged() {
		if (callback != null) {
			callback.onContentChanged();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (callback != null) {
			callback.onWindowFocusChanged(hasFocus);
		}
	}

	@Override
	public void onAttachedToWindow() {
		if (callback != null) {
			callback.onAttachedToWindow();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		if (callback != null) {
			callback.onDetachedFromWindow();
		}
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		if (callback != null) {
			callback.onPanelClosed(featureId, menu);
		}
	}

	@Override
	public boolean onSearchRequested() {
		return callback != null && callback.onSearchRequested();
	}

	/**
	 * An overload the platform calls only from API 23. It is forwarded in the same way as the
	 * older overload.
	 */
	@Override
	public boolean onSearchRequested(SearchEvent searchEvent) {
		return callback != null && callback.onSearchRequested(searchEvent);
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback modeCallback) {
		return callback == null ? null : callback.onWindowStartingActionMode(modeCallback);
	}

	/**
	 * The typed overload from API 23. It returns null, meaning no action mode, when there is no
	 * original callback.
	 */
	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback modeCallback, int type) {
		return callback == null ? null : callback.onWindowStartingActionMode(modeCallback, type);
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		if (callback != null) {
			callback.onActionModeStarted(mode);
		}
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		if (callback != null) {
			callback.onActionModeFinished(mode);
		}
	}
}
