/*
 * Writes queued records in batches to the local SQLite database from one background thread.
 * enqueue adds records to an unbounded queue. A task on a single-thread scheduler runs run() every
 * second, drains up to 1000 records, stamps them with the current session id and groups the valid
 * ones by type. It then writes each group with that type's statement inside one transaction. The
 * periodic task cancels itself when the queue is empty and the core is inactive; scheduleFlush or
 * setEnabled(true) starts it again.
 */
package com.normezo.sdk;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class RecordWriter implements Runnable {
    private boolean enabled;
    /**
     * The queue is unbounded, so offer never rejects a record and enqueue never blocks.
     */
    private LinkedBlockingQueue<StoredRecord> queue = new LinkedBlockingQueue();
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Handle of the scheduled periodic task, or null when none is scheduled. It is accessed
     * through the synchronized getter and setter because the scheduler thread clears it while
     * other threads call scheduleFlush.
     */
    private Future<Runnable> pendingFuture;

    private void scheduleFlush() {
        try {
            // A call made while a task is still pending does nothing.
            if (this.getPendingFuture() == null) {
                this.setPendingFuture((Future)this.scheduler.scheduleAtFixedRate(this, 0L, 1000L, TimeUnit.MILLISECONDS));
            }
        } catch (Exception e) {
            NormeZoLogger.innerErrorLog(e);
        }

    }

    RecordWriter() {
        this.setPendingFuture((Future)null);
        this.scheduleFlush();
    }

    void enqueue(StoredRecord r) {
        try {
            if (this.queue != null) {
                this.queue.offer(r);
            }
        } catch (Exception e) {
            NormeZoLogger.innerErrorLog(e);
        }

    }

    void setEnabled(boolean toEnable) {
        // Scheduling happens only when the flag changes from false to true. The flag starts false,
        // so the first setEnabled(true) calls scheduleFlush, which does nothing if the
        // constructor's task is still pending.
        if (toEnable && !this.enabled) {
            this.scheduleFlush();
        }

        this.enabled = toEnable;
    }

    synchronized void setPendingFuture(Future<Runnable> f) {
        this.pendingFuture = f;
    }

    synchronized Future<Runnable> getPendingFuture() {
        return this.pendingFuture;
    }

    @Override
    public final void run() {
        try {
            if (!Thread.interrupted()) {
                if (this.queue.isEmpty()) {
                    // With nothing to write and the core inactive, the task cancels itself without
                    // interrupting a run in progress. It also clears the handle so scheduleFlush
                    // can start a new task later.
                    if (!NormeZoCore.getInstance().isActive() && this.getPendingFuture() != null) {
                        this.getPendingFuture().cancel(false);
                        this.setPendingFuture((Future)null);
                    }

                    return;
                }

                // Without a session id the records stay queued and are tried again on the next
                // tick.
                if (TextUtils.isEmpty(NormeZoCore.getInstance().getSessionId())) {
                    return;
                }

                ArrayList records = new ArrayList(0);
                // At most 1000 records are taken per tick, and the rest wait for later ticks.
                // Drained records are no longer in the queue, so the early returns below do not
                // put them back.
                this.queue.drainTo(records, 1000);
                if (records.isEmpty()) {
                    return;
                }

                if (Thread.interrupted()) {
                    return;
                }

                HashMap groupedRecords = new HashMap();
                Iterator recordIterator = records.iterator();

                while (recordIterator.hasNext()) {
                    StoredRecord record = (StoredRecord) recordIterator.next();

                    try {
                        // Each record gets the session id current at write time, before
                        // validation, not the one current when it was enqueued.
                        record.setToken(NormeZoCore.getInstance().getSessionId());
                        if (record.isValid()) {
                            if (!groupedRecords.containsKey(record.getType())) {
                                groupedRecords.put(record.getType(), new ArrayList());
                            }

                            record.clearState();
                            ((List) groupedRecords.get(record.getType())).add(record);
                        }
                    } catch (Throwable e) {
                        // A record that throws here is logged and left out of the batch, and the
                        // remaining records continue.
                        NormeZoLogger.innerErrorLog(e);
                    }
                }

                if (Thread.interrupted()) {
                    return;
                }

                if (groupedRecords.isEmpty()) {
                    return;
                }

                long start = NormeZoUtils2.nowMillis();

                // One transaction covers all types, so the whole batch commits together.
                DatabaseManager.getInstance().getDatabase().beginTransaction();
                try {
                    byte[] types = new byte[groupedRecords.size()];
                    int index = 0;

                    byte key;

                    for(Iterator keyIterator = groupedRecords.keySet().iterator(); keyIterator.hasNext(); types[index++] = key) {
                        key = ((Byte) keyIterator.next()).byteValue();
                    }

                    // Sorting makes the groups write in ascending type order, whatever order the
                    // HashMap iterates in.
                    Arrays.sort(types);
                    byte[] sortedTypes = types;
                    int count = types.length;

                    for(int position = 0; position < count; ++position) {
                        byte type = sortedTypes[position];
                        SQLiteStatement statement = null;

                        try {
                            // Types 11 and 12 share one statement. Type 6 and any unlisted value
                            // are logged, and their records are skipped because statement stays
                            // null.
                            switch(type) {
                                case 1:
                                    statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.insertTr2);
                                    break;
                                case 2:
                                    statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.insertTr8);
                                    break;
                                case 3:
                                    statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.insertTr7);
                                    break;
                                case 4:
                                    statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.insertTr6);
                                    break;
                                case 5:
                                    statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.insertTr10);
                                    break;
                                case 7:
                                    statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.insertTr13);
                                    break;
                                case 8:
                                    statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.insertTr5);
                                    break;
                                case 9:
                                    statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.updateTr5D);
                                    break;
                                case 10:
                                    statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.insertTr15);
                                    break;
                                case 11:
                                case 12:
                                    statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.insertTr19);
                                    break;
                                default:
                                    NormeZoLogger.innerErrorLog(String.valueOf(type), new Throwable());
                                    break;
                            }

                            if (statement != null) {
                                Iterator typeRecords = ((List)groupedRecords.get(Byte.valueOf(type))).iterator();

                                while(typeRecords.hasNext()) {
                                    StoredRecord r = (StoredRecord)typeRecords.next();
                                    if (r.bind(statement)) {
                                        if (r.isImmediate()) {
                                            DatabaseManager.getInstance().executeStatement(statement, 1);
                                        } else {
                                            DatabaseManager.getInstance().insertStatement(statement);
                                        }

                                        // Bindings are cleared only after a successful bind, so
                                        // the same compiled statement is reused for the next
                                        // record of this type.
                                        statement.clearBindings();
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            // A failure in one type is logged and the loop moves on. Records of
                            // that type already executed stay in the transaction, which is still
                            // marked successful below.
                            NormeZoLogger.innerErrorLog(String.valueOf(type), e);
                        } finally {
                            // The statement is closed for every type, including when
                            // compileStatement or a bind threw.
                            DatabaseManager.getInstance().closeStatement(statement);
                        }
                    }

                    DatabaseManager.getInstance().getDatabase().setTransactionSuccessful();
                } finally {
                    DatabaseManager.getInstance().getDatabase().endTransaction();
                    if (NormeZoLogger.enabled()) {
                        // The logged count is the size of the drained batch, including records
                        // dropped as invalid.
                        NormeZoLogger.logTime(this.getClass().getName() + "[" + records.size() + "]", start);
                    }

                }
            }
        } catch (Throwable e) {
            // Everything is caught here because an exception escaping a scheduleAtFixedRate task
            // would cancel all its later runs.
            NormeZoLogger.innerErrorLog(e);
        }

    }
}
