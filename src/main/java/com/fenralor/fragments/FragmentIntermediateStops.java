/*
 * Builds a list screen from its arguments when the view is created. The title goes to the hosting
 * MainActivity's action bar, the parcelled stops feed an IntermediateStopAdapter, and the action
 * bar shows a back arrow. The code casts its host to MainActivity and AppCompatActivity and
 * expects a support action bar to be present.
 */
package com.fenralor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.fenralor.MainActivity;
import com.fenralor.R;
import com.fenralor.adapters.IntermediateStopAdapter;
import com.fenralor.data.tripplanner.IntermediateStop;

import java.util.ArrayList;

/**
 * Lists the stops a trip leg passes, with their arrival times. Arguments: "ROUTE", the route
 * name shown as the title, and "STOPS", the leg's IntermediateStop list.
 */
public class FragmentIntermediateStops extends ListFragment {

    public static final String TAG = "FragmentIntermediateStops";
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intermediate_stops, container, false);
        // Kept in a field because onOptionsItemSelected later needs the same activity to route the
        // home arrow.
        mContext = getActivity();

        if (getArguments() != null) {
            ((MainActivity) mContext).setActionBarTitle(getArguments().getString("ROUTE"));
            // The list is read through the Parcel constructors of IntermediateStop, so it holds
            // copies of the leg's stops.
            ArrayList<IntermediateStop> stops = getArguments().getParcelableArrayList("STOPS");
            // Without a STOPS list no adapter is set, and the list stays empty.
            if (stops != null) {
                setListAdapter(new IntermediateStopAdapter(mContext, stops));
            }
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_arrow_back);
        // Without this call the fragment's onPrepareOptionsMenu and onOptionsItemSelected are not
        // invoked, so the search item would stay visible and the home arrow would not go back.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Nothing on this screen can be searched.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            searchItem.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like the system back button.
        if (item.getItemId() == android.R.id.home) {
            ((MainActivity) mContext).onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
