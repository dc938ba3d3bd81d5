/*
 * Gives tests a running StandInServer through the public server field, for example to read its
 * recorded messages. after() stops that server and clears the property, so the next test's
 * before() starts from nothing.
 */
package com.zallalio.apps.elearning;

import org.junit.rules.ExternalResource;

import elearning.server.StandInServer;

/** Starts a fresh stand-in server on 127.0.0.1 for each test and points the app at it. */
public class StandInServerRule extends ExternalResource {
    public StandInServer server;

    @Override
    protected void before() {
        server = StandInServer.start(0);
        System.setProperty("elearning.server", server.getBaseUrl());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("elearning.server");
    }
}
