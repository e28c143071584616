package com.fenralor.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.fenralor.R;
import com.fenralor.utils.FenraLorUtils;

/**
 * Place suggestions and recent searches, one name per row from the cursor's data1 column. The
 * cursor also carries _id, data2, data4 (latitude) and data5 (longitude), which the click
 * handlers read.
 */
public class TripRecentsAdapter extends CursorAdapter {

    public TripRecentsAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.stops_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView txtName = view.findViewById(R.id.txt_name);
        FenraLorUtils.setRobotoRegular(txtName, context);
        txtName.setText(cursor.getString(cursor.getColumnIndex("data1")));
    }
}
