/*
 * Keeps one process-wide handle to the SQLite database "TRDB" at schema version 19, plus helpers
 * that read typed cursor values and log errors instead of throwing them. initialize must run
 * before getInstance returns anything but null. It builds RowCheckedUpdate on API 11 and later and
 * the base class otherwise, and either one opens the database lazily through the nested
 * SQLiteOpenHelper on the first getDatabase call. The helper creates every table and index on a
 * fresh install. On upgrade it steps version by version through upgradeToVersion and falls back to
 * dropping and recreating the whole schema when a step fails or has no case. operatorSymbol and
 * buildFilterValue turn rule parameters into SQL fragments.
 */
package com.normezo.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import java.lang.ref.WeakReference;

class DatabaseManager {
    /**
     * Null until initialize runs; getInstance returns this field as it is, so calls made before
     * initialize get null.
     */
    private static DatabaseManager instance;
    /**
     * Created once in the constructor; every getDatabase call goes through it, so the connection
     * it caches is shared by all users of the instance.
     */
    private DatabaseHelper openHelper;

    @SuppressWarnings("deprecation")
    static void initialize(WeakReference<Context> contextReference) {
        // Only the first call creates the instance; later calls change nothing, even if they pass
        // a different context.
        if (DatabaseManager.instance == null) {
            // Because the field is typed DatabaseManager, RowCheckedUpdate must be a subclass, and
            // its overrides replace the statement methods below on API 11 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                DatabaseManager.instance = new RowCheckedUpdate(contextReference);
            } else {
                DatabaseManager.instance = new DatabaseManager(contextReference);
            }
        }
    }

    protected DatabaseManager(WeakReference<Context> contextReference) {
        // The weak reference is read once here, and the helper is handed the Context itself, so
        // the reference is not consulted again after construction.
        this.openHelper = new DatabaseHelper(contextReference.get());
    }

    static DatabaseManager getInstance() {
        return DatabaseManager.instance;
    }

    SQLiteDatabase getDatabase() {
        // The first call opens the file and runs onCreate or onUpgrade as needed; later calls
        // return the open connection, and an open failure surfaces here as an exception.
        return this.openHelper.getWritableDatabase();
    }

    /**
     * Accepts null so callers can call it from a finally block even when the query never ran; a
     * close failure is logged and swallowed.
     */
    static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                NormeZoLogger.innerErrorLog(e);
            }
        }
    }

    /**
     * Same null-tolerant, log-and-swallow contract as closeCursor, but it catches Throwable and is
     * an instance method.
     */
    void closeStatement(SQLiteStatement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (Throwable e) {
                NormeZoLogger.innerErrorLog(e);
            }
        }
    }


    @SuppressWarnings("deprecation")
    protected void runStatement(SQLiteStatement statement) {
        statement.execute();
    }

    /**
     * Defaults to checking the changed-row count; whether that check happens depends on the
     * override that executeStatementChecked resolves to.
     */
    protected boolean executeStatement(SQLiteStatement statement, int retries) {
        return this.executeStatementChecked(statement, retries, true);
    }

    /**
     * In this base class both retries and checkRowsChanged are ignored and the result is true
     * whenever execute returns; a failure comes out as an exception, not as false.
     */
    @SuppressWarnings("deprecation")
    protected boolean executeStatementChecked(SQLiteStatement statement, int retries, boolean checkRowsChanged) {
        // On old SDKs, just run the statement without checking anything.
        statement.execute();
        return true;
    }

    /**
     * executeInsert yields the new row id, or -1 when no row was inserted; the -1 is returned to
     * the caller in every case, and the statement is logged only on API 16 and later.
     */
    long insertStatement(SQLiteStatement stmt) {
        long id = stmt.executeInsert();
        if (id == -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            NormeZoLogger.innerErrorLog(stmt.toString());
        }
        return id;
    }

    void insertRow(String table, ContentValues values) {
        // SQLiteDatabase.insert reports failure as -1 instead of throwing, so a failed insert is
        // only logged, with a fresh Throwable to capture the call stack, and the caller is not
        // told.
        long rowId = this.getDatabase().insert(table, null, values);
        if (rowId == -1) {
            NormeZoLogger.innerErrorLog(table, new Throwable());
        }
    }

    /**
     * Compares the actual count with the expected one only to log a mismatch, for example table
     * TR3 expected 1 but updated 0 logs "TR3-0<>1"; the update itself is kept either way.
     */
    void updateRow(
            String table, ContentValues values, String whereField, String[] whereValue, int expectedUpdatedRowCount) {
        int updatedRowCount = this.getDatabase().update(table, values, whereField, whereValue);
        if (updatedRowCount != expectedUpdatedRowCount) {
            NormeZoLogger.innerErrorLog(
                    table + "-" + updatedRowCount + "<>" + expectedUpdatedRowCount, new Throwable());
        }
    }

    /**
     * A null column or a read error reaches NormeZoUtils2.isOne as 0, the same as a stored 0.
     */
    static boolean getBoolean(Cursor cursor, int column) {
        return NormeZoUtils2.isOne(DatabaseManager.getInt(cursor, column));
    }

    static boolean getBoolean(Cursor cursor, String columnName) {
        return NormeZoUtils2.isOne(DatabaseManager.getInt(cursor, columnName));
    }

    /**
     * SQL NULL and read errors both give 0, so a caller cannot tell them apart from a stored 0;
     * the error is logged with the column index.
     */
    static int getInt(Cursor cursor, int column) {
        int result = 0;
        try {
            if (!cursor.isNull(column)) {
                result = cursor.getInt(column);
            }
        } catch (Throwable th) {
            NormeZoLogger.innerErrorLog("[c] - " + column, th);
        }
        return result;
    }

    /**
     * getColumnIndex returns -1 when the cursor has no such column; that case is logged with a new
     * Throwable for its stack and returns 0 instead of passing -1 to the index overload.
     */
    static int getInt(Cursor cursor, String columnName) {
        int result = 0;
        try {
            final int column = cursor.getColumnIndex(columnName);
            if (column == -1) {
                NormeZoLogger.innerErrorLog("[c]-" + columnName + "=-1", new Throwable());
            } else {
                result = DatabaseManager.getInt(cursor, column);
            }
        } catch (Throwable th) {
            NormeZoLogger.innerErrorLog("[c] - " + columnName, th);
        }
        return result;
    }

    /**
     * Same lookup-then-read pattern as getInt by name; a missing column, NULL or read error gives
     * 0f.
     */
    static float getFloat(Cursor cursor, String columnName) {
        int column;
        float result = 0;
        try {
            column = cursor.getColumnIndex(columnName);
            if (column == -1) {
                NormeZoLogger.innerErrorLog("[c]-" + columnName + "=-1", new Throwable());
            } else {
                result = DatabaseManager.getFloat(cursor, column);
            }
        } catch (Throwable th) {
            NormeZoLogger.innerErrorLog("[c] - " + columnName, th);
        }
        return result;
    }

    /**
     * SQL NULL and read errors both give 0f, with errors logged against the column index.
     */
    static float getFloat(Cursor cursor, int column) {
        float result = 0;
        try {
            if (!cursor.isNull(column)) {
                result = cursor.getFloat(column);
            }
        } catch (Throwable th) {
            NormeZoLogger.innerErrorLog("[c] - " + column, th);
        }
        return result;
    }


    /**
     * The int is narrowed by keeping its low 8 bits, so 300 becomes 44 and 255 becomes -1.
     */
    static byte getByte(Cursor cursor, int column) {
        return (byte) DatabaseManager.getInt(cursor, column);
    }

    static byte getByte(Cursor cursor, String columnName) {
        return (byte) DatabaseManager.getInt(cursor, columnName);
    }


    /**
     * Same NULL-to-zero and log-on-error contract as getInt, for 64-bit values.
     */
    static long getLong(Cursor cursor, int column) {
        long result = 0L;
        try {
            if (!cursor.isNull(column)) {
                result = cursor.getLong(column);
            }
        } catch (Throwable th) {
            NormeZoLogger.innerErrorLog("[c] - " + column, th);
        }
        return result;
    }

    /**
     * A missing column is logged and gives 0L, just like NULL or a read failure.
     */
    static long getLong(Cursor cursor, String columnName) {
        long result = 0L;
        try {
            final int column = cursor.getColumnIndex(columnName);
            if (column == -1) {
                NormeZoLogger.innerErrorLog("[c]-" + columnName + "=-1", new Throwable());
            } else {
                result = DatabaseManager.getLong(cursor, column);
            }
        } catch (Throwable th) {
            NormeZoLogger.innerErrorLog("[c] - " + columnName, th);
        }
        return result;
    }

    /**
     * Unlike the numeric getters, the fallback here is null, so SQL NULL, a read error and,
     * through the name overload, a missing column all come back as null.
     */
    static String getString(Cursor cursor, int column) {
        String result = null;
        try {
            if (!cursor.isNull(column)) {
                result = cursor.getString(column);
            }
        } catch (Throwable th) {
            NormeZoLogger.innerErrorLog("[c] - " + column, th);
        }
        return result;
    }

    static String getString(Cursor cursor, String columnName) {
        String result = null;
        try {
            final int column = cursor.getColumnIndex(columnName);
            if (column == -1) {
                NormeZoLogger.innerErrorLog("[c]-" + columnName + "=-1", new Throwable());
            } else {
                result = DatabaseManager.getString(cursor, column);
            }
        } catch (Throwable th) {
            NormeZoLogger.innerErrorLog("[c] - " + columnName, th);
        }
        return result;
    }

    /**
     * Each symbol is padded with spaces so it can be concatenated directly between a column and a
     * value; any code outside 1 to 8, including 0, falls through the switch and returns null.
     */
    static String operatorSymbol(short operator) {
        String value = null;
        switch (operator) {
            case 1:
                value = " = ";
                break;
            case 2:
                value = " <> ";
                break;
            case 3:
                value = " LIKE ";
                break;
            case 4:
                value = " NOT LIKE ";
                break;
            case 5:
                value = " < ";
                break;
            case 6:
                value = " <= ";
                break;
            case 7:
                value = " > ";
                break;
            case 8:
                value = " >= ";
                break;
        }
        return value;
    }

    /**
     * Only codes 3 and 4 get wildcards, for example operator 3 with raw value abc gives %abc%; the
     * raw value is not escaped, so any % or _ it contains also acts as a LIKE wildcard.
     */
    static String buildFilterValue(RuleStep.RuleParam<?> param) {
        final StringBuilder result = new StringBuilder();
        // Operators 3 and 4 are LIKE / NOT LIKE and need wildcards around the value
        if (3 == param.getOperator() || 4 == param.getOperator()) {
            result.append('%').append(param.getRawValue()).append('%');
        } else {
            result.append(param.getRawValue());
        }
        return result.toString();
    }


    /**
     * Opens "TRDB" at version 19; raising that number requires a matching case in
     * upgradeToVersion, otherwise the new version hits the default, returns false and onUpgrade
     * wipes the database.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "TRDB", null, 19);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The order is each table followed by its index, since an index needs its table to
            // exist. An SQLException is logged and rethrown, so the open fails and the schema
            // version is not recorded.
            try {
                // Table and index statements come from SqlStatements, so the schema built here
                // must match what the latest upgrade cases produce.
                db.execSQL(SqlStatements.createTr8Table);
                db.execSQL(SqlStatements.tr8KeyIndex);
                db.execSQL(SqlStatements.createTr7Table);
                db.execSQL(SqlStatements.tr7KeyIndex);
                db.execSQL(SqlStatements.createTr6Table);
                db.execSQL(SqlStatements.tr6KeyIndex);
                db.execSQL(SqlStatements.createTr5Table);
                db.execSQL(SqlStatements.tr5KeyIndex);
                db.execSQL(SqlStatements.createTr4Table);
                db.execSQL(SqlStatements.tr4IdIndex);
                db.execSQL(SqlStatements.createTr3Table);
                // TR3, TR9, TR1, TR16 and TR20 to TR22 get no index here, and TR11 and TR12, which
                // upgrades drop, are never created.
                db.execSQL(SqlStatements.createTr2Table);
                db.execSQL(SqlStatements.tr2KeyIndex);
                db.execSQL(SqlStatements.createTr9Table);

                db.execSQL(SqlStatements.createTr10Table);
                db.execSQL(SqlStatements.tr10KeyIndex);
                db.execSQL(SqlStatements.createTr1Table);
                db.execSQL(SqlStatements.createTr13Table);
                db.execSQL(SqlStatements.tr13KeyIndex);
                db.execSQL(SqlStatements.createTr14Table);
                db.execSQL(SqlStatements.tr14IdIndex);
                db.execSQL(SqlStatements.createTr15Table);
                db.execSQL(SqlStatements.tr15KeyIndex);
                db.execSQL(SqlStatements.createTr16Table);
                db.execSQL(SqlStatements.createTr17Table);
                db.execSQL(SqlStatements.tr17KeyIndex);
                db.execSQL(SqlStatements.createTr18Table);
                db.execSQL(SqlStatements.tr18KeyIndex);
                db.execSQL(SqlStatements.createTr19Table);
                db.execSQL(SqlStatements.tr19KeyIndex);
                db.execSQL(SqlStatements.createTr20Table);
                db.execSQL(SqlStatements.createTr21Table);
                db.execSQL(SqlStatements.createTr22Table);
            } catch (SQLException e) {
                NormeZoLogger.d("Exception while creating db", e);
                throw e;
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Applies each step between the two versions in order, for example 16 to 19 runs 17,
            // 18 and then 19; from version 3, step 4 has no case, so the database is wiped at
            // once.
            for (int version = oldVersion+1; version <= newVersion; version++) {
                try {
                    if (!upgradeToVersion(db, version)) {
                        // dropAllTables ends by calling onCreate, which already builds the current
                        // schema, so the loop stops instead of applying later steps to the new
                        // tables.
                        dropAllTables(db);
                        break;
                    }
                } catch (Throwable e) {
                    // Any failure in a step also wipes all stored data and rebuilds it, so a
                    // partly applied step never remains in use.
                    NormeZoLogger.d(e);
                    // This call is outside the try, so an exception raised while dropping or
                    // recreating escapes onUpgrade and fails the open.
                    dropAllTables(db);
                    break;
                }
            }
        }

        /**
         * Returns true only for versions 6 to 19; any other version leaves result false, and that
         * false makes the caller wipe the database.
         */
        private boolean upgradeToVersion(SQLiteDatabase db, int version) {
            boolean result = false;
            if (NormeZoLogger.enabled()) {
                NormeZoLogger.d("Start DB upgrade for version "+version);
            }
            switch (version) {
                case 6:
                    // The DEFAULT 0 fills the new columns in rows that already exist.
                    db.execSQL(" ALTER TABLE TR9 ADD COLUMN e INTEGER DEFAULT 0");
                    db.execSQL(" ALTER TABLE TR9 ADD COLUMN f INTEGER DEFAULT 0");
                    result = true;
                    break;
                case 7:
                    db.execSQL(" ALTER TABLE TR3 ADD COLUMN bb TEXT");
                    // One UUID is generated and the same value is written to every matched row;
                    // the bound argument is text, so the WHERE clause casts it to integer to
                    // compare with column a.
                    ContentValues cv = new ContentValues();
                    cv.put("bb", NormeZoUtils2.randomUuid());
                    db.update("TR3", cv, "a= cast(? as integer) ",
                            new String[]{String.valueOf(
                                    NormeZoAdvancedListener.NormeZoEventTypes.APP_RATE_CHANNEL.getId())});
                    // TR5 is rebuilt rather than altered, so all of its existing rows are
                    // discarded.
                    db.execSQL(" DROP INDEX IF EXISTS TR5IS");
                    db.execSQL("DROP TABLE IF EXISTS TR5");
                    db.execSQL(SqlStatements.createTr5Table);
                    db.execSQL(SqlStatements.tr5KeyIndex);
                    result = true;
                    break;
                case 8:
                    db.execSQL(SqlStatements.createTr15Table);
                    db.execSQL(SqlStatements.tr15KeyIndex);

                    boolean fieldExistsForI = false;
                    boolean fieldExistsForJ = false;
                    boolean fieldExistsForK = false;
                    Cursor c = null;
                    try {
                        // A query with null columns selects all of them, so getColumnNames gives
                        // the table's current columns, and each add below runs only when its
                        // column is missing, which keeps this step harmless on a table that
                        // already has them.
                        c = db.query("TR3", null, null, null, null, null, null);
                        String[] columnNames = c.getColumnNames();
                        // Each column add has its own try, so one failure is logged and the next
                        // column is still tried; the step still reports true.
                        try {
                            for (String columnName : columnNames) {
                                if (columnName.equals("i")) {
                                    fieldExistsForI = true;
                                    break;
                                }
                            }
                            if (!fieldExistsForI) {
                                db.execSQL(" ALTER TABLE TR3 ADD COLUMN i INTEGER ");
                            }
                        } catch (Exception e) {
                            NormeZoLogger.d(e);
                        }
                        try {
                            for (String columnName : columnNames) {
                                if (columnName.equals("j")) {
                                    fieldExistsForJ = true;
                                    break;
                                }
                            }
                            if (!fieldExistsForJ) {
                                db.execSQL(" ALTER TABLE TR3 ADD COLUMN j TEXT");
                            }
                        } catch (Exception e) {
                            NormeZoLogger.d(e);
                        }
                        try {
                            for (String columnName : columnNames) {
                                if (columnName.equals("k")) {
                                    fieldExistsForK = true;
                                    break;
                                }
                            }
                            if (!fieldExistsForK) {
                                db.execSQL(" ALTER TABLE TR3 ADD COLUMN k INTEGER ");
                            }
                        } catch (Exception e) {
                            NormeZoLogger.d(e);
                        }
                    } catch (Exception e) {
                        NormeZoLogger.d(e);
                    } finally {
                        DatabaseManager.closeCursor(c);
                    }
                    result = true;
                    break;
                // Repeats the same checks for columns i, j and k, so a database that reached
                // version 8 without them gets them here.
                case 9:
                    boolean fieldExistsForL = false;
                    boolean fieldExistsForM = false;
                    // This variable was declared in case 8, and a jump straight to case 9 leaves
                    // it unassigned, so Java requires it to be set before the loop reads it.
                    fieldExistsForK = false;
                    Cursor cNine = null;
                    try {
                        try {
                            cNine = db.query("TR3", null, null, null, null, null, null);
                            String[] columnNames = cNine.getColumnNames();
                            try {
                                for (String columnName : columnNames) {
                                    if (columnName.equals("i")) {
                                        fieldExistsForL = true;
                                        break;
                                    }
                                }
                                if (!fieldExistsForL) {
                                    db.execSQL(" ALTER TABLE TR3 ADD COLUMN i INTEGER ");
                                }
                            } catch (Exception e) {
                                NormeZoLogger.d(e);
                            }
                            try {
                                for (String columnName : columnNames) {
                                    if (columnName.equals("j")) {
                                        fieldExistsForM = true;
                                        break;
                                    }
                                }
                                if (!fieldExistsForM) {
                                    db.execSQL(" ALTER TABLE TR3 ADD COLUMN j TEXT");
                                }
                            } catch (Exception e) {
                                NormeZoLogger.d(e);
                            }
                            try {
                                for (String columnName : columnNames) {
                                    if (columnName.equals("k")) {
                                        fieldExistsForK = true;
                                        break;
                                    }
                                }
                                if (!fieldExistsForK) {
                                    db.execSQL(" ALTER TABLE TR3 ADD COLUMN k INTEGER ");
                                }
                            } catch (Exception e) {
                                NormeZoLogger.d(e);
                            }
                        } catch (Exception e) {
                            NormeZoLogger.d(e);
                        }
                    } finally {
                        DatabaseManager.closeCursor(cNine);
                    }
                    result = true;
                    break;
                case 10:
                    // Tables are changed by a rename, recreate and copy sequence; rows that
                    // already exist get constants in the new columns, here the fixed text literal
                    // for d and 0 for e, and the temporary table is dropped at the end.
                    db.execSQL(" ALTER TABLE TR1 RENAME TO TR1_TMP");
                    db.execSQL(SqlStatements.createTr1Table);
                    db.execSQL("INSERT INTO TR1(aa,a,b,c,d,e) SELECT aa,a,b,c,'1.0.35',0  FROM " +
                            "TR1_TMP");
                    db.execSQL("DROP TABLE IF EXISTS TR1_TMP");
                    // TR9 is rebuilt the same way, with f set to 0, g to null and h to 0 for the
                    // copied rows.
                    db.execSQL(" ALTER TABLE TR9 RENAME TO TR9_TMP");
                    db.execSQL(SqlStatements.createTr9Table);
                    db.execSQL("INSERT INTO TR9(a,c,d,b,e,f,g,h) SELECT a,c,d,b,e," + "0,null,0 FROM TR9_TMP");
                    db.execSQL("DROP TABLE IF EXISTS TR9_TMP");
                    result = true;
                    break;
                case 11:
                    // Adds column i to TR9 with 0 for the copied rows, keeping the values of every
                    // earlier column.
                    db.execSQL(" ALTER TABLE TR9 RENAME TO TR9_TMP");
                    db.execSQL(SqlStatements.createTr9Table);
                    db.execSQL("INSERT INTO TR9(a,c,d,b,e,f,g,h,i) SELECT a," + "c,d,b,e,f,g,h,0 FROM TR9_TMP");
                    db.execSQL("DROP TABLE IF EXISTS TR9_TMP");
                    db.execSQL(" ALTER TABLE TR3 RENAME TO TR3_TMP");
                    db.execSQL(SqlStatements.createTr3Table);
                    // TR3 is copied with l set to 0 and m to null, and bb, i, j and k carry over
                    // from the earlier steps.
                    db.execSQL("INSERT INTO TR3(a,c,e,aa,d,f,g,h,bb,i,j,k,l,m)" +
                            " SELECT a,c,e,aa,d,f,g,h,bb,i,j,k,0,null FROM TR3_TMP");
                    db.execSQL("DROP TABLE IF EXISTS TR3_TMP");
                    result = true;
                    break;
                case 12:
                    // Copies TR1 with the new columns f and g set to 0.
                    db.execSQL(" ALTER TABLE TR1 RENAME TO TR1_TMP");
                    db.execSQL(SqlStatements.createTr1Table);
                    db.execSQL("INSERT INTO TR1(aa,a,b,c,d,e,f,g) SELECT aa,a,b,c,d," + "e,0,0 FROM " +
                            "TR1_TMP");
                    db.execSQL("DROP TABLE IF EXISTS TR1_TMP");
                    result = true;
                    break;
                case 13:
                    // TR9 is copied with only a, c, d, b and i, so every other column takes
                    // whatever createTr9Table declares.
                    db.execSQL("DROP TABLE IF EXISTS TR11");
                    db.execSQL(" ALTER TABLE TR9 RENAME TO TR9_TMP");
                    db.execSQL(SqlStatements.createTr9Table);
                    db.execSQL("INSERT INTO TR9(a,c,d,b,i) SELECT a," +
                            "c,d,b,i FROM TR9_TMP");
                    db.execSQL("DROP TABLE IF EXISTS TR9_TMP");

                    // TR16 and TR17 first appear at this step, and TR17 gets its index right after
                    // the table.
                    db.execSQL(SqlStatements.createTr16Table);
                    db.execSQL(SqlStatements.createTr17Table);
                    db.execSQL(SqlStatements.tr17KeyIndex);
                    result = true;
                    break;
                case 14:
                    db.execSQL(" ALTER TABLE TR3 RENAME TO TR3_TMP");
                    db.execSQL(SqlStatements.createTr3Table);
                    // The new TR3 columns n, o and ff are filled with null, 0 and 0.
                    db.execSQL("INSERT INTO TR3(a,c,e,aa,d,f,g,h,bb,i,j,k,l,m,n,o,ff)" +
                            " SELECT a,c,e,aa,d,f,g,h,bb," +
                            "i,j,k,l,m,null,0,0 FROM TR3_TMP");
                    db.execSQL("DROP TABLE IF EXISTS TR3_TMP");
                    result = true;
                    break;
                case 15:
                    // Adds TR18 and its index without touching existing tables.
                    db.execSQL(SqlStatements.createTr18Table);
                    db.execSQL(SqlStatements.tr18KeyIndex);
                    result = true;
                    break;
                case 16:
                    db.execSQL(" ALTER TABLE TR9 RENAME TO TR9_TMP");
                    db.execSQL(SqlStatements.createTr9Table);
                    // The left operand is already a String, so each ',' and 0 is appended as text
                    // rather than added as numbers; the SELECT becomes
                    // a,c,d,b,i,0,0,0,0,null,0,0,0,0,0, one value for each of the 15 target
                    // columns, with n set to null.
                    db.execSQL("INSERT INTO TR9(a,c,d,b,i,j,k,l,m,n,o,p,r,s,t) " +
                            "SELECT a,c,d,b,i,0" +
                            ',' + 0 + ',' + 0 + ',' + 0 + ',' +
                            "null,0,0," + 0 + ',' + 0 + ',' + 0 +
                            " FROM TR9_TMP");
                    db.execSQL("DROP TABLE IF EXISTS TR9_TMP");

                    result = true;
                    break;
                case 17:
                    db.execSQL(" ALTER TABLE TR3 RENAME TO TR3_TMP");
                    db.execSQL(SqlStatements.createTr3Table);
                    // Inserts p as null between o and ff, and then adds TR19 with its index.
                    db.execSQL("INSERT INTO TR3(a,c,e,aa,d,f,g,h,bb,i,j,k,l,m,n,o,p,ff)" +
                            " SELECT a,c,e,aa,d,f,g,h,bb,i,j,k,l,m,n,o,null,ff FROM TR3_TMP");
                    db.execSQL("DROP TABLE IF EXISTS TR3_TMP");
                    db.execSQL(SqlStatements.createTr19Table);
                    db.execSQL(SqlStatements.tr19KeyIndex);

                    result = true;
                    break;
                case 18:
                    // TR12 is dropped for good, and TR3 gains column q, set to 0 in copied rows.
                    db.execSQL("DROP TABLE IF EXISTS TR12");
                    db.execSQL(" ALTER TABLE TR3 RENAME TO TR3_TMP");
                    db.execSQL(SqlStatements.createTr3Table);
                    db.execSQL("INSERT INTO TR3(a,c,e,aa,d,f,g,h,bb,i,j,k,l,m,n,o,p,q,ff)" +
                            " SELECT a,c,e,aa,d,f,g,h,bb,i,j,k,l,m,n,o,p,0," +
                            "ff FROM TR3_TMP");
                    db.execSQL("DROP TABLE IF EXISTS TR3_TMP");

                    result = true;
                    break;
                case 19:
                    // Only creates the three new tables; like every create here, it would fail if
                    // a table of that name already existed.
                    db.execSQL(SqlStatements.createTr20Table);
                    db.execSQL(SqlStatements.createTr21Table);
                    db.execSQL(SqlStatements.createTr22Table);
                    result = true;
                    break;
            }
            // Logs the step result before returning it, so a false from the default case shows up
            // in the log before the wipe.
            if (NormeZoLogger.enabled()) {
                NormeZoLogger.d("Finish DB upgrade for version "+version+" with result "+result);
            }
            return result;
        }

        /**
         * Drops every known index first and then every table, each with IF EXISTS so objects that
         * were never created cause no error.
         */
        private void dropAllTables(SQLiteDatabase db) {
            db.execSQL(" DROP INDEX IF EXISTS TR8IS");
            db.execSQL(" DROP INDEX IF EXISTS TR7IS");
            db.execSQL(" DROP INDEX IF EXISTS TR13IS");
            db.execSQL(" DROP INDEX IF EXISTS TR6IS");
            db.execSQL(" DROP INDEX IF EXISTS TR5IS");
            db.execSQL(" DROP INDEX IF EXISTS TR10IS");
            db.execSQL(" DROP INDEX IF EXISTS TR2IS");
            db.execSQL(" DROP INDEX IF EXISTS TR15IS");
            db.execSQL(" DROP INDEX IF EXISTS TR4IE");
            db.execSQL(" DROP INDEX IF EXISTS TR14IE");
            db.execSQL(" DROP INDEX IF EXISTS TR17IE");
            db.execSQL(" DROP INDEX IF EXISTS TR18IS");
            db.execSQL(" DROP INDEX IF EXISTS TR19IS");
            db.execSQL("DROP TABLE IF EXISTS TR8");
            db.execSQL("DROP TABLE IF EXISTS TR7");
            db.execSQL("DROP TABLE IF EXISTS TR6");
            db.execSQL("DROP TABLE IF EXISTS TR5");
            db.execSQL("DROP TABLE IF EXISTS TR4");
            db.execSQL("DROP TABLE IF EXISTS TR3");
            db.execSQL("DROP TABLE IF EXISTS TR2");
            db.execSQL("DROP TABLE IF EXISTS TR9");
            db.execSQL("DROP TABLE IF EXISTS TR10");
            db.execSQL("DROP TABLE IF EXISTS TR1");
            db.execSQL("DROP TABLE IF EXISTS TR12");
            db.execSQL("DROP TABLE IF EXISTS TR13");
            db.execSQL("DROP TABLE IF EXISTS TR14");
            db.execSQL("DROP TABLE IF EXISTS TR15");
            db.execSQL("DROP TABLE IF EXISTS TR16");
            db.execSQL("DROP TABLE IF EXISTS TR17");
            db.execSQL("DROP TABLE IF EXISTS TR18");
            db.execSQL("DROP TABLE IF EXISTS TR19");
            db.execSQL("DROP TABLE IF EXISTS TR20");
            db.execSQL("DROP TABLE IF EXISTS TR21");
            db.execSQL("DROP TABLE IF EXISTS TR22");
            // Also clears _TMP copies left behind by a rename-and-copy step that stopped partway,
            // since onCreate would not remove them.
            db.execSQL("DROP TABLE IF EXISTS TR8_TMP");
            db.execSQL("DROP TABLE IF EXISTS TR7_TMP");
            db.execSQL("DROP TABLE IF EXISTS TR6_TMP");
            db.execSQL("DROP TABLE IF EXISTS TR5_TMP");
            db.execSQL("DROP TABLE IF EXISTS TR4_TMP");
            db.execSQL("DROP TABLE IF EXISTS TR3_TMP");
            db.execSQL("DROP TABLE IF EXISTS TR2_TMP");
            db.execSQL("DROP TABLE IF EXISTS TR9_TMP");
            db.execSQL("DROP TABLE IF EXISTS TR10_TMP");
            db.execSQL("DROP TABLE IF EXISTS TR1_TMP");
            db.execSQL("DROP TABLE IF EXISTS TR12_TMP");
            db.execSQL("DROP TABLE IF EXISTS TR13_TMP");
            db.execSQL("DROP TABLE IF EXISTS TR14_TMP");
            db.execSQL("DROP TABLE IF EXISTS TR15_TMP");
            db.execSQL("DROP TABLE IF EXISTS TR16_TMP");
            db.execSQL("DROP TABLE IF EXISTS TR17_TMP");
            db.execSQL("DROP TABLE IF EXISTS TR18_TMP");
            db.execSQL("DROP TABLE IF EXISTS TR19_TMP");
            db.execSQL("DROP TABLE IF EXISTS TR20_TMP");
            // Recreating at the end leaves an empty database at the current version; onCreate
            // rethrows SQLException, so a failure here escapes to the caller.
            onCreate(db);
        }
    }
}
