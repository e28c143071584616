package com.fenralor.listeners;

import com.fenralor.data.alertsall.Alert;

import java.util.ArrayList;

public interface AlertsCountListener {
    /**
     * Passes the tapped Alert together with its shown service count and the filtered alert list.
     */
    public void onClickCountAAlerts(Alert alert,String count,  ArrayList<Alert> allalertsFilterCollection );
}
