/*
 * Drawer panel for the main screen: tapping a row closes the drawer and replaces the host's
 * R.id.container with the matching screen, sets the static HomeActivity title, launches
 * DownloadActivity, or shows the landing-page dialog. The host must implement
 * NavigationDrawerCallbacks (enforced in onAttach) and must call setup after its layout exists.
 * setup wires the DrawerLayout, the action bar home button and the ActionBarDrawerToggle that open
 * and close the drawer. Until the user has opened the drawer once, setup opens it automatically;
 * that fact is kept in default shared preferences under "navigation_drawer_learned". The selected
 * position survives instance-state restore and is reported to the host through selectItem.
 */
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
import android.support.v4.view.GravityCompat;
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

public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity, set in onAttach and cleared in onDetach so that selectItem skips the call
     * when detached.
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * Created only in setup. onOptionsItemSelected, onConfigurationChanged and the posted
     * syncState dereference it, so they need setup to have run.
     */
    private android.support.v4.app.ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private View drawerView;
    /**
     * True when the fragment was restored from saved state; it suppresses the automatic first-run
     * open.
     */
    private boolean fromSavedInstance;
    /**
     * Loaded in onCreate and set once the drawer is first opened; while false, setup opens the
     * drawer automatically.
     */
    private boolean userLearnedDrawer;
    /**
     * Changed only by selectItem and by restoring saved state; row clicks in onClick do not update
     * it.
     */
    private int currentPosition = 0;
    private View rootView;

    /**
     * Dialog choice index: 0 means Home and 1 means Bulk Download. It is a field so the item
     * listener and the OK listener share it.
     */
    int selectedLandingPage = 0;

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private void showGlobalContextActionBar() {
    }

    /**
     * Returns the framework ActionBar, which may be null; setup then falls back to the support
     * action bar.
     */
    private ActionBar getActionBarSafe() {
        return getActivity().getActionBar();
    }

    /**
     * When called from onCreate, setup has not run yet, so drawerLayout is null and only the host
     * callback fires. onAttach precedes onCreate, so callbacks is already set at that point.
     */
    private void selectItem(int position) {
        currentPosition = position;
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every row uses this fragment as its click listener; onClick's switch must list the same
        // ids for a row to do anything.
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

        ((TextView) rootView.findViewById(R.id.label_mysubject)).setTypeface(AppHelper.getSemiboldTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.label_reports)).setTypeface(AppHelper.getSemiboldTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.label_about_us)).setTypeface(AppHelper.getSemiboldTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.label_about_elearning)).setTypeface(AppHelper.getSemiboldTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.txt_contact_us)).setTypeface(AppHelper.getSemiboldTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.txt_copyright)).setTypeface(AppHelper.getSemiboldTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.txt_settings)).setTypeface(AppHelper.getSemiboldTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.txt_menu)).setTypeface(AppHelper.getSemiboldTypeface(getActivity()));
        ((TextView) rootView.findViewById(R.id.txt_landing_page)).setTypeface(AppHelper.getSemiboldTypeface(getActivity()));

        return rootView;
    }

    public void setup(int fragmentId, DrawerLayout drawerLayout) {
        // Looks up this fragment's own container in the activity by id. closeDrawer, isDrawerOpen
        // and the toggle all act on this view, so the id must be the drawer's layout id.
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // The framework action bar is tried first. When it is null, the host's support bar is
        // used, which needs the host to be an AppCompatActivity. Any failure there is only
        // logged.
        ActionBar actionBar = getActionBarSafe();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // Calls getActionBarSafe again, which fetches the same framework bar used above.
            getActionBarSafe().setBackgroundDrawable(getResources().getDrawable(R.color.color_green_medium));
        } else {
            try {
                ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
                ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.color_green_medium));
            } catch (Exception e) {
                Log.d("NavigationDrawerFrag", "Exception with getActionBar: " + e.toString());
            }
        }

        // Both callbacks do nothing while isAdded() is false. Otherwise they invalidate the options
        // menu, so HomeActivity rebuilds it according to whether the drawer is open.
        drawerToggle = new android.support.v4.app.ActionBarDrawerToggle(getActivity(), this.drawerLayout, R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (NavigationDrawerFragment.this.isAdded()) {
                    if (!NavigationDrawerFragment.this.userLearnedDrawer) {
                        NavigationDrawerFragment.this.userLearnedDrawer = true;
                        PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity())
                                .edit()
                                .putBoolean("navigation_drawer_learned", true)
                                .apply();
                    }
                    NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (NavigationDrawerFragment.this.isAdded()) {
                    NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu();
                }
            }
        };
        // Opens only when both flags are false. For example, a fresh install with no saved state
        // opens the drawer here, and HomeActivity then closes it right after setup returns.
        if (!(userLearnedDrawer || fromSavedInstance)) {
            this.drawerLayout.openDrawer(this.drawerView);
        }
        // Posted so that drawerToggle.syncState() runs after setup and the caller have returned.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                NavigationDrawerFragment.this.drawerToggle.syncState();
            }
        });
        // Routes drawer open and close events to the toggle, which replaces any listener set
        // before.
        this.drawerLayout.setDrawerListener(this.drawerToggle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the required interface, so a wrong host fails as soon
            // as it attaches.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before selectItem and before setup, so setup's auto-open check sees the stored
        // value.
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            // Key matches the one written in onSaveInstanceState. A restored instance also sets
            // fromSavedInstance, which suppresses the auto-open.
            currentPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            fromSavedInstance = true;
        }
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home/up presses to open or close the drawer; other items go to the
        // default handling.
        if (this.drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requires setup to have run; before that, drawerLayout is null and this throws.
     */
    public void closeDrawer() {
        drawerLayout.closeDrawer(drawerView);
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    /**
     * Preselects the stored preference, where true maps to index 1. Tapping a choice only updates
     * selectedLandingPage; only OK saves it. For example, a stored false preselects Home; tapping
     * Bulk Download and then OK saves true and shows the Bulk Download toast. Cancelling saves
     * nothing.
     */
    void showLandingPageDialog() {
        final CharSequence[] items = new CharSequence[]{
                getString(R.string.land_home),
                getString(R.string.land_bulk_download)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MaterialThemeDialog);
        builder.setTitle(R.string.select_landing_page);
        builder.setCancelable(true);

        selectedLandingPage = AppPreferences.getLandingPage(getActivity().getApplicationContext()) ? 1 : 0;

        builder.setSingleChoiceItems(items, selectedLandingPage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                selectedLandingPage = index;
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                AppPreferences.setLandingPage(getActivity().getApplicationContext(), selectedLandingPage == 1);
                Toast.makeText(getActivity().getApplicationContext(),
                        selectedLandingPage == 0 ? "Landing page set as Home" : "Landing page set as Bulk Download",
                        Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, the options-menu callbacks of this fragment, including the toggle's home
        // handling, are not invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the position; drawer state and the learned flag are not part of the bundle.
        outState.putInt("selected_navigation_drawer_position", currentPosition);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Runs for every row before the switch, including rows that open unrelated screens.
        SubjectFragment.quizSynced = false;
        // Closes this drawer for every click; each case below also calls closeDrawers, which
        // closes all drawers.
        drawerLayout.closeDrawer(drawerView);

        switch (id) {
            case R.id.cont_mysubject:
                SubjectFragment.quizSynced = false;
                // Writes the static header label directly; this throws if HomeActivity has not yet
                // built its menu and called setupActionBar.
                HomeActivity.actionBarTitle.setText(getResources().getString(R.string.label_my_subject));
                SubjectFragment subjectFragment = new SubjectFragment();
                // Each screen is swapped with replace and no back-stack entry, so Back does not
                // return to the previous screen.
                getFragmentManager().beginTransaction().replace(R.id.container, subjectFragment).commit();
                drawerLayout.closeDrawers();
                break;

            case R.id.cont_reports:
                HomeActivity.actionBarTitle.setText(getResources().getString(R.string.label_report));
                ReportFragment reportFragment = new ReportFragment();
                getFragmentManager().beginTransaction().replace(R.id.container, reportFragment).commit();
                drawerLayout.closeDrawers();
                break;
            case R.id.cont_about_elearning:
                HomeActivity.actionBarTitle.setText(getResources().getString(R.string.label_about_elearning));
                AboutElearningFragment aboutElearningFragment = new AboutElearningFragment();
                getFragmentManager().beginTransaction().replace(R.id.container, aboutElearningFragment).commit();
                drawerLayout.closeDrawers();
                break;
            case R.id.cont_about_us:
                HomeActivity.actionBarTitle.setText(getResources().getString(R.string.label_about_us_A));
                AboutUsFragment aboutUsFragment = new AboutUsFragment();
                getFragmentManager().beginTransaction().replace(R.id.container, aboutUsFragment).commit();
                drawerLayout.closeDrawers();
                break;

            case R.id.lyt_contact_us:
                HomeActivity.actionBarTitle.setText(getResources().getString(R.string.label_contact_us));
                ContactUsFragment contactUsFragment = new ContactUsFragment();
                getFragmentManager().beginTransaction().replace(R.id.container, contactUsFragment).commit();
                drawerLayout.closeDrawers();
                break;

            case R.id.lyt_copyright:
                HomeActivity.actionBarTitle.setText(getResources().getString(R.string.label_copyright));
                CopyrightFragment copyrightFragment = new CopyrightFragment();
                getFragmentManager().beginTransaction().replace(R.id.container, copyrightFragment).commit();
                drawerLayout.closeDrawers();
                break;

            case R.id.lyt_settings:
                HomeActivity.actionBarTitle.setText(getResources().getString(R.string.label_settings));
                // The settings row opens the change-password screen.
                ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                getFragmentManager().beginTransaction().replace(R.id.container, changePasswordFragment).commit();
                drawerLayout.closeDrawers();
                break;

            case R.id.lyt_menu:
                // With a network, starts DownloadActivity and finishes the host. Without one, the
                // tap only closes the drawer.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    startActivity(new Intent(getActivity(), DownloadActivity.class));
                    getActivity().finish();
                }
                drawerLayout.closeDrawers();
                break;

            case R.id.lyt_landing_page:
                // The dialog stays open after the drawer closes; the preference changes only
                // through its OK button.
                showLandingPageDialog();
                drawerLayout.closeDrawers();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the new configuration to the toggle; this needs setup to have created
        // drawerToggle.
        this.drawerToggle.onConfigurationChanged(newConfig);
    }
}
