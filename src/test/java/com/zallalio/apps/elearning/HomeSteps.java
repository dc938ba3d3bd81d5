/*
 * Gathers the shared steps that bring a test to HomeActivity, and readers of its fragment and
 * title. loginToHome launches the app, closes Play services' dialog, then runs logIn. logIn signs
 * in, picks Home in the landing chooser and waits for the My Subjects cards. waitUntilShown is the
 * polling used throughout, and it advances device time between tries.
 */
package com.zallalio.apps.elearning;

import android.support.v4.app.Fragment;

/** The user's way into HomeActivity: log in as the seeded student and choose Home in the landing chooser. */
public final class HomeSteps {
    private HomeSteps() {
    }

    public static AppDriver loginToHome() {
        AppDriver app = new AppDriver().launch();
        app.tap("OK"); // Play services' dialog on this host
        return logIn(app, "secret123");
    }

    public static AppDriver logIn(AppDriver app, String password) {
        app.type("et_username", "student").type("et_password", password).tap("btn_login");
        waitUntilShown(app, "Home");
        // Home is picked in the landing chooser and confirmed with OK.
        app.tap("Home").tap("OK");
        waitUntilShown(app, "READ"); // My Subjects has loaded its cards
        return app;
    }

    /** Waits (up to 15 s) until a view with this id name or text is on screen. */
    public static void waitUntilShown(AppDriver app, String key) {
        // 150 tries of 100 ms each give the 15 s limit.
        for (int i = 0; i < 150; i++) {
            try {
                app.find(key);
                return;
            } catch (AssertionError notYet) {
                app.waitFor(100);
            }
        }
        // A last find outside the try lets its AssertionError, with find's own message, reach the
        // test.
        app.find(key);
    }

    /**
     * Returns whatever fragment currently fills the container view.
     */
    public static Fragment content(AppDriver app) {
        return ((HomeActivity) app.activity()).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static String title() {
        return HomeActivity.actionBarTitle.getText().toString();
    }
}
