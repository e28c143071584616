/*
 * Shows the details screen for one transit stop. It resolves the stop from the "stopCode" argument
 * through StopsProvider, fills in the name, code and a map marker, then fetches live arrivals and
 * alerts with AsyncTasks built on HttpHelper. A Handler runnable re-requests arrivals every 15
 * seconds using arrivalsStopCode, and onDetach removes it. When the live response is null, empty
 * or fails to parse, a CursorLoader on the stop's schedule takes over, and onLoadFinished builds
 * rows from departure times later than now. Both paths feed StationDetailsLineAdapter and collect
 * route names into stopsSet for the header.
 */
package com.fenralor.fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.fenralor.MainActivity;
import com.fenralor.R;
import com.fenralor.adapters.StationDetailsLineAdapter;
import com.fenralor.data.Predictions;
import com.fenralor.data.alertsall.Alert;
import com.fenralor.data.stoparrivals.ArrivalStopCode;
import com.fenralor.data.stoparrivals.StationDetailsData;
import com.fenralor.network.HttpHelper;
import com.fenralor.providers.MetroFavoriteProvider;
import com.fenralor.providers.StopsProvider;
import com.fenralor.utils.FenraLorUtils;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentStationDetails extends Fragment implements View.OnClickListener , LoaderManager.LoaderCallbacks<Cursor>{

	public static final String TAG = "FragmentStationDetails";
	private Context mContext;
	private TextView txtRouteNumber, txtStopName, txtStopCode;
	private TextView txtMinutes, txtAlerts;
	private Button btnDircetionTo, btnDirectionFrom;

	private TableRow alertsRow;
	private ProgressDialog mProgressDialog;
	private ProgressBar mProgressBar;
	private ListView stationList;
	private ImageView imgFav;
	/**
	 * The stop row's _id, used for the colour query, the child-stop query and the schedule loader
	 * URI; stays 0 when no stop row is found.
	 */
	private int stopId;
	/**
	 * Argument with every '#' removed and at most one trailing 'S' dropped; used for stop lookups,
	 * favorites and the alerts request.
	 */
	private String stopCode;
	/**
	 * Query string for the arrivals request: comma-joined child stops with a rail prefix, or this
	 * stop with a bus prefix. While it is null, the periodic refresh sends nothing.
	 */
	private String arrivalsStopCode;
	/**
	 * Built from the stop row, with an icon chosen by stop_type and route colour.
	 */
	private MarkerOptions markerOptions;
	private StationDetailsLineAdapter detailsLineAdapter;
	/**
	 * A TreeSet, so header route names are de-duplicated and sorted; it is not cleared between
	 * refreshes here.
	 */
	private Set<String> stopsSet;
	/**
	 * Raw argument string, kept unmodified and stored as data3 in favorite rows.
	 */
	private String stationDetailsData;
	/**
	 * "lat,lon" text handed to the trip planner as its start or end point.
	 */
	private String latLang;

	/**
	 * Loader id for the schedule fallback; reused by every restartLoader call so a new load
	 * replaces the previous one.
	 */
	private final static int LOAD_STOPS_TIMES_PATTERN = 106;
	/**
	 * Set only when the alerts request returns at least one alert; the alerts screen is opened
	 * only when it is non-empty.
	 */
	private ArrayList<Alert> alertList;
	private Parcelable listState;
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Adapter position of the first visible row, captured by setListPosition and restored after
	 * each adapter swap.
	 */
	private int index;

	/**
	 * Pixel offset of that row from the list's top padding, restored together with index so a
	 * refresh does not jump the scroll.
	 */
	private int top;

	private Handler updateHandler;
	/**
	 * Refresh interval in milliseconds (15 s) for stationUpdates.
	 */
	private static final long UPDATE_ARRIVAL = 15000;

	/**
	 * Schedule predictions grouped by headsign text; rebuilt on each onLoadFinished.
	 */
	private HashMap<String, Predictions> allPredetions;

	/**
	 * Shows "No arrivals at this time." when the schedule yields no rows, and is hidden whenever
	 * rows are shown.
	 */
	private TextView tvNotify;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_station_details, container, false);
		mContext = getActivity();
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
		mProgressBar = view.findViewById(R.id.station_progress);
		mProgressDialog = new ProgressDialog(getActivity());
		// Fresh set per view creation, so route names from an earlier view are not carried over.
		stopsSet = new TreeSet<String>();
		getAllIds(view);
		((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_arrow_back);
		setHasOptionsMenu(true);
		if (getArguments() != null) {
			Log.d(TAG, "stopCode " + getArguments().getString("stopCode"));
			stationDetailsData = getArguments().getString("stopCode");
			// Example: "#12345S" becomes "12345S" here, then the check below drops one trailing
			// 'S', giving "12345".
			stopCode = stationDetailsData.replace("#", "");
			if (stopCode != null && stopCode.length() > 0) {
				if (stopCode.charAt(stopCode.length() - 1) == 'S') {
					stopCode = stopCode.substring(0, stopCode.length() - 1);
				}
			}
			if (stopCode != null) {
				txtStopCode.setText("Stop Code#: " + stopCode);
				// Only the first matching row is used; all later lookups depend on it.
				Cursor localstopCursor = mContext.getContentResolver().query(Uri.parse(String.format(StopsProvider.Stops.URI_CODE2_PATTERN, stopCode)), null, null, null, null);

				if (localstopCursor != null && localstopCursor.getCount() > 0) {
					localstopCursor.moveToFirst();
					// Type 0 inserts a favorites row for this stop only if none of that type
					// exists. It never deletes, because deletion is reserved for type 1.
					insertIntoFavoriteStationTable(localstopCursor, 0);

					double lat = localstopCursor.getFloat(localstopCursor.getColumnIndex("stop_lat"));
					double lang = localstopCursor.getFloat(localstopCursor.getColumnIndex("stop_lon"));
					// Example: lat 1.5 and lon 2.5 give "1.5,2.5". getFloat narrows the stored
					// values before they widen back to double.
					latLang = lat + "," + lang;
					Log.d(TAG, "latlang  " + lat + " " + lang);

					stopId = localstopCursor.getInt(localstopCursor.getColumnIndex("_id"));
					txtStopName.setText(localstopCursor.getString(localstopCursor.getColumnIndex("stop_name")));

					markerOptions = new MarkerOptions();
					LatLng latLng = new LatLng(lat, lang);
					markerOptions.position(latLng);
					markerOptions.title(localstopCursor.getString(localstopCursor.getColumnIndex("stop_name")));

					String color = null;

					// Colour of the stop's route from the first row. It stays null when the query
					// returns nothing, and null selects the default icons below.
					Cursor colorCurcor = mContext.getContentResolver().query(Uri.parse(String.format(StopsProvider.Stops.URI_STOPS_COLOR, stopId)), null, null, null, null);
					if (colorCurcor != null && colorCurcor.getCount() != 0) {
						colorCurcor.moveToFirst();
						color = colorCurcor.getString(colorCurcor.getColumnIndex("route_color"));
						colorCurcor.close();
					}
					// Types 0–2 get rail icons and types -1 and 3 get bus icons. A colour not
					// listed falls back to the generic icon, and any other type leaves the marker
					// without an icon.
					switch (localstopCursor.getInt(localstopCursor.getColumnIndex("stop_type"))) {
					case 0:
					case 1:
					case 2:
						// Rail Station
						if (color == null) {
							markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_bus_marker));
						} else {
							if (color.equalsIgnoreCase("004DAC")) {
								markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.rail_station_blue));
							} else if (color.equalsIgnoreCase("9561A9")) {
								markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.rail_station_purple));
							} else if (color.equalsIgnoreCase("EE3A43")) {
								markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.rail_station_red));
							} else if (color.equalsIgnoreCase("2EAB00")) {
								markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.rail_station_green));
							} else if (color.equalsIgnoreCase("DA7C20")) {
								markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.rail_station_gold));
							} else if (color.equalsIgnoreCase("0177A5")) {
								markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.rail_station_expo));
							} else {
								markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_bus_marker));
							}
						}
						break;
					case -1:
					case 3:
						// Bus Station
						if (color == null) {
							markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.bus_stop));
						} else {
							if (color.equalsIgnoreCase("656D74")) {
								markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.bus_stop_silver));
							} else if (color.equalsIgnoreCase("FF5A00")) {
								markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.bus_stop_orange));
							} else {
								markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.bus_stop));
							}
						}
						break;
					}

					// Rail stations: arrivals are requested for all child stops
					if (localstopCursor.getInt(localstopCursor.getColumnIndex("stop_type")) != 3 && localstopCursor.getInt(localstopCursor.getColumnIndex("stop_type")) != -1) {
						Cursor childCursor = mContext.getContentResolver().query(Uri.parse(String.format(StopsProvider.Stops.URI_CHILDREN_PATTERN, stopId)), null, null, null, null);

						if (childCursor != null && childCursor.getCount() != 0) {
							// Rewinds before the first row so moveToNext visits every child,
							// including the first.
							childCursor.moveToPosition(-1);
							String chidstops = null;
							while (childCursor.moveToNext()) {
								String code = childCursor.getString(childCursor.getColumnIndex("stop_code"));
								Log.d(TAG, " chidstops  " + code);
								if (code != null) {
									if (chidstops != null) {
										// Keeps only digits and dots of each code. Example:
										// children "801" and "802S" give
										// "uscalacmtarail:801,uscalacmtarail:802". Null codes are
										// skipped.
										chidstops = (chidstops + ",") + "uscalacmtarail:" + code.replaceAll("[^\\d.]", "");
									} else {
										chidstops = "uscalacmtarail:" + code.replaceAll("[^\\d.]", "");
									}
								}
							}
							// If every child code is null, this stays null, so the periodic
							// refresh sends nothing.
							arrivalsStopCode = chidstops;
							new GetStopArrivalsByStopId().execute(chidstops);
						}
						if (childCursor != null) {
							childCursor.close();
						}
					} else {

						// Example: stop code "12345" gives "uscalacmtabus:12345".
						arrivalsStopCode = "uscalacmtabus:" + this.stopCode.replaceAll("[^\\d.]", "");
						new GetStopArrivalsByStopId().execute(arrivalsStopCode);
					}

				}
				if (localstopCursor != null) {
					localstopCursor.close();
				}
			}

			// Get Alerts of that stop
			new GetStopAlerts().execute(this.stopCode.replaceAll("[^\\d.]", ""));

			// post runs stationUpdates at once, so a second arrivals request follows the one just
			// started, and it then repeats every 15 s.
			updateHandler = new Handler();
			updateHandler.post(stationUpdates);

		}

		// Favorite star state
		Cursor favoritetopCursor = mContext.getContentResolver().query(Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_CHECK_STOP, stopCode, 1)), null, null, null, null);
		favoritetopCursor.moveToFirst();

		Log.d(TAG, " cursor count " + favoritetopCursor.getCount());
		if (favoritetopCursor != null && favoritetopCursor.getCount() == 0) {
			imgFav.setImageDrawable(getResources().getDrawable(R.mipmap.star_gray));
		} else {
			imgFav.setImageDrawable(getResources().getDrawable(R.mipmap.nav_star_blue));
		}

		return view;
	}

	/**
	 * Binds the views and registers this fragment as click listener for the alert count, the star
	 * and both direction buttons. onClick dispatches on these view ids, so any new clickable view
	 * needs a matching case there.
	 */
	private void getAllIds(View view) {

		txtRouteNumber = view.findViewById(R.id.txt_route_number);
		txtStopName = view.findViewById(R.id.txt_stop_details_name);
		txtStopCode = view.findViewById(R.id.stops_details_code);
		txtAlerts = view.findViewById(R.id.txt_stop_alert);
		txtMinutes = view.findViewById(R.id.txt_stop_mintues);
		stationList = view.findViewById(R.id.stations_listview);
		imgFav = view.findViewById(R.id.img_fav);
		btnDirectionFrom = view.findViewById(R.id.btn_direction_from);
		btnDircetionTo = view.findViewById(R.id.btn_directions_to);
		tvNotify = view.findViewById(R.id.tv_notify);
		// txtMinutes shows the alert count; tapping it opens the alerts list.
		txtMinutes.setOnClickListener(this);
		imgFav.setOnClickListener(this);

		btnDirectionFrom.setOnClickListener(this);
		btnDircetionTo.setOnClickListener(this);
		alertsRow = view.findViewById(R.id.station_alert_row);
		FenraLorUtils.setRobotoBold(txtStopName, mContext);
		FenraLorUtils.setRobotoMedium(txtStopCode, mContext);
		FenraLorUtils.setRobotoBold(txtAlerts, mContext);
		FenraLorUtils.setRobotoMedium(txtMinutes, mContext);
		FenraLorUtils.setRobotoMedium(txtRouteNumber, mContext);

	}

	@Override
	public void onResume() {
		((MainActivity) mContext).setActionBarTitle(getString(R.string.details));
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home: {
			((MainActivity) mContext).onBackPressed();
			break;
		}
		case R.id.action_export: {
			// Captures the current screen and shares it through the chooser.
			shareIt();

		}
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Clears existing items before inflating line_menu, so menu items of other fragments do
		// not stack with this one.
		menu.clear();
		getActivity().getMenuInflater().inflate(R.menu.line_menu, menu);
	}

	/**
	 * Toggles or records a favorite by looking up a row with the same stop code and insert type.
	 * With no match it inserts one, and for type 1 turns the star blue. With a match and type 1 it
	 * deletes that row and grays the star. With a match and type 0 nothing happens, so repeated
	 * visits add no duplicates.
	 */
	public void insertIntoFavoriteStationTable(Cursor localstopCursor, int type) {

		Cursor favoritetopCursor = mContext.getContentResolver().query(Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_CHECK_STOP, localstopCursor.getString(localstopCursor.getColumnIndex("stop_code")), type)), null, null, null, null);
		Log.d(TAG, " insert into Fav cursor " + favoritetopCursor.getCount() + " type  " + type);
		if (favoritetopCursor != null) {
			favoritetopCursor.moveToFirst();
			if (favoritetopCursor.getCount() == 0) {
				ContentValues values = new ContentValues();
				values.put("agency_type", "lametro-rail");
				values.put("type", 3);
				values.put("insert_type", type);
				values.put("data2", localstopCursor.getString(localstopCursor.getColumnIndex("stop_code")));
				values.put("data1", localstopCursor.getString(localstopCursor.getColumnIndex("stop_name")));
				values.put("data3", stationDetailsData);
				mContext.getContentResolver().insert(MetroFavoriteProvider.URI_FAVORITE_INSERT_DATA_SINGLE, values);
				if (type == 1) {
					imgFav.setImageDrawable(getResources().getDrawable(R.mipmap.nav_star_blue));
				}
			} else if (type == 1) {
				int id = favoritetopCursor.getInt(favoritetopCursor.getColumnIndex("_id"));
				mContext.getContentResolver().delete(MetroFavoriteProvider.URI_FAVORITE_DELETE_SINGLE, "_id=?", new String[] { String.valueOf(id) });
				imgFav.setImageDrawable(getResources().getDrawable(R.mipmap.star_gray));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// One transaction is created for every click, but it is committed only in the branches
		// that navigate.
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.btn_directions_to:
			mFirebaseAnalytics.setCurrentScreen(getActivity(), "trip_stopdetails", null);
			// The trip planner reads "endLatlong"/"to" as its destination; the from-button below
			// uses "starLatlong"/"from" as its origin.
			bundle.putString("endLatlong", latLang);
			bundle.putString("to", txtStopName.getText().toString());
			FragmentTripPlaner fragmentTripPlaner = new FragmentTripPlaner();
			transaction.setCustomAnimations(R.anim.slide_out_bottom, 0);
			// Added over this fragment and hidden rather than replaced, so back returns here with
			// the list and timers intact.
			transaction.add(R.id.fragment, fragmentTripPlaner, getString(R.string.frag_tripe_planer));
			transaction.hide(this);
			fragmentTripPlaner.setArguments(bundle);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.btn_direction_from:
			mFirebaseAnalytics.setCurrentScreen(getActivity(), "trip_stopdetails", null);
			bundle.putString("starLatlong", latLang);
			bundle.putString("from", txtStopName.getText().toString());
			FragmentTripPlaner fragmentTripPlaner2 = new FragmentTripPlaner();
			transaction.setCustomAnimations(R.anim.slide_out_bottom, 0);
			transaction.add(R.id.fragment, fragmentTripPlaner2, getString(R.string.frag_tripe_planer));
			transaction.hide(this);
			fragmentTripPlaner2.setArguments(bundle);
			transaction.addToBackStack(null);
			transaction.commit();
			break;

		case R.id.img_fav:
			if (stopCode != null) {
				// Re-queries the stop row because insertIntoFavoriteStationTable needs its code
				// and name columns.
				Cursor localstopCursor = mContext.getContentResolver().query(Uri.parse(String.format(StopsProvider.Stops.URI_CODE2_PATTERN, stopCode)), null, null, null, null);
				if (localstopCursor != null && localstopCursor.getCount() > 0) {
					localstopCursor.moveToFirst();
					insertIntoFavoriteStationTable(localstopCursor, 1);
				}
			}
			break;

		case R.id.txt_stop_mintues:
			// Does nothing until the alerts request has returned at least one alert.
			if (alertList != null && alertList.size() != 0) {
				FragmentAlertsSeeAll alerts = new FragmentAlertsSeeAll();
				bundle.putParcelableArrayList("alertResponses", alertList);
				alerts.setArguments(bundle);
				transaction.add(R.id.fragment, alerts, "AlertsSeeAll");
				transaction.hide(this);
				transaction.addToBackStack(null);
				transaction.commit();
			}
			break;

		}

	}

	private void shareIt() {
		// The screenshot is written to external storage, then shared through the FileProvider.
		saveBitmap(takeScreenshot());

	}

	// Screenshot
	public Bitmap takeScreenshot() {
		// Captures the activity's content view, including any views outside this fragment.
		View rootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
		rootView.setDrawingCacheEnabled(true);
		return rootView.getDrawingCache();
	}

	private File imagePath;

	/**
	 * 
	 * @param bitmap
	 *            - Bitmap image that is taken in takeScreenshot
	 */
	public void saveBitmap(Bitmap bitmap) {
		// Overwrites the same file on each export. Write errors are only logged, and sharing is
		// still attempted with whatever file exists.
		imagePath = new File(Environment.getExternalStorageDirectory() + "/screenshot.png");
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(imagePath);
			// Writes the bitmap as JPEG at quality 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			Log.e("GREC", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("GREC", e.getMessage(), e);
		}

		shareScreenshot(imagePath);
	}

	private void shareScreenshot(File imagePath) {
		// The authority must match a FileProvider declared as the package name plus ".provider";
		// otherwise getUriForFile throws.
		Uri phototUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", imagePath);

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "");
		shareIntent.putExtra(Intent.EXTRA_STREAM, phototUri);
		// Grants the receiving app read access to the content URI; without it, the receiving app
		// cannot read the image.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		try {
			startActivity(Intent.createChooser(shareIntent, "Share Screenshot"));
		} catch (ActivityNotFoundException e) {

			// Reached when no installed app can handle the share.
			Toast.makeText(getActivity(), "No App Available", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fetches live arrivals for a query string and fills the list. If the response is null, empty
	 * or fails to parse, it restarts the schedule loader so timetable rows are shown instead.
	 * Because it is started every 15 s, a failing live feed reloads the schedule at that rate.
	 */
	public class GetStopArrivalsByStopId extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the list and shows the spinner until onPostExecute runs.
			setProgressBarVisible();

		}

		@Override
		protected String doInBackground(String... stopCodeId) {
			HttpHelper helper = new HttpHelper();
			// Only the first argument is used.
			String response = helper.getStationDetailsByStopCode(stopCodeId[0]);

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					Gson gson = new Gson();
					// The response must be a JSON array of ArrivalStopCode objects; any other
					// shape throws and falls to the schedule path.
					ArrivalStopCode[] arrivalsStopsCodeList = gson.fromJson(result, ArrivalStopCode[].class);
					ArrayList<ArrivalStopCode> responce = new ArrayList<ArrivalStopCode>();
					if (arrivalsStopsCodeList == null || arrivalsStopsCodeList.length == 0) {
						if (getActivity() != null) {
							// getActivity is checked so the loader is not restarted for a fragment
							// that is no longer attached.
							getLoaderManager().restartLoader(LOAD_STOPS_TIMES_PATTERN, null, FragmentStationDetails.this);
						}
					} else {
						tvNotify.setVisibility(View.GONE);
						for (int i = 0; i < arrivalsStopsCodeList.length; i++) {
							responce.add(arrivalsStopsCodeList[i]);
						}
						// Uses ArrivalStopCode's natural ordering.
						Collections.sort(responce);
						// Scroll position is captured before the adapter is replaced, then
						// restored two lines below.
						setListPosition();
						detailsLineAdapter = new StationDetailsLineAdapter(mContext, parsingData(responce));
						stationList.setAdapter(detailsLineAdapter);
						stationList.setVisibility(View.VISIBLE);
						stationList.setSelectionFromTop(index, top);
						setStopText(stopsSet);
					}
				} catch (Exception e) {
					if (getActivity() != null) {
						getLoaderManager().restartLoader(LOAD_STOPS_TIMES_PATTERN, null, FragmentStationDetails.this);
					}
				}

			} else {
				if (getActivity() != null) {
					getLoaderManager().restartLoader(LOAD_STOPS_TIMES_PATTERN, null, FragmentStationDetails.this);
				}
			}
			// Runs on every path, so the spinner is hidden whether live data or the schedule is
			// used.
			setProgressBarInvisible();

		}

	}

	public int getDeviceHeight() {
		Point size = new Point();
		WindowManager w = getActivity().getWindowManager();
		// API 11 and above use getSize; older versions read the display height directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			w.getDefaultDisplay().getSize(size);
			return size.y;

		} else {
			Display d = w.getDefaultDisplay();
			return d.getHeight();
		}
	}

	// Progress Bar
	public void setProgressBarInvisible() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	public void setProgressBarVisible() {
		if (mProgressBar != null) {
			// The list is hidden only when the progress bar exists; each result path makes it
			// visible again when it has rows.
			stationList.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fetches alerts for the stop's digits and, when there are any, shows the alert row and count.
	 * Parse failures are printed and leave the row hidden.
	 */
	public class GetStopAlerts extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... stopCodes) {
			HttpHelper helper = new HttpHelper();
			String response = helper.getAlertsByStop(stopCodes[0]);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(result);
					// The response must be an object with an "alerts" array; Gson maps that array
					// to Alert items.
					JSONArray jsonarray = jsonObj.getJSONArray("alerts");
					Type listType = new TypeToken<ArrayList<Alert>>() {}.getType();
					ArrayList<Alert> alerts = (new Gson()).fromJson(jsonarray.toString(), listType);
					if (alerts != null && alerts.size() != 0) {
						alertList = alerts;
						txtAlerts.setVisibility(View.VISIBLE);
						alertsRow.setVisibility(View.VISIBLE);
						txtMinutes.setVisibility(View.VISIBLE);
						// Formatted to at least two digits: 3 alerts shows "03", 12 shows "12",
						// 120 shows "120".
						txtMinutes.setText("" + new DecimalFormat("00").format(alerts.size()));
					}

				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	Runnable stationUpdates = new Runnable() {

		public void run() {
			// Reschedules before sending the request, so the cycle continues on its own until
			// onDetach removes the callbacks.
			updateHandler.postDelayed(stationUpdates, UPDATE_ARRIVAL);
			if (arrivalsStopCode != null) {
				new GetStopArrivalsByStopId().execute(arrivalsStopCode);
			}

		}
	};

	@Override
	public void onDetach() {
		Log.d(TAG, " onDetach");
		if (updateHandler != null) {
			// Without this, the runnable would keep starting requests after the fragment is
			// detached.
			updateHandler.removeCallbacks(stationUpdates);
		}

		super.onDetach();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Schedule rows for the stop by _id, requested in departure_time order. With stopId still
		// 0, this asks for stop 0.
		Uri uri = Uri.parse(String.format(StopsProvider.Stops.URI_STOPS_SCHEDULE_PATTERN, stopId));
		return new CursorLoader(mContext, uri, null,null , null, "departure_time");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		Log.d(TAG, "cursor count:" + cursor.getCount());

		String routeId;
		String routeShortName;
		String headsign;
		String departureTime;
		String routeType;
		String routeName;

		allPredetions = new HashMap<String, Predictions>();
		clearPredictions();
		Predictions predictions;
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {

				routeId = cursor.getString(cursor.getColumnIndex("route_id"));
				routeShortName = cursor.getString(cursor.getColumnIndex("route_short_name"));
				headsign = cursor.getString(cursor.getColumnIndex("headsign_text"));
				departureTime = cursor.getString(cursor.getColumnIndex("departure_time"));
				routeType = cursor.getString(cursor.getColumnIndex("route_type"));
				routeName = cursor.getString(cursor.getColumnIndex("route_long_name"));

				// The first row of a headsign creates its entry below; later rows only add their
				// time to the existing list.
				if (allPredetions.containsKey(headsign)) {
					predictions = allPredetions.get(headsign);
					ArrayList<Integer> routePredictionMinites = predictions.getRoutePredictionMinites();
					int nowMinutes = FenraLorUtils.convertToMinutes();

					// departure_time must be an integer string in the same unit as
					// FenraLorUtils.convertToMinutes(). Only times later than now are kept.
					int scheduleTime = Integer.parseInt(departureTime);
					if (scheduleTime > nowMinutes) {
						routePredictionMinites.add(scheduleTime);
					}

					Collections.sort(routePredictionMinites);
					continue;
				}
				predictions = new Predictions();
				predictions.setRouteDirectionTitle(headsign);
				predictions.setRouteTag(routeId);
				predictions.setRouteAgencyTitle(routeType);
				predictions.setRouteTitle(routeShortName);
				ArrayList<Integer> routePredictionMinites = new ArrayList<>();
				int nowMinutes = FenraLorUtils.convertToMinutes();

				int scheduleTime = Integer.parseInt(departureTime);
				if (scheduleTime > nowMinutes) {
					routePredictionMinites.add(scheduleTime);
				}
				Collections.sort(routePredictionMinites);
				predictions.setRoutePredictionMinites(routePredictionMinites);
				allPredetions.put(headsign, predictions);

			}
		}

		ArrayList<Predictions> list = new ArrayList<>();
		for (String key : allPredetions.keySet()) {
			predictions = allPredetions.get(key);
			if (!predictions.getRoutePredictionMinites().isEmpty()) {
				list.add(predictions);
			}
		}

		// Orders the headsign groups using Predictions.timeComparator.
		Collections.sort(list, Predictions.timeComparator);

		ArrayList<StationDetailsData> detailsDatas = new ArrayList<>();
		StationDetailsData data;
		for (Predictions p : list) {

			Log.d(TAG, "routeTitle" + p.getRouteTitle());
			data = new StationDetailsData();
			Log.d(TAG, "route name:" + p.getRouteDirectionTitle());
			if (p.getRouteDirectionTitle().contains(" - ")) {
				// The limit of 2 splits only at the first " - ". Example: "Red - Union - East"
				// gives route "Red" and to "Union - East". The length is at most 2, so fromName is
				// "" here.
				String[] stopNames = p.getRouteDirectionTitle().split(" - ", 2);
				Log.d(TAG, "Route1" + stopNames[0]);
				Log.d(TAG, "Route2" + stopNames[1]);
				stopsSet.add(stopNames[0]);
				data.setRouteName(stopNames[0]);
				data.setToName(stopNames[1]);
				if (stopNames.length > 2) {
					data.setFromName(stopNames[2]);
				} else {
					data.setFromName("");
				}
			} else {
				// Without " - ", the whole headsign is used as both route and from name, and no to
				// name is set.
				data.setRouteName(p.getRouteDirectionTitle());
				data.setFromName(p.getRouteDirectionTitle());
			}

			// Index 0 is safe because groups with an empty time list were filtered out above.
			data.setTime1(FenraLorUtils.format(p.getRoutePredictionMinites().get(0)));
			if (p.getRoutePredictionMinites() != null) {
				Log.d(TAG, " times " + p.getRoutePredictionMinites());
				if (p.getRoutePredictionMinites().size() > 0) {
					data.setTime1(FenraLorUtils.format(p.getRoutePredictionMinites().get(0)));
				}
				if (p.getRoutePredictionMinites().size() > 1) {
					data.setTime2(FenraLorUtils.format(p.getRoutePredictionMinites().get(1)));
				}
				if (p.getRoutePredictionMinites().size() > 2) {
					data.setTime3(FenraLorUtils.format(p.getRoutePredictionMinites().get(2)));
				}

			}
			detailsDatas.add(data);

		}
		

		// The list is replaced only when rows exist; otherwise the previous list stays and the
		// notice is shown.
		if (!detailsDatas.isEmpty()) {
			tvNotify.setVisibility(View.GONE);
			setStopText(stopsSet);
			setListPosition();

			detailsLineAdapter = new StationDetailsLineAdapter(getActivity(), detailsDatas);
			stationList.setAdapter(detailsLineAdapter);
			stationList.setVisibility(View.VISIBLE);
			stationList.setSelectionFromTop(index, top);

		} else {
			tvNotify.setVisibility(View.VISIBLE);
			tvNotify.setText("No arrivals at this time.");
		}

	}

	public void clearPredictions() {

		if (allPredetions != null) {
			allPredetions.clear();
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * Maps live arrivals to display rows. The route name is the short name, or else the long name
	 * cut at the first "(". Example: "Main St (Local)" gives "Main St ", trailing space kept. The
	 * to name is the first time's headsign, or else getTo. Up to three getRAM values are shown,
	 * the first with two spaces before "min".
	 */
	public ArrayList<StationDetailsData> parsingData(ArrayList<ArrivalStopCode> arrivalsStopsCodeList) {
		ArrayList<StationDetailsData> detailsList = new ArrayList<>();
		for (ArrivalStopCode code : arrivalsStopsCodeList) {
			if (code != null) {
				StationDetailsData detailsData = new StationDetailsData();
				if (code.getRoute() != null) {
					String routeName = "";
					if (code.getRoute().getShortName() != null) {
						routeName = code.getRoute().getShortName();

					} else if (code.getRoute().getLongName() != null) {
						if (code.getRoute().getLongName().contains("(")) {
							routeName = code.getRoute().getLongName().replace("(", "@").split("@")[0];
						} else {
							routeName = code.getRoute().getLongName();
						}

					}
					detailsData.setRouteName(routeName);
					// Added even when empty, so an empty name enters the header set.
					stopsSet.add(routeName);

				}
				if (code.getTimes() != null && code.getTimes().size() != 0 && code.getTimes().get(0).getHeadsign() != null) {
					detailsData.setToName(code.getTimes().get(0).getHeadsign());
				} else if (code.getTo() != null) {
					detailsData.setToName(code.getTo());
				}
				if (code.getFrom() != null) {
					detailsData.setFromName(" From - " + code.getFrom());
				}
				if (code.getTimes() != null) {
					if (code.getTimes().size() > 0) {
						detailsData.setTime1(code.getTimes().get(0).getRAM() + "  min");
					}
					if (code.getTimes().size() > 1) {
						detailsData.setTime2(code.getTimes().get(1).getRAM() + " min");
					}
					if (code.getTimes().size() > 2) {
						detailsData.setTime3(code.getTimes().get(2).getRAM() + " min");
					}

				}

				detailsList.add(detailsData);
			}
		}
		return detailsList;
	}

	/**
	 * Joins names with ", " in the set's sorted order. Example: {"Red", "Blue"} gives "Blue, Red".
	 * An empty or null set leaves the header unchanged.
	 */
	private void setStopText(Set<String> set) {

		if (set != null && set.size() > 0) {
			String routeNames = "";
			for (String routeName : set) {
				if (routeNames.isEmpty()) {
					routeNames = routeName;
				} else {
					routeNames = routeNames + ", " + routeName;
				}

			}
			txtRouteNumber.setText(routeNames);
		}
	}

	private void setListPosition() {
		// Skipped while the fragment is hidden, so the last captured position is kept.
		if (isVisible()) {
			index = stationList.getFirstVisiblePosition();
			View v = stationList.getChildAt(0);
			// With no child views yet, the offset is 0.
			top = (v == null) ? 0 : (v.getTop() - stationList.getPaddingTop());
		}
	}
}
