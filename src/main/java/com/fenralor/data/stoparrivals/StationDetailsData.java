/*
 * A plain mutable holder with no validation or defaults: every field starts null, and each getter
 * returns whatever its setter last stored. A row that is filled only in part reads null for the
 * fields that were never set.
 */
package com.fenralor.data.stoparrivals;

/**
 * One row of the station details list: route, destination, origin and up to three arrival times,
 * all as display text.
 */
public class StationDetailsData {

    private String routeName;
    private String toName;
    private String fromName;
    /**
     * time1, time2 and time3 are separate slots. Nothing here orders them or requires an earlier
     * slot to be set before a later one.
     */
    private String time1;
    private String time2;
    private String time3;

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getTime1() {
        return time1;
    }

    public void setTime1(String time1) {
        this.time1 = time1;
    }

    public String getTime2() {
        return time2;
    }

    public void setTime2(String time2) {
        this.time2 = time2;
    }

    public String getTime3() {
        return time3;
    }

    public void setTime3(String time3) {
        this.time3 = time3;
    }
}
