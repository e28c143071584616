/*
 * Fills favorite-line rows from FavoriteData items: the first field is the route, the second the
 * origin, and a "via" form of the third the destination. The constructor fixes whether the
 * edit-mode cancel icon shows and which CancelListener hears its clicks. getView binds each row on
 * demand, reusing recycled views, and forwards a cancel click with the item's id, row position and
 * type.
 */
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
import com.fenralor.data.FavoriteData;
import com.fenralor.listeners.CancelListener;
import com.fenralor.utils.FenraLorUtils;

import java.util.List;

public class LinesFVAdapter extends ArrayAdapter<FavoriteData> {
    private Context context;
    private boolean isEdit;
    private CancelListener cancelListener;
    private static final String TAG = "LinesFVAdapter";

    /**
     * The list is handed to ArrayAdapter, which serves it through getItem. Edit mode and the
     * listener are fixed for the adapter's lifetime; nothing here changes them later.
     */
    public LinesFVAdapter(Context context, List<FavoriteData> data, boolean edit, CancelListener cancelListener) {
        super(context, 0, data);
        Log.d(TAG, "  size " + data.size());
        this.context = context;
        this.isEdit = edit;
        this.cancelListener = cancelListener;
    }

    /**
     * Inflates a row only when no recycled view is passed, then rebinds its fields, because a
     * recycled view still shows its previous row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FavoriteData data = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.favorite_resoure_item_layout, null);
        }
        TextView txtRouteName = convertView.findViewById(R.id.txt_route_name);
        TextView txtFromName = convertView.findViewById(R.id.txt_from_name);
        TextView txtToName = convertView.findViewById(R.id.txt_to_name);
        ImageView cancelImage = convertView.findViewById(R.id.fav_res_cancel);
        if (data != null) {
            txtRouteName.setText(data.getData1());
            txtFromName.setText(data.getData2());
            // The destination is cleared when the third field has no text. A value that already
            // contains " via " is shown as it is; anything else gets "via " in front, so
            // "Downtown" becomes "via Downtown".
            if (data.getData3() != null && !data.getData3().isEmpty()) {
                if (data.getData3().contains(" via ")) {
                    txtToName.setText(data.getData3());
                } else {
                    txtToName.setText("via " + data.getData3());
                }
            } else {
                txtToName.setText("");
            }
            // GONE rather than INVISIBLE, so outside edit mode the icon takes no room in the row.
            if(isEdit){
                cancelImage.setVisibility(View.VISIBLE);
            } else {
                cancelImage.setVisibility(View.GONE);
            }
            // The listener is set on each bind, so a recycled icon reports this row's id and
            // position and not those of the row it showed before.
            cancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, " img cancel line " +data.getId());
                    if (cancelListener != null) {
                        cancelListener.cancelClickListener(data.getId(), position, data.getType());
                    }
                }
            });
        }
        // Fonts are applied on every bind, even when the item is null.
        FenraLorUtils.setRobotoBold(txtRouteName, context);
        FenraLorUtils.setRobotoMedium(txtFromName, context);
        FenraLorUtils.setRobotoRegular(txtToName, context);
        return convertView;
    }
}
