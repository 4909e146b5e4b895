package com.TalsaRa.catalogue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.TalsaRa.AppSteps;

import static org.robolectric.Shadows.shadowOf;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import standin.StubServer;

/** Starts the stand-in before any app class loads and points the app at it; shared steps of the catalogue tests. */
public abstract class CatalogueSteps {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppSteps.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static String url() {
        return server.getUrl();
    }

    /** Builds the page the activity started last. */
    static <T extends Activity> T open(Activity from, Class<T> page) {
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(page.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(page, next).setup().get();
    }

    /** Pumps the main looper until the condition holds, and fails if it never does. */
    static void await(java.util.function.BooleanSupplier condition) {
        AppSteps.idleUntil(condition);
        org.junit.Assert.assertTrue(condition.getAsBoolean());
    }

    /** Waits for the list to show rows and returns it. */
    static ListView rows(Activity page, int listId) {
        ListView list = page.findViewById(listId);
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Clicks row i of the list as the user taps it. */
    static View click(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        list.performItemClick(row, i, list.getAdapter().getItemId(i));
        return row;
    }
}
