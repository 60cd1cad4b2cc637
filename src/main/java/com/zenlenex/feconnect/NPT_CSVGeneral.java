/*
 * Captures one snapshot of a drive's configuration and live readings as strings and turns it into
 * a single comma-separated row. The constructor is the only place values are normalized: it strips
 * commas from the drive-type DIP switch, puts "N/A" in for an empty broken-pipe detect time,
 * truncates the input voltage to a whole number, scales both temperatures from tenths of a degree,
 * and derives the SD50 fan speed from the FE Connect DIP switch. The setters store values verbatim
 * and repeat none of this, so a value changed after construction reaches the row unconverted.
 * getCSVEntry then joins the fields in its own fixed column order, which differs from the
 * declaration and constructor order.
 */
package com.zenlenex.feconnect;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Every value, numeric readings included, is kept as a String, so the row text is what the caller
 * passed apart from the constructor's few conversions.
 */
public class NPT_CSVGeneral {
    private String request;
    /**
     * The constructor parses this as a base-10 int to derive fanSpeedSD50, so it must hold plain
     * integer text such as "64". Null, "64.0" or any other non-integer text throws
     * NumberFormatException and aborts construction.
     */
    private String feConnectDipSwitch;
    /**
     * After construction this holds the value with every comma removed, e.g. "1,2" becomes "12",
     * so it fills exactly one column of the row.
     */
    private String driveTypeDipSwitch;
    private String unitsConfig;
    private String bumpConfig;
    private String aggressiveBump;
    private String tankSize;
    private String brokenPipe;
    /**
     * Set only in the constructor and read only by getCSVEntry; it holds "N/A" when the
     * constructor received null or an empty string.
     */
    private String brokenPipeDetectTime;
    private String blurredCarrier;
    private String minimumFan;
    private String serialNumber;
    private String motorSize;
    private String pumpSize;
    private String underloadSense;
    private String underloadHours;
    private String underloadMinutes;
    private String underloadSeconds;
    private String maxFrequency;
    private String minFrequency;
    private String language;
    private String steadyFlow;
    private String potMode;
    /**
     * Holds the whole-number part of the constructor's input, e.g. "229.9" is stored as "229".
     */
    private String inputVoltage;
    private String outputVoltageA;
    private String outputVoltageB;
    private String outputVoltageC;
    private String outputCurrentA;
    private String outputCurrentB;
    private String outputCurrentC;
    private String outputFrequency;
    private String demand;
    private String driveStatus;
    /**
     * After construction this holds a formatted reading such as "31.5 C", not the raw tenths value
     * the constructor received.
     */
    private String pfcTemp;
    private String inverterTemp;
    private String mcbSoftwareVersion;
    private String dwbSoftwareVersion;
    private String packageId;
    private String modelNumber;
    private String hardwareVersion;
    private String ssid;
    /**
     * Derived rather than passed in: "100%" when the 64 bit of feConnectDipSwitch is set at
     * construction, otherwise "80%".
     */
    private String fanSpeedSD50;
    private String hz5060Selection;
    private String pressureSensorSelection;
    private String constantFan;
    private String manualSpeedMode;
    private String manualSpeed;
    private String alternatorConfig;
    private String numberOfDrives;
    private String alternateTime;
    private String pIDGainValue;
    private String pressureTransducerRange;
    private String primarySetpoint;
    private String secondarySetpoint;
    private String drawdownSelection;

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getFeConnectDipSwitch() {
        return feConnectDipSwitch;
    }

    /**
     * Does not recompute fanSpeedSD50, which keeps the value derived from the DIP switch given to
     * the constructor.
     */
    public void setFeConnectDipSwitch(String feConnectDipSwitch) {
        this.feConnectDipSwitch = feConnectDipSwitch;
    }

    public String getDriveTypeDipSwitch() {
        return driveTypeDipSwitch;
    }

    /**
     * Stores the value as given; unlike the constructor it does not strip commas, so a comma here
     * splits the value across two columns in getCSVEntry.
     */
    public void setDriveTypeDipSwitch(String driveTypeDipSwitch) {
        this.driveTypeDipSwitch = driveTypeDipSwitch;
    }

