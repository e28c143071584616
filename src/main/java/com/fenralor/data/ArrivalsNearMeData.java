package com.fenralor.data;

/**
 * Parameter type of AlertsNearListener; it has no members because nothing reads or fills them.
 */
public class ArrivalsNearMeData {
}
