package com.fenralor.data.tripplanner;

/**
 * Gson model for "regular" inside the nested fare object. Nothing reads its fields, so none are
 * mapped.
 */
public class Regular {
}
