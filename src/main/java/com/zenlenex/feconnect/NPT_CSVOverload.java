/*
 * Builds one overload log row whose columns depend on the connected device's hardware version,
 * which is read from the application object during construction. With hardware version "0" the
 * event date becomes "N/A" and the total days, hours and minutes are kept; with any other version
 * the date is kept and those three become "N/A". The choice is fixed when the object is built, and
 * the setters can later overwrite any column without checking it again.
 */
package com.zenlenex.feconnect;

import android.content.Context;

public class NPT_CSVOverload {
    private String logNumber;
    private String dateOfEvent;
    private String totalDays;
    private String totalHours;
    private String totalMinutes;
    private String totalEvents;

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

    public String getTotalEvents() {
        return totalEvents;
    }

    public void setTotalEvents(String totalEvents) {
        this.totalEvents = totalEvents;
    }

    /**
     * context.getApplicationContext() must be an NPT_FEConnect or the cast throws
     * ClassCastException. currentDeviceData and its hardware version must already be non-null,
     * since the equals call is made on that value.
     */
    public NPT_CSVOverload(String logNumber, String dateOfEvent,String totalDays,String totalHours, String totalMinutes,
                       String totalEvents, Context context) {

        NPT_FEConnect feConnect = (NPT_FEConnect) context.getApplicationContext();
        this.logNumber = logNumber;
        // Compares exact text, so "0" matches but "00" or " 0" does not and falls to the else
        // branch.
        if (feConnect.currentDeviceData.getHardwareVersion().equals("0")) {
            this.dateOfEvent = "N/A";
            this.totalDays = totalDays;
            this.totalHours = totalHours;
            this.totalMinutes = totalMinutes;
        } else {
            this.dateOfEvent = dateOfEvent;
            this.totalDays = "N/A";
            this.totalHours = "N/A";
            this.totalMinutes = "N/A";
        }
        this.totalEvents = totalEvents;

    }

    /**
     * Six columns in declaration order, joined without quoting, so a comma in the date text would
     * split it into two columns.
     */
    public String getCSVEntry(){
        return this.logNumber + "," + this.dateOfEvent + "," +
                this.totalDays + "," + this.totalHours +
                "," + this.totalMinutes+"," + this.totalEvents;
    }
}
