package com.fenralor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.RuntimeEnvironment;

/**
 * What the device does at process start and Robolectric leaves out: the manifest's content
 * providers are created before any screen runs. The stand-in server (stubs/server) answers for the
 * outside servers, pointed at by the fenralor.server setting.
 */
public final class AppHost {
    private static String server;

    private AppHost() {
    }

    public static synchronized String start() throws Exception {
        if (server == null) {
            server = stubs.server.StandInServer.start(0);
        }
        System.setProperty("fenralor.server", server);
        Context context = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            context.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        return server;
    }
}
