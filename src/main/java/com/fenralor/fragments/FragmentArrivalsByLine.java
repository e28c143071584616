/*
 * Shows arrivals at stops in a list whose data is pushed in from outside. A caller shows the
 * spinner with setProgressVisbleByLine, saves the scroll position with setListPosition and then
 * delivers rows through setDataByTime, which restores that position. Row callbacks come back
 * through ArrivalsNearListener. A tapped time slot builds trip-details arguments from the stop,
 * route and chosen time and replaces the screen with FragmentTripDetails. The alerts button opens
 * FragmentAlertsSeeAll with the stop's alerts, or shows a toast when there are none. getSortList
 * groups arrival responses by route name and destination, and home replaces the screen with the
 * map schedules fragment.
 */
package com.fenralor.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenralor.R;
import com.fenralor.adapters.ArrivalsAdapter;
import com.fenralor.adapters.SectionalAdapter;
import com.fenralor.data.arrivals.ArrivalResponse;
import com.fenralor.data.stoparrivals.ArrivalStopCode;
import com.fenralor.listeners.ArrivalsNearListener;
import com.fenralor.prefernces.MetroPerfernces;
import com.fenralor.utils.FenraLorUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class FragmentArrivalsByLine extends Fragment implements
		ArrivalsNearListener {

	public static final String TAG = "FragmentArrivalsByLine";

	private Context mContext;

	private FragmentArrivalsByLine fragmentArrivalsByLine;

	/**
	 * Set to this fragment in onCreateView and handed to ArrivalsAdapter, so row taps call back
	 * into arrivalsClickItems and arrivalsAlertsOnClick.
	 */
	private ArrivalsNearListener arrivalsNearListener;

	private ListView listViewByStop;

	private MetroPerfernces perfs;

	private TextView txtEmpty;

	/**
	 * top and index hold the scroll offset and first visible row saved by setListPosition and
	 * applied in setDataByTime; both start at 0, so the first load shows the top of the list.
	 */
	private int top = 0;
	private int index = 0;
	private ProgressBar mProgressBar;

	private MaterialSearchView searchView;

	private Parcelable state;

	private Location mCurrentLocation;

	public int currentVisibleItemCount;
	public int currentScrollState;
	public int currentFirstVisibleItem;

	private SectionalAdapter sectionalAdapter;

	public FirebaseAnalytics mFirebaseAnalytics;

	private ArrayList<ArrivalResponse> line1;
	private ArrayList<ArrivalResponse> line2;
	private ArrayList<ArrivalResponse> line3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_by_line, container,
				false);

		mContext = getActivity();

		// Used only in arrivalsClickItems to record the screen name before opening trip details.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

		searchView = getActivity().findViewById(
				R.id.search_view);

		setHasOptionsMenu(true);

		txtEmpty = view.findViewById(R.id.txt_empty_by_line);

		perfs = new MetroPerfernces(mContext);

		listViewByStop = view.findViewById(R.id.list_by_stop);

		mProgressBar = (ProgressBar) view
				.findViewById(R.id.progressBar);

		arrivalsNearListener = FragmentArrivalsByLine.this;

		fragmentArrivalsByLine = FragmentArrivalsByLine.this;

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			// Home does not pop the back stack; it replaces the current screen with a new map
			// schedules fragment and pushes that change.
			FragmentMapSchedules fragmentMapSchedules = new FragmentMapSchedules();
			FragmentTransaction fragmentTransaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			fragmentTransaction
					.replace(R.id.fragment, fragmentMapSchedules, "map Fragment");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();

			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void arrivalsClickItems(ArrivalStopCode arrivalstopcode, View view) {
		mFirebaseAnalytics.setCurrentScreen(getActivity(),
				"trip_arrivals_bytime", null /* class override */);

		FenraLorUtils.closeSearchView(searchView);
		Bundle bundle1 = new Bundle();
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		// When the stop has no times, nothing is committed, though the search view is already
		// closed.
		if (arrivalstopcode.getTimes() != null) {

			int size = arrivalstopcode.getTimes().size();

			// The tapped view picks the time index (timeOne 0, timeTwo 1, timeThree 2). If that
			// slot does not exist, for example timeThree with only 2 times, data3 and tripId are
			// left out, but trip details still opens.
			switch (view.getId()) {

			case R.id.timeOne:
				if (size >= 1) {
					bundle1.putString("data3",
							"" + arrivalstopcode.getTimes().get(0).getRAM());
					bundle1.putString("tripId",
							arrivalstopcode.getTimes().get(0).getTripId());
				}
				break;

			case R.id.timeThree:
				if (size >= 3) {
					bundle1.putString("data3",
							"" + arrivalstopcode.getTimes().get(2).getRAM());
					bundle1.putString("tripId",
							arrivalstopcode.getTimes().get(2).getTripId());
				}
				break;

			case R.id.timeTwo:
				if (size >= 2) {
					bundle1.putString("data3",
							"" + arrivalstopcode.getTimes().get(1).getRAM());
					bundle1.putString("tripId",
							arrivalstopcode.getTimes().get(1).getTripId());
				}
				break;
			}

			FragmentTripDetails tripDetails = new FragmentTripDetails();

			if (arrivalstopcode.getRoute() != null) {
				bundle1.putString("routeId", arrivalstopcode.getRoute()
						.getShortName());
			}

			if (arrivalstopcode.getRoute() != null) {

				// A mode equal to "BUS" in any case gives agency "lametro", any other non-null
				// mode gives "lametro-rail", and a null mode leaves out the agency key.
				if (arrivalstopcode.getRoute().getMode() != null) {
					if (arrivalstopcode.getRoute().getMode()
							.equalsIgnoreCase("BUS")) {
						bundle1.putString("agency", "lametro");
					} else {
						bundle1.putString("agency", "lametro-rail");
					}
				}

				bundle1.putString("lineColor", arrivalstopcode.getRoute()
						.getColor());

				bundle1.putString("longName", arrivalstopcode.getRoute()
						.getLongName());

				bundle1.putString("agencyName", arrivalstopcode.getRoute()
						.getAgencyName());
			}

			if (arrivalstopcode.getStop() != null) {

				// Joins latitude and longitude with a comma, so 34.05 and -118.25 become
				// "34.05,-118.25".
				bundle1.putString("sourceLatLang", arrivalstopcode.getStop()
						.getLat() + "," + arrivalstopcode.getStop().getLon());
				bundle1.putString("data1", arrivalstopcode.getStop().getName());
			}

			bundle1.putString("data2", arrivalstopcode.getTo());
			bundle1.putInt("type", 1);

			tripDetails.setArguments(bundle1);

			fragmentTransaction.replace(R.id.fragment, tripDetails, getResources().getString(R.string.frag_arrivals_near_me));
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}

	}

	@Override
	public void arrivalsAlertsOnClick(ArrivalStopCode arrivalstopcode) {

		// The alerts list is cast to ArrayList; at run time only the ArrayList type is checked,
		// not the element type.
		if (arrivalstopcode.getAlerts() != null && !arrivalstopcode.getAlerts().isEmpty()) {

			FragmentTransaction fragmentTransaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			FragmentAlertsSeeAll fragment = new FragmentAlertsSeeAll();
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("alertResponses",
					(ArrayList<? extends Parcelable>) arrivalstopcode
							.getAlerts());
			fragment.setArguments(bundle);
			// The alerts screen replaces the arrivals screen and goes on the back stack, as on the
			// By Stop tab.
			fragmentTransaction.replace(R.id.fragment, fragment, "ByLine Fragment");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}else {
			Toast.makeText(mContext, "No alerts found", Toast.LENGTH_SHORT).show();
		}
		// Runs in both branches, after the transaction has been committed or the toast shown.
		FenraLorUtils.closeSearchView(searchView);
	}

	@Override
	public void arrivalsScheduleOnClick(ArrivalStopCode arrivalstopcode) {

	}

	/**
	 * Only logs the query; this screen does not filter its list.
	 */
	public void beginSearch(String newText) {

		Log.d(TAG, " beginsearch " + newText);
	}

	public void setDataByTime(ArrayList<ArrivalStopCode> arrivalsList) {
		
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
		sectionalAdapter = new SectionalAdapter() {
			// The first section's header is collapsed with GONE, while later headers keep their
			// height but show nothing.
			@Override
			protected View getHeaderView(String caption, int index,
					View convertView, ViewGroup parent) {
				View result = getActivity().getLayoutInflater().inflate(
						R.layout.arrivals_header, null);
				TextView txtHeader = (TextView) result
						.findViewById(R.id.txt_arrivals_header);
				if (index == 0) {
					txtHeader.setVisibility(View.GONE);
				} else {
					txtHeader.setVisibility(View.INVISIBLE);
				}
				return result;
			}

		};

		Log.d(TAG, " response data " + arrivalsList);

		if (arrivalsList != null && !arrivalsList.isEmpty()) {

			// Sorts the caller's list in place, so the caller also sees the new order.
			Collections.sort(arrivalsList,
					ArrivalStopCode.timesComparator);

			ArrivalsAdapter adapter = new ArrivalsAdapter(mContext,
					arrivalsList, arrivalsNearListener);

			listViewByStop.setAdapter(adapter);

			// Restores the position saved by setListPosition; for example index 5 and top -20 put
			// row 5 twenty pixels above the list's top edge.
			listViewByStop.setSelectionFromTop(index, top);

			if (txtEmpty != null) {
				txtEmpty.setVisibility(View.GONE);
			}

		} else {

			listEmpty();
		}
	}

	/**
	 * Acts only while the fragment is visible: it removes the old rows and hides the empty text
	 * while new data loads.
	 */
	public void setProgressVisbleByLine() {

		if (isVisible()) {
			listViewByStop.setAdapter(null);
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			if (txtEmpty != null) {
				txtEmpty.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sorts the input in place by short name, or by long name when the short name is empty,
	 * ignoring case. It then builds one group per distinct name and destination pair, with groups
	 * in order of first appearance. For ("2","Union"), ("2","union"), ("2","Pier"), the keys are
	 * "2##union" twice and "2##pier", giving the groups [first, second] and [third].
	 */
	public ArrayList<ArrayList<ArrivalResponse>> getSortList(
			ArrayList<ArrivalResponse> arrivalResponses) {

		ArrayList<ArrayList<ArrivalResponse>> sortedList = new ArrayList<ArrayList<ArrivalResponse>>();

		if (arrivalResponses != null && !arrivalResponses.isEmpty()) {
			try {

				Collections.sort(arrivalResponses,
						new Comparator<ArrivalResponse>() {

							@Override
							public int compare(ArrivalResponse lhs,
									ArrivalResponse rhs) {

								String lhsRouteName = lhs.getShortName();
								String rhsRouteName = rhs.getShortName();

								if (lhsRouteName == null || lhsRouteName.isEmpty()) {
									lhsRouteName = lhs.getLongName();
								}
								if (rhsRouteName == null || rhsRouteName.isEmpty()) {
									rhsRouteName = rhs.getLongName();
								}

								// If either name is still null, the pair counts as equal and keeps
								// no defined order.
								if (lhsRouteName != null && rhsRouteName != null) {

									return lhsRouteName
											.compareToIgnoreCase(rhsRouteName);

								} else {

									return 0;
								}
							}

						});

				Map<String, ArrivalResponse> unsortedMap = new HashMap<String, ArrivalResponse>();

				for (ArrivalResponse arrivalResponse : arrivalResponses) {

					String groupKey = "";

					if (arrivalResponse.getShortName() != null
							&& !arrivalResponse.getShortName().isEmpty()) {

						// String.valueOf turns a null destination into "null", so such entries
						// still get a key. The different separators for short-name and long-name
						// keys keep the two kinds apart.
						groupKey = arrivalResponse.getShortName()
								.toLowerCase()
								+ "##"
								+ String.valueOf(arrivalResponse.getToStation()).toLowerCase();

					} else {
						if (arrivalResponse.getLongName() != null
								&& !arrivalResponse.getLongName().isEmpty()) {

							groupKey = arrivalResponse.getLongName()
									.toLowerCase()
									+ "#_#"
									+ String.valueOf(arrivalResponse.getToStation())
											.toLowerCase();

						}

					}

					// A key already seen means this entry is in an earlier group. Entries with no
					// usable name all share the key "", so only the first of them creates a group.
					if (!unsortedMap.containsKey(groupKey)) {

						String shortName = arrivalResponse.getShortName();
						String longName = arrivalResponse.getLongName();
						String toStation = arrivalResponse.getToStation();

						ArrayList<ArrivalResponse> group = new ArrayList<ArrivalResponse>();

						// A null destination, or a missing short and long name, still adds a
						// group, but an empty one, since nothing can match.
						if (toStation != null) {

							for (ArrivalResponse other : arrivalResponses) {

								if (shortName != null && !shortName.isEmpty()) {

									if (shortName.equalsIgnoreCase(other
											.getShortName())
											&& toStation.equalsIgnoreCase(other
													.getToStation())) {

										group.add(other);

									}

								} else {
									if (longName != null && !longName.isEmpty()) {
										if (longName
												.equalsIgnoreCase(other
														.getLongName())
												&& toStation
														.equalsIgnoreCase(other
																.getToStation())) {
											group.add(other);
										}

									}

								}

							}

						}
						// The map only records which keys have been grouped; its stored values are
						// not read.
						sortedList.add(group);

						unsortedMap.put(groupKey, arrivalResponse);

					}

				}

			} catch (Exception e) {
				// Any exception stops grouping and returns the groups built so far.
				e.printStackTrace();
			}
		}

		return sortedList;
	}

	/**
	 * Shows the empty-state text and removes any rows still in the list.
	 */
	public void listEmpty() {

		if (txtEmpty != null) {
			txtEmpty.setVisibility(View.VISIBLE);
		}

		listViewByStop.setAdapter(null);
	}

	/**
	 * Saves the first visible row and its pixel offset from the list's top padding, and only while
	 * visible. For example, a first child at top -30 with padding 0 saves top -30, which
	 * setDataByTime later restores.
	 */
	public void setListPosition() {

		if (isVisible()) {

			index = listViewByStop.getFirstVisiblePosition();
			View v = listViewByStop.getChildAt(0);
			top = (v == null) ? 0 : v.getTop()
					- listViewByStop.getPaddingTop();
		}

	}

}
