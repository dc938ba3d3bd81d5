/*
 * Turns an SMS Retriever result into an in-app broadcast. Only a successful retrieval is
 * forwarded, as a local broadcast with action "otp" that carries the SMS text under "message", for
 * whichever screen registered for it. Timeouts and other statuses are dropped without notice.
 */
package com.zallalio.apps.elearning.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives the SMS the SMS Retriever found and passes its text on as the local broadcast "otp"
 * with the extra "message".
 */
public class SmsReceiver extends BroadcastReceiver {

    public SmsReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action reaching this receiver is ignored.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            // The text is null if the extra is absent, and it is forwarded as it is.
            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
            Intent otpIntent = new Intent("otp");
            otpIntent.putExtra("message", message);
            LocalBroadcastManager.getInstance(context).sendBroadcast(otpIntent);
        }
    }
}
