/*
 * Runs the sign-in screen and offers four ways in: username and password, a one-time code sent to
 * a mobile number, Facebook, and mobile signup confirmed by a code, while email signup is handed
 * off to Registration. Every route ends in a Volley request built here, and each success handler
 * parses the same reply shape: a userdetails array whose final status must be "1", then six lookup
 * arrays that are flattened into comma-joined strings and saved through UserIdPrefs, then the
 * login name, user id and logged-in flag saved through AppPreferences. Only after that does
 * showLandingPageChooser ask where to go and finish this activity. The two OTP dialogs share
 * timerText and resendTimer, so each dialog must point timerText at its own label before the
 * countdown starts. Incoming codes reach whichever OTP field exists through otpReceiver, and only
 * while the activity is resumed.
 */
package com.zallalio.apps.elearning.login;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.zallalio.apps.elearning.DownloadActivity;
import com.zallalio.apps.elearning.HomeActivity;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.utils.AppHelper;
import com.zallalio.apps.elearning.utils.AppPreferences;
import com.zallalio.apps.elearning.utils.NetworkUtils;
import com.zallalio.apps.elearning.utils.SmsReceiver;
import com.zallalio.apps.elearning.utils.UserIdPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks through onClick, which dispatches by view id. initViews and
 * setupFacebookLogin attach this activity as the listener.
 */
public class Login extends AppCompatActivity implements OnClickListener {
    /**
     * Ten-minute countdown shown in timerText. Each startResendTimer call replaces this reference,
     * so cancel only reaches the most recent timer. verifyLoginOtp cancels it, so
     * showLoginOtpDialog must have started one first.
     */
    CountDownTimer resendTimer;
    private TextView signupButton;
    /**
     * Points at the timer label of whichever OTP dialog was built most recently. startResendTimer,
     * enableResendOtp and resendOtp all write to it.
     */
    TextView timerText;
    private EditText usernameField, passwordField;
    private Intent launchIntent;
    private TextView forgotPasswordView;
    /**
     * mobileLoginButton opens the mobile-number dialog. The id of facebookProxyButton is handled
     * in onClick by clicking the SDK facebookButton.
     */
    TextView mobileLoginButton, facebookProxyButton;
    private LoginButton facebookButton;
    /**
     * Read from the launching intent's "LoginIntent" extra in onCreate.
     */
    int loginIntent;
    /**
     * Created in onCreate before setupFacebookLogin registers with it. It receives every activity
     * result so the Facebook SDK can finish its login flow.
     */
    CallbackManager callbackManager;
    /**
     * Hold the arrays from the latest login reply. Each success handler overwrites them and then
     * flattens them into the matching lists below.
     */
    private JSONArray userDetails, countries, subscriptions, sections, standards, subjects, courses;
    /**
     * Kept as fields so the verify handlers can close the code dialog after a successful reply.
     */
    AlertDialog loginOtpDialog, signupOtpDialog;
    /**
     * otpReceiver fills these when a six-digit code arrives. Each stays null until its dialog has
     * been built.
     */
    EditText loginOtpField, signupOtpField;
    /**
     * Set from the Graph response's email field. The login request itself uses an address built
     * from the Facebook id.
     */
    public String facebookEmail;
    ArrayList<HashMap<String, String>> userRows = new ArrayList<HashMap<String, String>>();
    private String userId, userStatus;
    private String userName;
    private int marshmallowSdk = Build.VERSION_CODES.M;
    /**
     * Each entry is one reply row joined with commas, with no escaping, so a name that contains a
     * comma adds extra parts. This class never clears these lists, so a second successful reply in
     * the same activity appends to the earlier rows before they are saved again.
     */
    ArrayList<String> countryList = new ArrayList<String>();
    ArrayList<String> subscriptionList = new ArrayList<String>();
    ArrayList<String> sectionList = new ArrayList<String>();
    ArrayList<String> standardList = new ArrayList<String>();
    ArrayList<String> subjectList = new ArrayList<String>();
    ArrayList<String> courseList = new ArrayList<String>();


