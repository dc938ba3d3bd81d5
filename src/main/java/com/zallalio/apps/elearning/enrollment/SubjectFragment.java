/*
 * Shows the subjects priced for the choices made on earlier enrollment screens and starts payment
 * for the one tapped. onActivityCreated sets fonts and creates an empty list; when the network is
 * available, loadSubjects builds a query URL from static fields of SubscriptionPlanFragment,
 * LevelFragment and ClassFragment plus the stored user id, and posts it with Volley. The reply's
 * "Amount" array is filtered into PricedSubject items and setupList binds them through a
 * SubjectAdapter. A tap on a price reaches selectSubject, which stores the choice in static fields
 * and opens RegisterUserPaymentDetails; Back returns to CountryListFragment.
 */
package com.zallalio.apps.elearning.enrollment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zallalio.apps.elearning.HomeActivity;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.payment.RegisterUserPaymentDetails;
import com.zallalio.apps.elearning.utils.AppHelper;
import com.zallalio.apps.elearning.utils.AppPreferences;
import com.zallalio.apps.elearning.utils.NetworkUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectFragment extends Fragment {

    private ArrayList<PricedSubject> subjects;
    private ListView subjectListView;
    private SubjectAdapter adapter;
    private View rootView;

    /**
     * Static, so these outlive the fragment and are shared with other screens: selectSubject
     * writes both, and TermFragment.startPayment writes them too, with an empty subject name.
     */
    public static String selectedSubject="";
    public static String selectedPrice="";

    public SubjectFragment()
    {
    }

    public static SubjectFragment newInstance(int position) {
        SubjectFragment subjectFragment = new SubjectFragment();
        return subjectFragment;
    }

    private String requestUrl;

    private void loadSubjects() {

        // Each call makes its own request queue.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        // The dialog is dismissed by the error listener, or by the success listener once parsing
        // ends.
        AppHelper.showLoadingDialog(getActivity(), "Please wait...");

        try {

            // Each value is URL-encoded as UTF-8 and appended to the payment URL. For Standard,
            // the '+' that the encoder writes for a space becomes %20, so "Class 5" goes out as
            // Class%205. A literal '+' is already encoded as %2B, so only spaces are changed.
            requestUrl = AppHelper.getPaymentUrl()
                    + "CountryID=" + URLEncoder.encode(SubscriptionPlanFragment.countryId, "UTF-8")
                    + "&Level=" + URLEncoder.encode(LevelFragment.selectedLevel, "UTF-8")
                    + "&subscription_model=" + URLEncoder.encode(SubscriptionPlanFragment.subscriptionModel, "UTF-8")
                    + "&userid=" + URLEncoder.encode(AppPreferences.getUserId(getActivity()), "UTF-8")
                    + "&Standard=" + URLEncoder.encode(ClassFragment.selectedClass,"UTF-8").replace("+", "%20");

            Log.d("netlog", " URL==="+requestUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }


        Map<String, String> testParam = new HashMap<String, String>();
        testParam.put("first_param", "1");
        testParam.put("second_param", "2");

        JSONObject params = new JSONObject(testParam);

        // Every input travels in the query string of this POST.
        StringRequest subjectsRequest = new StringRequest(Request.Method.POST,requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response == null) {
                    Toast.makeText(getActivity(), "Network Problem please try again", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    try {
                        // Expects an object whose "Amount" array holds objects with status,
                        // subject_name and amount. A missing key throws JSONException: rows
                        // already added stay in subjects, but setupList is skipped.
                        JSONObject jsonRootObject = new JSONObject(response);

                        //Get the instance of JSONArray that contains JSONObjects
                        JSONArray jsonArray = jsonRootObject.getJSONArray("Amount");

                        if (jsonArray.length() != 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                AppHelper.logDebug(jsonObject.getString("status"));

                                // Entries whose status is "0" are left out; any other status, such
                                // as "1", becomes a row.
                                if (jsonObject.getString("status").equals("0") || jsonObject.getString("status")=="0") {
                                    continue;
                                } else {
                                    PricedSubject item = new PricedSubject();
                                    item.setSubjectName(jsonObject.getString("subject_name"));
                                    item.setAmount(jsonObject.getString("amount"));
                                    item.setStatus(jsonObject.getString("status"));
                                    // Appends to the list created in onActivityCreated, which is
                                    // the same list the adapter will hold.
                                    subjects.add(item);
                                }
                            }
                        }
                        // Runs even when the array is empty, which binds an empty list.
                        setupList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Outside the try, so the dialog also closes after a parse failure.
                    AppHelper.dismissLoadingDialog();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppHelper.dismissLoadingDialog();
                AppHelper.logDebug("NULL1 RESPONSE");
                Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_LONG).show();
            }
        });
        queue.add(subjectsRequest);
    }



    /**
     * Needs rootView from onCreateView. Each call builds a new adapter over the shared subjects
     * list.
     */
    private void setupList() {

        subjectListView = (ListView) rootView.findViewById(R.id.country_list_view);

        adapter = new SubjectAdapter(getActivity(), SubjectFragment.this);
        adapter.setItems(subjects);

        subjectListView.setAdapter(adapter);

        // Whole-row taps reach an empty handler. Payment starts only from the price view's
        // listener in SubjectAdapter.
        subjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_selectsubject_list, container, false);

        return rootView;

    }

    /**
     * Clears TermFragment.selectedTerm so that a term picked earlier does not stay set for this
     * subject purchase.
     */
    public void selectSubject(String subjectName, String price){

        selectedSubject=subjectName;
        selectedPrice=price;
        TermFragment.selectedTerm="";

        Intent payScr = new Intent(getActivity(),
                RegisterUserPaymentDetails.class);
        startActivity(payScr);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView)rootView
                .findViewById(R.id.txt_select_subject))
                .setTypeface(AppHelper.getRegularTypeface(getActivity()));
        ((TextView)rootView
                .findViewById(R.id.txt_subject_name))
                .setTypeface(AppHelper.getRegularTypeface(getActivity()));
        ((TextView)rootView
                .findViewById(R.id.txt_book_price))
                .setTypeface(AppHelper.getRegularTypeface(getActivity()));

        // Must exist before the response arrives, because onResponse appends to it.
        subjects = new ArrayList<PricedSubject>();

        // When offline, nothing is requested and the list is never bound.
        if(NetworkUtils.isNetworkAvailable(getActivity())) {

            loadSubjects();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must hold focus to receive key events. Back is acted on at key-up: the
        // title is reset and CountryListFragment replaces the container. Other keys, and the
        // key-down, return false and pass on.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    HomeActivity.actionBarTitle.setText(getResources().getString(R.string.label_my_subject));
                    Fragment fragment = new CountryListFragment();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                    return true;
                }
                return false;
            }
        });
    }
}
