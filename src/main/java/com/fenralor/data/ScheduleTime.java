/*
 * Holds one schedule time as a string, via a public field and accessors.
 */
package com.fenralor.data;

public class ScheduleTime {

	public String scheduleTime;

	public String getScheduleTime() {
		return scheduleTime;
	}

	public void setScheduleTime(String scheduleTime) {
		this.scheduleTime = scheduleTime;
	}
}
