package com.fenralor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenralor.R;
import com.fenralor.data.stopLine.PojoStopLine;
import com.fenralor.utils.FenraLorUtils;

import java.util.List;

public class StopLineSuggestionAdapter extends ArrayAdapter<PojoStopLine> {
    private Context mContext;
    private List<PojoStopLine> pojoStopLines;

    public StopLineSuggestionAdapter(Context context, List<PojoStopLine> objects) {
        super(context, 0, objects);

        this.pojoStopLines = objects;
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item
        PojoStopLine pojoStopLine = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_stop_line, null);
        }

        // Lookup view for data population
        TextView txtRoute = convertView.findViewById(R.id.tv_route);
        TextView txtStopSubName = convertView.findViewById(R.id.txt_sub_title);
        TextView txtStopName = convertView.findViewById(R.id.txt_title);
        FenraLorUtils.setRobotoMedium(txtRoute, mContext);
        FenraLorUtils.setRobotoRegular(txtStopSubName, mContext);
        FenraLorUtils.setRobotoRegular(txtStopName, mContext);
        txtStopSubName.setVisibility(View.VISIBLE);

        // Entries whose location type is "line" show long name and description; any other type is
        // treated as a stop and its title is parsed instead. getLocationType() must not be null.
        if (pojoStopLine.getLocationType().equalsIgnoreCase("line")) {
            txtStopName.setText(pojoStopLine.getLongName());
            txtStopSubName.setText(pojoStopLine.getDescription());
        } else {
            String title = pojoStopLine.getTitle();

            // A title with a dash is split into name and sub-name, e.g. "A-B-C" gives name "A" and
            // sub-name "B", and "A-" gives an empty sub-name. Pieces after the second are dropped,
            // and spaces around the dash are kept.
            if (title != null && title != "" && title.contains("-")) {
                String[] itemSplit = title.split("-", -1);
                String stopName = itemSplit[0].toString();
                String stopSubName = itemSplit[1].toString();
                txtStopName.setText(stopName);
                txtStopSubName.setText(stopSubName);
            } else if (title != null && title != "") {
                // Without a dash the whole title becomes the name and the sub-title row is hidden.
                txtStopName.setText(title);
                txtStopSubName.setVisibility(View.GONE);
            } else {
                txtStopName.setText("");
                txtStopSubName.setText("");
            }
        }
        txtRoute.setText(pojoStopLine.getRoute());
        FenraLorUtils.setRobotoMedium(txtStopName, mContext);
        FenraLorUtils.setRobotoRegular(txtStopSubName, mContext);
        // Return the completed view to render on screen
        return convertView;
    }
}
