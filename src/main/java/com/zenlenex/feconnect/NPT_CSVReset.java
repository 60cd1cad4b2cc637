/*
 * Holds one reset-log record as strings and turns it into one comma-separated row. The constructor
 * reads the current device's hardware version from the application object. Depending on that
 * version, it keeps either the event date or the running totals, and sets the other to "N/A". The
 * setters can overwrite any field later without that check. getCSVEntry joins all ten fields in
 * declaration order.
 */
package com.zenlenex.feconnect;

import android.content.Context;

public class NPT_CSVReset {

	private String logNumber;
	private String dateOfEvent;
	private String totalDays;
	private String totalHours;
	private String totalMinutes;
	private String thisCycleDays;
	private String thisCycleHours;
	private String thisCycleMinutes;
	private String resetSource;
	private String resetType;

	public String getLogNumber() {
		return logNumber;
	}

	public void setLogNumber(String logNumber) {
		this.logNumber = logNumber;
	}

	public String getDateOfEvent() {
		return dateOfEvent;
	}

	public void setDateOfEvent(String dateOfEvent) {
		this.dateOfEvent = dateOfEvent;
	}

	public String getTotalDays() {
		return totalDays;
	}

	public void setTotalDays(String totalDays) {
		this.totalDays = totalDays;
	}

	public String getTotalHours() {
		return totalHours;
	}

	public void setTotalHours(String totalHours) {
		this.totalHours = totalHours;
	}

	public String getTotalMinutes() {
		return totalMinutes;
	}

	public void setTotalMinutes(String totalMinutes) {
		this.totalMinutes = totalMinutes;
	}

	public String getThisCycleDays() {
		return thisCycleDays;
	}

	public void setThisCycleDays(String thisCycleDays) {
		this.thisCycleDays = thisCycleDays;
	}

	public String getThisCycleHours() {
		return thisCycleHours;
	}

	public void setThisCycleHours(String thisCycleHours) {
		this.thisCycleHours = thisCycleHours;
	}

	public String getThisCycleMinutes() {
		return thisCycleMinutes;
	}

	public void setThisCycleMinutes(String thisCycleMinutes) {
		this.thisCycleMinutes = thisCycleMinutes;
	}
	public String getResetSource() {
		return resetSource;
	}

	public void setResetSource(String resetSource) {
		this.resetSource = resetSource;
	}
	public String getResetType() {
		return resetType;
	}

	public void setResetType(String resetType) {
		this.resetType = resetType;
	}
	public NPT_CSVReset(String logNumber, String dateOfEvent, String totalDays,
			String totalHours, String totalMinutes,
			String thisCycleDays, String thisCycleHours, String thisCycleMinutes,
			String resetSource, String resetType,
			Context context){

		// The cast requires the context's application object to be an NPT_FEConnect. Its
		// currentDeviceData must be set and must return a non-null hardware version, or the equals
		// call below throws.
		NPT_FEConnect application = (NPT_FEConnect)context.getApplicationContext();

		this.logNumber = logNumber;

		// A version string of exactly "0" keeps the total days, hours and minutes and sets the
		// date to "N/A". Any other value keeps the date and sets all three totals to "N/A", so a
		// row carries one or the other.
		if (application.currentDeviceData.getHardwareVersion().equals("0")){
			this.dateOfEvent = "N/A";
			this.totalDays = totalDays;
			this.totalHours = totalHours;
			this.totalMinutes = totalMinutes;
		}else {
			this.dateOfEvent = dateOfEvent;
			this.totalDays = "N/A";
			this.totalHours = "N/A";
			this.totalMinutes = "N/A";
		}

		this.thisCycleDays = thisCycleDays;
		this.thisCycleHours = thisCycleHours;
		this.thisCycleMinutes = thisCycleMinutes;
		this.resetSource = resetSource;
		this.resetType = resetType;

	}

	/**
	 * Values are concatenated without quoting or escaping, so each must be comma-free to keep ten
	 * columns. A null field appears as the text "null".
	 */
	public String getCSVEntry() {
		return logNumber + "," +
				dateOfEvent + "," +
				totalDays + "," +
				totalHours + "," +
				totalMinutes + "," +
				thisCycleDays + "," +
				thisCycleHours + "," +
				thisCycleMinutes + "," +
				resetSource + "," +
				resetType;
	}

}
