/*
 * Shows an onboarding tour: a ViewPager pages through four fixed images, and a TabLayout bound to
 * it shows one dot per page. CustomPagerAdapter reads the image ids from the outer fragment's
 * mResources, so its page count and images follow that array. Each page is inflated from
 * pager_item, added to the container, and returned as its own key, then removed again when the
 * pager destroys it.
 */
package com.fenralor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenralor.MainActivity;
import com.fenralor.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Class Tour Fragment
 */
public class FragmentTour extends Fragment {

    public static final String TAG = "FragmentTour";
    int[] mResources;
    private Context mContext;

    public FragmentTour() {
        // The order of this array is the order of the pages, and its length is the page count.
        mResources = new int[]{R.mipmap.onboarding_screen_one,
                R.mipmap.onboarding_screen_two, R.mipmap.onboarding_screen_three,
                R.mipmap.onboarding_screen_four};
    }

    /***
     * when view is created
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tour, container,
                false);
        mContext = getActivity();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_arrow_back);
        // Handle the home button
        setHasOptionsMenu(true);

        PagerAdapter pagerAdapter = new CustomPagerAdapter(mContext);

        ViewPager viewPager = rootView.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = rootView.findViewById(R.id.tabDots);
        // Passing true keeps the dots in step if the adapter's data changes.
        tabLayout.setupWithViewPager(viewPager, true);


        return rootView;

    }

    /***
     * called when an menu gets selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // To handle when back button gets pressed
        switch (item.getItemId()) {
            case android.R.id.home:
                ((MainActivity) mContext).onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) mContext).setActionBarTitle(getString(R.string.tour));

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setEnabled(false);
        searchItem.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    /***
     * Class Custom Pager Adapter
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mResources.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The inflated view itself is the page key, so identity comparison is enough. The cast
            // requires pager_item's root to be a LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without attaching, then added once, explicitly, on the next
            // lines.
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

            ImageView imageView = itemView.findViewById(R.id.imageView);
            imageView.setImageResource(mResources[position]);

            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This removes the same view that instantiateItem added for this position.
            container.removeView((LinearLayout) object);
        }
    }

}
