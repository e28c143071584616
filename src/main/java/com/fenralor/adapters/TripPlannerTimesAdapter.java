/*
 * Shows each trip-planner itinerary as a row with its total minutes and a strip of leg icons built
 * fresh on every bind. getView reuses a ViewHolder and clears the leg rows it holds, then walks
 * the legs. Each leg whose rounded duration is not zero gets an arrow, unless it is first in the
 * list, and then a small vertical block filled by setItemImgText. Rail, tram and subway legs take
 * their icon from getRailIconBasedOnColor. Bus legs get an icon from their route color and a short
 * label from their agency and route. A count of shown legs decides whether the arrow and block go
 * in the first row or the second.
 */
package com.fenralor.adapters;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenralor.R;
import com.fenralor.data.tripplanner.Itinerary;
import com.fenralor.data.tripplanner.Leg;
import com.fenralor.utils.FenraLorUtils;

import java.util.ArrayList;

public class TripPlannerTimesAdapter extends ArrayAdapter<Itinerary> {

    private static final String TAG = "TripPlannerTimesAdapter";
    private Context context;

    private ArrayList<Itinerary> data;
    /**
     * Screen density, read once in the constructor and only written to the log.
     */
    private int den;

    public TripPlannerTimesAdapter(Context context, ArrayList<Itinerary> list) {
        super(context, 0, list);
        this.context = context;
        this.data = list;
        den = context.getResources().getDisplayMetrics().densityDpi;
        Log.d(TAG, " den " + den);
    }

