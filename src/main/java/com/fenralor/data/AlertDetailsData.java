/*
 * Holds the three texts of one alert details row through plain accessors; any field that is never
 * set stays null.
 */
package com.fenralor.data;

/**
 * One row of the alert details list: title, details and reason text.
 */
public class AlertDetailsData {

    private String alertTitle;
    private String details;
    private String reason;

    public String getAlertTitle() {
        return alertTitle;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
