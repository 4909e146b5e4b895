/*
 * Uploads stored analytics reports for one or more sessions. The byte reportType decides how long
 * to wait for a network, which sessions to send, which report kinds to include and whether tasks
 * are forced. run waits for connectivity, picks the sessions, and builds the set of report kinds
 * from the network state and the configured mask. For each session it then submits one
 * EventReportTask per kind to a thread pool and waits for all results. cleanup in the finally
 * block closes the HTTP sender and shuts the pool down on every exit path.
 */
package com.normezo.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ReportUploadTask implements Runnable {
    /**
     * Sizes the upload pool at one thread per available processor.
     */
    private static int cpuCount = Runtime.getRuntime().availableProcessors();
    private byte reportType;
    private ExecutorService executor;
    /**
     * Counts network waits. Because it is a field, it keeps growing across repeated runs of the
     * same instance, so later runs start with longer sleeps.
     */
    private int retryCount = 0;
    private WeakReference<Context> contextRef;
    private HttpSender sender;

    ReportUploadTask(byte type, WeakReference<Context> contextRef) {
        this.reportType = type;
        this.contextRef = contextRef;
    }

    @Override
    public final void run() {
        boolean canProceed = false;
        try {
            if (NormeZoLogger.enabled()) {
                NormeZoLogger.d(ReportUploadTask.class.getName() + "-" + this.reportType);
            }
            if (!Thread.interrupted()) {
                // Without a context reference the network cannot be checked, so nothing is sent.
                if (this.contextRef == null) {
                    return;
                }
                // Waits for the network; report types that must not wait give up instead
                while (!Thread.interrupted()) {
                    if (NetworkChecker.isNetworkAvailable(this.contextRef.get())) {
                        canProceed = true;
                        break;
                    }
                    boolean shouldWait;
                    // Types 2, 3 and 4 give up at the first failed network check; type 1 and any
                    // other value keep waiting.
                    switch(this.reportType) {
                        case 1:
                            shouldWait = true;
                            break;
                        case 2:
                        case 3:
                            shouldWait = false;
                            break;
                        case 4:
                            shouldWait = false;
                            break;
                        default:
                            shouldWait = true;
                            break;
                    }
                    long sleepTime;
                    if (shouldWait) {
                        // Backoff by retryCount: 0 to 3 wait 30 s, 4 to 9 wait 60 s, 10 to 19 wait
                        // 20 min, and 20 or more wait 2 h. For example, the fifth wait (retryCount
                        // 4) sleeps 60 s.
                        if (this.retryCount < 4) {
                            sleepTime = 30000L;
                        } else if (this.retryCount >= 4 && this.retryCount < 10) {
                            sleepTime = 60000L;
                        } else if (this.retryCount >= 10 && this.retryCount < 20) {
                            sleepTime = 1200000L;
                        } else {
                            sleepTime = 7200000L;
                        }

                        ++this.retryCount;
                        NormeZoLogger.d(ReportUploadTask.this.getClass().getName() + " [s] " + sleepTime);
                        // Interrupting the sleep throws InterruptedException, which ends the run
                        // through the catch below and then cleanup.
                        Thread.sleep(sleepTime);
                    } else {
                        break;
                    }
                }

                if (!canProceed) {
                    return;
                }

                SessionState[] session = null;
                // Type 1 sends every stored session, types 2 and 3 send the one matching the
                // current session id, and type 4 sends the latest. Any other type leaves session
                // null and returns below.
                switch(this.reportType) {
                    case 1:
                        session = SessionState.getAll();
                        break;
                    case 2:
                    case 3:
                        SessionState s = SessionState.findBySessionId(NormeZoCore.getInstance().getSessionId());
                        if (s != null) {
                            session = new SessionState[]{s};
                        }
                        break;
                    case 4:
                        s = SessionState.getLatest();
                        if (s != null) {
                            session = new SessionState[]{s};
                        }
                }

                if (session == null || session.length == 0) {
                    return;
                }

                // The sender and the pool are created only once there are sessions to send, and
                // cleanup releases them however run exits.
                this.sender = new HttpSender();
                this.executor = Executors.newFixedThreadPool(cpuCount);
                if (Thread.interrupted()) {
                    return;
                }

                Set reportTypes = this.selectReportTypes();
                if (Thread.interrupted()) {
                    return;
                }

                // 2,592,000,000 ms is 30 days. Sessions older than this cutoff may be deleted
                // after upload.
                long abandonTime = NormeZoUtils2.nowMillis() - 2592000000L;
                SessionState[] sessions = session;
                int count = session.length;
                int index = 0;

                while (index < count) {
                    SessionState sessionState = sessions[index];
                    if (NormeZoLogger.enabled()) {
                        NormeZoLogger.d(this.getClass().getSimpleName() + "-" + sessionState.getId());
                    }

                    if (Thread.interrupted()) {
                        return;
                    }

                    // A new completion service for each session keeps result collection limited to
                    // this session's tasks.
                    CompletionService executerService = new ExecutorCompletionService(this.executor);

                    EventReportTask task;
                    for (Iterator results = reportTypes.iterator(); results.hasNext(); ) {
                        PackageFilter.ReportType type = (PackageFilter.ReportType)results.next();
                        task = new EventReportTask(sessionState, this.sender, type);
                        boolean forced;
                        // Every type except 4 marks its tasks as forced.
                        switch(this.reportType) {
                            case 1:
                                forced = true;
                                break;
                            case 2:
                                forced = true;
                                break;
                            case 3:
                                forced = true;
                                break;
                            case 4:
                                forced = false;
                                break;
                            default:
                                forced = true;
                        }

                        task.setForced(forced);
                        executerService.submit(task);
                        if (Thread.interrupted()) {
                            return;
                        }
                    }

                    boolean allSucceeded = true;

                    // Takes exactly as many results as tasks were submitted, blocking until each
                    // one finishes. An ExecutionException from get reaches the Throwable catch and
                    // stops the remaining sessions.
                    for(int n = 0; n < reportTypes.size(); ++n) {
                        Boolean result = (Boolean)executerService.take().get();
                        // A null result is ignored and any false clears allSucceeded. With an
                        // empty set of kinds nothing is submitted, and allSucceeded stays true.
                        if (result != null) {
                            allSucceeded &= result;
                        }

                        if (Thread.interrupted()) {
                            return;
                        }
                    }

                    // Only type 1 deletes sessions. A session is deleted only if it uploaded
                    // fully, is closed, has no pending reports of the selected kinds and is older
                    // than the 30-day cutoff.
                    if (this.reportType == 1 && allSucceeded && !sessionState.isOpen() && !SessionState.hasPendingReports(sessionState.getId(), reportTypes) && sessionState.getTimestamp() < abandonTime) {
                        if (Thread.interrupted()) {
                            return;
                        }

                        sessionState.delete();
                    }

                    ++index;
                }
            }
        } catch (InterruptedException e) {
            if (NormeZoLogger.enabled()) {
                NormeZoLogger.d("[i]-" + this.getClass().getName());
            }
        } catch (Throwable e) {
            NormeZoLogger.innerErrorLog(e);
        } finally {
            this.cleanup();
        }

    }

    /**
     * Builds the report kinds for this reportType from the current network, then filters them with
     * the configured bit mask. The mask can only remove kinds, never add them.
     */
    private Set<PackageFilter.ReportType> selectReportTypes() {
        NetworkInfo info = null;
        if (this.contextRef != null && this.contextRef.get() != null) {
            info = NetworkChecker.getNetworkInfo(this.contextRef.get());
        }

        HashSet reportTypes = new HashSet();
        boolean fastConnection;
        switch(this.reportType) {
            case 1:
                // For type 1, no network info means all kinds, and roaming sends only general
                // data. Mobile sends general, page and DNS reports, plus the rest listed below on
                // a fast connection. Wi-Fi and other connected types send all kinds, and info that
                // is present but not connected leaves the set empty.
                if (info == null) {
                    reportTypes.addAll(Arrays.asList(PackageFilter.ReportType.values()));
                } else if (info.isConnected()) {
                    if (info.isRoaming()) {
                        reportTypes.add(PackageFilter.ReportType.GENERAL_DATA_REPORT_TYPE);
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        fastConnection = NetworkChecker.isFastConnection(info.getType(), info.getSubtype());
                        reportTypes.add(PackageFilter.ReportType.GENERAL_DATA_REPORT_TYPE);
                        reportTypes.add(PackageFilter.ReportType.PAGE_TYPE);
                        reportTypes.add(PackageFilter.ReportType.DNS_CACHING_REPORT);
                        if (fastConnection) {
                            reportTypes.add(PackageFilter.ReportType.TAP_EVENT_TYPE);
                            reportTypes.add(PackageFilter.ReportType.EXCEPTION_TYPE);
                            reportTypes.add(PackageFilter.ReportType.CUSTOM_EVENTS);
                            reportTypes.add(PackageFilter.ReportType.IN_APP_BILLING_DATA);
                            reportTypes.add(PackageFilter.ReportType.RULE_USER_POTENTIAL);
                            reportTypes.add(PackageFilter.ReportType.SMART_SHARE_DATA);
                            reportTypes.add(PackageFilter.ReportType.REGEX_OBJECTS_REPORT);
                            reportTypes.add(PackageFilter.ReportType.PUSH_NOTIFICATION_REPORT);
                            reportTypes.add(PackageFilter.ReportType.VOLUME_SENSOR_REPORT_TYPE);
                            reportTypes.add(PackageFilter.ReportType.BATTERY_SENSOR_REPORT_TYPE);
                            reportTypes.add(PackageFilter.ReportType.BRIGHTNESS_SENSOR_REPORT_TYPE);
                            reportTypes.add(PackageFilter.ReportType.WIFI_SENSOR_REPORT_TYPE);
                            reportTypes.add(PackageFilter.ReportType.LOCATION_SENSOR_REPORT_TYPE);
                        }
                    } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        reportTypes.addAll(Arrays.asList(PackageFilter.ReportType.values()));
                    } else {
                        reportTypes.addAll(Arrays.asList(PackageFilter.ReportType.values()));
                    }
                }
                break;
            case 2:
                reportTypes.add(PackageFilter.ReportType.GENERAL_DATA_REPORT_TYPE);
                reportTypes.add(PackageFilter.ReportType.DNS_CACHING_REPORT);
                // Type 2 adds the volume, battery and brightness reports when network info is
                // missing, or when the connection is up and not roaming.
                if (info == null) {
                    reportTypes.add(PackageFilter.ReportType.VOLUME_SENSOR_REPORT_TYPE);
                    reportTypes.add(PackageFilter.ReportType.BATTERY_SENSOR_REPORT_TYPE);
                    reportTypes.add(PackageFilter.ReportType.BRIGHTNESS_SENSOR_REPORT_TYPE);
                } else if (info.isConnected() && !info.isRoaming()) {
                    reportTypes.add(PackageFilter.ReportType.VOLUME_SENSOR_REPORT_TYPE);
                    reportTypes.add(PackageFilter.ReportType.BATTERY_SENSOR_REPORT_TYPE);
                    reportTypes.add(PackageFilter.ReportType.BRIGHTNESS_SENSOR_REPORT_TYPE);
                }
                break;
            case 3:
                reportTypes.add(PackageFilter.ReportType.GENERAL_DATA_REPORT_TYPE);
                reportTypes.add(PackageFilter.ReportType.DNS_CACHING_REPORT);
                break;
            case 4:
                reportTypes.add(PackageFilter.ReportType.PUSH_NOTIFICATION_REPORT);
        }

        int configuredReportsToSend = NormeZoCore.getInstance().getConfiguration().getAnalyticsReportToSendMask();
        // A zero mask would clear everything, so for type 4 it is replaced by the
        // push-notification flag and that report still goes out.
        if (configuredReportsToSend == 0 && this.reportType == 4) {
            configuredReportsToSend = PackageFilter.ReportType.PUSH_NOTIFICATION_REPORT.getFlag();
        }

        if (configuredReportsToSend == 0) {
            reportTypes.clear();
        } else {
            PackageFilter.ReportType[] allTypes = PackageFilter.ReportType.values();
            int count = allTypes.length;

            for(int index = 0; index < count; ++index) {
                PackageFilter.ReportType type = allTypes[index];
                // For example, type 3 with a mask that shares no bit with the general-data or DNS
                // flags ends up with an empty set and submits no tasks.
                if ((type.getFlag() & configuredReportsToSend) == 0) {
                    reportTypes.remove(type);
                }
            }
        }

        return reportTypes;
    }

    /**
     * Handles a run that returned before creating the sender or the executor: the null checks skip
     * those releases. Nulling the fields makes a later run create fresh ones.
     */
    final void cleanup() {
        if (NormeZoLogger.enabled()) {
            NormeZoLogger.d("[d]-" + ReportUploadTask.class.getName());
        }

        if (this.sender != null) {
            this.sender.close();
        }

        this.shutdownExecutor();
        this.sender = null;
        this.executor = null;
    }

    final void shutdownExecutor() {
        try {
            if (this.executor != null) {
                // shutdownNow tries to interrupt running upload tasks and drops the ones not yet
                // started.
                this.executor.shutdownNow();
            }
        } catch (Throwable e) {
            NormeZoLogger.innerErrorLog(e);
        }
    }
}
