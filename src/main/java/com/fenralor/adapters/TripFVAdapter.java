/*
 * Binds favorite trips to rows that show a from station and a to station, with either a "go" label
 * or a cancel icon. The data1 value of each favorite holds both station names joined by "@", and
 * getView splits it into the two text views. Whether rows show the go label or the cancel icon is
 * fixed by the isEdit flag passed to the constructor. Tapping the cancel icon hands the item's id,
 * position and type to the CancelListener given at construction, if one was supplied.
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

public class TripFVAdapter extends ArrayAdapter<FavoriteData> {

    private static final String TAG = "TripFVAdapter";

    private boolean isEdit;
    private CancelListener cancelListener;
    private Context context;

    public TripFVAdapter(Context context, List<FavoriteData> data, boolean isEdit, CancelListener cancelListener) {
        super(context, 0, data);
        this.context = context;
        this.isEdit = isEdit;
        this.cancelListener = cancelListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Get the data item
        final FavoriteData data = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.trips_item_layout, null);
        }

        // Lookup view for data population
        TextView tvStopFrom = convertView.findViewById(R.id.txt_trip_station_from);
        TextView tvStopTo = convertView.findViewById(R.id.txt_trip_station_to);
        TextView tvStopGo = convertView.findViewById(R.id.txt_trip_go);

        ImageView imgCancel = convertView.findViewById(R.id.trip_img_cancel);
        FenraLorUtils.setRobotoMedium(tvStopFrom, context);
        FenraLorUtils.setRobotoMedium(tvStopTo, context);
        // Populate the data into the template view using the data object
        if (data != null) {
            String data1 = data.getData1();
            // data1 must hold an "@" with text after it, as in "Union@Central", which gives from
            // "Union" and to "Central"; any text after a second "@" is not shown.
            String[] split = data1.split("@");
            tvStopFrom.setText(split[0]);
            tvStopTo.setText(split[1]);
            // Both views get their visibility set on every bind, so a recycled row never keeps the
            // state it had before.
            if (isEdit) {
                tvStopGo.setVisibility(View.GONE);
                imgCancel.setVisibility(View.VISIBLE);
            } else {
                tvStopGo.setVisibility(View.VISIBLE);
                imgCancel.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind, so a recycled row reports the item and
            // position it shows now, not the ones it was first built for.
            imgCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, " trip  id " + data.getId());
                    if (cancelListener != null) {
                        cancelListener.cancelClickListener(data.getId(), position, data.getType());
                    }
                }
            });
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
