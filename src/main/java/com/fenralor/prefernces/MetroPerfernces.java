/*
 * Wraps the app's default SharedPreferences so other code can read and write named settings such
 * as the last user location, several on/off toggles, static-data and database versions and sizes,
 * map status, the disclaimer flag and the map zoom. Every key is a string resource, looked up
 * through the stored Context on each call, so the stored key name follows that resource's text.
 * Each setter opens an editor, puts one value and calls commit(), which writes synchronously; the
 * success result is dropped. Each getter supplies its own default for a key that was never
 * written.
 */
package com.fenralor.prefernces;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenralor.R;
import com.fenralor.providers.MetroLocalHelper;

public class MetroPerfernces {

    /**
     * Used only to resolve key and default strings from resources on every call.
     */
    private Context mContext;
    /**
     * The app's default preferences file, so every instance built from the same app's Context
     * reads and writes the same stored values.
     */
    private SharedPreferences prefs;

    public MetroPerfernces(Context context) {
        this.mContext = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.mContext);
    }

    public String getUserLastLocation() {
        // When nothing has been stored yet, returns the text of the user_default_location
        // resource.
        return prefs.getString(mContext.getResources().getString(R.string.prefs_user_last_location), mContext.getResources().getString(R.string.user_default_location));
    }

    public void setUserLastLocation(String lastLocation) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(mContext.getResources().getString(R.string.prefs_user_last_location), lastLocation);
        editor.commit();
    }

    public void setLocationServicePreference(boolean isGPSLocationOn) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(mContext.getResources().getString(R.string.LOCATION_SERVICE_PREFERENCE), isGPSLocationOn);
        editor.commit();
    }

    /**
     * Reads whatever key the caller passes, while the setter above writes under the
     * LOCATION_SERVICE_PREFERENCE resource text, so callers pass that text to read the stored
     * value back. An absent key reads as true, so the toggle starts on.
     */
    public boolean getLocationServicePreference(String keyString) {
        return prefs.getBoolean(keyString, true);
    }

    public void setBusStopPreference(boolean isBusStop) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(mContext.getResources().getString(R.string.BUS_STOP_PREFERENCE), isBusStop);
        editor.commit();
    }

    /**
     * Same contract as the location getter: the caller supplies the key (BUS_STOP_PREFERENCE
     * resource text to match the setter), and an absent key reads as true.
     */
    public boolean getBusStopPreference(String keyString) {
        return prefs.getBoolean(keyString, true);
    }

    public void setRailStationPreference(boolean isRailStop) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(mContext.getResources().getString(R.string.RAIL_STATION_PREFERENCE), isRailStop);
        editor.commit();
    }

    /**
     * The caller supplies the key (RAIL_STATION_PREFERENCE resource text to match the setter); an
     * absent key reads as true.
     */
    public boolean getRailStationPreference(String keyString) {
        return prefs.getBoolean(keyString, true);
    }

    public void setScheduleUpdatePreference(boolean isScheduleUpdate) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(mContext.getResources().getString(R.string.SCHEDULE_UPDATE_PREFERENCE), isScheduleUpdate);
        editor.commit();
    }

    public boolean getScheduleUpdatePreference() {
        // Unlike the three getters above, this resolves its key itself; the default is true.
        return prefs.getBoolean(mContext.getResources().getString(R.string.SCHEDULE_UPDATE_PREFERENCE), true);
    }

    public void setStaticDataVersion(int dbVersion) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(mContext.getResources().getString(R.string.prefs_static_data_version), dbVersion);
        editor.commit();
    }

    public int getStaticDataVersion() {
        // Returns 9 when no version has been stored. DownloadStaticData compares the server's
        // version with this value, so on first run a server reporting 9 skips the download and one
        // reporting 10 triggers it.
        return prefs.getInt(mContext.getResources().getString(R.string.prefs_static_data_version), 9);
    }

    public void setIsCancelCliked(boolean val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(mContext.getResources().getString(R.string.prefs_location_cancel_ok), val);
        editor.commit();
    }

    public boolean getCancelClickStatus() {
        // False until setIsCancelCliked stores a value.
        return prefs.getBoolean(mContext.getResources().getString(R.string.prefs_location_cancel_ok), false);
    }

    public void setBDSize(int dbSize) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(mContext.getResources().getString(R.string.prefs_db_size), dbSize);
        editor.commit();
    }

    public int getDBSize() {
        // 0 means no size has been recorded.
        return prefs.getInt(mContext.getResources().getString(R.string.prefs_db_size), 0);
    }

    public void setZipSize(int zipSize) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(mContext.getResources().getString(R.string.prefs_zip_size), zipSize);
        editor.commit();
    }

    public int getZipSize() {
        return prefs.getInt(mContext.getResources().getString(R.string.prefs_zip_size), 0);
    }

    public int getDbVersion() {
        // Falls back to MetroLocalHelper.INTIAL_DB_VERSION when unset.
        return prefs.getInt(mContext.getResources().getString(R.string.prefs_db_version), MetroLocalHelper.INTIAL_DB_VERSION);
    }

    public void setDbVersion(int dbVersion) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(mContext.getResources().getString(R.string.prefs_db_version), dbVersion);
        editor.commit();
    }

    public boolean isDbExist() {
        // False until setDbExist(true) has been committed.
        return prefs.getBoolean(mContext.getResources().getString(R.string.prefs_is_db_exist), false);
    }

    public void setDbExist(boolean val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(mContext.getResources().getString(R.string.prefs_is_db_exist), val);
        editor.commit();
    }

    public void setAllMapsStatus(int allMapsStatus) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(mContext.getResources().getString(R.string.prefs_all_maps_sataus), allMapsStatus);
        editor.commit();
    }

    public int getAllMapsStatus() {
        // 0 when no status has been stored.
        return prefs.getInt(mContext.getResources().getString(R.string.prefs_all_maps_sataus), 0);
    }

    public void setMapsScheduleVersion(int MapsScheduleVersion) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(mContext.getResources().getString(R.string.prefs_maps_schedule_version), MapsScheduleVersion);
        editor.commit();
    }

    public int getMapsScheduleVersion() {
        // 0 when no version has been stored.
        return prefs.getInt(mContext.getResources().getString(R.string.prefs_maps_schedule_version), 0);
    }

    public boolean getDisclaimer() {
        // False until setDisclaimer stores a value.
        return prefs.getBoolean(mContext.getResources().getString(R.string.prefs_disclamir), false);
    }

    public void setDisclaimer(boolean val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(mContext.getResources().getString(R.string.prefs_disclamir), val);
        editor.commit();
    }

    public void setZoomLevel(float zoomLevel) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(mContext.getResources().getString(R.string.prefs_zoom_level), zoomLevel);
        editor.commit();
    }

    public float getZoomLevel() {
        // Defaults to a zoom of 18 when no value is stored.
        return prefs.getFloat(mContext.getResources().getString(R.string.prefs_zoom_level), 18);
    }
}
