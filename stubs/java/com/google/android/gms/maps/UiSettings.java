// Stand-in for the Google Maps SDK's UiSettings (com.google.android.gms.maps): the map's controls.
// The stand-in map draws no controls, so the setting is only kept.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
