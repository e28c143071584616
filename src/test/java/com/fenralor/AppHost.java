package com.fenralor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * What the device does at process start and Robolectric leaves out: the manifest's content
 * providers are created before any screen runs. The stand-in server (stubs/server) answers for the
 * outside servers, pointed at by the fenralor.server setting.
 */
public final class AppHost {
    private static String server;
    private static Path external;

    private AppHost() {
    }

    public static synchronized String start() throws Exception {
        if (server == null) {
            server = stubs.server.StandInServer.start(0);
            external = Files.createTempDirectory("fenralor-external");
        }
        // A device's external storage stays in one place, and FileProvider keeps the root it first
        // sees for the whole run: every test gets the same, emptied, directory.
        for (File old : external.toFile().listFiles()) {
            deleteAll(old);
        }
        ShadowEnvironment.setExternalStorageDirectory(external);
        System.setProperty("fenralor.server", server);
        Context context = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            context.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        return server;
    }

    static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
