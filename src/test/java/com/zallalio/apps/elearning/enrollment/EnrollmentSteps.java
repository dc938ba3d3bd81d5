/*
 * Shared steps that drive the app through AppDriver to the enrollment screens. They log in, walk
 * from My Subjects through the country list to a plan, or put the level screen straight into
 * Home's container. Every step settles or polls the app before it returns, so the next step sees
 * the screen it expects; container assumes HomeActivity is on top.
 */
package com.zallalio.apps.elearning.enrollment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.apps.elearning.AppDriver;
import com.zallalio.apps.elearning.HomeActivity;
import com.zallalio.apps.elearning.R;

import java.util.function.BooleanSupplier;

/** What a user does before the enrollment screens: log in as the seeded student and open the subscription pages. */
public class EnrollmentSteps {

    /** Launches Login, logs in as student / secret123 and keeps the Home landing page. */
    public static AppDriver home() {
        AppDriver app = new AppDriver().launch();
        // The first OK dismisses the dialog shown on launch, so the login fields can be typed
        // into.
        app.tap("OK").type("et_username", "student").type("et_password", "secret123").tap("btn_login");
        until(app, () -> shows(app, "Select landing page"));
        // Accepts the landing-page choice as it is offered.
        app.tap("OK");
        until(app, () -> app.activity() instanceof HomeActivity && shows(app, "READ")); // My Subjects has loaded its cards
        return app;
    }

    /** From My Subjects (Subscribe) or the country list: a tap on the country's name, which opens the plan screen. */
    public static AppDriver plans(AppDriver app, String country) {
        // Taps Subscribe only when the country list is not already showing, so this also works
        // after Back from a plan screen.
        if (!(container(app) instanceof CountryListFragment)) app.tap("lyt_label_subscribe");
        ListView list = (ListView) container(app).getView().findViewById(R.id.country_list_view);
        // Only the rows the list has laid out as children are searched, and the name must match
        // exactly.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.txt_countryName);
            if (name.getText().toString().equals(country)) {
                name.performClick();
                // Lets the fragment transaction and the plan screen's start run before returning.
                app.settle();
                return app;
            }
        }
        throw new AssertionError("no country " + country + " in the list:\n" + app.screen());
    }

    /** Opens the level screen with its "Section" argument in Home's container, as whatever creates it must. */
    public static AppDriver level(AppDriver app, String section) {
        LevelFragment level = new LevelFragment();
        Bundle args = new Bundle();
        args.putString("Section", section);
        level.setArguments(args);
        ((HomeActivity) app.activity()).getSupportFragmentManager().beginTransaction().replace(R.id.container, level).commit();
        // commit() only schedules the replace; settle lets it run.
        app.settle();
        return app;
    }

    public static Fragment container(AppDriver app) {
        // Casts to HomeActivity, so this fails with a ClassCastException on any other screen.
        return ((HomeActivity) app.activity()).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static boolean shows(AppDriver app, String key) {
        // find signals a missing view with an AssertionError, which becomes false here.
        try {
            app.find(key);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    /** Lets the network and the main looper run until the condition holds (at most 15 s). */
    public static void until(AppDriver app, BooleanSupplier done) {
        // 150 polls of 100 ms give the 15 s. The condition is checked before each wait, and
        // nothing fails when time runs out, so callers must assert afterwards.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) app.waitFor(100);
    }
}
