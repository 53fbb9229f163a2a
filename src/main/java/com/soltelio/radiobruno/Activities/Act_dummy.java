/*
 * Routes a launch that arrives with notification extras. While playback is running it only cancels
 * the notification whose id came in "notification_id". Otherwise it forwards the same extras to
 * Act_splash. In both cases it finishes at once without setting a layout.
 */
package com.soltelio.radiobruno.Activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.soltelio.radiobruno.CC.AppUtils;

public class Act_dummy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.isPlaying (getApplication ())) {
            int notif_id = getIntent ().getIntExtra ("notification_id", -1);
            ((NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE)).cancel (notif_id);
        }
        else {
            Intent intent = new Intent (this, Act_splash.class);
            intent.setFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras (getIntent ());
            startActivity (intent);
        }
        finish ();
    }
}
