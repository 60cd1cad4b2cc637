/*
 * Holds one current-limit event record as strings and renders it as a 14-column CSV row. Like the
 * configuration record, the constructor reads the device hardware version from the NPT_FEConnect
 * application object. That version decides whether the event date or the total running time is
 * reported, and the unused choice is filled with N/A. The getters and setters give direct access
 * to each field after construction, and getCSVEntry uses whatever values are current when it is
 * called.
 */
package com.zenlenex.feconnect;

import android.content.Context;

public class NPT_CSVCurrentLimit
{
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
    private String firstEventStart;
    private String currentPhaseA;
    private String currentPhaseB;
    private String currentPhaseC;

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

    /**
     * Setters store values as given and do not reapply the hardware-version rule, so setting
     * totalDays on a record from a non-zero version replaces its N/A.
     */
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

    public String getFirstEventStart() {
        return firstEventStart;
    }

    public void setFirstEventStart(String firstEventStart) {
        this.firstEventStart = firstEventStart;
    }

    public String getCurrentPhaseA() {
        return currentPhaseA;
    }

    public void setCurrentPhaseA(String currentPhaseA) {
        this.currentPhaseA = currentPhaseA;
    }

    public String getCurrentPhaseB() {
        return currentPhaseB;
    }

    public void setCurrentPhaseB(String currentPhaseB) {
        this.currentPhaseB = currentPhaseB;
    }

    public String getCurrentPhaseC() {
        return currentPhaseC;
    }

    public void setCurrentPhaseC(String currentPhaseC) {
        this.currentPhaseC = currentPhaseC;
    }

    public NPT_CSVCurrentLimit(String logNumber, String dateOfEvent, String totalDays, String totalHours, String totalMinutes,
                   String thisCycleDays, String thisCycleHours, String thisCycleMinutes,
                   String numberOfEventsTotal, String numberOfEventsCycle, String firstEventStart,
                   String currentPhaseA, String currentPhaseB, String currentPhaseC,
                   Context context) {
        // Throws ClassCastException if the application class is not NPT_FEConnect; nothing is
        // parsed here, so unlike the configuration record no input can raise
        // NumberFormatException.
        NPT_FEConnect nptfeConnect = (NPT_FEConnect) context.getApplicationContext();

        this.logNumber = logNumber;

        // Version "0" keeps the total days, hours and minutes and marks the date N/A; any other
        // version keeps the date and marks the three totals N/A, e.g. a version "2" record given
        // totals 3, 4 and 5 stores N/A for all three.
        if(nptfeConnect.currentDeviceData.getHardwareVersion().equals("0"))
        {
            this.dateOfEvent = "N/A";
            this.totalDays = totalDays;
            this.totalHours = totalHours;
            this.totalMinutes = totalMinutes;
        }
        else
        {
            this.dateOfEvent = dateOfEvent;
            this.totalDays = "N/A";
            this.totalHours = "N/A";
            this.totalMinutes = "N/A";
        }

        // The cycle counters, event counts and phase currents are copied unchanged for every
        // hardware version.
        this.thisCycleDays = thisCycleDays;
        this.thisCycleHours = thisCycleHours;
        this.thisCycleMinutes = thisCycleMinutes;
        this.numberOfEventsTotal = numberOfEventsTotal;
        this.numberOfEventsCycle = numberOfEventsCycle;
        this.firstEventStart = firstEventStart;

        this.currentPhaseA = currentPhaseA;
        this.currentPhaseB = currentPhaseB;
        this.currentPhaseC = currentPhaseC;
    }

    /**
     * Joins the fields in constructor order with commas, with no quoting and no line ending, so
     * the caller must add the newline and a header of the same 14 columns. A value holding a comma
     * would split into an extra column, and a null field prints as "null".
     */
    public String getCSVEntry()
    {
        return logNumber + ","
                + dateOfEvent + "," + totalDays + "," + totalHours + "," + totalMinutes + ","
                + thisCycleDays + "," + thisCycleHours + "," + thisCycleMinutes + ","
                + numberOfEventsTotal + "," + numberOfEventsCycle + "," + firstEventStart + ","
                + currentPhaseA + "," + currentPhaseB + "," + currentPhaseC;
    }
}
