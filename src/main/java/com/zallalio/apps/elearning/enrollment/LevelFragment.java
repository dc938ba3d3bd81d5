/*
 * Shows the three school levels (ECDE, Primary, Secondary) and chooses the next screen from the
 * subscription section in its arguments. onCreateView stores that section, and onActivityCreated
 * wires and styles the three level rows. A tap records the level name in a static field and calls
 * openClassSelection with a level code "1", "2" or "3". That method opens TermFragment directly
 * for "PREMIUM" and otherwise opens ClassFragment, which shows the classes for the code. The back
 * key returns to CountryListFragment.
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
 * Lets the user pick a school level.
 */
public class LevelFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    /**
     * Static, so the last level picked stays readable after this fragment is replaced; each tap
     * overwrites it before navigating.
     */
    public static String selectedLevel="";
    private String section;



    public LevelFragment() {
        // Required empty public constructor
    }

    /**
     * choice is the level code ClassFragment compares against "1", "2" or "3". A "PREMIUM" section
     * ignores the code and skips class selection, sending "PREMIUM" itself as SectionClass. Any
     * other section goes to ClassFragment with the code and the section as SectionSubscribingFor.
     * A null section throws here because equals is called on it.
     */
    private void openClassSelection(String choice){
        if(section.equals("PREMIUM")){
            Fragment fragment = new TermFragment();
            FragmentManager fragmentManager = getFragmentManager();
            Bundle args = new Bundle();
            args.putString("SectionClass", "PREMIUM");
            fragment.setArguments(args);
            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        }
        else{

            Fragment fragment = new ClassFragment();
            FragmentManager fragmentManager = getFragmentManager();
            Bundle args = new Bundle();
            args.putString("SectionClass", choice);
            args.putString("SectionSubscribingFor", section);
            fragment.setArguments(args);
            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_select_level, container, false);
        // Arguments must be set by whoever creates this fragment; without them getArguments()
        // returns null and this line throws.
        section = getArguments().getString("Section");

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((LinearLayout) rootView.findViewById(R.id.cont_ECDE)).setOnClickListener(this);
        ((LinearLayout) rootView.findViewById(R.id.cont_PRIMARY)).setOnClickListener(this);
        ((LinearLayout) rootView.findViewById(R.id.cont_SECONDARY)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.txt_ECDE)).setTypeface(AppHelper.getRegularTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.txt_PRIMARY)).setTypeface(AppHelper.getRegularTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.txt_SECONDARY)).setTypeface(AppHelper.getRegularTypeface(getActivity()));

        //alternating background colours

        ((LinearLayout) rootView.findViewById(R.id.cont_ECDE)).setBackgroundColor(Color.rgb(238,233,233));
        ((LinearLayout) rootView.findViewById(R.id.cont_PRIMARY)).setBackgroundColor(Color.rgb(255, 255, 255 ));
        ((LinearLayout) rootView.findViewById(R.id.cont_SECONDARY)).setBackgroundColor(Color.rgb(238,233,233));
    }

    @Override
    public void onClick(View view) {

        switch(view.getId()){
            // The code passed here must match ClassFragment's checks: ECDE is "1", Primary "2",
            // Secondary "3". Changing one side alone leaves that level's classes hidden.
            case R.id.cont_ECDE:
                selectedLevel = "ECDE";
                openClassSelection("1");
                break;

            case R.id.cont_PRIMARY:
                selectedLevel = "Primary";
                openClassSelection("2");
                break;

            case R.id.cont_SECONDARY:
                selectedLevel = "Secondary";
                openClassSelection("3");
                break;
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // The back key's release replaces this screen with the country list and restores the
        // subject title. Returning true consumes it, and every other key or action falls through
        // with false.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP &&
                        keyCode == KeyEvent.KEYCODE_BACK) {
                    HomeActivity.actionBarTitle.setText(getResources().getString(R.string.label_my_subject));
                    CountryListFragment countryList=new CountryListFragment();
                    getFragmentManager().beginTransaction().replace(R.id.container, countryList).commit();
                    return true;
                }
                return false;
            }
        });
    }



}
