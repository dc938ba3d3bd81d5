package com.zallalio.apps.elearning.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.model.TreeNode.BaseNodeViewHolder;
import com.github.johnkil.print.PrintView;
import com.zallalio.apps.elearning.R;

/**
 * Selectable Section Holder inside tree view
 */
public class SelectableSectionHolder extends BaseNodeViewHolder<IconNodeHolder.IconNodeData> {

    private TextView valueView;
    private PrintView arrowIcon;
    private CheckBox selector;

    Context context;

    public SelectableSectionHolder(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Builds the row and wires its checkbox. Checking cascades two levels down and updates two
     * levels up, so node.getParent() and node.getParent().getParent() must have inflated views.
     */
    @Override
    public View createNodeView(final TreeNode node, IconNodeHolder.IconNodeData value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_selectable_section_header, null, false);
        valueView = (TextView) view.findViewById(R.id.node_value);
        valueView.setText(value.text);
        final PrintView iconView = (PrintView) view.findViewById(R.id.icon);
        iconView.setIconText(context.getResources().getString(value.icon));

        arrowIcon = (PrintView) view.findViewById(R.id.arrow_icon);
        //hide arrow icon if its the last node
        if (node.isLeaf()) {
            arrowIcon.setVisibility(View.GONE);
        }
        selector = (CheckBox) view.findViewById(R.id.node_selector);

        // A section with no children keeps the flag true and shows checked and disabled.
        boolean disable_select_all = true;
        //If any child checkbox is enabled keep the select_all checkbox enabled, otherwise disable it
        for (TreeNode child_node : node.getChildren()) {
            CheckBox child_checkbox = (CheckBox) child_node.getViewHolder().getView().findViewById(R.id.node_selector);
            if (child_checkbox.isEnabled() == true) {
                disable_select_all = false;
            }
        }

        //all children are disabled, so show the select all checkbox as checked and disable it
        if (disable_select_all) {
            selector.setChecked(true);
            selector.setEnabled(false);
        }

        selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user taps pass this check. The programmatic setChecked calls on other rows
                // stop at their own guard.
                if (buttonView.isPressed()) {
                    //set the state of checkbox for the current node
                    node.setSelected(isChecked);

                    //set the state of checkbox for all children of the current node
                    for (TreeNode child_node : node.getChildren()) {
                        child_node.setSelected(isChecked);
                        CheckBox checkbox = (CheckBox) child_node.getViewHolder().getView().findViewById(R.id.node_selector);
                        checkbox.setChecked(isChecked);

                        // This is the second level down. Nothing below it changes.
                        for (TreeNode child_1_node : child_node.getChildren()) {
                            child_1_node.setSelected(isChecked);
                            checkbox = (CheckBox) child_1_node.getViewHolder().getView().findViewById(R.id.node_selector);
                            checkbox.setChecked(isChecked);

                        }
                    }

                        /*
                        checks if child is checked, then parent and grandparent can only be checked
                        if all its siblings are checked
                        */
                    if (isChecked) {
                        //checks all children of parents
                        boolean all_children_of_parents_checked = true;
                        // Only checkbox states are read, so sibling rows must be inflated. One
                        // unchecked box is enough to stop the scan.
                        for (TreeNode child_parent : node.getParent().getChildren()) {
                            CheckBox temp_child = (CheckBox) child_parent.getViewHolder().getView().findViewById(R.id.node_selector);
                            if (temp_child.isChecked() == false) {
                                all_children_of_parents_checked = false;
                                break;
                            }
                        }

                        //check if all children of parents are checked
                        //if true then select parent and grandparent
                        // else deselect parent
                        CheckBox temp_parent = (CheckBox) node.getParent().getViewHolder().getView().findViewById(R.id.node_selector);
                        // For example, with three siblings of which two are already checked,
                        // checking the third checks the level above. Otherwise that level is
                        // unchecked.
                        if (all_children_of_parents_checked) {
                            //select parent
                            node.getParent().setSelected(isChecked);
                            temp_parent.setChecked(isChecked);

                            //checks all children of grandparents
                            boolean all_children_of_grandparents_checked = true;
                            TreeNode grandparent = node.getParent().getParent();
                            CheckBox temp_grandparent = null;

                            //select grandparent if all children of grandparent are checked
                            temp_grandparent = (CheckBox) grandparent.getViewHolder().getView().findViewById(R.id.node_selector);
                            all_children_of_grandparents_checked = true;
                            // The parent checkbox was set just above, so it already counts in this
                            // scan. Scanning before setting it would leave the grandparent
                            // unchecked.
                            for (TreeNode grandchild_node : grandparent.getChildren()) {
                                CheckBox grandchild_checkbox = (CheckBox) grandchild_node.getViewHolder().getView().findViewById(R.id.node_selector);
                                if (grandchild_checkbox.isChecked() == false) {
                                    all_children_of_grandparents_checked = false;
                                    break;
                                }
                            }
                            if (all_children_of_grandparents_checked) {
                                //select grandparent
                                grandparent.setSelected(isChecked);
                                temp_grandparent.setChecked(isChecked);
                            } else {
                                //deselect grandparent
                                grandparent.setSelected(false);
                                temp_grandparent.setChecked(false);
                            }
                        } else {
                            node.getParent().setSelected(false);
                            temp_parent.setChecked(false);
                        }
                    } else {
                        //if not checked layer above will be unchecked
                        TreeNode parent = node.getParent();
                        // Unchecking clears both levels above, whatever state the siblings are in.
                        parent.setSelected(false);
                        CheckBox checkbox = (CheckBox) parent.getViewHolder().getView().findViewById(R.id.node_selector);
                        checkbox.setChecked(false);

                        TreeNode grandparent = node.getParent().getParent();
                        grandparent.setSelected(false);
                        checkbox = (CheckBox) grandparent.getViewHolder().getView().findViewById(R.id.node_selector);
                        checkbox.setChecked(false);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void toggle(boolean expanded) {
        arrowIcon.setIconText(context.getResources().getString(expanded ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
    }

    @Override
    public void toggleSelectionMode(boolean isVisible) {
        selector.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
