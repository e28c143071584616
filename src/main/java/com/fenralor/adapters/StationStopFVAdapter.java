/*
 * Fills favorite station or stop rows with the item's first field as the name and keeps the second
 * text field hidden. Edit mode shows a cancel icon whose click forwards the item's id, row
 * position and type to the CancelListener.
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

public class StationStopFVAdapter extends ArrayAdapter<FavoriteData> {
    private Context context;
    /**
     * Boxed, but set from a primitive in the constructor, so unboxing it in getView does not meet
     * a null.
     */
    private Boolean isEdit;
    private CancelListener cancelListener;
    private static final String TAG = "StationStopFVAdapter";
    public StationStopFVAdapter(Context context,List<FavoriteData> data, boolean edit, CancelListener cancelListener) {
        super(context, 0, data);
        this.context = context;
        this.isEdit = edit;
        this.cancelListener = cancelListener;
    }

    /**
     * Inflates a row only when none is recycled. Fonts are set before the null check, so they
     * apply to every bound row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FavoriteData data = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.station_stop_item_layout, null);
        }
        TextView txtStationName = convertView.findViewById(R.id.txt_station_name);
        TextView txtStopName = convertView.findViewById(R.id.txt_stop_name);
        ImageView cancelImage = convertView.findViewById(R.id.trip_img_cancel);
        FenraLorUtils.setRobotoBold(txtStationName, context);
        FenraLorUtils.setRobotoMedium(txtStopName, context);
        if (data != null) {
            txtStationName.setText(data.getData1());
            // The stop name field is hidden on each bind that has an item and is given no text
            // here.
            txtStopName.setVisibility(View.GONE);
            if(isEdit){
                cancelImage.setVisibility(View.VISIBLE);
            } else {
                cancelImage.setVisibility(View.GONE);
            }
            // Set on each bind so a recycled icon reports this row's id and position rather than
            // those of an earlier row.
            cancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, " img cancel station stop  " +data.getId());
                    if (cancelListener != null) {
                        cancelListener.cancelClickListener(data.getId(), position, data.getType());
                    }
                }
            });
        }

        return convertView;
    }


}
