/*
 * Mirrors the whole process's start and stop into App's foreground flag through AppUtils: true on
 * ON_START, false on ON_STOP. The Application passed in must be an App for those casts to succeed.
 */
package com.soltelio.radiobruno.CC;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class AppLifecycleListener implements LifecycleObserver {
    private Application application;

    public AppLifecycleListener(Application application) {
        this.application = application;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        AppUtils.setForeground(application, false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        AppUtils.setForeground(application, true);
    }
}
