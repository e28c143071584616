/*
 * Renders stop arrival rows. Each row has a header line with route, stop, destination and next
 * time, plus a child panel of up to three upcoming times that opens when the header is tapped. Row
 * views are recycled through a ViewHolder stored as the view's tag. selectedList remembers which
 * positions are open, so a reused view gets the right panel state. Taps on the three time fields
 * and on the alert icon go to ArrivalsNearListener with the arrival at that position.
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
import com.fenralor.data.stoparrivals.ArrivalStopCode;
import com.fenralor.listeners.ArrivalsNearListener;
import com.fenralor.utils.FenraLorUtils;

import java.util.ArrayList;
import java.util.List;

public class ArrivalsAdapter extends ArrayAdapter<ArrivalStopCode> {

    private static final String TAG = "ArrivalsNearMeAdapter";
    private Context context;
    /**
     * This is the list passed to the superclass. getCount reads its size, and the click handlers
     * read rows from it.
     */
    private List<ArrivalStopCode> data;
    private List<ArrivalStopCode> originDataList;
private ArrivalsNearListener arrivalsNearListener;
    /**
     * Holds the list positions whose child panel is open, as boxed Integers, keyed by position and
     * not by arrival.
     */
    private ArrayList<Integer> selectedList;

    public ArrivalsAdapter(Context context, List<ArrivalStopCode> objects, ArrivalsNearListener arrivalsNearListener) {
        super(context, 0, objects);
        this.context = context;
        data = objects;
        originDataList = new ArrayList<>();
        selectedList =new ArrayList<>();
        originDataList.addAll(data);
        this.arrivalsNearListener=arrivalsNearListener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Caches one inflated row's child views, so findViewById runs only when a row is first
     * inflated.
     */
    public static class ViewHolder {
        TextView txtTimeOne;
        TextView txtTimeTwo;
        TextView txtTimeThree;
        TextView service;
        TextView to;
        TextView from;
        TextView time;
        TextView min;
        ImageView imgHeaderAlert;
        ImageView imgAlert;
        ImageView imgSchedule;
        LinearLayout childLayout;
        LinearLayout headerLayout;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.near_me_item_layout, null);
            holder = new ViewHolder();

            holder.service = convertView.findViewById(R.id.txt_near_me_number);
            holder.to = convertView.findViewById(R.id.txt_to_address);
            holder.from = convertView.findViewById(R.id.txt_from_address);
            holder.time = convertView.findViewById(R.id.txt_near_me_time);
            holder.min = convertView.findViewById(R.id.txt_near_me_min);
            holder.imgHeaderAlert = convertView.findViewById(R.id.img_alert);
            holder.txtTimeOne = convertView.findViewById(R.id.timeOne);
            holder.txtTimeTwo = convertView.findViewById(R.id.timeTwo);
            holder.txtTimeThree = convertView.findViewById(R.id.timeThree);
            holder.imgAlert = convertView.findViewById(R.id.imageAlerts);
            holder.imgSchedule = convertView.findViewById(R.id.imgScheldule);
            holder.childLayout=convertView.findViewById(R.id.childView);
            holder.headerLayout=convertView.findViewById(R.id.headerList);


            // Storing the holder as the tag lets later binds of this recycled view fetch it
            // instead of searching the layout again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled view may still show another row's open panel, so visibility is reset from
        // selectedList on every bind.
        if(!selectedList.contains(position)){
            holder.childLayout.setVisibility(View.GONE);
        }
        else {
            holder.childLayout.setVisibility(View.VISIBLE);
        }

        // Listeners are replaced on each bind so they use this row's position rather than the one
        // the recycled view showed before.
        holder.txtTimeOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrivalsNearListener!=null){
                    Log.d(TAG, "time three "+v.getId());
                    // Passing v lets the listener tell which of the three time views was tapped.
                    arrivalsNearListener.arrivalsClickItems(data.get(position),v);
                }
            }
        });
        holder.txtTimeTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrivalsNearListener!=null){
                    Log.d(TAG, "time three "+v.getId());
                    arrivalsNearListener.arrivalsClickItems(data.get(position),v);
                }
            }
        });
        holder.txtTimeThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrivalsNearListener!=null){
                    Log.d(TAG, "time three "+v.getId());
                    arrivalsNearListener.arrivalsClickItems(data.get(position),v);
                }
            }
        });
        holder.headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles this position in selectedList and flips the panel right away, so the
                // change shows at once and survives recycling. The cast to Integer makes remove
                // delete the matching value rather than the element at index position.
                if(selectedList.contains(position)){
                    selectedList.remove((Integer)position);
                }
                else {
                    selectedList.add(position);
                }
                if (holder.childLayout.getVisibility()==View.GONE){
                    holder.childLayout.setVisibility(View.VISIBLE);
                }
                else {
                    holder.childLayout.setVisibility(View.GONE);
                }

            }
        });


        FenraLorUtils.setRobotoBold(holder.service, context);
        FenraLorUtils.setRobotoMedium(holder.from, context);
        FenraLorUtils.setRobotoRegular(holder.to, context);
        FenraLorUtils.setRobotoMedium(holder.time, context);
        if (data != null) {
            final ArrivalStopCode arrivalStopCode = data.get(position);
            if (arrivalStopCode != null) {

                // The schedule icon is hidden on every row that has an arrival.
                holder.imgSchedule.setVisibility(View.INVISIBLE);

                holder.imgAlert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (arrivalsNearListener!=null){
                            arrivalsNearListener.arrivalsAlertsOnClick(arrivalStopCode);
                        }



                    }
                });

                // Both alert icons appear only when the arrival has at least one alert. Using
                // INVISIBLE rather than GONE keeps their space in the layout.
                if (arrivalStopCode.getAlerts() != null && arrivalStopCode.getAlerts().size() != 0) {
                    holder.imgAlert.setVisibility(View.VISIBLE);
                    holder.imgHeaderAlert.setVisibility(View.VISIBLE);
                } else {
                    holder.imgAlert.setVisibility(View.INVISIBLE);
                    holder.imgHeaderAlert.setVisibility(View.INVISIBLE);

                }

                if (arrivalStopCode.getRoute() != null) {
                    if (arrivalStopCode.getRoute().getShortName() != null) {
                        String shortName = "" + arrivalStopCode.getRoute().getShortName();
                        holder.service.setText(shortName);
                    } else if (arrivalStopCode.getRoute().getLongName() != null) {
                        if (arrivalStopCode.getRoute().getLongName().contains("(")) {
                            String longName = arrivalStopCode.getRoute().getLongName();
                            // Swapping "(" for "@" lets split take a plain character, since split
                            // reads its argument as a regex and "(" has a special meaning there.
                            String temp = longName.replace("(", "@");
                            holder.service.setText(temp.split("@")[0]);
                        } else {
                            holder.service.setText(arrivalStopCode.getRoute().getLongName());
                        }
                    }
                }
                if (arrivalStopCode.getStop() != null) {
                    if (arrivalStopCode.getStop().getName() != null) {
                        holder.from.setText(arrivalStopCode.getStop().getName());
                    }
                }
                // The destination comes from the first time's headsign when there is one, and
                // otherwise from getTo.
                if (arrivalStopCode.getTimes() != null && arrivalStopCode.getTimes().size() != 0 && arrivalStopCode.getTimes().get(0).getHeadsign() != null) {
                    holder.to.setText(arrivalStopCode.getTimes().get(0).getHeadsign());
                } else if (arrivalStopCode.getTo() != null) {
                    holder.to.setText(arrivalStopCode.getTo());
                }
                // Each time is shown as its getRAM value followed by " MIN", so 5 becomes "5 MIN".
                String min = "MIN";
                // Null times count as zero, which clears the large time field and hides all three
                // time views.
                int size = arrivalStopCode.getTimes() != null ? arrivalStopCode.getTimes().size() : 0;
                // The first time fills both the large header field and the first child field. With
                // two times, the first two fields show and the third is hidden but keeps its
                // space.
                if (size >= 1) {
                    holder.txtTimeOne.setVisibility(View.VISIBLE);
                    String time = "" + arrivalStopCode.getTimes().get(0).getRAM();
                    holder.time.setText(time);
                    holder.txtTimeOne.setText(arrivalStopCode.getTimes().get(0).getRAM() + " " + min);
                } else {
                    holder.time.setText("");
                    holder.txtTimeOne.setVisibility(View.INVISIBLE);
                }
                if (size >= 2) {
                    holder.txtTimeTwo.setVisibility(View.VISIBLE);
                    holder.txtTimeTwo.setText(arrivalStopCode.getTimes().get(1).getRAM() + " " + min);
                } else {
                    holder.txtTimeTwo.setVisibility(View.INVISIBLE);
                }

                if (size >= 3) {
                    holder.txtTimeThree.setVisibility(View.VISIBLE);
                    holder.txtTimeThree.setText(arrivalStopCode.getTimes().get(2).getRAM() + " " + min);
                } else {
                    holder.txtTimeThree.setVisibility(View.INVISIBLE);
                }
            }
        }

        return convertView;
    }
}
