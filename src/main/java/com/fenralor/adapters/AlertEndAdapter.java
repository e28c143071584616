/*
 * Lists alerts as rows showing a bold line that joins lifecycle and effect name, above header and
 * description texts, and filters them by search text. data is the same list the ArrayAdapter base
 * class displays. alertFilter therefore rebuilds it in place from originDataList, a copy taken at
 * construction, and then notifies the view.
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
import com.fenralor.utils.FenraLorUtils;

import java.util.ArrayList;

@SuppressWarnings("ConstantConditions")
public class AlertEndAdapter extends ArrayAdapter<Alert> {

    private Context context;
    LayoutInflater inflater;
    private ArrayList<Alert> data;
    private ArrayList<Alert> originDataList;

    public AlertEndAdapter(Context context, ArrayList<Alert> data) {
        super(context, 0, data);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        // A separate copy, so clearing data during filtering does not lose the full set.
        originDataList = new ArrayList<>();
        this.originDataList.addAll(data);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Alert alert = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Inflated without a parent; rows are reused through convertView when the list
            // supplies one.
            convertView = inflater.inflate(R.layout.alerts_end_layout, null);
        }

        TextView txtline = convertView.findViewById(R.id.end_line);
        TextView txtData1 = convertView.findViewById(R.id.end_data1);
        TextView txtData2 = convertView.findViewById(R.id.end_data2);
        if (alert != null) {
            txtline.setText(alert.getAlertLifecycle() + " " + alert.getEffectName());
            txtData1.setText(alert.getHeaderText());
            txtData2.setText(alert.getDescriptionText());
        }

        FenraLorUtils.setRobotoBold(txtline, context);
        FenraLorUtils.setRobotoRegular(txtData1, context);
        FenraLorUtils.setRobotoRegular(txtData2, context);

        return convertView;
    }

    public void alertFilter(String text) {
        String charText = text.toLowerCase();
        data.clear();

        // An empty query restores every original alert in its original order.
        if (charText.length() == 0) {
            data.addAll(originDataList);
        } else {
            for (Alert alert : originDataList) {
                // Fields are tried in order and the first hit adds the alert once, so an alert
                // matching several fields is not duplicated. Header text must be non-null, unlike
                // the other three fields. For example, the query "Delay" becomes "delay" and
                // matches a header "Minor delays".
                if (alert.getHeaderText().toLowerCase().contains(charText)) {
                    data.add(alert);
                } else if (alert.getAlertLifecycle() != null && alert.getAlertLifecycle().toLowerCase().contains(charText)) {
                    data.add(alert);
                } else if (alert.getDescriptionText() != null && alert.getDescriptionText().toLowerCase().contains(charText)) {
                    data.add(alert);
                } else if (alert.getEffectName() != null && alert.getEffectName().toLowerCase().contains(charText)) {
                    data.add(alert);
                }
            }
        }
        notifyDataSetChanged();
        this.notifyDataSetInvalidated();
    }
}
