/*
 * Shows one stop's schedule as a sectioned list with a map of the stop, and shares a screenshot of
 * the screen. onCreateView reads the fragment arguments, sorts the arrival time strings into
 * morning, afternoon and evening lists, builds the marker that onMapReadyListeners later hands to
 * the embedded FragmentLineMap, and wires the info button to open FragmentStationDetails. The
 * export menu item depends on the sliding panel: when it is expanded the window is captured and
 * shared at once. When it is collapsed, shareIt first swaps the live map for a snapshot image,
 * waits, then captures and shares. takeScreenshot stores its output in imageFile, which
 * shareScreenshot reads.
 */
package com.fenralor.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenralor.MainActivity;
import com.fenralor.R;
import com.fenralor.adapters.ScheduleDetailsAdapter;
import com.fenralor.adapters.SectionalAdapter;
import com.fenralor.data.ScheduleTime;
import com.fenralor.listeners.StationDetailsListeners;
import com.fenralor.providers.data.MetroStops;
import com.fenralor.utils.FenraLorUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class FragmentScheduleDetails extends Fragment implements StationDetailsListeners {

    public static final String TAG = "FragmentScheduleDetails";
    private SectionalAdapter sectionalAdapter;
    private Context mContext;
    /**
     * Filled in onCreateView by hour of day: 0 to 11 go to morning, 12 to 17 to afternoon, and any
     * other hour to evening.
     */
    private ArrayList<ScheduleTime> morList;
    private ArrayList<ScheduleTime> eveList;
    private ArrayList<ScheduleTime> aftList;
    private ScheduleDetailsAdapter scheduleDetailsAdapter;
    /**
     * Holds MetroStops.TYPE_BUS or MetroStops.TYPE_RAIL, and is appended to stopCode when opening
     * the station details.
     */
    private int modeType;
    private String stopCode;
    private FragmentLineMap fragmentLineMap;
    /**
     * Set by takeScreenshot to the written JPEG, or to null when writing fails; shareIt shares
     * only when it is non-null.
     */
    private File imageFile;
    private ImageView imgInfo;
    private FrameLayout frameLayout;
    private ImageView ivMap;
    private SlidingUpPanelLayout panelLayout;
    /**
     * Stays null unless both "lat" and "lang" arguments were given, which makes
     * onMapReadyListeners skip the marker and zoom.
     */
    private MarkerOptions markerOptions;
    private LatLng staLatlang;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_schedules_details, container, false);
        mContext = getActivity();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_arrow_back);
        setHasOptionsMenu(true);
        ListView listView = rootView.findViewById(R.id.schedules_list);
        ivMap = rootView.findViewById(R.id.iv_map);
        frameLayout = rootView.findViewById(R.id.schedule_map);
        panelLayout = rootView.findViewById(R.id.sliding_layout);
        TextView txtAddress = rootView.findViewById(R.id.txt_stop_details);
        imgInfo = rootView.findViewById(R.id.alerts);
        FenraLorUtils.setRobotoBold(txtAddress, mContext);
        morList = new ArrayList<>();
        eveList = new ArrayList<>();
        aftList = new ArrayList<>();
        // The map fragment is added into the schedule_map frame, and its listener is set only
        // further down, when coordinates exist.
        fragmentLineMap = new FragmentLineMap();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.schedule_map, fragmentLineMap, "Schedule Fragment");
        transaction.commit();
        if (getArguments() != null) {
            String title = getArguments().getString("title");
            String lat = getArguments().getString("lat");
            String lang = getArguments().getString("lang");
            String name = getArguments().getString("name");
            ArrayList<String> scheduleTimeArrayList = getArguments().getStringArrayList("scheduledArrivals");
            ((MainActivity) mContext).setActionBarTitle(title);
            // Each string becomes a ScheduleTime, but entries that are null or have no ':' are
            // dropped without landing in any list.
            for (int j = 0; j < scheduleTimeArrayList.size(); j++) {
                ScheduleTime scheduleTime = new ScheduleTime();
                scheduleTime.setScheduleTime(scheduleTimeArrayList.get(j));
                String time=scheduleTimeArrayList.get(j);
                if(time!=null && time.contains(":")) {
                    // The hour is the text before the first colon: "08:15" gives 8 and goes to
                    // morning, "12:00" and "17:59" go to afternoon, and "18:00" goes to evening. A
                    // non-numeric hour throws NumberFormatException.
                    int hour = Integer.parseInt(time.split(":")[0]);

                    if(hour >= 0 && hour <=11)
                    {
                        morList.add(scheduleTime);
                    }
                    else if(12 <= hour && hour <=17){

                        aftList.add(scheduleTime);
                    }
                    else
                    {
                        eveList.add(scheduleTime);
                    }
                }
            }
           if(lat != null && lang != null) {
               markerOptions = new MarkerOptions();
               // Both strings must parse as doubles, or parseDouble throws.
               staLatlang = new LatLng(Double.parseDouble(lat), Double.parseDouble(lang));
               markerOptions.position(staLatlang);
               markerOptions.title(name);
               markerOptions.icon(BitmapDescriptorFactory
                       .fromResource(R.mipmap.bus_stop));
               fragmentLineMap.setStationDetailsListeners(this);
          }
            stopCode = getArguments().getString("stopcode");
            String mode = getArguments().getString("mode");
            // The comparison ignores case, and any value other than "BUS" is treated as rail.
            if (mode.equalsIgnoreCase("BUS")) {
                modeType = MetroStops.TYPE_BUS;
            } else {
                modeType = MetroStops.TYPE_RAIL;
            }
            Log.d(FragmentScheduleDetails.TAG, " stopcode" + " " + stopCode + "   " + modeType);
        }
        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stopCode != null) {
                    Bundle bundle = new Bundle();
                    // The details fragment gets a single string: with stopCode "ABC" it receives
                    // "ABC:" followed by the mode constant's number.
                    bundle.putString("stopCode", stopCode + ":" + modeType);
                    FragmentStationDetails stationDetails = new FragmentStationDetails();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_out_bottom, 0);
                    transaction.add(R.id.fragment, stationDetails, "map Fragment");
                    // This fragment is hidden rather than removed, so popping the back stack shows
                    // it again with its list and map intact.
                    transaction.hide(FragmentScheduleDetails.this);
                    stationDetails.setArguments(bundle);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }

        });
        // Each header row is inflated fresh, ignoring convertView, and shows the section caption
        // in black.
        sectionalAdapter = new SectionalAdapter() {
            @Override
            protected View getHeaderView(String caption, int index,
                                         View convertView, ViewGroup parent) {
                LayoutInflater mInflater = getActivity().getLayoutInflater();
                View v = mInflater.inflate(R.layout.near_me_header, null);
                TextView txtHeader = v.findViewById(R.id.near_header);
                txtHeader.setText(caption);
                txtHeader.setTextColor(Color.BLACK);
                FenraLorUtils.setRobotoMedium(txtHeader, mContext);
                return v;
            }
        };
     // Sections are added only for non-empty lists, in the fixed order morning, afternoon,
     // evening. scheduleDetailsAdapter ends up referring to the last section added.
     if(morList != null && morList.size() != 0) {
         scheduleDetailsAdapter = new ScheduleDetailsAdapter(mContext, morList);
         sectionalAdapter.addSection("MORNING", scheduleDetailsAdapter);
     }
         if (aftList != null && aftList.size() != 0) {
             scheduleDetailsAdapter = new ScheduleDetailsAdapter(mContext, aftList);
             sectionalAdapter.addSection("AFTERNOON", scheduleDetailsAdapter);
         }
         if (eveList != null && eveList.size() != 0) {
             scheduleDetailsAdapter = new ScheduleDetailsAdapter(mContext, eveList);
             sectionalAdapter.addSection("EVENING", scheduleDetailsAdapter);
         }

        listView.setAdapter(sectionalAdapter);
        return rootView;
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
            case R.id.action_export:
                // Only the EXPANDED and COLLAPSED states trigger an export; in any other panel
                // state the item does nothing.
                if (panelLayout .getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    takeScreenshot();
                    shareScreenshot();
                }
                else if(panelLayout .getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED){
                    shareIt();
                }
                break;


        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
        // Clearing first replaces whatever items the activity already added with line_menu's
        // items, so they are not duplicated on each prepare.
        menu.clear();
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.line_menu, menu);
    }
    public void CaptureMapScreen() {
        // GoogleMap.snapshot is asynchronous, so the image only exists once this callback runs, at
        // some time after CaptureMapScreen returns.
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            Bitmap bitmap;

            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                bitmap = snapshot;
                try {
                    // The file goes to a fixed name at the external storage root and overwrites
                    // the one from the previous capture.
                    FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/"
                            + "MyMapScreen.png");

                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.close();
                    // The live map frame is hidden and the static snapshot is shown in its place,
                    // so the later window capture draws the map as an ordinary image.
                    ivMap.setImageBitmap(bitmap);
                    ivMap.setVisibility(View.VISIBLE);
                    frameLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        fragmentLineMap.mMap.snapshot(callback);
    }
    private void shareIt() {
        CaptureMapScreen();
        Handler handler = new Handler();
        // The one-second delay gives the snapshot callback time to swap in the image. If it has
        // not run by then, the capture shows whatever is on screen at that moment.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                takeScreenshot();
                // After the capture the live map is restored and the snapshot view is hidden
                // again.
                ivMap.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                if (imageFile != null) {
                    shareScreenshot();
                }
            }
        }, 1000);

    }

    private void takeScreenshot() {
        Date now = new Date();
        android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {
            // image naming and path  to include sd card  appending name you choose for file
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + "Screen" + ".jpg";

            // create bitmap screen capture
            View screenView = getActivity().getWindow().getDecorView().getRootView();
            // The drawing cache is turned on only long enough to copy it with createBitmap, so the
            // copy stays valid after the cache is turned off.
            screenView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(screenView.getDrawingCache());
            screenView.setDrawingCacheEnabled(false);

            imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Throwable e) {
            // Several error may come out with file handling or OOM. Nothing is shared then,
            // rather than a missing or older file.
            e.printStackTrace();
            imageFile = null;
        }
    }

    private void shareScreenshot() {
        // Shares the file written by the most recent takeScreenshot, which must run first and
        // succeed.
        Uri uri = Uri.fromFile(imageFile);
        Intent sharingIntent = new Intent();
        // The send intent carries the image as a file URI with empty subject and text, and goes
        // through a chooser titled "Share Screenshot".
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            startActivity(Intent.createChooser(sharingIntent, "Share Screenshot"));
        } catch (ActivityNotFoundException ex) {
            // Shown when no installed app can take the share intent.
            Toast.makeText(getActivity(), "No App Available", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onMapReadyListeners() {

        if(markerOptions != null) {
            fragmentLineMap.addMarkers(markerOptions);
            fragmentLineMap.setStationsZoomLevel(staLatlang);
        }


    }

    @Override
    public void onMapZoomListner(float zoom) {

    }
}
