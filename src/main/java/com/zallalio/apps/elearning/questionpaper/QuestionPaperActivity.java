/*
 * Runs a quiz attempt: two chained background tasks parse quiz.xml and questions.xml from the
 * subject's folder, displayQuiz draws one question per quiz slot, and the paper is shown either
 * all at once in a list or one item at a time with a next button, depending on the subject's
 * section. Answers live on the QuestionData objects themselves: status holds typed text or a JSON
 * list of match picks, attemptCount is -1 when unanswered and, for multichoice, the chosen row,
 * and marked is the flag; the numbered question buttons are recoloured as these change. Short
 * answers are typed in a rich-editor dialog whose symbol popup appends HTML entities or TeX
 * snippets to the shared answerHtml string. A countdown built from the first question's duration
 * pauses when the finish dialog opens, and opens that dialog itself when it runs out. finishQuiz
 * then scores the paper, stores the questions and a result row, sends a summary when online,
 * raises the stored attempt count and opens ResultActivity.
 */
package com.zallalio.apps.elearning.questionpaper;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.backup.FileEntry;
import com.zallalio.apps.elearning.backup.QuestionXmlParser;
import com.zallalio.apps.elearning.backup.QuizXmlParser;
import com.zallalio.apps.elearning.database.DatabaseHelper;
import com.zallalio.apps.elearning.mysubject.SubjectItem;
import com.zallalio.apps.elearning.result.ResultActivity;
import com.zallalio.apps.elearning.result.ResultDetail;
import com.zallalio.apps.elearning.richeditor.RichEditor;
import com.zallalio.apps.elearning.utils.AdvancedMathView;
import com.zallalio.apps.elearning.utils.AppHelper;
import com.zallalio.apps.elearning.utils.AppPreferences;
import com.zallalio.apps.elearning.utils.ListJsonUtils;
import com.zallalio.apps.elearning.utils.NetworkUtils;
import com.zallalio.apps.elearning.utils.eLearningApplication;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the finish and back buttons and OnItemSelectedListener for the
 * symbol popup's category spinner; every other view gets its own anonymous listener. Much of the
 * state is static (question buttons, current index, answered count), so it lasts as long as the
 * process and is reset only where the code resets it: currentIndex in bindViews, answeredCount in
 * startTimer and questionButtons in displayQuiz.
 */
public class QuestionPaperActivity extends android.support.v7.app.AppCompatActivity implements OnClickListener, OnItemSelectedListener {

    /**
     * Letters put in front of multichoice options by index in showMultiChoice, so option 0 reads
     * "A. " and option 25 reads "Z. ". A question with more than 26 options would index past the
     * end of this array and throw.
     */
    public static String[] optionLetters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * One button per entry of selectedQuestions, at the same index, built in displayQuiz. Its text
     * is the running question number, or "i" for a description item, and showFinishDialog parses
     * that text to get the question total. Answer handlers colour it green when answered and white
     * when not, and the flag handler gives it the label_main colour.
     */
    public static Button[] questionButtons;
    static int questionNumber = 1;
    /**
     * Number of questions whose attemptCount is not -1. showFinishDialog adds to it each time it
     * runs, and only startTimer sets it back to zero. Being static, it is shared by every instance
     * of this screen.
     */
    static int answeredCount = 0;
    /**
     * Index into selectedQuestions of the item shown in paged mode. bindViews sets it to 0, the
     * next button increments it and a question button sets it directly; the flag handler reads it
     * to know which question to mark.
     */
    static int currentIndex = 0;
    /**
     * Holds the "course" array of the latest server reply handled in submitResults.
     */
    static JSONArray courseArray = null;
    /**
     * Icon state of the strikethrough button in the answer editor. Unlike the other format flags
     * it is static, so its value carries over to later instances of this screen.
     */
    static boolean strikethroughOn = false;
    /**
     * Shows the saved short answer of the current question; touching it opens the rich-text editor
     * dialog built in showShortAnswer.
     */
    AdvancedMathView shortAnswerView;
    /**
     * Toggles the marked state of the current paged-mode question and reads "Flag question" or
     * "Remove flag" to match it; it is hidden for description items.
     */
    TextView flagQuestionView;
    TextView questionNumberView;
    TextView marksView;
    /**
     * multichoiceLayout and matchLayout are emptied and refilled with generated rows each time a
     * question of their kind is shown. Each show method makes its own view visible and hides the
     * other two answer views, and description items hide all three.
     */
    LinearLayout multichoiceLayout;
    LinearLayout matchLayout;
    Button nextButton;
    /**
     * Symbol buttons of the popup. They are looked up again and given new click handlers each time
     * showSymbolPopup inflates the layout, so they always belong to the latest popup.
     */
    TextView arrowLeftView, arrowRightView, arrowUpView, arrowDownView, arrowDoubleSidedView, arrowSlantRightUpView;
    TextView arrowSlantRightDownView, arrowSlantLeftDownView, arrowSlantLeftUpView, arrowDoubleLeftView, arrowDoubleRightView;
    TextView arrowDoubleUpView, arrowDoubleDownView, arrowDoubleLineSidedView, opDotView, opMultiplicationView, opDivisionView;
    TextView opAsteriskView, opDiamondView, opMinusPlusView, opCircledPlusView, opCircledMinusView, opCircledTimesView;
    TextView opCircledDivSlashView, opCircleDotView, opRingView, opBulletView, opEquivalentToView, opTripleIdenticalToView;
    TextView opSubsetOfOrEqualView, opSupersetOrEqualView, opLesserThanEqualView, opGreaterThanEqualView, opNotLesserThanView;
    TextView opNeitherGreaterNorEqualView, opTildeView, opAsymptoticallyEqualToView, opAlmostEqualToView, opSubsetOfView;
    TextView opSupersetOfView, opMuchLessThanView, opMuchGreaterThanView, opDoesntPrecedeView, opSucceedsView;
    TextView opInfinityView, opElementOfView, opContainsAsMemberView, opForAllView, opThereDoesntExistView;
    TextView opNotEqualToView, opPlusMinusNotView, greekAlphaView, greekBetaView, greekGammaView;
    TextView greekDeltaView, greekEpsilonView, greekZetaView, greekEtaView, greekThetaView;
    TextView greekIotaView, greekKappaView, greekLambdaView, greekMuView, greekNuView;
    TextView greekXiView, greekPiView, greekRhoView, greekSigmaView, greekTauView;
    TextView greekNuAltView, greekPhiView, greekChiView, greekPsiView, greekOmegaView;
    TextView greekGheView, greekCapitalDeltaView, greekCapitalThetaView, greekCapitalLambdaView;
    TextView greekCapitalXiView, greekCapitalPiView, greekCapitalSigmaView, greekUpsilonView, greekCapitalPhiView;
    TextView greekCapitalPsiView, greekCapitalOmegaView;
    /**
     * The symbol popup currently on screen. Every symbol handler dismisses it after inserting, so
     * one tap inserts one symbol; it is null until the popup is first opened.
     */
    android.support.v7.app.AlertDialog popupDialog;
    /**
     * Used in list mode only, where every question is shown at once in this ListView and a
     * question button scrolls to its row; paged mode hides the list.
     */
    private ListView questionsListView;
    private QuestionPaperAdapter questionAdapter;
    /**
     * Row that receives the numbered question buttons built in displayQuiz.
     */
    private LinearLayout questionCountLayout;
    /**
     * Opens the finish dialog, as the back arrow and the back key do.
     */
    private Button finishButton;
    /**
     * Title line, set in bindViews from the subject item.
     */
    private TextView titleLabel;
    /**
     * Shows the date and time when the paper finished loading. finishQuiz copies this text into
     * each question's remarks and into the result row, and submitResults sends it as timeStart.
     */
    private TextView dateTimeText;
    /**
     * Countdown display, written as "mm:ss Mins" by the timers and with the elapsed time by
     * finishQuiz.
     */
    private TextView timeText;
    private TextView autoSetText;
    private ImageView backButton;
    /**
     * Local store for quiz answers, results and the subject catalogue. It is created in onCreate
     * after bindViews, so nothing bindViews calls may use it.
     */
    private DatabaseHelper database;
    /**
     * Rich editor of the most recently opened answer dialog. Symbol handlers write into it, which
     * relies on a dialog having been opened first; that holds because the symbol popup can only be
     * opened from that dialog.
     */
    private RichEditor editor;
    /**
     * Last value and position picked in any match spinner, overwritten by each pick; the stored
     * answer itself lives in the question's status.
     */
    private String selectedSpinnerValue = "-1";
    private int selectedSpinnerPosition = -1;
    /**
     * All questions parsed from questions.xml, including the pool that random slots draw from.
     * bindViews hands this list to the adapter before it is filled, and displayQuiz later gives
     * the adapter the drawn paper instead.
     */
    private ArrayList<QuestionData> parsedQuestions = new ArrayList<QuestionData>();
    /**
     * Entries parsed from quiz.xml, one per question slot in paper order. The first entry's
     * questionText is used as the quiz id in the result row and in the server summary, and an
     * empty list gives an empty id.
     */
    private ArrayList<QuestionData> quizDefinitions = new ArrayList<QuestionData>();
    /**
     * Working copy of the short answer being edited. The editor's change listener keeps it in step
     * with the editor, symbol handlers append to it and push it back into the editor, and Save
     * stores its trimmed value as the question's status.
     */
    String answerHtml = "";
    /**
     * Icon states of the bold, italic and underline buttons. A new dialog does not reset them, so
     * the first tap in a later dialog flips from whatever state the previous dialog left.
     */
    boolean boldOn = false;
    boolean italicOn = false;
    boolean underlineOn = false;
    /**
     * The last TeX snippet chosen in the advanced panel; it is only used to build the text
     * appended to answerHtml.
     */
    String mathFormula = "";
    int matchCount = 0;
    Spinner categorySpinner;
    /**
     * The drawn paper: one question per quiz.xml slot, built in displayQuiz. Paged mode, the
     * numbered buttons and the paged branch of finishQuiz all index this list.
     */
    ArrayList<QuestionData> selectedQuestions = new ArrayList<QuestionData>();
    /**
     * Base folder of the subject's files. onCreate takes it from the subject item and reads
     * quiz.xml and questions.xml under it; each rendered question then replaces it with the
     * application's shared string before fixImageLinks builds image paths from it.
     */
    private String basePath;
    private eLearningApplication app;
    /**
     * navigating and finishing stop a running countdown: the next tick that sees either one true
     * cancels the timer. showFinishDialog sets navigating and finishQuiz sets finishing;
     * startTimer and displayQuiz clear both.
     */
    private boolean navigating = false;
    private boolean finishing = false;
    /**
     * Time left as of the last tick. startTimer restarts from it and finishQuiz subtracts it from
     * totalMillis to get the time taken; it stays 0 when no timer runs.
     */
    private long remainingMillis = 0;
    /**
     * Divider shown and hidden together with timeText, depending on whether the paper has a time
     * limit.
     */
    private View timeDivider;
    /**
     * Container of the paged-mode question view and next button; shown only in paged mode.
     */
    private View nextPageView;
    /**
     * Shows the current paged-mode question HTML. It is bound only in paged mode, so it stays null
     * in list mode.
     */
    private AdvancedMathView questionMathView;
    /**
     * imageUrl value of the question last rendered in paged mode, passed to fixImageLinks so only
     * that question's files are matched.
     */
    private String currentQuestionId;
    boolean subscriptOn = false;
    boolean superscriptOn = false;
    /**
     * Kept as fields because each of the two script handlers changes the other button's icon.
     */
    ImageView superscriptButton;
    ImageView subscriptButton;
    /**
     * Catalogue rebuilt from the server reply in submitResults and then written to the database.
     */
    ArrayList<SubjectItem> subjects = new ArrayList<SubjectItem>();
    /**
     * The four symbol panels of the popup; onItemSelected shows one of them and hides the other
     * three.
     */
    View arrowsLayout, operatorLayout, greekLayout, advancedLayout;
    /**
     * 0 lets a countdown's onFinish open the finish dialog; showFinishDialog sets 1 so that an
     * expiring timer does not open a second dialog while one is up.
     */
    private int timerActive;
    /**
     * Regular font for the option letters in multichoice rows, loaded once in onCreate.
     */
    private Typeface typeface;
    /**
     * Subject passed in the intent. Its teacher and school values choose list mode ("15" or
     * Primary) or paged mode ("16" or Secondary), and its level and startDate identify the course
     * and quiz row whose attempt count finishQuiz raises.
     */
    private SubjectItem subjectItem;
    /**
     * courseId and classId are copied from the subject's level and teacher values in onCreate and
     * stamped on every question by finishQuiz.
     */
    private String courseId;
    private String classId;
    /**
     * resumeTimer takes over from mainTimer after the finish dialog is left without finishing;
     * totalMillis is the full allowance worked out from the first question's duration in
     * displayQuiz.
     */
    CountDownTimer resumeTimer;
    long totalMillis;
    CountDownTimer mainTimer;

    /**
     * Looks up each arrow button in the inflated popup v, labels it by parsing its HTML entity and
     * makes a tap append that entity to answerHtml, reload the editor from answerHtml and close
     * the popup. Reloading the whole editor puts the symbol at the end of the answer, not at the
     * cursor.
     */
    private void bindArrowButtons(View v) {
        arrowLeftView = (TextView) v.findViewById(R.id.btn_arrow_left);
        arrowLeftView.setText(Html.fromHtml("&#8592;"));
        arrowLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left arrow is appended with no leading space; every other symbol in the
                // popup is preceded by one, so for an answer "x" a left arrow gives "x&#8592;" and
                // a right arrow gives "x &#8594;".
                answerHtml = answerHtml + "&#8592;";
                editor.setHtml(answerHtml);
                // The null check covers a handler running before any popup is assigned; normally
                // the popup exists, since these views live inside it.
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        arrowRightView = (TextView) v.findViewById(R.id.btn_arrow_right);
        arrowRightView.setText(Html.fromHtml("&#8594;"));
        arrowRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8594;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        arrowUpView = (TextView) v.findViewById(R.id.btn_arrow_top);
        arrowUpView.setText(Html.fromHtml("&#8593;"));
        arrowUpView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8593;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        arrowDownView = (TextView) v.findViewById(R.id.btn_arrow_down);
        arrowDownView.setText(Html.fromHtml("&#8595;"));
        arrowDownView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8595;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        arrowDoubleSidedView = (TextView) v.findViewById(R.id.btn_arrow_double_sided);
        arrowDoubleSidedView.setText(Html.fromHtml("&#8596;"));
        arrowDoubleSidedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8596;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        arrowSlantRightUpView = (TextView) v.findViewById(R.id.btn_arrow_slant_right_up);
        // From here the entities are written in the hexadecimal &#x form; HTML accepts that form
        // as well as the decimal one, so the label and the inserted text are built the same way as
        // above.
        arrowSlantRightUpView.setText(Html.fromHtml("&#x2197;"));
        arrowSlantRightUpView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#x2197;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        arrowSlantRightDownView = (TextView) v.findViewById(R.id.btn_arrow_slant_right_down);
        arrowSlantRightDownView.setText(Html.fromHtml("&#x2198;"));
        arrowSlantRightDownView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#x2198;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        arrowSlantLeftDownView = (TextView) v.findViewById(R.id.btn_arrow_slant_left_down);
        arrowSlantLeftDownView.setText(Html.fromHtml("&#x2199;"));
        arrowSlantLeftDownView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#x2199;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        arrowSlantLeftUpView = (TextView) v.findViewById(R.id.btn_arrow_slant_left_up);
        arrowSlantLeftUpView.setText(Html.fromHtml("&#x2196;"));
        arrowSlantLeftUpView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#x2196;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        arrowDoubleLeftView = (TextView) v.findViewById(R.id.btn_arrow_double_left);
        arrowDoubleLeftView.setText(Html.fromHtml("&#x21D0;"));
        arrowDoubleLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#x21D0;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        arrowDoubleRightView = (TextView) v.findViewById(R.id.btn_arrow_double_right);
        arrowDoubleRightView.setText(Html.fromHtml("&#x21D2;"));
        arrowDoubleRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#x21D2;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        arrowDoubleUpView = (TextView) v.findViewById(R.id.btn_arrow_double_top);
        arrowDoubleUpView.setText(Html.fromHtml("&#x21D1;"));
        arrowDoubleUpView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#x21D1;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        arrowDoubleDownView = (TextView) v.findViewById(R.id.btn_arrow_double_down);
        arrowDoubleDownView.setText(Html.fromHtml("&#x21D3;"));
        arrowDoubleDownView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#x21D3;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        arrowDoubleLineSidedView = (TextView) v.findViewById(R.id.btn_arrow_double_line_sided);
        arrowDoubleLineSidedView.setText(Html.fromHtml("&#x21D4;"));
        arrowDoubleLineSidedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#x21D4;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
    }

