/*
 * Two no-argument callbacks, one for alerts and one for schedule clicks.
 */
package com.fenralor.listeners;

public interface AlertsSchedule {

    public void arrivalsAlertsOnClick();

    public void arrivalsScheduleOnClick();
}
