/*
 * Fills favorite resource rows, reading the second field as the route and splitting the first
 * field around "via" into origin and destination. It uses the same row layout as LinesFVAdapter
 * but swaps which fields feed the route and the origin. Edit mode shows a cancel icon whose click
 * passes the item's id, row position and type to the CancelListener.
 */
package com.fenralor.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenralor.R;
import com.fenralor.data.FavoriteData;
import com.fenralor.listeners.CancelListener;
import com.fenralor.utils.FenraLorUtils;

import java.util.List;

public class ResourcesFvAdapter extends ArrayAdapter<FavoriteData> {
    private Context context;
    private boolean isEdit;
    private CancelListener cancelListener;
    private static final String TAG = "ResourcesFvAdapter";
    public ResourcesFvAdapter(Context context, List<FavoriteData> data, boolean edit, CancelListener cancelListener) {
        super(context, 0, data);
        this.context = context;
        this.isEdit = edit;
        this.cancelListener = cancelListener;
    }
    /**
     * Inflates a row only when no recycled view is passed. Its fonts are set before the null
     * check, so they apply to every bound row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FavoriteData data = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.favorite_resoure_item_layout, null);
        }
        TextView txtRouteName = convertView.findViewById(R.id.txt_route_name);
        TextView txtFromName = convertView.findViewById(R.id.txt_from_name);
        TextView txtToName = convertView.findViewById(R.id.txt_to_name);
        ImageView cancelImage = convertView.findViewById(R.id.fav_res_cancel);

        FenraLorUtils.setRobotoBold(txtRouteName, context);
        FenraLorUtils.setRobotoMedium(txtFromName, context);
        FenraLorUtils.setRobotoRegular(txtToName, context);

        if (data != null) {
            txtRouteName.setText(data.getData2());
            String from_to = data.getData1();
            // The test is case-sensitive and also matches "via" inside a longer word, where the
            // split then happens as well.
            if (from_to != null && from_to.contains("via")) {
                // The split is on the bare "via" wherever it occurs. "Main St via Oak" gives "Main
                // St " and " Oak", and the destination shows "via  Oak" with two spaces. Pieces
                // after the second are not shown; "Main St via" gives an empty second piece.
                String[] trips=from_to.split("via", -1);
                txtFromName.setText(trips[0]);
                txtToName.setText("via " + trips[1]);
            } else {
                txtFromName.setText(data.getData1());
                txtToName.setText("");
            }

            // GONE, so the icon takes no room outside edit mode.
            if(isEdit){
                cancelImage.setVisibility(View.VISIBLE);
            } else {
                cancelImage.setVisibility(View.GONE);
            }
            // Set on each bind so a recycled icon reports this row's id and position.
            cancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, " img cancel resource " +data.getId());
                    if (cancelListener != null) {
                        cancelListener.cancelClickListener(data.getId(), position, data.getType());
                    }
                }
            });
        }
        return convertView;
    }
    }
