package com.fenralor.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One direction of a route: the tags of its stops, in travel order.
 */
public class LineDirections implements Serializable {

	private ArrayList<String> stops;

	public ArrayList<String> getStops() {
		return stops;
	}

	public void setStops(ArrayList<String> stops) {
		this.stops = stops;
	}
}
