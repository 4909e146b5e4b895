/*
 * Record contract RecordWriter relies on: token stamping, validation, grouping by type, statement
 * binding.
 */
package com.normezo.sdk;

import android.database.sqlite.SQLiteStatement;

interface StoredRecord {
    void setToken(String token);

    boolean bind(SQLiteStatement statement);

    boolean isValid();

    boolean isImmediate();

    byte getType();

    void clearState();
}
