/*
 * Renders a tree row as an icon plus a label from IconNodeData, and reuses the same icon slot for
 * a down or right arrow when the node expands or collapses. createNodeView must run before toggle,
 * because toggle works on the iconView stored there.
 */
package com.zallalio.apps.elearning.tree;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.model.TreeNode.BaseNodeViewHolder;
import com.github.johnkil.print.PrintView;
import com.zallalio.apps.elearning.R;

public class IconNodeHolder extends BaseNodeViewHolder<IconNodeHolder.IconNodeData> {

    private TextView valueView;
    private PrintView iconView;

    protected IconNodeHolder() {
        super(null);
    }

    @Override
    public View createNodeView(TreeNode node, IconNodeData value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_icon_node, null, false);
        valueView = (TextView) view.findViewById(R.id.node_value);
        valueView.setText(value.text);
        iconView = (PrintView) view.findViewById(R.id.icon);
        // value.icon is a string resource id, and the text it names is what PrintView draws as the
        // glyph.
        iconView.setIconText(context.getResources().getString(value.icon));
        return view;
    }

    @Override
    public void toggle(boolean expanded) {
        // This overwrites the glyph set from value.icon, so after the first toggle the row shows
        // only the arrow.
        iconView.setIconText(context.getResources().getString(expanded ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
    }

    public static class IconNodeData {

        public int icon;
        public String text;

        public IconNodeData(int iconRes, String text) {
            this.icon = iconRes;
            this.text = text;
        }
    }
}
