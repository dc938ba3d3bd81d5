/*
 * Shows the class choices for one school level and sends the picked class on to the next
 * enrollment screen. onCreateView reads the level code and the subscription section from the
 * arguments LevelFragment sets. onActivityCreated styles every class row, reveals the container
 * matching the level code and attaches this fragment as click listener. onClick stores the chosen
 * class name in a static field and passes it with the section to openPlan, which replaces the
 * container with the next fragment. onResume makes the back key return to CountryListFragment
 * rather than to the level screen.
 */
package com.zallalio.apps.elearning.enrollment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.apps.elearning.HomeActivity;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.utils.AppHelper;

/**
 * Lets the user pick a class within the chosen level.
 */
public class ClassFragment extends Fragment implements View.OnClickListener{
    private View rootView;
    /**
     * levelCode is the "1", "2" or "3" that LevelFragment sends for ECDE, Primary or Secondary;
     * subscribingFor is LevelFragment's own section string, passed through unchanged to openPlan.
     */
    private String levelCode, subscribingFor;
    /**
     * Static, so the last class picked outlives this instance after it is replaced; each click
     * overwrites it before navigation starts.
     */
    public static String selectedClass = "";


    public ClassFragment() {
        // Required empty public constructor
    }

    /**
     * className is the class name and section is the section passed down from LevelFragment. BASIC opens
     * the subject price list (SubjectFragment) and drops the class. CLASSIC and every other value, null included,
     * open TermFragment with the class name as SectionClass.
     */
    private void openPlan(String className, String section){
        if ("BASIC".equals(section)){
             getFragmentManager().beginTransaction().replace(R.id.container, SubjectFragment.newInstance(1)).commit();
        }
        else if("CLASSIC".equals(section)){
            Fragment fragment = new TermFragment();
            FragmentManager fragmentManager = getFragmentManager();
            Bundle args = new Bundle();
            args.putString("SectionClass", className);
            fragment.setArguments(args);
            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        }
        else{
            Fragment fragment = new TermFragment();
            FragmentManager fragmentManager = getFragmentManager();
            Bundle args = new Bundle();
            args.putString("SectionClass", className);
            fragment.setArguments(args);
            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_select_class, container, false);
        // Both values must be present: a fragment created without arguments throws here because
        // getArguments() returns null. A missing key only leaves the field null, and a null
        // section then takes openPlan's default branch.
        Bundle args = getArguments();
        levelCode = args.getString("SectionClass");
        subscribingFor = args.getString("SectionSubscribingFor");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) rootView.findViewById(R.id.cont_Babyclass)).setTypeface(AppHelper.getRegularTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.cont_Nursery)).setTypeface(AppHelper.getRegularTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.cont_Preunit)).setTypeface(AppHelper.getRegularTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.select_class_one)).setTypeface(AppHelper.getRegularTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.select_class_two)).setTypeface(AppHelper.getRegularTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.select_class_three)).setTypeface(AppHelper.getRegularTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.select_class_four)).setTypeface(AppHelper.getRegularTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.select_class_five)).setTypeface(AppHelper.getRegularTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.select_class_six)).setTypeface(AppHelper.getRegularTypeface(getActivity()));

        ((TextView) rootView.findViewById(R.id.select_class_seven)).setTypeface(AppHelper.getRegularTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.select_class_eight)).setTypeface(AppHelper.getRegularTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.select_class_FORM1)).setTypeface(AppHelper.getRegularTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.select_class_FORM2)).setTypeface(AppHelper.getRegularTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.select_class_FORM3)).setTypeface(AppHelper.getRegularTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.select_class_FORM4)).setTypeface(AppHelper.getRegularTypeface(getActivity()));

        ((TextView) rootView.findViewById(R.id.cont_Babyclass)).setBackgroundColor(Color.rgb(238, 233, 233));
        ((TextView) rootView.findViewById(R.id.cont_Nursery)).setBackgroundColor(Color.rgb(255, 255, 255 ));
        ((TextView) rootView.findViewById(R.id.cont_Preunit)).setBackgroundColor(Color.rgb(238, 233, 233));
        ((TextView) rootView.findViewById(R.id.select_class_one)).setBackgroundColor(Color.rgb(238, 233, 233));
        ((TextView) rootView.findViewById(R.id.select_class_two)).setBackgroundColor(Color.rgb(255, 255, 255 ));
        ((TextView) rootView.findViewById(R.id.select_class_three)).setBackgroundColor(Color.rgb(238, 233, 233));
        ((TextView) rootView.findViewById(R.id.select_class_four)).setBackgroundColor(Color.rgb(255, 255, 255 ));
        ((TextView) rootView.findViewById(R.id.select_class_five)).setBackgroundColor(Color.rgb(238, 233, 233));
        ((TextView) rootView.findViewById(R.id.select_class_six)).setBackgroundColor(Color.rgb(255, 255, 255 ));

        ((TextView) rootView.findViewById(R.id.select_class_seven)).setBackgroundColor(Color.rgb(238, 233, 233));
        ((TextView) rootView.findViewById(R.id.select_class_eight)).setBackgroundColor(Color.rgb(255, 255, 255));
        ((TextView) rootView.findViewById(R.id.select_class_FORM1)).setBackgroundColor(Color.rgb(238, 233, 233));
        ((TextView) rootView.findViewById(R.id.select_class_FORM2)).setBackgroundColor(Color.rgb(255, 255, 255));
        ((TextView) rootView.findViewById(R.id.select_class_FORM3)).setBackgroundColor(Color.rgb(238, 233, 233));
        ((TextView) rootView.findViewById(R.id.select_class_FORM4)).setBackgroundColor(Color.rgb(255, 255, 255));

        // Only the container whose code matches is made visible here, so a levelCode other than
        // "1", "2" or "3" reveals none of them. The ECDE listeners set inside this block are set
        // again below, and the later call simply replaces the earlier one.
        if ("1".equals(levelCode)) {
            ((LinearLayout) rootView.findViewById(R.id.select_class_ECDE)).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.cont_Babyclass)).setOnClickListener(this);
            ((TextView) rootView.findViewById(R.id.cont_Nursery)).setOnClickListener(this);
            ((TextView) rootView.findViewById(R.id.cont_Preunit)).setOnClickListener(this);
            ((LinearLayout) rootView.findViewById(R.id.select_class_ECDE)).setOnClickListener(this);

        }

        if ("2".equals(levelCode)) {
            ((LinearLayout) rootView.findViewById(R.id.select_class_PRIMARY)).setVisibility(View.VISIBLE);
        }
        if ("3".equals(levelCode)) {
            ((LinearLayout) rootView.findViewById(R.id.select_class_SECONDARY)).setVisibility(View.VISIBLE);
        }

        ((LinearLayout) rootView.findViewById(R.id.select_class_ECDE)).setOnClickListener(this);
        ((LinearLayout) rootView.findViewById(R.id.select_class_PRIMARY)).setOnClickListener(this);
        ((LinearLayout) rootView.findViewById(R.id.select_class_SECONDARY)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.select_class_one)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.select_class_two)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.select_class_three)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.select_class_four)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.select_class_five)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.select_class_six)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.select_class_seven)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.select_class_eight)).setOnClickListener(this);

        ((TextView) rootView.findViewById(R.id.cont_Babyclass)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.cont_Nursery)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.cont_Preunit)).setOnClickListener(this);


        ((TextView) rootView.findViewById(R.id.select_class_FORM1)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.select_class_FORM2)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.select_class_FORM3)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.select_class_FORM4)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each case stores the exact display string and passes the same string on. Rows one to
        // three are named "Grade", rows four to eight "Standard" and the secondary rows "Form".
        // For example, tapping select_class_four with subscribingFor "CLASSIC" stores "Standard
        // Four" and opens TermFragment with SectionClass "Standard Four".
        switch(view.getId()){
            case R.id.cont_Babyclass:
                selectedClass = "Babyclass";
                openPlan("Babyclass", subscribingFor);
                break;

            case R.id.cont_Nursery :
                selectedClass = "Nursery";
                openPlan("Nursery", subscribingFor);
                break;
            case R.id.cont_Preunit :
                selectedClass = "Preunit";
                openPlan("Preunit", subscribingFor);
                break;
            case R.id.select_class_one :
                selectedClass = "Grade 1";
                openPlan("Grade 1", subscribingFor);
                break;
            case R.id.select_class_two :
                selectedClass = "Grade 2";
                openPlan("Grade 2", subscribingFor);
                break;
            case R.id.select_class_three :
                selectedClass = "Grade 3";
                openPlan("Grade 3", subscribingFor);
                break;
            case R.id.select_class_four :
                selectedClass = "Standard Four";
                openPlan("Standard Four", subscribingFor);
                break;
            case R.id.select_class_five :
                selectedClass = "Standard Five";
                openPlan("Standard Five", subscribingFor);
                break;
            case R.id.select_class_six :
                selectedClass = "Standard Six";
                openPlan("Standard Six", subscribingFor);
                break;
            case R.id.select_class_seven :
                selectedClass = "Standard Seven";
                openPlan("Standard Seven", subscribingFor);
                break;
            case R.id.select_class_eight :
                selectedClass = "Standard Eight";
                openPlan("Standard Eight", subscribingFor);
                break;

            // With subscribingFor "BASIC", any of these rows still sets selectedClass, but
            // openPlan then opens the subject list and the class name goes no further.
            case R.id.select_class_FORM1 :
                selectedClass = "Form 1";
                openPlan("Form 1", subscribingFor);

                break;
            case R.id.select_class_FORM2 :
                selectedClass = "Form 2";
                openPlan("Form 2", subscribingFor);
                break;
            case R.id.select_class_FORM3 :
                selectedClass = "Form 3";
                openPlan("Form 3", subscribingFor);
                break;
            case R.id.select_class_FORM4 :
                selectedClass = "Form 4";
                openPlan("Form 4", subscribingFor);
                break;


        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and hold focus, or it never receives the
        // key events the listener below handles.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the release of the back key is acted on, so one press triggers one
                // replacement. Returning true consumes the event so the default back handling does
                // not also run; any other key returns false and is handled normally.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP &&
                        keyCode == KeyEvent.KEYCODE_BACK) {
                    // actionBarTitle is read as a static field on HomeActivity, so the host must
                    // have set it before this runs, or the call fails.
                    HomeActivity.actionBarTitle.setText(getResources().getString(R.string.label_my_subject));
                    // Back from class selection jumps straight to the country list and skips the
                    // level screen, so the user restarts from country selection.
                    CountryListFragment countryList=new CountryListFragment();
                    getFragmentManager().beginTransaction().replace(R.id.container, countryList).commit();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }



}
