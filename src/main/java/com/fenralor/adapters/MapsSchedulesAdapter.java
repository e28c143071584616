/*
 * Shows route entries by long name, optionally prefixed with the route id, and filters them by
 * search text. A copy of the full list is taken at construction. Each filter clears the list the
 * adapter displays and refills it from that copy, so filters do not narrow one another and an
 * empty query brings every entry back.
 */
package com.fenralor.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenralor.R;
import com.fenralor.data.MapSchedulesData;
import com.fenralor.utils.FenraLorUtils;

import java.util.ArrayList;

public class MapsSchedulesAdapter extends ArrayAdapter<MapSchedulesData> {

    private Context mContext;
    private boolean showRouteId;
    private ArrayList<MapSchedulesData> data;
    private static final String TAG = "MapsSchedulesAdapter";
    /**
     * A snapshot of the entries taken at construction. It is a separate list, so clearing the
     * displayed list in a filter does not empty it.
     */
    private ArrayList<MapSchedulesData> originDataList;

    public MapsSchedulesAdapter(Context context, ArrayList<MapSchedulesData> data, boolean showRouteId) {
        super(context, 0, data);
        this.mContext = context;
        this.showRouteId = showRouteId;
        this.data = data;
        originDataList = new ArrayList<>();
        originDataList.addAll(this.data);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MapSchedulesData data = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.map_schedules_list_item, null);
        }
        TextView txtLineName = convertView.findViewById(R.id.txt_line_name);
        FenraLorUtils.setRobotoRegular(txtLineName, mContext);
        // With the id shown, route id "12" and name "Downtown Loop" read "12 Downtown Loop".
        if(showRouteId){
            txtLineName.setText(data.getOtpRouteId()+" "+data.getLongName());
        } else {
            txtLineName.setText(data.getLongName());
        }

        return convertView;

    }

    /**
     * Matches case-insensitively by substring on either the long name or the route id. For
     * example, "dow" keeps "Downtown Loop" and "12" keeps route id "120".
     */
    public void mapsFilterNameOrRouteId(String routeIdOrName) {
        String lowername = routeIdOrName.toLowerCase();
        data.clear();
        if (lowername.length() == 0) {
            data.addAll(originDataList);
        } else {
            for (MapSchedulesData meData : originDataList) {
                if(meData.getLongName().toLowerCase().contains(lowername) ||meData.getOtpRouteId().toLowerCase().contains(lowername)){
                    data.add(meData);
                }
            }
        }
        // Both notifications make attached views redraw from the refilled list.
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }
    /**
     * Works like the method above but matches the long name only, so a route id typed alone finds
     * nothing unless the name contains it.
     */
    public void mapsFilterLongName(String routeIdOrName) {
        Log.d(TAG, " search text "+routeIdOrName);
        String lowerName = routeIdOrName.toLowerCase();
        data.clear();
        if (lowerName.length() == 0) {
            data.addAll(originDataList);
        } else {
            for (MapSchedulesData meData : originDataList) {
                if(meData.getLongName().toLowerCase().contains(lowerName)){
                    data.add(meData);
                }
            }
        }
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }


}
