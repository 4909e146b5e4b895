/*
 * Drives the event logger end to end by queuing events in the local event_logs database, firing
 * the logger's repeating alarm through the shadow AlarmManager, and polling both that queue and
 * the StubServer's Events endpoint until the upload settles. The server is stopped after each test
 * and restarted on the same port before the next one, so the app keeps the URL it was given.
 */
package com.TalsaRa.deals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.TalsaRa.AppSteps;
import com.TalsaRa.LoggerAlarm;
import com.TalsaRa.LoggerService;
import com.TalsaRa.classes.EventLogDataAdapter;
import com.TalsaRa.bl.log.LogManager;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    private static StubServer server;
    private static int port;

    @BeforeClass
    public static void pointTheAppAtTheStandIn() {
        server = AppSteps.startServer();
        // Keeps only what follows the last colon of the URL, so a URL ending in :8080 gives port
        // 8080, which every restart reuses.
        port = Integer.parseInt(server.getUrl().replaceAll(".*:", ""));
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        // Null only after a previous test's stopServer, so the first test runs on the server
        // started in the class setup.
        if (server == null) server = StubServer.start(port);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
        // Cleared so the next test's setup restarts it; the second test reassigns it after its own
        // restart, so this stops the live instance.
        server = null;
    }

    private SQLiteDatabase queue() {
        return SQLiteDatabase.openDatabase(app.getDatabasePath("PriceRhtyhm-EventLog").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    private long queued() {
        SQLiteDatabase db = queue();
        // Closed in finally so repeated polling from idleUntil leaves no open handles.
        try {
            return DatabaseUtils.queryNumEntries(db, "event_logs");
        } finally {
            db.close();
        }
    }

    private JsonNode events() {
        try {
            return new ObjectMapper().readTree(new URL(server.getUrl() + "/LogService.svc/Events"));
        } catch (java.io.IOException e) {
            // Wrapped as an unchecked error so the call can sit inside the idleUntil lambdas.
            throw new AssertionError(e);
        }
    }

    private int uploaded() {
        return events().size();
    }

    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        // Peeks without removing, so after each fired run the same call reads the interval the
        // logger rescheduled with.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** Fires the logger's next alarm as the alarm manager would. */
    private void fireAlarm() throws Exception {
        nextAlarm().operation.send();
        // Sending only queues the broadcast; idling the main looper lets the receiver run before
        // the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmUploadsQueuedEventsInBatchesAndDeletesThem() throws Exception {
        for (int i = 0; i < 7; i++) LogManager.logEvent("DEAL_VISIT_SITE", "VendorName", "Shop " + i);
        assertEquals(7, queued());
        LoggerAlarm.setRepeatingAlarm(app);
        // The freshly set alarm must repeat every 90000 ms, that is 90 seconds.
        assertEquals(90000, nextAlarm().getIntervalMs());
        fireAlarm();
        AppSteps.idleUntil(() -> uploaded() == 7 && queued() == 0);
        assertEquals(7, uploaded());
        assertEquals(0, queued());
        // The first uploaded event is Shop 0, so events arrive in the order they were logged.
        assertEquals("Shop 0", events().get(0).path("Params").path("VendorName").asText());
    }

    @Test
    public void offlineOrFailedRunsKeepTheQueueAndTheAlarmSlowsDown() throws Exception {
        new EventLogDataAdapter(app).InsertEvent("FORUM_LIKE_RESPONSE", null);
        LoggerAlarm.setRepeatingAlarm(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network info can be restored after the offline run.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        fireAlarm();
        assertEquals(3 * 3600000, nextAlarm().getIntervalMs()); // offline: retried in an hour, then every 3 hours
        assertEquals(1, queued());

        shadowOf(cm).setActiveNetworkInfo(online);
        server.stop(); // the log service is down: the batch stays queued
        fireAlarm();
        long settled = System.currentTimeMillis() + 1500;
        // A failed upload changes no state the test could wait for, so it idles through 1.5
        // seconds of wall time before checking the queue.
        AppSteps.idleUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(1, queued());

        server = StubServer.start(port);
        // Set to 30 so the next fired run is the 31st, after which the interval should be 24
        // hours, 86400000 ms.
        LoggerService.RunCounter = 30;
        fireAlarm();
        AppSteps.idleUntil(() -> queued() == 0);
        assertEquals(1, uploaded());
        assertEquals(24 * 3600000, nextAlarm().getIntervalMs()); // after the 31st run: daily
    }
}
