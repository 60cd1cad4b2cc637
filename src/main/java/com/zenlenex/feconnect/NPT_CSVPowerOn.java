/*
 * Holds one power-on log record as strings, a log number plus total and per-cycle days, hours and
 * minutes, and renders it as a seven-column comma-separated row. Values pass through unchanged:
 * nothing is parsed, validated or defaulted, so empty or null inputs appear as empty or "null"
 * columns.
 */
package com.zenlenex.feconnect;

public class NPT_CSVPowerOn {
    private String logNumber;
    private String totalDays;
    private String totalHours;
    private String totalMinutes;
    private String thisCycleDays;
    private String thisCycleHours;
    private String thisCycleMinutes;

    public String getLogNumber() {
        return logNumber;
    }

    public void setLogNumber(String logNumber) {
        this.logNumber = logNumber;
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

    /**
     * Parameter order equals the column order of getCSVEntry, so each argument maps to one column
     * by position.
     */
    public NPT_CSVPowerOn(String logNumber, String totalDays,String totalHours,String totalMinutes, String thisCycleDays,
                       String thisCycleHours, String thisCycleMinutes) {

        this.logNumber = logNumber;
        this.totalDays = totalDays;
        this.totalHours = totalHours;
        this.totalMinutes = totalMinutes;
        this.thisCycleDays = thisCycleDays;
        this.thisCycleHours = thisCycleHours;
        this.thisCycleMinutes = thisCycleMinutes;
    }

    /**
     * Has the same layout as NPT_CSVMotorOn's row but without the two start-count columns. No
     * quoting or terminator is added, so a comma inside a value splits it into two columns.
     */
    public String getCSVEntry(){
        return this.logNumber + "," + this.totalDays + "," +
                this.totalHours + "," + this.totalMinutes + "," + this.thisCycleDays+ "," +
                this.thisCycleHours + "," + this.thisCycleMinutes;
    }
}
