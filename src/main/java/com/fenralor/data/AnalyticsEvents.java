/*
 * String event keys, grouped by screen: the More menu, the tabs, arrivals, alerts, favorites, stop
 * details, trip search and schedules. Code elsewhere refers to the constants, so a value can
 * change without touching callers, but any stored or counted data keyed on the old value stops
 * matching.
 */
package com.fenralor.data;

public class AnalyticsEvents {
    //more
    public static final String MORE_LEGAL_PRIVACY = "more_legal_privacy";
    /**
     * TOC is the constant name; its value is "more_legal_toc".
     */
    public static final String MORE_LEGAL_TOC = "more_legal_toc";

    public static final String MORE_APP_TOUR = "more_app_tour";
    public static final String MORE_APP_ABOUT = "more_app_about";

    public static final String MORE_APP_FEEDBACK = "more_app_feedback";
    public static final String MORE_INFO_CUSTOMER = "more_info_customer";

    public static final String MORE_INFO_HELP = "more_info_help";
    /**
     * The constant is LOSTFOUND but its value is spelled "lostnfound", so search by value when
     * tracing events.
     */
    public static final String MORE_INFO_LOSTFOUND = "more_info_lostnfound";

    public static final String MORE_PARTNERS_TAP = "more_partners_tap";
    public static final String MORE_PARTNERS_REGIONAL = "more_partners_regional";

    public static final String MORE_SETTINGS = "more_settings";

    //Tabs
    public static final String TAB_MAP = "tab_map";
    public static final String TAB_MAP_LIST = "tab_map_list";

    /**
     * TAB_ARRIVALS carries the "_bystop" suffix, pairing it with TAB_ARRIVALS_BYTIME below.
     */
    public static final String TAB_ARRIVALS = "tab_arrivals_bystop";
    public static final String TAB_ARRIVALS_BYTIME = "tab_arrivals_bytime";

    public static final String TAB_ALERTS_NEARME = "tab_alerts_nearme";
    public static final String TAB_ALERTS_ALL = "tab_alerts_all";

    /**
     * The favorites tab has two values, "mymetro" for saved items and "recent" for the recent
     * list, under differently shaped names.
     */
    public static final String TAB_FAVORITES = "tab_favorites_mymetro";
    public static final String TAB_RECENT = "tab_favorites_recent";

    public static final String TAB_MORE = "tab_more";

    //Arrivals
    public static final String TRIP_ARRIVALS_BYSTOP = "trip_arrivals_bystop";
    public static final String TRIP_ARRIVALS_BYTIME = "trip_arrivals_bytime";
    // Alerts
    public static final String ALERTS_NEARME = "alerts_detail_nearme";
    public static final String ALERTS_NEARME_SEARCH = "alerts_detail_nearme_search";
    public static final String ALERTS_ALL = "alerts_detail_all";
    public static final String ALERTS_ALL_SEARCH = "alerts_detail_all_search";
    //Favorites
    public static final String FAVORITE_ADD = "favorite_add";
    public static final String FAVORITE_DELETE = "favorite_delete";
    /**
     * Unlike its neighbours, FAVORITE_TYPE names a kind of favorite rather than an action.
     */
    public static final String FAVORITE_TYPE = "favorite_type";

    //Stops details map screen view type
    public static final String TRIP_STOPDETAILS = "trip_stopdetails";
    public static final String STOPDETAILS_MAP = "stopdetails_map";
    public static final String STOPDETAILS_MAP_LIST = "stopdetails_map_list";
    /**
     * These two, like SCHEDULES_FAVORITE and SCHEDULES_RECENT, reuse the "favorite_mymetro" and
     * "favorite_recent" suffixes of the favorites tab.
     */
    public static final String STOPDETAILS_FAVORITE = "stopdetails_favorite_mymetro";
    public static final String STOPDETAILS_RECENTS = "stopdetails_favorite_recent";
    //Route search screen view type
    public static final String TRIP_SEARCH_MAP = "trip_search_map";
    //Schedule route list screen view type
    public static final String SCHEDULES_MAIN = "schedules_main";
    public static final String SCHEDULES_ROUTESLIST = "schedules_routeslist";
    public static final String SCHEDULES_VIEW = "schedules_view";
    public static final String SCHEDULES_FAVORITE = "schedules_view_favorite_mymetro";
    public static final String SCHEDULES_RECENT = "schedules_view_favorite_recent";
}
