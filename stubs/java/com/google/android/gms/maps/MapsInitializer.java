// Stand-in for the Google Maps SDK's MapsInitializer (com.google.android.gms.maps). There is
// nothing to initialise here, so it reports success (ConnectionResult.SUCCESS, 0).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return 0;
    }
}
