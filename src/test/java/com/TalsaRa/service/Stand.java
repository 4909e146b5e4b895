package com.TalsaRa.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;

import standin.StubServer;

/** Starts the stand-in server for a test class and reads back what the app wrote to it. */
final class Stand {

    /** Starts the server and points the app at it; call before any app class loads. */
    static StubServer start() {
        StubServer server = StubServer.start(0);
        System.setProperty("talsara.server.url", server.getUrl());
        System.setProperty("normezo.server.url", server.getUrl());
        return server;
    }

    /** A GET of the app's service on the stand-in, e.g. "GetConsumerByUniqueID/?UniqueID=0&Password=". */
    static JsonNode get(StubServer server, String methodAndQuery) {
        try {
            return new ObjectMapper().readTree(new URL(server.getUrl() + "/ApplicationService.svc/json/" + methodAndQuery));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps the main looper running for the given time, for work that leaves nothing to wait on. */
    static void settle(long millis) {
        long until = System.currentTimeMillis() + millis;
        com.TalsaRa.AppSteps.idleUntil(() -> System.currentTimeMillis() > until);
    }

    /** The write requests the stand-in stored for a method. */
    static JsonNode posted(StubServer server, String method) {
        return get(server, "Posted/?Method=" + method);
    }
}
