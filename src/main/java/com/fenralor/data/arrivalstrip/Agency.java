package com.fenralor.data.arrivalstrip;

/**
 * Gson model for a route's "agency" key. Nothing reads its fields, so none are mapped.
 */
public class Agency {
}
