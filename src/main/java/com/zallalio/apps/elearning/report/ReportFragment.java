/*
 * Shows the stored quiz results in a grid and lets the user narrow them with a filter popup.
 * onCreateView inflates the layout. onActivityCreated then creates the database helper, fills the
 * grid with every result and wires up the views. Tapping the sort-by area fills four spinners with
 * distinct column values from the database and shows the popup. The filter button turns the
 * non-"Select" choices into an SQL condition and reloads the adapter. The category tab opens the
 * dashboard, and the back key opens the subject list.
 */
package com.zallalio.apps.elearning.report;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zallalio.apps.elearning.HomeActivity;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.dashboard.DashboardFragment;
import com.zallalio.apps.elearning.database.DatabaseHelper;
import com.zallalio.apps.elearning.mysubject.SubjectFragment;
import com.zallalio.apps.elearning.mysubject.SubjectItem;
import com.zallalio.apps.elearning.result.ResultDetail;
import com.zallalio.apps.elearning.utils.AppHelper;

import java.util.ArrayList;

public class ReportFragment extends Fragment implements View.OnClickListener {

    ArrayList<SubjectItem> subjects = new ArrayList<>();
    private RelativeLayout categoryTab;
    private LinearLayout sortByContainer;
    GridView gridView;
    ReportAdapter adapter;
    private Button filterButton;
    private TextView spinnerText;

    private TextView sectionLabel;
    private View rootView;
    private TextView classLabel;
    private TextView subjectLabel;
    private TextView countryLabel;

    private Spinner sectionSpinner;
    private Spinner classSpinner;
    private Spinner subjectSpinner;
    private Spinner countrySpinner;

    /**
     * Reused by every query in loadSpinners. Each cursor is closed before this field is
     * reassigned.
     */
    private Cursor cursor;
    private DatabaseHelper dbHelper;
    private RelativeLayout filterPopup;
    private LinearLayout popup;
    private ArrayList<ResultDetail> results = new ArrayList<>();
    /**
     * Static, so all instances share it. onOptionsItemSelected calls into it, so it must be set
     * before any menu item is chosen.
     */
    public static WebView webView;


    /**
     * Relies on loadSpinners having assigned the four spinners. It builds one clause per spinner
     * whose choice is not "Select", using the column that spinner was filled from.
     */
    private void applyFilter() {

        filterPopup.setVisibility(View.GONE);
        String condition = "";

        // Doubles each single quote, so a choice such as it's is written into the literal as
        // 'it''s'.
        if (!countrySpinner.getSelectedItem().equals("Select")) {
            condition = "countryName = \'" + String.valueOf(countrySpinner.getSelectedItem()).replace("\'", "\'\'") + "\'";
        }

        if (!sectionSpinner.getSelectedItem().equals("Select")) {
            // " AND " is added only when an earlier clause exists, which is detected by searching
            // the condition built so far for an earlier column name. For example, a country X with
            // the class spinner on Math gives: countryName = 'X' AND subject = 'Math'.
            if (condition.contains("countryName")) {
                condition = condition + " AND ";
            }
            condition = condition + "className = \'" + String.valueOf(sectionSpinner.getSelectedItem()).replace("\'", "\'\'") + "\'";
        }

        if (!classSpinner.getSelectedItem().equals("Select")) {
            if (condition.contains("countryName") || condition.contains("className")) {
                condition = condition + " AND ";
            }
            condition = condition + "subject = \'" + String.valueOf(classSpinner.getSelectedItem()).replace("\'", "\'\'") + "\'";
        }
        if (!subjectSpinner.getSelectedItem().equals("Select")) {
            if (condition.contains("countryName") || condition.contains("className") || condition.contains("subject")) {
                condition = condition + " AND ";
            }
            condition = condition + "courseName = \'" + String.valueOf(subjectSpinner.getSelectedItem()).replace("\'", "\'\'") + "\'";
        }
        String whereClause = condition;
        ArrayList<ResultDetail> resultSet;
        // With every spinner on "Select", the unfiltered list is loaded and no toast is shown.
        // Otherwise the condition is queried, and an empty result still reaches the adapter so the
        // grid clears.
        if (countrySpinner.getSelectedItem().equals("Select") && sectionSpinner.getSelectedItem().equals("Select") && classSpinner.getSelectedItem().equals("Select") && subjectSpinner.getSelectedItem().equals("Select")) {
            resultSet = dbHelper.getAllResults();
            adapter.setItems(resultSet);
        } else {
            resultSet = dbHelper.getResultsWhere(whereClause);
            if (resultSet.size() == 0) {
                Toast.makeText(getActivity(), "No Records Found", Toast.LENGTH_SHORT).show();
            }

            adapter.setItems(resultSet);
        }
    }

