/*
 * Keeps the id lists from the login reply in one private SharedPreferences file, one string per
 * list holding the whole list as a JSON array. Each public save method passes its own key to
 * saveList, which replaces any earlier value for that key, so the last save wins and nothing is
 * merged. getList parses the stored string back into a new ArrayList in saved order.
 */
package com.zallalio.apps.elearning.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The id lists the login reply brings (countries, subscriptions, sections, standards, subjects,
 * courses). Each list is stored whole as a JSON array of its entries.
 */
public class UserIdPrefs {

    /**
     * Every method reads and writes this one file, so the keys below share it and must stay
     * distinct.
     */
    private static final String PREFS_NAME = "elearning_user_ids";

    private static final String KEY_COUNTRIES = "country_ids";
    private static final String KEY_SUBSCRIPTIONS = "subscription_ids";
    private static final String KEY_SECTIONS = "section_ids";
    private static final String KEY_STANDARDS = "standard_ids";
    private static final String KEY_SUBJECTS = "subject_ids";
    private static final String KEY_COURSES = "course_ids";

    /**
     * The file is looked up on the application context, whichever Context the caller passes in.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void saveList(Context context, String key, ArrayList<String> list) {
        JSONArray array = new JSONArray();
        // A null list is stored as an empty array, not removed, so a later read gives an empty
        // list rather than null.
        if (list != null) {
            for (String entry : list) {
                array.put(entry);
            }
        }
        // apply() writes to disk in the background; reads in this process see the new value at
        // once.
        prefs(context).edit().putString(key, array.toString()).apply();
    }

    /** The stored list, or null when none was saved. */
    private static ArrayList<String> getList(Context context, String key) {
        String json = prefs(context).getString(key, null);
        // null only when the key was never saved; an empty saved list comes back as an empty
        // ArrayList, so callers can tell the two apart.
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Entries "country_id,country_name". */
    public static void saveCountryList(Context context, ArrayList<String> list) {
        saveList(context, KEY_COUNTRIES, list);
    }

    /**
     * Returns the whole entries exactly as saveCountryList stored them, in order, or null if it
     * was never called.
     */
    public static ArrayList<String> getUserCountryIds(Context context) {
        return getList(context, KEY_COUNTRIES);
    }

    public static void saveSubscriptionList(Context context, ArrayList<String> list) {
        saveList(context, KEY_SUBSCRIPTIONS, list);
    }

    public static void saveSectionList(Context context, ArrayList<String> list) {
        saveList(context, KEY_SECTIONS, list);
    }

    public static void saveStandardList(Context context, ArrayList<String> list) {
        saveList(context, KEY_STANDARDS, list);
    }

    public static void saveSubjectList(Context context, ArrayList<String> list) {
        saveList(context, KEY_SUBJECTS, list);
    }

    public static void saveCourseList(Context context, ArrayList<String> list) {
        saveList(context, KEY_COURSES, list);
    }
}
