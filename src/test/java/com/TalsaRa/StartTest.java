/*
 * Tests app start through the splash page against a local server. AppSteps.startServer points the
 * system properties at that server before the class runs. A first start registers a new consumer,
 * stores its id and password in the "PR" preferences, seeds country and currency data, schedules
 * the logger alarm and opens the main menu. A later start reads the user back without registering
 * again. With the server down, the app still reaches the main menu with a default user. The User
 * singleton outlives each test, so newProcess resets its instance fields before each start while
 * the preferences remain.
 */
package com.TalsaRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.TalsaRa.bl.network.ImageCacheManager;
import com.TalsaRa.bl.network.VolleyRequestManager;
import com.TalsaRa.model.settings.country.Country;
import com.TalsaRa.model.settings.currency.Currency;
import com.TalsaRa.model.user.User;
import com.TalsaRa.view.main.MainMenu;
import com.TalsaRa.view.splash.SplashScreen;
import com.fasterxml.jackson.databind.JsonNode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Shared by all tests. The offline test stops it and restarts it on the same port, so later
     * tests and stopServer still find it.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppSteps.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void splashSeedsDatabasesLoadsUserSetsLoggerAlarmAndOpensMainMenu() throws Exception {
        newProcess();
        // Counted before the start because the server keeps posts from earlier tests; the check
        // below expects exactly one more.
        int created = posted("CreateConsumer").size();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PRApplication);
        assertNotNull(VolleyRequestManager.getRequestQueue());
        assertNotNull(ImageCacheManager.getInstance().getImageLoader());

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AlarmManager alarms = (AlarmManager) splash.getSystemService(Context.ALARM_SERVICE);
        // The wait ends only once the splash is finishing and an alarm is also scheduled, as these
        // two happen separately.
        AppSteps.idleUntil(() -> splash.isFinishing() && shadowOf(alarms).peekNextScheduledAlarm() != null);

        assertEquals(MainMenu.class.getName(), AppSteps.nextPage(splash));
        assertFalse(User.currentUser().isDefault());
        // a new install is identified by the server, and what comes back is kept and sent on
        assertEquals(created + 1, posted("CreateConsumer").size());
        SharedPreferences prefs = app.getSharedPreferences("PR", Context.MODE_PRIVATE);
        long id = prefs.getLong("UserID", 0);
        String password = prefs.getString("Password", "");
        assertTrue(id != 0 && !password.isEmpty());
        // A details update must send back the id and password stored on the first start, with the
        // id as text in UniqueID.
        User.currentUser().updateDetails();
        // The test expects exactly one UpdateConsumerPref post, which is the update just made.
        AppSteps.idleUntil(() -> posted("UpdateConsumerPref").size() == 1);
        JsonNode update = posted("UpdateConsumerPref").get(0);
        assertEquals(String.valueOf(id), update.path("UniqueID").asText());
        assertEquals(password, update.path("Password").asText());
        // The seeded data must hold 232 countries and 20 currencies.
        assertEquals(232, Country.GetAllCountries(app).size());
        assertEquals(20, Currency.GetAllCurrencies(app).size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // An interval of 90000 ms means the logger service is scheduled every 90 s.
        assertEquals(90000, alarm.getIntervalMs());
        assertEquals(LoggerService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void secondStartReadsTheUserFromPreferences() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        newProcess();
        SplashScreen first = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AppSteps.idleUntil(first::isFinishing);
        long id = User.currentUser().getConsumerID();
        // The id and post count are noted after the first start. The second start must keep the
        // same id and add no CreateConsumer post.
        int created = posted("CreateConsumer").size();

        newProcess();
        SplashScreen second = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AppSteps.idleUntil(second::isFinishing);
        assertTrue(second.isFinishing());
        assertEquals(id, User.currentUser().getConsumerID());
        assertEquals(app.getSharedPreferences("PR", Context.MODE_PRIVATE).getString("Password", ""), User.currentUser().getPassword());
        assertEquals(created, posted("CreateConsumer").size());
    }

    @Test
    public void firstStartWithoutTheServerStillOpensMainMenuWithADefaultUser() throws Exception {
        newProcess();
        // The port is saved so the server can come back at the URL the system properties already
        // hold.
        int port = java.net.URI.create(server.getUrl()).getPort();
        server.stop();
        try {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            AppSteps.idleUntil(splash::isFinishing);
            assertEquals(MainMenu.class.getName(), AppSteps.nextPage(splash));
            assertTrue(User.currentUser().isDefault());
        } finally {
            // Restarted in finally so a failed assertion still leaves the server up for the other
            // tests.
            server = StubServer.start(port);
        }
    }

    /** As in a new process: the user singleton starts empty; the preferences stay. */
    private static void newProcess() throws Exception {
        // A newly constructed User supplies the value each instance field has in a new process.
        User fresh = new User();
        for (Field f : User.class.getDeclaredFields()) {
            // Static fields are skipped, so the singleton reference itself stays and only the
            // instance's state is reset.
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(User.currentUser(), f.get(fresh));
            }
        }
    }

    /**
     * Returns the stored requests for one method as a JSON array, whose size counts the calls.
     */
    private static JsonNode posted(String method) {
        return AppSteps.posted(server, method);
    }
}
