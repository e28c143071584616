/*
 * Shows the details of one transit line: it turns the fragment arguments into a route number and
 * from/to labels, fetches the route's stops, path and alerts in background tasks, and draws the
 * path on a child map fragment. It also keeps favorite and recent rows in a content provider,
 * downloads and opens a timetable PDF, and shares a screenshot. The tasks' onPostExecute methods
 * fill stopsList and alertList, which the shuffle and alerts branches of onClick read; until then
 * both lists are empty. Sharing chains CaptureMapScreen, a one-second delay, takeScreenshot and
 * shareScreenshot through the imageFile field.
 */
package com.fenralor.fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenralor.MainActivity;
import com.fenralor.R;
import com.fenralor.adapters.LinesStopsAdapters;
import com.fenralor.data.MetroPath;
import com.fenralor.data.MetroPoint;
import com.fenralor.data.MetroRoute;
import com.fenralor.data.MetroStop;
import com.fenralor.data.alertsall.Alert;
import com.fenralor.handler.RouteHandler;
import com.fenralor.network.HttpHelper;
import com.fenralor.providers.MetroFavoriteProvider;
import com.fenralor.providers.data.MetroFavoriteTypes;
import com.fenralor.utils.FenraLorUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *Class to show Lines details
 *
 */
public class FragmentLinesDetails extends Fragment implements View.OnClickListener {
    private static final String TAG = "FragmentLinesDetails";
    private ImageView mOfflineImag, mStarImg, mShuffleImg, ivMap;
    private ListView mLineList;
    private LinesStopsAdapters linesStopsAdapters;
    private ProgressDialog pDialog;
    /**
     * strRouteId keeps the route id exactly as passed in, leading zeros included; it keys the
     * favorite rows and the alert header, while the network calls use a trimmed form.
     */
    private String strRouteId, strAgency, strLongName;
    private Context mContext;
    private TextView mTxtRoute, mTxtAlerts;
    private String strLocation, strLocationFrom, strLocationTo;
    private TextView txtLineFrom, txtLineTo, txtLineVia;
    /**
     * The stop order currently shown in mLineList; RouteDetailsTask replaces it, and the shuffle
     * button reverses it in place.
     */
    private ArrayList<MetroStop> stopsList;
    private String FOLDER_NAME;
    private FrameLayout frameLayoutMap;
    /**
     * Child map fragment added in onCreateView; RouteDetailsTask draws polylines on it, and
     * CaptureMapScreen snapshots its map.
     */
    private FragmentLineMap fragmentLineMap;
    /**
     * Stays empty until GetAlertsByRouteId finds at least one alert, so the alerts click does
     * nothing before that.
     */
    private ArrayList<Alert> alertList;
    private View lineViewAlerts;
    private TableRow tableRowAlerts;
    /**
     * Polyline color derived from the long name; it stays at the int default 0 when no long name
     * is passed.
     */
    private int colorCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lines_details, container, false);
        // mContext must be set before getAllReferences, because the font calls there use it.
        mContext = getActivity();
        FOLDER_NAME = FenraLorUtils.getMapsFolderName(mContext);
        stopsList = new ArrayList<>();
        alertList = new ArrayList<>();
        getAllReferences(rootView);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_arrow_back);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            strRouteId = getArguments().getString("routeId");

            // Strips leading zeros but keeps a last digit: "007" becomes "7" and "000" becomes
            // "0", because the lookahead stops the match before the end.
            String trimmedRouteId = strRouteId.replaceFirst("^0+(?!$)", "");
            strAgency = getArguments().getString("agency");
            strLocation = getArguments().getString("Description");
            strLongName = getArguments().getString("longName");
            if (strLongName != null) {
                colorCode = FenraLorUtils.getLongNameColor(strLongName, mContext);
            }
            Log.d(TAG, " longName " + strLongName);
            Log.d(TAG, " line details " + strRouteId + " " + strAgency);
            if (trimmedRouteId != null) {
                // For an id such as "12/14", only the part before the first slash, "12", is sent
                // to both requests.
                if (trimmedRouteId.contains("/")) {
                    String[] splitRouteId = trimmedRouteId.split("/");
                    // Both tasks run in parallel with the same id; their results arrive later on
                    // the main thread.
                    new RouteDetailsTask().execute(strAgency, splitRouteId[0]);
                    new GetAlertsByRouteId().execute(splitRouteId[0]);
                } else {
                    new RouteDetailsTask().execute(strAgency, trimmedRouteId);
                    new GetAlertsByRouteId().execute(trimmedRouteId);
                }
            }
        } else {
            // Without arguments, every later step works on empty strings rather than null.
            strRouteId = "";
            strAgency = "";
            strLocation = "";
        }
        // Shows the untrimmed id, so "007" is displayed as given.
        mTxtRoute.setText(strRouteId);
        if (strLocation != null && strLocation != "") {
            // " via " is checked first: "Central via Park" gives from "Central" and to "Park";
            // otherwise "Central - Airport" splits on " - " into "Central" and "Airport". A
            // description with neither separator fills only the from label.
            if (strLocation.contains(" via ")) {
                String locationLines[] = strLocation.split(" via ");
                strLocationFrom = locationLines[0];
                if (locationLines.length > 1) {
                    strLocationTo = locationLines[1];
                }
            } else {
                String locationLines[] = strLocation.split(" - ");
                strLocationFrom = locationLines[0];
                if (locationLines.length > 1) {
                    strLocationTo = locationLines[1];
                }
            }
            if (strLocationFrom != null) {
                txtLineFrom.setText(strLocationFrom.trim());
            }
            if (strLocationTo != null) {
                // Only leading whitespace is removed from the destination; the origin is fully
                // trimmed.
                txtLineTo.setText(strLocationTo.replaceAll("^\\s+", ""));
            }
        } else {
            if (strLocation != null && strLocation != "") {
                txtLineFrom.setText(strLocation.trim());
                txtLineTo.setVisibility(View.GONE);
            } else {
                txtLineFrom.setText("");
                txtLineTo.setText("");
            }
        }
        if (getActivity() != null) {
            // The map fragment goes into the fragment2 container of this layout, and its polylines
            // are drawn later by RouteDetailsTask.
            fragmentLineMap = new FragmentLineMap();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment2, fragmentLineMap, "map Fragment");
            ft.commit();
        }
        // This must come after the labels are filled, because the inserted row copies the from/to
        // text out of txtLineFrom and txtLineTo. A recent row is added only once per route id.
        insertIntoFavoriteTableLine(strRouteId, MetroFavoriteTypes.TYPE_RECENT);
        Cursor favoriteCursor = mContext.getContentResolver().query(Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_ITEM_BY_ID_TYPE, Uri.encode(strRouteId), MetroFavoriteTypes.TYPE_MY_METRO)), null, null, null, null);
        // The star is gray only when the query returned an empty cursor; a null cursor leaves it
        // blue.
        if (favoriteCursor != null && favoriteCursor.getCount() == 0) {
            mStarImg.setImageDrawable(getResources().getDrawable(R.mipmap.star_gray));
        } else {
            mStarImg.setImageDrawable(getResources().getDrawable(R.mipmap.nav_star_blue));
        }
        if (favoriteCursor != null) {
            favoriteCursor.close();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Assumes the host activity is MainActivity, whose title setter is used here.
        MainActivity activity = (MainActivity) mContext;
        activity.setActionBarTitle(getString(R.string.frag_line_details));
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                MainActivity activity = (MainActivity) mContext;
                // Home is routed to the activity's back handling, which pops this fragment off the
                // back stack.
                activity.onBackPressed();
                break;
            case R.id.action_export:
                shareIt();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps the line menu items from being added again each time the menu is
        // prepared.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.line_menu, menu);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Binds all views and registers this fragment as click listener for the offline timetable,
     * shuffle, star and alerts views; it must run before any method that touches these fields.
     */
    public void getAllReferences(View rootView) {
        mTxtAlerts = rootView.findViewById(R.id.alerts_count);
        mTxtRoute = rootView.findViewById(R.id.txt_details_line_number);
        mOfflineImag = rootView.findViewById(R.id.line_offline_timetable);
        mShuffleImg = rootView.findViewById(R.id.img_shuffle_route);
        mStarImg = rootView.findViewById(R.id.img_details_line_fav);
        mLineList = rootView.findViewById(R.id.line_list);

        frameLayoutMap = rootView.findViewById(R.id.fragment2);
        ivMap = rootView.findViewById(R.id.iv_map);

        txtLineFrom = rootView.findViewById(R.id.line_details_from);
        txtLineTo = rootView.findViewById(R.id.line_details_to);
        txtLineVia = rootView.findViewById(R.id.line_details_via);

        FenraLorUtils.setRobotoBold(mTxtAlerts, mContext);
        FenraLorUtils.setRobotoBold(mTxtRoute, mContext);
        FenraLorUtils.setRobotoBold(txtLineFrom, mContext);
        FenraLorUtils.setRobotoBold(txtLineTo, mContext);
        FenraLorUtils.setRobotoBold(txtLineVia, mContext);

        mOfflineImag.setOnClickListener(this);
        mShuffleImg.setOnClickListener(this);
        mStarImg.setOnClickListener(this);
        mTxtAlerts.setOnClickListener(this);
        lineViewAlerts = rootView.findViewById(R.id.alert_line_view);
        tableRowAlerts = rootView.findViewById(R.id.alerts_row);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_shuffle_route:
                // Reversing in place means a second tap restores the original order. Before the
                // route loads, this sets an adapter over an empty list.
                Collections.reverse(stopsList);
                linesStopsAdapters = new LinesStopsAdapters(mContext, stopsList);
                mLineList.setAdapter(linesStopsAdapters);
                break;
            case R.id.img_details_line_fav:
                // Acts as a toggle: the helper inserts a My Metro row if none exists and deletes
                // it otherwise.
                insertIntoFavoriteTableLine(strRouteId, MetroFavoriteTypes.TYPE_MY_METRO);
                break;
            case R.id.line_offline_timetable:
                if (strRouteId != null) {
                    // Looks up the stored timetable row for the untrimmed route id; only its first
                    // row is used.
                    Cursor cursor = mContext.getContentResolver().query(Uri.parse(String.format(MetroFavoriteProvider.URI_MAP_SCH_SINGLE, Uri.encode(strRouteId))), null, null, null, null);
                    if (cursor != null && cursor.getCount() != 0) {
                        Log.d(TAG, " cursor count " + cursor.getCount());
                        cursor.moveToFirst();
                        // The dialog is created here and shown by DownloadFile; when the PDF is
                        // already on disk it is created but never shown.
                        pDialog = new ProgressDialog(mContext);
                        pDialog.setMessage("Please wait...");
                        pDialog.setCancelable(false);
                        String url = cursor.getString(cursor.getColumnIndex("timetable_url"));
                        String fileName = cursor.getString(cursor.getColumnIndex("new_file_name"));
                        String data1 = cursor.getString(cursor.getColumnIndex("description"));
                        String data3 = cursor.getString(cursor.getColumnIndex("type_label"));
                        Log.d(TAG, " url fileName " + url + " " + fileName + " " + data1 + "  " + data3);
                        if (url != null && !url.isEmpty()) {
                            downloadPDF(url, fileName, data1, data3, strRouteId);
                        } else {
                            Toast.makeText(mContext, " No time table available ", Toast.LENGTH_SHORT).show();
                        }
                        cursor.close();
                    } else {
                        Toast.makeText(mContext, " No time table available ", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, " No time table available ", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.alerts_count:
                if (alertList != null && alertList.size() != 0) {
                    // The alerts screen is added over the main fragment container with this
                    // fragment hidden, so back returns here with its state intact.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    Fragment fragmentAlert = new FragmentAlertsSeeAll();
                    Bundle args = new Bundle();
                    args.putString("header", strRouteId);
                    args.putParcelableArrayList("alertResponses", alertList);
                    fragmentAlert.setArguments(args);
                    ft.add(R.id.fragment, fragmentAlert, "NearMe Fragment");
                    ft.hide(FragmentLinesDetails.this);
                    ft.addToBackStack(null);
                    ft.commit();
                }
                break;
        }
    }

    /**
     * The parameter shadows the strRouteId field. With the My Metro type it toggles a favorite and
     * updates the star; with the recent type an existing row is left alone, so repeat visits add
     * no duplicate.
     */
    public void insertIntoFavoriteTableLine(String strRouteId, int insertType) {
        Cursor cursor = mContext.getContentResolver().query(Uri.parse(String.format(MetroFavoriteProvider.URI_FAVORITE_ITEM_BY_ID_TYPE, Uri.encode(strRouteId), insertType)), null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() == 0) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("agency_type", strAgency);
                contentValues.put("type", MetroFavoriteTypes.FAVORITE_TYPE_LINES);
                contentValues.put("insert_type", insertType);
                contentValues.put("data1", strRouteId);
                // Stores whatever the labels show at call time, which may be empty when the
                // description was missing.
                contentValues.put("data2", txtLineFrom.getText().toString());
                contentValues.put("data3", txtLineTo.getText().toString());
                contentValues.put("data4", strLongName);
                mContext.getContentResolver().insert(MetroFavoriteProvider.URI_FAVORITE_INSERT_DATA_SINGLE, contentValues);
                if (insertType == MetroFavoriteTypes.TYPE_MY_METRO) {
                    mStarImg.setImageDrawable(getResources().getDrawable(R.mipmap.nav_star_blue));
                }
            } else {

                if (insertType == MetroFavoriteTypes.TYPE_MY_METRO) {
                    // Deletes by the _id of the first matching row read from the cursor.
                    int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                    mContext.getContentResolver().delete(MetroFavoriteProvider.URI_FAVORITE_DELETE_SINGLE, "_id=?", new String[]{String.valueOf(rowId)});
                    mStarImg.setImageDrawable(getResources().getDrawable(R.mipmap.star_gray));
                }
            }
            cursor.close();
        }
    }

    /**
     * Takes the agency as params[0] and the route id as params[1]; it builds the request URL with
     * HttpHelper and parses the response through RouteHandler.
     */
    private class RouteDetailsTask extends AsyncTask<String, Void, ArrayList<MetroRoute>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<MetroRoute> doInBackground(String... params) {
            Log.d(TAG, params[0] + "   " + params[1]);
            ArrayList<MetroRoute> routes = null;
            HttpHelper httpHelper = new HttpHelper();
            String routeUrl = httpHelper.getLineRouteUrl(params[0], params[1]);
            RouteHandler routeHandler = new RouteHandler();
            routes = routeHandler.getRoutes(routeUrl);
            return routes;
        }

        @Override
        protected void onPostExecute(ArrayList<MetroRoute> metroRoutes) {
            super.onPostExecute(metroRoutes);
            // A null result leaves the list and map untouched; an empty list does the same.
            if (metroRoutes != null) {
                for (MetroRoute metroRoute : metroRoutes) {
                    ArrayList<MetroStop> arrayListStop = new ArrayList<>();
                    // Stop order comes from the first direction only; each id is looked up in the
                    // route's stop map, and an id missing from the map adds a null entry.
                    ArrayList<String> stopList = metroRoute.getDirections().get(0).getStops();
                    HashMap<String, MetroStop> hashStops = metroRoute.getStop();
                    for (String strStopID : stopList) {
                        arrayListStop.add(hashStops.get(strStopID));
                    }
                    linesStopsAdapters = new LinesStopsAdapters(mContext, arrayListStop);
                    mLineList.setAdapter(linesStopsAdapters);
                    // Each route in the loop replaces the adapter and stopsList, so with several
                    // routes the last one is what stays on screen.
                    stopsList = arrayListStop;
                    // Sizes the ListView to all its rows.
                    FenraLorUtils.setListViewHeightBasedOnChildren(mLineList, 0);
                    // The bounds gather every point of every path of this route, so the zoom step
                    // frames the whole line and not only the last segment.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (MetroPath metroPath : metroRoute.getPath()) {
                        ArrayList<LatLng> latLons = new ArrayList<>();
                        for (MetroPoint point : metroPath.getPathPoint()) {
                            LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
                            latLons.add(latLng);
                            builder.include(latLng);
                        }
                        if (fragmentLineMap != null) {
                            // Each path segment becomes its own polyline in the color taken from
                            // the long name.
                            fragmentLineMap.drawPolyLine(latLons, colorCode);
                        }
                    }
                    fragmentLineMap.setZoomLevel(builder);
                }
            }
        }
    }

    /**
     * A file already in the maps folder is opened as it is, with no re-download; otherwise
     * DownloadFile fetches it first and then opens it.
     */
    public void downloadPDF(String url, String fileName, String data1, String data3, String routdeId) {
        File file = new File(Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + fileName);
        if (file.exists()) {
            viewPDF(url, fileName, data1, data3, routdeId);
        } else {
            new DownloadFile().execute(url, fileName, data1, data3, routdeId);
        }
    }

    private class DownloadFile extends AsyncTask<String, Void, Void> {
        /**
         * Kept as fields because doInBackground receives the arguments, while onPostExecute needs
         * them to open the viewer.
         */
        private String fileUrl, pdfFileName, data1, data3, lineName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
        }

        @Override
        protected Void doInBackground(String... strings) {
            fileUrl = strings[0];
            pdfFileName = strings[1];
            data1 = strings[2];
            data3 = strings[3];
            lineName = strings[4];
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, FOLDER_NAME);
            // mkdirs creates every missing folder level. A failed createNewFile is only logged, and
            // the download is still attempted.
            folder.mkdirs();
            File pdfFile = new File(folder, pdfFileName);
            try {
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "file url:" + fileUrl);
            HttpHelper httpHelper = new HttpHelper();
            // The file is written on the background thread.
            httpHelper.downloadFile(fileUrl, pdfFile);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hidepDialog();
            // A screen rotated or left during the download has no activity left to show it in.
            if (getActivity() != null) {
                viewPDF(fileUrl, pdfFileName, data1, data3, lineName);
            }
        }
    }

    /**
     * The viewer receives the local path as "uri" alongside the remote URL and labels.
     * commitAllowingStateLoss lets the transaction go through even when it runs from an async
     * callback after the activity has saved its state.
     */
    public void viewPDF(String fileUrl, String pdfFileName, String data1, String data3, String routdeId) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        args.putString("uri", Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + pdfFileName);
        args.putString("fileDownLoadUrl", fileUrl);
        args.putString("fileName", pdfFileName);
        args.putString("data1", data1);
        args.putString("data3", data3);
        args.putString("lineName", routdeId);
        FragmentPdfView pdfFragment = new FragmentPdfView();
        pdfFragment.setArguments(args);
        ft.add(R.id.fragment, pdfFragment, "pdf viewr");
        ft.hide(this);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Both dialog helpers check for null because the dialog exists only after the timetable branch
     * of onClick has created it.
     */
    private void showDialog() {
        if (pDialog != null && !pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    public void CaptureMapScreen() {
        // The snapshot arrives asynchronously, after this method has returned; shareIt relies on
        // that with a fixed delay.
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            Bitmap bitmap;

            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                bitmap = snapshot;
                try {
                    FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/"
                            + "MyMapScreen.png");
                    // PNG is lossless, so the quality value 90 has no effect. The file goes to the
                    // external storage root under a fixed name and is overwritten each time.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.close();
                    // Swaps the live map for the still image, so the later window capture draws
                    // the map as an ordinary bitmap; takeScreenshot swaps them back.
                    ivMap.setImageBitmap(bitmap);
                    ivMap.setVisibility(View.VISIBLE);
                    frameLayoutMap.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Needs the child map fragment's map to exist, so this only works once that fragment has
        // set it up.
        fragmentLineMap.mMap.snapshot(callback);
    }

    /**
     * Waits 1000 ms on the main thread for the map snapshot, then captures and shares. If the
     * snapshot takes longer, the capture runs with the live map still showing.
     */
    private void shareIt() {
        CaptureMapScreen();
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                takeScreenshot();
                // After takeScreenshot, imageFile is either the file it just wrote or null, so a
                // stale file from an earlier share is never sent.
                if (imageFile != null) {
                    shareScreenshot();
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    private void takeScreenshot() {
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        try {
            // image path on external storage
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + "Screen" + ".jpg";

            // create bitmap screen capture
            View screenView = getActivity().getWindow().getDecorView().getRootView();
            // The drawing cache is copied by createBitmap before it is disabled, because disabling
            // it can release the cached bitmap.
            screenView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(screenView.getDrawingCache());
            screenView.setDrawingCacheEnabled(false);

            // A fixed name, so each share overwrites the previous screenshot.
            imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            // On success this restores the live map that CaptureMapScreen hid.
            ivMap.setVisibility(View.GONE);
            frameLayoutMap.setVisibility(View.VISIBLE);
        } catch (Throwable e) {
            e.printStackTrace();
            // Nothing is shared rather than a missing or older file.
            imageFile = null;
        }
    }


    /**
     * Shares the file takeScreenshot last wrote; shareIt calls it only when that write succeeded.
     */
    private void shareScreenshot() {
        // The authority is the package name plus ".provider" and has to match a FileProvider
        // declared for this app; the read-permission flag lets the chosen app open the content
        // URI.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", imageFile);
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(sharingIntent, "Share Screenshot"));
        } catch (ActivityNotFoundException ex) {
            // Shown when no activity on the device can take the chooser intent.
            Toast.makeText(getActivity(), "No App Available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Written by takeScreenshot and read by shareScreenshot; null when the last write failed.
     */
    private File imageFile;

    /**
     * Fetches the route's alerts as a raw string and, if the "alerts" array holds any, stores them
     * and reveals the alerts row with a count.
     */
    public class GetAlertsByRouteId extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            HttpHelper httpHelper = new HttpHelper();
            String result = httpHelper.getAlertsByRoute(params[0]);
            Log.d(TAG, "result " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A response without an "alerts" array throws JSONException, which is only
                    // logged, so the row stays as the layout defines it.
                    JSONArray jsonArray = jsonObject.getJSONArray("alerts");
                    ArrayList<Alert> alertResponseArrayList = null;
                    Type type = new TypeToken<ArrayList<Alert>>() {
                    }.getType();
                    alertResponseArrayList = new Gson().fromJson(jsonArray.toString(), type);
                    // An empty array keeps the previous, empty alertList, so tapping the count
                    // does nothing.
                    if (alertResponseArrayList != null && alertResponseArrayList.size() != 0) {
                        alertList = alertResponseArrayList;
                        tableRowAlerts.setVisibility(View.VISIBLE);
                        lineViewAlerts.setVisibility(View.VISIBLE);
                        mTxtAlerts.setVisibility(View.VISIBLE);
                        // The count is padded to at least two digits: 3 shows as "03", 12 as "12"
                        // and 120 as "120".
                        mTxtAlerts.setText("" + new DecimalFormat("00").format(alertResponseArrayList.size()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
