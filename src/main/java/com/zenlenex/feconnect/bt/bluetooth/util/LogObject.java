/*
 * Holds one log record as a set of display strings plus a single int address, with no parsing or
 * checks of its own. A decoder fills it through the setters and a screen reads it back through the
 * getters. The only logic is isEmptyPacket, which depends on setDate alone.
 */
package com.zenlenex.feconnect.bt.bluetooth.util;

/**
 * One decoded log record: a fault, a start event or a configuration change. Readings are kept as
 * the display strings ReadLogsAsyncTask made; a field the record type does not have stays null.
 */
public class LogObject {
    /**
     * Fault text of a fault record; other record types leave it null, so a reader must check for
     * null before showing it.
     */
    private String mFault;
    /**
     * The AB, BC and CA voltage readings are kept only as formatted text, so any numeric
     * comparison has to parse them back.
     */
    private String mAbVoltage;
    private String mBcVoltage;
    private String mCaVoltage;
    /**
     * Minimum counterparts of the three voltages above, stored the same way as text.
     */
    private String mAbMinVoltage;
    private String mBcMinVoltage;
    private String mCaMinVoltage;
    /**
     * Current of each of phases A, B and C, each as a separate display string.
     */
    private String mPhaseACurrent;
    private String mPhaseBCurrent;
    private String mPhaseCCurrent;
    private String mPeakInrush;
    private String mPowerFactor;
    /**
     * Three separate alarm slots; any slot a record does not fill stays null.
     */
    private String mAlarm1;
    private String mAlarm2;
    private String mAlarm3;
    /**
     * Motor, input, system and HOA states as the already translated names, not as the raw codes.
     */
    private String mMotorState;
    private String mInputStates;
    private String mSystemState;
    private String mHoaMode;
    /**
     * The date is also the fill marker: isEmptyPacket tests only this field, so a record with
     * every other field set but no date still counts as empty.
     */
    private String mDate;
    private String mTime;
    /**
     * A plain int, unlike the other readings, so it reads 0 when never set and an unset address
     * cannot be told apart from address 0.
     */
    private int mAddress;
    /**
     * Value, names and path of a configuration change record; fault and start records leave these
     * null.
     */
    private String mAddressValue;
    private String mAddressEnumeration;
    private String mValueEnumeration;
    private String mAddressPath;

    /**
     * A record without a date was never filled from the device, so there is nothing to show.
     */
    public boolean isEmptyPacket() {
        // Only null counts as empty; any non-null date, whatever its text, marks the record as
        // filled.
        return mDate == null;
    }

    public String getFault() {
        return mFault;
    }

    public void setFault(String fault) {
        mFault = fault;
    }

    public String getAbVoltage() {
        return mAbVoltage;
    }

    public void setAbVoltage(String abVoltage) {
        mAbVoltage = abVoltage;
    }

    public String getBcVoltage() {
        return mBcVoltage;
    }

    public void setBcVoltage(String bcVoltage) {
        mBcVoltage = bcVoltage;
    }

    public String getCaVoltage() {
        return mCaVoltage;
    }

    public void setCaVoltage(String caVoltage) {
        mCaVoltage = caVoltage;
    }

    public String getAbMinVoltage() {
        return mAbMinVoltage;
    }

    public void setAbMinVoltage(String abMinVoltage) {
        mAbMinVoltage = abMinVoltage;
    }

    public String getBcMinVoltage() {
        return mBcMinVoltage;
    }

    public void setBcMinVoltage(String bcMinVoltage) {
        mBcMinVoltage = bcMinVoltage;
    }

    public String getCaMinVoltage() {
        return mCaMinVoltage;
    }

    public void setCaMinVoltage(String caMinVoltage) {
        mCaMinVoltage = caMinVoltage;
    }

    public String getPhaseACurrent() {
        return mPhaseACurrent;
    }

    public void setPhaseACurrent(String phaseACurrent) {
        mPhaseACurrent = phaseACurrent;
    }

    public String getPhaseBCurrent() {
        return mPhaseBCurrent;
    }

    public void setPhaseBCurrent(String phaseBCurrent) {
        mPhaseBCurrent = phaseBCurrent;
    }

    public String getPhaseCCurrent() {
        return mPhaseCCurrent;
    }

    public void setPhaseCCurrent(String phaseCCurrent) {
        mPhaseCCurrent = phaseCCurrent;
    }

    public String getPeakInrush() {
        return mPeakInrush;
    }

    public void setPeakInrush(String peakInrush) {
        mPeakInrush = peakInrush;
    }

    public String getPowerFactor() {
        return mPowerFactor;
    }

    public void setPowerFactor(String powerFactor) {
        mPowerFactor = powerFactor;
    }

    public String getAlarm1() {
        return mAlarm1;
    }

    public void setAlarm1(String alarm1) {
        mAlarm1 = alarm1;
    }

    public String getAlarm2() {
        return mAlarm2;
    }

    public void setAlarm2(String alarm2) {
        mAlarm2 = alarm2;
    }

    public String getAlarm3() {
        return mAlarm3;
    }

    public void setAlarm3(String alarm3) {
        mAlarm3 = alarm3;
    }

    public String getMotorState() {
        return mMotorState;
    }

    public void setMotorState(String motorState) {
        mMotorState = motorState;
    }

    public String getInputStates() {
        return mInputStates;
    }

    public void setInputStates(String inputStates) {
        mInputStates = inputStates;
    }

    public String getSystemState() {
        return mSystemState;
    }

    public void setSystemState(String systemState) {
        mSystemState = systemState;
    }

    public String getHoaMode() {
        return mHoaMode;
    }

    public void setHoaMode(String hoaMode) {
        mHoaMode = hoaMode;
    }

    public String getDate() {
        return mDate;
    }

    /**
     * Passing null here makes the record count as an empty packet again.
     */
    public void setDate(String date) {
        mDate = date;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public int getAddress() {
        return mAddress;
    }

    public void setAddress(int address) {
        mAddress = address;
    }

    public String getAddressValue() {
        return mAddressValue;
    }

    public void setAddressValue(String addressValue) {
        mAddressValue = addressValue;
    }

    public String getAddressEnumeration() {
        return mAddressEnumeration;
    }

    public void setAddressEnumeration(String addressEnumeration) {
        mAddressEnumeration = addressEnumeration;
    }

    public void setValueEnumeration(String valueEnumeration) {
        mValueEnumeration = valueEnumeration;
    }

    public String getAddressPath() {
        return mAddressPath;
    }

    public void setAddressPath(String addressPath) {
        mAddressPath = addressPath;
    }
}
