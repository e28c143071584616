/*
 * Shows the settings screen and keeps its switches in step with the values in MetroPerfernces.
 * onCreateView first looks up and styles the views, then sets each switch from the stored value,
 * and only then attaches the listeners. Because of that order, the initial setChecked calls do not
 * write back to the preferences. The location services switch is inverted against its stored flag:
 * a stored cancel-click value of true shows the switch off. Tapping the walking distance text
 * opens a multi-choice dialog whose OK button shows the first choice picked, and it only changes
 * that text.
 */
package com.fenralor.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fenralor.MainActivity;
import com.fenralor.R;
import com.fenralor.prefernces.MetroPerfernces;
import com.fenralor.utils.FenraLorUtils;

import java.util.ArrayList;

/**
 * Class Fragment Settings
 */
public class FragmentSettings extends Fragment implements View.OnClickListener {

    public static final String TAG = "FragmentSettings";
    /**
     * The beacons switch is looked up but has no stored state or listener.
     */
    private Switch mSwLocSer, mSwRail, mSwBus, mSwBeacons, mSwSchedule;
    private TextView mTxtWalkingDistance, txtLocSer, txtWalkDis, txtShowOnMaps, txtRailStations, txtBusStops, txtNotifi, txtBeac, txtDownWIFI, txtSchUp, txtInAppPur, txtResPur;
    private Context mContext;
    private MetroPerfernces metroPerfernces;

