/*
 * Reads this package's signing certificates through PackageManager, digests each one with
 * MessageDigest "SHA" and logs the Base64 result under the KeyHash tag, one line per certificate.
 * Any failure is caught and logged instead of thrown.
 */
package com.zallalio.apps.elearning.login;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

/**
 * Logs the key hash (SHA, Base64) of each signing certificate of the app, as Facebook login
 * needs it. Logs nothing when the package has no signatures.
 */
public class KeyHashHelper {

    private Context context;

    public KeyHashHelper(Context context) {
        this.context = context;
    }

    public void logKeyHashes() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return;
            }
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // NO_WRAP keeps each hash on a single log line with no trailing newline.
                Log.d("KeyHash", Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            // Covers a package that is not found or a digest algorithm that is not available.
            Log.d("KeyHash", "No key hash: " + e);
        }
    }
}
