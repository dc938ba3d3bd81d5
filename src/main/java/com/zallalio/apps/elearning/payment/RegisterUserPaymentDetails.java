/*
 * Offers four payment methods for a subscription, each started by tapping its logo. M-Pesa asks
 * for a phone number, sends a GET to the payment service, and then opens MpesaDirectActivity
 * whether the request succeeds or fails. PesaPal and PayPal ask for confirmation and then open a
 * built URL. iPay asks for confirmation, then POSTs a query string and reads a JSON array reply.
 * The handlers share the amount and days read in onCreate, static selections kept by the
 * enrollment fragments, and, for M-Pesa, one builder, one input layout and the dialog field.
 */
package com.zallalio.apps.elearning.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.zallalio.apps.elearning.HomeActivity;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.enrollment.SubjectFragment;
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

/**
 * Payment method picker. It reads the "amount_pay" and "day_pay" extras. URLEncoder.encode throws
 * NullPointerException on null, so every method except iPay needs both extras, the static country
 * id and a stored user id.
 */
public class RegisterUserPaymentDetails extends Activity {
    /**
     * Only the M-Pesa tap assigns this, replacing it with each new dialog. It stays null until the
     * first M-Pesa tap, and the Cancel handler reads it.
     */
    AlertDialog dialog;
    private ImageView payPalLogo, pesaPalLogo, ipayLogo, mpesaDirectLogo;
    /**
     * Filled once in onCreate from the intent and read later by the M-Pesa, PesaPal and PayPal
     * handlers when they build their URLs. The iPay handler does not read them.
     */
    private String amount, days;
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wires the four logos. No request is sent and no URL is opened until a logo is tapped and
        // its dialog is confirmed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_register);
        Intent intent = getIntent();
        amount = intent.getStringExtra("amount_pay");
        days = intent.getStringExtra("day_pay");
        TextView desc = (TextView)findViewById(R.id.textDesc);
        // Only the description text gets the regular typeface. The logos are images, and the
        // dialog views created below keep the default font.
        desc.setTypeface(AppHelper.getRegularTypeface(getApplicationContext()));

        payPalLogo = (ImageView)findViewById(R.id.logopaypal);
        pesaPalLogo = (ImageView)findViewById(R.id.logopesapal);
        ipayLogo = (ImageView)findViewById(R.id.logoipay);
        mpesaDirectLogo = (ImageView)findViewById(R.id.logompesadirect);

        // These views are built once and shared by every dialog from this builder, so a typed
        // phone number stays filled in the next time the dialog opens.
        final EditText phoneField = new EditText(this);
        TextView title = new TextView(this);
        title.setText("Enter Phone Number(Safaricom Only)");
        title.setTextSize(20f);
        // One builder serves every M-Pesa tap. Each tap calls setView and both button setters
        // again, which replaces the earlier settings, and then creates a new dialog from the
        // builder.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        layout.addView(phoneField);

        // Returning true consumes the long press, so releasing it does not also run the click
        // handler. The same applies to the other three logos.
        mpesaDirectLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        mpesaDirectLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create the Dialog here

                if (layout.getParent() != null) ((ViewGroup) layout.getParent()).removeView(layout);
                // The layout is detached just above because a view can have only one parent.
                // Adding it to a new dialog while it is still inside the previous dialog's window
                // would throw IllegalStateException.
                builder.setView(layout);
                builder.setCancelable(true);
                builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    private String url;
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The text is read when Continue is pressed, not when the dialog opens.
                        // Because the field is shared, whatever it holds at that moment is sent,
                        // including a number left over from an earlier tap.
                        String phone = phoneField.getText().toString();

