/*
 * Checks HomeActivity after login: it shows My Subjects under the title held in the static
 * actionBarTitle, a first back only warns and a second one closes the app. It also checks that a
 * SubscribeIntent extra opens the country list, and that search text reaches searchQueryListener
 * only once one is set. Every test reaches Home through HomeSteps.loginToHome.
 */
package com.zallalio.apps.elearning;

import static com.zallalio.apps.elearning.HomeSteps.content;
import static com.zallalio.apps.elearning.HomeSteps.loginToHome;
import static com.zallalio.apps.elearning.HomeSteps.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zallalio.apps.elearning.enrollment.CountryListFragment;
import com.zallalio.apps.elearning.mysubject.SubjectFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule public StandInServerRule server = new StandInServerRule();

    @Test
    public void homeShowsMySubjectsUnderItsTitleAndExitsOnTheSecondBack() {
        AppDriver app = loginToHome();
        HomeActivity home = (HomeActivity) app.activity();
        assertTrue(content(app) instanceof SubjectFragment);
        // The static title view must be the same object as the one inside the action bar's custom
        // view, since title() reads it.
        assertSame(HomeActivity.actionBarTitle, home.getSupportActionBar().getCustomView().findViewById(R.id.label_header_actiob_bar));
        assertEquals("My Subjects", title());

        // The first back shows a toast and keeps the same activity. The second finishes it, after
        // which activity() is null.
        app.back();
        assertTrue(app.screen().contains("(toast) Please click BACK again to exit"));
        assertSame(home, app.activity());
        app.back();
        assertNull(app.activity());
    }

    @Test
    public void subscribeIntentStartsOnTheCountryList() {
        AppDriver app = loginToHome();
        // HomeActivity is launched again with SubscribeIntent set to 1, and the container then
        // holds CountryListFragment instead of My Subjects.
        app.launch(new Intent(app.activity(), HomeActivity.class).putExtra("SubscribeIntent", 1));
        assertTrue(content(app) instanceof CountryListFragment);
    }

    @Test
    public void searchTextGoesToTheListenerWhenOneIsSet() {
        AppDriver app = loginToHome();
        HomeActivity home = (HomeActivity) app.activity();
        // setQuery with submit false still delivers the text change, and with no listener set it
        // is dropped without error.
        HomeActivity.searchView.setQuery("fra", false); // no listener: ignored
        final List<String> texts = new ArrayList<>();
        home.searchQueryListener = new StringCallback() {
            @Override
            public void onResult(String value) {
                texts.add(value);
            }
        };
        HomeActivity.searchView.setQuery("frac", false);
        // Only the text set after the listener was assigned arrives; "fra" was not queued.
        assertEquals("[frac]", texts.toString());
    }
}
