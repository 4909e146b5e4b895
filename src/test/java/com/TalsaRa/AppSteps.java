package com.TalsaRa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;
import java.util.function.BooleanSupplier;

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

    /** The class name of the page the activity started last, or null. */
    public static String nextPage(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
