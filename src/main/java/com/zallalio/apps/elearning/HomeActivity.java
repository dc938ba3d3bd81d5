/*
 * Hosts the main screen: the navigation drawer, a custom action bar title, a search box and the
 * fragment container that the other screens replace. onCreate sets the layout, starts an
 * asynchronous Firebase token lookup, wires NavigationDrawerFragment to the DrawerLayout, and puts
 * either the country list or the subject list into R.id.container. The token is sent to the server
 * only when it differs from the stored push device id. On success the token is stored; on an error
 * response the stored id is cleared. The static searchView and actionBarTitle are shared with
 * fragments, which write the title text directly. searchQueryListener receives every change to the
 * search text.
 */
package com.zallalio.apps.elearning;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.zallalio.apps.elearning.database.DatabaseHelper;
import com.zallalio.apps.elearning.enrollment.CountryListFragment;
import com.zallalio.apps.elearning.mysubject.SubjectFragment;
import com.zallalio.apps.elearning.utils.AppHelper;
import com.zallalio.apps.elearning.utils.AppPreferences;
import com.zallalio.apps.elearning.utils.NetworkUtils;

import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Static so fragments can reach it; assigned each time onCreateOptionsMenu builds the menu
     * while the drawer is closed.
     */
    public static SearchView searchView;
    /**
     * Receives each change to the search text; while it is null, text changes are dropped.
     */
    public StringCallback searchQueryListener;
    /**
     * Static header label, replaced on every setupActionBar call; fragments and the drawer set its
     * text directly.
     */
    public static TextView actionBarTitle;
    android.support.v7.app.ActionBar actionBar;
    private NavigationDrawerFragment navigationFragment;
    /**
     * Pending title. updateTitle only changes this field, and it reaches the screen only when
     * setupActionBar runs.
     */
    private CharSequence title;
    private Intent intent;
    /**
     * Double-press-to-exit flag; set by the first Back press and cleared only in onResume.
     */
    private boolean backPressedOnce = false;

    /**
     * Sends uid and device_token as query parameters on a POST with no JSON body, using a new
     * Volley queue on each call. Only a "Success" status stores the token; an error response
     * clears the stored id.
     */
    private void registerDevice(final String deviceToken) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        String url = null;
        try {
            url = AppHelper.getNotificationUrl() + "uid=" + AppPreferences.getUserId(getApplicationContext()) + "&device_token=" + deviceToken;
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // A null response shows a retry toast and leaves the preferences unchanged.
                if (response == null) {
                    Toast.makeText(getApplicationContext(), "Network Problem please try again", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        // The status comparison is exact and case-sensitive. Any other value
                        // leaves the preferences unchanged. A missing "status" field throws and
                        // falls to the catch below, which clears the stored id.
                        if (jsonObject.getString("status").equals("Success")) {
                            AppPreferences.setPushNotified(getApplicationContext(), true);
                            AppPreferences.setPushDeviceId(HomeActivity.this.getApplicationContext(), deviceToken);
                        }
                    } catch (Exception error) {
                        AppPreferences.setPushDeviceId(HomeActivity.this, null);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the stored id guarantees the next fetched token differs from it. For
                // example, a stored null never equals a token, so registerDevice runs again on the
                // next launch.
                AppPreferences.setPushDeviceId(HomeActivity.this, null);
            }
        });
        requestQueue.add(jsonObjReq);
    }

    /**
     * The listener runs asynchronously after onCreate returns. Nothing happens if the task fails
     * or no network is available. Example: a stored "abc" with a fetched "abc" only rewrites the
     * same value, while a stored null or a different token triggers registerDevice.
     */
    private void fetchFirebaseToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (task.isSuccessful()) {
                    String token = task.getResult().getToken();
                    if (NetworkUtils.isNetworkAvailable(HomeActivity.this)) {
                        // A token equal to the stored one keeps the stored id; a new token gets registered
                        if (token.equals(AppPreferences.getPushDeviceId(HomeActivity.this))) {
                            // Rewrites the identical value; no request is made.
                            AppPreferences.setPushDeviceId(HomeActivity.this, token);
                        } else {
                            registerDevice(token);
                        }
                    }
                }
            }
        });
    }

    /**
     * Called by the drawer's selectItem, including from the drawer's own onCreate. It does nothing
     * here; the drawer's click handler swaps the screens itself.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {

    }

    /**
     * Maps 1–7 to a title, where cases 2 and 5 use fixed text instead of string resources. Any
     * other number leaves the title unchanged. The header is not refreshed here. For example,
     * AboutElearningFragment passes 3, which stores label_about_elearning, and the change shows
     * only when setupActionBar next runs.
     */
    public void updateTitle(int number) {
        switch (number) {
            case 1:
                title = getResources().getString(R.string.label_my_subject);
                break;

            case 2:
                title = "REPORTS";
                break;
            case 3:
                title = getResources().getString(R.string.label_about_elearning);
                break;
            case 4:
                title = getResources().getString(R.string.label_contact_us);
                break;

            case 5:
                title = "ABOUT US";
                break;

            case 6:
                title = getResources().getString(R.string.label_copyright);
                break;
            case 7:
                title = getResources().getString(R.string.label_settings);
                break;
        }
    }

    /**
     * Replaces the stock title with an inflated custom view and reassigns the static
     * actionBarTitle to the new label. Any text set on the previous label is lost, and the pending
     * title is applied instead.
     */
    public void setupActionBar() {
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        View customView = LayoutInflater.from(this).inflate(R.layout.item_header_title, null);
        actionBarTitle = (TextView) customView.findViewById(R.id.label_header_actiob_bar);
        actionBarTitle.setText(title);
        actionBar.setCustomView(customView);
    }

    @Override
    public void onBackPressed() {
        // The first press only warns and sets the flag. A second press before the next onResume
        // falls through to the default finish behaviour. There is no timeout; only onResume resets
        // the flag.
        if (this.backPressedOnce) {
            super.onBackPressed();
        } else {
            this.backPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();

        Drawable upArrow = this.getResources().getDrawable(R.drawable.ic_menu);
        // SRC_ATOP keeps the icon's shape and paints its pixels white.
        upArrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
        this.actionBar.setHomeAsUpIndicator(upArrow);
        // setContentView has to precede the findFragmentById and findViewById calls below, which
        // look inside this layout.
        setContentView(R.layout.activity_home);

        // Started early; the result arrives asynchronously and is handled in fetchFirebaseToken's
        // listener.
        fetchFirebaseToken();

        // Only the constructor runs; the instance is not kept.
        new DatabaseHelper(getApplicationContext());

        this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        this.navigationFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        this.title = getTitle();
        // Needs the drawer fragment found above; a missing fragment would make this call throw
        // NullPointerException.
        navigationFragment.setup(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));


        // setup opens the drawer for a user who has never opened it. The drawer is closed again at
        // once, so the first screen starts with it shut.
        if (navigationFragment.isDrawerOpen()) {
            navigationFragment.closeDrawer();
        }

        intent = getIntent();

        // An extra of exactly 1 opens the country list. A missing extra defaults to 0 and shows
        // SubjectFragment.newInstance(1).
        if (intent.getIntExtra("SubscribeIntent", 0) == 1) {
            CountryListFragment countryListFragment = new CountryListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, countryListFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, SubjectFragment.newInstance(1)).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With the drawer open, the menu, search box and custom title are not set up. The drawer
        // toggle invalidates the menu on every open and close, so this method runs again and
        // restores them when the drawer closes.
        if (!this.navigationFragment.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.menu, menu);
            setupActionBar();
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView = (SearchView) menu.findItem(R.id.search_favourite).getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);
            SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every keystroke is forwarded to the listener, and submit is consumed without
                    // any action.
                    if (HomeActivity.this.searchQueryListener != null) {
                        HomeActivity.this.searchQueryListener.onResult(newText);
                    }

                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }
            };

            searchView.setOnQueryTextListener(textChangeListener);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        intent.getIntExtra("HOME_TAB_INDEX", 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the activity re-arms the two-press exit.
        backPressedOnce = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
