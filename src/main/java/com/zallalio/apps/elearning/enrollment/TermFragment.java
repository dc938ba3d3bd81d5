/*
 * Shows the prices of three terms and a whole year for the class the user selected, and starts
 * payment for the one tapped. onCreateView reads the "SectionClass" argument. onActivityCreated
 * sets fonts, keeps the amount TextViews, binds the four term layouts to onClick and, when online,
 * runs loadTerms, which GETs the amounts using the static choices held by
 * SubscriptionPlanFragment, LevelFragment and ClassFragment. The response fills the amount
 * TextViews. onClick records a term label in the static selectedTerm, and startPayment copies the
 * shown amount into SubjectFragment.selectedPrice before opening RegisterUserPaymentDetails.
 */
package com.zallalio.apps.elearning.enrollment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zallalio.apps.elearning.HomeActivity;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.payment.RegisterUserPaymentDetails;
import com.zallalio.apps.elearning.utils.AppHelper;
import com.zallalio.apps.elearning.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TermFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private TextView selectedClassLabel;
    private String sectionClass;
    /**
     * Set to "Term 1", "Term 2", "Term 3" or "all" by onClick, and cleared by
     * SubjectFragment.selectSubject.
     */
    public static String selectedTerm="";

    private TextView term1Amount;
    private TextView term2Amount;
    private TextView term3Amount;
    private TextView wholeYearAmount;

    /**
     * Written by loadTerms; onClick reads the amounts from the TextViews' text, not from these
     * fields.
     */
    private String term1Value;
    private String term2Value;
    private String term3Value;
    private String wholeYearValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_term, container, false);
        // The fragment must be created with an arguments Bundle, or getArguments returns null and
        // this line throws.
        sectionClass = getArguments().getString("SectionClass");

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((TextView)rootView
                .findViewById(R.id.txt_one))
                .setTypeface(AppHelper.getBoldTypeface(getActivity()));
        ((TextView)rootView
                .findViewById(R.id.txt_two))
                .setTypeface(AppHelper.getBoldTypeface(getActivity()));
        ((TextView)rootView
                .findViewById(R.id.txt_three))
                .setTypeface(AppHelper.getBoldTypeface(getActivity()));
        ((TextView)rootView
                .findViewById(R.id.txt_four))
                .setTypeface(AppHelper.getBoldTypeface(getActivity()));
        ((TextView)rootView
                .findViewById(R.id.txt_one_period))
                .setTypeface(AppHelper.getBoldTypeface(getActivity()));
        ((TextView)rootView
                .findViewById(R.id.txt_two_period))
                .setTypeface(AppHelper.getBoldTypeface(getActivity()));
        ((TextView)rootView
                .findViewById(R.id.txt_three_period))
                .setTypeface(AppHelper.getBoldTypeface(getActivity()));
        ((TextView)rootView
                .findViewById(R.id.txt_four_period))
                .setTypeface(AppHelper.getBoldTypeface(getActivity()));

        selectedClassLabel = ((TextView)rootView
                .findViewById(R.id.txt_selected_class));
        term1Amount = (TextView)rootView
                .findViewById(R.id.txt_amoumt_term1);
        term2Amount = (TextView)rootView
                .findViewById(R.id.txt_amoumt_term2);
        term3Amount = (TextView)rootView
                .findViewById(R.id.txt_amoumt_term3);
        wholeYearAmount = (TextView)rootView
                .findViewById(R.id.txt_amoumt_term4);

        selectedClassLabel.setTypeface(AppHelper.getRegularTypeface(getActivity()));
        term1Amount.setTypeface(AppHelper.getRegularTypeface(getActivity()));
        term2Amount.setTypeface(AppHelper.getRegularTypeface(getActivity()));
        term3Amount.setTypeface(AppHelper.getRegularTypeface(getActivity()));
        wholeYearAmount.setTypeface(AppHelper.getRegularTypeface(getActivity()));

        // Shows the class label passed in as "SectionClass".
        selectedClassLabel.setText(sectionClass);

        rootView
                .findViewById(R.id.lyt_trem1)
                .setOnClickListener(this);
        rootView
                .findViewById(R.id.lyt_trem2)
                .setOnClickListener(this);
        rootView
                .findViewById(R.id.lyt_trem3)
                .setOnClickListener(this);
        rootView
                .findViewById(R.id.lyt_wholeyear)
                .setOnClickListener(this);

        if(NetworkUtils.isNetworkAvailable(getActivity())) {

            loadTerms();
        }


    }

    /**
     * Empty text means no amount was loaded, for example when offline or when the server answered
     * status "0"; a dialog is shown and nothing starts. Otherwise the subject name is cleared and
     * the amount is published: tapping term 2 while it shows "500" sets selectedPrice to "500".
     */
    private void startPayment(String value) {

        Intent paymentScr=null;

        if (value==""||value.equals("")){
            AppHelper.showMessageDialog(getActivity(),"Amount Not Valid...!");
            return;
        }
        SubjectFragment.selectedSubject="";
        SubjectFragment.selectedPrice=value;

        paymentScr = new Intent(getActivity(),RegisterUserPaymentDetails.class);

        startActivity(paymentScr);
    }


    private String requestUrl;
    private void loadTerms() {
        // Final so the listeners can stop this queue once they get their single reply; each load
        // makes its own queue.
        final RequestQueue queue = Volley.newRequestQueue(getActivity());

        AppHelper.showLoadingDialog(getActivity(), "Please wait...");

        try {

            // Built the same way as SubjectFragment's URL without the user id; spaces in Standard
            // are rewritten to %20.
            requestUrl = AppHelper.getPaymentUrl()
                    + "CountryID=" + URLEncoder.encode(SubscriptionPlanFragment.countryId, "UTF-8")
                    + "&Level=" + URLEncoder.encode(LevelFragment.selectedLevel, "UTF-8")
                    + "&subscription_model=" + URLEncoder.encode(SubscriptionPlanFragment.subscriptionModel, "UTF-8")
                    + "&Standard=" + URLEncoder.encode(ClassFragment.selectedClass, "UTF-8").replace("+", "%20");



        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Request the term amounts as a JSON object.
        JsonObjectRequest termsRequest = new JsonObjectRequest(Request.Method.GET,requestUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stops the queue before anything else, whatever the outcome.
                queue.stop();
                // Once the user has left (the fragment is detached) there is no screen to answer on
                if (!isAdded()) {
                    AppHelper.dismissLoadingDialog();
                    return;
                }

                try {
                    //Get the instance of JSONArray that contains JSONObjects
                    JSONArray jsonArray = response.getJSONArray("Amount");

                    // "Amount" is read before status, so a reply without "Amount" throws and this
                    // check never runs. Status "0" shows a dialog and leaves the amounts as they
                    // were.
                    if (response.getString("status")=="0" || response.getString("status").equals("0")) {
                        AppHelper.showMessageDialog(getActivity(), "This option is not available at this stage please try again..!");
                    } else  {
                                if (jsonArray.length() != 0) {
                                // Each element overwrites all four values, so the last element
                                // wins: with term1 "100" and then "120", the screen shows 120.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    term1Value=jsonObject.getString("term1");
                                    term2Value=jsonObject.getString("term2");
                                    term3Value=jsonObject.getString("term3");
                                    wholeYearValue=jsonObject.getString("wholeyear");

                                    term1Amount.setText(term1Value);
                                    term2Amount.setText(term2Value);
                                    term3Amount.setText(term3Value);
                                    wholeYearAmount.setText(wholeYearValue);
                                    }
                                }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success and after a parse failure alike, so the dialog always
                // closes once a reply is handled.
                AppHelper.dismissLoadingDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                AppHelper.dismissLoadingDialog();
                // A toast needs an attached activity, so it is shown only while the fragment is
                // added.
                if (isAdded()) {
                    Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_LONG).show();
                }
            }
        });



        // Add the request to the RequestQueue.
        queue.add(termsRequest);

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.lyt_trem1:
                selectedTerm="Term 1";
                // The amount comes from the displayed text, so it is empty until loadTerms has
                // filled it.
                startPayment(term1Amount.getText().toString());
                break;
            case R.id.lyt_trem2:
                selectedTerm="Term 2";
                startPayment(term2Amount.getText().toString());
                 break;
            case R.id.lyt_trem3:
                selectedTerm="Term 3";
                startPayment(term3Amount.getText().toString());
                break;
            case R.id.lyt_wholeyear:
                selectedTerm="all";
                startPayment(wholeYearAmount.getText().toString());
                break;


            // Any other view id does nothing.
            default:
                return;
        }

    }


    @Override
    public void onResume() {
        super.onResume();

        // Takes focus so the key listener receives Back. At key-up the title is reset and
        // CountryListFragment replaces the container; other keys return false.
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
