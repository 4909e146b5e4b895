package com.TalsaRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.TalsaRa.bl.network.ImageCacheManager;
import com.TalsaRa.bl.network.VolleyRequestManager;
import com.TalsaRa.model.settings.country.Country;
import com.TalsaRa.model.settings.currency.Currency;
import com.TalsaRa.model.user.User;
import com.TalsaRa.view.main.MainMenu;
import com.TalsaRa.view.splash.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashSeedsDatabasesLoadsUserSetsLoggerAlarmAndOpensMainMenu() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PRApplication);
        assertNotNull(VolleyRequestManager.getRequestQueue());
        assertNotNull(ImageCacheManager.getInstance().getImageLoader());

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AlarmManager alarms = (AlarmManager) splash.getSystemService(Context.ALARM_SERVICE);
        AppSteps.idleUntil(() -> splash.isFinishing() && shadowOf(alarms).peekNextScheduledAlarm() != null);

        assertEquals(MainMenu.class.getName(), AppSteps.nextPage(splash));
        assertFalse(User.currentUser().isDefault());
        assertEquals(232, Country.GetAllCountries(app).size());
        assertEquals(20, Currency.GetAllCurrencies(app).size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(90000, alarm.getIntervalMs());
        assertEquals(LoggerService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