    /**
     * Shows the item at index + 1, not at index: callers pass one less than the item they want, so
     * the button for item 4 calls it with 3. It does not change currentIndex; the caller sets it.
     * The next button is hidden when the shown item is the last one, e.g. with 5 items and index
     * 3, because 5 - 2 equals 3.
     */
    private void showQuestion(final ArrayList<QuestionData> questions, final int index) {
        if (questions.size() - 2 == index) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
        // When index + 1 is past the end, only the next button's visibility has changed and
        // nothing is drawn.
        if (index + 1 < questions.size()) {
            // The question's HTML is kept in its correctAnswer field and the value fixImageLinks
            // uses to pick this question's files in imageUrl; the HTML is wrapped in a page whose
            // style sets span colour and font.
            String questionHtml = questions.get(index + 1).getCorrectAnswer();
            ArrayList<FileEntry> fileList = app.getSectionList();
            basePath = eLearningApplication.getSharedString();
            currentQuestionId = questions.get(index + 1).getImageUrl();
            String questionText = "<!DOCTYPE html> <html> <head><style> span {color: #000000; "
                    + "font: 40px/40px 'OpenSans-Bold' !important; }</style></head> <body>" + fixImageLinks(currentQuestionId, questionHtml
            , fileList, basePath) + "</body></html>";
            questionMathView.setText(questionText);
            // A flagged item keeps the flag colour on its button; only unflagged items are set to
            // white (attemptCount -1, unanswered) or green.
            if (questions.get(index + 1).getMarked().equals("1")) {
                flagQuestionView.setText("Remove flag");
                flagQuestionView.setBackgroundDrawable(getResources().getDrawable(R.color.label_main));
                flagQuestionView.setTextColor(getResources().getColor(R.color.color_white));
            } else {
                flagQuestionView.setText("Flag question");
                flagQuestionView.setBackgroundDrawable(getResources().getDrawable(R.color.color_light_grey));
                flagQuestionView.setTextColor(getResources().getColor(R.color.black));
                if (questions.get(index + 1).getAttemptCount() == -1) {
                    questionButtons[index + 1].setBackgroundDrawable(getResources().getDrawable(R.color.white));
                    questionButtons[index + 1].setTextColor(getResources().getColor(R.color.black));
                } else {
                    questionButtons[index + 1].setBackgroundDrawable(getResources().getDrawable(R.color.color_green_medium));
                    questionButtons[index + 1].setTextColor(getResources().getColor(R.color.color_white));
                }
            }
            // Hints are matched with contains, so any hint that includes one of these words
            // selects that view. Information items show no number, no flag and no answer views.
            if (questions.get(index + 1).getHint().contains("description")) {
                questionNumberView.setText("Information");
                flagQuestionView.setVisibility(View.INVISIBLE);
                shortAnswerView.setVisibility(View.GONE);
                multichoiceLayout.setVisibility(View.GONE);
                matchLayout.setVisibility(View.GONE);
            } else {
                questionNumberView.setText("Q.No : " + questionButtons[index + 1].getText().toString());
                flagQuestionView.setVisibility(View.VISIBLE);
            }
            try {
                // Marks are rounded to two decimals: a score of "1.3333333" gives 133.33333,
                // rounds to 133 and shows "Marks : 1.33". A non-numeric score leaves the previous
                // marks text in place.
                float marks = (float) (Math.round(Float.parseFloat(questions
                                .get(index + 1).getScore()) * 100.0) / 100.0
                );
                marksView.setText("Marks : " + String.valueOf(marks));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Answer views are chosen by substring in this order, so a hint containing both
            // "multichoice" and "match" shows the multichoice view. A non-description hint with
            // none of these words leaves whatever answer view was shown before.
            if (questions.get(index + 1).getHint().contains("multichoice") ||
                    questions.get(index + 1).getHint().contains("truefalse")) {
                showMultiChoice(questions, index + 1);
            } else if (questions.get(index + 1).getHint().contains("shortanswer")
                    || questions.get(index + 1).getHint().contains("regexp")
                    || questions.get(index + 1).getHint().contains("Essay")) {
                showShortAnswer(questions, index + 1);
            } else if (questions.get(index + 1).getHint().contains("match")) {
                showMatchQuestion(questions, index + 1);
            }
        }
    }

    /**
     * Same pattern as bindArrowButtons for the operator panel: each view is labelled by parsing
     * its entity, and a tap appends a space and the entity to answerHtml, reloads the editor and
     * closes the popup.
     */
    private void bindOperatorButtons(View v) {
        opDotView = (TextView) v.findViewById(R.id.btn_op_dot);
        opDotView.setText(Html.fromHtml("&#8901;"));
        opDotView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8901;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opMultiplicationView = (TextView) v.findViewById(R.id.btn_op_multiplication);
        opMultiplicationView.setText(Html.fromHtml("&#215;"));
        opMultiplicationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#215;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opDivisionView = (TextView) v.findViewById(R.id.btn_op_division);
        opDivisionView.setText(Html.fromHtml("&#247;"));
        opDivisionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#247;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opAsteriskView = (TextView) v.findViewById(R.id.btn_op_asterisk);
        opAsteriskView.setText(Html.fromHtml("&#8902;"));
        opAsteriskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8902;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opDiamondView = (TextView) v.findViewById(R.id.btn_op_diamond);
        opDiamondView.setText(Html.fromHtml("&#9674;"));
        opDiamondView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#9674;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opPlusMinusNotView = (TextView) v.findViewById(R.id.btn_op_plus_minus_not);
        opPlusMinusNotView.setText(Html.fromHtml("&#177;"));
        opPlusMinusNotView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#177;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opMinusPlusView = (TextView) v.findViewById(R.id.btn_op_minus_plus);
        opMinusPlusView.setText(Html.fromHtml("&#8723;"));
        opMinusPlusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8723;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opCircledPlusView = (TextView) v.findViewById(R.id.btn_op_circled_plus);
        opCircledPlusView.setText(Html.fromHtml("&#8853;"));
        opCircledPlusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8853;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opCircledMinusView = (TextView) v.findViewById(R.id.btn_op_circled_minus);
        opCircledMinusView.setText(Html.fromHtml("&#8854;"));
        opCircledMinusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8854;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opCircledTimesView = (TextView) v.findViewById(R.id.btn_op_circled_times);
        opCircledTimesView.setText(Html.fromHtml("&#8855;"));
        opCircledTimesView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8855;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opCircledDivSlashView = (TextView) v.findViewById(R.id.btn_op_circled_div_slash);
        opCircledDivSlashView.setText(Html.fromHtml("&#8856;"));
        opCircledDivSlashView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8856;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opCircleDotView = (TextView) v.findViewById(R.id.btn_op_circle_dot);
        opCircleDotView.setText(Html.fromHtml("&#8857;"));
        opCircleDotView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8857;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opRingView = (TextView) v.findViewById(R.id.btn_op_ring);
        opRingView.setText(Html.fromHtml("&#8728;"));
        opRingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8728;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opBulletView = (TextView) v.findViewById(R.id.btn_op_bullet);
        opBulletView.setText(Html.fromHtml("&#8729;"));
        opBulletView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8729;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opEquivalentToView = (TextView) v.findViewById(R.id.btn_op_equivallent_to);
        opEquivalentToView.setText(Html.fromHtml("&#8781;"));
        opEquivalentToView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8781;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opTripleIdenticalToView = (TextView) v.findViewById(R.id.btn_op_triple_identical_to);
        opTripleIdenticalToView.setText(Html.fromHtml("&#8801;"));
        opTripleIdenticalToView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8801;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opSubsetOfOrEqualView = (TextView) v.findViewById(R.id.btn_op_subset_of_or_equal);
        opSubsetOfOrEqualView.setText(Html.fromHtml("&#8838;"));
        opSubsetOfOrEqualView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8838;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opSupersetOrEqualView = (TextView) v.findViewById(R.id.btn_op_superset_or_equal);
        opSupersetOrEqualView.setText(Html.fromHtml("&#8839;"));
        opSupersetOrEqualView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8839;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opLesserThanEqualView = (TextView) v.findViewById(R.id.btn_op_lesser_than_equal);
        opLesserThanEqualView.setText(Html.fromHtml("&#8804;"));
        opLesserThanEqualView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8804;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opGreaterThanEqualView = (TextView) v.findViewById(R.id.btn_op_greater_than_equal);
        opGreaterThanEqualView.setText(Html.fromHtml("&#8805;"));
        opGreaterThanEqualView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8805;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opNotLesserThanView = (TextView) v.findViewById(R.id.btn_op_not_lesser_than);
        opNotLesserThanView.setText(Html.fromHtml("&#8816;"));
        opNotLesserThanView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8816;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opNeitherGreaterNorEqualView = (TextView) v.findViewById(R.id.btn_op_neither_greater_nor_equal);
        opNeitherGreaterNorEqualView.setText(Html.fromHtml("&#8817;"));
        opNeitherGreaterNorEqualView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8817;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opTildeView = (TextView) v.findViewById(R.id.btn_op_tilde);
        opTildeView.setText(Html.fromHtml("&#8764;"));
        opTildeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8764;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opAsymptoticallyEqualToView = (TextView) v.findViewById(R.id.btn_op_asymptotically_equal_to);
        opAsymptoticallyEqualToView.setText(Html.fromHtml("&#8771;"));
        opAsymptoticallyEqualToView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8771;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opAlmostEqualToView = (TextView) v.findViewById(R.id.btn_op_almost_equal_to);
        opAlmostEqualToView.setText(Html.fromHtml("&#8776;"));
        opAlmostEqualToView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8776;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opSubsetOfView = (TextView) v.findViewById(R.id.btn_op_subset_of);
        opSubsetOfView.setText(Html.fromHtml("&#8834;"));
        opSubsetOfView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8834;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opSupersetOfView = (TextView) v.findViewById(R.id.btn_op_superset_of);
        opSupersetOfView.setText(Html.fromHtml("&#8835;"));
        opSupersetOfView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8835;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opMuchLessThanView = (TextView) v.findViewById(R.id.btn_op_much_less_than);
        opMuchLessThanView.setText(Html.fromHtml("&#8810;"));
        opMuchLessThanView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8810;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opMuchGreaterThanView = (TextView) v.findViewById(R.id.btn_op_much_greater_than);
        opMuchGreaterThanView.setText(Html.fromHtml("&#8811;"));
        opMuchGreaterThanView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8811;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opDoesntPrecedeView = (TextView) v.findViewById(R.id.btn_op_doesnt_precede);
        opDoesntPrecedeView.setText(Html.fromHtml("&#8832;"));
        opDoesntPrecedeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8832;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opSucceedsView = (TextView) v.findViewById(R.id.btn_op_succeeds);
        opSucceedsView.setText(Html.fromHtml("&#8827;"));
        opSucceedsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8827;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opInfinityView = (TextView) v.findViewById(R.id.btn_op_infinity);
        opInfinityView.setText(Html.fromHtml("&#8734;"));
        opInfinityView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8734;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opElementOfView = (TextView) v.findViewById(R.id.btn_op_element_of);
        opElementOfView.setText(Html.fromHtml("&#8712;"));
        opElementOfView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8712;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opContainsAsMemberView = (TextView) v.findViewById(R.id.btn_op_contains_as_member);
        opContainsAsMemberView.setText(Html.fromHtml("&#8715;"));
        opContainsAsMemberView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8715;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opForAllView = (TextView) v.findViewById(R.id.btn_op_for_all);
        opForAllView.setText(Html.fromHtml("&#8704;"));
        opForAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8704;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opThereDoesntExistView = (TextView) v.findViewById(R.id.btn_op_three_doesnt_exists);
        opThereDoesntExistView.setText(Html.fromHtml("&#8708;"));
        opThereDoesntExistView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8708;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        opNotEqualToView = (TextView) v.findViewById(R.id.btn_op_not_equal_to);
        opNotEqualToView.setText(Html.fromHtml("&#8800;"));
        opNotEqualToView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#8800;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });

    }

    /**
     * Builds the match view: one row per left-hand label, each with a spinner over the right-hand
     * choices. Each visit clears matchLayout and builds the rows again, restoring saved picks; the
     * build sets position to 1.
     */
    private void showMatchQuestion(final ArrayList<QuestionData> questions, final int j) {
        ArrayList<String> correctMatches = new ArrayList<String>();
        // options comes from the question's explanation JSON; each entry's label is a left-hand
        // item, so there is one row per option.
        final ArrayList<OptionItem> options = ListJsonUtils.fromQuestionItemJson(questions.get(j).getExplanation());
        shortAnswerView.setVisibility(View.GONE);
        matchLayout.setVisibility(View.VISIBLE);
        multichoiceLayout.setVisibility(View.GONE);
        matchLayout.removeAllViews();
        // selectedOption needs at least as many entries as there are labels, or
        // optionList.get(i) throws.
        ArrayList<String> optionList = ListJsonUtils.fromStringListJson(questions.get(j).getSelectedOption());
        // Each pass builds one row, label and spinner, and adds it to matchLayout at the end of
        // the pass.
        for (int i = 0; i < options.size(); i++) {
            correctMatches.add(optionList.get(i));
            // This is rewritten on every pass with the growing list. After the loop userAnswer
            // holds the first options.size() selectedOption entries in stored order, e.g. ["x","y","z"]
            // for three rows.
            questions.get(j).setUserAnswer(ListJsonUtils.toStringListJson(correctMatches));
            questions.get(j).setPosition(1);
            // Every row gets its own freshly shuffled copy of the right-hand choices with
            // "Choose..." put back at position 0, so each dropdown lists them in a different order
            // and starts on the placeholder. With selectedOption ["x","y","z"] one row might list
            // "Choose...", "z", "x", "y".
            ArrayList<String> spinnerOptions = ListJsonUtils.fromStringListJson(questions.get(j).getSelectedOption());
            Collections.shuffle(spinnerOptions);
            spinnerOptions.add(0, "Choose...");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item,
                    spinnerOptions);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // These arrays are created anew on each pass and only element i is filled; the views
            // live on through matchLayout, not through the arrays.
            LinearLayout[] row = new LinearLayout[options.size()];
            AdvancedMathView[] labelText = new AdvancedMathView[options.size()];
            Spinner[] spinnerItemsList = new Spinner[options.size()];
            // Each row spans the full width; inside it the label takes weight 3 and the spinner
            // weight 7 of zero-width space, a 30/70 split.
            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.WRAP_CONTENT, 10.0f);
            row[i] = new LinearLayout(this);
            row[i].setPadding(10, 10, 10, 10);
            row[i].setOrientation(LinearLayout.HORIZONTAL);
            row[i].setGravity(Gravity.CENTER);
            labelText[i] = new AdvancedMathView(getApplicationContext());
            LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(0, (int) getResources().getDimension(R.dimen
                    .height_spinner_view), 3.0f);
            labelText[i].setText(options.get(i).getLabel());
            row[i].addView(labelText[i], labelLayoutParams);
            spinnerItemsList[i] = new Spinner(this);
            LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(0, (int) getResources().getDimension(R
                    .dimen.height_spinner_view), 7.0f);
            spinnerItemsList[i].setAdapter(dataAdapter);
            spinnerItemsList[i].setBackgroundResource(R.drawable.spinnerborder);
            spinnerItemsList[i].setGravity(Gravity.CENTER_VERTICAL);
            spinnerItemsList[i].setPrompt("Choose...");
            row[i].addView(spinnerItemsList[i], spinnerLayoutParams);
            // The row index is kept as the spinner's tag so the selection handler knows which
            // entry of the status list to replace.
            spinnerItemsList[i].setTag(new Integer(i));
            // status holds the picks as a JSON list, one per row, or "-1" before any pick. A saved
            // pick is found by its trimmed text in this row's own adapter, so the right position
            // is found even though each row is shuffled differently. The saved list needs an entry
            // for every row.
            if (!questions.get(j).getStatus().equals("-1")) {
                ArrayList<String> savedAnswers = ListJsonUtils.fromStringListJson(questions.get(j).getStatus());
                spinnerItemsList[i].setSelection(dataAdapter.getPosition(savedAnswers.get(i).trim()));
            }
            matchCount = 0;
            // A pick rebuilds the status list from the saved one, or from one "-1" per row when
            // nothing is saved, and writes the chosen text at this row's index. With three rows
            // and nothing saved, picking "y" in row 1 stores ["-1","y","-1"].
            spinnerItemsList[i].setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedSpinnerValue = parent.getItemAtPosition(position).toString();
                    selectedSpinnerPosition = position;
                    ArrayList<String> optionItem = new ArrayList<>();
                    if (questions.get(j).getStatus().equals("-1")) {
                        for (int k = 0; k < options.size(); k++)
                            optionItem.add("-1");
                    } else {
                        optionItem = ListJsonUtils.fromStringListJson(questions.get(j).getStatus());
                    }
                    // indx is this spinner's row, read back from the tag set when the row was
                    // built.
                    int indx = ((Integer) parent.getTag());
                    // The spinner's own first report of "Choose..." on an unanswered row is no
                    // pick.
                    if (position == 0 && optionItem.get(indx).equals("-1"))
                        return;
                    // Removing then adding at indx replaces the entry in place, keeping the list
                    // length equal to the row count.
                    optionItem.remove(indx);
                    optionItem.add(indx, parent.getItemAtPosition(position).toString());
                    questions.get(j).setStatus(ListJsonUtils.toStringListJson(optionItem));
                    // attemptCount 1 marks the question answered for showFinishDialog's count and
                    // for the button colour when the item is shown again, even when the pick was
                    // "Choose...".
                    questions.get(j).setAttemptCount(1);
                    // Flagged questions keep their flag colour. Going back to "Choose..." on a row
                    // that already had a pick stores that literal text at its index and leaves the
                    // button colour as it was.
                    if (questions.get(j).getMarked().equals("0")) {
                        if (!parent.getItemAtPosition(position).equals("Choose...")) {
                            questionButtons[j].setBackgroundDrawable(getResources().getDrawable(R.color.color_green_medium));
                            questionButtons[j].setTextColor(getResources().getColor(R.color.color_white));
                        }
                    }
                }

