package com.fenralor.data;

import java.io.Serializable;

/**
 * One point of a route path, from a point element's lat and lon.
 */
public class MetroPoint implements Serializable {

	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
