/*
 * Sign-up screen with four fields. submit reads them trimmed, checks them in order and stops at
 * the first problem, then posts name, email and password as a JSON body through a new Volley queue
 * under a progress dialog. Both callbacks dismiss the dialog. A reply's msg is shown in a toast,
 * and a status of "1" opens Login and closes this screen. An error shows a retry toast.
 */
package com.zallalio.apps.elearning.login;

import android.content.Intent;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign up by email. The reply's "msg" is shown; a "status" of "1" returns to the login screen.
 */
public class Registration extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept as fields because submit reads all four on every tap.
     */
    private EditText usernameField, emailField, passwordField, confirmPasswordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        usernameField = (EditText) findViewById(R.id.et_reg_username);
        emailField = (EditText) findViewById(R.id.et_reg_email);
        passwordField = (EditText) findViewById(R.id.et_reg_password);
        confirmPasswordField = (EditText) findViewById(R.id.et_reg_retype_password);
        ((RelativeLayout) findViewById(R.id.lyt_reg_submit)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lyt_reg_submit) {
            submit();
        }
    }

    private void submit() {
        String username = usernameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        String confirmPassword = confirmPasswordField.getText().toString().trim();

        // Only the first failing check marks its field. For example, with username and email both
        // empty, only the username shows an error.
        if (username.equals("")) {
            usernameField.setError("Please Enter Username");
        } else if (email.equals("")) {
            emailField.setError("Please Enter Email ID");
        } else if (password.equals("")) {
            passwordField.setError("Please Enter Password");
        } else if (!password.equals(confirmPassword)) {
            // The confirmation is cleared so that it has to be typed again.
            confirmPasswordField.setText("");
            confirmPasswordField.setError("Password Mismatch!!!");
        } else {
            register(username, email, password);
        }
    }

    private void register(String username, String email, String password) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        AppHelper.showProgressDialog(this, "Please wait...");

        // The action goes in the URL query, while the user's details go in the JSON body.
        String url = AppHelper.getServicesUrl() + "user_management_type=register";
        JSONObject body = new JSONObject();
        try {
            body.put("name", username);
            body.put("email", email);
            body.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest registerRequest = new JsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppHelper.dismissProgressDialog();
                        try {
                            // msg is shown whatever the status, so the server's rejection text
                            // also reaches the user.
                            Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                            // optString returns "" for a missing status and turns a number into
                            // text, so both "1" and 1 lead to Login.
                            if (response.optString("status").equals("1")) {
                                startActivity(new Intent(Registration.this, Login.class));
                                // Finishing removes this screen, so Back from Login does not
                                // return to the form.
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppHelper.dismissProgressDialog();
                        // The form keeps its contents, so the user can resend without typing
                        // again.
                        Toast.makeText(Registration.this, "Please try again", Toast.LENGTH_LONG).show();
                    }
                });

        requestQueue.add(registerRequest);
    }
}
