// Stand-in for the Google Maps SDK's MapView (com.google.android.gms.maps). The real view shows a
// map drawn by Google Play services; this is a plain view that hands out one stand-in GoogleMap and
// draws its polylines as lines and its markers as dots (with the title of an open info window).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    // The lifecycle calls the app forwards; a plain view has nothing to do for them.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /** Calls back on the main looper, as the real map does once it is ready. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        for (Polyline polyline : map.polylines) {
            paint.setColor(polyline.getColor());
            List<LatLng> points = polyline.getPoints();
            for (int i = 1; i < points.size(); i++) {
                float[] from = projection.toScreen(points.get(i - 1));
                float[] to = projection.toScreen(points.get(i));
                canvas.drawLine(from[0], from[1], to[0], to[1], paint);
            }
        }
        float radius = 6 * getResources().getDisplayMetrics().density;
        paint.setTextSize(3 * radius);
        for (Marker marker : map.markers) {
            float[] point = projection.toScreen(marker.getPosition());
            paint.setColor(Color.RED);
            canvas.drawCircle(point[0], point[1], radius, paint);
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), point[0], point[1] - 2 * radius, paint);
            }
        }
    }
}
