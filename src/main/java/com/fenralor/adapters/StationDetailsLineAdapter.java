/*
 * Shows a station's lines as expandable rows: a header with route, origin, destination and the
 * first arrival time, plus a panel with up to three arrival times. Views are cached in a
 * ViewHolder stored as the row's tag. The expanded positions live in selectedList, which a header
 * tap toggles through childLayoutVisble. getView restores each row's expanded state from that set,
 * because recycled rows keep the visibility the last row left.
 */
package com.fenralor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenralor.R;
import com.fenralor.data.stoparrivals.StationDetailsData;
import com.fenralor.utils.FenraLorUtils;

import java.util.ArrayList;
import java.util.List;

public class StationDetailsLineAdapter extends ArrayAdapter<StationDetailsData> {

    private Context context;
    private List<StationDetailsData> data;
    private static final String TAG = "LinesFVAdapter";
    /**
     * Holds the positions of expanded rows. It is keyed by index, not by item, so expansion stays
     * with the index if the list's contents change.
     */
    private ArrayList<Integer> selectedList;

    public StationDetailsLineAdapter(Context context, List<StationDetailsData> data) {
        super(context, 0, data);
        this.context = context;
        selectedList = new ArrayList<>();
        this.data = data;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final StationDetailsData data = getItem(position);
        ViewHolder viewHolder;
        // Looks up the views once per inflated row and caches them in the tag. A recycled row
        // reuses the cached holder.
        if (view == null) {

            view = LayoutInflater.from(context).inflate(R.layout.row_station_details_lines, null);
            viewHolder = new ViewHolder();
            viewHolder.tvRoute = view.findViewById(R.id.txt_route_name);
            viewHolder.tvFrom = view.findViewById(R.id.txt_from_name);
            viewHolder.tvTo = view.findViewById(R.id.txt_to_name);
            viewHolder.tvTime = view.findViewById(R.id.tv_arrival_time);

            viewHolder.time1 = view.findViewById(R.id.station_time_one);
            viewHolder.time2 = view.findViewById(R.id.station_time_two);
            viewHolder.time3 = view.findViewById(R.id.station_time_three);

            viewHolder.stationHeader = view.findViewById(R.id.station_header_layout);
            viewHolder.childLayout = view.findViewById(R.id.station_times);

            viewHolder.imageView = view.findViewById(R.id.img_alert);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The panel is reset from selectedList on every bind. A later tap flips this same panel
        // directly in childLayoutVisble.
        if (!selectedList.contains(position)) {
            viewHolder.childLayout.setVisibility(View.GONE);
        } else {
            viewHolder.childLayout.setVisibility(View.VISIBLE);
        }
        final ViewHolder finalViewHolder = viewHolder;
        // A fresh listener per bind captures this row's position and holder, so a recycled header
        // toggles the row it now shows.
        viewHolder.stationHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childLayoutVisble(finalViewHolder, position);
            }
        });

        FenraLorUtils.setRobotoBold(viewHolder.tvRoute, context);
        FenraLorUtils.setRobotoMedium(viewHolder.tvFrom, context);
        FenraLorUtils.setRobotoMedium(viewHolder.tvTo, context);
        FenraLorUtils.setRobotoRegular(viewHolder.tvTime, context);

        // Every row gets the same alert icon, whatever its item.
        viewHolder.imageView.setImageResource(R.mipmap.alert);

        if (data != null) {
            // A null or empty origin hides its field with GONE, taking it out of the layout.
            if (data.getFromName() != null && !data.getFromName().isEmpty()) {
                viewHolder.tvFrom.setVisibility(View.VISIBLE);
                viewHolder.tvFrom.setText(data.getFromName());
            } else {
                viewHolder.tvFrom.setVisibility(View.GONE);
            }

            viewHolder.tvTo.setText(data.getToName());
            viewHolder.tvRoute.setText(data.getRouteName());

            // The header time mirrors the first time, and is cleared without one. Null times are
            // INVISIBLE rather than GONE, so the remaining times keep their positions.
            if (data.getTime1() != null) {
                viewHolder.tvTime.setText(data.getTime1());
                viewHolder.time1.setText(data.getTime1());
                viewHolder.time1.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvTime.setText("");
                viewHolder.time1.setVisibility(View.INVISIBLE);
            }
            if (data.getTime2() != null) {
                viewHolder.time2.setVisibility(View.VISIBLE);
                viewHolder.time2.setText(data.getTime2());
            } else {
                viewHolder.time2.setVisibility(View.INVISIBLE);
            }
            if (data.getTime3() != null) {
                viewHolder.time3.setVisibility(View.VISIBLE);
                viewHolder.time3.setText(data.getTime3());
            } else {
                viewHolder.time3.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }

    /**
     * Toggles the position in selectedList and flips the panel to match. Removal goes through
     * Integer.valueOf so the list removes by value. For selectedList [2, 5], removing position 5
     * drops the value 5, while remove(5) would be read as index 5 and throw.
     */
    public void childLayoutVisble(ViewHolder viewHolder, int position) {
        if (selectedList.contains(position)) {
            selectedList.remove(Integer.valueOf(position));
        } else {
            selectedList.add(position);
        }
        // INVISIBLE counts as collapsed, so either hidden state expands the panel.
        if (viewHolder.childLayout.getVisibility() == View.GONE || viewHolder.childLayout.getVisibility() == View.INVISIBLE) {
            viewHolder.childLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.childLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Cached child views of one row, created in getView and read back through the row's tag.
     */
    public static class ViewHolder {
        TextView tvRoute;
        TextView tvFrom;
        TextView tvTo;
        TextView tvTime;
        TextView time1;
        TextView time2;
        TextView time3;
        ImageView imageView;
        RelativeLayout stationHeader;
        LinearLayout childLayout;

    }
}
