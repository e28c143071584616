/*
 * Lists schedule times, one ScheduleTime per row, showing its time text in the regular font.
 */
package com.fenralor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenralor.R;
import com.fenralor.data.ScheduleTime;
import com.fenralor.utils.FenraLorUtils;

import java.util.ArrayList;

public class ScheduleDetailsAdapter extends ArrayAdapter<ScheduleTime> {

    private Context mContext;

    public ScheduleDetailsAdapter(Context context, ArrayList<ScheduleTime> data) {
        super(context, 0, data);
        this.mContext = context;
    }


    /**
     * Inflates a row only when none is recycled, then overwrites the time text, so a reused row
     * shows the current item. The item is read without a null check, so getItem must return an
     * item for every position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ScheduleTime data = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.schedules_details_item, null);
        }
        TextView txtTime = convertView.findViewById(R.id.txt_time);
        FenraLorUtils.setRobotoRegular(txtTime, mContext);

        txtTime.setText(data.getScheduleTime());

        return convertView;

    }


}
