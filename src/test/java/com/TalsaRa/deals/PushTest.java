/*
 * Checks how Parse push payloads become notifications: each payload is broadcast on the push
 * receive action, and the test waits for a posted notification and inspects its title, its text
 * and the intent its content PendingIntent opens. NotificationType picks the target page, and
 * ObjectID is resolved to a full product against the server that DealsTest starts and stops for
 * this class. Pushes are dropped before the user is signed in and when the product is unknown.
 */
package com.TalsaRa.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.TalsaRa.AppSteps;
import com.TalsaRa.R;
import com.TalsaRa.model.product.Product;
import com.TalsaRa.model.user.User;
import com.TalsaRa.view.feedback.FeedbackMainActivity;
import com.TalsaRa.view.main.MainMenu;
import com.TalsaRa.view.product.page.ProductPage;
import com.TalsaRa.view.product.recommendation.RecommendationPage;
import com.TalsaRa.view.product.reviews.ReviewsPage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @BeforeClass
    public static void startServer() {
        DealsTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        DealsTest.stopServer();
    }

    private void signIn() {
        SharedPreferences prefs = app.getSharedPreferences("PR", Context.MODE_PRIVATE);
        // commit writes synchronously, so populateFromPreferences on the next line reads the new
        // values.
        prefs.edit().putLong("UserID", 10001).putString("Password", "pw").commit();
        User.currentUser().populateFromPreferences(prefs);
    }

    /** Delivers a push payload as the host does and returns the notification it posted, or null. */
    private Notification push(String payload) {
        // Clearing first means a notification found afterwards can only come from this push.
        notifications.cancelAll();
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("com.parse.Data", payload));
        long until = System.currentTimeMillis() + 2000;
        // Stops at the first posted notification or after 2 seconds, so a dropped push costs the
        // full 2 seconds and then yields null.
        AppSteps.idleUntil(() -> shadowOf(notifications).size() > 0 || System.currentTimeMillis() > until);
        // Looks up the notification posted under id 0, which is null when nothing was posted.
        return shadowOf(notifications).getNotification(0);
    }

    private static Intent opens(Notification n) {
        // Reads back the Intent wrapped in the notification's PendingIntent, which is what tapping
        // the notification would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void pushesOpenTheProductReviewsRecommendationsAndFeedbackPages() {
        assertNull(push("{\"NotificationType\":14,\"m\":\"Tell us\",\"t\":\"Feedback\"}")); // before the user is set up: dropped
        signIn();
        Class<?>[] pages = {ProductPage.class, ReviewsPage.class, RecommendationPage.class};
        // Paired by index with pages: type 4 opens ProductPage, 9 opens ReviewsPage and 11 opens
        // RecommendationPage.
        int[] types = {4, 9, 11};
        for (int i = 0; i < types.length; i++) {
            Notification n = push("{\"NotificationType\":" + types[i] + ",\"ObjectID\":1003,\"m\":\"See what changed\",\"t\":\"Orbitek Air\"}");
            assertEquals("Orbitek Air", shadowOf(n).getContentTitle().toString());
            assertEquals(pages[i].getName(), opens(n).getComponent().getClassName());
            Product product = opens(n).getParcelableExtra("Product");
            // The full name differs from the push title, so the product was loaded by ObjectID
            // 1003 rather than built from the payload.
            assertEquals("Orbitek Air 13 Laptop", product.getName());
            assertTrue(opens(n).getBooleanExtra("FromPN", false));
        }
        // A payload with no t or m still gets a title and text, both taken from the app's string
        // resources.
        Notification alert = push("{\"NotificationType\":2,\"ObjectID\":1001}");
        assertEquals(ProductPage.class.getName(), opens(alert).getComponent().getClassName());
        assertEquals(1001, ((Product) opens(alert).getParcelableExtra("Product")).getId());
        assertEquals(app.getString(R.string.notf_price_alert_title), shadowOf(alert).getContentTitle().toString());
        assertEquals(app.getString(R.string.alarm_notification), shadowOf(alert).getContentText().toString());
        // on the page the push opened, a volume key stays there and back goes to the main menu
        ProductPage page = Robolectric.buildActivity(ProductPage.class, opens(alert)).setup().get();
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertNull(shadowOf(page).getNextStartedActivity());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainMenu.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        Notification feedback = push("{\"NotificationType\":14,\"m\":\"Tell us\",\"t\":\"Feedback\"}");
        assertEquals(FeedbackMainActivity.class.getName(), opens(feedback).getComponent().getClassName());
        assertNull(push("{\"NotificationType\":4,\"ObjectID\":99999}")); // no such product: nothing posted
    }
}
