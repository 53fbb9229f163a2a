package com.soltelio.radiobruno;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.soltelio.radiobruno.CC.App;

import java.util.Arrays;

/**
 * The app's Application for Robolectric tests (robolectric.properties: application=...). On a device
 * the system starts the manifest's content providers (Firebase's init provider, the lifecycle and
 * Picasso providers) before Application.onCreate; Robolectric does not, so this does it first, in the
 * same order (highest initOrder first), then runs App.onCreate.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            if (providers != null) {
                Arrays.sort(providers, (a, b) -> Integer.compare(b.initOrder, a.initOrder));
                for (ProviderInfo info : providers) {
                    ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                    provider.attachInfo(this, info);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
