/*
 * Checks the tick-box rules of the course tree that DownloadActivity builds from the server rule's
 * subscriptions, and the arrow of an icon node. Each tree test starts with openTheTree, which
 * subscribes the student, can record a download locally, sets the user id and launches the
 * activity, then waits for the last row. Rows are named by their shown text through AppDriver. box
 * reads a row's check box, and selected reads what the tree itself holds as selected, so both
 * views of the state are checked.
 */
package com.zallalio.apps.elearning.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The check box rules of the course tree, on the tree DownloadActivity builds for the student subscribed to
 * Primary > Standard Four > {Mathematics > Term 1 (#1), Science > Term 1 (#2)} and
 * Secondary > Form 1 > Biology > Term 1 (#3).
 */
@RunWith(RobolectricTestRunner.class)
public class SelectableHoldersTest {
    @Rule public StandInServerRule server = new StandInServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();

    private void openTheTree(boolean cellsDownloaded) {
        server.server.subscribe("1", "102", 30);
        // The download is stored before launch, so the tree is built with it already downloaded.
        if (cellsDownloaded) new DatabaseHelper(context).insertDownloaded("201");
        AppPreferences.setUserId(context, "1");
        app.launch(new Intent(context, DownloadActivity.class));
        // Up to 300 waits of 50 ms, about 15 seconds, stopping as soon as the last row shows; if
        // it never shows, the assert below fails with app.screen() as its message.
        for (int i = 0; i < 300 && !shows("Term 1#3"); i++) app.waitFor(50);
        assertTrue(app.screen(), shows("Term 1#3"));
    }

    @Test
    public void downloadedItemsAndRowsWithOnlyDownloadedItemsShowCheckedAndDisabled() {
        openTheTree(true);
        for (String row : new String[] {"Term 1#3", "Biology", "Form 1", "Secondary"}) {
            assertTrue(row, box(row).isChecked() && !box(row).isEnabled());
        }
        for (String row : new String[] {"Term 1#1", "Mathematics", "Standard Four", "Primary"}) {
            assertTrue(row, !box(row).isChecked() && box(row).isEnabled());
        }
    }

    @Test
    public void tickingAnItemUpdatesItsLessonSectionAndUnit() {
        openTheTree(false);
        app.check("Term 1#1");
        assertChecked(true, "Term 1#1", "Mathematics");
        assertChecked(false, "Standard Four", "Primary"); // Science is not ticked yet

        // Both lessons of Standard Four are now ticked, so the tick rises to Standard Four and
        // Primary.
        app.check("Term 1#2");
        assertChecked(true, "Term 1#2", "Science", "Standard Four", "Primary");

        // check toggles: a second check unticks Term 1#1, the untick climbs through all its
        // ancestors, and Science keeps its own tick.
        app.check("Term 1#1");
        assertChecked(false, "Term 1#1", "Mathematics", "Standard Four", "Primary");
        assertChecked(true, "Term 1#2", "Science");
    }

    @Test
    public void tickingALessonSectionOrUnitTicksWhatIsBelowAndUpdatesWhatIsAbove() {
        openTheTree(false);
        app.check("Mathematics");
        assertChecked(true, "Mathematics", "Term 1#1");
        assertChecked(false, "Standard Four", "Science", "Term 1#2");

        app.check("Science");
        assertChecked(true, "Science", "Term 1#2", "Standard Four", "Primary");

        // Standard Four is fully ticked here, so this check unticks it, everything below it, and
        // Primary.
        app.check("Standard Four");
        assertChecked(false, "Standard Four", "Mathematics", "Term 1#1", "Science", "Term 1#2", "Primary");

        app.check("Standard Four"); // then the course row's own box is unticked (Secondary is not), not the unit's
        assertChecked(true, "Standard Four", "Mathematics", "Term 1#1", "Science", "Term 1#2", "Primary");

        // Primary toggles the same way, off and then on, and the Secondary branch stays unticked
        // throughout.
        app.check("Primary");
        assertChecked(false, "Primary", "Standard Four", "Mathematics", "Term 1#1", "Science", "Term 1#2");
        app.check("Primary");
        assertChecked(true, "Primary", "Standard Four", "Mathematics", "Term 1#1", "Science", "Term 1#2");
        assertChecked(false, "Term 1#3", "Secondary");
    }

    @Test
    public void tickingTheLastUntickedRowSelectsTheRowsAboveThatItTicks() {
        openTheTree(false);
        app.check("Term 1#3"); // an item ticks its lesson, section and unit
        // selected lists top down, so the item's ancestors come first, in tree order.
        assertEquals(Arrays.asList("Secondary", "Form 1", "Biology", "Term 1"), selected());

        app.check("Mathematics").check("Science"); // a lesson ticks its section and unit
        assertEquals(Arrays.asList("Primary", "Standard Four", "Mathematics", "Term 1", "Science", "Term 1",
                "Secondary", "Form 1", "Biology", "Term 1"), selected());

        app.check("Standard Four").check("Standard Four"); // a section ticks its unit and the course row
        // The course row "student" appears only now, once Primary and Secondary are both fully
        // ticked.
        assertEquals(Arrays.asList("student", "Primary", "Standard Four", "Mathematics", "Term 1", "Science", "Term 1",
                "Secondary", "Form 1", "Biology", "Term 1"), selected());
    }

    @Test
    public void anIconNodeTurnsItsArrowAsItExpandsAndCollapses() {
        // The double-brace initializer sets the holder's context field before the tree builds the
        // node's view.
        IconNodeHolder holder = new IconNodeHolder() {{ context = RuntimeEnvironment.getApplication(); }};
        TreeNode root = TreeNode.root();
        TreeNode notes = new TreeNode(new IconNodeHolder.IconNodeData(R.string.ic_folder, "Notes")).setViewHolder(holder);
        notes.addChild(new TreeNode("Page 1"));
        root.addChild(notes);
        AndroidTreeView tree = new AndroidTreeView(context, root);
        PrintView icon = (PrintView) tree.getView().findViewById(R.id.icon);

        tree.expandNode(notes);
        assertEquals(context.getString(R.string.ic_keyboard_arrow_down), icon.getIconText().toString());
        tree.collapseNode(notes);
        assertEquals(context.getString(R.string.ic_keyboard_arrow_right), icon.getIconText().toString());
    }

    /** The names of the nodes the tree holds as selected, top down. */
    private List<String> selected() {
        List<String> names = new ArrayList<>();
        // treeView is private to DownloadActivity, so it is read by reflection; renaming that
        // field breaks this helper.
        for (TreeNode n : ((AndroidTreeView) ReflectionHelpers.getField(app.activity(), "treeView")).getSelected()) {
            // Rows holding IconNodeData give its text; any other value is cast to String, which
            // throws for other types.
            names.add(n.getValue() instanceof IconNodeHolder.IconNodeData ? ((IconNodeHolder.IconNodeData) n.getValue()).text : (String) n.getValue());
        }
        return names;
    }

    private void assertChecked(boolean checked, String... rows) {
        for (String row : rows) assertEquals(row, checked, box(row).isChecked());
    }

    private CheckBox box(String row) {
        // Finds the row's text view, then node_selector inside that view's parent, so the text and
        // the box must share one parent in the row layout.
        return (CheckBox) ((View) app.find(row).getParent()).findViewById(R.id.node_selector);
    }

    private boolean shows(String key) {
        // find reports a missing row with an AssertionError, which is turned into false here so
        // that openTheTree can poll.
        try {
            app.find(key);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }
}
