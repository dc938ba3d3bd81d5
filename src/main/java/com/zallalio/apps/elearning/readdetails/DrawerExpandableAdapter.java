/*
 * Builds the rows of an expandable drawer list, with one group row per Activity2 and one child row
 * per string in that group's list. Group rows are styled by whether the title contains "quiz" or
 * "lesson". Clicking a quiz heading swaps a QuizDetailsFragment into the container and closes the
 * drawer. Clicking a child looks up a lesson in ReadActivity.lessonEntries and calls the
 * fragment's showReadPage. setLayoutContext must run before any row is built, and the
 * expandedGroup field is shared between the expand listener and getGroupView so that opening one
 * group collapses the one opened before it.
 */
package com.zallalio.apps.elearning.readdetails;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.backup.Activity2;
import com.zallalio.apps.elearning.utils.AppHelper;

import java.util.ArrayList;

/**
 * Adapter for the read drawer. Each group is an Activity2, and the children of group N are the
 * entry at index N of groupChildren.
 */
public class DrawerExpandableAdapter extends BaseExpandableListAdapter {

    public Activity activity;
    public ArrayList<Activity2> groups;
    public LayoutInflater inflater;
    public ArrayList<Object> groupChildren;
    private ArrayList<String> childRows = null;
    /**
     * Position of the last group the expand listener saw open, or -1 until any group expands. A
     * collapse never resets it, so it can name a group that is now closed.
     */
    private int expandedGroup = -1;
    /**
     * This field and the next are overwritten by every getGroupView call, so the expand listener's
     * icon change lands on the row that was built most recently.
     */
    private TextView termTextView;
    private CheckedTextView examTextView;
    private NavigationDrawerReadFragment fragment;

    /**
     * Every entry in children must be an ArrayList<String>, one per group and in group order.
     * getChildrenCount and getChildView cast each entry to that type.
     */
    public DrawerExpandableAdapter(ArrayList<Activity2> groups, ArrayList<Object> children, NavigationDrawerReadFragment fragment) {
        // The empty list is replaced two lines later, so the adapter keeps a reference to the
        // caller's own list object.
        this.groupChildren = new ArrayList<Object>();
        this.groups = groups;
        this.groupChildren = children;
        this.fragment = fragment;

    }

