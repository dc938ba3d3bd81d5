/*
 * Shows the learning content of one subject, taken from the SubjectItem passed in the
 * "MySubjectobj" extra. If the subject's backup is already on the device, it reads
 * moodle_backup.xml from there. Otherwise LessonDownloadTask downloads the backup zip and extracts
 * it under ".eLearning/<subjectId>", and the path is recorded in the database and the SubjectItem
 * before loading. LessonLoadTask parses the backup off the main thread, then shows the quiz
 * details fragment and fills the navigation drawer. Static fields such as subjectItem,
 * activityList and lessonEntries carry data to the drawer fragment and the attempt list, and
 * download errors are held in flags that the receiver turns into the error layout.
 */
package com.zallalio.apps.elearning.readdetails;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallalio.apps.elearning.HomeActivity;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.backup.Activity2;
import com.zallalio.apps.elearning.backup.BackupParser;
import com.zallalio.apps.elearning.backup.FileEntry;
import com.zallalio.apps.elearning.backup.FileListParser;
import com.zallalio.apps.elearning.backup.LessonParser;
import com.zallalio.apps.elearning.backup.Page;
import com.zallalio.apps.elearning.database.DatabaseHelper;
import com.zallalio.apps.elearning.download.DownloadProgressDialog;
import com.zallalio.apps.elearning.download.FileDownloader;
import com.zallalio.apps.elearning.download.FileUtils;
import com.zallalio.apps.elearning.download.ZipExtractor;
import com.zallalio.apps.elearning.mysubject.SubjectItem;
import com.zallalio.apps.elearning.readdetails.NavigationDrawerReadFragment.NavigationDrawerCallbacks;
import com.zallalio.apps.elearning.utils.AppHelper;
import com.zallalio.apps.elearning.utils.NetworkUtils;
import com.zallalio.apps.elearning.utils.eLearningApplication;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

@SuppressLint("NewApi") public class ReadActivity extends FragmentActivity implements OnClickListener,NavigationDrawerCallbacks {

	private NavigationDrawerReadFragment drawerFragment;
	private CharSequence originalTitle;
	private eLearningApplication app;
	private ImageView backButton;
	private TextView titleLabel;
	/**
	 * Holds the subject's download address, taken from getIconUrl in onCreate.
	 */
	public static String downloadUrl;
	static String subjectId;
	DownloadProgressDialog progressHelper;
	File downloadDir;
	private DatabaseHelper databaseHelper;
	static SubjectItem subjectItem;
	static String backupStatus;
	/**
	 * Starts empty so code reading it before a backup is parsed sees no modules; LessonLoadTask
	 * replaces it with the parsed list.
	 */
	static ArrayList<Activity2> activityList = new ArrayList<>();

