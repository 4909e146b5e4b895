/*
 * Reads currency rows from a local SQLite database that holds one currency table, filled with a
 * fixed set of currencies when the database is first created. Each lookup method opens the
 * database through the helper, runs its query, and then closes both the cursor and the helper in
 * finally. So an adapter can serve many calls, and callers never need open or close themselves.
 * The single-row lookups log any error and return null. getAllCurrencies lets errors reach the
 * caller after cleanup. A change of DATABASE_VERSION drops the table and reseeds it.
 */
package com.TalsaRa.model.settings.currency;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.model.db.DBUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CurrencyDataAdapter {

    private static final String TABLE_NAME = "currency";
    private static final String NAME_KEY = "Name";
    private static final String CODE_KEY = "Code";
    private static final String ID_KEY = "ID";
    private static final String DISPLAY_CODE_KEY = "DisplayCode";
    /**
     * The table has no primary key or unique constraint, so duplicate rows can exist. The single
     * lookups then use whichever matching row the cursor gives first.
     */
    private static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME +
            " (" + ID_KEY + " long, " +
            NAME_KEY + " TEXT not null," + CODE_KEY +
            " TEXT," + DISPLAY_CODE_KEY + " TEXT" + ")";

    /**
     * Assigned only by open(). Each query method calls open() before it touches db.
     */
    private SQLiteDatabase db;
    private CurrencyOpenHelper DBHelper;
    /**
     * Raising this value makes the helper run onUpgrade, which wipes and reseeds the table.
     */
    private static final int DATABASE_VERSION = 1;
    private final WeakReference<Context> context;

    public CurrencyDataAdapter(WeakReference<Context> context)
    {
        this.context = context;
        // Building the helper does not open or create the database. That happens on the first
        // open().
        DBHelper = new CurrencyOpenHelper(context);
    }

    public CurrencyDataAdapter open() throws SQLException
    {
        // On first use this creates the database file and runs onCreate. If the stored version
        // differs, onUpgrade runs instead.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        // Closes the database that open() returned. A later open() opens it again.
        DBHelper.close();
    }

    /**
     * The numeric id is appended into the selection text, and the query is run as distinct. Only
     * the first row is read. No row gives null, and any exception is logged and also gives null.
     */
    public Currency GetCurrencyByID(long id)
    {
        Currency currency = null;
        Cursor cursor = null;
        try
        {
            this.open();
            cursor = db.query(true, TABLE_NAME, new String[] {
                            ID_KEY, NAME_KEY, CODE_KEY, DISPLAY_CODE_KEY }, ID_KEY + "=" + id, null,
                    null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String name = cursor.getString(cursor.getColumnIndex(NAME_KEY));
                    String code = cursor.getString(cursor.getColumnIndex(CODE_KEY));
                    long Id = cursor.getLong(cursor.getColumnIndex(ID_KEY));
                    String displayCode = cursor.getString(cursor.getColumnIndex(DISPLAY_CODE_KEY));
                    currency = new Currency(name, code, Id, displayCode);
                }
            }
        }
        catch (Exception e)
        {
            LogManager.error("GetCurrencyByCode by id  " + id, e);
        }
        finally
        {
            DBUtils.closeCursor(cursor);
            this.close();
        }
        return currency;
    }

    public Currency GetCurrencyByName(String currencyName)
    {
        Currency currency = null;
        Cursor cursor = null;
        try
        {
            // Opened inside the try so that an open failure is logged and answered with null, like
            // a query failure.
            this.open();
            cursor = db.query(true, TABLE_NAME, new String[] {
                    ID_KEY, NAME_KEY, CODE_KEY, DISPLAY_CODE_KEY
            }, NAME_KEY + "= ?", new String[] { currencyName },
                    null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String name = cursor.getString(cursor.getColumnIndex(NAME_KEY));
                    String code = cursor.getString(cursor.getColumnIndex(CODE_KEY));
                    long Id = cursor.getLong(cursor.getColumnIndex(ID_KEY));
                    String displayCode = cursor.getString(cursor.getColumnIndex(DISPLAY_CODE_KEY));
                    currency = new Currency(name, code, Id, displayCode);
                }
            }
        }

        catch (Exception e)
        {
            LogManager.error("GetCurrencyByCode for name " + currencyName, e);
        }
        finally
        {
            DBUtils.closeCursor(cursor);
            this.close();
        }
        return currency;
    }


    /**
     * Works like the name lookup, but matches the Code column, such as "EUR".
     */
    public Currency GetCurrencyByCode(String currencyCode)
    {
        Currency currency = null;
        Cursor cursor = null;
        try
        {
            this.open();
            cursor = db.query(true, TABLE_NAME, new String[] {
                    ID_KEY, NAME_KEY, CODE_KEY, DISPLAY_CODE_KEY }, CODE_KEY + "= ?", new String[] { currencyCode },
                    null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String name = cursor.getString(cursor.getColumnIndex(NAME_KEY));
                    String code = cursor.getString(cursor.getColumnIndex(CODE_KEY));
                    long Id = cursor.getLong(cursor.getColumnIndex(ID_KEY));
                    String displayCode = cursor.getString(cursor.getColumnIndex(DISPLAY_CODE_KEY));
                    currency = new Currency(name, code, Id, displayCode);
                }
            }
        }
        catch (Exception e)
        {
            LogManager.error("GetCurrencyByCode for code " + currencyCode, e);
        }
        finally
        {
            DBUtils.closeCursor(cursor);
            this.close();
        }
        return currency;
    }

    /**
     * Has no catch, so a failed open or query reaches the caller after finally has closed
     * everything. An empty table gives an empty list, never null. Rows come back in SQLite's
     * order, and Currency sorts them afterward.
     */
    public List<Currency> getAllCurrencies()
    {
        List<Currency> currencies = new ArrayList<Currency>();
        Cursor cursor = null;
        try
        {
            open();
            cursor = db.query(TABLE_NAME, new String[]{
                            ID_KEY, NAME_KEY, CODE_KEY, DISPLAY_CODE_KEY}, null,
                    null, null, null, null);

            // moveToFirst returns false for an empty cursor, which skips the loop.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(cursor.getColumnIndex(NAME_KEY));
                    String code = cursor.getString(cursor.getColumnIndex(CODE_KEY));
                    long Id = cursor.getLong(cursor.getColumnIndex(ID_KEY));
                    String displayCode = cursor.getString(cursor.getColumnIndex(DISPLAY_CODE_KEY));
                    Currency currency;
                    currency = new Currency(name, code, Id, displayCode);
                    currencies.add(currency);
                    // Without this step isAfterLast would never turn true and the loop would not
                    // end.
                    cursor.moveToNext();
                }
            }
        }
        finally
        {
            DBUtils.closeCursor(cursor);
            close();
        }
        return currencies;
    }

    /**
     * An inner class, so it can use the table constants. It fixes the database file name and
     * version for every adapter.
     */
    private class CurrencyOpenHelper extends SQLiteOpenHelper
    {

        private CurrencyOpenHelper(WeakReference<Context> context)
        {
            // The weak reference is read once here. The database file name is the same for every
            // adapter, so all of them share one database.
            super(context.get(), "PriceRhtyhm" + "-Currency", null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            Cursor cursor = null;
            try
            {
                // Creating the table first lets the following query run against it.
                db.execSQL(TABLE_CREATE);
                cursor = db.query(
                        TABLE_NAME,
                        new String[]{ID_KEY, NAME_KEY, CODE_KEY, DISPLAY_CODE_KEY},
                        null,
                        null,
                        null, null, null);

                // Only seed the table when it is empty
                if(!cursor.isAfterLast())
                    return;
                // The ids written here are the ones Currency looks up. The "US Dollar" name is the
                // one GetDefaultCurrency searches for, so renaming that row would break every
                // fallback. No row is inserted with id 19.
                db.execSQL("insert into " + TABLE_NAME + " (ID,Name,Code,DisplayCode) values (1,'US Dollar','USD','$')");
                db.execSQL("insert into " + TABLE_NAME + " (ID,Name,Code,DisplayCode) values (2,'Canadian Dollar','CAD','$')");
                db.execSQL("insert into " + TABLE_NAME + " (ID,Name,Code,DisplayCode) values (3,'British Pound','GBP','£')");
                db.execSQL("insert into " + TABLE_NAME + " (ID,Name,Code,DisplayCode) values (4,'Australian Dollar','AUD','$')");
                db.execSQL("insert into " + TABLE_NAME + " (ID,Name,Code,DisplayCode) values (5,'Euro','EUR','€')");
                db.execSQL("insert into " + TABLE_NAME + " (ID,Name,Code,DisplayCode) values (6,'Switzerland Franc','CHF','CHF')");
                db.execSQL("insert into " + TABLE_NAME + " (ID,Name,Code,DisplayCode) values (7,'Japanese Yen','JPY','¥')");
                db.execSQL("insert into " + TABLE_NAME + " (ID,Name,Code,DisplayCode) values (8,'New Zealand Dollar','NZD','$')");
                db.execSQL("insert into " + TABLE_NAME + " (ID,Name,Code,DisplayCode) values (9,'Indian Rupee','INR','र')");
                db.execSQL("insert into " + TABLE_NAME + " (ID,Name,Code,DisplayCode) values (10,'Israeli New Shekel','ILS','₪')");
                db.execSQL("insert into " + TABLE_NAME + " (ID,Name,Code,DisplayCode) values (11,'Bulgarian Levs','BGN','лв')");
                db.execSQL("insert into " + TABLE_NAME + " (ID,Name,Code,DisplayCode) values (12,'Czech Koruna','CZK','Kč')");
                db.execSQL("insert into " + TABLE_NAME + " (ID,Name,Code,DisplayCode) values (13,'Danish Krone','DKK','kr')");
                db.execSQL("insert into " + TABLE_NAME + " (ID,Name,Code,DisplayCode) values (14,'Hungarian Forint','HUF','Ft')");
                db.execSQL("insert into " + TABLE_NAME + " (ID,Name,Code,DisplayCode) values (15,'Swedish Krona','SEK','kr')");
                db.execSQL("insert into " + TABLE_NAME + " (ID,Name,Code,DisplayCode) values (16,'Chinese Yuan','CNY','¥')");
                db.execSQL("insert into " + TABLE_NAME + " (ID,Name,Code,DisplayCode) values (17,'Russian Ruble','RUB','руб')");
                db.execSQL("insert into " + TABLE_NAME + " (ID,Name,Code,DisplayCode) values (18,'Brazilian Real','BRL','R$')");
                db.execSQL("insert into " + TABLE_NAME + " (ID,Name,Code,DisplayCode) values (20,'Indonesian Rupiah','IDR','Rp')");
                db.execSQL("insert into " + TABLE_NAME + " (ID,Name,Code,DisplayCode) values (21,'South Korean Won','KRW','₩')");


            }catch (Exception ex){
                // The error is logged and swallowed, so onCreate still returns normally. The
                // helper then records the version and will not run onCreate again for this file,
                // even if the seeding stopped partway.
                LogManager.error("onCreate Currency Table", ex);
            }finally
            {
                DBUtils.closeCursor(cursor);
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Every existing row is lost. onCreate then puts back only the built-in set.
            LogManager.debug("Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            // IF EXISTS keeps the drop from failing when the table was never created.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            // Reuses the create-and-seed path, so after an upgrade the table holds exactly the
            // seeded rows.
            onCreate(db);
        }
    }

}
