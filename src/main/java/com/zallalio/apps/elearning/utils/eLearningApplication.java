/*
 * Runs once per app process before any screen. It hands this application to AppHelper, starts
 * Firebase from string resources unless an app already exists, and then creates an
 * AnalyticsHolder. It also holds state that screens reach through it: the open course's activities
 * path in a static field, and the current section and question-paper lists as instance fields.
 * Whoever holds the application object sets and reads these lists directly.
 */
package com.zallalio.apps.elearning.utils;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.analytics.AnalyticsHolder;
import com.zallalio.apps.elearning.backup.FileEntry;
import com.zallalio.apps.elearning.questionpaper.QuestionData;

import java.util.ArrayList;

/**
 * The application: sets up the server address and Firebase, and holds what the reading, quiz and
 * result screens share: the open course's activities path and its files.xml entries.
 */
public class eLearningApplication extends Application {

    /** The activities path of the open course (".../.eLearning/<courseId>/activities"). */
    private static String sharedString;

    /**
     * Starts empty rather than null, so getSectionList can be iterated before any setter call.
     */
    private ArrayList<FileEntry> sectionList = new ArrayList<FileEntry>();
    private ArrayList<QuestionData> questionPaperList;

    @Override
    public void onCreate() {
        super.onCreate();
        AppHelper.init(this);
        // Skips setup when any FirebaseApp already exists, because initializing the default app a
        // second time throws.
        if (FirebaseApp.getApps(this).isEmpty()) {
            // All four values come from string resources, so the Firebase project is chosen by the
            // build's resources, not by code.
            FirebaseOptions options = new FirebaseOptions.Builder()
                    .setApplicationId(getString(R.string.google_app_id))
                    .setApiKey(getString(R.string.google_api_key))
                    .setProjectId(getString(R.string.project_id))
                    .setGcmSenderId(getString(R.string.gcm_defaultSenderId))
                    .build();
            FirebaseApp.initializeApp(this, options);
        }
        new AnalyticsHolder(this);
    }

    public static String getSharedString() {
        return sharedString;
    }

    /**
     * Static, so every screen sees the same value; it lives only as long as the process.
     */
    public static void setSharedString(String value) {
        sharedString = value;
    }

    public ArrayList<FileEntry> getSectionList() {
        return sectionList;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show through
     * getSectionList.
     */
    public void setSectionList(ArrayList<FileEntry> sectionList) {
        this.sectionList = sectionList;
    }

    public void setQuestionPaperList(ArrayList<QuestionData> questionPaperList) {
        this.questionPaperList = questionPaperList;
    }
}
