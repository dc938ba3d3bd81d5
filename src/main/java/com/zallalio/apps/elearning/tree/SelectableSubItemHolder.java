package com.zallalio.apps.elearning.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.model.TreeNode.BaseNodeViewHolder;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.database.DatabaseHelper;
import com.zallalio.apps.elearning.download.FileUtils;
import com.zallalio.apps.elearning.model.CourseNode;

import java.io.File;
import java.util.ArrayList;

/**
 * Subitem Holder inside tree view for item title
 */
public class SelectableSubItemHolder extends BaseNodeViewHolder<String> {

    private TextView valueView;
    private CheckBox selector;

    RelativeLayout row;
    CourseNode data = null;
    ArrayList<String> selectedNames = new ArrayList<String>();

    Context context;

    DatabaseHelper downloadStore;

    /**
     * One leaf row per CourseNode. data is read directly in createNodeView, so it must be non-null. Each
     * holder opens its own DatabaseHelper.
     */
    public SelectableSubItemHolder(Context context, CourseNode data) {
        super(context);
        this.context = context;
        this.data = data;
        this.downloadStore = new DatabaseHelper(this.context);
    }

    @Override
    public View createNodeView(final TreeNode node, String value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_selectable_sub_item, null, false);
        valueView = (TextView) view.findViewById(R.id.node_value);
        valueView.setText(value);
        row = (RelativeLayout) view.findViewById(R.id.rel1);
        selector = (CheckBox) view.findViewById(R.id.node_selector);
        // The course id, url and backup size travel with the checkbox as tags keyed by
        // R.id.course_id, course_url and backup_size.
        selector.setTag(R.id.course_id, this.data.getId());
        selector.setTag(R.id.course_url, this.data.getUrl());
        selector.setTag(R.id.backup_size, this.data.getBackupSize());

        // get file
        File dummyFile = FileUtils.getFile(context,".eLearning/dummy");
        String course_dir = dummyFile.getParent()+"/"+this.data.getId();
        File courseFile = new File(course_dir);

        // Downloaded courses show checked and disabled, and node.setSelected(true) keeps the node in step. A
        // header or section whose children are all disabled this way is itself shown checked and
        // disabled.
        if(downloadStore.isDownloaded(this.data.getId())){
            selector.setEnabled(false);
            selector.setChecked(true);
            node.setSelected(true);
        }

        selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user taps pass this check. The setChecked calls on the rows above stop at
                // their own guards.
                if (buttonView.isPressed()) {
                    node.setSelected(isChecked);

                        /*
                    check if all enabled siblings of the current item are checked. If so
                    the parent is checked, then grandparent and great grandparent are checked
                    if all of their children are checked
                        */
                    boolean all_children_of_parents_checked = true;
                    // Disabled siblings are skipped, so only the enabled ones need to be checked.
                    for (TreeNode child_parent : node.getParent().getChildren()) {
                        CheckBox temp_child = (CheckBox) child_parent.getViewHolder().getView().findViewById(R.id.node_selector);
                        if (temp_child.isEnabled()) {
                            if (temp_child.isChecked() == false) {
                                all_children_of_parents_checked = false;
                                break;
                            }
                        }
                    }

                    //check if all children of parents are checked
                    //if true then select parent and grandparent
                    // else deselect parent, grandparent and great grandparent
                    CheckBox temp_parent = (CheckBox) node.getParent().getViewHolder().getView().findViewById(R.id.node_selector);
                    // For example, with three enabled siblings of which two are checked, checking
                    // the third checks the parent. Then the grandparent and great-grandparent are
                    // tested in turn.
                    if (all_children_of_parents_checked) {
                        //select parent
                        node.getParent().setSelected(true);
                        temp_parent.setChecked(true);

                        //checks all children of grandparents
                        boolean all_children_of_grandparents_checked = true;
                        TreeNode grandparent = node.getParent().getParent();
                        CheckBox temp_grandparent = null;

                        //select grandparent if all children of grandparent are checked
                        temp_grandparent = (CheckBox) grandparent.getViewHolder().getView().findViewById(R.id.node_selector);
                        all_children_of_grandparents_checked = true;
                        // This scan counts disabled boxes too, unlike the sibling test. The parent
                        // checkbox was set just above, so it already counts here.
                        for (TreeNode grandchild_node : grandparent.getChildren()) {
                            CheckBox grandchild_checkbox = (CheckBox) grandchild_node.getViewHolder().getView().findViewById(R.id.node_selector);
                            if (grandchild_checkbox.isChecked() == false) {
                                all_children_of_grandparents_checked = false;
                                break;
                            }
                        }
                        if (all_children_of_grandparents_checked) {
                            //select grandparent
                            grandparent.setSelected(true);
                            temp_grandparent.setChecked(true);

                            //checks all children of great grandparents
                            boolean all_children_of_great_grandparents_checked = true;
                            // This needs three levels above this row, each with an inflated view.
                            TreeNode great_grandparent = node.getParent().getParent().getParent();
                            CheckBox temp_great_grandparent = null;

                            //select great grandparent if all children of great grandparent are checked
                            temp_great_grandparent = (CheckBox) great_grandparent.getViewHolder().getView().findViewById(R.id.node_selector);
                            all_children_of_great_grandparents_checked = true;
                            for (TreeNode great_grandchild_node : great_grandparent.getChildren()) {
                                CheckBox great_grandchild_checkbox = (CheckBox) great_grandchild_node.getViewHolder().getView().findViewById(R.id.node_selector);
                                if (great_grandchild_checkbox.isChecked() == false) {
                                    all_children_of_great_grandparents_checked = false;
                                    break;
                                }
                            }
                            if (all_children_of_great_grandparents_checked) {
                                //select great grandparent
                                great_grandparent.setSelected(true);
                                temp_great_grandparent.setChecked(true);
                            } else {
                                //deselect great grandparent
                                great_grandparent.setSelected(false);
                                temp_great_grandparent.setChecked(false);
                            }
                        } else {
                            //deselect grandparent
                            grandparent.setSelected(false);
                            temp_grandparent.setChecked(false);
                        }
                    } else {
                        // Unchecking clears all three levels above, whatever state the siblings
                        // hold.
                        TreeNode parent = node.getParent();
                        parent.setSelected(false);
                        CheckBox checkbox = (CheckBox) parent.getViewHolder().getView().findViewById(R.id.node_selector);
                        checkbox.setChecked(false);

                        TreeNode grandparent = node.getParent().getParent();
                        grandparent.setSelected(false);
                        checkbox = (CheckBox) grandparent.getViewHolder().getView().findViewById(R.id.node_selector);
                        checkbox.setChecked(false);

                        TreeNode great_grandparent = node.getParent().getParent().getParent();
                        great_grandparent.setSelected(false);
                        temp_parent = (CheckBox) great_grandparent.getViewHolder().getView().findViewById(R.id.node_selector);
                        temp_parent.setChecked(false);
                    }
                }
            }
        });

        // When node.isLastChild() is true, the bottom line is hidden but still takes up its space.
        if (node.isLastChild()) {
            view.findViewById(R.id.bot_line).setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public void toggleSelectionMode(boolean isVisible) {
        // GONE also removes the checkbox's space from the row.
        selector.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
