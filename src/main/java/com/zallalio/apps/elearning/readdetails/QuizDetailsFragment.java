/*
 * Shows one quiz's details page, with its title, the attempts stored locally and an attempt
 * button. The title and lesson path given to newInstance drive initViews. initViews finds the quiz
 * id by matching the title and the current subject's level against stored subjects, then loads
 * that quiz's results and picks the button text. Clicking the button reads the local attempt count
 * and either refuses at four or more, opens QuestionPaperActivity when no unsent results remain
 * for this term and quiz, or runs syncQuizData first. syncQuizData uploads unsent results in a GET
 * URL and rewrites stored subjects and lookup lists from the reply, using the static
 * ReadActivity.subjectItem and the DatabaseHelper created in onActivityCreated.
 */
package com.zallalio.apps.elearning.readdetails;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.database.DatabaseHelper;
import com.zallalio.apps.elearning.mysubject.SubjectFragment;
import com.zallalio.apps.elearning.mysubject.SubjectItem;
import com.zallalio.apps.elearning.questionpaper.QuestionData;
import com.zallalio.apps.elearning.questionpaper.QuestionPaperActivity;
import com.zallalio.apps.elearning.result.ResultDetail;
import com.zallalio.apps.elearning.utils.AppHelper;
import com.zallalio.apps.elearning.utils.AppPreferences;
import com.zallalio.apps.elearning.utils.ListJsonUtils;
import com.zallalio.apps.elearning.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizDetailsFragment extends Fragment implements android.view.View.OnClickListener {

    public TextView attemptsLabel;
    public TextView statusLabel;
    public TextView marksLabel;
    public TextView gradeLabel;
    public TextView reviewLabel;
    /**
     * Static, so it is shared by every instance and holds the last "course" array any sync
     * received.
     */
    static JSONArray courseJson = null;
    /**
     * Filled only by syncQuizData's response; initViews declares a local list of the same name and
     * does not touch this one.
     */
    ArrayList<SubjectItem> subjectItems = new ArrayList<SubjectItem>();
    /**
     * Stays "" when initViews finds no matching subject, and later lookups of results, attempts
     * and unsent quizzes then run with "".
     */
    String quizId = "";
    private View rootView;
    private ImageView tocButton;
    private TextView tocLabel;
    private TextView examTitleLabel;
    private TextView attemptsAllowedLabel;
    private TextView gradingMethodLabel;
    private TextView summaryLabel;
    private TextView attemptTestButton;
    private LinearLayout tableLayout;
    private ListView detailsList;
    private AttemptListAdapter detailsAdapter;
    private ArrayList<ResultDetail> results;
    private ArrayList<QuestionData> questionPapers;
    private DatabaseHelper database;


    /**
     * The two argument keys set here, "Quiz_title" and "Lesson_Path", are the ones initViews and
     * onClick read back.
     */
    public static QuizDetailsFragment newInstance(String title, String path) {
        QuizDetailsFragment quizDetailFragment = new QuizDetailsFragment();
        Bundle b = new Bundle();
        b.putString("Quiz_title", title);
        b.putString("Lesson_Path", path);
        quizDetailFragment.setArguments(b);
        return quizDetailFragment;
    }

    /**
     * Shows a loading dialog, builds a request from unsent local results, sends it as a GET, and
     * dismisses the dialog in the response or error callback.
     */
    private void syncQuizData() {
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        AppHelper.showLoadingDialog(getActivity(), "Please wait...");
        ArrayList<QuestionData> questions = database.getUnsentQuizzes();
        // completeUrl stays null when there are no unsent quizzes or when building or encoding the
        // JSON throws, and the request is queued with that value.
        String completeUrl = null;
        if (questions.size() > 0) {
            try {
                JSONObject jobj = new JSONObject();
                jobj.put("userId", AppPreferences.getUserId(getActivity()));
                JSONArray jarray = new JSONArray();
                for (int i = 0; i < questions.size(); i++) {
                    JSONObject quiz_obj = new JSONObject();
                    // Each QuestionData getter is sent under another key: percentage as grade,
                    // weight as timeFinish, remarks as timeStart, difficulty as termId and
                    // question text as quizId.
                    quiz_obj.put("grade", questions.get(i).getPercentage());
                    quiz_obj.put("timeFinish", questions.get(i).getWeight());
                    quiz_obj.put("timeStart", questions.get(i).getRemarks());
                    quiz_obj.put("termId", questions.get(i).getDifficulty());
                    quiz_obj.put("quizId", questions.get(i).getQuestionText());
                    jarray.put(quiz_obj);
                }
                jobj.put("QuizContents", jarray);
                String json = jobj.toString();
                try {
                    // The whole JSON text is percent-encoded as UTF-8 and appended to the base
                    // URL, so the results travel in the query string.
                    completeUrl = AppHelper.getQuizResultUrl() + URLEncoder.encode(json, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        requestQueue.add(new JsonObjectRequest(JsonObjectRequest.Method.GET, completeUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both branches fall through to the dismissLoadingDialog call at the end
                        // of this callback.
                        if (response == null) {
                            Toast.makeText(getActivity(), "Network Problem please try again", Toast.LENGTH_LONG).show();
                        } else {
                            // Cleared first, so after the loop the list holds only this response's
                            // courses.
                            subjectItems.clear();
                            try {
                                courseJson = response.getJSONArray("course");
                                if (courseJson.length() != 0) {
                                    for (int i = 0; i < courseJson.length(); i++) {
                                        JSONObject c = courseJson.getJSONObject(i);

                                        // Storing each json item in variable
                                        SubjectItem subjectItem = new SubjectItem();
                                        // Server fields are stored by position, not by name.
                                        // course_id goes to level, quiz_id to startDate and
                                        // quiz_name to endDate, and these are the fields initViews
                                        // matches on.
                                        subjectItem.setCode(c.getString("country_id"));
                                        subjectItem.setTitle(c.getString("country_name"));
                                        subjectItem.setDescription(c.getString("package"));
                                        subjectItem.setTeacher(c.getString("section_id"));
                                        subjectItem.setSchool(c.getString("section_name"));
                                        subjectItem.setGrade(c.getString("class_id"));
                                        subjectItem.setCategory(c.getString("class_name"));
                                        subjectItem.setImageUrl(c.getString("subject"));
                                        String courseid = c.getString("course_id");
                                        subjectItem.setLevel(courseid);
                                        subjectItem.setStatus(c.getString("course_name"));
                                        String quizid = c.getString("quiz_id");
                                        subjectItem.setStartDate(quizid);
                                        subjectItem.setEndDate(c.getString("quiz_name"));
                                        subjectItem.setRank(c.getString("subscription_start"));
                                        subjectItem.setLastUpdated(c.getString("subscription_end"));
                                        subjectItem.setRemark(c.getString("userid"));
                                        String server_attempt = c.getString("attempt");
                                        String server_timecreated = c.getString("timecreated");
                                        subjectItem.setScore(c.getString("timecreated"));
                                        subjectItem.setRemark(c.getString("userid"));

                                        // The local row is looked up by course id and quiz id, and
                                        // the cursor is closed only after both of its columns are
                                        // read.
                                        Cursor result = database.getSubjectByCourseAndQuiz(courseid, quizid);
                                        String local_attempt = "0";
                                        String local_timecreated = "0";
                                        if (result != null && result.getCount() > 0) {
                                            result.moveToFirst();
                                            local_attempt = result.getString(result.getColumnIndex("attempt"));
                                        }
                                        // org.json returns the text "null" for a JSON null, so
                                        // both counts are mapped to "0" before parseInt runs.
                                        if (local_attempt.equals("null")) local_attempt = "0";
                                        if (server_attempt.equals("null")) server_attempt = "0";
                                        if (result != null && result.getCount() > 0) {
                                            local_timecreated = result.getString(result.getColumnIndex("timecreated"));
                                        }
                                        if (result != null) result.close();
                                        // Example: server and local timecreated are both "100",
                                        // local attempt is 3 and server is 2, so the rating is 3.
                                        // If the server has "200", the server's attempt wins
                                        // whatever the counts. With no local row,
                                        // local_timecreated is "0", so the server wins unless its
                                        // own value is "0".
                                        if (!server_timecreated.equals(local_timecreated)) {
                                            subjectItem.setRating(server_attempt);
                                        } else if (Integer.parseInt(local_attempt) > Integer.parseInt(server_attempt)) {
                                            subjectItem.setRating(local_attempt);
                                        } else {
                                            subjectItem.setRating(server_attempt);
                                        }
                                        subjectItem.setColor(c.getString("referlink"));
                                        subjectItem.setIconUrl(c.getString("url"));

                                        subjectItems.add(subjectItem);
                                    }

                                    // Only the names from each lookup array are kept, and they are
                                    // saved to preferences as JSON string lists. The id variables
                                    // end up holding the last entry of each array.
                                    ArrayList<String> country_name = new ArrayList<String>();
                                    ArrayList<String> section_name = new ArrayList<String>();
                                    ArrayList<String> class_name = new ArrayList<String>();
                                    ArrayList<String> subject_name = new ArrayList<String>();
                                    String country_id = "";
                                    String section_id = "";
                                    String class_id = "";
                                    String subject_id = "";
                                    // getJSONArray throws when a key is absent, which jumps to the
                                    // catch below and skips every later list and all the database
                                    // writes.
                                    JSONArray countrys = response.getJSONArray("country");
                                    if (countrys.length() != 0) {
                                        for (int i = 0; i < countrys.length(); i++) {
                                            JSONObject c = countrys.getJSONObject(i);
                                            // Storing each json item in variable
                                            country_id = c.getString("country_id");
                                            country_name.add(c.getString("country_name"));
                                        }
                                    }
                                    AppPreferences.setCountryList(ListJsonUtils.toStringListJson(country_name), getActivity());

                                    JSONArray section = response.getJSONArray("section");
                                    if (section.length() != 0) {
                                        for (int i = 0; i < section.length(); i++) {
                                            JSONObject c = section.getJSONObject(i);
                                            // Storing each json item in variable
                                            section_id = c.getString("section_id");
                                            section_name.add(c.getString("section_name"));
                                        }
                                    }
                                    AppPreferences.setSectionList(ListJsonUtils.toStringListJson(section_name), getActivity());

                                    JSONArray class_array = response.getJSONArray("class");
                                    if (class_array.length() != 0) {
                                        for (int i = 0; i < class_array.length(); i++) {
                                            JSONObject c = class_array.getJSONObject(i);
                                            // Storing each json item in variable
                                            class_id = c.getString("class_id");
                                            class_name.add(c.getString("class_name"));
                                        }
                                    }
                                    AppPreferences.setClassList(ListJsonUtils.toStringListJson(class_name), getActivity());

                                    JSONArray subject = response.getJSONArray("subject");
                                    if (subject.length() != 0) {
                                        for (int i = 0; i < subject.length(); i++) {
                                            JSONObject c = subject.getJSONObject(i);
                                            // Storing each json item in variable
                                            subject_id = c.getString("subject_id");
                                            subject_name.add(c.getString("subject"));
                                        }
                                    }
                                    AppPreferences.setSubjectList(ListJsonUtils.toStringListJson(subject_name), getActivity());
                                    // Subjects are upserted when any are already stored and
                                    // inserted into an empty table otherwise.
                                    if (database.getAllSubjects().size() > 0)
                                        database.upsertSubjects(subjectItems);
                                    else
                                        database.insertSubjects(subjectItems);
                                    database.markAllUnsent();
                                    Toast.makeText(getActivity(), "updated", Toast.LENGTH_SHORT).show();
                                } else {
                                    // An empty course array stores nothing and leaves the lookup
                                    // lists and the database untouched.
                                    Toast.makeText(getActivity(), "Error Download!", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        AppHelper.dismissLoadingDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppHelper.dismissLoadingDialog();
                        Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_LONG).show();
                    }
                }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only inflates the layout. initViews binds the views later from onActivityCreated, once
        // rootView is set.
        rootView = inflater.inflate(R.layout.fragment_read_default_page, container, false);
        return rootView;
    }

    /**
     * Needs rootView from view creation and an assigned database. onActivityCreated sets database before it
     * calls this method.
     */
    public void initViews() {
        tocButton = (ImageView) rootView.findViewById(R.id.btn_table_of_content_drawer);
        tocButton.setOnClickListener(this);

        tocLabel = (TextView) rootView.findViewById(R.id.tv_table_of_content_drawer);
        tocLabel.setTypeface(AppHelper.getRegularTypeface(getActivity()));

        examTitleLabel = (TextView) rootView.findViewById(R.id.label_exam_title);
        attemptsAllowedLabel = (TextView) rootView.findViewById(R.id.label_attempts_allowed);
        gradingMethodLabel = (TextView) rootView.findViewById(R.id.label_grading_method);
        summaryLabel = (TextView) rootView.findViewById(R.id.label_summary);
        examTitleLabel.setTypeface(AppHelper.getBoldTypeface(getActivity()));
        attemptsAllowedLabel.setTypeface(AppHelper.getRegularTypeface(getActivity()));
        gradingMethodLabel.setTypeface(AppHelper.getRegularTypeface(getActivity()));
        summaryLabel.setTypeface(AppHelper.getBoldTypeface(getActivity()));

        attemptsLabel = (TextView) rootView.findViewById(R.id.label_attempts);
        statusLabel = (TextView) rootView.findViewById(R.id.label_status);
        marksLabel = (TextView) rootView.findViewById(R.id.label_marks);
        gradeLabel = (TextView) rootView.findViewById(R.id.label_grade);
        reviewLabel = (TextView) rootView.findViewById(R.id.label_review);

        attemptTestButton = (TextView) rootView.findViewById(R.id.txt_attempt_test);
        attemptTestButton.setTypeface(AppHelper.getBoldTypeface(getActivity()));
        attemptTestButton.setOnClickListener(this);

        attemptsLabel.setTypeface(AppHelper.getRegularTypeface(getActivity()));
        statusLabel.setTypeface(AppHelper.getRegularTypeface(getActivity()));
        marksLabel.setTypeface(AppHelper.getRegularTypeface(getActivity()));
        gradeLabel.setTypeface(AppHelper.getRegularTypeface(getActivity()));
        reviewLabel.setTypeface(AppHelper.getRegularTypeface(getActivity()));
        tableLayout = (LinearLayout) rootView.findViewById(R.id.lyt_table);

        // Takes the first stored subject whose endDate (the quiz name from sync) and level (the
        // course id) equal this quiz's title and the current subject's level, both lowercased and
        // trimmed. Its startDate is the quiz id. For example, the title "Quiz 1 " matches a stored
        // "quiz 1".
        ArrayList<SubjectItem> subjectItems = database.getAllSubjects();
        for (int i = 0; i < subjectItems.size(); i++) {
            if (subjectItems.get(i).getEndDate().toLowerCase().trim().equals(getArguments().getString("Quiz_title").toLowerCase().trim())
                    && subjectItems.get(i).getLevel().toLowerCase().trim().equals(ReadActivity.subjectItem.getLevel().toLowerCase().trim())) {
                quizId = subjectItems.get(i).getStartDate();
                break;
            }
        }
        results = database.getResultsByQuizAndTerm(quizId, ReadActivity.subjectItem.getLevel());
        try {
            // With no results, get(0) throws, the exception is printed, and the label keeps its
            // layout text.
            marksLabel.setText(" Marks/" + results.get(0).getTotal());
        } catch (Exception e) {
            e.printStackTrace();
        }
        examTitleLabel.setText(getArguments().getString("Quiz_title"));
        // Writes the title into the shared ReadActivity.subjectItem, which onClick later passes to
        // QuestionPaperActivity.
        ReadActivity.subjectItem.setEndDate(getArguments().getString("Quiz_title"));
        detailsList = (ListView) rootView.findViewById(R.id.list_details);
        detailsAdapter = new AttemptListAdapter(getActivity());
        detailsAdapter.setItems(results);
        detailsList.setAdapter(detailsAdapter);
        detailsList.setDividerHeight(0);

        // Any stored result shows the results table and the re-attempt text. Otherwise the table
        // is hidden and the button invites a first attempt.
        if (results.size() > 0) {
            tableLayout.setVisibility(View.VISIBLE);
            attemptTestButton.setText("  RE - ATTEMPT QUIZ  ");
            attemptTestButton.setVisibility(View.VISIBLE);
        } else {
            tableLayout.setVisibility(View.GONE);
            attemptTestButton.setText("  ATTEMPT QUIZ  ");
            attemptTestButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // database must be assigned before initViews, which queries it straight away. The results
        // list set here is replaced inside initViews.
        database = new DatabaseHelper(getActivity());
        results = new ArrayList<>();
        initViews();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_table_of_content_drawer:
                NavigationDrawerReadFragment.toggleDrawer();
                break;

            case R.id.txt_attempt_test:

                // Uses the subject's level as the course id and the quiz id found in initViews.
                // The count stays "0" when no local row exists.
                Cursor result = database.getSubjectByCourseAndQuiz(ReadActivity.subjectItem.getLevel(), quizId);
                String local_attempt = "0";
                if (result != null && result.getCount() > 0) {
                    result.moveToFirst();
                    local_attempt = result.getString(result.getColumnIndex("attempt"));
                }
                if (result != null) result.close();

                // Four is the limit. A stored attempt of "4" shows the dialog, while "3" continues
                // to the quiz. Both dialog buttons only close the dialog.
                if (Integer.parseInt(local_attempt) >= 4) {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setMessage("Already Attempted 4 times, Please subscribe again.")
                            .setPositiveButton(getActivity().getResources().getString(R.string.txt_msg_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    // The dialog's message and button views exist only after show(), so the fonts
                    // are applied here.
                    TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                    textView.setTypeface(AppHelper.getRegularTypeface(getActivity()));
                    Button button1 = dialog.getButton(Dialog.BUTTON_POSITIVE);
                    button1.setTypeface(AppHelper.getRegularTypeface(getActivity()));
                    Button button2 = dialog.getButton(Dialog.BUTTON_NEGATIVE);
                    button2.setTypeface(AppHelper.getRegularTypeface(getActivity()));
                } else {
                    SubjectFragment.quizSynced = false;
                    questionPapers = database.getUnsentQuizzesByTermAndQuiz(ReadActivity.subjectItem.getLevel(), quizId);
                    // The quiz opens only when no unsent results remain for this term and quiz. It
                    // receives the lesson path and the shared subject, and the host activity is
                    // finished.
                    if (questionPapers.size() == 0) {
                        Intent i = new Intent(getActivity(), QuestionPaperActivity.class);
                        i.putExtra("FolderName", getArguments().getString("Lesson_Path"));
                        i.putExtra("MySubjectobj", ReadActivity.subjectItem);
                        startActivity(i);
                        getActivity().finish();
                    } else if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        syncQuizData();
                    } else {
                        AppHelper.showMessageDialog(getActivity(), "Please Sync For Updated Contents.");
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
