package com.TalsaRa.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;

import standin.StubServer;

/** Reads back what the app wrote to the stand-in server. */
final class Stand {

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
        return com.TalsaRa.AppSteps.posted(server, method);
    }
}
