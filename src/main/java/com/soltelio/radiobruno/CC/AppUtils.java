/*
 * Static helpers shared across screens. Most cast the given Application to App and read or write
 * its shared player state, so any other Application type makes them throw ClassCastException. Two
 * keep small values in ScreenUtils' shared preferences: the preferred stream id and a JSON array
 * of canceled evidence ids. The rest open links, animate progress bars, dismiss loading dialogs,
 * report screens to analytics and create the two notification channels.
 */
package com.soltelio.radiobruno.CC;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltelio.radiobruno.Activities.Activities_More.Act_webview;
import com.soltelio.radiobruno.Data.SingleStreaming;
import com.soltelio.radiobruno.Data.SocialLink;
import com.soltelio.radiobruno.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class AppUtils {

    /**
     * Fetches the analytics instance on each call and sets screen_name as the current screen; the
     * null argument leaves the screen class unset by this call.
     */
    public static void trackScreen(Activity mActivity, String screen_name) {
        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
        mFirebaseAnalytics.setCurrentScreen(mActivity, screen_name, null);
    }

    public static SingleStreaming getCurrentStreaming(Application application) {
        return ((App) application).getCurrentStreaming();
    }

    public static ArrayList<SingleStreaming> getStreamings(Application application) {
        return ((App) application).getStreamings();
    }

    public static SingleStreaming getMainStreaming(Application application) {
        return ((App) application).getMainStreaming();
    }

    public static SocialLink getPreferences(Application application) {
        return ((App) application).getPreferences();
    }

    /**
     * Rounds current/max to a whole percent: 45 of 120 gives 0.375, then 37.5, and Math.round
     * yields 38. Float division does not throw on max 0: 0 of 0 is NaN and rounds to 0, a positive
     * current gives infinity and rounds to Integer.MAX_VALUE.
     */
    public static int percentage(int current, int max) {
        float res = (float) current / (float) max;
        return Math.round(res * 100.0f);
    }

    public static void savePreferredStreaming(Context mContext, long streaming_id) {
        ScreenUtils.getPreferencesEditor(mContext).putLong("preferred_streaming", streaming_id).apply();
    }

    /**
     * Returns -1 when no preferred id has been saved.
     */
    public static long getPreferredStreaming(Context mContext) {
        return ScreenUtils.getSharedPreferences(mContext).getLong("preferred_streaming", -1);
    }

    public static void setAppPaused(Application mApplication, boolean value) {
        ((App) mApplication).setPaused(value);
    }

    public static void setAppFavorites(Application mApplication, ArrayList<SingleStreaming> details) {
        ((App) mApplication).setFavorites(details);
    }

    public static ArrayList<SingleStreaming> getFavorites(Application mApplication) {
        return ((App) mApplication).getFavorites();
    }

    public static boolean isForeground(Application application) {
        return ((App) application).isForeground();
    }

    public static boolean isPlaying(Application application) {
        return ((App) application).isPlaying();
    }

    /**
     * Compares the current stream's type with the literal "principale"; when no current stream is
     * set, the result is true.
     */
    public static boolean isPrincipalStreaming(Application application) {
        App my_app = (App) application;

        if (my_app.getCurrentStreaming() != null) {
            return my_app.getCurrentStreaming().getType().equals("principale");
        }
        return true;
    }

    /**
     * True only when the manufacturer name, lowercased in the default locale, contains the checked
     * name and the API level is below 23.
     */
    public static boolean isHuaweiPreMarshmallow() {
        return Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei")
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Height over width above 1.80 counts as tall: 2160x1080 gives 2.0 and is tall, 1920x1080
     * gives about 1.78 and is not. The metrics follow the current orientation, so landscape gives
     * a ratio below 1.
     */
    public static boolean isTallScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float ratio = metrics.heightPixels / (float) metrics.widthPixels;
        if (ratio > 1.80) {
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean isPaused(Application mApplication) {
        return ((App) mApplication).isPaused();
    }

    /**
     * stopPlaying and startPlaying only set App's playing flag; they do not start or stop any
     * audio themselves.
     */
    public static void stopPlaying(Application application) {
        ((App) application).setPlaying(false);
    }

    public static void setForeground(Application application, boolean value) {
        ((App) application).setForeground(value);
    }

    public static void startPlaying(Application application) {
        ((App) application).setPlaying(true);
    }

    public static void setCurrentStreaming(Application application, SingleStreaming streaming) {
        ((App) application).setCurrentStreaming(streaming);
    }

    /**
     * Reads the stored array, an empty one when nothing is saved, appends Id and writes it back.
     * Ids are not deduplicated, so marking twice stores two entries; if the stored text fails to
     * parse, the stack trace is printed and nothing is written.
     */
    public static void markEvidenceCanceled(Context mContext, long Id) {
        String current_evidence_string = ScreenUtils.getSharedPreferences(mContext).getString("evidence_canceled", "[]");

        try {
            JSONArray evidence_canceled = new JSONArray(current_evidence_string);
            evidence_canceled.put(Id);

            ScreenUtils.getPreferencesEditor(mContext).putString("evidence_canceled", evidence_canceled.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the stored array in order for Id. Nothing stored, text that fails to parse, or
     * reaching an entry that is not a number before a match all end in false.
     */
    public static boolean isEvidenceCanceled(Context mContext, long Id) {
        String current_evidence_string = ScreenUtils.getSharedPreferences(mContext).getString("evidence_canceled", "[]");
        try {
            JSONArray evidence_canceled = new JSONArray(current_evidence_string);
            for (int i = 0; i < evidence_canceled.length(); i++) {
                if (evidence_canceled.getLong(i) == Id) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void setStreamings(Application application, ArrayList<SingleStreaming> details) {
        ((App) application).setStreamings(details);
    }

    public static void setMainStreaming(Application application, SingleStreaming streaming) {
        ((App) application).setMainStreaming(streaming);
    }

    public static void setPreferences(Application application, SocialLink sLink) {
        ((App) application).setPreferences(sLink);
    }

    /**
     * On API 27 only, opens Act_webview with "title" and "url" extras. Every other version goes
     * through the CustomTabsIntent builder, and only that branch turns ActivityNotFoundException into a
     * toast.
     */
    public static void openLink(Activity mActivity, String URL, String title) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            //in-app webview fallback on Android 8.1
            Intent startWebviewIntent = new Intent(mActivity, Act_webview.class);
            startWebviewIntent.putExtra("title", title);
            startWebviewIntent.putExtra("url", URL);
            mActivity.startActivity(startWebviewIntent);
            mActivity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        } else {
            try {
                CustomTabsIntent.Builder mIntent = new CustomTabsIntent.Builder();
                mIntent.setToolbarColor(Color.WHITE);
                mIntent.addDefaultShareMenuItem();
                mIntent.setShowTitle(true);
                // Toolbar colour, share item and title apply only to the custom tab; the webview
                // path on API 27 gets the slide transition instead.
                mIntent.build().launchUrl(mActivity, Uri.parse(URL));
            } catch (ActivityNotFoundException anf) {
                ScreenUtils.showMessage(mActivity, mActivity.getString(R.string.no_app_handle_content));
            }
        }
    }

    /**
     * Animates the bar from actual to newProgress over 800 ms on an accelerate-decelerate curve.
     * The start is posted 150 ms later on a Handler bound to the calling thread's Looper, so a
     * thread without one, unlike the main thread, makes the constructor throw.
     */
    public static void animateProgress(final ProgressBar progressBar, float actual, float newProgress) {
        ProgressAnimation anim = new ProgressAnimation(progressBar, actual, newProgress);
        anim.setDuration(800);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        // Every callback is empty, so nothing happens when the animation starts, repeats or ends.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        //small delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.startAnimation(anim);
            }
        },150);
    }

    /**
     * Dismisses only while the activity is neither finishing nor destroyed, and only a non-null
     * dialog that is showing; any other case does nothing.
     */
    public static void dismissDialog(Activity mActivity, LoadingDialog mDialog) {
        if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    /**
     * Channels exist from API 26, so older versions return at once. This channel uses low
     * importance, so its notifications make no sound; lights and vibration are off, and it shows a
     * badge and full content on the lock screen.
     */
    public static void setupPlayerNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String id = context.getString(R.string.notif_player_channel_id_push);
        String name = context.getString(R.string.notif_player_channel_name_push);
        String description = context.getString(R.string.notif_player_channel_desc_push);
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(description);
        channel.enableLights(false);
        channel.setLightColor(ContextCompat.getColor(context, R.color.colorAccent));
        channel.setShowBadge(true);
        channel.enableVibration(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Built like the player channel but with its own string ids, high importance so notifications
     * can sound and pop up, and lights and vibration turned on.
     */
    public static void setupPushNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String id = context.getString(R.string.notif_channel_id_push);
        String name = context.getString(R.string.notif_channel_name_push);
        String description = context.getString(R.string.notif_channel_desc_push);
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(description);
        channel.enableLights(true);
        channel.setLightColor(ContextCompat.getColor(context, R.color.colorAccent));
        channel.setShowBadge(true);
        channel.enableVibration(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);
    }
}
