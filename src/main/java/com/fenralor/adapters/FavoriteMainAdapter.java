package com.fenralor.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenralor.fragments.FragmentMyMetro;
import com.fenralor.fragments.FragmentRecent;

/**
 * Two-tab pager of the favourites screen: position 0 is My Metro and 1 is Recent. Any other
 * position also gets My Metro.
 */
public class FavoriteMainAdapter extends FragmentStatePagerAdapter {

    int numOfTabs;
    public FavoriteMainAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FragmentMyMetro();
            case 1:
                return new FragmentRecent();
            default:
                return new FragmentMyMetro();
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
