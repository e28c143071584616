/*
 * Shows service alerts as list rows and narrows them with a text filter. The constructor keeps the
 * passed list as data, which is also the list handed to ArrayAdapter, and copies every alert into
 * originDataList. getView fills a row from the current list. seeAllFilter rebuilds that list in
 * place from the copy and then tells the list to refresh. Tapping a row's count badge passes the
 * alert, the shown count and the current filtered list to the count listener.
 */
package com.fenralor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenralor.R;
import com.fenralor.data.alertsall.Alert;
import com.fenralor.data.alertsall.Service;
import com.fenralor.listeners.AlertsCountListener;
import com.fenralor.utils.FenraLorUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AlertsSeeAllAdapter extends ArrayAdapter<Alert> {

    private static final String TAG = "AlertsNearMeAdapter";
    private Context context;
    /**
     * This is the same list object given to the superclass, so clearing and refilling it in
     * seeAllFilter changes which alerts getItem returns.
     */
    private ArrayList<Alert> data;
    /**
     * Holds every alert as it was at construction. Each filter starts from this copy, so a
     * narrowed result never limits the next search.
     */
    private ArrayList<Alert> originDataList;
    private AlertsCountListener countListener;
    public AlertsSeeAllAdapter(Context context, ArrayList<Alert> objects, AlertsCountListener countListener) {
        super(context, 0, objects);
        this.context = context;
        this.countListener = countListener;
        this.data = objects;
        originDataList = new ArrayList<>();
        originDataList.addAll(data);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Alert alert = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.alerts_see_all_item, null);
        }
        TextView route =  convertView.findViewById(R.id.alert_line);
        TextView data1 =  convertView.findViewById(R.id.data1);
        TextView data2 =  convertView.findViewById(R.id.data2);
        TextView numAlerts =  convertView.findViewById(R.id.num_alerts);


        FenraLorUtils.setRobotoBold(route,context);
        FenraLorUtils.setRobotoRegular(data1,context);
        FenraLorUtils.setRobotoRegular(data2,context);
        FenraLorUtils.setRobotoRegular(numAlerts,context);

        // The route label takes its prefix from the first service that has a route id, and each id
        // is cut at its first hyphen. For example, ids "801-13168" and "802-13168" give prefix + "
        // 801 / 802".
        List<Service> services = alert.getAffectedServices().getServices();
        if (services != null && services.size() != 0) {
            String composite = null;
            for (Service service : services) {
                String prefix = FenraLorUtils.getRouteType(service.getRouteName());
                String routeId = service.getRouteId();
                if (routeId != null && routeId.contains("-")) {
                    String[] routeIds = routeId.split("-");
                    routeId = routeIds[0];
                }
                if (routeId != null) {
                    if (composite == null) {
                        composite = prefix + " " + routeId;
                    } else {
                        // An id already present in the label is not appended again, so several
                        // services on one route show that route once.
                        if (!composite.contains(routeId)) {
                            composite = composite + " / " + routeId;
                        }
                    }
                }
            }
            route.setText(composite);
        } else {
            // A null or empty service list clears the label, because a recycled view may still
            // hold another alert's route text.
            route.setText("");
        }

        // The badge stays INVISIBLE when services is null. It is shown only for two or more
        // services and is GONE, taking no space, for zero or one.
        numAlerts.setVisibility(View.INVISIBLE);
        if (services != null) {
            if (services.size() > 1) {
                numAlerts.setVisibility(View.VISIBLE);
                // The "00" pattern pads to two digits, so 3 services show as "03" and 12 as "12".
                DecimalFormat twoDigits = new DecimalFormat("00");
                numAlerts.setText(twoDigits.format(services.size()));
            } else {
                numAlerts.setVisibility(View.GONE);
            }
        }
        data1.setText(alert.getHeaderText());
        data2.setText(alert.getTimeframeText());

        // The listener receives the badge text as displayed, such as "03", together with data in
        // its currently filtered state.
        numAlerts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countListener!=null){
                    countListener.onClickCountAAlerts(alert, numAlerts.getText().toString(), data);
                }
            }
        });
        return convertView;
    }

    // Filters alerts by header text, route id or route name
    public void seeAllFilter(String charText) {
        // Both the query and each compared field are lowercased, so matching ignores case. An
        // empty query puts the full snapshot back.
        charText = charText.toLowerCase();
        data.clear();
        if (charText.length() == 0) {
            data.addAll(originDataList);
        } else {
            for (Alert alert : originDataList) {
                if(alert.getHeaderText().toLowerCase().contains(charText)){
                    data.add(alert);
                } else if (alert.getAffectedServices().getServices() != null) {
                    for(Service service : alert.getAffectedServices().getServices()) {
                        if (service.getRouteId() != null && service.getRouteId().toLowerCase().contains(charText)
                                || service.getRouteName().toLowerCase().contains(charText)) {
                            data.add(alert);
                            break;
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }
}
