/*
 * Builds the pages of the alerts screen's pager, making a new fragment each time the pager asks
 * for one. The page count comes from the caller and is not checked against the two kinds of page.
 */
package com.fenralor.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenralor.fragments.FragmentAlertsAll;
import com.fenralor.fragments.FragmentAlertsNearMe;

/**
 * Two-tab pager of the alerts screen: position 0 is near-me and 1 is all. Any other position also
 * gets near-me.
 */
public class AlertsMainAdapter extends FragmentStatePagerAdapter {

    /**
     * Page count reported to the pager; any page past the second also shows near-me.
     */
    int numOfTabs;
    public AlertsMainAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FragmentAlertsNearMe();
            case 1:
                return new FragmentAlertsAll();
            default:
                return new FragmentAlertsNearMe();
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
