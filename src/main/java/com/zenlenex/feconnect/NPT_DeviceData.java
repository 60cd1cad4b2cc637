/*
 * Holds what is read from one drive and turns it into the rows shown on the setup, monitoring and
 * log screens and into a CSV export. saveData is fed one result at a time. Groups 0, 2, 3 and 7
 * fill raw settings, live readings and version data. Groups 4, 5 and 6 are assembled into NPT_Log
 * records and sorted into one list per log type. On the last item, finishInitialization decodes
 * the packed dip switch and FE connect words into display strings, computes option lists and
 * bounds once, and builds the CSV summary that sendLogs later needs. Each setter that writes a
 * display value reaches into setupData, monitoringData or logsData by fixed positions, so those
 * positions must match the row order the constructor builds.
 */
package com.zenlenex.feconnect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.zenlenex.feconnect.bt.database.objects.DeviceDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * saveData fills the instance fields step by step, and the table accessors read them by index. The
 * static rating tables are reassigned by every constructor call, so all instances share the lists
 * built by the most recently created one.
 */
public class NPT_DeviceData {

    public static final int PRESSURE_RANGE_TAG = 1000;
    public static final int PRIMARY_SETPOINT_TAG = 10000;
    public static final int CUT_IN_SETPOINT_TAG = 10001;
    public static final int PROPORTIONAL_GAIN_TAG = 10002;
    public static final int INTEGRATION_TIME_TAG = 10003;

    /**
     * Factory defaults copied into getDefaultsForModel. The three bar values apply to the models
     * that select a bar transducer there, and the three psi values to every other model.
     */
    public static final int CUT_IN_PRESSURE_SETPOINT_BAR_DEFAULT = 2;
    public static final int PRIMARY_PRESSURE_SETPOINT_BAR_DEFAULT = 4;
    public static final int PRESSURE_TRANSDUCER_RANGE_BAR_DEFAULT = 10;
    public static final int CUT_IN_PRESSURE_SETPOINT_PSI_DEFAULT = 40;
    public static final int PRIMARY_PRESSURE_SETPOINT_PSI_DEFAULT = 50;
    public static final int PRESSURE_TRANSDUCER_RANGE_PSI_DEFAULT = 100;
    public static final int PROPORTIONAL_GAIN_DEFAULT = 70;
    public static final float INTEGRATION_TIME_DEFAULT = 1.0f;
    public static final int RAMP_RATE_DEFAULT = 0;
    public static final int UNDERLOAD_SENSE_DEFAULT_LEVEL = 60;
    public static final int UNDERLOAD_OFFTIME_DEFAULT_HOURS = 0;
    public static final int UNDERLOAD_OFFTIME_DEFAULT_MINUTES = 5;
    public static final int UNDERLOAD_OFFTIME_DEFAULT_SECONDS = 0;
    public static final int UNDERLOAD_PRIME_DELAY_DEFAULT = 2;
    public static final int MOTOR_POLES_DEFAULT = 2;
    public static final int SYSTEM_RESPONSE_DEFAULT = 0;
    public static final int MINIMUM_FREQUENCY_DEFAULT = 30;
    public static final int PRESSURE_TRANSDUCER_TYPE_DEFAULT = 0;
    public static final int SWITCHING_INTERVAL_DEFAULT = 1;


    /**
     * Bit masks tested against one of two packed words, dipSwitchConfig or feConnectConfig. Only
     * the method that tests a mask decides which word it belongs to. So equal values stand for
     * different settings: 8 is tank size in the FE connect word but steady flow in the dip switch
     * word, and 1 is units in one word but Wi-Fi in the other.
     */
    public static final int WIFI_MANUAL_SPEED_MODE=128;
    /**
     * SETUP_INDEX and MONITORING_INDEX serve both as tab selectors in the table methods and as
     * list positions. setupData.get(SETUP_INDEX) is the pressure control section at position 1,
     * and monitoringData.get(MONITORING_INDEX) is the alternator section at position 2.
     */
    public static final int MONITORING_INDEX = 2;
    public static final int SETUP_INDEX = 1;
    public static final int LOGS_INDEX = 3;
    public static final int BUMP_DISABLED_SW = 2;
    public static final int AGG_BUMP_SW = 4;
    public static final int MINIMUM_FAN_SPEED_ENABLE_SW = 64;
    public static final int TANK_SIZE_SW = 8;
    public static final int STEADY_FLOW_ENABLE_SW = 8;
    public static final int BROKEN_PIPE_DISABLE_SW = 16;
    public static final int WI_FI_SW = 1;
    public static final int CONSTANT_FAN_CARRIER = 64;
    public static final int MOTOR_TYPE_SW = 2;
    public static final int POT_MODE_ENABLE_SW = 256;
    public static final int UNITS_SW = 1;
    public static final int AUXILIARY_INPUT = 1024;
    public static final int WET_FLOOR_DETECTION_MODE = 256;
    public static final int BLURRED_CARRIER_ENABLE_SW = 32;
    /**
     * Values of tankSize that are also positions in tankSizeRatings, so setTankSizeData can index
     * the list with the field directly.
     */
    public static final int TANK_SIZE_SMALL = 0;
    public static final int TANK_SIZE_LARGE = 1;
    public static final int MOTOR_APPLICATION = 32;
    public static final int VBUS_SELECTION = 128;
    public static final int ALTERNATOR_STANDALONE = 512;

    public static final int ALT_PUMP_STATUS = 32768;
    public static final int FAN_SPEED_SELECT_SD50 = 64;
    public static final int POSITION_6 = 32;
    public static final int PRESSURE_UNITS = 4096;
    public static final int PRESSURE_TRANSDUCER_DISABLED = 1024;
    /**
     * Written into slot 26 of the factory default list.
     */
    public static final int BROKEN_PIPE_DETECT_TIME_DEFAULT = 10;


//--------------------------------------------
//    Other Constants
//-------------------------------------------

//Drawdown, Cut in
    public static final int DRAWDOWN_DEFAULT = 0;
    public static final int PRESSURE_SENSOR_SELECTION_DEFAULT = 1;

//Control Level
    public static final int INTEGRATION_TIME_INDEX = 1;
    public static final int PROPORTIONAL_GAIN_INDEX = 0;
    public static final int RAMP_RATE_INDEX = 2;

    /**
     * PRESSURE_SENSOR_TYPE is tested in the dip switch word: set means a pressure switch, clear
     * means a transducer. DRAWDOWN_MODE is tested in the FE connect word.
     */
    public static final int PRESSURE_SENSOR_TYPE = 16;
    public static final int DRAWDOWN_MODE = 512;


//Motor/Pump Settings
    public static final int PMA_5060HZ = 4;

    //Positions of the values in the factory default list
    public static final int DefaultPumpFrequencyMinimum = 1;
    /**
     * checkDefaults and getDefaultsForModel address the default list by literal slot numbers
     * rather than through these names.
     */
    public static final int DefaultPumpFrequencyMaximum = 2;
    public static final int DefaultPrimaryPressureSetPoint = 3;
    public static final int DefaultCutInPressureSetPoint = 4;
    public static final int DefaultPressureSensorSelection = 5;
    public static final int DefaultPressureTransducerRange = 6;
    public static final int DefaultUnderloadSensitivity = 7;
    public static final int DefaultUnderloadOffTime = 8;
    public static final int DefaultAlternatorConfiguration = 9;
    public static final int DefaultBumpMode = 10;
    public static final int DefaultTankSize = 11;
    public static final int DefaultSteadyFlow = 12;
    public static final int DefaultBrokenPipeDetection = 13;
    public static final int DefaultUnitSelection = 14;
    public static final int DefaultDrawdown = 15;
    public static final int DefaultProportionalGain = 16;
    public static final int DefaultIntegrationTime = 17;
    public static final int DefaultSwitchingInterval = 18;
    public static final int DefaultWetFloorDetect = 19;
    public static final int DefaultAuxiliaryInput = 20;
    public static final int DefaultMaxCurrentLimit = 21;
    public static final int DefaultUnderloadPrimeDelay = 22;
    public static final int DefaultMotorPoles = 23;
    public static final int DefaultSystemResponse = 24;
    public static final int DefaultRampRate = 25;
    public static final int DefaultBrokenPipeDetectTime = 26;
    public static final int DefaultCapacity = 27;

    ArrayList<String> group4Data;
    ArrayList<String> group5Data;
    ArrayList<String> group6Data;
    ArrayList<Integer> logCounts;

    /**
     * Type of the last complete log handed to findMissingLogTypes, or -1 before the first one.
     * findMissingLogTypes compares each new type with it and then replaces it.
     */
    int currentLogType;
    /**
     * Only the most recent power-up and motor run records are kept, not listed. Both must be
     * non-null before sendLogs runs, since it reads their CSV objects directly.
     */
    NPT_Log motorRunLog;
    NPT_Log powerUpLog;

    private String packageId;
    private String hardwareVersion;
    /**
     * Kw/hp string pairs that calculateValidPumpRatings clears and refills in place.
     */
    ArrayList<List<String>> validPumpRatings;
    /**
     * Labels from NPT_DeviceDataController. The code reads positions 0 to 3 and maps device codes
     * to them in reverse: code 0 to position 2, 1 to 1, 2 to 0, and anything else to position 3.
     */
    ArrayList<String> systemResponses;
    private DeviceDetail device;
    private String mcbVersion;
    private String dwbVersion;
    private String serialNumber;
    /**
     * Serial number held from before group 0 rebuilds it, so saveData can compare the old value
     * with the new one.
     */
    private String tempSerialNumber;
    private String modelNumber;
    private String ssid;
    /**
     * Set in finishInitialization when group 7 was seen and the model is not one of two excluded
     * strings. It decides how the drive application and prime delay rows are filled, and once true
     * it stays true for the life of the instance.
     */
    boolean isSurfaceFirmware;
    boolean hasGroup7;
    /**
     * Display label chosen by setAlternator from the raw alternator word and exported in the CSV.
     */
    String driveAlternatorConfig;
    /**
     * Raw pump speed text exactly as received, exported as the demand value in the CSV.
     */
    private String demand;
    private String inverterTemp;
    private String pfcTemp;
    private String pressure;
    private String pump1Status;
    private String pump2Status;
    private String alternateTime;
    private String driveOutput;
    private NPT_CSVGeneral csv;
    /**
     * Packed bit words parsed from decimal text. Each set*Enabled decoder and several set*Data
     * writers test masks against them, so group 0 must have set them before finishInitialization
     * runs.
     */
    int feConnectConfig;
    int dipSwitchConfig;
    int maxFrequency;
    int minFrequency;
    ArrayList<String> units;
    Context context;
    /**
     * 0 when the received range matches no rating, so an unmatched range exports as the first
     * rating.
     */
    int transducerRange;
    String brokenPipeDetectTime;
    /**
     * Boxed and set false in the constructor. It becomes true only when group 7 reports support
     * for the broken pipe time.
     */
    Boolean brokenPipeDetectTimeSupported;
    int numberOfDrives;
    int pressureSensorType; //not set anywhere in this class
    int maxCurrentLimit;
    int rampRate;
    /**
     * The setpoints hold received hundredths already divided by 100. Gain and integration time
     * hold the raw received numbers, and setIntegrationTimeData scales integration time by a tenth
     * only for display.
     */
    float primaryPressureSetpoint;
    float cutInSetpoint;
    float proportionalGain;
    float integrationTime;
    float uiPrimarySetpoint;
    float uiCutInSetpoint;
    float uiProportionalGain;
    float uiIntegrationTime;
    float uiTransducerRangeLimit;
    boolean brokenPipeDetectionEnabled;
    boolean auxiliaryInputHighEnabled;
    boolean unitsAreInKw;
    boolean unitsArePsi;
    /**
     * Mirrors unitsArePsi from the drive's pressure unit bit. uiUnitsArePsi is set separately
     * through setUiUnitsArePsi and controls how many decimals the pressure display shows.
     */
    boolean drivePressureUnitsArePsi;
    boolean uiUnitsArePsi;
    /**
     * Readings after scaling: voltages come from hundredths and currents from tenths. Pump speed
     * comes from tenths of a hertz, with rpm as sixty times hertz.
     */
    float inputVoltage;
    float outputVoltageA;
    float outputVoltageB;
    float outputVoltageC;
    float outputAmpsA;
    float outputAmpsB;
    float outputAmpsC;
    float pumpSpeedHerz;
    float pumpSpeedRpm;
    int driveCurrentFaultNumber;
    int driveStatus;
    //Section Info
    List<NPT_SetupContainer> setupData;
    List<NPT_SetupContainer> monitoringData;
    List<NPT_SetupContainer> logsData;
    /**
     * Holds at most one partially assembled log. Each log group result takes out the last entry
     * and puts it back only if it is still incomplete.
     */
    ArrayList<NPT_Log> temporaryLogs;

    /**
     * addLogToLogs keeps each per-type list sorted by fault event log number. configLogs also
     * keeps a baseline record at position 0, built from the group 0 settings.
     */
    ArrayList<NPT_Log> faultLogs;
    ArrayList<NPT_Log> configLogs;
    ArrayList<NPT_Log> resetLogs;
    ArrayList<NPT_Log> temperatureLogs;
    ArrayList<NPT_Log> commLogs;
    ArrayList<NPT_Log> currentLimitLogs;
    ArrayList<NPT_Log> overloadLogs;
    /**
     * The first 27 logs passed to addLogToLogs on hardware other than "0".
     * hasRetrievedPriorityLogs treats 27 as complete.
     */
    ArrayList<NPT_Log> priorityLogs;

    /**
     * First log number seen for each type, or -1 until then. When a later log of the same type
     * carries that number again, the type has wrapped and its retrievedAll flag is set.
     */
    int faultStartingIndex;
    int configStartingIndex;
    int resetStartingIndex;
    int temperatureStartingIndex;
    int commStartingIndex;
    int currentLimitStartingIndex;
    int overloadStartingIndex;
    /**
     * Type of the first complete log. Seeing that type again sets completedCycle.
     */
    int startingLogType;

    /**
     * Underload off time parts, padded to two characters by setUnderloadOffTimeHours.
     */
    private String ulHours;
    private String ulMinutes;
    private String ulSeconds;
    /**
     * Group ids recorded by saveData. Groups 4, 5 and 6 are appended on every result, so the list
     * can hold repeats and hasRetrievedAllData counts results rather than distinct groups.
     */
    ArrayList<String> checkedGroups;
    String manualSpeed;
    private String bumpMode;
    /**
     * Set in finishInitialization from the transducer disabled bit of the dip switch word, and
     * read by shouldShowSD50PressureSection.
     */
    private boolean transducerIsDisabled;
    boolean completedCycle;

    /**
     * Bounds filled by the calculate*Bounds methods and exposed through the getters for input
     * validation.
     */
    int minimumSetpoint;
    int maximumSetpoint;
    int maximumMinFrequency;
    int minimumMinFrequency;
    int minimumMaxFrequency;
    int maximumMaxFrequency;
    int maximumUnderload;
    int minimumUnderload;

    /* Alternator Configuration */
    String alternator;
    String alternatorTime;
    ArrayList<String> alternatorRatings;

    //Bump Mode
    ArrayList<String> bumpModes;

    /* Tank size */
    int tankSize;
    ArrayList<String> tankSizeRatings;

    //Steady Flow
    ArrayList<String> steadyFlowRatings;
    boolean steadyFlowEnabled;
    boolean checkedSystemResponse;

    /* Wet Floor Detection */
    ArrayList<String> wetFloorDetectRatings;
    boolean wetFloorDetectionEnabled;

    /* Auxiliary Input */
    ArrayList<String> auxiliaryInputRatings;

    /**
     * True when the WI_FI_SW bit is set in the dip switch word. It selects which fields
     * checkDefaults compares, and for surface drives it enables the ramp rate default and clamp.
     */
    boolean configurePumpMotorWifi;

    //For Drive Outputs
    List<String> driveOutputs;
    List<String> validDriveOutputs;

    //For Drive Applications
    List<String> driveApplications;
    List<String> validDriveApplications;

    //Motor Ratings
    public static List<List<String>> motorRatings;
    ArrayList<List<String>> validMotorRatings;

    //Motor Frequencies
    public static List<String> motorFrequencies;
    List<String> validMotorFrequencies;

    //Motor Poles
    public static List<String> motorPoles;
    List<String> validMotorPoles;

    //Pump Ratings
    public static List<List<String>> pumpRatings;

    //Pressure Sensor Type
    public static List<String> pressureSensorTypes;
    /**
     * Label returned by setPressureSensorType and exported in the CSV.
     */
    String drivePressureSensorType; //current
    public static List<String> pressureTransducerRatings;
    ArrayList<String> controlLevelRatings;
    int controlLevel;

    /**
     * Guards the one-time calculation of valid option lists and bounds. Later finishInitialization
     * calls reuse the first results, even when the inputs have changed.
     */
    boolean hasCalculatedValidValues;

    ArrayList<String> validSystemResponses;

    /**
     * One-based positions into motorRatings and pumpRatings, valid from 1 to 7.
     */
    int motorRating;
    int pumpRating;

    /* Underload Sensitivity */
    int underloadSensitivity; //current
    /**
     * "MM:SS" text built by setUnderloadPrimeDelay.
     */
    String underloadPrimeDelay; //current

    /**
     * Completion flags per log type. A flag is set when the type wraps to its first log number,
     * when the type differs from the starting type, or when findMissingLogTypes sees the type
     * skipped.
     */
    boolean retrievedAllConfigs;
    boolean retrievedAllFaults;

    boolean retrievedAllResets;
    boolean retrievedAllTemperatures;
    boolean retrievedAllComms;
    boolean retrievedAllCurrentLimits;
    boolean retrievedAllOverloads;
    ArrayList<String> dataKeys;
    /**
     * Sum of the seven log counts from the latest group 2 result. It is updated only when
     * hardwareVersion is known and not "0".
     */
    int totalLogCount;


    public DeviceDetail getDevice() {
        return device;
    }

