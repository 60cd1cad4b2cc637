/*
 * Holds one device's settings, readings, log counts and identification values as text, one private
 * field per value, each reached through its own getter and setter. Callers fill an instance
 * through the setters and read it back through the getters. Apart from the broken-pipe setter,
 * which also sets a support flag, no method reads or changes more than one field. Most string
 * fields start as the empty string, so a value never set reads back as "", not null. Only
 * setBrokenPipeDetectTimeBPDT parses or checks its input; every other setter stores exactly what
 * it is given.
 */
package com.zenlenex.feconnect;

/**
 * None of equals, hashCode or toString is overridden, so they come from Object. Two instances
 * holding identical strings therefore compare unequal with equals, and each prints as its class
 * name plus a hash. Fields are neither final nor volatile and no method synchronizes. A write made
 * on one thread is only guaranteed visible on another through some outside happens-before edge,
 * such as handing the object over through a synchronized queue.
 */
public class NPT_DeviceResults {
    /**
     * The "" initializer is what lets a getter return a non-null value before its setter runs.
     * Calling length() or isEmpty() on an unset field gives 0 and true instead of throwing.
     * Removing these initializers would make every unset getter return null.
     */
    private String pumpRatingPMSW ="";
    private String motorRatingMTSW ="";
    private String dipSwitchConfigDPSW ="";
    private String underloadSensitivityUSNS ="";


    /**
     * Hours, minutes and seconds are kept as three separate strings, each set and read on its own.
     * This class neither combines them into one value nor checks them against one another or
     * against any range.
     */
    private String underloadHoursUTHR ="";
    private String underloadMinsUTMN ="";
    private String underloadSecsUTSC ="";

    private String feConnectConfigFECN ="";

    /**
     * The max and min frequency fields are independent, with no cross-check. A minimum larger than
     * the maximum is stored without complaint; any ordering between them is not checked here.
     */
    private String maxFrequencyMXFQ ="";

    private String minFrequencyMNFQ ="";

    private String manualSpeedPTMD ="";

    /**
     * The primary and secondary setpoints are likewise unrelated fields, so setting one never
     * changes or validates the other.
     */
    private String primaryPressureSetpointPSPT ="";

    private String secondaryPressureSetpointSSPT ="";

    private String transducerRangeTRNG ="";

    /**
     * The control, alternator and integration fields are plain strings like the rest. No setter
     * here relates ALTR to ALTT or to ATMR further down.
     */
    private String controlLevelGAIN ="";
    private String alternatorALTR ="";
    private String alternatorTimeALTT ="";
    private String integrationTimeITME ="";
    /**
     * The serial number is held in thirteen separate fields, SN01 through SN13, with one getter
     * and setter each. This class never joins them, so code that needs all of them must call each
     * getter. A part never set reads back as "".
     */
    private String serialNumberSN01 ="";
    private String serialNumberSN02 ="";
    private String serialNumberSN03 ="";
    private String serialNumberSN04 ="";
    private String serialNumberSN05 ="";
    private String serialNumberSN06 ="";

    private String serialNumberSN07 ="";
    private String serialNumberSN08 ="";
    private String serialNumberSN09 ="";
    private String serialNumberSN10 ="";
    private String serialNumberSN11 ="";

    private String serialNumberSN12 ="";
    private String serialNumberSN13 ="";
    /**
     * Status and fault values are held as raw strings. This class applies no decoding, so
     * interpreting them is left to callers.
     */
    private String driveCurrentFaultCTFT ="";
    private String driveStatusDVST ="";

    /**
     * Readings such as speed, voltages, currents, temperatures and pressure are stored as the
     * strings handed in. No unit, scale or number parsing is applied here.
     */
    private String pumpSpeedFOUT ="";
    private String inputVoltageVIN1 ="";
    private String outputVoltageRedVOTA ="";
    private String outputVoltageYellowVOTB ="";
    private String outputVoltageBlackVOTC ="";
    private String outputCurrentRedIOTA ="";
    private String outputCurrentYellowIOTB ="";
    private String outputCurrentBlackIOTC ="";
    private String pfcTemp ="";
    private String inverterTemp ="";
    private String pressure ="";
    /**
     * Unlike the fields around it, this one has no initializer, so it is null until
     * setPump1StatusP1ST runs. getPump1StatusP1ST can therefore return null where most getters
     * would return "".
     */
    private String pump1StatusP1ST;
    /**
     * Like the pump 1 status, this field has no initializer, so it stays null until its setter is
     * called.
     */
    private String pump2StatusP2ST;

    private String alternateTimeATMR = "";
    /**
     * The log counts from here down to OLDL are text, not numbers. Integer.parseInt on one still
     * at its "" default throws NumberFormatException, so a caller summing them must handle counts
     * that were never set.
     */
    private String faultLogCountFLTL = "";
    private String configChangeLogCountCCGL = "";

    private String resetLogCountRSTL = "";

    private String tempLogCountTMPL = "";

    private String motorRunLogCountMOTL = "";

    private String powerOnLogCountPOTL = "";

    private String commStateLogCountCOML = "";

    private String currentLimitLogCountCURL = "";

    private String unusedLogCountTXFL = "";

