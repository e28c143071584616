/*
 * Plain holder for one trip row: line number, destination address, minutes and a from-to time, all
 * kept as strings in public fields with matching accessors.
 */
package com.fenralor.data;

public class TripTimeData {

	public String lineNumber;
	public String toAddress;
	/**
	 * Stored as text, so it must be parsed before any numeric use or sorting.
	 */
	public String mintues;
	public String fromtoTime;

	public String getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getMintues() {
		return mintues;
	}

	public void setMintues(String mintues) {
		this.mintues = mintues;
	}

	public String getFromtoTime() {
		return fromtoTime;
	}

	public void setFromtoTime(String fromtoTime) {
		this.fromtoTime = fromtoTime;
	}
	
}
