/*
 * Static helpers that screens call directly, with their state in static fields. Every server URL
 * is built from getServerBaseUrl, which needs init to have run or the system property to be set;
 * each endpoint ends in "?" or "=" so the caller can append parameters. One loading dialog at a
 * time is held in loadingDialog between showLoadingDialog and dismissLoadingDialog. Message
 * dialogs announce their dismissal by local broadcast, and each typeface asset is loaded once and
 * then cached.
 */
package com.zallalio.apps.elearning.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zallalio.apps.elearning.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Static helpers shared by the screens: server addresses, the loading dialog, message dialogs,
 * fonts and small file and log helpers.
 */
public class AppHelper {

    /**
     * Log tag shared with AppUtils and HttpJsonParser.
     */
    public static final String TAG = "eLearning";

    /** Sent through LocalBroadcastManager when a message dialog is dismissed. */
    public static final String ACTION_DIALOG_DISMISSED = "dialog-dismissed";

    private static final String FONT_REGULAR = "fonts/DejaVuSans.ttf";
    private static final String FONT_BOLD = "fonts/DejaVuSans-Bold.ttf";
    private static final String FONT_SEMIBOLD = "fonts/DejaVuSansCondensed-Bold.ttf";
    private static final String FONT_REENIE = "fonts/DejaVuSerif-Italic.ttf";

    /**
     * Null until init runs.
     */
    private static String serverBaseUrl;
    /**
     * The only dialog that dismissLoadingDialog can close; it holds the dialog, and through it its
     * Activity, until closed.
     */
    private static ProgressDialog loadingDialog;
    /**
     * Cache keyed by asset path, guarded by synchronizing on the map itself.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    /** Keeps the server address from R.string.server_base_url; called by eLearningApplication. */
    public static void init(Context context) {
        serverBaseUrl = context.getString(R.string.server_base_url);
    }

    /** System property "elearning.server" if set, else R.string.server_base_url. Ends with "/". */
    public static String getServerBaseUrl() {
        // A non-empty property wins over the resource value; an empty property is ignored.
        String base = System.getProperty("elearning.server");
        if (base == null || base.length() == 0) {
            base = serverBaseUrl;
        }
        if (base != null && !base.endsWith("/")) {
            base = base + "/";
        }
        return base;
    }

    public static String getServicesUrl() {
        return getServerBaseUrl() + "services.php?";
    }

    public static String getChangePasswordBaseUrl() {
        return getServerBaseUrl() + "services.php?";
    }

    public static String getContactUsBaseUrl() {
        return getServerBaseUrl() + "services.php?";
    }

    public static String getSmsLoginUrl() {
        return getServerBaseUrl() + "smslogin.php?";
    }

    public static String getLoginFbUrl() {
        return getServerBaseUrl() + "fblogin.php?";
    }

    public static String getNotificationUrl() {
        return getServerBaseUrl() + "notification.php?";
    }

    public static String getPaymentUrl() {
        return getServerBaseUrl() + "payment.php?";
    }

    public static String getMpesaUrl() {
        return getServerBaseUrl() + "mpesa.php?";
    }

    public static String getPesapalUrl() {
        return getServerBaseUrl() + "pesapal.php?";
    }

    public static String getPaypalUrl() {
        return getServerBaseUrl() + "paypal.php?";
    }

    public static String getIpayUrl() {
        return getServerBaseUrl() + "ipay.php?";
    }

    /** The caller appends the URL-encoded results JSON. */
    public static String getQuizResultUrl() {
        return getServerBaseUrl() + "quizresult.php?results=";
    }

    public static String getSubscribedCoursesUrl() {
        return getServerBaseUrl() + "subscribedcourses.php?";
    }

    // ---- loading dialog: one at a time, held here and closed by dismissLoadingDialog ----

