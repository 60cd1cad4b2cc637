/*
 * Decodes one drive log record into typed fields and a CSV row object, and turns decoded records
 * into display text. The record arrives as lists of decimal word strings. A caller stores the word
 * groups and the isEFLog flag through the setters, then calls buildLog, which reads the log type
 * from the EF group or from group 6 and hands the words to the builder for that type. Each builder
 * fills shared fields such as faultEventTime and faultEventLogNumber and replaces csvObject.
 * Afterwards getFaultCodeDescription and getConfigCodeDescriptionWithPreviousLog read those fields
 * back, the latter comparing the configuration fields with an older NPT_Log, while the static
 * getFaultDescription needs no decoded log at all.
 */
package com.zenlenex.feconnect;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Instances are mutable and have no locking: buildLog and its builders write many shared fields
 * one after another, so calls on one instance from several threads would interleave those writes.
 * The fields named fault* are reused by the non-fault builders for event time and log number.
 * After buildLog they describe whichever record type was built last, not only faults.
 */
public class NPT_Log {
    /**
     * The LOG_TYPE_ values are matched against the integer parsed from the type word in buildLog.
     * A value with no case, such as LOG_TYPE_EVENT_UNUSED (8), -1 or anything above 9, makes
     * buildLog return without calling a builder.
     */
    public static final int LOG_TYPE_FAULT = 0;
    public static final int LOG_TYPE_EVENT_CONFIG_CHANGE = 1;
    public static final int LOG_TYPE_EVENT_RESET = 2;
    public static final int LOG_TYPE_EVENT_TEMPERATURE = 3;
    public static final int LOG_TYPE_EVENT_MOTOR_RUN_TIME = 4;
    public static final int LOG_TYPE_EVENT_POWER_ON_TIME = 5;
    public static final int LOG_TYPE_EVENT_COMM_STATE = 6;
    public static final int LOG_TYPE_EVENT_CURRENT_LIMIT = 7;
    public static final int LOG_TYPE_EVENT_UNUSED = 8;
    public static final int LOG_TYPE_EVENT_OVERLOAD = 9;

    /**
     * Set once by the constructor. buildConfigLog compares it with the string "0" to choose
     * between its two word layouts. hasRetrievedAllDataForHardwareRev takes its own argument and
     * does not read this field.
     */
    private String hardwareVersion;
    /**
     * Passed to every CSV record constructor that accepts a Context. The three description methods
     * take a Context parameter of their own, which shadows this field inside them.
     */
    Context context;
    /**
     * One decimal string per word of group 4. When isEFLog is false, buildLog hands this list to
     * the builder as the log words, so index 0 here is word 0 in every builder.
     */
    private ArrayList<String> group4Data;
    /**
     * Within this class, group 5 is read only by the null test in
     * hasRetrievedAllDataForHardwareRev; no builder takes values from it.
     */
    private ArrayList<String> group5Data;
    /**
     * When isEFLog is false, buildLog parses index 3 of group 6 as the log type and every builder
     * parses index 4 as the log number. The list therefore needs at least five entries on that
     * path.
     */
    private ArrayList<String> group6Data;
    /**
     * When isEFLog is true, this one list serves three purposes: its second-to-last entry is the
     * log type, its last entry is the log number, and the whole list is passed to the builder as
     * the log words starting at index 0.
     */
    private ArrayList<String> groupEFData;
    /**
     * Declared as Object because each builder stores a different record class, such as
     * NPT_CSVFault, NPT_CSVConfig or NPT_CSVOverload, so callers must check the type before
     * casting. It is null until a builder runs. When buildLog ends in the default branch, the
     * field is left as it was, so a record from an earlier build can remain.
     */
    private Object csvObject;

    /**
     * Holds -1 after buildLog fails to find or parse the type word; otherwise it holds the parsed
     * value, which may still match no LOG_TYPE_ constant.
     */
    private int logType;
    private int faultEventLogNumber;
    private int faultCode;
    private int faultRecurranceCount;
    /**
     * Seconds, built from two 16-bit words as high * 65536 + low. It is set by the fault, config,
     * power-on and motor-run builders. The reset, temperature, comm, current-limit and overload
     * builders keep their time in locals and leave this field as it was, and the description
     * methods still read it.
     */
    private long faultEventTime;
    /**
     * Whole 365-day periods of 31536000 seconds. Only buildPowerOnLog and buildMotorRunLog write
     * this field, and getFaultCodeDescription reads it on the hardware "0" path.
     */
    private int faultEventYear;
    private int faultEventDay;
    private int faultEventHour;
    private int faultEventMinute;
    /**
     * These floats hold scaled values from buildFaultLog: voltages are divided by 100, and
     * currents, temperatures, the pot setting and demand are divided by 10.
     */
    private float faultBusVoltage, faultVrect;
    private float faultPhaseACurrent, faultPhaseBCurrent, faultPhaseCCurrent;
    private float faultPhaseAVoltage, faultPhaseBVoltage, faultPhaseCVoltage;
    private float faultModuleTemperature, faultInverterTemperature, faultPFCTemperature;
    private float faultUnderLoadPotSetting, faultDemand;
    private int faultLogNumber;

    /**
     * The currentPrevious fields are written by buildConfigLog and compared one by one in
     * getConfigCodeDescriptionWithPreviousLog. A field the taken layout does not write keeps its
     * earlier value, which is 0 on a new object, so two logs from the hardware "0" layout compare
     * equal on those fields.
     */
    private int currentPreviousUnderLoadSetPoint;
    /**
     * Bit mask. The description method tests bits 0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40 and 0x80
     * separately, so one changed word can produce several description entries.
     */
    private int currentPreviousDipSwitchSettings;
    /**
     * Bit mask tested from 0x1 through 0x400 by the description method. It comes from word 8 in
     * the hardware "0" layout and word 9 in the other layout.
     */
    private int currentPreviousFEConnectOnlySettings;
    private int currentPreviousUnderLoadHour;
    private int currentPreviousUnderLoadMinute;
    private int currentPreviousUnderLoadSecond;
    private int currentPreviousMaxFrequency;
    private int currentPreviousMinFrequency;
    private int currentPreviousMotorSize;
    private int currentPreviousNumberOfDrives;
    private int currentPreviousAlternatorConfig;
    private int currentPreviousAlternatorTime;
    private int currentPreviousPumpSize;
    private int currentPreviousDataCaptured;
    /**
     * A float because buildConfigLog stores word 23 divided by 10, for example 155 becomes 15.5.
     * The description method compares it with exact float inequality.
     */
    private float currentPreviousMaxCurrentLimit;
    private int currentPreviousPrimarySetpoint;
    private int currentPreviousUnderLoadPrimeDelay;
    private int currentPreviousCutInSetpoint;
    private int currentPreviousSystemResponse;
    private float currentPreviousProportionalValue;
    private float currentPreviousIntegrationTime;
    private int currentPreviousRampRate;
    private int currentPreviousBrokenPipeDetectTime;
    private int currentPreviousTransducerRange;
    private int currentPreviousLanguage;
    private int currentPreviousPotModeSetting;

    private String currentPreviousBusSelection;
    private String currentPreviousFanSpeedSelection;


    private int configMotorSize;
    private int configPumpSize;
    private boolean configUnitsAreKw;
    private int configBumpMode;
    private int configTankSize;
    private int configCarrier;
    private int configFanSpeed;
    private int configUnderLoad;
    private int configUnderLoadHour;
    private int configUnderLoadMinutes;
    private int configUnderLogSeconds;
    private int configMaxFrequency;
    private int configMinFrequency;
    /**
     * Selects where buildLog finds the type, the log words and the log number, and whether the
     * builders format a calendar date or leave "n/a". Set it before buildLog, because every
     * builder reads it again.
     */
    private boolean isEFLog;

