/*
 * Each construction stores the FirebaseAnalytics instance for the given context in a static field
 * that every caller shares.
 */
package com.zallalio.apps.elearning.analytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHolder {
    public static FirebaseAnalytics analytics;
    public AnalyticsHolder(Context context){
        analytics = FirebaseAnalytics.getInstance(context);
    }
}
