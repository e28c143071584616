// Stand-in for the Google Maps SDK's BitmapDescriptor (com.google.android.gms.maps.model): a marker
// icon, kept as a drawable id or a bitmap. Made by BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
