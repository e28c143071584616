/*
 * Route line labels as string constants, such as "Metro Blue" and "Metro Rapid". None carry a
 * "Line" suffix, so any exact string match must use these values unchanged, spacing and case
 * included.
 */
package com.fenralor.data;

public class RouteTypes {

    public final static String METRO_BLUE_LINE = "Metro Blue";
    public final static String METRO_EXPO_LINE = "Metro Expo";
    public final static String METRO_EXPRESS_LINE = "Metro Express";
    public final static String METRO_GOLD_LINE = "Metro Gold";
    public final static String METRO_GREEN_LINE = "Metro Green";
    public final static String METRO_LOCAL_LINE = "Metro Local";
    public final static String METRO_ORANGE_LINE = "Metro Orange";
    public final static String METRO_PURPLE_LINE = "Metro Purple";
    public final static String METRO_RAPID_LINE = "Metro Rapid";
    public final static String METRO_RED_LINE = "Metro Red";
    /**
     * Referenced as METRO_SLIVER_LINE; its value is "Metro Silver".
     */
    public final static String METRO_SLIVER_LINE = "Metro Silver";
}
