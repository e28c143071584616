/*
 * Builds the main screen, where each of five tabs clears the back stack, closes any open search
 * and puts a new screen into R.id.fragment. Screens get a device fix either at once from
 * getLastKnownLocation or later through requstNewLocation. requstNewLocation first asks for fine
 * location permission when it is missing. It keeps one platform listener per caller in
 * locationRequests, so a repeat request replaces the earlier one. The permission answer comes back
 * through onRequestPermissionsResult, which retries or cancels the waiting caller. buyMap runs the
 * store purchase and, once it succeeds, marks the maps purchased and starts the download service.
 */
package com.fenralor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.vending.billing.StoreBilling;
import com.fenralor.fragments.FragmentAlertsMain;
import com.fenralor.fragments.FragmentArrivalsMain;
import com.fenralor.fragments.FragmentFavoriteMain;
import com.fenralor.fragments.FragmentMap;
import com.fenralor.fragments.FragmentMore;
import com.fenralor.inAppPurchaseUtil.IabResult;
import com.fenralor.prefernces.MetroPerfernces;
import com.fenralor.services.DownloadMaps;
import com.google.android.gms.location.LocationListener;
import com.google.android.material.tabs.TabLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the app's screens in R.id.fragment, with the search view over the action bar and a bottom tab
 * for each top-level screen. Hands device locations to the screens that ask, and starts the offline
 * maps purchase.
 */
public class MainActivity extends AppCompatActivity {
    public static final String TAG = "MainActivity";
    /**
     * Used both as the permission request code and as the requestCode a fragment gets with
     * RESULT_CANCELED in onActivityResult, so a fragment tells a refused or disabled location
     * apart by this value.
     */
    private static final int REQUEST_LOCATION = 102;
    /**
     * Product id sent to the store for the offline maps purchase.
     */
    private static final String SKU_OFFLINE_MAPS = "offline_maps";

    private MaterialSearchView searchView;
    private LocationManager locationManager;
    /**
     * Maps each caller to the platform listener registered for it, so that updates can be removed
     * by caller. An entry leaves when its first fix arrives or when removeRequestedLocationUpdates
     * is called.
     */
    private final Map<LocationListener, android.location.LocationListener> locationRequests = new HashMap<>();
    /**
     * The caller waiting for the permission answer. While it is non-null, a permission dialog is
     * already out, so no second one is asked for.
     */
    private LocationListener pendingLocationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        searchView = findViewById(R.id.search_view);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        TabLayout tabs = findViewById(R.id.tabs);
        int[] titles = {R.string.tab_map, R.string.tab_arrivals, R.string.tab_alerts, R.string.tab_favorites, R.string.tab_more};
        for (int title : titles) {
            // Tabs are added unselected, so no screen is built while the tabs are set up; the
            // first screen comes only from the explicit select further down.
            tabs.addTab(tabs.newTab().setText(title), false);
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab again rebuilds its screen and drops its back stack,
                // which returns the user to that tab's top page.
                showTab(tab.getPosition());
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The trip planner hides the action bar; the top-level screens have it.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    getSupportActionBar().show();
                }
            }
        });
        // After a restart the fragment manager brings back the shown screen by itself, so a new
        // one is placed only on a first start.
        if (savedInstanceState == null) {
            tabs.getTabAt(0).select();
        }
    }

    /**
     * Shows a top-level screen with an empty back stack.
     */
    private void showTab(int position) {
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = new FragmentArrivalsMain();
                break;
            case 2:
                fragment = new FragmentAlertsMain();
                break;
            case 3:
                fragment = new FragmentFavoriteMain();
                break;
            case 4:
                fragment = new FragmentMore();
                break;
            default:
                // Position 0, and any position outside 1 to 4, shows the map.
                fragment = new FragmentMap();
        }
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops every back stack entry at once, so the replace lands on an empty stack and back
        // leaves the tab instead of returning to an older screen's pages. If entries were popped,
        // the listener above also shows the action bar again.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.fragment, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            searchView.showSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search first and only then goes to the normal back handling.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * The device's last fix, or null when there is none or location is not permitted.
     */
    public Location getLastKnownLocation() {
        // Without permission it returns null instead of calling a location provider that would
        // refuse.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // GPS is tried first and the network provider is the fallback; both can be null, for
        // example right after boot.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Hands the next fix to the listener. Where location is refused or off, the asking screen gets
     * RESULT_CANCELED through its onActivityResult, as from the location settings.
     */
    public void requstNewLocation(final LocationListener listener) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // One question at a time: the answer goes to the screen that asked last.
            if (pendingLocationListener == null) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            }
            // A caller that was already waiting is replaced here, and it receives neither a fix
            // nor a cancel.
            pendingLocationListener = listener;
            return;
        }
        // Only GPS is checked, so with GPS off the caller is cancelled even when network location
        // is on.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            cancelLocation(listener);
            return;
        }
        // Removes any earlier registration for this caller, so it holds at most one and gets one
        // fix.
        removeRequestedLocationUpdates(listener);
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The registration is removed before the fix is handed on, which makes each
                // request one-shot: a second fix from the provider finds no listener.
                removeRequestedLocationUpdates(listener);
                // A screen that has been closed meanwhile gets no fix.
                if (!(listener instanceof Fragment) || ((Fragment) listener).isAdded()) {
                    listener.onLocationChanged(location);
                }
            }
        };
        locationRequests.put(listener, platformListener);
        // A minimum time and distance of 0 ask for the first fix as soon as possible. The main
        // looper makes the callback run on the UI thread, where the fragment check is safe.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, platformListener, Looper.getMainLooper());
    }

    /**
     * Does nothing when the listener has no registration, so it can be called more than once.
     */
    public void removeRequestedLocationUpdates(LocationListener listener) {
        android.location.LocationListener platformListener = locationRequests.remove(listener);
        if (platformListener != null) {
            locationManager.removeUpdates(platformListener);
        }
    }

    private void cancelLocation(LocationListener listener) {
        // A caller that is not a Fragment, or a fragment no longer attached, gets no cancel at
        // all.
        if (listener instanceof Fragment && ((Fragment) listener).isAdded()) {
            ((Fragment) listener).onActivityResult(REQUEST_LOCATION, Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION && pendingLocationListener != null) {
            LocationListener listener = pendingLocationListener;
            // Cleared before the retry, so the retry, now holding the permission, goes straight to
            // GPS, and a later request may open a new dialog.
            pendingLocationListener = null;
            // An empty grantResults, as when the dialog is interrupted, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requstNewLocation(listener);
            } else {
                cancelLocation(listener);
            }
            return;
        }
        // Other answers are passed to every fragment this manager holds, because the activity
        // receives them first.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Buys the offline maps from the store; once paid, every timetable is downloaded.
     */
    public void buyMap() {
        // The purchase result arrives later through this callback.
        StoreBilling.purchase(this, SKU_OFFLINE_MAPS, new StoreBilling.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(int response, String message) {
                IabResult result = new IabResult(response, message);
                // On failure the store's message is shown and nothing is saved.
                if (result.isFailure()) {
                    Toast.makeText(MainActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                // The purchased status is saved before the download service starts.
                new MetroPerfernces(MainActivity.this).setAllMapsStatus(DownloadMaps.MAPS_STATUS_PURCHASED);
                startService(new Intent(MainActivity.this, DownloadMaps.class));
            }
        });
    }
}
