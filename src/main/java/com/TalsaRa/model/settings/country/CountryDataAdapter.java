/*
 * Stores a fixed list of countries in a local SQLite database and reads it back as Country
 * objects. An inner SQLiteOpenHelper creates the table and seeds 232 rows the first time the
 * database is opened, and drops and reseeds it when the version rises. Each public lookup opens
 * the database through the helper, runs one query into a cursor and builds Country objects from
 * the row columns. It then closes the cursor and the helper in a finally block. The shared db
 * field is only usable between an open() and the next close(), and every lookup makes both calls
 * itself.
 */
package com.TalsaRa.model.settings.country;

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

/**
 *
 * A country DB adapter
 *
 */
public class CountryDataAdapter {

	/**
	 * Column names used both in queries and in cursor lookups. TABLE_CREATE and the seed INSERT
	 * statements spell the same names literally, so renaming a column means editing those strings
	 * too. Otherwise getColumnIndex returns -1, the cursor getters throw, and the lookups end in
	 * their catch blocks.
	 */
	private static final String ID_KEY = "ID";
	private static final String NAME_KEY = "Name";
	private static final String CURRENCY_KEY = "CurrencyID";
	private static final String PRIORITY_KEY = "Priority";
	/**
	 * The column type long is not a SQLite keyword, so SQLite gives such a column numeric affinity
	 * and stores the inserted integer literals as integers. ID has no PRIMARY KEY or UNIQUE
	 * constraint, so the schema does not stop two rows sharing an id. IF NOT EXISTS makes the
	 * statement do nothing when the table is already present, so onCreate does not fail in that
	 * case.
	 */
	private static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS country (ID long, Name TEXT not null,CurrencyID long,Priority int)";
	/**
	 * Used for the queries, the seed inserts and the drop in onUpgrade. It must match the table
	 * name written inside TABLE_CREATE.
	 */
	private static final String TABLE_NAME = "country";

	/**
	 * Handle returned by the helper in open(). Every query method reads it right after calling
	 * open(). close() closes the database through the helper without clearing this field, so the
	 * handle is only usable between those two calls.
	 */
	private SQLiteDatabase db;

	/**
	 * One helper per adapter. It owns the underlying connection and uses DATABASE_VERSION to
	 * decide whether onCreate or onUpgrade must run before a database is handed out.
	 */
	private CountryOpenHelper DBHelper;

	/**
	 * SQLiteOpenHelper records this version in the database file. Raising it makes the next open
	 * call onUpgrade, which here discards every row and reseeds from the hard-coded list.
	 */
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * A constructor
	 */
	public CountryDataAdapter(WeakReference<Context> context) {
		// Only builds the helper. No database file is touched until open() is first called, so
		// constructing an adapter does no database work.
		DBHelper = new CountryOpenHelper(context);
	}

	/**
	 * Opens a connection to country DB
	 */
	public CountryDataAdapter open() throws SQLException {
		 // On a fresh install, the first call makes getWritableDatabase create the file and run
		 // onCreate, so this call carries the cost of the 232 seed inserts. Later calls return a
		 // connection to the existing file. A failure to open surfaces here as SQLException, which
		 // the lookup methods catch.
		 db = DBHelper.getWritableDatabase();
		// Returning the adapter lets open() be chained with a following call.
		return this;
	}

	/**
	 * Closes a connection to country DB
	 */
	public void close() {
		 // Closing the helper closes the database it handed out, so the db field must not be used
		 // again until open() runs. Each lookup keeps this pairing by calling open() first and
		 // close() last.
		 DBHelper.close();
	}

