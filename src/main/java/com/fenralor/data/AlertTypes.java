/*
 * String labels for alert states; ACTIVE carries the label "New" rather than "Active".
 */
package com.fenralor.data;

public class AlertTypes {

    public final static String ACTIVE = "New";
    public final static String ONGOING = "Ongoing";
    public final static String UPCOMING = "Upcoming";
    public final static String ONGOING_UPCOMING = "Ongoing-Upcoming";
}
