/*
 * Builds "near me" prediction rows: route tag, route title and direction title, plus up to three
 * arrival times taken from a comma-separated minutes string. The first time also fills the header
 * time field. The three time slots are shown or hidden according to how many values the string
 * holds. The alert and schedule icons only write to the log when tapped.
 */
package com.fenralor.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenralor.R;
import com.fenralor.data.Predictions;
import com.fenralor.utils.FenraLorUtils;

import java.util.List;

public class NearMeAdapter extends ArrayAdapter<Predictions> {
    private Context context;
    private static final String TAG = "NearMeAdapter";

    public NearMeAdapter(Context context, List<Predictions> data) {
        super(context, 0, data);
        this.context = context;
    }

    /**
     * A recycled row gets fresh listeners and fonts on every bind. The texts and time slots are
     * rebound only when the item is not null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Predictions data = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.near_me_item_layout, null);
        }
        TextView txtNearMeNumber = convertView.findViewById(R.id.txt_near_me_number);
        TextView txtToAddress = convertView.findViewById(R.id.txt_to_address);
        TextView txtFromAddress = convertView.findViewById(R.id.txt_from_address);
        TextView txtNearMeTime = convertView.findViewById(R.id.txt_near_me_time);
        TextView txtNearMeMin = convertView.findViewById(R.id.txt_near_me_min);

        TextView txtTimeOne = convertView.findViewById(R.id.timeOne);
        TextView txtTimeTwo = convertView.findViewById(R.id.timeTwo);
        TextView txtTimeThree = convertView.findViewById(R.id.timeThree);
        ImageView alertsImage = convertView.findViewById(R.id.imageAlerts);
        ImageView scheduleImage = convertView.findViewById(R.id.imgScheldule);
        alertsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "XXXX alerts ");
            }
        });
        scheduleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "XXXX Schedule ");
            }
        });
        LinearLayout childView = convertView.findViewById(R.id.childView);
        LinearLayout headerList = convertView.findViewById(R.id.headerList);

        // Fonts are applied before the null check, so they are set even for a null item.
        FenraLorUtils.setRobotoBold(txtNearMeNumber, context);
        FenraLorUtils.setRobotoMedium(txtToAddress, context);
        FenraLorUtils.setRobotoRegular(txtFromAddress, context);
        FenraLorUtils.setRobotoMedium(txtNearMeTime, context);
        if (data != null) {
            txtNearMeNumber.setText(data.getRouteTag());
            txtToAddress.setText(data.getRouteTitle());
            txtFromAddress.setText(data.getRouteDirectionTitle());
            // "3,8,15" gives the header "3" and slots reading 3, 8 and 15 above "mins". The parts
            // are not trimmed, so "3, 8" puts " 8" in the second slot.
            String[]minutes=data.getMintuesBuilder().split(",");
            // A string made only of commas splits to an empty array, which leaves the header time
            // as it was.
            if (minutes.length!=0){
                txtNearMeTime.setText(minutes[0]);
            }
            if(minutes.length==1){
                // a single arrival is shown in the middle slot
                txtTimeTwo.setText(minutes[0]+"\nmins");
                txtTimeTwo.setVisibility(View.VISIBLE);
                txtTimeOne.setVisibility(View.INVISIBLE);
                txtTimeThree.setVisibility(View.INVISIBLE);
            }else{
                if(minutes.length>=1){
                    txtTimeOne.setText(minutes[0]+"\nmins");
                    txtTimeOne.setVisibility(View.VISIBLE);
                }
                if(minutes.length>=2){
                    txtTimeTwo.setText(minutes[1]+"\nmins");
                    txtTimeTwo.setVisibility(View.VISIBLE);
                }else{
                    txtTimeTwo.setVisibility(View.INVISIBLE);
                }
                if(minutes.length>=3){
                    txtTimeThree.setText(minutes[2]+"\nmins");
                    txtTimeThree.setVisibility(View.VISIBLE);
                }else{
                    txtTimeThree.setVisibility(View.INVISIBLE);
                }
            }

        }

        return convertView;
    }

}
