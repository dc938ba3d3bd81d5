/*
 * Shows one lesson page in a WebView with an adjustable font size. The factory packs the section,
 * the headings, the module id and the page id into arguments. onCreate reads the backup path from
 * the application and calls loadLesson, which reads that section's lesson.xml and parses it on a
 * background thread. When parsing finishes, applyLesson picks the page whose id matches, stores
 * its HTML and section in statics, then builds the page (rewriting image sources to local files)
 * and wires the font slider. The WebView, body, section and final HTML are static, so every
 * instance shares them and they hold whichever lesson was applied last.
 */
package com.zallalio.apps.elearning.readdetails;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.backup.FileEntry;
import com.zallalio.apps.elearning.backup.LessonParser;
import com.zallalio.apps.elearning.backup.Page;
import com.zallalio.apps.elearning.mysubject.SubjectItem;
import com.zallalio.apps.elearning.utils.AppHelper;
import com.zallalio.apps.elearning.utils.AppPreferences;
import com.zallalio.apps.elearning.utils.HtmlWrapper;
import com.zallalio.apps.elearning.utils.eLearningApplication;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ReadDetailsFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	/**
	 * Static so onOptionsItemSelected can reach it; it is assigned only in setupWebView, so it
	 * stays null until a lesson has been applied.
	 */
	public static WebView webView;
	private ImageView tocButton;
	private TextView tocLabel;
	private SeekBar fontSizeBar;
	/**
	 * Shared HTML of the selected page; applyLesson resets it to "" first, so a page id with no
	 * match renders only the headings.
	 */
	private static String contentBody = "";

	private String moduleId;
	private String pageId;
	/**
	 * Page id of the last applied page; insertImages accepts only file entries whose item id
	 * equals it.
	 */
	private static String currentSection;
	private String activitiesPath;
	private String heading;
	private String mainHeading;
	private static String htmlContent;

	private eLearningApplication app;

	ArrayList<SubjectItem> subjectItems = new ArrayList<SubjectItem>();

	/**
	 * "Lesson_id" carries moduleId and "Lesson_get_id" carries pageId; loadLesson and onAttach
	 * read them back under these same keys.
	 */
	public static ReadDetailsFragment newInstance(String pageId,
			String moduleId, String section, String title, String mainHeading) {
		ReadDetailsFragment fragment = new ReadDetailsFragment();
		Bundle arguments = new Bundle();
		arguments.putString("Lesson_section", section);
		arguments.putString("Lesson_title", title);
		arguments.putString("Lesson_main_heading", mainHeading);
		arguments.putString("Lesson_id", moduleId);
		arguments.putString("Lesson_get_id", pageId);
		fragment.setArguments(arguments);
		return fragment;
	}

	public static String insertImages(String value,
			ArrayList<FileEntry> sectionList, String activitiesPath) {
		String data = value;
		int pos = 0;
		int count = 0;
		// Scanning resumes just past each "src=" found, so attributes are visited in order; pos
		// becomes -1 when no further one exists.
		while (pos != -1) {
			pos = data.indexOf("src=", pos);
			if (pos != -1) {
				int start;
				count++;
				pos += "src=".length();
				// skip the opening quote of the attribute value
				start = pos + 1;
				String rest = data.substring(start);
				String srcValue = rest.substring(0, rest.indexOf("\""));
				// The name is taken from the rest of the document: all slashes and the plugin-file
				// marker are removed and only %20, %28 and %29 are decoded, so "img/a.png" is
				// matched as "imga.png".
				String newImagePath = rest.replace("/", "");
				newImagePath = newImagePath.replace("@@PLUGINFILE@@", "");
				newImagePath = newImagePath.replace("%20", " ");
				newImagePath = newImagePath.replace("%28", "(");
				newImagePath = newImagePath.replace("%29", ")");
				String imageName = newImagePath.substring(0,
						newImagePath.indexOf("\""));

				// No break here, so every matching entry triggers a replace, and data.replace
				// swaps every occurrence of srcValue, not only this one.
				for (int j = 0; j < sectionList.size(); j++) {
					FileEntry fileEntry = sectionList.get(j);
					if (fileEntry.getFileName().trim()
							.equalsIgnoreCase(imageName)
							&& fileEntry.getItemId().equals(currentSection)) {
						String contentHash = sectionList.get(j).getContentHash();

						// Stored files sit in a folder named by the first two characters of their
						// content hash, with the full hash as the file name.
						String hashFolder = contentHash.substring(0, 2);
						StringBuilder newPath = new StringBuilder();
						newPath.append("file://");
						newPath.append(activitiesPath.replace("activities",
								"files/"));

						newPath.append(hashFolder);

						newPath.append("/");
						newPath.append(contentHash);
						data = data.replace(srcValue,
								newPath.toString());

					}
				}

			}
		}
		return data;
	}

	private void setupWebView(ArrayList<FileEntry> sectionList) {
		webView = (WebView) rootView.findViewById(R.id.webview_content_view_read);
		// Returning true consumes the long press, so the WebView's own long-press handling does
		// not run.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return true;
			}
		});

		webView.clearCache(true);
		webView.clearHistory();

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);

		// JavaScript alerts are URL-decoded and logged, then confirmed; returning true marks the
		// alert as handled, so no dialog appears.
		WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
									 JsResult result) {
				try {
					Log.v("message", URLDecoder.decode(message, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				result.confirm();
				return true;
			}
		};
		webView.setWebChromeClient(chromeClient);

		// mainHeading arrives already wrapped in h2 by loadLesson; only heading is wrapped here.
		heading = "<h3>" + heading + "</h3>";
		htmlContent = mainHeading + heading + contentBody;

		String insertedImagedData;
		insertedImagedData = insertImages(contentBody, sectionList,
				activitiesPath);

		// This replaces the headings-plus-body value assigned above with the image-rewritten body;
		// the headings are added back in the final wrapping below.
		if (insertedImagedData != null) {
			htmlContent = insertedImagedData;
		}

		htmlContent = HtmlWrapper.getHtmlHeader() + mainHeading + heading + htmlContent
				+ HtmlWrapper.getHtmlFooter();

		// Spans that open with a fixed 13px size lose it, so their text follows the WebView
		// default size set from the slider.
		htmlContent = htmlContent.replace("<span style=\"font-size: 13px;", "<span");

		webView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", null);
	}

	/**
	 * Every slider move both saves and applies the value. The final setProgress with the stored
	 * value fires onProgressChanged only when it differs from the current progress;
	 * updateFontSize's own setProgress passes the same value, so it does not fire again.
	 */
	private void setupFontSeekBar() {
		fontSizeBar = (SeekBar) rootView.findViewById(R.id.seekbar_font_size);
		fontSizeBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						AppPreferences.setReaderFontSize(getActivity(),
								progress);

						updateFontSize(progress);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

		fontSizeBar.setProgress(AppPreferences
				.getReaderFontSize(getActivity()));
	}

	/**
	 * Returns its argument unchanged, so a caller can store the body and use it in one expression.
	 */
	static String setContentBody(String body) {
		contentBody = body;
		return body;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = layoutInflater.inflate(R.layout.fragment_read, container,
				false);
		initTocButton();
		return rootView;
	}

	/**
	 * The host must be a ReadActivity, since it is cast to one to select the tab for this page's
	 * section; arguments must already be set, as newInstance does.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((ReadActivity) activity).selectTab(getArguments().getString("Lesson_section"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item runs setText('toast') in the page script before default handling; webView
		// must already be set by setupWebView.
		webView.loadUrl("javascript:setText('toast');");
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Needs activitiesPath, so onCreate reads it first. The backup root is activitiesPath with
	 * "activities" removed; for example "/x/backup/activities" and section "s1" give the folder
	 * "/x/backup/s1", whose lesson.xml is handed to the background parse.
	 */
	public void loadLesson() {

		String section;
		section = getArguments().getString("Lesson_section");

		mainHeading = getArguments().getString("Lesson_main_heading");
		mainHeading = "<h2>" + mainHeading + "</h2>";

		heading = getArguments().getString("Lesson_title");

		moduleId = getArguments().getString("Lesson_id");

		pageId=getArguments().getString("Lesson_get_id");

		String backupDir = activitiesPath.replace("activities", "");
		String lessonXml = AppHelper.readFileText(backupDir + section,
				"lesson.xml");

		LessonParseTask task = new LessonParseTask();
		task.execute(lessonXml);

	}

	public void initTocButton() {
		tocButton = (ImageView) rootView
				.findViewById(R.id.btn_table_of_content_drawer);

		tocButton.setOnClickListener(this);

		tocLabel = (TextView) rootView
				.findViewById(R.id.tv_table_of_content_drawer);

		tocLabel.setTypeface(AppHelper.getRegularTypeface(getActivity()));
	}

	/**
	 * The size shown and applied is defaultFontSize plus the slider progress; if defaultFontSize
	 * were 14, progress 4 would give 18.
	 */
	protected void updateFontSize(int fontSize) {
		fontSizeBar.setProgress(fontSize);
		((TextView) rootView.findViewById(R.id.label_font_size))
				.setText("" + (AppPreferences.defaultFontSize + fontSize));

		webView.getSettings().setDefaultFontSize(
                (AppPreferences.defaultFontSize + fontSize));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application must be an eLearningApplication; its shared string is the activities
		// path used for lesson.xml and image files.
		app = (eLearningApplication) getActivity()
				.getApplication();
		activitiesPath = app.getSharedString();

		loadLesson();
	}

	/**
	 * Parses off the main thread and applies the result in onPostExecute, which runs on the UI
	 * thread where views may be touched.
	 */
	private class LessonParseTask extends
			AsyncTask<String, Void, ArrayList<Page>> {

		/**
		 * Starts empty and is replaced by the parser's list; if parsing throws, the exception is
		 * only logged and this empty list is returned, so the page shows no body.
		 */
		ArrayList<Page> lessonNodes = new ArrayList<Page>();

		@Override
		protected ArrayList<Page> doInBackground(String[] params) {
			return parseLesson(params);
		}

		protected ArrayList<Page> parseLesson(String... params) {
			StringReader reader = new StringReader(params[0]);
			LessonParser lessonParser = new LessonParser();
			try {
				lessonNodes = lessonParser.parse(reader);
			} catch (Exception e) {
				Log.d("Exception", e.toString());

			}

			return lessonNodes;

		}

		@Override
		protected void onPostExecute(ArrayList<Page> result) {
			applyLesson(result);
		}

		/**
		 * Iterates the lessonNodes field, the same list passed in as result. Page ids are
		 * lowercased and trimmed but pageId is not, so it must arrive lowercase; with duplicate
		 * ids the last match wins. The two setup calls look up views in rootView, so onCreateView
		 * must have run.
		 */
		protected void applyLesson(ArrayList<Page> result) {

			ArrayList<FileEntry> sectionList = app.getSectionList();
			setContentBody("");
			for (int i = 0; i < lessonNodes.size(); i++) {
				if (lessonNodes.get(i).getPageId()
						.toLowerCase().trim()
						.equals(pageId)) {
					setContentBody(lessonNodes.get(i)
							.getContents());
					currentSection = lessonNodes.get(i).getPageId();
				}
			}

			setupWebView(sectionList);
			setupFontSeekBar();

		}
	}

	@Override
	public void onClick(View v) {
		// Only the table-of-contents button is handled, toggling the reading drawer through a
		// static call.
		switch (v.getId()) {
		case R.id.btn_table_of_content_drawer:
			NavigationDrawerReadFragment.toggleDrawer();
			break;
		}
	}

}
