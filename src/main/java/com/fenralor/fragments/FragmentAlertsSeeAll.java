/*
 * Shows a list of alerts handed in through the fragment arguments under "alertResponses", placed
 * in one "ALL" section of a sectional adapter whose captions are drawn black. Text typed into the
 * activity's search view filters that list through beginSearch, which is hooked up in
 * onPrepareOptionsMenu. Tapping a row, or the alerts adapter calling back through
 * onClickCountAAlerts, closes the search and keyboard. It then adds an alerts-for-stop fragment on
 * top of this one, hiding this one and putting the change on the back stack, so back returns here.
 * The home button forwards to MainActivity's back handling, and onResume sets the action bar
 * title.
 */
package com.fenralor.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.fenralor.MainActivity;
import com.fenralor.R;
import com.fenralor.adapters.AlertsSeeAllAdapter;
import com.fenralor.adapters.SectionalAdapter;
import com.fenralor.data.alertsall.Alert;
import com.fenralor.listeners.AlertsCountListener;
import com.fenralor.utils.FenraLorUtils;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;

public class FragmentAlertsSeeAll extends ListFragment implements
		AlertsCountListener {

	public static final String TAG = "FragmentAlertsSeeAll";

	private AlertsSeeAllAdapter alertsSeeAllAdapter;
	private MaterialSearchView searchView;
	private Context mContext;
	private SectionalAdapter sectionalAdapter;
	/**
	 * Holds the list read from the arguments and passes it on with row clicks; it stays null when
	 * no arguments were given.
	 */
	private ArrayList<Alert> alertAllList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_alerts_see_all,
				container, false);

		// Kept as a Context but later cast to MainActivity in onResume and the home handler, so
		// the fragment must be hosted by MainActivity.
		mContext = getActivity();

		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_arrow_back);

		setHasOptionsMenu(true);

		// The search view belongs to the activity layout, not to this fragment's view, so other
		// screens share it.
		searchView = getActivity().findViewById(
				R.id.search_view);

		sectionalAdapter = new SectionalAdapter() {
			@Override
			protected View getHeaderView(String caption, int index,
					View convertView, ViewGroup parent) {
				// A new header view is inflated on every call; convertView is not reused.
				View result = getActivity().getLayoutInflater().inflate(
						R.layout.near_me_header, null);
				TextView txtNear = (TextView) result
						.findViewById(R.id.near_header);
				txtNear.setText(caption);
				txtNear.setTextColor(Color.BLACK);
				FenraLorUtils.setRobotoMedium(txtNear, mContext);
				return result;
			}

		};

		// Without arguments no adapter is set on the list at all.
		if (getArguments() != null) {

			alertAllList = getArguments()
					.getParcelableArrayList("alertResponses");

			// When the list is null or empty, no section is added and alertsSeeAllAdapter stays
			// null, so beginSearch does nothing and the list stays empty.
			if (alertAllList != null && alertAllList.size() != 0) {
				Log.d(TAG, " alerts size " + alertAllList.size());
				alertsSeeAllAdapter = new AlertsSeeAllAdapter(mContext,
						alertAllList, this);
				sectionalAdapter.addSection("ALL", alertsSeeAllAdapter);
			}
			setListAdapter(sectionalAdapter);
		}

		searchView
				.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
					@Override
					public void onSearchViewShown() {
						searchView.setVisibility(View.VISIBLE);
						searchView
								.setCursorDrawable(R.drawable.color_cursor_white);
					}

					@Override
					public void onSearchViewClosed() {
					}
				});

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Handles the up arrow shown in onCreateView by running the activity's back behaviour.
		case android.R.id.home:
			((MainActivity) mContext).onBackPressed();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {

		((MainActivity) mContext).setActionBarTitle(getString(R.string.alerts));

		super.onResume();
	}

	@Override
	public void onClickCountAAlerts(Alert response, String time,
			ArrayList<Alert> mAlertList) {

		if (searchView != null && searchView.isSearchOpen()) {
			searchView.closeSearch();
		}
		FenraLorUtils.closeKeyboard(mContext, searchView.getWindowToken());
		// When response is null, only the search and keyboard are closed.
		if (response != null) {
			FragmentTransaction fragmentTransaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			FragmentAlertsForStop fragment = new FragmentAlertsForStop();
			Bundle bundle = new Bundle();
			bundle.putParcelable("response", response);
			// Passes on the list supplied by the adapter's callback, whereas row clicks pass
			// alertAllList.
			bundle.putParcelableArrayList("allList", mAlertList);
			fragment.setArguments(bundle);
			// Adding and hiding, rather than replacing, keeps this fragment and its filtered state
			// alive underneath; popping the back stack shows it again.
			fragmentTransaction.add(R.id.fragment, fragment, "NearMe Fragment");
			fragmentTransaction.hide(this);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Filters the inner adapter, then notifies it and the sectional wrapper so section positions
	 * are recomputed, and reattaches the wrapper to refresh the list.
	 */
	public void beginSearch(String newText) {
		if (alertsSeeAllAdapter != null) {
			alertsSeeAllAdapter.seeAllFilter(newText);
			alertsSeeAllAdapter.notifyDataSetChanged();
			sectionalAdapter.notifyDataSetChanged();
			setListAdapter(sectionalAdapter);
		}
	}

	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// The shared search view gets its listener again on each menu preparation, so queries are
		// routed to this fragment while its menu is shown.
		searchView
				.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {

					@Override
					public boolean onQueryTextChange(String newText) {
						beginSearch(newText);
						return false;
					}

					@Override
					public boolean onQueryTextSubmit(String query) {
						// Submitting adds nothing, because filtering already follows every text
						// change.
						return true;
					}

				});

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Alert response = (Alert) l.getItemAtPosition(position);
		
		if (searchView != null && searchView.isSearchOpen()) {
			searchView.closeSearch();
		}
		FenraLorUtils.closeKeyboard(mContext, searchView.getWindowToken());
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		FragmentAlertsForStop fragment = new FragmentAlertsForStop();
		Bundle bundle = new Bundle();
		bundle.putParcelable("response", response);
		bundle.putParcelableArrayList("allList", alertAllList);
		fragment.setArguments(bundle);
		fragmentTransaction.add(R.id.fragment, fragment, "NearMe Fragment");
		fragmentTransaction.hide(this);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

}