	/**
	 * Gets a single country by its id
	 * 
	 * @param long
	 *            id
	 * @return Country country
	 */
	public Country GetCountryByID(long id) {

		// Stays null when no row matches. The catch block also returns null, so a caller cannot
		// tell "not found" from a read error by the result alone.
		Country country = null;

		// Declared outside the try so the finally block can reach it even when the query or a
		// getter throws. It is still null if open() fails before the query, and that null is what
		// the finally block passes on.
		Cursor c = null;

		try {
			// Opens a connection for this single lookup. The finally block closes it again, so the
			// adapter does not keep a connection between calls.
			open();

			// The id is a long, so concatenating it gives a plain numeric WHERE clause such as
			// ID=42. The leading true makes the query DISTINCT. There is no ORDER BY, so if
			// duplicate ids exist, the row read is whichever SQLite returns first.
			c = db.query(true, TABLE_NAME, new String[] { ID_KEY, NAME_KEY,
					CURRENCY_KEY, PRIORITY_KEY }, ID_KEY + "=" + id,
					null, null, null, null, null);

			// Inside this guard, getCount() > 0 decides between building a Country and leaving the
			// result null.
			if (c != null) {

				if (c.getCount() > 0) {

					// A fresh cursor sits before the first row, so it must be moved before any
					// getter is called. Only this first row is read.
					c.moveToFirst();

					// Country takes the name first and the id last, which is not the column order
					// of the projection, so this argument order must follow the constructor's
					// parameters. Each column is found by name, so the order of the projection
					// array itself does not matter.
					country = new Country(
							c.getString(c.getColumnIndex(NAME_KEY)),
							c.getLong(c.getColumnIndex(CURRENCY_KEY)),
							c.getInt(c.getColumnIndex(PRIORITY_KEY)),
							c.getLong(c.getColumnIndex(ID_KEY)));
				}

			}

		}  catch (Exception ex) {
			// Any failure, including a SQLException from open(), is logged and turned into a null
			// result. The finally block still runs before the method returns.
			LogManager.error("GetCountryByName for id " + id, ex);
			return null;
		} finally {
			// Runs on every path, including the early return in the catch block, so the cursor and
			// the connection are released whether or not the lookup succeeded.
			DBUtils.closeCursor(c);
			close();
		}

		// Either the first matching row as a Country, or null when the table had no row with this
		// id.
		return country;
	}

	/**
	 * Gets a single country by its name
	 * 
	 * @param String
	 *            name
	 * @return Country country
	 */
	public Country GetCountryByName(String name) {

		// Same result rules as the id lookup: null both for no match and for any caught error.
		Country country = null;

		Cursor c = null;

		try {
			open();

			// Unlike the id lookup, the name is bound to the ? placeholder as an argument, so
			// quotes in the name are not parsed as SQL. SQLite's default collation compares
			// strings exactly, including case, so "united kingdom" does not match the seeded
			// "United Kingdom".
			c = db.query(true, TABLE_NAME, new String[] { ID_KEY, NAME_KEY,
					CURRENCY_KEY, PRIORITY_KEY }, NAME_KEY + "= ?",
					new String[] { name }, null, null, null, null);

			if (c != null) {

				// A name that matches no row leaves country null.
				if (c.getCount() > 0) {

					// Only the first matching row is read. With no ORDER BY, if several rows share
					// a name, which one comes first depends on SQLite's scan order.
					c.moveToFirst();

					country = new Country(
							c.getString(c.getColumnIndex(NAME_KEY)),
							c.getLong(c.getColumnIndex(CURRENCY_KEY)),
							c.getInt(c.getColumnIndex(PRIORITY_KEY)),
							c.getLong(c.getColumnIndex(ID_KEY)));
				}

			}

		} catch (Exception ex) {
			// Logs the name for context. Returning null here means a read error looks the same to
			// the caller as an unknown name.
			LogManager.error("GetCountryByName for name " + name, ex);
			return null;
		} finally {
			// Releases the cursor and the connection on every path, as in the id lookup.
			DBUtils.closeCursor(c);
			close();
		}

		return country;
	}

