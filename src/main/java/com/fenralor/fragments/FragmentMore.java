/*
 * Builds the resources screen. It inflates a layout of text rows and call icons, and one click
 * handler routes taps to the settings, tour, map schedule or web page fragments, or dials support
 * numbers after a runtime CALL_PHONE check. It also tracks the offline map download. onCreateView
 * reads the status stored in MetroPerfernces to set the purchase row, progress bar and one-time
 * label. A CursorLoader on the provider's download status URI then feeds onLoadFinished, which
 * updates those same views and writes each status it handles back to the preferences. Static pages
 * load from the downloaded copy or from the bundled assets, depending on the stored static data
 * version.
 */
package com.fenralor.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.fenralor.MainActivity;
import com.fenralor.R;
import com.fenralor.prefernces.MetroPerfernces;
import com.fenralor.providers.DownloadStaticData;
import com.fenralor.providers.MetroFavoriteProvider;
import com.fenralor.services.DownloadMaps;
import com.fenralor.utils.FenraLorUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own click listener and its own loader callbacks, so both the views and the
 * loader manager call back into this one instance and share its fields.
 */
public class FragmentMore extends Fragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>  {
    /**
     * Looked up in getAllRefernces. Some of these rows get click listeners there; the others only
     * receive a typeface and act as labels or headers.
     */
    private TextView txtMetroTranInfo, txtMonFri, txtSatSun,
            txtTAPHelp, txtTAPMonFri, txtMetroTranSec, txtHours, txtAppSett,
            txtSettings, txtMetroInfo, txtHelp, txtCustCenter,txtAbout,txtTour,
            txtLostFound, txtSafety, txtPartners,txtSendFeedback,txtTermsCon,txtPriPoli,
            txtTAPCard, txtRegPartners, txtOffRes, txtGetAllMaps,txtOneTime,
            txtMapsOff, txtApp,txtLegal,txtCallSupport,txtInAppPurchase;

    /**
     * The three call icons. onClick maps each icon id to a fixed number that is passed to
     * dialingNumber once the permission checks pass.
     */
    private ImageView mImgMetroTransitInfo, mImgTagHelp, mImgMetroTranistSec;

