/*
 * Dashboard shortcuts onto AppHelper: label fonts use the cached bold typeface, value fonts the
 * regular one, and logging uses AppHelper.TAG.
 */
package com.zallalio.apps.elearning.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.Toast;

/**
 * Helpers of the dashboard: label and value fonts, log and toast.
 */
public class AppUtils {

    public static Typeface getLabelTypeface(Context context) {
        return AppHelper.getBoldTypeface(context);
    }

    public static Typeface getValueTypeface(Context context) {
        return AppHelper.getRegularTypeface(context);
    }

    public static void log(String message) {
        Log.d(AppHelper.TAG, String.valueOf(message));
    }

    public static void showToast(Context context, String message) {
        // A short toast, unlike AppHelper.showMessage, which uses the long duration.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
