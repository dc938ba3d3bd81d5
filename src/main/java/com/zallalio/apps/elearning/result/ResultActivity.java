/*
 * Shows the outcome of one quiz attempt. onCreate reads the subject item and attempt id from the
 * launching intent, bindViews wires the header views and the adapter, and setupResults loads the
 * attempt's items from the database. setupResults then builds one numbered jump button per item,
 * colours each by its grading, and fills in the correct count, marks and percentage. The subject's
 * teacher and school decide how the items are shown: in the list view, or as one HTML page built
 * by buildQuestionsHtml that the jump buttons scroll. The back icon, the system back action and
 * the redo button all return to the read screen.
 */
package com.zallalio.apps.elearning.result;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.backup.FileEntry;
import com.zallalio.apps.elearning.database.DatabaseHelper;
import com.zallalio.apps.elearning.mysubject.SubjectItem;
import com.zallalio.apps.elearning.questionpaper.OptionItem;
import com.zallalio.apps.elearning.questionpaper.QuestionData;
import com.zallalio.apps.elearning.readdetails.ReadActivity;
import com.zallalio.apps.elearning.utils.AdvancedMathView;
import com.zallalio.apps.elearning.utils.AppHelper;
import com.zallalio.apps.elearning.utils.ListJsonUtils;
import com.zallalio.apps.elearning.utils.eLearningApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Both display modes need setupResults to have filled contentItems and questionButtons first.
 * totalScore and correctCount are only ever added to, and onCreate calls setupResults once.
 */