    /**
     * Set from getActivity() in onCreateView and used later for queries, services and the
     * MainActivity casts, so it is null until the view has been created.
     */
    private Context mContext;
    public static final String TAG = "FragmentMore";
    /**
     * Request code used by checkPermission and askCallPermission. onRequestPermissionsResult
     * handles only this code and passes any other code to the superclass.
     */
    public static final int CALL_SETTINGS = 5001;
    /**
     * Loader id. It is passed to initLoader and checked again in onLoadFinished, which ignores
     * loaders with any other id.
     */
    private static final int  LOAD_MAP_DOWNLOADING_STATUS = 5002;
    private DownloadStaticData downloadStaticData;
    private ProgressBar mProgressBar;
    /**
     * Stored static data version at which the bundled asset pages are used. Any other stored value
     * sends page requests to the file under the downloaded static data path.
     */
    public static final int STATIC_CONTENT_BASE_VERSION = 9;
    private MetroPerfernces metroPerfernces;
    /**
     * Holds this fragment so it can be handed to initLoader as the callbacks object.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallBacks;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        mContext = getActivity();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Needed so the host invokes onPrepareOptionsMenu, where the search item is hidden.
        setHasOptionsMenu(true);
        loaderCallBacks = this;
        metroPerfernces = new MetroPerfernces(mContext);
        downloadStaticData = new DownloadStaticData(mContext);
        // Views must be looked up before the code below touches mProgressBar or the purchase and
        // label rows; calling it later would leave those fields null here.
        getAllRefernces(view);
        Uri uri = MetroFavoriteProvider.URI_MAPS_SCH_ALL;
        // Counts the map schedule rows once to size the progress bar, so the size value reported
        // later by the loader is measured against it. With 40 rows, a reported size of 10 fills a
        // quarter of the bar.
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
        // A null or empty result leaves the bar's layout maximum in place, and the cursor is
        // closed either way just below.
        if (null != cursor &&  0 != cursor.getCount()) {
            mProgressBar.setMax(cursor.getCount());
        }
        if (null != cursor) {
            cursor.close();
        }
        // Starts the status loader, or reconnects to an existing one with the same id. Its results
        // arrive in onLoadFinished and can override the view state set from the stored status
        // below.
        getLoaderManager().initLoader(LOAD_MAP_DOWNLOADING_STATUS, null, loaderCallBacks);
        Log.d(TAG," status "+metroPerfernces.getAllMapsStatus());
        // 0: not downloaded, 1: downloading, 2: completed, 3: restart needed
        switch (metroPerfernces.getAllMapsStatus()){
            // Not downloaded: the purchase row and one-time label become visible if the layout had
            // them gone or invisible, and the progress bar is removed.
            case 0:
                mProgressBar.setVisibility(View.GONE);
                if(txtInAppPurchase.getVisibility() == View.GONE || txtInAppPurchase.getVisibility() == View.INVISIBLE) {
                    txtInAppPurchase.setVisibility(View.VISIBLE);
                    txtOneTime.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                // A stored downloading status at view creation starts the DownloadMaps service
                // again and shows the progress bar instead of the purchase row.
                Intent intent = new Intent(mContext, DownloadMaps.class);
                mContext.startService(intent);
                mProgressBar.setVisibility(View.VISIBLE);
                txtInAppPurchase.setVisibility(View.GONE);
                txtOneTime.setVisibility(View.GONE);
                break;
            case 2:
                Log.d(TAG," completed ");
                mProgressBar.setVisibility(View.GONE);
                txtInAppPurchase.setVisibility(View.GONE);
                txtOneTime.setVisibility(View.GONE);
                // Completed: the offline maps label text is replaced with the maps_for_offline_dot
                // string, and both purchase views are hidden.
                txtMapsOff.setText(getString(R.string.maps_for_offline_dot));
                break;
            // Restart needed: the purchase row is reused as a Download button. onClick checks this
            // same status value to start the service instead of buying.
            case 3:
                if (txtInAppPurchase.getVisibility() == View.GONE || txtInAppPurchase.getVisibility() == View.INVISIBLE) {
                    txtInAppPurchase.setVisibility(View.VISIBLE);
                }
                txtInAppPurchase.setText("Download");
                mProgressBar.setVisibility(View.GONE);
                txtOneTime.setVisibility(View.GONE);
                txtMapsOff.setText(getString(R.string.maps_for_offline_dot));
        }
        return view;
    }

    @Override
    public void onResume() {
        // Sets the action bar title through MainActivity, so the host must be that activity or the
        // cast throws ClassCastException.
        super.onResume();
        ((MainActivity) mContext).setActionBarTitle(getString(R.string.frag_resources));
    }

    /**
     * hidden the search option menu item
     * @param menu
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The item is both disabled and hidden, so it can neither be seen nor triggered while this
        // fragment shapes the menu.
        menu.findItem(R.id.action_search).setEnabled(false).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        // A transaction is begun on every click. Only the settings, tour and map schedule branches
        // commit it; web pages build their own transaction in launchFragmentWeb.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.txt_settings:
                mFirebaseAnalytics.setCurrentScreen(getActivity(), "more_settings",null);
                // The new screen is added on top and this fragment is hidden rather than replaced,
                // so its view and state stay alive. The back stack entry lets Back pop the
                // settings screen and show this one again.
                transaction.add(R.id.fragment, new FragmentSettings(), "settings");
                transaction.hide(this);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.txt_help:
                mFirebaseAnalytics.setCurrentScreen(getActivity(), "more_info_help",null);
                // The stored version picks the page source. With 9 the bundled asset copy is
                // shown; with any other value, such as 10, the file of the same name under the
                // downloaded static data path is loaded.
                if (metroPerfernces.getStaticDataVersion() != STATIC_CONTENT_BASE_VERSION) {
                    Log.d(TAG, " if static verison  ");
                    launchFragmentWeb("file:///"+downloadStaticData.getDownloadPath(mContext)+"/contact-us.htm",
                            "Help");
                } else {
                    launchFragmentWeb("file:///android_asset/static_content/contact-us.htm", "Help");
                }
                break;
            case R.id.txt_customer_center:
                mFirebaseAnalytics.setCurrentScreen(getActivity(), "more_info_customer",null);
                if (metroPerfernces.getStaticDataVersion() != STATIC_CONTENT_BASE_VERSION) {
                    launchFragmentWeb("file:///"+downloadStaticData.getDownloadPath(mContext)+"/customer-centers.htm",
                            "Customer Centers");
                } else {
                    launchFragmentWeb("file:///android_asset/static_content/customer-centers.htm",
                            "Customer Centers");
                }
                break;
            case R.id.img_metro_transit_information:
                // askCallPermission runs first, then checkPermission. When the permission is
                // missing, checkPermission issues the request itself and returns false, so the
                // number is dialled only on a later tap after the grant.
                askCallPermission();
                if (checkPermission()) {
                    dialingNumber("2135550100");
                }
                break;
            case R.id.img_tap_help:
                askCallPermission();
                if (checkPermission()) {
                    dialingNumber("2135550101");
                }
                        break;
            case R.id.img_metro_transit_security:
                askCallPermission();
                if (checkPermission()) {
                    dialingNumber("2135550102");
                }
                        break;
            case R.id.txt_last_found:
                mFirebaseAnalytics.setCurrentScreen(getActivity(), "more_info_lostnfound",null);
                if (metroPerfernces.getStaticDataVersion() != STATIC_CONTENT_BASE_VERSION) {
                    launchFragmentWeb("file:///"+downloadStaticData.getDownloadPath(mContext)+"/lost-found.htm",
                            "Last & Found");
                } else {
                    launchFragmentWeb("file:///android_asset/static_content/lost-found.htm",
                            "Last & Found");
                }
                break;
            case R.id.txt_safety:
                if (metroPerfernces.getStaticDataVersion() != STATIC_CONTENT_BASE_VERSION) {
                    launchFragmentWeb("file:///"+downloadStaticData.getDownloadPath(mContext)+"/aboutus-Android.htm",
                            "Safety");
                } else {
                    launchFragmentWeb("file:///android_asset/static_content/aboutus-Android.htm", "Safety");
                }
                break;
            case R.id.txt_tap_card:
                mFirebaseAnalytics.setCurrentScreen(getActivity(), "more_partners_tap",null);
                // This page is a remote web address, so it bypasses the static data version check
                // that the local pages use.
                launchFragmentWeb("https://www.transitcard.example/", "TAP");
                break;
            case R.id.txt_regional_partners:
                mFirebaseAnalytics.setCurrentScreen(getActivity(), "more_partners_regional",null);
                if (metroPerfernces.getStaticDataVersion() != STATIC_CONTENT_BASE_VERSION) {
                    launchFragmentWeb("file:///"+downloadStaticData.getDownloadPath(mContext)
                                    +"/other-carriers.html", "Regional Partners");
                } else {
                    launchFragmentWeb("file:///android_asset/static_content/other-carriers.html",
                            "Regional Partners");
                }
                break;
            case R.id.txt_about:
                mFirebaseAnalytics.setCurrentScreen(getActivity(), "more_app_about",null);
                if (metroPerfernces.getStaticDataVersion() != STATIC_CONTENT_BASE_VERSION) {
                    launchFragmentWeb("file:///"+downloadStaticData.getDownloadPath(mContext)+"/aboutus-Android.htm", "About");
                } else {
                    launchFragmentWeb("file:///android_asset/static_content/aboutus-Android.htm", "About");
                }
                break;
            case R.id.txt_tour:
                mFirebaseAnalytics.setCurrentScreen(getActivity(), "more_app_tour",null);
                transaction.add(R.id.fragment,new FragmentTour(),"tour");
                transaction.hide(this);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.txt_send_feedback:
                mFirebaseAnalytics.setCurrentScreen(getActivity(), "more_app_feedback",null);
                // Opens outside the app through ACTION_VIEW. If no installed activity handles the
                // link, startActivity throws ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://feedback.example/forms/FORM_ID/")));
                break;
            case R.id.txt_terms_conditions:
                mFirebaseAnalytics.setCurrentScreen(getActivity(), "more_legal_toc",null);
                if (metroPerfernces.getStaticDataVersion()  != STATIC_CONTENT_BASE_VERSION) {
                    launchFragmentWeb("file:///"+downloadStaticData.getDownloadPath(mContext)+"/terms-conditions.html",
                            "Terms & Conditions");
                } else {
                    launchFragmentWeb("file:///android_asset/static_content/terms-conditions.html",
                            "Terms & Conditions");
                }
                break;
            case R.id.txt_privacy_policy:
                mFirebaseAnalytics.setCurrentScreen(getActivity(), "more_legal_privacy",null);
                if (metroPerfernces.getStaticDataVersion()  != STATIC_CONTENT_BASE_VERSION) {
                    launchFragmentWeb("file:///"+downloadStaticData.getDownloadPath(mContext)+"/privacy.html",
                            "Privacy Policy");
                } else {
                    launchFragmentWeb("file:///android_asset/static_content/privacy.html", "Privacy Policy");
                }
                break;
            case R.id.txt_get_all_maps:
                // map schedules open only once all maps are downloaded
                if (metroPerfernces.getAllMapsStatus() == 2) {
                    transaction.add(R.id.fragment, new FragmentMapSchedules(), "map Fragment");
                    transaction.hide(this);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                break;
            case R.id.txt_in_app_purchase:
                // With status 3 this row acts as a Download button: it restarts DownloadMaps and
                // shows the progress bar, which onLoadFinished then fills. Any other status hands
                // off to MainActivity.buyMap.
                if (metroPerfernces.getAllMapsStatus() == 3) {
                    Intent intent1 = new Intent(mContext, DownloadMaps.class);
                    mContext.startService(intent1);
                    mProgressBar.setVisibility(View.VISIBLE);
                } else {
                    ((MainActivity) getActivity()).buyMap();
                }
                break;
            default:
        }
    }

    /**
     * Direct calling on metro Transit information/tap Help/Metro Transit Security with number and using
     * tel protocol to ringing the app
     * @param number
     */
    public void dialingNumber(String number) {
        // ACTION_CALL places the call directly without a dialer confirmation, which is why it
        // needs the CALL_PHONE permission checked just below.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        // Returns without any message when the permission is missing; the request itself is made
        // by the callers through checkPermission.
        if (ActivityCompat.checkSelfPermission(  getActivity(), Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mContext.startActivity(callIntent);
    }

    /**
     * Method getAllReference() initialize all the references.
     * @param view
     */
    public void getAllRefernces(View view) {
         //textView
        txtSettings = view.findViewById(R.id.txt_settings);
        // Every id looked up here must exist in fragment_more. If one is missing, findViewById
        // returns null and the later typeface or listener call on that field throws
        // NullPointerException.
        txtCallSupport = view.findViewById(R.id.txt_call_support);
        txtMetroTranInfo = view.findViewById(R.id.txt_metro_transit_information);
        txtMonFri = view.findViewById(R.id.txt_monday);
        txtSatSun = view.findViewById(R.id.txt_sat);
        txtTAPHelp = view.findViewById(R.id.txt_tag_help);
        txtTAPMonFri = view.findViewById(R.id.txt_tag_mon);
        txtMetroTranSec = view.findViewById(R.id.txt_metro_transit_security);
        txtHours = view.findViewById(R.id.txt_hours);
        txtAppSett = view.findViewById(R.id.txt_app_settings);
        txtMetroInfo = view.findViewById(R.id.txt_metro_information);
        txtHelp = view.findViewById(R.id.txt_help);
        txtCustCenter = view.findViewById(R.id.txt_customer_center);
        txtLostFound = view.findViewById(R.id.txt_last_found);
        txtSafety = view.findViewById(R.id.txt_safety);
        txtPartners = view.findViewById(R.id.txt_partners);
        txtTAPCard = view.findViewById(R.id.txt_tap_card);
        txtRegPartners = view.findViewById(R.id.txt_regional_partners);
        txtOffRes = view.findViewById(R.id.txt_offline_resources);
        txtGetAllMaps = view.findViewById(R.id.txt_get_all_maps);
        txtMapsOff = view.findViewById(R.id.txt_maps_for_offline_use);
        txtOneTime = view.findViewById(R.id.txt_one_time);
        txtApp = view.findViewById(R.id.txt_app);
        txtAbout = view.findViewById(R.id.txt_about);
        txtSendFeedback = view.findViewById(R.id.txt_send_feedback);
        txtTour = view.findViewById(R.id.txt_tour);
        txtLegal = view.findViewById(R.id.txt_legal);
        txtTermsCon = view.findViewById(R.id.txt_terms_conditions);
        txtPriPoli = view.findViewById(R.id.txt_privacy_policy);
        txtInAppPurchase = view.findViewById(R.id.txt_in_app_purchase);

        //ImageView
        mImgMetroTransitInfo = view.findViewById(R.id.img_metro_transit_information);
        mImgTagHelp = view.findViewById(R.id.img_tap_help);
        mImgMetroTranistSec = view.findViewById(R.id.img_metro_transit_security);

        //progress Bar
        mProgressBar = view.findViewById(R.id.hor_progress_bar);

        //font types
        FenraLorUtils.setRobotoMedium(txtCallSupport, mContext);
        // Typefaces are applied after all lookups because these helpers receive the looked-up
        // views; txtInAppPurchase gets no typeface here.
        FenraLorUtils.setRobotoBold(txtMetroTranInfo, mContext);
        FenraLorUtils.setRobotoRegular(txtMonFri, mContext);
        FenraLorUtils.setRobotoRegular(txtSatSun, mContext);
        FenraLorUtils.setRobotoBold(txtTAPHelp, mContext);
        FenraLorUtils.setRobotoRegular(txtTAPMonFri, mContext);
        FenraLorUtils.setRobotoBold(txtMetroTranSec, mContext);
        FenraLorUtils.setRobotoRegular(txtHours, mContext);
        FenraLorUtils.setRobotoMedium(txtAppSett, mContext);
        FenraLorUtils.setRobotoRegular(txtSettings, mContext);
        FenraLorUtils.setRobotoMedium(txtMetroInfo, mContext);
        FenraLorUtils.setRobotoRegular(txtHelp, mContext);
        FenraLorUtils.setRobotoRegular(txtCustCenter, mContext);
        FenraLorUtils.setRobotoRegular(txtLostFound, mContext);
        FenraLorUtils.setRobotoRegular(txtSafety, mContext);
        FenraLorUtils.setRobotoMedium(txtPartners, mContext);
        FenraLorUtils.setRobotoRegular(txtTAPCard, mContext);
        FenraLorUtils.setRobotoRegular(txtRegPartners, mContext);
        FenraLorUtils.setRobotoMedium(txtOffRes, mContext);
        FenraLorUtils.setRobotoRegular(txtGetAllMaps, mContext);
        FenraLorUtils.setRobotoRegular(txtMapsOff, mContext);
        FenraLorUtils.setRobotoRegular(txtOneTime, mContext);
        FenraLorUtils.setRobotoMedium(txtApp, mContext);
        FenraLorUtils.setRobotoRegular(txtAbout, mContext);
        FenraLorUtils.setRobotoRegular(txtTour, mContext);
        FenraLorUtils.setRobotoRegular(txtSendFeedback, mContext);
        FenraLorUtils.setRobotoMedium(txtLegal, mContext);
        FenraLorUtils.setRobotoRegular(txtTermsCon, mContext);
        FenraLorUtils.setRobotoRegular(txtPriPoli, mContext);


        // set on click listener
        mImgMetroTransitInfo.setOnClickListener(this);
        // Only the views registered here reach onClick. Header and label rows such as
        // txtCallSupport and txtAppSett have no listener, so tapping them does nothing.
        mImgTagHelp.setOnClickListener(this);
        mImgMetroTranistSec.setOnClickListener(this);
        txtSettings.setOnClickListener(this);
        txtHelp.setOnClickListener(this);
        txtCustCenter.setOnClickListener(this);
        txtAbout.setOnClickListener(this);
        txtTour.setOnClickListener(this);
        txtSendFeedback.setOnClickListener(this);
        txtLostFound.setOnClickListener(this);
        txtRegPartners.setOnClickListener(this);
        txtTAPCard.setOnClickListener(this);
        txtTermsCon.setOnClickListener(this);
        txtPriPoli.setOnClickListener(this);
        txtSafety.setOnClickListener(this);
        txtInAppPurchase.setOnClickListener(this);
        txtGetAllMaps.setOnClickListener(this);
    }

    /**
     *  check runtime permission for make call from the app to other service center.
     */
    private boolean checkPermission() {
        // CALL_PHONE is added to the list only when it is not yet granted. A non-empty list
        // triggers a request under CALL_SETTINGS and a false return; the outcome of that request
        // arrives later in onRequestPermissionsResult.
        int call = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        List<String> listPermissionsNeeded = new ArrayList<String>();
        if (call != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new
                    String[listPermissionsNeeded.size()]), CALL_SETTINGS);
            return false;
        }

        return true;
    }

