package com.fenralor.data;

/**
 * Element type of the trip planner's result list field; it has no members because nothing reads
 * or fills them.
 */
public class SearchLookUpData {
}
