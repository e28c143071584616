/*
 * Runs the favourites screen: a two-tab ViewPager whose pages come from FavoriteMainAdapter, with
 * the activity's shared search view and its action-bar home button acting on both pages. Text
 * typed into the search view is pushed to each attached FragmentMyMetro or FragmentRecent page
 * through beginSearch. The home button toggles the isEdit flag, swaps its icon between edit and
 * save, and tells the pages through editClicked. Each time the options menu is prepared, edit mode
 * is reset to off and pushed to the pages through modifyingData, and the query listener is
 * installed again. showAlertDialog asks whether to save changes, one dialog at a time, and reports
 * the answer to a FavoriteClickListener.
 */
package com.fenralor.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenralor.MainActivity;
import com.fenralor.R;
import com.fenralor.adapters.FavoriteMainAdapter;
import com.fenralor.listeners.FavoriteClickListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentFavoriteMain extends Fragment {


    public static final String TAG = "FragmentFavoriteMain";
    private Context mContext;
    private ViewPager viewPager;
    private MaterialSearchView searchView;
    /**
     * True while the pages are in edit mode, when the home icon shows save instead of edit. It
     * starts false and is forced back to false in onPrepareOptionsMenu.
     */
    private boolean isEdit = false;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Non-null only while a save-changes dialog is open. It stops a second dialog from being
     * stacked, and is cleared when the dialog closes, by a button, back or a tap outside.
     */
    AlertDialog.Builder builder = null;
    /**
     * The last dialog built by showAlertDialog. Unlike builder it is not cleared on close, so it
     * may refer to a dialog already dismissed.
     */
    Dialog dialog = null;

    public FragmentFavoriteMain() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view=inflater.inflate(R.layout.fragment_favorite_main, container, false);
        // The hosting activity is kept as the context. onResume later casts it to MainActivity, so
        // this fragment works only inside that activity.
        mContext = getActivity();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // The search view is looked up on the activity, not in this fragment's view. Here its hint
        // is set to the favourites text.
        searchView=getActivity().findViewById(R.id.search_view);
        searchView.setHint(getString(R.string.search_favorite));
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_edit);

        // Needed so that onPrepareOptionsMenu and onOptionsItemSelected, including the home
        // button, are called for this fragment.
        setHasOptionsMenu(true);
        TabLayout tabLayout=view.findViewById(R.id.tab_layout);
        // Tabs are added as My Metro and then Recent, so tab position 0 is My Metro and 1 is
        // Recent. Each tag is the same string as its text.
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.my_metro)).setTag(getActivity().getResources().getString(R.string.my_metro)));
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.recent)).setTag(getActivity().getResources().getString(R.string.recent)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = view.findViewById(R.id.pager);

        // The page count is taken from the tab count, two here, so pages and tabs match one to
        // one. The child fragment manager ties the pages to this fragment.
        final FavoriteMainAdapter adapter = new FavoriteMainAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swipes in the pager move the tab indicator, and the tab listener below moves the pager
        // on taps, so the two stay in step both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                // The analytics screen name is chosen by comparing the tab's visible text with the
                // Recent string, ignoring case. Any other tab, which here can only be My Metro, is
                // logged as the My Metro screen.
                if (tab.getText().toString() .equalsIgnoreCase(getActivity().getResources().getString(R.string.recent))){
                    mFirebaseAnalytics.setCurrentScreen(getActivity(), "tab_favorites_recent", null);
                }else{
                    mFirebaseAnalytics.setCurrentScreen(getActivity(), "tab_favorites_mymetro", null);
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
                // Each time the search view opens, it is made visible and given a white cursor.
                searchView.setVisibility(View.VISIBLE);
                searchView.setCursorDrawable(R.drawable.color_cursor_white);
            }

            @Override
            public void onSearchViewClosed() {

            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) mContext).setActionBarTitle(getString(R.string.favorites));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        Log.d(TAG,"onPrepareOptionsMenu");
        // Each menu preparation leaves edit mode: the flag, the pages (through
        // modifyingData(false)) and the home icon are all put back in the non-edit state.
        isEdit = false;
        sendEditModeToPages();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_edit);
        // The listener is replaced on every call, so it always works on this fragment's current
        // pager.
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d(TAG, "search typing:" + newText);
                FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter)viewPager.getAdapter();
                // Every page gets the same query text. instantiateItem on a
                // FragmentStatePagerAdapter returns the fragment already held for that position,
                // or creates one, and only pages already added are searched.
                for (int i = 0; i < adapter.getCount(); i++) {
                    Fragment  fragment  = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
                    if (fragment != null && fragment.isAdded()) {
                        if (fragment instanceof FragmentMyMetro){
                            FragmentMyMetro fragmentMyMetro = (FragmentMyMetro)fragment;
                            if (fragmentMyMetro !=null){
                                fragmentMyMetro.beginSearch(newText);
                            }
                        }else if (fragment instanceof FragmentRecent){
                            FragmentRecent fragmentRecent=(FragmentRecent)fragment;
                            if (fragmentRecent!=null){
                                fragmentRecent.beginSearch(newText);
                            }
                        }
                    }
                }
                return false;
            }
        });
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button serves as the edit/save toggle, not as navigation. Other items fall
        // through to the default handling.
        if (item.getItemId()==android.R.id.home){
            Log.d(TAG," is edit "+isEdit);
            // The flag is toggled first so the pages receive the new state. For example, from
            // false the icon becomes save and editClicked(true) is sent.
            changeIngTheMenuIcon();
            sendEditClickToPages();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells each attached page that the edit button was pressed, passing the current isEdit. Pages
     * of any other type are skipped.
     */
    public void sendEditClickToPages(){
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter)viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment  fragment  = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof FragmentMyMetro){
                    FragmentMyMetro fragmentMyMetro = (FragmentMyMetro)fragment;
                    if (fragmentMyMetro !=null){
                        fragmentMyMetro.editClicked(isEdit);
                    }
                }else if (fragment instanceof FragmentRecent){
                    FragmentRecent fragmentRecent=(FragmentRecent)fragment;
                    if (fragmentRecent!=null){
                        fragmentRecent.editClicked(isEdit);
                    }
                }
            }
        }
    }

    /**
     * Walks the pages the same way as sendEditClickToPages but calls modifyingData with the
     * current flag. onPrepareOptionsMenu uses it to push the reset state.
     */
    public void sendEditModeToPages(){
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter)viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment  fragment  = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof FragmentMyMetro){
                    FragmentMyMetro fragmentMyMetro = (FragmentMyMetro)fragment;
                    if (fragmentMyMetro !=null){
                        fragmentMyMetro.modifyingData(isEdit);
                    }
                }else if (fragment instanceof FragmentRecent){
                    FragmentRecent fragmentRecent=(FragmentRecent)fragment;
                    if (fragmentRecent!=null){
                        fragmentRecent.modifyingData(isEdit);
                    }
                }
            }
        }
    }

    /**
     * Flips isEdit and shows the icon for the next action: save while editing, edit otherwise.
     */
    public void changeIngTheMenuIcon(){
        if (!isEdit){
            ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_save);
            isEdit= true;
        }else {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_edit);
            isEdit = false;
        }
    }


    /**
     * Returns the pager's current index, which follows the tab order: 0 for My Metro, 1 for
     * Recent.
     */
    public int getCurrentActiveFrgamnt(){
        return viewPager.getCurrentItem();
    }


    /**
     * Only one dialog at a time. Calls made while one is open are ignored until it closes.
     */
    public void showAlertDialog(Context context, final FavoriteClickListener favoriteClickListener){
        // A non-null builder means a dialog is already showing, so the call does nothing and
        // favoriteClickListener is not called.
        if (builder ==null){
            builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.do_you_want_save_changes));
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    favoriteClickListener.clickOnNo();
                    dialog.dismiss();
                    builder = null;
                }
            });
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // YES passes the edit flag as it stands at the moment of the click, not as it
                    // was when the dialog opened.
                    favoriteClickListener.clickOnYes(isEdit);
                    dialog.dismiss();
                    builder = null;
                }
            });
            // This also runs after either button handler, so builder is set to null a second time,
            // which has no further effect.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    builder = null;
                }
            });
            dialog = builder.create();
            dialog.show();
        }
    }
}
