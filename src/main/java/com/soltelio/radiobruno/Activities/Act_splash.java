/*
 * Entry screen that clears all notifications and resets cached state. After a 1.5 second delay it
 * moves on either to a one-time city notice or to Act_home. The delay is a Handler message with
 * what 0, posted from onResume only when Google Play services are available and removed in
 * onPause, so leaving and returning restarts the wait. Confirming the notice opens
 * Act_choose_streaming_main with "blockBack" set; otherwise the launch extras are forwarded to
 * Act_home.
 */
package com.soltelio.radiobruno.Activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.CC.ContentStore;
import com.soltelio.radiobruno.CC.ScreenUtils;
import com.soltelio.radiobruno.R;

public class Act_splash extends AppCompatActivity {

    /**
     * Created in onCreate before onResume can post to it; handles the what 0 message that moves
     * past the splash.
     */
    private Handler handler;

    /**
     * Bound to the notice's only button; the dialog is not cancelable, so this is the only way
     * past it.
     */
    private void onCityAlertConfirmed (DialogInterface dialogInterface, int which) {

        Intent intent = new Intent (getApplicationContext (), Act_choose_streaming_main.class);
        intent.putExtra ("blockBack", true);
        startActivity (intent);

        finish ();
    }

    public void showCityAlert () {

        ScreenUtils.createDialogBuilder (this, getString (R.string.cities_txt_alert))
                .setCancelable (false)
                .setPositiveButton (R.string.understood, (dialog, which) -> onCityAlertConfirmed (dialog, which))
                .create ()
                .show ();
    }

    /**
     * Posts after 1500 ms; onPause removes the pending message, so it never fires while the screen
     * is paused.
     */
    public void scheduleNextScreen () {

        Message message = new Message ();
        message.what = 0;
        handler.sendMessageDelayed (message, 1500);
    }

    @Override
    public void onBackPressed() {

        // Back is ignored while the splash screen is shown

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_splash);

        if (getIntent ().getExtras () != null) {
            // -1 is the fallback when no notif_code was sent; cancelAll below clears every
            // notification either way.
            int notif_code = getIntent ().getIntExtra ("notif_code", -1);
            ((NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE)).cancel (notif_code);
        }

        ((NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE)).cancelAll ();

        handler = new Handler () {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 0) {

                    // firsttime_cities defaults to true, so the notice shows whenever the
                    // preference is missing or true.
                    if (ScreenUtils.getSharedPreferences (getApplicationContext ()).getBoolean ("firsttime_cities", true)) {

                        showCityAlert ();
                    }
                    else {
                        Intent intent = new Intent (getApplicationContext (), Act_home.class);
                        // Forwarding passes on whatever Act_dummy or a notification attached to
                        // this launch.
                        if (getIntent ().getExtras () != null) {
                            intent.putExtras (getIntent ().getExtras ());
                        }
                        startActivity (intent);

                        finish ();
                    }
                }

                super.handleMessage(msg);
            }
        };

        // Unless playback is paused, the stored preferences and the current streaming are reset to
        // null.
        if (!AppUtils.isPaused (getApplication ())) {

            AppUtils.setPreferences (getApplication (), null);
            AppUtils.setCurrentStreaming (getApplication (), null);
        }

        // Empties the shared ContentStore instance so later screens start without cached content.
        ContentStore.getInstance ().clear ();

        AppUtils.setupPushNotificationChannel (getApplicationContext ());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // onResume schedules the next screen again.
        handler.removeMessages (0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable (this);
        // When Play services are unavailable, the next screen is never scheduled. A resolvable
        // error shows Google's dialog with request code 12312, and an unresolvable one shows
        // nothing.
        if (result != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError (result)) {

                Dialog errorDialog = availability.getErrorDialog (this, result, 12312);
                errorDialog.show ();
            }
        }
        else{

            scheduleNextScreen ();
        }

        super.onResume();
    }
}