    public void setDevice(DeviceDetail device) {
        this.device = device;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String model) {
        this.modelNumber = model;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getPackageId() {
        return packageId;
    }

    public int getMinimumMinFrequency() {
        return minimumMinFrequency;
    }

    public int getMaximumMinFrequency() {
        return maximumMinFrequency;
    }

    public int getMinimumMaxFrequency() {
        return minimumMaxFrequency;
    }

    public int getMaximumMaxFrequency() {
        return maximumMaxFrequency;
    }

    public int getMinimumUnderload() {
        return minimumUnderload;
    }

    public int getMaximumUnderload() {
        return maximumUnderload;
    }

    public void setManualSpeed(String value) {
        manualSpeed = value;
    }

    /**
     * Writes the received range into column 1 of pressure control row 1, then looks the range up
     * among the ratings. The trailing space in the search keeps "10" from matching "0-100 psi", so
     * "10" matches only "0-10 bar" and gives 4. The loop does not stop early, so the last matching
     * rating wins.
     */
    public void setTransducerRange(String psi) {
        List<String> pressureData = setupData.get(SETUP_INDEX).getValues().get(1);
        pressureData.set(1, String.valueOf(psi));
        // The rating of that range, e.g. "150" gives "0-150 psi"; a range with none gives the first.
        transducerRange = 0;
        for (int i = 0; i < pressureTransducerRatings.size(); i++) {
            if (pressureTransducerRatings.get(i).startsWith("0-" + psi + " ")) {
                transducerRange = i;
            }
        }
    }

    public int getTransducerRange() {
        return transducerRange;
    }

    /**
     * Returns a constant 0 rather than the minimumSetpoint field, which calculateTransducerBounds
     * also sets to 0.
     */
    public int getMinimumSetpoint() {
        return 0;
    }

    public float getPrimaryPressureSetpoint() {
        return primaryPressureSetpoint;
    }

    /**
     * The integer hundredths are divided by 100f, so the fraction survives: 4000 becomes 40.0.
     */
    public void setPrimaryPressureSetpoint(int value) {
        primaryPressureSetpoint = value / 100f;
    }

    /**
     * Copies the stored setpoint into pressure control row 2. String.valueOf on a float gives text
     * such as "40.0".
     */
    public void setPrimaryPressureSetpointData() {
        List<String> pressureData = setupData.get(SETUP_INDEX).getValues().get(2);
        pressureData.set(1, String.valueOf(primaryPressureSetpoint));
    }

    public float getCutInSetpoint() {
        return cutInSetpoint;
    }

    /**
     * Same hundredths scaling as the primary setpoint, but it takes a float: 2500 becomes 25.0.
     */
    public void setCutInSetpoint(float value) {
        value = value / 100;
        cutInSetpoint = value;
    }

    /**
     * Pressure control row 4 is the cut-in setpoint row built by initSetupData.
     */
    public void setCutInSetpointData() {
        List<String> pressureData = setupData.get(SETUP_INDEX).getValues().get(4);
        pressureData.set(1, String.valueOf(cutInSetpoint));
    }

    /**
     * Called from group 7 only when the result reports support. A drive without support therefore
     * leaves the time null and the flag false.
     */
    public void setBrokenPipeDetectTime(String value) {
        brokenPipeDetectTime = value;
        brokenPipeDetectTimeSupported = true;
    }

    /**
     * Writes the stored brokenPipeDetectTime into advanced options row 4. While that field is
     * still null, String.valueOf yields the text "null".
     */
    public void setBrokenPipeDetectTimeData(String brokenPipes) {
        List<String> advancedData = setupData.get(4).getValues().get(4);
        advancedData.set(1, String.valueOf(brokenPipeDetectTime));
    }

    /**
     * Maps a device code to a label and writes it into pressure control row 5. Codes run in
     * reverse of list order, so "0" shows systemResponses position 2 and any unknown code shows
     * position 3.
     */
    public void setSystemResponseData(String systemResponse) {
        if (systemResponse.equals("0")) {
            List<String> pressureData = setupData.get(SETUP_INDEX).getValues().get(5);
            pressureData.set(1, systemResponses.get(2));
        } else if (systemResponse.equals("1")) {
            List<String> pressureData = setupData.get(SETUP_INDEX).getValues().get(5);
            pressureData.set(1, systemResponses.get(1));
        } else if (systemResponse.equals("2")) {
            List<String> pressureData = setupData.get(SETUP_INDEX).getValues().get(5);
            pressureData.set(1, systemResponses.get(0));
        } else {
            List<String> pressureData = setupData.get(SETUP_INDEX).getValues().get(5);
            pressureData.set(1, systemResponses.get(3));
        }

    }

    /**
     * Inverse of setSystemResponseData: a label at position 2 gives 0, at 1 gives 1 and at 0 gives
     * 2. Any other label gives 3.
     */
    public int getSystemResponse(String systemResponse) {
        int value = 2;
        if (systemResponse.equals(systemResponses.get(2))) {
            value = 0;
        } else if (systemResponse.equals(systemResponses.get(1))) {
            value = 1;
        } else if (systemResponse.equals(systemResponses.get(0))) {
            value = 2;
        } else {
            value = 3;
        }
        return value;
    }

    /**
     * Reports whether the three tuning values match the fixed preset of the given label. An
     * unknown label counts as position 3, which accepts any values. Example: position 0 with gain
     * 70, integration 2 and ramp 9 returns true, but with ramp 8 it returns false.
     */
    public boolean checkSystemResponse(String systemResponse, int proportionalGain, int integrationTime, int rampRate) {
        int index = systemResponses.indexOf(systemResponse);
        if (index == -1) {
            index = 3;
        }

        boolean result = index == 3;
        if (!result) {
            if (index == 0) {
                result = proportionalGain == 70 &&
                        integrationTime == 2 &&
                        rampRate == 9;
            } else if (index == 1) {
                result = proportionalGain == 53 &&
                        integrationTime == 2 &&
                        rampRate == 5;
            } else if (index == 2) {
                result = proportionalGain == 35 &&
                        integrationTime == 2 &&
                        rampRate == 5;
            }
        }

        return result;
    }

    /**
     * Applies the position 2 preset to the fields. finishInitialization calls it after writing the
     * gain and integration rows, so on that pass only the ramp rate row, written afterwards, shows
     * the new value.
     */
    private void setSystemResponseToDefault() {
        //assume system response to be zero
        setSystemResponseData("0");
        setProportionalGain(35.0f);
        setIntegrationTime(2.0f);
        String rampRate = "2";
        setRampRate(rampRate);
    }

    /**
     * fills positions 0 to 2 with proportional gain, integration time and ramp rate
     * for the given system response and returns the same list
     */
    public ArrayList<String> getValuesForSystemResponse(ArrayList<String> values, String value){
        // The list must already hold at least three entries, since set() replaces entries rather
        // than adding them. An unknown label falls to position 3 and leaves the list unchanged.
        int index = systemResponses.indexOf(value);
        if (index == -1) {
            index = 3;
        }
        if (index == 0) {
            // Integration time is written as ".2", which parses to 0.2 when checkDefaults compares
            // it.
            values.set(0,"70");
            values.set(1,"."+2);
            values.set(2,"9");
        } else if (index == 1) {
            values.set(0,"53");
            values.set(1,"."+2);
            values.set(2,"5");
        } else if (index == 2) {
            values.set(0,"35");
            values.set(1,"."+2);
            values.set(2,"2");
        } else {
            //index = 3
            //dont set anything, user set values
        }
        return values;
    }

    public void setProportionalGain(float value) {
        proportionalGain = value;
    }

    public float getProportionalGain() {
        return proportionalGain;
    }

    public void setProportionalGainData() {
        List<String> controlLevelData = setupData.get(SETUP_INDEX).getValues().get(6);
        controlLevelData.set(1, String.valueOf(proportionalGain));
    }

    public void setIntegrationTime(Float value) {
        integrationTime = value;
    }

    public float getIntegrationTime() {
        return integrationTime;
    }

    /**
     * The stored integration time is shown at one tenth of its value, so a received 10 appears as
     * "1.0".
     */
    public void setIntegrationTimeData() {
        float value = integrationTime * .1f;
        List<String> controlLevelData = setupData.get(SETUP_INDEX).getValues().get(7);
        controlLevelData.set(1, String.valueOf(value));
    }

    /**
     * Integer.parseInt throws NumberFormatException for text that is not a whole number.
     */
    public void setRampRate(String rate) {
        rampRate = Integer.parseInt(rate);
    }

    /**
     * Null or empty input becomes "-1" and, like any unmatched value, falls to the standalone
     * label. The word is compared against 512 plus 0, 1 or 2, so "513" picks alternatorRatings
     * position 1. The chosen label is written into alternator row 0 and also returned.
     */
    public String setAlternator(String value) {
        if (value == null || value.length() == 0) {
            value = "-1";
        }
        String returnVal;
        if (Integer.parseInt(value) == ALTERNATOR_STANDALONE) {
            returnVal = alternatorRatings.get(0);
        } else if (Integer.parseInt(value) == ALTERNATOR_STANDALONE + 1) {
            returnVal = alternatorRatings.get(1);
        } else if (Integer.parseInt(value) == ALTERNATOR_STANDALONE + 2) {
            returnVal = alternatorRatings.get(2);
        } else {
            returnVal = alternatorRatings.get(0);
        }
        List<String> advancedData = setupData.get(3).getValues().get(0);
        advancedData.set(1, returnVal);
        return returnVal;
    }

    /**
     * Writes the time into alternator row 1 and returns the same string, read back from the row.
     */
    public String setAlternatorTime(String time) {
        List<String> advancedData = setupData.get(3).getValues().get(1);
        advancedData.set(1, time);
        return advancedData.get(1);
    }

    /**
     * Advanced options row 6. Ratings position 1 is the high label and position 0 the low label.
     */
    public void setAuxiliaryInputData(boolean isEnabled) {
        String auxiliaryInput;
        if (isEnabled) {
            auxiliaryInput = auxiliaryInputRatings.get(1);
        } else {
            auxiliaryInput = auxiliaryInputRatings.get(0);
        }
        List<String> advancedData = setupData.get(4).getValues().get(6);
        advancedData.set(1, auxiliaryInput);
    }

    /**
     * Builds the empty row skeletons before anything can write into them. It sets every starting
     * index and log type to -1, meaning none seen yet. The context passed here is kept for string
     * lookups in the setters, while saveData and finishInitialization also receive their own
     * context.
     */
    public NPT_DeviceData(Context context) {
        this.context = context;
        setupData = new ArrayList<>();
        monitoringData = new ArrayList<>();
        logsData = new ArrayList<NPT_SetupContainer>();
        temporaryLogs = new ArrayList<NPT_Log>();
        faultLogs = new ArrayList<NPT_Log>();
        configLogs = new ArrayList<NPT_Log>();
        resetLogs = new ArrayList<NPT_Log>();
        temperatureLogs = new ArrayList<NPT_Log>();
        commLogs = new ArrayList<NPT_Log>();
        currentLimitLogs = new ArrayList<NPT_Log>();
        overloadLogs = new ArrayList<NPT_Log>();
        priorityLogs = new ArrayList<NPT_Log>();
        this.logCounts = new ArrayList<Integer>();
        faultStartingIndex = -1;
        configStartingIndex = -1;
        resetStartingIndex = -1;
        temperatureStartingIndex = -1;
        commStartingIndex = -1;
        currentLimitStartingIndex = -1;
        overloadStartingIndex = -1;
        startingLogType = -1;
        currentLogType = -1;
        completedCycle = false;
        initSetupData(setupData);
        initMonitoringData(monitoringData);
        initLogsData(logsData);
        initRatings();
        checkedGroups = new ArrayList<String>();
        configurePumpMotorWifi = false;
        hasGroup7 = false;
        isSurfaceFirmware = false;
        this.brokenPipeDetectTimeSupported = false;
    }

    /**
     * Every row is a fixed-size Arrays.asList list: set() replaces a value, but add() or remove()
     * would throw UnsupportedOperationException. Rows are [label, value], or [label, kw, hp] for
     * the two rating rows, and they show "---" until data arrives.
     */
    private void initSetupData(List<NPT_SetupContainer> setupData) {
        // The pump frequency section is nested as the only sub container of section 0. Minimum and
        // maximum frequency therefore live at getSubContainers().get(0), rows 0 and 1.
        NPT_SetupContainer section0_2 = new NPT_SetupContainer(context.getString(R.string.pump_frequency), Arrays.asList(
                Arrays.asList(context.getString(R.string.minimum), "---"),
                Arrays.asList(context.getString(R.string.maximum), "---")),
                null);
        NPT_SetupContainer section0_1 = new NPT_SetupContainer(context.getString(R.string.pump_motor_settings_caps), Arrays.asList(
                Arrays.asList(context.getString(R.string.drive_application), "---"),
                Arrays.asList(context.getString(R.string.motor_type), "---"),
                Arrays.asList(context.getString(R.string.motor_rating), "---", "---"),
                Arrays.asList(context.getString(R.string.motor_frequency), "---"),
                Arrays.asList(context.getString(R.string.motor_poles), "---"),
                Arrays.asList(context.getString(R.string.pump_rating), "---", "---"),
                Arrays.asList(context.getString(R.string.max_current_limit), "---")),
                Arrays.asList(section0_2));
        NPT_SetupContainer section0_3 = new NPT_SetupContainer(context.getString(R.string.pressure_control), Arrays.asList(
                Arrays.asList(context.getString(R.string.pressure_sensor_type), "---"),
                Arrays.asList(context.getString(R.string.pressure_transducer_range), "---", "---"),
                Arrays.asList(context.getString(R.string.primary_setpoint), "---"),
                Arrays.asList(context.getString(R.string.drawdown), "---"),
                Arrays.asList(context.getString(R.string.cut_in_setpoint), "---"),
                Arrays.asList(context.getString(R.string.system_response), "---"),
                Arrays.asList(context.getString(R.string.proportional_gain), "---"),
                Arrays.asList(context.getString(R.string.integrated_time), "---"),
                Arrays.asList(context.getString(R.string.ramp_rate), "---")),
                null);
        NPT_SetupContainer  section0_4 = new NPT_SetupContainer(context.getString(R.string.underload_caps), Arrays.asList(
                Arrays.asList(context.getString(R.string.sensitivity), "---"),
                Arrays.asList(context.getString(R.string.off_time) + " (HH:MM)", "---"),
                Arrays.asList(context.getString(R.string.prime_delay), "---")),
                null);
        NPT_SetupContainer  section0_5 = new NPT_SetupContainer(context.getString(R.string.duplex_alternator_caps), Arrays.asList(
                Arrays.asList(context.getString(R.string.alternator_configuration), "---"),
                Arrays.asList(context.getString(R.string.alternator_time), "---")),
                null);
        NPT_SetupContainer  section0_6 = new NPT_SetupContainer(context.getString(R.string.advanced_options_caps), Arrays.asList(
                Arrays.asList(context.getString(R.string.pressure_bump_mode), "---"),
                Arrays.asList(context.getString(R.string.tank_size), "---"),
                Arrays.asList(context.getString(R.string.steady_flow), "---"),
                Arrays.asList(context.getString(R.string.broken_pipe_detection), "---"),
                Arrays.asList(context.getString(R.string.broken_pipe_detection_time), "---"),
                Arrays.asList(context.getString(R.string.wet_floor_detect_input), "---"),
                Arrays.asList(context.getString(R.string.auxiliary_input), "---"),
                Arrays.asList(context.getString(R.string.unit_selection), "---")),
                null);

        // The reset row puts its text in column 1, behind an empty label.
        NPT_SetupContainer  section0_7 = new NPT_SetupContainer("", Arrays.asList(
                Arrays.asList("", context.getString(R.string.reset_to_factory))),
                null);

        NPT_SetupContainer  section0_8 = new NPT_SetupContainer("", Arrays.asList(
                Arrays.asList(context.getString(R.string.available_firmware), "")),
                null);

        // The add order fixes positions 0 to 6: pump and motor, pressure control, underload,
        // alternator, advanced options, reset and firmware. Literal indices across the class
        // depend on this order.
        setupData.add(section0_1);
        setupData.add(section0_3);
        setupData.add(section0_4);
        setupData.add(section0_5);
        setupData.add(section0_6);
        setupData.add(section0_7);
        setupData.add(section0_8);

    }

    /**
     * Status row 0 has three columns: the label, the state text and a fault description that
     * setCurrentFaultData fills.
     */
    private void initMonitoringData(List<NPT_SetupContainer> monitoringData) {
        NPT_SetupContainer section1 = new NPT_SetupContainer(context.getString(R.string.status_caps), Arrays.asList(
                Arrays.asList(context.getString(R.string.status), "---", "---")),
                null);
        NPT_SetupContainer section2 = new NPT_SetupContainer(context.getString(R.string.pressure_caps), Arrays.asList(
                Arrays.asList(context.getString(R.string.pressure), "---")),
                null);
        // The switching interval starts with fixed text until setAlternateTime overwrites it.
        NPT_SetupContainer section3 = new NPT_SetupContainer(context.getString(R.string.alternator_caps), Arrays.asList(
                Arrays.asList(context.getString(R.string.pump1_caps), "---", "---"),
                Arrays.asList(context.getString(R.string.pump2_caps), "---", "---"),
                Arrays.asList(context.getString(R.string.switching_interval), "00:00:10")),
                null);
        NPT_SetupContainer section4 = new NPT_SetupContainer(context.getString(R.string.pump_speed_caps), Arrays.asList(
                Arrays.asList("Herz", "---"),
                Arrays.asList("RPM", "---")),
                null);
        NPT_SetupContainer section5 = new NPT_SetupContainer(context.getString(R.string.input_voltage_caps), Arrays.asList(
                Arrays.asList(context.getString(R.string.input_voltage), "---")),
                null);
        NPT_SetupContainer section6 = new NPT_SetupContainer(context.getString(R.string.output_voltage_caps), Arrays.asList(
                Arrays.asList(context.getString(R.string.red) + ": ", "---"),
                Arrays.asList(context.getString(R.string.yellow) + ": ", "---"),
                Arrays.asList(context.getString(R.string.black) + ": ", "---")),
                null);
        NPT_SetupContainer section7 = new NPT_SetupContainer(context.getString(R.string.output_current_caps) + " (AMPS)", Arrays.asList(
                Arrays.asList(context.getString(R.string.red) + ": ", "---"),
                Arrays.asList(context.getString(R.string.yellow) + ": ", "---"),
                Arrays.asList(context.getString(R.string.black) + ": ", "---")),
                null);
        // Positions 0 to 6 are status, pressure, alternator, pump speed, input voltage, output
        // voltage and output current.
        monitoringData.add(section1);
        monitoringData.add(section2);
        monitoringData.add(section3);
        monitoringData.add(section4);
        monitoringData.add(section5);
        monitoringData.add(section6);
        monitoringData.add(section7);
    }

    /**
     * Position 0 has no rows of its own and nests the power-up section (sub container 0) and the
     * motor run section (sub container 1). Positions 1 and 2 are empty placeholders. Each time row
     * is a single-element list whose only entry is rewritten with label and value.
     */
    private void initLogsData(List<NPT_SetupContainer> logsData) {
        NPT_SetupContainer section2 = new NPT_SetupContainer("Power up time", Arrays.asList(
                Arrays.asList(context.getString(R.string.years) + ": ---"),
                Arrays.asList(context.getString(R.string.days) + ": ---"),
                Arrays.asList(context.getString(R.string.hours) + ": ---"),
                Arrays.asList(context.getString(R.string.mins) + ": ---")),
                null);
        NPT_SetupContainer section3 = new NPT_SetupContainer("Motor run time", Arrays.asList(
                Arrays.asList(context.getString(R.string.years) + ": ---"),
                Arrays.asList(context.getString(R.string.days) + ": ---"),
                Arrays.asList(context.getString(R.string.hours) + ": ---"),
                Arrays.asList(context.getString(R.string.mins) + ": ---")),
                null);
        NPT_SetupContainer section1 = new NPT_SetupContainer("", null, Arrays.asList(
                section2, section3));
        NPT_SetupContainer section4 = new NPT_SetupContainer("", null, null);
        NPT_SetupContainer section5 = new NPT_SetupContainer("", null, null);

        logsData.add(section1);
        logsData.add(section4);
        logsData.add(section5);
    }

    /**
     * Each pair in the rating tables is [kw, hp]. A one-based rating number n reads position n -
     * 1, so rating 4 is "1.1 kw" / "1.5 hp".
     */
    private void initRatings() {
        driveApplications = new ArrayList<String>();
        driveApplications.add(context.getString(R.string.drive_application_surface));
        driveApplications.add(context.getString(R.string.drive_application_submersible));

        driveOutputs = new ArrayList<String>();
        driveOutputs.add(context.getString(R.string.motor_type_3_phase));
        driveOutputs.add(context.getString(R.string.motor_type_1_phase_3_wire));

        validDriveOutputs = new ArrayList<String>();

        motorRatings = new ArrayList<List<String>>();
        motorRatings.add(Arrays.asList("0.37 kw", "0.5 hp"));
        motorRatings.add(Arrays.asList("0.55 kw", "0.75 hp"));
        motorRatings.add(Arrays.asList("0.74 kw", "1.0 hp"));
        motorRatings.add(Arrays.asList("1.1 kw", "1.5 hp"));
        motorRatings.add(Arrays.asList("1.5 kw", "2.0 hp"));
        motorRatings.add(Arrays.asList("2.2 kw", "3.0 hp"));
        motorRatings.add(Arrays.asList("3.7 kw", "5.0 hp"));

        validMotorRatings = new ArrayList<List<String>>();

        motorFrequencies = new ArrayList<String>();
        motorFrequencies.add("60 Hz");
        motorFrequencies.add("50 Hz");

        validMotorFrequencies = new ArrayList<>();

        motorPoles = new ArrayList<>();
        motorPoles.add(context.getString(R.string.motor_poles_2));
        motorPoles.add(context.getString(R.string.motor_poles_4));

        validMotorPoles = new ArrayList<>();

        pumpRatings = new ArrayList<List<String>>();
        pumpRatings.add(Arrays.asList("0.37 kw", "0.5 hp"));
        pumpRatings.add(Arrays.asList("0.55 kw", "0.75 hp"));
        pumpRatings.add(Arrays.asList("0.74 kw", "1.0 hp"));
        pumpRatings.add(Arrays.asList("1.1 kw", "1.5 hp"));
        pumpRatings.add(Arrays.asList("1.5 kw", "2.0 hp"));
        pumpRatings.add(Arrays.asList("2.2 kw", "3.0 hp"));
        pumpRatings.add(Arrays.asList("3.7 kw", "5.0 hp"));

        validPumpRatings = new ArrayList<List<String>>();

        // Position 0 is a pressure switch, 1 a psi transducer and 2 a bar transducer, the order
        // setPressureSensorType relies on.
        pressureSensorTypes = new ArrayList<String>();
        pressureSensorTypes.add(context.getString(R.string.pressure_switch));
        pressureSensorTypes.add(context.getString(R.string.pressure_transducer_psi));
        pressureSensorTypes.add(context.getString(R.string.pressure_transducer_bar));

        // The order must match the switch in calculateTransducerBounds.
        pressureTransducerRatings = new ArrayList<>();
        pressureTransducerRatings.add("0-100 psi");
        pressureTransducerRatings.add("0-150 psi");
        pressureTransducerRatings.add("0-200 psi");
        pressureTransducerRatings.add("0-6 bar");
        pressureTransducerRatings.add("0-10 bar");
        pressureTransducerRatings.add("0-16 bar");

        // The code reads positions 0 to 3 of this list, so the controller must return at least
        // four labels.
        this.systemResponses = NPT_DeviceDataController.createSystemResponses(context);
        validSystemResponses = new ArrayList<String>();

        // Positions 0, 1 and 2 correspond to alternator words 512, 513 and 514 in setAlternator.
        alternatorRatings = new ArrayList<String>();
        alternatorRatings.add(context.getString(R.string.standalone));
        alternatorRatings.add(context.getString(R.string.pump1));
        alternatorRatings.add(context.getString(R.string.pump2));

        // Positions match bumpModeIndex in setBumpModeData and bumpOption in
        // getFeConnectConfigForBumpMode: 0 is standard, 1 aggressive and 2 off.
        bumpModes = new ArrayList<String>();
        bumpModes.add(context.getString(R.string.standard));
        bumpModes.add(context.getString(R.string.aggressive));
        bumpModes.add(context.getString(R.string.off));

        tankSizeRatings = new ArrayList<String>();
        tankSizeRatings.add(context.getString(R.string.small_tank));
        tankSizeRatings.add(context.getString(R.string.large_tank));

        steadyFlowRatings = new ArrayList<>();
        steadyFlowRatings.add(context.getString(R.string.off_normal_performance));
        steadyFlowRatings.add(context.getString(R.string.on_reduced_response));

        // In both lists position 0 is the low fault label and position 1 the high one. The
        // decoders choose position 1 when the matching bit is set.
        wetFloorDetectRatings = new ArrayList<String>();
        wetFloorDetectRatings.add(context.getString(R.string.fault_with_low));
        wetFloorDetectRatings.add(context.getString(R.string.fault_with_high));

        auxiliaryInputRatings = new ArrayList<>();
        auxiliaryInputRatings.add(context.getString(R.string.fault_with_low));
        auxiliaryInputRatings.add(context.getString(R.string.fault_with_high));

        // Position 0 is kw, chosen when the UNITS_SW bit is set, and position 1 is hp.
        units = new ArrayList<String>();
        units.add("kw");
        units.add("hp");
    }

    /**
     * Routes one result by its group id. Groups 0, 2, 3 and 7 update settings and readings. Groups
     * 4, 5 and 6 build logs, but only once group 3 has supplied a hardware version. On the last
     * item, finishInitialization decodes the whole state.
     */
    public void saveData(NPT_DeviceResults result, boolean lastDataItem, Context context) {
        String group = result.getGroup();

        // Makes sure the baseline config record exists before group 0 or 7 reads configLogs
        // position 0. It is created with whatever hardwareVersion holds at that moment, which may
        // still be null.
        if (configLogs.size() == 0) {
            NPT_Log log = new NPT_Log(hardwareVersion, context);
            configLogs.add(log);
        }

        if (group.equals("0") || group.equals("2") || group.equals("3") || group.equals("7")) {
            if (group.equals("0")) {
                // On the first group 0 result serialNumber is still null, so the comparison below
                // finds nothing to report.
                tempSerialNumber = serialNumber;
                buildSerialNumber(result.getSerialNumberSN01(), result.getSerialNumberSN02(), result.getSerialNumberSN03(),
                        result.getSerialNumberSN04(), result.getSerialNumberSN05(), result.getSerialNumberSN06(),
                        result.getSerialNumberSN07(), result.getSerialNumberSN08(), result.getSerialNumberSN09(),
                        result.getSerialNumberSN10(), result.getSerialNumberSN11(), result.getSerialNumberSN12(),
                        result.getSerialNumberSN13());

                // These three words are parsed on every group 0 result, including repeats that the
                // retrieved check below skips.
                setDipSwitchConfig(result.getDipSwitchConfigDPSW());
                setFeConnectConfig(result.getFeConnectConfigFECN());
                driveAlternatorConfig = setAlternator(result.getAlternatorALTR());
            }
            boolean dataWasRetrieved = false;

            // tempSerialNumber changes only on group 0. After a change, each following group 0, 2,
            // 3 or 7 call broadcasts again, until the next group 0 result copies the new serial.
            if (tempSerialNumber != null && !tempSerialNumber.equals(serialNumber)) {
                Intent intent = new Intent("serialNumberChangedNotification");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
            // A group that is already recorded is processed again only when it is the last item.
            // Group 0 also requires a result that is neither final nor already recorded, so a
            // group 0 last item updates nothing here.
            if (lastDataItem == true || hasRetrievedDataForGroup(group) == false) {
                if (group.equals("0") && lastDataItem == false && hasRetrievedDataForGroup("0") == false) {
                    // Fills the baseline config record with the current settings under log number
                    // 0. getConfigCodeDescription later describes each config change against the
                    // record before it, so the first real change is compared with this one.
                    NPT_Log log = configLogs.get(0);
                    log.setFaultEventLogNumber(0);
                    log.setLogType(NPT_Log.LOG_TYPE_EVENT_CONFIG_CHANGE);
                    setMotorRatingForMotorSize(result.getMotorRatingMTSW());
                    log.setCurrentPreviousMotorSize(Integer.parseInt(result.getMotorRatingMTSW()));

                    setPumpRatingForPumpSize(result.getPumpRatingPMSW());
                    log.setCurrentPreviousPumpSize(Integer.parseInt(result.getPumpRatingPMSW()));

                    log.setCurrentPreviousDipSwitchSettings(Integer.parseInt(result.getDipSwitchConfigDPSW()));

                    setUnderloadSensitivity(result.getUnderloadSensitivityUSNS());
                    log.setCurrentPreviousUnderLoadSetPoint(Integer.parseInt(result.getUnderloadSensitivityUSNS()));

                    // Hours, minutes and seconds become two-character text such as "05".
                    setUnderloadOffTimeHours(result.getUnderloadHoursUTHR(), result.getUnderloadMinsUTMN(), result.getUnderloadSecsUTSC());
                    log.setCurrentPreviousUnderLoadHour(Integer.parseInt(result.getUnderloadHoursUTHR()));
                    log.setCurrentPreviousUnderLoadMinute(Integer.parseInt(result.getUnderloadMinsUTMN()));

                    log.setCurrentPreviousFEConnectOnlySettings(Integer.parseInt(result.getFeConnectConfigFECN()));

                    setMaxFrequency(result.getMaxFrequencyMXFQ());
                    log.setCurrentPreviousMaxFrequency(Integer.parseInt(result.getMaxFrequencyMXFQ()));

                    setMinFrequency(result.getMinFrequencyMNFQ());
                    log.setCurrentPreviousMinFrequency(Integer.parseInt(result.getMinFrequencyMNFQ()));

                    setManualSpeed(result.getManualSpeedPTMD());

                    // Each try block lets one malformed field skip only its own update and log
                    // entry, while the remaining fields are still read.
                    try {
                        setTransducerRange(result.getTransducerRangeTRNG());
                        log.setCurrentPreviousTransducerRange(Integer.parseInt(result.getTransducerRangeTRNG()));
                    } catch (NumberFormatException e) {

                    }

                    try {
                        // The raw setpoint is in hundredths; setPrimaryPressureSetpoint divides by
                        // 100, so 5050 gives 50.5.
                        setPrimaryPressureSetpoint(Integer.parseInt(result.getPrimaryPressureSetpointPSPT()));
                        log.setCurrentPreviousPrimarySetpoint(Integer.parseInt(result.getPrimaryPressureSetpointPSPT()));
                    } catch (NumberFormatException e) {

                    }


                    // The setter parses a float but the log entry parses an int, so "2550.5"
                    // updates the setpoint and then skips the log entry.
                    try {
                        setCutInSetpoint(Float.parseFloat(result.getSecondaryPressureSetpointSSPT()));
                        log.setCurrentPreviousCutInSetpoint(Integer.parseInt(result.getSecondaryPressureSetpointSSPT()));
                    } catch (NumberFormatException e) {

                    }

                    try {
                        setProportionalGain(Float.parseFloat(result.getControlLevelGAIN()));
                        log.setCurrentPreviousProportionalValue(Float.parseFloat(result.getControlLevelGAIN()));
                    } catch (NumberFormatException e) {

                    }

                    try {
                        setIntegrationTime(Float.parseFloat(result.getIntegrationTimeITME()));
                        log.setCurrentPreviousIntegrationTime(Float.parseFloat(result.getIntegrationTimeITME()));
                    } catch (NumberFormatException e) {

                    }

                    // The log keeps the whole alternator word, while setNumberOfDrives keeps only
                    // its upper byte: 514 gives 2 drives.
                    try {
                        log.setCurrentPreviousAlternatorConfig(Integer.parseInt(result.getAlternatorALTR()));
                        setNumberOfDrives(result.getAlternatorALTR());
                        log.setCurrentPreviousNumberOfDrives(numberOfDrives);
                    } catch (NumberFormatException e) {

                    }

                    try {
                        setAlternatorTime(result.getAlternatorTimeALTT());
                        log.setCurrentPreviousAlternatorTime(Integer.parseInt(result.getAlternatorTimeALTT()));
                    } catch (NumberFormatException e) {

                    }

                    configLogs.set(0, log);

                    dataWasRetrieved = true;
                } else if (group.equals("2")) {
                    // Group 2 carries live readings. Each setter scales its value, and several
                    // write straight into the monitoring rows.
                    setDriveCurrentFaultNumber(result.getDriveCurrentFaultCTFT());
                    setDriveStatus(result.getDriveStatusDVST());
                    setPumpSpeed(result.getPumpSpeedFOUT());
                    setInputVoltage(result.getInputVoltageVIN1());
                    setOutputVoltageA(result.getOutputVoltageRedVOTA());
                    setOutputVoltageB(result.getOutputVoltageYellowVOTB());
                    setOutputVoltageC(result.getOutputVoltageBlackVOTC());
                    setOutputAmpsA(result.getOutputCurrentRedIOTA());
                    setOutputAmpsB(result.getOutputCurrentYellowIOTB());
                    setOutputAmpsC(result.getOutputCurrentBlackIOTC());
                    setPfcTemp(result.getPfcTemp());
                    setInverterTemp(result.getInverterTemp());
                    setPressure(result.getPressure());
                    setPump1Status(result.getPump1StatusP1ST());
                    setPump2Status(result.getPump2StatusP2ST());
                    setAlternateTime(result.getAlternateTimeATMR());
                    // The log total depends on group 3 having set hardwareVersion. A group 2
                    // result that arrives before it leaves totalLogCount unchanged.
                    if (hardwareVersion != null && !hardwareVersion.equals("0")) {

                        // The total is rebuilt from zero each time, so it reflects only the latest
                        // group 2 counts.
                        totalLogCount = 0;
                        totalLogCount += Integer.parseInt(result.getFaultLogCountFLTL());
                        totalLogCount += Integer.parseInt(result.getConfigChangeLogCountCCGL());
                        totalLogCount += Integer.parseInt(result.getResetLogCountRSTL());
                        totalLogCount += Integer.parseInt(result.getTempLogCountTMPL());
                        totalLogCount += Integer.parseInt(result.getCommStateLogCountCOML());
                        totalLogCount += Integer.parseInt(result.getCurrentLimitLogCountCURL());
                        totalLogCount += Integer.parseInt(result.getOverloadLogCountOLDL());

                    }

                    dataWasRetrieved = true;
                } else if (group.equals("3")) {
                    // Group 3 supplies the versions and the model number. The network name comes
                    // from the phone rather than from the result.
                    mcbVersion = result.getMcbSoftwareVersion();
                    dwbVersion = result.getDwbSoftwareVersion();
                    packageId = result.getPackageId();
                    hardwareVersion = result.getHardwareRevision();
                    ssid = NPT_NetworkUtils.getSSID(context);
                    modelNumber = result.getModelNumber();
                    dataWasRetrieved = true;
                } else if (group.equals("7")) {
                    // Marks that group 7 arrived, one of the two conditions for surface firmware
                    // in finishInitialization.
                    hasGroup7 = true;
                    NPT_Log log = configLogs.get(0);

                    try {
                        setUnderloadPrimeDelay(result.getUnderloadPrimeDelayULPD());
                        log.setCurrentPreviousUnderLoadPrimeDelay(Integer.parseInt(result.getUnderloadPrimeDelayULPD()));
                    } catch (Exception e) {

                    }

                    try {
                        setMaxCurrentLimit(result.getMaxCurrentLimitUSMI());
                        log.setCurrentPreviousMaxCurrentLimit(Integer.parseInt(result.getMaxCurrentLimitUSMI()));
                    } catch (Exception e) {

                    }

                    // Without reported support, the time and the supported flag stay as they were.
                    try {
                        if (result.getBrokenPipeDetectTimeSupported()) {
                            setBrokenPipeDetectTime(result.getBrokenPipeDetectTimeBPDT());
                            log.setCurrentPreviousBrokenPipeDetectTime(Integer.parseInt(result.getBrokenPipeDetectTimeBPDT()));
                        }
                    } catch (Exception e) {

                    }
                    // The motor poles and the system response code are written straight into their
                    // setup rows.
                    setMotorPolesData(result.getMotorPolesPOLE());
                    setSystemResponseData(result.getSystemResponseSYSR());
                    log.setCurrentPreviousSystemResponse(Integer.parseInt(result.getSystemResponseSYSR()));


                    setRampRate(result.getRampRateACCL());
                    log.setCurrentPreviousRampRate(Integer.parseInt(result.getRampRateACCL()));

                    dataWasRetrieved = true;
                }
                // A group is recorded only when one of the branches above ran. This keeps
                // hasRetrievedDataForGroup from skipping a group that was never processed.
                if (dataWasRetrieved) {
                    checkedGroups.add(group);
                }
            }
        }

        // Log groups are ignored, and not even recorded, until group 3 has set a non-empty
        // hardware version, because assembly depends on it.
        if (!(hardwareVersion == null) && !(hardwareVersion.isEmpty()) && (group.equals("4") || group.equals("5") || group.equals("6"))) {
            NPT_Log log = null;
            // Reuses the pending partial log if one exists, so consecutive groups 4, 5 and 6 fill
            // the same record.
            if (temporaryLogs.size() == 0) {
                log = new NPT_Log(hardwareVersion, context);
                if (hardwareVersion != null) {
                    if (hardwareVersion.equals("0")) {
                        //Old hardware version
                        log.setIsEFLog(false);
                    } else {
                        log.setIsEFLog(true);
                    }
                }
            } else {
                log = temporaryLogs.get(temporaryLogs.size() - 1);
                temporaryLogs.remove(temporaryLogs.size() - 1);
            }

            if (hardwareVersion != null) {
                // Hardware "0" spreads a record over groups 4, 5 and 6. Any other version sends
                // the whole record in one EF group.
                if (hardwareVersion.equals("0")) {
                    if (group.equals("4")) {
                        log.setGroup4Data(new ArrayList<String>());
                        log.getGroup4Data().add(result.getG4vl01());
                        log.getGroup4Data().add(result.getG4vl02());
                        log.getGroup4Data().add(result.getG4vl03());
                        log.getGroup4Data().add(result.getG4vl04());
                        log.getGroup4Data().add(result.getG4vl05());
                        log.getGroup4Data().add(result.getG4vl06());
                        log.getGroup4Data().add(result.getG4vl07());
                        log.getGroup4Data().add(result.getG4vl08());
                        log.getGroup4Data().add(result.getG4vl09());
                        log.getGroup4Data().add(result.getG4vl10());
                        log.getGroup4Data().add(result.getG4vl11());
                        log.getGroup4Data().add(result.getG4vl12());
                        log.getGroup4Data().add(result.getG4vl13());
                        log.getGroup4Data().add(result.getG4vl14());
                        log.getGroup4Data().add(result.getG4vl15());
                        log.getGroup4Data().add(result.getG4vl16());
                        log.getGroup4Data().add(result.getG4vl17());
                        log.getGroup4Data().add(result.getG4vl18());
                        log.getGroup4Data().add(result.getG4vl19());
                        log.getGroup4Data().add(result.getG4vl20());
                        log.getGroup4Data().add(result.getG4vl21());
                        log.getGroup4Data().add(result.getG4vl22());
                        log.getGroup4Data().add(result.getG4vl23());
                        log.getGroup4Data().add(result.getG4vl24());
                        log.getGroup4Data().add(result.getG4vl25());
                        log.getGroup4Data().add(result.getG4vl26());

                    } else if (group.equals("5")) {
                        log.setGroup5Data(new ArrayList<String>());
                        log.getGroup5Data().add(result.getG5vl01());
                        log.getGroup5Data().add(result.getG5vl02());
                        log.getGroup5Data().add(result.getG5vl03());
                        log.getGroup5Data().add(result.getG5vl04());
                        log.getGroup5Data().add(result.getG5vl05());
                        log.getGroup5Data().add(result.getG5vl06());
                        log.getGroup5Data().add(result.getG5vl07());
                        log.getGroup5Data().add(result.getG5vl08());
                        log.getGroup5Data().add(result.getG5vl09());
                        log.getGroup5Data().add(result.getG5vl10());
                        log.getGroup5Data().add(result.getG5vl11());
                        log.getGroup5Data().add(result.getG5vl12());
                        log.getGroup5Data().add(result.getG5vl13());
                        log.getGroup5Data().add(result.getG5vl14());

                    } else if (group.equals("6")) {
                        log.setGroup6Data(new ArrayList<String>());
                        log.getGroup6Data().add(result.getG6vl01());
                        log.getGroup6Data().add(result.getG6vl02());
                        log.getGroup6Data().add(result.getG6vl03());
                        log.getGroup6Data().add(result.getG6vl04());
                        log.getGroup6Data().add(result.getG6vl05());

                        // A record still incomplete after group 6 is dropped rather than kept
                        // pending, so the next group 4 starts a fresh one.
                        if (!log.hasRetrievedAllDataForHardwareRev(hardwareVersion)) {
                            log = null;
                        }
                    }
                } else {
                    // On newer hardware any of groups 4, 5 or 6 carries all 31 EF values, so one
                    // result completes a record.
                    log.setGroupEFData(new ArrayList<String>());
                    log.getGroupEFData().add(result.getgEFvl01());
                    log.getGroupEFData().add(result.getgEFvl02());
                    log.getGroupEFData().add(result.getgEFvl03());
                    log.getGroupEFData().add(result.getgEFvl04());
                    log.getGroupEFData().add(result.getgEFvl05());
                    log.getGroupEFData().add(result.getgEFvl06());
                    log.getGroupEFData().add(result.getgEFvl07());
                    log.getGroupEFData().add(result.getgEFvl08());
                    log.getGroupEFData().add(result.getgEFvl09());
                    log.getGroupEFData().add(result.getgEFvl10());
                    log.getGroupEFData().add(result.getgEFvl11());
                    log.getGroupEFData().add(result.getgEFvl12());
                    log.getGroupEFData().add(result.getgEFvl13());
                    log.getGroupEFData().add(result.getgEFvl14());
                    log.getGroupEFData().add(result.getgEFvl15());
                    log.getGroupEFData().add(result.getgEFvl16());
                    log.getGroupEFData().add(result.getgEFvl17());
                    log.getGroupEFData().add(result.getgEFvl18());
                    log.getGroupEFData().add(result.getgEFvl19());
                    log.getGroupEFData().add(result.getgEFvl20());
                    log.getGroupEFData().add(result.getgEFvl21());
                    log.getGroupEFData().add(result.getgEFvl22());
                    log.getGroupEFData().add(result.getgEFvl23());
                    log.getGroupEFData().add(result.getgEFvl24());
                    log.getGroupEFData().add(result.getgEFvl25());
                    log.getGroupEFData().add(result.getgEFvl26());
                    log.getGroupEFData().add(result.getgEFvl27());
                    log.getGroupEFData().add(result.getgEFvl28());
                    log.getGroupEFData().add(result.getgEFvl29());
                    log.getGroupEFData().add(result.getgEFvl30());
                    log.getGroupEFData().add(result.getgEFvl31());
                }
            }
            // Complete records are decoded by buildLog and filed by type. Incomplete ones go back
            // into temporaryLogs to wait for the next group.
            if (log != null) {
                if (log.hasRetrievedAllDataForHardwareRev(hardwareVersion)) {
                    log.buildLog();
                    // The type of the first complete record marks the start of the cycle. Meeting
                    // that type again means every type has come around once.
                    if (startingLogType == -1) {
                        startingLogType = log.getLogType();
                    } else if (startingLogType == log.getLogType()) {
                        completedCycle = true;
                    }

                    // The first record only seeds currentLogType. Later records let
                    // findMissingLogTypes mark the types skipped between the previous record and
                    // this one.
                    if (currentLogType == -1) {
                        currentLogType = log.getLogType();
                    } else {
                        //check if a log was missed
                        findMissingLogTypes(log.getLogType());
                    }

                    // Pattern shared by every listed type: the first record stores its log number,
                    // and a later record with the same number means the list has wrapped, so the
                    // type is complete.
                    if (log.getLogType() == NPT_Log.LOG_TYPE_FAULT) {
                        //Fault
                        if (faultLogs.size() == 0) {
                            faultStartingIndex = log.getFaultEventLogNumber();
                        } else {
                            if (faultStartingIndex == log.getFaultEventLogNumber()) {
                                retrievedAllFaults = true;
                            }
                        }
                        // The text tested below is column 0 of the description. A record whose
                        // description is empty still sets the starting index but is not stored.
                        List<String> faultData = log.getFaultCodeDescription(log.getFaultCode(), 0, context);

                        if (!faultData.get(0).equals("")) { //Faults without a description are not logged
                            addLogToLogs(log, faultLogs);
                        }


                        // Any type other than the starting one is marked complete as soon as its
                        // first record arrives. Only the starting type waits for its log number to
                        // repeat.
                        if (startingLogType != log.getLogType()) {
                            retrievedAllFaults = true;
                        }
                    } else if (log.getLogType() == NPT_Log.LOG_TYPE_EVENT_CONFIG_CHANGE) {
                        //Config
                        if (configLogs.size() == 1) {
                            configStartingIndex = log.getFaultEventLogNumber();
                        } else {
                            if (configStartingIndex == log.getFaultEventLogNumber()) {
                                retrievedAllConfigs = true;
                            }
                        }

                        addLogToLogs(log, configLogs);

                        if (startingLogType != log.getLogType()) {
                            retrievedAllConfigs = true;
                        }
                    } else if (log.getLogType() == NPT_Log.LOG_TYPE_EVENT_RESET) {
                        //Reset
                        if (resetLogs.size() == 0) {
                            resetStartingIndex = log.getFaultEventLogNumber();
                        } else {
                            if (resetStartingIndex == log.getFaultEventLogNumber()) {
                                retrievedAllResets = true;
                            }
                        }
                        addLogToLogs(log, resetLogs);

                        if (startingLogType != log.getLogType()) {
                            retrievedAllResets = true;
                        }
                    } else if (log.getLogType() == NPT_Log.LOG_TYPE_EVENT_TEMPERATURE) {
                        //Temperature
                        if (temperatureLogs.size() == 0) {
                            temperatureStartingIndex = log.getFaultEventLogNumber();
                        } else {
                            if (temperatureStartingIndex == log.getFaultEventLogNumber()) {
                                retrievedAllTemperatures = true;
                            }
                        }
                        addLogToLogs(log, temperatureLogs);

                        if (startingLogType != log.getLogType()) {
                            retrievedAllTemperatures = true;
                        }

                    } else if (log.getLogType() == NPT_Log.LOG_TYPE_EVENT_POWER_ON_TIME) {
                        //Power up
                        powerUpLog = log;
                    } else if (log.getLogType() == NPT_Log.LOG_TYPE_EVENT_MOTOR_RUN_TIME) {
                        //Motor on time
                        motorRunLog = log;
                    } else if (log.getLogType() == NPT_Log.LOG_TYPE_EVENT_COMM_STATE) {
                        //Communications State
                        if (commLogs.size() == 0) {
                            commStartingIndex = log.getFaultEventLogNumber();
                        } else {
                            if (commStartingIndex == log.getFaultEventLogNumber()) {
                                retrievedAllComms = true;
                            }
                        }

                        addLogToLogs(log, commLogs);

                        if (startingLogType != log.getLogType()) {
                            retrievedAllComms = true;
                        }

                    } else if (log.getLogType() == NPT_Log.LOG_TYPE_EVENT_CURRENT_LIMIT) {
                        //Current Limit
                        if (currentLimitLogs.size() == 0) {
                            currentLimitStartingIndex = log.getFaultEventLogNumber();
                        } else {
                            if (currentLimitStartingIndex == log.getFaultEventLogNumber()) {
                                retrievedAllCurrentLimits = true;
                            }
                        }

                        addLogToLogs(log, currentLimitLogs);

                        if (startingLogType != log.getLogType()) {
                            retrievedAllCurrentLimits = true;
                        }
                    } else if (log.getLogType() == NPT_Log.LOG_TYPE_EVENT_OVERLOAD) {
                        //Overloads
                        if (overloadLogs.size() == 0) {
                            overloadStartingIndex = log.getFaultEventLogNumber();
                        } else {
                            if (overloadStartingIndex == log.getFaultEventLogNumber()) {
                                retrievedAllOverloads = true;
                            }
                        }

                        addLogToLogs(log, overloadLogs);

                        if (startingLogType != log.getLogType()) {
                            retrievedAllOverloads = true;
                        }
                    }
                } else {
                    temporaryLogs.add(log);
                }
            }
            // Recorded on every log result, so checkedGroups grows by one per result.
            checkedGroups.add(group);
        }

        // finishInitialization must run after every group has been saved, since it reads all the
        // fields set above.
        if (lastDataItem) {
            //We've received all of the data!
            finishInitialization(context);
        }

    }


    /**
     * Decodes the raw state into display rows and builds the CSV summary. Order matters: the drive
     * application row (section 0, row 0) is written first, because drive output, max current
     * limit, the surface checks and the option calculations all read it.
     */
    public void finishInitialization(Context context) {
        configurePumpMotorWifi = (dipSwitchConfig & WI_FI_SW) != 0;

        // A stored device detail overrides the model number from group 3. modelNumber must be
        // non-null by the check below.
        if (device != null) {
            modelNumber = device.getModel();
        }

        // Example: a group 7 result with any model other than the two excluded strings makes this
        // surface firmware, so the application then comes from the dip switch bit.
        if (hasGroup7 == true && !(modelNumber.equals("MDC") || modelNumber.equals("MDXTC"))) {
            isSurfaceFirmware = true;
        }

        if (isSurfaceFirmware) {
            setDriveApplicationDataWithDipSwitch(dipSwitchConfig);
        } else {
            // Without surface firmware the application is always shown as submersible.
            List<String> driveApplicationData = setupData.get(0).getValues().get(0);
            driveApplicationData.set(1, context.getString(R.string.drive_application_submersible));
        }
        setDriveOutputDataForModel(modelNumber, setupData.get(0).getValues().get(0).get(1), dipSwitchConfig);
        setMotorRatingData(motorRating, modelNumber, unitsAreInKw);
        // Index into motorFrequencies (0 for 60 Hz, 1 for 50 Hz), reused for the CSV below.
        int motorFrequencyIndex = setMotorFrequency(dipSwitchConfig);
        setPumpRatingData(pumpRating, modelNumber, unitsAreInKw);
        setMaxCurrentLimitData(maxCurrentLimit);
        setMaxFrequencyData(maxFrequency);
        setMinFrequencyData(minFrequency);


        // Also sets unitsArePsi and drivePressureUnitsArePsi from the FE connect word.
        drivePressureSensorType = setPressureSensorType(dipSwitchConfig, feConnectConfig);
        setPrimaryPressureSetpointData();
        setCutInSetpointData();
        String drawdown = setDrawdownDataWithFecConfig(feConnectConfig);

        setProportionalGainData();
        setIntegrationTimeData();
        // Compares with the literal "Surface", while other checks compare with the
        // drive_application_surface resource. It matches only when that resource text is exactly
        // "Surface".
        boolean isSurface = setupData.get(0).getValues().get(0).get(1).equals("Surface");

        // Example: a ramp rate of 15 becomes 10. A ramp rate of 0 or below applies the position 2
        // preset through setSystemResponseToDefault.
        if (isSurface && configurePumpMotorWifi) {
            //set default if not set
            if (rampRate <= 0) {
                setSystemResponseToDefault();
            } else if (rampRate > 10) {
                rampRate = 10;
            }
        }
        // Pressure control row 8 is the ramp rate.
        List<String> controlLevelData = setupData.get(SETUP_INDEX).getValues().get(8);
        controlLevelData.set(1, String.valueOf(rampRate));


        List<String> underLoadData = setupData.get(2).getValues().get(0);
        underLoadData.set(1, String.valueOf(underloadSensitivity));

        List<String> underLoadOffTime = setupData.get(2).getValues().get(1);
        // Shown as HH:MM; the seconds are kept only for the CSV.
        underLoadOffTime.set(1, ulHours + ":" + ulMinutes);

        // Without surface firmware the prime delay row shows "0:0".
        if (isSurfaceFirmware) {
            List<String> underLoadPrimeDelayData = setupData.get(2).getValues().get(2);
            underLoadPrimeDelayData.set(1, String.valueOf(underloadPrimeDelay));
        }  else {
            List<String> underLoadPrimeDelayData = setupData.get(2).getValues().get(2);
            underLoadPrimeDelayData.set(1, "0:0");
        }




        // Each set*Enabled or setTankSize decoder must run before its matching set*Data writer,
        // which reads the field just derived.
        setBumpModeData(feConnectConfig);
        setTankSize(feConnectConfig);
        setTankSizeData(tankSize);
        setSteadyFlowEnabled(dipSwitchConfig);
        setSteadyFlowData(steadyFlowEnabled);
        setBrokenPipeDetectionEnabled(feConnectConfig);
        setBrokenPipeDetectionData(brokenPipeDetectionEnabled);
        setBrokenPipeDetectTimeData(brokenPipeDetectTime);
        setWetFloorDetectionEnabled(feConnectConfig);
        setWetFloorDetectionData(wetFloorDetectionEnabled);
        // The manual speed mode text is not shown in a row; it goes only into the CSV.
        String manualMode = setManualSpeedMode(feConnectConfig);
        setAuxiliaryInput(feConnectConfig);
        setAuxiliaryInputData(auxiliaryInputHighEnabled);
        setUnitsAreInKw(feConnectConfig);
        setUnitSelectionData(unitsAreInKw);

        //Monitoring Variables
        setPumpSpeedDataHerz(pumpSpeedHerz, pumpSpeedRpm);
        setInputVoltageData(inputVoltage);
        setOutputVoltageData(outputVoltageA, outputVoltageB, outputVoltageB);
        setOutputVoltageData(outputVoltageA, outputVoltageB, outputVoltageC);
        setOutputAmpsData(outputAmpsA, outputAmpsB, outputAmpsC);
        // A null log leaves the "---" placeholders from initLogsData in place.
        setPowerUpTime(powerUpLog);
        setMotorRunTime(motorRunLog);
        setCurrentFaultData(driveCurrentFaultNumber, this.context);
        if (hasCalculatedValidValues == false) {
            // The arguments come from setup rows written above: section 0 row 1 is the drive
            // output, row 0 the application and row 3 the motor frequency.
            calculateValidMotorRatings(validMotorRatings, setupData.get(0).getValues().get(1).get(1), modelNumber, setupData.get(0).getValues().get(0).get(1));
            calculateValidMotorFrequencies(validMotorFrequencies, setupData.get(0).getValues().get(1).get(1), modelNumber);
            calculateValidMotorPoles(validMotorPoles);
            calculateValidPumpRatings(validPumpRatings, setupData.get(0).getValues().get(1).get(1), motorRating, setupData.get(0).getValues().get(0).get(1));
            calculateValidDriveApplications(context);
            calculateValidDriveOutputs(modelNumber, setupData.get(0).getValues().get(3).get(1), setupData.get(0).getValues().get(0).get(1), context);
            calculateMinFrequencyBounds(setupData.get(0).getValues().get(0).get(1));
            calculateMaxFrequencyBounds(setupData.get(0).getValues().get(0).get(1), setupData.get(0).getValues().get(1).get(1), motorRating, pumpRating, setupData.get(0).getValues().get(3).get(1));
            // Pressure control row 1 holds the raw range written by setTransducerRange, such as
            // "150".
            calculateTransducerBounds(setupData.get(SETUP_INDEX).getValues().get(1).get(1));

            calculateValidSystemResponses(validSystemResponses);
            calculateUnderloadSensitivityBounds();
            hasCalculatedValidValues = true;
            if (checkedSystemResponse == false) {
                checkSystemResponse(setupData.get(SETUP_INDEX).getValues().get(5).get(1), (int) proportionalGain, (int) integrationTime, rampRate);
            }
        }

        //Values for the CSV export
        String unitPDFValue;
        String bumpModePDFValue1;
        String bumpModePDFValue2;
        String tankSizePDFValue;
        String brokenPipePDFValue1;
        String brokenPipePDFValue2;
        String brokenPipePDFValue3;
        String multiPumpPDFValue2;
        String steadyFlowPDFValue;
        String driveStatusPDFValue;

        if (unitsAreInKw) {
            unitPDFValue = "kw";
        } else {
            unitPDFValue = "hp";
        }
        // Bump mode "off" exports as disabled in the first flag, and only "aggressive" enables the
        // second flag.
        if (bumpMode.equals(bumpModes.get(2))) {
            bumpModePDFValue1 = context.getString(R.string.disabled);
        } else {
            bumpModePDFValue1 = context.getString(R.string.enabled);
        }

        if (bumpMode.equals(bumpModes.get(1))) {
            bumpModePDFValue2 = context.getString(R.string.enabled);
        } else {
            bumpModePDFValue2 = context.getString(R.string.disabled);
        }

        if (tankSize == TANK_SIZE_SMALL) {
            tankSizePDFValue = context.getString(R.string.small);
        } else {
            tankSizePDFValue = context.getString(R.string.large);
        }

        if (brokenPipeDetectionEnabled) {
            brokenPipePDFValue1 = context.getString(R.string.enabled);
        } else {
            brokenPipePDFValue1 = context.getString(R.string.disabled);
        }

        brokenPipePDFValue2 = context.getString(R.string.enabled);
        brokenPipePDFValue3 = context.getString(R.string.disabled);

        if (steadyFlowEnabled) {
            steadyFlowPDFValue = context.getString(R.string.enabled);
        } else {
            steadyFlowPDFValue = context.getString(R.string.disabled);
        }

        multiPumpPDFValue2 = context.getString(R.string.disabled);

        // A nonzero fault number wins over the running state: fault 12 exports as the fault label
        // followed by " 12".
        if (driveCurrentFaultNumber == 0) {
            if (driveStatus == 0) {
                driveStatusPDFValue = context.getString(R.string.idle);
            } else {
                driveStatusPDFValue = context.getString(R.string.running);
            }

        } else {
            driveStatusPDFValue = context.getString(R.string.fault) + " " + driveCurrentFaultNumber;
        }

        // Out-of-range ratings are reset to 1 in the fields themselves, so getMotorRating and
        // getPumpRating return 1 afterwards.
        if (motorRating < 1 || motorRating > 7) {
            motorRating = 1;
        }
        if (pumpRating < 1 || pumpRating > 7) {
            pumpRating = 1;
        }
        //Ratings are exported as their hp strings
        String motorRatingPDFValue = motorRatings.get(motorRating - 1).get(1);
        String pumpRatingPDFValue = pumpRatings.get(pumpRating - 1).get(1);

        String motorFrequencyPDFValue = motorFrequencies.get(motorFrequencyIndex);
        String controlLevelPDFValue = String.valueOf(proportionalGain);
        // transducerRange is the index of the range's rating among the six.
        String pressureTransducerRangePDFValue = pressureTransducerRatings.get(transducerRange);
        String secondaryPressureSetpointPDFValue = String.valueOf(cutInSetpoint);
        String primaryPressureSetpointPDFValue = String.valueOf(primaryPressureSetpoint);

        String drawdownPressureSetpointPDFValue = drawdown;

        // Bit 1024 of the dip switch word disables the transducer section, and
        // shouldShowSD50PressureSection reads the result.
        int disablePressureTransducerSection = dipSwitchConfig & PRESSURE_TRANSDUCER_DISABLED;
        if (disablePressureTransducerSection == PRESSURE_TRANSDUCER_DISABLED) {
            transducerIsDisabled = true;
        } else {
            transducerIsDisabled = false;
        }


        // Built last from the fields above. sendLogs reads this summary, so logs can only be
        // exported after finishInitialization has run.
        csv = new NPT_CSVGeneral("1", String.valueOf(dipSwitchConfig), driveOutput,
                unitPDFValue, bumpModePDFValue1, bumpModePDFValue2, tankSizePDFValue,
                brokenPipePDFValue1, brokenPipeDetectTime, brokenPipePDFValue2,
                brokenPipePDFValue3, serialNumber, motorRatingPDFValue, pumpRatingPDFValue,
                String.valueOf(underloadSensitivity), ulHours, ulMinutes,
                ulSeconds, String.valueOf(maxFrequency), String.valueOf(minFrequency), "0", steadyFlowPDFValue,
                multiPumpPDFValue2, String.valueOf(inputVoltage), String.valueOf(outputVoltageA), String.valueOf(outputVoltageB),
                String.valueOf(outputVoltageC), String.valueOf(outputAmpsA),
                String.valueOf(outputAmpsB), String.valueOf(outputAmpsC),
                String.valueOf(pumpSpeedHerz), demand,
                driveStatusPDFValue, pfcTemp,
                inverterTemp, mcbVersion, dwbVersion, packageId, modelNumber, hardwareVersion, ssid, motorFrequencyPDFValue,
                drivePressureSensorType, manualMode, manualSpeed, driveAlternatorConfig, String.valueOf(numberOfDrives), alternateTime, controlLevelPDFValue,
                pressureTransducerRangePDFValue, primaryPressureSetpointPDFValue,
                secondaryPressureSetpointPDFValue, drawdownPressureSetpointPDFValue);

    }



    /**
     * The argument is a tab selector, not a list position. An unknown tab gives 0 sections, and
     * the log tab always has 3, matching logsData.
     */
    public int numberOfSectionsForIndex(int indexRow) {
        int sections = 0;
        switch (indexRow) {
            case NPT_DeviceData.SETUP_INDEX:
                sections = setupData.size();
                break;
            case NPT_DeviceData.MONITORING_INDEX:
                sections = monitoringData.size();
                break;
            case NPT_DeviceData.LOGS_INDEX:
                sections = 3;
                break;
        }
        return sections;
    }

    /**
     * In the log tab only section 1 gets a title; the other sections return an empty string.
     */
    public String titleForHeaderInSection(int section, int indexRow) {
        String title = "";
        switch (indexRow) {
            case NPT_DeviceData.SETUP_INDEX:
                title = setupData.get(section).getTitle();
                break;
            case NPT_DeviceData.MONITORING_INDEX:
                title = monitoringData.get(section).getTitle();
                break;
            case NPT_DeviceData.LOGS_INDEX:
                if (section == 1) {
                    title = context.getString(R.string.power_run_stats_caps);
                }
                break;
        }
        return title;
    }

    /**
     * Monitoring section 1, the pressure section, is pinned to one row. In the log tab, sections 0
     * and 1 have one row each and section 2 follows the fault list.
     */
    public int numberOfRowsInSection(int section, int indexRow) {
        int rows = 0;
        switch (indexRow) {
            case NPT_DeviceData.SETUP_INDEX:
                rows = setupData.get(section).numberOfRows();
                break;
            case NPT_DeviceData.MONITORING_INDEX:
                if (section == 1) {
                    //padded
                    rows = 1;
                } else {
                    // Every other monitoring section reports its own row count.
                    rows = monitoringData.get(section).numberOfRows();
                }
                break;
            case NPT_DeviceData.LOGS_INDEX:
                if (section == 0 || section == 1) {
                    rows = 1;
                } else {
                    rows = faultLogs.size() + 1; //+1 to account for the title row
                }
                break;
        }
        return rows;
    }

    /**
     * Section 0 follows the fault list. Any other section counts config logs, including the
     * baseline record at position 0.
     */
    public long numberOfRowsInLogSection(int section) {
        long rows = 0;
        if (section == 0) {
            rows = faultLogs.size() + 1; //+1 to account for the title row
        } else {
            rows = configLogs.size();
        }
        return rows;
    }

    /**
     * The section argument picks the tab, and indexPath picks the section and row within it. In
     * the log tab, section 1 reads from the first logsData entry, section 2 returns an empty list
     * and any other section returns null.
     */
    public List<String> getDataForIndexPath(NPT_IndexPath indexPath, int section, boolean isAdvanced) {

        switch (section) {
            case NPT_DeviceData.SETUP_INDEX:
                return setupData.get(indexPath.getSection()).getData(indexPath.getRow(), isAdvanced);
            case NPT_DeviceData.MONITORING_INDEX:
                if (indexPath.getSection() == 1) {
                    return monitoringData.get(indexPath.getSection()).getData(indexPath.getRow(), isAdvanced);
                } else {
                    return monitoringData.get(indexPath.getSection()).getData(indexPath.getRow(), isAdvanced);
                }

            case NPT_DeviceData.LOGS_INDEX:
                if (indexPath.getSection() == 1) {
                    //Power up and motor run times
                    return logsData.get(0).getData(0, isAdvanced);
                } else if (indexPath.getSection() == 2) {
                    //Logs for size of faults
                    return new ArrayList<String>();
                }
                return null;
        }
        return new ArrayList<String>();

    }

    /**
     * Returns the live row lists themselves, so edits made through the result change setupData,
     * and later setter writes show through.
     */
    public List<List<String>> getDefaultData() {
        List<List<String>> data = new ArrayList<>();
        //Basic
        data.add(setupData.get(0).getValues().get(0)); //Drive Application
        data.add(setupData.get(0).getValues().get(1)); //Drive Output
        data.add(setupData.get(0).getValues().get(2)); //Motor Rating
        data.add(setupData.get(0).getValues().get(3)); //Motor Frequency
        data.add(setupData.get(0).getValues().get(5)); //Pump Rating
        data.add(setupData.get(0).getValues().get(6)); //Max Current Limit
        data.add(setupData.get(0).getSubContainers().get(0).getValues().get(0)); //Min Frequency
        data.add(setupData.get(1).getValues().get(0)); //Pressure Sensor Type
        data.add(setupData.get(1).getValues().get(1)); //Pressure Transducer Range
        data.add(setupData.get(1).getValues().get(3)); //Drawdown
        data.add(setupData.get(1).getValues().get(2)); //Primary Setpoint
        data.add(setupData.get(1).getValues().get(5)); //System Response
        data.add(setupData.get(2).getValues().get(0)); //Underload Sensitivity
        data.add(setupData.get(4).getValues().get(2)); //Steady Flow
        return data;
    }

    /**
     * Rows are one-based because row 0 is the title row counted by numberOfRowsInSection. Row 1
     * reads position 0, which in the config list is the baseline record.
     */
    public NPT_Log getLogForIndexPath(NPT_IndexPath indexPath, int section, int logSection) {
        NPT_Log log = null;
        if (logSection == 0) {
            //fault log
            if (faultLogs.size() >= indexPath.getRow()) {
                log = faultLogs.get(indexPath.getRow() - 1);
            }
        } else {
            //config log
            if (configLogs.size() >= indexPath.getRow()) {
                log = configLogs.get(indexPath.getRow() - 1);
            }
        }
        return log;
    }

    /**
     * Valid rows run from 1 to size - 1. Each config change is described against the record before
     * it, so row 1 is compared with the baseline.
     */
    public List<String> getConfigCodeDescription(int row) {
        if (row <= 0 || configLogs.size() <= row) {
            return null;
        }
        return configLogs.get(row).getConfigCodeDescriptionWithPreviousLog(configLogs.get(row - 1), setupData.get(0).getValues().get(0).get(1), context);
    }

    /**
     * Integer.parseInt on decimal text; the resulting bits are then tested by mask.
     */
    private void setFeConnectConfig(String bits) {
        feConnectConfig = Integer.parseInt(bits);
    }

    public int getFeConnectConfig() {
        return feConnectConfig;
    }

    private void setMotorRatingForMotorSize(String value) {
        motorRating = Integer.parseInt(value);
    }

    public int getMotorRating() {
        return motorRating;
    }

    public void setPumpRatingForPumpSize(String value) {
        pumpRating = Integer.parseInt(value);
    }

    public int getPumpRating() {
        return pumpRating;
    }

    public void setDipSwitchConfig(String bits) {
        dipSwitchConfig = Integer.parseInt(bits);
    }

    public int getDipSwitchConfig() {
        return dipSwitchConfig;
    }

    /**
     * Adds the stored Wi-Fi flag and the context to the caller's choices before delegating.
     */
    public int getDipSwitchConfigForDriveSelection(int motorType, String frequency, int pressureSensorConfig, boolean steadyFlow, String driveApplication) {
        return NPT_DeviceDataController.getDipSwitchConfigForDriveSelection(motorType, frequency, pressureSensorConfig, steadyFlow, configurePumpMotorWifi, driveApplication, this.context);
    }

    private void setUnderloadSensitivity(String value) {
        underloadSensitivity = Integer.parseInt(value);
    }

    public int getUnderloadSensitivity() {
        return underloadSensitivity;
    }

    /**
     * A single character gets a leading zero, so "5" becomes "05". Longer text is kept as is, and
     * an empty string stays empty.
     */
    private void setUnderloadOffTimeHours(String hours, String mins, String secs) {
        if (hours.length() == 1) {
            ulHours = "0" + hours;
        } else {
            ulHours = hours;
        }

        if (mins.length() == 1) {
            ulMinutes = "0" + mins;
        } else {
            ulMinutes = mins;
        }

        if (secs.length() == 1) {
            ulSeconds = "0" + secs;
        } else {
            ulSeconds = secs;
        }
    }

    public String getUlHours() {
        return ulHours;
    }

    public String getUlMins() {
        return ulMinutes;
    }

    public String getUlSecs() {
        return ulSeconds;
    }

    /**
     * Converts seconds to "MM:SS", so 125 gives "02:05". On a surface application, values outside
     * 0 to 300 use 2 seconds, giving "00:02". Only finishInitialization fills the application row,
     * so on the first pass through the data it still holds "---" and the range check is skipped.
     */
    public void setUnderloadPrimeDelay(String value) {
        try {
            int time = Integer.parseInt(value); //time in seconds
            if (setupData.get(0).getValues().get(0).get(1).equals(context.getString(R.string.drive_application_surface))) {
                if (time < 0 || time > 300) {
                    time = 2; //out of range, use the default
                }
            }
            int minutes = time / 60;
            int seconds = time % 60;
            //Convert to minutes and set value
            String minString = String.valueOf(minutes);
            String secString = String.valueOf(seconds);

            if (minString.length() < 2) {
                minString = "0" + minString;
            }
            if (secString.length() < 2) {
                secString = "0" + secString;
            }
            underloadPrimeDelay = minString + ":" + secString;
        } catch (NumberFormatException e) {
            //exception parsing an empty string
            underloadPrimeDelay = "05:00";
        }
    }

    /**
     * Integer.parseInt(null) also throws NumberFormatException, so a null value gives 30 as well.
     */
    public void setMaxCurrentLimit(String value) {
        //values that cannot be parsed fall back to 30
        try {
            maxCurrentLimit = Integer.parseInt(value);

        } catch (NumberFormatException e) {
            maxCurrentLimit = 30;
        }
    }



    /**
     * Stores the whole-number text as an int; setMaxFrequencyData writes the row later.
     */
    public void setMaxFrequency(String value) {
        maxFrequency = Integer.parseInt(value);
    }

    public int getMaxFrequency() {
        return maxFrequency;
    }

    public void setMinFrequency(String value) {
        minFrequency = Integer.parseInt(value);
    }

    public int getMinFrequency() {
        return minFrequency;
    }


    /**
     * First updates the psi flags from the FE connect word, then writes pressure control row 0. A
     * set PRESSURE_SENSOR_TYPE bit shows the switch label; a clear one shows the psi or bar
     * transducer label. Returns the label just written.
     */
    public String setPressureSensorType(int dipSwitch, int feConnect) {
        setUnitsArePsi(feConnect);
        if ((dipSwitch & PRESSURE_SENSOR_TYPE) == 0) {
            if (unitsArePsi) {
                List<String> pressureSensorTypeData = setupData.get(SETUP_INDEX).getValues().get(0);
                pressureSensorTypeData.set(1, pressureSensorTypes.get(1));
            } else {
                List<String> pressureSensorTypeData = setupData.get(SETUP_INDEX).getValues().get(0);
                pressureSensorTypeData.set(1, pressureSensorTypes.get(2));
            }

        } else {
            List<String> pressureSensorTypeData = setupData.get(SETUP_INDEX).getValues().get(0);
            pressureSensorTypeData.set(1, pressureSensorTypes.get(0));
        }
        return setupData.get(SETUP_INDEX).getValues().get(0).get(1);
    }

    public int getPressureSensorType() {
        return pressureSensorType;
    }


    public void setDriveCurrentFaultNumber(String value) {
        driveCurrentFaultNumber = Integer.parseInt(value);
    }

    public void setDriveStatus(String value) {
        driveStatus = Integer.parseInt(value);
    }

    /**
     * The value is in tenths of a hertz and is divided as integers before widening: "1234" gives
     * 123 Hz and 7380 rpm.
     */
    public void setPumpSpeed(String value) {
        demand = value;
        pumpSpeedHerz = Integer.parseInt(value) / 10;
        pumpSpeedRpm = pumpSpeedHerz * 60;
    }

    /**
     * Bit 8 of the FE connect word selects the large tank.
     */
    public void setTankSize(int feConnect) {
        if ((feConnect & TANK_SIZE_SW) != 0) {
            tankSize = TANK_SIZE_LARGE;
        } else {
            tankSize = TANK_SIZE_SMALL;
        }
    }

    public void setSteadyFlowEnabled(int dipSwitch) {
        // TANK_SIZE_SW has the same value as STEADY_FLOW_ENABLE_SW but is read from the FE connect
        // word instead.
        if ((dipSwitch & STEADY_FLOW_ENABLE_SW) != 0) {
            steadyFlowEnabled = true;
        } else {
            steadyFlowEnabled = false;
        }
    }

    /**
     * The bit disables detection, so a clear bit means detection is on.
     */
    public void setBrokenPipeDetectionEnabled(int feConnect) {
        if ((feConnect & BROKEN_PIPE_DISABLE_SW) != 0) {
            brokenPipeDetectionEnabled = false;
        } else {
            brokenPipeDetectionEnabled = true;
        }
    }

    public void setWetFloorDetectionEnabled(int feConnect) {
        if ((feConnect & WET_FLOOR_DETECTION_MODE) != 0) {
            wetFloorDetectionEnabled = true;
        } else {
            wetFloorDetectionEnabled = false;
        }
    }

    public void setAuxiliaryInput(int feConnect) {
        if ((feConnect & AUXILIARY_INPUT) != 0) {
            auxiliaryInputHighEnabled = true;
        } else {
            auxiliaryInputHighEnabled = false;
        }
    }

    /**
     * Bit 1 of the FE connect word chooses between the two unit systems used for ratings.
     */
    public void setUnitsAreInKw(int feConnect) {
        if ((feConnect & UNITS_SW) != 0) {
            //kw
            unitsAreInKw = true;
        } else {
            //hp
            unitsAreInKw = false;
        }
    }

    /**
     * Bit 4096 set means bar.
     */
    public void setUnitsArePsi(int feConnect) {
        if ((feConnect & PRESSURE_UNITS) != 0) {
            //bar
            unitsArePsi = false;
            drivePressureUnitsArePsi = false; //this value makes reference to drive
        } else {
            //psi
            unitsArePsi = true;
            drivePressureUnitsArePsi = true;
        }
    }

    public boolean getUiUnitsArePsi() {
        return uiUnitsArePsi;
    }

    public void setUiUnitsArePsi(boolean psi) {
        uiUnitsArePsi = psi;
    }

    /**
     * Voltages arrive in hundredths: "23050" gives 230.5.
     */
    public void setInputVoltage(String value) {
        inputVoltage = (float) (Float.parseFloat(value) / (float) 100);
    }

    public void setOutputVoltageA(String value) {
        outputVoltageA = (float) (Float.parseFloat(value) / (float) 100);
    }

    public void setOutputVoltageB(String value) {
        outputVoltageB = (float) (Float.parseFloat(value) / (float) 100);
    }

    public void setOutputVoltageC(String value) {
        outputVoltageC = (float) (Float.parseFloat(value) / (float) 100);
    }

    /**
     * Currents arrive in tenths: "125" gives 12.5.
     */
    public void setOutputAmpsA(String value) {
        outputAmpsA = (float) (Float.parseFloat(value) / (float) 10);
    }

    public void setOutputAmpsB(String value) {
        outputAmpsB = (float) (Float.parseFloat(value) / (float) 10);
    }

    public void setOutputAmpsC(String value) {
        outputAmpsC = (float) (Float.parseFloat(value) / (float) 10);
    }

    public void setPfcTemp(String value) {
        pfcTemp = value;
    }

    public void setInverterTemp(String value){
        inverterTemp = value;
    }

    /**
     * Stores the raw text, then reformats the monitoring row from it.
     */
    public void setPressure(String value){
        pressure = value;
        setPressureDisplayData();
    }

    /**
     * Pressure arrives in hundredths. It is shown with one decimal when the UI uses psi and two
     * otherwise, so "4500" shows "45.0" or "45.00". Text that is not a whole number leaves the
     * previous row value. String.format uses the default locale.
     */
    public void setPressureDisplayData() {
        try {
            if (uiUnitsArePsi) {
                float pressureValueAsFloat = Integer.parseInt(pressure);
                pressureValueAsFloat = pressureValueAsFloat * .01f;
                monitoringData.get(1).getData(0, false).set(1, String.format("%.1f", pressureValueAsFloat));
            } else {
                float pressureValueAsFloat = Integer.parseInt(pressure);
                pressureValueAsFloat = pressureValueAsFloat * .01f;
                monitoringData.get(1).getData(0, false).set(1, String.format("%.2f", pressureValueAsFloat));
            }
        } catch (NumberFormatException e) {

        }
    }

    /**
     * MONITORING_INDEX is used here as a list position. monitoringData position 2 is the
     * alternator section, whose rows 0, 1 and 2 hold pump 1, pump 2 and the switching interval.
     */
    public void setPump1Status(String value){
        pump1Status = value;
        List<String> statusListPump1 = monitoringData.get(MONITORING_INDEX).getData(0, false);
        statusListPump1.set(1, pump1Status);
    }

    public void setPump2Status(String value){
        pump2Status = value;
        List<String> statusListPump2 = monitoringData.get(MONITORING_INDEX).getData(1, false);
        statusListPump2.set(1, pump2Status);
    }

    public void setAlternateTime(String value){
        alternateTime = value;
        List<String> monitoringSection = monitoringData.get(MONITORING_INDEX).getData(2, false);
        monitoringSection.set(1, alternateTime);
    }

    /**
     * A set MOTOR_APPLICATION bit (32) in the dip switch word means surface.
     */
    public void setDriveApplicationDataWithDipSwitch(int dipSwitch) {
        String driveApplicationString;
        if ((dipSwitch & MOTOR_APPLICATION) != 0) {
            driveApplicationString = context.getString(R.string.drive_application_surface);
        } else {
            driveApplicationString = context.getString(R.string.drive_application_submersible);
        }
        List<String> driveApplicationData = setupData.get(0).getValues().get(0);
        driveApplicationData.set(1, driveApplicationString);
    }

    /**
     * The checks run in order. The demo model pair always shows 1-phase 3-wire, a surface
     * application 3-phase, and the listed submersible models 1-phase 3-wire. Any other model
     * follows the MOTOR_TYPE_SW bit. The result is also kept in driveOutput for the CSV.
     */
    public void setDriveOutputDataForModel(String model, String application, int dipSwitch) {
        String driveOutputString = "---";
        if (model.equals("DEMO") || model.equals("DEMOC")) {
            driveOutputString = context.getString(R.string.motor_type_1_phase_3_wire);
        } else if (application.equals(context.getString(R.string.drive_application_surface))) {
            driveOutputString = context.getString(R.string.motor_type_3_phase);
        } else if (model.equals("MD") || model.equals("MDC")
                || model.equals("MNXT") || model.equals("MNXTC")
                || model.equals("MDXT") || model.equals("MDXTC")) {
            driveOutputString = context.getString(R.string.motor_type_1_phase_3_wire);
        } else {
            if ((dipSwitch & MOTOR_TYPE_SW) != 0) {
                driveOutputString = context.getString(R.string.motor_type_1_phase_3_wire);
            } else {
                driveOutputString = context.getString(R.string.motor_type_3_phase);
            }
        }
        driveOutput = driveOutputString;
        List<String> driveOutputData = setupData.get(0).getValues().get(1);
        driveOutputData.set(1, driveOutputString);
    }

    /**
     * The argument is a local copy. An out-of-range rating is replaced by a per-model default for
     * display only, while the field keeps its value. Example: rating 4 shows "1.1 kw" and "1.5 hp"
     * in columns 1 and 2 of section 0 row 2.
     */
    public void setMotorRatingData(int motorRating, String modelNumber, boolean unitsKw) {
        if (motorRating < 1 || motorRating > 7) {
            //Out of range, use the model's default
            if (modelNumber.equals("SD15") || modelNumber.equals("SD15C") ||
                    modelNumber.equals("SD1100") || modelNumber.equals("SD1100C")) {
                motorRating = 4;
            } else if (modelNumber.equals("SD20") || modelNumber.equals("SD20C") ||
                    modelNumber.equals("SD1500") || modelNumber.equals("SD1500C")) {
                motorRating = 5;
            } else if (modelNumber.equals("SD30") || modelNumber.equals("SD30C") ||
                    modelNumber.equals("SD2200") || modelNumber.equals("SD2200C")) {
                motorRating = 6;
            } else if (modelNumber.equals("SD50") || modelNumber.equals("SD50C")) {
                motorRating = 7;
            } else if (modelNumber.equals("MD") || modelNumber.equals("MDC")) {
                motorRating = 1;
            } else if (modelNumber.equals("MNXT") || modelNumber.equals("MNXTC") ||
                    modelNumber.equals("MDXT") || modelNumber.equals("MDXTC")) {
                motorRating = 3;
            } else if (modelNumber.equals("DEMO") || modelNumber.equals("DEMOC")) {
                motorRating = 1;
            }

        }
        // A 0 that no model default replaced would read position -1, so it is raised to 1.
        if (motorRating == 0) {
            motorRating = 1;
        }

        String kwMotor = motorRatings.get(motorRating - 1).get(0);
        String hpMotor = motorRatings.get(motorRating - 1).get(1);

        List<String> motorRatingData = setupData.get(0).getValues().get(2);
        motorRatingData.set(1, kwMotor);
        motorRatingData.set(2, hpMotor);
    }

    /**
     * The controller decodes the frequency from the dip switch, and the index picks the label for
     * section 0 row 3.
     */
    private int setMotorFrequency(int dipSwitch) {
        int index = NPT_DeviceDataController.setMotorFrequency(dipSwitch);

        List<String> motorFrequencyData = setupData.get(0).getValues().get(3);
        motorFrequencyData.set(1, motorFrequencies.get(index));

        return index;
    }



    /**
     * The raw text is written first and then replaced: "4" shows the 4-pole label, and anything
     * else the 2-pole label.
     */
    public void setMotorPolesData(String poles){
        List<String> motorPolesData = setupData.get(0).getValues().get(4);
        motorPolesData.set(1, poles);

        if(poles.equals("4")){
            List<String> motorPolesData1 = setupData.get(0).getValues().get(4);
            motorPolesData1.set(1, motorPoles.get(1));
        } else{
            List<String> motorPolesData0 = setupData.get(0).getValues().get(4);
            motorPolesData0.set(1, motorPoles.get(0));
        }
    }

    /**
     * Inverse of the label mapping: the 2-pole label gives 2, and any other text gives 4.
     */
    public int getMotorPoles(String value){
       int returnValue = 2;
       if (value.equals(motorPoles.get(0))){
           returnValue = 2;
       } else {
           returnValue = 4;
       }
       return returnValue;
    }

    /**
     * Uses the same range check and per-model defaults as setMotorRatingData, and writes section 0
     * row 5.
     */
    public void setPumpRatingData(int pumpRating, String modelNumber, boolean unitsKw) {
        if (pumpRating < 1 || pumpRating > 7) {
            //Out of range, use the model's default
            if (modelNumber.equals("SD15") || modelNumber.equals("SD15C") ||
                    modelNumber.equals("SD1100") || modelNumber.equals("SD1100C")) {
                pumpRating = 4;
            } else if (modelNumber.equals("SD20") || modelNumber.equals("SD20C") ||
                    modelNumber.equals("SD1500") || modelNumber.equals("SD1500C")) {
                pumpRating = 5;
            } else if (modelNumber.equals("SD30") || modelNumber.equals("SD30C") ||
                    modelNumber.equals("SD2200") || modelNumber.equals("SD2200C")) {
                pumpRating = 6;
            } else if (modelNumber.equals("SD50") || modelNumber.equals("SD50C")) {
                pumpRating = 7;
            } else if (modelNumber.equals("MD") || modelNumber.equals("MDC")) {
                pumpRating = 1;
            } else if (modelNumber.equals("MNXT") || modelNumber.equals("MNXTC") ||
                    modelNumber.equals("MDXT") || modelNumber.equals("MDXTC")) {
                pumpRating = 3;
            } else if (modelNumber.equals("DEMO") || modelNumber.equals("DEMOC")) {
                pumpRating = 1;
            }

        }

        String kwPump = pumpRatings.get(pumpRating - 1).get(0);
        String hpPump = pumpRatings.get(pumpRating - 1).get(1);

        List<String> pumpRatingData = setupData.get(0).getValues().get(5);
        pumpRatingData.set(1, kwPump);
        pumpRatingData.set(2, hpPump);


    }

    /**
     * The limit is bounded only for a surface application: a value below 20 or above the model
     * maximum is replaced by that maximum. Other applications show the value unchanged.
     */
    public void setMaxCurrentLimitData(int value) {
        if (setupData.get(0).getValues().get(0).get(1).equals("Surface")) {
            int maxValue = NPT_DeviceDataController.calculateMaxCurrentLimitBounds(modelNumber);
            if (value < 20 || value > maxValue) {
                value = maxValue;
            }
        }
        List<String> maxLimitData = setupData.get(0).getValues().get(6);
        maxLimitData.set(1, String.valueOf(value));
    }

    /**
     * Pump frequency sub container row 0 holds the minimum and row 1 the maximum.
     */
    public void setMinFrequencyData(int value) {
        List<String> minFrequencyData = setupData.get(0).getSubContainers().get(0).getValues().get(0);
        minFrequencyData.set(1, String.valueOf(value));
    }

    public void setMaxFrequencyData(int value) {
        List<String> maxFrequencyData = setupData.get(0).getSubContainers().get(0).getValues().get(1);
        maxFrequencyData.set(1, String.valueOf(value));
    }

    /**
     * Writes "true" or "false" into pressure control row 3 and returns it; the CSV exports it as
     * the drawdown value.
     */
    public String setDrawdownDataWithFecConfig(int feConnect) {
        if ((feConnect & DRAWDOWN_MODE) != 0) {
            List<String> drawdownData = setupData.get(1).getValues().get(3);
            drawdownData.set(1, String.valueOf(true));
        } else {
            List<String> drawdownData = setupData.get(1).getValues().get(3);
            drawdownData.set(1, String.valueOf(false));
        }
        return setupData.get(1).getValues().get(3).get(1);
    }

    /**
     * Example: word 6 has both bits, and because the aggressive check runs last, index 1 wins.
     * With neither bit the index stays 0, standard. The label is also kept in bumpMode for the
     * CSV.
     */
    public void setBumpModeData(int feConnect) {
        int bumpModeIndex = 0;
        if ((feConnect & BUMP_DISABLED_SW) != 0 || (feConnect & AGG_BUMP_SW) != 0) {
            bumpModeIndex = 0;
            if ((feConnect & BUMP_DISABLED_SW) != 0) { //bits
                bumpModeIndex = 2;
            }
            if ((feConnect & AGG_BUMP_SW) != 0) { //bits
                bumpModeIndex = 1;
            }
        }

        List<String> bumpModeData = setupData.get(4).getValues().get(0);
        bumpModeData.set(1, bumpModes.get(bumpModeIndex));
        bumpMode = bumpModes.get(bumpModeIndex);
    }

    /**
     * The argument is used directly as a position in tankSizeRatings, so it must be 0 or 1.
     */
    public void setTankSizeData(int value) {
        List<String> tankSizeData = setupData.get(4).getValues().get(1);
        tankSizeData.set(1, tankSizeRatings.get(value));
    }

    /**
     * Advanced options row 2; position 1 is the reduced-response label shown when steady flow is
     * on.
     */
    public void setSteadyFlowData(boolean steadyFlow) {

        List<String> steadyFlowData = setupData.get(4).getValues().get(2);

        if (steadyFlow) {
            steadyFlowData.set(1, steadyFlowRatings.get(1));
        } else {
            steadyFlowData.set(1, steadyFlowRatings.get(0));
        }
    }

    /**
     * Advanced options row 3, shown as "true" or "false" text.
     */
    public void setBrokenPipeDetectionData(boolean brokenPipeDetect) {
        List<String> brokenPipeData = setupData.get(4).getValues().get(3);
        brokenPipeData.set(1, String.valueOf(brokenPipeDetect));
    }

    /**
     * Advanced options row 5.
     */
    public void setWetFloorDetectionData(boolean wetFloorDetection) {
        String wetFloorData;
        if (wetFloorDetection) {
            wetFloorData = wetFloorDetectRatings.get(1);
        } else {
            wetFloorData = wetFloorDetectRatings.get(0);
        }
        List<String> wetFloorSection = setupData.get(4).getValues().get(5);
        wetFloorSection.set(1, wetFloorData);
    }

    /**
     * Advanced options row 7.
     */
    public void setUnitSelectionData(boolean useKw) {
        if (useKw == true) {
            List<String> unitsData = setupData.get(4).getValues().get(7);
            unitsData.set(1, units.get(0));
        } else {
            List<String> unitsData = setupData.get(4).getValues().get(7);
            unitsData.set(1, units.get(1));
        }
    }

    public void setSwitchingInterval(String switchingInterval) {
    }

    /**
     * Bit 128 of the FE connect word; the literal text is returned for the CSV only.
     */
    public String setManualSpeedMode(int feConnect) {
        String modeData;
        if ((feConnect & WIFI_MANUAL_SPEED_MODE) != 0) {
            modeData = "Enabled";
        } else {
            modeData = "Disabled";
        }
        return modeData;
    }

    /**
     * Example: (514 & 0xFF00) is 512, and 512 / 256 gives 2.
     */
    public void setNumberOfDrives(String value) {
        //the number of drives is held in the upper byte
        int tempNumber = Integer.parseInt(value);
        int result = (tempNumber & 0xFF00) / 256;
        numberOfDrives = result;
    }

    /**
     * Monitoring position 3, rows 0 and 1. The casts drop any fraction.
     */
    public void setPumpSpeedDataHerz(float herzValue, float rpmValue) {
        List<String> pumpSpeedData = monitoringData.get(3).getValues().get(0);
        pumpSpeedData.set(1, String.valueOf((int) herzValue));
        pumpSpeedData = monitoringData.get(3).getValues().get(1);
        pumpSpeedData.set(1, String.valueOf((int) rpmValue));
    }

    /**
     * One decimal place, formatted in the default locale.
     */
    public void setInputVoltageData(float inputVoltage) {
        List<String> inputVoltageData = monitoringData.get(4).getValues().get(0);
        inputVoltageData.set(1, String.format("%.01f", inputVoltage));

    }

    /**
     * Monitoring position 5, rows 0, 1 and 2, holds the three output voltages.
     */
    public void setOutputVoltageData(float red, float yellow, float black){
        List<String> inputVoltageData = monitoringData.get(5).getValues().get(0);
        inputVoltageData.set(1, String.format("%.01f", red));

        inputVoltageData = monitoringData.get(5).getValues().get(1);
        inputVoltageData.set(1, String.format("%.01f", yellow));

        inputVoltageData = monitoringData.get(5).getValues().get(2);
        inputVoltageData.set(1, String.format("%.01f", black));

    }

    /**
     * Monitoring position 6 holds the three output currents.
     */
    public void setOutputAmpsData(float red, float yellow, float black){
        List<String> outputAmpsData = monitoringData.get(6).getValues().get(0);
        outputAmpsData.set(1, String.format("%.01f", red));

        outputAmpsData = monitoringData.get(6).getValues().get(1);
        outputAmpsData.set(1, String.format("%.01f", yellow));

        outputAmpsData = monitoringData.get(6).getValues().get(2);
        outputAmpsData.set(1, String.format("%.01f", black));

    }

    /**
     * Rewrites the single entry of each power-up row as label plus value, taken from the log's
     * year, day, hour and minute fields.
     */
    public void setPowerUpTime(NPT_Log log) {
        if (log != null) {
            List<String> powerUpYears = logsData.get(0).getSubContainers().get(0).getValues().get(0);
            powerUpYears.set(0, context.getString(R.string.years) + ": " + log.getFaultEventYear());

            List<String> powerUpDays = logsData.get(0).getSubContainers().get(0).getValues().get(1);
            powerUpDays.set(0, context.getString(R.string.days) + ": " + log.getFaultEventDay());

            List<String> powerUpHours = logsData.get(0).getSubContainers().get(0).getValues().get(2);
            powerUpHours.set(0, context.getString(R.string.hours) + ": " + log.getFaultEventHour());

            List<String> powerUpMinutes = logsData.get(0).getSubContainers().get(0).getValues().get(3);
            powerUpMinutes.set(0, context.getString(R.string.mins) + ": " + log.getFaultEventMinute());
        }
    }


    public void setMotorRunTime(NPT_Log log) {
        //Same as above except index at 1
        if (log != null) {
            List<String> motorRunYears = logsData.get(0).getSubContainers().get(1).getValues().get(0);
            motorRunYears.set(0, context.getString(R.string.years) + ": " + log.getFaultEventYear());

            List<String> motorRunDays = logsData.get(0).getSubContainers().get(1).getValues().get(1);
            motorRunDays.set(0, context.getString(R.string.days) + ": " + log.getFaultEventDay());

            List<String> motorRunHours = logsData.get(0).getSubContainers().get(1).getValues().get(2);
            motorRunHours.set(0, context.getString(R.string.hours) + ": " + log.getFaultEventHour());

            List<String> motorRunMinutes = logsData.get(0).getSubContainers().get(1).getValues().get(3);
            motorRunMinutes.set(0, context.getString(R.string.mins) + ": " + log.getFaultEventMinute());
        }
    }


    /**
     * The thirteen parts are concatenated in order; a null part appears as the text "null".
     */
    public void buildSerialNumber(String one, String two, String three, String four, String five,
                                  String six, String seven, String eight, String nine, String ten,
                                  String eleven, String twelve, String thirteen) {
        serialNumber = one + two + three + four + five + six + seven + eight + nine + ten + eleven + twelve + thirteen;
    }

    /**
     * A zero fault number shows idle or running, depending on driveStatus. A nonzero one shows the
     * fault label and, in column 2, the description with the number, such as "(F12)".
     */
    public void setCurrentFaultData(int value, Context context) {
        if (value == 0) {
            if (driveStatus == 0) {
                List<String> statusData = monitoringData.get(0).getValues().get(0);
                statusData.set(1, context.getString(R.string.idle));
            } else {
                List<String> statusData = monitoringData.get(0).getValues().get(0);
                statusData.set(1, context.getString(R.string.running_caps));
            }
        } else {
            List<String> statusData = monitoringData.get(0).getValues().get(0);
            statusData.set(1, context.getString(R.string.fault_caps));

            statusData = monitoringData.get(0).getValues().get(0);
            statusData.set(2, NPT_Log.getFaultDescription(value, context) + " (F" + driveCurrentFaultNumber + ")");

        }
    }

    /* Menu Item Getters */
    public List<String> getValidDriveApplications() {
        return validDriveApplications;
    }

    public List<String> getDriveOutputs() {
        return driveOutputs;
    }

    public List<String> getValidDriveOutputs() {
        return validDriveOutputs;
    }

    /**
     * Builds a new list on each call, picking the kw or hp column of every static rating.
     */
    public List<String> getMotorRatings(boolean useKw) {
        List<String> motorRatings = new ArrayList<>();
        for (int i = 0; i < NPT_DeviceData.motorRatings.size(); i++) {
            if (useKw) {
                motorRatings.add(NPT_DeviceData.motorRatings.get(i).get(0));
            } else {
                motorRatings.add(NPT_DeviceData.motorRatings.get(i).get(1));
            }
        }
        return motorRatings;
    }

    public List<String> getValidMotorRatings(boolean useKw) {
        List<String> motorRatings = new ArrayList<>();
        for (int i = 0; i < validMotorRatings.size(); i++) {
            if (useKw) {
                motorRatings.add(validMotorRatings.get(i).get(0));
            } else {
                motorRatings.add(validMotorRatings.get(i).get(1));
            }

        }
        return motorRatings;
    }

    public List<String> getValidMotorFrequencies() {
        return validMotorFrequencies;
    }

    /**
     * Matches the rating text against both the kw and the hp string of each pair. Returns [label,
     * kw, hp], or an empty list when nothing matches.
     */
    public ArrayList<String> getMotorRatingForRating(String rating) {
        List<String> motorRatings = new ArrayList<>();
        int index = -1;
        for (int i = 0; i < NPT_DeviceData.motorRatings.size(); i++) {
            if (NPT_DeviceData.motorRatings.get(i).contains(rating)) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            motorRatings.add(context.getString(R.string.motor_rating));
            motorRatings.add(NPT_DeviceData.motorRatings.get(index).get(0)); //kw
            motorRatings.add(NPT_DeviceData.motorRatings.get(index).get(1)); //hp
        }
        return (ArrayList<String>) motorRatings;
    }

    public ArrayList<String> getValidPumpRatings(boolean useKw) {
        ArrayList<String> pumpRatings = new ArrayList<>();
        for (int i = 0; i < validPumpRatings.size(); i++) {
            if (useKw) {
                pumpRatings.add(validPumpRatings.get(i).get(0));
            } else {
                pumpRatings.add(validPumpRatings.get(i).get(1));
            }
        }
        return pumpRatings;
    }

    /**
     * The column follows unitsAreInKw. The loop bound uses motorRatings, which has the same seven
     * entries as pumpRatings.
     */
    public ArrayList<String> getPumpRatings() {
        ArrayList<String> pumpRatings = new ArrayList<>();
        for (int i = 0; i < motorRatings.size(); i++) {
            if (unitsAreInKw) {
                pumpRatings.add(NPT_DeviceData.pumpRatings.get(i).get(0));
            } else {
                pumpRatings.add(NPT_DeviceData.pumpRatings.get(i).get(1));
            }
        }
        return pumpRatings;
    }

    public List<String> getPumpRatingForRating(String rating) {
        return NPT_DeviceDataController.getPumpRatingForRating(rating);
    }

    /**
     * Returns a new copy, so callers can change it without touching the static list.
     */
    public ArrayList<String> getPressureTransducerRatings() {
        ArrayList<String> pressureTransducerRatings = new ArrayList<>();

        for (int i = 0; i < NPT_DeviceData.pressureTransducerRatings.size(); i++) {
            pressureTransducerRatings.add(NPT_DeviceData.pressureTransducerRatings.get(i));
        }

        return pressureTransducerRatings;
    }

    /**
     * These return the live lists, so changes made by callers alter what the setters index.
     */
    public ArrayList<String> getBumpModes() {
        return bumpModes;
    }

    public ArrayList<String> getTankSizeRatings() {
        return tankSizeRatings;
    }

    public ArrayList<String> getSteadyFlowRatings() {
        return steadyFlowRatings;
    }

    public ArrayList<String> getWetFloorDetectRatings() {
        return wetFloorDetectRatings;
    }

    public ArrayList<String> getAuxiliaryInputRatings() {
        return auxiliaryInputRatings;
    }

    public ArrayList<String> getAlternatorRatings() {
        return alternatorRatings;
    }

    public ArrayList<String> getUnits() {
        return units;
    }

    /* Menu Item Validators and Calculations */
    public void calculateValidMotorRatings(List<List<String>> currentMotorRatings, String currentDriveOutput, String model, String applicationName) {
        currentMotorRatings.clear();
        currentMotorRatings.addAll(NPT_DeviceDataController.calculateValidMotorRatings(currentDriveOutput, model, packageId, applicationName, context));
    }

    public void calculateValidMotorPoles(List<String> currentMotorPoles){
        currentMotorPoles.clear();
        currentMotorPoles.addAll(NPT_DeviceDataController.calculateValidMotorPoles(context));
    }

    public List<String> getValidMotorPoles() {
        return motorPoles;
    }

    public void calculateValidMotorFrequencies(List<String> currentMotorFrequencies, String currentDriveOutput, String model) {
        currentMotorFrequencies.clear();
        currentMotorFrequencies.addAll(NPT_DeviceDataController.calculateValidMotorFrequencies(currentDriveOutput, model, context));
    }

    public void calculateValidPumpRatings(List<List<String>> currentPumpRatings, String driveOutputName, int motorRating, String applicationName) {
        currentPumpRatings.clear();
        currentPumpRatings.addAll(NPT_DeviceDataController.calculateValidPumpRatings(driveOutputName, motorRating, applicationName, context));
    }

    /**
     * Turns a rating string into a one-based number: "1.5 hp" sits at position 3, giving 4. Text
     * that matches nothing gives 1.
     */
    public void calculateValidPumpRatings(List<List<String>> currentPumpRatings, String driveOutputName, String motorRating, String applicationName) {
        int moRating = 0;
        for (int i = 0; i < motorRatings.size(); i++) {
            if (motorRatings.get(i).contains(motorRating)) {
                moRating = i;
                break;
            }
        }
        moRating = moRating + 1;
        calculateValidPumpRatings(currentPumpRatings, driveOutputName, moRating, applicationName);
    }

    public void calculateValidDriveApplications(Context context) {
        validDriveApplications = NPT_DeviceDataController.calculateValidDriveApplications(context);
    }

    public void calculateValidDriveOutputs(String model, String frequency, String applicationName, Context context) {
        validDriveOutputs = NPT_DeviceDataController.calculateValidDriveOutputs(model, frequency, applicationName, context);
    }

    public int calculateMaxCurrentLimitBounds(String model) {

        return NPT_DeviceDataController.calculateMaxCurrentLimitBounds(model);
    }

    public float calculateDefaultMaxCurrentLimit(String model, String motorRating) {
        return NPT_DeviceDataController.calculateDefaultMaxCurrentLimit(model, motorRating);
    }

    /**
     * The lowest allowed minimum frequency is 15 for surface and 30 otherwise. The upper bound is
     * one below maxFrequency, unless maxFrequency is 0 or too close. Example: a submersible drive
     * with max 60 gives 59, but with max 31 it gives 45, since 29 is not above 30.
     */
    public void calculateMinFrequencyBounds(String driveApplicationName) {
        if (driveApplicationName.equals(context.getString(R.string.drive_application_surface))) {
            minimumMinFrequency = 15;
        } else {
            minimumMinFrequency = 30;
        }

        if (maxFrequency == 0 || maxFrequency - 2 <= minimumMinFrequency) {
            maximumMinFrequency = 45;
        } else {
            maximumMinFrequency = maxFrequency - 1;
        }
    }

    /**
     * Stores both bounds. The overload below returns its bound without storing it.
     */
    public int calculateMaxFrequencyBounds(String driveApplicationName, String driveOutputName, int motorRating, int pumpRating, String frequencyName) {
        minimumMaxFrequency = 46;
        maximumMaxFrequency = NPT_DeviceDataController.calculateMaxFrequencyBounds(driveOutputName, motorRating, pumpRating, frequencyName, context);
        return maximumMaxFrequency;
    }

    public int calculateMaxFrequencyBounds(String driveOutputName, String motorRating, String pumpRating, String frequencyName) {
        minimumMaxFrequency = 46;
        int maxFrequencyBound = NPT_DeviceDataController.calculateMaxFrequencyBounds(driveOutputName, motorRating, pumpRating, frequencyName, context);
        return maxFrequencyBound;
    }

    public int calculateTransducerBounds(String currentTransducerRange) {
        minimumSetpoint = 0;
        int ratingIndex = 0;
        // The search uses contains and stops at the first hit, so "10" matches "0-100 psi" first
        // and gives a bound of 100.
        for (int i = 0; i < pressureTransducerRatings.size(); i++) {
            if (pressureTransducerRatings.get(i).contains(currentTransducerRange)) {
                ratingIndex = i;
                break;
            }
        }
        int bounds = 100;
        // The bar ratings keep the default bound of 100. A range that matches no rating also
        // falls to index 0 and 100.
        switch (ratingIndex) {
            case 0: //"0-100"
                bounds = 100;
                break;
            case 1: //"0-150"
                bounds = 150;
                break;
            case 2: //"0-200"
                bounds = 200;
                break;
            case 3: //"0-6 bar"
                break;
            case 4: //"0-10 bar"
                break;
            case 5: //"0-16 bar"
                break;
        }
        maximumSetpoint = bounds;
        return maximumSetpoint;
    }

    /**
     * Fixed bounds of 20 to 95.
     */
    private void calculateUnderloadSensitivityBounds() {
        minimumUnderload = 20;
        maximumUnderload = 95;
    }

    /**
     * Cleared and refilled in place, like the other valid lists.
     */
    public void calculateValidSystemResponses(ArrayList<String> existingSystemResponses) {
        ArrayList<String> calculatedValues = NPT_DeviceDataController.calculateValidSystemResponses(context);
        existingSystemResponses.clear();
        existingSystemResponses.addAll(calculatedValues);
    }

    /* Menu Item Default Checkers */
    //Checks the drive output against the model number.
    public String checkValidDriveOutput(String driveOutputName, String applicationName) {
        return NPT_DeviceDataController.checkValidDriveOutput(driveOutputName, modelNumber, applicationName, context);
    }

    //Checks the motor rating against the valid motor ratings.
    public List<String> checkValidMotorRating(String motorRating, String currentDriveOutput, String model) {
        return NPT_DeviceDataController.checkValidMotorRating(motorRating, currentDriveOutput, model, validMotorRatings, context);
    }

    public List<String> retrieveDefaultMotorRating(String currentDriveOutput, String model) {
        return NPT_DeviceDataController.retrieveDefaultMotorRating(currentDriveOutput, model, context);
    }

    /**
     * Returns [label, frequency]. An empty valid list also ends at the default.
     */
    public List<String> checkValidMotorFrequency(String currentDriveOutput, String motorFrequencyName) {

        List<String> motorFrequencyData = new ArrayList<>();
        motorFrequencyData.add(context.getString(R.string.motor_frequency));
        int motorFrequencyIndex = -1;
        for (int i = 0; i < validMotorFrequencies.size(); i++) {
            // A valid frequency matching the given frequency name is kept; otherwise the result
            // is 60 Hz.
            if (validMotorFrequencies.get(i).contains(motorFrequencyName)) {
                motorFrequencyIndex = i;
                break;
            }
        }

        if (motorFrequencyIndex >= 0 && motorFrequencyIndex < validMotorFrequencies.size()) {
            motorFrequencyData.add(validMotorFrequencies.get(motorFrequencyIndex));
        } else {
            //Is not valid, set it to default state
            motorFrequencyData.add(motorFrequencies.get(0)); //By default sets 60 Hz
        }
        return motorFrequencyData;
    }

    /**
     * Accepts the current rating if it equals the kw or hp string of any valid rating, returning
     * [label, kw, hp]. Otherwise it falls back to the model default.
     */
    private List<String> checkValidPumpRating(String currentPumpRating, String driveApplication, String applicationName, String model) {
        int pumpRatingIndex = -1;
        for (int i = 0; i < validPumpRatings.size(); i++) {
            if (validPumpRatings.get(i).contains(currentPumpRating)) {
                pumpRatingIndex = i;
                break;
            }
        }
        List<String> pumpRatingData;
        if (pumpRatingIndex >= 0) { //If there is a match, the string will be that item and the index will not be -1
            pumpRatingData = new ArrayList<>();
            pumpRatingData.add(context.getString(R.string.pump_rating));
            pumpRatingData.add(validPumpRatings.get(pumpRatingIndex).get(0));
            pumpRatingData.add(validPumpRatings.get(pumpRatingIndex).get(1));
        } else {
            pumpRatingData = retrieveDefaultPumpRating(driveApplication, applicationName, model);
        }
        return pumpRatingData;
    }

    /**
     * The first argument is compared with the 3-phase drive output label to choose the larger
     * default. A model that is not listed keeps "---" in both columns.
     */
    private List<String> retrieveDefaultPumpRating(String driveApplication, String applicationName, String model) {
        List<String> pumpRatingData = Arrays.asList(context.getString(R.string.pump_rating), "---", "---");
        if (model.equals("SD15") || model.equals("SD15C") ||
                model.equals("SD1100") || model.equals("SD1100C")) {
            if (driveApplication.equals(driveOutputs.get(0))) {
                pumpRatingData.set(1, "1.1 kw");
                pumpRatingData.set(2, "1.5 hp");
            } else {
                pumpRatingData.set(1, "0.37 kw");
                pumpRatingData.set(2, "0.5 hp");
            }
        } else if (model.equals("SD20") || model.equals("SD20C") ||
                model.equals("SD1500") || model.equals("SD1500C")) {
            if (driveApplication.equals(driveOutputs.get(0))) {
                pumpRatingData.set(1, "1.5 kw");
                pumpRatingData.set(2, "2.0 hp");
            } else {
                pumpRatingData.set(1, "0.74 kw");
                pumpRatingData.set(2, "1.0 hp");
            }
        } else if (model.equals("SD30") || model.equals("SD30C") ||
                model.equals("SD2200") || model.equals("SD2200C")) {
            if (driveApplication.equals(driveOutputs.get(0))) {
                pumpRatingData.set(1, "2.2 kw");
                pumpRatingData.set(2, "3.0 hp");
            } else {
                pumpRatingData.set(1, "0.74 kw");
                pumpRatingData.set(2, "1.0 hp");
            }
        } else if (model.equals("SD50") || model.equals("SD50C")) {
            if (driveApplication.equals(driveOutputs.get(0))) {
                pumpRatingData.set(1, "3.7 kw");
                pumpRatingData.set(2, "5.0 hp");
            } else {
                pumpRatingData.set(1, "2.2 kw");
                pumpRatingData.set(2, "3.0 hp");
            }
        } else if (model.equals("MD") || model.equals("MDC")) {
            if (driveApplication.equals(driveOutputs.get(0))) {
                pumpRatingData.set(1, "2.2 kw");
                pumpRatingData.set(2, "3.0 hp");
            } else {
                pumpRatingData.set(1, "0.74 kw");
                pumpRatingData.set(2, "1.0 hp");
            }
        } else if (model.equals("DEMO") || model.equals("DEMOC")) {
            pumpRatingData.set(1, "0.37 kw");
            pumpRatingData.set(2, "0.5 hp");
        }
        return pumpRatingData;
    }

    private boolean hasRetrievedDataForGroup(String groupName) {
        return checkedGroups.contains(groupName);
    }

    /**
     * Means seven entries in checkedGroups, which can include repeated log groups.
     */
    public boolean hasRetrievedAllData() {
        return checkedGroups.size() >= 7;
    }

    /**
     * Keeps the list sorted ascending by log number. Example: with numbers 2, 5 and 9, a new 7 is
     * inserted before 9, a new 5 replaces the old 5, and a new 12 is appended. On hardware other
     * than "0" the record then counts toward the first 27 priority logs, replacements included.
     */
    private void addLogToLogs(NPT_Log log, ArrayList<NPT_Log> logs) {
        if (logs.size() > 0) {
            int matchIndex = -1;
            for (int i = 0; i < logs.size(); i++) {
                NPT_Log tempLog = logs.get(i);
                if (log.getFaultEventLogNumber() < tempLog.getFaultEventLogNumber()) {
                    matchIndex = i;
                    logs.add(matchIndex, log);
                    break;
                } else if (log.getFaultEventLogNumber() == tempLog.getFaultEventLogNumber()) {
                    matchIndex = i;
                    logs.set(matchIndex, log);
                    break;
                }
            }

            if (matchIndex == -1) {
                logs.add(log);
            }
        } else {
            logs.add(log);
        }

        if (!hardwareVersion.equals("0")) {
            if (priorityLogs.size() < 27) {
                priorityLogs.add(log);
            }
        }
    }

    /**
     * Maps a one-based index to the hp text; 0 or an index beyond the table gives "".
     */
    public static String getMotorRatingStringForRating(int index) {
        if (index <= 0 || index > motorRatings.size()) {
            return "";
        }
        return motorRatings.get(index - 1).get(1);
    }

    public static String getPumpRatingStringForRating(int index) {
        if (index <= 0 || index > pumpRatings.size()) {
            return "";
        }
        return pumpRatings.get(index - 1).get(1);
    }

    /**
     * Compares a parameter list with the 27-slot factory defaults from getDefaultsForModel; a size
     * mismatch means not default. Numbers compare as floats, so "60" equals "60.0". Booleans go
     * through parseBoolean, where "0" reads as false. The Wi-Fi branch checks more fields, and
     * hardware other than "0" adds the pressure fields and then the tuning checks.
     */
    public boolean checkDefaults(String applicationName, String model, String driveOutput, String motorRating, String pumpRating, String frequency, ArrayList<String> existingParameters) {
        boolean usingDefaults = false;

        ArrayList<String> factoryDefaults = getDefaultsForModel(applicationName, model, driveOutput, motorRating, pumpRating, frequency);

        if (existingParameters.size() == factoryDefaults.size()) {
            if (configurePumpMotorWifi) {
                if ((Float.parseFloat(existingParameters.get(1)) == Float.parseFloat(factoryDefaults.get(1)) &&   //Min Frequency
                        Float.parseFloat(existingParameters.get(2)) == Float.parseFloat(factoryDefaults.get(2)) &&  //Max Frequency
                        Float.parseFloat(existingParameters.get(7)) == Float.parseFloat(factoryDefaults.get(7)) &&  //Underload Sens
                        existingParameters.get(8).equalsIgnoreCase(factoryDefaults.get(8)) && //Underload Off Time
                        existingParameters.get(9).equalsIgnoreCase(factoryDefaults.get(9)) && //Alternator Configuration
                        existingParameters.get(10).equalsIgnoreCase(factoryDefaults.get(10)) && //Pressure Bump Mode
                        existingParameters.get(11).equalsIgnoreCase(factoryDefaults.get(11)) && //Tank Size
                        existingParameters.get(12).equalsIgnoreCase(factoryDefaults.get(12)) && //Steady Flow
                        Boolean.parseBoolean(existingParameters.get(13)) == Boolean.parseBoolean(factoryDefaults.get(13)) && //Broken Pipe Detect
                        existingParameters.get(14).equalsIgnoreCase(factoryDefaults.get(14)) && //Unit Selection
                        Boolean.parseBoolean(existingParameters.get(15)) == Boolean.parseBoolean(factoryDefaults.get(15))) //Drawdown
                        ) {

                    usingDefaults = true;
                } else {
                    usingDefaults = false;
                }

                if (usingDefaults && !hardwareVersion.equals("0")) {
                    if (Float.parseFloat(existingParameters.get(3)) == Float.parseFloat(factoryDefaults.get(3)) && //Primary Setpoint
                            Float.parseFloat(existingParameters.get(4)) == Float.parseFloat(factoryDefaults.get(4)) && //Cut-in Setpoint
                            existingParameters.get(5).equalsIgnoreCase(factoryDefaults.get(5)) && //Pressure Sensor Type
                            Float.parseFloat(existingParameters.get(6)) == Float.parseFloat(factoryDefaults.get(6)) && //Transducer Range
                            Float.parseFloat(existingParameters.get(18)) == Float.parseFloat(factoryDefaults.get(18)) && //Switching Interval
                            existingParameters.get(19).equalsIgnoreCase(factoryDefaults.get(19)) && //Wet Floor Detect
                            existingParameters.get(20).equalsIgnoreCase(factoryDefaults.get(20))) {  //Auxiliary Input

                        usingDefaults = true;
                    } else {
                        usingDefaults = false;
                    }
                }
            } else {
                if ((Float.parseFloat(existingParameters.get(1)) == Float.parseFloat(factoryDefaults.get(1)) &&  //Min Frequency
                        Float.parseFloat(existingParameters.get(2)) == Float.parseFloat(factoryDefaults.get(2)) && //Max Frequency
                        existingParameters.get(8).equalsIgnoreCase(factoryDefaults.get(8)) && //Underload Off Time
                        existingParameters.get(10).equalsIgnoreCase(factoryDefaults.get(10)) && //Bump Mode
                        existingParameters.get(11).equalsIgnoreCase(factoryDefaults.get(11)) && //Tank Size
                        Boolean.parseBoolean(existingParameters.get(13)) == Boolean.parseBoolean(factoryDefaults.get(13)) && //Brk Pipe Detect
                        existingParameters.get(14).equalsIgnoreCase(factoryDefaults.get(14)))) { //Unit Selection

                    usingDefaults = true;
                } else {
                    usingDefaults = false;
                }
            }
        } else {
            usingDefaults = false;
        }

        // On hardware other than "0", a surface drive must match the position 2 system response
        // and its preset. Other applications compare gain and integration time with the defaults.
        if (usingDefaults) {

            if (!hardwareVersion.equals("0")) {
                if (applicationName.equals(context.getString(R.string.drive_application_surface))){

                    if (!existingParameters.get(24).equals(factoryDefaults.get(24))) { //System Response
                        return false;
                    }
                    //Now do a check for the appropriate values since we've already checked system response
                    ArrayList<String> valueVector = new ArrayList<String>(3);

                    for (int counter = 0; counter<3; ++counter){
                        //proportional gain, integration time and ramp rate
                        valueVector.add("");
                    }


                    // The position 2 preset is "35", ".2" and "2", so existing slots 16, 17 and 25
                    // must equal 35, 0.2 and 2.
                    valueVector = getValuesForSystemResponse(valueVector, systemResponses.get(2));
                    if (Float.parseFloat(existingParameters.get(16)) != Float.parseFloat((valueVector.get(0))) || //proportional gain
                            Float.parseFloat(existingParameters.get(17)) != Float.parseFloat((valueVector.get(1))) || //integrated time
                            Float.parseFloat(existingParameters.get(25)) != Float.parseFloat((valueVector.get(2)))) {//ramp rate
                        return false;
                    }



                } else {
                    if (Float.parseFloat(existingParameters.get(16)) != Float.parseFloat(factoryDefaults.get(16)) || //Proportional Gain
                            Float.parseFloat(existingParameters.get(17)) != Float.parseFloat(factoryDefaults.get(17))) { //Integration Time

                        return false;
                    }
                }
            }
        }

        return usingDefaults;
    }

    /**
     * Fills 27 slots, each first set to null so that set() works; slots 0, 21 and 25 stay null.
     * Example: a surface drive at "50 Hz" gets slot 2 "50" and slot 1 "15". A submersible drive
     * takes slot 2 from the controller bounds and slot 1 "30".
     */
    public ArrayList<String> getDefaultsForModel(String applicationName, String model, String driveOutput, String motorRating, String pumpRating, String frequency) {
        ArrayList<String> outputData = new ArrayList<String>(27);
        for (int i = 0; i < 27; i++) {
            outputData.add(null);
        }


        /*=================================
             Calculate Default Max/Min Frequencies
         ==================================*/
        if (applicationName.equals(context.getString(R.string.drive_application_surface))) {
            outputData.set(2, "" + (frequency.equals("50 Hz") ? 50 : 60));
        } else {
            outputData.set(2, "" + calculateMaxFrequencyBounds(driveOutput, motorRating, pumpRating, frequency));
        }


        String minFrequency = "30";
        if (applicationName.equals(context.getString(R.string.drive_application_surface))) {
            minFrequency = "15";
        }

        outputData.set(1, "" + minFrequency);



        /*=================================
                  Select PSI or BAR transducer settings
           ==================================*/

        if(model.equals("SD1100") || model.equals("SD1100C") || model.equals("SD1500")
                || model.equals("SD1500C") || model.equals("SD2200") || model.equals("SD2200C")){
                    // The listed models take the bar transducer defaults; all other models take
                    // the psi ones.
                    outputData.set(5, context.getString(R.string.pressure_transducer_bar));
                    outputData.set(6, ""+PRESSURE_TRANSDUCER_RANGE_BAR_DEFAULT);
                    outputData.set(3, ""+PRIMARY_PRESSURE_SETPOINT_BAR_DEFAULT);
                    outputData.set(4, ""+CUT_IN_PRESSURE_SETPOINT_BAR_DEFAULT);

        } else{
                   outputData.set(5, context.getString(R.string.pressure_transducer_psi));
                   outputData.set(6, ""+PRESSURE_TRANSDUCER_RANGE_PSI_DEFAULT);
                   outputData.set(3, ""+PRIMARY_PRESSURE_SETPOINT_PSI_DEFAULT);
                   outputData.set(4, ""+CUT_IN_PRESSURE_SETPOINT_PSI_DEFAULT);
        }


        outputData.set(7, ""+UNDERLOAD_SENSE_DEFAULT_LEVEL);
        outputData.set(8, String.format("%02d", UNDERLOAD_OFFTIME_DEFAULT_HOURS) + ":" +
                    String.format("%02d", UNDERLOAD_OFFTIME_DEFAULT_MINUTES));
        outputData.set(9, context.getString(R.string.standalone));
        outputData.set(10, bumpModes.get(0));
        outputData.set(11, tankSizeRatings.get(0));
        outputData.set(12, steadyFlowRatings.get(0));
        outputData.set(13, "0");
        outputData.set(14, units.get(1));
        // Slot 14 is overwritten by the controller's per-model units, replacing the hp value just
        // set.
        outputData.set(14, NPT_DeviceDataController.calculateDefaultUnitsForModelNumber(model));
        outputData.set(15, ""+0);
        outputData.set(16, ""+PROPORTIONAL_GAIN_DEFAULT);
        outputData.set(17, ""+INTEGRATION_TIME_DEFAULT);
        outputData.set(18, ""+SWITCHING_INTERVAL_DEFAULT);
        outputData.set(19, context.getString(R.string.fault_with_high));
        outputData.set(20, context.getString(R.string.fault_with_high));
        outputData.set(22, "00:02");
        outputData.set(26, BROKEN_PIPE_DETECT_TIME_DEFAULT + "");
        outputData.set(23, context.getString(R.string.motor_poles_2));
        outputData.set(24, systemResponses.get(2));
        return outputData;
    }

    /**
     * Hides the section only for the two checked model strings, and only when the transducer
     * disabled bit was set.
     */
    public boolean shouldShowSD50PressureSection() {
        if ((modelNumber.equals("SD50") || modelNumber.equals("SD50C"))
                && transducerIsDisabled == true) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Hardware "0" relies on the per-type flags and a full cycle. Any other version compares the
     * stored count with totalLogCount: 11 list records plus a power-up record give 12, which meets
     * a total of 12. With no group 2 counts the total is 0, and this returns true at once.
     */
    public boolean hasRetrievedAllLogs() {
        if (hardwareVersion.equals("0")) {
            return retrievedAllFaults && retrievedAllConfigs &&
                    retrievedAllResets && retrievedAllTemperatures &&
                    retrievedAllComms && retrievedAllCurrentLimits && retrievedAllOverloads && completedCycle;
        }
        int count = getCurrentLogCount();
        return count >= totalLogCount;
    }

    /**
     * Counts every stored record in each list. The power-up and motor run records each add one
     * when present.
     */
    public int getCurrentLogCount() {
        int fullLogCount = 0;

        fullLogCount += faultLogs.size();
        fullLogCount += Math.max(0, configLogs.size() - 1); //leaves out the baseline config record
        fullLogCount += resetLogs.size();
        fullLogCount += temperatureLogs.size();
        fullLogCount += commLogs.size();
        fullLogCount += currentLimitLogs.size();
        fullLogCount += overloadLogs.size();

        if (powerUpLog != null) {
            fullLogCount += 1;
        }

        if (motorRunLog != null) {
            fullLogCount += 1;
        }

        return fullLogCount;
    }

    public boolean hasRetrievedPriorityLogs() {
        return priorityLogs.size() >= 27;
    }

    /**
     * Joins each list's CSV entries with ",\n", with no trailing separator, then hands them with
     * the summary to NPT_CSVBuilder. motorRunLog, powerUpLog and the summary from
     * finishInitialization must exist. Each cast assumes getCsvObject matches the type of its
     * list.
     */
    public Uri sendLogs() {
        NPT_CSVBuilder csvBuilder = new NPT_CSVBuilder();
        NPT_CSVMotorOn logMotor;
        NPT_CSVPowerOn logPower;

        logMotor = (NPT_CSVMotorOn) motorRunLog.getCsvObject();
        logPower = (NPT_CSVPowerOn) powerUpLog.getCsvObject();

        String faults = "";
        String configs = "";
        String resets = "";
        String temperature = "";
        String currentLimits = "";
        String overLoads = "";
        String comms = "";

        if (faultLogs.size() > 0) {


            for (int i = 0; i < faultLogs.size(); i++) {
                NPT_CSVFault tempfault = (NPT_CSVFault) faultLogs.get(i).getCsvObject();
                faults += tempfault.getCSVEntry();
                if (i + 1 < faultLogs.size()) {
                    faults += ",\n";
                }
            }
        }


        // Starts at position 1 to leave out the baseline config record.
        if (configLogs.size() > 1) {


            for (int i = 1; i < configLogs.size(); i++) {
                NPT_CSVConfig tempconfig = (NPT_CSVConfig) configLogs.get(i).getCsvObject();
                configs += tempconfig.getCSVEntry();
                if (i + 1 < configLogs.size()) {
                    configs += ",\n";
                }
            }
        }


        if (resetLogs.size() > 0) {


            for (int i = 0; i < resetLogs.size(); i++) {
                NPT_CSVReset tempReset = (NPT_CSVReset) resetLogs.get(i).getCsvObject();
                resets += tempReset.getCSVEntry();
                if (i + 1 < resetLogs.size()) {
                    resets += ",\n";
                }
            }

        }

        if (temperatureLogs.size() > 0) {

            for (int i = 0; i < temperatureLogs.size(); i++) {
                NPT_CSVTemp tempTemp = (NPT_CSVTemp) temperatureLogs.get(i).getCsvObject();
                temperature += tempTemp.getCSVEntry();
                if (i + 1 < temperatureLogs.size()) {
                    temperature += ",\n";
                }
            }
        }

        if (commLogs.size() > 0) {

            for (int i = 0; i < commLogs.size(); i++) {
                NPT_CSVCommunication tempComm = (NPT_CSVCommunication) commLogs.get(i).getCsvObject();
                comms += tempComm.getCSVEntry();
                if (i + 1 < commLogs.size()) {
                    comms += ",\n";
                }
            }
        }

        if (currentLimitLogs.size() > 0) {

            for (int i = 0; i < currentLimitLogs.size(); i++) {
                NPT_CSVCurrentLimit tempCurrent = (NPT_CSVCurrentLimit) currentLimitLogs.get(i).getCsvObject();
                currentLimits += tempCurrent.getCSVEntry();
                if (i + 1 < currentLimitLogs.size()) {
                    currentLimits += ",\n";
                }
            }
        }

        if (overloadLogs.size() > 0) {

            for (int i = 0; i < overloadLogs.size(); i++) {
                NPT_CSVOverload tempOver = (NPT_CSVOverload) overloadLogs.get(i).getCsvObject();
                overLoads += tempOver.getCSVEntry();
                if (i + 1 < overloadLogs.size()) {
                    overLoads += ",\n";
                }
            }
        }


        return csvBuilder.createLogFile(faults, configs, csv.getCSVEntry(), resets, temperature, logMotor.getCSVEntry(), logPower.getCSVEntry(), comms, currentLimits, overLoads, context);
    }

    //Log types: 0 fault, 1 config, 2 reset, 3 temperature, 4 motor on, 5 power on,
    //6 comm state, 7 and 8 current limit, 9 overload
    private void findMissingLogTypes(int logType) {
        boolean found = false;
        while (found == false) {
            if (logType == 0) {
                //fault
                if (currentLogType == 9 || currentLogType == logType) {
                    //no log type was skipped
                } else {
                    //missed overloads
                    retrievedAllOverloads = true;
                    if (currentLogType == 8 || currentLogType == 7) {
                        //retrieved current limits
                    } else {
                        //missed current limits
                        retrievedAllCurrentLimits = true;
                        if (currentLogType == 6) {
                            //retrieved comms
                        } else {
                            //missed comms
                            retrievedAllComms = true;
                        }
                    }
                }
            } else if (logType == 1) {
                //config, check for fault
                if (currentLogType == 0 || currentLogType == logType) {
                    //no log type was skipped
                } else {
                    //missed fault
                    retrievedAllFaults = true;
                    if (currentLogType == 9) {
                        //retrieved overloads
                    } else {
                        //missed overloads
                        retrievedAllOverloads = true;
                        if (currentLogType == 8 || currentLogType == 7) {
                            //retrieved current limit
                        } else {
                            //missed current limit
                            retrievedAllCurrentLimits = true;
                            if (currentLogType == 6) {
                                //retrieved the comm state
                            } else {
                                //missed comm state
                                retrievedAllComms = true;
                            }
                        }
                    }
                }

            } else if (logType == 2) {
                //reset, check for fault, config
                if (currentLogType == 1 || currentLogType == logType) {
                    //no log type was skipped
                } else {
                    //missed config
                    retrievedAllConfigs = true;
                    if (currentLogType == 0) {
                        //retrieved fault
                    } else {
                        //missed fault
                        retrievedAllFaults = true;
                        if (currentLogType == 9) {
                            //checked overloads
                        } else {
                            //missed overloads
                            retrievedAllOverloads = true;
                            if (currentLogType == 8 || currentLogType == 7) {
                                //retrieved current limit
                            } else {
                                //missed current limits
                                retrievedAllCurrentLimits = true;
                                if (currentLogType == 6) {
                                    //retrieved the comm state
                                } else {
                                    //missed comm state
                                    retrievedAllComms = true;
                                }
                            }
                        }
                    }
                }

            } else if (logType == 3) {
                //temperature, check for fault, config, reset
                if (currentLogType == 2 || currentLogType == logType) {
                    //no log type was skipped
                } else {
                    //missed reset
                    retrievedAllResets = true;
                    if (currentLogType == 1) {
                        //checked config
                    } else {
                        //missed config
                        retrievedAllConfigs = true;
                        if (currentLogType == 0) {
                            //retrieved fault
                        } else {
                            //missed fault
                            retrievedAllFaults = true;
                            if (currentLogType == 9) {
                                //checked overloads
                            } else {
                                //missed overloads
                                retrievedAllOverloads = true;
                                if (currentLogType == 8 || currentLogType == 7) {
                                    //retrieved current limit
                                } else {
                                    //missed current limit
                                    retrievedAllCurrentLimits = true;
                                    if (currentLogType == 6) {
                                        //retrieved the comm state
                                    } else {
                                        //missed comm state
                                        retrievedAllComms = true;
                                    }
                                }
                            }
                        }
                    }
                }

            } else if (logType == 4) {
                //motor on, check for fault, config, reset, temperature
                if (currentLogType == 3 || currentLogType == logType) {
                    //no log type was skipped
                } else {
                    //missed temperature
                    retrievedAllTemperatures = true;
                    if (currentLogType == 2) {
                        //checked reset
                    } else {
                        //missed reset
                        retrievedAllResets = true;
                        if (currentLogType == 1) {
                            //checked config
                        } else {
                            //missed config
                            retrievedAllConfigs = true;
                            if (currentLogType == 0) {
                                //retrieved fault
                            } else {
                                //missed fault
                                retrievedAllFaults = true;
                                if (currentLogType == 9) {
                                    //checked overloads
                                } else {
                                    //missed overloads
                                    retrievedAllOverloads = true;
                                    if (currentLogType == 8 || currentLogType == 7) {
                                        //retrieved current limit
                                    } else {
                                        //missed current limit
                                        retrievedAllCurrentLimits = true;
                                        if (currentLogType == 6) {
                                            //retrieved the comm state
                                        } else {
                                            //missed comm state
                                            retrievedAllComms = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } else if (logType == 5 || logType == 6) {
                //Unused
            } else if (logType == 7) {
                //check if comm state
                if (currentLogType == 6 || currentLogType == logType) {
                    //retrieved comm state, or already retrieved this type
                } else {
                    //missed comm state
                    retrievedAllComms = true;
                }
            } else if (logType == 8) {
                //check if 7
                if (currentLogType == 7 || currentLogType == logType) {
                    //no log type was skipped
                } else {
                    //missed current limit
                    retrievedAllCurrentLimits = true;

                    if (currentLogType == 6) {
                        //retrieved comm state
                    } else {
                        //missed comm state
                        retrievedAllComms = true;
                    }

                }
            } else if (logType == 9) {
                //overload, check for current limits
                if (currentLogType == 8 || currentLogType == 7 || currentLogType == logType) {
                    //no log type was skipped
                } else {
                    //missed current limits
                    retrievedAllCurrentLimits = true;

                    if (currentLogType == 6) {
                        //retrieved comm state
                    } else {
                        //missed comm state
                        retrievedAllComms = true;
                    }
                }
            }
            currentLogType = logType;
            found = true;
        }
    }

    /**
     * Builds an FE connect word from the same masks the decoders test: units 1, bar 4096, bump off
     * 2 or aggressive 4, large tank 8, detection off 16, wet floor 256, auxiliary 1024 and
     * drawdown 512, plus 32. Example: system units, psi, aggressive bump, large tank, detection
     * on, auxiliary high and no drawdown give 1 + 4 + 8 + 1024 = 1037. OR-ing in 32 then gives
     * 1069.
     */
    public int getFeConnectConfigForBumpMode(int bumpOption, int tankSize, boolean brokenPipeDetect, int wetFloorDetect,
                                             int auxiliaryInput, boolean isDrawDown, boolean shouldUseSystemUnits, boolean shouldUsePsiUnits) {
        int returnValue = 0;
        if (shouldUseSystemUnits == true) {
            returnValue += UNITS_SW;
        }

        if (shouldUsePsiUnits == false) {
            returnValue += PRESSURE_UNITS;
        }

        if (bumpOption == 2) {
            returnValue += BUMP_DISABLED_SW;
        } else if (bumpOption == 1) {
            returnValue += AGG_BUMP_SW;
        }

        if (tankSize == 1) {
            returnValue += TANK_SIZE_SW;
        }

        if (brokenPipeDetect == false) {
            returnValue += BROKEN_PIPE_DISABLE_SW;
        }

        if (wetFloorDetect == 1) {
            returnValue += WET_FLOOR_DETECTION_MODE;
        }

        if (auxiliaryInput == 1) {
            returnValue += AUXILIARY_INPUT;
        }


        if (isDrawDown) {
            returnValue += DRAWDOWN_MODE;
        }

        //The motor application bit is always set
        returnValue = returnValue | MOTOR_APPLICATION;


        return returnValue;
    }


}
