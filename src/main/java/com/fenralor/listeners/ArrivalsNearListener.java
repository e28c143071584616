/*
 * Same three callbacks as AlertsNearListener, but each receives an ArrivalStopCode instead of an
 * ArrivalsNearMeData.
 */
package com.fenralor.listeners;

import android.view.View;

import com.fenralor.data.stoparrivals.ArrivalStopCode;

public interface ArrivalsNearListener {
    public void arrivalsClickItems(ArrivalStopCode arrivalStopCode,View v);

    public void arrivalsAlertsOnClick(ArrivalStopCode arrivalStopCode);

    public void arrivalsScheduleOnClick(ArrivalStopCode arrivalStopCode);

}
