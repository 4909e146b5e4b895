/*
 * Runs a compiled SQLite statement and, when strict checking is requested, reports whether it
 * changed exactly the expected number of rows.
 */
package com.normezo.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import java.lang.ref.WeakReference;

final class RowCheckedUpdate extends DatabaseManager {
    protected RowCheckedUpdate(WeakReference<Context> context) {
        super(context);
    }

    @Override
    @TargetApi(11)
    protected final boolean executeStatementChecked(SQLiteStatement stmt, int expectedUpdates, boolean strictSql) {
        boolean updateOk = true;
        int updatesDone = stmt.executeUpdateDelete();
        // Counts only matter in strict mode; otherwise the result stays true. For example, strict
        // with expected 1 and 0 rows changed returns false, and the mismatch is logged only from
        // SDK 16 on.
        if (strictSql && updatesDone != expectedUpdates) {
            updateOk = false;
            if (Build.VERSION.SDK_INT >= 16) {
                NormeZoLogger.innerErrorLog(stmt.toString() + "-" + updatesDone + "<>" + expectedUpdates);
            }
        }
        return updateOk;
    }
}
