/*
 * Serializable wrapper around a list of MetroPoint entries; serializing succeeds only if
 * MetroPoint is also Serializable.
 */
package com.fenralor.data;

import java.io.Serializable;
import java.util.ArrayList;

public class MetroPath implements Serializable{

	/**
	 * Fixed id; changing it makes previously serialized paths fail to deserialize.
	 */
	private static final long serialVersionUID = 5261456590698225032L;
	private ArrayList<MetroPoint> pathPoint;

	public ArrayList<MetroPoint> getPathPoint() {
		return pathPoint;
	}

	public void setPathPoint(ArrayList<MetroPoint> pathPoint) {
		this.pathPoint = pathPoint;
	}

}