                // When a spinner loses its selection the button goes back to white unless the
                // question is flagged; status and attemptCount are left as they are.
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    if (questions.get(j).getMarked().equals("0")) {
                        questionButtons[j].setBackgroundDrawable(getResources().getDrawable(R.color.color_white));
                        questionButtons[j].setTextColor(getResources().getColor(R.color.black));
                    }
                }
            });
            matchLayout.addView(row[i], rowLayoutParams);
        }

    }

    /**
     * Same pattern for the Greek panel: each view is labelled by parsing its entity, and a tap
     * appends a space and the entity to answerHtml, reloads the editor and closes the popup.
     */
    private void bindGreekButtons(View v) {
        greekAlphaView = (TextView) v.findViewById(R.id.btn_greek_alpha);
        greekAlphaView.setText(Html.fromHtml("&#945;"));
        greekAlphaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#945;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekBetaView = (TextView) v.findViewById(R.id.btn_greek_beta);
        greekBetaView.setText(Html.fromHtml("&#946"));
        greekBetaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#946";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekGammaView = (TextView) v.findViewById(R.id.btn_greek_gama);
        greekGammaView.setText(Html.fromHtml("&#947;"));
        greekGammaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#947;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekDeltaView = (TextView) v.findViewById(R.id.btn_greek_delta);
        greekDeltaView.setText(Html.fromHtml("&#948;"));
        greekDeltaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#948;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekEpsilonView = (TextView) v.findViewById(R.id.btn_greek_epsilon);
        greekEpsilonView.setText(Html.fromHtml("&#949;"));
        greekEpsilonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#949;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekZetaView = (TextView) v.findViewById(R.id.btn_greek_zeta);
        greekZetaView.setText(Html.fromHtml("&#950;"));
        greekZetaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#950;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekEtaView = (TextView) v.findViewById(R.id.btn_greek_eta);
        greekEtaView.setText(Html.fromHtml("&#951;"));
        greekEtaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#951;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekThetaView = (TextView) v.findViewById(R.id.btn_greek_theta);
        greekThetaView.setText(Html.fromHtml("&#952;"));
        greekThetaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#952;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekIotaView = (TextView) v.findViewById(R.id.btn_greek_iota);
        greekIotaView.setText(Html.fromHtml("&#953;"));
        greekIotaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#953;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekKappaView = (TextView) v.findViewById(R.id.btn_greek_kappa);
        greekKappaView.setText(Html.fromHtml("&#954;"));
        greekKappaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#954;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekLambdaView = (TextView) v.findViewById(R.id.btn_greek_lambda);
        greekLambdaView.setText(Html.fromHtml("&#955;"));
        greekLambdaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#955;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekMuView = (TextView) v.findViewById(R.id.btn_greek_mu);
        greekMuView.setText(Html.fromHtml("&#956;"));
        greekMuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#956;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekNuView = (TextView) v.findViewById(R.id.btn_greek_nu);
        greekNuView.setText(Html.fromHtml("&#957;"));
        greekNuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#957;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekXiView = (TextView) v.findViewById(R.id.btn_greek_xi);
        greekXiView.setText(Html.fromHtml("&#958;"));
        greekXiView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#958;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekPiView = (TextView) v.findViewById(R.id.btn_greek_pi);
        greekPiView.setText(Html.fromHtml("&#960;"));
        greekPiView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#960;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekRhoView = (TextView) v.findViewById(R.id.btn_greek_rho);
        greekRhoView.setText(Html.fromHtml("&#961;"));
        greekRhoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#961;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekSigmaView = (TextView) v.findViewById(R.id.btn_greek_sigma);
        greekSigmaView.setText(Html.fromHtml("&#963;"));
        greekSigmaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#963;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekTauView = (TextView) v.findViewById(R.id.btn_greek_tau);
        greekTauView.setText(Html.fromHtml("&#964;"));
        greekTauView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#964;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekNuAltView = (TextView) v.findViewById(R.id.btn_greek_nu1);
        greekNuAltView.setText(Html.fromHtml("&#957;"));
        greekNuAltView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#957;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekPhiView = (TextView) v.findViewById(R.id.btn_greek_phi);
        greekPhiView.setText(Html.fromHtml("&#966;"));
        greekPhiView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#966;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekChiView = (TextView) v.findViewById(R.id.btn_greek_chi);
        greekChiView.setText(Html.fromHtml("&#967;"));
        greekChiView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#967;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekPsiView = (TextView) v.findViewById(R.id.btn_greek_psi);
        greekPsiView.setText(Html.fromHtml("&#968;"));
        greekPsiView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#968;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekOmegaView = (TextView) v.findViewById(R.id.btn_greek_omega);
        greekOmegaView.setText(Html.fromHtml("&#969;"));
        greekOmegaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#969;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekGheView = (TextView) v.findViewById(R.id.btn_greek_ghe);
        greekGheView.setText(Html.fromHtml("&#1043;"));
        greekGheView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#1043;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekCapitalDeltaView = (TextView) v.findViewById(R.id.btn_greek_delta1);
        greekCapitalDeltaView.setText(Html.fromHtml("&#916;"));
        greekCapitalDeltaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#916;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekCapitalThetaView = (TextView) v.findViewById(R.id.btn_greek_theta1);
        greekCapitalThetaView.setText(Html.fromHtml("&#920;"));
        greekCapitalThetaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#920;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekCapitalLambdaView = (TextView) v.findViewById(R.id.btn_greek_lambda1);
        greekCapitalLambdaView.setText(Html.fromHtml("&#923;"));
        greekCapitalLambdaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#923;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekCapitalXiView = (TextView) v.findViewById(R.id.btn_greek_xi1);
        greekCapitalXiView.setText(Html.fromHtml("&#926;"));
        greekCapitalXiView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#926;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekCapitalPiView = (TextView) v.findViewById(R.id.btn_greek_pi1);
        greekCapitalPiView.setText(Html.fromHtml("&#1221;"));
        greekCapitalPiView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#1221;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekCapitalSigmaView = (TextView) v.findViewById(R.id.btn_greek_sigma1);
        greekCapitalSigmaView.setText(Html.fromHtml("&#931;"));
        greekCapitalSigmaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#931;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekUpsilonView = (TextView) v.findViewById(R.id.btn_greek_upsih);
        // This label is set as a plain Java string instead of being parsed from an entity, and the
        // entity appended on tap is given separately in the handler below.
        greekUpsilonView.setText("\u03bc");
        greekUpsilonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#978;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekCapitalPhiView = (TextView) v.findViewById(R.id.btn_greek_phi1);
        greekCapitalPhiView.setText(Html.fromHtml("&#934;"));
        greekCapitalPhiView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#934;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekCapitalPsiView = (TextView) v.findViewById(R.id.btn_greek_psi1);
        greekCapitalPsiView.setText(Html.fromHtml("&#936;"));
        greekCapitalPsiView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#936;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
        greekCapitalOmegaView = (TextView) v.findViewById(R.id.btn_greek_omega1);
        greekCapitalOmegaView.setText(Html.fromHtml("&#937;"));
        greekCapitalOmegaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerHtml = answerHtml + " &#937;";
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
            }
        });
    }

    /**
     * Shows the short-answer view with the saved answer and arms it so a touch opens a rich-text
     * editor dialog for question j; the dialog's Save writes the answer back to the question's
     * status and recolours its button. Each touch builds a new dialog, and the editor field then
     * refers to that dialog's editor.
     */
    private void showShortAnswer(final ArrayList<QuestionData> question, final int j) {
        shortAnswerView.setVisibility(View.VISIBLE);
        multichoiceLayout.setVisibility(View.GONE);
        matchLayout.setVisibility(View.GONE);
        ArrayList<OptionItem> options = ListJsonUtils.fromQuestionItemJson(question.get(j).getExplanation());
        // position -1 means the correct option has not been located yet. The scan takes the option
        // whose text is exactly "1.0000000", storing its label as userAnswer and its index as
        // position; if several match, the last one wins. With option texts
        // ["0.0000000","1.0000000"], position becomes 1.
        if (question.get(j).getPosition() == -1) {
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getText().equals("1.0000000")) {
                    question.get(j).setUserAnswer(options.get(i).getLabel());
                    question.get(j).setPosition(i);
                }
            }
        }
        // A status of "-1" means unanswered and shows as empty; any other status is shown trimmed.
        if (!question.get(j).getStatus().equals("-1"))
            shortAnswerView.setText(question.get(j).getStatus().trim());
        else
            shortAnswerView.setText("");
        // Only ACTION_DOWN opens the dialog, and returning true consumes every touch so the view
        // does not handle any of them itself.
        shortAnswerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Subscript and superscript icon flags are reset for every new dialog; the
                    // bold, italic and underline flags are not.
                    subscriptOn = false;
                    superscriptOn = false;
                    final Dialog dialog = new Dialog(QuestionPaperActivity.this);
                    dialog.setContentView(R.layout.custom_editor);
                    dialog.setTitle("Bluebird Academy...");
                    dialog.setCanceledOnTouchOutside(false);
                    // The editor field is replaced by this dialog's editor, so the symbol popup's
                    // handlers write into the dialog just opened.
                    editor = (RichEditor) dialog.findViewById(R.id
                            .editor);
                    editor.setEditorHeight(200);
                    editor.setEditorFontSize(22);
                    editor.setEditorFontColor(Color.BLACK);
                    editor.setPadding(10, 10, 10, 10);
                    // Long-press is swallowed and disabled, with haptic feedback off, so no
                    // long-press action reaches the editor view.
                    editor.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });
                    editor.setLongClickable(false);
                    editor.setHapticFeedbackEnabled(false);
                    // An empty answer is normalised to status "-1" before editing. For a saved
                    // answer the editor and answerHtml are both filled with it.
                    if (question.get(j).getStatus().equals("-1") || question.get(j).getStatus().equals(null) || question.get
                            (j).getStatus().equals("")) {
                        editor.setHtml("");
                        question.get(j).setStatus("-1");
                        answerHtml = "";
                        editor.setPlaceholder("Answer here...");
                    } else {
                        // A saved status already holds HTML from an earlier Save, so it is loaded
                        // into the editor as it is and becomes the starting answerHtml.
                        String savedAnswer = question.get(j).getStatus();
                        editor.setHtml(savedAnswer);
                        answerHtml = savedAnswer;
                    }
                    // The change listener keeps answerHtml equal to the editor's current HTML, or
                    // "" when it is empty, so Save sees typed text as well as inserted symbols.
                    editor.setOnTextChangeListener(new RichEditor.TextChangeListener() {
                        @Override
                        public void onTextChange(String text) {
                            if ((!text.equals("")) && (text != "")) {
                                answerHtml = text;
                            } else
                                answerHtml = "";
                        }
                    });
                    // Each format button flips its icon between the black drawable (on) and the
                    // white one (off) and toggles the matching style in the editor; the icon flag
                    // is kept on its own and is not read from the editor.
                    final ImageView btn_bold = (ImageView) dialog.findViewById(R.id
                            .action_bold);
                    btn_bold.setClickable(true);
                    btn_bold.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View btnImage) {
                            if (!boldOn) {
                                btn_bold.setImageDrawable(getResources().getDrawable(R.drawable.ic_bold_black));
                                boldOn = true;
                            } else {
                                btn_bold.setImageDrawable(getResources().getDrawable(R.drawable.ic_bold_white));
                                boldOn = false;
                            }

                            editor.toggleBold();

                        }
                    });
                    // Undo and redo go straight to the editor; answerHtml follows through the
                    // change listener.
                    final ImageView btn_undo = (ImageView) dialog.findViewById(R.id.action_undo);
                    btn_undo.setClickable(true);
                    btn_undo.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View btnImage) {
                            editor.undo();
                        }
                    });
                    final ImageView btn_line_cut = (ImageView) dialog.findViewById(R.id
                            .action_strikethrough);
                    btn_line_cut.setClickable(true);
                    btn_line_cut.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View btnImage) {
                            if (!strikethroughOn) {
                                btn_line_cut.setImageDrawable(getResources().getDrawable(R.drawable.ic_strike_black));
                                strikethroughOn = true;
                            } else {
                                btn_line_cut.setImageDrawable(getResources().getDrawable(R.drawable.ic_strike_white));
                                strikethroughOn = false;
                            }
                            editor.toggleStrikethrough();
                        }
                    });
                    final ImageView btn_redo = (ImageView) dialog.findViewById(R.id.action_redo);
                    btn_redo.setClickable(true);
                    btn_redo.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View btnImage) {
                            editor.redo();
                        }
                    });
                    final ImageView btn_italic = (ImageView) dialog.findViewById(R.id
                            .action_italic);
                    btn_italic.setClickable(true);
                    btn_italic.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View btnImage) {
                            if (!italicOn) {
                                btn_italic.setImageDrawable(getResources().getDrawable(R.drawable.ic_italic_black));
                                italicOn = true;
                            } else {
                                btn_italic.setImageDrawable(getResources().getDrawable(R.drawable.ic_italic_white));
                                italicOn = false;
                            }

                            editor.toggleItalic();
                        }
                    });
                    subscriptButton = (ImageView) dialog.findViewById(R.id
                            .action_subscript);
                    subscriptButton.setClickable(true);

                    // Turning subscript on first sets the superscript icon and flag to off, so at
                    // most one of the two icons shows as active.
                    subscriptButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppHelper.disableButtonBriefly(v);
                            superscriptButton.setImageDrawable(getResources().getDrawable(R.drawable.superscript_re));
                            superscriptOn = false;
                            if (!subscriptOn) {
                                subscriptButton.setImageDrawable(getResources().getDrawable(R.drawable.subscript_re_black));
                                editor.toggleSubscript();
                                subscriptOn = true;
                            } else {
                                subscriptButton.setImageDrawable(getResources().getDrawable(R.drawable.subscript_re));
                                editor.toggleSubscript();
                                editor.toggleSubscript();
                                editor.toggleSubscript();
                                editor.toggleSubscript();
                                editor.toggleSubscript();
                                editor.toggleSubscript();
                                subscriptOn = false;
                            }
                        }
                    });
                    superscriptButton = (ImageView) dialog.findViewById(R
                            .id.action_superscript);
                    superscriptButton.setClickable(true);

                    // Mirror of the subscript handler: it clears the subscript icon and flag
                    // before toggling superscript.
                    superscriptButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppHelper.disableButtonBriefly(v);
                            subscriptButton.setImageDrawable(getResources().getDrawable(R.drawable.subscript_re));
                            subscriptOn = false;
                            if (!superscriptOn) {
                                superscriptButton.setImageDrawable(getResources().getDrawable(R.drawable.superscript_re_black));
                                editor.toggleSuperscript();
                                superscriptOn = true;
                            } else {
                                superscriptButton.setImageDrawable(getResources().getDrawable(R.drawable.superscript_re));
                                editor.toggleSuperscript();
                                editor.toggleSuperscript();
                                editor.toggleSuperscript();
                                editor.toggleSuperscript();
                                editor.toggleSuperscript();
                                editor.toggleSuperscript();
                                superscriptOn = false;
                            }

                        }
                    });
                    final ImageView btn_underline = (ImageView) dialog.findViewById(R.id
                            .action_underline);
                    btn_underline.setClickable(true);
                    btn_underline.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View btnImage) {


                            if (!underlineOn) {
                                btn_underline.setImageDrawable(getResources().getDrawable(R.drawable.ic_underline_black));
                                underlineOn = true;
                            } else {
                                btn_underline.setImageDrawable(getResources().getDrawable(R.drawable.ic_underline_white));
                                underlineOn = false;
                            }
                            editor.toggleUnderline();
                        }
                    });
                    // Indent, outdent, alignment, bullets and numbering are passed straight to the
                    // editor with no icon state kept.
                    dialog.findViewById(R.id.action_indent)
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    editor.indent();
                                }
                            });
                    dialog.findViewById(R.id.action_outdent)
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    editor.outdent();
                                }
                            });
                    final ImageView btn_alignLeft = (ImageView) dialog.findViewById(R
                            .id.action_align_left);

                    btn_alignLeft.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editor.alignLeft();
                        }
                    });
                    final ImageView btn_alignCentre = (ImageView) dialog.findViewById(R
                            .id.action_align_center);
                    btn_alignCentre.setClickable(true);
                    btn_alignCentre.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editor.alignCenter();
                        }
                    });
                    final ImageView btn_alignRight = (ImageView) dialog.findViewById(R
                            .id.action_align_right);

                    btn_alignRight.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editor.alignRight();
                        }
                    });
                    dialog.findViewById(R.id.action_insert_bullets)
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    editor.insertBullets();
                                }
                            });
                    final ImageView btn_insertNumbers = (ImageView) dialog.findViewById(R.id
                            .action_insert_numbers);
                    btn_insertNumbers.setClickable(true);
                    btn_insertNumbers.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editor.insertNumbers();
                        }
                    });
                    // Opens the symbol popup over this dialog; whatever it inserts is appended to
                    // answerHtml and shown in this dialog's editor.
                    dialog.findViewById(R.id.action_insert_popup)
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showSymbolPopup();
                                }
                            });
                    // Save with non-blank text stores the trimmed answer as status, sets
                    // attemptCount 1 (answered) and position -1 so the correct-option scan runs
                    // again on the next visit, and greens the button unless flagged. Blank text
                    // resets status to "-1", attemptCount to -1 and position to 0, and turns the
                    // button white even when the question is flagged.
                    Button btnSave = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    btnSave.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View btnImage) {
                            if (answerHtml != null && answerHtml != "" && answerHtml != " ") {
                                shortAnswerView.setText(answerHtml.trim());
                                question.get(j).setStatus(answerHtml.trim());
                                question.get(j).setAttemptCount(1);
                                question.get(j).setPosition(-1);
                                if (question.get(j).getMarked().equals("0")) {
                                    questionButtons[j].setBackgroundDrawable(getResources().getDrawable(R.color.color_green_medium));
                                    questionButtons[j].setTextColor(getResources().getColor(R.color.color_white));
                                }
                            } else {
                                question.get(j).setStatus("-1");
                                shortAnswerView.setText("");
                                question.get(j).setAttemptCount(-1);
                                question.get(j).setPosition(0);
                                questionButtons[j].setBackgroundDrawable(getResources().getDrawable(R.color.color_white));
                                questionButtons[j].setTextColor(getResources().getColor(R.color.color_black));
                            }
                            dialog.dismiss();

                        }
                    });
                    // Cancel leaves the question's status untouched; answerHtml keeps the
                    // discarded edits until the next open reloads it from status.
                    Button btnCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
                    btnCancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View btnImage) {
                            subscriptOn = false;
                            dialog.dismiss();
                        }
                    });
                    if (dialog != null) dialog.show();
                }
                return true;
            }
        });
    }

    /**
     * Fills the advanced panel: each view shows a TeX snippet inside \( \), and a touch appends a
     * space and the snippet to answerHtml, reloads the editor and closes the popup. Returning
     * false leaves the touch event for the view's own handling.
     */
    private void bindMathButtons(View v) {
        AdvancedMathView sumofMathView = (AdvancedMathView) v.findViewById(R.id.vw_math_advanced_sum_of);
        // The view's text is only its label; the appended mathFormula is set separately in each
        // handler, so label and inserted text can differ in spacing.
        sumofMathView.setText("   \\(  \\sum{a,b}  \\) ");
        sumofMathView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        sumofMathView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mathFormula = "\\(  \\sum{a,b}  \\) ";
                answerHtml = answerHtml + " " + mathFormula;
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
                return false;
            }
        });
        AdvancedMathView integralMathView = (AdvancedMathView) v.findViewById(R.id.vw_math_advanced_integral);
        integralMathView.setText("  \\( \\int_{a}^{b}{c} \\)");
        integralMathView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mathFormula = "\\( \\int_{a}^{b}{c} \\) ";
                answerHtml = answerHtml + " " + mathFormula;
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
                return false;
            }
        });
        AdvancedMathView dbIntegralMathView = (AdvancedMathView) v.findViewById(R.id.vw_math_advanced_double_integral);
        dbIntegralMathView.setText("  \\(  \\iint_{a}^{b}{c}  \\)");
        dbIntegralMathView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mathFormula = " \\(  \\iint_{a}^{b}{c}  \\) ";
                answerHtml = answerHtml + " " + mathFormula;
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
                return false;
            }
        });
        AdvancedMathView tripleIntegralMathView = (AdvancedMathView) v.findViewById(R.id.vw_math_advanced_triple_integral);
        tripleIntegralMathView.setText("  \\(  \\iiint_{a}^{b}{c}  \\)");
        tripleIntegralMathView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mathFormula = " \\(  \\iint_{a}^{b}{c}  \\) ";
                answerHtml = answerHtml + " " + mathFormula;
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
                return false;
            }
        });
        AdvancedMathView conIntegralMathView = (AdvancedMathView) v.findViewById(R.id.vw_math_advanced_contour_integral);
        conIntegralMathView.setText("  \\( \\oint{a}  \\)");
        conIntegralMathView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mathFormula = " \\( \\oint{a}  \\)";
                answerHtml = answerHtml + " " + mathFormula;
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
                return false;
            }
        });
        AdvancedMathView funcAMathView = (AdvancedMathView) v.findViewById(R.id.vw_math_advanced_func_a);
        funcAMathView.setText("  (a)");
        funcAMathView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mathFormula = "(a)";
                answerHtml = answerHtml + " " + mathFormula;
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
                return false;
            }
        });
        AdvancedMathView squaAMathView = (AdvancedMathView) v.findViewById(R.id.vw_math_advanced_squa_a);
        squaAMathView.setText(" [a] ");
        squaAMathView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mathFormula = " [a] ";
                answerHtml = answerHtml + " " + mathFormula;
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
                return false;
            }
        });
        AdvancedMathView flowAMathView = (AdvancedMathView) v.findViewById(R.id.vw_math_advanced_flow_a);
        flowAMathView.setText("  \\(  \\lbrace{a}\\rbrace  \\)");
        flowAMathView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mathFormula = "  \\(  \\lbrace{a}\\rbrace  \\)";
                answerHtml = answerHtml + " " + mathFormula;
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
                return false;
            }
        });
        AdvancedMathView matrixAMathView = (AdvancedMathView) v.findViewById(R.id.vw_math_advanced_matrix_a);
        matrixAMathView.setText("  \\(  \\left| \\begin{matrix} a_1 & a_2 \\ a_3 & a_4 \\end{matrix} \\right|   \\)");
        matrixAMathView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mathFormula = "  \\(  \\left| \\begin{matrix} a_1 & a_2 \\ a_3 & a_4 \\end{matrix} \\right|   \\)";
                answerHtml = answerHtml + " " + mathFormula;
                editor.setHtml(answerHtml);
                if (popupDialog != null) popupDialog.dismiss();
                return false;
            }
        });
    }

    /**
     * Rebuilds the option rows for question j, each with a checkbox image, a letter (except for
     * truefalse) and the option label; a tap checks that row only and records it. attemptCount
     * serves as the chosen row index, -1 when none is chosen, and finishQuiz awards the mark when
     * it equals position.
     */
    private void showMultiChoice(final ArrayList<QuestionData> list, final int j) {
        final ArrayList<OptionItem> options = ListJsonUtils.fromQuestionItemJson(list.get(j).getExplanation());
        // Same correct-option scan as showShortAnswer: position becomes the index of the option
        // whose text is "1.0000000", and userAnswer its label.
        if (list.get(j).getPosition() == -1) {
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getText().equals("1.0000000")) {
                    list.get(j).setUserAnswer(options.get(i).getLabel());
                    list.get(j).setPosition(i);
                }
            }
        }
        // The arrays are final so every row's click handler can reach all rows' checkboxes and
        // labels.
        final LinearLayout[] row = new LinearLayout[options.size()];
        final ImageView[] checkBox = new ImageView[options.size()];
        final TextView[] textView = new TextView[options.size()];
        final AdvancedMathView[] labelText = new AdvancedMathView[options.size()];
        multichoiceLayout.removeAllViews();
        multichoiceLayout.setVisibility(View.VISIBLE);
        matchLayout.setVisibility(View.GONE);
        shortAnswerView.setVisibility(View.GONE);
        for (int i = 0; i < options.size(); i++) {
            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            row[i] = new LinearLayout(getApplicationContext());
            row[i].setOrientation(LinearLayout.HORIZONTAL);
            row[i].setGravity(Gravity.CENTER);
            checkBox[i] = new ImageView(getApplicationContext());
            // The saved pick is restored by comparing attemptCount with the row index; an
            // unanswered question (attemptCount -1) matches no row.
            if (list.get(j).getAttemptCount() == i)
                checkBox[i].setImageDrawable(getResources().getDrawable(R.drawable.checkbox_bg_checked));
            else
                checkBox[i].setImageDrawable(getResources().getDrawable(R.drawable.checkbox_bg_unchecked));
            row[i].addView(checkBox[i]);
            // Truefalse rows get no letter; other rows get "A. ", "B. " and so on from
            // optionLetters.
            if (!list.get(j).getHint().contains("truefalse")) {
                textView[i] = new TextView(getApplicationContext());
                textView[i].setTextSize(16);
                textView[i].setText(optionLetters[i] + ". ");
                textView[i].setPadding(6, 10, 6, 10);
                textView[i].setTypeface(typeface);
                row[i].addView(textView[i]);
            }
            labelText[i] = new AdvancedMathView(getApplicationContext());
            labelText[i].setText(options.get(i).getLabel().trim());
            row[i].addView(labelText[i]);
            checkBox[i].setTag(new Integer(i));
            // A tap unchecks every row, checks the tapped one, stores its label text as status and
            // its index as attemptCount. With position 2, tapping the third row sets attemptCount
            // 2, which finishQuiz scores as correct.
            checkBox[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < options.size(); i++) {
                        checkBox[i].setImageDrawable(getResources().getDrawable(R.drawable.checkbox_bg_unchecked));
                    }
                    int indx = ((Integer) view.getTag());
                    checkBox[indx].setImageDrawable(getResources().getDrawable(R.drawable.checkbox_bg_checked));
                    list.get(j).setStatus(labelText[indx].getText().toString());
                    list.get(j).setAttemptCount(indx);
                    // Flagged questions keep their flag colour.
                    if (list.get(j).getMarked().equals("0")) {
                        questionButtons[j].setBackgroundDrawable(getResources().getDrawable(R.color.color_green_medium));
                        questionButtons[j].setTextColor(getResources().getColor(R.color.color_white));
                    }
                }
            });
            multichoiceLayout.addView(row[i], rowLayoutParams);
        }
    }

    /**
     * Looks up the fixed views, sets fonts and the title from the subject's status and endDate
     * values (which the catalogue code in submitResults fills from course_name and quiz_name),
     * then prepares one of two modes. List mode gets an adapter over parsedQuestions, still empty
     * at this point; paged mode binds questionMathView and resets currentIndex. A subject matching
     * neither mode gets neither, leaving questionMathView and questionAdapter null.
     */
    private void bindViews() {
        questionsListView = (ListView) findViewById(R.id.questions_list_view);
        questionCountLayout = (LinearLayout) findViewById(R.id.lyt_question_count);
        finishButton = (Button) findViewById(R.id.b_finish_test);
        finishButton.setTypeface(AppHelper.getBoldTypeface(this));
        finishButton.setOnClickListener(this);
        titleLabel = (TextView) findViewById(R.id.label_main);
        dateTimeText = (TextView) findViewById(R.id.text_time_date);
        dateTimeText.setSelected(true);
        timeText = (TextView) findViewById(R.id.text_time);
        timeDivider = findViewById(R.id.time_divider);
        autoSetText = (TextView) findViewById(R.id.text_set_auto);
        backButton = (ImageView) findViewById(R.id.btn_back_read);
        backButton.setOnClickListener(this);
        titleLabel.setTypeface(AppHelper.getBoldTypeface(this));
        dateTimeText.setTypeface(AppHelper.getRegularTypeface(this));
        timeText.setTypeface(AppHelper.getRegularTypeface(this));
        autoSetText.setTypeface(AppHelper.getBoldTypeface(this));
        titleLabel.setText(subjectItem.getStatus() +
                ": " + subjectItem.getEndDate());
        nextButton = (Button) findViewById(R.id.btn_next);
        shortAnswerView = (AdvancedMathView) findViewById(R.id.et_shortanswer_mathview);
        flagQuestionView = (TextView) findViewById(R.id.txt_mark_for_review_mathview);
        questionNumberView = (TextView) findViewById(R.id.txt_question_number_mathview);
        marksView = (TextView) findViewById(R.id.txt_question_marks_mathview);
        multichoiceLayout = (LinearLayout) findViewById(R.id.lyt_multichoice_mathview);
        matchLayout = (LinearLayout) findViewById(R.id.lyt_match_the_following_mathview);
        nextPageView = findViewById(R.id.questions_next_page_view);
        // The same mode test appears in showFinishDialog, finishQuiz and displayQuiz, and all of
        // them must agree; teacher "15" selects list mode even when the school is Secondary.
        if (subjectItem.getTeacher().equals("15") || subjectItem.getSchool().equalsIgnoreCase("Primary")) {
            nextPageView.setVisibility(View.GONE);
            questionsListView.setVisibility(View.VISIBLE);
            questionAdapter = new QuestionPaperAdapter(this);
            questionAdapter.setQuestions(parsedQuestions);
            questionsListView.setAdapter(questionAdapter);
        } else if (subjectItem.getTeacher().equals("16") || subjectItem.getSchool().equalsIgnoreCase("Secondary"))
        {
            currentIndex = 0;
            nextPageView.setVisibility(View.VISIBLE);
            questionMathView = (AdvancedMathView) findViewById(R.id.vw_math_mathview);
            questionsListView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh popup on each call and binds all four panels' views to new handlers, which
     * reach the current editor through the field. The category spinner uses the activity's
     * onItemSelected to show one panel at a time. Outside taps do not close the popup, so it
     * closes through a symbol tap or the back key.
     */
    private void showSymbolPopup() {
        popupDialog = new android.support.v7.app.AlertDialog.Builder(this).create();
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_custom_popup, null);
        categorySpinner = (Spinner) v.findViewById(R.id.spinner);
        categorySpinner.setOnItemSelectedListener(this);
        operatorLayout = v.findViewById(R.id.lay_operator);
        arrowsLayout = v.findViewById(R.id.lay_arrows);
        greekLayout = v.findViewById(R.id.lay_greek);
        advancedLayout = v.findViewById(R.id.lay_advanced);
        bindArrowButtons(v);
        bindOperatorButtons(v);
        bindGreekButtons(v);
        bindMathButtons(v);
        popupDialog.setView(v);
        popupDialog.create();
        popupDialog.setCanceledOnTouchOutside(false);
        popupDialog.show();
    }

    /**
     * Sends the attempt summary as a GET, with the JSON URL-encoded and appended to the result
     * URL, and refreshes the local subject catalogue from the reply. It reads the first entry of
     * the finished questions, so finishQuiz must stamp percentage, weight, remarks and
     * difficulty on it before this runs. With no questions, url stays null.
     */
    private void submitResults(final ArrayList<QuestionData> questions) {

        String url = null;
        String quizId = "";
        // A new request queue is made for each submission.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        if (quizDefinitions.size() > 0) {
            quizId = quizDefinitions.get(0).getQuestionText();
        } else {
            quizId = "";
        }
        if (questions.size() > 0) {
            JSONObject jb = null;
            // A JSONException while building the summary also leaves url null.
            try {
                jb = new JSONObject();
                // The summary is {"userId": ..., "QuizContents": [{grade, timeFinish, timeStart,
                // termId, quizId}]}: grade is the rounded score from percentage, timeFinish the
                // elapsed mm:ss from weight, timeStart the start date text from remarks and termId
                // the course id from difficulty, all as finishQuiz stamped them.
                jb.put("userId", AppPreferences.getUserId(this));
                JSONArray jsonArr = new JSONArray();

                JSONObject questionDetails = new JSONObject();
                questionDetails.put("grade", questions.get(0).getPercentage());
                questionDetails.put("timeFinish", questions.get(0).getWeight());
                questionDetails.put("timeStart", questions.get(0).getRemarks());
                questionDetails.put("termId", questions.get(0).getDifficulty());
                questionDetails.put("quizId", quizId);
                jsonArr.put(questionDetails);
                jb.put("QuizContents", jsonArr);
                String valueString = jb.toString();
                try {
                    // The whole JSON text is URL-encoded as UTF-8 and appended to the result URL;
                    // UTF-8 is a charset every Java platform must support.
                    url = AppHelper.getQuizResultUrl() + URLEncoder.encode(valueString, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        JsonObjectRequest updateRequest = new JsonObjectRequest(Request.Method
                .GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply's "course" array replaces the in-memory catalogue: each row becomes a
                // SubjectItem with its fields put into the item's generic setters, e.g. section_id
                // into teacher, section_name into school, course_id into level and quiz_id into
                // startDate, the values that the mode tests and the attempt lookup read.
                if (response != null) {
                    subjects.clear();
                    try {
                        courseArray = response.getJSONArray("course");
                        if (courseArray.length() != 0) {
                            for (int i = 0; i < courseArray.length(); i++) {
                                JSONObject c = courseArray.getJSONObject(i);
                                String country_id = c.getString("country_id");
                                String country_name = c.getString("country_name");
                                String package_name = c.getString("package");
                                String section_id = c.getString("section_id");
                                String section_name = c.getString("section_name");
                                String class_id = c.getString("class_id");
                                String class_name = c.getString("class_name");
                                String subject = c.getString("subject");
                                String course_id = c.getString("course_id");
                                String course_name = c.getString("course_name");
                                String quiz_id = c.getString("quiz_id");
                                String quiz_name = c.getString("quiz_name");
                                String subscription_start = c.getString("subscription_start");
                                String subscription_end = c.getString("subscription_end");
                                String userid = c.getString("userid");
                                String attempt = c.getString("attempt");
                                String timecreated = c.getString("timecreated");
                                String referlink = c.getString("referlink");
                                // This url hides the outer url variable inside the loop; it is the
                                // course row's own url field, stored as the icon URL.
                                String url = c.getString("url");
                                SubjectItem mySubjectItem = new SubjectItem();
                                mySubjectItem.setCode(country_id);
                                mySubjectItem.setTitle(country_name);
                                mySubjectItem.setDescription(package_name);
                                mySubjectItem.setTeacher(section_id);
                                mySubjectItem.setSchool(section_name);
                                mySubjectItem.setGrade(class_id);
                                mySubjectItem.setCategory(class_name);
                                mySubjectItem.setImageUrl(subject);
                                mySubjectItem.setLevel(course_id);
                                mySubjectItem.setStatus(course_name);
                                mySubjectItem.setStartDate(quiz_id);
                                mySubjectItem.setEndDate(quiz_name);
                                mySubjectItem.setRank(subscription_start);
                                mySubjectItem.setLastUpdated(subscription_end);
                                mySubjectItem.setRemark(userid);
                                mySubjectItem.setTimeCreated(timecreated);
                                mySubjectItem.setRemark(userid);

                                String localRating = "0", localTimeCreated = "0";
                                // The stored row for the same course and quiz gives the local
                                // attempt count and creation time; without a row both stay "0".
                                Cursor cursorSubject_Score = database.getSubjectByCourseAndQuiz(course_id, quiz_id);
                                if (cursorSubject_Score != null) {
                                    if (cursorSubject_Score.getCount() > 0) {
                                        cursorSubject_Score.moveToFirst();
                                        localRating = cursorSubject_Score.getString(cursorSubject_Score
                                                .getColumnIndex("attempt"));

                                    }
                                }
                                // org.json's getString returns the text "null" for a JSON null, so
                                // that text is turned into "0" before parseInt below.
                                if (localRating.equals("null")) {
                                    localRating = "0";
                                }
                                if (attempt.equals("null")) {
                                    attempt = "0";
                                }
                                if (cursorSubject_Score != null) {
                                    if (cursorSubject_Score.getCount() > 0) {
                                        localTimeCreated = cursorSubject_Score.getString(cursorSubject_Score.getColumnIndex
                                                ("timecreated"));

                                    }
                                }

                                // the stored attempt count is kept when it belongs to the same record and is higher
                                if (!timecreated.equals(localTimeCreated)) {
                                    mySubjectItem.setRating(attempt);
                                } else {
                                    // With equal timecreated, a local count "3" and a server count
                                    // "2" keep "3"; with different timecreated the server's count
                                    // is used whatever its size.
                                    if (Integer.parseInt(localRating) > Integer.parseInt(attempt)) {
                                        mySubjectItem.setRating(localRating);
                                    } else {
                                        mySubjectItem.setRating(attempt);
                                    }
                                }
                                mySubjectItem.setColor(referlink);
                                mySubjectItem.setIconUrl(url);
                                subjects.add(mySubjectItem);

                            }

                            // Name lists for countries, sections, classes and subjects are stored
                            // in preferences as JSON string lists, keeping only the name of each
                            // entry. getJSONArray throws if a key is missing, and the catch below
                            // then skips every later step, including the database write.
                            ArrayList<String> countrylist = new ArrayList<String>();
                            ArrayList<String> sectionList = new ArrayList<String>();
                            ArrayList<String> classList = new ArrayList<String>();
                            ArrayList<String> subjectList = new ArrayList<String>();

                            JSONArray countryArray = response.getJSONArray("country");
                            if (countryArray.length() != 0) {
                                for (int i = 0; i < countryArray.length(); i++) {
                                    JSONObject c = countryArray.getJSONObject(i);
                                    c.getString("country_id");
                                    String country_name = c.getString("country_name");
                                    countrylist.add(country_name);
                                }
                            }
                            AppPreferences.setCountryList(ListJsonUtils.toStringListJson(countrylist), QuestionPaperActivity.this);

                            JSONArray sectionArray = response.getJSONArray("section");
                            if (sectionArray.length() != 0) {
                                for (int i = 0; i < sectionArray.length(); i++) {
                                    JSONObject c = sectionArray.getJSONObject(i);
                                    c.getString("section_id");
                                    String section_name = c.getString("section_name");
                                    sectionList.add(section_name);
                                }
                            }
                            AppPreferences.setSectionList(ListJsonUtils.toStringListJson(sectionList), QuestionPaperActivity.this);

                            JSONArray classArray = response.getJSONArray("class");
                            if (classArray.length() != 0) {
                                for (int i = 0; i < classArray.length(); i++) {
                                    JSONObject c = classArray.getJSONObject(i);
                                    c.getString("class_id");
                                    String class_name = c.getString("class_name");
                                    classList.add(class_name);
                                }
                            }
                            AppPreferences.setClassList(ListJsonUtils.toStringListJson(classList), QuestionPaperActivity.this);

                            JSONArray subjectArray = response.getJSONArray("subject");
                            if (subjectArray.length() != 0) {
                                for (int i = 0; i < subjectArray.length(); i++) {
                                    JSONObject c = subjectArray.getJSONObject(i);
                                    c.getString("subject_id");
                                    String subject_name = c.getString("subject");
                                    subjectList.add(subject_name);
                                }
                            }
                            AppPreferences.setSubjectList(ListJsonUtils.toStringListJson(subjectList), QuestionPaperActivity
                                    .this);
                            // Subjects are upserted when the table already has rows and inserted
                            // when it is empty.
                            if (database.getAllSubjects().size() > 0) {
                                database.upsertSubjects(subjects);
                            } else {
                                database.insertSubjects(subjects);
                            }
                            database.markAllUnsent();

                            Toast.makeText(QuestionPaperActivity.this, "updated", Toast.LENGTH_SHORT).show();

                        } else {
                            // An empty course array shows an error toast and stores nothing.
                            Toast.makeText(QuestionPaperActivity.this, "Error", Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(QuestionPaperActivity.this, "Network Problem please try again", Toast.LENGTH_LONG).show();
                }


            }
        }, new Response.ErrorListener() {
            // A failed request shows nothing. finishQuiz has stored the attempt as sent, so its
            // first row is set back to unsent ("1"), as offline, for the next sync to send it.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (questions.size() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("SentToServer", "1");
                    SQLiteDatabase db = database.getWritableDatabase();
                    // The row is found by attempt id (level) and question number (chapter), the
                    // values finishQuiz stamped, so it targets the first question, whose chapter
                    // is "1".
                    db.update("TABLE_QUIZ_ARRAY", values, "ATTEMPT_ID = ? AND QUESTION_NO = ?",
                            new String[]{questions.get(0).getLevel(), questions.get(0).getChapter()});
                    db.close();
                }
            }
        });
        queue.add(updateRequest);
    }


    /**
     * Order matters: subjectItem must be read before bindViews, which uses it for the title and
     * mode, and basePath from the subject's extra value locates the quiz files. With basePath
     * "/data/course/activities" and folder "q1", quiz.xml is read from the folder
     * "/data/course/q1".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_question_paper);
        typeface = AppHelper.getRegularTypeface(this);
        Intent i = getIntent();
        String quizFolder = i.getStringExtra("FolderName");
        subjectItem = (SubjectItem) i.getSerializableExtra("MySubjectobj");
        courseId = subjectItem.getLevel();
        classId = subjectItem.getTeacher();
        basePath = subjectItem.getExtra();
        bindViews();
        database = new DatabaseHelper(getApplicationContext());
        app = (eLearningApplication) getApplicationContext();
        // quiz.xml is read on the main thread before the first task starts; only the parsing runs
        // in the background.
        String quizContent = AppHelper.readFileText(basePath.replace("activities", "") + quizFolder, "quiz.xml");
        new QuizLoadTask().execute(new String[]{quizContent});
    }

    /**
     * Back opens the finish dialog instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        showFinishDialog(0);
    }

    /**
     * Both the finish button and the back arrow open the finish dialog with cameFrom 0; a
     * countdown that runs out uses 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_finish_test: {
                showFinishDialog(0);
                break;
            }
            case R.id.btn_back_read: {
                showFinishDialog(0);
                break;
            }
        }

    }

    /**
     * Pauses the clock and opens FinishTestDialog with the question total, answered count and
     * unanswered count. navigating makes the running timer cancel on its next tick, and
     * timerActive 1 keeps an expiring timer from opening another dialog. The total is read from
     * the number on the last question button, or on the one before it when the last is a
     * description item shown as "i".
     */
    public void showFinishDialog(int cameFrom) {
        if (subjectItem.getTeacher().equals("15") || subjectItem.getSchool().equalsIgnoreCase("Primary")) {
            navigating = true;
            timerActive = 1;
            // answeredCount is added to here, not reset; only startTimer sets it back to zero.
            for (int i = 0; i < QuestionPaperAdapter.questions.size(); i++) {
                if (QuestionPaperAdapter.questions.get(i).getAttemptCount() != -1)
                    answeredCount++;
            }
            if (QuestionPaperAdapter.questions.size() > 0) {
                // With buttons "1", "2", "3", "i" and two answered, the total is 3 from the
                // second-last button and unanswered is 3 - 2 = 1. Only the last button is checked
                // for "i"; descriptions elsewhere are just not numbered.
                if (questionButtons[QuestionPaperAdapter.questions.size() - 1].getText().toString().equals("i")) {
                    int unAnswered = Integer.parseInt(questionButtons[QuestionPaperAdapter
                            .questions.size() - 2].getText().toString()) - answeredCount;
                    FinishTestDialog df = FinishTestDialog.newInstance(Integer.parseInt(questionButtons[QuestionPaperAdapter
                            .questions.size() - 2].getText().toString()), answeredCount, unAnswered, this, cameFrom);
                    df.show(this.getFragmentManager(), "");
                    df.setCancelable(false);
                } else {
                    // The try covers a last button whose text is not a number; then no dialog
                    // opens.
                    try {
                        int unAnswered = Integer.parseInt(questionButtons[QuestionPaperAdapter
                                .questions.size() - 1].getText().toString()) - answeredCount;
                        FinishTestDialog df = FinishTestDialog.newInstance(Integer.parseInt(questionButtons[QuestionPaperAdapter
                                .questions.size() - 1].getText().toString()), answeredCount, unAnswered, this, cameFrom);
                        df.show(this.getFragmentManager(), "");
                        df.setCancelable(false);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // With no questions the dialog shows a total of 0 and 0 unanswered.
                FinishTestDialog df = FinishTestDialog.newInstance(0, answeredCount, 0, this, cameFrom);
                df.show(this.getFragmentManager(), "");
                df.setCancelable(false);
            }
        } else {
            // Paged mode repeats the same steps over selectedQuestions.
            navigating = true;
            timerActive = 1;
            for (int i = 0; i < selectedQuestions.size(); i++) {
                if (selectedQuestions.get(i).getAttemptCount() != -1)
                    answeredCount++;
            }
            if (selectedQuestions.size() > 0) {
                if (questionButtons[selectedQuestions.size() - 1].getText().toString().equals("i")) {
                    int unAnswered = Integer.parseInt(questionButtons[selectedQuestions
                            .size() - 2].getText().toString()) - answeredCount;
                    FinishTestDialog df = FinishTestDialog.newInstance(Integer.parseInt(questionButtons[selectedQuestions
                            .size() - 2].getText().toString()), answeredCount, unAnswered, this, cameFrom);
                    df.show(this.getFragmentManager(), "");
                    df.setCancelable(false);
                } else {
                    try {
                        int unAnswered = Integer.parseInt(questionButtons[selectedQuestions
                                .size() - 1].getText().toString()) - answeredCount;
                        FinishTestDialog df = FinishTestDialog.newInstance(Integer.parseInt(questionButtons[selectedQuestions
                                .size() - 1].getText().toString()), answeredCount, unAnswered, this, cameFrom);
                        df.show(this.getFragmentManager(), "");
                        df.setCancelable(false);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                FinishTestDialog df = FinishTestDialog.newInstance(0, answeredCount, 0, this, cameFrom);
                df.show(this.getFragmentManager(), "");
                df.setCancelable(false);
            }
        }

    }

    /**
     * Resumes the countdown after the finish dialog is left without finishing. It clears the pause
     * flags and, when a main timer exists (duration not "0"), cancels the old timers and starts a
     * new one for remainingMillis; with no main timer only the flags change. answeredCount goes
     * back to zero so the next dialog counts afresh.
     */
    public void startTimer() {
        timerActive = 0;
        navigating = false;
        finishing = false;
        if (mainTimer != null) {
            mainTimer.cancel();
            // resumeTimer is null on the first resume; the catch absorbs the exception that cancel
            // then raises.
            try {
                resumeTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            answeredCount = 0;
            resumeTimer = new CountDownTimer(remainingMillis, 1000) {
                public void onTick(long millisUntilFinished) {
                    if (!navigating && !finishing) {
                        // Shows mm:ss with whole hours dropped: 754000 ms gives 12 minutes and 754
                        // - 720 = 34 seconds, "12:34"; 3700000 ms gives 61 - 60 = 1 minute and 40
                        // seconds, "01:40".
                        String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                        .toMinutes(millisUntilFinished)));
                        timeText.setText(hms + " Mins");
                        remainingMillis = millisUntilFinished;
                    } else {
                        // A paused or finishing screen cancels the timer from inside its own tick,
                        // leaving remainingMillis at the last value shown.
                        cancel();
                    }
                }

                public void onFinish() {
                    // onFinish opens the dialog with cameFrom 1 only while no dialog has set
                    // timerActive to 1.
                    if (timerActive == 0) {
                        timeText.setText(" 00.00 Mins");
                        showFinishDialog(1);
                    }
                }
            }.start();
        }


    }

    /**
     * Ends the attempt: stops the clock, stamps attempt data on every question, scores the paper,
     * stores the questions and a result row, submits the summary when online, raises the stored
     * attempt count, saves the new attempt id and opens ResultActivity. The two branches do the
     * same over the adapter's list in list mode and over selectedQuestions in paged mode; only the
     * paged branch is wrapped in a try.
     */
    public void finishQuiz() {
        if (subjectItem.getTeacher().equals("15") || subjectItem.getSchool().equalsIgnoreCase("Primary")) {
            timerActive = 0;
            finishing = true;
            // The finished list is handed to the application object before the stamping and
            // scoring below.
            eLearningApplication app = (eLearningApplication) this.getApplication();
            app.setQuestionPaperList(QuestionPaperAdapter.questions);
            // The new attempt id is one past the stored one; it is saved only near the end, after
            // the questions and result are stored.
            int attempt = AppPreferences.getAttemptId(this) + 1;
            // Each question is stamped with its 1-based number (chapter), course id (difficulty),
            // class id (audioUrl), quiz id (questionText), attempt id (level), elapsed time
            // (weight) and start date text (remarks). submitResults and its error handler read
            // these from the first question.
            for (int i = 0; i < QuestionPaperAdapter.questions.size(); i++) {
                QuestionPaperAdapter.questions.get(i).setChapter(String.valueOf(i + 1));
                QuestionPaperAdapter.questions.get(i).setDifficulty(courseId);
                QuestionPaperAdapter.questions.get(i).setAudioUrl(classId);
                if (quizDefinitions.size() > 0) {
                    QuestionPaperAdapter.questions.get(i).setQuestionText(quizDefinitions.get(0).getQuestionText());
                } else {
                    QuestionPaperAdapter.questions.get(i).setQuestionText("");
                }
                QuestionPaperAdapter.questions.get(i).setLevel(String.valueOf(attempt));
                // Elapsed time is totalMillis - remainingMillis, which is 0 when no timer ran.
                // Minutes are not reduced by whole hours here, so 3700000 ms gives "61:40", while
                // the result row built below gives "01:40".
                long millisTimeTaken = totalMillis - remainingMillis;
                String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisTimeTaken),
                        TimeUnit.MILLISECONDS.toSeconds(millisTimeTaken) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                .toMinutes(millisTimeTaken)));
                QuestionPaperAdapter.questions.get(i).setWeight(hms);
                QuestionPaperAdapter.questions.get(i).setRemarks(dateTimeText.getText().toString());
                QuestionPaperAdapter.questions.get(i).setTag("");
            }
            float score = 0;
            int correctIndex = 0;
            ArrayList<String> correctAnswers, selectedAnswers;
            // Scoring compares hints with equals, so only the exact hints "match", "shortanswer",
            // "regexp" and "Essay" get their own rules; every other hint, multichoice, truefalse
            // and description included, is scored by comparing attemptCount with position.
            for (int i = 0; i < QuestionPaperAdapter.questions.size(); i++) {
                int matchScores = 0;
                // A match answer scores in full when its status JSON text equals selectedOption's
                // and contains no "-1". Otherwise each row equal after lowercasing and trimming
                // earns score / rows: a 3-mark question with three rows and two right gives 3 / 3
                // * 2 = 2.0. selectedOption must have at least as many entries as the status list.
                if (QuestionPaperAdapter.questions.get(i).getHint().equals("match")) {
                    if ((QuestionPaperAdapter.questions.get(i).getStatus().equals(QuestionPaperAdapter.questions.get(i)
                            .getSelectedOption()) && (!QuestionPaperAdapter.questions.get(i).getStatus().contains("-1")))) {
                        score = score + Float.parseFloat(QuestionPaperAdapter.questions.get(i).getScore());
                    } else {
                        if ((!QuestionPaperAdapter.questions.get(i).getStatus().equals("-1"))) {
                            correctAnswers = ListJsonUtils.fromStringListJson(QuestionPaperAdapter.questions.get(i).getSelectedOption());
                            selectedAnswers = ListJsonUtils.fromStringListJson(QuestionPaperAdapter.questions.get(i).getStatus());
                            for (int j = 0; j < selectedAnswers.size(); j++) {
                                String status = selectedAnswers.get(j).toLowerCase().trim();
                                String correctAnswer = correctAnswers.get(j).toLowerCase().trim();
                                if (status.equals(correctAnswer))
                                    matchScores = matchScores + 1;
                            }
                            score = score + (Float.parseFloat(QuestionPaperAdapter.questions.get(i).getScore()) / selectedAnswers.size()) *
                                    matchScores;
                        }

                    }
                } else if (QuestionPaperAdapter.questions.get(i).getHint().equals("shortanswer") || QuestionPaperAdapter.questions.get
                        (i).getHint().equals("regexp") || QuestionPaperAdapter.questions.get(i).getHint().equals("Essay")) {
                    // An answer equal to selectedOption after lowercasing and trimming scores in
                    // full; "-1" means unanswered and scores nothing.
                    if (QuestionPaperAdapter.questions.get(i).getStatus().toLowerCase().trim().equals(QuestionPaperAdapter
                            .questions.get(i).getSelectedOption().toLowerCase()
                            .trim()) && !QuestionPaperAdapter.questions.get(i).getStatus().equals("-1")) {
                        score = score + Float.parseFloat(QuestionPaperAdapter.questions.get(i).getScore());
                    } else {
                        if (!QuestionPaperAdapter.questions.get(i).getStatus().equals("-1")) {
                            // Otherwise the correct answer is split on commas into keywords, and
                            // each keyword found in the answer adds an equal share. Keywords
                            // "h2o,water" on a 2-mark question with only "water" in the answer
                            // give 2 / 2 * 1 = 1.0. The answer and the keywords are lowercased and
                            // trimmed, so "H2O, water" matches "h2o" and "water".
                            String[] keywords = QuestionPaperAdapter.questions.get(i).getSelectedOption().split(",");
                            for (int j = 0; j < keywords.length; j++) {
                                String status = QuestionPaperAdapter.questions.get(i).getStatus().toLowerCase().trim();
                                String keyword = keywords[j].toLowerCase().trim();
                                if (status.contains(keyword)) {
                                    matchScores = matchScores + 1;
                                }
                            }
                            score = score + (Float.parseFloat(QuestionPaperAdapter.questions.get(i).getScore()) / keywords.length) *
                                    matchScores;
                        }
                    }
                } else {
                    // attemptCount -1 is unanswered. Otherwise a chosen row equal to position, the
                    // index of the "1.0000000" option, earns the full score.
                    if (QuestionPaperAdapter.questions.get(i).getAttemptCount() != -1) {
                        if (QuestionPaperAdapter.questions.get(i).getAttemptCount() == QuestionPaperAdapter.questions.get(i).getPosition()) {
                            score = score + Float.parseFloat(QuestionPaperAdapter.questions.get(i).getScore());
                            correctIndex = correctIndex + 1;
                        }
                    }
                }
            }
            // The score is rounded to two decimals: 2.6666667 gives 266.67, rounds to 267 and
            // becomes 2.67.
            float correct = (float) (Math.round(score * 100.0) / 100.0);
            float total = 0;
            if (QuestionPaperAdapter.questions.size() > 0) {
                for (int z = 0; z < QuestionPaperAdapter.questions.size(); z++) {
                    // total sums every question's score, description items included.
                    total = total + Float.valueOf(QuestionPaperAdapter.questions.get(z).getScore());
                }
            } else
                total = 0;
            // The percentage divides the score, scaled by 100 and rounded, by the total: 2.5 out
            // of 5 gives 250 / 5 = 50.0, shown as "50.0%".
            float percentageAll = Math.round(score * 100.0) / total;
            if (QuestionPaperAdapter.questions.size() > 0) {
                // The first question carries the rounded score (percentage) and the total
                // (timestamp) for submitResults and for storage.
                QuestionPaperAdapter.questions.get(0).setPercentage(String.valueOf(correct));
                QuestionPaperAdapter.questions.get(0).setTimestamp(String.valueOf(total));
            }
            int stat = 0;
            // When online, the summary is queued now and the first question gets review state "0";
            // a failed request sets it back to "1". When offline, nothing is sent and review
            // state "1" is stored instead.
            if (NetworkUtils.isOnline(QuestionPaperActivity.this)) {
                // Volley delivers responses on the main thread, which this method is holding, so
                // insertQuizQuestions below runs before either callback; this is what lets the
                // error handler reset the stored row afterwards.
                submitResults(QuestionPaperAdapter.questions);
                stat = 0;
            } else {
                stat = 1;
            }
            if (stat == 1)
                QuestionPaperAdapter.questions.get(0).setReviewState("1");
            else
                QuestionPaperAdapter.questions.get(0).setReviewState("0");
            // The questions are stored with every stamp set above, and the first one with its
            // review state.
            database.insertQuizQuestions(QuestionPaperAdapter.questions);
            ArrayList<ResultDetail> resultDetailList = new ArrayList<ResultDetail>();
            // The result row puts values into its setters as follows: userId the quiz id, lessonId
            // the course id, answer the first question's duration, remark the elapsed mm:ss,
            // wrongCount the start date text, score, total, correctCount the percentage with "%",
            // then the subject's title, school, category, imageUrl, status and endDate.
            ResultDetail oResultDetail = new ResultDetail();
            if (quizDefinitions.size() > 0) {
                oResultDetail.setUserId(quizDefinitions.get(0).getQuestionText());
            } else {
                oResultDetail.setUserId("");
            }
            oResultDetail.setLessonId(courseId);
            oResultDetail.setTitle("Finished");
            oResultDetail.setAttempt(attempt);
            if (quizDefinitions.size() > 0) {
                oResultDetail.setAnswer(QuestionPaperAdapter.questions.get(0).getDuration());
            } else {
                oResultDetail.setAnswer("0");
            }
            long millis = totalMillis - remainingMillis;
            // This elapsed time drops whole hours, unlike the per-question stamp above, and is
            // also shown in timeText.
            String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit
                    .MILLISECONDS.toHours(millis)), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit
                    .MILLISECONDS.toMinutes(millis)));
            timeText.setText(hms + " Mins");
            oResultDetail.setRemark(hms);
            oResultDetail.setWrongCount(dateTimeText.getText().toString());
            oResultDetail.setGrade("");
            oResultDetail.setScore(String.valueOf(correct));
            oResultDetail.setTotal(String.valueOf(total));
            oResultDetail.setCorrectCount(String.valueOf(percentageAll) + "%");
            oResultDetail.setTimeTaken(subjectItem.getTitle());
            oResultDetail.setStatus(subjectItem.getSchool());
            oResultDetail.setComment(subjectItem.getCategory());
            oResultDetail.setRank(subjectItem.getImageUrl());
            oResultDetail.setDate(subjectItem.getStatus());
            oResultDetail.setPeriod(subjectItem.getEndDate());
            resultDetailList.add(oResultDetail);
            database.insertResults(resultDetailList);

            String localAttempt = "0";
            // The subject's stored attempt count is read, raised by one and written back. The
            // stored value must be a numeric string; with no stored row the count starts from "0"
            // and becomes 1.
            Cursor cursorSubject_Score = database.getSubjectByCourseAndQuiz(subjectItem.getLevel(), subjectItem.getStartDate());
            if (cursorSubject_Score != null) {
                if (cursorSubject_Score.getCount() > 0) {
                    cursorSubject_Score.moveToFirst();
                    localAttempt = cursorSubject_Score.getString(cursorSubject_Score
                            .getColumnIndex("attempt"));

                }
            }
            int intAttempt = Integer.parseInt(localAttempt);
            intAttempt++;
            database.updateAttempt(String.valueOf(intAttempt), subjectItem.getLevel(), subjectItem.getStartDate());

            // Saving attempt makes the next finish use attempt + 1. ResultActivity gets the same
            // id and the subject, and finish() takes this screen off the back stack.
            AppPreferences.setAttemptId(attempt, this);
            Intent resultIntent = new Intent(this, ResultActivity.class);
            resultIntent.putExtra("ATTEMPT_ID", String.valueOf(attempt));
            resultIntent.putExtra("MySubjectobj", subjectItem);
            startActivity(resultIntent);
            finish();

        } else {
            // Paged mode: the same stamping, scoring and storage over selectedQuestions.
            try {
                timerActive = 0;
                finishing = true;
                eLearningApplication app = (eLearningApplication) this.getApplication();
                app.setQuestionPaperList(selectedQuestions);
                int attempt = AppPreferences.getAttemptId(this) + 1;
                for (int i = 0; i < selectedQuestions.size(); i++) {
                    selectedQuestions.get(i).setChapter(String.valueOf(i + 1));
                    selectedQuestions.get(i).setDifficulty(courseId);
                    selectedQuestions.get(i).setAudioUrl(classId);
                    if (quizDefinitions.size() > 0) {
                        selectedQuestions.get(i).setQuestionText(quizDefinitions.get(0).getQuestionText());
                    } else {
                        selectedQuestions.get(i).setQuestionText("");
                    }
                    selectedQuestions.get(i).setLevel(String.valueOf(attempt));
                    long millis = totalMillis - remainingMillis;
                    // As in the list branch, the per-question minutes here include whole hours.
                    String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                            TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
                    selectedQuestions.get(i).setWeight(hms);
                    selectedQuestions.get(i).setRemarks(dateTimeText.getText().toString());
                    selectedQuestions.get(i).setTag("");
                }
                float score = 0;
                int correctIndex = 0;
                ArrayList<String> correctAnswers, selectedAnswers;
                for (int i = 0; i < selectedQuestions.size(); i++) {
                    int matchScores = 0;
                    // Same match rule as the list branch: exact JSON equality for full marks,
                    // otherwise an equal share for each row that matches.
                    if (selectedQuestions.get(i).getHint().equals("match")) {
                        if ((selectedQuestions.get(i).getStatus().equals(selectedQuestions.get(i).getSelectedOption()) && (!selectedQuestions
                                .get(i).getStatus().contains("-1")))) {
                            score = score + Float.parseFloat(selectedQuestions.get(i).getScore());
                        } else {
                            if ((!selectedQuestions.get(i).getStatus().equals("-1"))) {
                                correctAnswers = ListJsonUtils.fromStringListJson(selectedQuestions.get(i).getSelectedOption());
                                selectedAnswers = ListJsonUtils.fromStringListJson(selectedQuestions.get(i).getStatus());
                                for (int j = 0; j < selectedAnswers.size(); j++) {
                                    String status = selectedAnswers.get(j).toLowerCase().trim();
                                    String correctAnswer = correctAnswers.get(j).toLowerCase().trim();
                                    if (status.equals(correctAnswer))
                                        matchScores = matchScores + 1;
                                }
                                score = score + (Float.parseFloat(selectedQuestions.get(i).getScore()) / selectedAnswers.size()) *
                                        matchScores;
                            }
                        }
                    } else if (selectedQuestions.get(i).getHint().equals("shortanswer") || selectedQuestions.get(i).getHint()
                            .equals("regexp") || selectedQuestions.get(i).getHint().equals("Essay")) {
                        if (selectedQuestions.get(i).getStatus().toLowerCase().trim().equals(selectedQuestions.get(i).getSelectedOption()
                                .toLowerCase().trim()) && !selectedQuestions.get(i).getStatus().equals("-1")) {
                            score = score + Float.parseFloat(selectedQuestions.get(i).getScore());
                        } else {
                            if (!selectedQuestions.get(i).getStatus().equals("-1")) {
                                // An empty selectedOption splits into one empty keyword, which
                                // every answer contains, so any non-blank answer then earns the
                                // full score.
                                String[] keywords = selectedQuestions.get(i).getSelectedOption().split(",");
                                for (int j = 0; j < keywords.length; j++) {
                                    String status = selectedQuestions.get(i).getStatus().toLowerCase().trim();
                                    String keyword = keywords[j].toLowerCase().trim();
                                    if (status.contains(keyword)) {
                                        matchScores = matchScores + 1;
                                    }
                                }
                                score = score + (Float.parseFloat(selectedQuestions.get(i).getScore()) / keywords.length) * matchScores;
                            }
                        }
                    } else {
                        if (selectedQuestions.get(i).getAttemptCount() != -1) {
                            if (selectedQuestions.get(i).getAttemptCount() == selectedQuestions.get(i).getPosition()) {
                                score = score + Float.parseFloat(selectedQuestions.get(i).getScore());
                                correctIndex = correctIndex + 1;
                            }
                        }
                    }
                }
                float correct = (float) (Math.round(score * 100.0) / 100.0);
                float total = 0;
                if (selectedQuestions.size() > 0) {
                    for (int z = 0; z < selectedQuestions.size(); z++) {
                        total = total + Float.valueOf(selectedQuestions.get(z).getScore());
                    }
                } else
                    total = 0;
                float percentageAll = Math.round(score * 100.0) / total;
                if (selectedQuestions.size() > 0) {
                    selectedQuestions.get(0).setPercentage(String.valueOf(correct));
                    selectedQuestions.get(0).setTimestamp(String.valueOf(total));
                }
                int stat = 0;
                if (NetworkUtils.isOnline(QuestionPaperActivity.this)) {
                    submitResults(selectedQuestions);
                    stat = 0;
                } else {
                    stat = 1;
                }
                // With no questions, get(0) throws here; in this branch the catch below logs it
                // and the screen stays open.
                if (stat == 1)
                    selectedQuestions.get(0).setReviewState("1");
                else
                    selectedQuestions.get(0).setReviewState("0");
                database.insertQuizQuestions(selectedQuestions);
                ArrayList<ResultDetail> resultDetailList = new ArrayList<ResultDetail>();
                ResultDetail oResultDetail = new ResultDetail();
                if (quizDefinitions.size() > 0) {
                    oResultDetail.setUserId(quizDefinitions.get(0).getQuestionText());
                } else {
                    oResultDetail.setUserId("");
                }
                oResultDetail.setLessonId(courseId);
                oResultDetail.setTitle("Finished");
                oResultDetail.setAttempt(attempt);
                if (quizDefinitions.size() > 0) {
                    oResultDetail.setAnswer(selectedQuestions.get(0).getDuration());
                } else {
                    oResultDetail.setAnswer("0");
                }
                long millis = totalMillis - remainingMillis;
                String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit
                        .MILLISECONDS.toHours(millis)), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit
                        .MILLISECONDS.toMinutes(millis)));
                timeText.setText(hms + " Mins");
                oResultDetail.setRemark(hms);
                oResultDetail.setWrongCount(dateTimeText.getText().toString());
                oResultDetail.setGrade("");
                oResultDetail.setScore(String.valueOf(correct));
                oResultDetail.setTotal(String.valueOf(total));
                oResultDetail.setCorrectCount(String.valueOf(percentageAll) + "%");
                oResultDetail.setTimeTaken(subjectItem.getTitle());
                oResultDetail.setStatus(subjectItem.getSchool());
                oResultDetail.setComment(subjectItem.getCategory());
                oResultDetail.setRank(subjectItem.getImageUrl());
                oResultDetail.setDate(subjectItem.getStatus());
                oResultDetail.setPeriod(subjectItem.getEndDate());
                resultDetailList.add(oResultDetail);
                database.insertResults(resultDetailList);
                String localAttempt = "0";
                Cursor cursorSubject_Score = database.getSubjectByCourseAndQuiz(subjectItem.getLevel(), subjectItem.getStartDate());
                if (cursorSubject_Score != null) {
                    if (cursorSubject_Score.getCount() > 0) {
                        cursorSubject_Score.moveToFirst();
                        localAttempt = cursorSubject_Score.getString(cursorSubject_Score
                                .getColumnIndex("attempt"));

                    }
                }
                int intAttempt = Integer.parseInt(localAttempt);
                intAttempt++;
                database.updateAttempt(String.valueOf(intAttempt), subjectItem.getLevel(), subjectItem.getStartDate());

                AppPreferences.setAttemptId(attempt, this);
                Intent resultIntent = new Intent(this, ResultActivity.class);
                resultIntent.putExtra("ATTEMPT_ID", String.valueOf(attempt));
                resultIntent.putExtra("MySubjectobj", subjectItem);
                startActivity(resultIntent);
                finish();
            } catch (Exception e) {
                // Any exception in this branch is only logged: no result screen opens, and the
                // clock stays stopped because finishing is already true.
                e.printStackTrace();
            }
        }
    }


    /**
     * Rewrites the src of each img tag in html to a local file path. A file entry matches when its
     * name equals the decoded image name (case ignored) and its item id equals questionId; the new
     * path is basePath with "activities" replaced by "files/", then the first two characters of
     * the content hash, "/", and the hash. With basePath "/sd/course/activities" and hash "c4d5e6"
     * the src becomes "/sd/course/files/c4/c4d5e6".
     */
    public String fixImageLinks(String questionId, String html, ArrayList<FileEntry> fileList, String basePath) {

        int nextImg = -1;
        String result = html;

        // Each pass searches result, which already holds earlier replacements, from one past the
        // previous tag.
        while ((nextImg = result.indexOf("<img", nextImg + 1)) >= 0) {
            int close = result.indexOf(">", nextImg + 9);
            if (close == -1)// a non-terminated <img tag gives no result
                return null;
            // start and the src are read from the tag found by this pass.
            int start = result.indexOf("img src=\"", nextImg);
            // imageToChange is the raw src value up to the next quote; decodedSrc strips every "/"
            // and "@@PLUGINFILE@@" and decodes %20, %28 and %29. The src
            // "@@PLUGINFILE@@/graph%201.png" gives "graph 1.png".
            String imageToChange = result.substring((start + 9),
                    (result.indexOf("\"", start + 9)));
            String decodedSrc = imageToChange.replace("/", "").replace("@@PLUGINFILE@@", "")
                    .replace("%20", " ").replace("%28", "(").replace("%29", ")");

            // This tests the html argument, not result, so once any src= appears in it the check
            // holds for every tag.
            if (html.contains("src=")) {
                String imageName;
                // imageName is decoded the same way as decodedSrc but over the rest of the
                // document, then cut at the first quote; originalSrc keeps the raw value that gets
                // replaced.
                String source = result
                        .substring(result.indexOf("src=\"", nextImg) + 5);
                imageName = source.substring(0, source.indexOf("\""));
                String originalSrc = imageName;
                imageName = source.replace("/", "")
                        .replace("@@PLUGINFILE@@", "").replace("%20", " ")
                        .replace("%28", "(").replace("%29", ")");
                imageName = imageName.substring(0, imageName.indexOf("\""));
                // Commas are decoded only in this name, not in decodedSrc.
                if (imageName.contains("%2C")) {
                    imageName = imageName.replace("%2C", ",");
                }
                for (int i = 0; i < fileList.size(); i++)// check if file exists
                {
                    // A name match replaces every occurrence of the raw src; once replaced it no
                    // longer appears, so later matching entries change nothing.
                    if (fileList.get(i).getFileName().trim()
                            .equalsIgnoreCase(imageName)) {
                        if (fileList.get(i).getItemId()
                                .equals(questionId)) {
                            String filename = fileList.get(i).getContentHash();
                            // The content hash needs at least two characters, or substring throws.
                            String mediaPath = filename.substring(0, 2);
                            result = result.replace(originalSrc,
                                    basePath.replace("activities", "files/") + mediaPath + "/"
                                            + filename);

                        }

                    } else if (decodedSrc.startsWith("data:")) {
                        // An inline data: image matches any entry of the same question whose name
                        // differs; the first such entry replaces the data string, after which it
                        // is gone and later entries change nothing.
                        if (fileList.get(i).getItemId()
                                .equals(questionId)) {
                            String filename = fileList.get(i).getContentHash();
                            String mediaPath = filename.substring(0, 2);
                            result = result.replace(imageToChange, basePath.replace("activities", "files/") + mediaPath + "/" + filename);
                        }
                    }
                }
            }

        }
        // With no img tags the html comes back unchanged.
        return result;
    }


    /**
     * Handles only the symbol popup's category spinner, since match spinners have their own
     * listeners: positions 0 to 3 show the operator, arrow, Greek and advanced panels and hide the
     * other three. Any other position leaves the panels as they are.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            operatorLayout.setVisibility(View.VISIBLE);
            arrowsLayout.setVisibility(View.GONE);
            greekLayout.setVisibility(View.GONE);
            advancedLayout.setVisibility(View.GONE);
        } else if (position == 1) {
            operatorLayout.setVisibility(View.GONE);
            arrowsLayout.setVisibility(View.VISIBLE);
            greekLayout.setVisibility(View.GONE);
            advancedLayout.setVisibility(View.GONE);
        } else if (position == 2) {
            operatorLayout.setVisibility(View.GONE);
            arrowsLayout.setVisibility(View.GONE);
            greekLayout.setVisibility(View.VISIBLE);
            advancedLayout.setVisibility(View.GONE);
        } else if (position == 3) {
            operatorLayout.setVisibility(View.GONE);
            arrowsLayout.setVisibility(View.GONE);
            greekLayout.setVisibility(View.GONE);
            advancedLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * First of two chained tasks. onPreExecute shows the loading dialog that displayQuiz later
     * dismisses, the background step parses quiz.xml, and onPostExecute, on the main thread, reads
     * questions.xml and starts QuestionLoadTask with the parsed definitions, which the question
     * parser needs.
     */
    private class QuizLoadTask extends AsyncTask {

        /**
         * Parses the XML text into quizDefinitions, writing the activity field from the background
         * thread. On a parse error it logs and returns the field as it was, the empty list from
         * construction on a first load.
         */
        protected ArrayList<QuestionData> parseQuizDefinitions(final String... xmlContent) {

            StringReader reader = new StringReader(xmlContent[0]);
            QuizXmlParser parser = new QuizXmlParser();
            try {
                quizDefinitions = parser.parse(reader);
            } catch (Exception exception) {
                Log.d("Exception", exception.toString());
            }
            return quizDefinitions;
        }

        /**
         * Hands the parsed definitions to QuestionLoadTask together with the text of
         * questions.xml.
         */
        protected void loadQuestions(final ArrayList<QuestionData> quizDefinitions) {
            // questions.xml is read on the main thread, from basePath as set in onCreate, before a
            // drawn question replaces it with eLearningApplication.getSharedString().
            final String questionContent = AppHelper.readFileText(basePath.replace("activities", ""), "questions.xml");
            // The second task starts only after the first has delivered its definitions, so they
            // are complete when the questions are parsed.
            new QuestionLoadTask(quizDefinitions).execute(new String[]{questionContent});
        }

        /**
         * Raw AsyncTask types: the String[] passed to execute arrives as params and the list comes
         * back as an Object, cast back in onPostExecute.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return parseQuizDefinitions((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            loadQuestions((ArrayList<QuestionData>) result);
        }

        @Override
        protected void onPreExecute() {
            AppHelper.showLoadingDialog(QuestionPaperActivity.this, "Please Wait...");
        }
    }

    /**
     * Second task: parses questions.xml against the definitions in the background, then on the
     * main thread draws the paper, builds the question buttons, sets up list or paged display and
     * starts the countdown.
     */
    private class QuestionLoadTask extends AsyncTask {

        /**
         * This copy of the definitions hides the activity field of the same name inside the task.
         */
        ArrayList<QuestionData> quizDefinitions = new ArrayList<QuestionData>();

        public QuestionLoadTask(final ArrayList<QuestionData> quizDefinitions) {
            this.quizDefinitions = quizDefinitions;
        }

        /**
         * Writes parsedQuestions from the background thread; a parse error is logged and the list
         * as it was is returned.
         */
        protected ArrayList<QuestionData> parseQuestions(final String... xmlContent) {

            StringReader reader = new StringReader(xmlContent[0]);
            QuestionXmlParser parser = new QuestionXmlParser();
            try {
                parsedQuestions = parser.parse(reader, quizDefinitions);
            } catch (Exception exception) {
                Log.d("Exception", exception.toString());
            }
            return parsedQuestions;
        }

        /**
         * Builds the paper in definition order: for each quiz.xml entry it takes the first
         * question with the same trimmed imageUrl that is not already chosen, copying the entry's
         * score and duration onto it; a random slot draws from the pool as described below. The
         * rest of the method builds the buttons, shows the first item and starts the clock.
         */
        protected void displayQuiz(final ArrayList<QuestionData> questionsObj) {
            selectedQuestions = new ArrayList<QuestionData>();
            for (int j = 0; j < quizDefinitions.size(); j++) {
                for (int k = 0; k < questionsObj.size(); k++) {
                    if (quizDefinitions.get(j).getImageUrl().trim().equals(questionsObj.get(k).getImageUrl().trim())) {
                        // A "random" slot draws from the non-random questions with the same
                        // question id. It takes the candidates in a shuffled order and keeps the
                        // first one not already chosen, so the slot stays empty only when every
                        // candidate is used.
                        if (questionsObj.get(k).getHint().contains("random")) {
                            ArrayList<QuestionData> candidates = new ArrayList<QuestionData>();
                            int count = 0;
                            for (int m = 0; m < questionsObj.size(); m++) {
                                if (questionsObj.get(m).getHint().contains("random")) {
                                    count++;
                                }
                                if (questionsObj.get(k).getQuestionId().equalsIgnoreCase(questionsObj.get(m).getQuestionId()) && !questionsObj
                                        .get(m).getHint().contains("random")) {
                                    candidates.add(questionsObj.get(m));
                                }
                            }
                            Collections.shuffle(candidates, new Random());
                            for (int n = 0; n < candidates.size(); n++) {
                                if (!selectedQuestions.contains(candidates.get(n))) {
                                    // The drawn candidate takes the slot's score and duration from
                                    // the definition.
                                    candidates.get(n).setScore(quizDefinitions.get(j).getScore());
                                    candidates.get(n).setDuration(quizDefinitions.get(j).getDuration());
                                    selectedQuestions.add(candidates.get(n));
                                    break;
                                }
                            }
                        } else {
                            // A question already on the paper is skipped, and the search moves on
                            // to the next question with the same imageUrl.
                            if (!selectedQuestions.contains(questionsObj.get(k))) {
                                questionsObj.get(k).setScore(quizDefinitions.get(j).getScore());
                                questionsObj.get(k).setDuration(quizDefinitions.get(j).getDuration());
                                selectedQuestions.add(questionsObj.get(k));
                                break;
                            }
                        }
                    }

                }
            }
            // Buttons are numbered 1, 2, ... skipping description items, which read "i": for
            // [multichoice, description, essay] the texts are "1", "i", "2". Each is 96 px wide
            // with weight 1 and 8 px margins.
            questionButtons = new Button[selectedQuestions.size()];
            int number = 1;
            for (int p = 0; p < selectedQuestions.size(); p++) {
                questionButtons[p] = new Button(QuestionPaperActivity.this);
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(96, ViewGroup.LayoutParams.FILL_PARENT);
                layoutParam.weight = 1;
                if (selectedQuestions.get(p).getHint().contains("description")) {
                    questionButtons[p].setText("i");
                } else {
                    questionButtons[p].setText(String.valueOf(number));
                    number++;
                }
                questionButtons[p].setTextSize(15);
                questionButtons[p].setTypeface(AppHelper.getRegularTypeface(QuestionPaperActivity.this));
                layoutParam.setMargins(8, 8, 8, 8);
                questionButtons[p].setBackgroundColor(Color.WHITE);
                final int index = p;
                // In list mode a button scrolls the list to its row; in paged mode it sets
                // currentIndex and calls showQuestion with index - 1, because showQuestion shows
                // the item after the index it is given. Button 0 thus calls showQuestion(list, -1)
                // and shows item 0.
                questionButtons[index].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (subjectItem.getTeacher().equals("15") || subjectItem.getSchool().equalsIgnoreCase("Primary")) {
                            questionsListView.setSelection(index);
                        } else {
                            currentIndex = index;
                            showQuestion(selectedQuestions, index - 1);
                        }
                    }
                });
                questionCountLayout.addView(questionButtons[p], layoutParam);
            }
            // List mode hides the next button and gives the adapter the drawn paper in place of
            // the empty list it got in bindViews.
            if (subjectItem.getTeacher().equals("15") || subjectItem.getSchool().equalsIgnoreCase("Primary")) {
                nextButton.setVisibility(View.GONE);
                questionAdapter.setQuestions(selectedQuestions);
            } else if (subjectItem.getTeacher().equals("16") || subjectItem.getSchool().equalsIgnoreCase("Secondary")) {
                // Paged mode shows the item at currentIndex, which bindViews set to 0, with the
                // same number, marks, flag and answer-view steps as showQuestion.
                if (selectedQuestions.size() > 0) {
                    if (selectedQuestions.get(currentIndex).getHint().contains("description")) {
                        questionNumberView.setText("Information");
                        flagQuestionView.setVisibility(View.INVISIBLE);
                        shortAnswerView.setVisibility(View.GONE);
                        multichoiceLayout.setVisibility(View.GONE);
                        matchLayout.setVisibility(View.GONE);
                    } else {
                        questionNumberView.setText("Q.No : " + questionButtons[currentIndex].getText().toString());
                        flagQuestionView.setVisibility(View.VISIBLE);
                    }
                    try {
                        float score = (float) (Math.round(Float.parseFloat(selectedQuestions.get
                                (currentIndex).getScore()) * 100.0) / 100.0);
                        marksView.setText("Marks : " + String.valueOf(score));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (selectedQuestions.get(currentIndex).getMarked().equals("1")) {
                        flagQuestionView.setText("Remove flag");
                        flagQuestionView.setBackgroundDrawable(getResources().getDrawable(R.color.label_main));
                        flagQuestionView.setTextColor(getResources().getColor(R.color.color_white));
                    } else {
                        flagQuestionView.setText("Flag question");
                        flagQuestionView.setBackgroundDrawable(getResources().getDrawable(R.color.color_light_grey));
                        flagQuestionView.setTextColor(getResources().getColor(R.color.black));
                        if (selectedQuestions.get(currentIndex).getAttemptCount() == -1) {
                            questionButtons[currentIndex].setBackgroundDrawable(getResources().getDrawable(R.color.white));
                            questionButtons[currentIndex].setTextColor(getResources().getColor(R.color.black));
                        } else {
                            questionButtons[currentIndex].setBackgroundDrawable(getResources().getDrawable(R.color.color_green_medium));
                            questionButtons[currentIndex].setTextColor(getResources().getColor(R.color.color_white));
                        }
                    }

                    // With a single item there is nowhere to go, so the next button is hidden.
                    if ((selectedQuestions.size()) == 1)
                        nextButton.setVisibility(View.GONE);
                    else
                        nextButton.setVisibility(View.VISIBLE);

                    if (currentIndex == 0) {
                        String questionHtml = selectedQuestions.get(currentIndex).getCorrectAnswer();
                        ArrayList<FileEntry> fileList = app.getSectionList();
                        basePath = eLearningApplication.getSharedString();
                        currentQuestionId = selectedQuestions.get(currentIndex).getImageUrl();
                        String questionText = "<!DOCTYPE html> <html> <head><style> span {color: #000000 !important; "
                                + "font: 40px/40px 'OpenSans-Bold' !important; }</style></head> <body>" + fixImageLinks
                                (currentQuestionId, questionHtml, fileList, basePath) + "</body></html>";
                        questionMathView.setText(questionText);
                    }

                    if (selectedQuestions.get(currentIndex).getHint().contains("multichoice") ||
                            selectedQuestions.get(currentIndex).getHint().contains("truefalse")) {
                        showMultiChoice(selectedQuestions, currentIndex);
                    } else if (selectedQuestions.get(currentIndex).getHint().contains("shortanswer")
                            || selectedQuestions.get(currentIndex).getHint().contains("regexp")
                            || selectedQuestions.get(currentIndex).getHint().contains("Essay")) {
                        showShortAnswer(selectedQuestions, currentIndex);
                    } else if (selectedQuestions.get(currentIndex).getHint().contains("match")) {
                        showMatchQuestion(selectedQuestions, currentIndex);
                    }

                    // Next hides itself when the current index is size - 2, the step that shows
                    // the last item: with 5 items, tapping at index 3 hides it and shows item 4.
                    // Past the end nothing happens. There is no previous button; the numbered
                    // buttons go back.
                    nextButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectedQuestions.size() - 2 == currentIndex) {
                                nextButton.setVisibility(View.GONE);
                            } else {
                                nextButton.setVisibility(View.VISIBLE);
                            }
                            if (currentIndex + 1 < selectedQuestions.size()) {
                                currentIndex++;
                                String questionHtml = selectedQuestions.get(currentIndex).getCorrectAnswer();
                                ArrayList<FileEntry> fileList = app.getSectionList();
                                basePath = eLearningApplication.getSharedString();
                                currentQuestionId = selectedQuestions.get(currentIndex).getImageUrl();
                                String questionText = "<!DOCTYPE html> <html> <head><style> span {color: #000000; "
                                        + "font: 40px/40px 'OpenSans-Bold' !important; }</style></head> <body>" + fixImageLinks
                                        (currentQuestionId, questionHtml, fileList, basePath) + "</body></html>";
                                questionMathView.setText(questionText);
                                if (selectedQuestions.get(currentIndex).getMarked().equals("1")) {
                                    flagQuestionView.setText("Remove flag");
                                    flagQuestionView.setBackgroundDrawable(getResources().getDrawable(R.color.label_main));
                                    flagQuestionView.setTextColor(getResources().getColor(R.color.color_white));
                                } else {
                                    flagQuestionView.setText("Flag question");
                                    flagQuestionView.setBackgroundDrawable(getResources().getDrawable(R.color.color_light_grey));
                                    flagQuestionView.setTextColor(getResources().getColor(R.color.black));
                                    if (selectedQuestions.get(currentIndex).getAttemptCount() == -1) {
                                        questionButtons[currentIndex].setBackgroundDrawable(getResources().getDrawable(R.color.white));
                                        questionButtons[currentIndex].setTextColor(getResources().getColor(R.color.black));
                                    } else {
                                        questionButtons[currentIndex].setBackgroundDrawable(getResources().getDrawable(R.color
                                                .color_green_medium));
                                        questionButtons[currentIndex].setTextColor(getResources().getColor(R.color.color_white));
                                    }
                                }


                                if (selectedQuestions.get(currentIndex).getHint().contains("description")) {
                                    questionNumberView.setText("Information");
                                    flagQuestionView.setVisibility(View.INVISIBLE);
                                    shortAnswerView.setVisibility(View.GONE);
                                    multichoiceLayout.setVisibility(View.GONE);
                                    matchLayout.setVisibility(View.GONE);
                                } else {
                                    questionNumberView.setText("Q.No : " + questionButtons[currentIndex].getText().toString());
                                    flagQuestionView.setVisibility(View.VISIBLE);
                                }
                                try {
                                    float score = (float) (Math.round(Float.parseFloat(selectedQuestions.get
                                            (currentIndex).getScore()) * 100.0) / 100.0);
                                    marksView.setText("Marks : " + String.valueOf(score));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                if (selectedQuestions.get(currentIndex).getHint().contains("multichoice") ||
                                        selectedQuestions.get(currentIndex).getHint().contains("truefalse")) {
                                    showMultiChoice(selectedQuestions, currentIndex);
                                } else if (selectedQuestions.get(currentIndex).getHint().contains("shortanswer")
                                        || selectedQuestions.get(currentIndex).getHint().contains("regexp")
                                        || selectedQuestions.get(currentIndex).getHint().contains("Essay")) {
                                    showShortAnswer(selectedQuestions, currentIndex);
                                } else if (selectedQuestions.get(currentIndex).getHint().contains("match")) {
                                    showMatchQuestion(selectedQuestions, currentIndex);
                                }
                            }

                        }
                    });
                    // Flagging gives the button the label_main colour, which answer handlers leave
                    // alone while marked is "1"; unflagging restores green or white from
                    // attemptCount.
                    flagQuestionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectedQuestions.get(currentIndex).getMarked().equals("0")) {
                                selectedQuestions.get(currentIndex).setMarked("1");
                                flagQuestionView.setText("Remove flag");
                                flagQuestionView.setBackgroundDrawable(getResources().getDrawable(R.color.label_main));
                                flagQuestionView.setTextColor(getResources().getColor(R.color.color_white));
                                questionButtons[currentIndex].setBackgroundDrawable(getResources().getDrawable(R.color.label_main));
                                questionButtons[currentIndex].setTextColor(getResources().getColor(R.color.white));
                            } else {
                                selectedQuestions.get(currentIndex).setMarked("0");
                                flagQuestionView.setText("Flag question");
                                flagQuestionView.setBackgroundDrawable(getResources().getDrawable(R.color.color_light_grey));
                                flagQuestionView.setTextColor(getResources().getColor(R.color.black));
                                if (selectedQuestions.get(currentIndex).getAttemptCount() == -1) {
                                    questionButtons[currentIndex].setBackgroundDrawable(getResources().getDrawable(R.color.white));
                                    questionButtons[currentIndex].setTextColor(getResources().getColor(R.color.black));
                                } else {
                                    questionButtons[currentIndex].setBackgroundDrawable(getResources().getDrawable(R.color
                                            .color_green_medium));
                                    questionButtons[currentIndex].setTextColor(getResources().getColor(R.color.color_white));
                                }
                            }
                        }
                    });
                }
            }

            // Loading ends here: the dialog from QuizLoadTask closes, the pause flags clear and
            // the start time is stamped in the device's default locale; this text later becomes
            // each question's remarks and the summary's timeStart.
            AppHelper.dismissLoadingDialog();
            navigating = false;
            finishing = false;
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMMM yyyy hh:mm:ss a");
            String formattedDate = df.format(c.getTime());
            dateTimeText.setText(formattedDate);

            // The allowance comes from the first drawn question's duration, copied from its
            // quiz.xml entry. "0" hides the clock and creates no timer, so startTimer then changes
            // only flags. Otherwise totalMillis is duration * 10000, so "6" gives 60000 ms, shown
            // as "01:00"; a non-numeric duration throws.
            totalMillis = 0;
            if (selectedQuestions.size() > 0) {
                if (selectedQuestions.get(0).getDuration().equals("0")) {
                    timeText.setVisibility(View.INVISIBLE);
                    timeDivider.setVisibility(View.INVISIBLE);
                } else {
                    timeText.setVisibility(View.VISIBLE);
                    timeDivider.setVisibility(View.VISIBLE);
                    totalMillis = Long.parseLong(selectedQuestions.get(0).getDuration()) * 10000;
                    mainTimer = new CountDownTimer(totalMillis, 1000) {
                        // Same tick rules as the resume timer in startTimer: the display drops
                        // whole hours, remainingMillis is saved on each tick, and a paused or
                        // finishing screen cancels the timer.
                        public void onTick(long millisUntilFinished) {
                            if (!navigating && !finishing) {
                                String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit
                                                .MILLISECONDS.toMinutes(millisUntilFinished)));
                                timeText.setText(hms + " Mins");
                                remainingMillis = millisUntilFinished;
                            } else {
                                cancel();
                            }


                        }

                        // When the allowance runs out with no dialog open, the clock shows zero
                        // and the finish dialog opens with cameFrom 1.
                        public void onFinish() {
                            if (timerActive == 0) {
                                timeText.setText(" 00.00 Mins");
                                showFinishDialog(1);
                            }
                        }
                    };
                    mainTimer.start();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return parseQuestions((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            displayQuiz((ArrayList<QuestionData>) result);
        }
    }


}