    /**
     * Stores only the version and the context. All group lists stay null until their setters run,
     * and a buildLog call before that falls into its catch branch and records type -1.
     */
    public NPT_Log( String hardwareVersion , final Context context) {
        //Set the hardware version
        this.hardwareVersion = hardwareVersion;
        this.context = context;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it are seen by a later
     * buildLog.
     */
    public ArrayList<String> getGroup4Data() {
        return group4Data;
    }

    /**
     * Provides the log words that buildLog uses when isEFLog is false.
     */
    public void setGroup4Data(ArrayList<String> group4Data) {
        this.group4Data = group4Data;
    }

    public ArrayList<String> getGroup5Data() {
        return group5Data;
    }

    public void setGroup5Data(ArrayList<String> group5Data) {
        this.group5Data = group5Data;
    }

    public ArrayList<String> getGroup6Data() {
        return group6Data;
    }

    /**
     * Must hold the type at index 3 and the log number at index 4 before buildLog runs with
     * isEFLog false.
     */
    public void setGroup6Data(ArrayList<String> group6Data) {
        this.group6Data = group6Data;
    }

    public ArrayList<String> getGroupEFData() {
        return groupEFData;
    }

    /**
     * Must hold the type second to last and the log number last before buildLog runs with isEFLog
     * true.
     */
    public void setGroupEFData(ArrayList<String> groupEFData) {
        this.groupEFData = groupEFData;
    }

    /**
     * Returns null before any successful build. Otherwise it returns an instance of the record
     * class for the type that was built, so callers should switch on getLogType before casting.
     */
    public Object getCsvObject() {
        return csvObject;
    }

    public void setCsvObject(Object csvObject) {
        this.csvObject = csvObject;
    }

    /**
     * Returns -1 when buildLog could not read the type word.
     */
    public int getLogType() {
        return logType;
    }

    /**
     * buildLog overwrites this value on every call, so setting it only affects readers that run
     * before the next build.
     */
    public void setLogType(int logType) {
        this.logType = logType;
    }

    public int getFaultEventLogNumber() {
        return faultEventLogNumber;
    }

    public void setFaultEventLogNumber(int faultEventLogNumber) {
        this.faultEventLogNumber = faultEventLogNumber;
    }

    public int getFaultCode() {
        return faultCode;
    }

    public void setFaultCode(int faultCode) {
        this.faultCode = faultCode;
    }

    public int getFaultRecurranceCount() {
        return faultRecurranceCount;
    }

    public void setFaultRecurranceCount(int faultRecurranceCount) {
        this.faultRecurranceCount = faultRecurranceCount;
    }

    /**
     * Returns seconds from the last builder that wrote this field; see the field note for which
     * builders write it.
     */
    public long getFaultEventTime() {
        return faultEventTime;
    }

    public void setFaultEventTime(long faultEventTime) {
        this.faultEventTime = faultEventTime;
    }

    public int getFaultEventYear() {
        return faultEventYear;
    }

    public void setFaultEventYear(int faultEventYear) {
        this.faultEventYear = faultEventYear;
    }

    public int getFaultEventDay() {
        return faultEventDay;
    }

    public void setFaultEventDay(int faultEventDay) {
        this.faultEventDay = faultEventDay;
    }

    public int getFaultEventHour() {
        return faultEventHour;
    }

    public void setFaultEventHour(int faultEventHour) {
        this.faultEventHour = faultEventHour;
    }

    public int getFaultEventMinute() {
        return faultEventMinute;
    }

    public void setFaultEventMinute(int faultEventMinute) {
        this.faultEventMinute = faultEventMinute;
    }

    public float getFaultBusVoltage() {
        return faultBusVoltage;
    }

    public void setFaultBusVoltage(float faultBusVoltage) {
        this.faultBusVoltage = faultBusVoltage;
    }

    public float getFaultVrect() {
        return faultVrect;
    }

    public void setFaultVrect(float faultVrect) {
        this.faultVrect = faultVrect;
    }

    public float getFaultPhaseACurrent() {
        return faultPhaseACurrent;
    }

    public void setFaultPhaseACurrent(float faultPhaseACurrent) {
        this.faultPhaseACurrent = faultPhaseACurrent;
    }

    public float getFaultPhaseBCurrent() {
        return faultPhaseBCurrent;
    }

    public void setFaultPhaseBCurrent(float faultPhaseBCurrent) {
        this.faultPhaseBCurrent = faultPhaseBCurrent;
    }

    public float getFaultPhaseCCurrent() {
        return faultPhaseCCurrent;
    }

    public void setFaultPhaseCCurrent(float faultPhaseCCurrent) {
        this.faultPhaseCCurrent = faultPhaseCCurrent;
    }

    public float getFaultPhaseAVoltage() {
        return faultPhaseAVoltage;
    }

    public void setFaultPhaseAVoltage(float faultPhaseAVoltage) {
        this.faultPhaseAVoltage = faultPhaseAVoltage;
    }

    public float getFaultPhaseBVoltage() {
        return faultPhaseBVoltage;
    }

    public void setFaultPhaseBVoltage(float faultPhaseBVoltage) {
        this.faultPhaseBVoltage = faultPhaseBVoltage;
    }

    public float getFaultPhaseCVoltage() {
        return faultPhaseCVoltage;
    }

    public void setFaultPhaseCVoltage(float faultPhaseCVoltage) {
        this.faultPhaseCVoltage = faultPhaseCVoltage;
    }

    public float getFaultModuleTemperature() {
        return faultModuleTemperature;
    }

    public void setFaultModuleTemperature(float faultModuleTemperature) {
        this.faultModuleTemperature = faultModuleTemperature;
    }

    public float getFaultInverterTemperature() {
        return faultInverterTemperature;
    }

    public void setFaultInverterTemperature(float faultInverterTemperature) {
        this.faultInverterTemperature = faultInverterTemperature;
    }

    public float getFaultPFCTemperature() {
        return faultPFCTemperature;
    }

    public void setFaultPFCTemperature(float faultPFCTemperature) {
        this.faultPFCTemperature = faultPFCTemperature;
    }

    public float getFaultUnderLoadPotSetting() {
        return faultUnderLoadPotSetting;
    }

    public void setFaultUnderLoadPotSetting(float faultUnderLoadPotSetting) {
        this.faultUnderLoadPotSetting = faultUnderLoadPotSetting;
    }

    public float getFaultDemand() {
        return faultDemand;
    }

    public void setFaultDemand(float faultDemand) {
        this.faultDemand = faultDemand;
    }

    public int getFaultLogNumber() {
        return faultLogNumber;
    }

    public void setFaultLogNumber(int faultLogNumber) {
        this.faultLogNumber = faultLogNumber;
    }

    //START Property Setters and Getters for Current and Previous Log

    public int getCurrentPreviousDataCaptured() {
        // buildConfigLog sets this to 1, so a nonzero value shows that a configuration record was
        // decoded into this object.
        return currentPreviousDataCaptured;
    }

    public void setCurrentPreviousDataCaptured(int currentPreviousDataCaptured) {
        this.currentPreviousDataCaptured = currentPreviousDataCaptured;
    }

    public int getCurrentPreviousDipSwitchSettings() {
        return currentPreviousDipSwitchSettings;
    }

    public void setCurrentPreviousDipSwitchSettings(int currentPreviousDipSwitchSettings) {
        this.currentPreviousDipSwitchSettings = currentPreviousDipSwitchSettings;
    }

    public int getCurrentPreviousMotorSize() {
        return currentPreviousMotorSize;
    }

    public void setCurrentPreviousMotorSize(int currentPreviousMotorSize) {
        this.currentPreviousMotorSize = currentPreviousMotorSize;
    }

    public int getCurrentPreviousPumpSize() {
        return currentPreviousPumpSize;
    }

    public void setCurrentPreviousPumpSize(int currentPreviousPumpSize) {
        this.currentPreviousPumpSize = currentPreviousPumpSize;
    }

    public int getCurrentPreviousUnderLoadSetPoint() {
        return currentPreviousUnderLoadSetPoint;
    }

    public void setCurrentPreviousUnderLoadSetPoint(int currentPreviousUnderLoadSetPoint) {
        this.currentPreviousUnderLoadSetPoint = currentPreviousUnderLoadSetPoint;
    }

    public int getCurrentPreviousFEConnectOnlySettings() {
        return currentPreviousFEConnectOnlySettings;
    }

    public void setCurrentPreviousFEConnectOnlySettings(int currentPreviousFEConnectOnlySettings) {
        this.currentPreviousFEConnectOnlySettings = currentPreviousFEConnectOnlySettings;
    }

    public int getCurrentPreviousUnderLoadHour() {
        return currentPreviousUnderLoadHour;
    }

    public void setCurrentPreviousUnderLoadHour(int currentPreviousUnderLoadHour) {
        this.currentPreviousUnderLoadHour = currentPreviousUnderLoadHour;
    }

    public int getCurrentPreviousUnderLoadMinute() {
        return currentPreviousUnderLoadMinute;
    }

    public void setCurrentPreviousUnderLoadMinute(int currentPreviousUnderLoadMinute) {
        this.currentPreviousUnderLoadMinute = currentPreviousUnderLoadMinute;
    }

    public int getCurrentPreviousUnderLoadSecond() {
        return currentPreviousUnderLoadSecond;
    }

    public void setCurrentPreviousUnderLoadSecond(int currentPreviousUnderLoadSecond) {
        this.currentPreviousUnderLoadSecond = currentPreviousUnderLoadSecond;
    }

    /**
     * There is no getter. The value is read only by getConfigCodeDescriptionWithPreviousLog, and
     * only for the surface application type.
     */
    public void setCurrentPreviousUnderLoadPrimeDelay(int pumpPrimeTime) {
        this.currentPreviousUnderLoadPrimeDelay = pumpPrimeTime;
    }


    /**
     * Takes an int and widens it to float. buildConfigLog instead stores tenths, such as 15.5, so
     * values set here never carry a fraction.
     */
    public void setCurrentPreviousMaxCurrentLimit(int maxCurrentLimit) {
        this.currentPreviousMaxCurrentLimit = maxCurrentLimit;
    }

    public int getCurrentPreviousMaxFrequency() {
        return currentPreviousMaxFrequency;
    }

    public void setCurrentPreviousMaxFrequency(int currentPreviousMaxFrequency) {
        this.currentPreviousMaxFrequency = currentPreviousMaxFrequency;
    }

    public int getCurrentPreviousMinFrequency() {
        return currentPreviousMinFrequency;
    }

    public void setCurrentPreviousMinFrequency(int currentPreviousMinFrequency) {
        this.currentPreviousMinFrequency = currentPreviousMinFrequency;
    }

    public int getCurrentPreviousLanguage() {
        return currentPreviousLanguage;
    }

    public void setCurrentPreviousLanguage(int currentPreviousLanguage) {
        this.currentPreviousLanguage = currentPreviousLanguage;
    }

    public int getCurrentPreviousPotModeSetting() {
        return currentPreviousPotModeSetting;
    }

    public void setCurrentPreviousPotModeSetting(int currentPreviousPotModeSetting) {
        this.currentPreviousPotModeSetting = currentPreviousPotModeSetting;
    }

    public int getCurrentPreviousAlternatorConfig() {
        return currentPreviousAlternatorConfig;
    }

    public void setCurrentPreviousAlternatorConfig(int currentPreviousAlternatorConfig) {
        this.currentPreviousAlternatorConfig = currentPreviousAlternatorConfig;
    }

    public int getCurrentPreviousAlternatorTime() {
        return currentPreviousAlternatorTime;
    }

    public void setCurrentPreviousAlternatorTime(int currentPreviousAlternatorTime) {
        this.currentPreviousAlternatorTime = currentPreviousAlternatorTime;
    }

    public int getCurrentPreviousTransducerRange() {
        return currentPreviousTransducerRange;
    }

    public void setCurrentPreviousTransducerRange(int currentPreviousTransducerRange) {
        this.currentPreviousTransducerRange = currentPreviousTransducerRange;
    }
    public int getCurrentPreviousPrimarySetpoint() {
        return currentPreviousPrimarySetpoint;
    }

    /**
     * buildConfigLog stores word 8 divided by 100 with integer division, so a value set here is
     * compared on that same scale.
     */
    public void setCurrentPreviousPrimarySetpoint(int primrarySetPoint) {
        this.currentPreviousPrimarySetpoint = primrarySetPoint;
    }

    public int getCurrentPreviousCutInSetpoint() {
        return currentPreviousCutInSetpoint;
    }

    public void setCurrentPreviousCutInSetpoint(int cutInSetpoint) {
        this.currentPreviousCutInSetpoint = cutInSetpoint;
    }

    public int getCurrentPreviousNumberOfDrives() {
        return currentPreviousNumberOfDrives;
    }

    public void setCurrentPreviousNumberOfDrives(int currentPreviousNumberOfDrives) {
        this.currentPreviousNumberOfDrives = currentPreviousNumberOfDrives;
    }

    public String getCurrentPreviousFanSpeedSelection() {
        return currentPreviousFanSpeedSelection;
    }

    public void setCurrentPreviousFanSpeedSelection(String fanSpeedSelection) {
        this.currentPreviousFanSpeedSelection = fanSpeedSelection;
    }

    public String getCurrentPreviousBusSelection() {
        return currentPreviousBusSelection;
    }

    public void setCurrentPreviousBusSelection(String busSelection) {
        this.currentPreviousBusSelection = busSelection;
    }

    public float getCurrentPreviousProportionalValue() {
        return currentPreviousProportionalValue;
    }

    public void setCurrentPreviousProportionalValue(float currentPreviousProportionalValue) {
        this.currentPreviousProportionalValue = currentPreviousProportionalValue;
    }

    public float getCurrentPreviousIntegrationTime() {
        return currentPreviousIntegrationTime;
    }

    public void setCurrentPreviousIntegrationTime(float currentPreviousIntegrationTime) {
        this.currentPreviousIntegrationTime = currentPreviousIntegrationTime;
    }

    /**
     * No getter. Codes 0, 1 and 2 get named texts in the description method, and any other code is
     * shown as custom with the tuning values.
     */
    public void setCurrentPreviousSystemResponse(final int systemResponse) {
        currentPreviousSystemResponse = systemResponse;
    }

    /**
     * The description method shows this multiplied by 10, so a stored 5 appears as 50.
     */
    public void setCurrentPreviousRampRate(final int rampRate) {
        currentPreviousRampRate = rampRate;
    }

    /**
     * No getter. The value is read only by the last check in
     * getConfigCodeDescriptionWithPreviousLog.
     */
    public void setCurrentPreviousBrokenPipeDetectTime(final int brokenPipeDetectTime) {
        currentPreviousBrokenPipeDetectTime = brokenPipeDetectTime;
    }

    public int getConfigMotorSize() {
        return configMotorSize;
    }

    public void setConfigMotorSize(int configMotorSize) {
        this.configMotorSize = configMotorSize;
    }

    public int getConfigPumpSize() {
        return configPumpSize;
    }

    public void setConfigPumpSize(int configPumpSize) {
        this.configPumpSize = configPumpSize;
    }

    public boolean isConfigUnitsAreKw() {
        return configUnitsAreKw;
    }

    public void setConfigUnitsAreKw(boolean configUnitsAreKw) {
        this.configUnitsAreKw = configUnitsAreKw;
    }

    public int getConfigBumpMode() {
        return configBumpMode;
    }

    public void setConfigBumpMode(int configBumpMode) {
        this.configBumpMode = configBumpMode;
    }

    public int getConfigTankSize() {
        return configTankSize;
    }

    public void setConfigTankSize(int configTankSize) {
        this.configTankSize = configTankSize;
    }

    public int getConfigCarrier() {
        return configCarrier;
    }

    public void setConfigCarrier(int configCarrier) {
        this.configCarrier = configCarrier;
    }


    public int getConfigFanSpeed() {
        return configFanSpeed;
    }

    public void setConfigFanSpeed(int configFanSpeed) {
        this.configFanSpeed = configFanSpeed;
    }

    public int getConfigUnderLoad() {
        return configUnderLoad;
    }

    public void setConfigUnderLoad(int configUnderLoad) {
        this.configUnderLoad = configUnderLoad;
    }

    public int getConfigUnderLoadHour() {
        return configUnderLoadHour;
    }

    public void setConfigUnderLoadHour(int configUnderLoadHour) {
        this.configUnderLoadHour = configUnderLoadHour;
    }

    public int getConfigUnderLoadMinutes() {
        return configUnderLoadMinutes;
    }

    public void setConfigUnderLoadMinutes(int configUnderLoadMinutes) {
        this.configUnderLoadMinutes = configUnderLoadMinutes;
    }

    public int getConfigUnderLogSeconds() {
        return configUnderLogSeconds;
    }

    public void setConfigUnderLogSeconds(int configUnderLogSeconds) {
        this.configUnderLogSeconds = configUnderLogSeconds;
    }

    public int getConfigMaxFrequency() {
        return configMaxFrequency;
    }

    public void setConfigMaxFrequency(int configMaxFrequency) {
        this.configMaxFrequency = configMaxFrequency;
    }

    public int getConfigMinFrequency() {
        return configMinFrequency;
    }

    public void setConfigMinFrequency(int configMinFrequency) {
        this.configMinFrequency = configMinFrequency;
    }


    /**
     * Returns the flag that every builder reads again to choose the log number source and the date
     * text.
     */
    public boolean getIsEFLog() {
        return isEFLog;
    }

    /**
     * Set this before buildLog: the flag decides both where the type is read and which list the
     * builder receives.
     */
    public void setIsEFLog(boolean EFLog) {
        isEFLog = EFLog;
    }

    //Determine wether has retrieved all of the log data according to device hardware version.
    public boolean hasRetrievedAllDataForHardwareRev(String hardwareVersionString){
        // A null version gives false. A version equal to "0" needs groups 4, 5 and 6 to be
        // non-null. Any other version gives true without checking any list, groupEFData included.
        boolean isComplete = false;

        //Continue if hardware rev is not 0, if hardware rev is 0 then we need to check each group for data, return false if unable to receive all of the data that we need.
        if (hardwareVersionString != null) {
            isComplete = true;
            // This is exact string equality, so a value such as "00" or " 0" takes the path for
            // other versions and is reported complete.
            if (hardwareVersionString.equals("0")) {
                //check that we have all 3 data sections.
                if(group4Data == null || group5Data == null || group6Data == null)
                    isComplete = false;
            }
        }

        return  isComplete;
    }

    /**
     * Picks the type and the word list, then calls one builder. Exceptions raised inside a
     * builder, such as a short list or a non-numeric word, are not caught here and reach the
     * caller.
     */
    public void buildLog(){
        int localLogType;
        ArrayList<String> localLogData = null;

        // determine the data contained for the device type, then the log type
        try {
            if (isEFLog) {  //Get log type from EEPROM data contained in group EF
                // The type is the second-to-last entry of groupEFData. The same list, unchanged,
                // becomes the builder's words, so the builders' fixed indexes count from the start
                // of the EF record.
                localLogType = Integer.parseInt(groupEFData.get(groupEFData.size() - 2));
                localLogData = groupEFData;
            }
            else {         //Get log type from RAM data, if device is NPT device which does not support EEPROM log save
                // The type comes from group 6 at index 3 while the words come from group 4, so
                // both lists must be set on this path.
                localLogType = Integer.parseInt(group6Data.get(3));
                localLogData = group4Data;
            }
        }catch (Exception e)
        {
            // Any exception during selection, such as a null list, an index out of range or a
            // non-numeric type, lands here. The value -1 matches no case, so no builder runs and
            // csvObject keeps its old value.
            localLogType = -1;
            // The empty list is never handed to a builder, because -1 always reaches the default
            // branch.
            localLogData = new ArrayList<String>(); //Create an empty list here so that we avoid a null pointer assignment at the end of the method.
        }

        // logType is stored before dispatch, so it holds the new type even when the builder then
        // throws partway through.
        logType = localLogType;
        switch (logType) {
            case LOG_TYPE_FAULT:
                buildFaultLog(localLogData);
                break;
            case LOG_TYPE_EVENT_CONFIG_CHANGE:
                buildConfigLog(localLogData);
                break;
            case LOG_TYPE_EVENT_RESET:
                buildResetLog(localLogData);
                break;
            case LOG_TYPE_EVENT_TEMPERATURE:
                buildTempLog(localLogData);
                break;
            case LOG_TYPE_EVENT_MOTOR_RUN_TIME:
                buildMotorRunLog(localLogData);
                break;
            case LOG_TYPE_EVENT_POWER_ON_TIME:
                buildPowerOnLog(localLogData);
                break;
            case LOG_TYPE_EVENT_COMM_STATE:
                buildCommLog(localLogData);
                break;
            case LOG_TYPE_EVENT_CURRENT_LIMIT:
                buildCurrentLog(localLogData);
                break;
            case LOG_TYPE_EVENT_OVERLOAD:
                buildOverloadLog(localLogData);
                break;
            default:
                break;
        }
    }

    /**
     * Expects at least 26 words, because index 25 is read for the CSV record. A parse failure
     * midway leaves the fields already assigned updated and csvObject unchanged.
     */
    private void buildFaultLog( ArrayList<String> localLogData){
        //Parse data from log and put them into the fault log property for current log in the log object.
        faultRecurranceCount = Integer.parseInt(localLogData.get(0)) / 256;
        // Word 0 packs the recurrence count in its high byte and the code in its low byte. For
        // example, 770 gives 770 / 256 = 3 recurrences and code 770 - 768 = 2.
        faultCode = Integer.parseInt(localLogData.get(0)) - (faultRecurranceCount * 256);
        // Word 5 is the high half and word 4 the low half. For example, words 5 = 1 and 4 = 10
        // give 65536 + 10 = 65546 seconds.
        faultEventTime = Long.parseLong(localLogData.get(5)) * 65536 + Long.parseLong(localLogData.get(4));

        // Stays "n/a" for logs from group 4, whose times are not turned into a calendar date.
        String logDate = "n/a" ;

        //Only EEPROM log times are stored in seconds and can be shown as a date
        if (isEFLog)
            logDate = NPT_DataUtils.stringFromDateInSeconds(faultEventTime);

        // The cast binds before the division, so the long is narrowed to int first. Tracing 65546
        // seconds: day 0, hour 65546 / 3600 = 18, minute (65546 - 64800) / 60 = 12.
        faultEventDay = (int) faultEventTime / 86400;
        faultEventHour = ((int) faultEventTime - (faultEventDay * 24 * 60 * 60)) / 3600;
        faultEventMinute = ((int) faultEventTime - (faultEventDay * 24 * 60 * 60) - (faultEventHour * 60 * 60)) / 60;
        // For example, a raw 32000 becomes 320.0. The CSV record later receives (int) of this
        // value, so the fraction is dropped there.
        float busVoltage = Float.parseFloat(localLogData.get(6)) / 100;
        faultBusVoltage = busVoltage;
        float rectifiedVoltage = Float.parseFloat(localLogData.get(7)) / 100;
        faultVrect = rectifiedVoltage;
        // Tenths of an amp: a raw 125 becomes 12.5, which the CSV record receives through "%.1f"
        // as "12.5".
        float phaseACurrent = Float.parseFloat(localLogData.get(8)) / 10;
        faultPhaseACurrent = phaseACurrent;
        float phaseBCurrent = Float.parseFloat(localLogData.get(9)) / 10;
        faultPhaseBCurrent = phaseBCurrent;
        float phaseCCurrent = Float.parseFloat(localLogData.get(10)) / 10;
        faultPhaseCCurrent = phaseCCurrent;
        float phaseAVoltage = Float.parseFloat(localLogData.get(11)) / 100;
        faultPhaseAVoltage = phaseAVoltage;
        float phaseBVoltage = Float.parseFloat(localLogData.get(12)) / 100;
        faultPhaseBVoltage = phaseBVoltage;
        float phaseCVoltage = Float.parseFloat(localLogData.get(13)) / 100;
        faultPhaseCVoltage = phaseCVoltage;
        // The field gets the scaled value, but the CSV record is given raw word 17. The PFC
        // temperature, by contrast, is passed scaled.
        float moduleTemperature = Float.parseFloat(localLogData.get(17)) / 10;
        faultModuleTemperature = moduleTemperature;
        float PFCTemperature = Float.parseFloat(localLogData.get(18)) / 10;
        faultPFCTemperature = PFCTemperature;
        // The field gets the scaled percent, but the CSV record is given raw word 20.
        float potSourcePercent = Float.parseFloat(localLogData.get(20)) / 10;
        faultUnderLoadPotSetting = potSourcePercent;
        // For example, a raw 456 becomes 45.6, and the CSV record receives "45.6".
        float busDemand = Float.parseFloat(localLogData.get(24)) / 10;
        faultDemand = busDemand;

        //For EEPROM logs the log number is always at the last position of the EF data, otherwise it comes from group 6
        if (isEFLog)
            faultEventLogNumber = Integer.parseInt(groupEFData.get(groupEFData.size() - 1));
        else
            faultEventLogNumber = Integer.parseInt(group6Data.get(4));

        // The arguments are positional. Raw words 2, 3, 14 to 17, 19 to 23 and 25 are passed as
        // strings, with 22 ahead of 21, so moving any argument sends a value to a different
        // parameter of NPT_CSVFault.
        csvObject =  new NPT_CSVFault(logDate,
                String.valueOf(faultEventDay),
                String.valueOf(faultEventHour),
                String.valueOf(faultEventMinute),
                String.valueOf(faultRecurranceCount),
                String.valueOf(faultCode),
                String.valueOf((int)faultBusVoltage),
                String.valueOf((int)faultVrect),
                String.format(Locale.US, "%.1f", faultPhaseACurrent),
                String.format(Locale.US, "%.1f", faultPhaseBCurrent),
                String.format(Locale.US, "%.1f", faultPhaseCCurrent),
                localLogData.get(2),
                localLogData.get(3),
                localLogData.get(14),
                localLogData.get(15),
                localLogData.get(16),
                localLogData.get(17),
                String.valueOf(faultPFCTemperature),
                localLogData.get(19),
                localLogData.get(20),
                localLogData.get(22),
                localLogData.get(21),
                localLogData.get(23),
                String.format(Locale.US, "%.1f", faultDemand),
                localLogData.get(25),
                String.valueOf(faultEventLogNumber),
                context);
    }

    /**
     * Decodes a configuration record. Words 0 to 7 have the same meaning in both layouts, and the
     * fields after that depend on the hardware version given to the constructor. The other layout
     * reads up to word 26, so it needs at least 27 words.
     */
    private void buildConfigLog( ArrayList<String> localLogData){
        // Word 1 is high and word 0 low. For example, 1 and 3600 give 69136 seconds.
        faultEventTime = Long.parseLong(localLogData.get(1)) * 65536 + Long.parseLong(localLogData.get(0));

        String logDate = "n/a";

        if (isEFLog)
            logDate = NPT_DataUtils.stringFromDateInSeconds(faultEventTime);

        // Tracing 69136 seconds: day 0, hour 69136 / 3600 = 19, minute (69136 - 68400) / 60 = 12.
        faultEventDay = (int)(faultEventTime / 86400);
        faultEventHour = (int)((faultEventTime  - (faultEventDay * 24 * 60 * 60)) / 3600);
        faultEventMinute = (int)((faultEventTime  - (faultEventDay * 24 * 60 * 60) - (faultEventHour * 60 * 60)) / 60);

        // The log number source follows isEFLog just as in the other builders: the last EF entry,
        // or index 4 of group 6.
        if (isEFLog)
            faultEventLogNumber = Integer.parseInt(groupEFData.get(groupEFData.size() - 1));
        else
            faultEventLogNumber = Integer.parseInt(group6Data.get(4));
        // Words 4 to 7 are stored the same way in both layouts, so the description method can
        // compare them between logs of either hardware version.
        currentPreviousDataCaptured = 1;
        currentPreviousDipSwitchSettings = Integer.parseInt(localLogData.get(4));
        currentPreviousMotorSize = Integer.parseInt(localLogData.get(5));
        currentPreviousPumpSize = Integer.parseInt(localLogData.get(6));
        currentPreviousUnderLoadSetPoint = Integer.parseInt(localLogData.get(7));

        //Calculate values for Current event

        int uLog_Fc_Lo_Day = Integer.parseInt(localLogData.get(1)) * 65536 + Integer.parseInt(localLogData.get(0));
        // The same two words that gave faultEventTime are combined again in int arithmetic. Their
        // day, hour and minute are what the CSV record receives for the event time.
        int uLog_Fc_Day = uLog_Fc_Lo_Day / 86400;
        int uLog_Fc_Hour = (uLog_Fc_Lo_Day  - (uLog_Fc_Day * 24 * 60 * 60)) / 3600;
        int uLog_Fc_Min = (uLog_Fc_Lo_Day  - (uLog_Fc_Day * 24 * 60 * 60) - (uLog_Fc_Hour * 60 * 60)) / 60;
        // A second duration from words 3 and 2. For example, 2 * 65536 = 131072 seconds gives day
        // 1, hour 44672 / 3600 = 12 and minute 1472 / 60 = 24.
        int uLog_Fc_Lo = Integer.parseInt(localLogData.get(3)) * 65536 + Integer.parseInt(localLogData.get(2));
        int uLog_Fc_Lo_Days = uLog_Fc_Lo / 86400 ;
        int uLog_Fc_Lo_Hour = (uLog_Fc_Lo  - (uLog_Fc_Lo_Days * 24 * 60 * 60)) / 3600;
        int uLog_Fc_Lo_Min = (uLog_Fc_Lo  - (uLog_Fc_Lo_Days * 24 * 60 * 60) - (uLog_Fc_Lo_Hour * 60 * 60)) / 60;

        //Get motor size and pump size values
        int motorSize = Integer.parseInt(localLogData.get(5));
        // The size code is 1-based. For example, 3 selects motorRatings.get(2).get(1), while 0 or
        // a code past the table's size falls back to the raw word text.
        String motorSizeString = "";

        if(motorSize >= 1 && motorSize <= NPT_DeviceData.motorRatings.size())
            motorSizeString = NPT_DeviceData.motorRatings.get(motorSize - 1).get(1);
        else
            motorSizeString = localLogData.get(5);

        int pumpSize = Integer.parseInt(localLogData.get(6));
        String pumpSizeString="";

        // This uses the same 1-based lookup as the motor size, against NPT_DeviceData.pumpRatings,
        // with the raw word text as the fallback.
        if(pumpSize >= 1 && pumpSize <= NPT_DeviceData.pumpRatings.size())
            pumpSizeString = NPT_DeviceData.pumpRatings.get(pumpSize - 1).get(1);
        else
            pumpSizeString = localLogData.get(6);

        // Reads the field set by the constructor, not the application's current device. A log
        // built here and described later can therefore take different branches in the two places.
        if( hardwareVersion.equals("0")){
            // Layout for hardware "0": the settings mask is word 8, and the underload time is
            // words 9 to 11. Primary setpoint, cut-in, response, ramp, transducer range, prime
            // delay and current limit are not written on this path.
            currentPreviousFEConnectOnlySettings = Integer.parseInt(localLogData.get(8));
            currentPreviousUnderLoadHour = Integer.parseInt(localLogData.get(9));
            currentPreviousUnderLoadMinute = Integer.parseInt(localLogData.get(10));
            currentPreviousUnderLoadSecond = Integer.parseInt(localLogData.get(11));
            currentPreviousMaxFrequency = Integer.parseInt(localLogData.get(12));
            currentPreviousMinFrequency = Integer.parseInt(localLogData.get(13));
            // In this layout the alternator configuration and the number of drives are two
            // separate words, 20 and 21, and no byte splitting is done.
            currentPreviousAlternatorConfig = Integer.parseInt(localLogData.get(20));
            currentPreviousNumberOfDrives = Integer.parseInt(localLogData.get(21));
            currentPreviousAlternatorTime = Integer.parseInt(localLogData.get(17));

            // The arguments are positional and some words are passed more than once, as written,
            // so any edit must keep the count and order matching the NPT_CSVConfig constructor.
            csvObject = new NPT_CSVConfig(String.valueOf(faultEventLogNumber),
                    logDate,
                    String.valueOf(uLog_Fc_Day),
                    String.valueOf(uLog_Fc_Hour),
                    String.valueOf(uLog_Fc_Min),
                    localLogData.get(8),
                    localLogData.get(4),/*DIP Switch Settings*/
                    motorSizeString,/*Motor Size*/
                    pumpSizeString,/*Pump Size*/
                    localLogData.get(7),
                    localLogData.get(9),
                    localLogData.get(10),
                    localLogData.get(11),
                    localLogData.get(12),/*Max Freq*/
                    localLogData.get(13),/*Min Freq*/
                    localLogData.get(14),
                    String.valueOf(uLog_Fc_Lo_Days),
                    String.valueOf(uLog_Fc_Lo_Hour),
                    String.valueOf(uLog_Fc_Lo_Min),
                    localLogData.get(15),
                    localLogData.get(16),
                    localLogData.get(12),
                    localLogData.get(19),
                    localLogData.get(20),
                    localLogData.get(21),/*Number of Drives*/
                    localLogData.get(22),
                    localLogData.get(23),
                    localLogData.get(18),
                    localLogData.get(25),
                    localLogData.get(25),
                    localLogData.get(25),
                    "n/a",
                    "n/a",
                    context);
        }
        else{
            // Layout for other hardware: the settings mask moves to word 9, word 8 becomes the
            // primary setpoint, and the underload time shifts to words 10 to 12.
            currentPreviousFEConnectOnlySettings = Integer.parseInt(localLogData.get(9));
            // Integer division drops the remainder. For example, 5050 becomes 50, so the
            // description method cannot see a change between 5000 and 5099.
            currentPreviousPrimarySetpoint = Integer.parseInt(localLogData.get(8)) / 100;
            // A float division keeps tenths. For example, 155 becomes 15.5.
            currentPreviousMaxCurrentLimit = Float.parseFloat(localLogData.get(23)) / 10;
            currentPreviousUnderLoadHour = Integer.parseInt(localLogData.get(10));
            currentPreviousUnderLoadMinute = Integer.parseInt(localLogData.get(11));
            currentPreviousUnderLoadSecond = Integer.parseInt(localLogData.get(12));
            currentPreviousUnderLoadPrimeDelay = Integer.parseInt(localLogData.get(26));
            currentPreviousMaxFrequency = Integer.parseInt(localLogData.get(13));
            currentPreviousMinFrequency = Integer.parseInt(localLogData.get(14));
            currentPreviousAlternatorTime = Integer.parseInt(localLogData.get(17));
            //High byte holds the number of drives, low byte the alternator configuration
            String numberOfDrives = String.valueOf(((Integer.parseInt(localLogData.get(16)) & 0xFF00)>> 8));
            // For example, word 16 = 513 (0x0201) gives "2" drives and alternator configuration
            // "1". The strings are kept because the CSV record receives them directly.
            String alternatorConfig = String.valueOf((Integer.parseInt(localLogData.get(16)) & 0xFF));
            currentPreviousAlternatorConfig = Integer.parseInt(alternatorConfig);
            currentPreviousNumberOfDrives = Integer.parseInt(numberOfDrives);
            // This layout carries no language word, so the field is forced to 0.
            currentPreviousLanguage = 0;
            // Only the low byte of word 18 is kept. For example, 356 (0x0164) gives 100.
            currentPreviousTransducerRange = Integer.parseInt(localLogData.get(18)) & 0xFF;
            // This uses the same integer division as the primary setpoint. For example, 4025
            // becomes 40.
            currentPreviousCutInSetpoint = Integer.parseInt(localLogData.get(19)) / 100;
            // Stored without scaling, unlike the integration time below.
            currentPreviousProportionalValue = Float.parseFloat(localLogData.get(20));
            // This is a float divide, so one decimal survives. For example, 25 becomes 2.5.
            currentPreviousIntegrationTime = Float.parseFloat(localLogData.get(21)) / 10;
            // Words 24, 25 and 22 are stored unscaled. The description method multiplies the ramp
            // rate by 10 only when it displays it.
            currentPreviousSystemResponse = Integer.parseInt(localLogData.get(24));
            currentPreviousRampRate = Integer.parseInt(localLogData.get(25));
            currentPreviousBrokenPipeDetectTime = Integer.parseInt(localLogData.get(22));

            // The arguments are positional. This layout passes derived strings for the alternator
            // configuration, number of drives, setpoints and integration time where the other
            // layout passes raw words.
            csvObject = new NPT_CSVConfig(String.valueOf(faultEventLogNumber),
                    logDate,
                    String.valueOf(uLog_Fc_Day),
                    String.valueOf(uLog_Fc_Hour),
                    String.valueOf(uLog_Fc_Min),
                    localLogData.get(9),
                    localLogData.get(4),/*DIP Switch Settings*/
                    motorSizeString,/*Motor Size*/
                    pumpSizeString,/*Pump Size*/
                    localLogData.get(7),
                    localLogData.get(10),
                    localLogData.get(11),
                    localLogData.get(12),
                    localLogData.get(13),/*Max Freq*/
                    localLogData.get(14),/*Min Freq*/
                    localLogData.get(14),
                    String.valueOf(uLog_Fc_Lo_Days),
                    String.valueOf(uLog_Fc_Lo_Hour),
                    String.valueOf(uLog_Fc_Lo_Min),
                    localLogData.get(0),
                    localLogData.get(0),
                    localLogData.get(5),
                    localLogData.get(11),
                    alternatorConfig,
                    numberOfDrives,/*Number of Drives*/
                    localLogData.get(17),
                    localLogData.get(23),
                    localLogData.get(18),
                    /*Primary Setpoint*/ String.valueOf(currentPreviousPrimarySetpoint),
                    /*Cut-In Setpoint*/ String.valueOf(currentPreviousCutInSetpoint),
                    localLogData.get(5),
                    localLogData.get(20),
                    String.valueOf(currentPreviousIntegrationTime),/*Integration time*/
                    context);
        }

    }

    /**
     * Expects at least 10 words, because words 8 and 9 are passed to the CSV record raw.
     */
    private void buildResetLog( ArrayList<String> localLogData){
        if (isEFLog)
            faultEventLogNumber = Integer.parseInt(groupEFData.get(groupEFData.size() - 1));
        else
            faultEventLogNumber = Integer.parseInt(group6Data.get(4));

        // Both words are parsed as int and combined before the result is stored in the long. For
        // example, 2 and 100 give 131172 seconds.
        long resetEventTime = Integer.parseInt(localLogData.get(1)) * 65536 + Integer.parseInt(localLogData.get(0));

        String logDate = "n/a";

        if (isEFLog)
            logDate = NPT_DataUtils.stringFromDateInSeconds(resetEventTime);

        // Tracing 131172 seconds: day 1, hour 44772 / 3600 = 12, minute (44772 - 43200) / 60 = 26.
        int resetEventDay = (int)(resetEventTime / 86400);
        int resetEventHour = (int)((resetEventTime  - (resetEventDay * 24 * 60 * 60)) / 3600);
        int resetEventMinute = (int)((resetEventTime  - (resetEventDay * 24 * 60 * 60) - (resetEventHour * 60 * 60)) / 60);

        //Calculte uptime of NPT Device

        int uLog_Fc_Lo_Day = Integer.parseInt(localLogData.get(3)) * 65536 + Integer.parseInt(localLogData.get(2));
        // Words 3 and 2 give the device uptime in seconds, split the same way as the event time.
        int uLog_Fc_Days = uLog_Fc_Lo_Day / 86400;
        int uLog_Fc_Hour = (uLog_Fc_Lo_Day  - (uLog_Fc_Days * 24 * 60 * 60)) / 3600;
        int uLog_Fc_Min = (uLog_Fc_Lo_Day  - (uLog_Fc_Days * 24 * 60 * 60) - (uLog_Fc_Hour * 60 * 60)) / 60;


        // The event time stays in locals, so faultEventTime and the day, hour and minute fields
        // keep the values of an earlier build.
        csvObject = new NPT_CSVReset(String.valueOf(faultEventLogNumber),
                logDate,
                String.valueOf(resetEventDay),
                String.valueOf(resetEventHour),
                String.valueOf(resetEventMinute),
                String.valueOf(uLog_Fc_Days),
                String.valueOf(uLog_Fc_Hour),
                String.valueOf(uLog_Fc_Min),
                localLogData.get(8),
                localLogData.get(9),
                context);
    }

    /**
     * Expects at least 13 words, with temperatures in tenths of a degree at words 11 and 12.
     */
    private void buildTempLog( ArrayList<String> localLogData){

        if (isEFLog) {//For EEPROM Log Data, get the log number from the EF Group, which is always the last byte of the array
            faultEventLogNumber = Integer.parseInt(groupEFData.get(groupEFData.size() - 1));
        }
        else {/* For devices that do not support the new logging saving we can get the log number from Group 6's log sub-group */
            faultEventLogNumber = Integer.parseInt(this.group6Data.get(4));
        }
        // Word 1 is high and word 0 low, and the result is kept only in locals, not in
        // faultEventTime.
        long eventTime = Integer.parseInt(localLogData.get(1)) * 65536 + Integer.parseInt(localLogData.get(0));

        String logDate = "n/a";

        if (isEFLog)
            logDate = NPT_DataUtils.stringFromDateInSeconds(eventTime);

        int eventDay = (int)(eventTime / 86400);
        int eventHour = (int)((eventTime  - (eventDay * 24 * 60 * 60)) / 3600);
        int eventMinute = (int)((eventTime  - (eventDay * 24 * 60 * 60) - (eventHour * 60 * 60)) / 60);
        //Calculte uptime of NPT Device

        long powerOnEventTime = Long.parseLong(localLogData.get(3)) * 65536 + Long.parseLong(localLogData.get(2));

        // The uptime comes from words 3 and 2, parsed as long, and is split into days, hours and
        // minutes like the event time.
        int uLog_FC_Up_Days = (int)(powerOnEventTime / 86400);
        int uLog_Fc_Hour = (int)((powerOnEventTime  - (uLog_FC_Up_Days * 24 * 60 * 60)) / 3600);
        int uLog_Fc_Min = (int)((powerOnEventTime  - (uLog_FC_Up_Days * 24 * 60 * 60) - (uLog_Fc_Hour * 60 * 60)) / 60);


        // Each pair is passed with the even word first and the odd word second. Three pairs cover
        // words 4 to 9.
        long uLog_Int_Adj_Lg = NPT_DataUtils.calculateLswMsw(Long.parseLong(localLogData.get(4)), Long.parseLong(localLogData.get(5)));
        long uLog_Int_Adj_Hi = NPT_DataUtils.calculateLswMsw(Long.parseLong(localLogData.get(6)), Long.parseLong(localLogData.get(7)));
        long uLog_Ext_Adj_Lg = NPT_DataUtils.calculateLswMsw(Long.parseLong(localLogData.get(8)), Long.parseLong(localLogData.get(9)));

        // For example, a raw 253 becomes "25.3 C". Locale.US keeps the decimal point a period
        // whatever the device language.
        float temperatureRaw = Float.parseFloat(localLogData.get(11)) / 10;
        String temperatureVal = String.format(Locale.US,"%.1f C", temperatureRaw);
        temperatureRaw = Float.parseFloat(localLogData.get(12)) / 10;
        String opRangeVal = String.format(Locale.US,"%.1f C", temperatureRaw);
        // Word 10 is passed unchanged between the three adjustment values and the two formatted
        // temperatures.
        csvObject = new NPT_CSVTemp(String.valueOf(faultEventLogNumber),
                logDate,
                String.valueOf(eventDay),
                String.valueOf(eventHour),
                String.valueOf(eventMinute),
                String.valueOf(uLog_FC_Up_Days),
                String.valueOf(uLog_Fc_Hour),
                String.valueOf(uLog_Fc_Min),
                String.valueOf(uLog_Int_Adj_Lg),
                String.valueOf(uLog_Int_Adj_Hi),
                String.valueOf(uLog_Ext_Adj_Lg),
                localLogData.get(10),
                temperatureVal,
                opRangeVal,
                context);
    }

    /**
     * Decodes a power-on record. Unlike most builders, it splits the event time into 365-day years
     * and builds no calendar date.
     */
    private void buildPowerOnLog( ArrayList<String> localLogData){
        faultEventTime = Long.parseLong(localLogData.get(1)) * 65536 + Long.parseLong(localLogData.get(0));
        // For example, 31626000 seconds gives year 1. The remainder 90000 gives day 1, hour 1 and
        // minute 0.
        faultEventYear = (int)(faultEventTime / 31536000);
        faultEventDay = (int)(faultEventTime % 31536000) / 86400;
        faultEventHour = (int)(faultEventTime % 31536000 % 86400) / 3600;
        faultEventMinute = (int)(faultEventTime % 31536000 % 86400 % 3600) / 60;
        if (isEFLog)
            faultEventLogNumber = Integer.parseInt(groupEFData.get(groupEFData.size() - 1));
        else
            faultEventLogNumber = Integer.parseInt(this.group6Data.get(4));

        // For example, 100000 seconds of total on-time gives 1 day and a remainder of 13600, which
        // makes 3 hours and (13600 - 10800) / 60 = 46 minutes.
        long uLog_Event_Time_On_Total =Long.parseLong(localLogData.get(3)) * 65536 + Long.parseLong(localLogData.get(2));

        int uLog_Event_Time_On_Days =  (int)(uLog_Event_Time_On_Total / 86400);
        long reminder = uLog_Event_Time_On_Total - (uLog_Event_Time_On_Days * 24 * 60 * 60);
        int uLog_Event_Time_On_Hour =  (int)(reminder / 3600);
        int uLog_Event_Time_On_Mins  = (int)((reminder  - (uLog_Event_Time_On_Hour * 60 * 60)) / 60);

        // NPT_CSVPowerOn receives neither a date, the year nor the context; the year lives only in
        // faultEventYear.
        csvObject = new NPT_CSVPowerOn(String.valueOf(faultEventLogNumber),
                String.valueOf(faultEventDay),
                String.valueOf(faultEventHour),
                String.valueOf(faultEventMinute),
                String.valueOf(uLog_Event_Time_On_Days),
                String.valueOf(uLog_Event_Time_On_Hour),
                String.valueOf(uLog_Event_Time_On_Mins));
    }

    /**
     * Decodes a motor-run record. The year, day, hour and minute split is the same as in
     * buildPowerOnLog.
     */
    private void buildMotorRunLog( ArrayList<String> localLogData){
        faultEventTime = Long.parseLong(localLogData.get(1)) * 65536 + Long.parseLong(localLogData.get(0));
        faultEventYear = (int)(faultEventTime / 31536000);
        faultEventDay = (int)(faultEventTime % 31536000) / 86400;
        faultEventHour = (int)(faultEventTime % 31536000 % 86400) / 3600;
        // The division is inside the cast here and outside it in buildPowerOnLog. For non-negative
        // times both give the same minute.
        faultEventMinute = (int)(faultEventTime % 31536000 % 86400 % 3600 / 60);
        if (isEFLog)
            faultEventLogNumber = Integer.parseInt(groupEFData.get(groupEFData.size() - 1));
        else
            faultEventLogNumber = Integer.parseInt(this.group6Data.get(4));

        // Words 3 and 2 form the total run time, and words 4 to 7 form the two pairs below.
        int uLog_Event_Time_On_Total =Integer.parseInt(localLogData.get(3)) * 65536 + Integer.parseInt(localLogData.get(2));

        // The total is int arithmetic. For example, 90061 seconds gives 1 day, 1 hour and 1
        // minute.
        int uLog_Event_Time_On_Days =  uLog_Event_Time_On_Total / 86400;
        int reminder = uLog_Event_Time_On_Total - (uLog_Event_Time_On_Days * 24 * 60 * 60);
        int uLog_Event_Time_On_Hour =  reminder / 3600;
        int uLog_Event_Time_On_Mins  = (reminder  - (uLog_Event_Time_On_Hour * 60 * 60)) / 60;

        // Each pair passes the even word first. Words 4 and 5 form the first value and words 6 and
        // 7 the second.
        long uLog_SuperCap_High = NPT_DataUtils.calculateLswMsw(Long.parseLong(localLogData.get(4)), Long.parseLong(localLogData.get(5)));
        long uLog_SuperCap_Low = NPT_DataUtils.calculateLswMsw(Long.parseLong(localLogData.get(6)), Long.parseLong(localLogData.get(7)));

        csvObject = new NPT_CSVMotorOn( String.valueOf(faultEventLogNumber),
                String.valueOf(faultEventDay),
                String.valueOf(faultEventHour),
                String.valueOf(faultEventMinute),
                String.valueOf(uLog_Event_Time_On_Days),
                String.valueOf(uLog_Event_Time_On_Hour),
                String.valueOf(uLog_Event_Time_On_Mins),
                String.valueOf(uLog_SuperCap_High),
                String.valueOf(uLog_SuperCap_Low));
    }

    /**
     * Expects at least 22 words: time and uptime in words 0 to 3, then nine word pairs.
     */
    private void buildCommLog( ArrayList<String> localLogData){

        if (isEFLog)
            faultEventLogNumber = Integer.parseInt(groupEFData.get(groupEFData.size() - 1));
        else
            faultEventLogNumber = Integer.parseInt(this.group6Data.get(4));

        // Word 1 is high and word 0 low, and the time is kept only in locals.
        long eventTime = Integer.parseInt(localLogData.get(1)) * 65536 + Integer.parseInt(localLogData.get(0));

        String logDate = "n/a";

        if (isEFLog)
            logDate = NPT_DataUtils.stringFromDateInSeconds(eventTime);

        int eventDay = (int)(eventTime / 86400);
        int eventHour = (int)((eventTime  - (eventDay * 24 * 60 * 60)) / 3600);
        int eventMinute = (int)((eventTime  - (eventDay * 24 * 60 * 60) - (eventHour * 60 * 60)) / 60);
        //Calculate uptime of NPT Device

        long powerOnEventTime = Integer.parseInt(localLogData.get(3)) * 65536 + Integer.parseInt(localLogData.get(2));
        // Words 3 and 2, combined in int arithmetic, give the uptime, which is split like the
        // event time.
        int uLog_FC_Up_Days = (int)(powerOnEventTime / 86400);
        int uLog_Fc_Hour = (int)((powerOnEventTime  - (uLog_FC_Up_Days * 24 * 60 * 60)) / 3600);
        int uLog_Fc_Min = (int)((powerOnEventTime  - (uLog_FC_Up_Days * 24 * 60 * 60) - (uLog_Fc_Hour * 60 * 60)) / 60);


        // Nine pairs cover words 4 to 21 in order, each with the even word first, and they are
        // passed to the record in the same order.
        long uLog_Int_Adj_Lg = NPT_DataUtils.calculateLswMsw(Long.parseLong(localLogData.get(4)), Long.parseLong(localLogData.get(5)));
        long uLog_Int_Adj_Hi = NPT_DataUtils.calculateLswMsw(Long.parseLong(localLogData.get(6)), Long.parseLong(localLogData.get(7)));
        long uLog_Ext_Adj_Lg = NPT_DataUtils.calculateLswMsw(Long.parseLong(localLogData.get(8)), Long.parseLong(localLogData.get(9)));
        long uLog_Ext_Adj_Hi = NPT_DataUtils.calculateLswMsw(Long.parseLong(localLogData.get(10)), Long.parseLong(localLogData.get(11)));

        long uLog_RTC_Adj_Fwd = NPT_DataUtils.calculateLswMsw(Long.parseLong(localLogData.get(12)), Long.parseLong(localLogData.get(13)));
        long uLog_RTC_Adj_Bwd = NPT_DataUtils.calculateLswMsw(Long.parseLong(localLogData.get(14)), Long.parseLong(localLogData.get(15)));
        long uLog_SR_Adj_Lg = NPT_DataUtils.calculateLswMsw(Long.parseLong(localLogData.get(16)), Long.parseLong(localLogData.get(17)));
        long uLog_SR_Adj_Hi = NPT_DataUtils.calculateLswMsw(Long.parseLong(localLogData.get(18)), Long.parseLong(localLogData.get(19)));
        long uLog_Ua_Adj_Lg = NPT_DataUtils.calculateLswMsw(Long.parseLong(localLogData.get(20)), Long.parseLong(localLogData.get(21)));

        // faultEventTime and the related fields are left as they were, so they are not valid for
        // this log type.
        csvObject = new NPT_CSVCommunication(String.valueOf(faultEventLogNumber),
                logDate,
                String.valueOf(eventDay),
                String.valueOf(eventHour),
                String.valueOf(eventMinute),
                String.valueOf(uLog_FC_Up_Days),
                String.valueOf(uLog_Fc_Hour),
                String.valueOf(uLog_Fc_Min),
                String.valueOf(uLog_Int_Adj_Lg),
                String.valueOf(uLog_Int_Adj_Hi),
                String.valueOf(uLog_Ext_Adj_Lg),
                String.valueOf(uLog_Ext_Adj_Hi),
                String.valueOf(uLog_RTC_Adj_Fwd),
                String.valueOf(uLog_RTC_Adj_Bwd),
                String.valueOf(uLog_SR_Adj_Lg),
                String.valueOf(uLog_SR_Adj_Hi),
                String.valueOf(uLog_Ua_Adj_Lg),
                context);

    }

    /**
     * Expects at least 13 words; words 10 to 12 go to the CSV record as raw text.
     */
    private void buildCurrentLog( ArrayList<String> localLogData){

        if (isEFLog)
            faultEventLogNumber = Integer.parseInt(groupEFData.get(groupEFData.size() - 1));
        else
            faultEventLogNumber = Integer.parseInt(this.group6Data.get(4));

        // Word 1 is high and word 0 low, and the time stays in locals.
        long eventTime = Integer.parseInt(localLogData.get(1)) * 65536 + Integer.parseInt(localLogData.get(0));

        String logDate = "n/a";

        if (isEFLog)
            logDate = NPT_DataUtils.stringFromDateInSeconds(eventTime);

        int eventDay = (int)(eventTime / 86400);
        int eventHour = (int)((eventTime  - (eventDay * 24 * 60 * 60)) / 3600);
        int eventMinute = (int)((eventTime  - (eventDay * 24 * 60 * 60) - (eventHour * 60 * 60)) / 60);

        // Words 3 and 2 give the uptime, which is split into days, hours and minutes.
        long powerOnEventTime = Integer.parseInt(localLogData.get(3)) * 65536 + Integer.parseInt(localLogData.get(2));

        int uLog_FC_Up_Days = (int)(powerOnEventTime / 86400);
        int uLog_Fc_Hour = (int)((powerOnEventTime  - (uLog_FC_Up_Days * 24 * 60 * 60)) / 3600);
        int uLog_Fc_Min = (int)((powerOnEventTime  - (uLog_FC_Up_Days * 24 * 60 * 60) - (uLog_Fc_Hour * 60 * 60)) / 60);

        // These pairs are parsed as int rather than long, with each even word first, and cover
        // words 4 to 9.
        long uLog_Int_Adj_Lg = NPT_DataUtils.calculateLswMsw(Integer.parseInt(localLogData.get(4)), Integer.parseInt(localLogData.get(5)));
        long uLog_Int_Adj_Hi = NPT_DataUtils.calculateLswMsw(Integer.parseInt(localLogData.get(6)), Integer.parseInt(localLogData.get(7)));
        long uLog_Ext_Adj_Lg = NPT_DataUtils.calculateLswMsw(Integer.parseInt(localLogData.get(8)), Integer.parseInt(localLogData.get(9)));

        // The three adjustment values are followed by raw words 10, 11 and 12 in that order.
        csvObject = new NPT_CSVCurrentLimit(String.valueOf(faultEventLogNumber),
                logDate,
                String.valueOf(eventDay),
                String.valueOf(eventHour),
                String.valueOf(eventMinute),
                String.valueOf(uLog_FC_Up_Days),
                String.valueOf(uLog_Fc_Hour),
                String.valueOf(uLog_Fc_Min),
                String.valueOf(uLog_Int_Adj_Lg),
                String.valueOf(uLog_Int_Adj_Hi),
                String.valueOf(uLog_Ext_Adj_Lg),
                localLogData.get(10),
                localLogData.get(11),
                localLogData.get(12),
                context);
    }

    /**
     * Expects at least 4 words: the event time in words 0 and 1, and the overload total in words 2
     * and 3.
     */
    private void buildOverloadLog( ArrayList<String> localLogData){

        if (isEFLog)
            faultEventLogNumber = Integer.parseInt(groupEFData.get(groupEFData.size() - 1));
        else
            faultEventLogNumber = Integer.parseInt(this.group6Data.get(4));

        // Word 1 is high and word 0 low, and the time is kept only in locals.
        long eventTime = Integer.parseInt(localLogData.get(1)) * 65536 + Integer.parseInt(localLogData.get(0));

        String logDate = "n/a";

        if (isEFLog)
            logDate = NPT_DataUtils.stringFromDateInSeconds(eventTime);

        int eventDay = (int)(eventTime / 86400);
        int eventHour = (int)((eventTime  - (eventDay * 24 * 60 * 60)) / 3600);
        int eventMinute = (int)((eventTime  - (eventDay * 24 * 60 * 60) - (eventHour * 60 * 60)) / 60);

        // Word 2 is passed first and word 3 second, following the even-word-first order of the
        // other calculateLswMsw calls.
        long uLog_Overload_Total = NPT_DataUtils.calculateLswMsw(Long.parseLong(localLogData.get(2)), Long.parseLong(localLogData.get(3)));

        // Only the log number, date, event time and overload total go into the record.
        csvObject = new NPT_CSVOverload(String.valueOf(faultEventLogNumber),
                logDate,
                String.valueOf(eventDay),
                String.valueOf(eventHour),
                String.valueOf(eventMinute),
                String.valueOf(uLog_Overload_Total),
                context);
    }

    /**
     * Retrieve a set of log data which can be used by a datalogging view to show a series of informtation regarding a particular log event.
     * @param onFaultCode Fault Code number to look up a description for.
     * @param columnNumber 0 to describe the fault, any other value returns two empty entries.
     * @return List holding the fault description and the fault date.
     */
    public List<String> getFaultCodeDescription(int onFaultCode, int columnNumber, Context context) {
        // The returned list always holds exactly two entries: a description and a date, or two
        // empty strings.
        List<String> logDescriptionList = new ArrayList<String>();
        String description = "", date = "";

        // Any column other than 0 returns two empty strings without reading any field.
        if (columnNumber == 0) {
            // Codes 1 to 28, 41 to 45 and 99 have texts. Any other code leaves the description
            // empty, but the date is still computed and added.
            switch (onFaultCode) {
                case 1:
                    // For example, code 1 gives "(F1) " followed by the under_load resource text.
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.under_load));
                    break;
                case 2:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.under_voltage));
                    break;
                case 3:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.over_load));
                    break;
                case 4:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.miswired));
                    break;
                case 5:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.open_phase));
                    break;
                case 6:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.phase_short_inverter_fault));
                    break;
                case 7:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.over_temp));
                    break;
                case 8:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.over_pressure));
                    break;
                case 9:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.pcb_fault));
                    break;
                case 10:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.deadhead));
                    break;
                case 11:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.over_current));
                    break;
                case 12:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.over_voltage));
                    break;
                case 13:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.dry_run));
                    break;
                case 14:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.broken_pipe));
                    break;
                case 15:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.phase_imbalance));
                    break;
                case 16:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.ground_fault));
                    break;
                case 17:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.inverter_temp_sensor));
                    break;
                case 18:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.pfc_temp_sensor));
                    break;
                case 19:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.loss_communications));
                    break;
                case 20:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.exp_not_expected));
                    break;
                case 21:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.exp_expected));
                    break;
                case 22:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.dwb_fault));
                    break;
                case 23:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.mcb_startup_error));
                    break;
                case 24:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.invalid_dip_selection));
                    break;
                case 25:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.wet_floor_detected));
                    break;
                case 26:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.auxiliary_input));
                    break;
                case 27:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.bad_pressure_transducer));
                    break;
                case 28:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.rtc_fault));
                    break;
                case 41:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.alternator_sensor_mismatched_fault));
                    break;
                case 42:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.alternator_software_mismatched_fault));
                    break;
                case 43:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.alternator_communications_fault));
                    break;
                case 44:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.alternator_communications_not_expected_fault));
                    break;
                case 45:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.alternator_demand_fault));
                    break;
                case 99:
                    description = ("(F" + onFaultCode + ") " + context.getString(R.string.demo_unit_time_limit_fault));
                    break;
                default:
                    description = "";
                    break;
            }

            //Get the date of the fault according to the hardware version.
            if (((NPT_FEConnect) context.getApplicationContext()).currentDeviceData.getHardwareVersion().equals("0")) {
                // Chosen by the hardware version of the application's current device, not this
                // log's own hardwareVersion. The cast requires the application object to be an
                // NPT_FEConnect. The year used here is set only by the power-on and motor-run
                // builders; otherwise it keeps its earlier value, 0 on a new object.
                date = NPT_DataUtils.stringFromDateForYear(faultEventYear, faultEventDay, faultEventHour, faultEventMinute);
            }
            else {
                // Formats faultEventTime as seconds. For types whose builders leave that field
                // alone, this formats whatever value an earlier build or setter left there.
                date = NPT_DataUtils.stringFromDateInSeconds(faultEventTime);
            }

            //Add strings to the log
            logDescriptionList.add(description);
            // The date is always the second entry, even when the description is empty.
            logDescriptionList.add(date);
        }
        else{
            //Add empty strings to the return log.
            logDescriptionList.add("");
            logDescriptionList.add("");
        }

        // The list is newly created on each call, so callers may change it freely.
        return  logDescriptionList;
    }

    public List<String> getConfigCodeDescriptionWithPreviousLog( NPT_Log previousLog, String applicationType, Context context){

        // The date is chosen by the same hardware test as in getFaultCodeDescription, against the
        // application's current device.
        String date = "";

        List<String> logDescriptionList = new ArrayList<String>();

        //Get the date of the fault according to the hardware version.
        if (((NPT_FEConnect) context.getApplicationContext()).currentDeviceData.getHardwareVersion().equals("0")) {
            date = NPT_DataUtils.stringFromDateForYear(faultEventYear, faultEventDay, faultEventHour, faultEventMinute);
        }
        else {
            date = NPT_DataUtils.stringFromDateInSeconds(faultEventTime);
        }

        // The date is always the first entry, and change texts follow it in the fixed order of the
        // checks below.
        logDescriptionList.add(date);
        // With a null previous log the list holds only the date. Otherwise each difference adds
        // one entry, and the entry describes the current log's state.
        if (previousLog != null) {
            //Read in current config log, and check what has changed since the previous log to create change list.
            if ((currentPreviousDipSwitchSettings & 0x1) != (previousLog.currentPreviousDipSwitchSettings & 0x1)) {
                // Each bit test compares only the masked bit. For example, 0x21 against 0x20
                // differs in bit 0x1 alone and adds dip_switch_on.
                if ((currentPreviousDipSwitchSettings & 0x1) == 0x1)
                    logDescriptionList.add(context.getString(R.string.dip_switch_on));
                else
                    logDescriptionList.add(context.getString(R.string.dip_switch_off));
            }
            if ((currentPreviousDipSwitchSettings & 0x20) != (previousLog.currentPreviousDipSwitchSettings & 0x20)) {
                if ((currentPreviousDipSwitchSettings & 0x20) == 0x20)
                    logDescriptionList.add(context.getString(R.string.application_type_surface));
                else
                    logDescriptionList.add(context.getString(R.string.application_type_submersible));
            }
            if ((currentPreviousDipSwitchSettings & 0x2) != (previousLog.currentPreviousDipSwitchSettings & 0x2)) {
                if ((currentPreviousDipSwitchSettings & 0x2) == 0x2)
                    logDescriptionList.add(context.getString(R.string.dip_setting_1_phase_3_wire));
                else
                    logDescriptionList.add(context.getString(R.string.dip_setting_3_phase));
            }
            // This fires only when either log has both 0x4 and 0x8 set and those two bits differ.
            // For example, current 0xC against previous 0x4 adds dev_settings_were with 12, and
            // the separate 0x8 and 0x4 checks can add entries too.
            if ((currentPreviousDipSwitchSettings & 0xC) == 0xC || (previousLog.currentPreviousDipSwitchSettings & 0xC) == 0xC) {
                if ((currentPreviousDipSwitchSettings & 0xC) != (previousLog.currentPreviousDipSwitchSettings & 0xC)) {
                    logDescriptionList.add(context.getString(R.string.dev_settings_were) + " " + currentPreviousDipSwitchSettings);
                }
            }
            if ((currentPreviousDipSwitchSettings & 0x8) != (previousLog.currentPreviousDipSwitchSettings & 0x8)) {
                if ((currentPreviousDipSwitchSettings & 0x8) == 0x8)
                    logDescriptionList.add(context.getString(R.string.steady_flow_enabled));
                else
                    logDescriptionList.add(context.getString(R.string.steady_flow_disabled));
            }
            if ((currentPreviousDipSwitchSettings & 0x40) != (previousLog.currentPreviousDipSwitchSettings & 0x40)) {
                if ((currentPreviousDipSwitchSettings & 0x40) == 0x40)
                    logDescriptionList.add(context.getString(R.string.fan_speed_100));
                else
                    logDescriptionList.add(context.getString(R.string.fan_speed_80));
            }
            if ((currentPreviousDipSwitchSettings & 0x80) != (previousLog.currentPreviousDipSwitchSettings & 0x80)) {
                if ((currentPreviousDipSwitchSettings & 0x80) == 0x80)
                    logDescriptionList.add(context.getString(R.string.vbus_385v));
                else
                    logDescriptionList.add(context.getString(R.string.vbus_auto));
            }
            if ((currentPreviousDipSwitchSettings & 0x10) != (previousLog.currentPreviousDipSwitchSettings & 0x10)) {
                if ((currentPreviousDipSwitchSettings & 0x10) == 0x10)
                    logDescriptionList.add(context.getString(R.string.pressure_sensor_type_was_switch));
                else
                    logDescriptionList.add(context.getString(R.string.pressure_sensor_type_was_transducer));
            }
            // Only the current size is shown, converted through
            // NPT_DeviceData.getMotorRatingStringForRating.
            if (currentPreviousMotorSize != previousLog.currentPreviousMotorSize) {
                String motorSize = NPT_DeviceData.getMotorRatingStringForRating(currentPreviousMotorSize);
                logDescriptionList.add(context.getString(R.string.motor_size_was) + " " + motorSize);
            }
            // Only the current pump size is shown, converted through
            // NPT_DeviceData.getPumpRatingStringForRating.
            if (currentPreviousPumpSize != previousLog.currentPreviousPumpSize){

                String pumpSize = NPT_DeviceData.getPumpRatingStringForRating(currentPreviousPumpSize);
                logDescriptionList.add(context.getString(R.string.pump_size_was) + " " + pumpSize);
            }
            // The FEConnect settings bits follow, from 0x1 through 0x400, each compared on its own
            // mask.
            if ((currentPreviousFEConnectOnlySettings & 0x1) != (previousLog.currentPreviousFEConnectOnlySettings & 0x1)) {
                if ((currentPreviousFEConnectOnlySettings & 0x1) == 0x1)
                    logDescriptionList.add(context.getString(R.string.units_kw));
                else
                    logDescriptionList.add(context.getString(R.string.units_hp));
            }
            if ((currentPreviousFEConnectOnlySettings & 0x2) != (previousLog.currentPreviousFEConnectOnlySettings & 0x2)) {
                if ((currentPreviousFEConnectOnlySettings & 0x2) == 0x2)
                    logDescriptionList.add(context.getString(R.string.bump_disabled));
                else
                    logDescriptionList.add(context.getString(R.string.bump_enabled));
            }
            if ((currentPreviousFEConnectOnlySettings & 0x4) != (previousLog.currentPreviousFEConnectOnlySettings & 0x4)) {
                if ((currentPreviousFEConnectOnlySettings & 0x4) == 0x4)
                    logDescriptionList.add(context.getString(R.string.aggressive_bump_enabled));
                else
                    logDescriptionList.add(context.getString(R.string.aggressive_bump_disabled));
            }
            if ((currentPreviousFEConnectOnlySettings & 0x8) != (previousLog.currentPreviousFEConnectOnlySettings & 0x8)) {
                if ((currentPreviousFEConnectOnlySettings & 0x8) == 0x8)
                    logDescriptionList.add(context.getString(R.string.tank_size_large));
                else
                    logDescriptionList.add(context.getString(R.string.tank_size_small));
            }
            if ((currentPreviousFEConnectOnlySettings & 0x10) != (previousLog.currentPreviousFEConnectOnlySettings & 0x10)) {
                if ((currentPreviousFEConnectOnlySettings & 0x10) == 0x10)
                    logDescriptionList.add(context.getString(R.string.broken_pipe_detection_disabled));
                else
                    logDescriptionList.add(context.getString(R.string.broken_pipe_detection_enabled));
            }
            if ((currentPreviousFEConnectOnlySettings & 0x20) != (previousLog.currentPreviousFEConnectOnlySettings & 0x20)) {
                if ((currentPreviousFEConnectOnlySettings & 0x20) == 0x20)
                    logDescriptionList.add(context.getString(R.string.blurred_carrier_enabled));
                else
                    logDescriptionList.add(context.getString(R.string.blurred_carrier_disabled));
            }
            if ((currentPreviousFEConnectOnlySettings & 0x40) != (previousLog.currentPreviousFEConnectOnlySettings & 0x40)) {
                if ((currentPreviousFEConnectOnlySettings & 0x40) == 0x40)
                    logDescriptionList.add(context.getString(R.string.min_fan_speed_enabled));
                else
                    logDescriptionList.add(context.getString(R.string.min_fan_speed_disabled));
            }
            // This bit is tested here after the FEConnect bits, so its entry appears later than
            // the other DIP switch entries.
            if ((currentPreviousDipSwitchSettings & 0x4) != (previousLog.currentPreviousDipSwitchSettings & 0x4)) {
                if ((currentPreviousDipSwitchSettings & 0x4) == 0x4)
                    logDescriptionList.add(context.getString(R.string.hz_selected_50));
                else
                    logDescriptionList.add(context.getString(R.string.hz_selected_60));
            }
            // Pot mode is the manual speed bit 0x80 (NPT_DeviceData.WIFI_MANUAL_SPEED_MODE); 0x100
            // is wet floor detection.
            if ((currentPreviousFEConnectOnlySettings & 0x80) != (previousLog.currentPreviousFEConnectOnlySettings & 0x80)) {
                if ((currentPreviousFEConnectOnlySettings & 0x80) == 0x80)
                    logDescriptionList.add(context.getString(R.string.pot_mode_enabled));
                else
                    logDescriptionList.add(context.getString(R.string.pot_mode_disabled));
            }
            if ((currentPreviousFEConnectOnlySettings & 0x100) != (previousLog.currentPreviousFEConnectOnlySettings & 0x100)) {
                if ((currentPreviousFEConnectOnlySettings & 0x100) == 0x100)
                    logDescriptionList.add(context.getString(R.string.wet_floor_detect_high));
                else
                    logDescriptionList.add(context.getString(R.string.wet_floor_detect_low));
            }
            if ((currentPreviousFEConnectOnlySettings & 0x200) != (previousLog.currentPreviousFEConnectOnlySettings & 0x200)) {
                if ((currentPreviousFEConnectOnlySettings & 0x200) == 0x200)
                    logDescriptionList.add(context.getString(R.string.drawdown_enabled));
                else
                    logDescriptionList.add(context.getString(R.string.drawdown_disabled));
            }
            if ((currentPreviousFEConnectOnlySettings & 0x400) != (previousLog.currentPreviousFEConnectOnlySettings & 0x400)) {
                if ((currentPreviousFEConnectOnlySettings & 0x400) == 0x400)
                    logDescriptionList.add(context.getString(R.string.aux_input_high));
                else
                    logDescriptionList.add(context.getString(R.string.aux_input_low));
            }
            // Numeric fields are shown as the current log's stored value, with no unit conversion.
            if (currentPreviousUnderLoadSetPoint != previousLog.currentPreviousUnderLoadSetPoint) {
                logDescriptionList.add(context.getString(R.string.underload_setpoint_was) + " " + currentPreviousUnderLoadSetPoint);
            }
            if (currentPreviousUnderLoadHour != previousLog.currentPreviousUnderLoadHour) {
                logDescriptionList.add(context.getString(R.string.underload_hour_was) + " " + currentPreviousUnderLoadHour);
            }
            if (currentPreviousUnderLoadMinute != previousLog.currentPreviousUnderLoadMinute) {
                logDescriptionList.add(context.getString(R.string.underload_min_was) + " " + currentPreviousUnderLoadMinute);
            }
            if (currentPreviousUnderLoadSecond != previousLog.currentPreviousUnderLoadSecond) {
                logDescriptionList.add(context.getString(R.string.underload_sec_was) + " " + currentPreviousUnderLoadSecond);
            }

            // applicationType must equal the surface resource text exactly for the prime delay to
            // be compared; any other text skips this check.
            if (applicationType.equals(context.getString(R.string.drive_application_surface))) {
                if (currentPreviousUnderLoadPrimeDelay != previousLog.currentPreviousUnderLoadPrimeDelay) {
                    logDescriptionList.add(context.getString(R.string.pump_prime_time_was) +  " " + currentPreviousUnderLoadPrimeDelay);
                }
            }
            if (currentPreviousTransducerRange != previousLog.currentPreviousTransducerRange){
                logDescriptionList.add(context.getString(R.string.pressure_transducer_range_was) +  " " + currentPreviousTransducerRange);
            }
            // The setpoints are compared on their stored, integer-divided scale.
            if (currentPreviousPrimarySetpoint != previousLog.currentPreviousPrimarySetpoint){
                logDescriptionList.add(context.getString(R.string.primary_setpoint_was) +  " " + currentPreviousPrimarySetpoint);
            }
            if (currentPreviousCutInSetpoint != previousLog.currentPreviousCutInSetpoint){
                logDescriptionList.add(context.getString(R.string.cut_in_setpoint_was) +  " " + currentPreviousCutInSetpoint);
            }
            if (currentPreviousSystemResponse != previousLog.currentPreviousSystemResponse) {
                String currentResponse;
                switch (currentPreviousSystemResponse) {
                    case 0:
                        currentResponse = context.getString(R.string.system_response_was_slow);
                        break;
                    case 1:
                        currentResponse = context.getString(R.string.system_response_was_medium);
                        break;
                    case 2:
                        currentResponse = context.getString(R.string.system_response_was_fast);
                        break;
                    default:
                        currentResponse = context.getString(R.string.system_response_was_custom) + " (" + currentPreviousProportionalValue + " " + currentPreviousIntegrationTime + " " + (currentPreviousRampRate * 10) + ")";
                        break;
                }
                logDescriptionList.add(currentResponse);
            }
            if (applicationType.equals(context.getString(R.string.drive_application_surface))) {
                // This uses exact float comparison, and like the prime delay it is checked only
                // for the surface application type.
                if (currentPreviousMaxCurrentLimit != previousLog.currentPreviousMaxCurrentLimit) {
                    logDescriptionList.add(context.getString(R.string.max_current_limit_was) + " " + currentPreviousMaxCurrentLimit);
                }
            }
            if (currentPreviousMaxFrequency != previousLog.currentPreviousMaxFrequency){
                logDescriptionList.add(context.getString(R.string.max_freq_was) + " " + currentPreviousMaxFrequency);
            }
            if (currentPreviousMinFrequency != previousLog.currentPreviousMinFrequency){
                logDescriptionList.add(context.getString(R.string.min_freq_was) + " " + currentPreviousMinFrequency);
            }
            // The text names the previous log's mode, not the current one. A previous value other
            // than 0, 1 or 2 adds nothing even though the values differ.
            if (currentPreviousAlternatorConfig != previousLog.currentPreviousAlternatorConfig){
                if(previousLog.currentPreviousAlternatorConfig == 0)
                    logDescriptionList.add(context.getString(R.string.alternator_was_standalone));
                else if (previousLog.currentPreviousAlternatorConfig == 1)
                    logDescriptionList.add(context.getString(R.string.alternator_was_primary));
                else if (previousLog.currentPreviousAlternatorConfig == 2)
                    logDescriptionList.add(context.getString(R.string.alternator_was_secondary));
            }

            // The drive count and the alternator time show the current log's values.
            if (currentPreviousNumberOfDrives != previousLog.currentPreviousNumberOfDrives ){
                logDescriptionList.add(context.getString(R.string.number_of_drives_was) + " " + currentPreviousNumberOfDrives);
            }
            if (currentPreviousAlternatorTime != previousLog.currentPreviousAlternatorTime){
                logDescriptionList.add(context.getString(R.string.alternator_time_was) + " " + currentPreviousAlternatorTime);
            }
            // This is the last check, so its entry is always at the end of the list when present.
            if (currentPreviousBrokenPipeDetectTime != previousLog.currentPreviousBrokenPipeDetectTime) {
                logDescriptionList.add("Broken Pipe Detection Time was " + currentPreviousBrokenPipeDetectTime);
            }
        }

        return logDescriptionList;
    }
    /**
     * Static, so it needs no decoded log. It returns the bare resource text, without the "(Fn) "
     * prefix or the date that getFaultCodeDescription adds.
     */
    public static String getFaultDescription(int onFaultCode, Context context) {

        String description = "";

            // Uses the same code table as getFaultCodeDescription: 1 to 28, 41 to 45 and 99, with
            // "" for any other code.
            switch (onFaultCode) {
                case 1:
                    description = (context.getString(R.string.under_load));
                    break;
                case 2:
                    description = (context.getString(R.string.under_voltage));
                    break;
                case 3:
                    description = (context.getString(R.string.over_load));
                    break;
                case 4:
                    description = (context.getString(R.string.miswired));
                    break;
                case 5:
                    description = (context.getString(R.string.open_phase));
                    break;
                case 6:
                    description = (context.getString(R.string.phase_short_inverter_fault));
                    break;
                case 7:
                    description = (context.getString(R.string.over_temp));
                    break;
                case 8:
                    description = (context.getString(R.string.over_pressure));
                    break;
                case 9:
                    description = (context.getString(R.string.pcb_fault));
                    break;
                case 10:
                    description = (context.getString(R.string.deadhead));
                    break;
                case 11:
                    description = (context.getString(R.string.over_current));
                    break;
                case 12:
                    description = (context.getString(R.string.over_voltage));
                    break;
                case 13:
                    description = (context.getString(R.string.dry_run));
                    break;
                case 14:
                    description = (context.getString(R.string.broken_pipe));
                    break;
                case 15:
                    description = (context.getString(R.string.phase_imbalance));
                    break;
                case 16:
                    description = (context.getString(R.string.ground_fault));
                    break;
                case 17:
                    description = (context.getString(R.string.inverter_temp_sensor));
                    break;
                case 18:
                    description = (context.getString(R.string.pfc_temp_sensor));
                    break;
                case 19:
                    description = (context.getString(R.string.loss_communications));
                    break;
                case 20:
                    description = (context.getString(R.string.exp_not_expected));
                    break;
                case 21:
                    description = (context.getString(R.string.exp_expected));
                    break;
                case 22:
                    description = (context.getString(R.string.dwb_fault));
                    break;
                case 23:
                    description = (context.getString(R.string.mcb_startup_error));
                    break;
                case 24:
                    description = (context.getString(R.string.invalid_dip_selection));
                    break;
                case 25:
                    description = (context.getString(R.string.wet_floor_detected));
                    break;
                case 26:
                    description = (context.getString(R.string.auxiliary_input));
                    break;
                case 27:
                    description = (context.getString(R.string.bad_pressure_transducer));
                    break;
                case 28:
                    description = (context.getString(R.string.rtc_fault));
                    break;
                case 41:
                    description = (context.getString(R.string.alternator_sensor_mismatched_fault));
                    break;
                case 42:
                    description = (context.getString(R.string.alternator_software_mismatched_fault));
                    break;
                case 43:
                    description = (context.getString(R.string.alternator_communications_fault));
                    break;
                case 44:
                    description = (context.getString(R.string.alternator_communications_not_expected_fault));
                    break;
                case 45:
                    description = (context.getString(R.string.alternator_demand_fault));
                    break;
                case 99:
                    description = (context.getString(R.string.demo_unit_time_limit_fault));
                    break;
                default:
                    description = "";
                    break;
            }

        // Never null; an unknown code yields an empty string.
        return  description;
    }

}
