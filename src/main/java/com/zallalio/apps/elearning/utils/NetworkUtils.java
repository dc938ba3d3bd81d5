/*
 * Reports whether the device has an active, connected network, using ConnectivityManager.
 * checkNetwork also shows a toast when there is none, and isOnline is the same check.
 */
package com.zallalio.apps.elearning.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.zallalio.apps.elearning.R;

/**
 * Connectivity checks.
 */
public class NetworkUtils {

    /** true when a network connection is up. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service counts as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null info. A connected network does not prove the server is
        // reachable.
        return info != null && info.isConnected();
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    /** Like isNetworkAvailable, and tells the user when there is no connection. */
    public static boolean checkNetwork(Context context) {
        if (isNetworkAvailable(context)) {
            return true;
        }
        // The toast uses the application context, so any context may be passed.
        Toast.makeText(context.getApplicationContext(), R.string.not_connected_to_internet, Toast.LENGTH_LONG).show();
        return false;
    }
}
