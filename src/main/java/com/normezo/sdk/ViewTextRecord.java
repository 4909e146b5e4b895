package com.normezo.sdk;

import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A server message text ("R") found on a page: either in a class name (kind 1) or, for a layout
 * snapshot, in the texts of the page's views (kind 2). Stored in TR19.
 */
final class ViewTextRecord implements StoredRecord {
	private String token;
	private final NameKey page;
	private final long timestamp = NormeZoUtils2.nowMillis();
	private int messageId;
	private String text;
	private byte kind;
	private SparseArray<String> messageTexts;
	private WeakReference<View> rootRef;
	private final List<int[]> hitIds = new ArrayList<int[]>();
	private final List<String> hitTexts = new ArrayList<String>();
	private List<String> snapshotTexts;

	ViewTextRecord(NameKey page, int messageId, String text, byte kind) {
		this.page = page;
		this.messageId = messageId;
		this.text = text;
		this.kind = kind;
	}

	ViewTextRecord(NameKey page, SparseArray<String> messageTexts, WeakReference<View> rootRef) {
		this.page = page;
		this.messageTexts = messageTexts.clone();
		this.rootRef = rootRef;
		this.kind = 2;
		View root = rootRef == null ? null : rootRef.get();
		if (root != null) {
			snapshotTexts = new ArrayList<String>();
			collectTexts(root, snapshotTexts);
		}
	}

	@Override
	public void setToken(String token) {
		this.token = token;
	}

	/** Snapshots read the texts the views hold when the record is made; matching runs on the record writer's thread. */
	@Override
	public void clearState() {
		if (messageTexts == null || snapshotTexts == null) {
			return;
		}
		List<String> texts = snapshotTexts;
		for (int i = 0; i < messageTexts.size(); i++) {
			for (String t : texts) {
				if (!NormeZoUtils2.findAllMatches(t, messageTexts.valueAt(i)).isEmpty()) {
					hitIds.add(new int[] { messageTexts.keyAt(i) });
					hitTexts.add(t);
					break;
				}
			}
		}
	}

	private static void collectTexts(View view, List<String> out) {
		if (view instanceof TextView && ((TextView) view).getText() != null) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), out);
			}
		}
	}

	@Override
	public boolean bind(SQLiteStatement statement) {
		if (token == null) {
			return false;
		}
		if (messageTexts != null) {
			if (hitIds.isEmpty()) {
				return false;
			}
			// One row per snapshot, for the first message text found on the page.
			messageId = hitIds.get(0)[0];
			text = hitTexts.get(0);
		}
		statement.bindString(1, token);
		statement.bindLong(2, messageId);
		statement.bindString(3, text == null ? "" : text);
		statement.bindLong(4, kind);
		statement.bindLong(5, timestamp);
		statement.bindString(6, page.getKey());
		return true;
	}

	@Override
	public boolean isValid() {
		return page != null;
	}

	@Override
	public boolean isImmediate() {
		return false;
	}

	@Override
	public byte getType() {
		return kind == 1 ? (byte) 11 : (byte) 12;
	}
}
