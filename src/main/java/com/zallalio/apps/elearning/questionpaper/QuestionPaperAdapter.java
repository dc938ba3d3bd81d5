/*
 * Builds one exam-question page for each entry of a static question list. It renders the question
 * HTML, then picks an answer widget from the question's hint string: spinners for match, tick rows
 * for multichoice or truefalse, a text box for shortanswer, regexp or Essay, and word tiles for
 * gapfill. Each answer the user gives is written back into its QuestionData (status and
 * attemptCount), and the matching button in QuestionPaperActivity.questionButtons is recoloured:
 * white when unattempted, green when attempted, label_main when flagged. The static helpers
 * extractTable and replaceImageSources split out an HTML table and repoint img sources at local
 * media files. Both also leave pieces in static fields that getView reads right after the call, so
 * each result must be used before the next call overwrites it.
 */
package com.zallalio.apps.elearning.questionpaper;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.backup.FileEntry;
import com.zallalio.apps.elearning.utils.AdvancedMathView;
import com.zallalio.apps.elearning.utils.AppHelper;
import com.zallalio.apps.elearning.utils.HtmlWrapper;
import com.zallalio.apps.elearning.utils.ListJsonUtils;
import com.zallalio.apps.elearning.utils.eLearningApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter over the static questions list: getCount is the list size, getItem is getQuestion, and
 * getItemId is the position itself.
 */
public class QuestionPaperAdapter extends BaseAdapter {

    /**
     * Obtained in the constructor from the context's LAYOUT_INFLATER_SERVICE and used once per
     * getView to inflate a page.
     */
    private LayoutInflater inflater;
    /**
     * Static, so all adapter instances and every listener created in getView share it. Listeners
     * capture only a position, so at event time they index into whichever list setQuestions
     * installed last.
     */
    static ArrayList<QuestionData> questions = new ArrayList<QuestionData>();
    /**
     * Static and overwritten by every constructor call, so all instances use the activity passed
     * most recently, both for resources and for building views.
     */
    private static Context context;
    /**
     * Regular typeface from AppHelper, applied to the labels, the short-answer box and the option
     * rows.
     */
    private Typeface typeface;
    /**
     * Set in the constructor and set again in the non-gap-fill branch of getView, where
     * getSectionList supplies the media files used for image lookups.
     */
    private eLearningApplication application;

    int currentSpinnerIndex = 0;
    List<Integer> correctIndexes = new ArrayList<>();
    List<Integer> choiceIndexes = new ArrayList<>();
    HashMap<String, String> answerMap = new HashMap<>();
    String storedAnswer = "-1";
    int checkedOption = -1;

    StringBuilder answerBuilder = new StringBuilder();
    StringBuilder textBuilder = new StringBuilder();
    /**
     * Last item text and index picked in any match spinner; every row's listener overwrites them.
     */
    String selectedItem;
    int selectedPosition;
    /**
     * Rebuilt by each getView that renders a gap-fill question, so they hold only the tiles of the
     * page built most recently.
     */
    public static TextView[] dragSourceViews, gapFillViews;
    /**
     * Letter prefixes for multichoice rows, indexed by option position, so a multichoice question
     * can carry at most 26 options before the lookup runs past the array.
     */
    public static String[] optionLabels = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Set by replaceImageSources for the last img tag it scanned: the HTML before it and, when at
     * least two characters follow the closing '>', the HTML after it.
     */
    private static String htmlBeforeImage;
    private static String htmlAfterImage;
    /**
     * Set by extractTable: the HTML before the first table and after its closing tag. Both are
     * null when the input has no table, and htmlAfterTable is also null when nothing follows the
     * table.
     */
    private static String htmlBeforeTable;
    private static String htmlAfterTable, questionHtml;
    /**
     * Item id used to pick media files for this question. It is taken from getImageUrl only in the
     * non-gap-fill branch of getView, then read again later in the same call for option labels.
     */
    String currentQuestionId;
    /**
     * Both views are created anew in each getView. The table branches attach them to the question
     * layout, and the removeView calls before each addView keep a view from being attached twice,
     * since addView throws when a child already has a parent.
     */
    private WebView tableWebView;
    private TextView afterTableView;


    /**
     * Returns the first "<table ... </table>" block, closing tag included (8 is the length of
     * "</table>"). For "ab<table>x</table>cd" the table starts at 2 and the closing tag at 10, so
     * the result is substring(2, 18) = "<table>x</table>", htmlBeforeTable is "ab", and since 18 <
     * 20, htmlAfterTable is "cd".
     */
    public static String extractTable(String html) {

        String result = null;

        // Cleared first, so a caller that finds no table never reads pieces left over from an
        // earlier input.
        htmlBeforeTable = null;
        htmlAfterTable = null;

        // The closing tag is searched from the opening tag onward. Without an opening tag,
        // tableStartIndex is -1 and the check below rejects the pair.
        int tableEndIndex = html.indexOf("</table>", html.indexOf("<table"));
        int tableStartIndex = html.indexOf("<table");
        if (tableEndIndex != -1 && tableStartIndex != -1) {
            // When the table opens the string, this is "", which is non-null, so callers then show
            // empty text above the table.
            htmlBeforeTable = html.substring(0, tableStartIndex);

            if (tableEndIndex + 8 < html.length())
                htmlAfterTable = html.substring(tableEndIndex + 8,
                        html.length());

            // Returns null when either tag is missing.
            result = html.substring(tableStartIndex, tableEndIndex + 8);
        }
        return result;
    }

