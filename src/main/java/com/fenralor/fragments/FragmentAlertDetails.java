/*
 * Shows alert rows under section headers in the list fragment's own ListView. onCreateView turns
 * on the up arrow in the action bar and sets the title from the "lineName" argument when arguments
 * exist. It then builds the row data and attaches a SectionalAdapter that holds one
 * AlertsDetailsAdapter for each non-empty list. The host must be a MainActivity that is also an
 * AppCompatActivity with a support action bar, because the code casts getActivity() to both types.
 * Tapping the up arrow hands control to the host's back handling.
 */
package com.fenralor.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.fenralor.MainActivity;
import com.fenralor.R;
import com.fenralor.adapters.AlertsDetailsAdapter;
import com.fenralor.adapters.SectionalAdapter;
import com.fenralor.data.AlertDetailsData;
import com.fenralor.utils.FenraLorUtils;

import java.util.ArrayList;

// Shows alert details in a "near me" section and an "all" section.
public class FragmentAlertDetails extends ListFragment {
	public static final String TAG = "FragmentAlertsNearMe";
	private Context mContext;
	public SectionalAdapter sectionalAdapter;
	private String title;

	/**
	 * Each list feeds one section; a list that ends up empty gets no section and so no header.
	 */
	private ArrayList<AlertDetailsData> alertNearMeList,alertAllList;
	private AlertsDetailsAdapter alertsDetailsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_alerts_details, container, false);
		// The host activity is kept as mContext, which later serves as the MainActivity for the
		// title and back calls and as the adapters' context.
		mContext = getActivity();

		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_arrow_back);
		setHasOptionsMenu(true);
		// Without arguments the title stays null and the action bar title is left as it was.
		Bundle bundle = getArguments();
		if (bundle != null) {
			title = bundle.getString("lineName");
			((MainActivity) mContext).setActionBarTitle(title);
		}
		// The data and adapter are rebuilt on every onCreateView call, so a recreated view starts
		// with fresh lists.
		setAlertDetails();
		return rootView;
	}

	// Adds hard-coded sample details
	private void setAlertDetails() {
		alertNearMeList = new ArrayList<>();
		alertAllList = new ArrayList<>();

		AlertDetailsData alertDetailsData = new AlertDetailsData();
		alertDetailsData.setAlertTitle("Wileshire / La Cienega (eastbound/westbound) wrapped to two lines with elipses");
		alertDetailsData.setDetails("Moving to Wilshire / Stanely & Wilshire / La Jolla due to construction");
		alertDetailsData.setReason("Reason: Purple Line Extension construction");
		alertNearMeList.add(alertDetailsData);

		AlertDetailsData alertDetailsData1 = new AlertDetailsData();
		alertDetailsData1.setAlertTitle("Wileshire / La Cienega (eastbound/westbound) wrapped to two lines with elipses");
		alertDetailsData1.setDetails("Moving to Wilshire / Stanely & Wilshire / La Jolla due to construction");
		alertDetailsData1.setReason("Reason: Purple Line Extension construction");
		alertAllList.add(alertDetailsData1);

		AlertDetailsData alertDetailsData2 = new AlertDetailsData();
		alertDetailsData2.setAlertTitle("Wileshire / La Cienega (eastbound/westbound) wrapped to two lines with elipses");
		alertDetailsData2.setDetails("Moving to Wilshire / Stanely & Wilshire / La Jolla due to construction");
		alertDetailsData2.setReason("Reason: Purple Line Extension construction");
		alertAllList.add(alertDetailsData2);

		// Each header row is inflated anew, with convertView ignored, and shows the section
		// caption in black Roboto Medium.
		sectionalAdapter = new SectionalAdapter() {
			@Override
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.near_me_header, null);
				TextView result = convertView.findViewById(R.id.near_header);
				result.setText(caption);
				result.setTextColor(Color.BLACK);
				FenraLorUtils.setRobotoMedium(result,mContext);
				return (convertView);

			}
		};

		// Each section gets its own AlertsDetailsAdapter; the shared field is reassigned, so after
		// both blocks it refers only to the "all" adapter.
		if (alertNearMeList != null && alertNearMeList.size() != 0) {

			alertsDetailsAdapter = new AlertsDetailsAdapter(mContext, alertNearMeList);
			sectionalAdapter.addSection(getString(R.string.alerts_near_me), alertsDetailsAdapter);
		}
		if (alertAllList != null && alertAllList.size() != 0) {

			alertsDetailsAdapter = new AlertsDetailsAdapter(mContext, alertAllList);
			sectionalAdapter.addSection(getString(R.string.alerts_all), alertsDetailsAdapter);
		}
		// The adapter is set on the ListFragment itself, so no list view lookup in rootView is
		// needed.
		setListAdapter(sectionalAdapter);


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// Only the toolbar home arrow is handled; every item, home included, still returns the
			// superclass result.
			case android.R.id.home:
				Log.d(TAG,"alerts Details arrow button");
				((MainActivity) mContext).onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
