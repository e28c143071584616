/*
 * Arrival predictions for one route at a stop: titles, a tag, a prebuilt minutes string and a list
 * of predicted minutes. Instances sort by the first predicted minute, either through compareTo or
 * through the shared timeComparator.
 */
package com.fenralor.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class Predictions implements Serializable, Comparable<Predictions> {

    private static final long serialVersionUID = 3823068625191725595L;
    private String routeTitle;
    private String routeTag;
    private String routeDirectionTitle;
    private String routeAgencyTitle;
    /**
     * Holds the minutes already formatted as text, set separately from routePredictionMinites;
     * nothing here keeps the two in step.
     */
    private String mintuesBuilder;

    /**
     * compareTo reads element 0 of this list, so sorting requires it to be non-null and non-empty
     * on every instance.
     */
    private ArrayList<Integer> routePredictionMinites;

    public ArrayList<Integer> getRoutePredictionMinites() {
        return routePredictionMinites;
    }

    public void setRoutePredictionMinites(ArrayList<Integer> routePredictionMinites) {
        this.routePredictionMinites = routePredictionMinites;
    }

    public String getMintuesBuilder() {
        return mintuesBuilder;
    }

    public void setMintuesBuilder(String mintuesBuilder) {
        this.mintuesBuilder = mintuesBuilder;
    }

    public String getRouteTitle() {
        return routeTitle;
    }

    public void setRouteTitle(String routeTitle) {
        this.routeTitle = routeTitle;
    }

    public String getRouteTag() {
        return routeTag;
    }

    public void setRouteTag(String routeTag) {
        this.routeTag = routeTag;
    }

    public String getRouteDirectionTitle() {
        return routeDirectionTitle;
    }

    public void setRouteDirectionTitle(String routeDirectionTitle) {
        this.routeDirectionTitle = routeDirectionTitle;
    }

    public String getRouteAgencyTitle() {
        return routeAgencyTitle;
    }

    public void setRouteAgencyTitle(String routeAgencyTitle) {
        this.routeAgencyTitle = routeAgencyTitle;
    }

    /**
     * Delegates to compareTo, for APIs that take a Comparator instead of Comparable.
     */
    public static Comparator<Predictions> timeComparator = new Comparator<Predictions>() {
        @Override
        public int compare(Predictions lhs, Predictions rhs) {
            return lhs.compareTo(rhs);
        }
    };

    // Orders by the first predicted minute
    @Override
    public int compareTo(Predictions other) {

        // Throws IndexOutOfBoundsException if either list is empty, and NullPointerException if
        // either is null.
        int otherFirstMinute = other.getRoutePredictionMinites().get(0);
        // Negative when this entry arrives sooner: first minutes 3 and 7 give 3 - 7 = -4, so the
        // 3-minute entry sorts first.
        return getRoutePredictionMinites().get(0) - otherFirstMinute;
    }
}