    private  String overloadLogCountOLDL = "";
    /**
     * group is an ordinary string property. Nothing in this class reads it to pick among the g4,
     * g5, g6 or gEF fields.
     */
    private String group = "";
    /**
     * The four software version strings, and the package, model and hardware fields below them,
     * are stored verbatim. No comparison or format check happens here.
     */
    private String mcbSoftwareVersion ="";
    private String dwbSoftwareVersion ="";
    private String exbSoftwareVersion ="";
    private String webSoftwareVersion ="";
    private String packageId ="";
    private String modelNumber ="";
    private String hardwareRevision ="";

    /**
     * There are twenty-six g4vl fields, numbered 01 to 26, each with its own accessor pair. The
     * number is only part of each name; the class keeps no list or index over them.
     */
    private String g4vl01 ="";
    private String g4vl02 ="";
    private String g4vl03 ="";
    private String g4vl04 ="";
    private String g4vl05 ="";
    private String g4vl06 ="";
    private String g4vl07 ="";
    private String g4vl08 ="";
    private String g4vl09 ="";
    private String g4vl10 ="";
    private String g4vl11 ="";
    private String g4vl12 ="";
    private String g4vl13 ="";
    private String g4vl14 ="";
    private String g4vl15 ="";
    private String g4vl16 ="";
    private String g4vl17 ="";
    private String g4vl18 ="";
    private String g4vl19 ="";
    private String g4vl20 ="";
    private String g4vl21 ="";
    private String g4vl22 ="";
    private String g4vl23 ="";
    private String g4vl24 ="";
    private String g4vl25 ="";
    private String g4vl26 ="";

    /**
     * There are fourteen g5vl fields, 01 to 14, handled the same way as the g4vl block: one field
     * and one accessor pair per value.
     */
    private String g5vl01 ="";
    private String g5vl02 ="";
    private String g5vl03 ="";
    private String g5vl04 ="";
    private String g5vl05 ="";
    private String g5vl06 ="";
    private String g5vl07 ="";
    private String g5vl08 ="";
    private String g5vl09 ="";
    private String g5vl10 ="";
    private String g5vl11 ="";
    private String g5vl12 ="";
    private String g5vl13 ="";
    private String g5vl14 ="";

    /**
     * The g6vl block has only five fields, 01 to 05.
     */
    private String g6vl01 ="";
    private String g6vl02 ="";
    private String g6vl03 ="";
    private String g6vl04 ="";
    private String g6vl05 ="";

    /**
     * There are thirty-one gEFvl fields, 01 to 31. Their accessors are spelled differently from
     * the g4, g5 and g6 ones; see getgEFvl01.
     */
    private String gEFvl01 ="";
    private String gEFvl02 ="";
    private String gEFvl03 ="";
    private String gEFvl04 ="";
    private String gEFvl05 ="";
    private String gEFvl06 ="";
    private String gEFvl07 ="";
    private String gEFvl08 ="";
    private String gEFvl09 ="";
    private String gEFvl10 ="";
    private String gEFvl11 ="";
    private String gEFvl12 ="";
    private String gEFvl13 ="";
    private String gEFvl14 ="";
    private String gEFvl15 ="";
    private String gEFvl16 ="";
    private String gEFvl17 ="";
    private String gEFvl18 ="";
    private String gEFvl19 ="";
    private String gEFvl20 ="";
    private String gEFvl21 ="";
    private String gEFvl22 ="";
    private String gEFvl23 ="";
    private String gEFvl24 ="";
    private String gEFvl25 ="";
    private String gEFvl26 ="";
    private String gEFvl27 ="";
    private String gEFvl28 ="";
    private String gEFvl29 ="";
    private String gEFvl30 ="";
    private String gEFvl31 ="";

    /**
     * These six fields are stored exactly as given by their setters, except
     * brokenPipeDetectTimeBPDT, whose setter parses and range-checks its input.
     */
    private String maxCurrentLimitUSMI ="";
    private String underloadPrimeDelayULPD ="";
    private String motorPolesPOLE ="";
    private String systemResponseSYSR ="";
    private String rampRateACCL ="";
    /**
     * This field starts as "" like the others, which is outside the 1 to 10 range the setter
     * enforces. Until the setter succeeds, getBrokenPipeDetectTimeBPDT returns "" rather than a
     * number.
     */
    private String brokenPipeDetectTimeBPDT ="";

    /**
     * This is a Boolean object rather than a boolean, so it starts as null. The only code that
     * writes it sets it to true, so null means setBrokenPipeDetectTimeBPDT has never been called
     * on this instance.
     */
    private Boolean brokenPipeDetectTimeSupported;

    /**
     * The only constructor takes no arguments and does nothing. A new instance holds exactly the
     * field initializers, until setters fill it: empty strings, two null pump statuses and a null
     * support flag.
     */
    public NPT_DeviceResults() {
    }
    /**
     * Each getter returns the field's current reference directly. Because String is immutable, a
     * caller cannot change the stored value through it.
     */
    public String getPumpRatingPMSW() {
        return pumpRatingPMSW;
    }


