/*
 * Shows the services affected by one alert as list rows, and filters them by stop name, route name
 * or route id. Every row carries the same alert header and timeframe passed at construction. data
 * is the list the ArrayAdapter base class shows, so alertsFilter clears and refills it from
 * originDataList, a copy made in the constructor, and then refreshes the view.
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
import com.fenralor.data.alertsall.Service;
import com.fenralor.utils.FenraLorUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class AlertsCountAdapter extends ArrayAdapter<Service> {

    private static final String TAG = "AlertsNearMeAdapter";
    private Context context;
    private List<Service> data;
    private List<Service> originDataList;
    /**
     * Shared by every row and set once in the constructor.
     */
    private String header;
    private String timeFrame;

    public AlertsCountAdapter(Context context, List<Service> data, String header, String timeFrame) {
        super(context, 0, data);
        this.context = context;
        this.data = data;
        this.header = header;
        this.timeFrame = timeFrame;
        this.originDataList = new ArrayList<>();
        this.originDataList.addAll(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Service service = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.alerts_see_all_item, null);
        }

        TextView txtline = convertView.findViewById(R.id.alert_line);
        TextView txtData1 = convertView.findViewById(R.id.data1);
        TextView txtData2 = convertView.findViewById(R.id.data2);
        TextView numberAlert = convertView.findViewById(R.id.num_alerts);
        // The alert count field in the row layout is always hidden here.
        numberAlert.setVisibility(View.GONE);
        FenraLorUtils.setRobotoBold(txtline, context);
        FenraLorUtils.setRobotoRegular(txtData1, context);
        FenraLorUtils.setRobotoRegular(txtData2, context);
        if (service != null) {
            Log.d(TAG, "   name " + service.getStopName() + "  route " + service.getRouteName() + "  route id " + service.getRouteId());
            // A stop name takes precedence. Without one, the line shows the route type that
            // FenraLorUtils derives from the route name.
            if (service.getStopName() != null) {
                txtline.setText(service.getStopName());
            } else {
                txtline.setText(FenraLorUtils.getRouteType(service.getRouteName()));
            }
            txtData1.setText(header);
            txtData2.setText(timeFrame);
        }
        return convertView;
    }

    public void alertsFilter(String text) {
        String charText = text.toLowerCase();
        Log.d(TAG, " s " + text);
        data.clear();

        if (charText.length() == 0) {
            data.addAll(originDataList);
        } else {
            for (Service service : originDataList) {
                Log.d(TAG, "   name flter " + service.getStopName() + "  route " + service.getRouteName() + "  route id " + service.getRouteId());
                // Each field is null-checked before matching, so a service with only a route id
                // can still match. A query "red" keeps a service whose route name contains "Red"
                // in any case.
                if ((service.getStopName() != null && service.getStopName().toLowerCase().contains(charText)) || (service.getRouteName() != null && service.getRouteName().toLowerCase().contains(charText)) || (service.getRouteId() != null && service.getRouteId().toLowerCase().contains(charText))) {
                    data.add(service);
                }
            }
        }
        // Both notifications are sent after the list is rebuilt, including when it ends up empty.
        notifyDataSetChanged();
        this.notifyDataSetInvalidated();
    }

}