    public FragmentSettings() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings, container,
                false);
        mContext = getActivity();
        // Preferences are created before the switch helpers run, since both setSwitchStatus and
        // the listeners read and write through this object.
        metroPerfernces = new MetroPerfernces(getActivity());
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_arrow_back);
        // Handle the home button
        setHasOptionsMenu(true);

        // The views must be found before setSwitchStatus and setSwitchListener use them, and the
        // listeners come last so restoring states does not trigger writes.
        getSettingsAllId(rootView);
        setSwitchStatus();
        setSwitchListener();

        return rootView;

    }

    private void setSwitchStatus() {
        Log.d(TAG, " metro getCancelClickStatus "+metroPerfernces.getCancelClickStatus());
        // A stored cancel click means location services are off, so the switch shows the opposite
        // of the flag.
        if (metroPerfernces.getCancelClickStatus()) {
            mSwLocSer.setChecked(false);
        } else {
            mSwLocSer.setChecked(true);
        }

        // The rail and bus getters take a key string from resources, while their setters below
        // take only the boolean.
        if (metroPerfernces.getRailStationPreference(getActivity().getResources().getString(R.string.RAIL_STATION_PREFERENCE))) {
            mSwRail.setChecked(true);
        } else {
            mSwRail.setChecked(false);
        }

        if (metroPerfernces.getBusStopPreference(getActivity().getResources().getString(R.string.BUS_STOP_PREFERENCE))) {
            mSwBus.setChecked(true);
        } else {
            mSwBus.setChecked(false);
        }

        if (metroPerfernces.getScheduleUpdatePreference()) {
            mSwSchedule.setChecked(true);
        } else {
            mSwSchedule.setChecked(false);
        }
    }

    private void setSwitchListener() {
        // The stored flag is the inverse of the switch: turning it on records false and turning it
        // off records true.
        mSwLocSer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    Log.d(TAG, " is checked "+isChecked);
                    metroPerfernces.setIsCancelCliked(false);

                } else {
                    Log.d(TAG, " is checked "+isChecked);
                    metroPerfernces.setIsCancelCliked(true);
                }

            }
        });

        // RAIL STATION PREFERENCE
        mSwRail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if(isChecked)
                {  metroPerfernces.setRailStationPreference(true);
                }
                else
                {  metroPerfernces.setRailStationPreference(false);
                }


            }
        });

        // BUS STOP PREFERENCE
        mSwBus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if(isChecked)
                {  metroPerfernces.setBusStopPreference(true);
                }
                else{  metroPerfernces.setBusStopPreference(false);}


            }
        });

        // Schedule Update PREFERENCE
        mSwSchedule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    metroPerfernces.setScheduleUpdatePreference(true);
                } else {
                    metroPerfernces.setScheduleUpdatePreference(false);

                }


            }
        });
    }

    /**
     * Beyond the lookups, this sets the fonts (medium for the section headings, regular for the
     * rest) and makes only the walking distance text clickable.
     */
    private void getSettingsAllId(View rootView) {
        mSwLocSer = rootView.findViewById(R.id.switch_location_services);
        mSwRail = rootView.findViewById(R.id.switch_rail_stations);
        mSwBus = rootView.findViewById(R.id.switch_bus_stops);
        mSwBeacons = rootView.findViewById(R.id.switch_beacons);
        mSwSchedule = rootView.findViewById(R.id.switch_schedule_updates);
        mTxtWalkingDistance = rootView.findViewById(R.id.walking_distance_alert);
        txtLocSer = rootView.findViewById(R.id.txt_location_services);
        txtWalkDis = rootView.findViewById(R.id.txt_walking_distance);
        txtShowOnMaps = rootView.findViewById(R.id.txt_show_on_maps);
        txtRailStations = rootView.findViewById(R.id.txt_rail_stations);
        txtBusStops = rootView.findViewById(R.id.txt_bus_stops);
        txtNotifi = rootView.findViewById(R.id.txt_notifications);
        txtBeac = rootView.findViewById(R.id.txt_beacons);
        txtDownWIFI = rootView.findViewById(R.id.txt_download);
        txtSchUp = rootView.findViewById(R.id.txt_schedules);
        txtInAppPur = rootView.findViewById(R.id.txt_app_purchases);
        txtResPur = rootView.findViewById(R.id.txt_restore_purchase);

        FenraLorUtils.setRobotoRegular(mTxtWalkingDistance, mContext);
        FenraLorUtils.setRobotoRegular(txtLocSer, mContext);
        FenraLorUtils.setRobotoRegular(txtWalkDis, mContext);
        FenraLorUtils.setRobotoMedium(txtShowOnMaps, mContext);
        FenraLorUtils.setRobotoRegular(txtRailStations, mContext);
        FenraLorUtils.setRobotoRegular(txtBusStops, mContext);
        FenraLorUtils.setRobotoMedium(txtNotifi, mContext);
        FenraLorUtils.setRobotoRegular(txtBeac, mContext);
        FenraLorUtils.setRobotoMedium(txtDownWIFI, mContext);
        FenraLorUtils.setRobotoRegular(txtSchUp, mContext);
        FenraLorUtils.setRobotoRegular(txtInAppPur, mContext);
        FenraLorUtils.setRobotoMedium(txtResPur, mContext);

        mTxtWalkingDistance.setOnClickListener(this);

    }

    /***
     * call back when an menu item gets selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // To handle when back button gets pressed
        switch (item.getItemId()) {
            case android.R.id.home:
                ((MainActivity) mContext).onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) mContext).setActionBarTitle(getString(R.string.settings));

    }

    @Override
    public void onClick(View v) {
        // Only the walking distance view is registered with this listener.
        switch (v.getId()) {

            case R.id.walking_distance_alert:
                Log.d(TAG, "walking distnce" );
                selectWalkingalert();
                break;
        }
    }

    public void selectWalkingalert() {

        // Holds the indices of the checked items in the order they were checked. For example,
        // checking " 500 ft" (1) and then " 100 ft" (0) gives [1, 0].
        final ArrayList itemsSelected = new ArrayList();
        final String ArrayWalkingDistance[] = {" 100 ft", " 500 ft", " 1000 ft", " 2000 ft", " 1 mile"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Walking distance");
        // Specify the list array, the items to be selected by default (null for none),
        // and the listener through which to receive callbacks when items are selected
        builder.setMultiChoiceItems(ArrayWalkingDistance,
                null,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        if (isChecked) {
// If the user checked the item, add it to the selected items
                            itemsSelected.add(which);

                        } else if (itemsSelected.contains(which)) {
// Else, if the item is already in the array, remove it
                            itemsSelected.remove(Integer.valueOf(which));
                        }
                    }
                });
// Set the action buttons
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Only the first index still in the list is used, so with [1, 0] the text becomes
                // " 500 ft". When nothing is checked the text is left as it was, and no value is
                // written to the preferences.
                if (itemsSelected != null && itemsSelected.size() > 0) {
                    // The list is untyped, so the element is turned into a string and parsed back
                    // into an index.
                    Integer selectedIndex = Integer.parseInt(itemsSelected.get(0) + "");
                    mTxtWalkingDistance.setText(ArrayWalkingDistance[selectedIndex]);
                }
            }
        });
        builder.create();
        builder.show();

    }

    /***
     * used to prepare the menu options
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // This hides and disables the search action while this screen is shown.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setEnabled(false);
        searchItem.setVisible(false);
        super.onPrepareOptionsMenu(menu);

    }

}
