/*
 * Binds a list of ResultDetail records to rows built from the report_item layout for an
 * AdapterView. The constructor keeps the caller's list and loads two typefaces that every row
 * shares. getView inflates a row only when no recycled row is offered, caches the row's TextViews
 * in a ViewHolder on the view's tag, and then copies one record's fields into them. setItems swaps
 * in a new list and triggers a redraw.
 */
package com.zallalio.apps.elearning.report;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.database.DatabaseHelper;
import com.zallalio.apps.elearning.result.ResultDetail;
import com.zallalio.apps.elearning.utils.AppHelper;

import java.util.ArrayList;

public class ReportAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list by plain assignment. Later
     * changes to that list show up after notifyDataSetChanged.
     */
    private ArrayList<ResultDetail> items = new ArrayList<ResultDetail>();
    private LayoutInflater inflater;
    private Typeface primaryTypeface;
    private Typeface secondaryTypeface;
    private DatabaseHelper dbHelper;

    /**
     * Needs a Context that can return the layout inflater service. The regular and bold typefaces
     * are loaded once here rather than once per row.
     */
    public ReportAdapter(Activity context, ArrayList<ResultDetail> subs) {
        this.context = context;
        this.items = subs;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.primaryTypeface = AppHelper.getRegularTypeface(context);
        this.secondaryTypeface = AppHelper.getBoldTypeface(context);
        Typeface reenieTypeface = AppHelper.getReenieTypeface(context);

        //init the database
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 to getCount() - 1.
     */
    public ResultDetail getResultItem(int position) {
        return items.get(position);
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the new list replaces the
     * reference, and the notify call makes the AdapterView re-query getCount and getView.
     */
    public void setItems(ArrayList<ResultDetail> itemList) {
        if(itemList!=null) {
            items = null;
            items = itemList;
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return getResultItem(position);
    }

    /**
     * The position doubles as the id, so ids are not stable across setItems calls.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's TextViews, so findViewById runs once per inflated row instead of on every
     * bind.
     */
    public static class ViewHolder {

        TextView subjectName;
        public TextView classDetails;
        public TextView standard;
        public TextView status;
        public TextView time;
        public TextView term;
        public TextView quizName;
        public TextView country;
        public TextView marks;
        public TextView marksNo;
        public TextView grade;
        public TextView gradeNo;
        public TextView attempts;
        public TextView attemptsNo;
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Passes false for attachToRoot because the AdapterView adds the returned row to the
            // parent itself.
            convertView = inflater.inflate(R.layout.report_item, parent, false);

            holder.subjectName = (TextView) convertView.findViewById(R.id.tv_subject_name_report);
            holder.subjectName.setTypeface(secondaryTypeface);

            holder.classDetails = (TextView) convertView.findViewById(R.id.tv_class_details_report);
            holder.classDetails.setTypeface(primaryTypeface);

            holder.standard = (TextView) convertView.findViewById(R.id.tv_standard_report);
            holder.standard.setTypeface(primaryTypeface);

            holder.quizName = (TextView) convertView.findViewById(R.id.tv_quiz_name_report);
            holder.quizName.setTypeface(primaryTypeface);

            holder.country = (TextView) convertView.findViewById(R.id.tv_select_country_report);
            holder.country.setTypeface(primaryTypeface);

            holder.status = (TextView) convertView.findViewById(R.id.tv_select_status_report);
            holder.status.setTypeface(secondaryTypeface);

            holder.time = (TextView) convertView.findViewById(R.id.tv_time_report);
            holder.time.setTypeface(primaryTypeface);

            holder.term = (TextView) convertView.findViewById(R.id.tv_term_report);
            holder.term.setTypeface(primaryTypeface);

            holder.attempts = (TextView) convertView.findViewById(R.id.tv_attempts_report);
            holder.attempts.setTypeface(primaryTypeface);

            holder.attemptsNo = (TextView) convertView.findViewById(R.id.tv_attempts_no_report);
            holder.attemptsNo.setTypeface(primaryTypeface);

            holder.marks = (TextView) convertView.findViewById(R.id.tv_marks_report);
            holder.marks.setTypeface(secondaryTypeface);

            holder.marksNo = (TextView) convertView.findViewById(R.id.tv_marks_no_report);
            holder.marksNo.setTypeface(primaryTypeface);

            holder.grade = (TextView) convertView.findViewById(R.id.tv_grade_report);
            holder.grade.setTypeface(secondaryTypeface);

            holder.gradeNo = (TextView) convertView.findViewById(R.id.tv_grade_no_report);
            holder.gradeNo.setTypeface(primaryTypeface);

            // Stores the holder on the row, so a recycled convertView hands back its cached
            // TextViews in the else branch.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder != null) {

            // Each view receives the value chosen here, whatever its id says. For example, the
            // rank goes into tv_subject_name_report and the time taken into
            // tv_select_country_report.
            holder.subjectName.setText(items.get(position).getRank());
            // toUpperCase is called directly on the status here and on the date below, so a null
            // status or date throws NullPointerException.
            holder.classDetails.setText(items.get(position).getStatus().toUpperCase());
            holder.standard.setText(items.get(position).getComment());
            holder.country.setText(items.get(position).getTimeTaken());
            holder.term.setText(items.get(position).getDate().toUpperCase());
            holder.quizName.setText(items.get(position).getPeriod());
            holder.time.setText(items.get(position).getWrongCount());
            // Joins score and total with a slash. For example, 7 and 10 show as "7/10".
            holder.marksNo.setText(items.get(position).getScore()+"/"+items.get(position).getTotal());

            // Strips the percent sign and reformats to two decimals. For example, "85.5%" becomes
            // "85.5" and is shown as "85.50". A non-numeric value throws NumberFormatException.
            // String.format uses the default locale, so some locales show a comma as the decimal
            // separator.
            String rate = items.get(position).getCorrectCount().replace("%","");
            String correctRate = String.format("%.2f",Double.parseDouble(rate));
            holder.gradeNo.setText(correctRate);

            // Compares the grade with the literal text "null" and shows "0" in that case. A real
            // null reference would throw here instead.
            if(items.get(position).getGrade().equals("null"))
            {
                holder.attemptsNo.setText("0");
            }
            else
            {
                holder.attemptsNo.setText(items.get(position).getGrade());
            }

        }

        return convertView;
    }

}
