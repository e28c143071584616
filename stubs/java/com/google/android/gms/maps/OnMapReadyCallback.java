// Stand-in for the Google Maps SDK's OnMapReadyCallback (com.google.android.gms.maps). The real map
// needs Google Play services on a phone; this stand-in keeps only what the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