    /**
     * Handles the call permission result and shows a toast when it is denied
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
       if (requestCode == CALL_SETTINGS) {
            // Maps each returned permission name to its result, so CALL_PHONE is found by name no
            // matter where it sits in the arrays.
            Map<String, Integer> perms = new HashMap<String, Integer>();
            perms.put(android.Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }
            // A grant only records isCall; it does not dial, so the user must tap the icon again.
            // A denial also shows a short toast.
            if (perms.get(android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                isCall = true;
            } else {
                isCall = false;
                Toast.makeText(getActivity(), "Call_Phone permission was NOT granted.", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    private boolean isCall;

    /**
     * Asks for the call permission before dialing
     */
    public void askCallPermission() {
        // checkPermission already requests the permission when it is missing. When it is granted,
        // this block sends another request with the same code, whose result also reaches
        // onRequestPermissionsResult.
        if (checkPermission()) {
            String[] permissions = {Manifest.permission.CALL_PHONE};
            ActivityCompat.requestPermissions(getActivity(), permissions, CALL_SETTINGS);
        }
    }

    /**
     * showing static page in the fragment web.
     * @param url
     * @param pageTitle
     */
    void launchFragmentWeb(String url, String pageTitle) {
        // The url and title keys carry the page address and the action bar title into the new
        // FragmentWeb through its arguments bundle.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", pageTitle);
        FragmentWeb fragWeb = new FragmentWeb();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Added on top, with this fragment hidden instead of replaced, so Back pops the web page
        // and shows this screen with its views intact.
        transaction.add(R.id.fragment, fragWeb, "fragmentWeb");
        transaction.hide(this);
        // The arguments are set before commit, so the bundle is attached before the transaction
        // runs and the fragment is attached.
        fragWeb.setArguments(bundle);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Loader load the the download status of map
     * @param i
     * @param bundle
     * @return
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries the download status URI with no projection or selection. CursorLoader re-queries
        // when the provider reports a change on that URI, and each new result reaches
        // onLoadFinished again.
        CursorLoader loader = new CursorLoader(mContext, MetroFavoriteProvider.URI_MAPS_DOWNLOAD_STATUS, null, null, null, null);
        return loader;
    }

