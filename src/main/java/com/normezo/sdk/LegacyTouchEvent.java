package com.normezo.sdk;

import android.database.sqlite.SQLiteStatement;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A raw touch row (TR2) whose type code comes from the subclass's reading of the action.
 */
abstract class LegacyTouchEvent extends BaseRecord {
	protected int primaryPointerId;
	protected final float touchX;
	protected final float touchY;
	protected final WeakReference<View> source;

	LegacyTouchEvent(NameKey page, MotionEvent event, WeakReference<View> source) {
		super(null, page, NormeZoUtils2.nowMillis(), (byte) -1);
		this.touchX = event.getX();
		this.touchY = event.getY();
		this.source = source;
		this.primaryPointerId = event.getPointerId(0);
		handleAction(event);
	}

	protected abstract void handleAction(MotionEvent event);

	@Override
	public byte getType() {
		return 1;
	}

	@Override
	public boolean isValid() {
		return type != -1;
	}

	/** Same columns as TouchEvent: session, key, action type, time, page. */
	@Override
	public boolean bind(SQLiteStatement statement) {
		if (token == null) {
			return false;
		}
		statement.bindString(1, token);
		statement.bindString(2, key);
		statement.bindLong(3, type);
		statement.bindLong(4, timestamp);
		statement.bindString(5, parent.getKey());
		return true;
	}
}
