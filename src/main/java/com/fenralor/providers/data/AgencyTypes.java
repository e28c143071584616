/*
 * Holds the two agency identifier strings, one for rail and one for bus.
 */
package com.fenralor.providers.data;

public class AgencyTypes {
    public static final String RAIL = "lametro-rail";
    public static final String BUS = "lametro";
}