    /**
     * Each plain setter assigns its argument unchanged, with no trimming, parsing or null check.
     * Passing null replaces the "" default, and the matching getter then returns null. Calling a
     * setter again simply overwrites the earlier value.
     */
    public void setPumpRatingPMSW(String pumpRatingPMSW) {
        this.pumpRatingPMSW = pumpRatingPMSW;
    }

    public String getMotorRatingMTSW() {
        return motorRatingMTSW;
    }

    public void setMotorRatingMTSW(String motorRatingMTSW) {
        this.motorRatingMTSW = motorRatingMTSW;
    }

    public String getDipSwitchConfigDPSW() {
        return dipSwitchConfigDPSW;
    }

    public void setDipSwitchConfigDPSW(String dipSwitchConfigDPSW) {
        this.dipSwitchConfigDPSW = dipSwitchConfigDPSW;
    }

    public String getUnderloadSensitivityUSNS() {
        return underloadSensitivityUSNS;
    }

    public void setUnderloadSensitivityUSNS(String underloadSensitivityUSNS) {
        this.underloadSensitivityUSNS = underloadSensitivityUSNS;
    }

    public String getUnderloadHoursUTHR() {
        return underloadHoursUTHR;
    }

    /**
     * Only the hours field is replaced; the minutes and seconds keep whatever they held before.
     */
    public void setUnderloadHoursUTHR(String underloadHoursUTHR) {
        this.underloadHoursUTHR = underloadHoursUTHR;
    }

    public String getUnderloadMinsUTMN() {
        return underloadMinsUTMN;
    }

    public void setUnderloadMinsUTMN(String underloadMinsUTMN) {
        this.underloadMinsUTMN = underloadMinsUTMN;
    }

    public String getUnderloadSecsUTSC() {
        return underloadSecsUTSC;
    }

    public void setUnderloadSecsUTSC(String underloadSecsUTSC) {
        this.underloadSecsUTSC = underloadSecsUTSC;
    }

    public String getFeConnectConfigFECN() {
        return feConnectConfigFECN;
    }

    public void setFeConnectConfigFECN(String feConnectConfigFECN) {
        this.feConnectConfigFECN = feConnectConfigFECN;
    }

    public String getMaxFrequencyMXFQ() {
        return maxFrequencyMXFQ;
    }

    /**
     * This stores the maximum without reading minFrequencyMNFQ, so the order in which max and min
     * are set makes no difference to this class.
     */
    public void setMaxFrequencyMXFQ(String maxFrequencyMXFQ) {
        this.maxFrequencyMXFQ = maxFrequencyMXFQ;
    }

    public String getMinFrequencyMNFQ() {
        return minFrequencyMNFQ;
    }

    public void setMinFrequencyMNFQ(String minFrequencyMNFQ) {
        this.minFrequencyMNFQ = minFrequencyMNFQ;
    }

    public String getManualSpeedPTMD() {
        return manualSpeedPTMD;
    }

    public void setManualSpeedPTMD(String manualSpeedPTMD) {
        this.manualSpeedPTMD = manualSpeedPTMD;
    }

    public String getPrimaryPressureSetpointPSPT() {
        return primaryPressureSetpointPSPT;
    }

    public void setPrimaryPressureSetpointPSPT(String primaryPressureSetpointPSPT) {
        this.primaryPressureSetpointPSPT = primaryPressureSetpointPSPT;
    }

    public String getSecondaryPressureSetpointSSPT() {
        return secondaryPressureSetpointSSPT;
    }

    public void setSecondaryPressureSetpointSSPT(String secondaryPressureSetpointSSPT) {
        this.secondaryPressureSetpointSSPT = secondaryPressureSetpointSSPT;
    }

    public String getTransducerRangeTRNG() {
        return transducerRangeTRNG;
    }

    public void setTransducerRangeTRNG(String transducerRangeTRNG) {
        this.transducerRangeTRNG = transducerRangeTRNG;
    }

    public String getControlLevelGAIN() {
        return controlLevelGAIN;
    }

    public void setControlLevelGAIN(String controlLevelGAIN) {
        this.controlLevelGAIN = controlLevelGAIN;
    }

    public String getAlternatorALTR() {
        return alternatorALTR;
    }

    public void setAlternatorALTR(String alternatorALTR) {
        this.alternatorALTR = alternatorALTR;
    }

    public String getAlternatorTimeALTT() {
        return alternatorTimeALTT;
    }

    public void setAlternatorTimeALTT(String alternatorTimeALTT) {
        this.alternatorTimeALTT = alternatorTimeALTT;
    }

    public String getIntegrationTimeITME() {
        return integrationTimeITME;
    }

    public void setIntegrationTimeITME(String integrationTimeITME) {
        this.integrationTimeITME = integrationTimeITME;
    }

    public String getSerialNumberSN01() {
        return serialNumberSN01;
    }

    /**
     * Setting one part leaves the other twelve as they were. Refreshing the serial number after a
     * partial write can leave old and new parts mixed unless all thirteen setters run.
     */
    public void setSerialNumberSN01(String serialNumberSN01) {
        this.serialNumberSN01 = serialNumberSN01;
    }

    public String getSerialNumberSN02() {
        return serialNumberSN02;
    }

    public void setSerialNumberSN02(String serialNumberSN02) {
        this.serialNumberSN02 = serialNumberSN02;
    }

