/*
 * Shows the user's subjects as a two-column grid and lets them filter it. After the activity is
 * created, loadSubjects either starts SubjectLoadTask through syncQuizResults or fills the grid
 * from the subjects cached in the database. The task sends the stored quiz results to the server
 * as URL-encoded JSON and parses the reply into subject items. It saves country, section, class
 * and subject name lists to the preferences and upserts the subjects into the database, then the
 * grid is rebuilt from the database on the UI thread. The filter popup reads those preference
 * lists back into four spinners, and applyFilter turns the chosen values into a SQL condition for
 * the database.
 */
package com.zallalio.apps.elearning.mysubject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zallalio.apps.elearning.HomeActivity;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.database.DatabaseHelper;
import com.zallalio.apps.elearning.enrollment.CountryListFragment;
import com.zallalio.apps.elearning.questionpaper.QuestionData;
import com.zallalio.apps.elearning.utils.AppHelper;
import com.zallalio.apps.elearning.utils.AppPreferences;
import com.zallalio.apps.elearning.utils.HttpJsonParser;
import com.zallalio.apps.elearning.utils.ListJsonUtils;
import com.zallalio.apps.elearning.utils.NetworkUtils;
import com.zallalio.apps.elearning.utils.eLearningApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks for the sort-by container, the filter button and the subscribe label; the
 * radio-group callback does nothing.
 */
