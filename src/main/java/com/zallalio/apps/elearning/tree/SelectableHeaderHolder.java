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
 * Header row with an arrow, an icon and a select-all checkbox. A tap on the checkbox cascades
 * exactly three levels down.
 */
public class SelectableHeaderHolder extends BaseNodeViewHolder<IconNodeHolder.IconNodeData> {

    private TextView valueView;
    private PrintView arrowIcon;
    private CheckBox selector;

    Context context;

    public SelectableHeaderHolder(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View createNodeView(final TreeNode node, IconNodeHolder.IconNodeData value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_selectable_header, null, false);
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

        // Each child's checkbox is read through child_node.getViewHolder().getView(), so the child rows must already
        // be inflated. With no children the flag stays true, and the box shows checked and
        // disabled.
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
                // isPressed() lets only user taps through. The setChecked calls below fire the
                // other rows' listeners, and those stop here instead of cascading again.
                if (buttonView.isPressed()) {
                    node.setSelected(isChecked);
                    // Each of the three levels gets both setSelected(isChecked) and its checkbox, so node
                    // state and view stay in step. Deeper descendants are not touched.
                    for (TreeNode child_node : node.getChildren()) {
                        child_node.setSelected(isChecked);
                        CheckBox checkbox = (CheckBox) child_node.getViewHolder().getView().findViewById(R.id.node_selector);
                        checkbox.setChecked(isChecked);

                        for (TreeNode child_1_node : child_node.getChildren()) {
                            child_1_node.setSelected(isChecked);
                            checkbox = (CheckBox) child_1_node.getViewHolder().getView().findViewById(R.id.node_selector);
                            checkbox.setChecked(isChecked);

                            for (TreeNode child_2_node : child_1_node.getChildren()) {
                                child_2_node.setSelected(isChecked);
                                checkbox = (CheckBox) child_2_node.getViewHolder().getView().findViewById(R.id.node_selector);
                                checkbox.setChecked(isChecked);
                            }
                        }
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