    public String getSerialNumberSN03() {
        return serialNumberSN03;
    }

    public void setSerialNumberSN03(String serialNumberSN03) {
        this.serialNumberSN03 = serialNumberSN03;
    }

    public String getSerialNumberSN04() {
        return serialNumberSN04;
    }

    public void setSerialNumberSN04(String serialNumberSN04) {
        this.serialNumberSN04 = serialNumberSN04;
    }

    public String getSerialNumberSN05() {
        return serialNumberSN05;
    }

    public void setSerialNumberSN05(String serialNumberSN05) {
        this.serialNumberSN05 = serialNumberSN05;
    }

    public String getSerialNumberSN06() {
        return serialNumberSN06;
    }

    public void setSerialNumberSN06(String serialNumberSN06) {
        this.serialNumberSN06 = serialNumberSN06;
    }

    public String getSerialNumberSN07() {
        return serialNumberSN07;
    }

    public void setSerialNumberSN07(String serialNumberSN07) {
        this.serialNumberSN07 = serialNumberSN07;
    }

    public String getSerialNumberSN08() {
        return serialNumberSN08;
    }

    public void setSerialNumberSN08(String serialNumberSN08) {
        this.serialNumberSN08 = serialNumberSN08;
    }

    public String getSerialNumberSN09() {
        return serialNumberSN09;
    }

    public void setSerialNumberSN09(String serialNumberSN09) {
        this.serialNumberSN09 = serialNumberSN09;
    }

    public String getSerialNumberSN10() {
        return serialNumberSN10;
    }

    public void setSerialNumberSN10(String serialNumberSN10) {
        this.serialNumberSN10 = serialNumberSN10;
    }

    public String getSerialNumberSN11() {
        return serialNumberSN11;
    }

    public void setSerialNumberSN11(String serialNumberSN11) {
        this.serialNumberSN11 = serialNumberSN11;
    }

    public String getSerialNumberSN12() {
        return serialNumberSN12;
    }

    public void setSerialNumberSN12(String serialNumberSN12) {
        this.serialNumberSN12 = serialNumberSN12;
    }

    public String getSerialNumberSN13() {
        return serialNumberSN13;
    }

    public void setSerialNumberSN13(String serialNumberSN13) {
        this.serialNumberSN13 = serialNumberSN13;
    }

    public String getDriveCurrentFaultCTFT() {
        return driveCurrentFaultCTFT;
    }

    public void setDriveCurrentFaultCTFT(String driveCurrentFaultCTFT) {
        this.driveCurrentFaultCTFT = driveCurrentFaultCTFT;
    }

    public String getDriveStatusDVST() {
        return driveStatusDVST;
    }

    public void setDriveStatusDVST(String driveStatusDVST) {
        this.driveStatusDVST = driveStatusDVST;
    }

    public String getPumpSpeedFOUT() {
        return pumpSpeedFOUT;
    }

    public void setPumpSpeedFOUT(String pumpSpeedFOUT) {
        this.pumpSpeedFOUT = pumpSpeedFOUT;
    }

    public String getInputVoltageVIN1() {
        return inputVoltageVIN1;
    }

    public void setInputVoltageVIN1(String inputVoltageVIN1) {
        this.inputVoltageVIN1 = inputVoltageVIN1;
    }

    public String getOutputVoltageRedVOTA() {
        return outputVoltageRedVOTA;
    }

    public void setOutputVoltageRedVOTA(String outputVoltageRedVOTA) {
        this.outputVoltageRedVOTA = outputVoltageRedVOTA;
    }

    public String getOutputVoltageYellowVOTB() {
        return outputVoltageYellowVOTB;
    }

    public void setOutputVoltageYellowVOTB(String outputVoltageYellowVOTB) {
        this.outputVoltageYellowVOTB = outputVoltageYellowVOTB;
    }

    public String getOutputVoltageBlackVOTC() {
        return outputVoltageBlackVOTC;
    }

    public void setOutputVoltageBlackVOTC(String outputVoltageBlackVOTC) {
        this.outputVoltageBlackVOTC = outputVoltageBlackVOTC;
    }

    public String getOutputCurrentRedIOTA() {
        return outputCurrentRedIOTA;
    }

    public void setOutputCurrentRedIOTA(String outputCurrentRedIOTA) {
        this.outputCurrentRedIOTA = outputCurrentRedIOTA;
    }

    public String getOutputCurrentYellowIOTB() {
        return outputCurrentYellowIOTB;
    }

    public void setOutputCurrentYellowIOTB(String outputCurrentYellowIOTB) {
        this.outputCurrentYellowIOTB = outputCurrentYellowIOTB;
    }

    public String getOutputCurrentBlackIOTC() {
        return outputCurrentBlackIOTC;
    }

    public void setOutputCurrentBlackIOTC(String outputCurrentBlackIOTC) {
        this.outputCurrentBlackIOTC = outputCurrentBlackIOTC;
    }

    public String getPfcTemp() {
        return pfcTemp;
    }

    public void setPfcTemp(String pfcTemp) {
        this.pfcTemp = pfcTemp;
    }

    public String getInverterTemp() {
        return inverterTemp;
    }

