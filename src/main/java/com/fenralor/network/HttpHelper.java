/*
 * Builds request URLs for several backend services from string constants and fetches them with
 * blocking HTTP GET calls. Each builder method except getLineRouteUrl joins a base constant, an
 * endpoint constant and its arguments, then passes the URL to getHttpResponse, which returns the
 * body as a String or null on an I/O failure. getLineRouteUrl only returns its URL, and
 * downloadFile writes a response body into a file. Both fetching paths pass the URL through
 * serverUrl first, so one system property can redirect every request. The class keeps no instance
 * state, so its calls need no particular order.
 */
package com.fenralor.network;

import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpHelper {

    private static final String TAG = "HttpHelper";

    /**
     * Prefix for the map schedule version, map data, static content version and db version
     * requests.
     */
    public static final String BASE_URL = "https://api.backend.example/gometrov4/api/";


  /**
   * Prefix for the arrivals, trip detail, alerts and stop/line search requests.
   */
  public static final String BETA_STAGE_METRO = "https://www.metro.net/api/";
  public static final String GET_MAPS_SCHEDULE_VERSION = "getLineMapVersion";
  public static final String GET_MAPS_DATA = "getLineMapSchedules";
  /**
   * Ends in the bare parameter name; getLineRouteUrl appends =routeConfig to complete
   * command=routeConfig.
   */
  public static final String NEXT_BUS_COMMANDS = "http://webservices.nextbus.com/service/publicXMLFeed?command";
  public static final String GET_ALERTS_BY_ROUTE= "alertsbyroute?";
  public static final String GET_ALERTS_BY_STOP= "alertsbystop?";
  public static final String GET_STATIC_CONTENT_VERSION= "getStaticContentVersion";
  public static final String GET_FENRALOR_DBVERSION= "getGometrodbVersion";

  /**
   * Together with STOP_ID this forms arrivals_times/?stops_ids=, so the stop id follows directly.
   */
  public static final String ARRIVALS_TIMES = "arrivals_times/";
  public static final String STOP_ID = "?stops_ids=";

  /**
   * Already opens the query with ?, so getLocationAlerts adds its extra parameters with &.
   */
  public static final String METRO_ALERTS_ALL = "alerts/?format=json";
  public static final String API_TRIPS = "trips/";


    //API V2 accounts/api_key/
    public static final String API_KEY = "YOUR_ALERTS_API_KEY";

    /**
     * Prefix for the alerts-by-stop and alerts-by-route requests, both of which add
     * api_key=API_KEY to the query.
     */
    public static final String ALERTS_ALL = "https://alerts.metroservices.io/developer/api/v2/";

  /**
   * Prefix for the trip stops, trip geometry and trip plan requests.
   */
  public static final String METRO_SERVICES = "https://otp.metroservices.io/otp/routers/default";

    public static final String SEARCH_SUGGESTIONS = "https://pelias-stage.metroservices.io/v1/search?";
    /**
     * Ends in ?q, so getStopsLines appends = and the encoded query.
     */
    public static final String SEARCH_STOP_LINES = "stops_lines/?q";

  public String getArrivalsTripDetails(String tripId) {
    // For example, tripId "A B" is encoded and gives trips/A%20B/?format=json.
    String url = BETA_STAGE_METRO + API_TRIPS + Uri.encode(tripId) + "/" + "?format=json";

    return getHttpResponse(url);
  }

  public String getStationDetailsByStopCode(String stopId) {

    // For example, stopId 80211 gives arrivals_times/?stops_ids=80211&format=json.
    String url = BETA_STAGE_METRO + ARRIVALS_TIMES + STOP_ID + Uri.encode(stopId) + "&format=json";

    return getHttpResponse(url);
  }

  public String getArrivalsByLocation(String lat, String lng){

    // lat and lng are inserted as given, without Uri.encode; the radius and format are fixed.
    String url =  BETA_STAGE_METRO + ARRIVALS_TIMES + "?lat=" + lat +"&lon="+ lng + "&radius=805" + "&format=json";
    return getHttpResponse(url);
  }

  public String getMapScheduleVersion(){
    String url = BASE_URL + GET_MAPS_SCHEDULE_VERSION;

    return getHttpResponse(url);
  }
  public String getMapsData(){

    String url = BASE_URL + GET_MAPS_DATA;
    return getHttpResponse(url);
  }
  public String getStaticContentVersion(){
    String url = BASE_URL + GET_STATIC_CONTENT_VERSION;
    return getHttpResponse(url);
  }
  public String getAlertsByStop(String stopCode){
    // Unlike the route variant, this logs its URL with the key masked as ***. stopCode is appended
    // without encoding.
    String url =ALERTS_ALL+GET_ALERTS_BY_STOP+"api_key="+API_KEY+"&format=json&stop="+stopCode;
      Log.d(TAG,"url "+ url.replace(API_KEY, "***"));
    return getHttpResponse(url);
  }
  public String getAlertsByRoute(String routeTag){
    String url =ALERTS_ALL+GET_ALERTS_BY_ROUTE+"api_key="+API_KEY+"&format=json&route="+routeTag;
    return getHttpResponse(url);
  }

    public String getStopsByTripId(String tripId){
        // tripId goes into the path without encoding, giving .../index/trips/{tripId}/stops.
        String url =METRO_SERVICES+"/index/trips/"+tripId+"/stops";
        return getHttpResponse(url);
    }

    public String getStopsLines(String query){
        String url =BETA_STAGE_METRO+ SEARCH_STOP_LINES+"="+Uri.encode(query) + "&limit=5";
        return getHttpResponse(url);
    }

    public String getGeometryPoints(String trip_id) {
        String url =METRO_SERVICES+"/index/trips/"+trip_id+"/geometry";
        return getHttpResponse(url);
    }

    public String getAlertsAll(){
        String url =BETA_STAGE_METRO+METRO_ALERTS_ALL;
        return getHttpResponse(url);
    }

    public String getLocationAlerts(String lat, String lon){
        // For example, lat 1.5 and lon 2.5 give alerts/?format=json&lat=1.5&lon=2.5&radius=200.
        String url =BETA_STAGE_METRO+METRO_ALERTS_ALL+"&lat="+lat+"&lon="+lon+"&radius=200";
        return getHttpResponse(url);
    }

  public String getSearchSuggestions(String query){
    // The focus point and result size are fixed; only the caller's text is encoded.
    String url = SEARCH_SUGGESTIONS + "focus.point.lat=34.0528978" + "&focus.point.lon=-118.2857686" + "&size=10" + "&text=" + Uri.encode(query);
    return getHttpResponse(url);
  }

  public String getLineRouteUrl(String agency,String routeTag){

      // Only builds and logs the URL; no request is made. For example, agency x and route 7 give
      // ...command=routeConfig&a=x&r=7.
      String url =NEXT_BUS_COMMANDS + "=routeConfig&a=" + agency + "&r=" + routeTag;
        Log.d(TAG,"url "+ url);
      return  url;
  }

    public String getTripPlan(boolean arriveBy, String date, String fromPlace, float maxWalkDistance,
                                         String mode, int numItineraries,
                                         String optimize, boolean showIntermediateStops, String time, String toPlace, boolean wheelchair) {

        // Booleans and ints are concatenated as text, for example arriveBy=false. optimize is the
        // only string appended without Uri.encode.
        String url = METRO_SERVICES + "/plan?" +
                "arriveBy=" + arriveBy +
                "&date=" + Uri.encode(date) +
                "&fromPlace=" + Uri.encode(fromPlace) +
                "&maxWalkDistance=" + Uri.encode(String.valueOf(maxWalkDistance)) +
                "&mode=" + Uri.encode(mode) +
                "&numItineraries=" + numItineraries +
                "&optimize=" + optimize +
                "&showIntermediateStops=" + showIntermediateStops +
                "&time=" + Uri.encode(time) +
                "&toPlace=" + Uri.encode(toPlace) +
                "&wheelchair=" + wheelchair;
        return getHttpResponse(url);
    }

    /**
     * With the JVM system property fenralor.server set (e.g. http://127.0.0.1:8080), the URL's
     * scheme and host are replaced by it, keeping path and query; unset, the URL is unchanged.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("fenralor.server");
        return server == null ? url : url.replaceFirst("^[a-zA-Z]+://[^/?]+", server);
    }

    public String getHttpResponse(String url) {

        // Logged before serverUrl runs, so the log shows the unredirected URL with the key masked.
        Log.d(TAG, "request Url:" + url.replace(API_KEY, "***"));
        String response = null;
        InputStream inputStream = null;

        try {
            //open connection
            URL urllink = new URL(serverUrl(url));
            HttpURLConnection httpConnection = (HttpURLConnection) urllink.openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.setDoInput(true);
            // Both timeouts are 5000 ms; a connect or read that takes longer throws an
            // IOException, and the method then returns null.
            httpConnection.setReadTimeout(5000);
            httpConnection.setConnectTimeout(5000);
            httpConnection.connect();

            int responseCode = httpConnection.getResponseCode();

            // For an error status, HttpURLConnection.getInputStream throws, so the catch below
            // returns null rather than the error body.
            inputStream = httpConnection.getInputStream();

            //response body

            ByteArrayOutputStream bytesOutput = new ByteArrayOutputStream();

            int bufferSize = 512;
             byte[] buffer = new byte[bufferSize];

            int bytesRead;

            // Copies in 512-byte chunks until read returns -1 at end of stream; an empty body
            // gives an empty string, not null.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                bytesOutput.write(buffer, 0, bytesRead);
            }

            // Bytes are decoded with the platform default charset.
            response = new String(bytesOutput.toByteArray());

            return response;

        } catch (IOException e) {
            // Only IOException is caught; its message is logged and null is returned, so callers
            // must handle null.
            Log.e(TAG, "getHttpStream Exception: " + e.getMessage());
            return null;
        } finally {
            try {
                // The stream is still null when the failure came before the body was opened, hence
                // the check.
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }




    /**
     * An existing file is overwritten. Returns whether the whole file was downloaded; on a failure
     * it is printed and the file is removed.
     */
    public boolean downloadFile(String fileURL, File file) {
        try {
            URL url = new URL(serverUrl(fileURL));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            //connect
           urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            InputStream stream = urlConnection.getInputStream();
            // FileOutputStream truncates an existing file at this path before any bytes arrive.
            FileOutputStream fileOutput = new FileOutputStream(file);
            //this is the total size of the file which we are downloading
            int totalSize = urlConnection.getContentLength();

            // 1 MiB buffer; the loop writes each chunk as it is read and stops once read returns
            // -1 (or 0).
            byte[] buffer = new byte[1024 * 1024];
            int bufferLength = 0; //used to store a temporary size of the buffer

            // The inner finally closes both streams on success or on a failure during the copy,
            // before the exception reaches the outer catches.
            try {
                while ((bufferLength = stream.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, bufferLength);
                }
            } finally {
                //close the streams when complete or failed //
                fileOutput.close();
                stream.close();
            }
            return true;

        } catch (final MalformedURLException e) {
            e.printStackTrace();
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception, including one thrown before the file was opened,
        // so an existing file at this path is deleted too.
        file.delete();
        return false;
    }



    /**
     * Fetches and returns the version response body.
     */
    public String getDbVersion(){
        // A plain GET on BASE_URL like the other version calls; the result is null on any I/O
        // failure.
        String url = BASE_URL + GET_FENRALOR_DBVERSION;
        return getHttpResponse(url);
    }

}