public class ResultActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * setupResults recreates this with one button per attempt item, in item order. Index k is
     * therefore the position passed to scrollToElement or to setSelection when the button is
     * tapped.
     */
    public static Button[] questionButtons = null;
    /**
     * Page head placed before the question blocks. Its scrollToElement function is what the jump
     * buttons call through loadUrl, passing the block id. The stylesheets come from the app's
     * resultpageview assets and supply the class names the blocks use.
     */
    private String htmlHeader = "<!DOCTYPE HTML>\n" +
            "<html>\n" +
            "<head>\n" +
            "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n" +
            "<meta name=\"keywords\" content=\"\" />\n" +
            "<meta name=\"description\" content=\"\" />\n" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=0.8\">\n" +
            "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/resultpageview/media.css\" media=\"all\" />\n" +
            "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/resultpageview/reset.css\" media=\"all\" />\n" +
            "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/resultpageview/styles.css\" media=\"all\" />\n" +
            "<script>\n" +
            "function scrollToElement(id) {\n" +
            "document.getElementById(id).scrollIntoView({behavior: \"smooth\"});\n" +
            "}" +
            "</script>\n" +
            "<style>" +

            "sub {\n" +
            "  vertical-align: sub;\n" +
            "} " + "sup {\n" +
            "  vertical-align: super;\n" +
            "} " + "ul {\n" +
            "  list-style-type: disc;" +
            "margin: 40px;" +
            "padding: 40px; " +
            "color: black; " +
            "width: 100%; " +
            "background-color: #e6e6e6;\n" +
            "} " + "ol {\n" +
            "  list-style-type: decimal;" +
            "margin: 40px;" +
            "padding: 40px; " +
            "color: black; " +
            "width: 100%; " +
            "background-color: #e6e6e6;\n" +
            "}  " + "table {" +
            "border-collapse: collapse;" +
            "border-spacing: 0px;" +
            "border: 1px solid #cccccc;" +
            "width: 100%;" +
            "}" +
            "table th {" +
            "background: #c2d389;" +
            "vertical-align: middle !important;" +
            "font: 13px/26px \\\"OpenSans-Bold\\\",  Arial, Helvetica, sans-serif;" +
            "text-align: center;" +
            "border: 1px solid #9db942;" +
            "}" +
            "table tr:nth-child(even) td {" +
            "background: #ededed;" +
            "}" +
            "table td{" +
            "vertical-align: middle !important;" +
            "padding:5px 0 5px 15px;" +
            "border: 1px solid #cccccc;" +
            "}" +
            "table img{" +
            "max-width:80% !important;" +
            "margin:0 auto;" +
            "} h3{" +
            "color: #6c8223;" +
            "font: 14px/14px 'OpenSans-Bold', Arial, Helvetica, sans-serif;" +
            "margin-bottom: 20px;} " +
            "body{" +
            "font: 12px/12px 'OpenSans-Bold'}" +
            "span {" +
            "color: #000000; " +
            "font: 15px/15px 'OpenSans-Bold' !important; " +
            "} " +
            "ol li{\n" +
            "    color: #000000 !important\n" +
            "}\n" +
            "\n" +
            "ol li span{\n" +
            "    color: #000000 !important;\n" +
            "ul li{\n" +
            "    color: #000000 !important\n" +
            "}\n" +
            "\n" +
            "ul li span{\n" +
            "    color: #000000 !important;\n" +
            "}" +
            "</style>" +
            "</head>\n" +
            "\n" +
            "<body>\n";

    /**
     * Closes the body and the document that htmlHeader opens; onCreate joins the header, the
     * blocks and this footer in that order.
     */
    private String htmlFooter = "</body>\n" + "</html>";

    /**
     * Correct-answer box for the block being built. Results of buildFeedback, answerBox and
     * centeredAnswerBox are stored here and read when the block string is composed. It must
     * therefore be set for the current item before that item's block is assembled.
     */
    private String solutionHtml = "";

    //correct_tick
    public static String tickImageUrl = "file:///android_asset/resultpageview/correct_tick.png";
    //wrong_match
    public static String wrongMatchImageUrl = "file:///android_asset/resultpageview/wrong_match.png";
    //ic_partial_tick
    public static String partialTickImageUrl = "file:///android_asset/resultpageview/ic_partial_tick.png";
    //correct_tick
    public static String correctTickImageUrl = "file:///android_asset/resultpageview/correct_tick.png";
    /**
     * Letter prefixes for multichoice options, indexed by option position: option 0 gets "A",
     * option 2 gets "C".
     */
    public static String[] optionLabels = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private ImageView backButton;//Back Icon
    private TextView titleText;
    private TextView dateText;
    private TextView timeText;
    private TextView correctAnswersText;
    private TextView marksText;
    private TextView gradeText;
    private AdvancedMathView webView;
    private ListView questionsListView;
    private ResultAdapter resultAdapter;
    /**
     * Comes from the launching intent. Its status and end date form the title, its teacher and
     * school pick the display mode, and it is handed back to the read screen.
     */
    private SubjectItem subjectItem;
    /**
     * Source of the attempt's items, read through getQuizzesByAttempt with attemptId.
     */
    private DatabaseHelper resultStore;
    /**
     * Items that drive the list adapter, the jump buttons and all the scoring in setupResults.
     */
    private ArrayList<QuestionData> summaryItems = new ArrayList<>();
    /**
     * Sum of full or proportional item scores, built up in setupResults before it is rounded for
     * the marks and percentage texts.
     */
    private float totalScore = 0;
    /**
     * Counts items graded fully correct plus short-answer items graded partial.
     */
    private int correctCount = 0;
    /**
     * Second list of the attempt's items, loaded by a separate query. buildQuestionsHtml reads it
     * and writes user answers and positions into it while rendering.
     */
    private ArrayList<QuestionData> contentItems = new ArrayList<>();
    private eLearningApplication appContext;
    private String attemptId;
    /**
     * Set from the subject item in onCreate, then replaced on each pass of buildQuestionsHtml by
     * the application's shared string.
     */
    private String baseUrl;
    private String questionItemId;
    private eLearningApplication application;
    private LinearLayout questionCountLayout;
    private Button redoButton;
    private View timeDivider;
    /**
     * Options of the item being rendered, parsed from its explanation JSON at the start of each
     * loop pass.
     */
    private ArrayList<OptionItem> answerOptions;

    // Returns the tick image for the status and fills solutionHtml with the correct answer box
    private String buildFeedback(String status, String correctAnswer) {

        // The answer is lowercased and trimmed before display, so "Paris " is shown as "paris".
        // Any status other than CORRECT or PARTIAL, such as WRONG, takes the last branch. PARTIAL
        // and that branch write the same box and differ only in the returned tick image.
        String shownAnswer = correctAnswer.toLowerCase().trim();

        String tickImage;
        if (status.equals("CORRECT")) {
            tickImage = correctTickImageUrl;
            solutionHtml = "";
        } else if (status.equals("PARTIAL")) {
            tickImage = partialTickImageUrl;
            solutionHtml = "<div class=\"clearfix solutionbox\">\n" +
                    "                        <img src=" + tickImageUrl + " class=\"correction1\">\n" +
                    "                        <p class=\"answertag\">The correct answer is:</p>\n" +
                    "                        <p class=\"result\">" + shownAnswer + "</p>\n" +
                    "<br/>                    </div>\n";
        } else {
            tickImage = wrongMatchImageUrl;
            solutionHtml = "<div class=\"clearfix solutionbox\">\n" +
                    "                        <img src=" + tickImageUrl + " class=\"correction1\">\n" +
                    "                        <p class=\"answertag\">The correct answer is:</p>\n" +
                    "                        <p class=\"result\">" + shownAnswer + "</p>\n" +
                    "<br/>                    </div>\n";
        }
        return tickImage;
    }

    /**
     * Returns an empty string when isCorrect is true. Otherwise it returns a centred box with the correct
     * answer on the same line as its tag, as used for match questions.
     */
    private String centeredAnswerBox(boolean isCorrect, String correctAnswer) {
        if (!isCorrect) {
            return "<div class=\"clearfix solutionbox\">\n" +
                    "<center><img src=" + tickImageUrl + " class=\"correction1\"></center>\n" +
                    "                        <p class=\"answertag\">The correct answer is:" + correctAnswer + "</span></p>\n" +
                    "                    </div>\n";
        }
        return "";
    }

    /**
     * Gives the same box as buildFeedback but without lowercasing the answer. The multichoice
     * branch calls it with true to clear the box, or with false and the key to show it.
     */
    private String answerBox(boolean isCorrect, String correctAnswer) {
        if (isCorrect) {
            return "";
        } else {
            return " <div class=\"clearfix solutionbox\">\n" +
                    "                        <img src=" + tickImageUrl + " class=\"correction1\">\n" +
                    "                        <p class=\"answertag\">The correct answer is:</p>\n" +
                    "                        <p class=\"result\">" + correctAnswer + "</p>\n" +
                    "                    </div>\n";
        }
    }

    /**
     * Must run after onCreate has set subjectItem, which the title needs. It must also run before
     * setupResults, which uses the adapter, the count layout and the text views bound here. The
     * adapter first gets contentItems, still empty at this point; setupResults then gives it
     * summaryItems.
     */
    private void bindViews() {

        application = (eLearningApplication) this.getApplication();
        questionsListView = (ListView) findViewById(R.id.questions_list_view_result);
        questionCountLayout = (LinearLayout) findViewById(R.id.lyt_question_count_result);
        redoButton = (Button) findViewById(R.id.b_redo_test_result);
        redoButton.setTypeface(AppHelper.getBoldTypeface(this));
        backButton = (ImageView) findViewById(R.id.btn_back_read_result);
        titleText = (TextView) findViewById(R.id.label_main_result);
        dateText = (TextView) findViewById(R.id.text_time_date_result);
        dateText.setSelected(true); //enables marquee scrolling of the text
        timeText = (TextView) findViewById(R.id.text_time_result);
        timeDivider = findViewById(R.id.time_divider_result);
        correctAnswersText = (TextView) findViewById(R.id.text_correct_answers_result);
        marksText = (TextView) findViewById(R.id.text_marks_result);
        gradeText = (TextView) findViewById(R.id.text_grade_result);
        webView = (AdvancedMathView) findViewById(R.id.webview);
        backButton.setOnClickListener(this);

        titleText.setTypeface(AppHelper.getBoldTypeface(this)); //BoldFont
        dateText.setTypeface(AppHelper.getRegularTypeface(this)); // Regular font
        timeText.setTypeface(AppHelper.getBoldTypeface(this));
        correctAnswersText.setTypeface(AppHelper.getBoldTypeface(this));
        marksText.setTypeface(AppHelper.getBoldTypeface(this));
        gradeText.setTypeface(AppHelper.getBoldTypeface(this));
        titleText.setText(subjectItem.getStatus() + ": " + subjectItem.getEndDate());

        resultAdapter = new ResultAdapter(this);
        resultAdapter.setQuestions(contentItems);
        questionsListView.setAdapter(resultAdapter);
        redoButton.setOnClickListener(this);
    }

    /**
     * Builds one block per item of contentItems, in order, each wrapped in a div whose id is the
     * item index so scrollToElement can find it. The item's hint text picks the layout:
     * description, match, gapfill, multichoice or truefalse, or shortanswer, regexp or Essay. An
     * item adds nothing when its hint fits none of these, when it is gapfill, or when
     * getCorrectAnswer is null. The method changes contentItems and the shared solutionHtml as it
     * goes.
     */
    private String buildQuestionsHtml() {

        // Returning true consumes the long click. Together with the two settings below, this keeps
        // the long-press action and its vibration from running on the page.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.setLongClickable(false);
        webView.setHapticFeedbackEnabled(false);

        StringBuilder html = new StringBuilder("");
        int questionCount = 1;
        String tickImage = "";
        float eachMark = (float) 0.0;
        String derivedHtml = "";
        for (int i = 0; i < contentItems.size(); i++) {
            // An item that no branch below builds (no body, gapfill) adds no block.
            derivedHtml = "";

            // getCorrectAnswer holds the question's HTML body here. The body goes through
            // replaceImageSources so its images point at stored files; when the item has no body
            // it stays null, and the item gets no block.
            String oldHtml = contentItems.get(i).getCorrectAnswer();
            ArrayList<FileEntry> fileEntries = appContext.getSectionList();
            // baseUrl is reset from the application's shared string on every pass, replacing the
            // value onCreate took from the subject item. The match branch builds its image paths
            // from it too.
            baseUrl = eLearningApplication.getSharedString();
            // The item's image url serves as the file id that replaceImageSources matches against
            // each file entry's item id.
            questionItemId = contentItems.get(i).getImageUrl();
            String questionHtml = oldHtml == null ? null : replaceImageSources(questionItemId, oldHtml, fileEntries, baseUrl);

            Log.d("TAG", "loadAlldata: " + questionHtml + "....." + oldHtml + contentItems.get(i).getHint());

            //calculate point for question
            try {
                // Marks are rounded to two decimals: "2.456" gives round(245.6) = 246, then 2.46.
                // If the score is not a number, eachMark keeps the previous item's value, or 0.0
                // for the first item.
                float score = Float.parseFloat(contentItems.get(i).getScore());
                eachMark = (float) (Math.round(score * 100.0) / 100.0);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            //parse choices
            answerOptions = new ArrayList<>();
            answerOptions.clear();
            answerOptions = ListJsonUtils.fromQuestionItemJson(contentItems.get(i).getExplanation());

            String questionCountStr;
            // Description items are labelled "i" and do not advance the counter, which matches the
            // button labels from setupResults. Hints description, multichoice, description,
            // shortanswer are labelled i, 1, i, 2.
            if (contentItems.get(i).getHint().contains("description")) {
                questionCountStr = "i";
            } else {
                questionCountStr = String.valueOf(questionCount);
                questionCount++;
            }

            if (oldHtml != null) {
                if (contentItems.get(i).getHint().contains("description")) {
                    // A description block shows only its marks and body, with no number, options
                    // or answer box.
                    derivedHtml = "<div id='" + i + "'>\n" +
                            "    <div class=\"wrapper\">\n" +
                            "        <header id=\"header\"></header>\n" +
                            "         <article id=\"container\">\n" +
                            "             <section>\n" +
                            "             <div class=\"cont-body\">\n" +
                            "             <div class=\"infocontainer\">\n" +
                            "             <div class=\"infoholder clearfix\">\n" +
                            "             <p class=\"infodude\">Information</p>\n" +
                            "             <p class=\"infomark\">Marks:<span>" + eachMark + "</span></p>\n" +
                            "             </div>\n" +
                            "             <div class=\"infoquescont\">\n" +
                            "             <p class=\"infoques\">" + questionHtml + "</p>\n" +
                            "             </div>\n" +
                            "<br/>             </div>\n" +
                            "             </div>\t\n" +
                            "             </section>\n" +
                            "         </article>\n" +
                            "         <footer id=\"footer\">\n" +
                            "             \n" +
                            "         </footer>\n" +
                            "        \n" +
                            "        </div>\n" +
                            "    </div>\n";

                } else if (contentItems.get(i).getHint().contains("match")) {

                    //answers list
                    if (contentItems.get(i).getPosition() == -1) {
                        // With position -1, the first answerOptions.size() entries of the
                        // selected-option list become the key, stored as the user answer with one
                        // entry per option. The list must have at least that many entries.
                        ArrayList<String> tempList = new ArrayList<>();
                        ArrayList<String> answerList = ListJsonUtils.fromStringListJson(contentItems.get(i).getSelectedOption());
                        for (int j = 0; j < answerOptions.size(); j++) {
                            tempList.add(answerList.get(j));
                        }
                        contentItems.get(i).setUserAnswer(ListJsonUtils.toStringListJson(tempList));
                    }

                    //answers list
                    ArrayList<String> answerList = ListJsonUtils.fromStringListJson(contentItems.get(i).getSelectedOption());

                    //shuffle choices
                    Collections.shuffle(answerList);

                    //add choose at first
                    answerList.add(0, "Choose...");

                    StringBuilder optionBuilder = new StringBuilder();

                    // Both arrays are indexed by option position and sized for 26 options.
                    String[] chosenAnswers = new String[26];
                    String[] tickImages = new String[26];
                    String optionListHtml = "";

                    for (int k = 0; k < answerOptions.size(); k++) {
                        String optionLabel = answerOptions.get(k).getLabel();
                        String optionHtml;
                        // For an image option, the src url is cut at its closing quote and the
                        // file name is normalised the same way as in replaceImageSources. A file
                        // entry that matches by name alone gets its url swapped for the stored
                        // path. The option rows built below show this rewritten label.
                        if (optionLabel.contains("src=")) {
                            String imagePart = optionLabel.substring(optionLabel.indexOf("src=\"") + 5);
                            String imageUrl = imagePart.substring(0, imagePart.indexOf("\""));

                            String imageName = imagePart.replace("/", "")
                                    .replace("@@PLUGINFILE@@", "")
                                    .replace("%20", " ")
                                    .replace("%28", "(")
                                    .replace("%29", ")");
                            imageName = imageName.substring(0, imageName.indexOf("\""));

                            for (int m = 0; m < fileEntries.size(); m++) {
                                if (fileEntries.get(m).getFileName().trim().equalsIgnoreCase(imageName)) {
                                    String hash = fileEntries.get(m).getContentHash();
                                    fileEntries.get(m).getItemId();
                                    String hashPrefix = hash.substring(0, 2);
                                    // The stored path swaps "activities" for "files/" in baseUrl
                                    // and then adds the hash's first two characters as a folder,
                                    // so hash "abcd12" ends in files/ab/abcd12.
                                    String filesUrl = baseUrl.replace("activities", "files/");
                                    // point the image at the locally stored file
                                    optionLabel = optionLabel.replace(imageUrl, filesUrl + hashPrefix + "/" + hash);

                                    if (optionLabel != null) {
                                        optionHtml = "<img src=\"" + optionLabel + "\" class=\"cheese\">\n" +
                                                "<img src=\"" + tickImages[k] + "\" class=\"ans\">\n" +
                                                "<center><p class=\"dropdowns\">" + chosenAnswers[k] + "</p></center><br/> ";
                                    }
                                }
                            }

                        } else {
                            optionHtml = "<p class=\"matchquestion\">" + optionLabel + "</p>" +
                                    "<img src=\"" + tickImages[k] + "\" class=\"ans\">\n" +
                                    "<center><p class=\"dropdowns\">" + chosenAnswers[k] + "</p></center><br/> ";
                        }
                        //correct ans
                        ArrayList<String> correctAnswerList = ListJsonUtils.fromStringListJson(contentItems.get(i).getUserAnswer());
                        // For each pair, the key list from getUserAnswer and the reply list from
                        // getStatus are compared by index after trimming. Equal values get the
                        // green tick and different ones get the cross. A status of "-1" has no
                        // reply list, so every pair gets the cross and an empty chosen answer.
                        if (!contentItems.get(i).getStatus().equals("-1")) {
                            ArrayList<String> userAnswerList = ListJsonUtils.fromStringListJson(contentItems.get(i).getStatus());
                            if (correctAnswerList.get(k).trim().equals(userAnswerList.get(k).trim())) {
                                tickImages[k] = correctTickImageUrl;
                            } else {
                                tickImages[k] = wrongMatchImageUrl;
                            }

                        } else {
                            tickImages[k] = wrongMatchImageUrl;
                        }

                        if (!contentItems.get(i).getStatus().equals("-1")) {
                            // The chosen answer is turned from markup into text and then escaped,
                            // so any tags in a reply show as text and not as HTML.
                            chosenAnswers[k] = Html.escapeHtml(Html.fromHtml(ListJsonUtils.fromStringListJson(contentItems.get(i).getStatus()).get(k).trim()));
                        } else {
                            chosenAnswers[k] = "";
                        }

                        // Comparing the whole status string with the whole key string sets the
                        // colour. If they are equal, every chosen answer is green and there is no
                        // solution box. Otherwise the answers are black and the box lists each
                        // option with its key.
                        if (contentItems.get(i).getStatus().equals(contentItems.get(i).getUserAnswer())) {//for correct ans
                            optionHtml = "<p class=\"matchquestion\">" + optionLabel + "</p>" +
                                    "<img src=\"" + tickImages[k] + "\" class=\"ans\">\n" +
                                    "<center><p class=\"dropdowns\">" + "<font color='#82A700'>" + chosenAnswers[k] + "</font>" + "</p></center><br/> ";
                            solutionHtml = centeredAnswerBox(true, "");
                        } else {
                            optionHtml = "<p class=\"matchquestion\">" + optionLabel + "</p>" +
                                    "<img src=\"" + tickImages[k] + "\" class=\"ans\">\n" +
                                    "<center><p class=\"dropdowns\">" + "<font color='#000000'>" + chosenAnswers[k] + "</font>" + "</p></center><br/> ";
                            correctAnswerList = ListJsonUtils.fromStringListJson(contentItems.get(i).getUserAnswer());
                            // Labels Cat and Dog with keys Meow and Woof give "Cat - Meow;Dog -
                            // Woof;". The box is rebuilt for every option with the same result,
                            // and the last one is kept.
                            StringBuilder sb = new StringBuilder();
                            for (int m = 0; m < answerOptions.size(); m++) {
                                sb = sb.append(answerOptions.get(m).getLabel() + " - " + correctAnswerList.get(m) + ";");
                            }
                            solutionHtml = centeredAnswerBox(false, sb.toString());
                        }
                        optionBuilder.append(optionHtml);
                        // Holds the option rows built so far; after the loop it holds all of them.
                        optionListHtml = optionBuilder.toString();
                    }

                    // A match block holds the number, the marks, the question body, one row per
                    // option, then the solution box.
                    derivedHtml = "<div id='" + i + "'>\n" +
                            "    \t<div class=\"wrapper\">\n" +
                            "        <header id=\"header\"></header>\n" +
                            "         <article id=\"container\">\n" +
                            "             <section>\n" +
                            "             <div class=\"cont-body\">\n" +
                            "             <div class=\"infocontainer\">\n" +
                            "            <div class=\"infoholder clearfix\">\n" +
                            "             <p class=\"infodude1\">Q.No:<span>" + questionCountStr + "</span></p>\n" +
                            "            <p class=\"infomark\">Marks:<span>" + String.valueOf(eachMark) + "</span></p>\n" +
                            "            </div>\n" +
                            "             <div class=\"infoquescont\">\n" +
                            "           <p class=\"infoques\">" + questionHtml + "</p>\n" +
                            "<br/>         </div>\n" +
                            "                    <div>\n" +
                            "                    \t<div class=\"clearfix\">\n" +
                            optionListHtml +
                            "                    \t</div>\n" +
                            "<br/>                    </div>\n" +
                            solutionHtml +
                            "             \t</div>\n" +
                            "             </div>\t\n" +
                            "             </section>\n" +
                            "         </article>\n" +
                            "         <footer id=\"footer\">\n" +
                            "             \n" +
                            "         </footer>\n" +
                            "        \n" +
                            "        </div>\n" +
                            "    </div>\n";

                } else if (contentItems.get(i).getHint().contains("gapfill")) {
                    // Gapfill items are only logged; derivedHtml stays empty, so they add no
                    // block.
                    Log.d("TAG", "loadAlldata: Gapfill type need to handle");
                } else if (contentItems.get(i).getHint().contains("multichoice") || contentItems.get(i).getHint().contains("truefalse")) {

                    String[] letterPrefixes = new String[26];
                    String optionListHtml = "";

                    // True/false options get no letter, which leaves letterPrefixes null so only the label
                    // is shown. Multichoice options are prefixed "A. ", "B. " and so on by index.
                    if (!contentItems.get(i).getHint().contains("truefalse")) {
                        for (int j = 0; j < answerOptions.size(); j++) {
                            letterPrefixes[j] = optionLabels[j] + ". ";
                        }
                    }

                    // Tick source for each option. Options that are not the reply get an empty
                    // source.
                    String[] tickImageUrls = new String[answerOptions.size()];
                    StringBuilder optionBuilder = new StringBuilder();

                    for (int l = 0; l < answerOptions.size(); l++) {
                        String optionString = answerOptions.get(l).getLabel();

                        // An option is the reply when its label equals the status string exactly.
                        // It is then green with a tick if the status also equals the key in
                        // getUserAnswer, or red with a cross if not. Every other option is black.
                        // A null prefix, as for true/false, shows the bare label.
                        if (contentItems.get(i).getStatus().equals(answerOptions.get(l).getLabel())) {
                            if (contentItems.get(i).getStatus().equals(contentItems.get(i).getUserAnswer())) { //condition to handle both multichoice and true or false question
                                tickImageUrls[l] = correctTickImageUrl;
                                if (letterPrefixes[l] == null) {
                                    optionListHtml = " <div class=\"check-cont clearfix\">\n" +
                                            "<div class=\"check-box-cont\">\n" +
                                            "<img src=\"" + tickImageUrls[l] + "\" class=\"check-box-image\">\n" +
                                            "</div>\n" +
                                            "<p class=\"check-content\">\n" +
                                            "<font color='#82A700'>" + optionString + "</font>\n" +
                                            "</p>\n" +
                                            "\n" +
                                            "</div>";

                                } else {
                                    optionListHtml = " <div class=\"check-cont clearfix\">\n" +
                                            "<div class=\"check-box-cont\">\n" +
                                            "<img src=\"" + tickImageUrls[l] + "\" class=\"check-box-image\">\n" +
                                            "</div>\n" +
                                            "<p class=\"check-content\">\n" +
                                            "<font color='#82A700'>" + letterPrefixes[l] + optionString + "</font>\n" +
                                            "</p>\n" +
                                            "\n" +
                                            "</div>";
                                }

                            } else {
                                tickImageUrls[l] = wrongMatchImageUrl;
                                if (letterPrefixes[l] == null) {
                                    optionListHtml = " <div class=\"check-cont clearfix\">\n" +
                                            "<div class=\"check-box-cont\">\n" +
                                            "<img src=\"" + tickImageUrls[l] + "\" class=\"check-box-image\">\n" +
                                            "</div>\n" +
                                            "<p class=\"check-content\">\n" +
                                            "<font color='#ff0000'>" + optionString + "</font>\n" +
                                            "</p>\n" +
                                            "\n" +
                                            "</div>";

                                } else {
                                    optionListHtml = " <div class=\"check-cont clearfix\">\n" +
                                            "<div class=\"check-box-cont\">\n" +
                                            "<img src=\"" + tickImageUrls[l] + "\" class=\"check-box-image\">\n" +
                                            "</div>\n" +
                                            "<p class=\"check-content\">\n" +
                                            "<font color='#ff0000'>" + letterPrefixes[l] + optionString + "</font>\n" +
                                            "</p>\n" +
                                            "\n" +
                                            "</div>";
                                }

                            }
                        } else {
                            tickImageUrls[l] = "";
                            if (letterPrefixes[l] == null) {
                                optionListHtml = " <div class=\"check-cont clearfix\">\n" +
                                        "<div class=\"check-box-cont\">\n" +
                                        "<img src=\"" + tickImageUrls[l] + "\" class=\"check-box-image\">\n" +
                                        "</div>\n" +
                                        "<p class=\"check-content\">\n" +
                                        "<font color='#000000'>" + optionString + "</font>\n" +
                                        "</p>\n" +
                                        "\n" +
                                        "</div>";

                            } else {
                                optionListHtml = " <div class=\"check-cont clearfix\">\n" +
                                        "<div class=\"check-box-cont\">\n" +
                                        "<img src=\"" + tickImageUrls[l] + "\" class=\"check-box-image\">\n" +
                                        "</div>\n" +
                                        "<p class=\"check-content\">\n" +
                                        "<font color='#000000'>" + letterPrefixes[l] + optionString + "</font>\n" +
                                        "</p>\n" +
                                        "\n" +
                                        "</div>";
                            }

                        }

                        // optionListHtml first holds this option's markup and is then reset to
                        // everything built so far. After the last option it holds the full list.
                        optionBuilder.append(optionListHtml);
                        optionListHtml = optionBuilder.toString();
                    }

                    // With position -1, the key comes from the option whose text is "1.0000000",
                    // and its index is stored as the position; if several options match, the last
                    // one wins. This runs after the options above are drawn, so it affects only
                    // the solution box.
                    if (contentItems.get(i).getPosition() == -1) {
                        for (int l = 0; l < answerOptions.size(); l++) {
                            if (answerOptions.get(l).getText().equals("1.0000000")) {
                                contentItems.get(i).setUserAnswer(answerOptions.get(l).getLabel());
                                contentItems.get(i).setPosition(l);
                            }
                        }
                    }
                    // The key is shown below the options unless the status equals it.
                    if (contentItems.get(i).getStatus().equals(contentItems.get(i).getUserAnswer())) {
                        solutionHtml = answerBox(true, "");
                    } else {
                        solutionHtml = answerBox(false, contentItems.get(i).getUserAnswer());
                    }

                    // A multichoice or true/false block holds the number, the marks, the body, the
                    // option rows, then the solution box.
                    derivedHtml = "<div id='" + i + "'>\n" +
                            "    <div class=\"wrapper\">\n" +
                            "        <header id=\"header\"></header>\n" +
                            "         <article id=\"container\">\n" +
                            "             <section>\n" +
                            "             <div class=\"cont-body\">\n" +
                            "             <div class=\"infocontainer\">\n" +
                            "             <div class=\"infoholder clearfix\">\n" +
                            "             <p class=\"infodude1\">Q.No:<span>" + questionCountStr + "</span></p>\n" +
                            "             <p class=\"infomark\">Marks:<span>" + String.valueOf(eachMark) + "</span></p>\n" +
                            "             </div>\n" +
                            "             <div class=\"infoquescont\">\n" +
                            "             <p class=\"infoques\">" + questionHtml + "</p>\n" +
                            "<br/>             </div>\n " +
                            "<div class=\"\">\n" +
                            optionListHtml +
                            "</div>" +
                            solutionHtml +
                            "             </div>\n" +
                            "             </div>\t\n" +
                            "             </section>\n" +
                            "         </article>\n" +
                            "         <footer id=\"footer\">\n" +
                            "             \n" +
                            "         </footer>\n" +
                            "        \n" +
                            "        </div>\n" +
                            "    </div>\n";

                } else if (contentItems.get(i).getHint().contains("shortanswer") || contentItems.get(i).getHint().contains("regexp") || contentItems.get(i).getHint().contains("Essay")) {
                    // The key is derived as in the multichoice branch, from the option whose text
                    // is "1.0000000", but with the label trimmed.
                    if (contentItems.get(i).getPosition() == -1) {
                        for (int l = 0; l < answerOptions.size(); l++) {
                            if (answerOptions.get(l).getText().equals("1.0000000")) {
                                contentItems.get(i).setUserAnswer(answerOptions.get(l).getLabel().trim());
                                contentItems.get(i).setPosition(l);
                            }
                        }
                    }

                    String solutionText = "";
                    // solutionText is the reply as typed and trimmed, or empty when the status is
                    // "-1". The answer box shows it in most wrong cases.
                    if (!contentItems.get(i).getStatus().trim().equals("-1")) {
                        solutionText = contentItems.get(i).getStatus().trim();
                    }

                    // Turns superscript markup into an entity so it can be compared with plain
                    // text. "x<sup>2</sup>" becomes "x&sup2;", which Html.fromHtml reads as "x²".
                    // Non-breaking spaces are dropped and ", " is collapsed to ",", so "a, b"
                    // compares equal to "a,b".
                    String answerText = contentItems.get(i).getStatus().replace("<sup>", "&sup").replace("</sup>", ";").replace("&nbsp;", "").replace(", ", ",");

                    // An exact match once markup is resolved and case ignored counts as correct:
                    // the reply "X<sup>2</sup>" becomes "x&sup2;", reads as "x²", and equals the
                    // key "x²". A match shows the tick and clears the solution box.
                    if (Html.fromHtml(answerText.toLowerCase().trim()).toString().equalsIgnoreCase(contentItems.get(i).getUserAnswer().toLowerCase().trim())) {
                        tickImage = buildFeedback("CORRECT", "");
                    } else {
                        // A key that contains a comma is graded part by part.
                        if (contentItems.get(i).getUserAnswer().toLowerCase().trim().contains(",")) {
                            String correctText = contentItems.get(i).getUserAnswer().toLowerCase().trim();

                            // Answer parts are split around their spaces, as the user's ", " is collapsed.
                            ArrayList<String> correctParts = new ArrayList<String>(Arrays.asList(correctText.split("\\s*,\\s*")));
                            // Take the key "red, blue". The reply "blue,red" has two parts, both
                            // in the key, so it stays CORRECT. The reply "red,green" is CORRECT on
                            // red, then PARTIAL on green, and the loop stops. The reply "red"
                            // alone has a different part count and is PARTIAL, while a lone "-1"
                            // is WRONG with an empty answer text. setupResults picks the button
                            // colour by the same rules.
                            ArrayList<String> userParts = new ArrayList<String>(Arrays.asList(answerText.split(",")));
                            // answerText is reset to the typed reply, then replaced in the loop by
                            // the key or by the reply parts joined with ", ", depending on the
                            // verdict.
                            answerText = solutionText;
                            for (int j = 0; j < userParts.size(); j++) {

                                if (userParts.size() == correctParts.size()) {
                                    if (correctParts.contains(userParts.get(j).toLowerCase().trim())) {
                                        answerText = contentItems.get(i).getUserAnswer();
                                        tickImage = buildFeedback("CORRECT", "");
                                    } else {
                                        answerText = userParts.toString().replace("[", "").replace("]", "");
                                        tickImage = buildFeedback("PARTIAL", contentItems.get(i).getUserAnswer());
                                        break;
                                    }
                                } else {
                                    if (userParts.size() == 1 && userParts.get(0).equals("-1")) {
                                        answerText = "";
                                        tickImage = buildFeedback("WRONG", contentItems.get(i).getUserAnswer());
                                    } else {
                                        answerText = userParts.toString().replace("[", "").replace("]", "");
                                        tickImage = buildFeedback("PARTIAL", contentItems.get(i).getUserAnswer());
                                    }
                                }
                            }

                        } else {
                            // When the key has no comma, the reply "-1" shows an empty answer and
                            // any other reply shows as typed. Both get the cross and the key box.
                            if (answerText.trim().equals("-1")) {
                                tickImage = buildFeedback("WRONG", contentItems.get(i).getUserAnswer());
                                answerText = "";
                            } else {
                                contentItems.get(i).getUserAnswer().split(",");
                                tickImage = buildFeedback("WRONG", contentItems.get(i).getUserAnswer());
                                answerText = solutionText;
                            }

                        }

                    }

                    // The answer box shows the tick image and the reply. fromHtml resolves the
                    // reply's markup and entities, and escapeHtml escapes the result before it is
                    // placed in the page.
                    derivedHtml = "<div id='" + i + "'>\n" +
                            "    <div class=\"wrapper\">\n" +
                            "        <header id=\"header\"></header>\n" +
                            "         <article id=\"container\">\n" +
                            "             <section>\n" +
                            "             <div class=\"cont-body\">\n" +
                            "             <div class=\"infocontainer\">\n" +
                            "             <div class=\"infoholder clearfix\">\n" +
                            "             <p class=\"infodude1\">Q.No:<span>" + questionCountStr + "</span></p>\n" +
                            "             <p class=\"infomark\">Marks:<span>" + String.valueOf(eachMark) + "</span></p>\n" +
                            "             </div>\n" +
                            "             <div class=\"infoquescont\">\n" +
                            "             <p class=\"infoques\">" + questionHtml + "</p>\n" +
                            "\n" +
                            "             </div>\n" +
                            "<br/>" +
                            "                    <div class=\"answerbox clearfix\">\n" +
                            "                        <p class=\"answer\">Answer</p>\n" +
                            "                        <img src=\"" + tickImage + "\" class=\"correction\">\n" +
                            "                        <p class=\"solution\">" + Html.escapeHtml(Html.fromHtml(answerText)) + "</p>\n" +
                            "                    </div>\n" +
                            "<br/>" + solutionHtml +
                            "             </div>\n" +
                            "             </div>\t\n" +
                            "             </section>\n" +
                            "         </article>\n" +
                            "         <footer id=\"footer\">\n" +
                            "             \n" +
                            "         </footer>\n" +
                            "        \n" +
                            "        </div>\n" +
                            "    </div>\n";

                }
            }

            // Blocks are joined in item order; an item that no branch built adds an empty string.
            html.append(derivedHtml);
        }


        return html.toString();
    }

    /**
     * Loads the attempt's items through two separate queries. summaryItems feeds the adapter, the
     * buttons and the scoring, and contentItems is kept for buildQuestionsHtml. The second loop
     * grades each item once, adding to correctCount and totalScore, and the header texts are then
     * filled from those totals. Must run after bindViews.
     */
    private void setupResults() {

        summaryItems = resultStore.getQuizzesByAttempt(attemptId);
        contentItems = resultStore.getQuizzesByAttempt(attemptId);

        resultAdapter.setQuestions(summaryItems);


        // One button per item: 96 pixels wide, weight 1, 8-pixel margins, white, and numbered the
        // same way as the HTML blocks.
        questionButtons = new Button[summaryItems.size()];
        int questionCount = 1;
        for (int k = 0; k < summaryItems.size(); k++) {
            questionButtons[k] = new Button(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(96, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            if (summaryItems.get(k).getHint().contains("description")) {
                questionButtons[k].setText("i");
            } else {
                questionButtons[k].setText(String.valueOf(questionCount));
                questionCount++;
            }
            questionButtons[k].setTextSize(15);
            questionButtons[k].setTypeface(AppHelper.getRegularTypeface(this));
            lp.setMargins(8, 8, 8, 8);
            questionButtons[k].setBackgroundColor(Color.WHITE);
            final int position = k;
            questionButtons[k].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same teacher and school test as onCreate. In web view mode it
                    // scrolls the page to the block whose id is this index; in list mode it
                    // selects that row.
                    if (!subjectItem.getTeacher().equals("15") && !(subjectItem.getSchool().equalsIgnoreCase("Primary"))) {
                        webView.loadUrl("javascript:scrollToElement('" + position + "')");
                    } else {
                        questionsListView.setSelection(position);
                    }
                }
            });
            questionCountLayout.addView(questionButtons[k], lp);
        }

        for (int k = 0; k < summaryItems.size(); k++) {
            // Match items need the hint to be exactly "match". A status equal to the key and free
            // of "-1" earns the full score and counts as correct.
            if (summaryItems.get(k).getHint().equals("match")) {
                if (summaryItems.get(k).getStatus().equals(summaryItems.get(k).getUserAnswer()) && !summaryItems.get(k).getStatus().contains("-1")) {
                    questionButtons[k].setBackgroundDrawable(getResources().getDrawable(R.color.color_green_medium));
                    questionButtons[k].setTextColor(getResources().getColor(R.color.white));
                    correctCount++;
                    totalScore = totalScore + Float.parseFloat(summaryItems.get(k).getScore());

                } else {
                    if (!summaryItems.get(k).getStatus().equals("-1")) {
                        questionButtons[k].setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_ans_border));
                        questionButtons[k].setTextColor(getResources().getColor(R.color.black));

                        // Otherwise each pair is compared ignoring case, and the score is shared
                        // out by pairs: score 3 over 3 pairs with 2 right adds 3 / 3 * 2 = 2.0.
                        // The item still shows the wrong border and is not counted as correct.
                        ArrayList<String> correctAnswerList = ListJsonUtils.fromStringListJson(summaryItems.get(k).getUserAnswer());
                        ArrayList<String> userAnswerList = ListJsonUtils.fromStringListJson(summaryItems.get(k).getStatus());
                        int partialCount = 0;
                        for (int j = 0; j < userAnswerList.size(); j++) {
                            if (userAnswerList.get(j).toLowerCase().trim().equals(correctAnswerList.get(j).toLowerCase().trim())) {
                                partialCount++;
                            }
                        }

                        //marks assign
                        totalScore = ((Float.parseFloat(summaryItems.get(k).getScore()) / userAnswerList.size()) * partialCount) + totalScore;

                    } else {
                        // A match item with status "-1" and marked "1" gets the review border with
                        // white text; any other gets the plain wrong border.
                        if (summaryItems.get(k).getMarked().equals("1")) {//marked for review
                            questionButtons[k].setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_ans_review_border));
                            questionButtons[k].setTextColor(getResources().getColor(R.color.white));
                        } else {
                            questionButtons[k].setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_ans_border));
                            questionButtons[k].setTextColor(getResources().getColor(R.color.black));
                        }
                    }
                }

            } else {
                if (summaryItems.get(k).getHint().equals("shortanswer") || summaryItems.get(k).getHint().equals("regexp") || summaryItems.get(k).getHint().equals("Essay")) {
                    // The reply is normalised as in buildQuestionsHtml and taken from contentItems
                    // at the same index.
                    String userText = contentItems.get(k).getStatus().replace("<sup>", "&sup").replace("</sup>", ";").replace("&nbsp;", "").replace(", ", ",");

                    // Full score when the resolved reply matches the key ignoring case. The reply
                    // "-1" is excluded even if the key is "-1".
                    if (Html.fromHtml(userText.toLowerCase().trim()).toString().equalsIgnoreCase(summaryItems.get(k).getUserAnswer().toLowerCase().trim()) && !userText.trim().equals("-1")) {
                        questionButtons[k].setBackgroundDrawable(getResources().getDrawable(R.color.color_green_medium));
                        questionButtons[k].setTextColor(getResources().getColor(R.color.white));
                        correctCount++;
                        totalScore = totalScore + Float.parseFloat(summaryItems.get(k).getScore());

                    } else {
                        if (summaryItems.get(k).getUserAnswer().contains(",")) {
                            String correctText = summaryItems.get(k).getUserAnswer().toLowerCase().trim();

                            // Answer parts are split around their spaces, as the user's ", " is collapsed.
                            ArrayList<String> correctParts = new ArrayList<String>(Arrays.asList(correctText.split("\\s*,\\s*")));
                            // The verdict follows the same rules as buildQuestionsHtml. With equal
                            // part counts, each reply part is only checked for membership in the
                            // key, so "red,red" against "red, blue" is also CORRECT.
                            String verdict = "WRONG";
                            ArrayList<String> userParts = new ArrayList<String>(Arrays.asList(userText.split(",")));
                            for (int j = 0; j < userParts.size(); j++) {

                                if (userParts.size() == correctParts.size()) {
                                    if (correctParts.contains(userParts.get(j).toLowerCase().trim())) {
                                        verdict = "CORRECT";
                                    } else {
                                        verdict = "PARTIAL";
                                        break;
                                    }

                                } else {
                                    if (userParts.size() == 1 && userParts.get(0).equals("-1")) {
                                        verdict = "WRONG";
                                    } else {
                                        verdict = "PARTIAL";
                                    }

                                }
                            }

                            if (verdict.equals("CORRECT")) {//for correct ans
                                questionButtons[k].setBackgroundDrawable(getResources().getDrawable(R.color.color_green_medium));
                                questionButtons[k].setTextColor(getResources().getColor(R.color.white));
                                correctCount++;
                                totalScore = totalScore + Float.parseFloat(summaryItems.get(k).getScore());
                            } else if (verdict.equals("PARTIAL")) {//for partially correct ans
                                // Partial items count towards correctCount and turn peach. The
                                // score is shared by how many key parts appear anywhere in the
                                // reply: key "red, blue" with score 4 and reply "red,green" adds 4
                                // / 2 * 1 = 2.0.
                                correctCount++;
                                questionButtons[k].setBackgroundDrawable(getResources().getDrawable(R.color.color_peech_medium));
                                questionButtons[k].setTextColor(getResources().getColor(R.color.black));
                                String[] keywords = summaryItems.get(k).getUserAnswer().split(",");
                                int partialCount = 0;
                                for (int l = 0; l < keywords.length; l++) {
                                    if (userText.toLowerCase().trim().contains(keywords[l].toLowerCase().trim())) {
                                        partialCount++;
                                    }
                                }
                                totalScore = ((Float.parseFloat(summaryItems.get(k).getScore()) / keywords.length) * partialCount) + totalScore;
                            } else {//for no answer
                                questionButtons[k].setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_ans_border));
                                questionButtons[k].setTextColor(getResources().getColor(R.color.black));
                            }

                        } else {
                            // A key without a comma makes a single keyword. A reply that contains
                            // the key adds the whole score and any other reply adds 0, while the
                            // button shows the wrong border either way.
                            if (!userText.trim().equals("-1")) {
                                questionButtons[k].setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_ans_border));
                                questionButtons[k].setTextColor(getResources().getColor(R.color.black));
                                String[] keywords = summaryItems.get(k).getUserAnswer().split(",");
                                int partialCount = 0;
                                for (int j = 0; j < keywords.length; j++) {
                                    if (userText.toLowerCase().trim().contains(keywords[j].toLowerCase().trim())) {
                                        partialCount++;
                                    }
                                }

                                //marks assign
                                totalScore = ((Float.parseFloat(summaryItems.get(k).getScore()) / keywords.length) * partialCount) + totalScore;
                            } else {
                                // An unanswered item marked "1" gets the review border with white
                                // text.
                                if (summaryItems.get(k).getMarked().equals("1")) {
                                    questionButtons[k].setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_ans_review_border));
                                    questionButtons[k].setTextColor(getResources().getColor(R.color.white));
                                } else {
                                    questionButtons[k].setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_ans_border));
                                    questionButtons[k].setTextColor(getResources().getColor(R.color.black));
                                }
                            }
                        }

                    }
                } else {
                    // All other items, multichoice included, are correct when getAttemptCount
                    // equals getPosition. An attempt count of -1 gets the plain wrong border.
                    if (summaryItems.get(k).getAttemptCount() != -1) {
                        if (summaryItems.get(k).getAttemptCount() == summaryItems.get(k).getPosition()) {
                            correctCount++;
                            questionButtons[k].setBackgroundDrawable(getResources().getDrawable(R.color.color_green_medium));
                            questionButtons[k].setTextColor(getResources().getColor(R.color.white));
                            totalScore = totalScore + Float.parseFloat(summaryItems.get(k).getScore());
                        } else {
                            if (summaryItems.get(k).getMarked().equals("1")) {//marked for review
                                questionButtons[k].setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_ans_review_border));
                                questionButtons[k].setTextColor(getResources().getColor(R.color.white));
                            } else {
                                questionButtons[k].setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_ans_border));
                                questionButtons[k].setTextColor(getResources().getColor(R.color.black));
                            }
                        }
                    } else {//not attempted
                        questionButtons[k].setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_ans_border));
                        questionButtons[k].setTextColor(getResources().getColor(R.color.black));
                    }
                }
            }
            // Description items are reset to white with black text here, after the grading above
            // has already run for them.
            if (summaryItems.get(k).getHint().contains("description")) {
                questionButtons[k].setBackgroundColor(getResources().getColor(R.color.white));
                questionButtons[k].setTextColor(getResources().getColor(R.color.black));
            }
        }

        SpannableStringBuilder correctAnswersBuilder = new SpannableStringBuilder();

        SpannableString correctAnswersLabel = new SpannableString("CORRECT ANSWERS ");
        correctAnswersLabel.setSpan(new ForegroundColorSpan(Color.BLACK), 0, correctAnswersLabel.length(), 0);
        correctAnswersBuilder.append(correctAnswersLabel);
        // Shown as "CORRECT ANSWERS 3/5", with the count in red and the total in black.
        String correctAnswerCount = String.valueOf(correctCount) + "/";
        SpannableString correctAnswerCountText = new SpannableString(correctAnswerCount);
        correctAnswerCountText.setSpan(new ForegroundColorSpan(Color.RED), 0, correctAnswerCount.length(), 0);
        correctAnswersBuilder.append(correctAnswerCountText);
        // The total is the last button's label, or the one before it when the last item is a
        // description: buttons 1, 2, i give 2. With no items it stays "0".
        String totalQuestion = "0";
        if (summaryItems.size() > 0) {
            if (questionButtons[summaryItems.size() - 1].getText().toString().equals("i")) {
                totalQuestion = questionButtons[summaryItems.size() - 2].getText().toString();
            } else {
                totalQuestion = questionButtons[summaryItems.size() - 1].getText().toString();
            }
        }
        SpannableString totalQuestionText = new SpannableString(totalQuestion);
        totalQuestionText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, totalQuestion.length(), 0);
        correctAnswersBuilder.append(totalQuestionText);

        correctAnswersText.setText(correctAnswersBuilder, TextView.BufferType.SPANNABLE);

        // Marks are rounded to two decimals, so 7.456 becomes 7.46.
        float roundedScore = (float) (Math.round((totalScore * 100.0)) / 100.0);

        SpannableStringBuilder marksBuilder = new SpannableStringBuilder();

        SpannableString marksLabel = new SpannableString("MARKS ");
        marksLabel.setSpan(new ForegroundColorSpan(Color.BLACK), 0, marksLabel.length(), 0);
        marksBuilder.append(marksLabel);
        String marksValue = String.valueOf(roundedScore);
        SpannableString marksValueText = new SpannableString(marksValue);
        marksValueText.setSpan(new ForegroundColorSpan(Color.RED), 0, marksValue.length(), 0);
        marksBuilder.append(marksValueText);

        marksText.setText(marksBuilder, TextView.BufferType.SPANNABLE);

        // maxScore adds every item's score, description items included; Float.valueOf throws if a
        // score is not a number.
        float maxScore = 0;
        float gradeScore = 0;
        if (summaryItems.size() > 0) {
            for (int i = 0; i < summaryItems.size(); i++) {
                maxScore += Float.valueOf(summaryItems.get(i).getScore());
            }
        }

        if (summaryItems.size() > 0) {
            // Percentage of the maximum, where maxScore is the sum of every item's score. A score
            // of 7.5 out of 10 gives round(750) / 10 = 75.0, shown as "75.00%".
            gradeScore = Float.valueOf((Math.round((totalScore * 100.0)) / maxScore));
        }

        SpannableStringBuilder scoreBuilder = new SpannableStringBuilder();

        SpannableString scoreLabel = new SpannableString("SCORE ");
        scoreLabel.setSpan(new ForegroundColorSpan(Color.BLACK), 0, scoreLabel.length(), 0);
        scoreBuilder.append(scoreLabel);
        String scoreValue = String.format("%.2f", gradeScore) + "%";
        SpannableString scoreValueText = new SpannableString(scoreValue);
        scoreValueText.setSpan(new ForegroundColorSpan(Color.RED), 0, scoreValue.length(), 0);
        scoreBuilder.append(scoreValueText);

        gradeText.setText(scoreBuilder, TextView.BufferType.SPANNABLE);


        SpannableStringBuilder timeBuilder = new SpannableStringBuilder();
        SpannableString timeLabel = new SpannableString("Time taken : ");
        timeLabel.setSpan(new ForegroundColorSpan(Color.WHITE), 0, timeLabel.length(), 0);
        timeBuilder.append(timeLabel);
        // The duration times 10000 only decides visibility. Any nonzero value shows the time row,
        // while a missing first item or an unparsable duration leaves 0 and hides it. The minutes
        // shown come from the first item's weight, so weight 12 gives "12 Mins".
        Long interval = Long.valueOf(0);
        try {
            interval = Long.valueOf(summaryItems.get(0).getDuration()) * 10000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ((interval != 0)) {
            String takenTime = "0";
            try {
                takenTime = summaryItems.get(0).getWeight() + " Mins";
            } catch (Exception e) {
                e.printStackTrace();
            }

            SpannableString takenTimeText = new SpannableString(takenTime);
            takenTimeText.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, takenTime.length(), 0);
            timeBuilder.append(takenTimeText);

            timeText.setVisibility(View.VISIBLE);
            timeDivider.setVisibility(View.VISIBLE);
            timeText.setText(timeBuilder, TextView.BufferType.SPANNABLE);
        } else {

            // INVISIBLE, unlike GONE, keeps the row's space in the layout.
            timeText.setVisibility(View.INVISIBLE);
            timeDivider.setVisibility(View.INVISIBLE);
        }
        // The first item's remarks fill the date line. With no items the exception is caught and
        // the line keeps its layout text.
        try {
            dateText.setText(summaryItems.get(0).getRemarks());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // Rewrites image sources to the locally stored files; returns null for an unclosed img tag
    public String replaceImageSources(String fileId, String inputImageHtml, ArrayList<FileEntry> fileEntries, String basePath) {
        // Finds each "<img" in turn. Each search starts one character past the last tag start, in
        // the html as rewritten so far.
        String html = inputImageHtml;
        String derivedUrl;
        int imageStart = -1;

        while ((imageStart = html.indexOf("<img", imageStart + 1)) != -1) {
            // The closing ">" is searched from nine characters past the tag start. A tag without
            // one makes the whole result null, and the caller puts that null in as the question
            // body.
            int end = html.indexOf(">", imageStart + 9);

            if (end == -1)
                return null;

            int begin = html.indexOf("src=\"", imageStart);
            derivedUrl = html.substring(begin + 5, html.indexOf("\"", begin + 5));
            // The name is normalised by removing slashes and "@@PLUGINFILE@@" and decoding %20,
            // %28 and %29, so "@@PLUGINFILE@@/my%20pic%281%29.png" becomes "my pic(1).png".
            String sourceName = derivedUrl.replace("/", "");
            sourceName = sourceName.replace("@@PLUGINFILE@@", "");
            sourceName = sourceName.replace("%20", " ");
            sourceName = sourceName.replace("%28", "(");
            sourceName = sourceName.replace("%29", ")");


            if (inputImageHtml.contains("src=")) {
                int begin1 = html.indexOf("src=\"", imageStart);
                String imagePart = html.substring(begin1 + 5);
                int end1 = imagePart.indexOf("\"");
                String imageUrl = imagePart.substring(0, end1);

                // imageName normalises the whole rest of the html and then cuts at the first
                // quote, which gives the same name as sourceName for an ordinary src.
                String imageName = imagePart.replace("/", "");
                imageName = imageName.replace("@@PLUGINFILE@@", "");
                imageName = imageName.replace("%20", " ");
                imageName = imageName.replace("%28", "(");
                imageName = imageName.replace("%29", ")");

                end1 = imageName.indexOf("\"");

                imageName = imageName.substring(0, end1);

                // An entry must match both the file name, ignoring case, and the item id given as
                // fileId. Every occurrence of the url in html is replaced: basePath
                // ".../activities" and hash "abcd12" give ".../files/ab/abcd12".
                for (int k = 0; k < fileEntries.size(); k++) {
                    String fileName = fileEntries.get(k).getFileName().trim();
                    if (fileName.equalsIgnoreCase(imageName)) {
                        if (fileEntries.get(k).getItemId().equals(fileId)) {
                            String hash = fileEntries.get(k).getContentHash();
                            fileEntries.get(k).getItemId();
                            String hashPrefix = hash.substring(0, 2);
                            html = html.replace(imageUrl, basePath.replace("activities", "files/") + hashPrefix + "/" + hash);
                        }
                    } else if (sourceName.startsWith("data:") && fileEntries.get(k).getItemId().equals(fileId)) {
                        // inline data images are pointed at the stored file of the same item
                        String hash = fileEntries.get(k).getContentHash();
                        fileEntries.get(k).getItemId();
                        String hashPrefix = hash.substring(0, 2);
                        html = html.replace(derivedUrl, basePath.replace("activities", "files/") + hashPrefix + "/" + hash);
                    }
                }
            }
        }
        return html;
    }

    /**
     * Starts the read screen with the same subject item and finishes this activity, so it leaves
     * the back stack.
     */
    public void openReadScreen() {
        Intent readIntent = new Intent(this, ReadActivity.class);
        readIntent.putExtra("MySubjectobj", subjectItem);
        startActivity(readIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The read screen is started before the default back handling runs.
        openReadScreen();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Back and redo both lead to the read screen; taps on any other view are ignored.
        switch (v.getId()) {
            case R.id.btn_back_read_result:
                openReadScreen();
                break;

            case R.id.b_redo_test_result:
                openReadScreen();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar is used without a null check, so the theme must provide an action
        // bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();//Hide Action Bar...
        setContentView(R.layout.activity_result);
        // Order matters: subjectItem and appContext must be set before bindViews and
        // buildQuestionsHtml use them, and setupResults must fill contentItems before the page is
        // built.
        resultStore = new DatabaseHelper(getApplicationContext());
        Intent intent = getIntent();
        subjectItem = (SubjectItem) intent.getSerializableExtra("MySubjectobj");
        attemptId = intent.getStringExtra("ATTEMPT_ID");
        baseUrl = subjectItem.getExtra();
        appContext = (eLearningApplication) getApplicationContext();
        bindViews();
        setupResults();

        // Teacher "15" or a Primary school shows the list view; any other subject shows the web
        // page. The jump buttons use the same test.
        if (subjectItem.getTeacher().equals("15") || subjectItem.getSchool().equalsIgnoreCase("Primary")) {

            questionsListView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {

            questionsListView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            WebSettings setting = webView.getSettings();
            // Text zoom is raised 60 points above its current value, for example from 100 to 160.
            setting.setTextZoom(setting.getTextZoom() + 60);
            webView.setText(htmlHeader + buildQuestionsHtml() + htmlFooter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
