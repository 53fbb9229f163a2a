/*
 * Holds process-wide player state on the Application object: the stream and favorite lists, the
 * main and current streams, the social links and the playing, paused and foreground flags.
 * AppUtils reads and writes it by casting the Application to App, so this must be the app's
 * Application class. onCreate enables crash collection, configures the cache from AppKeys and
 * registers an AppLifecycleListener on the process lifecycle, which keeps the foreground flag
 * current.
 */
package com.soltelio.radiobruno.CC;

import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.soltelio.radiobruno.Data.SingleStreaming;
import com.soltelio.radiobruno.Data.SocialLink;

import app.cache.CacheConfigurator;

import java.util.ArrayList;

public class App extends MultiDexApplication {

    /**
     * Lists and streams are null until set through AppUtils; getters hand out the stored
     * references, so every caller sees the same list object.
     */
    private ArrayList<SingleStreaming> streamings;
    private ArrayList<SingleStreaming> favorites;
    private SingleStreaming mainStreaming;
    private SingleStreaming currentStreaming;
    private SocialLink preferences;
    private boolean playing = false;
    private boolean paused = false;
    /**
     * Updated by AppLifecycleListener through AppUtils.setForeground: true after the process's
     * ON_START, false after its ON_STOP.
     */
    private boolean foreground = false;

    public SingleStreaming getCurrentStreaming() {
        return currentStreaming;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes from secondary dex files can
        // load on devices below API 21.
        MultiDex.install(this);
    }

    public SocialLink getPreferences() {
        return preferences;
    }

    public ArrayList<SingleStreaming> getStreamings() {
        return streamings;
    }

    public SingleStreaming getMainStreaming() {
        return mainStreaming;
    }

    public ArrayList<SingleStreaming> getFavorites() {
        return favorites;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public void setCurrentStreaming(SingleStreaming currentStreaming) {
        this.currentStreaming = currentStreaming;
    }

    public void setPreferences(SocialLink preferences) {
        this.preferences = preferences;
    }

    public void setStreamings(ArrayList<SingleStreaming> streamings) {
        this.streamings = streamings;
    }

    public void setMainStreaming(SingleStreaming mainStreaming) {
        this.mainStreaming = mainStreaming;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //enable crashlytics collection
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // Both AppKeys values are passed to CacheConfigurator during application start, before any activity
        // is created.
        CacheConfigurator.configure(AppKeys.primaryKey, false, true);
        CacheConfigurator.setCacheName(AppKeys.secondaryKey);

        //register app listener for foreground/background detection
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener(App.this));
    }

    public void setFavorites(ArrayList<SingleStreaming> favorites) {
        this.favorites = favorites;
    }
}
