/*
 * Hosts the reading screen's navigation drawer. The DrawerLayout, the drawer view, the expandable
 * list and its adapter live in static fields, so ReadActivity can open, close and test the drawer
 * without a fragment reference. The activity must call setUp after the fragment's view exists, and
 * onActivityCreated configures the expandable list from the view that onCreateView inflated. When
 * ReadActivity's lesson load finishes, it calls populateLessons, which turns the static
 * activityList and lessonEntries into group and child data for a DrawerExpandableAdapter. onAttach
 * requires the host to implement NavigationDrawerCallbacks, and item selection is forwarded there.
 */
package com.zallalio.apps.elearning.readdetails;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ListView;

import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.backup.Activity2;
import com.zallalio.apps.elearning.utils.eLearningApplication;

import java.util.ArrayList;

public class NavigationDrawerReadFragment extends Fragment implements OnClickListener, OnChildClickListener {

	/**
	 * Remember the position of the selected item.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
	/**
	 * Key for a boolean in the default shared preferences, read in onCreate into
	 * userLearnedDrawer.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
	private int currentPosition = 0;
	private boolean userLearnedDrawer;

	/**
	 * These static fields are shared by every instance of this fragment; each later setUp,
	 * onActivityCreated or populateLessons call overwrites them.
	 */
	static DrawerLayout drawerLayout;
	static View drawerView;
	private View rootView;
	private ActionBarDrawerToggle drawerToggle;
	private static eLearningApplication app;

	private NavigationDrawerCallbacks callbacks;

	private static DrawerExpandableAdapter expandableAdapter;
	private ListView listView;
	private static ExpandableListView expandableList;


	public NavigationDrawerReadFragment() {
	}

