/*
 * Test Application that prepares what the app's own start-up expects from a device, then hands
 * over to App.onCreate.
 */
package com.soltelio.radiobruno;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.soltelio.radiobruno.CC.App;

import java.util.Arrays;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app's Application for Robolectric tests (robolectric.properties: application=...). On a device
 * the system starts the manifest's content providers (Firebase's init provider, the lifecycle and
 * Picasso providers) before Application.onCreate; Robolectric does not, so this does it first, in the
 * same order (highest initOrder first), then runs App.onCreate. Robolectric makes a new App per test
 * in one JVM, so the process lifecycle, a static of the library, starts again with no activity.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            if (providers != null) {
                // Sorted by descending initOrder, so a provider with initOrder 100 is attached
                // before one with 0, and equal orders keep the package manager's order because
                // Arrays.sort on objects is stable.
                Arrays.sort(providers, (a, b) -> Integer.compare(b.initOrder, a.initOrder));
                for (ProviderInfo info : providers) {
                    // Each provider is created through its no-argument constructor, and attachInfo
                    // also runs its onCreate. A reflective failure or an unknown package ends
                    // start-up with IllegalStateException.
                    ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                    provider.attachInfo(this, info);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        LifecycleOwner process = ProcessLifecycleOwner.get();
        // The counters and sent flags are set to those of a process with no started or resumed
        // activity, and ON_STOP moves the registry to CREATED, so the first activity a test starts
        // drives it up again.
        ReflectionHelpers.setField(process, "mStartedCounter", 0);
        ReflectionHelpers.setField(process, "mResumedCounter", 0);
        ReflectionHelpers.setField(process, "mPauseSent", true);
        ReflectionHelpers.setField(process, "mStopSent", true);
        ((LifecycleRegistry) process.getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onCreate();
    }
}
