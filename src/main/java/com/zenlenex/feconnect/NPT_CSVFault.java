/*
 * Holds one fault log record as strings and turns it into a single comma-separated row. The
 * constructor takes positional raw values and picks between a date column and a days/hours/minutes
 * form, based on the hardware version of the application's current device. It decodes the packed
 * software id and two temperatures into text, then calls calculateBitFields to turn the two status
 * words into labelled flag columns. getCSVEntry reads the stored and derived fields in a fixed
 * column order. Each getter or setter only reads or replaces its own field; none of them
 * recomputes the derived columns.
 */
package com.zenlenex.feconnect;

import android.content.Context;

import java.util.Locale;

public class NPT_CSVFault {

    /**
     * Set by the constructor to its fileName argument, so each row carries the name of the log it
     * came from; it is the first CSV column.
     */
    private String logNumber;
    /**
     * Not assigned by the constructor and not written by getCSVEntry; only its accessors touch it.
     */
    private String logType;
    /**
     * Holds value2 when the hardware version is not "0", otherwise the literal N/A; eventDays,
     * eventHours and eventMinutes get the reverse, so each row fills exactly one of the two time
     * forms.
     */
    private String dateOfEvent;
    /**
     * Like logType, never set by the constructor and never written by getCSVEntry.
     */
    private String eventTime;
    private String eventDays;
    private String eventHours;
    private String eventMinutes;
    private String recurranceCount;
    private String faultCode;
    private String busVoltage;
    private String vrect;
    private String phaseACurrent;
    private String phaseBCurrent;
    private String phaseCCurrent;
    /**
     * Dotted text built from the bytes of value14 and value13, not a raw copy of either argument.
     */
    private String mcbSwId;
    private String maxSpeed;
    private String targetSpeed;
    private String speedLimiterMotorId;
    /**
     * Formatted text with a " C" suffix, not the raw reading; see the constructor for the scaling.
     */
    private String inverterTemp;
    private String pfcTemp;
    private String fanSpeed;
    private String underloadSensitivity;
    /**
     * The raw status words as received; each must parse as a decimal int because
     * calculateBitFields parses them. Neither word is written to the CSV row.
     */
    private String statusFlagMSW;
    private String statusFlagLSW;
    /**
     * This label and every field down to hobbCircuitFaultDetect is written only by
     * calculateBitFields, from one bit of the combined status value.
     */
    private String softCharge;
    private String pfcStatus;
    private String communStatus;
    private String inverterSCStatus;
    private String inverterEnabled;
    private String bootstrapInProgress;
    private String dcTestInProgress;
    private String acTestInProgress;
    private String bumpInProgress;
    private String acPressureInProgress;
    private String shakeMotorInProgress;
    private String openCircuitDetect;
    private String shortCircuitDetect;
    private String phaseImbalance;
    private String pressureSwitchClosed;
    private String hobbCircuitFaultDetect;
    /**
     * Decimal text of the whole combined status value, including any bits that have no label.
     */
    private String statusFlags;
    private String errorExitId;
    private String currentDemand;
    private String i2CStatus;
    /**
     * h20Config and auxiliaryConfig have no accessors; they reuse bits 0x100 and 0x400, the same
     * bits behind bumpInProgress and shakeMotorInProgress, with different wording.
     */
    private String h20Config;
    private String auxiliaryConfig;

    public String getLogType() {
        return this.logType;
    }

    public void setLogType(String logType){
        this.logType = logType;
    }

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


    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getEventDays() {
        return eventDays;
    }

    public void setEventDays(String eventDays) {
        this.eventDays = eventDays;
    }

    public String getEventHours() {
        return eventHours;
    }

    public void setEventHours(String eventHours) {
        this.eventHours = eventHours;
    }

    public String getEventMinutes() {
        return eventMinutes;
    }

    public void setEventMinutes(String eventMinutes) {
        this.eventMinutes = eventMinutes;
    }

    public String getRecurranceCount() {
        return recurranceCount;
    }

    public void setRecurranceCount(String recurranceCount) {
        this.recurranceCount = recurranceCount;
    }

    public String getFaultCode() {
        return faultCode;
    }

    public void setFaultCode(String faultCode) {
        this.faultCode = faultCode;
    }

    public String getBusVoltage() {
        return busVoltage;
    }

    public void setBusVoltage(String busVoltage) {
        this.busVoltage = busVoltage;
    }

    public String getVrect() {
        return vrect;
    }

    public void setVrect(String vrect) {
        this.vrect = vrect;
    }

    public String getPhaseACurrent() {
        return phaseACurrent;
    }

