/*
 * Reads and writes single values in the private preferences file "elearning_prefs", with one key
 * constant per value. Every call reaches the file through the application context. Setters use
 * apply, which updates the in-memory values at once and writes to disk in the background, so a get
 * right after a set sees the new value. Getters fall back to a default when a key is absent: ""
 * for user id and name, null for the device id and the name lists, false or 0 otherwise.
 */
package com.zallalio.apps.elearning.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and login state, one SharedPreferences file, one key per value.
 */
public class AppPreferences {

    /**
     * Renaming this or any key below leaves values stored under the old name unread.
     */
    private static final String PREFS_NAME = "elearning_prefs";

    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USERNAME = "login_user_name";
    private static final String KEY_LOGIN_STATUS = "login_status";
    private static final String KEY_PUSH_NOTIFIED = "push_notified";
    private static final String KEY_PUSH_DEVICE_ID = "push_device_id";
    private static final String KEY_LANDING_PAGE = "landing_page_bulk_download";
    private static final String KEY_READER_FONT_SIZE = "reader_font_size";
    private static final String KEY_ATTEMPT_ID = "attempt_id";
    private static final String KEY_COUNTRY_LIST = "country_list";
    private static final String KEY_SECTION_LIST = "section_list";
    private static final String KEY_CLASS_LIST = "class_list";
    private static final String KEY_SUBJECT_LIST = "subject_list";

    /** The reader's font size is defaultFontSize plus the stored offset. */
    public static int defaultFontSize = 16;

    private static SharedPreferences prefs(Context context) {
        // The application context means the same file is reached whatever context is passed.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getUserId(Context context) {
        return prefs(context).getString(KEY_USER_ID, "");
    }

    public static void setUserId(Context context, String userId) {
        prefs(context).edit().putString(KEY_USER_ID, userId).apply();
    }

    public static void setLoginUserName(Context context, String userName) {
        prefs(context).edit().putString(KEY_USERNAME, userName).apply();
    }

    public static String getUsername(Context context) {
        return prefs(context).getString(KEY_USERNAME, "");
    }

    public static void setLoginStatus(Context context, boolean loggedIn) {
        prefs(context).edit().putBoolean(KEY_LOGIN_STATUS, loggedIn).apply();
    }

    public static void setPushNotified(Context context, boolean notified) {
        prefs(context).edit().putBoolean(KEY_PUSH_NOTIFIED, notified).apply();
    }

    /** null clears the stored id. */
    public static void setPushDeviceId(Context context, String deviceId) {
        if (deviceId == null) {
            // Removing the key makes getPushDeviceId return null again, not "".
            prefs(context).edit().remove(KEY_PUSH_DEVICE_ID).apply();
        } else {
            prefs(context).edit().putString(KEY_PUSH_DEVICE_ID, deviceId).apply();
        }
    }

    public static String getPushDeviceId(Context context) {
        // The null default tells "never stored" apart from any stored id.
        return prefs(context).getString(KEY_PUSH_DEVICE_ID, null);
    }

    /** true: the landing page is Bulk Download. */
    public static boolean getLandingPage(Context context) {
        // false when never set.
        return prefs(context).getBoolean(KEY_LANDING_PAGE, false);
    }

    public static void setLandingPage(Context context, boolean bulkDownload) {
        prefs(context).edit().putBoolean(KEY_LANDING_PAGE, bulkDownload).apply();
    }

    public static int getReaderFontSize(Context context) {
        // This is an offset, not a size: with defaultFontSize 16 and a stored 2 the reader uses
        // 18, and the default 0 means 16.
        return prefs(context).getInt(KEY_READER_FONT_SIZE, 0);
    }

    public static void setReaderFontSize(Context context, int size) {
        prefs(context).edit().putInt(KEY_READER_FONT_SIZE, size).apply();
    }

    public static int getAttemptId(Context context) {
        // 0 when no attempt id has been stored.
        return prefs(context).getInt(KEY_ATTEMPT_ID, 0);
    }

    /**
     * The value comes before the context here, as in the list setters below.
     */
    public static void setAttemptId(int attemptId, Context context) {
        prefs(context).edit().putInt(KEY_ATTEMPT_ID, attemptId).apply();
    }

    // Name lists, each a JSON string list (see ListJsonUtils).

    public static String getCountryList(Context context) {
        // null when never stored; ListJsonUtils.fromStringListJson returns null for a null input.
        return prefs(context).getString(KEY_COUNTRY_LIST, null);
    }

    public static void setCountryList(String json, Context context) {
        prefs(context).edit().putString(KEY_COUNTRY_LIST, json).apply();
    }

    public static String getSectionList(Context context) {
        return prefs(context).getString(KEY_SECTION_LIST, null);
    }

    public static void setSectionList(String json, Context context) {
        prefs(context).edit().putString(KEY_SECTION_LIST, json).apply();
    }

    public static String getClassList(Context context) {
        return prefs(context).getString(KEY_CLASS_LIST, null);
    }

    public static void setClassList(String json, Context context) {
        prefs(context).edit().putString(KEY_CLASS_LIST, json).apply();
    }

    public static String getSubjectList(Context context) {
        return prefs(context).getString(KEY_SUBJECT_LIST, null);
    }

    public static void setSubjectList(String json, Context context) {
        prefs(context).edit().putString(KEY_SUBJECT_LIST, json).apply();
    }
}
