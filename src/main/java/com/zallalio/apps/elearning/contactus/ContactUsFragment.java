/*
 * Collects a contact message (name, email, phone, a choice of how the user heard of the app, and
 * free text) and sends it as an encoded GET query. onActivityCreated binds the views, applies the
 * app typeface and fills the spinner, whose first entry is a prompt. Tapping submit validates the
 * fields in a fixed order, builds the URL only when a network is available, and passes it to
 * sendContactRequest. That method shows a progress dialog and, on status "1", thanks the user and
 * swaps in SubjectFragment. On resume, the Back key also returns to SubjectFragment.
 */
package com.zallalio.apps.elearning.contactus;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.zallalio.apps.elearning.mysubject.SubjectFragment;
import com.zallalio.apps.elearning.utils.AppHelper;
import com.zallalio.apps.elearning.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsFragment extends Fragment implements View.OnClickListener {

    private TextView policyText, addressText, submitText;
    private EditText usernameField, emailField, phoneField, messageField;
    private RelativeLayout submitLayout;
    private Spinner hearAboutSpinner;
    /**
     * Trimmed values captured by submit, then read back when the query string is built.
     */
    private String username, email, phone, message, hearAbout;
    /**
     * Set only inside submit's try block. UTF-8 is a charset Java always supports, so the catch
     * there is not expected to run.
     */
    private String requestUrl;
    private View rootView;

    public ContactUsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Casts the host to HomeActivity, so any other host activity throws ClassCastException.
        super.onAttach(activity);

        ((HomeActivity) activity).updateTitle(4);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        usernameField = (EditText) rootView.findViewById(R.id.et_username);
        emailField = (EditText) rootView.findViewById(R.id.et_emailId);
        phoneField = (EditText) rootView.findViewById(R.id.et_phone);
        messageField = (EditText) rootView.findViewById(R.id.et_address);
        submitLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_submit);
        submitLayout.setOnClickListener(this);

        policyText = (TextView) rootView.findViewById(R.id.text_policy);
        addressText = (TextView) rootView.findViewById(R.id.text_address);
        submitText = (TextView) rootView.findViewById(R.id.tv_submit);

        usernameField.setTypeface(AppHelper.getTypeface(getActivity()));
        emailField.setTypeface(AppHelper.getTypeface(getActivity()));
        phoneField.setTypeface(AppHelper.getTypeface(getActivity()));
        messageField.setTypeface(AppHelper.getTypeface(getActivity()));
        policyText.setTypeface(AppHelper.getTypeface(getActivity()));
        addressText.setTypeface(AppHelper.getTypeface(getActivity()));
        submitText.setTypeface(AppHelper.getTypeface(getActivity()));

        List<String> list = new ArrayList<String>();
        // The first entry is a prompt, not an answer. submit rejects any selection whose text
        // equals it, so the two strings must stay identical.
        list.add("How did you hear about us?");
        list.add("Internet search");
        list.add("Recommended by a friend");
        list.add("Positive media review");
        hearAboutSpinner = (Spinner) rootView.findViewById(R.id.et_hear_about_us);

        // Both overrides cast the row view to TextView. This holds for the platform
        // simple_spinner_item and simple_spinner_dropdown_item layouts, whose root is a TextView.
        // A row layout with a different root would throw ClassCastException.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Typeface externalFont = AppHelper.getTypeface(getActivity());
                ((TextView) view).setTypeface(externalFont);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                Typeface externalFont = AppHelper.getTypeface(getActivity());
                ((TextView) view).setTypeface(externalFont);
                return view;
            }
        };

        // Sets the layout for rows in the open drop-down list; the closed spinner keeps
        // simple_spinner_item.
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hearAboutSpinner.setAdapter(dataAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        username = usernameField.getText().toString().trim();
        email = emailField.getText().toString().trim();
        phone = phoneField.getText().toString().trim();
        message = messageField.getText().toString().trim();
        // The adapter is never empty, so the spinner always has a selection, starting at the
        // prompt in position 0.
        hearAbout = hearAboutSpinner.getSelectedItem().toString();

        // matches() needs the whole string to be exactly ten digits. For example, "9876543210"
        // passes, while "+919876543210" and "98765 43210" fail.
        Pattern pattern = Pattern.compile("[0-9]{10}");
        Matcher matcher = pattern.matcher(phone);

        Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher emailMatcher = emailPattern.matcher(email);
        boolean email_validation = emailMatcher.matches();

        boolean validate_mobile = matcher.matches();

        // Every empty field and the unchanged prompt are reported before any format check, and
        // only the first failing rule shows a message per tap.
        if (username.equals("")) {
            usernameField.setError("Please Enter Username");
        } else if (email.equals("")) {
            emailField.setError("Please Enter Email ID");
        } else if (phone.equals("")) {
            phoneField.setError("Please Enter Phone number");
        } else if (hearAbout.equals("How did you hear about us?")) {
            Toast toast = Toast.makeText(getActivity(),
                    "Please select the How did you hear about us?",
                    Toast.LENGTH_SHORT);
            toast.show();
        } else if (message.equals("")) {
            messageField.setError("Please Enter Description");
        } else if (!email_validation && !validate_mobile) {
            Toast toast = Toast.makeText(getActivity(),
                    "Please fill up valid Mobile number or EmailID",
                    Toast.LENGTH_SHORT);
            toast.show();
        } else if (!(phone.equals("")) && !validate_mobile) {
            Toast toast = Toast.makeText(getActivity(),
                    "Please fill up valid Mobile number",
                    Toast.LENGTH_SHORT);
            toast.show();
        } else if (!email_validation && !email.equals("")) {
            Toast toast = Toast.makeText(getActivity(),
                    "Please fill up valid EmailID",
                    Toast.LENGTH_SHORT);
            toast.show();
        } else {
            // With no network available the tap does nothing and no message is shown.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                try {
                    // Each value is URL-encoded as UTF-8, so spaces, & and ? in the text cannot
                    // break the query. For example, "Hi & bye" becomes "Hi+%26+bye".
                    requestUrl = AppHelper.getContactUsBaseUrl()
                            + "user_management_type="
                            + URLEncoder.encode("contactus", "UTF-8")
                            + "&name="
                            + URLEncoder.encode(username, "UTF-8")
                            + "&email=" + URLEncoder.encode(email, "UTF-8")
                            + "&phone=" + URLEncoder.encode(phone, "UTF-8")
                            + "&message=" + URLEncoder.encode(message, "UTF-8")
                            + "&hear_about="
                            + URLEncoder.encode(hearAbout, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                sendContactRequest(requestUrl);
            }
        }
    }

    private void sendContactRequest(String url) {
        // A new queue is created per submission and stopped in both callbacks, so it handles just
        // this request.
        final RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        AppHelper.showProgressDialog(getActivity(), "Please wait...");

        JsonObjectRequest contactRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    // Holds the parsed status, and is used only inside onResponse.
                    private String status;

                    @Override
                    public void onResponse(JSONObject response) {
                        // The queue is stopped first, so it is shut down whatever happens below,
                        // including the early return.
                        requestQueue.stop();
                        // Once the user has left (the fragment is detached) there is no screen to answer on
                        if (!isAdded()) {
                            AppHelper.dismissProgressDialog();
                            return;
                        }
                        if (response == null) {
                            Toast.makeText(getActivity(), "Network Problem please try again",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                status = response.getString("status");
                                // Status "1" counts as success. A status other than "1" or "0"
                                // shows no alert, and only the dialog closes.
                                if ((status.equals("1"))
                                        || (status == "1")) {
                                    AppHelper.showAlert(getActivity(),
                                            "Thank you for contacting us!. We will get back to you soon");
                                    HomeActivity.actionBarTitle.setText(getResources().getString(R.string.label_my_subject));
                                    Fragment fragment = new SubjectFragment();
                                    // commitAllowingStateLoss lets the swap go through even if the
                                    // reply arrives after the activity has saved its state, where
                                    // commit would throw IllegalStateException.
                                    getFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
                                } else if (status.equals("0")) {
                                    AppHelper.showAlert(getActivity(), "Failed to send email. Please try again.");
                                }
                            } catch (JSONException e) {
                                // A reply without a status key is only logged, and the user sees
                                // nothing beyond the dialog closing.
                                e.printStackTrace();
                            }
                        }
                        AppHelper.dismissProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppHelper.dismissProgressDialog();
                        requestQueue.stop();
                        // The toast is shown only while the fragment is still attached, because
                        // getActivity returns null once it is detached.
                        if (isAdded()) {
                            Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        requestQueue.add(contactRequest);
    }

    @Override
    public void onResume() {
        super.onResume();

        getView().setFocusableInTouchMode(true);
        // The view needs focus so the key listener receives the Back key.
        getView().requestFocus();
        // Back key returns to the subject list
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key release means one Back press resets the title and replaces
                // the fragment exactly once.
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
