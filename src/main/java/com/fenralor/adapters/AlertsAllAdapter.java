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
import com.fenralor.data.alertsall.Alert;
import com.fenralor.data.alertsall.Service;
import com.fenralor.listeners.AlertsAllSeeAllListener;
import com.fenralor.utils.FenraLorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Alerts list with a shared "see all" action and a route or header filter. data is shared with
 * ArrayAdapter and rewritten in place by alertFilter.
 */
@SuppressWarnings("ConstantConditions")
public class AlertsAllAdapter extends ArrayAdapter<Alert> {

    private static final String TAG = "AlertsAllAdapter";
    private Context context;
    private ArrayList<Alert> data;
    private List<Alert> originDataList;
    private AlertsAllSeeAllListener seeAllListener;
    private String header;
    LayoutInflater inflater;

    /**
     * indexOf returns the first equal element, so duplicate alerts share one id.
     */
    @Override
    public long getItemId(int position) {
        return data.indexOf(getItem(position));
    }

    @Override
    public Alert getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    public AlertsAllAdapter(Context context, ArrayList<Alert> data, AlertsAllSeeAllListener seeAllListener, String header) {
        super(context, 0, data);
        this.context = context;
        this.seeAllListener = seeAllListener;
        this.data = data;
        this.originDataList = new ArrayList<>();
        this.originDataList.addAll(data);
        this.header = header;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final Alert alert = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.alerts_near_me_item, null);
        }
        TextView txtline = convertView.findViewById(R.id.alert_line);
        TextView txtData1 = convertView.findViewById(R.id.data1);
        TextView txtData2 = convertView.findViewById(R.id.data2);
        TextView seeAll = convertView.findViewById(R.id.seeAll);
        ImageView favimg = convertView.findViewById(R.id.favorite);
        // Every row reports the adapter's header, not anything specific to the alert in that row.
        seeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seeAllListener != null) {
                    Log.d(TAG, " header " + header);
                    seeAllListener.onClickSeeAllAlerts(header);
                }
            }
        });
        FenraLorUtils.setRobotoBold(txtline, context);
        FenraLorUtils.setRobotoRegular(txtData1, context);
        FenraLorUtils.setRobotoRegular(txtData2, context);

        String routename = null;
        // getAffectedServices() must be non-null. When the service list is null or empty, the line
        // text is cleared on this bind.
        List<Service> servicesList = alert.getAffectedServices().getServices();
        if (servicesList != null && servicesList.size() != 0) {
            for (Service service : servicesList) {
                String routeType = FenraLorUtils.getRouteType(service.getRouteName());
                String routeId = service.getRouteId();
                // Only the part before the first dash is kept, e.g. "10-A" becomes "10".
                if (routeId != null && routeId.contains("-")) {
                    String[] route = routeId.split("-");
                    routeId = route[0];
                }
                // The route type comes from the first service with an id. Later ids are appended
                // only if the text does not already contain them. For ids "10-A", "10-B" and "20",
                // the line becomes "<type> 10 / 20". Because the test is a substring test, an id
                // like "1" after "10" is also skipped.
                if (routename == null && routeId != null) {
                    routename = routeType + " " + routeId;
                } else if (routeId != null && !routename.contains(routeId)) {
                    routename = routename + " / " + routeId;
                }
            }
        }
        txtline.setText(routename);

        txtData1.setText(alert.getHeaderText());
        txtData2.setText(alert.getTimeframeText());
        //Set alerts see all
        if (data != null) {
            // With a single alert, "see all" shows only if it affects two or more services.
            // getView is not called on an empty list, so this row is that alert. With several alerts,
            // only the row at position 1 shows it.
            if (data.size() < 2) {
                Log.d(TAG, "  data size " + data.size());
                //if single or more alerts in same category
                if (servicesList != null && servicesList.size() >= 2) {
                    seeAll.setVisibility(View.VISIBLE);
                } else {
                    seeAll.setVisibility(View.GONE);
                }
            } else {
                if (position == 1) {
                    seeAll.setVisibility(View.VISIBLE);
                } else {
                    seeAll.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    public void alertFilter(String text) {
        String charText = text.toLowerCase();

        data.clear();
        if (charText.length() == 0) {
            data.addAll(originDataList);
        } else {
            for (Alert alert : originDataList) {
                // Matches the header, or any service's route id or route name. The route name must
                // be non-null for every service checked; an alert without services matches by header.
                if (alert.getHeaderText().toLowerCase().contains(charText)) {
                    data.add(alert);
                } else if (alert.getAffectedServices().getServices() != null) {
                    boolean isAdd = false;
                    for (Service ser : alert.getAffectedServices().getServices()) {
                        if (ser.getRouteId() != null && ser.getRouteId().toLowerCase().contains(charText) || ser.getRouteName().toLowerCase().contains(charText)) {
                            isAdd = true;
                            break;
                        }
                    }
                    if (isAdd)
                        data.add(alert);
                }
            }
        }
        notifyDataSetChanged();
        this.notifyDataSetInvalidated();
    }
}
