/*
 * Bound service that ties playback to its own lifetime: creating it starts playback through
 * AppUtils and destroying it stops playback. Clients bind to get the service object directly
 * through LocalBinder. Removing the app's task stops the service, which in turn reaches onDestroy.
 */
package com.soltelio.radiobruno.Services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.soltelio.radiobruno.CC.AppUtils;

public class AppOpenService extends Service {
    private IBinder binder = new LocalBinder();
    public AppOpenService() {

    }

    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void onCreate() {
        super.onCreate();
        // Playback starts as soon as the system creates the service, which happens on the first
        // bind or start.
        AppUtils.startPlaying(getApplication());
    }


    public void onDestroy() {
        AppUtils.stopPlaying(getApplication());
        super.onDestroy();
    }

    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * Stops the service when the user removes the task from recents, so playback ends together
     * with the app.
     */
    public void onTaskRemoved(Intent intent) {
        stopSelf();
        super.onTaskRemoved(intent);
    }


    /**
     * Returning true makes the system call onRebind, instead of onBind, when a client binds again
     * after all clients have unbound.
     */
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Works only for clients in the same process, since it returns the service object itself.
     */
    public class LocalBinder extends Binder {
        public AppOpenService getService() {
            return AppOpenService.this;
        }
    }
}
