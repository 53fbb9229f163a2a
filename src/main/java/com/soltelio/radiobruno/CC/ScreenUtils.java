/*
 * Stateless static helpers that each read from the Context passed in: the default preferences,
 * display metrics and configuration, system services and resources. Nothing is cached, so every
 * call reflects the current configuration, such as after a rotation.
 */
package com.soltelio.radiobruno.CC;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/**
 * Screen, preference and small UI helpers shared by the activities and fragments.
 */
public class ScreenUtils {

    public static SharedPreferences getSharedPreferences(Context context) {
        // Every helper here reads and writes this single default preference file.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences.Editor getPreferencesEditor(Context context) {
        // The editor stores nothing until the caller applies or commits it.
        return getSharedPreferences(context).edit();
    }

    /**
     * Off unless "background_disabled" has been stored as true.
     */
    public static boolean isBackgroundDisabled(Context context) {
        return getSharedPreferences(context).getBoolean("background_disabled", false);
    }

    public static AlertDialog.Builder createDialogBuilder(Context context, String message) {
        // Only the message is set; callers add buttons and call show themselves.
        return new AlertDialog.Builder(context).setMessage(message);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looked up by name in the "android" package at runtime. getIdentifier returns 0 when no
        // such dimension exists, which gives a height of 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The news image is a square as wide as the screen.
     */
    public static int getImageSize(Context context) {
        // In pixels, and used for both sides of the square.
        return getScreenWidth(context);
    }

    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change with orientation, so a device at 600 dp or more
        // counts as a tablet both upright and sideways.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Compact means a window narrower than 600 dp, as on phones held upright.
     */
    public static boolean isCompactScreen(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // screenWidthDp follows the current orientation, so a phone turned sideways can stop being
        // compact while isTablet stays false.
        return configuration.screenWidthDp < 600;
    }

    public static void showLoadingMore(Context context, boolean show, View loadingView) {
        // GONE rather than INVISIBLE, so the hidden view takes no layout space.
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Capitalizes each word of an already formatted date, e.g. "12 gen 2021, 10:00" gives
     * "12 Gen 2021, 10:00".
     */
    public static String formatDate(String date) {
        StringBuilder result = new StringBuilder(date);
        for (int i = 0; i < result.length(); i++) {
            // Upper-cases the first character and every character after a space. Other characters
            // are left as they are, so "12 gen" becomes "12 Gen", and an empty string comes back
            // empty.
            if (i == 0 || result.charAt(i - 1) == ' ') {
                result.setCharAt(i, Character.toUpperCase(result.charAt(i)));
            }
        }
        return result.toString();
    }

    public static String getDeviceId(Context context) {
        // The ANDROID_ID string from the secure settings.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * True when the app is not in the foreground, i.e. only the service is running.
     */
    public static boolean isAppClosed(Context context) {
        // The cast requires the application context to be an Application instance.
        return !AppUtils.isForeground((Application) context.getApplicationContext());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void setBackgroundResource(View view, int resId) {
        view.setBackgroundResource(resId);
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies its window token; flags 0 adds no condition to hiding.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
