/*
 * Opens each information page from the drawer and checks it shows its bundled HTML asset. It also
 * checks that back returns to My Subjects under its own title. A second test asks each page's
 * WebViewClient how it would treat three links. Links to the app's own site stay in the page,
 * while others leave the app as VIEW intents, which the driver's screen lists.
 */
package com.zallalio.apps.elearning;

import static com.zallalio.apps.elearning.HomeSteps.content;
import static com.zallalio.apps.elearning.HomeSteps.loginToHome;
import static com.zallalio.apps.elearning.HomeSteps.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zallalio.apps.elearning.mysubject.SubjectFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class InformationPagesTest {
    @Rule public StandInServerRule server = new StandInServerRule();

    @Test
    public void eachPageShowsItsAssetAndBackReturnsToMySubjects() throws Exception {
        AppDriver app = loginToHome();
        // Each row holds the drawer row to tap, the web view's id and the asset file the page
        // loads.
        String[][] pages = {
                {"cont_about_elearning", "webview_content_view", "aboutelearning.html"},
                {"cont_about_us", "webview_content_view", "aboutus.html"},
                {"lyt_copyright", "webview_copyright_view", "copyright.html"},
        };
        for (String[] page : pages) {
            app.openDrawer().tap(page[0]);
            WebView web = (WebView) app.find(page[1]);
            // The shadow records the last URL handed to the web view, which must be the asset's
            // file URL.
            assertEquals("file:///android_asset/" + page[2], shadowOf(web).getLastLoadedUrl());
            try (InputStream in = app.activity().getAssets().open(page[2])) {
                // With \A as the delimiter, the whole stream is read as one token.
                assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("eLearning"));
            }
            app.back();
            assertTrue(page[2], content(app) instanceof SubjectFragment);
            assertEquals("My Subjects", title());
            HomeSteps.waitUntilShown(app, "READ"); // My Subjects has finished loading, as a user would see
        }
    }

    @Test
    public void ownSiteLinksOpenInThePageAndOtherLinksInTheBrowser() {
        AppDriver app = loginToHome();
        String[][] pages = {{"cont_about_us", "webview_content_view"}, {"lyt_copyright", "webview_copyright_view"}};
        for (String[] page : pages) {
            app.openDrawer().tap(page[0]);
            WebView web = (WebView) app.find(page[1]);
            WebViewClient client = shadowOf(web).getWebViewClient();
            // false means the web view loads the link itself, while true means the client handled
            // it by sending it out of the app.
            assertFalse(page[0], client.shouldOverrideUrlLoading(web, "http://www.textbooks.example/"));
            assertTrue(page[0], client.shouldOverrideUrlLoading(web, "https://example.org/terms"));
            assertTrue(page[0], client.shouldOverrideUrlLoading(web, "mailto:info@textbooks.example"));
        }
        // settle lets the posted intents run before the screen is read.
        app.settle();
        String screen = app.screen();
        // The own-site link must not appear among the intents that left the app.
        assertFalse(screen, screen.contains("(left the app) android.intent.action.VIEW http://www.textbooks.example/"));
        assertTrue(screen, screen.contains("(left the app) android.intent.action.VIEW https://example.org/terms"));
        assertTrue(screen, screen.contains("(left the app) android.intent.action.VIEW mailto:info@textbooks.example"));
    }
}