	/**
	 * Call this only after setUp, since the open branch uses drawerLayout and drawerView without a
	 * null check.
	 */
	public static void toggleDrawer() {
		if (drawerLayout != null && isDrawerOpen()) {
			drawerLayout.closeDrawer(drawerView);
		} else {
			drawerLayout.openDrawer(drawerView);
		}
	}
	@SuppressLint("NewApi")
	private ActionBar getActionBar() {
		return getActivity().getActionBar();
	}
	/**
	 * Returns false rather than throwing when setUp has not run yet.
	 */
	public static boolean isDrawerOpen() {
		return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
	}
	/**
	 * Like toggleDrawer, this needs setUp to have stored drawerLayout first.
	 */
	public static void closeDrawer() {
		drawerLayout.closeDrawer(drawerView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// rootView comes from onCreateView, which runs before this callback, so the lookup finds
		// the drawer's list.
		expandableList = (ExpandableListView) rootView.findViewById(R.id.elv_android);
		// Kept in a static field, so it is shared across instances like the drawer fields above.
		app = (eLearningApplication) getActivity().getApplication();

		// Disable the expandable list's group indicator
		 expandableList.setGroupIndicator(null);

		 expandableList.setClickable(true);
		 
		 expandableList.setDividerHeight(0);
		 
		expandableList.setDivider(null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate so the selection survives recreation, for example a rotation.
		outState.putInt(STATE_SELECTED_POSITION, currentPosition);
	}

	/**
	 * Each step is guarded: listView is checked for null, the drawer is closed only once setUp has
	 * stored it, and callbacks becomes null after onDetach.
	 */
	private void selectItem(int position) {
		currentPosition = position;
		if (listView != null) {
			listView.setItemChecked(position, true);
		}
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(drawerView);
		}
		if (callbacks != null) {
			callbacks.onDrawerItemSelected(position);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_navigation_read_drawer, container, false);
		return rootView;
	}

	/**
	 * Users of this fragment must call this method to set up the navigation drawer interactions.
	 * 
	 * @param fragmentId
	 *            The android:id of this fragment in its activity's layout.
	 * @param drawerLayout
	 *            The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// drawerView is looked up in the activity by id, so fragmentId must be this fragment's id
		// in the activity layout.
		drawerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;
		// set a custom shadow that overlays the main content when the drawer opens
		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		ActionBar actionBar = getActionBar();
		if(actionBar!=null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.color_green_medium));
		}
		else
		{
			// Any exception from these calls is logged, and setup continues to the drawer listener
			// below.
			try
			{
				getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
				getActivity().getActionBar().setHomeButtonEnabled(true);
				getActivity().getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.color_green_medium));
			}
			catch(Exception e)
			{
				Log.d("NavigationDrawerFrag","Exception with getActionBar: " + e.toString());
			}
		}
		this.drawerLayout.setDrawerListener(drawerToggle);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time with a clearer message when the host activity does not
			// implement the callbacks interface.
			callbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);
		if (savedInstanceState != null) {
			currentPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
		}

		// onAttach runs before onCreate, so callbacks is already set and the host receives the
		// restored position, which is 0 on a first start.
		selectItem(currentPosition);
	}



	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (drawerLayout != null && isDrawerOpen()) {
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	/**
	 * Puts the reading page for the chosen entry into the container and closes the drawer; setUp
	 * must have run first.
	 */
	void showReadPage(String pageId,String moduleId, String section, String title,String mainHeading)
	{
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		fragmentManager.beginTransaction()
		.replace(R.id.container, ReadDetailsFragment.newInstance(pageId,moduleId,section,title,mainHeading)).commit();
		drawerLayout.closeDrawer(drawerView);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Callbacks interface that all activities using this fragment must implement.
	 */
	public static interface NavigationDrawerCallbacks {

		void onDrawerItemSelected(int position);
	}

	/**
	 * Must run after onActivityCreated, which sets expandableList, and after ReadActivity has
	 * filled activityList and lessonEntries. Module names are matched by substring, ignoring case.
	 */
	public void populateLessons()
	{
		ArrayList<Object> childLists = new ArrayList<Object>();
		ArrayList<Activity2> activities =  ReadActivity.activityList;
		int unitCount = 0;
		int quizCount = 0;
		// Numbers lesson modules in list order: for modules [lesson, quiz, lesson] the extras
		// become "Unit 1", the subject status and "Unit 2".
		for(int i = 0 ; i <activities.size();i++)
		{
			if(activities.get(i).getModuleName().toLowerCase().contains("lesson"))
			{
				unitCount++;
				activities.get(i).setExtra("Unit " + unitCount);
			}
		}
		
		// This pass runs after the lesson pass, so a module whose name contains both "lesson" and
		// "quiz" ends up with the subject status as its extra.
		for(int i = 0 ; i <activities.size();i++)
		{
			if(activities.get(i).getModuleName().toLowerCase().contains("quiz"))
			{
				quizCount++;
				activities.get(i).setExtra(ReadActivity.subjectItem.getStatus());
			}
		}

		ArrayList<LessonDetail> lessonEntries = ReadActivity.lessonEntries;
		// Adds exactly one child list per activity, in activity order, so group i of the adapter
		// lines up with index i of childLists. Modules that are not lessons get an empty list.
		for(int i = 0 ; i <activities.size();i++)
		{
			if(activities.get(i).getModuleName().toLowerCase().contains("lesson"))
			{
				ArrayList<String> lessons = new ArrayList<>();
				
				for(int j = 0; j <lessonEntries.size();j++)
				{
					// The match ignores case. Each child entry is encoded as
					// "title_moduleId_pageId".
					if(activities.get(i).getModuleId().toLowerCase().equals(lessonEntries.get(j).getModuleId().toLowerCase()))
					{
						String entry = lessonEntries.get(j).getTitle()+"_"+lessonEntries.get(j).getModuleId()+"_"+lessonEntries.get(j).getPageId();
						lessons.add(entry);
					}
				}
				childLists.add(lessons);
			}
			else
			{
				ArrayList<String> lessons = new ArrayList<>();
				childLists.add(lessons);
			}
		}
		/*
		 *  Set up our adapter - passing in the header and child hierarchy data
		 */
		expandableAdapter = new DrawerExpandableAdapter(activities,childLists,this);
		// The adapter gets this fragment, an inflater and the activity before the list is bound to
		// it.
		expandableAdapter.setLayoutContext((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), getActivity());
		expandableList.setAdapter(expandableAdapter);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Returning true marks every child click as handled.
		return true;
	}
	


	@Override
	public void onClick(View v) {
		// The drawer closes on any click, before the id is checked.
		drawerLayout.closeDrawer(drawerView);
		
		switch(v.getId())
		{
			
		}
		
		
	}
}
