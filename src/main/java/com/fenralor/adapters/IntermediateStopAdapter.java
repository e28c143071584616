/*
 * Lists the stops along one leg, showing each stop's name and formatted arrival time. A dot icon
 * is drawn whose shape depends on where the row sits. stopList is the same list given to
 * ArrayAdapter, so its size marks which row is last.
 */
package com.fenralor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenralor.R;
import com.fenralor.data.tripplanner.IntermediateStop;
import com.fenralor.utils.FenraLorUtils;

import java.util.List;

public class IntermediateStopAdapter extends ArrayAdapter<IntermediateStop> {
    private List<IntermediateStop> stopList;
    private Context mContext;

    public IntermediateStopAdapter(Context context, List<IntermediateStop> stopList) {
        super(context, 0, stopList);
        this.stopList = stopList;
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IntermediateStop stops = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_intermediate_stops, null);
        }
        TextView stopName = convertView.findViewById(R.id.tv_stop_name);
        TextView stopArrivalTime = convertView.findViewById(R.id.tv_stop_arrival_time);
        ImageView imageView = convertView.findViewById(R.id.iv_dot_icon);

        FenraLorUtils.setRobotoRegular(stopName, mContext);
        FenraLorUtils.setRobotoRegular(stopArrivalTime, mContext);
        stopName.setText(stops.getName());
        // The raw arrival value goes through TimeConvert before display, the same formatter the
        // trip leg headers use.
        stopArrivalTime.setText(FenraLorUtils.TimeConvert(stops.getArrival()));
        // The first row gets the top icon, the last row the bottom icon, and all others the middle
        // one. With four stops, rows 0 to 3 get top, mid, mid, bottom. A single stop gets top
        // because the first test wins.
        if (position == 0) {
            imageView.setImageResource(R.drawable.ic_trip_detail_top);
        } else if (position == stopList.size()-1) {
            imageView.setImageResource(R.drawable.ic_trip_detail_bottom);
        } else {
            imageView.setImageResource(R.drawable.ic_trip_detail_mid);
        }


        return convertView;
    }
}
