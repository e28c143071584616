/*
 * Customises the clustering library's default renderer for MarkerItem. A lone item is drawn with
 * its own resource icon. A group of two or more is drawn as a bubble: the cluster_view layout
 * shows the item count over a circle drawable tinted with blue_line, and one shared IconGenerator
 * turns it into a bitmap.
 */
package com.fenralor.map;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenralor.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

public class MarkerRender extends DefaultClusterRenderer<MarkerItem> {
    private Context context;
    private ClusterManager<MarkerItem> clusterManager;
    /**
     * One generator is reused for every cluster; each call replaces its content view and
     * background before it makes the bitmap.
     */
    private final IconGenerator mClusterIconGenerator;

    public MarkerRender(Context context, GoogleMap map, ClusterManager<MarkerItem> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
        this.clusterManager = clusterManager;
        mClusterIconGenerator = new IconGenerator(context);
    }

    @Override
    protected void onBeforeClusterItemRendered(MarkerItem item, MarkerOptions markerOptions) {
        // Turns the item's resource id straight into the marker bitmap, so the id must name a
        // drawable.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(item.getMarkerIcon()));
    }

    @Override
    protected void onClusterItemRendered(MarkerItem clusterItem, Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<MarkerItem> cluster, MarkerOptions markerOptions) {

        final Drawable clusterIcon;

        // The two-argument getDrawable with a theme exists from API 21; older devices fall back to
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clusterIcon = context.getResources().getDrawable(R.mipmap.ic_lens_black, null);
        } else {
            clusterIcon = context.getResources().getDrawable(R.mipmap.ic_lens_black);
        }
        // Apply color to clusterIcon based on Sdk version using if

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getColor with a theme exists from API 23; SRC_ATOP tints only the drawable's opaque
            // pixels, so the circle keeps its shape.
            clusterIcon.setColorFilter(context.getResources().getColor(R.color.blue_line, null), PorterDuff.Mode.SRC_ATOP);
        } else {
            clusterIcon.setColorFilter(context.getResources().getColor(R.color.blue_line), PorterDuff.Mode.SRC_ATOP);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.cluster_view, null, false);
        TextView textView = convertView.findViewById(R.id.text);
        // The label is the item count, for example a cluster of 7 stops shows 7.
        textView.setText(String.valueOf(cluster.getSize()));

        mClusterIconGenerator.setContentView(convertView);
        mClusterIconGenerator.setBackground(clusterIcon);

        // The bitmap combines the inflated count view with the tinted circle as its background.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()))));

    }

    /**
     * Replaces the library's default threshold: two nearby items already form a bubble showing 2,
     * while a single item keeps its own icon.
     */
    @Override
    protected boolean shouldRenderAsCluster(Cluster<MarkerItem> cluster) {
        // Render as a cluster only when it holds more than one item.
        return cluster.getSize() > 1;
    }

}
