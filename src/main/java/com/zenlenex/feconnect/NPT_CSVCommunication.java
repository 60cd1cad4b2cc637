/*
 * Holds one row of the communication event table as strings and renders it as a comma-separated
 * line for the CSV export. The constructor reads the hardware version from the shared current
 * device data. Depending on it, the row keeps either the event date or the total on-time counters
 * and fills the other with "N/A". getCSVEntry then joins all seventeen fields in the column order
 * of the communication header row.
 */
package com.zenlenex.feconnect;

import android.content.Context;

/**
 * Every getter and setter reads or writes one field with no checks, so values set after
 * construction skip the hardware version rule the constructor applies.
 */
public class NPT_CSVCommunication {

    private String logNumber;
    private String dateOfEvent;
    private String totalDays;
    private String totalHours;
    private String totalMinutes;
    private String thisCycleDays;
    private String thisCycleHours;
    private String thisCycleMinutes;
    /**
     * DWB, exb and MCB counters each come as a total, a count at power-up and a count for this
     * cycle; the exb triple is what the header row labels Alternator.
     */
    private String dwbErrorsTotal;
    private String dwbErrorsPowerUp;
    private String dwbErrorsCycle;
    private String exbErrorsTotal;
    private String exbErrorsPowerUp;
    private String exbErrorsCycle;
    private String mcbErrorsTotal;
    private String mcbErrorsPowerUp;
    private String mcbErrorsCycle;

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

    public String getDwbErrorsTotal() {
        return dwbErrorsTotal;
    }

    public void setDwbErrorsTotal(String dwbErrorsTotal) {
        this.dwbErrorsTotal = dwbErrorsTotal;
    }

    public String getDwbErrorsPowerUp() {
        return dwbErrorsPowerUp;
    }

    public void setDwbErrorsPowerUp(String dwbErrorsPowerUp) {
        this.dwbErrorsPowerUp = dwbErrorsPowerUp;
    }

    public String getDwbErrorsCycle() {
        return dwbErrorsCycle;
    }

    public void setDwbErrorsCycle(String dwbErrorsCycle) {
        this.dwbErrorsCycle = dwbErrorsCycle;
    }

    public String getExbErrorsTotal() {
        return exbErrorsTotal;
    }

    public void setExbErrorsTotal(String exbErrorsTotal) {
        this.exbErrorsTotal = exbErrorsTotal;
    }

    public String getExbErrorsPowerUp() {
        return exbErrorsPowerUp;
    }

    public void setExbErrorsPowerUp(String exbErrorsPowerUp) {
        this.exbErrorsPowerUp = exbErrorsPowerUp;
    }

    public String getExbErrorsCycle() {
        return exbErrorsCycle;
    }

    public void setExbErrorsCycle(String exbErrorsCycle) {
        this.exbErrorsCycle = exbErrorsCycle;
    }

    public String getMcbErrorsTotal() {
        return mcbErrorsTotal;
    }

    public void setMcbErrorsTotal(String mcbErrorsTotal) {
        this.mcbErrorsTotal = mcbErrorsTotal;
    }

    public String getMcbErrorsPowerUp() {
        return mcbErrorsPowerUp;
    }

    public void setMcbErrorsPowerUp(String mcbErrorsPowerUp) {
        this.mcbErrorsPowerUp = mcbErrorsPowerUp;
    }

    public String getMcbErrorsCycle() {
        return mcbErrorsCycle;
    }

    public void setMcbErrorsCycle(String mcbErrorsCycle) {
        this.mcbErrorsCycle = mcbErrorsCycle;
    }

    /**
     * The context must resolve to an application object of type NPT_FEConnect, or the cast throws
     * ClassCastException. Its current device data must be non-null, since getHardwareVersion() is
     * called on it here.
     */
    public NPT_CSVCommunication(String logNumber, String dateOfEvent, String totalDays, String totalHours,
                                String totalMinutes, String thisCycleDays, String thisCycleHours, String thisCycleMinutes,
                                String dwbErrorsTotal, String dwbErrorsPowerUp, String dwbErrorsCycle, String exbErrorsTotal,
                                String exbErrorsPowerUp, String exbErrorsCycle, String mcbErrorsTotal, String mcbErrorsPowerUp,
                                String mcbErrorsCycle, Context context){

        NPT_FEConnect fe  = (NPT_FEConnect) context.getApplicationContext();
        this.logNumber = logNumber;

        // Hardware version "0" keeps the total on-time counters and replaces the date with "N/A";
        // any other version keeps the date and sets all three totals to "N/A". So on "0" a row
        // reads log, N/A, days, hours, minutes, and so on; otherwise it reads log, date, N/A, N/A,
        // N/A, and so on.
        if (fe.currentDeviceData.getHardwareVersion().equals("0")) {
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
        // Cycle on-time and all error counters are copied unchanged for every hardware version.
        this.thisCycleDays = thisCycleDays;
        this.thisCycleHours = thisCycleHours;
        this.thisCycleMinutes = thisCycleMinutes;
        this.dwbErrorsTotal = dwbErrorsTotal;
        this.dwbErrorsPowerUp = dwbErrorsPowerUp;
        this.dwbErrorsCycle = dwbErrorsCycle;
        this.exbErrorsTotal = exbErrorsTotal;
        this.exbErrorsPowerUp = exbErrorsPowerUp;
        this.exbErrorsCycle = exbErrorsCycle;
        this.mcbErrorsTotal = mcbErrorsTotal;
        this.mcbErrorsPowerUp = mcbErrorsPowerUp;
        this.mcbErrorsCycle = mcbErrorsCycle;
    }

    /**
     * Joins the fields with commas and no trailing comma; the builder adds one after the last row.
     * A null field appears as the text "null", as Java string concatenation renders it. Field text
     * containing a comma is written as is, so it splits into extra columns.
     */
    public String getCSVEntry(){
        String thisLine = logNumber + "," +
                dateOfEvent + "," +
                totalDays + "," +
                totalHours + "," +
                totalMinutes + "," +
                thisCycleDays + "," +
                thisCycleHours + "," +
                thisCycleMinutes + "," +
                dwbErrorsTotal + "," +
                dwbErrorsPowerUp + "," +
                dwbErrorsCycle + "," +
                exbErrorsTotal + "," +
                exbErrorsPowerUp + "," +
                exbErrorsCycle + "," +
                mcbErrorsTotal + "," +
                mcbErrorsPowerUp + "," +
                mcbErrorsCycle;

        return thisLine;
    }

}
