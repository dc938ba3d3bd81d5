package com.zallalio.apps.elearning;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallalio.apps.elearning.contactus.ContactUsFragment;
import com.zallalio.apps.elearning.report.ReportFragment;
import com.zallalio.apps.elearning.mysubject.SubjectFragment;
import com.zallalio.apps.elearning.utils.AppHelper;
import com.zallalio.apps.elearning.utils.AppPreferences;
import com.zallalio.apps.elearning.utils.NetworkUtils;

/**
 * Drawer menu. Each entry replaces the content in R.id.container and sets HomeActivity's static
 * title. The host must implement NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {
    private NavigationDrawerCallbacks callbacks;
    private android.support.v4.app.a_2 drawerToggle;
    private DrawerLayout drawerLayout;
    private View drawerView;
    /**
     * True only when restored from saved state. Together with userLearnedDrawer it stops setup
     * from opening the drawer.
     */
    private boolean fromSavedInstance;
    /**
     * Persisted in default shared preferences as "navigation_drawer_learned"; set the first time
     * the drawer opens.
     */
    private boolean userLearnedDrawer;
    private int currentPosition = 0;
    private View rootView;

    /**
     * 0 means Home and 1 means Bulk Download, matching the order of the dialog items. The stored
     * preference is a boolean that is true for 1.
     */
    int selectedLandingPage = 0;

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int i);
    }

    private void showGlobalContextActionBar() {
    }

    private ActionBar getActionBarSafe() {
        return n().getActionBar();
    }

    /**
     * Before setup, drawerLayout is null, so the position is only recorded and the host notified.
     */
    private void selectItem(int position) {
        currentPosition = position;
        if (drawerLayout != null) {
            drawerLayout.i(drawerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        ((LinearLayout) rootView.findViewById(R.id.cont_mysubject)).setOnClickListener(this);
        ((LinearLayout) rootView.findViewById(R.id.cont_reports)).setOnClickListener(this);
        ((LinearLayout) rootView.findViewById(R.id.cont_about_elearning)).setOnClickListener(this);
        ((LinearLayout) rootView.findViewById(R.id.cont_about_us)).setOnClickListener(this);
        ((LinearLayout) rootView.findViewById(R.id.lyt_contact_us)).setOnClickListener(this);
        ((LinearLayout) rootView.findViewById(R.id.lyt_copyright)).setOnClickListener(this);
        ((LinearLayout) rootView.findViewById(R.id.lyt_settings)).setOnClickListener(this);
        ((LinearLayout) rootView.findViewById(R.id.lyt_menu)).setOnClickListener(this);
        ((LinearLayout) rootView.findViewById(R.id.lyt_landing_page)).setOnClickListener(this);

        ((TextView) rootView.findViewById(R.id.label_mysubject)).setTypeface(AppHelper.getSemiboldTypeface(n()));
        ((TextView) rootView.findViewById(R.id.label_reports)).setTypeface(AppHelper.getSemiboldTypeface(n()));
        ((TextView) rootView.findViewById(R.id.label_about_us)).setTypeface(AppHelper.getSemiboldTypeface(n()));
        ((TextView) rootView.findViewById(R.id.label_about_elearning)).setTypeface(AppHelper.getSemiboldTypeface(n()));
        ((TextView) rootView.findViewById(R.id.txt_contact_us)).setTypeface(AppHelper.getSemiboldTypeface(n()));
        ((TextView) rootView.findViewById(R.id.txt_copyright)).setTypeface(AppHelper.getSemiboldTypeface(n()));
        ((TextView) rootView.findViewById(R.id.txt_settings)).setTypeface(AppHelper.getSemiboldTypeface(n()));
        ((TextView) rootView.findViewById(R.id.txt_menu)).setTypeface(AppHelper.getSemiboldTypeface(n()));
        ((TextView) rootView.findViewById(R.id.txt_landing_page)).setTypeface(AppHelper.getSemiboldTypeface(n()));

        return rootView;
    }

    /**
     * fragmentId must name a view in the host layout. That view becomes drawerView, which every
     * open, close and isDrawerOpen call uses.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout) {
        drawerView = n().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerLayout.a((int) R.drawable.drawer_shadow, (int) 8388611);
        // The framework action bar is tried first. When it is null, the host's support bar is
        // used, which needs the host to be android.support.v7.app.c. Any failure there is only
        // logged.
        ActionBar actionBar = getActionBarSafe();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            getActionBarSafe().setBackgroundDrawable(o().getDrawable(R.color.color_green_medium));
        } else {
            try {
                ((android.support.v7.app.c) n()).g().a(true);
                ((android.support.v7.app.c) n()).g().d(true);
                ((android.support.v7.app.c) n()).g().a(o().getDrawable(R.color.color_green_medium));
            } catch (Exception e) {
                Log.d("NavigationDrawerFrag", "Exception with getActionBar: " + e.toString());
            }
        }

        // Both callbacks do nothing while s() is false. Otherwise they invalidate the options
        // menu, so HomeActivity rebuilds it according to whether the drawer is open.
        drawerToggle = new android.support.v4.app.a_2(n(), this.drawerLayout, R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void a(View drawerView) {
                super.a(drawerView);
                if (NavigationDrawerFragment.this.s()) {
                    // The in-memory flag keeps the preference from being written again on later
                    // openings.
                    if (!NavigationDrawerFragment.this.userLearnedDrawer) {
                        NavigationDrawerFragment.this.userLearnedDrawer = true;
                        PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.n())
                                .edit()
                                .putBoolean("navigation_drawer_learned", true)
                                .apply();
                    }
                    NavigationDrawerFragment.this.n().invalidateOptionsMenu();
                }
            }

            @Override
            public void b(View drawerView) {
                super.b(drawerView);
                if (NavigationDrawerFragment.this.s()) {
                    NavigationDrawerFragment.this.n().invalidateOptionsMenu();
                }
            }
        };
        // Opens the drawer only for a user who has never opened it and only when not restored from
        // saved state.
        if (!(userLearnedDrawer || fromSavedInstance)) {
            this.drawerLayout.h(this.drawerView);
        }
        // Posted so that drawerToggle.a() runs after setup and the caller have returned.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                NavigationDrawerFragment.this.drawerToggle.a();
            }
        });
        // setDrawerListener replaces any earlier listener on this layout.
        this.drawerLayout.setDrawerListener(this.drawerToggle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // The learned flag is read before any setup call. Without saved state, the position stays
        // 0.
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(n()).getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            fromSavedInstance = true;
        }
        // The host is notified on every creation, including restores.
        selectItem(currentPosition);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (drawerLayout != null && isDrawerOpen()) {
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean a(MenuItem item) {
        // Items handled by the drawer toggle are consumed here.
        if (this.drawerToggle.a(item)) {
            return true;
        }
        return super.a(item);
    }

    /**
     * Valid only after setup; drawerLayout is null before it.
     */
    public void closeDrawer() {
        drawerLayout.i(drawerView);
    }

    public boolean isDrawerOpen() {
        // Reports false before setup instead of failing.
        return drawerLayout != null && drawerLayout.j(drawerView);
    }

    void showLandingPageDialog() {
        final CharSequence[] items = new CharSequence[]{
                a(R.string.land_home),
                a(R.string.land_bulk_download)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(n(), R.style.MaterialThemeDialog);
        builder.setTitle(R.string.select_landing_page);
        builder.setCancelable(true);

        // Re-read from preferences on every opening, so a choice abandoned without OK is
        // discarded.
        selectedLandingPage = AppPreferences.getLandingPage(n().getApplicationContext()) ? 1 : 0;

        builder.setSingleChoiceItems(items, selectedLandingPage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                selectedLandingPage = index;
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                // Only OK saves the choice; cancelling leaves the stored preference untouched.
                AppPreferences.setLandingPage(n().getApplicationContext(), selectedLandingPage == 1);
                Toast.makeText(n().getApplicationContext(),
                        selectedLandingPage == 0 ? "Landing page set as Home" : "Landing page set as Bulk Download",
                        Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        e(true);
    }

    @Override
    public void e() {
        super.e();
        // After this runs, selectItem no longer notifies the host.
        callbacks = null;
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        // Same key that is read back when the fragment is restored.
        outState.putInt("selected_navigation_drawer_position", currentPosition);
    }

    @Override
    public void onClick(View v) {
        // For every entry, the quiz flag is reset and the drawer closed before the branch runs.
        int id = v.getId();
        SubjectFragment.quizSynced = false;
        drawerLayout.i(drawerView);

        switch (id) {
            case R.id.cont_mysubject:
                SubjectFragment.quizSynced = false;
                // HomeActivity.actionBarTitle is null until HomeActivity has built its options
                // menu.
                HomeActivity.actionBarTitle.setText(o().getString(R.string.label_my_subject));
                SubjectFragment subjectFragment = new SubjectFragment();
                p().a().a(R.id.container, subjectFragment).b();
                drawerLayout.b();
                break;

            case R.id.cont_reports:
                HomeActivity.actionBarTitle.setText(o().getString(R.string.label_report));
                ReportFragment reportFragment = new ReportFragment();
                p().a().a(R.id.container, reportFragment).b();
                drawerLayout.b();
                break;
            case R.id.cont_about_elearning:
                HomeActivity.actionBarTitle.setText(o().getString(R.string.label_my_subject));
                AboutElearningFragment aboutElearningFragment = new AboutElearningFragment();
                p().a().a(R.id.container, aboutElearningFragment).b();
                drawerLayout.b();
                break;
            case R.id.cont_about_us:
                HomeActivity.actionBarTitle.setText(o().getString(R.string.label_my_subject));
                AboutUsFragment aboutUsFragment = new AboutUsFragment();
                p().a().a(R.id.container, aboutUsFragment).b();
                drawerLayout.b();
                break;

            case R.id.lyt_contact_us:
                HomeActivity.actionBarTitle.setText(o().getString(R.string.label_contact_us));
                ContactUsFragment contactUsFragment = new ContactUsFragment();
                p().a().a(R.id.container, contactUsFragment).b();
                drawerLayout.b();
                break;

            case R.id.lyt_copyright:
                HomeActivity.actionBarTitle.setText(o().getString(R.string.label_copyright));
                CopyrightFragment copyrightFragment = new CopyrightFragment();
                p().a().a(R.id.container, copyrightFragment).b();
                drawerLayout.b();
                break;

            case R.id.lyt_settings:
                HomeActivity.actionBarTitle.setText(o().getString(R.string.label_settings));
                ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                p().a().a(R.id.container, changePasswordFragment).b();
                drawerLayout.b();
                break;

            case R.id.lyt_menu:
                // Offline, the tap only closes the drawer. Online, the host is finished, so going
                // back from DownloadActivity does not return here.
                if (NetworkUtils.isNetworkAvailable(n())) {
                    startActivity(new Intent(n(), DownloadActivity.class));
                    n().finish();
                }
                drawerLayout.b();
                break;

            case R.id.lyt_landing_page:
                showLandingPageDialog();
                drawerLayout.b();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle's indicator in step with configuration changes.
        this.drawerToggle.a(newConfig);
    }
}
