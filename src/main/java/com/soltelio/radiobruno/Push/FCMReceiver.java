/*
 * Receives Firebase Cloud Messaging callbacks and turns data messages into a system notification
 * that opens Act_dummy. A message is shown only when its data map has a "body". The title comes
 * from "title" or falls back to the app name. Before Android O the notification is built without a
 * channel, with its own lights, sound, vibration and priority. From O onward it is posted on the
 * channel named by a string resource. When the token changes, the device is registered with
 * PushRegistration and, on success, subscribed to a fixed topic list.
 */
package com.soltelio.radiobruno.Push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.soltelio.radiobruno.Activities.Act_dummy;
import com.soltelio.radiobruno.CC.ScreenUtils;
import com.soltelio.radiobruno.R;

import app.cache.client.push.PushRegistration;
import app.cache.client.push.listener.RegistrationCallback;

import java.util.Map;

import org.json.JSONArray;

public class FCMReceiver extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage message) {
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Only the data payload is read; a message without "body" in its data produces no
        // notification.
        Map<String, String> data_obj = message.getData();
        String title = data_obj.get("title");
        String message_str = data_obj.get("body");



        if (message_str != null){
            // The extras tell the opened activity it was started from a notification and which id
            // was used; NEW_TASK is needed because a service, not an activity, starts it.
            Intent notificationIntent = new Intent(getApplicationContext(), Act_dummy.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.putExtra("onNotificationStart", true);
            notificationIntent.putExtra("notification_id", 651);



            if (title==null) {
                title = getApplicationContext().getString(R.string.app_name);
            }
            // The request code and the notify id are both the constant 651. Each new push
            // therefore replaces the previous notification rather than stacking.
            PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 651, notificationIntent, 0);
            // Below API 26 there are no channels, so sound, lights, vibration and priority are set
            // on the notification itself. The defaults flags then ask for the system default sound
            // and vibration as well.
            if (Build.VERSION.SDK_INT <Build.VERSION_CODES.O){
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
                builder.setSmallIcon(R.drawable.icon_notif);
                builder.setContentTitle(title);
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(message_str);
                builder.setStyle(bigTextStyle);
                builder.setLights(ContextCompat.getColor(getApplicationContext(),R.color.colorAccent),1500,2500);
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setAutoCancel(true);
                builder.setVibrate(new long[1000]);
                builder.setContentText(message_str);
                builder.setSound(alarmSound);
                builder.setContentIntent(intent);
                Notification notification = builder.build();
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                mNotificationManager.notify(651, notification);
            } else {
                // On API 26 and above the builder gets a channel id from resources; the sound and
                // vibration behaviour then comes from that channel's settings.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getApplicationContext().getString(R.string.notif_channel_id_push));
                builder.setSmallIcon(R.drawable.icon_notif);
                builder.setContentTitle(title);
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(message_str);
                builder.setStyle(bigTextStyle);
                builder.setAutoCancel(true);
                builder.setContentText(message_str);
                builder.setContentIntent(intent);
                mNotificationManager.notify(651, builder.build());



            }

        }

    }

    @Override
    public void onNewToken(final String token) {
        PushRegistration.register(getApplicationContext(), new RegistrationCallback() {
            @Override
            public void onSuccess() {
                JSONArray items = new JSONArray();
                items.put("project.35");
                PushRegistration.subscribe(getApplicationContext(), ScreenUtils.getDeviceId(getApplicationContext()), items);
            }

            @Override
            public void onError(String message) {

            }
        }, ScreenUtils.getDeviceId(getApplicationContext()), token);
    }
}
