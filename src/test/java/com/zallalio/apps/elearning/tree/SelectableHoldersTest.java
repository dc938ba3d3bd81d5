package com.zallalio.apps.elearning.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.zallalio.apps.elearning.AppDriver;
import com.zallalio.apps.elearning.DownloadActivity;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.StandInServerRule;
import com.zallalio.apps.elearning.database.DatabaseHelper;
import com.zallalio.apps.elearning.utils.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The check box rules of the course tree, on the tree DownloadActivity builds for the student subscribed to
 * Primary > Standard Four > {Mathematics > Fractions, Science > Plants and Animals} and
 * Secondary > Form 1 > Biology > Cells.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectableHoldersTest {
    @Rule public StandInServerRule server = new StandInServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();

    private void openTheTree(boolean cellsDownloaded) {
        server.server.subscribe("1", "102", 30);
        if (cellsDownloaded) new DatabaseHelper(context).insertDownloaded("201");
        AppPreferences.setUserId(context, "1");
        app.launch(new Intent(context, DownloadActivity.class));
        for (int i = 0; i < 300 && !shows("Plants and Animals"); i++) app.waitFor(50);
        assertTrue(app.screen(), shows("Plants and Animals"));
    }

    @Test
    public void downloadedItemsAndRowsWithOnlyDownloadedItemsShowCheckedAndDisabled() {
        openTheTree(true);
        for (String row : new String[] {"Cells", "Biology", "Form 1", "Secondary"}) {
            assertTrue(row, box(row).isChecked() && !box(row).isEnabled());
        }
        for (String row : new String[] {"Fractions", "Mathematics", "Standard Four", "Primary"}) {
            assertTrue(row, !box(row).isChecked() && box(row).isEnabled());
        }
    }

    @Test
    public void tickingAnItemUpdatesItsLessonSectionAndUnit() {
        openTheTree(false);
        app.check("Fractions");
        assertChecked(true, "Fractions", "Mathematics");
        assertChecked(false, "Standard Four", "Primary"); // Science is not ticked yet

        app.check("Plants and Animals");
        assertChecked(true, "Plants and Animals", "Science", "Standard Four", "Primary");

        app.check("Fractions");
        assertChecked(false, "Fractions", "Mathematics", "Standard Four", "Primary");
        assertChecked(true, "Plants and Animals", "Science");
    }

    @Test
    public void tickingALessonSectionOrUnitTicksWhatIsBelowAndUpdatesWhatIsAbove() {
        openTheTree(false);
        app.check("Mathematics");
        assertChecked(true, "Mathematics", "Fractions");
        assertChecked(false, "Standard Four", "Science", "Plants and Animals");

        app.check("Science");
        assertChecked(true, "Science", "Plants and Animals", "Standard Four", "Primary");

        app.check("Standard Four");
        assertChecked(false, "Standard Four", "Mathematics", "Fractions", "Science", "Plants and Animals", "Primary");

        app.check("Standard Four"); // then the course row's own box is unticked (Secondary is not), not the unit's
        assertChecked(true, "Standard Four", "Mathematics", "Fractions", "Science", "Plants and Animals", "Primary");

        app.check("Primary");
        assertChecked(false, "Primary", "Standard Four", "Mathematics", "Fractions", "Science", "Plants and Animals");
        app.check("Primary");
        assertChecked(true, "Primary", "Standard Four", "Mathematics", "Fractions", "Science", "Plants and Animals");
        assertChecked(false, "Cells", "Secondary");
    }

    private void assertChecked(boolean checked, String... rows) {
        for (String row : rows) assertEquals(row, checked, box(row).isChecked());
    }

    private CheckBox box(String row) {
        return (CheckBox) ((View) app.find(row).getParent()).findViewById(R.id.node_selector);
    }

    private boolean shows(String key) {
        try {
            app.find(key);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }
}