    public void setInverterTemp(String inverterTemp) {
        this.inverterTemp = inverterTemp;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    /**
     * This may return null, because the field has no "" initializer. Compare with "".equals(...)
     * or check for null before calling methods on the result.
     */
    public String getPump1StatusP1ST() {
        return pump1StatusP1ST;
    }

    public void setPump1StatusP1ST(String pump1StatusP1ST) {
        this.pump1StatusP1ST = pump1StatusP1ST;
    }

    /**
     * This carries the same null possibility as getPump1StatusP1ST, for the same reason.
     */
    public String getPump2StatusP2ST() {
        return pump2StatusP2ST;
    }

    public void setPump2StatusP2ST(String pump2StatusP2ST) {
        this.pump2StatusP2ST = pump2StatusP2ST;
    }

    public String getAlternateTimeATMR() {
        return alternateTimeATMR;
    }

    public void setAlternateTimeATMR(String alternateTimeATMR) {
        this.alternateTimeATMR = alternateTimeATMR;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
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

    public String getExbSoftwareVersion() {
        return exbSoftwareVersion;
    }

    public void setExbSoftwareVersion(String exbSoftwareVersion) {
        this.exbSoftwareVersion = exbSoftwareVersion;
    }

    public String getWebSoftwareVersion() {
        return webSoftwareVersion;
    }

    public void setWebSoftwareVersion(String webSoftwareVersion) {
        this.webSoftwareVersion = webSoftwareVersion;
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

    public String getHardwareRevision() {
        return hardwareRevision;
    }

    public void setHardwareRevision(String hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
    }

    /**
     * Each g4vl getter returns only its own field. No method returns the block as a whole, so
     * copying every value means calling all 26 getters.
     */
    public String getG4vl01() {
        return g4vl01;
    }

    public void setG4vl01(String g4vl01) {
        this.g4vl01 = g4vl01;
    }

    public String getG4vl02() {
        return g4vl02;
    }

    public void setG4vl02(String g4vl02) {
        this.g4vl02 = g4vl02;
    }

    public String getG4vl03() {
        return g4vl03;
    }

    public void setG4vl03(String g4vl03) {
        this.g4vl03 = g4vl03;
    }

    public String getG4vl04() {
        return g4vl04;
    }

    public void setG4vl04(String g4vl04) {
        this.g4vl04 = g4vl04;
    }

    public String getG4vl05() {
        return g4vl05;
    }

    public void setG4vl05(String g4vl05) {
        this.g4vl05 = g4vl05;
    }

    public String getG4vl06() {
        return g4vl06;
    }

    public void setG4vl06(String g4vl06) {
        this.g4vl06 = g4vl06;
    }

    public String getG4vl07() {
        return g4vl07;
    }

    public void setG4vl07(String g4vl07) {
        this.g4vl07 = g4vl07;
    }

    public String getG4vl08() {
        return g4vl08;
    }

    public void setG4vl08(String g4vl08) {
        this.g4vl08 = g4vl08;
    }

    public String getG4vl09() {
        return g4vl09;
    }

    public void setG4vl09(String g4vl09) {
        this.g4vl09 = g4vl09;
    }

    public String getG4vl10() {
        return g4vl10;
    }

    public void setG4vl10(String g4vl10) {
        this.g4vl10 = g4vl10;
    }

    public String getG4vl11() {
        return g4vl11;
    }

    public void setG4vl11(String g4vl11) {
        this.g4vl11 = g4vl11;
    }

    public String getG4vl12() {
        return g4vl12;
    }

    public void setG4vl12(String g4vl12) {
        this.g4vl12 = g4vl12;
    }

    public String getG4vl13() {
        return g4vl13;
    }

    public void setG4vl13(String g4vl13) {
        this.g4vl13 = g4vl13;
    }

    public String getG4vl14() {
        return g4vl14;
    }

    public void setG4vl14(String g4vl14) {
        this.g4vl14 = g4vl14;
    }

    public String getG4vl15() {
        return g4vl15;
    }

    public void setG4vl15(String g4vl15) {
        this.g4vl15 = g4vl15;
    }

    public String getG4vl16() {
        return g4vl16;
    }

    public void setG4vl16(String g4vl16) {
        this.g4vl16 = g4vl16;
    }

    public String getG4vl17() {
        return g4vl17;
    }

    public void setG4vl17(String g4vl17) {
        this.g4vl17 = g4vl17;
    }

    public String getG4vl18() {
        return g4vl18;
    }

    public void setG4vl18(String g4vl18) {
        this.g4vl18 = g4vl18;
    }

    public String getG4vl19() {
        return g4vl19;
    }

    public void setG4vl19(String g4vl19) {
        this.g4vl19 = g4vl19;
    }

    public String getG4vl20() {
        return g4vl20;
    }

    public void setG4vl20(String g4vl20) {
        this.g4vl20 = g4vl20;
    }

    public String getG4vl21() {
        return g4vl21;
    }

    public void setG4vl21(String g4vl21) {
        this.g4vl21 = g4vl21;
    }

    public String getG4vl22() {
        return g4vl22;
    }

    public void setG4vl22(String g4vl22) {
        this.g4vl22 = g4vl22;
    }

    public String getG4vl23() {
        return g4vl23;
    }

    public void setG4vl23(String g4vl23) {
        this.g4vl23 = g4vl23;
    }

    public String getG4vl24() {
        return g4vl24;
    }

    public void setG4vl24(String g4vl24) {
        this.g4vl24 = g4vl24;
    }

    public String getG4vl25() {
        return g4vl25;
    }

    public void setG4vl25(String g4vl25) {
        this.g4vl25 = g4vl25;
    }

    public String getG4vl26() {
        return g4vl26;
    }

    public void setG4vl26(String g4vl26) {
        this.g4vl26 = g4vl26;
    }

    public String getG5vl01() {
        return g5vl01;
    }

    public void setG5vl01(String g5vl01) {
        this.g5vl01 = g5vl01;
    }

    public String getG5vl02() {
        return g5vl02;
    }

    public void setG5vl02(String g5vl02) {
        this.g5vl02 = g5vl02;
    }

    public String getG5vl03() {
        return g5vl03;
    }

    public void setG5vl03(String g5vl03) {
        this.g5vl03 = g5vl03;
    }

    public String getG5vl04() {
        return g5vl04;
    }

    public void setG5vl04(String g5vl04) {
        this.g5vl04 = g5vl04;
    }

    public String getG5vl05() {
        return g5vl05;
    }

    public void setG5vl05(String g5vl05) {
        this.g5vl05 = g5vl05;
    }

    public String getG5vl06() {
        return g5vl06;
    }

    public void setG5vl06(String g5vl06) {
        this.g5vl06 = g5vl06;
    }

    public String getG5vl07() {
        return g5vl07;
    }

    public void setG5vl07(String g5vl07) {
        this.g5vl07 = g5vl07;
    }

    public String getG5vl08() {
        return g5vl08;
    }

    public void setG5vl08(String g5vl08) {
        this.g5vl08 = g5vl08;
    }

    public String getG5vl09() {
        return g5vl09;
    }

    public void setG5vl09(String g5vl09) {
        this.g5vl09 = g5vl09;
    }

    public String getG5vl10() {
        return g5vl10;
    }

    public void setG5vl10(String g5vl10) {
        this.g5vl10 = g5vl10;
    }

    public String getG5vl11() {
        return g5vl11;
    }

    public void setG5vl11(String g5vl11) {
        this.g5vl11 = g5vl11;
    }

    public String getG5vl12() {
        return g5vl12;
    }

    public void setG5vl12(String g5vl12) {
        this.g5vl12 = g5vl12;
    }

    public String getG5vl13() {
        return g5vl13;
    }

    public void setG5vl13(String g5vl13) {
        this.g5vl13 = g5vl13;
    }

    public String getG5vl14() {
        return g5vl14;
    }

    public void setG5vl14(String g5vl14) {
        this.g5vl14 = g5vl14;
    }

    /**
     * The g6vl accessors follow the same pattern. The block stops at 05, so there is no field for
     * a sixth value.
     */
    public String getG6vl01() {
        return g6vl01;
    }

    public void setG6vl01(String g6vl01) {
        this.g6vl01 = g6vl01;
    }

    public String getG6vl02() {
        return g6vl02;
    }

    public void setG6vl02(String g6vl02) {
        this.g6vl02 = g6vl02;
    }

    public String getG6vl03() {
        return g6vl03;
    }

    public void setG6vl03(String g6vl03) {
        this.g6vl03 = g6vl03;
    }

    public String getG6vl04() {
        return g6vl04;
    }

    public void setG6vl04(String g6vl04) {
        this.g6vl04 = g6vl04;
    }

    public String getG6vl05() {
        return g6vl05;
    }

    public void setG6vl05(String g6vl05) {
        this.g6vl05 = g6vl05;
    }

    public String getFaultLogCountFLTL() {
        return faultLogCountFLTL;
    }

    public void setFaultLogCountFLTL(String faultLogCountFLTL) {
        this.faultLogCountFLTL = faultLogCountFLTL;
    }

    public String getConfigChangeLogCountCCGL() {
        return configChangeLogCountCCGL;
    }

    public void setConfigChangeLogCountCCGL(String configChangeLogCountCCGL) {
        this.configChangeLogCountCCGL = configChangeLogCountCCGL;
    }

    public String getResetLogCountRSTL() {
        return resetLogCountRSTL;
    }

    public void setResetLogCountRSTL(String resetLogCountRSTL) {
        this.resetLogCountRSTL = resetLogCountRSTL;
    }

    public String getTempLogCountTMPL() {
        return tempLogCountTMPL;
    }

    public void setTempLogCountTMPL(String tempLogCountTMPL) {
        this.tempLogCountTMPL = tempLogCountTMPL;
    }

    public String getMotorRunLogCountMOTL() {
        return motorRunLogCountMOTL;
    }

    public void setMotorRunLogCountMOTL(String motorRunLogCountMOTL) {
        this.motorRunLogCountMOTL = motorRunLogCountMOTL;
    }

    public String getPowerOnLogCountPOTL() {
        return powerOnLogCountPOTL;
    }

    public void setPowerOnLogCountPOTL(String powerOnLogCountPOTL) {
        this.powerOnLogCountPOTL = powerOnLogCountPOTL;
    }

    public String getCommStateLogCountCOML() {
        return commStateLogCountCOML;
    }

    public void setCommStateLogCountCOML(String commStateLogCountCOML) {
        this.commStateLogCountCOML = commStateLogCountCOML;
    }

    public String getCurrentLimitLogCountCURL() {
        return currentLimitLogCountCURL;
    }

    public void setCurrentLimitLogCountCURL(String currentLimitLogCountCURL) {
        this.currentLimitLogCountCURL = currentLimitLogCountCURL;
    }

    public String getUnusedLogCountTXFL() {
        return unusedLogCountTXFL;
    }

    public void setUnusedLogCountTXFL(String unusedLogCountTXFL) {
        this.unusedLogCountTXFL = unusedLogCountTXFL;
    }

    public String getOverloadLogCountOLDL() {
        return overloadLogCountOLDL;
    }

    /**
     * This is the last of the log-count setters. Like the others, it takes any string, including
     * non-numeric text, without complaint.
     */
    public void setOverloadLogCountOLDL(String overloadLogCountOLDL) {
        this.overloadLogCountOLDL = overloadLogCountOLDL;
    }


    /**
     * The gEF accessors are spelled getgEFvl and setgEFvl, with a lowercase g after get or set.
     * This differs from getG4vl, getG5vl and getG6vl, so a search or reflection lookup using the
     * capitalized pattern will not find them.
     */
    public String getgEFvl01() {
        return gEFvl01;
    }

    public void setgEFvl01(String gEFvl01) {
        this.gEFvl01 = gEFvl01;
    }

    public String getgEFvl02() {
        return gEFvl02;
    }

    public void setgEFvl02(String gEFvl02) {
        this.gEFvl02 = gEFvl02;
    }

    public String getgEFvl03() {
        return gEFvl03;
    }

    public void setgEFvl03(String gEFvl03) {
        this.gEFvl03 = gEFvl03;
    }

    public String getgEFvl04() {
        return gEFvl04;
    }

    public void setgEFvl04(String gEFvl04) {
        this.gEFvl04 = gEFvl04;
    }

    public String getgEFvl05() {
        return gEFvl05;
    }

    public void setgEFvl05(String gEFvl05) {
        this.gEFvl05 = gEFvl05;
    }

    public String getgEFvl06() {
        return gEFvl06;
    }

    public void setgEFvl06(String gEFvl06) {
        this.gEFvl06 = gEFvl06;
    }

    public String getgEFvl07() {
        return gEFvl07;
    }

    public void setgEFvl07(String gEFvl07) {
        this.gEFvl07 = gEFvl07;
    }

    public String getgEFvl08() {
        return gEFvl08;
    }

    public void setgEFvl08(String gEFvl08) {
        this.gEFvl08 = gEFvl08;
    }

    public String getgEFvl09() {
        return gEFvl09;
    }

    public void setgEFvl09(String gEFvl09) {
        this.gEFvl09 = gEFvl09;
    }

    public String getgEFvl10() {
        return gEFvl10;
    }

    public void setgEFvl10(String gEFvl10) {
        this.gEFvl10 = gEFvl10;
    }

    public String getgEFvl11() {
        return gEFvl11;
    }

    public void setgEFvl11(String gEFvl11) {
        this.gEFvl11 = gEFvl11;
    }

    public String getgEFvl12() {
        return gEFvl12;
    }

    public void setgEFvl12(String gEFvl12) {
        this.gEFvl12 = gEFvl12;
    }

    public String getgEFvl13() {
        return gEFvl13;
    }

    public void setgEFvl13(String gEFvl13) {
        this.gEFvl13 = gEFvl13;
    }

    public String getgEFvl14() {
        return gEFvl14;
    }

    public void setgEFvl14(String gEFvl14) {
        this.gEFvl14 = gEFvl14;
    }

    public String getgEFvl15() {
        return gEFvl15;
    }

    public void setgEFvl15(String gEFvl15) {
        this.gEFvl15 = gEFvl15;
    }

    public String getgEFvl16() {
        return gEFvl16;
    }

    public void setgEFvl16(String gEFvl16) {
        this.gEFvl16 = gEFvl16;
    }

    public String getgEFvl17() {
        return gEFvl17;
    }

    public void setgEFvl17(String gEFvl17) {
        this.gEFvl17 = gEFvl17;
    }

    public String getgEFvl18() {
        return gEFvl18;
    }

    public void setgEFvl18(String gEFvl18) {
        this.gEFvl18 = gEFvl18;
    }

    public String getgEFvl19() {
        return gEFvl19;
    }

    public void setgEFvl19(String gEFvl19) {
        this.gEFvl19 = gEFvl19;
    }

    public String getgEFvl20() {
        return gEFvl20;
    }

    public void setgEFvl20(String gEFvl20) {
        this.gEFvl20 = gEFvl20;
    }

    public String getgEFvl21() {
        return gEFvl21;
    }

    public void setgEFvl21(String gEFvl21) {
        this.gEFvl21 = gEFvl21;
    }

    public String getgEFvl22() {
        return gEFvl22;
    }

    public void setgEFvl22(String gEFvl22) {
        this.gEFvl22 = gEFvl22;
    }

    public String getgEFvl23() {
        return gEFvl23;
    }

    public void setgEFvl23(String gEFvl23) {
        this.gEFvl23 = gEFvl23;
    }

    public String getgEFvl24() {
        return gEFvl24;
    }

    public void setgEFvl24(String gEFvl24) {
        this.gEFvl24 = gEFvl24;
    }

    public String getgEFvl25() {
        return gEFvl25;
    }

    public void setgEFvl25(String gEFvl25) {
        this.gEFvl25 = gEFvl25;
    }

    public String getgEFvl26() {
        return gEFvl26;
    }

    public void setgEFvl26(String gEFvl26) {
        this.gEFvl26 = gEFvl26;
    }

    public String getgEFvl27() {
        return gEFvl27;
    }

    public void setgEFvl27(String gEFvl27) {
        this.gEFvl27 = gEFvl27;
    }
    public String getgEFvl28() {
        return gEFvl28;
    }

    public void setgEFvl28(String gEFvl28) {
        this.gEFvl28 = gEFvl28;
    }

    public String getgEFvl29() {
        return gEFvl29;
    }

    public void setgEFvl29(String gEFvl29) {
        this.gEFvl29 = gEFvl29;
    }

    /**
     * Although written on one line, this behaves like every other getter here: it returns the
     * stored string, "" if never set.
     */
    public String getgEFvl30() { return gEFvl30; }

    public void setgEFvl30(String gEFvl30) {
        this.gEFvl30 = gEFvl30;
    }

    public String getgEFvl31() {
        return gEFvl31;
    }

    public void setgEFvl31(String gEFvl31) {
        this.gEFvl31 = gEFvl31;
    }

    /**
     * These six accessor pairs appear in a different order from their field declarations. Only the
     * BPDT setter below adds any logic.
     */
    public String getMotorPolesPOLE() {
        return motorPolesPOLE;
    }

    public void setMotorPolesPOLE(String motorPolesPOLE) {
        this.motorPolesPOLE = motorPolesPOLE;
    }

    public String getUnderloadPrimeDelayULPD() {
        return underloadPrimeDelayULPD;
    }

    public void setUnderloadPrimeDelayULPD(String underloadPrimeDelayULPD) {
        this.underloadPrimeDelayULPD = underloadPrimeDelayULPD;
    }

    public String getMaxCurrentLimitUSMI() {
        return maxCurrentLimitUSMI;
    }

    public void setMaxCurrentLimitUSMI(String maxCurrentLimitUSMI) {
        this.maxCurrentLimitUSMI = maxCurrentLimitUSMI;
    }

    public String getSystemResponseSYSR() {
        return systemResponseSYSR;
    }

    public void setSystemResponseSYSR(String systemResponseSYSR) {
        this.systemResponseSYSR = systemResponseSYSR;
    }

    public String getRampRateACCL() {
        return rampRateACCL;
    }

    public void setRampRateACCL(String rampRateACCL) {
        this.rampRateACCL = rampRateACCL;
    }

    /**
     * This returns "" until setBrokenPipeDetectTimeBPDT has succeeded once. After that, the value
     * is either the caller's text for a number from 1 to 10, or "10".
     */
    public String getBrokenPipeDetectTimeBPDT() {
        return brokenPipeDetectTimeBPDT;
    }



    /**
     * The setter parses the text to an int and stores the original text if the number is between 1
     * and 10 inclusive, otherwise "10"; it also marks the support flag. For example, "4" is stored
     * as "4", "1" and "10" are kept as given, and "11" becomes "10".
     */
    public void setBrokenPipeDetectTimeBPDT(String brokenPipeDetectTimeBPDT) {
        // The flag is set before parsing. If parseInt throws, the flag is already true while
        // brokenPipeDetectTimeBPDT keeps its previous value, which is "" on a fresh instance.
        brokenPipeDetectTimeSupported = true;
        // Integer.parseInt throws NumberFormatException for null, "", "abc" or "4.5", and the
        // exception leaves this method without storing anything. It accepts a leading sign and
        // leading zeros, so "+7" and "007" both parse to 7, but surrounding spaces make it throw.
        int val = Integer.parseInt(brokenPipeDetectTimeBPDT);

        // out-of-range values fall back to 10
        if(val >= 1 && val <= 10) {
            // The argument is stored rather than val, so the caller's spelling is kept. "007"
            // passes the check as 7 but is stored and later returned as "007".
            this.brokenPipeDetectTimeBPDT = brokenPipeDetectTimeBPDT;
        } else {
            // For instance, "0", "-1" and "25" all read back as "10". The original out-of-range
            // text is not kept anywhere.
            this.brokenPipeDetectTimeBPDT = "10";
        }

    }

    /**
     * This returns null if setBrokenPipeDetectTimeBPDT was never called, and true once it has been
     * called, even if that call then threw; no code here sets false. Assigning the result to a
     * boolean unboxes it, which throws NullPointerException while it is still null.
     */
    public Boolean getBrokenPipeDetectTimeSupported() {
        return brokenPipeDetectTimeSupported;
    }
}