    // Points image sources at the locally stored media files; returns null on an unterminated img tag
    public static String replaceImageSources(String questionId, String html, ArrayList<FileEntry> files, String externalDirectory) {

        // Replacements are applied to result while html stays the untouched input. Each loop pass
        // resumes at index + 1, which is still inside the current tag, because any replacement
        // only changes text after index.
        String result = html;
        int index = -1;

        // Reset so the fields describe only the tags found in this input.
        htmlBeforeImage = null;
        htmlAfterImage = null;

        while ((index = result.indexOf("<img", index + 1)) != -1) {

            // Searches for '>' from 9 characters past "<img". With no closing '>', the whole
            // method returns null and any replacements already made are dropped.
            int endIndex = result.indexOf(">", index + 9);
            if (endIndex == -1 || index == -1) {
                return null;
            }
            // Overwritten on each pass, so after the loop it holds the text before the last img
            // tag.
            htmlBeforeImage = result.substring(0, index);


            if (endIndex + 2 < result.length())
                htmlAfterImage = result.substring(endIndex + 1,
                        result.length());

            // The offset 9 is the length of `img src="`. The source is read only when src is the
            // attribute written right after "img ".
            int srcIndex = result.indexOf("img src=\"", index);
            String imageToChange = result.substring(srcIndex + 9, result.indexOf("\"", srcIndex + 9));

            // Normalised name: slashes and the @@PLUGINFILE@@ marker are removed and %20, %28, %29
            // become a space and parentheses. For example "@@PLUGINFILE@@/pic%201.png" becomes
            // "pic 1.png".
            String decodedSrc = imageToChange.replace("/", "").replace("@@PLUGINFILE@@", "").replace("%20", " ").replace("%28", "(").replace("%29", ")");
            // Taken from the tag found by this pass, so each image of the input gets its own file.
            if (html.contains("src=")) {
                // The remainder after this tag's src=" gives originalSrc, the raw value up to the
                // next quote. The same normalisation, cut at the first quote, gives imageName,
                // which is compared against the stored file names.
                String source = result.substring(result.indexOf("src=\"", index) + 5);
                String originalSrc = source.substring(0, source.indexOf("\""));
                String imageName = source.replace("/", "").replace("@@PLUGINFILE@@", "").replace("%20", " ").replace("%28", "(").replace("%29", ")");
                imageName = imageName.substring(0, imageName.indexOf("\""));
                for (int i = 0; i < files.size(); i++) {

                    // A file is used only when its trimmed name matches imageName (ignoring case)
                    // and its item id equals questionId. An entry with the same name under another
                    // question is skipped.
                    if (files.get(i).getFileName().trim().equalsIgnoreCase(imageName)) {
                        if (files.get(i).getItemId().equals(questionId)) {

                            // The local path is externalDirectory with "activities" changed to
                            // "files/", then the first two characters of the content hash as a
                            // subfolder, then the hash. For "/x/activities" and hash "ab12cd" this
                            // gives "/x/files/ab/ab12cd". The hash must be at least two characters
                            // long.
                            String fileNameWithHash = files.get(i).getContentHash();
                            String mediaPath = fileNameWithHash.substring(0, 2);
                            // String.replace swaps every occurrence of originalSrc in result, so a
                            // source repeated in several tags is redirected all at once.
                            result = result.replace(originalSrc, externalDirectory.replace("activities", "files/") + mediaPath + "/" + fileNameWithHash);

                        }

                    } else if (decodedSrc.startsWith("data:")) {
                        if (files.get(i).getItemId().equals(questionId)) {

                            String fileNameWithHash = files.get(i).getContentHash();
                            String mediaPath = fileNameWithHash.substring(0, 2);
                            result = result.replace(imageToChange, externalDirectory.replace("activities", "files/") + mediaPath + "/" + fileNameWithHash);

                        }
                    }

                }
            }

        }

        // With no img tag at all this is the input unchanged. Null comes only from the
        // unterminated-tag case.
        return result;
    }