    /**
     * Shows the popup and rebuilds all four spinner adapters from the database on every call, so
     * earlier choices reset to "Select" at index 0. The column-to-spinner pairing here must match
     * the columns that applyFilter writes for each spinner.
     */
    private void loadSpinners() {
        filterPopup.setVisibility(View.VISIBLE);

        countrySpinner = (Spinner) rootView.findViewById(R.id.lv_country);
        sectionSpinner = (Spinner) rootView.findViewById(R.id.lv_section);
        classSpinner = (Spinner) rootView.findViewById(R.id.lv_class);
        subjectSpinner = (Spinner) rootView.findViewById(R.id.lv_subject);


        cursor = dbHelper.getDistinctColumn("countryName");
        ArrayList<String> countries = new ArrayList<String>();
        countries.add(0, "Select");
        // The do-while reads before moving, so the cursor must already sit on its first row. A
        // null or empty cursor leaves only "Select"; an empty one is closed too.
        if (cursor != null && cursor.getCount() > 0) {
            do {
                countries.add(cursor.getString(cursor.getColumnIndex("countryName")));
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        // The subclass applies the regular typeface to both the closed spinner and its dropdown
        // rows. The casts hold because the root views of simple_spinner_item and
        // simple_spinner_dropdown_item are TextViews.
        final ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>
                (getActivity(), android.R.layout.simple_spinner_item, countries) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                // The typeface is fetched again each time a row is bound.
                Typeface typeface = AppHelper.getRegularTypeface(getActivity());
                ((TextView) view).setTypeface(typeface);

                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                Typeface typeface = AppHelper.getRegularTypeface(getActivity());
                ((TextView) view).setTypeface(typeface);

                return view;
            }

        };
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);

        cursor = dbHelper.getDistinctColumn("className");
        ArrayList<String> classes = new ArrayList<String>();
        classes.add(0, "Select");
        if (cursor != null && cursor.getCount() > 0) {
            do {
                classes.add(cursor.getString(cursor.getColumnIndex("className")));
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        final ArrayAdapter<String> classAdapter = new ArrayAdapter<String>
                (getActivity(), android.R.layout.simple_spinner_item, classes) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                Typeface typeface = AppHelper.getRegularTypeface(getActivity());
                ((TextView) view).setTypeface(typeface);

                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                Typeface typeface = AppHelper.getRegularTypeface(getActivity());
                ((TextView) view).setTypeface(typeface);

                return view;
            }

        };
        classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The className values go into sectionSpinner, which applyFilter maps back to className.
        sectionSpinner.setAdapter(classAdapter);

        cursor = dbHelper.getDistinctColumn("subject");
        ArrayList<String> subjects = new ArrayList<String>();
        subjects.add(0, "Select");
        if (cursor != null && cursor.getCount() > 0) {
            do {
                subjects.add(cursor.getString(cursor.getColumnIndex("subject")));


            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        final ArrayAdapter<String> subjectAdapter = new ArrayAdapter<String>
                (getActivity(), android.R.layout.simple_spinner_item, subjects) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                Typeface typeface = AppHelper.getRegularTypeface(getActivity());
                ((TextView) view).setTypeface(typeface);

                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                Typeface typeface = AppHelper.getRegularTypeface(getActivity());
                ((TextView) view).setTypeface(typeface);

                return view;
            }

        };
        subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The subject values go into classSpinner, which applyFilter maps back to subject.
        classSpinner.setAdapter(subjectAdapter);

