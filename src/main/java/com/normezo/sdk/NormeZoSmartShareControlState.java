/*
 * Tracks one share dialog or bar as a series of database rows: each transition updates the
 * in-memory fields and then inserts a whole new row, so the table holds the full history of a
 * control. markAsTriggeredInDB and changeStateInDB queue their field updates and the insert
 * together through NormeZoCore.submitTask, and insertNewStateToDB runs inside those tasks.
 * onAnalyticsLoadForSession rebuilds objects from the rows of a session, and markAsSent and delete
 * then act on those rows by dbId. Objects built by the package constructor keep dbId at 0; only
 * cursor loading and unparcelling set it.
 */
package com.normezo.sdk;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Value object holding the tracked state transitions of a smart share control (dialog or bar), stored in the DB.
 */
public final class NormeZoSmartShareControlState implements Parcelable {
	/**
	 * Row id from cursor column 0; markAsSent and delete bind it to pick the row.
	 */
	private long dbId;
	/**
	 * Reset from NormeZoCore on every state change, so rows written for one control may carry
	 * different session ids.
	 */
	private String sessionId;
	/**
	 * A fresh random UUID per constructed object, replaced by column 2 when loaded; it also feeds
	 * the long share URL.
	 */
	private String internalId;
	private String userGeneratedId;

	/**
	 * Type codes are written to column 13 and to the parcel as a raw byte.
	 */
	static final byte SMART_SHARE_CONTROL_STATE_DIALOG_TYPE = 1;
	static final byte SMART_SHARE_CONTROL_STATE_BAR_TYPE = 2;
	private byte type;

	/**
	 * Stays 0 until the task queued by markAsTriggeredInDB runs; it is passed into the long share
	 * URL.
	 */
	private long triggerTimestamp;
	/**
	 * Refreshed on every transition, unlike triggerTimestamp.
	 */
	private long stateTimestamp;
	private NormeZoGeneralCons.NormeZoSmartShareState state;
	// set only in the CHANNEL_CHOSEN state, otherwise null
	private String triggeredPackageName;
	// set only in the CHANNEL_CHOSEN state, otherwise null
	private NormeZoAdvancedListener.NormeZoEventTypes selectedChannel;
	/**
	 * Stored as its key in column 6, or NULL when no page is known.
	 */
	private NameKey triggeredPage;
	// id passed when all channels were viewed (state VIEW_ALL_CHANNELS_CLICKED)
	private String openedDialogFromSmartShareBarInternalId;
	// short url on server side of the content we sent
	private String url;
	/**
	 * Stays 0 outside CHANNEL_CHOSEN, because changeStateInDB clears it for every other state.
	 */
	private long msgId;
	/**
	 * Stored as a single joined string in column 12 and split again by parseLongArray on load.
	 */
	private long[]  hashtagIds;

	/**
	 * Creating a new object and populating from the database.
	 */
	private static NormeZoSmartShareControlState populateFromCursor(Cursor currentCursor) {
		// Cursor columns 1 to 14 match the bind positions in insertNewStateToDB, and column 0 is
		// the row id. The context is null, so an empty user id in column 3 is replaced by a fresh
		// random UUID, and the new internal id made by the constructor is overwritten just below.
		NormeZoSmartShareControlState trSmartControlState = new NormeZoSmartShareControlState(DatabaseManager.getString(currentCursor, 1),
				DatabaseManager.getString(currentCursor, 3), null, DatabaseManager.getByte(currentCursor, 13));
		trSmartControlState.dbId = DatabaseManager.getLong(currentCursor, 0);
		trSmartControlState.internalId = DatabaseManager.getString(currentCursor, 2);
		trSmartControlState.triggerTimestamp = DatabaseManager.getLong(currentCursor, 4);
		trSmartControlState.state = NormeZoGeneralCons.NormeZoSmartShareState.getById((byte) DatabaseManager.getInt(currentCursor, 5));
		trSmartControlState.triggeredPage = DatabaseManager.getString(currentCursor, 6) == null ?
				null : new NameKey(DatabaseManager.getString(currentCursor, 6));
		trSmartControlState.stateTimestamp = DatabaseManager.getLong(currentCursor, 7);
		trSmartControlState.triggeredPackageName = DatabaseManager.getString(currentCursor, 8);
		int selectedChannelId = DatabaseManager.getInt(currentCursor, 9);
		// Any id that isValidType rejects leaves the channel null instead of failing the load.
		if (NormeZoAdvancedListener.NormeZoEventTypes.isValidType(selectedChannelId)) {
			trSmartControlState.selectedChannel = NormeZoAdvancedListener.NormeZoEventTypes.getById(selectedChannelId);
		} else {
			trSmartControlState.selectedChannel = null;
		}
		trSmartControlState.url = DatabaseManager.getString(currentCursor, 10);
		trSmartControlState.msgId = DatabaseManager.getLong(currentCursor, 11);
		trSmartControlState.hashtagIds = NormeZoUtils2.parseLongArray(DatabaseManager.getString(currentCursor, 12));
		trSmartControlState.openedDialogFromSmartShareBarInternalId = DatabaseManager.getString(currentCursor, 14);
		return trSmartControlState;
	}

