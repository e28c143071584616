/*
 * Groups a pattern, route, stop, destination string, alerts and times for one arrival record,
 * filled by Gson and written to and read from Android Parcels. Records are ordered by the rAM of
 * the first Time in each list. compareTo and the static timesComparator both apply this same rule.
 * Both orderings need a non-null, non-empty times list on each side.
 */
package com.fenralor.data.stoparrivals;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenralor.data.alertsall.Alert;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.List;

public class ArrivalStopCode implements Parcelable, Comparable<ArrivalStopCode> {

    /**
     * Typed as Object, so Gson stores whatever JSON value sits under from, such as a string,
     * number, map or list, without further typing.
     */
    @SerializedName("from")
    @Expose
    private Object from;
    @SerializedName("pattern")
    @Expose
    private Pattern pattern;
    @SerializedName("route")
    @Expose
    private Route route;
    @SerializedName("to")
    @Expose
    private String to;
    @SerializedName("alerts")
    @Expose
    private List<Alert> alerts = null;

    @SerializedName("stop")
    @Expose
    private Stop stop;
    @SerializedName("times")
    @Expose
    private List<Time> times = null;

    /**
     * Read order must mirror writeToParcel: pattern, route, alerts, stop, times, to. from is not
     * parcelled and is null afterwards. Alerts and times go through their own Parcelable code, so
     * only the fields those classes write survive.
     */
    protected ArrivalStopCode(Parcel in) {
        pattern = in.readParcelable(Pattern.class.getClassLoader());
        route = in.readParcelable(Route.class.getClassLoader());
        alerts = in.createTypedArrayList(Alert.CREATOR);

        stop = in.readParcelable(Stop.class.getClassLoader());

        times = in.createTypedArrayList(Time.CREATOR);
        to = in.readString();
    }

    public static final Creator<ArrivalStopCode> CREATOR = new Creator<ArrivalStopCode>() {
        @Override
        public ArrivalStopCode createFromParcel(Parcel in) {
            return new ArrivalStopCode(in);
        }

        @Override
        public ArrivalStopCode[] newArray(int size) {
            return new ArrivalStopCode[size];
        }
    };

    public Object getFrom() {
        return from;
    }

    public void setFrom(Object from) {
        this.from = from;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public void setPattern(Pattern pattern) {
        this.pattern = pattern;
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }


    public List<Alert> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<Alert> alerts) {
        this.alerts = alerts;
    }

    public List<Time> getTimes() {
        return times;
    }

    public void setTimes(List<Time> times) {
        this.times = times;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public Stop getStop() {
        return stop;
    }

    public void setStop(Stop stop) {
        this.stop = stop;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(pattern, flags);
        dest.writeParcelable(route, flags);
        // writeTypedList writes each Alert with Alert.writeToParcel and no class name, which is
        // why the constructor reads the list back with Alert.CREATOR.
        dest.writeTypedList(alerts);
        dest.writeParcelable(stop, flags);
        dest.writeTypedList(times);
        dest.writeString(to);
    }

    /**
     * Returns -1, 0 or 1 by comparing the first Time's rAM on each side; later times never affect
     * the order. Example: a first rAM of 300 against 120 fails the less-than test and passes the
     * greater-than test, giving 1, so this record sorts after the other. An empty or null times
     * list throws before any comparison is made.
     */
    @Override
    public int compareTo(ArrivalStopCode arrivalStopCode) {
        final int BEFORE = -1;
        final int EQUAL = 0;
        final int AFTER = 1;
        if (this.getTimes().get(0).getRAM() < arrivalStopCode.getTimes().get(0).getRAM()) return BEFORE;
        if (this.getTimes().get(0).getRAM()> arrivalStopCode.getTimes().get(0).getRAM()) return AFTER;
        return EQUAL;
    }

    /**
     * Applies the same rule as compareTo, kept as a separate Comparator that callers can pass to a
     * sort explicitly. Records with equal first rAM compare as 0, so a stable sort keeps their
     * existing order.
     */
    public static Comparator<ArrivalStopCode> timesComparator
            = new Comparator<ArrivalStopCode>() {

        public int compare(ArrivalStopCode arrivalStopCode1, ArrivalStopCode arrivalStopCode2) {
            final int BEFORE = -1;
            final int EQUAL = 0;
            final int AFTER = 1;

            if (arrivalStopCode1.getTimes().get(0).getRAM() < arrivalStopCode2.getTimes().get(0).getRAM()) return BEFORE;
            if (arrivalStopCode1.getTimes().get(0).getRAM()> arrivalStopCode2.getTimes().get(0).getRAM()) return AFTER;
            return EQUAL;
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }
}