    /**
     * Reads the list kept in data, which is the same list handed to the superclass.
     */
    @Override
    public Itinerary getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = null;
        Log.d(TAG, "postion " + position);

        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = mInflater.inflate(R.layout.trip_planner_list_item, null);
            holder = new ViewHolder();
            holder.min = vi.findViewById(R.id.txt_mintues_count);
            holder.directionsLayout = vi.findViewById(R.id.dircetions_layout);
            holder.directionsTwoLayout = vi.findViewById(R.id.directionsTwo_layout);
            vi.setTag(holder);
            notifyDataSetChanged();
        } else {
            // A recycled row still holds the leg icons of the itinerary it showed before.
            holder = (ViewHolder) vi.getTag();
            holder.directionsLayout.removeAllViews();
            holder.directionsTwoLayout.removeAllViews();
        }
        Itinerary itinerary = data.get(position);
        FenraLorUtils.setRobotoMedium(holder.min, context);
        int durationSeconds = itinerary.getDuration().intValue();
        // Integer division drops the leftover seconds, so 754 seconds shows as 12.
        int durationMinutes = durationSeconds / 60;

        holder.min.setText(durationMinutes + "");
        // Legs after the fourth go into the second row
        int tempPosition = 0;
        for (int j = 0; j < itinerary.getLegs().size(); j++) {
            Leg leg = itinerary.getLegs().get(j);

            LinearLayout.LayoutParams subLyParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout subLy = new LinearLayout(context);
            subLy.setOrientation(LinearLayout.VERTICAL);
            subLy.setGravity(Gravity.CENTER_HORIZONTAL);
            subLy.setLayoutParams(subLyParams);

            double duration = FenraLorUtils.doubleRound(leg.getDuration());

            // A leg whose rounded duration is zero gets neither an arrow nor a block.
            if (duration != 0) {
                // The test uses the list index, so if the first leg is skipped, the first leg that
                // is shown still gets an arrow in front of it.
                if (j != 0) {
                    ImageView img = new ImageView(context);
                    img.setBackgroundResource(R.mipmap.ic_grey_arrow);

                    // Arrows use a bound of 5 while blocks use 4. The arrow in front of the fifth
                    // shown leg (tempPosition 4) therefore ends the first row, and the leg itself
                    // opens the second. Past tempPosition 8, nothing is added, but the second row
                    // is still made visible.
                    if (tempPosition < 5) {
                        holder.directionsLayout.addView(img);

                    } else {
                        if (holder.directionsTwoLayout.getVisibility() == View.GONE || holder.directionsTwoLayout.getVisibility() == View.INVISIBLE) {
                            holder.directionsTwoLayout.setVisibility(View.VISIBLE);
                        }
                        if (tempPosition <= 8)
                            holder.directionsTwoLayout.addView(img);
                    }
                }


                if (leg.getMode().equalsIgnoreCase("WALK")) {
                    setItemImgText(context, R.mipmap.walking, leg.getDuration(), subLy, leg.getMode(), null);
                } else if (leg.getMode().equalsIgnoreCase("RAIL") || leg.getMode().equalsIgnoreCase("TRAM") || leg.getMode().equalsIgnoreCase("SUBWAY")) {
                    Log.d(TAG, "color " + leg.getRouteColor());
                    int imgID = getRailIconBasedOnColor(leg.getRouteColor());
                    setItemImgText(context, imgID, leg.getDuration(), subLy, leg.getMode(), null);
                } else if (leg.getMode().equalsIgnoreCase("BICYCLE")) {
                    setItemImgText(context, R.mipmap.biking, leg.getDuration(), subLy, leg.getMode(), null);
                } else if (leg.getMode().equalsIgnoreCase("BUS")) {
                    // The label defaults to " Metro " when no agency test matches. For Metro
                    // routes, "a/b" gives " a ", and a route naming South Bay or Dodger gives "
                    // DSE ".
                    String agencyName = leg.getAgencyName();
                    String busName = " Metro ";
                    if (agencyName.contains("Metro")) {
                        if (leg.getRoute().contains("/")) {
                            String routes[] = leg.getRoute().split("/");
                            busName = " " + routes[0] + " ";
                        } else if ((leg.getRoute().contains("South Bay")) || (leg.getRoute().contains("Dodger"))) {
                            busName = " DSE ";
                        } else {
                            busName = " " + leg.getRoute() + " ";
                        }
                    } else if (agencyName.contains("Big Blue")) {
                        busName = " BBB ";
                    } else if (agencyName.contains("LADOT")) {
                        Log.d(TAG, " route " + leg.getRoute());
                        if (leg.getRoute() != null && (leg.getRoute().contains("Dash") || (leg.getRoute().contains("DASH")))) {
                            busName = " DASH ";
                        } else {
                            busName = " CE ";
                        }
                    } else if (agencyName.contains("LAX FlyAway")) {
                        busName = " FA ";
                    }
                    Log.d(TAG, "route color " + leg.getRouteColor());
                    int iconId;
                    // Only the two listed route colors, compared ignoring case, pick a busway
                    // icon; a null or any other color falls back to bus_other.
                    if (leg.getRouteColor() != null) {
                        if (leg.getRouteColor().equalsIgnoreCase("656D74")) {
                            iconId = R.mipmap.busway_silver;
                        } else if (leg.getRouteColor().equalsIgnoreCase("FF5A00")) {
                            iconId = R.mipmap.busway_orange;
                        } else {
                            iconId = R.mipmap.bus_other;
                        }

                    } else {
                        iconId = R.mipmap.bus_other;
                    }
                    setItemImgText(context, iconId, leg.getDuration(), subLy, leg.getMode(), busName);
                } else if (leg.getMode().equalsIgnoreCase("CAR")) {
                    setItemImgText(context, R.mipmap.driving, leg.getDuration(), subLy, leg.getMode(), null);
                } else {
                    setItemImgText(context, R.mipmap.driving, leg.getDuration(), subLy, leg.getMode(), null);
                }
                if (tempPosition < 4) {
                    holder.directionsLayout.addView(subLy);
                    // Each block placed in the first row hides the second row again, so the second
                    // row only stays visible once a block or arrow reaches it.
                    holder.directionsTwoLayout.setVisibility(View.GONE);
                } else {
                    if (holder.directionsTwoLayout.getVisibility() == View.GONE || holder.directionsTwoLayout.getVisibility() == View.INVISIBLE) {
                        holder.directionsTwoLayout.setVisibility(View.VISIBLE);
                    }
                    if (tempPosition <= 8)
                        holder.directionsTwoLayout.addView(subLy);
                }
                tempPosition++;
            }
        }

        return vi;
    }

    /**
     * Caches the minutes text and the two leg rows in the row's tag, so a recycled row skips the
     * view lookups.
     */
    static class ViewHolder {
        TextView min;
        LinearLayout directionsLayout;
        LinearLayout directionsTwoLayout;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Inflates one dynamic_trip view per call and appends it to subLy. Both branches set the given
     * icon and hide the item text. For a non-bus mode, the time line shows the rounded duration
     * with " min". For BUS or a null mode, it shows the route label, or "Metro" when the label is
     * null.
     */
    public void setItemImgText(Context cntx, int image, double duration, LinearLayout subLy, String mode, String route) {
        LayoutInflater inflater = (LayoutInflater) cntx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dynamicView = inflater.inflate(R.layout.dynamic_trip, null);
        ImageView image_trip_item = dynamicView
                .findViewById(R.id.trip_item_image);
        TextView text_trip_item = dynamicView
                .findViewById(R.id.trip_item_text);
        TextView text_trip_time = dynamicView
                .findViewById(R.id.txt_trip_time);


        if (mode != null && !mode.equalsIgnoreCase("BUS")) {
            text_trip_item.setVisibility(View.INVISIBLE);
            image_trip_item.setVisibility(View.VISIBLE);
            image_trip_item.setImageResource(image);
            text_trip_time.setText(FenraLorUtils.doubleRound(duration) + " min");
        } else {
            text_trip_item.setVisibility(View.INVISIBLE);
            image_trip_item.setVisibility(View.VISIBLE);
            image_trip_item.setImageResource(image);
            if (route != null)
                text_trip_time.setText(route);
            else
                text_trip_time.setText("Metro");
        }
        subLy.addView(dynamicView);
    }

    /**
     * Compares the route color ignoring case against six values, each with its own rail icon; a
     * null or unlisted color returns live_map_rail.
     */
    public int getRailIconBasedOnColor(String railColor) {
        if (railColor != null) {
            if (railColor.equalsIgnoreCase("EE3A43")) {
                return R.mipmap.rail_red;
            } else if (railColor.equalsIgnoreCase("004DAC")) {
                return R.mipmap.rail_blue;
            } else if (railColor.equalsIgnoreCase("9561A9")) {
                return R.mipmap.rail_purple;
            } else if (railColor.equalsIgnoreCase("0177A5")) {
                return R.mipmap.rail_expo;
            } else if (railColor.equalsIgnoreCase("DA7C20")) {
                return R.mipmap.rail_gold;
            } else if (railColor.equalsIgnoreCase("2EAB00")) {
                return R.mipmap.rail_green;
            }
        }
        return R.mipmap.live_map_rail;
    }
}
