/*
 * Stores wishlist products as rows of one SQLite table, through an open helper that creates the
 * table on first use and recreates it on a version change. `InsertProduct` and `isProductMarked`
 * use the `db` field directly, so `open()` must come first. `GetAllProducts` and `DeleteProduct`
 * open and close the database themselves. After either of those two, the database has to be opened
 * again before inserting or checking. Text fields pass through `StringUtil` on the way in, and
 * rows are rebuilt into `Product` objects on the way out.
 */
package com.TalsaRa.model.wishlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.classes.StringUtil;
import com.TalsaRa.model.product.Product;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class WishlistDataAdapter {

    private static final String NAME_KEY = "Name";
    private static final String ID_KEY = "ID";
    private static final String BARCODE_KEY = "Barcode";
    private static final String IMAGE_URL_KEY = "ImageURL";
    private static final String PRICE_KEY = "AvgPrice";
    private static final String REVIEW_KEY = "ReviewRating";
    private static final String DESCRIPTION_KEY = "Description";
    private static final String EXPERT_KEY = "Expert";
    private static final String EXTERNAL_REVIEW_KEY = "ExternalReview";
    private static final String INTERNAL_REVIEW_KEY = "InternalReview";
    private static final String INTERNAL_ASPECT_KEY = "InternalAspect";
    private static final String HEALTH_GRADE_KEY = "HealthGrade";
    private static final String POPULARITY_KEY = "Popularity";
    private static final String RECOMMENDATION_KEY = "Recommendation";
    private static final String TABLE_NAME = "wishlist";
    /**
     * The `ID` column has no key or unique constraint, so inserting the same id twice makes two
     * rows. `isProductMarked` only asks whether any row matches, and `DeleteProduct` removes every
     * row with that id.
     */
    private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID_KEY + " long, "
            + NAME_KEY + " TEXT not null,"
            + IMAGE_URL_KEY + " text,"
            + DESCRIPTION_KEY + " Text, "
            + BARCODE_KEY + " Text, "
            + PRICE_KEY + " float, "
            + REVIEW_KEY + " float, "
            + EXPERT_KEY + " int,"
            + EXTERNAL_REVIEW_KEY + " int, "
            + INTERNAL_REVIEW_KEY + " int, "
            + INTERNAL_ASPECT_KEY + " int, "
            + HEALTH_GRADE_KEY + " int, "
            + POPULARITY_KEY + " int, "
            + RECOMMENDATION_KEY + " int )";
    /**
     * Raising this number triggers `onUpgrade`, which drops the table and all saved wishlist rows.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Dereferenced only when the helper is built. If the context was already collected, the helper
     * receives null.
     */
    private final WeakReference<Context> context;
    /**
     * Built once in the constructor and reused. `close()` closes its database, and `open()`
     * reopens it.
     */
    private WishlistOpenHelper DBHelper;
    private SQLiteDatabase db;

    //region Ctor
    public WishlistDataAdapter(WeakReference<Context> context) {
        this.context = context;
        DBHelper = new WishlistOpenHelper(this.context);
    }
    //endregion

    //region Public Methods

    public WishlistDataAdapter open() throws SQLException {
        // The first call creates or upgrades the database file, and it throws `SQLException` if
        // the file can't be opened.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        DBHelper.close();
    }

    /**
     * Parameters map to differently named columns: `expertMayIs` to `ExternalReview`, `expertSay`
     * to `InternalReview` and `fosterFriend` to `InternalAspect`. It returns the row id from
     * `db.insert`, which is -1 on an insert failure, or 0 when any exception is thrown, including
     * a null `name`, `description` or `imageUrl`.
     */
    public long InsertProduct(long id, String name, String imageUrl, String description, String barcode, float minPrice, float avgRating,
                              int expert, int expertMayIs, int expertSay,
                              int fosterFriend, int healthGrade,
                              int popularity, int recommendation) {

        ContentValues initialValues = new ContentValues();
        long insertedId;
        try {
            // The URL is stored decoded, so "a%2Fb.jpg" becomes "a/b.jpg". A malformed escape
            // throws, which lands in the catch and returns 0.
            String decodedImageUrl = URLDecoder.decode(imageUrl, "UTF-8");

            if (description.contains("'")) {
                description = description.replace("'", "'");
            }
            if (name.contains("'")) {
                name = name.replace("'", "'");
            }
            initialValues.put(ID_KEY, id);
            // Name, decoded URL and description go through `RemoveSQLInjection`; the barcode and
            // numbers are stored as given.
            initialValues.put(NAME_KEY, StringUtil.RemoveSQLInjection(name));
            initialValues.put(IMAGE_URL_KEY, StringUtil.RemoveSQLInjection(decodedImageUrl));
            initialValues.put(DESCRIPTION_KEY, StringUtil.RemoveSQLInjection(description));
            initialValues.put(BARCODE_KEY, barcode);
            initialValues.put(PRICE_KEY, minPrice);
            initialValues.put(REVIEW_KEY, avgRating);
            initialValues.put(EXPERT_KEY, expert);
            initialValues.put(EXTERNAL_REVIEW_KEY, expertMayIs);
            initialValues.put(INTERNAL_REVIEW_KEY, expertSay);
            initialValues.put(INTERNAL_ASPECT_KEY, fosterFriend);
            initialValues.put(HEALTH_GRADE_KEY, healthGrade);
            initialValues.put(POPULARITY_KEY, popularity);
            initialValues.put(RECOMMENDATION_KEY, recommendation);

            insertedId = db.insert(TABLE_NAME, null, initialValues);
        } catch (Exception e) {
            LogManager.error("Failed inserting a product to wishlist", e);
            insertedId = 0;
        }

        return insertedId;
    }

    public boolean isProductMarked(long productID) throws SQLException {
        Cursor pCursor;
        try {
            // Matches rows by id with `DISTINCT` and only counts them. If `open()` was never
            // called, the exception is caught and the result is false.
            pCursor = db.query(true, TABLE_NAME, new String[]{
                    ID_KEY,
                    NAME_KEY,
                    IMAGE_URL_KEY,
                    DESCRIPTION_KEY,
                    BARCODE_KEY,
                    PRICE_KEY,
                    REVIEW_KEY}, ID_KEY + "=" + productID, null, null, null, null, null);

            if (pCursor != null) {
                // The cursor is closed on both the found path and the not-found path.
                if (pCursor.getCount() > 0) {
                    pCursor.close();
                    return true;
                }
                pCursor.close();
            }
        } catch (Exception e) {
            LogManager.error("Error checking if product is in wishlist", e);
        }

        return false;
    }

    public List<Product> GetAllProducts() {
        List<Product> list = new ArrayList<Product>();
        try {
            // Opens on its own, and the `finally` closes the helper. A caller that opened the
            // adapter earlier must call `open()` again before `InsertProduct` or
            // `isProductMarked`.
            this.open();
            Cursor cursor = this.getAllProductsCursor();
            // An empty table makes `moveToFirst` false and yields an empty list.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // A NULL name or description comes back null, so `replace` throws. The catch
                    // then returns only the products read so far. The last constructor argument is
                    // always 0.
                    Product product = new Product(cursor.getString(cursor.getColumnIndex(NAME_KEY)).replace("'", "'"),
                            cursor.getLong(cursor.getColumnIndex(ID_KEY)),
                            cursor.getString(cursor.getColumnIndex(IMAGE_URL_KEY)),
                            cursor.getString(cursor.getColumnIndex(DESCRIPTION_KEY)).replace("'", "'"),
                            cursor.getString(cursor.getColumnIndex(BARCODE_KEY)),
                            cursor.getFloat(cursor.getColumnIndex(PRICE_KEY)),
                            cursor.getFloat(cursor.getColumnIndex(REVIEW_KEY)),
                            cursor.getInt(cursor.getColumnIndex(EXPERT_KEY)),
                            cursor.getInt(cursor.getColumnIndex(EXTERNAL_REVIEW_KEY)),
                            cursor.getInt(cursor.getColumnIndex(INTERNAL_REVIEW_KEY)),
                            cursor.getInt(cursor.getColumnIndex(INTERNAL_ASPECT_KEY)),
                            cursor.getInt(cursor.getColumnIndex(HEALTH_GRADE_KEY)),
                            cursor.getInt(cursor.getColumnIndex(POPULARITY_KEY)),
                            cursor.getInt(cursor.getColumnIndex(RECOMMENDATION_KEY)),
                            0.0F);

                    product.setImageURL(product.getImageURL().replace("'", "'"));

                    list.add(product);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            LogManager.error("Error getting all products from wishlist", e);
        } finally {
            this.close();
        }

        return list;
    }

    public boolean DeleteProduct(long id) {
        boolean bReturn = false;

        try {
            this.open();
            // Deletes every row with this id; the result is true only if at least one row went.
            int n = db.delete(TABLE_NAME, ID_KEY + " =" + id, null);
            if (n > 0)
                bReturn = true;
        } catch (Exception e) {
            LogManager.error("Error deleting product from wishlist", e);
        } finally {
            this.close();
        }

        return bReturn;
    }
    //endregion

    //region Private Methods
    private Cursor getAllProductsCursor() {
        return db.query(TABLE_NAME, new String[]{
                ID_KEY,
                NAME_KEY,
                IMAGE_URL_KEY,
                DESCRIPTION_KEY,
                BARCODE_KEY,
                PRICE_KEY,
                REVIEW_KEY,
                EXPERT_KEY,
                EXTERNAL_REVIEW_KEY,
                INTERNAL_REVIEW_KEY,
                INTERNAL_ASPECT_KEY,
                HEALTH_GRADE_KEY,
                POPULARITY_KEY,
                RECOMMENDATION_KEY}, null, null, null, null, null);
    }


    //endregion

    //region Inner Classes
    private static class WishlistOpenHelper extends SQLiteOpenHelper {

        WishlistOpenHelper(WeakReference<Context> context) {
            // The database file name joins a fixed prefix with the table name, and the version
            // makes the helper run create or upgrade.
            super(context.get(), "PriceRhtyhm-" + TABLE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet.
            db.execSQL(TABLE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogManager.debug("Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Drops the table whatever the old and new versions are, so every upgrade starts with
            // an empty wishlist.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
    //endregion

}