	static ArrayList<LessonDetail> lessonEntries;
	ViewGroup errorLayout;
	Button retryButton;
	TextView errorHeading;
	private ArrayList<FileEntry> fileEntries = new ArrayList<FileEntry>();
	ArrayList<Page> lessonPages = new ArrayList<Page>();
	/**
	 * Path to the extracted activities folder; the backup root is this path with "activities"
	 * removed.
	 */
	static String activitiesPath;
	private LessonDownloadTask downloadTask = null;
	private int selectedIndex = 0;
	String errorMessage = "";
	/**
	 * Each flag is set by a failed step and cleared by the receiver once its message has been
	 * shown.
	 */
	boolean noInternet = false, downloadFailed = false, noSpace = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read);

		errorLayout   =  (ViewGroup) findViewById(R.id.layout_error);
		errorHeading  =  (TextView) findViewById(R.id.tv_error_heading);
		retryButton   =  (Button) findViewById(R.id.button_error_retry);

		ActionBar actionBar = getActionBar();
		if(actionBar!=null)
		{	
			actionBar.hide();
		}
		databaseHelper = new DatabaseHelper(getApplicationContext());
		progressHelper = new DownloadProgressDialog(this);
		overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
		drawerFragment = (NavigationDrawerReadFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		originalTitle  = getTitle();

		// setUp must run before the isDrawerOpen check, which returns false until drawerLayout is
		// stored.
		drawerFragment.setUp(R.id.navigation_drawer,(DrawerLayout) findViewById(R.id.drawer_layout));

		if (NavigationDrawerReadFragment.isDrawerOpen()) {
			NavigationDrawerReadFragment.closeDrawer();
		}

		app = (eLearningApplication) getApplicationContext();
		// The intent must carry this extra, since the lines below and loadContent call methods on
		// it.
		subjectItem  = (SubjectItem)getIntent().getSerializableExtra("MySubjectobj");

		backButton =  (ImageView)findViewById(R.id.btn_back_read);
		backButton.setOnClickListener(this);
		titleLabel = (TextView)findViewById(R.id.label_main);
		titleLabel.setTypeface(AppHelper.getBoldTypeface(this));
		// The fields are taken from the item as they stand: the title from getImageUrl, the URL
		// from getIconUrl, the subject id from getLevel, the backup status from getSortOrder and
		// the activities path from getExtra.
		titleLabel.setText(subjectItem.getImageUrl());
		downloadUrl    = subjectItem.getIconUrl();
		subjectId 	    = subjectItem.getLevel();
		backupStatus = subjectItem.getSortOrder();
		activitiesPath   = subjectItem.getExtra();
		retryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A retry repeats the whole check, so a subject that is by now recorded as
				// downloaded loads from disk instead.
				loadContent();
			}
		});

		// Listens for local "dialog-dismissed" broadcasts in order to show the error recorded by
		// the last download attempt. It is unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver,new IntentFilter("dialog-dismissed"));

		// Read List Populate
		loadContent();


	}


	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Errors are shown in this order of precedence: no internet, then download failure,
			// then lack of space. Only the first flag that is set is shown and cleared; any others
			// stay for the next call. The intent is never read, so startDownload can pass null.
			if(progressHelper != null)
				progressHelper.reset();
			if (noInternet) {
				errorLayout.setVisibility(View.VISIBLE);
				errorHeading.setText(getResources()
						.getString(R.string.not_connected_to_internet));
				noInternet = false;
			} else if (downloadFailed) {
				errorLayout.setVisibility(View.VISIBLE);
				errorHeading.setText(getResources().getString(
						R.string.txt_msg_download_fail));
				downloadFailed = false;
			} else if (noSpace) {
				errorLayout.setVisibility(View.VISIBLE);
				errorHeading.setText(getResources().getString(
						R.string.txt_msg_download_fail_no_space));
				noSpace = false;
			}
		}
	};
	

	/**
	 * Without a network this sets noInternet and runs the receiver, which shows the error layout.
	 */
	private void startDownload(String url) {
		// With a network, the download and extraction run on LessonDownloadTask's background
		// thread.
		if (NetworkUtils.isNetworkAvailable(this)) {
			downloadTask = new LessonDownloadTask();
			downloadTask.execute(url);
		
		} else {
			noInternet = true;
			downloadReceiver.onReceive(this, null);
		}
	}

	private File extractedDir;

	/**
	 * Runs on the download task's background thread. It downloads to tmp/eLearning.zip, extracts
	 * into ".eLearning/<subjectId>" and points extractedDir at the zip's root folder inside it. It
	 * returns false when extraction fails; exceptions from the download itself propagate to the
	 * caller.
	 */
	private boolean downloadAndExtract(String url) {
		File tmpDir = FileUtils.getDirectory(this, "tmp");
		File zipped = new File(tmpDir.getPath() + "/eLearning.zip");
		downloadDir = FileUtils.getDirectory(this, ".eLearning" + "/"
				+ subjectId);

		try {
			FileDownloader.downloadFile(progressHelper, url, zipped, tmpDir,
					false, 0, 0, 0f);
			AppHelper.logDebug("Download compelted...");

			String extractedFolderName = unzipBackup(zipped, downloadDir);
			AppHelper.logDebug("unzip compelted...folder name : " + extractedFolderName);
			if (extractedFolderName == null) {
				return false;
			}
			extractedDir = new File(downloadDir.toString() + "/"
					+ extractedFolderName);
			return true;
		} finally {
			// The zip is deleted whether extraction succeeded, failed or threw.
			zipped.delete();
		}
	}


	private void loadContent(){
		
	

		errorLayout.setVisibility(View.GONE);
		// Only this directory's parent, the ".eLearning" folder, is used, to build the subject
		// folder path.
		File dir = FileUtils.getDirectory(this, ".eLearning" + "/" + "dummy");
		File subjectDir = new File(dir.getParent() + "/" + subjectId);
		try {

			// A backup counts as present when the item's status is "1" or the database has the
			// subject marked as downloaded.
			if (backupStatus.equals("1") || 
					databaseHelper.isDownloaded(subjectId)) {
				// When the path is unknown, it is rebuilt as "<subject folder>/activities" and
				// saved to the item and the database, so later opens skip this step.
				if (activitiesPath == null || activitiesPath.isEmpty()) {
					activitiesPath = subjectDir.getPath() + "/activities";
					backupStatus = "1";
					subjectItem.setExtra(activitiesPath);
					subjectItem.setSortOrder(backupStatus);
					databaseHelper.markDownloaded(activitiesPath, subjectId);
				}
				eLearningApplication.setSharedString(activitiesPath);
				// Removing "activities" turns ".../.eLearning/42/activities" into
				// ".../.eLearning/42/", the folder that holds moodle_backup.xml.
				String xmlString = AppHelper.readFileText( activitiesPath.replace("activities", ""),
						"moodle_backup.xml");
				LessonLoadTask task = new LessonLoadTask();
				task.execute(xmlString);

			} else {
				startDownload(downloadUrl);
			}
		} catch (Exception e) {
			// Any exception in this method is only printed, and the error layout stays hidden.
			e.printStackTrace();
		}
	}

	/**
	 * Any extraction exception is treated as lack of space: noSpace is set, the message is stored
	 * and null is returned, so downloadAndExtract reports failure.
	 */
	protected String unzipBackup(File zipped, File dest) {
		ZipExtractor ze = new ZipExtractor(zipped.getPath(), dest.getPath()
				+ File.separator);
		try {
			ze.extract();
		} catch (Exception e) {
			noSpace = true;
			errorMessage = getResources().getString(
					R.string.txt_msg_download_fail_no_space);
			e.printStackTrace();
			return null;
		}

		// Returns the name of the zip's root folder, which the caller appends to the destination
		// path.
		return ze.getRootDir();
	}

	/**
	 * Parses the backup XML into activityList and files.xml into the section list. For each lesson
	 * module it then reads that module's lesson.xml and flattens its pages into lessonEntries. A
	 * backup or file list parse failure is logged and leaves the previous list in place; a
	 * lesson.xml that fails to parse adds no pages.
	 */
	private class LessonLoadTask extends AsyncTask<String, Void, ArrayList<LessonDetail>> {
		@Override
		protected void onPreExecute() {
			// The dialog stays up until onPostExecute dismisses it.
			AppHelper.showLoadingDialog(ReadActivity.this, "Please Wait...");
		}

		@Override
		protected ArrayList<LessonDetail> doInBackground(String... params) {

			StringReader backupReader = new StringReader(params[0]);
			BackupParser backupParser = new BackupParser();
			try {
				activityList = backupParser.parse(backupReader);
			} catch (Exception pe) {
				pe.printStackTrace();
			}


			String filesXml = AppHelper.readFileText(activitiesPath.replace(
					"activities", ""), "files.xml");
			StringReader filesReader = new StringReader(filesXml);
			FileListParser fileListParser = new FileListParser();

			try {
				fileEntries = fileListParser.parse(filesReader);
			} catch (Exception pe) {
				pe.printStackTrace();
			}

			// Runs even if the file list failed to parse, passing the previous list on to the
			// application.
			app.setSectionList(fileEntries);

			lessonEntries = new ArrayList<LessonDetail>();
			lessonEntries.clear();
			// Only modules whose name contains "lesson", ignoring case, have a lesson.xml read
			// from their own directory under the backup root.
			for(int moduleIndex=0;moduleIndex<activityList.size();moduleIndex++){
				if(activityList.get(moduleIndex).getModuleName().toLowerCase().contains("lesson")){
					String lessonXml = AppHelper.readFileText(activitiesPath.replace("activities", "") + 
							activityList.get(moduleIndex).getDirectory(), "lesson.xml");
					StringReader lessonReader = new StringReader(lessonXml);
					LessonParser lessonParser = new LessonParser();
					try {
						lessonPages = lessonParser.parse(lessonReader);
					} catch (Exception pe) {
						Log.d("Exception", pe.toString());
						lessonPages = new ArrayList<Page>();
					}

					// Adds one LessonDetail per page, in page order.
					for (int pageIndex=0;pageIndex<lessonPages.size();pageIndex++) {
						LessonDetail item = new LessonDetail();
						item.setTitle(lessonPages.get(pageIndex).getTitle());
						item.setId(lessonPages.get(pageIndex).getLessonName());
						item.setDirectory(activityList.get(moduleIndex).getDirectory());
						item.setPageId(lessonPages.get(pageIndex).getPageId());
						// populateLessons groups pages by the module id.
						item.setModuleId(activityList.get(moduleIndex).getModuleId());
						lessonEntries.add(item);
					}
				}
			}

			return lessonEntries;
		}

		@Override
		protected void onPostExecute(ArrayList<LessonDetail> items) {
			// Both steps run on the main thread after the background parse, so they see the new
			// activityList and lessonEntries.
			showQuizDetails();
			drawerFragment.populateLessons();
			AppHelper.dismissLoadingDialog();
		}
	}

	boolean loadingFlag = false;


	/**
	 * Opens the quiz for the first activity whose title equals subjectItem.getEndDate(), ignoring
	 * case and surrounding whitespace. quizDirectory stays "" when nothing matches.
	 */
	private void showQuizDetails() {

		String quizDirectory = "";
		
		
		for(int i =0 ; i < activityList.size() ;i++)
		{
			if(activityList.get(i).getTitle().toLowerCase().trim().equals(subjectItem.getEndDate().toLowerCase().trim()))
			{
				quizDirectory = activityList.get(i).getDirectory();
				break;
			}
		}
		
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.container, QuizDetailsFragment.newInstance(subjectItem.getEndDate(),quizDirectory)).commit();
	}

	@Override
	public void onDrawerItemSelected(int position) {

	}

	@Override
	public void onBackPressed() {
		// Back always returns to HomeActivity and ends this activity.
		startActivity(new Intent(getApplicationContext(), HomeActivity.class));
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_read:
			// The back button closes an open drawer first; only a second tap leaves for
			// HomeActivity.
			if (NavigationDrawerReadFragment.drawerLayout != null && NavigationDrawerReadFragment.isDrawerOpen()) {
				NavigationDrawerReadFragment.drawerLayout.closeDrawer(NavigationDrawerReadFragment.drawerView);
			} else {
				this.startActivity(new Intent(this.getApplicationContext(),HomeActivity.class));
				finish();
			}

			break;

		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While the drawer is closed, no menu items are added but the menu is still reported as
		// shown; only an open drawer defers to the default.
		if (!NavigationDrawerReadFragment.isDrawerOpen()) {
			return true;

		}
		return super.onCreateOptionsMenu(menu);
	}
	@SuppressLint("InflateParams")
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int selectTabIndex = intent.getIntExtra("HOME_TAB_INDEX", 0);


		switch (selectTabIndex) {
		case 0:

			break;
	
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
	}
	private class LessonDownloadTask extends AsyncTask<String, Void, Boolean> {

		private boolean downloaded;

		@Override
		protected void onPreExecute() {
			// Clearing downloadDir lets the failure branch tell whether downloadAndExtract got as
			// far as choosing the folder.
			downloadDir = null;
			progressHelper.show();
			errorMessage = "";
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			String url = params[0];
			try {
				// A false result without an exception means extraction failed and noSpace is
				// already set.
				downloaded = downloadAndExtract(url);
			} catch (Exception e) {
				downloadFailed = true;
				errorMessage = getResources().getString(
						R.string.txt_msg_download_fail);
				return false;
			}
			return downloaded;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			progressHelper.dismiss();

			// result is never null, since doInBackground returns only true or false.
			if (result == true) {
				AppHelper.showMessageDialog(ReadActivity.this,
						getResources().getString(R.string.txt_msg_download_complete));
				// extractedDir was set by downloadAndExtract on success. The extracted root
				// becomes the activities path, which is shared with the application and stored in
				// the item.
				activitiesPath = extractedDir.getAbsolutePath();
				eLearningApplication
				.setSharedString(activitiesPath);
				subjectItem.setExtra(activitiesPath);
				
				// Recording the download lets a later open take the from-disk branch of
				// loadContent.
				databaseHelper.insertDownloaded(subjectId);
				databaseHelper.markDownloaded(activitiesPath,subjectId);
				subjectItem.setSortOrder("1");
				
				String xmlString = AppHelper.readFileText( activitiesPath.replace(
						"activities", ""), "moodle_backup.xml");
				LessonLoadTask task = new LessonLoadTask();
				task.execute(xmlString);
			} else {
				// errorMessage holds the text set by whichever step failed.
				AppHelper.showMessageDialog(ReadActivity.this, errorMessage);
				if (downloadDir != null)
					downloadDir.delete();

				super.onPostExecute(result);
			}
		}
	}


	public void selectTab(String Index)
	{
			switch(Index)
			{
			case "1":
				break;
			case "2":
				break;
			case "3":
				break;
			default:
				break;
			}
	}
}
