/*
 * Turns Firebase Cloud Messaging pushes into a system notification that opens HomeActivity when
 * tapped. onMessageReceived logs the sender and any data payload to standard output. Only when the
 * message has a notification part does it pass that part's title and body to showNotification,
 * which builds the notification on the "eLearning" channel and posts it.
 */
package com.zallalio.apps.elearning.pushnotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zallalio.apps.elearning.HomeActivity;
import com.zallalio.apps.elearning.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{


    private void showNotification(String title, String message)
    {
        Intent notificationIntent = new Intent(getApplicationContext(), HomeActivity.class);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse the same
        // PendingIntent for HomeActivity instead of adding a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "eLearning");

        notificationBuilder.setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("eLearning")
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title))
                .setContentText(message)
                .setWhen(3000L)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.mipmap.ic_launcher))
                .setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification is not shown unless its channel exists, so the channel is
        // created first; creating it again with the same id leaves the existing channel in place.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new android.app.NotificationChannel("eLearning", "eLearning", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed id 10 means each new push replaces the previous notification rather than
        // stacking beside it.
        manager.notify(10, notificationBuilder.build());
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {

        System.out.println("Push_Notification From: " + remoteMessage.getFrom());


        if (remoteMessage.getData().size() > 0)
        {
            System.out.println("Push_Notification Message data payload: " + remoteMessage.getData());
        }

        // Data-only messages have no notification part, so they are logged above but produce no
        // notification.
        if (remoteMessage.getNotification() != null)
        {
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    /**
     * The new registration token is passed only to the superclass; nothing here stores or sends
     * it.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }
}