        cursor = dbHelper.getDistinctColumn("courseName");
        ArrayList<String> courses = new ArrayList<String>();
        courses.add(0, "Select");
        if (cursor != null && cursor.getCount() > 0) {
            do {
                courses.add(cursor.getString(cursor.getColumnIndex("courseName")));
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        final ArrayAdapter<String> courseAdapter = new ArrayAdapter<String>
                (getActivity(), android.R.layout.simple_spinner_item, courses) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                Typeface typeface = AppHelper.getRegularTypeface(getActivity());
                ((TextView) view).setTypeface(typeface);

                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                Typeface typeface = AppHelper.getRegularTypeface(getActivity());
                ((TextView) view).setTypeface(typeface);

                return view;
            }

        };
        courseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The courseName values go into subjectSpinner, which applyFilter maps back to courseName.
        subjectSpinner.setAdapter(courseAdapter);

    }

    /**
     * Only inflates the layout and keeps it in rootView. All lookups and listeners wait until
     * onActivityCreated, which depends on this field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment


        rootView = inflater.inflate(R.layout.reports, container, false);


        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        // Casts to HomeActivity, so attaching the fragment to any other activity throws
        // ClassCastException.
        super.onAttach(activity);
        ((HomeActivity) activity).updateTitle(2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Runs the same JavaScript call for every menu item, then leaves normal handling to the
        // superclass.
        webView.loadUrl("javascript:setText('toast');");
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers this fragment as the click listener for the sort-by container and the filter
     * button. It applies the regular typeface and overwrites the labels with text for the class,
     * subject and term spinners.
     */
    public void setupViews() {

        sortByContainer = (LinearLayout) rootView.findViewById(R.id.cont_sortby_report);
        sortByContainer.setOnClickListener(this);
        filterPopup = (RelativeLayout) rootView.findViewById(R.id.popup_report);
        popup = (LinearLayout) rootView.findViewById(R.id.popup);
        filterButton = (Button) rootView.findViewById(R.id.b_filter);
        filterButton.setOnClickListener(this);
        filterButton.setTypeface(AppHelper.getRegularTypeface(getActivity()));
        spinnerText = (TextView) rootView.findViewById(R.id.spinner_textview);
        spinnerText.setTypeface(AppHelper.getRegularTypeface(getActivity()));
        countryLabel = (TextView) rootView.findViewById(R.id.tv_country);
        countryLabel.setTypeface(AppHelper.getRegularTypeface(getActivity()));
        sectionLabel = (TextView) rootView.findViewById(R.id.tv_section);
        sectionLabel.setTypeface(AppHelper.getRegularTypeface(getActivity()));
        classLabel = (TextView) rootView.findViewById(R.id.tv_class);
        classLabel.setTypeface(AppHelper.getRegularTypeface(getActivity()));
        subjectLabel = (TextView) rootView.findViewById(R.id.tv_subject);
        subjectLabel.setTypeface(AppHelper.getRegularTypeface(getActivity()));
        subjectLabel = (TextView) rootView.findViewById(R.id.tv_subject);
        subjectLabel.setTypeface(AppHelper.getRegularTypeface(getActivity()));

        sectionLabel.setText("Class ");
        classLabel.setText("Subject ");
        subjectLabel.setText("Term ");
        // Tapping the popup's backdrop hides it.
        filterPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterPopup != null && filterPopup.getVisibility() == View.VISIBLE) {
                    filterPopup.setVisibility(View.GONE);
                }
            }
        });
        // The empty listener makes the inner panel clickable, so taps inside it are consumed and
        // do not reach the backdrop listener that closes the popup.
        popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    /**
     * Queries the database, so dbHelper must exist first. The adapter keeps this list, and later
     * filtering replaces it through setItems.
     */
    public void setupGrid() {

        results = dbHelper.getAllResults();
        gridView = (GridView) rootView.findViewById(R.id.gridview_mysubject_report);
        adapter = new ReportAdapter(getActivity(), results);
        gridView.setAdapter(adapter);


    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be created before setupGrid and before any filter work, because both query through
        // it.
        dbHelper = new DatabaseHelper(getActivity());
        setupGrid();
        setupViews();
        rootView.findViewById(R.id.selection_tab_indicator_2).setVisibility(View.GONE);
        categoryTab = (RelativeLayout) rootView.findViewById(R.id.tab_categoty_2);
        categoryTab.setOnClickListener(this);
    }

    /**
     * Handles only the three views that register this fragment. Clicks from any other id fall
     * through the switch and do nothing.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tab_categoty_2:
                // Replaces the fragment without adding the transaction to the back stack, so back
                // does not return here.
                DashboardFragment dashboardFragment = new DashboardFragment();
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, dashboardFragment)
                        .commit();
                break;

            case R.id.b_filter:
                applyFilter();

                break;
            case R.id.cont_sortby_report:
                loadSpinners();
                break;

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and hold focus, or its key listener never receives the
        // back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Reacts only on ACTION_UP, so one back press triggers a single replacement.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    HomeActivity.actionBarTitle.setText(getResources().getString(R.string.label_my_subject));

                    SubjectFragment subjectFragment = new SubjectFragment();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container, subjectFragment).commit();
                    // Returning true consumes the back press, so the activity's default back
                    // handling does not also run.
                    return true;


                }
                // Other keys and the ACTION_DOWN half of back are passed on unhandled.
                return false;

                }
        });
    }


}
