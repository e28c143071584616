/*
 * Plain holder for one vehicle record: lat and lang as doubles, an int id, and the string fields
 * diractiontag, secsSinceReport, hedding and route.
 */
package com.fenralor.data;

public class MetroVehicleLocation {

	/**
	 * Both coordinates default to 0.0 when never set, a valid point, so unset values are not
	 * flagged.
	 */
	private double lat;
	private double lang;
	private String diractiontag;
	/**
	 * Kept as a String, so it must be parsed before any arithmetic.
	 */
	private String secsSinceReport;
	/**
	 * Defaults to 0 when never set.
	 */
	private int id;
	private String hedding;
	private String route;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLang() {
		return lang;
	}

	public void setLang(double lang) {
		this.lang = lang;
	}

	public String getDiractiontag() {
		return diractiontag;
	}

	public void setDiractiontag(String diractiontag) {
		this.diractiontag = diractiontag;
	}

	public String getSecsSinceReport() {
		return secsSinceReport;
	}

	public void setSecsSinceReport(String secsSinceReport) {
		this.secsSinceReport = secsSinceReport;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHedding() {
		return hedding;
	}

	public void setHedding(String hedding) {
		this.hedding = hedding;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}
}
