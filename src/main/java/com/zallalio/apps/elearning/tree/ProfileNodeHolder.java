/*
 * Renders a profile row in the tree from IconNodeData, with its own layout and container style,
 * and leaves the row unchanged when the node expands or collapses.
 */
package com.zallalio.apps.elearning.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.model.TreeNode.BaseNodeViewHolder;
import com.github.johnkil.print.PrintView;
import com.zallalio.apps.elearning.R;

/**
 * Holder for the profile node inside tree view, with a custom style.
 */
public class ProfileNodeHolder extends BaseNodeViewHolder<IconNodeHolder.IconNodeData> {

    public ProfileNodeHolder(Context context) {
        super(context);
    }

    @Override
    public int getContainerStyle() {
        // This is the style resource the tree view reads for this row's container.
        return R.style.TreeNodeStyleCustom;
    }

    @Override
    public View createNodeView(TreeNode node, IconNodeHolder.IconNodeData value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_profile_node, null, false);
        // The views stay local and no field keeps them, since toggle never changes the row.
        TextView valueView = (TextView) view.findViewById(R.id.node_value);
        valueView.setText(value.text);
        final PrintView iconView = (PrintView) view.findViewById(R.id.icon);
        iconView.setIconText(context.getResources().getString(value.icon));

        return view;
    }

    @Override
    public void toggle(boolean expanded) {
    }
}
