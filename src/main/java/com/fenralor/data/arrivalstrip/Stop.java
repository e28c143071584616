/*
 * Gson model for one stop entry, holding a headsign, a stop id string, a service day, the integer
 * fields rAM and rA, and a nested Stop_ object. Every field is boxed or a reference, so any key
 * absent from the JSON stays null.
 */
package com.fenralor.data.arrivalstrip;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Stop {

    @SerializedName("rAM")
    @Expose
    private Integer rAM;

    /**
     * Holds a Stop_ value, while stopid separately keeps a plain string from the stopid key;
     * nothing here keeps the two in agreement.
     */
    @SerializedName("stop")
    @Expose
    private Stop_ stop;
    @SerializedName("headsign")
    @Expose
    private String headsign;
    @SerializedName("serviceDay")
    @Expose
    private Integer serviceDay;
    @SerializedName("stopid")
    @Expose
    private String stopid;
    @SerializedName("rA")
    @Expose
    private Integer rA;

    public Integer getRAM() {
        return rAM;
    }

    public void setRAM(Integer rAM) {
        this.rAM = rAM;
    }

    public Stop_ getStop() {
        return stop;
    }

    public void setStop(Stop_ stop) {
        this.stop = stop;
    }

    public String getHeadsign() {
        return headsign;
    }

    public void setHeadsign(String headsign) {
        this.headsign = headsign;
    }

    public Integer getServiceDay() {
        return serviceDay;
    }

    public void setServiceDay(Integer serviceDay) {
        this.serviceDay = serviceDay;
    }

    public String getStopid() {
        return stopid;
    }

    public void setStopid(String stopid) {
        this.stopid = stopid;
    }

    public Integer getRA() {
        return rA;
    }

    public void setRA(Integer rA) {
        this.rA = rA;
    }
}