                        // Only an empty field is rejected. Anything else is sent as typed in the
                        // msisdn parameter. When offline, the dialog closes and no message is
                        // shown.
                        if (phone.isEmpty()) {
                            Toast.makeText(RegisterUserPaymentDetails.this, "Please enter phone number", Toast.LENGTH_LONG).show();
                        } else {
                            if (NetworkUtils.isOnline(getApplicationContext())) {

                                try
                                {
                                    // A new request queue is created on every Continue press.
                                    // Volley.newRequestQueue starts its own cache and network
                                    // dispatcher threads for it.
                                    RequestQueue requestQueue = Volley.newRequestQueue(RegisterUserPaymentDetails.this);
                                    // The loading dialog is shown before the request is queued.
                                    // Both the response and error listeners dismiss it.
                                    AppHelper.showLoadingDialog(RegisterUserPaymentDetails.this, "Please wait...");

                                    // The base URL is joined straight to "countryid=", so it has
                                    // to end with the query separator already. Values are
                                    // form-encoded, so spaces become "+".
                                    url = AppHelper.getMpesaUrl() + "countryid=" + URLEncoder.encode(com.zallalio.apps.elearning.enrollment.SubscriptionPlanFragment.countryId, "UTF-8")
                                            + "&payment_model=" + URLEncoder.encode("new_pack", "UTF-8")
                                            + "&amount=" + URLEncoder.encode(amount, "UTF-8")
                                            + "&userid=" + URLEncoder.encode(AppPreferences.getUserId(RegisterUserPaymentDetails.this), "UTF-8")
                                            + "&days=" + URLEncoder.encode(days, "UTF-8")
                                            + "&msisdn=" + URLEncoder.encode(phone, "UTF-8");


                                    // JsonObjectRequest parses the body as a JSON object. A body
                                    // that is not a JSON object becomes a ParseError and goes to
                                    // the error listener, which still opens the confirmation
                                    // screen.
                                    JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject jsonObject) {

                                            // Any non-null reply counts as sent and its content is
                                            // not read. The error listener also opens
                                            // MpesaDirectActivity, so the user always reaches the
                                            // confirmation screen once the request completes.
                                            if (jsonObject == null) {
                                                Toast.makeText(RegisterUserPaymentDetails.this, "Network Problem please try again", Toast.LENGTH_LONG).show();
                                            } else {
                                                startActivity(new Intent(RegisterUserPaymentDetails.this, MpesaDirectActivity.class));
                                                finish();
                                            }
                                            // Runs after startActivity and finish have been
                                            // called. Calling finish does not stop this method, so
                                            // the loading dialog is still dismissed.
                                            AppHelper.dismissLoadingDialog();
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            AppHelper.dismissLoadingDialog();
                                            startActivity(new Intent(RegisterUserPaymentDetails.this, MpesaDirectActivity.class));

                                            finish();
                                        }
                                    });
                                    //Add the request
                                    requestQueue.add(getRequest);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // This dismisses the dialog most recently created by an M-Pesa tap, which
                        // is held in the field dialog.
                        if (dialog.isShowing())
                        {
                            //close this popup window if not closed automatically
                            if (dialog != null)
                            {

                                dialog.dismiss();
                            }
                        }
                    }
                });
                // Show Dialog
                dialog = builder.create();
                // A new dialog is created on every tap and stored in the field before show, so the
                // Cancel handler can reach it.
                dialog.show();

            }

        });

        pesaPalLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        pesaPalLogo.setOnClickListener(new View.OnClickListener() {
            // Kept by this single listener instance, so each PesaPal tap overwrites it with the
            // newest confirmation dialog.
            private AlertDialog confirmDialog;

            @Override
            public void onClick(View view) {
                // A new builder is made on each tap, unlike the M-Pesa dialog, so no views or
                // listeners carry over between taps.
                AlertDialog.Builder builder = new AlertDialog.Builder(RegisterUserPaymentDetails.this);
                builder.setMessage("Are you sure you want to pay using PESAPAL options?");
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    private String url;
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // PesaPal and PayPal send no request from the app. They open the built URL
                        // with ACTION_VIEW, which hands it to a browser. When offline, the tap
                        // does nothing.
                        if (NetworkUtils.isOnline(getApplicationContext())) {
                            try {
                                // Uses the same parameters as the M-Pesa URL, without msisdn. For
                                // example, amount "500" and days "30" end the URL with
                                // "&amount=500&userid=<id>&days=30".
                                url = AppHelper.getPesapalUrl() + "countryid=" + URLEncoder.encode(com.zallalio.apps.elearning.enrollment.SubscriptionPlanFragment.countryId, "UTF-8")+
                                        "&payment_model=" + URLEncoder.encode("new_pack", "UTF-8")
                                        + "&amount=" + URLEncoder.encode(amount, "UTF-8")
                                        + "&userid=" + URLEncoder.encode(AppPreferences.getUserId(getApplicationContext()), "UTF-8")
                                        + "&days=" + URLEncoder.encode(days, "UTF-8");

                            } catch (UnsupportedEncodingException e) {
                                // UTF-8 is a charset every Java platform must support, so this
                                // catch is not expected to run.
                                e.printStackTrace();
                            }
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                });

                // "No" leaves the payment screen for HomeActivity instead of just closing the
                // dialog.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Starting HomeActivity and finishing this activity means Back from the
                        // home screen does not return to the payment picker.
                        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                        finish();

                    }
                });
                confirmDialog = builder.create();
                confirmDialog.show();
            }
        });

        payPalLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        // Follows the same flow as PesaPal. Only the message, the base URL and the dialog, which
        // is kept in a local variable rather than a field, differ.
        payPalLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RegisterUserPaymentDetails.this);
                builder.setMessage("Are you sure,You wanted to Payment through PAYPAL");
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    private String url;
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        if (NetworkUtils.isOnline(getApplicationContext())) {
                            try {
                                url = AppHelper.getPaypalUrl() + "countryid=" + URLEncoder.encode(com.zallalio.apps.elearning.enrollment.SubscriptionPlanFragment.countryId, "UTF-8")+
                                        "&payment_model=" + URLEncoder.encode("new_pack", "UTF-8")
                                        + "&amount=" + URLEncoder.encode(amount, "UTF-8")
                                        + "&userid=" + URLEncoder.encode(AppPreferences.getUserId(getApplicationContext()), "UTF-8")
                                        + "&days=" + URLEncoder.encode(days, "UTF-8");

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                        finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        ipayLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        // Also asks for confirmation first, but instead of opening a browser it posts to the
        // server and parses a JSON array reply.
        ipayLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RegisterUserPaymentDetails.this);
                builder.setMessage("Are you sure,You wanted to Payment through IPAY");
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    private String url;
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (NetworkUtils.isOnline(getApplicationContext()))
                        {
                            // URLEncoder form-encodes spaces as plus signs, and for class and
                            // course those plus signs are then turned into %20. For example, "Form
                            // 1" becomes "Form+1" and then "Form%201". A literal plus in a value
                            // is encoded as %2B first, so the replace leaves it alone. The other
                            // parameters keep "+" for spaces.
                            try
                            {
                                 // iPay takes its section, model, subject, price, class and term
                                 // from static fields of the enrollment fragments, not from the
                                 // intent extras. Here the amount is
                                 // SubjectFragment.selectedPrice.
                                 url = AppHelper.getIpayUrl() + "countryid=" + URLEncoder.encode(com.zallalio.apps.elearning.enrollment.SubscriptionPlanFragment.countryId, "UTF-8")+
                                        "&section_name=" + URLEncoder.encode(com.zallalio.apps.elearning.enrollment.LevelFragment.selectedLevel, "UTF-8")
                                        + "&payment_model=" + URLEncoder.encode(com.zallalio.apps.elearning.enrollment.SubscriptionPlanFragment.subscriptionModel, "UTF-8")
                                        + "&subject_name=" + URLEncoder.encode(SubjectFragment.selectedSubject, "UTF-8")
                                        + "&amount=" + URLEncoder.encode(SubjectFragment.selectedPrice, "UTF-8")
                                        + "&userid=" + URLEncoder.encode(AppPreferences.getUserId(getApplicationContext()), "UTF-8")
                                        + "&class_name=" + URLEncoder.encode(com.zallalio.apps.elearning.enrollment.ClassFragment.selectedClass, "UTF-8").replace("+","%20")
                                        + "&course_name=" + URLEncoder.encode(com.zallalio.apps.elearning.enrollment.TermFragment.selectedTerm, "UTF-8").replace("+", "%20");

                                // This is a POST with a null body, so all the data travels in the
                                // query string.
                                RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
                                //Construct the POST request
                                JsonRequest<JSONArray> ipayRequest = new JsonRequest<JSONArray>(Request.Method.POST, url, null,
                                        new Response.Listener<JSONArray>() {
                                            @Override
                                            public void onResponse(JSONArray jsonArray)
                                            {
                                                String vid,cbkurl,tel,eml;
                                                String live,security_key,ttl ,fst_name,last_name, p3, p4, curr,mpesaStatus,mbongaStatus,airtelStatus,easyStatus,visaStatus;

                                                // Walks the reply array from the first element to
                                                // the last. Each pass reads one record into the
                                                // local strings.
                                                for (int j = 0; j < jsonArray.length(); j++) {
                                                    // A record missing any of these keys throws
                                                    // JSONException at getString. The exception is
                                                    // printed and the loop moves on to the next record.
                                                    try {
                                                        // getJSONObject throws JSONException when an element
                                                        // is not an object. That is caught below in the same
                                                        // way as a missing key.
                                                        JSONObject rec = jsonArray.getJSONObject(j);
                                                        live = rec.getString("live");
                                                        vid = rec.getString("vid");
                                                        cbkurl = rec.getString("cbk");
                                                        security_key = rec.getString("security_key");
                                                        ttl = rec.getString("ttl");
                                                        fst_name=rec.getString("p1");
                                                        last_name=rec.getString("p2");
                                                        p3=rec.getString("p3");
                                                        p4=rec.getString("p4");
                                                        curr=rec.getString("curr");
                                                        tel=rec.getString("tel");
                                                        eml=rec.getString("eml");
                                                        mpesaStatus = rec.getString("mpesa_status");
                                                        mbongaStatus=rec.getString("mbonga_status");
                                                        airtelStatus=rec.getString("airtel_status");
                                                        easyStatus=rec.getString("easy_status");
                                                        visaStatus=rec.getString("visa_status");

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }//for loop end
                                                // Runs once after the loop, including when the reply
                                                // is an empty array.
                                                AppHelper.dismissLoadingDialog();

                                            }

                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // The message dialog is given the application context
                                        // rather than this activity.
                                        AppHelper.dismissLoadingDialog();
                                        // The message includes the VolleyError's toString.
                                        AppHelper.showMessageDialog(getApplicationContext(), "Please try again! Something went wrong... " + error);
                                    }
                                }
                                ) {

                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> params = new HashMap<>();

                                        params.put("param1", "one");
                                        params.put("param2", "two");
                                        return params;
                                    }


                                    // Decodes the body with the charset from the response headers
                                    // and parses it as a JSON array. A JSON object or an unknown
                                    // charset becomes a ParseError, which is delivered to the
                                    // error listener. Cache headers are parsed so Volley can cache
                                    // the response according to the server's headers.
                                    @Override
                                    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                                        try {
                                            // parseCharset falls back to ISO-8859-1 when the
                                            // Content-Type header names no charset. A UTF-8 body
                                            // sent without a charset is therefore decoded as
                                            // ISO-8859-1.
                                            String jsonString =
                                                    new String(response.data,
                                                            HttpHeaderParser.parseCharset(response.headers));
                                            return Response.success(new JSONArray(jsonString),
                                                    HttpHeaderParser.parseCacheHeaders(response));
                                        } catch (UnsupportedEncodingException e) {
                                            return Response.error(new ParseError(e));
                                        } catch (JSONException je) {
                                            return Response.error(new ParseError(je));
                                        }
                                    }
                                };

                                // Adding the request to the queue starts it. Volley delivers the
                                // reply or the error to the listeners above on the main thread.
                                requestQueue.add(ipayRequest);
                            } catch (UnsupportedEncodingException e)
                            {
                                e.printStackTrace();
                            }
                        }

                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                        // Same as the other No buttons: it leaves for HomeActivity and closes this
                        // screen.
                        finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
