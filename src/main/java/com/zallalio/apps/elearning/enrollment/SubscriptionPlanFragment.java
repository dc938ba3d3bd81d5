/*
 * Lets the user pick one of four subscription plans for a country chosen earlier, then fetches
 * that plan's price and opens payment. newInstance stores the country name and id in static
 * fields, which SubjectFragment and TermFragment also read to build their URLs. onActivityCreated
 * sets fonts and binds the four plan layouts to this fragment's onClick. onClick turns the tapped
 * layout into a subscription model string kept in another static field and, when online, calls
 * requestPlans. requestPlans posts the query and reads the body as a JSON array; each element with
 * an amount and days opens RegisterUserPaymentDetails with them as extras.
 */
package com.zallalio.apps.elearning.enrollment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.zallalio.apps.elearning.HomeActivity;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.payment.RegisterUserPaymentDetails;
import com.zallalio.apps.elearning.utils.AppHelper;
import com.zallalio.apps.elearning.utils.AppPreferences;
import com.zallalio.apps.elearning.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionPlanFragment extends Fragment implements View.OnClickListener{

    private View rootView;
    /**
     * Static state shared across the enrollment screens; countryId and subscriptionModel feed the
     * request URLs here and in SubjectFragment and TermFragment.
     */
    public static String countryName="countryName";
    public static String countryId="countryID";
    public static String subscriptionModel="Subscription_Model";
    private LinearLayout basicLayout;
    private LinearLayout classicLayout;
    private LinearLayout premiumLayout;
    private LinearLayout yearlyLayout;

    /**
     * Writes static fields instead of Bundle arguments, so the values are shared by every instance
     * and are not saved with the fragment. Each call overwrites the previous country.
     */
    public static Fragment newInstance(String name,String id) {
        SubscriptionPlanFragment subscribePlanFragment = new SubscriptionPlanFragment();

        countryName=name;
        countryId=id;
        return subscribePlanFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lyt_subscribe_for, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((TextView)rootView
                .findViewById(R.id.txt_subscribe_for))
                .setTypeface(AppHelper.getRegularTypeface(getActivity()));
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
                .findViewById(R.id.txt_basic_onetime))
                .setTypeface(AppHelper.getRegularTypeface(getActivity()));
        ((TextView)rootView
                .findViewById(R.id.txt_classic_all_the_sub_per_class))
                .setTypeface(AppHelper.getRegularTypeface(getActivity()));
        ((TextView)rootView
                .findViewById(R.id.txt_classic_single_user_subs))
                .setTypeface(AppHelper.getRegularTypeface(getActivity()));
        ((TextView)rootView
                .findViewById(R.id.txt_school_or_institute))
                .setTypeface(AppHelper.getRegularTypeface(getActivity()));
        ((TextView)rootView
                .findViewById(R.id.txt_all_subj_all_class))
                .setTypeface(AppHelper.getRegularTypeface(getActivity()));

        // Must run after onCreateView, because the layouts are looked up in rootView.
        bindPlanLayouts();
    }

    private void bindPlanLayouts() {

        basicLayout = (LinearLayout) rootView.findViewById(R.id.lyt_BASIC);
        classicLayout = (LinearLayout) rootView.findViewById(R.id.lyt_CLASSIC);
        premiumLayout = (LinearLayout) rootView.findViewById(R.id.lyt_PRIMIUM);
        yearlyLayout = (LinearLayout) rootView.findViewById(R.id.lyt_YEARLY);

        basicLayout.setOnClickListener(this);
        classicLayout.setOnClickListener(this);
        premiumLayout.setOnClickListener(this);
        yearlyLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Each plan layout maps to one model string: for example, lyt_PRIMIUM sets "monthly" and
        // lyt_YEARLY sets "yearly". An unmatched id leaves subscriptionModel as it was, and the
        // request below still runs.
        switch (v.getId()){
            case R.id.lyt_BASIC:
                subscriptionModel = "daily";
                break;
            case R.id.lyt_CLASSIC:
                subscriptionModel = "weekly";
                break;
            case R.id.lyt_PRIMIUM:
                subscriptionModel = "monthly";
                break;
            case R.id.lyt_YEARLY:
                subscriptionModel = "yearly";
                break;
        }

        // When offline, the tap still changes subscriptionModel, so later screens see the new
        // plan, but no request is sent.
        if(NetworkUtils.isNetworkAvailable(getActivity())){
            requestPlans();
        }
    }

    private void requestPlans() {

        String url = null;
        // Each request uses its own queue.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        AppHelper.showLoadingDialog(getActivity(), "Please wait...");

        try {
            // There is no %20 rewrite here, so spaces in these values go out as '+'. If anything
            // throws, url stays null and the request is still queued.
            url = AppHelper.getPaymentUrl()
                    + "CountryID=" + URLEncoder.encode(countryId, "UTF-8")
                    + "&subscription_model=" + URLEncoder.encode(subscriptionModel, "UTF-8")
                    + "&userid=" + URLEncoder.encode(AppPreferences.getUserId(getActivity()), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Built with a null body. The JSONArray type comes from the parseNetworkResponse override
        // below.
        JsonRequest<JSONArray> jsonArrayRequest=new JsonRequest<JSONArray>(Request.Method.POST, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Once the user has left (the fragment is detached) there is no screen to answer on
                if (!isAdded()) {
                    AppHelper.dismissLoadingDialog();
                    return;
                }

                // Each element that has both keys starts a payment screen, so a two-element array
                // launches two activities one after the other. A missing key throws JSONException;
                // it is caught for that element alone, and the loop moves on.
                for (int i = 0; i < response.length(); i++) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = response.getJSONObject(i);
                        String amount = jsonObject.getString("amount");
                        String days = jsonObject.getString("days");
                        if(amount!=null&&days!=null){
                            // The amount goes in the extra "amount_pay" and the days in "day_pay".
                            Intent payScr = new Intent(getActivity(), RegisterUserPaymentDetails.class);
                            payScr.putExtra("amount_pay",amount);
                            payScr.putExtra("day_pay",days);
                            startActivity(payScr);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                AppHelper.dismissLoadingDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dialog closes and no message is shown.
                AppHelper.dismissLoadingDialog();
            }
        }){
            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                Response<JSONArray> result = null;
                try {
                    String jsonString =new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    result = Response.success(new JSONArray(jsonString),HttpHeaderParser.parseCacheHeaders(response));
                }catch (UnsupportedEncodingException e){
                    return Response.error(new ParseError(e));
                }
                catch (JSONException je)
                {
                    return Response.error(new ParseError(je));
                }
                return result;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("param1","one");
                params.put("param2","two");

                return params;
            }
        };
        queue.add(jsonArrayRequest);
    }


    @Override
    public void onResume() {
        super.onResume();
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
