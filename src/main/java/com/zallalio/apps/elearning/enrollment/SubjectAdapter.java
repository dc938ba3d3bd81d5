/*
 * Supplies the rows of a list of priced subjects: each row shows a subject name and its amount on
 * a striped background, and a tap on the amount passes that row's name and amount to the owning
 * SubjectFragment's selectSubject. The whole list is replaced through setItems, which also redraws
 * the list. getView reuses inflated rows through a ViewHolder kept in each row's tag.
 */
package com.zallalio.apps.elearning.enrollment;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.utils.AppHelper;

import java.util.ArrayList;

public class SubjectAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount returns 0 and the list shows no rows until setItems supplies data.
     */
    private ArrayList<PricedSubject> items = new ArrayList<PricedSubject>();

    private LayoutInflater inflater;
    private Context context;
    /**
     * Receives the selectSubject call when a row's price is tapped.
     */
    private SubjectFragment fragment;

    public SubjectAdapter(FragmentActivity context, SubjectFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Holds the two TextViews found once at inflation, so a recycled row is rebound without
     * searching its views again.
     */
    public static class ViewHolder {
        TextView subjectNameView;
        TextView priceView;
    }

    public PricedSubject getSubjectItem(int position) {
        return items.get(position);
    }

    /**
     * A null argument is ignored and the current rows stay. The caller's list is kept by
     * reference, so later changes to it appear after the next notifyDataSetChanged.
     */
    public void setItems(ArrayList<PricedSubject> items) {
        if (items != null) {
            this.items = null;
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getSubjectItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // attachToRoot is false because the ListView attaches the row itself; the parent is
            // passed only so the layout parameters resolve.
            convertView = inflater.inflate(R.layout.item_selcectsubject_list, parent, false);
            holder.subjectNameView = (TextView) convertView.findViewById(R.id.txt_subject_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.txt_book_price);

            ((TextView) convertView
                    .findViewById(R.id.txt_subject_name))
                    .setTypeface(AppHelper.getRegularTypeface(context));
            ((TextView) convertView
                    .findViewById(R.id.txt_book_price))
                    .setTypeface(AppHelper.getRegularTypeface(context));

            // Stored so the else branch can recover the holder when this view comes back as
            // convertView.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The stripe colour is set on every bind, so a recycled view takes its new position's colour.
        if (position % 2 == 0) {

            // For example, position 4 gives 4 % 2 = 0 and this light grey; position 3 gives 1 and
            // white.
            convertView.setBackgroundColor(Color.rgb(238, 233, 233));
        } else {

            convertView.setBackgroundColor(Color.rgb(255, 255, 255));
        }


        if (holder != null) {

            holder.subjectNameView.setText(items.get(position).getSubjectName());
            holder.priceView.setText(items.get(position).getAmount());

            // A new listener is set on every bind and captures this bind's position. The item is
            // looked up when the click happens, so it reads whatever list setItems last stored at
            // that index.
            holder.priceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //perform the payment process
                    fragment.selectSubject(items.get(position).getSubjectName(), items.get(position).getAmount());

                }
            });

        }

        return convertView;
    }


}