	/**
	 * Gets a list of all countries
	 * 
	 * @return List<Country>
	 */
	public List<Country> GetAllCountries() {
		// Declared before the try so the finally block can reach it.
		Cursor c = null;

		// Created before the try so the method never returns null. On failure it returns whatever
		// rows were added before the error, possibly none.
		List<Country> countries = new ArrayList<Country>();

		try {
			// Because open() runs inside the try, a failure to open is caught below and yields an
			// empty list instead of an exception.
			open();
			// A non-distinct query with no WHERE and no ORDER BY, so rows come back in SQLite's
			// scan order, not sorted by Priority or name. Callers that need an order must sort the
			// list themselves.
			c = db.query(TABLE_NAME, new String[] { ID_KEY, NAME_KEY,
					CURRENCY_KEY, PRIORITY_KEY }, null, null, null, null, null);

			// moveToFirst returns false for an empty table, which skips the loop and leaves the
			// list empty.
			if (c.moveToFirst()) {
				// Loops until the cursor has moved past the last row. With the 232 seeded rows,
				// this adds 232 Country objects.
				while (!c.isAfterLast()) {
					// Column indexes are looked up again for every row. The arguments follow the
					// same order as the single-row lookups: name, currency id, priority, id.
					countries.add(new Country(c.getString(c
							.getColumnIndex(NAME_KEY)), c.getLong(c
							.getColumnIndex(CURRENCY_KEY)), c.getInt(c
							.getColumnIndex(PRIORITY_KEY)), c.getLong(c
							.getColumnIndex(ID_KEY))));

					// Without this step, isAfterLast would never become true and the loop would
					// not end.
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			// Errors are logged, not rethrown, and the list built so far is still returned, so it
			// may be partial.
			LogManager.error("GetAllCountries", e);
		} finally {
			DBUtils.closeCursor(c);
			close();
		}

		return countries;
	}

	// DB Opening helper
	private class CountryOpenHelper extends SQLiteOpenHelper {

		/**
		 * Receives the weak reference from the adapter and dereferences it only here, when the
		 * helper is built.
		 */
		public CountryOpenHelper(WeakReference<Context> context) {
			// Passes the referenced context, the database file name and DATABASE_VERSION, with no
			// cursor factory, so default cursors are used. The file name fixes where the data
			// lives. Changing it starts a new, empty file, which onCreate will then seed.
			super(context.get(), "PriceRhtyhm-Country", null, DATABASE_VERSION);
		}

		/**
		 * SQLiteOpenHelper calls this when the database file has no version yet, and onUpgrade
		 * calls it directly after dropping the table. In both cases it creates the table if needed
		 * and fills it only when the table has no rows.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			// Declared outside the try so the finally block can release it.
			Cursor c = null;

			try {
				// Creates the table before querying it. Without this, the query below would fail
				// on a new file.
				db.execSQL(TABLE_CREATE);

				// Reads every row only to see whether any exist. An empty result leaves
				// isAfterLast true and the seed runs. An existing row leaves the data as it is, so
				// running onCreate twice does not insert duplicates.
				c = db.query(TABLE_NAME,
						new String[] { ID_KEY, NAME_KEY, CURRENCY_KEY,
								PRIORITY_KEY }, null, null, null, null, null);

				// Seed the table only when it is empty
				if (c.isAfterLast()) {
					// Each seed row is its own statement with an explicit id, numbered from 1 to
					// 232 in alphabetical order of name. The ids are fixed rather than generated,
					// so lookups by id depend on these numbers staying the same across installs.
					// Most rows use CurrencyID 1 and Priority 0.
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (1,'Afghanistan',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (2,'Albania',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (3,'Algeria',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (4,'American Samoa',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (5,'Andorra',5,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (6,'Angola',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (7,'Anguilla',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (8,'Antigua and Barbuda',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (9,'Argentina',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (10,'Armenia',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (11,'Aruba',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (12,'Australia',4,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (13,'Austria',5,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (14,'Azerbaijan',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (15,'Bahamas',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (16,'Bahrain',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (17,'Bangladesh',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (18,'Barbados',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (19,'Belarus',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (20,'Belgium',5,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (21,'Belize',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (22,'Benin',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (23,'Bermuda',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (24,'Bhutan',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (25,'Bolivia',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (26,'Bosnia-Herzegovina',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (27,'Botswana',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (28,'Bouvet Island',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (29,'Brazil',18,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (30,'Brunei',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (31,'Bulgaria',11,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (32,'Burkina Faso',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (33,'Burundi',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (34,'Cambodia',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (35,'Cameroon',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (36,'Canada',2,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (37,'Cape Verde',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (38,'Cayman Islands',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (39,'Central African Republic',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (40,'Chad',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (41,'Chile',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (42,'China',16,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (43,'Christmas Island',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (44,'Cocos (Keeling) Islands',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (45,'Colombia',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (46,'Comoros',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (47,'Congo, Democratic Republic of the (Zaire)',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (48,'Congo, Republic of',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (49,'Cook Islands',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (50,'Costa Rica',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (51,'Croatia',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (52,'Cuba',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (53,'Cyprus',5,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (54,'Czech Republic',12,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (55,'Denmark',13,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (56,'Djibouti',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (57,'Dominica',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (58,'Dominican Republic',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (59,'Ecuador',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (60,'Egypt',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (61,'El Salvador',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (62,'Equatorial Guinea',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (63,'Eritrea',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (64,'Estonia',5,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (65,'Ethiopia',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (66,'Falkland Islands',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (67,'Faroe Islands',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (68,'Fiji',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (69,'Finland',5,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (70,'France',5,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (71,'French Guiana',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (72,'Gabon',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (73,'Gambia',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (74,'Georgia',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (75,'Germany',5,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (76,'Ghana',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (77,'Gibraltar',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (78,'Greece',5,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (79,'Greenland',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (80,'Grenada',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (81,'Guadeloupe (French)',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (82,'Guam (USA)',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (83,'Guatemala',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (84,'Guinea',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (85,'Guinea Bissau',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (86,'Guyana',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (87,'Haiti',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (88,'Holy See',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (89,'Honduras',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (90,'Hong Kong',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (91,'Hungary',14,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (92,'Iceland',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (93,'India',9,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (94,'Indonesia',20,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (95,'Iran',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (96,'Iraq',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (97,'Ireland',5,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (98,'Israel',10,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (99,'Italy',5,0)");
					// This name contains a backtick rather than an apostrophe, so it sits inside
					// the single quotes without ending the SQL string literal. An apostrophe here
					// would have to be doubled.
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (100,'Ivory Coast (Cote D`Ivoire)',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (101,'Jamaica',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (102,'Japan',7,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (103,'Jordan',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (104,'Kazakhstan',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (105,'Kenya',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (106,'Kiribati',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (107,'Kuwait',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (108,'Kyrgyzstan',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (109,'Laos',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (110,'Latvia',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (111,'Lebanon',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (112,'Lesotho',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (113,'Liberia',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (114,'Libya',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (115,'Liechtenstein',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (116,'Lithuania',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (117,'Luxembourg',5,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (118,'Macau',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (119,'Macedonia',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (120,'Madagascar',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (121,'Malawi',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (122,'Malaysia',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (123,'Maldives',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (124,'Mali',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (125,'Malta',5,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (126,'Marshall Islands',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (127,'Martinique (French)',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (128,'Mauritania',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (129,'Mauritius',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (130,'Mayotte',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (131,'Mexico',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (132,'Micronesia',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (133,'Moldova',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (134,'Monaco',5,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (135,'Mongolia',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (136,'Montenegro',5,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (137,'Montserrat',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (138,'Morocco',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (139,'Mozambique',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (140,'Myanmar',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (141,'Namibia',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (142,'Nauru',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (143,'Nepal',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (144,'Netherlands',5,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (145,'Netherlands Antilles',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (146,'New Caledonia (French)',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (147,'New Zealand',8,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (148,'Nicaragua',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (149,'Niger',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (150,'Nigeria',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (151,'Niue',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (152,'Norfolk Island',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (153,'North Korea',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (154,'Northern Mariana Islands',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (155,'Norway',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (156,'Oman',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (157,'Pakistan',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (158,'Palau',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (159,'Panama',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (160,'Papua New Guinea',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (161,'Paraguay',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (162,'Peru',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (163,'Philippines',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (164,'Pitcairn Island',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (165,'Poland',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (166,'Polynesia (French)',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (167,'Portugal',5,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (168,'Puerto Rico',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (169,'Qatar',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (170,'Reunion',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (171,'Romania',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (172,'Russia',17,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (173,'Rwanda',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (174,'Saint Helena',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (175,'Saint Kitts and Nevis',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (176,'Saint Lucia',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (177,'Saint Pierre and Miquelon',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (178,'Saint Vincent and Grenadines',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (179,'Samoa',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (180,'San Marino',5,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (181,'Sao Tome and Principe',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (182,'Saudi Arabia',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (183,'Senegal',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (184,'Serbia',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (185,'Seychelles',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (186,'Sierra Leone',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (187,'Singapore',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (188,'Slovakia',5,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (189,'Slovenia',5,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (190,'Solomon Islands',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (191,'Somalia',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (192,'South Africa',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (193,'South Georgia and South Sandwich Islands',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (194,'South Korea',21,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (195,'Spain',5,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (196,'Sri Lanka',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (197,'Sudan',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (198,'Suriname',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (199,'Svalbard and Jan Mayen Islands',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (200,'Swaziland',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (201,'Sweden',15,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (202,'Switzerland',6,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (203,'Syria',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (204,'Taiwan',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (205,'Tajikistan',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (206,'Tanzania',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (207,'Thailand',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (208,'Timor-Leste (East Timor)',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (209,'Togo',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (210,'Tokelau',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (211,'Tonga',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (212,'Trinidad and Tobago',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (213,'Tunisia',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (214,'Turkey',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (215,'Turkmenistan',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (216,'Turks and Caicos Islands',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (217,'Tuvalu',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (218,'Uganda',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (219,'Ukraine',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (220,'United Arab Emirates',1,0)");
					// This row and the next are the only seeded rows with a non-zero Priority, 1
					// here and 2 below. Nothing in this adapter sorts or filters on that value.
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (221,'United Kingdom',3,1)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (222,'United States',1,2)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (223,'Uruguay',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (224,'Uzbekistan',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (225,'Vanuatu',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (226,'Venezuela',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (227,'Vietnam',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (228,'Virgin Islands',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (229,'Wallis and Futuna Islands',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (230,'Yemen',1,0)");
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (231,'Zambia',1,0)");
					// Last seed row. Id 232 is the highest id in the table after seeding.
					db.execSQL("insert into "
							+ TABLE_NAME
							+ " (ID,Name,CurrencyID,Priority) values (232,'Zimbabwe',1,0)");

				}

			}  catch (Exception e) {
				// Any failure during creation or seeding is logged, not rethrown, so
				// SQLiteOpenHelper treats creation as finished. Rows inserted before the failure
				// stay in the table, and the seed is not retried while the table has any row.
				LogManager.error("onCreate Countries db", e);
			} finally {
				// Releases the check cursor on every path. The database itself stays open because
				// the helper owns it.
				DBUtils.closeCursor(c);
			}

		}

		/**
		 * Runs when DATABASE_VERSION is higher than the version stored in the database file.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Logged at debug level. The message describes the data loss that the next two lines
			// cause.
			LogManager.debug("Upgrading database from version " + oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			// Dropping the table first means the recreate and the empty-table check in onCreate
			// always lead to a full reseed. Any changes made to country rows since the last seed
			// are discarded.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			// Reuses onCreate instead of repeating the schema and seed list, so both paths produce
			// the same table contents.
			onCreate(db);
		}
	}
}
