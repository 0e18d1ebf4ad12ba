/*
 * Base class for the signed-in screen tests: its @Before starts the server and signs in, filling
 * the three fields, and its @After stops the server.
 */
package com.mirivo.cosmicagpsvts;

import org.junit.After;
import org.junit.Before;

import trackingserver.TrackingServer;

/** Each test starts on MainActivity, signed in as the sample account against the server stand-in. */
abstract class SignedIn {
    TrackingServer server;
    MainActivity main;
    UserLocalStore store;

    @Before
    public void signIn() throws Exception {
        server = Host.startServer();
        main = Host.signedIn();
        store = new UserLocalStore(main);
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