	/**
	 * Creates a new state in the NONE state with a fresh internal id.
	 */
	NormeZoSmartShareControlState(final String sessionId, final String userGeneratedIdSuggested, Context callingContextNullable, byte type) {
		this.sessionId = sessionId;
		// Each constructed object gets a new id, even for the same calling context.
		this.internalId = NormeZoUtils2.randomUuid();
		this.selectedChannel = null;
		this.triggerTimestamp = 0L;
		// Timestamps and page stay empty until markAsTriggeredInDB runs its task.
		this.state = NormeZoGeneralCons.NormeZoSmartShareState.NONE;
		this.stateTimestamp = 0L;
		this.triggeredPage = null;
		this.triggeredPackageName = null;
		this.url = null;
		this.selectedChannel = null;
		this.hashtagIds = null;
		this.msgId = 0L;
		this.type = type;
		this.openedDialogFromSmartShareBarInternalId = null;
		// Both a null and an empty suggestion fall back to generateUniqueId.
		if (TextUtils.isEmpty(userGeneratedIdSuggested)) {
			// auto create, if not currently set
			this.userGeneratedId = generateUniqueId(callingContextNullable);
		} else {
			this.userGeneratedId = userGeneratedIdSuggested;
		}
	}

	/**
	 * Records the trigger time and page of this state and inserts it into the DB.
	 */
	void markAsTriggeredInDB(final Context callingContextNullable) {
		final NameKey finalPage;
		// The page is resolved on the calling thread before queuing, while the current activity is
		// still the relevant one.
		if (callingContextNullable == null) {
			// No context given, use the current activity.
			ContextTarget<Activity> currentTarget = NormeZoCore.getInstance().getCurrentActivity();
			// With no current activity the page is stored as NULL.
			finalPage = currentTarget != null ? currentTarget.getClassInfo() : null;
		} else {
			finalPage = new NameKey(callingContextNullable.getClass());
		}

		NormeZoCore.getInstance().submitTask(new Runnable() {
			@Override
			public void run() {
				// Both timestamps are taken when the task runs, not when this method was called.
				triggerTimestamp = NormeZoUtils2.nowMillis();
				stateTimestamp = NormeZoUtils2.nowMillis();
				// The state is forced back to NONE, so every trigger writes a NONE row whatever
				// the object held before.
				state = NormeZoGeneralCons.NormeZoSmartShareState.NONE;
				triggeredPage = finalPage;
				insertNewStateToDB();
			}
		});
	}