    public static void showLoadingDialog(Context context, String message) {
        // Any earlier dialog is closed first, even when no new one is shown because the context is
        // not an Activity.
        dismissLoadingDialog();
        if (!(context instanceof Activity)) {
            return;
        }
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(message);
        loadingDialog.setIndeterminate(true);
        // Back and outside touches cannot close it, so only dismissLoadingDialog does.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void showSendingOtpDialog(Context context, String message) {
        // This and the other aliases share loadingDialog, so either dismiss method closes whatever
        // they opened.
        showLoadingDialog(context, message);
    }

    public static void showValidatingOtpDialog(Context context, String message) {
        showLoadingDialog(context, message);
    }

    public static void showProgressDialog(Context context, String message) {
        showLoadingDialog(context, message);
    }

    /** Closes the loading dialog if one is showing; does nothing otherwise. */
    public static void dismissLoadingDialog() {
        ProgressDialog dialog = loadingDialog;
        // Cleared before dismissing, so a second call is a no-op and a failed dismiss leaves no
        // stale reference.
        loadingDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window was already gone with its activity
            }
        }
    }

    public static void dismissProgressDialog() {
        dismissLoadingDialog();
    }

    // ---- messages ----

    /**
     * An OK dialog. When it is dismissed the local broadcast "dialog-dismissed" is sent. Without an
     * Activity to show it in, the message is shown as a toast and the broadcast is sent at once.
     */
    public static void showMessageDialog(Context context, String message) {
        // The application context outlives the Activity, so the broadcast can still be sent after
        // the dialog's Activity is gone.
        final Context appContext = context.getApplicationContext();
        if (!(context instanceof Activity)) {
            Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
            sendDialogDismissed(appContext);
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // The dismiss listener fires however the dialog closes (OK button, back key or outside
        // touch), so every way out sends the broadcast once.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sendDialogDismissed(appContext);
            }
        });
        dialog.show();
    }

    private static void sendDialogDismissed(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_DIALOG_DISMISSED));
    }

    /** An OK dialog (a toast without an Activity). */
    public static void showAlert(Context context, String message) {
        // Unlike showMessageDialog, neither path sends a broadcast.
        if (!(context instanceof Activity)) {
            showMessage(context, message);
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showMessage(Context context, String message) {
        // The application context lets any context be passed, with or without an Activity.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    // ---- fonts (assets/fonts) ----

    private static Typeface loadTypeface(Context context, String asset) {
        // Holding the lock across the load means two threads asking for the same font create it
        // only once.
        synchronized (typefaces) {
            Typeface typeface = typefaces.get(asset);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), asset);
                } catch (RuntimeException e) {
                    // A missing or unreadable font asset falls back to the default typeface, and
                    // the fallback is cached, so the load is not retried.
                    typeface = Typeface.DEFAULT;
                }
                typefaces.put(asset, typeface);
            }
            return typeface;
        }
    }

    public static Typeface getRegularTypeface(Context context) {
        return loadTypeface(context, FONT_REGULAR);
    }

    public static Typeface getTypeface(Context context) {
        return loadTypeface(context, FONT_REGULAR);
    }

    public static Typeface getBoldTypeface(Context context) {
        return loadTypeface(context, FONT_BOLD);
    }

    public static Typeface getSemiboldTypeface(Context context) {
        return loadTypeface(context, FONT_SEMIBOLD);
    }

    public static Typeface getReenieTypeface(Context context) {
        return loadTypeface(context, FONT_REENIE);
    }

    // ---- misc ----

    public static void logDebug(String message) {
        // String.valueOf logs a null message as the text "null".
        Log.d(TAG, String.valueOf(message));
    }

    /** The text of dir/fileName as UTF-8, or "" when it cannot be read. */
    public static String readFileText(String dir, String fileName) {
        InputStream in = null;
        try {
            in = new FileInputStream(new File(dir, fileName));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.d(TAG, "readFileText: " + e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Disables the view for a moment so a double tap does not act twice. */
    public static void disableButtonBriefly(final View view) {
        view.setEnabled(false);
        // A Runnable posted to the view re-enables it after 500 ms.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 500);
    }
}
