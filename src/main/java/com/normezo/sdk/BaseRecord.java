/*
 * Holds the common state of records queued for storage: session token, parent key, timestamp, type
 * byte and a string key. The shorter constructors chain into the six-argument one, which fills in
 * a random key when none is given. updateKeys later runs one UPDATE per record against a chosen
 * table, binding that key as the only parameter.
 */
package com.normezo.sdk;

import android.database.sqlite.SQLiteStatement;

import java.util.Random;

abstract class BaseRecord implements StoredRecord {
    private static Random random = new Random();
    protected String token;
    protected NameKey parent;
    protected long timestamp;
    protected byte type;
    protected String key;

    protected BaseRecord(String token, NameKey parentKey, long timestamp, byte recordType) {
        this(token, parentKey, timestamp, recordType, (String)null);
    }

    protected BaseRecord(String token, NameKey parentKey, long timestamp, byte recordType, String key) {
        this(token, parentKey, timestamp, recordType, key, true);
    }

    protected BaseRecord(String token, NameKey parentKey, long timestamp, byte recordType, String key, boolean generateKey) {
        this.token = token;
        this.parent = parentKey;
        this.timestamp = timestamp;
        this.type = recordType;
        this.timestamp = timestamp;
        // A null key is generated only when generateKey is true; passing false leaves the key
        // null.
        if(key == null && generateKey) {
            this.generateKey();
        } else {
            this.key = key;
        }

    }

    @Override
    public void clearState() {
    }

    @Override
    public boolean isValid() {
        return true;
    }

    protected void generateKey() {
        // The key is the decimal concatenation of timestamp, a random long and type. For example,
        // timestamp 1000, random 42 and type 3 give "1000423", and a negative random long adds a
        // minus sign in the middle.
        this.key = "" + this.timestamp + random.nextLong() + this.type;
    }

    void setKey(String key) {
        this.key = key;
    }

    void setType(byte type) {
        this.type = type;
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public boolean isImmediate() {
        return false;
    }

    static void updateKeys(BaseRecord[] records, String tableName) {
        if(records != null) {
            SQLiteStatement stmt = null;

            try {
                if(records.length == 0) {
                    return;
                }

                // All updates share one transaction. If any statement throws, endTransaction runs
                // without setTransactionSuccessful, so every update in the batch is rolled back
                // and the error is logged by the outer catch.
                DatabaseManager.getInstance().getDatabase().beginTransaction();
                try {
                    stmt = DatabaseManager.getInstance().getDatabase().compileStatement("UPDATE " + tableName + SqlStatements.setFlagOnWhereId);
                    for (BaseRecord record : records) {
                        stmt.bindString(1, record.key);
                        DatabaseManager.getInstance().executeStatement(stmt, 1);
                        // Clearing the bindings lets the one compiled statement be rebound with
                        // the next record's key.
                        stmt.clearBindings();
                    }
                    DatabaseManager.getInstance().getDatabase().setTransactionSuccessful();
                } finally {
                    DatabaseManager.getInstance().getDatabase().endTransaction();
                }
            } catch (Throwable e) {
                NormeZoLogger.innerErrorLog(e);
            } finally {
                DatabaseManager.getInstance().closeStatement(stmt);
            }

        } else {
            DatabaseManager.getInstance().closeStatement((SQLiteStatement)null);
        }
    }
}
