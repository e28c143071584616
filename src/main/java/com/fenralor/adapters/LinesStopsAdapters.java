/*
 * Lists a line's stops in order, each row showing the stop title beside a direction icon chosen by
 * the row's place in the list. getCount and the icon choice both read the stored list, which is
 * the same one handed to ArrayAdapter.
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
import com.fenralor.data.MetroStop;
import com.fenralor.utils.FenraLorUtils;

import java.util.ArrayList;

public class LinesStopsAdapters extends ArrayAdapter<MetroStop> {

    private Context context;
    private ArrayList<MetroStop> data;
    private static final String TAG = "LinesStopsAdapters";

    public LinesStopsAdapters(Context context, ArrayList<MetroStop> data) {
        super(context, 0, data);
        this.context = context;
        this.data = data;
    }

    /**
     * Counts the stored list, the same list ArrayAdapter was given, so the count tracks any change
     * made to it.
     */
    @Override
    public int getCount() {
        Log.d(TAG, "XXXXXXXXX "+data.size());
        return data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MetroStop stop = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.line_item_layout, null);
        }
        // A stop with no title leaves the row as it was inflated or recycled.
        if(stop.getTitle() != null) {
            TextView stopName = convertView.findViewById(R.id.line_stop_name);
            ImageView lineImage = convertView.findViewById(R.id.image_line);
            // With five stops, row 0 gets the down icon, row 4 the up icon and rows 1 to 3 the
            // two-way icon. A single stop is row 0 and so gets the down icon.
            if(position==0){
                lineImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_down_direction));
            } else if(position==this.data.size()-1){
                lineImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_up_direction));
            } else {
                lineImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_two_direction));
            }
            stopName.setText(stop.getTitle());
            FenraLorUtils.setRobotoMedium(stopName, context);
        }
        return convertView;
    }


}
