/*
 * Lets a signed-in user change their password. onActivityCreated binds the views from the rootView
 * inflated in onCreateView. Tapping the submit layout checks the three fields in order, and only
 * when all are filled and the two new entries agree does it send a JSON POST. That POST carries
 * the stored username with the old and new passwords. Each request gets its own Volley queue,
 * which both callbacks stop, and a progress dialog stays up for the length of the call. On resume,
 * the Back key returns to SubjectFragment.
 */
package com.zallalio.apps.elearning;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zallalio.apps.elearning.mysubject.SubjectFragment;
import com.zallalio.apps.elearning.utils.AppHelper;
import com.zallalio.apps.elearning.utils.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener {

    private EditText oldPasswordField, newPasswordField, confirmPasswordField;
    private TextView submitText;
    private RelativeLayout submitLayout;
    /**
     * Trimmed copies of the field text, set by submit. changePassword reads the fields again
     * instead of using these.
     */
    private String oldPassword, newPassword, confirmPassword;
    private View rootView;

    public ChangePasswordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_settings, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Casts the host to HomeActivity, so any other host activity throws ClassCastException.
        super.onAttach(activity);

        ((HomeActivity) activity).updateTitle(7);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        oldPasswordField = (EditText) rootView.findViewById(R.id.current_password);
        newPasswordField = (EditText) rootView.findViewById(R.id.change_password);
        confirmPasswordField = (EditText) rootView.findViewById(R.id.retype_password);
        submitText = (TextView) rootView.findViewById(R.id.change_pswd_submit);
        submitLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_pswd_submit);
        // Only this layout is registered with the fragment as its click listener, so it is the
        // only id onClick acts on.
        submitLayout.setOnClickListener(this);

    }

    /**
     * Returns true only when both strings are non-null and exactly equal, case included. For
     * example, "abc" against "ABC" gives false, as does a null on either side. submit always
     * passes trimmed, non-empty strings, so there the null checks never decide the result.
     */
    public boolean passwordsMatch(String newPassword, String confirmPassword) {
        if (confirmPassword == null || newPassword == null
                || !newPassword.equals(confirmPassword)) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_pswd_submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {

        // Hides the soft keyboard using the window token of the view that currently holds focus in
        // the activity.
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(getActivity()
                        .getCurrentFocus().getWindowToken(), 0
        );

        oldPassword = oldPasswordField.getText().toString().trim();
        newPassword = newPasswordField.getText().toString().trim();
        confirmPassword = confirmPasswordField.getText().toString().trim();

        // The checks run in order and stop at the first empty field, so only one error shows per
        // tap. Text is trimmed first, so a field of spaces counts as empty.
        if (oldPassword.equals("")) {
            oldPasswordField.setError("Please Enter Old Password");
        } else if (newPassword.equals("")) {
            newPasswordField.setError("Please Enter New Password");
        } else if (confirmPassword.equals("")) {
            confirmPasswordField.setError("Please Enter Confirm Password");
        } else {
            Boolean isPasswordsMatch = passwordsMatch(newPassword, confirmPassword);
            if (isPasswordsMatch == false) {
                // On a mismatch only the confirmation is cleared and flagged. The old and new
                // passwords stay as typed so the user can retype just the confirmation.
                confirmPasswordField.setText("");
                confirmPasswordField.setError("Password Mismatch!!!");
            } else {
                changePassword();
            }

        }
    }

    private void changePassword() {
        // A new queue is created for each submission. Both callbacks stop it, so it serves only
        // this one request.
        final RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        AppHelper.showProgressDialog(getActivity(), "Please wait...");

        String url = null;
        JSONObject body = new JSONObject();
        String username = AppPreferences.getUsername(getActivity());

        try {
            // The query pair is appended to the base URL with no separator of its own.
            url = AppHelper.getChangePasswordBaseUrl() + "user_management_type=changepassword";
            body.put("username", username);
            // The values are read again from the fields, trimmed the same way as in submit, so
            // they match what passed validation.
            body.put("password", oldPasswordField.getText().toString().trim());
            body.put("newpassword", newPasswordField.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest changePasswordRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null body is shown as a network problem. On every path the queue is
                        // stopped and the dialog dismissed after this branch.
                        if (response == null) {
                            Toast.makeText(getActivity(), "Network Problem please try again",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                String status = response.getString("status");
                                // Both keys must be present. A missing status or msg throws
                                // JSONException, which leaves the fields filled and shows a retry
                                // toast. When both parse, the server's msg is shown and all three
                                // fields are cleared.
                                String msg = response.getString("msg");
                                AppHelper.showMessage(getActivity(), msg);
                                oldPasswordField.setText("");
                                newPasswordField.setText("");
                                confirmPasswordField.setText("");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_LONG).show();
                            }
                        }
                        requestQueue.stop();
                        AppHelper.dismissProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a transport or HTTP error the queue is stopped and the dialog
                        // dismissed before the toast, and the typed fields are kept.
                        requestQueue.stop();
                        AppHelper.dismissProgressDialog();
                        Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_LONG).show();
                    }
                });

        requestQueue.add(changePasswordRequest);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The view needs focus so the key listener can see the Back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Back key returns to the subject list
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key release means one Back press replaces the fragment exactly
                // once, after resetting the shared title.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    HomeActivity.actionBarTitle.setText(getResources().getString(R.string.label_my_subject));
                    Fragment fragment = new SubjectFragment();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
