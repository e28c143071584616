// Stand-in for the Google Maps SDK's Projection (com.google.android.gms.maps): maps between the
// camera and the screen with web-mercator maths. The world is 256 dp wide at zoom 0 and doubles with
// each zoom level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public VisibleRegion getVisibleRegion() {
        double world = worldSize(camera.zoom, density);
        double cx = x(camera.target.longitude);
        double cy = y(camera.target.latitude);
        double halfW = width / 2.0 / world;
        double halfH = height / 2.0 / world;
        // Kept inside one world: no bounds that cross the antimeridian.
        LatLng southwest = new LatLng(lat(Math.min(cy + halfH, 1)), Math.max(-180, lng(cx - halfW)));
        LatLng northeast = new LatLng(lat(Math.max(cy - halfH, 0)), Math.min(179.999999, lng(cx + halfW)));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    /** Screen pixel of a point, for drawing. */
    float[] toScreen(LatLng point) {
        double world = worldSize(camera.zoom, density);
        return new float[] {
                (float) ((x(point.longitude) - x(camera.target.longitude)) * world + width / 2.0),
                (float) ((y(point.latitude) - y(camera.target.latitude)) * world + height / 2.0)};
    }

    static double worldSize(float zoom, float density) {
        return 256 * density * Math.pow(2, zoom);
    }

    /** Longitude to 0..1 across the world. */
    static double x(double lng) {
        return (lng + 180) / 360;
    }

    /** Latitude to 0..1 down the world (0 at the north edge). */
    static double y(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double lng(double x) {
        return x * 360 - 180;
    }

    static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
