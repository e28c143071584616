package com.fenralor.data;

import java.io.Serializable;

/**
 * One stop of a route, as listed on the line details screen.
 */
public class MetroStop implements Serializable {

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
