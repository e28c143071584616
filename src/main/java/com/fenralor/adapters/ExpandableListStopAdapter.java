/*
 * Builds the legs of a route for an ExpandableListView. Each group is an ExpandedMenuModel, and
 * its children are the text lines stored for that model in mListDataChild. getGroupView picks the
 * icon, title, time and stop text from the model's icon name. Walk and bicycle legs expand or
 * collapse in place when tapped, while other legs report the tapped group position to
 * StopClickListeners.
 */
package com.fenralor.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenralor.R;
import com.fenralor.data.ExpandedMenuModel;
import com.fenralor.listeners.StopClickListeners;
import com.fenralor.utils.FenraLorUtils;

import java.util.HashMap;
import java.util.List;

public class ExpandableListStopAdapter extends BaseExpandableListAdapter {

    private static final String TAG ="ExpandableList" ;
    private Context mContext;
    /**
     * Sets the group order. Its elements are also the keys into mListDataChild.
     */
    private List<ExpandedMenuModel> mListDataHeader; // header titles
    ExpandableListView expandList;
    StopClickListeners stopClickListeners;


    /**
     * Child lines are looked up by the header object itself, so lookups depend on
     * ExpandedMenuModel's equals and hashCode.
     */
    private HashMap<ExpandedMenuModel, List<String>> mListDataChild;

    public ExpandableListStopAdapter(Context context, List<ExpandedMenuModel> listDataHeader,
                                     HashMap<ExpandedMenuModel, List<String>> listChildData, ExpandableListView expandList, StopClickListeners stopClickListeners) {
        this.mContext = context;
        this.mListDataHeader = listDataHeader;
        this.mListDataChild = listChildData;
        this.expandList=expandList;
        this.stopClickListeners=stopClickListeners;

    }

    @Override
    public int getGroupCount() {

        Log.d("GROUPCOUNT", String.valueOf(this.mListDataHeader.size()));
        return this.mListDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for position -1, for a null or empty map, and for a header with no entry, so
        // such groups show no children.
        if (groupPosition!=-1){
            if (mListDataChild!=null && mListDataChild.size()>0 &&
                    mListDataChild.get(this.mListDataHeader.get(groupPosition)) != null)
                return this.mListDataChild.get(this.mListDataHeader.get(groupPosition)).size();
            else
                return 0;
        } else {
            return 0;
        }

    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.mListDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        Log.d("CHILD",this.mListDataChild.get(this.mListDataHeader.get(groupPosition)).get(childPosititon).toString());
        return this.mListDataChild.get(this.mListDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        final ExpandedMenuModel headerTitle = (ExpandedMenuModel) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_header_stops, null);
        }

        TextView submenuText = convertView.findViewById(R.id.submenu);
        TextView subTimeText = convertView.findViewById(R.id.subTime);
        TextView stopsTime = convertView.findViewById(R.id.slide_menu);
        ImageView iconImage = convertView.findViewById(R.id.img);
        ImageView moreImage = convertView.findViewById(R.id.img2);