    /**
     * A local broadcast receiver that onResume registers and onPause unregisters, so codes are
     * filled in automatically only while this screen is in front. It acts only on the action "otp"
     * and reads the text from the "message" extra.
     */
    private BroadcastReceiver otpReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cleared first, so a message without a valid code leaves otp empty instead of keeping
            // the previous code.
            otp = "";
            if (intent.getAction().equalsIgnoreCase("otp")){
                String otpMessage = intent.getStringExtra("message");

                // Only the first run of digits is taken. "Code 123456, valid 10 min" yields
                // "123456". "Code 12 3456" yields "12", which the length check then rejects.
                String receivedOtp = extractDigits(otpMessage);
                // Only a six-digit run is accepted, the same length the OTP dialogs require before
                // they submit.
                if (receivedOtp.length()== 6) {
                    otp = receivedOtp;
                    // Both fields are filled if both dialogs have been built in this activity. The
                    // user still has to press the dialog's button to submit the code.
                    if (loginOtpField != null) {
                        loginOtpField.setText(otp);
                    }

                    if (signupOtpField != null) {
                        signupOtpField.setText(otp);
                    }
                }
            }
        }
    };

    // set landing page after login
    int landingPage = 0;
    /**
     * The level sent with mobile signup. onCheckedChanged overwrites it with the label of the
     * chosen radio button. Because it is static, a chosen value stays in place for later instances
     * of this activity in the same process.
     */
    static String level = "primary";
    /**
     * The last six-digit code accepted by otpReceiver. It is empty when the latest broadcast held
     * no valid code.
     */
    private static String otp = "";


    /**
     * Second step of mobile login. It sends the typed code with type=login and the number. On a
     * reply that passes the status check, it stores the session data, closes the login code dialog
     * and opens the landing page chooser.
     */
    private void verifyLoginOtp(final String mobile, String enteredOtp){
        // Both the success handler and the error handler below close this progress dialog.
        AppHelper.showValidatingOtpDialog(this, "Please wait...");
        String url = null;
        try{
            // Every JVM supports UTF-8, so the catch is not expected to run. The mobile value is
            // the one the mobile dialog accepted and passed through showLoginOtpDialog.
            url = AppHelper.getSmsLoginUrl()+"type=login&mobile="+mobile+"&otp="+URLEncoder.encode(enteredOtp,"UTF-8");
        }catch(Exception e){
            e.printStackTrace();
        }
        // A POST with a null body, so every parameter travels in the query string. Volley parses
        // the reply into a JSONObject before onResponse runs on the main thread.
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Any reply stops the countdown and turns timerText into the resend link
                        // straight away, including a wrong-code reply, so the user can ask for a
                        // new code at once.
                        resendTimer.cancel();
                        enableResendOtp(mobile);
                        // There are three outcomes: no object, a rejected code, or a parsed login.
                        // The rejection is found by a substring match on the serialized reply, so
                        // it depends on the code and msg keys serializing in exactly this order
                        // and spacing.
                        if(response==null){
                            Toast.makeText(getApplicationContext(),"Something went wrong!!! please try again...",Toast.LENGTH_LONG).show();
                        }else if (response.toString().contains("{\"code\":10,\"msg\":\"Invalid OTP Entered\"}")){

                            Toast.makeText(getApplicationContext(), "Invalid OTP Entered ... Please try again..!", Toast.LENGTH_LONG).show();
                        }else{
                            try{
                                // userdetails is required. If it is missing, getJSONArray throws,
                                // the catch below only logs it, and the code dialog stays open
                                // with the progress dialog closed.
                                userDetails = response.getJSONArray("userdetails");
                                int userCount = userDetails.length();
                                // The loop visits every row, so userStatus ends as the status of
                                // the last row. id and username are copied from rows whose status
                                // equals "1". For example, rows with status "1" then "2" leave
                                // userStatus as "2", and the lookup step is skipped even though
                                // the first row matched.
                                for(int i=0;i<userCount;i++)
                                {
                                    JSONObject userJson = userDetails.getJSONObject(i);
                                    userStatus = userJson.getString("status");
                                    if(userStatus=="0"||userStatus.equals("1"))
                                    {
                                        userId = userJson.getString("id");
                                        userName = userJson.getString("username");

                                    }
                                }
                                // Only a final status of "1" counts as a sign-in. All six lookup
                                // arrays must then be present, because a missing one throws before
                                // any preference is written and leaves the user logged out.
                                if(userStatus.equals("1")){
                                    // Each country row becomes "country_id,country_name". For
                                    // example, id 3 with name "Alpha" gives "3,Alpha".
                                    countries = response.getJSONArray("country");

                                    int count = countries.length();
                                    for(int i=0;i<count;i++){
                                        JSONObject json = countries.getJSONObject(i);
                                        // Add every row response to list
                                        countryList.add(json.getString("country_id")+","+json.getString("country_name") );
                                    }
                                    // The list is saved once all rows are added. Its contents also
                                    // include any rows left over from earlier replies in this
                                    // activity.
                                    UserIdPrefs.saveCountryList(Login.this, countryList);

                                    // Unlike the other lists, each subscription entry has three
                                    // parts: subscription_id, subscription_name and country_id, in
                                    // that order.
                                    subscriptions = response.getJSONArray("subscription");

                                    int subCount = subscriptions.length();
                                    for(int i=0;i<subCount;i++){
                                        JSONObject json = subscriptions.getJSONObject(i);
                                        // Add every row response to list
                                        subscriptionList.add(json.getString("subscription_id")+","+
                                                json.getString("subscription_name")+","+json.getString("country_id") );
                                    }

                                    UserIdPrefs.saveSubscriptionList(Login.this, subscriptionList);

                                    // Section, standard and subject rows follow the two-part
                                    // "id,name" pattern, using their own id and name keys.
                                    sections = response.getJSONArray("section");

                                    int sectionCount = sections.length();
                                    for(int i=0;i<sectionCount;i++){
                                        JSONObject json = sections.getJSONObject(i);
                                        // Add every row response to list
                                        sectionList.add(json.getString("section_id")+","+
                                                json.getString("section_name"));
                                    }

                                    UserIdPrefs.saveSectionList(Login.this, sectionList);

                                    standards = response.getJSONArray("standard");

                                    int standardCount = standards.length();
                                    for(int i=0;i<standardCount;i++){
                                        JSONObject json = standards.getJSONObject(i);
                                        // Add every row response to list
                                        standardList.add(json.getString("standard_id")+","+
                                                json.getString("standard_name"));
                                    }

                                    UserIdPrefs.saveStandardList(Login.this, standardList);

                                    subjects = response.getJSONArray("subject");

                                    int subjectCount = subjects.length();
                                    for(int i=0;i<subjectCount;i++){
                                        JSONObject json = subjects.getJSONObject(i);
                                        // Add every row response to list
                                        subjectList.add(json.getString("subject_id")+","+
                                                json.getString("subject_name"));
                                    }

                                    UserIdPrefs.saveSubjectList(Login.this, subjectList);

                                    // The course list is built from the course array, but each row
                                    // reads its subject_id and subject_name keys.
                                    courses = response.getJSONArray("course");

                                    int courseCount = courses.length();
                                    for(int i=0;i<courseCount;i++){
                                        JSONObject json = courses.getJSONObject(i);
                                        // Add every row response to list
                                        courseList.add(json.getString("subject_id")+","+
                                                json.getString("subject_name"));
                                    }

                                    // The last lookup list is saved here. Only after it succeeds
                                    // are the login preferences below written.
                                    UserIdPrefs.saveCourseList(Login.this, courseList);


                                    // The stored name is the trimmed username from the last row
                                    // whose status was "1". The logged-in flag is set only once
                                    // every list has been saved.
                                    AppPreferences.setLoginUserName(getApplicationContext(), userName.trim());
                                    AppPreferences.setLoginStatus(getApplicationContext(), true);
                                    AppPreferences.setUserId(getApplicationContext(), userId);

                                    // The login code dialog is closed only on success. After a
                                    // rejected code it stays open for another try.
                                    if(loginOtpDialog.isShowing()||loginOtpDialog!=null){
                                        loginOtpDialog.dismiss();
                                    }
                                    // Navigation waits for the user's choice in the chooser. Its
                                    // OK button finishes this activity.
                                    showLandingPageChooser();
                                }else{
                                    Toast.makeText(getApplicationContext(),
                                            "Invalid username and password",
                                            Toast.LENGTH_SHORT).show();
                                }

                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // This runs after every reply, including parse failures, so the progress
                        // dialog is closed whatever the outcome.
                        AppHelper.dismissLoadingDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppHelper.dismissLoadingDialog();
                // Network failures and timeouts end up here. This handler alone shows the Volley
                // error text to the user.
                AppHelper.showMessageDialog(Login.this, "Please try again : "+error.toString());
            }
        });
        // Adding request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        // Each call creates a new Volley queue for this single request. DefaultRetryPolicy(15000,
        // 0, 1f) sets a 15-second timeout, no retries and no backoff growth.
        Volley.newRequestQueue(Login.this).add(request);
    }

    /**
     * Asks the server to text a signup code for the name, number and level. Only a reply whose msg
     * is "OTP sent", in any case, opens the signup code dialog. Other messages appear in a toast.
     * The level parameter hides the static field of the same name.
     */
    private void requestSignupOtp(final String name, final String mobile, String level){

        AppHelper.showSendingOtpDialog(this, "Please wait...");
        String url = null;
        try{
            // All three values are URL-encoded, so a name such as "Ann Lee" is sent as "Ann+Lee".
            url = AppHelper.getSmsLoginUrl()+"type=signup&mobile="+ URLEncoder.encode(mobile,"UTF-8")+"&username="+
                    URLEncoder.encode(name,"UTF-8")+"&level="+URLEncoder.encode(level,"UTF-8");
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // With a null reply, only the toast and the progress dialog dismissal
                        // below run.
                        if(response==null){
                            Toast.makeText(getApplicationContext(),"Network Problem please try again",Toast.LENGTH_LONG).show();
                        }else{
                            try{
                                JSONObject jsonObject= new JSONObject(response.toString());
                                // msg is required. A reply without it throws JSONException, which
                                // is only logged, so no dialog opens and only the progress dialog
                                // closes.
                                String message = jsonObject.getString("msg");

                                // The comparison ignores case, so "otp sent" also counts as
                                // success.
                                if(message.equalsIgnoreCase("OTP sent")){
                                    Toast.makeText(getApplicationContext(),"OTP sent successfully to your mobile number",Toast.LENGTH_LONG).show();
                                    // call signup otp dialog
                                    showSignupOtpDialog(name, mobile, level);
                                }else{
                                    // The server's own msg text is appended so the user sees why
                                    // the request failed.
                                    Toast.makeText(getApplicationContext(),"please try again..."+message,Toast.LENGTH_LONG).show();
                                }

                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Closes the sending dialog after the signup code dialog may already be
                        // showing, so the code dialog remains on screen.
                        AppHelper.dismissLoadingDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppHelper.dismissLoadingDialog();
                // The Volley error is appended to the message shown to the user.
                AppHelper.showMessageDialog(Login.this, "Please try again"+error);
            }
        });
        // Adding request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        Volley.newRequestQueue(Login.this).add(request);
    }

    /**
     * Starts a ten-minute countdown (600000 ms, one tick every 1000 ms) that rewrites timerText
     * each second. When it runs out, it calls enableResendOtp for the same number. timerText must
     * already point at the current dialog's label.
     */
    private void startResendTimer(final String mobile){
        resendTimer = new CountDownTimer(600000, 1000) {

            public void onTick(long millisUntilFinished) {
                // For example, 545000 ms left is 545 seconds, so seconds = 545 % 60 = 5 and
                // minutes = 9, shown as "09 : 05".
                int seconds = (int) (millisUntilFinished / 1000) % 60 ;
                int minutes = (int) ((millisUntilFinished / (1000*60)) % 60);
                String format = String.format(Locale.getDefault(), "%02d : %02d", minutes, seconds);
                timerText.setText("You can Resend OTP in "+ format);
                // The label is disabled on every tick, so it cannot act as a resend link while
                // counting down.
                timerText.setEnabled(false);
            }

            public void onFinish() {
                // When the timer runs out by itself, the label becomes the resend link for this
                // number.
                enableResendOtp(mobile);
            }
        }.start();
    }
    /**
     * Builds the signup code dialog, points timerText at its label and starts the countdown before
     * showing it. The button submits only a six-character code, and only when a network is
     * available. Otherwise this method shows no message.
     */
    private void showSignupOtpDialog(final String name, final String mobile, String level ){
        // Stored in signupOtpDialog so verifySignupOtp can close it after a successful reply.
        signupOtpDialog =new AlertDialog.Builder(Login.this).create();
        LayoutInflater inflater = getLayoutInflater();
        View promptsView = inflater.inflate(R.layout.custom_dialog_enter_signup_otp, null);
        // Touching outside does not close the dialog. The back key is not blocked here.
        signupOtpDialog.setCanceledOnTouchOutside(false);
        signupOtpField = (EditText)promptsView.findViewById(R.id.et_signup_otp);
        Button signupOtpButton = (Button)promptsView.findViewById(R.id.btn_signup_otp);
        timerText = (TextView) promptsView.findViewById(R.id.tv_timer_10_min);
        // This must follow the timerText assignment above, because the first tick writes to
        // timerText.
        startResendTimer(mobile);

        signupOtpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check counts characters, not digits. Whatever the layout's input type allows
                // passes if it is six long.
                if(signupOtpField.getText().toString().length() == 6){
                    if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
                        // The argument order differs from verifyLoginOtp: the code comes first,
                        // then the number, then the name.
                        verifySignupOtp(signupOtpField.getText().toString(), mobile, name);
                    }
                }else{
                    Toast.makeText(Login.this, "Please enter 6 digits OTP", Toast.LENGTH_LONG).show();
                }
            }
        });

        signupOtpDialog.setView(promptsView);
        signupOtpDialog.show();
    }

    /**
     * Turns the timer label into a blue, clickable "Resend OTP" link for this number. It is called
     * when a countdown ends and after every reply in verifyLoginOtp.
     */
    private void enableResendOtp(final String mobile){

        timerText.setTextColor(Color.BLUE);
        timerText.setText("Resend OTP");
        timerText.setEnabled(true);
        // Each call replaces any earlier listener, so the link always resends to the number passed
        // most recently.
        timerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network, the click does nothing, and the label stays as the resend link.
                if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
                    // hit volley request to resend
                    resendOtp(mobile);

                }
            }
        });

    }
    /**
     * Checks a signup code with a GET to the same SMS endpoint. Unlike verifyLoginOtp, it leaves
     * the countdown running and URL-encodes the number. A reply that passes the status check is
     * stored in the same way as every other login, then the signup dialog closes and the chooser
     * opens.
     */
    private void verifySignupOtp(final String enteredOtp, String mobile, final String name){

        AppHelper.showValidatingOtpDialog(this, "Please wait...");
        String url = null;
        try{
            // The name parameter is not sent here. The server identifies the signup by number and
            // code.
            url = AppHelper.getSmsLoginUrl()+"type=signup&mobile="+ URLEncoder.encode(mobile,"UTF-8")+"&otp="+URLEncoder.encode(enteredOtp,"UTF-8");
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
        // A GET with a null body. All parameters are in the query string, as in the other
        // requests.
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if(response==null){
                            Toast.makeText(getApplicationContext(),"Something went wrong!!! please try again",Toast.LENGTH_LONG).show();
                        }else if (response.toString().contains("{\"code\":10,\"msg\":\"Invalid OTP Entered\"}")){

                            Toast.makeText(getApplicationContext(), "Invalid OTP Entered ... Please try again..!", Toast.LENGTH_LONG).show();
                        } else{
                            try{
                                // The parsing matches verifyLoginOtp: the status of the last row
                                // decides, and id and username come from rows with status "1".
                                userDetails = response.getJSONArray("userdetails");
                                int userCount = userDetails.length();
                                for(int i=0;i<userCount;i++)
                                {
                                    JSONObject userJson = userDetails.getJSONObject(i);
                                    userStatus = userJson.getString("status");
                                    if(userStatus=="0"||userStatus.equals("1"))
                                    {
                                        userId = userJson.getString("id");
                                        userName = userJson.getString("username");

                                    }
                                }
                                // The same six arrays are flattened and saved, in the same order,
                                // as in the other login handlers.
                                if(userStatus.equals("1")){

                                    countries = response.getJSONArray("country");

                                    int count = countries.length();
                                    for(int i=0;i<count;i++){
                                        JSONObject json = countries.getJSONObject(i);
                                        // Add every row response to list
                                        countryList.add(json.getString("country_id")+","+json.getString("country_name") );
                                    }
                                    UserIdPrefs.saveCountryList(Login.this, countryList);

                                    subscriptions = response.getJSONArray("subscription");

                                    int subCount = subscriptions.length();
                                    for(int i=0;i<subCount;i++){
                                        JSONObject json = subscriptions.getJSONObject(i);
                                        // Add every row response to list
                                        subscriptionList.add(json.getString("subscription_id")+","+
                                                json.getString("subscription_name")+","+json.getString("country_id") );
                                    }

                                    UserIdPrefs.saveSubscriptionList(Login.this, subscriptionList);

                                    sections = response.getJSONArray("section");

                                    int sectionCount = sections.length();
                                    for(int i=0;i<sectionCount;i++){
                                        JSONObject json = sections.getJSONObject(i);
                                        // Add every row response to list
                                        sectionList.add(json.getString("section_id")+","+
                                                json.getString("section_name"));
                                    }

                                    UserIdPrefs.saveSectionList(Login.this, sectionList);

                                    standards = response.getJSONArray("standard");

                                    int standardCount = standards.length();
                                    for(int i=0;i<standardCount;i++){
                                        JSONObject json = standards.getJSONObject(i);
                                        // Add every row response to list
                                        standardList.add(json.getString("standard_id")+","+
                                                json.getString("standard_name"));
                                    }

                                    UserIdPrefs.saveStandardList(Login.this, standardList);

                                    subjects = response.getJSONArray("subject");

                                    int subjectCount = subjects.length();
                                    for(int i=0;i<subjectCount;i++){
                                        JSONObject json = subjects.getJSONObject(i);
                                        // Add every row response to list
                                        subjectList.add(json.getString("subject_id")+","+
                                                json.getString("subject_name"));
                                    }

                                    UserIdPrefs.saveSubjectList(Login.this, subjectList);

                                    courses = response.getJSONArray("course");

                                    int courseCount = courses.length();
                                    for(int i=0;i<courseCount;i++){
                                        JSONObject json = courses.getJSONObject(i);
                                        // Add every row response to list
                                        courseList.add(json.getString("subject_id")+","+
                                                json.getString("subject_name"));
                                    }

                                    UserIdPrefs.saveCourseList(Login.this, courseList);

                                    // The stored name is the trimmed username from the reply, as
                                    // in the OTP login.
                                    AppPreferences.setLoginUserName(getApplicationContext(), userName.trim());
                                    AppPreferences.setLoginStatus(getApplicationContext(), true);
                                    AppPreferences.setUserId(getApplicationContext(), userId);

                                    // The signup code dialog closes only after everything has been
                                    // stored.
                                    if(signupOtpDialog.isShowing()||signupOtpDialog!=null){
                                        signupOtpDialog.dismiss();
                                    }
                                    showLandingPageChooser();
                                }else{
                                    Toast.makeText(getApplicationContext(),
                                            "Invalid username and password",
                                            Toast.LENGTH_SHORT).show();
                                }

                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // This runs for every reply, so the validating dialog never outlives a
                        // response.
                        AppHelper.dismissLoadingDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppHelper.dismissLoadingDialog();
                // Unlike verifyLoginOtp, the error text is not shown to the user.
                AppHelper.showMessageDialog(Login.this, "Please try again");
            }
        });
        // Adding request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        Volley.newRequestQueue(Login.this).add(request);
    }
    /**
     * Requests a new code for the number with type=resend. The label shows a black, disabled
     * "Sending OTP..." until the reply. On "OTP sent", a fresh countdown starts. On any other
     * reply or error, the label keeps that text and stays disabled, and no resend link returns in
     * this dialog.
     */
    private void resendOtp(String mobile){
        timerText.setTextColor(Color.BLACK);
        timerText.setText("Sending OTP...");
        // Disabling the label stops repeat taps from sending a second resend while this one is in
        // flight.
        timerText.setEnabled(false);
        String url = null;
        try{
            // Only the number is sent. The server knows which code to resend from it.
            url = AppHelper.getSmsLoginUrl()+"type=resend&mobile="+ URLEncoder.encode(mobile,"UTF-8");
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if(response==null){
                            Toast.makeText(getApplicationContext(),"Network Problem please try again",Toast.LENGTH_LONG).show();
                        }else{
                            try{
                                JSONObject jsonObject= new JSONObject(response.toString());
                                String message = jsonObject.getString("msg");

                                // This is the same case-insensitive success text that the first
                                // code request checks.
                                if(message.equalsIgnoreCase("OTP sent")){
                                    Toast.makeText(getApplicationContext(),"OTP resent successfully to your mobile number",Toast.LENGTH_LONG).show();
                                    // start resend timer
                                    startResendTimer(mobile);
                                }else{
                                    // The label stays at "Sending OTP..." here, because only a
                                    // successful reply restarts the timer.
                                    Toast.makeText(getApplicationContext(),"please try again..."+message,Toast.LENGTH_LONG).show();
                                }

                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        AppHelper.dismissLoadingDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppHelper.dismissLoadingDialog();
                AppHelper.showMessageDialog(Login.this, "Please try again");
            }
        });
        // Adding request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        Volley.newRequestQueue(Login.this).add(request);
    }

    /**
     * Sends the Facebook-derived email and names to the Facebook login endpoint. On a status "1"
     * reply, it stores the same lookup lists and session flags as the password and OTP logins,
     * then shows the landing page chooser.
     */
    private void loginWithFacebookAccount(String email, String firstname, String lastname) {
        AppHelper.showLoadingDialog(this, "Please wait...");

        String url = null;
        try{
            // All three values are URL-encoded. A name missing from the Graph response arrives
            // here as an empty string and is sent as an empty parameter.
            url = AppHelper.getLoginFbUrl()+"email="+ URLEncoder.encode(email,"UTF-8")+"&firstname="+
                    URLEncoder.encode(firstname,"UTF-8")+"&lastname="+URLEncoder.encode(lastname,"UTF-8");
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
        // This request uses a separate Facebook login URL from AppHelper, not the SMS endpoint.
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if(response==null){
                            Toast.makeText(getApplicationContext(),"Something went wrong!!! please try again...",Toast.LENGTH_LONG).show();
                        }else{
                            try{
                                // The same reply shape as the other logins: userdetails first, and
                                // the status of its last row decides.
                                userDetails = response.getJSONArray("userdetails");
                                int userCount = userDetails.length();
                                for(int i=0;i<userCount;i++)
                                {
                                    JSONObject userJson = userDetails.getJSONObject(i);
                                    userStatus = userJson.getString("status");
                                    if(userStatus=="0"||userStatus.equals("1"))
                                    {
                                        userId = userJson.getString("id");
                                        userName = userJson.getString("username");

                                    }
                                }
                                // Any status other than "1" shows the generic credentials toast,
                                // even though no password was typed on this path.
                                if(userStatus.equals("1")){

                                    countries = response.getJSONArray("country");

                                    int count = countries.length();
                                    for(int i=0;i<count;i++){
                                        JSONObject json = countries.getJSONObject(i);
                                        // Add every row response to list
                                        countryList.add(json.getString("country_id")+","+json.getString("country_name") );
                                    }
                                    UserIdPrefs.saveCountryList(Login.this, countryList);

                                    subscriptions = response.getJSONArray("subscription");

                                    int subCount = subscriptions.length();
                                    for(int i=0;i<subCount;i++){
                                        JSONObject json = subscriptions.getJSONObject(i);
                                        // Add every row response to list
                                        subscriptionList.add(json.getString("subscription_id")+","+
                                                json.getString("subscription_name")+","+json.getString("country_id") );
                                    }

                                    UserIdPrefs.saveSubscriptionList(Login.this, subscriptionList);

                                    sections = response.getJSONArray("section");

                                    int sectionCount = sections.length();
                                    for(int i=0;i<sectionCount;i++){
                                        JSONObject json = sections.getJSONObject(i);
                                        // Add every row response to list
                                        sectionList.add(json.getString("section_id")+","+
                                                json.getString("section_name"));
                                    }

                                    UserIdPrefs.saveSectionList(Login.this, sectionList);

                                    standards = response.getJSONArray("standard");

                                    int standardCount = standards.length();
                                    for(int i=0;i<standardCount;i++){
                                        JSONObject json = standards.getJSONObject(i);
                                        // Add every row response to list
                                        standardList.add(json.getString("standard_id")+","+
                                                json.getString("standard_name"));
                                    }

                                    UserIdPrefs.saveStandardList(Login.this, standardList);

                                    subjects = response.getJSONArray("subject");

                                    int subjectCount = subjects.length();
                                    for(int i=0;i<subjectCount;i++){
                                        JSONObject json = subjects.getJSONObject(i);
                                        // Add every row response to list
                                        subjectList.add(json.getString("subject_id")+","+
                                                json.getString("subject_name"));
                                    }

                                    UserIdPrefs.saveSubjectList(Login.this, subjectList);

                                    courses = response.getJSONArray("course");

                                    int courseCount = courses.length();
                                    for(int i=0;i<courseCount;i++){
                                        JSONObject json = courses.getJSONObject(i);
                                        // Add every row response to list
                                        courseList.add(json.getString("subject_id")+","+
                                                json.getString("subject_name"));
                                    }

                                    UserIdPrefs.saveCourseList(Login.this, courseList);


                                    // The stored name is the server's username, not the name from
                                    // the Graph response.
                                    AppPreferences.setLoginUserName(getApplicationContext(), userName.trim());
                                    AppPreferences.setLoginStatus(getApplicationContext(), true);
                                    AppPreferences.setUserId(getApplicationContext(), userId);

                                    // The Facebook flow opens no code dialog, so there is nothing
                                    // to close before the chooser.
                                    showLandingPageChooser();
                                }else{
                                    Toast.makeText(getApplicationContext(),
                                            "Invalid username and password",
                                            Toast.LENGTH_SHORT).show();
                                }


                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        AppHelper.dismissLoadingDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppHelper.dismissLoadingDialog();
                AppHelper.showMessageDialog(Login.this, "Please try again");
            }
        });
        // Adding request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        Volley.newRequestQueue(Login.this).add(request);
    }

    /**
     * First step of mobile login. It asks the server to text a login code and, when msg is "OTP
     * sent" in any case, opens the code entry dialog for the same number.
     */
    private void requestLoginOtp(final String mobile){

        AppHelper.showSendingOtpDialog(this, "Please wait...");
        String url = null;
        try{
            // The number is URL-encoded here. The later verify call for the same number appends it
            // unencoded.
            url = AppHelper.getSmsLoginUrl()+"type=login&mobile="+ URLEncoder.encode(mobile,"UTF-8");
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if(response==null){
                            Toast.makeText(getApplicationContext(),"Something went wrong!!! please try again...",Toast.LENGTH_LONG).show();
                        }else{
                            try{
                                JSONObject jsonObject= new JSONObject(response.toString());
                                String message = jsonObject.getString("msg");

                                // Any other msg leaves the user on the login screen, with the
                                // server text shown in a toast.
                                if(message.equalsIgnoreCase("OTP sent")){
                                    Toast.makeText(getApplicationContext(),"OTP sent successfully to your mobile number",Toast.LENGTH_LONG).show();
                                    // The number is captured by the dialog's button listener and
                                    // by the resend countdown.
                                    showLoginOtpDialog(mobile);
                                }else{
                                    Toast.makeText(getApplicationContext(),"please try again..."+message,Toast.LENGTH_LONG).show();
                                }

                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        AppHelper.dismissLoadingDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppHelper.dismissLoadingDialog();
                AppHelper.showMessageDialog(Login.this, "Please try again");
            }
        });
        // Adding request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        Volley.newRequestQueue(Login.this).add(request);
    }

    /**
     * Builds the login code dialog, points the shared timerText at its label and starts the resend
     * countdown before showing it.
     */
    private void showLoginOtpDialog(final String mobile ){
        // Stored in loginOtpDialog so verifyLoginOtp can close it after a successful reply.
        loginOtpDialog =new AlertDialog.Builder(Login.this).create();
        LayoutInflater inflater = getLayoutInflater();
        View promptsView = inflater.inflate(R.layout.custom_dialog_enter_otp, null);
        loginOtpDialog.setCanceledOnTouchOutside(false);
        // Kept in a field so otpReceiver can fill in a code that arrives by SMS.
        loginOtpField = (EditText)promptsView.findViewById(R.id.et_login_otp);
        Button loginOtpButton = (Button)promptsView.findViewById(R.id.btn_login_otp);
        timerText = (TextView)promptsView.findViewById(R.id.tv_timer_10_min);
        // This must come after timerText is assigned, because each tick writes to that label.
        startResendTimer(mobile);

        loginOtpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only six-character input is sent. Any other length gets a toast and no request.
                if(loginOtpField.getText().toString().length() == 6){
                    if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
                        // The number comes first, then the typed code. verifySignupOtp takes them
                        // in the other order.
                        verifyLoginOtp(mobile, loginOtpField.getText().toString());
                    }
                }else{
                    Toast.makeText(Login.this, "Please enter 6 digits OTP", Toast.LENGTH_LONG).show();
                }
            }
        });

        loginOtpDialog.setView(promptsView);
        loginOtpDialog.show();
    }

    /**
     * Returns the first run of consecutive digits in the message. For example, "abc 4821 x 99"
     * gives "4821", because the scan stops at the space after the 1.
     */
    private String extractDigits(String message){

        String result = "";
        // Null or empty input returns an empty string, which the caller's six-digit check then
        // rejects.
        if (message == null || message.isEmpty()){
            return result;
        }

        char[] chars = message.toCharArray();
        StringBuilder sb = new StringBuilder();
        // found marks that a run has begun. Leading non-digits are skipped, and the first
        // non-digit after the run ends the scan.
        boolean found = false;
        for (char c : chars){
            if (Character.isDigit(c)){
                sb.append(c);
                found = true;
            } else if (found){
                // If we already found a digit before and this char is not a digit,
                // stop looping through the rest of the string
                break;
            }
        }
        // A message with no digits leaves the builder empty, so the result is an empty string.
        result = sb.toString();
        return result;
    }
    /**
     * Looks up the mobile and Facebook buttons and registers the Facebook callback. On success, a
     * Graph "me" request fetches the id, names and email, and its callback calls
     * loginWithFacebookAccount. It must run after setContentView and after callbackManager exists,
     * which is the order onCreate uses.
     */
    private void setupFacebookLogin(){
        mobileLoginButton = (TextView) findViewById(R.id.btn_login_mobile);
        facebookProxyButton = (TextView) findViewById(R.id.fb);
        facebookButton = (LoginButton) findViewById(R.id.btn_login_facebook);
        mobileLoginButton.setOnClickListener(this);

        final List<String> permissionNeeds = Arrays.asList("user_photos", "email", "user_birthday", "public_profile", "AccessToken");

        // The callback is tied to callbackManager, which receives results through
        // onActivityResult. Without that forwarding, onSuccess would never run.
        facebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loginResult.getAccessToken().getToken();

                // The Graph call is asynchronous. onCompleted runs later, and any exception while
                // reading the profile is only logged, leaving the user on this screen.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject jsonObject,
                                    GraphResponse response) {
                                // Getting the response
                                try {
                                    String id = jsonObject.optString("id");
                                    String name = jsonObject.optString("name");
                                    String firstName = jsonObject.optString("first_name");
                                    String lastName = jsonObject.optString("last_name");
                                    facebookEmail = jsonObject.optString("email");
                                    // log in with an email built from the Facebook id
                                    String facebookIdEmail = id + "@facebook.com";
                                    // hit login service
                                    loginWithFacebookAccount(facebookIdEmail, firstName, lastName);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                // Only these fields are requested. optString above returns an empty string for any
                // field the response omits.
                Bundle parameters = new Bundle();
                parameters.putString("fields",
                        "id, first_name, last_name, email, name");
                request.setParameters(parameters);
                // Runs the request off the main thread. The callback above carries the result
                // back.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                // Cancelling the Facebook dialog does nothing. Only an SDK error shows this toast.
                Toast.makeText(Login.this,"Something went wrong .. Please try Again..!",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Binds the username and password fields and the signup, forgot-password and login buttons to
     * this activity's onClick, then applies the app's regular and bold typefaces. It must run
     * after setContentView, because it looks up views in activity_login.
     */
    private void initViews() {

        usernameField = (EditText) findViewById(R.id.et_username);
        passwordField = (EditText) findViewById(R.id.et_password);
        signupButton = (TextView)findViewById(R.id.btn_signup);
        forgotPasswordView = (TextView) findViewById(R.id.tv_forgot_pass);
        // The typeface comes from AppHelper with this activity as context.
        forgotPasswordView.setTypeface(AppHelper.getRegularTypeface(this));

        findViewById(R.id.btn_login).setOnClickListener(this);
        usernameField.setOnClickListener(this);
        usernameField.setOnClickListener(this);
        signupButton.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);

        // These locals look up the same views as the fields above and are used only to set
        // typefaces.
        EditText usernameField = (EditText)findViewById(R.id.et_username);
        usernameField.setTypeface(AppHelper.getRegularTypeface(this));

        EditText passwordField = (EditText)findViewById(R.id.et_password);
        passwordField.setTypeface(AppHelper.getRegularTypeface(this));

        TextView btn_signup = (TextView) findViewById(R.id.btn_signup);
        btn_signup.setTypeface(AppHelper.getBoldTypeface(this));

        TextView tv_login = (TextView) findViewById(R.id.tv_login);
        tv_login.setTypeface(AppHelper.getBoldTypeface(this));

        TextView tv_wallpost_msg = (TextView) findViewById(R.id.tv_wallpost_msg);
        tv_wallpost_msg.setTypeface(AppHelper.getRegularTypeface(this));
    }

    /**
     * Offers mobile or email signup. Mobile closes this dialog and opens the mobile signup form.
     * Email starts Registration and finishes this activity.
     */
    private void showSignupChoiceDialog() {
        final AlertDialog dialog =new AlertDialog.Builder(Login.this).create();
        LayoutInflater inflater = getLayoutInflater();
        View promptsView = inflater.inflate(R.layout.custom_dialog_signup, null);
        dialog.setCanceledOnTouchOutside(false);
        TextView signupToMobile = (TextView) promptsView.findViewById(R.id.btn_signup_to_mobile);
        TextView signupToEmail = (TextView) promptsView.findViewById(R.id.btn_signup_to_email);

        signupToMobile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The choice dialog is closed before the next form opens, so only one signup
                // dialog shows at a time.
                showSignupMobileDialog();
            }
        });

        signupToEmail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Email signup leaves this screen for good, because the next line finishes the
                // activity.
                Intent i = new Intent(getApplicationContext(), Registration.class);
                startActivity(i);
                finish();
            }
        });

        dialog.setView(promptsView);
        dialog.show();
    }

    /**
     * Collects a name, a ten-character number starting with "0" and a level, then calls
     * requestSignupOtp. The radio group writes the chosen label into the static level, so signup
     * sends "primary" unless the user picks a button.
     */
    private void showSignupMobileDialog() {
        final AlertDialog dialog =new AlertDialog.Builder(Login.this).create();
        LayoutInflater inflater = getLayoutInflater();
        View promptsView = inflater.inflate(R.layout.custom_dialog_signup_mobile, null);
        dialog.setCanceledOnTouchOutside(false);

        // Final so the button listener below can read them when it is clicked.
        final EditText inputName = (EditText) promptsView.findViewById(R.id.et_signup_user_name);
        final EditText inputMobile = (EditText) promptsView.findViewById(R.id.et_signup_mob_no);
        Button signupToMobile = (Button) promptsView.findViewById(R.id.btn_signup_mobile);

        RadioGroup radioLevel= (RadioGroup) promptsView.findViewById(R.id.radio_level);
        radioLevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                // The label text itself becomes the level sent to the server, so changing a radio
                // button's text in the layout changes the request.
                level = radioButton.getText().toString();
            }
        });
        signupToMobile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = inputName.getText().toString();
                String mobile = inputMobile.getText().toString();

                // The dialog closes before validation, so every toast below appears with the form
                // already gone, and the user must open it again from the signup choice.
                if (dialog.isShowing()){
                    dialog.dismiss();
                }

                // Checks run in order: an empty name first, then the number's length, then its
                // leading "0".
                if(name.equals("")){
                    Toast.makeText(Login.this, "Please enter user name", Toast.LENGTH_LONG).show();
                }else if( mobile.equals("")|| mobile.length() != 10){
                    // For example, "0123456789" passes this check, while "012345" fails it.
                    Toast.makeText(Login.this, "Please enter 10 digit numbers", Toast.LENGTH_LONG).show();
                }else{
                    // call webservice and verify with otp
                    if(mobile.startsWith("0")){
                        // With no network available, nothing else happens here, and the form is
                        // already closed.
                        if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
                            dialog.dismiss();
                            requestSignupOtp(name, mobile, level);

                        }
                    }else{
                        // A ten-character number that does not start with "0", such as
                        // "1234567890", ends here.
                        Toast.makeText(Login.this, "Please enter proper number",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        dialog.setView(promptsView);
        dialog.show();
    }

    /**
     * Asks for the number to log in with. Unlike the signup form, it stays open on invalid input
     * and closes only when a network is available and the code request is sent.
     */
    private void showLoginMobileDialog() {
        final AlertDialog dialog =new AlertDialog.Builder(Login.this).create();
        LayoutInflater inflater = getLayoutInflater();
        View promptsView = inflater.inflate(R.layout.custom_dialog_enter_mobile, null);
        dialog.setCanceledOnTouchOutside(false);

        final EditText inputMobile = (EditText) promptsView.findViewById(R.id.et_login_mobile);
        Button loginMobile = (Button) promptsView.findViewById(R.id.btn_login_mobile);

        loginMobile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = inputMobile.getText().toString();

                // Length and the leading "0" are the only checks. "0123456789" passes, while
                // "1234567890" and "012345678" fail.
                if( mobile.length() != 10 ||!mobile.startsWith("0")){
                    Toast.makeText(Login.this, "Please enter proper 10 digit numbers", Toast.LENGTH_LONG).show();
                }else{
                    // call webservice and verify with otp
                    if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
                        // The dialog closes before the request, and the progress dialog from
                        // requestLoginOtp takes its place.
                        dialog.dismiss();
                        requestLoginOtp(mobile);

                    }
                }
            }
        });

        dialog.setView(promptsView);
        dialog.show();
    }

    /**
     * Hides the keyboard, then requires both fields to be non-blank after trimming, and
     * NetworkUtils.checkNetwork to pass, before loginWithPassword runs.
     */
    private void attemptLogin(){
        InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(
                usernameField.getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        // Trimming means input made only of spaces counts as empty.
        if (usernameField.getText().toString().trim().equals("") || passwordField.getText().toString().trim().equals(""))
        {
            Toast.makeText(getApplicationContext(),"Please enter both username and password",Toast.LENGTH_SHORT).show();
        } else if(NetworkUtils.checkNetwork(this)){
            //performLogin
            loginWithPassword();
        }
    }
    /**
     * Posts the trimmed name and password to the services URL with user_management_type=login. On
     * a status "1" reply, it stores the same lookup lists and session flags as the other login
     * paths.
     */
    private void loginWithPassword(){
        AppHelper.showLoadingDialog(this, "Please wait...");
        String loginURL = null;
        // Unlike the other requests, the credentials travel in a JSON body rather than in the
        // query string.
        JSONObject loginBody = new JSONObject();
        try{
            // The URL is built inside the try, so a JSONException from put leaves it set, but the
            // body may be incomplete.
            loginURL = AppHelper.getServicesUrl()+"user_management_type=login";
            loginBody.put("name", usernameField.getText().toString().trim());
            loginBody.put("password", passwordField.getText().toString().trim());
        }catch(JSONException e){
            e.printStackTrace();
        }

        // Final only so it can be captured. The retry policy and queue below match the other
        // requests.
        final JsonObjectRequest request = new JsonObjectRequest(Method.POST, loginURL, loginBody,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if(response==null){
                            Toast.makeText(getApplicationContext(),"Something went wrong!!! please try again...",Toast.LENGTH_LONG).show();
                        }else{
                            try{
                                userDetails = response.getJSONArray("userdetails");
                                int userCount = userDetails.length();
                                for(int i=0;i<userCount;i++)
                                {
                                    JSONObject userJson = userDetails.getJSONObject(i);
                                    userStatus = userJson.getString("status");
                                    if(userStatus=="0"||userStatus.equals("1"))
                                    {
                                        userId = userJson.getString("id");
                                        userName = userJson.getString("username");

                                    }
                                }
                                // As in the OTP handlers, a final status of "1" is required before
                                // any list is stored.
                                if(userStatus.equals("1")){
                                    countries = response.getJSONArray("country");

                                    int count = countries.length();
                                    for(int i=0;i<count;i++){
                                        JSONObject json = countries.getJSONObject(i);
                                        // Add every row response to list
                                        countryList.add(json.getString("country_id")+","+json.getString("country_name") );
                                    }
                                    UserIdPrefs.saveCountryList(Login.this, countryList);

                                    subscriptions = response.getJSONArray("subscription");

                                    int subCount = subscriptions.length();
                                    for(int i=0;i<subCount;i++){
                                        JSONObject json = subscriptions.getJSONObject(i);
                                        // Add every row response to list
                                        subscriptionList.add(json.getString("subscription_id")+","+
                                                json.getString("subscription_name")+","+json.getString("country_id") );
                                    }

                                    UserIdPrefs.saveSubscriptionList(Login.this, subscriptionList);

                                    sections = response.getJSONArray("section");

                                    int sectionCount = sections.length();
                                    for(int i=0;i<sectionCount;i++){
                                        JSONObject json = sections.getJSONObject(i);
                                        // Add every row response to list
                                        sectionList.add(json.getString("section_id")+","+
                                                json.getString("section_name"));
                                    }

                                    UserIdPrefs.saveSectionList(Login.this, sectionList);

                                    standards = response.getJSONArray("standard");

                                    int standardCount = standards.length();
                                    for(int i=0;i<standardCount;i++){
                                        JSONObject json = standards.getJSONObject(i);
                                        // Add every row response to list
                                        standardList.add(json.getString("standard_id")+","+
                                                json.getString("standard_name"));
                                    }

                                    UserIdPrefs.saveStandardList(Login.this, standardList);

                                    subjects = response.getJSONArray("subject");

                                    int subjectCount = subjects.length();
                                    for(int i=0;i<subjectCount;i++){
                                        JSONObject json = subjects.getJSONObject(i);
                                        // Add every row response to list
                                        subjectList.add(json.getString("subject_id")+","+
                                                json.getString("subject_name"));
                                    }

                                    UserIdPrefs.saveSubjectList(Login.this, subjectList);

                                    courses = response.getJSONArray("course");

                                    int courseCount = courses.length();
                                    for(int i=0;i<courseCount;i++){
                                        JSONObject json = courses.getJSONObject(i);
                                        // Add every row response to list
                                        courseList.add(json.getString("subject_id")+","+
                                                json.getString("subject_name"));
                                    }

                                    UserIdPrefs.saveCourseList(Login.this, courseList);


                                    // Here the stored name is the trimmed text the user typed, not
                                    // the username from the reply as in the OTP and Facebook
                                    // paths.
                                    AppPreferences.setLoginUserName(getApplicationContext(), usernameField.getText().toString().trim());
                                    AppPreferences.setLoginStatus(getApplicationContext(), true);
                                    AppPreferences.setUserId(getApplicationContext(), userId);

                                    // No login dialog is open on this path, so the chooser follows
                                    // directly.
                                    showLandingPageChooser();
                                }else{
                                    Toast.makeText(getApplicationContext(),
                                            "Invalid username and password",
                                            Toast.LENGTH_SHORT).show();
                                }

                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        AppHelper.dismissLoadingDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppHelper.dismissLoadingDialog();
                AppHelper.showMessageDialog(Login.this, "Please try again");
            }
        });
        // Adding request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        Volley.newRequestQueue(Login.this).add(request);
    }

    /**
     * Final step of every successful login. A single-choice dialog that cannot be cancelled
     * preselects landingPage, where index 0 is the home page and index 1 is bulk download. OK
     * saves the choice as a boolean, starts DownloadActivity or HomeActivity, and finishes this
     * activity.
     */
    void showLandingPageChooser() {
        final CharSequence landingPages[] = new CharSequence[] {
                getString(R.string.land_home),
                getString(R.string.land_bulk_download)
        };
        // setCancelable(false) below means back and outside taps cannot close it, so the user must
        // press OK.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, R.style.MaterialThemeDialog);
        builder.setTitle(R.string.select_landing_page);
        builder.setCancelable(false);
        // Picking an item only updates landingPage. Nothing is saved until OK is pressed.
        builder.setSingleChoiceItems(landingPages, landingPage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                landingPage = which;
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // For example, picking the second item sets landingPage to 1, saves true and opens
                // DownloadActivity. Any other index saves false.
                AppPreferences.setLandingPage(getApplicationContext(), landingPage == 1);
                Toast.makeText(getApplicationContext(), R.string.login_success, Toast.LENGTH_LONG).show();
                // The class chosen here matches the flag saved just above.
                Class<?> landingActivityClass = landingPage == 1 ? DownloadActivity.class : HomeActivity.class;
                Intent i = new Intent(Login.this, landingActivityClass);
                startActivity(i);
                // Finishing removes the login screen from the back stack, so back from the landing
                // page does not return here.
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Make sure that the loginButton hears the result from any
        // Activity that it triggered.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // callbackManager is created in onCreate, which always runs before any result can arrive.
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        // Routes clicks by view id: login, signup, forgot password, mobile login, and the Facebook
        // proxy. Ids with no case, such as the username field registered in initViews, are
        // ignored.
        switch (v.getId()) {

            case R.id.btn_login:
                attemptLogin();
                break;
            case R.id.btn_signup:
                // show signup choice dialog
                showSignupChoiceDialog();
                break;
            case R.id.tv_forgot_pass:
                Intent intent = new Intent(getApplicationContext(), ForgotPassword.class);
                startActivity(intent);
                break;
            case R.id.btn_login_mobile:
                showLoginMobileDialog();
                break;
            // The proxy simply clicks the SDK LoginButton, so the callback registered in
            // setupFacebookLogin handles the result.
            case R.id.fb:
                facebookButton.performClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getSupportActionBar returns null when the theme has no action bar, so this line relies
        // on the activity's theme providing one.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_login);

        // set animation
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

        launchIntent = getIntent();
        // Defaults to 0 when the launcher passes no "LoginIntent" extra.
        loginIntent = launchIntent.getIntExtra("LoginIntent",0);

        // create the Facebook callback manager
        callbackManager = CallbackManager.Factory.create();
        // setup Facebook login
        setupFacebookLogin();

        // start the SMS retriever for incoming OTP messages
        Task<Void> task = SmsRetriever.getClient(Login.this).startSmsRetriever();
        // The SmsReceiver is registered only after the retriever has started successfully. It
        // listens for SmsRetriever.SMS_RETRIEVED_ACTION as a normal, non-local broadcast.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // retriever started: listen for the retrieved SMS broadcast

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
                SmsReceiver smsReceiver = new SmsReceiver();
                // Registered on the activity context, separately from otpReceiver, which uses
                // LocalBroadcastManager.
                Login.this.registerReceiver(smsReceiver,intentFilter);

            }
        });
        task.addOnFailureListener(new OnFailureListener(){

            @Override
            public void onFailure(Exception e) {
                // retriever could not be started; nothing to do

            }
        });

        new KeyHashHelper(Login.this).logKeyHashes();
        // initViews runs after setContentView, so all of its findViewById lookups find views in
        // activity_login.
        initViews();

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Unregisters otpReceiver from LocalBroadcastManager, the same manager onResume registered
        // it with.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(otpReceiver);
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Unregistering here means "otp" broadcasts sent while another screen is in front do not
        // reach this receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(otpReceiver);
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Registered for local broadcasts with the action "otp", the same action otpReceiver
        // checks before reading the message.
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, new IntentFilter("otp"));
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

}