    public void setPhaseACurrent(String phaseACurrent) {
        this.phaseACurrent = phaseACurrent;
    }

    public String getPhaseBCurrent() {
        return phaseBCurrent;
    }

    public void setPhaseBCurrent(String phaseBCurrent) {
        this.phaseBCurrent = phaseBCurrent;
    }

    public String getPhaseCCurrent() {
        return phaseCCurrent;
    }

    public void setPhaseCCurrent(String phaseCCurrent) {
        this.phaseCCurrent = phaseCCurrent;
    }

    public String getMcbSwId() {
        return mcbSwId;
    }

    public void setMcbSwId(String mcbSwId) {
        this.mcbSwId = mcbSwId;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(String maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public String getTargetSpeed() {
        return targetSpeed;
    }

    public void setTargetSpeed(String targetSpeed) {
        this.targetSpeed = targetSpeed;
    }

    public String getSpeedLimiterMotorId() {
        return speedLimiterMotorId;
    }

    public void setSpeedLimiterMotorId(String speedLimiterMotorId) {
        this.speedLimiterMotorId = speedLimiterMotorId;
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

    public String getFanSpeed() {
        return fanSpeed;
    }

    public void setFanSpeed(String fanSpeed) {
        this.fanSpeed = fanSpeed;
    }

    public String getUnderloadSensitivity() {
        return underloadSensitivity;
    }

    public void setUnderloadSensitivity(String underloadSensitivity) {
        this.underloadSensitivity = underloadSensitivity;
    }

    public String getStatusFlagMSW() {
        return statusFlagMSW;
    }

    /**
     * Replaces the raw word only; the flag labels and statusFlags keep what was decoded at
     * construction.
     */
    public void setStatusFlagMSW(String statusFlagMSW) {
        this.statusFlagMSW = statusFlagMSW;
    }

    public String getStatusFlagLSW() {
        return statusFlagLSW;
    }

    public void setStatusFlagLSW(String statusFlagLSW) {
        this.statusFlagLSW = statusFlagLSW;
    }

    public String getSoftCharge() {
        return softCharge;
    }

    public void setSoftCharge(String softCharge) {
        this.softCharge = softCharge;
    }

    public String getPfcStatus() {
        return pfcStatus;
    }

    public void setPfcStatus(String pfcStatus) {
        this.pfcStatus = pfcStatus;
    }

    public String getCommunStatus() {
        return communStatus;
    }

    public void setCommunStatus(String communStatus) {
        this.communStatus = communStatus;
    }

    public String getInverterSCStatus() {
        return inverterSCStatus;
    }

    public void setInverterSCStatus(String inverterSCStatus) {
        this.inverterSCStatus = inverterSCStatus;
    }

    public String getInverterEnabled() {
        return inverterEnabled;
    }

    public void setInverterEnabled(String inverterEnabled) {
        this.inverterEnabled = inverterEnabled;
    }

    public String getBootstrapInProgress() {
        return bootstrapInProgress;
    }

    public void setBootstrapInProgress(String bootstrapInProgress) {
        this.bootstrapInProgress = bootstrapInProgress;
    }

    public String getDcTestInProgress() {
        return dcTestInProgress;
    }

    public void setDcTestInProgress(String dcTestInProgress) {
        this.dcTestInProgress = dcTestInProgress;
    }

    public String getAcTestInProgress() {
        return acTestInProgress;
    }

    public void setAcTestInProgress(String acTestInProgress) {
        this.acTestInProgress = acTestInProgress;
    }

    public String getBumpInProgress() {
        return bumpInProgress;
    }

    public void setBumpInProgress(String bumpInProgress) {
        this.bumpInProgress = bumpInProgress;
    }

    public String getAcPressureInProgress() {
        return acPressureInProgress;
    }

    public void setAcPressureInProgress(String acPressureInProgress) {
        this.acPressureInProgress = acPressureInProgress;
    }

    public String getShakeMotorInProgress() {
        return shakeMotorInProgress;
    }

    public void setShakeMotorInProgress(String shakeMotorInProgress) {
        this.shakeMotorInProgress = shakeMotorInProgress;
    }

    public String getOpenCircuitDetect() {
        return openCircuitDetect;
    }

    public void setOpenCircuitDetect(String openCircuitDetect) {
        this.openCircuitDetect = openCircuitDetect;
    }

    public String getShortCircuitDetect() {
        return shortCircuitDetect;
    }

    public void setShortCircuitDetect(String shortCircuitDetect) {
        this.shortCircuitDetect = shortCircuitDetect;
    }

    public String getPhaseImbalance() {
        return phaseImbalance;
    }

    public void setPhaseImbalance(String phaseImbalance) {
        this.phaseImbalance = phaseImbalance;
    }

    public String getPressureSwitchClosed() {
        return pressureSwitchClosed;
    }

    public void setPressureSwitchClosed(String pressureSwitchClosed) {
        this.pressureSwitchClosed = pressureSwitchClosed;
    }

    public String getHobbCircuitFaultDetect() {
        return hobbCircuitFaultDetect;
    }

    public void setHobbCircuitFaultDetect(String hobbCircuitFaultDetect) {
        this.hobbCircuitFaultDetect = hobbCircuitFaultDetect;
    }

    public String getStatusFlags() {
        return statusFlags;
    }

    public void setStatusFlags(String statusFlags) {
        this.statusFlags = statusFlags;
    }

    public String getErrorExitId() {
        return errorExitId;
    }

    public void setErrorExitId(String errorExitId) {
        this.errorExitId = errorExitId;
    }

    public String getCurrentDemand() {
        return currentDemand;
    }

    public void setCurrentDemand(String currentDemand) {
        this.currentDemand = currentDemand;
    }

    public String getI2CStatus() {
        return i2CStatus;
    }

    public void setI2CStatus(String i2CStatus) {
        this.i2CStatus = i2CStatus;
    }

    /**
     * Parses both words as decimal ints, combines them through NPT_DataUtils.calculateLswMsw, and
     * tests bits 0x1 to 0x8000 of the result, one label per bit. A null or non-numeric word makes
     * parseInt throw before any label is assigned. Example: a combined value of 0x0011 gives
     * softCharge On and inverterEnabled On; every other label reads Off, No or No Fault.
     */
    private void calculateBitFields(String statusFlagLSW, String statusFlagMSW){

        long flags = NPT_DataUtils.calculateLswMsw(Integer.parseInt(statusFlagLSW), Integer.parseInt(statusFlagMSW));

        softCharge = ((flags & 0x1) != 0)?"On":"Off";
        pfcStatus = ((flags & 0x2) != 0)?"On":"Off";
        communStatus = ((flags & 0x4) != 0)?"Fault":"No Fault";
        inverterSCStatus = ((flags & 0x8) != 0)?"Fault":"No Fault";
        inverterEnabled = ((flags & 0x10) != 0)?"On":"Off";
        bootstrapInProgress = ((flags & 0x20) != 0)?"Yes":"No";
        dcTestInProgress = ((flags & 0x40) != 0)?"Yes":"No";
        acTestInProgress = ((flags & 0x80) != 0)?"Yes":"No";
        // Kept in a local because this bit feeds two columns: bumpInProgress here and h20Config at
        // the end.
        boolean h20Flag = ((flags & 0x100) != 0);
        bumpInProgress = (h20Flag)?"Yes":"No";
        acPressureInProgress = ((flags & 0x200) != 0)?"Yes":"No";
        // Same reuse as above: this bit sets shakeMotorInProgress and later auxiliaryConfig.
        boolean auxFlag = ((flags & 0x400) != 0);
        shakeMotorInProgress = (auxFlag)?"Yes":"No";
        openCircuitDetect = ((flags & 0x800) != 0)?"Fault":"No Fault";
        shortCircuitDetect = ((flags & 0x1000) != 0)?"Fault":"No Fault";
        phaseImbalance = ((flags & 0x2000) != 0)?"Fault":"No Fault";
        pressureSwitchClosed = ((flags & 0x4000) != 0)?"Yes":"No";
        hobbCircuitFaultDetect = ((flags & 0x8000) != 0)?"Fault":"No Fault";
        h20Config = (h20Flag)?"High":"Low";
        auxiliaryConfig = (auxFlag)?"Active":"Inactive";
        // For example, a combined value of 0x0011 is stored as "17".
        statusFlags = String.valueOf(flags);
    }

    /**
     * Arguments are positional: value2 to value26 map to fields by index, and value13, value14,
     * value18 and value19 are transformed rather than copied. The context's application context
     * must be an NPT_FEConnect, or the cast throws ClassCastException.
     */
    public NPT_CSVFault(String value2, String value3, String value4, String value5, String value6,
                 String value7, String value8, String value9, String value10, String value11,
                 String value12, String value13, String value14, String value15, String value16,
                 String value17, String value18, String value19, String value20, String value21,
                 String value22, String value23, String value24, String value25, String value26, String fileName, Context context) {
        int digitOne, digitTwo, digitThree, digitFour;

        // The match is an exact string comparison, so "00" or " 0" take the date branch. Version
        // "0" records carry elapsed days, hours and minutes in value3 to value5; any other version
        // uses value2 as the date and ignores those three.
        if(((NPT_FEConnect)context.getApplicationContext()).currentDeviceData.getHardwareVersion().equals("0")){
            dateOfEvent = "N/A";
            eventDays = value3;
            eventHours = value4;
            eventMinutes = value5;
        } else {
            dateOfEvent = value2;
            eventDays = "N/A";
            eventHours = "N/A";
            eventMinutes = "N/A";
        }

        // Both branches above assign all four time fields, so getCSVEntry never prints null for
        // them.
        recurranceCount = value6;
        faultCode = value7;
        busVoltage = value8;
        vrect = value9;
        phaseACurrent = value10;
        phaseBCurrent = value11;
        phaseCCurrent = value12;
        // value13, value14, value18 and value19 are skipped here because they are decoded further
        // down.
        maxSpeed = value15;
        targetSpeed = value16;
        speedLimiterMotorId = value17;
        fanSpeed = value20;
        underloadSensitivity = value21;
        statusFlagMSW = value22;
        // The raw words must be stored before the calculateBitFields call at the end, which
        // receives these fields as its arguments.
        statusFlagLSW = value23;
        errorExitId = value24;
        currentDemand = value25;
        i2CStatus = value26;
        logNumber = fileName;

        // Software id is packed into two 16-bit words; the last byte is a character
        digitOne = (Integer.parseInt("" + value14) & 0xFF00) >> 8;
        // Each word is parsed as a decimal int and split into a high and a low byte: value14 gives
        // the first two parts, value13 the last two. A null value becomes the text "null", which
        // parseInt rejects.
        digitTwo = (Integer.parseInt("" + value14) & 0x00FF);
        digitThree = (Integer.parseInt("" + value13) & 0xFF00) >> 8;
        digitFour = (Integer.parseInt("" + value13) & 0x00FF);
        // Inverter temperature arrives in tenths and is divided by 10, so "253" becomes "25.3 C".
        // Locale.US keeps the decimal separator a dot whatever the device locale is.
        inverterTemp = (String.format(Locale.US, "%.1f", (Float.parseFloat(value18)/10f)) + " C");
        // PFC temperature is used unscaled, so "40" becomes "40.0 C"; a null or non-numeric
        // value19 makes parseFloat throw.
        pfcTemp = (String.format(Locale.US, "%.1f", (Float.parseFloat(value19))) + " C");

        // Example: value14 "258" (0x0102) and value13 "833" (0x0341) give "1.2.3.A". The last part
        // is the low byte of value13 cast to a char.
        mcbSwId = "" + digitOne + "." + digitTwo + "." + digitThree + "." + (char)digitFour;

        // Runs last so the raw status words are already stored; it assigns all sixteen flag labels
        // plus statusFlags, h20Config and auxiliaryConfig.
        calculateBitFields(statusFlagLSW, statusFlagMSW);
    }

    /**
     * Builds one 42-column row with no quoting or escaping, so a comma inside any value shifts the
     * later columns, and a null field prints as "null". faultCode comes before recurranceCount
     * here, the reverse of the constructor's argument order. logType, eventTime and the raw status
     * words are left out.
     */
    public String getCSVEntry(){
        return (logNumber + "," + dateOfEvent + "," + eventDays + "," + eventHours + "," + eventMinutes + "," +
            faultCode + "," + recurranceCount + "," + busVoltage + "," + vrect + "," + phaseACurrent + "," +
            phaseBCurrent + "," + phaseCCurrent + "," + mcbSwId + "," + maxSpeed + "," + targetSpeed +
                "," + speedLimiterMotorId + "," + inverterTemp + "," + pfcTemp + "," + fanSpeed + "," +
                underloadSensitivity + "," + softCharge + "," + pfcStatus + "," + communStatus + "," +
                inverterSCStatus + "," + inverterEnabled + "," + bootstrapInProgress + "," + dcTestInProgress +
                    "," + acTestInProgress + "," + bumpInProgress + "," + acPressureInProgress + "," + shakeMotorInProgress +
                        "," + openCircuitDetect + "," + shortCircuitDetect + "," + phaseImbalance + "," + pressureSwitchClosed +
                            "," + hobbCircuitFaultDetect + "," + statusFlags + "," + errorExitId + "," + currentDemand +
                                "," + i2CStatus + "," + h20Config + "," + auxiliaryConfig);
    }
}
