/*
 * Holds one temperature-event log record as strings and turns it into one comma-separated row.
 * Construction follows the same hardware-version rule as the reset record: the application's
 * current device data decides whether the event date or the total days, hours and minutes are
 * kept, and the other is set to "N/A". Besides the cycle times, it stores two event counts, the
 * first event time, a temperature source and two temperature readings. getCSVEntry emits these in
 * a fixed order.
 */
package com.zenlenex.feconnect;

import android.content.Context;

public class NPT_CSVTemp {

	private String logNumber;
	private String dateOfEvent;
	private String totalDays;
	private String totalHours;
	private String totalMinutes;
	private String thisCycleDays;
	private String thisCycleHours;
	private String thisCycleMinutes;
	private String numberOfEventsTotal;
	private String numberOfEventsCycle;
	private String firstEventTime;
	private String tempSource;
	private String inverterTemp;
	private String pfcTemp;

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

	public String getNumberOfEventsTotal() {
		return numberOfEventsTotal;
	}

	public void setNumberOfEventsTotal(String numberOfEventsTotal) {
		this.numberOfEventsTotal = numberOfEventsTotal;
	}

	public String getNumberOfEventsCycle() {
		return numberOfEventsCycle;
	}

	public void setNumberOfEventsCycle(String numberOfEventsCycle) {
		this.numberOfEventsCycle = numberOfEventsCycle;
	}

	public String getFirstEventTime() {
		return firstEventTime;
	}

	public void setFirstEventTime(String firstEventTime) {
		this.firstEventTime = firstEventTime;
	}
	public String getTempSource() {
		return tempSource;
	}

	public void setTempSource(String tempSource) {
		this.tempSource = tempSource;
	}
	public String getInverterTemp() {
		return inverterTemp;
	}

	public void setInverterTemp(String inverterTemp) {
		this.inverterTemp = inverterTemp;
	}
	public String getPfcTemp() {
		return pfcTemp;
	}

	public void setPfcTemp(String pfcTemp) {
		this.pfcTemp = pfcTemp;
	}
	public NPT_CSVTemp(String logNumber, String dateOfEvent, String totalDays,
			String totalHours, String totalMinutes,
			String thisCycleDays, String thisCycleHours, String thisCycleMinutes,
			String numberOfEventsTotal, String numberOfEventsCycle,
			String firstEventTime, String tempSource,
			String inverterTemp, String pfcTemp,
			Context context){

		// Requires the application object to be an NPT_FEConnect whose currentDeviceData returns a
		// non-null hardware version.
		NPT_FEConnect application = (NPT_FEConnect)context.getApplicationContext();

		this.logNumber = logNumber;
	
		// Exactly "0" keeps the three totals and sets the date to "N/A"; any other string keeps
		// the date and sets the three totals to "N/A". Example: version "0" with totalDays "12"
		// gives dateOfEvent "N/A" and totalDays "12".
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

		this.numberOfEventsTotal = numberOfEventsTotal;
		this.numberOfEventsCycle = numberOfEventsCycle;

		this.firstEventTime = firstEventTime;

		this.tempSource = tempSource;
		this.inverterTemp = inverterTemp;
		this.pfcTemp = pfcTemp;
	
	}

	/**
	 * Produces thirteen columns in this order: log number, date, three totals, three cycle values,
	 * both event counts, first event time, inverterTemp and pfcTemp. tempSource is held by the
	 * object but is not part of the row. Values are joined unquoted, and a null prints as "null".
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
				numberOfEventsTotal + "," +
				numberOfEventsCycle + "," +
				firstEventTime + "," +
				inverterTemp + "," +
				pfcTemp;
	}
}