    /**
     * Must be called before the list asks for any row, because getChildView and getGroupView use
     * inflater and activity directly and throw NullPointerException while they are null.
     */
    public void setLayoutContext(LayoutInflater inflater, Activity activity) {
        this.inflater = inflater;
        this.activity = activity;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // getChildItem returns null for every position, so getChild always yields null.
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child id and group id is 0, which matches hasStableIds returning false.
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {

        // The shared childRows field is overwritten on each call and read only within that call.
        childRows = (ArrayList<String>) groupChildren.get(groupPosition);
        View v;
        // A new row is inflated on every call and convertView is ignored, so no row is recycled.
        v = inflater.inflate(R.layout.childrow, null);
        TextView tv = (TextView) v.findViewById(R.id.textView1);
        tv.setTypeface(AppHelper.getRegularTypeface(activity));
        // A child string has the form "label_moduleId_pageId". For example, "Intro_12_34" gives
        // label "Intro", module id "12" and page id "34" for showReadPage. A click needs at least three parts.
        // An underscore inside the label shifts every later part.
        final String parts[] = childRows.get(childPosition).split("_");
        tv.setText(parts[0]);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list is read when the row is clicked, not when it is built, so the lessons
                // current at click time are searched. If no lesson matches, the click does
                // nothing.
                ArrayList<LessonDetail> lessonEntries = ReadActivity.lessonEntries;
                for (int i = 0; i < lessonEntries.size(); i++) {
                    // Only the lesson's module id is lowercased and trimmed, so parts[1] must already
                    // be lowercase with no extra spaces. The first matching lesson opens, and
                    // later matches are ignored.
                    if (parts[1].equals(lessonEntries.get(i).getModuleId().toLowerCase().trim())) {
                        // Passed in order: the page id parts[2], the lesson's module id as stored
                        // (not lowercased), its trimmed directory, the label lowercased and
                        // trimmed, and the group's trimmed heading.
                        fragment.showReadPage(parts[2], lessonEntries.get(i).getModuleId(), lessonEntries.get(i).getDirectory().trim(), parts[0].toLowerCase().trim(), groups.get(groupPosition).getHeading().trim());
                        break;
                    }
                }
            }
        });

        return v;
    }

    public LessonDetail getChildItem(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((ArrayList<String>) groupChildren.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    public LessonDetail getGroupItem(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View v, final ViewGroup parent) {
        // Like child rows, each group row is freshly inflated and the recycled view v is
        // discarded.
        v = inflater.inflate(R.layout.grouprow, parent, false);
        termTextView = (TextView) v.findViewById(R.id.tv_term_drawer);
        examTextView = (CheckedTextView) v.findViewById(R.id.tv_exam_drawer);

        termTextView.setTypeface(AppHelper.getBoldTypeface(activity));
        examTextView.setTypeface(AppHelper.getBoldTypeface(activity));
        // "quiz" is tested before "lesson", so a title containing both is treated as a quiz. A
        // title with neither keeps the layout's text and colours but still gets the expand
        // listener and an icon below.
        if (groups.get(groupPosition).getTitle().toLowerCase().contains("quiz")) {

            try {
                // Any exception from getSection or setText is only printed, and the term label
                // then keeps its layout text.
                termTextView.setText(groups.get(groupPosition).getSection());
            } catch (Exception e) {
                e.printStackTrace();
            }
            examTextView.setText(groups.get(groupPosition).getHeading());

            termTextView.setTextColor(activity.getResources().getColor(R.color.color_green_light));
            examTextView.setTextColor(activity.getResources().getColor(R.color.color_green_light));

            examTextView.setCompoundDrawables(null, null, null, null);

            // Only quiz rows get this click handler on the heading text; lesson rows expand
            // through the list's normal group click.
            examTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The cast needs the activity given to setLayoutContext to be a
                    // FragmentActivity, or the click throws ClassCastException.
                    FragmentTransaction fragmentTransaction = ((FragmentActivity) activity).getSupportFragmentManager()
                            .beginTransaction();
                    // The new fragment gets this group's heading and path.
                    fragmentTransaction.replace(R.id.container,
                            QuizDetailsFragment.newInstance(groups.get(groupPosition).getHeading(), groups.get(groupPosition).getPath()));

                    fragmentTransaction.commit();

                    NavigationDrawerReadFragment.closeDrawer();
                }
            });
        } else if (groups.get(groupPosition).getTitle().toLowerCase().contains("lesson")) {

            try {
                termTextView.setText(groups.get(groupPosition).getSection() + ":");
            } catch (Exception e) {
                e.printStackTrace();
            }
            examTextView.setText(groups.get(groupPosition).getHeading());

            termTextView.setTextColor(activity.getResources().getColor(R.color.black));
            examTextView.setTextColor(activity.getResources().getColor(R.color.black));

        }
        // parent is cast to ExpandableListView. The listener is replaced on every group-row build,
        // and each replacement shares expandedGroup.
        final ExpandableListView expandableListView = (ExpandableListView) parent;
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Example: expandedGroup is 2 and the user expands group 5. Group 2 is collapsed,
                // a plus icon is set, and expandedGroup becomes 5. Re-expanding group 2 while it
                // is recorded changes nothing but the field.
                if (expandedGroup != -1) {
                    if (groupPosition != expandedGroup) {
                        expandableListView.collapseGroup(expandedGroup);
                        Drawable img = parent.getContext().getResources().getDrawable(R.drawable.icon_plus);
                        // setCompoundDrawables draws nothing for a drawable without bounds, so
                        // each icon is given a 40 by 40 pixel box first.
                        img.setBounds(0, 0, 40, 40);
                        examTextView.setCompoundDrawables(img, null, null, null);
                    }
                }
                expandedGroup = groupPosition;

            }
        });

        // Icon rule: quiz groups never get one. An expanded non-quiz group shows minus only when
        // it equals expandedGroup and plus otherwise. A collapsed non-quiz group always shows
        // plus.
        if (expandableListView.isGroupExpanded(groupPosition)) {
            if (groups.get(groupPosition).getTitle().toLowerCase().contains("quiz")) {
                examTextView.setCompoundDrawables(null, null, null, null);
            } else if (expandedGroup != -1) {
                if (groupPosition == expandedGroup) {
                    Drawable img = parent.getContext().getResources().getDrawable(R.drawable.icon_minus);
                    img.setBounds(0, 0, 40, 40);
                    examTextView.setCompoundDrawables(img, null, null, null);
                } else {
                    Drawable img = parent.getContext().getResources().getDrawable(R.drawable.icon_plus);
                    img.setBounds(0, 0, 40, 40);
                    examTextView.setCompoundDrawables(img, null, null, null);
                }
            } else {
                Drawable img = parent.getContext().getResources().getDrawable(R.drawable.icon_plus);
                img.setBounds(0, 0, 40, 40);
                examTextView.setCompoundDrawables(img, null, null, null);
            }

        } else {
            if (groups.get(groupPosition).getTitle().toLowerCase().contains("quiz")) {
                examTextView.setCompoundDrawables(null, null, null, null);
            } else {
                Drawable img = parent.getContext().getResources().getDrawable(R.drawable.icon_plus);
                img.setBounds(0, 0, 40, 40);
                examTextView.setCompoundDrawables(img, null, null, null);
            }
        }


        return v;

    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are reported as not selectable, yet each child row still reacts to taps through
        // the click listener set in getChildView.
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

}
