/*
 * Runs an image onboarding carousel with dot indicators, then sends the user to MainActivity.
 * mResources drives both the page count in CustomPagerAdapter and the last-page test in the tab
 * listener. That listener retitles the menu's skip item to CLOSE on the final page and SKIP
 * elsewhere, writing to menu, which is assigned only in onCreateOptionsMenu. Skip and back both go
 * through goToMainActivity, which starts MainActivity and finishes this activity.
 */
package com.fenralor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

@SuppressWarnings("ConstantConditions")
public class TourActivity extends AppCompatActivity {
    public static final String TAG = "TourActivity";
    public Context mContext;
    private Menu menu;

    /**
     * One image per page, in display order; the array's length is the page count.
     */
    int[] mResources = {
            R.mipmap.onboarding_screen_one,
            R.mipmap.onboarding_screen_two,
            R.mipmap.onboarding_screen_three,
            R.mipmap.onboarding_screen_four

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);
        mContext = this;
        CustomPagerAdapter mCustomPagerAdapter = new CustomPagerAdapter(this);
        ViewPager mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mCustomPagerAdapter);
        TabLayout mTabLayout = findViewById(R.id.tabDots);
        // The true flag makes the dot tabs repopulate whenever the adapter's data changes.
        mTabLayout.setupWithViewPager(mViewPager, true);
        Log.d(TAG, " tab select count" + mTabLayout.getSelectedTabPosition());

        // On the last page the skip action reads "CLOSE"
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d(TAG, " selected" + tab.getPosition());
                // A tab is the last page when its position plus one equals the image count. With
                // four images, position 3 gives CLOSE and positions 0 to 2 give SKIP.
                if (mResources != null && mResources.length == tab.getPosition() + 1) {
                    Log.d(TAG, " true");
                    menu.findItem(R.id.action_skip).setTitle("CLOSE");
                } else {
                    Log.d(TAG, " false");
                    menu.findItem(R.id.action_skip).setTitle("SKIP");
                }


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so the tab listener can retitle the skip item later.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.skip_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_skip) {
            goToMainActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        goToMainActivity();
        // goToMainActivity has already started MainActivity and finished this activity before the
        // default back handling runs.
        super.onBackPressed();
    }

    public void goToMainActivity() {
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Builds one pager_item view per page on demand, showing the image at that position from the
     * outer activity's mResources.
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
            // The key returned by instantiateItem is the page view itself, so a page matches by
            // identity. The cast requires the layout root to be a LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
            ImageView imageView = itemView.findViewById(R.id.imageView);
            imageView.setImageResource(mResources[position]);
            // The pager does not attach pages itself, so the view must be added to the container
            // here and removed again in destroyItem.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }


}