public class SubjectFragment extends Fragment 
						implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

	/**
	 * Static, so it is shared by every instance; onOptionsItemSelected runs script in it, and
	 * nothing in this class assigns it.
	 */
	public static WebView webView ;
	
	eLearningApplication app;
	DatabaseHelper database ;
	
	/**
	 * Holds the full request URL built by the most recent syncQuizResults call.
	 */
	String lastRequestUrl = null;
	SubjectAdapter subjectAdapter;
	String[] urlParams = new String[2];
	private View rootView;
	
	/**
	 * subjectItems is static and holds the list parsed by the most recent fetch; the grid itself
	 * is always filled from the database, not from this list.
	 */
	ArrayList<SubjectItem> subjects = new ArrayList<SubjectItem>();
	public static ArrayList<SubjectItem> subjectItems = new ArrayList<SubjectItem>();
	private ArrayList<SubjectItem> cachedSubjects = new ArrayList<SubjectItem>();
	/**
	 * Scratch slot reused for every JSON object the fetch reads, including country, section, class
	 * and subject entries as well as courses.
	 */
	public JSONObject currentCourse;
	public static ArrayList<String> classNames = new ArrayList<String>();
	
	private RecyclerView subjectGrid;
	private LinearLayout sortByContainer;
	private LinearLayout popupLayout;
	private Button filterButton;
	private RelativeLayout filterPopup;

	private Spinner countrySpinner;
	private Spinner sectionSpinner;
	private Spinner classSpinner;
	private Spinner subjectSpinner;
	
	private TextView spinnerLabel;
	private TextView classLabel;
	private TextView sectionLabel;
	private TextView countryLabel;
	private TextView subjectLabel;
	private TextView subscribeLabel;
	
	private JSONArray courseArray;
	
	ArrayList<String> countries = new ArrayList<String>();
	ArrayList<String> sections = new ArrayList<String>();
	ArrayList<String> subjectNames = new ArrayList<String>();
	
	/**
	 * Static flag checked by loadSubjects: while it is false, every online load syncs with the
	 * server instead of using the cache.
	 */
	public static boolean quizSynced = false;
	private static int sectionNumber = 0;
	
	/**
	 * Built once on first use and then reused, so repeated errors re-show the same dialog.
	 */
	private AlertDialog errorDialog;
	
	/**
	 * Stores the number under "section_number" in the arguments; the static sectionNumber field is
	 * not touched here.
	 */
	public static SubjectFragment newInstance(int sectionNumber) {
		
		SubjectFragment fragment = new SubjectFragment();
		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	rootView = inflater.inflate(R.layout.fragment_mysubject, container, false);
		
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws if the host is not a HomeActivity; the exception is caught so attaching
		// still succeeds, just without a title update.
		try{
			((HomeActivity) activity).updateTitle(1);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Calls the page function setText with the text 'toast' in the shared WebView before
		// normal menu handling.
		webView.loadUrl("javascript:setText('toast');");
		return super.onOptionsItemSelected(item) ;
	}
	
	/**
	 * Runs after loadSubjects, which finds its own views, so the grid does not depend on this
	 * method having run first.
	 */
	public void bindViews() {
		sortByContainer = (LinearLayout) rootView.findViewById(R.id.cont_sortby);
		sortByContainer.setOnClickListener(this);
		filterPopup = (RelativeLayout) rootView.findViewById(R.id.popup_subject);
		popupLayout = (LinearLayout) rootView.findViewById(R.id.popup);
		filterButton = (Button) rootView.findViewById(R.id.b_filter);
		filterButton.setOnClickListener(this);
		filterButton.setTypeface(AppHelper.getRegularTypeface(getActivity()));
		
		spinnerLabel = (TextView) rootView.findViewById(R.id.spinner_textview);
		spinnerLabel.setTypeface(AppHelper.getRegularTypeface(getActivity()));
		countryLabel = (TextView) rootView.findViewById(R.id.tv_country);
		countryLabel.setTypeface(AppHelper.getRegularTypeface(getActivity()));
		sectionLabel = (TextView) rootView.findViewById(R.id.tv_section);
		sectionLabel.setTypeface(AppHelper.getRegularTypeface(getActivity()));
		classLabel = (TextView) rootView.findViewById(R.id.tv_class);
		classLabel.setTypeface(AppHelper.getRegularTypeface(getActivity()));
		subjectLabel = (TextView) rootView.findViewById(R.id.tv_subject);
		subjectLabel.setTypeface(AppHelper.getRegularTypeface(getActivity()));
		
		subjectLabel = (TextView) rootView.findViewById(R.id.tv_subject);
		subjectLabel.setTypeface(AppHelper.getRegularTypeface(getActivity()));
		
		// The popup's outer layer acts as a backdrop: a tap outside the inner panel hides the
		// popup, while the inner panel swallows its own taps.
		filterPopup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(filterPopup != null && filterPopup.getVisibility() == View.VISIBLE) {
					filterPopup.setVisibility(View.GONE);
				}
			}
		});
		
		popupLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// consumes clicks inside the popup so they do not close it
			}
		});
	}
	
	/**
	 * Chooses between a server sync and the local cache; with no cached subjects on either path it
	 * shows the network-error dialog.
	 */
	public void loadSubjects() {
		
		rootView.findViewById(R.id.lyt_label_subscribe).setOnClickListener(this);
		subscribeLabel = (TextView) rootView.findViewById(R.id.label_main_subscribe);
		subscribeLabel.setTypeface(AppHelper.getRegularTypeface(getActivity()));
		
		subjectGrid = (RecyclerView) rootView.findViewById(R.id.gridview_mysubject);
	
		if(NetworkUtils.isOnline(getActivity())) {
			
			// Online and not yet synced: the grid is filled later by SubjectLoadTask, not here.
			if(!quizSynced) {
				syncQuizResults();
			} else {
				
				// Online but already synced: uses the database copy without a network call.
				cachedSubjects = database.getAllSubjects();
				if((cachedSubjects.size() != 0)) {
					
					subjectGrid.setLayoutManager(new GridLayoutManager(getActivity(), 2));
					subjectGrid.setItemAnimator(new DefaultItemAnimator());
					subjectAdapter = new SubjectAdapter(getActivity(), this, cachedSubjects);
					subjectGrid.setAdapter(subjectAdapter);
				} else {
					showNetworkError();
				}
			}
		} else {
			
			// Offline: the database copy is the only source.
			cachedSubjects = database.getAllSubjects();
			if((cachedSubjects.size() != 0)) {
				
				subjectGrid.setLayoutManager(new GridLayoutManager(getActivity(), 2));
				subjectGrid.setItemAnimator(new DefaultItemAnimator());
				subjectAdapter = new SubjectAdapter(getActivity(), this, cachedSubjects);
				subjectGrid.setAdapter(subjectAdapter);
			} else {
				showNetworkError();
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The database helper must exist before loadSubjects, which reads from it straight away.
		app = (eLearningApplication) getActivity().getApplication();
		database = new DatabaseHelper(getActivity());
		loadSubjects();
		bindViews();
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}
	
	@Override
	public void onClick(View v) {
		// Sort-by opens and refills the filter popup, the filter button applies its choices, and
		// the subscribe label opens the country list.
		switch (v.getId()) {
			case R.id.cont_sortby : {
				loadFilterSpinners();
				break;
			}
			case R.id.b_filter : {
				applyFilter();
				break;
			}
			case R.id.lyt_label_subscribe : {
				// add rather than replace leaves this fragment in the container beneath the
				// country list.
				CountryListFragment listfragment = new CountryListFragment();
				getFragmentManager().beginTransaction().add(R.id.container, listfragment).commit();
				break;
			}
		}
	}
	
	/**
	 * The spinners are assigned only in loadFilterSpinners, so this relies on the popup having
	 * been opened at least once.
	 */
	private void applyFilter() {
		
		filterPopup.setVisibility(View.GONE);
		
		// Each chosen value is escaped and quoted by sqlEscapeString, and " AND " is added only
		// when an earlier part exists; for example country "Chile" plus class "Form 2" gives
		// countryName = 'Chile' AND className = 'Form 2'.
		String filter = "";
		    if(!countrySpinner.getSelectedItem().equals("Select")) {
		    	filter = "countryName = " + DatabaseUtils.sqlEscapeString(String.valueOf(countrySpinner.getSelectedItem()));
		    }
		    if(!sectionSpinner.getSelectedItem().equals("Select")) {
		    	if(filter.contains("countryName")) {
		    		filter = filter + " AND ";
		    	}
		    	filter = filter + "sectionName = " + DatabaseUtils.sqlEscapeString(String.valueOf(sectionSpinner.getSelectedItem()));
		    }
		    if(!classSpinner.getSelectedItem().equals("Select")) {
		    	if(filter.contains("countryName") || filter.contains("sectionName")) {
		    		filter = filter + " AND ";
		    	}
		    	filter = filter + "className = " + DatabaseUtils.sqlEscapeString(String.valueOf(classSpinner.getSelectedItem()));
		    }
		    if(!subjectSpinner.getSelectedItem().equals("Select")) {
		    	if(filter.contains("countryName") || filter.contains("sectionName") || filter.contains("className")) {
		    		filter = filter + " AND ";
		    	}
		    	filter = filter + "subject = " + DatabaseUtils.sqlEscapeString(String.valueOf(subjectSpinner.getSelectedItem()));
		    }
		    
		    // With all four spinners on "Select" the condition is empty, so the full list is
		    // loaded instead of running a query with an empty condition.
		    if(countrySpinner.getSelectedItem().equals("Select") &&
		       sectionSpinner.getSelectedItem().equals("Select") &&
		       classSpinner.getSelectedItem().equals("Select") &&
		       subjectSpinner.getSelectedItem().equals("Select")) {
		    	
		    	ArrayList<SubjectItem> allSubjects = database.getAllSubjects();
				subjectAdapter = new SubjectAdapter(getActivity(), this, allSubjects);
		        subjectGrid.setAdapter(subjectAdapter);
		        subjectAdapter.notifyDataSetChanged();
		    } else {
		    	ArrayList<SubjectItem> filteredSubjects = database.getSubjectsWhere(filter);
			    // A filter that matches nothing shows a toast but still installs the empty
			    // adapter, so the grid is cleared.
			    if(filteredSubjects.size() == 0) {
			    	Toast.makeText(getActivity(), "No Records Found", Toast.LENGTH_SHORT).show();
			    }
			    subjectAdapter = new SubjectAdapter(getActivity(), this, filteredSubjects);
		        subjectGrid.setAdapter(subjectAdapter);
		        subjectAdapter.notifyDataSetChanged();
		    }
	}
	
	/**
	 * Builds new adapters each time the popup opens, so every spinner starts again at its "Select"
	 * entry at position 0.
	 */
	private void loadFilterSpinners() {
		filterPopup.setVisibility(View.VISIBLE);
		
		countrySpinner = (Spinner) rootView.findViewById(R.id.lv_country);
		sectionSpinner = (Spinner) rootView.findViewById(R.id.lv_section);
		classSpinner = (Spinner) rootView.findViewById(R.id.lv_class);
		subjectSpinner = (Spinner) rootView.findViewById(R.id.lv_subject);
		
		// These local lists hide the fields of the same names; the fields are the ones
		// SubjectLoadTask appends to before saving them to the preferences.
		ArrayList<String> countries = new ArrayList<String>();
		countries.add(0, "Select");
		// When the stored JSON parses to a list, that list replaces the default and gets its own
		// "Select" head; otherwise the spinner offers only "Select", which makes the filter a
		// no-op.
		if(ListJsonUtils.fromStringListJson(AppPreferences.getCountryList(getActivity())) != null) {
			countries = ListJsonUtils.fromStringListJson(AppPreferences.getCountryList(getActivity()));
			countries.add(0, "Select");
		}
		
		// Both overrides set the regular typeface on the closed spinner and on each drop-down row;
		// the same pattern repeats for the other three spinners.
		ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, countries) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				
				Typeface myTypeface = AppHelper.getRegularTypeface(getActivity());
	        	((TextView) view).setTypeface(myTypeface);
	        	
				return view;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
		        
		        Typeface myTypeface = AppHelper.getRegularTypeface(getActivity());
	        	
	        	((TextView) view).setTypeface(myTypeface);
	        	
		        return view;
			}
		};
		countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(countryAdapter);
		
		ArrayList<String> sections = new ArrayList<String>();
		sections.add(0, "Select");
		if(ListJsonUtils.fromStringListJson(AppPreferences.getSectionList(getActivity())) != null) {
			sections = ListJsonUtils.fromStringListJson(AppPreferences.getSectionList(getActivity()));
			sections.add(0, "Select");
		}
		
		ArrayAdapter<String> sectionAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, sections) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				
				Typeface myTypeface = AppHelper.getRegularTypeface(getActivity());
	        	((TextView) view).setTypeface(myTypeface);
	        	
				return view;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
		        
		        Typeface myTypeface = AppHelper.getRegularTypeface(getActivity());
	        	
	        	((TextView) view).setTypeface(myTypeface);
	        	
		        return view;
			}
		};
		sectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sectionSpinner.setAdapter(sectionAdapter);
		
		ArrayList<String> classes = new ArrayList<String>();
		classes.add(0, "Select");
		if(ListJsonUtils.fromStringListJson(AppPreferences.getClassList(getActivity())) != null) {
			classes = ListJsonUtils.fromStringListJson(AppPreferences.getClassList(getActivity()));
			classes.add(0, "Select");
		}
		
		ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, classes) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				
				Typeface myTypeface = AppHelper.getRegularTypeface(getActivity());
	        	((TextView) view).setTypeface(myTypeface);
	        	
				return view;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
		        
		        Typeface myTypeface = AppHelper.getRegularTypeface(getActivity());
	        	
	        	((TextView) view).setTypeface(myTypeface);
	        	
		        return view;
			}
		};
		classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		classSpinner.setAdapter(classAdapter);
		
		ArrayList<String> subjects = new ArrayList<String>();
		subjects.add(0, "Select");
		if(ListJsonUtils.fromStringListJson(AppPreferences.getSubjectList(getActivity())) != null) {
			subjects = ListJsonUtils.fromStringListJson(AppPreferences.getSubjectList(getActivity()));
			subjects.add(0, "Select");
		}
		
		ArrayAdapter<String> subjectNameAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, subjects) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				
				Typeface myTypeface = AppHelper.getRegularTypeface(getActivity());
	        	((TextView) view).setTypeface(myTypeface);
	        	
				return view;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
		        
		        Typeface myTypeface = AppHelper.getRegularTypeface(getActivity());
	        	
	        	((TextView) view).setTypeface(myTypeface);
	        	
		        return view;
			}
		};
		subjectNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		subjectSpinner.setAdapter(subjectNameAdapter);
	}
	
	// sends the stored quiz results to the server, which answers with the subject list
	private void syncQuizResults() {
		
		// Either branch starts SubjectLoadTask; the request is what tells the server to reply with
		// the user's subject list.
		ArrayList<QuestionData> quizResults = database.getUnsentQuizzes();
		if(quizResults.size() > 0) {
			
			try {
				JSONObject holder = new JSONObject();
				holder.put("userId", AppPreferences.getUserId(getActivity()));
				
				JSONArray quizsArray = new JSONArray();
				for(int i=0; i<quizResults.size(); i++) {
					
					JSONObject quizObj = new JSONObject();
					// Each JSON key is filled from the QuestionData getter shown, as stored by
					// whatever saved the unsent results.
					quizObj.put("grade", quizResults.get(i).getPercentage());
					quizObj.put("timeFinish", quizResults.get(i).getWeight());
					quizObj.put("timeStart", quizResults.get(i).getRemarks());
					quizObj.put("termId", quizResults.get(i).getDifficulty());
					quizObj.put("quizId", quizResults.get(i).getQuestionText());
					
					quizsArray.put(quizObj);
				}
				
				holder.put("QuizContents", quizsArray);
				
				// generate the url string
				String quizString = holder.toString();
				try {
					// The whole JSON text is UTF-8 URL-encoded and appended to the quiz-result
					// URL, so it travels in the query string. If encoding or building the JSON
					// fails, only a stack trace is printed, no task starts and no dialog appears.
					lastRequestUrl = AppHelper.getQuizResultUrl() + URLEncoder.encode(quizString, "UTF-8");
					
					new SubjectLoadTask(this).execute(new String[]{lastRequestUrl});
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} catch(JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Here the list is empty, so the loop body never runs and the request carries the user
			// id with an empty QuizContents array.
			try {
				JSONObject holder = new JSONObject();
				holder.put("userId", AppPreferences.getUserId(getActivity()));
				
				JSONArray quizsArray = new JSONArray();
				for(int i=0; i<quizResults.size(); i++) {
					
					JSONObject quizObj = new JSONObject();
					quizObj.put("grade", "");
					quizObj.put("timeFinish", "");
					quizObj.put("timeStart", "");
					quizObj.put("termId", "");
					quizObj.put("quizId", "");
					
					quizsArray.put(quizObj);
				}
				
				holder.put("QuizContents", quizsArray);
				
				// generate the url string
				String quizString = holder.toString();
				try {
					lastRequestUrl = AppHelper.getQuizResultUrl() + URLEncoder.encode(quizString, "UTF-8");
					
					new SubjectLoadTask(this).execute(new String[]{lastRequestUrl});
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	// get the subject list from server
	class SubjectLoadTask extends AsyncTask {
		
		long startTime = 0;
		private JSONObject response = null;
		private String resultMessage;
		ArrayList<SubjectItem> parsedSubjects = new ArrayList<SubjectItem>();
		
		/**
		 * The argument is ignored; the task reaches the fragment's fields through its enclosing
		 * instance.
		 */
		public SubjectLoadTask(SubjectFragment fragment) {
		}
		
		/**
		 * Runs on the background thread through doInBackground. Here it writes the static
		 * subjectItems, the preferences and the database, but touches no views. The preferences
		 * go through the application, as the fragment may have left its activity by now.
		 */
		protected String fetchSubjects(String... urls) {
			
			// The static class list is replaced at the start of each fetch, whereas the country,
			// section and subject name fields are only appended to.
			classNames = new ArrayList<String>();
			
			HttpJsonParser jsonParser = new HttpJsonParser();
			response = jsonParser.fetchJson(urls[0]);
			// A null reply from the parser is the only case that reports "Network Error".
			if(response == null) {
				resultMessage = "Network Error";
			} else {
				
				// Success is recorded before parsing, so a JSONException partway through still
				// reports success, and the grid then shows whatever the database holds.
				resultMessage = "success";
				// Cleared even if the reply has no courses, in which case the name lists,
				// preferences and database are all left unchanged.
				subjectItems.clear();
				try {
					
		        	courseArray = response.getJSONArray("course");
		        	int courseCount = courseArray.length();
			        if(courseCount != 0) {
			        	
			           for(int index=0; index<courseCount; index++) {
			        	   	// Every getString here throws JSONException when a key is missing,
			        	   	// which ends parsing of all remaining courses.
			        	   	currentCourse = courseArray.getJSONObject(index);
			        	   	
			        	   	SubjectItem subjectItem = new SubjectItem();
			        	   	subjectItem.setCountryId(currentCourse.getString("country_id"));
			        	   	subjectItem.setCountryName(currentCourse.getString("country_name"));
			        	   	subjectItem.setPackageName(currentCourse.getString("package"));
			        	   	subjectItem.setSectionId(currentCourse.getString("section_id"));
			        	   	subjectItem.setSectionName(currentCourse.getString("section_name"));
			        	   	subjectItem.setClassId(currentCourse.getString("class_id"));
			        	   	subjectItem.setClassName(currentCourse.getString("class_name"));
			        	   	subjectItem.setSubject(currentCourse.getString("subject"));
			        	   	String courseId = currentCourse.getString("course_id");
			        	   	subjectItem.setCourseId(courseId);
			        	   	subjectItem.setCourseName(currentCourse.getString("course_name"));
			        	   	String quizId = currentCourse.getString("quiz_id"); 
			        	   	subjectItem.setQuizId(quizId);
			        	   	subjectItem.setQuizName(currentCourse.getString("quiz_name"));
			        	   	String attempt = currentCourse.getString("attempt");
			        	   	subjectItem.setSubscriptionStart(currentCourse.getString("subscription_start"));
			        	   	subjectItem.setSubscriptionEnd(currentCourse.getString("subscription_end"));
			        	   	String timecreated = currentCourse.getString("timecreated");
			        	   	subjectItem.setTimeCreated(currentCourse.getString("timecreated"));
			        	   	subjectItem.setUserId(currentCourse.getString("userid"));
			        	   	
			        	   	// The stored attempt count is looked up by course id and quiz id; with
			        	   	// no stored row it defaults to "0".
			        	   	String fetchQuizAttempt = "0";
			        	   	Cursor cursor = database.getSubjectByCourseAndQuiz(courseId, quizId);
			        	   	if((cursor != null) && (cursor.getCount() > 0)) {
								cursor.moveToFirst();
								String getAttempt = cursor.getString(cursor.getColumnIndex("attempt"));
								fetchQuizAttempt = getAttempt;
							}
			        	   	
			        	   	// The text "null" counts as zero attempts on both the stored and the
			        	   	// server side.
			        	   	if(fetchQuizAttempt.equals("null")) {
			        	   		fetchQuizAttempt = "0";
			        	   	}
			        	   	
			        	   	if(attempt.equals("null")) {
			        	   		attempt = "0";
			        	   	}
			        	   	
			        	   	// The stored timecreated stays "0" when there is no stored row, which
			        	   	// then fails the comparison below unless the server also sends "0".
			        	   	String getTimecreated = "0";
			        	   	if((cursor != null) && (cursor.getCount() > 0)) {
			        	   		getTimecreated = cursor.getString(cursor.getColumnIndex("timecreated"));
			        	   	}
			        	   	cursor.close();
			        	   	
			        	   	// The same subscription record keeps the higher of the stored and the server count.
			        	   	if(timecreated.equals(getTimecreated) && Integer.parseInt(fetchQuizAttempt) > Integer.parseInt(attempt)) {
			        	   		// For example, with server attempt "1", stored attempt "3" and
			        	   		// equal timecreated values, 3 is kept; if timecreated differs, the
			        	   		// server's 1 wins.
			        	   		subjectItem.setAttempt(fetchQuizAttempt);
			        	   	} else {
			        	   		subjectItem.setAttempt(attempt);
			        	   	}
			        	   	
			        	   	subjectItem.setReferLink(currentCourse.getString("referlink"));
			        	   	subjectItem.setUrl(currentCourse.getString("url"));
			  
			        	   	// add this subject to the list
			        	   	subjectItems.add(subjectItem);
			           }
			           
			           // update countries
		        	   JSONArray countriesArray = response.getJSONArray("country");
		        	   int countriesCount = countriesArray.length();
		        	   if(countriesCount != 0) {
		 	        	   for(int index=0; index<countriesCount; index++) {
		 	        		   currentCourse = countriesArray.getJSONObject(index);
		 	        		   countries.add(currentCourse.getString("country_name"));
		 	        	   }
				       }
		        	   // The lists are stored as JSON string lists through the application
		        	   // context; loadFilterSpinners reads them back for the spinners.
		        	   AppPreferences.setCountryList(ListJsonUtils.toStringListJson(countries), app);
		        	   
		        	   // update sections
		        	   JSONArray sectionArray = response.getJSONArray("section");
		        	   int sectionCount = sectionArray.length();
		        	   if(sectionCount != 0) {
		 	        	   for(int index=0; index<sectionCount; index++) {
		 	        		   currentCourse = sectionArray.getJSONObject(index);
		 	        		   sections.add(currentCourse.getString("section_name"));
		 	        	   }
				       }
		        	   AppPreferences.setSectionList(ListJsonUtils.toStringListJson(sections), app);
		        	   
		        	   // update classes
		        	   JSONArray classArray = response.getJSONArray("class");
		        	   int classCount = classArray.length();
		        	   if(classCount != 0) {
		 	        	   for(int index=0; index<classCount; index++) {
		 	        		   currentCourse = classArray.getJSONObject(index);
		 	        		   classNames.add(currentCourse.getString("class_name"));
		 	        	   }
				       }
		        	   AppPreferences.setClassList(ListJsonUtils.toStringListJson(classNames), app);
		        	   
		        	   // update subject
		        	   JSONArray subjectArray = response.getJSONArray("subject");
		        	   int subjectCount = subjectArray.length();
		        	   if(subjectCount != 0) {
		 	        	   for(int index=0; index<subjectCount; index++) {
		 	        		   currentCourse = subjectArray.getJSONObject(index);
		 	        		   subjectNames.add(currentCourse.getString("subject"));
		 	        	   }
				       }
		        	   AppPreferences.setSubjectList(ListJsonUtils.toStringListJson(subjectNames), app);
		        	   
		        	   // An empty table gets a plain insert; otherwise the parsed items are
		        	   // upserted into the existing rows.
		        	   ArrayList<SubjectItem> cacheItems = database.getAllSubjects();
		        	   if(cacheItems.size() > 0) {
		        		    database.upsertSubjects(subjectItems);
		        	   }else {
		        		   database.insertSubjects(subjectItems);
		        	   }
		        	   
		        	   database.close();
			        }
		        } catch(JSONException e) {
		        	e.printStackTrace();
		        }
			}
			return resultMessage;
		}

		@Override
	    protected void onPreExecute() {
			// The matching dismiss is in handleResult, which always runs before the activity
			// check.
			AppHelper.showLoadingDialog(getActivity(), "Plese wait ...");
			startTime = System.currentTimeMillis();
	    }
		
		@Override
		protected Object doInBackground(Object[] params) {
			// execute was given a String array, which is passed as the whole varargs array, so
			// this cast succeeds.
			return fetchSubjects((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread once the fetch returns its result message.
			handleResult((String) result);
		}
		
		protected void handleResult(final String result) {
			super.onPostExecute(result);
			
			// Dismissed before the activity check, so the loading dialog is never left up when the
			// fragment has been detached.
			AppHelper.dismissLoadingDialog();
			// A fragment that has left its activity shows nothing.
			if(getActivity() == null) {
				return;
			}
			// The result is either "success" or "Network Error".
			if(result.contains("success")) {
				
				// This local list hides the static subjectItems; the grid is built from the
				// database so it reflects the merged attempt counts.
				ArrayList<SubjectItem> subjectItems = database.getAllSubjects();
				if(subjectItems != null) {
					
					subjectGrid.setLayoutManager(new GridLayoutManager(getActivity(),2));
					subjectGrid.setItemAnimator(new DefaultItemAnimator());
					subjectAdapter = new SubjectAdapter(getActivity(), SubjectFragment.this, subjectItems);
					subjectGrid.setAdapter(subjectAdapter);
				}
			} else {
				showNetworkError();
			}
		}
	}
	
	/**
	 * Pressing OK dismisses the dialog and retries the sync, so a failed retry brings the same
	 * dialog back through handleResult.
	 */
	private void showNetworkError() {
		
	  	// Created lazily with the current activity and kept for later calls.
	  	if(errorDialog == null) {
	  		errorDialog = new AlertDialog.Builder(getActivity())
					.setMessage("Network Error ... Please Try Again .... !")
		    		.setPositiveButton(getActivity().getResources().getString(R.string.txt_msg_ok), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int whichButton) {
		            	   
		                   errorDialog.dismiss();
		                   syncQuizResults();
		               }
		           }).setIcon(android.R.drawable.ic_dialog_alert).create();
	  	}
	  	
	  	// The message view and the positive button exist only after the dialog is shown, so the
	  	// typeface is applied after show().
	  	errorDialog.show();
	    ((TextView)errorDialog.findViewById(android.R.id.message)).setTypeface(AppHelper.getRegularTypeface(getActivity()));
	    errorDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(AppHelper.getRegularTypeface(getActivity()));
	}
}
