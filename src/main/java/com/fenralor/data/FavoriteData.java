/*
 * Carries one favourites row to the favourite and recent lists. The data1 to data6 fields hold
 * different things depending on type, so a reader checks type before it interprets them. Fields
 * that are never set stay null, and the int fields stay 0.
 */
package com.fenralor.data;

/**
 * One row of the favorites table as the favourite and recent lists show it. Which dataN columns
 * are filled depends on the type: 1 trip, 2 line, 3 station or stop, 4 map or schedule.
 */
public class FavoriteData {

    private int id;
    /**
     * Selects how the dataN fields are read; a value outside 1 to 4 matches none of the listed
     * kinds.
     */
    private int type;
    private String agencyType;
    private String data1;
    private String data2;
    private String data3;
    private String data4;
    private String data5;
    private String data6;
    /**
     * Set alongside the dataN fields, but there is no getter to read it back.
     */
    private String serviceNumber;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAgencyType() {
        return agencyType;
    }

    public void setAgencyType(String agencyType) {
        this.agencyType = agencyType;
    }

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public String getData3() {
        return data3;
    }

    public void setData3(String data3) {
        this.data3 = data3;
    }

    public String getData4() {
        return data4;
    }

    public void setData4(String data4) {
        this.data4 = data4;
    }

    public String getData5() {
        return data5;
    }

    public void setData5(String data5) {
        this.data5 = data5;
    }

    public void setData6(String data6) {
        this.data6 = data6;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }
}