	/**
	 * Insert a new state to DB (NOT executed on a different thread. This means, that caller must run it on the TR thread).
	 */
	private void insertNewStateToDB() {
		SQLiteStatement statement = null;
		try {
			// A new statement is compiled for each insert and always closed in the finally block.
			statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.insertTr18);
			statement.bindString(1, sessionId);
			statement.bindString(2, internalId);
			statement.bindString(3, userGeneratedId);
			statement.bindLong(4, triggerTimestamp);
			statement.bindLong(5, state.getId());
			if (triggeredPage != null) {
				statement.bindString(6, triggeredPage.getKey());
			} else {
				statement.bindNull(6);
			}
			statement.bindLong(7, stateTimestamp);

			// Channel columns 8 to 12 are filled only for CHANNEL_CHOSEN; every other state writes
			// NULLs even if those fields still hold values.
			if (NormeZoGeneralCons.NormeZoSmartShareState.CHANNEL_CHOSEN.equals(state)) {
				if (TextUtils.isEmpty(triggeredPackageName)) {
					statement.bindNull(8);
				} else {
					statement.bindString(8, triggeredPackageName);
				}
				// A null selectedChannel throws here; the catch below logs it, and no row is
				// inserted for that transition.
				statement.bindLong(9, selectedChannel.getId());
				if (TextUtils.isEmpty(url)) {
					statement.bindNull(10);
				} else {
					statement.bindString(10, url);
				}
				statement.bindLong(11, msgId);
				// An empty array and a join that yields an empty string are both stored as NULL.
				if (hashtagIds == null || hashtagIds.length == 0) {
					statement.bindNull(12);
				} else {
					String hashTags = NormeZoUtils2.joinLongArray(hashtagIds);
					if (TextUtils.isEmpty(hashTags)) {
						statement.bindNull(12);
					} else {
						statement.bindString(12, hashTags);
					}
				}
			} else {
				statement.bindNull(8);
				statement.bindNull(9);
				statement.bindNull(10);
				statement.bindNull(11);
				statement.bindNull(12);
			}

			statement.bindLong(13, type);
			if (TextUtils.isEmpty(openedDialogFromSmartShareBarInternalId)) {
				statement.bindNull(14);
			} else {
				statement.bindString(14, openedDialogFromSmartShareBarInternalId);
			}
			DatabaseManager.getInstance().insertStatement(statement);
		} catch (Throwable t) {
			// Failures are logged and not rethrown, so the caller never learns that the row is
			// missing.
			NormeZoLogger.innerErrorLog(t);
		} finally {
			DatabaseManager.getInstance().closeStatement(statement);
		}
	}

	/**
	 * Changed state to a NON CHANNEL type.
	 */
	public void changeState(final NormeZoGeneralCons.NormeZoSmartShareState newState) {
		// Passing nulls makes changeStateInDB clear every channel field for the new state.
		changeStateInDB(newState, null, null, null);
	}

	/**
	 * Get the share content, when only a channel was selected. (Can be null, if there is no content to share).
	 */
	public String onChannelSelected(final NormeZoConfiguration.NormeZoSmartShareItemConfiguration selectedItem) {
		String shareMsg = null;
		// The server-side short URL is preferred. When it is empty, the long URL is built from
		// internalId, triggerTimestamp and type, and it is shared but not stored.
		String serverSideShortUrl = selectedItem.generateServerSideShortUrlForSharing();
		String url = TextUtils.isEmpty(serverSideShortUrl) ? selectedItem.generateLongUrlForSharing(internalId, triggerTimestamp, type) : serverSideShortUrl;
		// With no URL at all, no message is built, no state change is recorded, and null is
		// returned.
		if (!TextUtils.isEmpty(url)) {
			shareMsg = NormeZoUtils2.buildShareMessage(selectedItem.getMsg(), url, selectedItem.isDefaultMsg, null).text;
			// Only serverSideShortUrl is stored, so when the long URL was shared, column 10 ends
			// up NULL.
			changeStateInDB(NormeZoGeneralCons.NormeZoSmartShareState.CHANNEL_CHOSEN, selectedItem, serverSideShortUrl, null);
		}
		return shareMsg;
	}

	/**
	 * Records that the view all channels option was selected.
	 */
	public void onViewAllShareChannelsSelected(String normezoOpenedDialogGeneratedId) {
		// The given id goes to column 14 of the new row.
		changeStateInDB(NormeZoGeneralCons.NormeZoSmartShareState.VIEW_ALL_CHANNELS_CLICKED, null, null, normezoOpenedDialogGeneratedId);
	}

	/**
	 * Change DB state to a new value and insert to DB.
	 */
	private void changeStateInDB(final NormeZoGeneralCons.NormeZoSmartShareState newState,
			final NormeZoConfiguration.NormeZoSmartShareItemConfiguration selectedItem,
			final String shareUrl,
			final String normezoOpenedDialogGeneratedId) {
		NormeZoCore.getInstance().submitTask(new Runnable() {
			@Override
			public void run() {
				state = newState;
				stateTimestamp = NormeZoUtils2.nowMillis();
				// The session may have changed since the control was created, so the current one
				// is stamped on each row.
				sessionId = NormeZoCore.getInstance().getSessionId();
				if (NormeZoGeneralCons.NormeZoSmartShareState.CHANNEL_CHOSEN.equals(state)) {
					// Relies on selectedItem being non-null whenever the new state is
					// CHANNEL_CHOSEN, as onChannelSelected supplies.
					selectedChannel = selectedItem.getChannelType();
					triggeredPackageName = selectedItem.getPackageToActivate();
					url = shareUrl;
					hashtagIds = selectedItem.getHashtagsIds();
					msgId = selectedItem.getMsgId();
				} else {
					selectedChannel = null;
					triggeredPackageName = null;
					url = null;
					hashtagIds = null;
					msgId = 0;
				}
				// Overwritten on every transition; of the public callers here, only
				// onViewAllShareChannelsSelected passes a value, and the others clear it.
				openedDialogFromSmartShareBarInternalId = normezoOpenedDialogGeneratedId;
				insertNewStateToDB();
			}
		});
	}

	/**
	 * Builds the id from the calling context's class name, or a random one without a context.
	 */
	private String generateUniqueId(Context callingContext) {
		if (callingContext == null) {
			return NormeZoUtils2.randomUuid();
		} else {
			// The same calling class always yields the same id, while a missing context gives a
			// different random id each time.
			return NormeZoUtils2.stripPackagePrefix(callingContext.getClass().getName());
		}
	}

	// ******************************************************
	// *************** GETTERS **********************
	// ******************************************************

	String getInternalId() {
		return internalId;
	}

	long getTriggerTimestamp() {
		return triggerTimestamp;
	}

	long getStateTimestamp() {
		return stateTimestamp;
	}

	NormeZoGeneralCons.NormeZoSmartShareState getState() {
		return state;
	}

	String getSessionId() {
		return sessionId;
	}

	NormeZoAdvancedListener.NormeZoEventTypes getSelectedChannel() {
		return selectedChannel;
	}

	NameKey getTriggeredPage() {
		return triggeredPage;
	}

	public String getUserGeneratedId() {
		return userGeneratedId;
	}

	String getTriggeredPackageName() {
		return triggeredPackageName;
	}

	String getUrl() {
		return url;
	}

	long getMsgId() {
		return msgId;
	}

	long[] getHashtagIds() {
		return hashtagIds;
	}

	byte getType() { return type; }

	String getOpenedDialogFromSmartShareBarInternalId() {
		return openedDialogFromSmartShareBarInternalId;
	}

	/**
	 * Query for a complete state transition list of the given session.
	 */
	static NormeZoSmartShareControlState[] onAnalyticsLoadForSession(String sessionId, Integer minCreationTimestampSec, Integer maxCreationTimestampSec) {
		// null signals a failed load, and an empty array signals a session with no rows.
		NormeZoSmartShareControlState[] trSmartControlStates = null;
		Cursor cursor = null;

		try {
			// A null timestamp bound throws here; the catch turns that into a null result.
			cursor = DatabaseManager.getInstance().getDatabase().rawQuery(SqlStatements.selectTr18Page,
					new String[] { sessionId, minCreationTimestampSec.toString(), maxCreationTimestampSec.toString() });
			if (cursor != null && cursor.getCount() > 0) {
				int n = 0;
				cursor.moveToFirst();
				// The array is sized from the row count, so the loop fills it exactly.
				trSmartControlStates = new NormeZoSmartShareControlState[cursor.getCount()];
				while (!cursor.isAfterLast()) {
					trSmartControlStates[n++] = populateFromCursor(cursor);
					cursor.moveToNext();
				}
			} else {
				trSmartControlStates = new NormeZoSmartShareControlState[0];
			}
		} catch (Throwable th) {
			NormeZoLogger.innerErrorLog(th);
			trSmartControlStates = null;
		} finally {
			DatabaseManager.closeCursor(cursor);
		}

		return trSmartControlStates;
	}

	/**
	 * Marks all states in the given array as sent.
	 */
	static void markAsSent(NormeZoSmartShareControlState[] trSmartControlStates) {
		SQLiteStatement statement = null;
		try {
			// Null or empty input returns before any transaction is opened.
			if (trSmartControlStates == null || trSmartControlStates.length == 0) {
				return;
			}
			// All flags are written in one transaction, so an exception before
			// setTransactionSuccessful rolls every flag back.
			DatabaseManager.getInstance().getDatabase().beginTransaction();
			try {
				statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.setTr18Flag);
				for (NormeZoSmartShareControlState currentState : trSmartControlStates) {
					statement.bindLong(1, currentState.dbId);
					DatabaseManager.getInstance().executeStatement(statement, 1);
					// Clearing the bindings lets the one compiled statement be reused for the next
					// row.
					statement.clearBindings();
				}
				DatabaseManager.getInstance().getDatabase().setTransactionSuccessful();
			} finally {
				DatabaseManager.getInstance().getDatabase().endTransaction();
			}
		} catch (Throwable th) {
			NormeZoLogger.innerErrorLog(th);
		} finally {
			DatabaseManager.getInstance().closeStatement(statement);
		}
	}

	/**
	 * Delete the given states.
	 */
	static boolean delete(NormeZoSmartShareControlState[] trSmartControlStates) {
		boolean result;
		long startTime = NormeZoUtils2.nowMillis();
		SQLiteStatement statement = null;

		try {
			if (trSmartControlStates == null || trSmartControlStates.length == 0) {
				// An empty request counts as success.
				return true; // nothing to delete
			}

			DatabaseManager.getInstance().getDatabase().beginTransaction();
			try {
				try {
					statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.deleteTr18);
					for (NormeZoSmartShareControlState currentState : trSmartControlStates) {
						statement.bindLong(1, currentState.dbId);
						DatabaseManager.getInstance().executeStatement(statement, 1);
						statement.clearBindings();
					}
					// Reached only when every row was deleted; an earlier exception skips it, so
					// endTransaction rolls the whole batch back.
					DatabaseManager.getInstance().getDatabase().setTransactionSuccessful();
				} catch (Throwable th) {
					// logged only; the deletion still counts as done
					NormeZoLogger.innerErrorLog(th);
				}
			} finally {
				DatabaseManager.getInstance().getDatabase().endTransaction();
			}

			result = true;
		} catch (Throwable th) {
			NormeZoLogger.innerErrorLog(th);
			// false only when the work outside the inner catch fails, such as beginTransaction or
			// endTransaction.
			result = false;
		} finally {
			DatabaseManager.getInstance().closeStatement(statement);
		}

		// The elapsed time since startTime is logged only when logging is enabled.
		if (NormeZoLogger.enabled()) {
			NormeZoLogger.logTime("[d]-" + NormeZoSmartShareControlState.class.getName(), startTime);
		}

		return result;
	}

	// ****************************
	// ********** PARCELABLE **********
	// ****************************

	public static final Parcelable.Creator<NormeZoSmartShareControlState> CREATOR
			= new Parcelable.Creator<NormeZoSmartShareControlState>() {
		@Override
		public NormeZoSmartShareControlState createFromParcel(Parcel in) {
			return new NormeZoSmartShareControlState(in);
		}

		@Override
		public NormeZoSmartShareControlState[] newArray(int size) {
			return new NormeZoSmartShareControlState[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// The write order here must match the read order in the Parcel constructor field by field,
		// or every later value is read wrongly.
		parcel.writeLong(dbId);
		parcel.writeString(internalId);
		parcel.writeString(userGeneratedId);
		parcel.writeByte(type);
		parcel.writeLong(triggerTimestamp);
		parcel.writeLong(stateTimestamp);
		parcel.writeByte(state.getId());
		parcel.writeString(sessionId);
		if (triggeredPage == null) {
			// The reader treats both null and an empty key as no page.
			parcel.writeString(null);
		} else {
			parcel.writeString(triggeredPage.getKey());
		}
		if (selectedChannel == null) {
			// 0 stands for no channel; the reader keeps a channel only when isValidType accepts
			// the id.
			parcel.writeInt(0);
		} else {
			parcel.writeInt(selectedChannel.getId());
		}
		parcel.writeString(triggeredPackageName);
		parcel.writeString(url);
		// A null array round-trips as null, because createLongArray returns null for what
		// writeLongArray wrote for null.
		parcel.writeLongArray(hashtagIds);
		parcel.writeLong(msgId);
		parcel.writeString(openedDialogFromSmartShareBarInternalId);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them.
	 */
	private NormeZoSmartShareControlState(Parcel in) {
		dbId = in.readLong();
		internalId = in.readString();
		userGeneratedId = in.readString();
		type = in.readByte();
		triggerTimestamp = in.readLong();
		stateTimestamp = in.readLong();
		state = NormeZoGeneralCons.NormeZoSmartShareState.getById(in.readByte());
		sessionId = in.readString();
		String triggeredPageTmpStr = in.readString();
		if (TextUtils.isEmpty(triggeredPageTmpStr)) {
			triggeredPage = null;
		} else {
			triggeredPage = new NameKey(triggeredPageTmpStr);
		}

		int selectedChannelTmpInt = in.readInt();
		if (NormeZoAdvancedListener.NormeZoEventTypes.isValidType(selectedChannelTmpInt)) {
			selectedChannel = NormeZoAdvancedListener.NormeZoEventTypes.getById(selectedChannelTmpInt);
		} else {
			selectedChannel = null;
		}

		triggeredPackageName = in.readString();
		url = in.readString();
		hashtagIds = in.createLongArray();
		msgId = in.readLong();
		openedDialogFromSmartShareBarInternalId = in.readString();
	}
}