    public String getUnitsConfig() {
        return unitsConfig;
    }

    public void setUnitsConfig(String unitsConfig) {
        this.unitsConfig = unitsConfig;
    }

    public String getBumpConfig() {
        return bumpConfig;
    }

    public void setBumpConfig(String bumpConfig) {
        this.bumpConfig = bumpConfig;
    }

    public String getAggressiveBump() {
        return aggressiveBump;
    }

    public void setAggressiveBump(String aggressiveBump) {
        this.aggressiveBump = aggressiveBump;
    }

    public String getTankSize() {
        return tankSize;
    }

    public void setTankSize(String tankSize) {
        this.tankSize = tankSize;
    }

    public String getBrokenPipe() {
        return brokenPipe;
    }

    public void setBrokenPipe(String brokenPipe) {
        this.brokenPipe = brokenPipe;
    }

    public String getBlurredCarrier() {
        return blurredCarrier;
    }

    public void setBlurredCarrier(String blurredCarrier) {
        this.blurredCarrier = blurredCarrier;
    }

    public String getMinimumFan() {
        return minimumFan;
    }

    public void setMinimumFan(String minimumFan) {
        this.minimumFan = minimumFan;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getMotorSize() {
        return motorSize;
    }

    public void setMotorSize(String motorSize) {
        this.motorSize = motorSize;
    }

    public String getPumpSize() {
        return pumpSize;
    }

    public void setPumpSize(String pumpSize) {
        this.pumpSize = pumpSize;
    }

    public String getUnderloadSense() {
        return underloadSense;
    }

    public void setUnderloadSense(String underloadSense) {
        this.underloadSense = underloadSense;
    }

    public String getUnderloadHours() {
        return underloadHours;
    }

    public void setUnderloadHours(String underloadHours) {
        this.underloadHours = underloadHours;
    }

    public String getUnderloadMinutes() {
        return underloadMinutes;
    }

    public void setUnderloadMinutes(String underloadMinutes) {
        this.underloadMinutes = underloadMinutes;
    }

    public String getUnderloadSeconds() {
        return underloadSeconds;
    }

    public void setUnderloadSeconds(String underloadSeconds) {
        this.underloadSeconds = underloadSeconds;
    }

    public String getMaxFrequency() {
        return maxFrequency;
    }

    public void setMaxFrequency(String maxFrequency) {
        this.maxFrequency = maxFrequency;
    }

    public String getMinFrequency() {
        return minFrequency;
    }

    public void setMinFrequency(String minFrequency) {
        this.minFrequency = minFrequency;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSteadyFlow() {
        return steadyFlow;
    }

    public void setSteadyFlow(String steadyFlow) {
        this.steadyFlow = steadyFlow;
    }

    public String getPotMode() {
        return potMode;
    }

    public void setPotMode(String potMode) {
        this.potMode = potMode;
    }

    public String getInputVoltage() {
        return inputVoltage;
    }

    /**
     * Stores the value as given, without the truncation to a whole number that the constructor
     * applies.
     */
    public void setInputVoltage(String inputVoltage) {
        this.inputVoltage = inputVoltage;
    }

    public String getOutputVoltageA() {
        return outputVoltageA;
    }

    public void setOutputVoltageA(String outputVoltageA) {
        this.outputVoltageA = outputVoltageA;
    }

    public String getOutputVoltageB() {
        return outputVoltageB;
    }

    public void setOutputVoltageB(String outputVoltageB) {
        this.outputVoltageB = outputVoltageB;
    }

    public String getOutputVoltageC() {
        return outputVoltageC;
    }

    public void setOutputVoltageC(String outputVoltageC) {
        this.outputVoltageC = outputVoltageC;
    }

    public String getOutputCurrentA() {
        return outputCurrentA;
    }

    public void setOutputCurrentA(String outputCurrentA) {
        this.outputCurrentA = outputCurrentA;
    }

    public String getOutputCurrentB() {
        return outputCurrentB;
    }

    public void setOutputCurrentB(String outputCurrentB) {
        this.outputCurrentB = outputCurrentB;
    }

    public String getOutputCurrentC() {
        return outputCurrentC;
    }

    public void setOutputCurrentC(String outputCurrentC) {
        this.outputCurrentC = outputCurrentC;
    }

    public String getOutputFrequency() {
        return outputFrequency;
    }

    public void setOutputFrequency(String outputFrequency) {
        this.outputFrequency = outputFrequency;
    }

    public String getDemand() {
        return demand;
    }

    public void setDemand(String demand) {
        this.demand = demand;
    }

    public String getDriveStatus() {
        return driveStatus;
    }

    public void setDriveStatus(String driveStatus) {
        this.driveStatus = driveStatus;
    }

    public String getPfcTemp() {
        return pfcTemp;
    }

    /**
     * Stores the value verbatim with no division by ten, so a raw reading "315" would appear as
     * "315" in the row, while constructed objects show "31.5 C".
     */
    public void setPfcTemp(String pfcTemp) {
        this.pfcTemp = pfcTemp;
    }

    public String getInverterTemp() {
        return inverterTemp;
    }

    /**
     * Like setPfcTemp, applies no tenths conversion or formatting.
     */
    public void setInverterTemp(String inverterTemp) {
        this.inverterTemp = inverterTemp;
    }

    public String getMcbSoftwareVersion() {
        return mcbSoftwareVersion;
    }

    public void setMcbSoftwareVersion(String mcbSoftwareVersion) {
        this.mcbSoftwareVersion = mcbSoftwareVersion;
    }

    public String getDwbSoftwareVersion() {
        return dwbSoftwareVersion;
    }

    public void setDwbSoftwareVersion(String dwbSoftwareVersion) {
        this.dwbSoftwareVersion = dwbSoftwareVersion;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * Overrides the value the constructor derived from the DIP switch; getCSVEntry emits whatever
     * is stored last.
     */
    public void setFanSpeedSD50(String fanSpeedSD50) {
        this.fanSpeedSD50 = fanSpeedSD50;
    }

    public String getFanSpeedSD50() {
        return fanSpeedSD50;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getHz5060Selection() {
        return hz5060Selection;
    }

    public void setHz5060Selection(String hz5060Selection) {
        this.hz5060Selection = hz5060Selection;
    }

    public String getPressureSensorSelection() {
        return pressureSensorSelection;
    }

    public void setPressureSensorSelection(String pressureSensorSelection) {
        this.pressureSensorSelection = pressureSensorSelection;
    }

    public String getConstantFan() {
        return constantFan;
    }

    public void setConstantFan(String constantFan) {
        this.constantFan = constantFan;
    }

    public String getManualSpeedMode() {
        return manualSpeedMode;
    }

    public void setManualSpeedMode(String manualSpeedMode) {
        this.manualSpeedMode = manualSpeedMode;
    }

    public String getManualSpeed() {
        return manualSpeed;
    }

    public void setManualSpeed(String manualSpeed) {
        this.manualSpeed = manualSpeed;
    }

    public String getAlternatorConfig() {
        return alternatorConfig;
    }

    public void setAlternatorConfig(String alternatorConfig) {
        this.alternatorConfig = alternatorConfig;
    }

    public String getNumberOfDrives() {
        return numberOfDrives;
    }

    public void setNumberOfDrives(String numberOfDrives) {
        this.numberOfDrives = numberOfDrives;
    }

    public String getAlternateTime() {
        return alternateTime;
    }

    public void setAlternateTime(String alternateTime) {
        this.alternateTime = alternateTime;
    }

    public String getpIDGainValue() {
        return pIDGainValue;
    }

    public void setpIDGainValue(String pIDGainValue) {
        this.pIDGainValue = pIDGainValue;
    }

    public String getPressureTransducerRange() {
        return pressureTransducerRange;
    }

    public void setPressureTransducerRange(String pressureTransducerRange) {
        this.pressureTransducerRange = pressureTransducerRange;
    }

    public String getPrimarySetpoint() {
        return primarySetpoint;
    }

    public void setPrimarySetpoint(String primarySetpoint) {
        this.primarySetpoint = primarySetpoint;
    }

    public String getSecondarySetpoint() {
        return secondarySetpoint;
    }

    public void setSecondarySetpoint(String secondarySetpoint) {
        this.secondarySetpoint = secondarySetpoint;
    }

    public String getDrawdownSelection() {
        return drawdownSelection;
    }

    public void setDrawdownSelection(String drawdownSelection) {
        this.drawdownSelection = drawdownSelection;
    }

    /**
     * Parameters follow the field declaration order, not the column order of getCSVEntry; for
     * example minimumFan is the eleventh argument but the forty-second column. driveTypeDipSwitch,
     * feConnectDipSwitch, inputVoltage, pfcTemp and inverterTemp are dereferenced or parsed, so
     * null or unparseable text in any of them throws before the object exists.
     */
    public NPT_CSVGeneral(String request,String feConnectDipSwitch,String driveTypeDipSwitch,String unitsConfig, String bumpConfig,
                       String aggressiveBump, String tankSize, String brokenPipe, String brokenPipeDetectTime, String blurredCarrier,
                       String minimumFan, String serialNumber, String motorSize, String pumpSize, String underloadSense,
                       String underloadHours, String underloadMinutes,String underloadSeconds, String maxFrequency, String minFrequency,
                       String language, String steadyFlow, String potMode, String inputVoltage, String outputVoltageA,String outputVoltageB,
                       String outputVoltageC, String outputCurrentA, String outputCurrentB, String outputCurrentC, String outputFrequency,
                       String demand, String driveStatus, String pfcTemp, String inverterTemp,String mcbSoftwareVersion,
                       String dwbSoftwareVersion, String packageId, String modelNumber, String hardwareVersion, String ssid,
                       String hz5060Selection, String pressureSensorSelection, String manualSpeedMode, String manualSpeed,
                       String alternatorConfig, String numberOfDrives,String alternateTime, String pIDGainValue,
                       String pressureTransducerRange, String primarySetpoint,String secondarySetpoint, String drawdownSelection) {
        this.request = request;
        this.feConnectDipSwitch = feConnectDipSwitch;
        // Calling replace on a null argument throws NullPointerException; removing the commas
        // keeps the value within a single column of the comma-joined row.
        this.driveTypeDipSwitch = driveTypeDipSwitch.replace(",","");
        this.unitsConfig = unitsConfig;
        this.bumpConfig = bumpConfig;
        this.aggressiveBump = aggressiveBump;
        this.tankSize = tankSize;
        this.brokenPipe = brokenPipe;
        // TextUtils.isEmpty is true for both null and "", so either case writes "N/A" instead of
        // an empty or "null" column.
        if(TextUtils.isEmpty(brokenPipeDetectTime)){
            this.brokenPipeDetectTime = "N/A";
        }
        else {
            this.brokenPipeDetectTime = brokenPipeDetectTime;
        }
        this.blurredCarrier = blurredCarrier;
        this.minimumFan = minimumFan;
        this.serialNumber = serialNumber;
        this.motorSize = motorSize;
        this.pumpSize = pumpSize;
        this.underloadSense = underloadSense;
        this.underloadHours = underloadHours;
        this.underloadMinutes = underloadMinutes;
        this.underloadSeconds = underloadSeconds;
        this.maxFrequency = maxFrequency;
        this.minFrequency = minFrequency;
        this.language = language;
        this.steadyFlow = steadyFlow;
        this.potMode = potMode;
        // Float.parseFloat accepts decimals, and the int cast truncates toward zero: "229.9"
        // becomes 229.9f, then 229, then "229". Null or non-numeric text throws here.
        this.inputVoltage = String.valueOf((int) Float.parseFloat(inputVoltage));
        this.outputVoltageA = outputVoltageA;
        this.outputVoltageB = outputVoltageB;
        this.outputVoltageC = outputVoltageC;
        this.outputCurrentA = outputCurrentA;
        this.outputCurrentB = outputCurrentB;
        this.outputCurrentC = outputCurrentC;
        this.outputFrequency = outputFrequency;
        this.demand = demand;
        this.driveStatus = driveStatus;
        // Raw readings are in tenths of a degree. For example, "315" becomes "31.5 C". A fixed
        // locale keeps the decimal separator a dot, since a comma, as in "31,5 C", would
        // split the CSV column.
        String tempPfc = String.format(Locale.US,"%.1f C",(Float.parseFloat(pfcTemp)/10));
        // The inverter reading gets the same tenths conversion and fixed-locale formatting, and it
        // must also parse as a float.
        String tempInverter = String.format(Locale.US,"%.1f C",(Float.parseFloat(inverterTemp)/10));
        // The formatted strings replace the raw inputs, so the getters return "31.5 C" rather than
        // "315".
        this.pfcTemp = tempPfc;
        this.inverterTemp = tempInverter;
        this.mcbSoftwareVersion = mcbSoftwareVersion;
        this.dwbSoftwareVersion = dwbSoftwareVersion;
        this.packageId = packageId;
        this.modelNumber = modelNumber;
        this.hardwareVersion = hardwareVersion;
        this.ssid = ssid;
        // Bit 6 (0x40) of the FE Connect DIP switch selects the SD50 fan speed
        long innerWallVal = ((long) Integer.parseInt(feConnectDipSwitch)) & ((long) Integer.parseInt("64"));
        // Any nonzero masked value counts as set. For example "65" gives 65 & 64 = 64, so the
        // speed is "100%", while "12" gives 12 & 64 = 0, so it is "80%".
        this.fanSpeedSD50 = innerWallVal == ((long) 0) ? "80%" : "100%";
        this.hz5060Selection = hz5060Selection;
        this.pressureSensorSelection = pressureSensorSelection;
        this.manualSpeedMode = manualSpeedMode;
        this.manualSpeed = manualSpeed;
        this.alternatorConfig = alternatorConfig;
        this.numberOfDrives = numberOfDrives;
        this.alternateTime = alternateTime;
        this.pIDGainValue = pIDGainValue;
        this.pressureTransducerRange = pressureTransducerRange;
        this.primarySetpoint = primarySetpoint;
        this.secondarySetpoint = secondarySetpoint;
        this.drawdownSelection = drawdownSelection;
    }

    /**
     * Concatenates 51 columns with bare commas and adds no quoting, escaping or line terminator,
     * so a value containing a comma shifts every later column, and a null field appears as the
     * text "null". Readers of the rows depend on this exact sequence, so inserting or moving a
     * field shifts all columns after it.
     */
    public String getCSVEntry(){
        return this.request + "," + this.feConnectDipSwitch + "," + this.driveTypeDipSwitch + "," + this.unitsConfig + "," +
                this.bumpConfig + "," +this.aggressiveBump + "," + this.tankSize + "," +this.brokenPipe + "," + this.brokenPipeDetectTime + "," +
                this.blurredCarrier + "," + this.fanSpeedSD50 + "," + this.serialNumber + "," + this.motorSize + "," + this.pumpSize + "," +
                this.underloadSense + "," + this.underloadHours + "," + this.underloadMinutes + "," + this.maxFrequency + "," + this.minFrequency + "," +
                this.steadyFlow + "," + this.potMode + "," + this.inputVoltage + "," + this.outputVoltageA + "," +this.outputVoltageB + "," +
                this.outputVoltageC + "," + this.outputCurrentA + "," + this.outputCurrentB + "," + this.outputCurrentC + "," +this.outputFrequency + "," +
                this.demand + "," + this.driveStatus + "," + this.pfcTemp + "," +this.inverterTemp + "," + this.mcbSoftwareVersion + "," + this.dwbSoftwareVersion + "," +
                this.packageId + "," + this.modelNumber + "," + this.hardwareVersion + "," + this.ssid + "," + this.hz5060Selection + "," +this.pressureSensorSelection + "," +
                this.minimumFan + "," + this.manualSpeedMode + "," + this.manualSpeed + "," +this.alternatorConfig + "," +this.numberOfDrives + "," +this.alternateTime + "," +
                this.pressureTransducerRange + "," +this.primarySetpoint + "," +this.secondarySetpoint + "," +this.drawdownSelection;
    }
}