    /**
     * when the data is load then onLoadFinished called.
     * @param loader
     * @param cursor
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The id is checked because this fragment is shared callbacks; only the status loader's
        // cursor is handled.
        if (null != loader && loader.getId() == LOAD_MAP_DOWNLOADING_STATUS) {
            if (null != cursor && cursor.getCount() != 0) {
                // Only the first row is read. If the status or size column is missing,
                // getColumnIndex returns -1 and getInt fails on it.
                cursor.moveToFirst();
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                // Status values 1 to 3 are written back to the preferences so the next
                // onCreateView starts from the latest state; 0 or any other value changes neither
                // the views nor the stored status.
                switch (status){
                    case 1:
                        mProgressBar.setVisibility(View.VISIBLE);
                        txtInAppPurchase.setVisibility(View.GONE);
                        txtOneTime.setVisibility(View.GONE);
                        // The size column drives the bar against the maximum set from the schedule
                        // row count in onCreateView, as long as the status stays 1.
                        mProgressBar.setProgress(cursor.getInt(cursor.getColumnIndex("size")));
                        metroPerfernces.setAllMapsStatus(status);
                        break;
                    case 2:
                        txtOneTime.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                        txtInAppPurchase.setVisibility(View.GONE);
                        metroPerfernces.setAllMapsStatus(status);
                        txtMapsOff.setText(mContext.getString(R.string.maps_for_offline_dot));
                        break;
                    case 3:
                        txtInAppPurchase.setVisibility(View.VISIBLE);
                        txtInAppPurchase.setText("Download");
                        mProgressBar.setVisibility(View.GONE);
                        txtOneTime.setVisibility(View.GONE);
                        metroPerfernces.setAllMapsStatus(status);
                        break;
                }
            }
        }
    }

    /**
     * when the loader resetting on that time this method
     * @param loader
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
