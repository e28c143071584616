/*
 * Binds alert detail entries to list rows, one row per AlertDetailsData in the list given to the
 * ArrayAdapter base class, showing a bold title above regular-weight details and reason texts.
 */
package com.fenralor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenralor.R;
import com.fenralor.data.AlertDetailsData;
import com.fenralor.utils.FenraLorUtils;

import java.util.ArrayList;

public class AlertsDetailsAdapter extends ArrayAdapter<AlertDetailsData> {

    private Context mContext;


    public AlertsDetailsAdapter(Context context, ArrayList<AlertDetailsData> data) {
        super(context, 0, data);
        mContext = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        AlertDetailsData alertDetailsData = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Inflated without a parent view; later binds reuse the row passed back as
            // convertView.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.alert_details_item_list, null);
        }
        TextView txtTitle = convertView.findViewById(R.id.txt_alert_title);
        TextView txtDetails = convertView.findViewById(R.id.txt_alert_details);
        TextView txtReason = convertView.findViewById(R.id.txt_alert_reason);
        // Fonts are set on every bind, including for recycled rows, so each row ends up with the
        // same typefaces.
        FenraLorUtils.setRobotoBold(txtTitle, mContext);
        FenraLorUtils.setRobotoRegular(txtDetails, mContext);
        FenraLorUtils.setRobotoRegular(txtReason, mContext);
        // A null item leaves whatever text a recycled row last showed.
        if (alertDetailsData != null) {
            txtTitle.setText(alertDetailsData.getAlertTitle());
            txtDetails.setText(alertDetailsData.getDetails());
            txtReason.setText(alertDetailsData.getReason());
        }
        return convertView;
    }
}
