/*
 * Builds one result row per quiz question for a list. getView inflates a fresh row and renders the
 * question HTML, with image sources rewritten to local files and its first table shown in a
 * WebView. It then fills one of three layouts chosen by the question's hint and styles the row as
 * right, wrong or partly right. The static helpers rewriteImages and extractTable return rewritten
 * or extracted HTML, and they also leave the text around what they found in static fields that
 * getView reads right after each call. getView works out the correct option lazily and writes it
 * back into each QuestionData through setUserAnswer and setPosition.
 */
package com.zallalio.apps.elearning.result;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.backup.FileEntry;
import com.zallalio.apps.elearning.questionpaper.OptionItem;
import com.zallalio.apps.elearning.questionpaper.QuestionData;
import com.zallalio.apps.elearning.utils.AppHelper;
import com.zallalio.apps.elearning.utils.HtmlWrapper;
import com.zallalio.apps.elearning.utils.ListJsonUtils;
import com.zallalio.apps.elearning.utils.eLearningApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the question list, plus the inflater and typefaces taken from the activity at
 * construction. Count, item and id all map one to one onto list positions.
 */
public class ResultAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Typeface typefaceRegular;
	private Typeface typefaceBold;
	/**
	 * Starts empty, so getCount is 0 until setQuestions runs. After that it is the caller's own
	 * list object, so the setUserAnswer and setPosition calls in getView change entries in that
	 * list.
	 */
	private ArrayList<QuestionData> questions = new ArrayList<QuestionData>();
	List<Integer> selectedPositions = new ArrayList<Integer>();
	List<Integer> answerPositions = new ArrayList<Integer>();
	HashMap<String, String> answerMap = new HashMap<String, String>();
	/**
	 * This field is static, so every adapter instance shares the context of the most recently
	 * constructed one. The constructor assigns it through this.context.
	 */
	private static Context context;
	/**
	 * Maps an option index to its letter for multichoice rows, so index 0 is A and index 2 is C.
	 * There are only 26 entries, so lettering an option at index 26 or above throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String[] optionLetters = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };
	
	private eLearningApplication app;
	/**
	 * Both views are replaced with new ones on every getView call. The code below always works on
	 * the pair made for the row being built.
	 */
	private WebView webView;
	private TextView infoTextView;

	/**
	 * These are static and shared by every call. rewriteImages resets both to null at the start
	 * and then sets them around the last image tag it handled.
	 */
	private static String textBeforeImage;
	private static String textAfterImage;
	/**
	 * extractTable resets these and then sets them around the first table. getView reads them
	 * right after an extractTable call. rewriteImages never touches them, so rewriteImages calls
	 * made in between leave them intact.
	 */
	private static String textBeforeTable;
	private static String textAfterTable;

	/**
	 * Takes the activity itself because getApplication is needed to reach the eLearningApplication
	 * that holds the file entries.
	 */
	public ResultAdapter(ResultActivity context) {
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		typefaceRegular = AppHelper.getRegularTypeface(context);
		typefaceBold = AppHelper.getBoldTypeface(context);
		AppHelper.getReenieTypeface(context);
        app = (eLearningApplication)context.getApplication();
	}

	// Code for retrieving table
	public static String extractTable(String st) {

		// Both are cleared first, so a string without a table leaves them null for getView's
		// text-before and text-after checks.
		textBeforeTable = null;
		textAfterTable = null;

		// String.indexOf(String) returns the index of the first occurrence
		// of the specified String, so the first table is extracted.

		int table_e = st.indexOf("</table>", st.indexOf("<table"));
		int table_s = st.indexOf("<table");

		if (table_e == -1 || table_s == -1)
			return null;
		else {
			textBeforeTable = st.substring(0, table_s);

			// Run some checks to avoid ArrayOutOfBounds exceptions:
			if (table_e + "</table>".length() < st.length()) {
				textAfterTable = st.substring(table_e + "</table>".length(),
						st.length());
			}
			// For example, with "Intro<table>x</table>End" the table starts at 5 and "</table>" at
			// 13, so 13 + 8 = 21 < 24. The method returns "<table>x</table>", with "Intro" before
			// and "End" after. A later table stays inside the after text as raw HTML.
			return st.substring(table_s, table_e + "</table>".length());
		}
	}

	// Code for retrieving images
	public static String rewriteImages(String contextId, String st,
			ArrayList<FileEntry> listOfFiles, String sharedPath) {

		// Walks every <img tag in st and replaces its src text with the local cached path when a
		// file entry matches. The string is returned with all rewrites done once no further tag is
		// found, unchanged if nothing matched. Null is returned only when a tag has no '>' after
		// it.
		textBeforeImage = null;
		textAfterImage = null;

		int p_new = -1;
		String arg = null;

		while (true) {

			// Look for next occurrence of <img, starting at p_new+1
			p_new++;
			p_new = st.indexOf("<img", p_new);

			if (p_new == -1) {
				 return st;
			}

			// Start searching for next occurrence of > at the end of the string
			// you're looking for, i.e. at p_new + 9
			// In the off chance that you don't find a > (malformed HTML), break
			// the loop
			int p_link = st.indexOf(">", p_new + 9);

			// A tag without a closing '>' ends the loop and leads to the final return null, so
			// callers see null instead of a rewritten string.
			if (p_new == -1 || p_link == -1)
				break;

			// For example, with "Hi <img src=\"a.png\"> there" this is "Hi ".
			textBeforeImage = st.substring(0, p_new);

			// Run some checks to avoid ArrayOutOfBounds exceptions:
			if (p_link + 2 < st.length()) {
				// Set only when at least two characters follow the '>'. A tag that ends the
				// string, or is followed by a single character, leaves the value from an earlier
				// tag, or null for the first tag.
				textAfterImage = st.substring(p_link + 1, st.length());
			}

			// The src of the tag found at p_new. The 5 skips `src="` to reach the value.
			int sStart = st.indexOf("src=\"", p_new);
			int sStop = st.indexOf("\"", sStart + 5);

			// arg is the raw src value. It is used below as literal search text for
			// String.replace.
			arg = st.substring(sStart + 5, sStop);
			String fileNeeded = arg.replace("/", "");

			// For example, "@@PLUGINFILE@@/a%20%281%29.png" becomes "a (1).png", the name an
			// entry must have.
			fileNeeded = fileNeeded.replace("@@PLUGINFILE@@", "");
			fileNeeded = fileNeeded.replace("%20", " ");
			fileNeeded = fileNeeded.replace("%28", "(");
			fileNeeded = fileNeeded.replace("%29", ")");
			for (int i = 0; i < listOfFiles.size(); i++) {
				if (listOfFiles.get(i).getItemId().equals(contextId)
						&& listOfFiles.get(i).getFileName().trim().equalsIgnoreCase(fileNeeded)) {
					String hash = listOfFiles.get(i).getContentHash();
					String shortFolder = hash.substring(0, 2);
					// Entries are matched by getItemId against contextId and by file name. With
					// sharedPath ".../activities" and content hash "3fa9c1", the src becomes
					// ".../files/3f/3fa9c1". The hash needs at least two characters or substring
					// throws. replace swaps every occurrence of arg in st, not only the one at
					// p_new.
					st = st.replace(arg, sharedPath.replace("activities",
							"files/")
							+ shortFolder + "/" + hash);
				} else if (fileNeeded.startsWith("data:")) {

					// A src starting with data: is matched on item id alone. Any entry whose id
					// equals contextId supplies the hash, whatever its file name.
					if (listOfFiles.get(i).getItemId().equals(contextId)) {
						String hash = listOfFiles.get(i).getContentHash();
						String shortFolder = hash.substring(0, 2);
						st = st.replace(arg, sharedPath.replace(
								"activities", "files/")
								+ shortFolder + "/" + hash);
					} else {
						st = arg;

					}
				}

			}

		}

		return null;
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
	 */
	public QuestionData getQuestion(int pos) {
		return questions.get(pos);
	}

	/**
	 * A null argument is ignored and the current list is kept. Otherwise the caller's list object
	 * becomes the backing list and the view is refreshed.
	 */
	public void setQuestions(ArrayList<QuestionData> questions) {
		if (questions != null) {
			this.questions = null;
			this.questions = questions;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int pos) {
		return getQuestion(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The row id is simply the list position.
		return pos;
	}

	/**
	 * Holds the views of one inflated item_result row. getView fills a new holder on each call and
	 * stores it as the row's tag.
	 */
	public static class ViewHolder {
		TextView questionText;
		TextView questionNumber;
		TextView marksText;
		LinearLayout questionLayout;
		LinearLayout matchLayout;
		LinearLayout multichoiceLayout;
		LinearLayout shortAnswerLayout;
		public TextView answerLabel;
		public EditText shortAnswerEdit;
		public LinearLayout correctAnswersLayout;
		public TextView correctAnswersText;
		public ImageView resultImage;

	}

	/**
	 * Instance state set while rendering the question text and read by the option code later in
	 * the same getView. When a question has a null getCorrectAnswer, it keeps the value from the
	 * previous row rendered.
	 */
	String contextId;
	private String questionHtml;

	/**
	 * Always inflates a new row and ignores convertView, so the addView calls below start from the
	 * layouts as freshly inflated. The order is: header and marks, then the question body, then
	 * the branch for the hint's question type, which adds option rows and sets the right or wrong
	 * styling.
	 */
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.item_result, parent, false);

		holder.questionLayout = (LinearLayout) convertView
				.findViewById(R.id.lyt_question_result);

		holder.questionText = (TextView) convertView
				.findViewById(R.id.txt_question_result);
		holder.questionNumber = (TextView) convertView
				.findViewById(R.id.txt_question_number_result);
		holder.marksText = (TextView) convertView
				.findViewById(R.id.txt_question_marks_result);
		holder.matchLayout = (LinearLayout) convertView
				.findViewById(R.id.lyt_match_the_following_result);
		holder.multichoiceLayout = (LinearLayout) convertView
				.findViewById(R.id.lyt_multichoice_result);
		holder.shortAnswerLayout = (LinearLayout) convertView
				.findViewById(R.id.lyt_shortanswer_result);
		holder.correctAnswersLayout = (LinearLayout) convertView
				.findViewById(R.id.lyt_correct_answers_result);
		holder.correctAnswersText = (TextView) convertView
				.findViewById(R.id.text_correct_answers_result);

		// Each row gets its own WebView and info TextView. They are added to questionLayout only
		// when a table is found.
		webView = new WebView(context);
		infoTextView = new TextView(context);

		holder.questionText.setTypeface(typefaceRegular);
		holder.questionNumber.setTypeface(typefaceRegular);
		holder.marksText.setTypeface(typefaceRegular);
		holder.correctAnswersText.setTypeface(typefaceBold);
		infoTextView.setTypeface(typefaceRegular);

		holder.resultImage = (ImageView) convertView
				.findViewById(R.id.imv_result);

		holder.answerLabel = (TextView) convertView
				.findViewById(R.id.tv_answerlabel_result);
		holder.shortAnswerEdit = (EditText) convertView
				.findViewById(R.id.et_shortanswer_result);
		holder.shortAnswerEdit.setTypeface(typefaceRegular);
		// The box only displays the learner's text; it cannot be edited on the result screen.
		holder.shortAnswerEdit.setEnabled(false);
		holder.answerLabel.setTypeface(typefaceRegular);

		convertView.setTag(holder);

		if (holder != null) {

			// A question with a null getCorrectAnswer skips the header, marks and question body
			// entirely. The option branches below still run for it.
			if (questions.get(pos).getCorrectAnswer() != null) {

				holder.questionLayout.removeView(webView);
				holder.questionLayout.removeView(infoTextView);

				// A hint containing "description" marks an information item, which gets no
				// question number. Otherwise the number is read from ResultActivity's static
				// questionButtons at the same position, so that array needs at least as many
				// entries as the list.
				if (questions.get(pos).getHint().contains("description")) {
					holder.questionNumber.setText("Information");
				} else {
                    holder.questionNumber.setText("Q.No : "
                            + ResultActivity.questionButtons[pos].getText()
                            .toString());
				}

                //for formatting 2 numbers after decimal point
                float marks = (float) (Math.round(Float.parseFloat(questions
                        .get(pos).getScore()) * 100.0) / 100.0);

                // getScore is parsed as a float, so a non-numeric score throws
                // NumberFormatException. For example, "2.3456" times 100 is 234.56, which rounds
                // to 235 and gives 2.35.
                holder.marksText.setText("Marks : " + String.valueOf(marks));

				// Here getCorrectAnswer holds the question HTML, and getImageUrl holds the item id
				// that rewriteImages matches file entries against.
				questionHtml = questions.get(pos)
						.getCorrectAnswer();
				contextId = questions.get(pos).getImageUrl();
				holder.questionLayout.setVisibility(View.VISIBLE);

				app = (eLearningApplication) context.getApplicationContext();
				String sharedPath = eLearningApplication
						.getSharedString();
				// getSharedString gives the path that rewriteImages turns into the files folder,
				// and getSectionList gives the file entries to match against.
				ArrayList<FileEntry> listOfFiles = app.getSectionList();

				// Rewrite the image sources of the message text to local files
				String retrievedImage = rewriteImages(contextId, questionHtml,
						listOfFiles, sharedPath);

				// Retrieve the first table tag from the message text
				String retrievedTable = extractTable(questionHtml);

				// retrievedImage is null only when an image tag in the question has no closing
				// '>'. In that case no question text is set here.
				if (retrievedImage != null) {

					// An inline PNG data URI is decoded directly instead of read from disk. split
					// keeps the piece between the first and second commas, so this expects the
					// first comma in the HTML to be the one that ends "base64,".
					if (retrievedImage.contains("data:image/png;base64,")) {
						String[] value = retrievedImage.split(",");
						// Flag 0 is Base64.DEFAULT.
						byte[] imageNew = Base64.decode(value[1], 0);

						Bitmap bmp = BitmapFactory.decodeByteArray(imageNew, 0,
								imageNew.length);

						final Drawable bitmapDrawable = new BitmapDrawable(
								context.getResources(), bmp);

						// Renders questionHtml as it was before rewriting. The getter returns the
						// same decoded bitmap for every image source in it.
						holder.questionText.setText(Html.fromHtml(
								questionHtml, new Html.ImageGetter() {
									public Drawable getDrawable(String source) {

										// Padding added to the intrinsic size. A width of 40 gives
										// +30 and 80 gives +100. A width of exactly 50, or of 120,
										// gives +150, because 50 fails both the < 50 and the > 50
										// test. A 40x20 image is therefore drawn at 70x50.
										int numPixels = 100;

										if (bitmapDrawable != null) {

											if (bitmapDrawable
													.getIntrinsicWidth() < 50) {
												numPixels = 30;
											} else if (bitmapDrawable
													.getIntrinsicWidth() > 50
													&& bitmapDrawable
															.getIntrinsicWidth() < 100) {
												numPixels = 100;
											} else {
												numPixels = 150;
											}

											bitmapDrawable.setBounds(
													0,
													0,
													bitmapDrawable
															.getIntrinsicWidth()
															+ numPixels,
													bitmapDrawable
															.getIntrinsicHeight()
															+ numPixels);

										}

										return bitmapDrawable;
									}
								}, null));
					} else {

						// Here each image source is a local path written by rewriteImages, loaded
						// as one file per source, with the same sizing rule as above.
						holder.questionText.setText(Html.fromHtml(
								retrievedImage, new Html.ImageGetter() {
									public Drawable getDrawable(String source) {
										int numPixels = 100;

										// createFromPath gives null when the file cannot be
										// decoded. That null is returned without bounds being set.
										Drawable d = Drawable
												.createFromPath(new File(source)
														.getAbsolutePath());

										if (d != null) {
											if (d.getIntrinsicWidth() < 50) {
												numPixels = 30;
											} else if (d.getIntrinsicWidth() > 50
													&& d.getIntrinsicWidth() < 100) {
												numPixels = 100;
											} else {
												numPixels = 150;
											}

											d.setBounds(
													0,
													0,
													d.getIntrinsicWidth()
															+ numPixels,
													d.getIntrinsicHeight()
															+ numPixels);
										}

										return d;
									}
								}, null));
					}
				}

				// With a table, the text before it replaces the whole question text set above. The
				// table goes into the row's WebView, and any text after it goes into infoTextView.
				if (retrievedTable != null) {

					// If there is text before the table, get it and load it
					if (textBeforeTable != null) {

						String retrievedImageHeader = rewriteImages(contextId,
								textBeforeTable, listOfFiles, sharedPath);
						if (retrievedImageHeader != null) {

							holder.questionText.setText(Html.fromHtml(
									retrievedImageHeader,
									new Html.ImageGetter() {
										public Drawable getDrawable(
												String source) {
											int numPixels = 100;

											Drawable d = Drawable
													.createFromPath(new File(
															source)
															.getAbsolutePath());

											if (d != null) {
												if (d.getIntrinsicWidth() < 50) {
													numPixels = 30;
												} else if (d.getIntrinsicWidth() > 50
														&& d.getIntrinsicWidth() < 100) {
													numPixels = 100;
												} else {
													numPixels = 150;
												}

												d.setBounds(
														0,
														0,
														d.getIntrinsicWidth()
																+ numPixels,
														d.getIntrinsicHeight()
																+ numPixels);
											}

											return d;
										}
									}, null));
						} else {
							holder.questionText.setText(Html
									.fromHtml(textBeforeTable));
						}
					}

					// addView appends the WebView as the last child of questionLayout. The
					// HtmlWrapper header and footer turn the bare table into a full page for
					// loadData.
					holder.questionLayout.addView(webView,
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
					String htmlString = HtmlWrapper.getHtmlHeader()
							+ retrievedTable + HtmlWrapper.getHtmlFooter();
					webView.loadData(htmlString, "text/html", "utf-8");

					// If there is text after the table, get it and load it
					if (textAfterTable != null) {

						holder.questionLayout.addView(
								infoTextView,
								new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT));

						String retrievedImageFooter = rewriteImages(contextId,
								textAfterTable, listOfFiles, sharedPath);
						if (retrievedImageFooter != null) {

							infoTextView.setText(Html.fromHtml(
									retrievedImageFooter,
									new Html.ImageGetter() {
										public Drawable getDrawable(
												String source) {
											int numPixels = 100;

											Drawable d = Drawable
													.createFromPath(new File(
															source)
															.getAbsolutePath());

											if (d != null) {
												if (d.getIntrinsicWidth() < 50) {
													numPixels = 30;
												} else if (d.getIntrinsicWidth() > 50
														&& d.getIntrinsicWidth() < 100) {
													numPixels = 100;
												} else {
													numPixels = 150;
												}

												d.setBounds(
														0,
														0,
														d.getIntrinsicWidth()
																+ numPixels,
														d.getIntrinsicHeight()
																+ numPixels);
											}

											return d;
										}
									}, null));
						} else {
							infoTextView.setText(Html.fromHtml(textAfterTable));
						}

					}
				}

			}

		}

		// getExplanation holds the options as JSON. Each OptionItem's getLabel is its HTML, and
		// getText is compared with "1.0000000" below. With no options, none of the type branches
		// run and the row shows only the question.
		ArrayList<OptionItem> options_html = ListJsonUtils
				.fromQuestionItemJson(questions.get(pos).getExplanation());

		if (options_html.size() > 0) {

			// Match the following

			if (questions.get(pos).getHint().contains("match")) {

				// Storing the correct answers for match the following
				// question

				if (questions.get(pos).getPosition() == -1) {

					// This branch never sets getPosition, so while it is -1 this block runs on
					// every getView. It stores the first options_html.size() entries of the
					// getSelectedOption JSON list as the getUserAnswer JSON, one expected answer
					// per row. The list needs at least that many entries or get throws.
					List<String> values = new ArrayList<String>();
					ArrayList<String> answerList = new ArrayList<String>();

					values = ListJsonUtils.fromStringListJson(questions.get(
							pos).getSelectedOption());

					for (int i = 0; i < options_html.size(); i++) {
						answerList.add(values.get(i));
					}

					String jsonToStore = ListJsonUtils
							.toStringListJson(answerList);
					questions.get(pos).setUserAnswer(jsonToStore);
				}

				// Creating spinner adapter
				holder.shortAnswerLayout.setVisibility(View.GONE);
				holder.multichoiceLayout.setVisibility(View.GONE);
				holder.matchLayout.setVisibility(View.VISIBLE);

				// The choices are the full getSelectedOption list with "Choose..." inserted at
				// index 0, and every row shares this one adapter. For example, ["Meow","Bark"]
				// becomes ["Choose...","Meow","Bark"].
				ArrayList<String> options = ListJsonUtils
						.fromStringListJson(questions.get(pos)
								.getSelectedOption());
				options.add(0, "Choose...");

				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
						context, android.R.layout.simple_spinner_item, options);

				spinnerArrayAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				LinearLayout rowLayout[] = new LinearLayout[options_html.size()];
				TextView optionView[] = new TextView[options_html.size()];
				ImageView imageView[] = new ImageView[options_html.size()];
				Spinner spinnerView[] = new Spinner[options_html.size()];

				for (int i = 0; i < options_html.size(); i++) {

					// Each row holds the option text, a right or wrong icon and a spinner, with
					// weights 3, 1 and 6 across the row width.
					LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 10.0f);
					rowLayout[i] = new LinearLayout(context);
					rowLayout[i].setPadding(10, 10, 10, 10);
					rowLayout[i].setOrientation(LinearLayout.HORIZONTAL);

					rowLayout[i].setGravity(Gravity.CENTER);
					optionView[i] = new TextView(context);
					LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(
							0,
							(int) context.getResources().getDimension(
									R.dimen.height_spinner_view), 3.0f);

					optionView[i].setTextSize(16);
					optionView[i].setGravity(Gravity.CENTER_VERTICAL);

					optionView[i].setText(Html.fromHtml(options_html.get(i)
							.getLabel()));

					String sharedPath = eLearningApplication
							.getSharedString();
					ArrayList<FileEntry> listOfFiles = app.getSectionList();

					// The label's image source is rewritten by the inline code below, which
					// matches file entries by name alone and not by item id.
					rewriteImages(contextId, options_html.get(i).getLabel(),
							listOfFiles, sharedPath);

					String optionLabel = options_html.get(i).getLabel();

					if (optionLabel.contains("src=")) {

						int sStart = optionLabel.indexOf("src=\"");
						String srcRest = optionLabel.substring(sStart + 5);

						String srcValue = srcRest.substring(0,
								srcRest.indexOf("\""));
						// fileNeeded gets the same clean-up as in rewriteImages, applied to
						// everything after src=\" and then cut at the first quote. For example,
						// "@@PLUGINFILE@@/b%20c.png\" />" becomes "b c.png".
						String fileNeeded = srcRest.replace("/", "");
						fileNeeded = fileNeeded.replace("@@PLUGINFILE@@", "");
						fileNeeded = fileNeeded.replace("%20", " ");
						fileNeeded = fileNeeded.replace("%28", "(");
						fileNeeded = fileNeeded.replace("%29", ")");
						fileNeeded = fileNeeded.substring(0,
								fileNeeded.indexOf("\""));

						for (int j = 0; j < listOfFiles.size(); j++) {

							if (listOfFiles.get(j).getFileName().trim()
									.equalsIgnoreCase(fileNeeded)) {
								String hash = listOfFiles.get(j)
										.getContentHash();
								String shortFolder = hash.substring(0, 2);

								// Same path layout as in rewriteImages: sharedPath with activities
								// replaced by files/, then the first two hash characters as a
								// folder, then the full hash.
								String localPath = sharedPath.replace(
										"activities", "files/");
								optionLabel = optionLabel.replace(
										srcValue,
										localPath + shortFolder + "/" + hash);

								if (optionLabel != null) {

									optionView[i]
											.setText(Html
													.fromHtml(
															optionLabel,
															new Html.ImageGetter() {
																public Drawable getDrawable(
																		String source) {

																	Drawable d = Drawable
																			.createFromPath(new File(
																					source)
																					.getAbsolutePath());

																	if (d != null) {
																		if (d.getIntrinsicWidth() < 50
																				|| d.getIntrinsicWidth() > 50
																				&& d.getIntrinsicWidth() < 100) {

																		} else {

																		}

																		// Every option image is drawn at 80x80, whatever its
																		// intrinsic width.
																		d.setBounds(
																				0,
																				0,
																				80,
																				80);
																	}

																	return d;
																}
															}, null));
								}
							}
						}

					}
					rowLayout[i].addView(optionView[i], optionParams);

					imageView[i] = new ImageView(context);
					LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
							0,
							(int) context.getResources().getDimension(
									R.dimen.height_spinner_view), 1.0f);

					imageView[i].setPadding(5, 5, 5, 5);

					// getUserAnswer is the expected-answer JSON stored above. getStatus is the
					// learner's picks as a JSON list, or "-1" when nothing was submitted. Row i is
					// marked right when the i-th entries of both lists match after trimming.
					ArrayList<String> listOfAnswers = new ArrayList<String>();
					listOfAnswers = ListJsonUtils.fromStringListJson(questions
							.get(pos).getUserAnswer());

					List<String> valuesUser = new ArrayList<String>();
					
					// For an unanswered question every row gets the wrong icon, and each spinner
					// stays on its first item, "Choose...".
					if(!questions.get(pos).getStatus().equals("-1")){
					valuesUser = ListJsonUtils.fromStringListJson(questions
							.get(pos).getStatus());

					if (listOfAnswers.get(i).trim()
							.equals(valuesUser.get(i).trim())) {
						imageView[i]
								.setImageResource(R.drawable.correct_match);
					} else {
						imageView[i].setImageResource(R.drawable.wrong_match);
					}
					}
					else{
						imageView[i].setImageResource(R.drawable.wrong_match);
					}

					rowLayout[i].addView(imageView[i], imageParams);

					spinnerView[i] = new Spinner(context);
					LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(
							0,
							(int) context.getResources().getDimension(
									R.dimen.height_spinner_view), 6.0f);

					spinnerView[i].setAdapter(spinnerArrayAdapter);
					spinnerView[i].setBackgroundResource(R.drawable.spinner_border);
					spinnerView[i].setGravity(Gravity.CENTER_VERTICAL);
					// The spinners only display the learner's pick; they cannot be changed here.
					spinnerView[i].setEnabled(false);

					rowLayout[i].addView(spinnerView[i], spinnerParams);
					
					if(!questions.get(pos).getStatus().equals("-1")){
					// The adapter's getPosition finds the pick in the choices, offset by one
					// because of "Choose...". A pick not in the list gives -1.
					spinnerView[i].setSelection((spinnerArrayAdapter
							.getPosition(valuesUser.get(i).trim())));
					
					}
					
					holder.matchLayout.addView(rowLayout[i], rowParams);

				}

				// The whole question counts as right only when the getStatus JSON text equals the
				// getUserAnswer JSON text character for character. This is stricter than the
				// trimmed per-row check above.
				if (questions.get(pos).getStatus()
						.equals(questions.get(pos).getUserAnswer())) {

					holder.correctAnswersLayout.setVisibility(View.GONE);
					holder.questionNumber
							.setBackgroundDrawable(context
									.getResources()
									.getDrawable(R.color.color_green_medium));
					holder.questionNumber.setTextColor(context.getResources()
							.getColor(R.color.white));
				} else {

					holder.questionNumber.setBackgroundDrawable(context
							.getResources()
							.getDrawable(R.drawable.wrong_ans_border));
					holder.questionNumber.setTextColor(context.getResources()
							.getColor(R.color.black));

					holder.correctAnswersLayout.setVisibility(View.VISIBLE);

					ArrayList<String> listOfAnswers = new ArrayList<String>();
					listOfAnswers = ListJsonUtils.fromStringListJson(questions
							.get(pos).getUserAnswer());

					// Builds "label - answer;" for each row, for example "Cat - Meow;Dog - Bark;".
					// Joining the Spanned result to a String keeps only its plain text, so labels
					// show without styling or images.
					String correctAnswers = "";

					StringBuilder sb = new StringBuilder(correctAnswers);

					for (int i = 0; i < options_html.size(); i++) {
						sb = sb.append(options_html.get(i).getLabel() + " - "
								+ listOfAnswers.get(i) + ";");
					}

					holder.correctAnswersText.setText("The correct answer is: "
							+ Html.fromHtml(sb.toString()));

				}

			} else if (questions.get(pos).getHint().contains("multichoice")
					|| questions.get(pos).getHint().contains("truefalse")) {

				// Storing the correct option

				if (questions.get(pos).getPosition() == -1) {

					// The option whose getText is exactly "1.0000000" counts as correct. Its label
					// is stored as getUserAnswer and its index as getPosition, so later getView
					// calls skip this search. If several options match, the last one wins; if none
					// does, getPosition stays -1.
					for (int j = 0; j < options_html.size(); j++) {
						if (options_html.get(j).getText()
								.equals("1.0000000")) {
							questions.get(pos).setUserAnswer(
									options_html.get(j).getLabel());
							questions.get(pos).setPosition(j);
						}
					}

				}

				LinearLayout rowLayout[] = new LinearLayout[options_html.size()];
				ImageView image[] = new ImageView[options_html.size()];
				TextView optionNumber[] = new TextView[options_html.size()];
				TextView optionText[] = new TextView[options_html.size()];

				for (int i = 0; i < options_html.size(); i++) {

					LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					// Every row starts with the unchecked box image. Only the chosen row, or the
					// correct row, is given a mark further down.
					rowLayout[i] = new LinearLayout(context);
					rowLayout[i].setOrientation(LinearLayout.HORIZONTAL);

					rowLayout[i].setGravity(Gravity.CENTER);

					image[i] = new ImageView(context);
					image[i].setImageDrawable(context.getResources()
							.getDrawable(R.drawable.checkbox_bg_unchecked));
					rowLayout[i].addView(image[i]);

					// True/false options get no letter, so optionNumber[i] stays null for them.
					// The code that colours it checks the hint before touching it.
					if (!questions.get(pos).getHint().contains("truefalse")) {
						optionNumber[i] = new TextView(context);
						optionNumber[i].setTextSize(16);
						optionNumber[i].setText(optionLetters[i] + ". ");
						optionNumber[i].setPadding(6, 10, 6, 10);
						optionNumber[i].setTypeface(typefaceRegular);

						rowLayout[i].addView(optionNumber[i]);
					}

					optionText[i] = new TextView(context);
					optionText[i].setTextSize(16);

					String sharedPath = eLearningApplication
							.getSharedString();
					ArrayList<FileEntry> listOfFiles = app.getSectionList();

					// Rewrite the image sources of the option text to local files
					String retrievedImage = rewriteImages(contextId,
							options_html.get(i).getLabel(), listOfFiles,
							sharedPath);

					final CharSequence optionsString = options_html.get(i)
							.getLabel();

					// Retrieve the first table tag from the option text
					String retrievedTable = extractTable(optionsString
							.toString());

					// A label containing a table takes the table path even when its images were
					// rewritten. retrievedImage is null only for a tag without '>'.
					if (retrievedImage != null && retrievedTable == null) {

						optionText[i]
								.setText(Html
										.fromHtml(
												retrievedImage,
												new Html.ImageGetter() {
													public Drawable getDrawable(
															String source) {
														int numPixels = 100;

														Drawable d = Drawable
																.createFromPath(new File(
																		source)
																		.getAbsolutePath());

														if (d != null) {
															if (d.getIntrinsicWidth() < 50) {
																numPixels = 30;
															} else if (d.getIntrinsicWidth() > 50
																	&& d.getIntrinsicWidth() < 100) {
																numPixels = 100;
															} else {
																numPixels = 150;
															}

															d.setBounds(
																	0,
																	0,
																	d.getIntrinsicWidth()
																			+ numPixels,
																	d.getIntrinsicHeight()
																			+ numPixels);
														}

														return d;
													}
												}, null));
					} else if (retrievedTable != null) {

						// If there is text before the table, get it and load it
						if (textBeforeTable != null) {

							String retrievedImageHeader = rewriteImages(
									contextId, textBeforeTable, listOfFiles,
									sharedPath);
							if (retrievedImageHeader != null) {

								optionText[i].setText(Html.fromHtml(
										retrievedImageHeader,
										new Html.ImageGetter() {
											public Drawable getDrawable(
													String source) {
												int numPixels = 100;

												Drawable d = Drawable
														.createFromPath(new File(
																source)
																.getAbsolutePath());

												if (d != null) {
													if (d.getIntrinsicWidth() < 50) {
														numPixels = 30;
													} else if (d.getIntrinsicWidth() > 50
															&& d.getIntrinsicWidth() < 100) {
														numPixels = 100;
													} else {
														numPixels = 150;
													}

													d.setBounds(
															0,
															0,
															d.getIntrinsicWidth()
																	+ numPixels,
															d.getIntrinsicHeight()
																	+ numPixels);
												}

												return d;
											}
										}, null));
							} else {
								optionText[i].setText(Html
										.fromHtml(textBeforeTable));
							}
						}

						// Removing the views first keeps them from being added twice, which would
						// throw because a view can have only one parent. Each option with a table
						// moves the single WebView and info text to the end of questionLayout and
						// reloads them, so only the last such option's table remains.
						holder.questionLayout.removeView(webView);
						holder.questionLayout.removeView(infoTextView);

						holder.questionLayout.addView(webView,
								new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT));
						// Unlike the question's table, this one is loaded bare, without the
						// HtmlWrapper header and footer.
						webView.loadData(retrievedTable, "text/html", "utf-8");

						// If there is text after the table, get it and load it
						if (textAfterTable != null) {
							holder.questionLayout
									.addView(
											infoTextView,
											new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.MATCH_PARENT,
													LinearLayout.LayoutParams.WRAP_CONTENT));

							String retrievedImageFooter = rewriteImages(
									contextId, textAfterTable, listOfFiles,
									sharedPath);
							if (retrievedImageFooter != null) {

								infoTextView.setText(Html.fromHtml(
										retrievedImageFooter,
										new Html.ImageGetter() {
											public Drawable getDrawable(
													String source) {
												int numPixels = 100;

												Drawable d = Drawable
														.createFromPath(new File(
																source)
																.getAbsolutePath());

												if (d != null) {
													if (d.getIntrinsicWidth() < 50) {
														numPixels = 30;
													} else if (d.getIntrinsicWidth() > 50
															&& d.getIntrinsicWidth() < 100) {
														numPixels = 100;
													} else {
														numPixels = 150;
													}

													d.setBounds(
															0,
															0,
															d.getIntrinsicWidth()
																	+ numPixels,
															d.getIntrinsicHeight()
																	+ numPixels);
												}

												return d;
											}
										}, null));
							} else {
								infoTextView.setText(Html
										.fromHtml(textAfterTable));
							}

						}
					} else {

						// Reached when an image tag lacks '>' and there is no table. The label is
						// then rendered without an image getter.
						optionText[i].setText(Html.fromHtml(options_html.get(i)
								.getLabel()));
					}

					optionText[i].setPadding(6, 10, 6, 10);
					optionText[i].setTypeface(typefaceRegular);
					rowLayout[i].addView(optionText[i]);

					// The tag records the option's index on its checkbox image.
					image[i].setTag(new Integer(i));

					holder.multichoiceLayout.addView(rowLayout[i], rowParams);

				}

				// attemptCount is the index of the chosen option, or -1 when none was chosen.
				// position is the index of the correct one. When they differ, or none was chosen,
				// the answer was wrong or missing.
				if (questions.get(pos).getAttemptCount() != questions.get(pos)
						.getPosition() || questions.get(pos).getAttemptCount() == -1) {

					holder.correctAnswersLayout.setVisibility(View.VISIBLE);

					holder.questionNumber.setBackgroundDrawable(context
							.getResources()
							.getDrawable(R.drawable.wrong_ans_border));
					holder.questionNumber.setTextColor(context.getResources()
							.getColor(R.color.black));

					// chosenPos indexes image and optionText, so when it is not -1 it must be
					// below options_html.size().
					int chosenPos = questions.get(pos).getAttemptCount();
					int correctPos = questions.get(pos).getPosition();

					String sharedPath = eLearningApplication
							.getSharedString();
					ArrayList<FileEntry> listOfFiles = app.getSectionList();

					// The prefix goes through rewriteImages and Html together with the label, so
					// the whole line renders as one HTML string.
					// With no option at exactly 1.0 (a multiple-response question) there is no one
					// correct option to name.
					String correctAnswer = "The correct answer is: "+ (correctPos == -1 ? "" : options_html.get(correctPos).getLabel());
					
					String retrievedImage = rewriteImages(contextId, correctAnswer, listOfFiles, sharedPath);

					if (retrievedImage != null) {

						holder.correctAnswersText.setText(Html.fromHtml(
								retrievedImage,
								new Html.ImageGetter() {
									public Drawable getDrawable(String source) {
										int numPixels = 100;

										Drawable d = Drawable
												.createFromPath(new File(source)
														.getAbsolutePath());

										if (d != null) {
											if (d.getIntrinsicWidth() < 50) {
												numPixels = 30;
											} else if (d.getIntrinsicWidth() > 50
													&& d.getIntrinsicWidth() < 100) {
												numPixels = 100;
											} else {
												numPixels = 150;
											}

											d.setBounds(
													0,
													0,
													d.getIntrinsicWidth()
															+ numPixels,
													d.getIntrinsicHeight()
															+ numPixels);
										}

										return d;
									}
								}, null));

					} else {
						holder.correctAnswersText.setText("The correct answer is: "
								+ Html.fromHtml(options_html.get(correctPos)
										.getLabel()));
					}

					holder.questionNumber.setBackgroundDrawable(context
							.getResources()
							.getDrawable(R.drawable.wrong_ans_border));
					holder.questionNumber.setTextColor(context.getResources()
							.getColor(R.color.black));

					// Only the chosen option gets the red cross. The correct option is named in
					// the answer text but not marked in the list.
					if (questions.get(pos).getAttemptCount() != -1) {
						image[chosenPos].setImageResource(R.drawable.wrong_ans);

						optionText[chosenPos].setTextColor(context.getResources()
								.getColor(R.color.color_red));
						try {
							if (!questions.get(pos).getHint()
									.contains("truefalse")) {
								optionNumber[chosenPos].setTextColor(context
										.getResources().getColor(
												R.color.color_red));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (questions.get(pos).getAttemptCount() == questions
						.get(pos).getPosition()) {

					holder.correctAnswersLayout.setVisibility(View.GONE);
					holder.questionNumber
							.setBackgroundDrawable(context
									.getResources()
									.getDrawable(R.color.color_green_medium));
					holder.questionNumber.setTextColor(context.getResources()
							.getColor(R.color.white));

					int correctPos = questions.get(pos).getPosition();

					if (questions.get(pos).getAttemptCount() == correctPos) {

						String sharedPath = eLearningApplication
								.getSharedString();
						ArrayList<FileEntry> listOfFiles = app.getSectionList();

						// Here chosen and correct are the same index, so the text names the
						// learner's own choice and that row is coloured green below.
						String correctAnswer = "The correct answer is: "+ options_html.get(correctPos).getLabel();
						
						String retrievedImage = rewriteImages(contextId, correctAnswer, listOfFiles, sharedPath);

						if (retrievedImage != null) {

							holder.correctAnswersText.setText(Html.fromHtml(
									retrievedImage,
									new Html.ImageGetter() {
										public Drawable getDrawable(
												String source) {
											int numPixels = 100;

											Drawable d = Drawable
													.createFromPath(new File(
															source)
															.getAbsolutePath());

											if (d != null) {
												if (d.getIntrinsicWidth() < 50) {
													numPixels = 30;
												} else if (d.getIntrinsicWidth() > 50
														&& d.getIntrinsicWidth() < 100) {
													numPixels = 100;
												} else {
													numPixels = 150;
												}

												d.setBounds(
														0,
														0,
														d.getIntrinsicWidth()
																+ numPixels,
														d.getIntrinsicHeight()
																+ numPixels);
											}

											return d;
										}
									}, null));

						} else {
							holder.correctAnswersText
									.setText("The correct answer is: "
											+ Html.fromHtml(options_html.get(
													correctPos).getLabel()));
						}

						holder.questionNumber
								.setBackgroundDrawable(context
										.getResources()
										.getDrawable(R.color.color_green_medium));
						holder.questionNumber.setTextColor(context
								.getResources().getColor(R.color.white));
						// This is the same index as correctPos, and the correct row is coloured green.
						int i = questions.get(pos).getPosition();

						image[i].setImageResource(R.drawable.correct_ans);

						optionText[i].setTextColor(context.getResources()
								.getColor(R.color.color_green_medium));
						try {
							if (!questions.get(pos).getHint()
									.contains("truefalse")) {
								optionNumber[i].setTextColor(context
										.getResources().getColor(
												R.color.color_green_medium));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}

				holder.shortAnswerLayout.setVisibility(View.GONE);
				holder.multichoiceLayout.setVisibility(View.VISIBLE);
				holder.matchLayout.setVisibility(View.GONE);

			} else if (questions.get(pos).getHint().contains("shortanswer")
					|| questions.get(pos).getHint().contains("Essay")) {

				// Short answer and essay questions show the learner's text (getStatus) in the
				// disabled box. The correct text is found and cached in getUserAnswer and
				// getPosition the same way as for multichoice.
				holder.shortAnswerLayout.setVisibility(View.VISIBLE);
				holder.multichoiceLayout.setVisibility(View.GONE);
				holder.matchLayout.setVisibility(View.GONE);

				if (questions.get(pos).getPosition() == -1) {

					for (int j = 0; j < options_html.size(); j++) {
						if (options_html.get(j).getText()
								.equals("1.0000000")) {
							questions.get(pos).setUserAnswer(
									options_html.get(j).getLabel());
							questions.get(pos).setPosition(j);
						}
					}

				}

				if (!questions.get(pos).getStatus().equals("-1")) {

					holder.shortAnswerEdit.setText(Html.fromHtml(questions.get(
							pos).getStatus().trim()));

				}

				// Correct means equal after lower-casing and trimming both, so " Paris" matches
				// "paris".
				if (questions.get(pos).getStatus().toLowerCase().trim()
						.equals(questions.get(pos).getUserAnswer()
								.toLowerCase().trim())) {
					holder.correctAnswersLayout.setVisibility(View.GONE);
					holder.questionNumber
							.setBackgroundDrawable(context
									.getResources()
									.getDrawable(R.color.color_green_medium));
					holder.questionNumber.setTextColor(context.getResources()
							.getColor(R.color.white));
					holder.resultImage.setBackgroundDrawable(context
							.getResources().getDrawable(R.drawable.correct_match));
				} else {

					if (!questions.get(pos).getStatus().equals("-1")) {
						// The correct answer is split on commas, and each part is looked for in
						// the response. A missing part marks the row wrong and the loop continues;
						// the first part found marks it partly correct and returns at once. For
						// correct "red,blue" and response "blue sky", "red" misses and then "blue"
						// hits, so the row ends partly correct. For "green" both miss and the row
						// ends wrong.
						String[] options = questions.get(pos).getUserAnswer()
								.split(",");

						for (int j = 0; j < options.length; j++) {
							if (!questions
									.get(pos)
									.getStatus()
									.toLowerCase()
									.trim()
									.contains(options[j].toLowerCase().trim())) {

								holder.correctAnswersLayout
										.setVisibility(View.VISIBLE);
								holder.resultImage
										.setBackgroundDrawable(context
												.getResources()
												.getDrawable(
														R.drawable.wrong_match));
								// Joining with a String keeps only the plain text of getUserAnswer
								// after Html.fromHtml.
								holder.correctAnswersText
										.setText("The correct answer is: "
												+ Html.fromHtml(questions.get(
														pos).getUserAnswer()));

								holder.questionNumber
										.setBackgroundDrawable(context
												.getResources()
												.getDrawable(
														R.drawable.wrong_ans_border));
								holder.questionNumber.setTextColor(context
										.getResources().getColor(
												R.color.black));

							} else {

								holder.correctAnswersLayout
										.setVisibility(View.VISIBLE);
								holder.resultImage
										.setBackgroundDrawable(context
												.getResources()
												.getDrawable(
														R.drawable.partial_correct));
								holder.correctAnswersText
										.setText("The correct answer is: "
												+ Html.fromHtml(questions.get(
														pos).getUserAnswer()));

								holder.questionNumber
										.setBackgroundDrawable(context
												.getResources()
												.getDrawable(
														R.drawable.wrong_ans_border));
								holder.questionNumber.setTextColor(context
										.getResources().getColor(
												R.color.black));
								return convertView;

							}
						}
					} else {
						// An unanswered question is marked wrong and shown with the correct answer
						// text.
						holder.correctAnswersLayout.setVisibility(View.VISIBLE);
						holder.resultImage
								.setBackgroundDrawable(context
										.getResources()
										.getDrawable(R.drawable.wrong_match));
						holder.correctAnswersText
								.setText("The correct answer is: "
										+ Html.fromHtml(questions.get(pos)
												.getUserAnswer()));

						holder.questionNumber
								.setBackgroundDrawable(context
										.getResources()
										.getDrawable(R.drawable.wrong_ans_border));
						holder.questionNumber.setTextColor(context
								.getResources().getColor(R.color.black));

					}

				}
			} else if (questions.get(pos).getHint().contains("regexp")) {

				// Same flow as short answer, except the displayed correct answer comes from
				// getNote. getUserAnswer still decides between right, partly right and wrong.
				holder.shortAnswerLayout.setVisibility(View.VISIBLE);
				holder.multichoiceLayout.setVisibility(View.GONE);
				holder.matchLayout.setVisibility(View.GONE);

				if (questions.get(pos).getPosition() == -1) {

					for (int j = 0; j < options_html.size(); j++) {
						if (options_html.get(j).getText()
								.equals("1.0000000")) {

							questions.get(pos).setUserAnswer(
									options_html.get(j).getLabel());
							questions.get(pos).setPosition(j);
						}
					}

				}

				if (!questions.get(pos).getStatus().equals("-1")) {

					holder.shortAnswerEdit.setText(Html.fromHtml(questions.get(
							pos).getStatus().trim()));

				}

				if (questions.get(pos).getStatus().toLowerCase().trim()
						.equals(questions.get(pos).getUserAnswer()
								.toLowerCase().trim())) {
					holder.correctAnswersLayout.setVisibility(View.GONE);
					holder.questionNumber
							.setBackgroundDrawable(context
									.getResources()
									.getDrawable(R.color.color_green_medium));
					holder.questionNumber.setTextColor(context.getResources()
							.getColor(R.color.white));
					holder.resultImage.setBackgroundDrawable(context
							.getResources().getDrawable(R.drawable.correct_match));
				} else {

					if (!questions.get(pos).getStatus().equals("-1")) {
						String[] options = questions.get(pos).getUserAnswer()
								.split(",");

						for (int j = 0; j < options.length; j++) {
							if (!questions
									.get(pos)
									.getStatus()
									.toLowerCase()
									.trim()
									.contains(options[j].toLowerCase().trim())) {

								holder.correctAnswersLayout
										.setVisibility(View.VISIBLE);
								holder.resultImage
										.setBackgroundDrawable(context
												.getResources()
												.getDrawable(
														R.drawable.wrong_match));
								holder.correctAnswersText
										.setText("The correct answer is: "
												+ Html.fromHtml(questions.get(
														pos).getNote()));

								holder.questionNumber
										.setBackgroundDrawable(context
												.getResources()
												.getDrawable(
														R.drawable.wrong_ans_border));
								holder.questionNumber.setTextColor(context
										.getResources().getColor(
												R.color.black));

							} else {

								holder.correctAnswersLayout
										.setVisibility(View.VISIBLE);
								holder.resultImage
										.setBackgroundDrawable(context
												.getResources()
												.getDrawable(
														R.drawable.partial_correct));
								holder.correctAnswersText
										.setText("The correct answer is: "
												+ Html.fromHtml(questions.get(
														pos).getNote()));

								holder.questionNumber
										.setBackgroundDrawable(context
												.getResources()
												.getDrawable(
														R.drawable.wrong_ans_border));
								holder.questionNumber.setTextColor(context
										.getResources().getColor(
												R.color.black));
								return convertView;

							}
						}
					} else {
						holder.correctAnswersLayout.setVisibility(View.VISIBLE);
						holder.resultImage
								.setBackgroundDrawable(context
										.getResources()
										.getDrawable(R.drawable.wrong_match));
						holder.correctAnswersText
								.setText("The correct answer is: "
										+ Html.fromHtml(questions.get(pos)
												.getNote()));

						holder.questionNumber
								.setBackgroundDrawable(context
										.getResources()
										.getDrawable(R.drawable.wrong_ans_border));
						holder.questionNumber.setTextColor(context
								.getResources().getColor(R.color.black));

					}

				}
			}

		}

		// Every path ends here except the partly correct short answer and regexp cases, which
		// return the same row earlier.
		return convertView;
	}
}