        FenraLorUtils.setRobotoMedium(subTimeText,mContext);
        FenraLorUtils.setRobotoMedium(stopsTime,mContext);
        // Padding is reset first because a recycled view may still carry the 20-pixel left padding
        // set by the destination branch.
        moreImage.setPadding(0,0,0,0);
       // Walk, bicycle and destination are tested first, and every other icon name falls through
       // to the transit branch. The walk title uses the icon name as given, so a 5-minute walk
       // reads "5 Min walk".
       if(headerTitle.getIconName().equalsIgnoreCase("walk")){
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setImageResource(R.mipmap.walking);
            moreImage.setImageResource(R.mipmap.ic_action_more_vert);
            FenraLorUtils.setRobotoBold(submenuText,mContext);
            stopsTime.setText("Detailed Steps");
            submenuText.setText(headerTitle.getDuration()+ " Min " + headerTitle.getIconName());
            // getTime must hold a whole number here, since it is parsed as a long before
            // TimeConvert formats it. The destination branch shows the same field unchanged.
            subTimeText.setText(FenraLorUtils.TimeConvert(Long.parseLong(headerTitle.getTime())));

        }else if(headerTitle.getIconName().equalsIgnoreCase("bicycle")){

            iconImage.setVisibility(View.VISIBLE);
            iconImage.setImageResource(R.mipmap.biking);
            moreImage.setImageResource(R.mipmap.ic_more_vert_blue);
            FenraLorUtils.setRobotoBold(submenuText,mContext);
            stopsTime.setText("Detailed Steps");
            submenuText.setText(headerTitle.getDuration()+ " Min Bike");
            subTimeText.setText(FenraLorUtils.TimeConvert(Long.parseLong(headerTitle.getTime())));
        }
        else if(headerTitle.getIconName().equalsIgnoreCase("destination")) {
            iconImage.setVisibility(View.GONE);
            moreImage.setImageResource(R.mipmap.b_icon);
            moreImage.setPadding(20,0,0,0);
            submenuText.setText("Destination");
            FenraLorUtils.setRobotoBold(submenuText,mContext);
            stopsTime.setText("");
            subTimeText.setText(headerTitle.getTime());
        } else {

            iconImage.setVisibility(View.VISIBLE);

            // The stop count is kept as a string, so "0" reads "No Stops" and "3" reads "3 Stops".
            if(headerTitle.getStopString().equalsIgnoreCase("0")) {
                stopsTime.setText("No Stops");

            } else {
                stopsTime.setText(headerTitle.getStopString() + " Stops");
            }
            if(headerTitle.getIconName().equalsIgnoreCase("bus")){
                // Bus and rail icons are chosen from the route color through the lookup methods
                // below.
                iconImage.setImageResource(getBusIconBasedOnColor(headerTitle.getRouteColor()));
                moreImage.setImageResource(R.drawable.ic_bus_line);
                FenraLorUtils.setRobotoBold(submenuText,mContext);
            }
            else if(headerTitle.getIconName().equalsIgnoreCase("rail")){
                iconImage.setImageResource(getRailIconBasedOnColor(headerTitle.getRouteColor()));
                moreImage.setImageResource(R.mipmap.ic_more_vert_blue);
                FenraLorUtils.setRobotoBold(submenuText,mContext);
            }
            else if(headerTitle.getIconName().equalsIgnoreCase("car")){
                iconImage.setImageResource(R.mipmap.driving);
                moreImage.setImageResource(R.mipmap.ic_more_vert_blue);
                FenraLorUtils.setRobotoBold(submenuText,mContext);
            }
            // Every transit leg, whatever its icon, is titled with the route name followed by the
            // start name.
            submenuText.setText( headerTitle.getRouteName() + " " + headerTitle.getFromName());
            subTimeText.setText(FenraLorUtils.TimeConvert(Long.parseLong(headerTitle.getTime())));
        }
        // The listener is set on each bind, so it captures this group's model, position and
        // expanded state.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,  " clicked  ");
                // Walk and bicycle rows animate open or closed and swap the label between
                // "Detailed Steps" and "Hide Steps". All other rows pass their position to
                // stopClickListeners.
                if(headerTitle.getIconName().equalsIgnoreCase("walk") || headerTitle.getIconName().equalsIgnoreCase("bicycle")){
                    Log.d(TAG,  " walk or bycle");
                    if (isExpanded) {
                        Log.d(TAG,  "Details Stpes");
                        stopsTime.setText("Detailed Steps");
                        ((ExpandableListView) parent).collapseGroup(groupPosition);
                    } else {
                        Log.d(TAG,  "Hide Stpes");
                        stopsTime.setText("Hide Steps");
                        ((ExpandableListView) parent).expandGroup(groupPosition, true);
                    }


                } else {
                    Log.d(TAG,  " stops clicked "+groupPosition);
                    stopClickListeners.onClickItem(groupPosition);
                }
            }
        });
        return convertView;
    }

    /**
     * Compares the color as plain hex text, ignoring case, against six fixed codes. A null or
     * unmatched color gets the generic rail icon.
     */
    public int getRailIconBasedOnColor(String color){
        if(color != null && color.equalsIgnoreCase("EE3A43"))
            return R.mipmap.rail_red;
        else if(color != null && color.equalsIgnoreCase("004DAC"))
            return R.mipmap.rail_blue;
        else if(color != null && color.equalsIgnoreCase("9561A9"))
            return R.mipmap.rail_purple;
        else if(color != null && color.equalsIgnoreCase("0177A5"))
            return R.mipmap.rail_expo;
        else if(color != null && color.equalsIgnoreCase("DA7C20"))
            return R.mipmap.rail_gold;
        else if(color != null && color.equalsIgnoreCase("2EAB00"))
            return R.mipmap.rail_green;
        else
            return R.mipmap.live_map_rail;
    }

    /**
     * Follows the same scheme for buses with two codes. Anything else, including null, gets the
     * generic bus icon.
     */
    public int getBusIconBasedOnColor(String color){
        if(color != null && color.equalsIgnoreCase("656D74"))
            return R.mipmap.busway_silver;

        else if(color != null && color.equalsIgnoreCase("FF5A00"))
            return R.mipmap.busway_orange;

        else
            return R.mipmap.bus_other;
    }


    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Children are plain strings, one per step line.
        final String childText = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expand_list_item, null);
        }

        TextView txtListChild = convertView
                .findViewById(R.id.lblListChild);

        txtListChild.setText(childText);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Reporting children as selectable lets the list deliver clicks on step rows.
        return true;
    }
}
