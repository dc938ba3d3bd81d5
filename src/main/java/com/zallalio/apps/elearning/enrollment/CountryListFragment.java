/*
 * Lists the user's stored countries and moves on to subscription plans when one is tapped.
 * loadCountries builds Country objects from the "code,name" strings in UserIdPrefs and gives them
 * to a CountryAdapter bound to this fragment. The adapter calls back into showSection, which
 * replaces the container with SubscriptionPlanFragment. onAttach updates the host's title, and
 * onResume makes the back key open SubjectFragment.
 */
package com.zallalio.apps.elearning.enrollment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.apps.elearning.HomeActivity;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.mysubject.SubjectFragment;
import com.zallalio.apps.elearning.utils.AppHelper;
import com.zallalio.apps.elearning.utils.UserIdPrefs;

import java.util.ArrayList;

/**
 * A basic fragment with a header and a list of views.
 */
public class CountryListFragment extends Fragment {
    private View rootView;
    private ArrayList<Country> countries;
    private ListView countryListView;
    private CountryAdapter adapter;


    public CountryListFragment() {
        // Required empty public constructor
    }

    /**
     * Needs rootView, so it can only run after onCreateView has inflated the layout.
     */
    private void loadCountries()
    {
        countries = new ArrayList<Country>();
        ArrayList<String> countriesList = new ArrayList<String>();
        countriesList = UserIdPrefs.getUserCountryIds(getActivity());
        String code="",name="";
        Country country;

        // One catch surrounds the whole loop, so a malformed entry keeps the countries parsed
        // before it and drops it and all later ones. The adapter is still built below with
        // whatever was collected, possibly nothing.
        try
        {
            // Each entry is stored as "code,name"
            for(int i=0;i<countriesList.size();i++)
            {
                country=new Country();
                String entry=countriesList.get(i).trim();
                // Only the first two comma fields are read, so "XX,Sample" gives code "XX" and
                // name "Sample". An entry with no comma throws on fields[1] and stops the loop.
                // The trim applies to the whole entry, not to each field.
                String[] fields=entry.split(",");
                code=fields[0];
                name=fields[1];
                country.setCode(code);
                country.setName(name);
                countries.add(country);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        countryListView=(ListView)rootView.findViewById(R.id.country_list_view);
        adapter=new CountryAdapter(getActivity(),this);
        adapter.setCountries(countries);
        countryListView.setAdapter(adapter);
        // Item clicks do nothing here; selection goes through the listener CountryAdapter sets on
        // each row's text view.
        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_country_list, container, false);

        return rootView;
    }


    /**
     * The host must be a HomeActivity; any other activity makes the cast throw as the fragment
     * attaches.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((HomeActivity)activity).updateTitle(1);
    }


    /**
     * Called by CountryAdapter with the tapped row's name and code, which are handed on to the
     * plan screen.
     */
    public void showSection(String countryName,String countryCode) {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, SubscriptionPlanFragment.newInstance(countryName,countryCode))
                .commit();
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) rootView.findViewById(R.id.txt_select_country)).setTypeface(AppHelper.getBoldTypeface(getActivity()));
        // Runs after the title typeface is set and after onCreateView, which loadCountries needs
        // for rootView.
        loadCountries();
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP &&
                        keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back from the country list leaves enrollment for SubjectFragment and
                    // restores the subject title. Only the key release is handled, and returning
                    // true stops the default back behaviour.
                    HomeActivity.actionBarTitle.setText(getResources().getString(R.string.label_my_subject));
                    SubjectFragment subjectFragment=new SubjectFragment();
                    getFragmentManager().beginTransaction().replace(R.id.container, subjectFragment).commit();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }
}
