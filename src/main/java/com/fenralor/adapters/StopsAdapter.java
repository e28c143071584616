package com.fenralor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenralor.R;
import com.fenralor.data.StopData;
import com.fenralor.utils.FenraLorUtils;

import java.util.ArrayList;

public class StopsAdapter extends ArrayAdapter<StopData> {

    private ArrayList<StopData> data;
    private ArrayList<StopData> originDataList;
    private Context mContext;

    public StopsAdapter(Context context, ArrayList<StopData> objects) {
        super(context, 0, objects);
        this.mContext = context;
        // data is the same list the ArrayAdapter displays, so clearing and refilling it changes
        // what is shown.
        this.data = objects;
        // originDataList is a separate copy holding every stop, so each filter starts from the
        // full set, not the last result.
        this.originDataList = new ArrayList<>();
        this.originDataList.addAll(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item
        StopData stopData = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.stops_list_item, null);
        }

        // Lookup view for data population
        TextView txtStopName = convertView.findViewById(R.id.txt_name);
        FenraLorUtils.setRobotoRegular(txtStopName, mContext);
        // Populate the data into the template view using the data object
        txtStopName.setText(stopData.getStopName());

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Case-insensitive substring match on stop name, e.g. "uni" keeps "Union Station". An empty
     * string restores all stops. charText must not be null.
     */
    public void stopsFilter(String charText) {
        charText = charText.toLowerCase();
        data.clear();
        if (charText.length() == 0) {
            data.addAll(originDataList);
        } else {
            for (StopData stop : originDataList) {
                if (stop.getStopName().toLowerCase().contains(charText)) {
                    data.add(stop);
                }
            }
        }
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }
}
