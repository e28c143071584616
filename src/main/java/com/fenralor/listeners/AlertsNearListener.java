/*
 * Callbacks for one ArrivalsNearMeData item: an item click together with its view, an alerts click
 * and a schedule click.
 */
package com.fenralor.listeners;

import android.view.View;

import com.fenralor.data.ArrivalsNearMeData;

public interface AlertsNearListener {

    public void arrivalsClickItems(ArrivalsNearMeData arrivalStopCode, View v);

    public void arrivalsAlertsOnClick(ArrivalsNearMeData arrivalStopCode );

    public void arrivalsScheduleOnClick(ArrivalsNearMeData arrivalStopCode);


}
