package com.fenralor.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One route of a route configuration: its stops by tag, its directions and the paths that draw
 * it.
 */
public class MetroRoute implements Serializable {

	private HashMap<String, MetroStop> stop;
	private ArrayList<LineDirections> directions;
	private ArrayList<MetroPath> path;

	public HashMap<String, MetroStop> getStop() {
		return stop;
	}

	public void setStop(HashMap<String, MetroStop> stop) {
		this.stop = stop;
	}

	public ArrayList<LineDirections> getDirections() {
		return directions;
	}

	public void setDirections(ArrayList<LineDirections> directions) {
		this.directions = directions;
	}

	public ArrayList<MetroPath> getPath() {
		return path;
	}

	public void setPath(ArrayList<MetroPath> path) {
		this.path = path;
	}
}
