/*
 * Binds each SubjectItem in the shared list to one card of a RecyclerView and sets the card's
 * button according to whether the item's date has passed. Binding an expired item also clears its
 * stored results and resets its attempt count in DatabaseHelper. Tapping the button checks expiry
 * again: an expired item swaps the host fragment's container for CountryListFragment, and any
 * other item opens ReadActivity with that item and finishes the activity. Expiry is decided by
 * day, not by time of day, by comparing the item's date with today's date, both formatted as
 * yyyy-MM-dd.
 */
package com.zallalio.apps.elearning.mysubject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.database.DatabaseHelper;
import com.zallalio.apps.elearning.download.FileUtils;
import com.zallalio.apps.elearning.enrollment.CountryListFragment;
import com.zallalio.apps.elearning.readdetails.ReadActivity;
import com.zallalio.apps.elearning.utils.AppHelper;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectViewHolder> {
    /**
     * The caller's list is stored by reference, so getItemCount and each bind read it as it stands
     * at that moment.
     */
    private ArrayList<SubjectItem> subjects = new ArrayList<>();
    File dummyFile;
    private Typeface typeface, boldTypeface;
    private LayoutInflater inflater;
    private Context context;
    private SubjectFragment host;
    private DatabaseHelper subscriptionDatabase;

    public SubjectAdapter(Activity context, SubjectFragment host, ArrayList<SubjectItem> subjects) {
        this.context = context;
        this.subjects = subjects;
        this.host = host;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = AppHelper.getRegularTypeface(context);
        boldTypeface = AppHelper.getBoldTypeface(context);
        Typeface reenieTypeface = AppHelper.getReenieTypeface(context);
        subscriptionDatabase = new DatabaseHelper(context);
        // Only the parent directory of this path is used, as the base folder for files named by an
        // item's level.
        dummyFile = FileUtils.getFile(this.context, ".eLearning/dummy");
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        // Passing false lets RecyclerView attach the inflated card itself and still applies the
        // parent's layout params.
        return new SubjectViewHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.subject_item, group, false));
    }

    @Override
    public void onBindViewHolder(SubjectViewHolder viewHolder, final int position) {
        viewHolder.subjectName.setText(subjects.get(position).getImageUrl());
        viewHolder.classDetails.setText((subjects.get(position).getSchool()).toUpperCase());
        viewHolder.standard.setText(subjects.get(position).getCategory());
        viewHolder.country.setText(subjects.get(position).getTitle());
        viewHolder.term.setText((subjects.get(position).getStatus()).toUpperCase());
        viewHolder.quizName.setText(subjects.get(position).getEndDate());
        // Any exception here is printed and swallowed, so a recycled card keeps whatever button
        // state it was last bound with.
        try {

            File file = new File(dummyFile.getParent() + "/" + subjects.get(position).getLevel());
            if(isExpired(subjects.get(position).getLastUpdated())){
                viewHolder.readButton.setBackgroundDrawable(context.getResources().getDrawable(R.color.label_main));
                viewHolder.readButton.setText("  SUBSCRIBE  ");
                viewHolder.readButton.setEnabled(true);
                // This runs on every bind of an expired item, so scrolling it back into view
                // deletes and resets again for the same level and start date.
                subscriptionDatabase.deleteResultsByTerm(subjects.get(position).getLevel());
                subscriptionDatabase.updateAttempt("0", subjects.get(position).getLevel(), subjects.get(position).getStartDate());
            }else {
                // Both branches enable the button and label it READ; only the background colour
                // shows whether the level is already downloaded.
                if (subscriptionDatabase.isDownloaded(subjects.get(position).getLevel())) {

                    viewHolder.readButton.setEnabled(true);
                    viewHolder.readButton.setBackgroundDrawable(context.getResources().getDrawable(R.color.color_Read_dark_grey));
                    viewHolder.readButton.setText("  READ  ");
                } else {
                    viewHolder.readButton.setEnabled(true);
                    viewHolder.readButton.setBackgroundDrawable(context.getResources().getDrawable(R.color.color_green_medium));
                    viewHolder.readButton.setText("  READ  ");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // The rating arrives as the literal text "null" when absent, and the card shows 0 in that
        // case.
        if (subjects.get(position).getRating().equals("null")) {
            viewHolder.attemptsNumber.setText("0");
        } else {
            viewHolder.attemptsNumber.setText(subjects.get(position).getRating());
        }

        // The listener uses the position captured at bind time, so the list must not change order
        // before the tap without the adapter being notified.
        viewHolder.readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Expiry is checked again at click time, so a card bound before midnight and
                // tapped after it takes the subscribe path.
                if(isExpired(subjects.get(position).getLastUpdated())){
                    CountryListFragment page = new CountryListFragment();
                    host.getFragmentManager().beginTransaction().replace(R.id.container, page).commit();

                }else {
                    // The item is passed as a Serializable extra. Finishing the host activity keeps
                    // Back from returning to this list.
                    SubjectFragment.quizSynced = true;
                    Intent intent = new Intent(context, ReadActivity.class);
                    intent.putExtra("MySubjectobj", (Serializable) subjects.get(position));
                    context.startActivity(intent);
                    ((Activity) context).finish();

                }
            }
        });
    }

    /**
     * Returns true when today is the same day as the given date or later, and false for a future
     * date, an empty or whitespace-only string, or a string that does not parse as yyyy-MM-dd.
     */
    public boolean isExpired(String libBorrowedDate)
    {
        boolean reply=false;
        if(libBorrowedDate.isEmpty() || libBorrowedDate.trim().equals("")){
            return reply;
        }
        // Formatting today and parsing both strings with one pattern turns each into midnight of
        // its day, so comparing the two dates compares whole days.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today=formatToday("yyyy-MM-dd");
        try{
            //Get A date object
            Date bDateObj = sdf.parse(libBorrowedDate);
            Date tDateObj=sdf.parse(today);
            //Check to see if is expired
            if (tDateObj.compareTo(bDateObj) >= 0) {

                // On the same day both dates are equal, so the nested checks yield true; any
                // earlier date goes to the else branch and also yields true.
                if(bDateObj.compareTo(tDateObj)==0){
                    if(bDateObj.getTime() >= tDateObj.getTime()){
                        if (bDateObj.getTime() == tDateObj.getTime()) {
                            reply= true;
                        }
                    }
                }else{
                    reply=true;
                }
            }
        }catch(ParseException p){
            p.printStackTrace();
        }
        return reply;
    }

    /**
     * Formats the current moment in the default time zone with the given pattern; isExpired parses
     * the result back to get today's date with no time part.
     */
    public String formatToday(String pattern)
    {
        String s = "";
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        s=sdf.format(d);
        return  s;
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

    /**
     * The holder is an inner class so that it can use the adapter's typefaces; the subject name
     * gets the bold one and every other view the regular one.
     */
    public class SubjectViewHolder extends RecyclerView.ViewHolder {

        public TextView classDetails, standard, country, quizName, term, attempts, attemptsNumber;
        TextView subjectName;
        public Button readButton;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            subjectName = (TextView) itemView.findViewById(R.id.tv_subject_name);
            subjectName.setTypeface(boldTypeface);
            classDetails = (TextView) itemView.findViewById(R.id.tv_class_details);
            classDetails.setTypeface(typeface);
            standard = (TextView) itemView.findViewById(R.id.tv_standard);
            standard.setTypeface(typeface);
            quizName = (TextView) itemView.findViewById(R.id.tv_quiz_name);
            quizName.setTypeface(typeface);
            country = (TextView) itemView.findViewById(R.id.tv_select_country);
            country.setTypeface(typeface);
            term = (TextView) itemView.findViewById(R.id.tv_term);
            term.setTypeface(typeface);
            attempts = (TextView) itemView.findViewById(R.id.tv_attempts);
            attempts.setTypeface(typeface);
            attemptsNumber = (TextView) itemView.findViewById(R.id.tv_attempts_no);
            attemptsNumber.setTypeface(typeface);
            readButton = (Button) itemView.findViewById(R.id.b_read);
            readButton.setTypeface(typeface);
        }

    }

}
