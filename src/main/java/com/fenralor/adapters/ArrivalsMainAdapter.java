/*
 * Supplies the arrival tabs to a pager. Position 0 builds a near-me fragment, 1 builds a by-line
 * fragment, and any other position falls back to near me. The page count is whatever number the
 * caller passes in.
 */
package com.fenralor.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenralor.fragments.FragmentArrivalsByLine;
import com.fenralor.fragments.FragmentArrivalsNearMe;

public class ArrivalsMainAdapter extends FragmentPagerAdapter {

    int numOfTabs;
    public ArrivalsMainAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.numOfTabs=numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return new FragmentArrivalsNearMe();
            case 1:
                return new FragmentArrivalsByLine();
            default:
                return new FragmentArrivalsNearMe();
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
