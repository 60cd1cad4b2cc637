/*
 * Assembles a diagnostic export as one CSV text: ten bracket-titled sections, each a header row
 * followed by caller-supplied entry rows, then an operating system and app version footer. The
 * caller passes each table's rows already joined into one string, and private methods supply the
 * matching header rows. Their column order has to agree with how those rows were built, as with
 * the communication entries built by NPT_CSVCommunication. The text overwrites one private file in
 * app storage, and a content URI for that file is returned through FileProvider.
 */
package com.zenlenex.feconnect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Holds no state; each call to createLogFile builds and writes the whole file from scratch.
 */
public class NPT_CSVBuilder {

    /**
     * Name of the file written under the app's private files directory; the same name opens the
     * output stream and builds the returned URI, so both refer to this one file.
     */
    public static final String fileName = "logs.csv";

    //this file will have the following sections -> fault, config, general info, reset table, temp table,
    // communication table, current limit table, overload table, motor on time table, power on time table
    public Uri createLogFile(String faultCSVEntries, String configTableCSVEntries, String generalCSVEntries, String resetTableCSVEntries,
                      String tempTableCSVEntries, String motorOnCSVEntries, String powerOnCSVEntries, String commTableCSVEntries , String currentLimitTableCSVEntries , String overloadTableCSVEntries, Context ctx) {
        //build every section with its header; sections without CSV entries contain only the header
        String faultTableCSVHeaders = getFaultHeaders();
        // Each section variable is reused to hold its finished block. With entries "1,x" the fault
        // block is "[Fault History],\n", the header row, then "\n1,x,\n,\n"; with "" it is the
        // title, the header row and "\n,\n". The extra comma ends the last entry line the way each
        // header row ends with one, and the lone "," line separates the block from the next
        // section. Every entry argument must be non-null, since length() is called on it.
        faultTableCSVHeaders = faultCSVEntries.length() > 0 ?
                "[Fault History],\n" + faultTableCSVHeaders + "\n" + faultCSVEntries + ",\n,\n" :
                "[Fault History],\n" + faultTableCSVHeaders + "\n,\n";
        String configTableCSVHeaders = getConfigHeaders();
        configTableCSVHeaders = configTableCSVEntries.length() > 0 ?
                "[Config Event History],\n" + configTableCSVHeaders + "\n" + configTableCSVEntries + ",\n,\n" :
                "[Config Event History],\n" + configTableCSVHeaders + "\n,\n";

        String generalCSVHeaders = getGeneralHeaders();
        generalCSVHeaders = generalCSVEntries.length() > 0 ?
                "[General Info Table],\n" + generalCSVHeaders + "\n" + generalCSVEntries + ",\n,\n" :
                "[General Info Table],\n" + generalCSVHeaders + "\n,\n";

        String resetTableCSVHeaders = getResetHeaders();
        resetTableCSVHeaders = resetTableCSVEntries.length() > 0 ?
                "[Reset Event History],\n" + resetTableCSVHeaders + "\n" + resetTableCSVEntries + ",\n,\n" :
                "[Reset Event History],\n" + resetTableCSVHeaders + "\n,\n";
        String tempTableCSVHeaders = getTempHeaders();
        tempTableCSVHeaders = tempTableCSVEntries.length() > 0 ?
                "[Temp. Event History],\n" + tempTableCSVHeaders + "\n" + tempTableCSVEntries + ",\n,\n" :
                "[Temp. Event History],\n" + tempTableCSVHeaders + "\n,\n";
        String commTableCSVHeaders = getCommunicationHeaders();
        commTableCSVHeaders = commTableCSVEntries.length() > 0 ?
                "[Communication Event History],\n" + commTableCSVHeaders + "\n" + commTableCSVEntries + ",\n,\n" :
                "[Communication Event History],\n" + commTableCSVHeaders + "\n,\n";
        String currentLimitTableCSVHeaders = getCurrentLimitHeaders();
        currentLimitTableCSVHeaders = currentLimitTableCSVEntries.length() > 0 ?
                "[Current Limit Event History],\n" + currentLimitTableCSVHeaders + "\n" + currentLimitTableCSVEntries + ",\n,\n" :
                "[Current Limit Event History],\n" + currentLimitTableCSVHeaders + "\n,\n";
        String overloadTableCSVHeaders  = getOverloadHeaders();
        overloadTableCSVHeaders = overloadTableCSVEntries.length() > 0 ?
                "[Overload Event History],\n" + overloadTableCSVHeaders + "\n" + overloadTableCSVEntries + ",\n,\n" :
                "[Overload Event History],\n" + overloadTableCSVHeaders + "\n,\n";

        String motorOnTableCSVHeaders = getMotorOnHeaders();
        motorOnTableCSVHeaders = motorOnCSVEntries.length() > 0 ?
                "[Motor On Time Event History],\n" + motorOnTableCSVHeaders + "\n" + motorOnCSVEntries + ",\n,\n" :
                "[Motor On Time Event History],\n" + motorOnTableCSVHeaders + "\n,\n";

        String powerOnTableCSVHeaders = getPowerOnHeaders();
        powerOnTableCSVHeaders = powerOnCSVEntries.length() > 0 ?
                "[Power On Time Event],\n" + powerOnTableCSVHeaders + "\n" + powerOnCSVEntries + ",\n,\n" :
                "[Power On Time Event],\n" + powerOnTableCSVHeaders + "\n,\n";

        // Footer rows are two-column key,value lines with no trailing comma; Build.VERSION.RELEASE
        // is the Android version string of the running device.
        String osHeader = "Operating System,Android " + Build.VERSION.RELEASE;
        String appHeader;
        PackageInfo pInfo;
        try {
            // Looks up this app's own package to read its version name and code, giving "App
            // Version,<name> (<code>)"; if the lookup throws NameNotFoundException, the footer
            // reads "unknown" and the export still goes on.
            pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            appHeader = "App Version," + pInfo.versionName + " (" + pInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appHeader = "App Version,unknown";
        }
        String versionCollection = osHeader + "\n" + appHeader + "\n";

        // Sections appear in this order, not the parameter order: motor on and power on come last,
        // after communication, current limit and overload, and the version footer closes the file.
        String csvFileString = faultTableCSVHeaders + configTableCSVHeaders +
                generalCSVHeaders + resetTableCSVHeaders + tempTableCSVHeaders + commTableCSVHeaders +
                currentLimitTableCSVHeaders + overloadTableCSVHeaders + motorOnTableCSVHeaders + powerOnTableCSVHeaders +
                versionCollection;
        try {
            // MODE_PRIVATE replaces any earlier logs.csv, so the file only holds the latest
            // export. A failed write is only logged, and execution still reaches the URI lookup
            // below.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(ctx.openFileOutput(fileName, Context.MODE_PRIVATE));
            outputStreamWriter.write(csvFileString);
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
        // The authority must match a FileProvider registered for this app whose configured paths
        // include the files directory; otherwise getUriForFile throws IllegalArgumentException.
        // The URI is built whether or not the write above succeeded.
        return FileProvider.getUriForFile(ctx, "com.zenlenex.feconnect.fileprovider", new File(ctx.getFilesDir(), fileName));
    }

    /**
     * Seventeen header columns, in the same order as the values of
     * NPT_CSVCommunication.getCSVEntry; the three Alternator columns receive that class's exb
     * counters. Like every header method here, the row ends with a comma.
     */
    private String getCommunicationHeaders(){
        return "Log #," +
                "Date of Event," +
                "Total On Days," +
                "Total On Hours," +
                "Total On Minutes," +
                "This Cycle On Days," +
                "This Cycle On Hours," +
                "This Cycle On Mins," +
                "DWB Total Errors," +
                "DWB Errors at PowerUp," +
                "DWB Errors this Cycle," +
                "Alternator Total Errors," +
                "Alternator Errors at PowerUp," +
                "Alternator Errors this Cycle," +
                "MCB Total Errors," +
                "MCB Errors at PowerUp," +
                "MCB Errors this Cycle," ;
    }

    /**
     * Any column added or moved here needs a matching value in the same position of each config
     * entry row, or later values land under the wrong headers.
     */
    private String getConfigHeaders(){
        return "Log #," +
                "Date of Event," +
                "Total On Days," +
                "Total On Hours," +
                "Total On Minutes," +
                "This Cycle On Days," +
                "This Cycle On Hours," +
                "This Cycle On Mins," +
                "FE Connect," +
                "Drive Type," +
                "Steady Flow," +
                "Motor Size," +
                "Pump Size," +
                "Units Config.," +
                "Bump Config.," +
                "Aggress. Bump," +
                "Tank Size," +
                "Broken Pipe, " +
                "Blurred Carrier," +
                "Min. Fan," +
                "Underload Sensitivity (%)," +
                "Underload Hours," +
                "Underload Mins," +
                "Freq. Max," +
                "Freq. Min," +
                "50/60Hz Selection," +
                "Pressure Sensor Selection," +
                "Constant Fan," +
                "Manual Speed Mode," +
                "Manual Speed," +
                "Position 6," +
                "Fan Speed Selection - SD50," +
                "Vbus Selection," +
                "Alternator Config," +
                "Number Of Drives," +
                "Alternate Time," +
                "Pressure Transducer Range," +
                "Primary Setpoint," +
                "Cut In Setpoint," +
                "Drawdown Selection," +
                "Proportional Value," +
                "Integration Time," +
                "Wet Sensor Config," +
                "Aux Sensor Config," ;
    }
    /**
     * Current limit header row: the shared log number, date and on-time columns, then event
     * counts, the first event start time and per-phase current.
     */
    private String getCurrentLimitHeaders(){
        return "Log #," +
                "Date of Event," +
                "Total On Days," +
                "Total On Hours," +
                "Total On Minutes," +
                "This Cycle On Days," +
                "This Cycle On Hours," +
                "This Cycle On Mins," +
                "Total Events," +
                "This Cycle Events," +
                "1st Event Start Time," +
                "Current Phase A," +
                "Current Phase B," +
                "Current Phase C," ;

    }

    /**
     * Fault rows use bare Days, Hours and Minutes columns after the date instead of the Total On
     * and This Cycle groups the other event tables carry.
     */
    private String getFaultHeaders(){
        return "Log #," +
                "Date of Event," +
                "Days," +
                "Hours," +
                "Minutes," +
                "Fault," +
                "Fault Counter," +
                "Volt. Bus," +
                "Volt. Rect," +
                "I(A) Phase A," +
                "I(A) Phase B," +
                "I(A) Phase C," +
                "MCB SW," +
                "Max Speed Allowed," +
                "Target Speed," +
                "Speed Limiter/Motor ID," +
                "Inverter Temp.," +
                "PFC Temp.," +
                "Fan Speed," +
                "Under. Sens. Setting," +
                "Soft Charge," +
                "PFC Status," +
                "Comm. Status," +
                "Inverter S.C. Status," +
                "Inverter Enabled," +
                "Bootstrap in Progress," +
                "DC Test in Progress," +
                "AC Test in Progress," +
                "Bump in Progress," +
                "AC Pressure in Progress," +
                "Shake Motor in Progress," +
                "Open Circuit Detect," +
                "Short Circuit Detect," +
                "Phase Imbalance," +
                "Pressure Switch Closed," +
                "Hobb Circuit Fault Detect," +
                "Status Flags(1st two bytes)," +
                "Error Exit ID," +
                "Current Demand," +
                "I2C Status," +
                "Wet Sensor Config," +
                "Aux Sensor Config," ;
    }
    /**
     * Header row for the general info table, which starts with Request # rather than Log # and
     * holds settings, live readings and version fields instead of timed events.
     */
    private String getGeneralHeaders(){
        return "Request #," +
                "FE Connect Dip Switch," +
                "Drive Type Dip Switch," +
                "HP / kW," +
                "Bump," +
                "Aggressive Bump," +
                "Tank Size," +
                "Broken Pipe, " +
                "Broken Pipe Detect Time, " +
                "Blurred Carrier," +
                "Fan Speed Selection - SD50," +
                "Serial Number," +
                "Motor Size," +
                "Pump Size," +
                "Underload Sense Value," +
                "Underload Hours," +
                "Underload Mins," +
                "Maximum Frequency," +
                "Minimum Frenquency," +
                "Steady Flow," +
                "Pot Mode," +
                "Input Voltage (V rms)," +
                "Output Voltage A (V rms)," +
                "Output Voltage B (V rms)," +
                "Output Voltage C (V rms)," +
                "Output Current A (A rms)," +
                "Output Current B (A rms)," +
                "Output Current C (A rms)," +
                "Output Frequency (Hz)," +
                "% Demand," +
                "Drive Status," +
                "PFC Temperature," +
                "Inverter Temperature," +
                "MCB S/W Version," +
                "DWB S/W Version," +
                "Package ID," +
                "Model Number," +
                "Hardware Version," +
                "SSID," +
                "50/60Hz Selection," +
                "Pressure Sensor Selection," +
                "Constant Fan," +
                "Manual Speed Mode," +
                "Manual Speed," +
                "Alternator Config," +
                "Number Of Drives," +
                "Alternate Time," +
                "Pressure Transducer Range," +
                "Primary Setpoint," +
                "Secondary Setpoint," +
                "Drawdown Selection," ;
    }

    /**
     * Motor on time and power on time rows have no Date of Event column, so their on-time columns
     * sit one place further left than in the other event tables.
     */
    private String getMotorOnHeaders(){
        return "Log #," +
                "Total On Days," +
                "Total On Hours," +
                "Total On Minutes," +
                "This Cycle On Days," +
                "This Cycle On Hours," +
                "This Cycle On Mins," +
                "Total Starts," +
                "Starts this Cycle," ;
    }

    /**
     * Shortest event header: log number, date, total on time and a single event count, six columns
     * in all.
     */
    private String getOverloadHeaders(){
        return "Log #," +
                "Date of Event," +
                "Total On Days," +
                "Total On Hours," +
                "Total On Minutes," +
                "Total Events," ;
    }
    /**
     * Power on rows stop at the on-time columns and carry no start counts, unlike motor on rows.
     */
    private String getPowerOnHeaders(){
        return "Log #," +
                "Total On Days," +
                "Total On Hours," +
                "Total On Minutes," +
                "This Cycle On Days," +
                "This Cycle On Hours," +
                "This Cycle On Mins," ;
    }
    /**
     * Reset rows add source and type after the shared log, date and on-time columns.
     */
    private String getResetHeaders(){
        return "Log #," +
                "Date of Event," +
                "Total On Days," +
                "Total On Hours," +
                "Total On Minutes," +
                "This Cycle On Days," +
                "This Cycle On Hours," +
                "This Cycle On Mins," +
                "Reset Source," +
                "Reset Type," ;
    }
    /**
     * Temperature rows carry event counts, the first event start time, and inverter and PFC
     * temperatures after the shared columns.
     */
    private String getTempHeaders(){
        return "Log #," +
                "Date of Event," +
                "Total On Days," +
                "Total On Hours," +
                "Total On Minutes," +
                "This Cycle On Days," +
                "This Cycle On Hours," +
                "This Cycle On Mins," +
                "Total Events," +
                "On this Cycle," +
                "1st Event Start Time," +
                "Inverter Temp.," +
                "PFC Temp.," ;
    }



}
