package com.TalsaRa.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.TalsaRa.bl.log.LogManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Class WishlistOfferDataAdapter.
 */
@Deprecated
public class WishlistOfferDataAdapter {
	private static final String ID_KEY = "ID";
	private static final String TITLE_KEY = "Title";
	private static final String URL_KEY = "URL";
	private static final String TABLE_NAME = "wishlistOffers";
	private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
			+ " (" + ID_KEY + " long, " + TITLE_KEY + " TEXT not null,"
			+ URL_KEY + " text)";
	private final WeakReference<Context> context;
	private SQLiteDatabase db;
	private WishlistOfferOpenHelper DBHelper;
	private static final int DATABASE_VERSION = 1;

	/**
	 * Computes a simple polynomial hash of the string.
	 * 
	 * @param string
	 *            the string
	 * @return the hash value
	 */
	public static int HashString(String string) {
		// Starts at 7 and folds in each char with multiplier 31, wrapping silently on int
		// overflow. For "ab": 7*31+97 = 314, then 314*31+98 = 9832. An empty string hashes to 7.
		int h = 7;
		for (int i = 0; i < string.length(); i++) {
			h = h * 31 + string.charAt(i);
		}
		return h;
	}

	/**
	 * Instantiates a new wishlist offer data adapter.
	 * 
	 * @param context
	 *            the context
	 */
	public WishlistOfferDataAdapter(WeakReference<Context> context) {
		this.context = context;
		DBHelper = new WishlistOfferOpenHelper(this.context);
	}

	/**
	 * Open the wishlist offer database.
	 * 
	 * @return this wishlist offer data adapter
	 * @throws SQLException
	 *             the sQL exception
	 */
	public WishlistOfferDataAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper also closes db; open() must be called again before the next query.
	 */
	public void close() {
		DBHelper.close();
	}

	/**
	 * Insert an offer to the wishlist database.
	 * 
	 * @param id
	 *            the id (not used; the id is derived from the URL)
	 * @param storeId
	 *            the title of the offer
	 * @param shopURL
	 *            the URL of the offer
	 * @return the row id of the inserted offer, or 0 on error
	 */
	public long InsertDeal(long id, String storeId, String shopURL) {
		long uid = 0;
		try {
			ContentValues initialValues = new ContentValues();
			// The stored ID is the hash of the raw URL, not the id parameter; isOfferMarked finds
			// the row by hashing the same raw URL.
			initialValues.put(ID_KEY, HashString(shopURL));
			// Title and URL are stored in their RemoveSQLInjection form. DeleteOffer matches on
			// that same form, and GetAllOffers reverses it on the URL only.
			initialValues.put(TITLE_KEY, StringUtil.RemoveSQLInjection(storeId));
			initialValues.put(URL_KEY, StringUtil.RemoveSQLInjection(shopURL));

			// insert returns -1 when the row cannot be added; the 0 return is only for an
			// exception thrown here.
			uid = db.insert(TABLE_NAME, null, initialValues);
		} catch (Exception exc) {
			LogManager.error("Error adding offer to wishlist",
					exc);
		}
		return uid;
	}

	/**
	 * Checks if the offer represented by the given URL has been marked.
	 * 
	 * @param URL
	 *            the url of the offer
	 * @return true, if is offer marked
	 * @throws SQLException
	 *             the sQL exception
	 */
	public boolean isOfferMarked(String URL) throws SQLException {
		boolean result = false;
		Cursor cursor = null;
		try {
			// Requires a prior open(), since db is assigned only there. Matches on the ID column
			// alone, not on the URL text.
			cursor = db.query(true, TABLE_NAME, new String[] { ID_KEY,
					TITLE_KEY, URL_KEY }, ID_KEY + "=" + HashString(URL), null,
					null, null, null, null);

			if ((cursor != null) && (cursor.getCount() > 0)) {
				// Offer exists
				result = true;
				cursor.close();
			}
		} catch (Exception e) {
			LogManager.error(
					"Error checking if offer is in wishlist", e);
		} finally {
			// Closes the cursor when no row matched or the query threw; a matching cursor was
			// already closed above.
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Gets all wishlist offers.
	 * 
	 * @return the list of the wishlist offers.
	 */
	public List<Deal> GetAllOffers() {
		List<Deal> offers = new ArrayList<Deal>();
		try {
			// GetAllOffers and DeleteOffer open and close the database themselves; after either
			// returns, db is closed, so InsertDeal and isOfferMarked need another open() first.
			open();

			Cursor cursor = getAllOffersCursor();

			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					Deal deal = new Deal(cursor.getLong(cursor
							.getColumnIndex(ID_KEY)), cursor.getString(cursor
							.getColumnIndex(URL_KEY)),
							cursor.getString(cursor.getColumnIndex(TITLE_KEY)),
							"", new Date(), "", "", "");
					deal.setUrl(StringUtil.ReturnSQLRemovedChars(deal.getUrl())); // Restore the
																// removed url chars

					offers.add(deal);
					cursor.moveToNext();
				}
			}
			cursor.close();

		} catch (Exception exc) {
			LogManager.error("Error getting all offers",
					exc);
		} finally {
			close();
		}

		return offers;
	}

	/**
	 * Delete an offer by URL.
	 * 
	 * @param URL
	 *            the URL
	 * @return true, if the delete was successful.
	 */
	public boolean DeleteOffer(String URL) {
		boolean result = false;
		try {
			open();
			result = db.delete(TABLE_NAME,
					URL_KEY + " = ?",
					new String[] { StringUtil.RemoveSQLInjection(URL) }) > 0;
		} catch (Exception e) {
			LogManager.error(
					"Error deleting offer from wishlist", e);
		} finally {
			close();
		}

		return result;
	}

	/**
	 * Internal use method to return the cursor for all offers.
	 * 
	 * @return the cursor for all offers.
	 */
	private Cursor getAllOffersCursor() {
		return db.query(TABLE_NAME, new String[] { ID_KEY, TITLE_KEY, URL_KEY },
				null, null, null, null, null);
	}

	/**
	 * Internal Database Helper class for WishlistOfferDataAdapter, implements basic
	 * database operations and queries.
	 */
	private static class WishlistOfferOpenHelper extends SQLiteOpenHelper {
		WishlistOfferOpenHelper(WeakReference<Context> context) {
			// The database file is found by this name; changing it opens a new, empty file.
			super(context.get(), "PriceRhtyhm-wishlist-offers", null,
					DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TABLE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			LogManager.debug("Upgrading database from version "
					+ oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			// Any version change drops the table and all saved offers before recreating it.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
