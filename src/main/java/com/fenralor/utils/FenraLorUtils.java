/*
 * Static helpers shared across the app: sizing list views to their content, fetching a URL into a
 * file, applying bundled Roboto fonts, converting durations and times of day to display text,
 * showing and hiding the keyboard, and checking Wi-Fi and network state. They also map route names
 * to display labels and colours and map favourite type ids to strings. None of the helpers keeps
 * state between calls. format and convertToMinutes share one unit, minutes since midnight.
 * getMapsFolderName supplies the folder path that the download service prefixes with the external
 * storage directory.
 */
package com.fenralor.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenralor.R;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("deprecation")
public class FenraLorUtils {

    private static final String TAG = "FenraLorUtils";
    /**
     * 1048576 bytes, used as the read buffer size in downloadFile.
     */
    private static final int MEGABYTE = 1024 * 1024;

    /**
     * Sets the ListView's height to the summed measured heights of its rows, so it can sit inside
     * a scrolling parent without scrolling itself; count is the number of trailing rows left out
     * of the measurement.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, int count) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        View view = null;
        // UNSPECIFIED mode lets each row measure to its natural size rather than being constrained
        // by the list's current width.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        // Only the first getCount() - count rows are measured. For example, 5 items with count 2
        // measure rows 0 to 2.
        for (int position = 0; position < listAdapter.getCount() - count; position++) {
            // The previous row view is passed back as convertView so the adapter can reuse it
            // instead of inflating a new one per position.
            view = listAdapter.getView(position, view, listView);

            // A row has no layout params until it is attached to a parent, so params are set
            // before the first measure.
            if (position == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(width, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers are counted for all getCount() - 1 gaps, not just the measured rows. With 5
        // items and count 2, three row heights plus four dividers are used.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Same sizing approach as setListViewHeightBasedOnChildren, but only collapsed group headers
     * are measured. Child rows never add to the height.
     */
    public static void setExpandHeightBasedOnChildren(ExpandableListView listView, ExpandableListAdapter listAdapter) {

        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        View view = null;
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int position = 0; position < listAdapter.getGroupCount(); position++) {
            // Each group is measured in its collapsed state (isExpanded false), reusing the
            // previous group view.
            view = listAdapter.getGroupView(position, false, view, listView);

            if (position == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(width, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider is added per gap between groups, so a single group adds none and zero groups
        // subtract one divider height.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }


    /**
     * The file is created or overwritten. Returns whether the whole file was downloaded.
     */
    public static boolean downloadFile(String urlStr, File file) {

        try {

            URL url = new URL(urlStr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            InputStream in = connection.getInputStream();
            // The stream is copied in chunks of up to one megabyte until read returns 0 or -1.
            // Each chunk is written at the length actually read.
            byte[] buffer = new byte[MEGABYTE];
            int bytesRead;

            FileOutputStream fos = new FileOutputStream(file);

            connection.getContentLength();

            while ((bytesRead = in.read(buffer)) > 0) {

                fos.write(buffer, 0, bytesRead);
            }
            // On any exception the error is printed, the file is removed and false is returned,
            // so a failed download is fetched again next time.
            fos.close();
            // True is returned only after the whole stream has been copied and the output closed.
            return true;

        } catch (MalformedURLException e) {
            e.printStackTrace();
            file.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file.delete();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
        return false;

    }


    /**
     * Loads the font from assets on every call. A null TextView is ignored, and a font that fails
     * to load leaves the view's current typeface unchanged.
     */
    public static void setRobotoBold(TextView textView, Context context) {

        if (textView != null) {

            Typeface tfBold;
            try {
                tfBold = Typeface.createFromAsset(
                        context.getAssets(), "Roboto-Bold.ttf");
                textView.setTypeface(tfBold);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same behaviour as setRobotoBold, using the medium weight asset.
     */
    public static void setRobotoMedium(TextView textView, Context context) {

        if (textView != null) {

            Typeface tfMedium;
            try {
                tfMedium = Typeface.createFromAsset(
                        context.getAssets(), "Roboto-Medium.ttf");
                textView.setTypeface(tfMedium);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same behaviour as setRobotoBold, using the regular weight asset.
     */
    public static void setRobotoRegular(TextView textView, Context context) {

        if (textView != null) {

            Typeface tfRegular;
            try {
                tfRegular = Typeface.createFromAsset(
                        context.getAssets(), "Roboto-Regular.ttf");
                textView.setTypeface(tfRegular);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Converts seconds to whole minutes, rounding half up: 90.0 gives 2, 89.0 gives 1, and null
     * gives 0.
     */
    public static long doubleRound(Double durationSec) {

        if (durationSec != null) {
            return Math.round(durationSec / 60);
        } else {
            return 0;
        }
    }


    /**
     * Takes epoch milliseconds and formats them in the device's time zone with a 12-hour clock and
     * no leading zero on the hour, for example 3:05 in the afternoon gives "3:05PM".
     */
    public static String TimeConvert(long arrivaltime) {

        Date date = new Date(arrivaltime);
        return DateFormat.format("h:mma", date).toString();
    }


    public static void closeKeyboard(Context context, IBinder binder) {
        // A null window token is skipped, so callers can pass the token of a view that may not be
        // attached.
        if (binder != null) {
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(binder, 0);
        }
    }

    public static void openKeyboard(IBinder binder, Context context) {

        if (binder != null) {

            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // This toggles rather than simply shows, so calling it while the keyboard is already
            // visible hides it.
            imm.toggleSoftInputFromWindow(binder, InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Returns the label for the first listed substring found in the name, checked in the order
     * written. A name that matches none is returned as is, and null gives an empty string.
     */
    public static String getRouteType(String line_name) {

        if (line_name != null) {

            if (line_name.contains("Metro Blue")) {
                return "Metro Blue Line";
            } else if (line_name.contains("Metro Expo")) {
                return "Metro Expo Line";
            } else if (line_name.contains("Metro Gold")) {
                return "Metro Gold Line";
            } else if (line_name.contains("Metro Local")) {
                return "Metro Local Line";
            } else if (line_name.contains("Metro Orange")) {
                return "Metro Orange Line";
            } else if (line_name.contains("Metro Purple")) {
                return "Metro Purple Line";
            } else if (line_name.contains("Metro Rapid")) {
                return "Metro Rapid Line";
            } else if (line_name.contains("Metro Red")) {
                return "Metro Red Line";
            } else if (line_name.contains("Metro Silver")) {
                return "Metro Sliver Line";
            } else if (line_name.contains("Metro Express")) {
                return "Metro Express Line";
            } else if (line_name.contains("Metro Green")) {
                return "Metro Green Line";
            } else {
                return line_name;
            }

        } else {
            return "";
        }


    }

    public static boolean wifiState(Context context) {
        WifiManager mng = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);

        // Reports only whether the Wi-Fi radio is switched on, not whether it is connected to a
        // network.
        return mng.isWifiEnabled();
    }


    public static boolean checkForNetworkConnectivity(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // True only when there is an active network that is both available and connected. A
        // missing manager or no active network gives false.
        return (cm != null && cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected());
    }

    /**
     * Turns minutes since midnight into 12-hour text. For example, 810 gives hours 13 and minutes
     * 30, which prints "1:30pm", and 720 gives "12:00pm".
     */
    public static String format(int minutesOfDay) {

        int minutes =minutesOfDay % 60;
        int hours = minutesOfDay / 60;

        // Values running into the next day are reduced by 24 hours, so 1500 gives hours 25, which
        // becomes 1 and prints "1:00am".
        if (hours > 23) {
            hours = hours - 24;
        }

        // Hour 0 is shown as 12 with an am suffix, so 0 gives "12:00am" and 5 gives "12:05am".
        if (hours == 0 && minutes == 0) {
            //AM
            return String.format("12:00am");
        } else if (hours == 0 && minutes > 0) {
            //AM
            return String.format("%d:%02dam", 12, minutes);
        } else if (hours > 12 && minutes > 0) {
            //PM
            return String.format("%d:%02dpm", hours - 12, minutes);
        } else if (hours > 12 && minutes == 0) {
            //PM
            return String.format("%d:%02dpm", hours - 12, minutes);
        } else if (hours == 12 && minutes > 0) {
            //PM
            return String.format("%d:%02dpm", hours, minutes);
        } else if (hours == 12 && minutes == 0) {
            //PM
            return String.format("%d:%02dpm", hours, minutes);
        } else {
            //return time without any change
            return String.format("%d:%02dam", hours, minutes);

        }
    }

    /**
     * Current local time as minutes since midnight, for example 14:35 gives 875, which is the unit
     * format expects.
     */
    public static int convertToMinutes() {

        Calendar cal = Calendar.getInstance();
        return (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
    }

    public static String getMapsFolderName(Context context) {

        // Relative path of the form Android/data/<package>/maps, without a leading separator.
        // Callers join it to the external storage directory.
        String mapsFolderName = "Android/data/" + context.getPackageName() + File.separator + "maps";

        return mapsFolderName;
    }

    public static void closeSearchView(MaterialSearchView materialSearchView) {

        // Only closes when a search is open, so it can be called on any state and on null.
        if (materialSearchView != null && materialSearchView.isSearchOpen()) {
            materialSearchView.closeSearch();
        }
    }

    /**
     * Picks a line colour by the first keyword found, checked in the order written, so a name
     * containing both "Blue" and "Red" gets the blue colour. Names with no matching keyword fall
     * back to the red line colour.
     */
    public static int getLongNameColor(String longName, Context context){

        Log.d(TAG, "route Name " + longName);
        if (longName.contains("Blue")){

            return context.getResources().getColor(R.color.blue_line);

        }else if (longName.contains("Expo")){

            return context.getResources().getColor(R.color.expo_line);

        }else if (longName.contains("Gold")){

            return context.getResources().getColor(R.color.gold_line);

        }else if (longName.contains("Orange")){

            return context.getResources().getColor(R.color.orange_line);

        }else if (longName.contains("Purple")){

            return context.getResources().getColor(R.color.purple_line);

        }else if (longName.contains("Red")){

            return context.getResources().getColor(R.color.red_line);

        }else if (longName.contains("Sliver")){

            return context.getResources().getColor(R.color.sliver_line);

        }else if (longName.contains("Green")){

            return context.getResources().getColor(R.color.green_color);

        }else {

            return context.getResources().getColor(R.color.red_line);
        }
    }


    public static String getFavoriteType(int type_id, Context context){

            // Maps favourite type ids 1 to 4 to their display strings. Any other id falls through
            // the switch, and the method returns null.
            switch (type_id){

                 case 1:
                     return context.getString(R.string.trips);


                 case 2:
                     return context.getString(R.string.lines);

                 case 3:
                     return context.getString(R.string.station_stop);

                 case 4:
                     return context.getString(R.string.resources);

            }

        return null;

    }
}
