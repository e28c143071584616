package com.fenralor.listeners;

/**
 * Callback that receives the alerts id of the item whose "see all" was tapped.
 */
public interface AlertsAllSeeAllListener {

    public void onClickSeeAllAlerts(String alertsId);
}
