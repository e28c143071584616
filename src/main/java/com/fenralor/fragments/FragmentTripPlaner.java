/*
 * Runs a trip-planning screen: the user fills an origin and a destination from recent searches or
 * network place suggestions, then itineraries are requested once per selected travel mode. Each
 * chosen place sets a "lat,lon" coordinate string, and saveValidation gates planning on both texts
 * and both coordinates. getTripDetails launches one TripPlanerTask per entry of tripModes, and
 * each finished task files its itineraries in totalList under its mode and marks the mode in
 * apiCallListSet. The list is rebuilt from the merged, de-duplicated and sorted results only once
 * every selected mode has answered. The shared fields date, time, arriveBy and optimze are read by
 * each task when it runs, so pickers and menus change them before calling getTripDetails.
 */
package com.fenralor.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.appevents.AppEventsLogger;
import com.fenralor.MainActivity;
import com.fenralor.R;
import com.fenralor.adapters.TripPlannerTimesAdapter;
import com.fenralor.adapters.TripRecentsAdapter;
import com.fenralor.data.SearchLookUpData;
import com.fenralor.data.tripplanner.Itinerary;
import com.fenralor.data.tripplanner.TripPlanerResponseData;
import com.fenralor.data.tripsearch.Feature;
import com.fenralor.data.tripsearch.TripSearchResponse;
import com.fenralor.network.HttpHelper;
import com.fenralor.providers.MetroFavoriteProvider;
import com.fenralor.utils.FenraLorUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FragmentTripPlaner extends Fragment implements View.OnClickListener, TextWatcher, LoaderManager.LoaderCallbacks<Cursor>, TextView.OnEditorActionListener {

    /**
     * Each MODE_ value is a comma-separated mode list sent as the mode of one plan request;
     * MODE_BOTH_BUS_RAIL is added to tripModes as an extra combined request whenever both the bus
     * and rail toggles are on.
     */
    public static final String MODE_BOTH_BUS_RAIL = "BUS,RAIL,TRAM,SUBWAY,WALK";
    public static final String MODE_PARK_BUS_RAIL = "CAR_PARK,BUS,RAIL,TRAM,SUBWAY";
    public static final String MODE_BIKE = "BICYCLE";
    public static final String MODE_PARK_RIDE = "CAR_PARK";
    public static final String MODE_BUS = "BUS";
    public static final String MODE_RAIL = "RAIL";
    public static final String MODE_WALK = "WALK";
    public static final String MODE_TRAM_SUBWAY = "TRAM,SUBWAY";
    public static final String MODE_RAIL_TRAM_SUB_WALK= "RAIL,TRAM,SUBWAY,WALK";
    public static final String MODE_BUS_WALK= "BUS,WALK";
    private ImageView mImageArrowBack, mImageShuffle;
    private TextView txtLeavingNow, txtFastestRoute, txtBus, txtRail, txtBike, txtParkRide, txtEmpty;
    private EditText mEdtTime, mEdtDate;
    /**
     * Sent with every plan request; only the Arrive At menu choice sets it to true, and Leaving
     * Now and Depart By set it back to false.
     */
    private boolean arriveBy = false;
    private final static String TAG = "FragmentTripPlaner";
    /**
     * Id of the single loader, which reads all recent searches from the favorites provider.
     */
    private static final int LOAD_SEARCH_PATTERN = 501;
    private View rootView;
    private EditText mSource,mDestination;
    private Context mContext;
    /**
     * The coordinate strings hold "lat,lon" and stay null until a place is picked. date is
     * "MM-dd-yyyy"; time starts as "hh:mma" (for example 02:05PM) and becomes timeFormat output
     * such as "2:05 PM" after the time picker.
     */
    private String startLatLang, endLatLang,date,time;
    private ArrayList<SearchLookUpData> resultData;
    private TripRecentsAdapter tripRecentsAdapter;
    private ListView suggestionList;
    private LinearLayout tripTimeLayout;
    private ListView listTripDetails;
    /**
     * Read by GetSearchSuggestions: while true, no network lookup is made and the recents loader
     * is restarted instead. onTextChanged sets it back to false for any non-empty text.
     */
    private boolean stopSug;
    /**
     * Request optimization, one of "QUICK", "TRANSFERS" or "FLAT"; it is sent with each plan
     * request and also picks the sort order in removingDuplicates.
     */
    private String optimze="QUICK";
    private RelativeLayout tripRelLayout,progressLayout;
    private TripPlannerTimesAdapter tripPlannerTimesAdpter;
    private LinearLayout btnLayout;
    /**
     * Mode strings currently toggled on; each entry leads to one plan request, and its size is the
     * count of answers that must arrive before the list is shown.
     */
    private ArrayList<String> tripModes;
    /**
     * Holds this fragment so the anonymous listeners and the async task can restart the loader
     * with it.
     */
    private LoaderManager.LoaderCallbacks loaderCallBacks;
    /**
     * Set from the most recent successful plan response and handed to the stop-details screen.
     */
    private LatLng fromLatLng,toLatLng;
    private AppEventsLogger logger;
    private ProgressBar mProgressBar;
    /**
     * Itineraries of the latest answer for each mode, keyed by mode string; a new answer for a
     * mode replaces its earlier list, and insertion order sets the merge order.
     */
    LinkedHashMap<String,ArrayList<Itinerary>> totalList = new LinkedHashMap<>();
    /**
     * Modes whose request has finished since the last clearTheApiList, failed ones included;
     * onPostExecute shows results only when its size equals tripModes.size().
     */
    Set<String> apiCallListSet=new LinkedHashSet<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, defaults and listeners are all set up here before any argument-driven planning at
        // the end runs getTripDetails.
        rootView = inflater.inflate(R.layout.fragment_trip_planer, container,false);
        mContext = getActivity();
        logger = AppEventsLogger.newLogger(mContext);
        logger.logEvent(getString(R.string.trip_initiated));
        suggestionList = rootView.findViewById(R.id.trip_suggestions_list);
        mProgressBar = rootView.findViewById(R.id.progressBar);
        // Bus and rail start selected; getTripDetails adds the combined mode on top, so a first
        // plan sends three requests.
        tripModes = new ArrayList<>();
        tripModes.add(MODE_BUS_WALK);
        tripModes.add(MODE_RAIL_TRAM_SUB_WALK);
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        loaderCallBacks = this;
        // Loads recent searches so the suggestion list has content before the user types.
        getLoaderManager().initLoader(LOAD_SEARCH_PATTERN, null, this);
        // Defaults the trip to "now"; the Leaving Now menu compares these stored strings with the
        // current minute to decide whether to re-query.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd-yyyy");
        date = sdfDate.format(cal.getTime());
        SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mma");
        time = sdfTime.format(cal.getTime());
        tripRelLayout = rootView.findViewById(R.id.relative);
        progressLayout = rootView.findViewById(R.id.progress_data);
        mSource = rootView.findViewById(R.id.edt_a);
        mDestination = rootView.findViewById(R.id.edt_b);
        mImageArrowBack = rootView.findViewById(R.id.img_back);
        txtLeavingNow = rootView.findViewById(R.id.text_leaving);
        txtFastestRoute = rootView.findViewById(R.id.text_fastest);
        tripTimeLayout = rootView.findViewById(R.id.trip_time_layout);
        mEdtDate = rootView.findViewById(R.id.edt_date);
        mEdtTime = rootView.findViewById(R.id.edt_time);
        listTripDetails = rootView.findViewById(R.id.list_trip_details);
        mImageShuffle = rootView.findViewById(R.id.img_shuffle);
        txtBus = rootView.findViewById(R.id.txt_bus);
        txtRail = rootView.findViewById(R.id.txt_rail);
        txtBike = rootView.findViewById(R.id.txt_bike);
        txtParkRide = rootView.findViewById(R.id.txt_park_ride);
        txtEmpty = rootView.findViewById(R.id.text_empty);
        btnLayout = rootView.findViewById(R.id.button_layout);
        mImageShuffle.setOnClickListener(this);
        mImageArrowBack.setOnClickListener(this);
        txtLeavingNow.setOnClickListener(this);
        txtFastestRoute.setOnClickListener(this);
        txtBus.setOnClickListener(this);
        txtRail.setOnClickListener(this);
        txtBike.setOnClickListener(this);
        txtParkRide.setOnClickListener(this);
        mEdtDate.setOnClickListener(this);
        // Not focusable, so a tap goes to onClick and opens a picker instead of the keyboard.
        mEdtDate.setFocusable(false);
        mEdtTime.setOnClickListener(this);
        mEdtTime.setFocusable(false);
        mSource.addTextChangedListener(this);
        mDestination.addTextChangedListener(this);
        mDestination.setOnEditorActionListener(this);
        mSource.setOnEditorActionListener(this);
        Location mLocation = null;
        // The last known location is only read when some view has focus, so with no focused view
        // mLocation stays null and the source starts empty.
        if(getActivity() != null && getActivity().getCurrentFocus() !=null ) {
            FenraLorUtils.openKeyboard(getActivity().getCurrentFocus().getWindowToken(), mContext);
            mLocation = ((MainActivity) mContext).getLastKnownLocation();
        }
        // With a known location and an empty source, the source shows the localized
        // current-location text and startLatLang becomes, for example, "34.1,-118.2", so only the
        // destination is still needed.
        if (mLocation != null && mSource.getText().length() == 0) {
            mSource.setText(getResources().getString(R.string.current_location));
            startLatLang = mLocation.getLatitude()+","+mLocation.getLongitude();
            mDestination.requestFocus();
        } else{
            mSource.setText("");
            mSource.requestFocus();
            // Without a location the recents loader is restarted so the list reflects the empty
            // source.
            getLoaderManager().restartLoader(LOAD_SEARCH_PATTERN, null, this);
        }
        mSource.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clears the current-location placeholder when the source gains focus so typing
                // starts fresh; startLatLang keeps its value until another place is picked.
                if(hasFocus && mSource.getText().toString().trim().equalsIgnoreCase(getResources().getString(R.string.current_location))){
                    mSource.setText("");
                }
            }
        });
        mDestination.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing an empty destination sets stopSug, so a search action there shows
                // recents instead of calling the network.
                if(hasFocus && (mDestination.getText().toString().length() == 0)){
                    stopSug = true;
                }else{
                    stopSug = false;
                }
            }
        });

        // Arguments prefill both places and coordinates ("from", "to", "starLatlong",
        // "endLatlong"); getTripDetails then plans only if all four are present.
        if(getArguments() != null){
            Log.d(TAG," startLatLang "+getArguments().getString("starLatlong")+" source "+getArguments().getString("from"));
            String source = getArguments().getString("from");
            String des = getArguments().getString("to");
             startLatLang = getArguments().getString("starLatlong");
             endLatLang = getArguments().getString("endLatlong");
            mSource.setText(source);
            mDestination .setText(des);
            if(des == null || des.isEmpty()){
                mDestination.requestFocus();
            }
            // Source focus is requested last, so when both texts are empty the source ends up
            // focused.
            if(source == null || source.isEmpty()){
                mSource.requestFocus();
            }
            getTripDetails();
        }
        // Opening an itinerary adds the details screen over this one and hides it, keeping this
        // fragment's state for when back pops the transaction.
        listTripDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                FragmentTripStopDetails tripStopDetails = new FragmentTripStopDetails();
                Itinerary itinerary = (Itinerary) adapterView.getItemAtPosition(position);
                // Legs are copied into an ArrayList because putParcelableArrayList accepts only
                // that type.
                ArrayList legsList = new ArrayList<>(itinerary.getLegs().size());
                legsList.addAll(itinerary.getLegs());
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("LEGS", legsList);
                bundle.putLong("STIME", itinerary.getStartTime());
                bundle.putLong("ETIME", itinerary.getEndTime());
                bundle.putInt("DURATION",itinerary.getDuration());
                bundle.putDouble("TOTALWALK",itinerary.getWalkDistance());
                String fromPlace = mSource.getText().toString();
                String toPlace = mDestination.getText().toString();
                // A current-location text is swapped for a geocoded address line; because of the
                // else-if only one side is swapped, and a failed lookup yields null.
                if(fromPlace.equalsIgnoreCase(getResources().getString(R.string.current_location))){
                    fromPlace = reverseGeoCoding(startLatLang,mContext);
                }else if(toPlace.equalsIgnoreCase(getResources().getString(R.string.current_location))){
                    toPlace = reverseGeoCoding(endLatLang,mContext);
                }
                bundle.putString("FROM_LOCATION", fromPlace);
                bundle.putParcelable("FROM_LATLNG",fromLatLng);
                bundle.putParcelable("TO_LATLNG",toLatLng);
                // Places are joined with "@", the same separator used for the saved favorite key.
                bundle.putString("SOURCEDES", fromPlace + "@" + toPlace);
                bundle.putString("startLatLang",startLatLang);
                bundle.putString("endLatLang",endLatLang);

                tripStopDetails.setArguments(bundle);
                transaction.setCustomAnimations(R.anim.slide_out_bottom, 0);
                transaction.add(R.id.fragment, tripStopDetails,getResources().getString(R.string.frag_trip_stop_details));
                transaction.hide(FragmentTripPlaner.this);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
         // Rows come either from the provider or from GetSearchSuggestions' MatrixCursor, which
         // uses the same column names: data1 name, data2 second text, data4 latitude, data5
         // longitude.
         suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 Cursor cursor = (Cursor)parent.getItemAtPosition(position);
                 stopSug = true;
                 String source = cursor.getString(cursor.getColumnIndex("data1"));
                 String des = cursor.getString(cursor.getColumnIndex("data2"));
                 String lati = cursor.getString(cursor.getColumnIndex("data4"));
                 String longi = cursor.getString(cursor.getColumnIndex("data5"));
                 // Every picked place is stored as a recent search of type 2, so it appears in
                 // later recents lists.
                 insertRecentSearchesIntoFavTab(source,des,lati,longi);
                 // The focused field decides which side is filled: the source field takes the
                 // place and startLatLang, any other focus fills the destination.
                 if(getActivity().getCurrentFocus().getId() == R.id.edt_a){
                     mSource.setText(source);
                     startLatLang =  lati+","+longi;
                     // After the source is chosen with no destination yet, focus moves on and
                     // recents are reloaded for the next pick.
                     if(mDestination.getText().toString().isEmpty()) {
                         mDestination.requestFocus();
                         getLoaderManager().restartLoader(LOAD_SEARCH_PATTERN, null, loaderCallBacks);
                     }
                 }else{
                     mDestination.setText(source);
                         endLatLang = lati +","+longi;
                 }
                 // Runs on every pick but does nothing until both sides have text and coordinates.
                 getTripDetails();
             }
         });
        return rootView;
    }

    /**
     * Fires for programmatic setText as well (shuffle, prefill, suggestion pick), so any text
     * change brings the suggestion list back and hides the trip results area.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.d(TAG, "beforeTextChanged "+s.length());
        if (suggestionList.getVisibility() == View.INVISIBLE || suggestionList.getVisibility() == View.GONE) {
            suggestionList.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }
        if(tripRelLayout.getVisibility() == View.VISIBLE){
            tripRelLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d(TAG, "on text changed "+s.length());
        // Empty text or the literal "Current Location" (compared without case) shows all recents
        // through the loader instead of a filtered search.
        if (s.length() == 0 || s.toString().isEmpty() || s.toString().equalsIgnoreCase("Current Location")){
            Log.d(TAG, "length " + s.length());
             getLoaderManager().restartLoader(LOAD_SEARCH_PATTERN, null, loaderCallBacks);
        }else{
            suggestionList.setVisibility(View.VISIBLE);
            tripRelLayout.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.GONE);
            listTripDetails.setVisibility(View.GONE);
            btnLayout.setVisibility(View.GONE);
            tripTimeLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            stopSug =false;
            // Recent trip searches matching the typed text are tried first; the network is asked
            // only when none match.
            Cursor cursor = mContext.getContentResolver().query(Uri.parse(String.format(MetroFavoriteProvider.URI_RECENT_TRIP_SERCHES, s.toString(),2)),
                    null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                // The cursor is handed to the adapter without closing it here; the empty or null
                // cursor of the other branch is closed before the network lookup.
                tripRecentsAdapter = new TripRecentsAdapter(mContext, cursor);
                suggestionList.setAdapter(tripRecentsAdapter);
            }else{
                if (cursor != null) {
                    cursor.close();
                }
                new GetSearchSuggestions().execute(s.toString());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.d(TAG, "afterTextChanged "+s.length());
    }

    /**
     * Text alone is not enough: a typed destination that was never picked from suggestions leaves
     * endLatLang null, and planning stays blocked.
     */
    public boolean saveValidation() {
        if (mSource.getText().length() != 0 && mDestination.getText().length() != 0 && (startLatLang != null) && (endLatLang !=null)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only LOAD_SEARCH_PATTERN builds a loader; any other id gets null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        CursorLoader cursorLoader = null;
        if(i ==  LOAD_SEARCH_PATTERN){
            cursorLoader = new CursorLoader(mContext, Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_MY_METRO_RECENT_ALL,2)),
                    null, null, null, null);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.d(TAG, " onload finsh");
        if (loader.getId() == LOAD_SEARCH_PATTERN) {
            if (data != null && data.getCount() != 0) {
                // Recents are shown only while the trip is not yet plannable; once both places are
                // set the list is hidden so it does not cover results.
                if (saveValidation() == false) {
                    suggestionList.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    tripRecentsAdapter = new TripRecentsAdapter(mContext, data);
                    suggestionList.setAdapter(tripRecentsAdapter);
                } else {
                    suggestionList.setVisibility(View.GONE);
                }
            }else{
                // With no recents, the empty message is shown inside the progress area.
                suggestionList.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                txtEmpty.setText(getResources().getString(R.string.no_recents_searches));
                txtEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View v) {
       // Every branch that changes a trip setting ends by planning again, directly or from a
       // picker callback.
       switch (v.getId()){
           case R.id.edt_date:
               getDateDialog(mEdtDate, mEdtDate.getText().toString(),false);
               break;
           case R.id.edt_time:
               getTimerDialog(mEdtTime);
               break;
           case R.id.img_back:
               ((MainActivity)mContext).onBackPressed();
               break;
           case R.id.img_shuffle:
               onShuffleClick();
               break;
            // Each optimization choice clears the answered set before replanning, so the new batch
            // counts its answers from zero.
            case R.id.text_fastest:
               PopupMenu popupMenu = new PopupMenu(mContext,v);
               MenuInflater inflater = popupMenu.getMenuInflater();
               inflater.inflate(R.menu.fatest_route_menu,popupMenu.getMenu());
               popupMenu.show();
               popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                   @Override
                   public boolean onMenuItemClick(MenuItem item) {
                       switch(item.getItemId()){
                           case R.id.fastest_route:
                               clearTheApiList();
                               txtFastestRoute.setText("Fastest Route");
                               optimze = "QUICK";
                               getTripDetails();
                               break;
                           case R.id.fewset_transfers:
                               clearTheApiList();
                               txtFastestRoute.setText("Fewest Transfers");
                               optimze = "TRANSFERS";
                               getTripDetails();
                               break;
                           case R.id.shortest_walk:
                               clearTheApiList();
                               txtFastestRoute.setText("Shortest Walk");
                               optimze = "FLAT";
                               getTripDetails();
                               break;
                       }
                    return true;
                   }
               });
               break;
           case R.id.text_leaving:
                PopupMenu popupMenu1 = new PopupMenu(mContext,v);
                MenuInflater inflater1 = popupMenu1.getMenuInflater();
                inflater1.inflate(R.menu.leaving_now_menu,popupMenu1.getMenu());
                popupMenu1.show();
                popupMenu1.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch(item.getItemId()){
                            case R.id.leaving_now:
                                // Leaving Now hides the custom date/time row and resets to a
                                // departure time.
                                if(tripTimeLayout.getVisibility() == View.VISIBLE) {
                                    tripTimeLayout.setVisibility(View.GONE);
                                }
                                arriveBy = false;
                                Calendar cal = Calendar.getInstance();
                                SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd-yyyy");
                                String nowDate = sdfDate.format(cal.getTime());
                                SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mma");
                                String nowTime = sdfTime.format(cal.getTime());
                                // Re-queries only when the current minute or day differs from the
                                // stored values, so choosing Leaving Now twice in one minute sends
                                // no request and keeps the answered marks.
                                if (!nowDate.equalsIgnoreCase(date) || !nowTime.equalsIgnoreCase(time)) {
                                    clearTheApiList();
                                    date = nowDate;
                                    time = nowTime;
                                    getTripDetails();
                                }
                                txtLeavingNow.setText("Leaving Now");
                                break;
                            // Depart By and Arrive At open the date picker with the time picker
                            // chained after it; the replan happens only once a time is set, so
                            // cancelling either dialog sends no request.
                            case R.id.depart_by:
                                clearTheApiList();
                                arriveBy = false;
                                getDateDialog(mEdtDate, "Depart By",true);
                                txtLeavingNow.setText("Depart By");
                                break;
                            case R.id.arrive_at:
                                clearTheApiList();
                                getDateDialog(mEdtDate, "Arrive at",true);
                                txtLeavingNow.setText("Arrive At");
                                // Set right after the dialog opens; the dialog does not block, so
                                // the flag is already true when the user confirms a time.
                                arriveBy = true;
                                break;
                        }
                        return true;
                    }
                });
                break;
           // Each mode button toggles its mode list in tripModes; the rail button stands for rail,
           // tram, subway and walk together.
           case R.id.txt_bus:
               setButtonColors(MODE_BUS_WALK,txtBus);
               break;
           case R.id.txt_rail:
               setButtonColors(MODE_RAIL_TRAM_SUB_WALK,txtRail);
               break;
           case R.id.txt_bike:
               setButtonColors(MODE_BIKE,txtBike);
               break;
           case R.id.txt_park_ride:
               setButtonColors(MODE_PARK_BUS_RAIL,txtParkRide);
               break;
       }
    }

    /**
     * The parameter shadows the mEdtDate field; both refer to the date view here.
     */
    public void getDateDialog(EditText mEdtDate, String CalenTitle,boolean bTimePickNext) {
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog mDatePicker = new DatePickerDialog(mContext, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                Calendar pickedCalendar = Calendar.getInstance();
                // Fields not set here keep the current time of day; only the day matters because
                // date stores just "MM-dd-yyyy" while the view shows a short "EEE, MMM d" form.
                pickedCalendar.set(selectedyear, selectedmonth, selectedday);
                Date pickedDate = pickedCalendar.getTime();
                Log.d(TAG, " date "+pickedDate);
                SimpleDateFormat editSdf = new SimpleDateFormat("MM-dd-yyyy");
                date = editSdf.format(pickedDate);
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d");
                String strDate = sdf.format(pickedDate);
                mEdtDate.setText(strDate);
                // When true the time picker follows and replans on confirm; otherwise the date
                // change replans at once.
                if(bTimePickNext){
                getTimerDialog(mEdtTime);
            }else{
                getTripDetails();
                tripTimeLayout.setVisibility(View.VISIBLE);
            }
            }
        }, mYear, mMonth, mDay);
        View view = getActivity().getLayoutInflater().inflate(R.layout.custom_calender_header, null);
        TextView calTilte = view.findViewById(R.id.txt_calnder_title);
        calTilte.setText(CalenTitle);
        mDatePicker.setCustomTitle(view);
        mDatePicker.show();
    }

    /**
     * Opens a 12-hour picker starting at the current time; confirming writes the same formatted
     * string into the view and the time field, then replans.
     */
    public void getTimerDialog(final EditText mTime) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker = new TimePickerDialog(mContext, R.style.MyDialogTheme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                mTime.setText(timeFormat(selectedHour, selectedMinute));
                time = timeFormat(selectedHour, selectedMinute);
                getTripDetails();
                tripTimeLayout.setVisibility(View.VISIBLE);
            }
        }, hour, minute, false);

        mTimePicker.setTitle("");
        mTimePicker.show();
    }

    /**
     * Converts a 24-hour picker value to 12-hour text: (0,5) gives "12:05 AM", (12,30) gives
     * "12:30 PM", (15,7) gives "3:07 PM" and (9,0) gives "9:00 AM". Hours are not zero-padded;
     * minutes always have two digits.
     */
    public String timeFormat(int hours, int mints) {
        String timeSet;
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12){
            timeSet = "PM";
        }else{
            timeSet = "AM";
        }

        String minutes = "";
        DecimalFormat numberFormat = new DecimalFormat("00");
        minutes = numberFormat.format(mints);
        String aTime = hours + ":" + minutes + " " + timeSet;
        return aTime;
    }

    /**
     * Swaps texts and coordinates together so each text keeps its own coordinates. The setText
     * calls fire the text watchers first, which show suggestions and may start lookups, before the
     * replan below.
     */
    public void onShuffleClick(){

        String temp =  mSource.getText().toString();
        mSource.setText(mDestination.getText().toString());
        mDestination.setText(temp);
        temp =startLatLang;
        startLatLang = endLatLang;
        endLatLang = temp;
        if(mDestination.getText().toString() == null || mDestination.getText().toString().isEmpty()){
            mDestination.requestFocus();
        }
        // Source focus is checked last, so an empty source wins over an empty destination.
        if(mSource.getText().toString() == null || mSource.getText().toString().isEmpty()){
            mSource.requestFocus();
        }
        clearTheApiList();
        getTripDetails();
    }

    /**
     * Toggles a mode. Turning it off drops its results and answered mark and redraws from what is
     * left; turning it on highlights the button and requests that mode alone without clearing
     * other answers. For example, with bus, rail and combined answered (3) and bike switched on,
     * tripModes grows to 4 and the list redraws when the bike answer makes the set 4.
     */
    public void setButtonColors(String mode, TextView textView){

        Log.d(TAG, "mode " + mode);
        if(tripModes.contains(mode)){
            apiCallListSet.remove(mode);
            tripModes.remove(mode);
            if(totalList != null && totalList.size() !=0) {
                totalList.remove(mode);
                // With bus or rail now off, the combined bus-and-rail request no longer matches
                // the selection, so its results and mark are dropped too.
                if( tripModes != null && ((!tripModes.contains(MODE_BUS_WALK) ||
                        !tripModes.contains(MODE_RAIL_TRAM_SUB_WALK)) && tripModes.contains(MODE_BOTH_BUS_RAIL))){
                    apiCallListSet.remove(MODE_BOTH_BUS_RAIL);
                    totalList.remove(MODE_BOTH_BUS_RAIL);
                    tripModes.remove(MODE_BOTH_BUS_RAIL);
                }
                // Redraws from the results still held; when nothing is left the empty message is
                // shown.
                ArrayList<Itinerary> resultList = removingDuplicates();
                if (resultList.size() != 0) {
                    tripPlannerTimesAdpter = new TripPlannerTimesAdapter(mContext, resultList);
                    listTripDetails.setAdapter(tripPlannerTimesAdpter);
                    tripPlannerTimesAdpter.notifyDataSetChanged();
                }else{
                    disableItems();
                }
            }else{
                disableItems();
            }
            textView.setBackgroundResource(R.drawable.edt_style);
            textView.setTextColor(getResources().getColor(R.color.gray_color));
        }else{
            tripModes.add(mode);
            progressLayout.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            textView.setBackgroundResource(R.drawable.blue_button_style);
            textView.setTextColor(getResources().getColor(R.color.white));
            if(tripModes != null){
                // Switching on the second of bus and rail also adds and requests the combined
                // mode, as getTripDetails would.
                if(tripModes.contains(MODE_BUS_WALK) && tripModes.contains(MODE_RAIL_TRAM_SUB_WALK) && !tripModes.contains(MODE_BOTH_BUS_RAIL)){
                     tripModes.add(MODE_BOTH_BUS_RAIL);
                     new TripPlanerTask().execute(MODE_BOTH_BUS_RAIL);
                }
            }
            new TripPlanerTask().execute(mode);
        }
    }

    /**
     * Called from async callbacks too, so it does nothing once the fragment has no activity.
     */
    private void disableItems() {
        if(getActivity() !=null) {
            tripRelLayout.setVisibility(View.VISIBLE);
            txtEmpty.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            txtEmpty.setText(getResources().getString(R.string.no_itineraries_found));
            listTripDetails.setVisibility(View.GONE);
            suggestionList.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until saveValidation passes. It shows the result area, stores the pair as a
     * favorite, closes the keyboard and starts one request per selected mode, each of which later
     * fills totalList.
     */
    public void getTripDetails(){
        if(saveValidation()) {
            btnLayout.setVisibility(View.VISIBLE);
            suggestionList.setVisibility(View.GONE);
            tripRelLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.GONE);
            listTripDetails.setVisibility(View.GONE);
            String fromPlace = mSource.getText().toString();
            String toPlace = mDestination.getText().toString();
            // Same else-if swap as for the details screen: only one current-location side is
            // replaced, and a failed geocode stores null in the label.
            if(fromPlace.equalsIgnoreCase(getResources().getString(R.string.current_location))){
                fromPlace = reverseGeoCoding(startLatLang,mContext);
            }else if(toPlace.equalsIgnoreCase(getResources().getString(R.string.current_location))){
                toPlace = reverseGeoCoding(endLatLang,mContext);
            }
            Log.d(TAG," source des "+fromPlace+"  "+toPlace);
            insertIntoFavoriteStationTable(fromPlace,toPlace);
            logger.logEvent(getString(R.string.trip_planned));
            if(getActivity() != null && getActivity().getCurrentFocus() !=null) {
                FenraLorUtils.closeKeyboard(mContext, getActivity().getCurrentFocus().getWindowToken());
            }
            if(tripModes != null) {
                // Example: tripModes [BUS,WALK; RAIL,TRAM,SUBWAY,WALK] gains
                // BUS,RAIL,TRAM,SUBWAY,WALK, so three tasks start below.
                if (tripModes.contains(MODE_BUS_WALK) && tripModes.contains(MODE_RAIL_TRAM_SUB_WALK) && !tripModes.contains(MODE_BOTH_BUS_RAIL)) {
                    tripModes.add(MODE_BOTH_BUS_RAIL);
                }
            }

            // Cleared before launching so onPostExecute compares answers of this batch only;
            // totalList is not cleared, so each mode's list is replaced only when that mode
            // answers again.
            clearTheApiList();
            for (String mode : tripModes) {
                mProgressBar.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                new TripPlanerTask().execute(mode);
            }
        }
    }

    /**
     * Looks the pair up by the encoded "from@to" key and inserts a row only when none is found; a
     * null cursor also skips the insert.
     */
    public void insertIntoFavoriteStationTable(String fromPlace,String toPlace) {
        Cursor favCursor = mContext.getContentResolver().query(Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_ITEM_BY_ID_TYPE, Uri.encode(fromPlace)+"@"+Uri.encode(toPlace),0)), null, null, null, null);
        if (favCursor != null && favCursor.getCount() == 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("agency_type", "lametro");
            contentValues.put("type", 1);
            contentValues.put("insert_type", 0);
            contentValues.put("data1", fromPlace + "@" + toPlace);
            contentValues.put("data4",startLatLang);
            contentValues.put("data5",endLatLang);
            mContext.getContentResolver().insert(MetroFavoriteProvider.URI_FAVORITE_INSERT_DATA_SINGLE, contentValues);
        }
    }

    /**
     * Posted so it runs after the ListView has taken the new adapter.
     */
    private void scrollMyListViewToBottom() {
        listTripDetails.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                listTripDetails.setSelection(tripPlannerTimesAdpter.getCount() - 1);
            }
        });
    }


    /**
     * Checks for an existing type 2 row with this source and destination and inserts one only when
     * the query returns no rows.
     */
    public void insertRecentSearchesIntoFavTab(String source,String destination,String lati,String longi) {
        Cursor mCursor=mContext.getContentResolver().query(Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_ITEM_BY_SOURCE_DES_TYPE, Uri.encode(source),Uri.encode(destination),2)), null, null, null, null);
        if (mCursor != null && mCursor.getCount() == 0) {
            ContentValues mContentValues = new ContentValues();
            mContentValues.put("agency_type", "lametro");
            mContentValues.put("type", 2);
            mContentValues.put("insert_type", 2);
            mContentValues.put("data1", source);
            mContentValues.put("data2", destination);
            mContentValues.put("data4", lati);
            mContentValues.put("data5", longi);

            mContext.getContentResolver().insert(MetroFavoriteProvider.URI_FAVORITE_INSERT_DATA_SINGLE, mContentValues);
        }
    }

    /**
     * The keyboard search action looks up network suggestions for that field's text and consumes
     * the event; other actions return false so default handling applies.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Log.d(TAG, "action clicked");
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            Log.d(TAG, "action clicked");
                 new GetSearchSuggestions().execute(v.getText().toString());
            return true;
        }
        return false;
    }
    /**
     * Plans one trip for one mode string; the mode is kept in a field because onPostExecute needs
     * it to file the answer.
     */
    private class TripPlanerTask extends AsyncTask<String, String, TripPlanerResponseData> {

        String mode;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected TripPlanerResponseData doInBackground(String... modes) {
            mode = modes[0];
            // Reads the shared fields when the background work runs, so a setting changed while a
            // task is queued is picked up by that task.
            String response = new HttpHelper().getTripPlan(arriveBy, date, startLatLang, 1609.34f, mode, 2, optimze, true, time, endLatLang, false);
            // A body that isn't the plan's JSON counts as no answer, as a failed request does.
            try {
                return new Gson().fromJson(response, TripPlanerResponseData.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(TripPlanerResponseData response) {
            super.onPostExecute(response);
            // The mode counts as answered even when the request failed, so one failure does not
            // keep the list from showing forever.
            apiCallListSet.add(mode);
            if(response != null) {
                // A response without a plan is marked answered but stores nothing and shows no
                // empty message here.
                if (response.getPlan() != null) {
                    fromLatLng = new LatLng(response.getPlan().getFrom().getLat(), response.getPlan().getFrom().getLon());
                    toLatLng = new LatLng(response.getPlan().getTo().getLat(), response.getPlan().getTo().getLon());
                    listTripDetails.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    // Copied so later changes to the held list do not touch the response object.
                    ArrayList<Itinerary> newItineraryList = new ArrayList<Itinerary>(response.getPlan().getItineraries());
                    totalList.put(mode, newItineraryList);
                }
            }else{
             // A failed request shows the empty message, which a later successful mode can
             // replace.
             disableItems();
            }
            if(totalList !=null && totalList.size()!=0){
                ArrayList<Itinerary> resultList = removingDuplicates();
                if (resultList.size() != 0) {
                    // Results are shown only once every selected mode has answered; earlier
                    // answers are only stored.
                    if(apiCallListSet.size() == tripModes.size()) {
                        tripPlannerTimesAdpter = new TripPlannerTimesAdapter(mContext, resultList);
                        listTripDetails.setAdapter(tripPlannerTimesAdpter);
                        // More than two selected modes scrolls to the last row.
                        if(tripModes !=null && tripModes.size() > 2) {
                            scrollMyListViewToBottom();
                        }
                    }
                }else{
                    disableItems();
                }
            }else{
                disableItems();
            }
            // Hidden after each answer, even while other modes are still pending.
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Merges all held itineraries in mode insertion order, keeps the first of each group with
     * equal duration, start, end, walk, transit and waiting times, transfers and leg count, then
     * sorts by the current optimization. For example, the bus-only and combined requests often
     * return the same trip, and only one copy is kept.
     */
    public ArrayList<Itinerary> removingDuplicates() {
        ArrayList<Itinerary> itineraryList = new ArrayList<Itinerary>();
        for (String key : totalList.keySet()) {
            Log.d(TAG,"key "+key);
            if(!totalList.get(key).isEmpty()) {
                itineraryList.addAll(totalList.get(key));
            }
        }
        HashMap<String, Itinerary> map = new HashMap<>();
        for (Itinerary mItinerary : itineraryList) {
            String identifier = null;
            identifier = mItinerary.getDuration() + "@" + mItinerary.getStartTime() + "@" + mItinerary.getEndTime()
                    + "@" + mItinerary.getWalkTime() + "@" + mItinerary.getTransitTime() + "@" + mItinerary.getWaitingTime()
                    + "@" + mItinerary.getTransfers() + "@" + mItinerary.getLegs().size();
            if (!map.containsKey(identifier)) {
                map.put(identifier,mItinerary);
            }
        }
        itineraryList.clear();
        // HashMap values come out in no set order, so the sort below is what fixes the display
        // order.
        itineraryList.addAll(map.values());
         if(optimze.equalsIgnoreCase("TRANSFERS")){
            Collections.sort(itineraryList,Itinerary.legsComparator);
        }else if(optimze.equalsIgnoreCase("FLAT")){
            Collections.sort(itineraryList,Itinerary.walkComparator);
        }else {
            Collections.sort(itineraryList);
        }
        return itineraryList;
    }

    /**
     * Fetches place suggestions from the network and shows them as rows shaped like recent-search
     * rows, so the same adapter and click handler serve both.
     */
    public class GetSearchSuggestions extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... searchString) {
            // Skipping the network returns null, which onPostExecute treats the same as a failed
            // lookup.
            if(!stopSug) {
                return new HttpHelper().getSearchSuggestions(searchString[0]);
            }else{
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    TripSearchResponse searchResponse = new Gson().fromJson(response, TripSearchResponse.class);

                    if (searchResponse != null) {
                        List<Feature> mFeatures = searchResponse.getFeatures();

                        // Column names match the provider cursor so the suggestion click handler
                        // can read them the same way.
                        String[] cols = {"_id", "data1", "data2", "data4", "data5"};
                        MatrixCursor mCursor = new MatrixCursor(cols);
                        for (int i = 0; i < mFeatures.size(); i++) {
                            MatrixCursor.RowBuilder mRowBuilder = mCursor.newRow();
                            // The row index stands in as _id.
                            mRowBuilder.add(i);
                            mRowBuilder.add(mFeatures.get(i).getProperties().getName());
                            mRowBuilder.add(mFeatures.get(i).getProperties().getName());
                            List coordinates = mFeatures.get(i).getGeometry().getCoordinates();
                            if (coordinates != null) {
                                // GeoJSON stores coordinates as longitude then latitude, so index
                                // 1 goes to data4 (latitude) and index 0 to data5 (longitude). A
                                // feature with no coordinates leaves those two columns null.
                                mRowBuilder.add(coordinates.get(1) + "");
                                mRowBuilder.add(coordinates.get(0) + "");
                            }

                        }
                        // Results that arrive after the fragment has left its activity are
                        // dropped.
                        if (mCursor.getCount() != 0 && getActivity() != null) {
                            tripRecentsAdapter = new TripRecentsAdapter(mContext, mCursor);
                            suggestionList.setAdapter(tripRecentsAdapter);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }else {
                // A null response falls back to the recents list while the fragment is still
                // attached.
                if(getActivity() != null) {
                    getLoaderManager().restartLoader(LOAD_SEARCH_PATTERN, null, loaderCallBacks);
                }
            }
        }
    }

    /**
     * Splits a "lat,lon" string and returns the first address line of the first Geocoder match. A
     * string without a comma returns null, and any failure, an empty result list included, is
     * caught and yields null.
     */
    public String reverseGeoCoding(String  latlang,Context context){
        String[] latlongs = null;
        if(latlang.contains(",")) {
              latlongs = latlang.split(",");
        }else{
            return null;
        }
        Geocoder gcd = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = gcd.getFromLocation(Double.parseDouble(latlongs[0]), Double.parseDouble(latlongs[1]), 1);
            Log.d(TAG," Location source"+addresses.get(0).getAddressLine(0));
            return addresses.get(0).getAddressLine(0);
         } catch (IOException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the answered set is cleared; the held results in totalList stay until their mode
     * answers again or is switched off.
     */
    public void clearTheApiList() {
        if(apiCallListSet != null){
            apiCallListSet.clear();
        }
    }
}