    /**
     * Every construction overwrites the static context, so the activity given here becomes the one
     * that every instance uses.
     */
    public QuestionPaperAdapter(QuestionPaperActivity qActivity) {
        context = qActivity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = AppHelper.getRegularTypeface(qActivity);
        AppHelper.getBoldTypeface(qActivity);
        AppHelper.getReenieTypeface(qActivity);
        // The activity's Application is expected to be an eLearningApplication, since the cast
        // fails otherwise.
        application = (eLearningApplication) qActivity.getApplication();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the current list.
     */
    public QuestionData getQuestion(int index) {
        return questions.get(index);
    }

    /**
     * A null argument is ignored and the old list stays. Otherwise the adapter keeps the caller's
     * own list object, so the caller's later edits show up after the next redraw.
     */
    public void setQuestions(ArrayList<QuestionData> newQuestions) {
        if (newQuestions != null) {
            questions = null;
            questions = newQuestions;
            // Asks the attached list or pager to rebuild its pages from the new list.
            notifyDataSetChanged();
        }
    }

    /**
     * Builds a complete page for the question at position. The layout is always freshly inflated
     * and the passed-in view is ignored, so every dynamic row is created from scratch on each
     * call.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder viewHolder;

        viewHolder = new ViewHolder();
        view = inflater.inflate(R.layout.item_question_paper_objective, parent, false);
        viewHolder.gapFillLayout = (LinearLayout) view.findViewById(R.id.lyt_question_gap_fill);
        viewHolder.questionLayout = (LinearLayout) view.findViewById(R.id.lyt_question);
        viewHolder.questionText = (TextView) view.findViewById(R.id.txt_question);
        viewHolder.questionNumber = (TextView) view.findViewById(R.id.txt_question_number);
        viewHolder.questionMarks = (TextView) view.findViewById(R.id.txt_question_marks);
        viewHolder.matchLayout = (LinearLayout) view.findViewById(R.id.lyt_match_the_following);
        viewHolder.multiChoiceLayout = (LinearLayout) view.findViewById(R.id.lyt_multichoice);
        viewHolder.shortAnswerLayout = (LinearLayout) view.findViewById(R.id.lyt_shortanswer);
        viewHolder.gapFillOptionsLayout = (LinearLayout) view.findViewById(R.id.lyt_gap_fill);
        // New per call and stored in fields. Later branches in this call attach them only when the
        // question or an option contains a table.
        tableWebView = new WebView(context);
        afterTableView = new TextView(context);

        viewHolder.questionText.setTypeface(typeface);
        viewHolder.questionNumber.setTypeface(typeface);
        viewHolder.questionMarks.setTypeface(typeface);
        afterTableView.setTypeface(typeface);
        viewHolder.answerLabel = (TextView) view.findViewById(R.id.tv_answerlabel);
        viewHolder.markForReview = (TextView) view.findViewById(R.id.txt_mark_for_review);

        viewHolder.shortAnswerEdit = (EditText) view.findViewById(R.id.et_shortanswer);
        viewHolder.shortAnswerMath = (AdvancedMathView) view.findViewById(R.id.et_shortanswer_mathview);
        viewHolder.mathView = (AdvancedMathView) view.findViewById(R.id.vw_math_mathview);

        viewHolder.answerLabel.setTypeface(typeface);

        viewHolder.markForReview.setTypeface(typeface);
        viewHolder.shortAnswerEdit.setTypeface(typeface);

        // Any non-blank text is stored raw as the status, with attemptCount set to 1. Clearing the
        // box leaves the last non-blank status in place. Both callbacks do the same work, so each
        // keystroke stores the status twice.
        viewHolder.shortAnswerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() > 0) {
                    questions.get(position).setStatus(s.toString());
                    questions.get(position).setAttemptCount(1);
                    if (questions.get(position).getMarked().equals("0")) {
                        // The button turns green only when the question is not flagged, so the
                        // flag colour set elsewhere is kept.
                        QuestionPaperActivity.questionButtons[position].setBackgroundDrawable(context.getResources().getDrawable((R.color.color_green_medium)));
                        QuestionPaperActivity.questionButtons[position].setTextColor(context.getResources().getColor((R.color.color_white)));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0) {
                    questions.get(position).setStatus(s.toString());
                    questions.get(position).setAttemptCount(1);
                    if (questions.get(position).getMarked().equals("0")) {
                        QuestionPaperActivity.questionButtons[position].setBackgroundDrawable(context.getResources().getDrawable((R.color.color_green_medium)));
                        QuestionPaperActivity.questionButtons[position].setTextColor(context.getResources().getColor((R.color.color_white)));
                    }
                }
            }
        });


        // Marked is the string "1" for flagged and "0" otherwise. When unflagged, the button shows
        // white for attemptCount -1 and green for any other value, including 0, which for
        // multichoice is a valid chosen index.
        if (questions.get(position).getMarked().equals("1")) {
            viewHolder.markForReview.setText("Remove flag");

            viewHolder.markForReview.setBackgroundDrawable(context.getResources().getDrawable((R.color.label_main)));
            viewHolder.markForReview.setTextColor(context.getResources().getColor((R.color.color_white)));

        } else {
            viewHolder.markForReview.setText("Flag question");
            viewHolder.markForReview.setBackgroundDrawable(context.getResources().getDrawable((R.color.color_light_grey)));
            viewHolder.markForReview.setTextColor(context.getResources().getColor((R.color.black)));
            if (questions.get(position).getAttemptCount() == -1) {
                QuestionPaperActivity.questionButtons[position].setBackgroundDrawable(context.getResources().getDrawable((R.color.white)));
                QuestionPaperActivity.questionButtons[position].setTextColor(context.getResources().getColor((R.color.black)));
            } else {
                QuestionPaperActivity.questionButtons[position].setBackgroundDrawable(context.getResources().getDrawable((R.color.color_green_medium)));
                QuestionPaperActivity.questionButtons[position].setTextColor(context.getResources().getColor((R.color.color_white)));
            }
        }
        // The holder is stored as the view's tag. The listeners below reach it through the final
        // local instead.
        view.setTag(viewHolder);

        // The whole question body is drawn only when getCorrectAnswer is non-null, because that
        // field carries the question HTML read below.
        if (viewHolder != null && questions.get(position).getCorrectAnswer() != null) {

            // The removals come before any addView, so a page never ends up holding the table
            // views twice.
            viewHolder.questionLayout.removeView(tableWebView);
            viewHolder.questionLayout.removeView(afterTableView);

            // A "description" hint marks an information block. Its flag control is made INVISIBLE,
            // which keeps the control's space in the layout.
            if (questions.get(position).getHint().contains("description")) {
                viewHolder.questionNumber.setText("Information");
                viewHolder.markForReview.setVisibility(View.INVISIBLE);
            } else {
                // The number shown is the navigation button's own text, so questionButtons needs
                // an entry for every question position.
                viewHolder.questionNumber.setText("Q.No : " + QuestionPaperActivity.questionButtons[position].getText().toString());
                viewHolder.markForReview.setVisibility(View.VISIBLE);
            }
            try {
                // Rounds the score to two decimals: "2.345" gives 234.5, which rounds to 235, and
                // 235 / 100.0 = 2.35. A non-numeric score is caught and the label keeps its layout
                // default.
                float result = (float) (Math.round(Float.parseFloat(questions.get(position).getScore()) * 100.0) / 100.0);
                viewHolder.questionMarks.setText("Marks : " + String.valueOf(result));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            questionHtml = questions.get(position).getCorrectAnswer();
            // Gap-fill questions are drawn as a row of word tiles in gapFillLayout instead of as
            // formatted text.
            if (questions.get(position).getHint().contains("gapfill")) {
                viewHolder.gapFillLayout.setVisibility(View.VISIBLE);
                viewHolder.questionLayout.setVisibility(View.GONE);


                // Removes each complete tag on one line, then any "<" running to a line end, then
                // everything up to the first remaining ">", so tag pieces split across lines are
                // also dropped.
                questionHtml = questionHtml.replaceAll("<(.*?)\\>", " ");
                questionHtml = questionHtml.replaceAll("<(.*?)\\\n", " ");
                questionHtml = questionHtml.replaceFirst("(.*?)\\>", " ");
                questionHtml = questionHtml.replaceAll("&nbsp;", " ");
                // "&amp;" turns into a space, not into "&".
                questionHtml = questionHtml.replaceAll("&amp;", " ");
                // Every space becomes a colon before the split, so spaces, colons and removed tags
                // all separate tiles. "The <b>sun</b> is [[1]]" becomes "The::sun::is:[[1]]",
                // giving six tiles, two of them empty.
                questionHtml = questionHtml.replace(" ", ":");
                String[] split = questionHtml.split(":");

                // One tile per split piece, rebuilt on every render of a gap-fill question.
                gapFillViews = new TextView[split.length];
                for (int i = 0; i < split.length; i++) {
                    gapFillViews[i] = new TextView(context);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Equal weight spreads the tiles evenly across the row.
                    lp.weight = 1;
                    gapFillViews[i].setText(split[i]);

                    gapFillViews[i].setTextSize(context.getResources().getDimension(R.dimen.font_size_10sp));
                    gapFillViews[i].setTypeface(AppHelper.getRegularTypeface(context));
                    lp.setMargins(8, 8, 8, 8);


                    gapFillViews[i].setBackgroundColor(Color.WHITE);


                    // A piece containing "[" is treated as a gap and given a drag listener. Plain
                    // words get none.
                    if (split[i].contains("[")) {

                        // Gaps accept drag events without handling them
                        gapFillViews[i].setOnDragListener(new View.OnDragListener() {

                            @Override
                            public boolean onDrag(View v, DragEvent event) {
                                final int action = event.getAction();

                                final Object state = event.getLocalState();
                                switch (action) {
                                    default:
                                        break;
                                }
                                // Returning true keeps the gap subscribed to the rest of the drag.
                                return true;
                            }
                        });
                    }
                    viewHolder.gapFillLayout.addView(gapFillViews[i], lp);

                }
            } else {
                viewHolder.gapFillLayout.setVisibility(View.GONE);
                viewHolder.questionLayout.setVisibility(View.VISIBLE);

                // The base path and the file list come from the application singleton and are
                // shared by every question.
                application = (eLearningApplication) context.getApplicationContext();
                String basePath = eLearningApplication.getSharedString();
                ArrayList<FileEntry> files = application.getSectionList();

                currentQuestionId = questions.get(position).getImageUrl();
                // Image sources are repointed in the full question HTML. The table is cut from the
                // unmodified HTML, and the parts before and after it are repointed separately
                // below.
                String replacedHtml = replaceImageSources(currentQuestionId, questionHtml, files, basePath);

                String tableContent = extractTable(questionHtml);
                if (replacedHtml != null) {
                    // Inline PNG data takes a separate path. Splitting on "," takes the text after
                    // the first comma as the base64 payload, so the data URI must hold the first
                    // comma in the HTML. Rendering then uses the original questionHtml, with this
                    // one decoded bitmap supplied for every img in it.
                    if (replacedHtml.contains("data:image/png;base64,")) {
                        String[] parts = replacedHtml.split(",");
                        byte decodedBytes[] = Base64.decode(parts[1], Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                        final Drawable d = new BitmapDrawable(context.getResources(), bitmap);
                        viewHolder.questionText.setText(Html.fromHtml(questionHtml,
                                new Html.ImageGetter() {
                                    @Override
                                    public Drawable getDrawable(String str) {

                                        if (d != null) {
                                            int i = 100;

                                            // Small images are enlarged by a fixed step: width
                                            // under 50 adds 30, width 51 to 99 adds 100, and all
                                            // others (exactly 50 included) add 150, to both sides.
                                            // A 40 by 20 image is shown at 70 by 50.
                                            if (d.getIntrinsicWidth() < 50) {
                                                i = 30;
                                            } else if (d.getIntrinsicWidth() > 50
                                                    && d.getIntrinsicWidth() < 100) {
                                                i = 100;
                                            } else {

                                                i = 150;
                                            }
                                            d.setBounds(0, 0, d.getIntrinsicWidth() + i,
                                                    i + d.getIntrinsicHeight());
                                        }
                                        return d;
                                    }
                                }, null));
                    } else {
                        // Each src is by now a local path written by replaceImageSources and is
                        // loaded straight from disk, with the same size steps. A file that cannot
                        // be decoded yields null.
                        viewHolder.questionText.setText(Html.fromHtml(replacedHtml,
                                new Html.ImageGetter() {
                                    @Override
                                    public Drawable getDrawable(String str) {
                                        Drawable d = Drawable.createFromPath(new File(str)
                                                .getAbsolutePath());
                                        if (d != null) {
                                            int i = 100;

                                            if (d.getIntrinsicWidth() < 50) {
                                                i = 30;
                                            } else if (d.getIntrinsicWidth() > 50
                                                    && d.getIntrinsicWidth() < 100) {
                                                i = 100;
                                            } else {

                                                i = 150;
                                            }
                                            d.setBounds(0, 0, d.getIntrinsicWidth() + i,
                                                    i + d.getIntrinsicHeight());
                                        }
                                        return d;
                                    }
                                }, null));
                    }
                }

                // With a table present, the question text is set again to only the part before the
                // table. The table then goes into the WebView and the rest into afterTableView, in
                // that order below the text.
                if (tableContent != null) {

                    // This reads the static fields filled by extractTable just above. Nothing
                    // between that call and here touches the table fields.
                    if (htmlBeforeTable != null) {
                        String htmlBefore = replaceImageSources(currentQuestionId, htmlBeforeTable, files,
                                basePath);

                        if (htmlBefore != null) {
                            viewHolder.questionText.setText(Html.fromHtml(htmlBefore,
                                    new Html.ImageGetter() {
                                        @Override
                                        public Drawable getDrawable(String str) {
                                            Drawable d = Drawable.createFromPath(new File(str)
                                                    .getAbsolutePath());
                                            if (d != null) {
                                                int i = 100;

                                                if (d.getIntrinsicWidth() < 50) {
                                                    i = 30;
                                                } else if (d.getIntrinsicWidth() > 50
                                                        && d.getIntrinsicWidth() < 100) {
                                                    i = 100;
                                                } else {

                                                    i = 150;
                                                }
                                                d.setBounds(0, 0, d.getIntrinsicWidth() + i,
                                                        i + d.getIntrinsicHeight());
                                            }
                                            return d;
                                        }
                                    }, null));
                        } else {
                            // When the part before the table holds an unterminated img tag, it is
                            // shown without any image lookup.
                            viewHolder.questionText
                                    .setText(Html.fromHtml(htmlBeforeTable));
                        }

                    }

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    viewHolder.questionLayout.addView(tableWebView, layoutParams);

                    // Only the table goes to the WebView, wrapped in the HtmlWrapper header and
                    // footer, so it renders as its own HTML page.
                    String htmlContent = HtmlWrapper.getHtmlHeader() + tableContent
                            + HtmlWrapper.getHtmlFooter();

                    tableWebView.loadData(htmlContent, "text/html", "utf-8");

                    // Text after the table gets a full-width TextView under the WebView.
                    if (htmlAfterTable != null) {
                        viewHolder.questionLayout.addView(afterTableView,
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT));

                        String afterTable = replaceImageSources(currentQuestionId, htmlAfterTable,
                                files, basePath);

                        if (afterTable != null) {
                            afterTableView.setText(Html.fromHtml(afterTable,
                                    new Html.ImageGetter() {
                                        @Override
                                        public Drawable getDrawable(String str) {
                                            Drawable d = Drawable.createFromPath(new File(str)
                                                    .getAbsolutePath());
                                            if (d != null) {
                                                int i = 100;

                                                if (d.getIntrinsicWidth() < 50) {
                                                    i = 30;
                                                } else if (d.getIntrinsicWidth() > 50
                                                        && d.getIntrinsicWidth() < 100) {
                                                    i = 100;
                                                } else {

                                                    i = 150;
                                                }
                                                d.setBounds(0, 0, d.getIntrinsicWidth() + i,
                                                        i + d.getIntrinsicHeight());
                                            }
                                            return d;
                                        }
                                    }, null));
                        } else {

                            afterTableView.setText(Html.fromHtml(htmlAfterTable));
                        }
                    }

                }

            }
        }
        // Options are parsed from the explanation JSON.
        final ArrayList<OptionItem> options = ListJsonUtils.fromQuestionItemJson(questions.get(position).getExplanation());
        // An empty option list leaves every answer layout at its layout default, and no answer
        // widget is built.
        if (options.size() > 0) {
            // Hint checks run in order, so a hint containing "match" is handled here even if it
            // contains another type name too.
            if (questions.get(position).getHint().contains("match")) {


                // The correct pairing is copied from the first options.size() entries of
                // getSelectedOption, which must hold at least that many. Position is not changed
                // here, so the copy is repeated on every render.
                if (questions.get(position).getPosition() == -1) {
                    ArrayList<String> matchedList = new ArrayList<String>();
                    ArrayList<String> optionList = new ArrayList<String>();
                    optionList = ListJsonUtils.fromStringListJson(questions.get(position).getSelectedOption());
                    for (int i = 0; i < options.size(); i++) {
                        matchedList.add(optionList.get(i));
                    }
                    questions.get(position).setUserAnswer(ListJsonUtils.toStringListJson(matchedList));
                }

                viewHolder.gapFillOptionsLayout.setVisibility(View.GONE);
                viewHolder.shortAnswerLayout.setVisibility(View.GONE);
                viewHolder.multiChoiceLayout.setVisibility(View.GONE);
                viewHolder.matchLayout.setVisibility(View.VISIBLE);
                // The choices are reshuffled on each render, with "Choose..." always at index 0.
                // Saved picks are therefore restored by value through adapter.getPosition, not by
                // index.
                final ArrayList<String> spinnerOptions = ListJsonUtils.fromStringListJson(questions.get(position).getSelectedOption());
                Collections.shuffle(spinnerOptions);
                spinnerOptions.add(0, "Choose...");

                // A single adapter is shared by every spinner row of this question.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_item, spinnerOptions);
                // Specify the layout to use when the list of choices appears
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // One row per option: a label with weight 3 next to a spinner with weight 7. With
                // zero widths this splits the row 30/70.
                LinearLayout[] layout = new LinearLayout[options.size()];
                TextView[] textViews = new TextView[options.size()];

                Spinner spinner[] = new Spinner[options.size()];
                for (int i = 0; i < options.size(); i++) {
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
                    layout[i] = new LinearLayout(context);
                    layout[i].setPadding(10, 10, 10, 10);
                    layout[i].setOrientation(LinearLayout.HORIZONTAL);
                    layout[i].setGravity(Gravity.CENTER);
                    textViews[i] = new TextView(context);
                    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                            0, (int) context.getResources().getDimension(R.dimen.height_spinner_view), 3);
                    textViews[i].setTextSize(16);
                    textViews[i].setGravity(Gravity.CENTER_VERTICAL);
                    // The label first shows as plain HTML. It is replaced below only when one of
                    // its images matches a stored file.
                    textViews[i].setText(Html.fromHtml((options.get(i).getLabel())));
                    String basePath = eLearningApplication.getSharedString();
                    ArrayList<FileEntry> files = application.getSectionList();
                    String optionHtml = replaceImageSources(currentQuestionId, options.get(i).getLabel(),
                            files, basePath);
                    String labelHtml = options.get(i).getLabel();
                    // Handles only the first src in the label. It matches by file name alone, with
                    // no item-id check, and builds the same "files/" plus hash-prefix path as
                    // replaceImageSources.
                    if (labelHtml.contains("src=")) {
                        String source = labelHtml.substring(labelHtml.indexOf("src=\"") + 5);
                        String originalSrc = source.substring(0, source.indexOf("\""));
                        String imageName = source.replace("/", "").replace("@@PLUGINFILE@@", "").replace("%20", " ").replace("%28", "(").replace("%29", ")");
                        imageName = imageName.substring(0, imageName.indexOf("\""));
                        for (int j = 0; j < files.size(); j++) {
                            if (files.get(j).getFileName().trim().equalsIgnoreCase(imageName)) {
                                String fileNameWithHash = files.get(j).getContentHash();
                                String mediaPath = fileNameWithHash.substring(0, 2);
                                labelHtml = labelHtml.replace(originalSrc, basePath.replace("activities", "files/") + mediaPath + "/" + fileNameWithHash);
                                if (labelHtml != null) {
                                    textViews[i].setText(Html.fromHtml(labelHtml,
                                            new Html.ImageGetter() {
                                                @Override
                                                public Drawable getDrawable(String str) {
                                                    Drawable d = Drawable.createFromPath(new File(str)
                                                            .getAbsolutePath());
                                                    if (d != null) {
                                                        int i = 100;

                                                        if (d.getIntrinsicWidth() < 50) {
                                                            i = 30;
                                                        } else if (d.getIntrinsicWidth() > 50
                                                                && d.getIntrinsicWidth() < 100) {
                                                            i = 100;
                                                        } else {
                                                            i = 150;
                                                        }
                                                        // Label images are forced to 80 by 80 pixels,
                                                        // whatever their natural size.
                                                        d.setBounds(0, 0, 80, 80);
                                                    }
                                                    return d;
                                                }
                                            }, null));
                                }
                            }
                        }
                    }
                    textViews[i].setTypeface(typeface);
                    layout[i].addView(textViews[i], labelParams);
                    spinner[i] = new Spinner(context);
                    LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(0, (int) context.getResources().getDimension(R.dimen.height_spinner_view), 7);
                    spinner[i].setAdapter(adapter);
                    spinner[i].setBackgroundResource(R.drawable.spinner_border);
                    spinner[i].setGravity(Gravity.CENTER_VERTICAL);
                    spinner[i].setPrompt("Choose...");
                    layout[i].addView(spinner[i], spinnerParams);

                    // The row index travels in the tag, so the shared listener code knows which
                    // slot of the answer list to write.
                    spinner[i].setTag(new Integer(i));
                    // A status other than "-1" is a JSON list holding one pick per row, in row
                    // order, and each row's spinner is set to its saved value.
                    if (!questions.get(position).getStatus().equals("-1")) {
                        ArrayList<String> savedAnswers = ListJsonUtils.fromStringListJson(questions.get(position).getStatus());
                        spinner[i].setSelection(adapter.getPosition(savedAnswers.get(i).trim()));
                    }

                    currentSpinnerIndex = 0;
                    // A Spinner reports its initial selection once it is laid out, so this also
                    // runs without a tap. "Choose..." on a row still unanswered changes nothing;
                    // any other report stores the pick and sets attemptCount to 1.
                    spinner[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1,
                                                   int selectedIndex, long arg3) {
                            // These two fields are shared by all rows and questions and keep only
                            // the latest pick.
                            selectedItem = arg0.getItemAtPosition(selectedIndex).toString();
                            selectedPosition = selectedIndex;
                            ArrayList<String> arrayList = new ArrayList<>();
                            // Status "-1" means no answer yet, so a list with one "-1" per row is
                            // built for slot rowIndex to overwrite.
                            if (questions.get(position).getStatus().equals("-1")) {
                                for (int i = 0; i < options.size(); i++) {
                                    arrayList.add("-1");
                                }
                            } else {
                                arrayList = ListJsonUtils.fromStringListJson(questions.get(position).getStatus());
                            }
                            // For example, with three rows and status "-1", picking "Paris" on row
                            // 1 stores ["-1","Paris","-1"].
                            int rowIndex = (int) arg0.getTag();
                            if (selectedIndex == 0 && arrayList.get(rowIndex).equals("-1"))
                                return;
                            arrayList.remove(rowIndex);
                            arrayList.add(rowIndex, arg0.getItemAtPosition(selectedIndex).toString());

                            // The updated list is saved as the status, and attemptCount is set to
                            // 1 even when only one row is answered.
                            questions.get(position).setStatus(ListJsonUtils.toStringListJson(arrayList));
                            questions.get(position).setAttemptCount(1);
                            // Picking "Choose..." on a row that was already answered stores
                            // "Choose..." in that slot and keeps attemptCount 1, but does not
                            // recolour the button.
                            if (questions.get(position).getMarked().equals("0") && !arg0.getItemAtPosition(selectedIndex).equals("Choose...")) {
                                QuestionPaperActivity.questionButtons[position].setBackgroundDrawable(context.getResources().getDrawable((R.color.color_green_medium)));
                                QuestionPaperActivity.questionButtons[position].setTextColor(context.getResources().getColor((R.color.color_white)));
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                            // Only the button colour is reset, to white unless flagged. The stored
                            // status is left as it is.
                            if (questions.get(position).getMarked().equals("0")) {
                                QuestionPaperActivity.questionButtons[position].setBackgroundDrawable(context.getResources().getDrawable((R.color.color_white)));
                                QuestionPaperActivity.questionButtons[position].setTextColor(context.getResources().getColor((R.color.black)));
                            }
                        }
                    });
                    viewHolder.matchLayout.addView(layout[i], rowParams);
                }
            } else if (questions.get(position).getHint().contains("multichoice") || questions.get(position).getHint().contains("truefalse")) {
                // Until a position is set, the option whose text is exactly "1.0000000" is taken
                // as correct: its label becomes the user answer and its index the position. With
                // several such options the last one wins. With none, position stays -1 and the
                // scan repeats on each render.
                if (questions.get(position).getPosition() == -1) {
                    for (int i = 0; i < options.size(); i++) {
                        if (options.get(i).getText().equals("1.0000000")) {

                            questions.get(position).setUserAnswer(options.get(i).getLabel());
                            questions.get(position).setPosition(i);
                        }
                    }
                }
                LinearLayout[] layout = new LinearLayout[options.size()];
                ImageView[] imageView = new ImageView[options.size()];
                TextView[] labelView = new TextView[options.size()];
                final TextView[] textView = new TextView[options.size()];

                for (int i = 0; i < options.size(); i++) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layout[i] = new LinearLayout(context);
                    layout[i].setOrientation(LinearLayout.HORIZONTAL);
                    layout[i].setGravity(Gravity.CENTER);
                    imageView[i] = new ImageView(context);
                    // For these question types attemptCount holds the chosen option's index, so -1
                    // ticks no row and 0 ticks the first.
                    if (questions.get(position).getAttemptCount() == i) {
                        imageView[i].setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_bg_checked));
                    } else {
                        imageView[i].setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_bg_unchecked));
                    }

                    layout[i].addView(imageView[i]);
                    // True/false rows show no letter prefix. Other rows take "A. ", "B. " and so
                    // on from optionLabels.
                    if (!questions.get(position).getHint().contains("truefalse")) {
                        labelView[i] = new TextView(context);
                        labelView[i].setTextSize(16);
                        labelView[i].setText(optionLabels[i] + ". ");
                        labelView[i].setPadding(6, 10, 6, 10);
                        labelView[i].setTypeface(typeface);
                        layout[i].addView(labelView[i]);
                    }

                    textView[i] = new TextView(context);
                    textView[i].setTextSize(16);

                    String basePath = eLearningApplication.getSharedString();
                    final ArrayList<FileEntry> files = application.getSectionList();
                    String optionHtml = replaceImageSources(currentQuestionId, options.get(i).getLabel(),
                            files, basePath);
                    // This overwrites the static table pieces, which the question body above has
                    // already used.
                    String optionTable = extractTable(options.get(i).getLabel());
                    // replaceImageSources returns non-null for any label without an unterminated
                    // img tag. So the table branch runs only when that call returned null and the
                    // label also holds a table.
                    if (optionHtml != null) {

                        textView[i].setText(Html.fromHtml(optionHtml,
                                new Html.ImageGetter() {
                                    @Override
                                    public Drawable getDrawable(String str) {
                                        Drawable d = Drawable.createFromPath(new File(str)
                                                .getAbsolutePath());
                                        if (d != null) {
                                            int i = 100;

                                            if (d.getIntrinsicWidth() < 50) {
                                                i = 30;
                                            } else if (d.getIntrinsicWidth() > 50
                                                    && d.getIntrinsicWidth() < 100) {
                                                i = 100;
                                            } else {

                                                i = 150;
                                            }
                                            d.setBounds(0, 0, d.getIntrinsicWidth() + i,
                                                    i + d.getIntrinsicHeight());
                                        }
                                        return d;
                                    }
                                }, null));
                    } else if (optionTable != null) {
                        if (htmlBeforeTable != null) {
                            String htmlBefore = replaceImageSources(currentQuestionId, htmlBeforeTable, files,
                                    basePath);

                            if (htmlBefore != null) {
                                textView[i].setText(Html.fromHtml(htmlBefore,
                                        new Html.ImageGetter() {
                                            @Override
                                            public Drawable getDrawable(String str) {
                                                Drawable d = Drawable.createFromPath(new File(str)
                                                        .getAbsolutePath());
                                                if (d != null) {
                                                    int i = 100;

                                                    if (d.getIntrinsicWidth() < 50) {
                                                        i = 30;
                                                    } else if (d.getIntrinsicWidth() > 50
                                                            && d.getIntrinsicWidth() < 100) {
                                                        i = 100;
                                                    } else {

                                                        i = 150;
                                                    }
                                                    d.setBounds(0, 0, d.getIntrinsicWidth() + i,
                                                            i + d.getIntrinsicHeight());
                                                }
                                                return d;
                                            }
                                        }, null));
                            } else {
                                textView[i]
                                        .setText(Html.fromHtml(htmlBeforeTable));
                            }

                        }

                        // An option's table takes over the question layout's WebView slot and is
                        // loaded as the bare table, without the HtmlWrapper header and footer.
                        viewHolder.questionLayout.removeView(tableWebView);
                        viewHolder.questionLayout.removeView(afterTableView);

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                        viewHolder.questionLayout.addView(tableWebView, layoutParams);

                        tableWebView.loadData(optionTable, "text/html", "utf-8");

                        if (htmlAfterTable != null) {
                            viewHolder.questionLayout.addView(afterTableView,
                                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT));

                            String afterTable = replaceImageSources(currentQuestionId, htmlAfterTable,
                                    files, basePath);

                            if (afterTable != null) {
                                afterTableView.setText(Html.fromHtml(afterTable,
                                        new Html.ImageGetter() {
                                            @Override
                                            public Drawable getDrawable(String str) {
                                                Drawable d = Drawable.createFromPath(new File(str)
                                                        .getAbsolutePath());
                                                if (d != null) {
                                                    int i = 100;

                                                    if (d.getIntrinsicWidth() < 50) {
                                                        i = 30;
                                                    } else if (d.getIntrinsicWidth() > 50
                                                            && d.getIntrinsicWidth() < 100) {
                                                        i = 100;
                                                    } else {

                                                        i = 150;
                                                    }
                                                    d.setBounds(0, 0, d.getIntrinsicWidth() + i,
                                                            i + d.getIntrinsicHeight());
                                                }
                                                return d;
                                            }
                                        }, null));
                            } else {

                                afterTableView.setText(Html.fromHtml(htmlAfterTable));
                            }
                        }
                    } else {
                        // Shown as plain HTML, with no image lookup.
                        textView[i].setText(Html.fromHtml((options.get(i).getLabel())));
                    }

                    textView[i].setPadding(6, 10, 6, 10);
                    textView[i].setTypeface(typeface);
                    layout[i].addView(textView[i]);
                    imageView[i].setTag(new Integer(i));
                    // A tap unticks every row, ticks the tapped one, stores the option's displayed
                    // text (not its HTML) as the status, and stores its index in attemptCount.
                    // Tapping the third option sets attemptCount to 2.
                    imageView[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (int i = 0; i < options.size(); i++) {
                                imageView[i].setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_bg_unchecked));
                            }
                            int checkedIndex = (int) v.getTag();
                            imageView[checkedIndex].setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_bg_checked));
                            questions.get(position).setStatus(textView[checkedIndex].getText().toString());
                            questions.get(position).setAttemptCount(checkedIndex);
                            if (questions.get(position).getMarked().equals("0")) {
                                QuestionPaperActivity.questionButtons[position].setBackgroundDrawable(context.getResources().getDrawable((R.color.color_green_medium)));
                                QuestionPaperActivity.questionButtons[position].setTextColor(context.getResources().getColor((R.color.color_white)));
                            }
                        }
                    });
                    viewHolder.multiChoiceLayout.addView(layout[i], params);
                }

                // Only the multichoice layout stays visible.
                viewHolder.gapFillOptionsLayout.setVisibility(View.GONE);
                viewHolder.shortAnswerLayout.setVisibility(View.GONE);
                viewHolder.multiChoiceLayout.setVisibility(View.VISIBLE);
                viewHolder.matchLayout.setVisibility(View.GONE);
            } else if (questions.get(position).getHint().contains("shortanswer") || questions.get(position).getHint().contains("regexp") || questions.get(position).getHint().contains("Essay")) {

                viewHolder.gapFillOptionsLayout.setVisibility(View.GONE);
                viewHolder.shortAnswerLayout.setVisibility(View.VISIBLE);
                viewHolder.multiChoiceLayout.setVisibility(View.GONE);
                viewHolder.matchLayout.setVisibility(View.GONE);
                // The same "1.0000000" scan as for multichoice records the correct option once.
                if (questions.get(position).getPosition() == -1) {
                    for (int i = 0; i < options.size(); i++) {
                        if (options.get(i).getText().equals("1.0000000")) {
                            questions.get(position).setUserAnswer(options.get(i).getLabel());
                            questions.get(position).setPosition(i);
                        }
                    }
                }
                // Restoring the saved text fires the TextWatcher added above, which writes the
                // same status back and sets attemptCount to 1.
                if (!questions.get(position).getStatus().equals("-1")) {
                    viewHolder.shortAnswerEdit.setText(questions.get(position).getStatus().trim());
                }
            } else if (questions.get(position).getHint().contains("gapfill")) {
                if (questions.get(position).getPosition() == -1) {
                    for (int i = 0; i < options.size(); i++) {
                        if (options.get(i).getText().equals("1.0000000")) {
                            questions.get(position).setUserAnswer(options.get(i).getLabel());
                            questions.get(position).setPosition(i);
                        }
                    }
                }
                dragSourceViews = new TextView[options.size()];

                for (int i = 0; i < options.size(); i++) {
                    dragSourceViews[i] = new TextView(context);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    dragSourceViews[i].setText(options.get(i).getLabel());

                    dragSourceViews[i].setTextSize(context.getResources().getDimension(R.dimen.font_size_10sp));
                    dragSourceViews[i].setTypeface(AppHelper.getRegularTypeface(context));
                    params.setMargins(8, 8, 8, 8);

                    dragSourceViews[i].setBackgroundColor(Color.WHITE);


                    final int j = i;
                    // Every touch event on a tile calls startDrag. Returning false leaves the
                    // event for the view's other handlers.
                    dragSourceViews[i].setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // The drag carries an empty plain-text clip and no local state, so a
                            // view receiving it learns only that a drag is in progress.
                            ClipData data = ClipData.newPlainText("", "");
                            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(dragSourceViews[j]);
                            view.startDrag(data, shadowBuilder, null, 0);


                            return false;
                        }
                    });
                    viewHolder.gapFillOptionsLayout.addView(dragSourceViews[i], params);
                }

                viewHolder.gapFillOptionsLayout.setVisibility(View.VISIBLE);
                viewHolder.shortAnswerLayout.setVisibility(View.GONE);
                viewHolder.multiChoiceLayout.setVisibility(View.GONE);
                viewHolder.matchLayout.setVisibility(View.GONE);
            }
        }
        // Toggles the flag between "1" and "0". Unflagging restores the button colour from
        // attemptCount in the same way as the initial render above.
        viewHolder.markForReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (questions.get(position).getMarked().equals("0")) {
                    questions.get(position).setMarked("1");
                    viewHolder.markForReview.setText("Remove flag");
                    viewHolder.markForReview.setBackgroundDrawable(context.getResources().getDrawable((R.color.label_main)));
                    viewHolder.markForReview.setTextColor(context.getResources().getColor((R.color.color_white)));
                    QuestionPaperActivity.questionButtons[position].setBackgroundDrawable(context.getResources().getDrawable((R.color.label_main)));
                    QuestionPaperActivity.questionButtons[position].setTextColor(context.getResources().getColor((R.color.white)));
                } else {
                    questions.get(position).setMarked("0");
                    viewHolder.markForReview.setText("Flag question");
                    viewHolder.markForReview.setBackgroundDrawable(context.getResources().getDrawable((R.color.color_light_grey)));
                    viewHolder.markForReview.setTextColor(context.getResources().getColor((R.color.black)));
                    if (questions.get(position).getAttemptCount() == -1) {
                        QuestionPaperActivity.questionButtons[position].setBackgroundDrawable(context.getResources().getDrawable((R.color.white)));
                        QuestionPaperActivity.questionButtons[position].setTextColor(context.getResources().getColor((R.color.black)));
                    } else {
                        QuestionPaperActivity.questionButtons[position].setBackgroundDrawable(context.getResources().getDrawable((R.color.color_green_medium)));
                        QuestionPaperActivity.questionButtons[position].setTextColor(context.getResources().getColor((R.color.color_white)));
                    }
                }
            }
        });
        // The view is built and wired, but nothing here adds it to the parent; the caller does
        // that.
        return view;
    }

    @Override
    public int getCount() {
        // Reads the static list, so it reflects whatever setQuestions installed last.
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return getQuestion(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across list replacement.
        return position;
    }


    /**
     * Holds the views of one inflated page. getView fills it and stores it as the view's tag.
     */
    public static class ViewHolder {
        TextView questionText, questionNumber, questionMarks;
        LinearLayout gapFillLayout, questionLayout, matchLayout, multiChoiceLayout, shortAnswerLayout, gapFillOptionsLayout;
        public TextView answerLabel, markForReview;
        public EditText shortAnswerEdit;
        public AdvancedMathView shortAnswerMath, mathView;

    }
}
