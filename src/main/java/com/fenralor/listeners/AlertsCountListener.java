package com.fenralor.listeners;

import com.fenralor.data.alertsall.Alert;

import java.util.ArrayList;

public interface AlertsCountListener {
    /**
     * Passes the tapped Alert together with the route string and the filtered alert list.
     */
    public void onClickCountAAlerts(Alert arrivalStopCode,String routes,  ArrayList<Alert> allalertsFilterCollection );
}
