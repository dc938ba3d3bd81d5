/*
 * Converts lists to and from JSON text with one shared Gson instance, for the name lists kept in
 * AppPreferences and for question options. Reading never throws: bad JSON becomes null for string
 * lists and an empty list for options.
 */
package com.zallalio.apps.elearning.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallalio.apps.elearning.questionpaper.OptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists stored as JSON text: string lists, and the option lists of questions.
 */
public class ListJsonUtils {

    private static final Gson gson = new Gson();

    /** A JSON array of the strings. */
    public static String toStringListJson(List<String> list) {
        // A list of "a" and "b" becomes the text ["a","b"].
        return gson.toJson(list, new TypeToken<List<String>>() {
        }.getType());
    }

    /** A new list from a JSON string array, or null when json is null or not such an array. */
    public static ArrayList<String> fromStringListJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            ArrayList<String> list = gson.fromJson(json, new TypeToken<ArrayList<String>>() {
            }.getType());
            return list;
        } catch (RuntimeException e) {
            // Gson reports syntax errors as RuntimeExceptions, so they end up here.
            return null;
        }
    }

    /** The options of a question from a JSON array of {"text":..,"label":..}; empty when unreadable. */
    public static ArrayList<OptionItem> fromQuestionItemJson(String json) {
        ArrayList<OptionItem> list = null;
        if (json != null) {
            try {
                // Gson maps each array element onto OptionItem's fields.
                list = gson.fromJson(json, new TypeToken<ArrayList<OptionItem>>() {
                }.getType());
            } catch (RuntimeException e) {
                list = null;
            }
        }
        if (list == null) {
            list = new ArrayList<OptionItem>();
        }
        return list;
    }
}
