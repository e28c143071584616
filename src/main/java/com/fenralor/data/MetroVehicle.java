/*
 * Holds a list of vehicle locations under the field name pathPoint; unlike MetroPath, it is not
 * Serializable.
 */
package com.fenralor.data;

import java.util.ArrayList;

public class MetroVehicle {

	private ArrayList<MetroVehicleLocation> pathPoint;

	public ArrayList<MetroVehicleLocation> getPathPoint() {
		return pathPoint;
	}

	public void setPathPoint(ArrayList<MetroVehicleLocation> pathPoint) {
		this.pathPoint = pathPoint;
	}

}
