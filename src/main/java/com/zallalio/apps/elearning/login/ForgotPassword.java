/*
 * Screen with one email field. A tap on the submit layout checks that the trimmed email is not
 * empty, then sends it URL-encoded in a GET query through a new Volley queue while a progress
 * dialog shows. Both callbacks dismiss the dialog first. A reply shows its msg string through
 * AppHelper, and an error shows a toast.
 */
package com.zallalio.apps.elearning.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.utils.AppHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send a forgotten password to the given email; shows the reply's "msg".
 */
public class ForgotPassword extends AppCompatActivity implements View.OnClickListener {

    private EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // Kept as a field because onClick reads it on every tap.
        emailField = (EditText) findViewById(R.id.et_forgot_email);
        ((RelativeLayout) findViewById(R.id.lyt_forgot_submit)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the submit layout has this listener, and the id check also keeps any other view
        // from sending a request.
        if (v.getId() == R.id.lyt_forgot_submit) {
            String email = emailField.getText().toString().trim();
            // Input such as "   " trims to empty, so the field shows an error and nothing is sent.
            if (email.equals("")) {
                emailField.setError("Please Enter Email ID");
            } else {
                requestPassword(email);
            }
        }
    }

    private void requestPassword(String email) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        AppHelper.showProgressDialog(this, "Please wait...");

        String url = null;
        try {
            url = AppHelper.getServicesUrl() + "user_management_type=forgotpassword"
                    + "&email=" + URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        JsonObjectRequest forgotRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before parsing, so the dialog closes even when msg is missing.
                        AppHelper.dismissProgressDialog();
                        try {
                            // getString throws when msg is absent, and then nothing is shown.
                            AppHelper.showMessage(ForgotPassword.this, response.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppHelper.dismissProgressDialog();
                        // Any Volley failure, whether network or HTTP, lands here.
                        Toast.makeText(ForgotPassword.this, "Please try again", Toast.LENGTH_LONG).show();
                    }
                });

        requestQueue.add(forgotRequest);
    }
}
