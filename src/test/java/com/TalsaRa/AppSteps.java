package com.TalsaRa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import standin.StubServer;

/** Shared steps of the app's tests: wait for work on other threads, read the next started page. */
public final class AppSteps {

    /** Starts the stand-in server and points the app and the SDK at it; call before any app class loads. */
    public static StubServer startServer() {
        StubServer server = StubServer.start(0);
        System.setProperty("talsara.server.url", server.getUrl());
        System.setProperty("normezo.server.url", server.getUrl());
        return server;
    }

    /** The write requests the stand-in stored for a method. */
    public static JsonNode posted(StubServer server, String method) {
        try {
            return new ObjectMapper().readTree(new URL(server.getUrl() + "/ApplicationService.svc/json/Posted/?Method=" + method));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until done holds (work on other threads posts back to it), 10 s at most. */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the options menu item with the given label, as a user would, and opens the page it starts. */
    public static <T extends Activity> T openFromMenu(Activity activity, int label, Class<T> page) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (activity.getString(label).contentEquals(menu.getItem(i).getTitle())) {
                shadowOf(activity).clickMenuItem(menu.getItem(i).getItemId());
                Intent open = shadowOf(activity).getNextStartedActivity();
                assertEquals(page.getName(), open.getComponent().getClassName());
                return Robolectric.buildActivity(page, open).setup().get();
            }
        }
        throw new AssertionError("no menu item " + activity.getString(label));
    }

    /** The class name of the page the activity started last, or null. */
    public static String nextPage(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
