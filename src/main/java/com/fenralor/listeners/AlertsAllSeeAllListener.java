package com.fenralor.listeners;

/**
 * Callback that receives the section header of the list whose "see all" was tapped.
 */
public interface AlertsAllSeeAllListener {

    public void onClickSeeAllAlerts(String header);
}
