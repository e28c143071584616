/*
 * Hosts a two-tab pager of alert lists, "near me" and "all", and sends search-view text to every
 * page. Tab selection moves the pager and reports a screen name to Firebase Analytics.
 * searchAlerts forwards the query to each attached page's beginSearch, and isSearch limits the
 * search screen event to the first query after each tab selection. cureentFrag holds the selected
 * tab's label so that event is logged only for the page that matches the visible tab.
 */
package com.fenralor.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenralor.MainActivity;
import com.fenralor.R;
import com.fenralor.adapters.AlertsMainAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

public class FragmentAlertsMain extends Fragment {

    private Context mContext;
    private MaterialSearchView searchView;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ViewPager viewPager;
    /**
     * Cleared on each tab selection and set after a search screen event is logged, so later
     * keystrokes log nothing.
     */
    private boolean isSearch;
    /**
     * Label text of the selected tab, compared case-insensitively with the string resources, not a
     * tab position.
     */
    private String cureentFrag;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alerts_main,
                container, false);
        mContext = getActivity();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        searchView = getActivity().findViewById(R.id.search_view);
        searchView.setHint(getString(R.string.search_alerts));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setHasOptionsMenu(true);

        final TabLayout tabLayout = view.findViewById(R.id.alerts_tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.alerts_near_me)));
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.alerts_all)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Starts as the first tab's label, matching the pager's default position 0.
        cureentFrag = getActivity().getResources().getString(R.string.alerts_near_me);

        viewPager = view.findViewById(R.id.alerts_pager);

        // The adapter receives the tab count, 2 here, as its page count.
        AlertsMainAdapter adapter = new AlertsMainAdapter(getChildFragmentManager(),
                tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping the pager selects the matching tab, which in turn fires onTabSelected below.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                cureentFrag = tab.getText().toString();
                isSearch = false;
                // Chosen by comparing the tab's display text, so the label must equal the "all"
                // string resource for the all-tab screen name.
                if (tab.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.alerts_all))) {
                    mFirebaseAnalytics.setCurrentScreen(getActivity(), "tab_alerts_all", null /* class override */);
                } else {
                    mFirebaseAnalytics.setCurrentScreen(getActivity(), "tab_alerts_nearme", null /* class override */);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                searchView.setVisibility(View.VISIBLE);
                searchView.setCursorDrawable(R.drawable.color_cursor_white);
            }

            @Override
            public void onSearchViewClosed() {
                // Closing the search view clears the filter on every page by searching with an
                // empty string.
                searchAlerts("");
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) mContext)
                .setActionBarTitle(getString(R.string.alerts));


    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // State is intentionally not saved
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true consumes submit; filtering happens only on text changes.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                searchAlerts(s);
                return false;
            }
        });
    }

    public void searchAlerts(String query) {

        // Relies on the pager's adapter being a FragmentStatePagerAdapter.
        FragmentStatePagerAdapter adapter = ((FragmentStatePagerAdapter) viewPager.getAdapter());

        for (int i = 0; i < adapter.getCount(); i++) {

            // instantiateItem hands back the already created fragment for a position, or creates
            // one; pages not yet added are skipped below.
            Fragment page = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
            if (page != null && page.isAdded()) {
                if (page instanceof FragmentAlertsNearMe) {
                    FragmentAlertsNearMe nearMeFragment = (FragmentAlertsNearMe) page;
                    if (nearMeFragment != null) {
                        nearMeFragment.beginSearch(query);
                        // Example: on the "all" tab, typing "a" filters the near-me page without
                        // logging, then filters the all page and logs alerts_detail_all_search;
                        // typing "b" filters both pages and logs nothing.
                        if (!isSearch) {
                            if (cureentFrag.equalsIgnoreCase(getActivity().getResources().getString(R.string.alerts_near_me))) {
                                mFirebaseAnalytics.setCurrentScreen(getActivity(), "alerts_detail_nearme_search", null /* class override */);
                                isSearch = true;
                            }
                        }
                    }
                } else if (page instanceof FragmentAlertsAll) {
                    FragmentAlertsAll alertsAllFragment = (FragmentAlertsAll) page;
                    if (alertsAllFragment != null) {
                        alertsAllFragment.beginSearch(query);
                        if (!isSearch) {
                            if (cureentFrag.equalsIgnoreCase(getActivity().getResources().getString(R.string.alerts_all))) {
                                mFirebaseAnalytics.setCurrentScreen(getActivity(), "alerts_detail_all_search", null /* class override */);
                                isSearch = true;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Pager position of the visible page, 0 for the first tab and 1 for the second.
     */
    public int getCurrentActiveFragment() {
        return viewPager.getCurrentItem();
    }
}
