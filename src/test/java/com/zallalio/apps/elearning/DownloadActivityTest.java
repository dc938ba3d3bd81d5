package com.zallalio.apps.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zallalio.apps.elearning.database.DatabaseHelper;
import com.zallalio.apps.elearning.utils.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    @Rule public StandInServerRule server = new StandInServerRule();

    /**
     * Each test gets a fresh application, so files, preferences and the database start empty for
     * every test method.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();

    @Test
    public void bulkDownloadAfterLoginShowsTheSubscribedCourseTreeWithCheckBoxes() {
        app.launch().tap("OK").type("et_username", "student").type("et_password", "secret123").tap("btn_login");
        until(() -> shows("Bulk Download"));
        app.tap("Bulk Download").tap("OK");
        // "Term 1#2" is the second view showing "Term 1". Waiting for it means both subscribed
        // courses have their term rows in the tree.
        until(() -> shows("Term 1#2"));
        assertEquals(DownloadActivity.class, app.activity().getClass());
        for (String row : new String[] {"student", "Primary", "Standard Four", "Mathematics", "Term 1#1", "Secondary", "Form 1", "Biology", "Term 1#2"}) {
            assertTrue(row, shows(row));
        }
        assertFalse(shows("Science")); // course 102 has expired
        assertTrue(box("Term 1#1").isShown());
        assertTrue(box("Primary").isShown());
        assertTrue(app.menuItems().contains("Download"));
    }

    @Test
    public void downloadExtractsTheTickedCoursesMarksThemAndReopeningShowsThemDone() {
        app.launch().tap("OK").type("et_username", "student").type("et_password", "secret123").tap("btn_login");
        until(() -> shows("Bulk Download"));
        app.tap("OK"); // lands on Home, whose My Subjects stores the courses
        until(() -> shows("TERM 1"));
        app.openDrawer().tap("Bulk Download");
        until(() -> shows("Term 1#2"));
        // With nothing ticked, Download only shows a toast and starts no request.
        app.menu("Download");
        assertTrue(app.screen().contains("(toast) Select at least one course to download."));

        // The assertions below show that ticking Primary selects course 101 beneath it, and that
        // Term 1#2 selects course 201.
        app.check("Primary").check("Term 1#2").menu("Download");
        until(() -> shows("Download complete."));
        // Each course is extracted into files/.eLearning/<courseId>/activities, and the temporary
        // tmp/eLearning.zip is gone afterwards.
        File root = new File(context.getFilesDir(), ".eLearning");
        assertTrue(new File(root, "101/activities/lesson_1011/lesson.xml").isFile());
        assertTrue(new File(root, "201/activities").isDirectory());
        assertFalse(new File(context.getFilesDir(), "tmp/eLearning.zip").exists());
        DatabaseHelper db = new DatabaseHelper(context);
        assertTrue(db.isDownloaded("101"));
        assertTrue(db.isDownloaded("201"));
        // The row records IsDownloaded as "1" and BOOK_LOCAL_PATH as the absolute path of that
        // course's activities folder.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT IsDownloaded, BOOK_LOCAL_PATH FROM SUBJECT_LIST WHERE courseId = ?", new String[] {"101"});
        assertTrue(c.moveToFirst());
        assertEquals("1", c.getString(0));
        assertEquals(new File(root, "101/activities").getAbsolutePath(), c.getString(1));
        c.close();
        // Downloaded rows stay ticked but are disabled, so they cannot be chosen again.
        assertTrue(box("Term 1#1").isChecked() && !box("Term 1#1").isEnabled());
        String progress = "";
        // The progress dialog is recognised by its tv_counts view. If several are shown, the last
        // one read wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.tv_counts) != null) {
                progress = ((TextView) d.findViewById(R.id.tv_counts)).getText() + " " + ((TextView) d.findViewById(R.id.download_file_size_progress)).getText();
            }
        }
        // This matches, for example, "2/2 1.5MB of 1.5MB downloaded".
        assertTrue(progress, progress.matches("2/2 [0-9.,]+MB of [0-9.,]+MB downloaded"));

        // OK closes the completion dialog, and back returns to HomeActivity.
        app.tap("OK").back();
        assertEquals(HomeActivity.class, app.activity().getClass());
        app.openDrawer().tap("Bulk Download");
        until(() -> shows("Term 1#2"));
        // On the reopened screen the ticked and disabled state comes from what was stored, not
        // from this screen's earlier ticks.
        for (String row : new String[] {"Term 1#1", "Term 1#2", "Biology", "Primary"}) {
            assertTrue(row, box(row).isChecked() && !box(row).isEnabled());
        }
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndLeavesTheCourseNotDownloaded() {
        openAs("1");
        // With the server stopped the download cannot connect, and the test checks that no folder
        // is left behind.
        server.server.stop();
        app.check("Term 1#1").menu("Download");
        until(() -> shows("Download failed. Please try again."));
        assertFalse(new DatabaseHelper(context).isDownloaded("101"));
        assertFalse(new File(context.getFilesDir(), ".eLearning/101").exists());
        assertTrue(box("Term 1#1").isEnabled());
    }

    @Test
    public void aDownloadCutOffPartwayFailsAndLeavesTheCourseNotDownloaded() throws Exception {
        openAs("1");
        // The port is reused so the app's base URL now reaches the socket opened below.
        int port = server.server.getPort();
        server.server.stop();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("activities/"));
        }
        byte[] body = zip.toByteArray();
        // The body is a valid zip holding only "activities/". The header claims 1000 more bytes
        // than are sent, then the socket closes, so the stream ends early.
        ServerSocket cutOff = new ServerSocket(port); // promises more bytes than it sends before the connection drops
        new Thread(() -> {
            try {
                while (true) {
                    try (Socket s = cutOff.accept()) {
                        // One read takes the request, which is not parsed, before the reply is
                        // written.
                        s.getInputStream().read(new byte[8192]);
                        s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + (body.length + 1000) + "\r\n\r\n").getBytes());
                        s.getOutputStream().write(body);
                    }
                }
            } catch (Exception closed) {
            }
        }).start();
        app.check("Term 1#1").menu("Download");
        until(() -> shows("Download failed. Please try again."));
        cutOff.close();
        assertFalse(new DatabaseHelper(context).isDownloaded("101"));
        assertTrue(box("Term 1#1").isEnabled());
    }

    @Test
    public void aRecreatedScreenLeavesNoReceiverOfTheOldOneBehind() {
        // The recreated screen reaches the "dialog-dismissed" receiver while the old instance is
        // left flagged.
        AppPreferences.setUserId(context, "1");
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        DownloadActivity old = controller.get();
        controller.recreate(); // as on rotation: paused and destroyed without finishing
        old.noInternet = true;
        controller.get().noInternet = true;
        // The synchronous broadcast resets noInternet only on instances whose receiver is still
        // registered. The old instance keeping true shows its receiver was removed when it was
        // destroyed.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("dialog-dismissed"));
        assertTrue(old.noInternet);
        assertFalse(controller.get().noInternet);
    }

    @Test
    public void offlineShowsTheNoInternetPanelAndRetryLoadsTheTree() {
        AppPreferences.setUserId(context, "1");
        // The network is turned off before the launch, so the very first tree request finds no
        // connection.
        app.network(false).launch(new Intent(context, DownloadActivity.class));
        app.tap("OK");
        assertTrue(app.find("tv_error_heading").isShown());
        assertTrue(shows("Not connected to the internet."));
        app.network(true).tap("button_error_retry");
        until(() -> shows("Term 1#2"));
        // After the retry loads the tree, layout_error is no longer found on screen.
        assertFalse(shows("layout_error"));
    }

    @Test
    public void noSubscriptionsShowsTheServersMessageAndHomePageLeaves() {
        AppPreferences.setUserId(context, "2");
        app.launch(new Intent(context, DownloadActivity.class));
        until(() -> shows("You have no active subscriptions."));
        assertTrue(app.menuItems().isEmpty());
        app.tap("Home Page");
        assertEquals(HomeActivity.class, app.activity().getClass());
        until(() -> !shows("Plese wait ...")); // My Subjects has loaded: this user has no cards
    }

    @Test
    public void backIsIgnoredWhileLoadingAndUpThenOpensHome() throws Exception {
        // The socket accepts the connection but never replies, keeping the screen in its loading
        // state while back is pressed.
        ServerSocket silent = new ServerSocket(0); // takes the request and never answers
        System.setProperty("elearning.server", "http://127.0.0.1:" + silent.getLocalPort() + "/");
        AppPreferences.setUserId(context, "1");
        app.launch(new Intent(context, DownloadActivity.class));
        app.back();
        assertEquals(DownloadActivity.class, app.activity().getClass());
        assertFalse(app.activity().isFinishing());
        // Closing the socket breaks the pending request, so the screen moves to its
        // connection-failed dialog.
        silent.close();
        until(() -> shows("Connection failed. Please try again."));
        app.tap("OK");
        assertTrue(app.find("button_error_retry").isShown());
        // The "home" menu item opens HomeActivity even from the error panel.
        app.menu("home");
        assertEquals(HomeActivity.class, app.activity().getClass());
        until(() -> !shows("Plese wait ...")); // My Subjects has tried the closed server
    }

    /**
     * Opens the screen as a signed-in user without logging in, and returns once the full tree is
     * shown.
     */
    private void openAs(String userId) {
        AppPreferences.setUserId(context, userId);
        app.launch(new Intent(context, DownloadActivity.class));
        until(() -> shows("Term 1#2"));
    }

    /**
     * Returns the check box in the same row as the row's label, found through the label's parent
     * view.
     */
    private CheckBox box(String row) {
        return (CheckBox) ((View) app.find(row).getParent()).findViewById(R.id.node_selector);
    }

    /**
     * find throws AssertionError when no view matches, and this turns that into false.
     */
    private boolean shows(String key) {
        try {
            app.find(key);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    /**
     * Polls up to 300 times 50 ms, that is 15 s of device time. On timeout the message carries the
     * current screen.
     */
    private void until(BooleanSupplier shown) {
        for (int i = 0; i < 300 && !shown.getAsBoolean(); i++) app.waitFor(50);
        assertTrue("not shown in time:\n" + app.screen(), shown.getAsBoolean());
    }
}
