/*
 * ORMLite entity for DeviceTable, keyed by an int bit value, with a device name, device type and
 * model id read from the database. Serial, channel name, board firmware versions, package version
 * and last connection date carry no DatabaseField annotation. Those values exist only in memory
 * and must be set by callers after a load. As a TranslationObject, it supplies the device name as
 * its default text and asks TranslationHelper for a resource id.
 */
package com.zenlenex.feconnect.bt.database.objects;

import android.content.Context;

import com.zenlenex.feconnect.bt.utils.TranslationHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable, so the non-annotated fields are included in Java serialization even though ORMLite
 * never stores them.
 */
@DatabaseTable(tableName = "DeviceTable")
public class Device extends TranslationObject implements Serializable {

    public static final String COL_BIT_VALUE = "BitValue";
    public static final String COL_DEVICE = "Device";
    public static final String COL_MODEL_ID = "ModelID";
    public static final String COL_DEVICE_TYPE = "DeviceType";

    /**
     * Primary key. queryForId, update and delete on this entity work through this int.
     */
    @DatabaseField(columnName = COL_BIT_VALUE, id = true)
    private int bitValue;

    @DatabaseField(columnName = COL_DEVICE)
    private String device;

    @DatabaseField(columnName = COL_DEVICE_TYPE)
    private String deviceType;

    @DatabaseField(columnName = COL_MODEL_ID)
    private int modelId;

    /**
     * Everything from here down is in-memory state only. ORMLite ignores fields without
     * DatabaseField, so these are null on every freshly loaded instance.
     */
    private String chanelName;
    private String serial;
    private String mIOBoardFirmware;
    private String mMeterBoardFirmware;
    private String mPackageVersion;
    private Date mLatestConnectionDate;

    public int getBitValue() {
        return bitValue;
    }

    public void setBitValue(int bitValue) {
        this.bitValue = bitValue;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public String getChanelName() {
        return chanelName;
    }

    public void setChanelName(String chanelName) {
        this.chanelName = chanelName;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getIOBoardFirmware() {
        // Returns an empty string instead of null, so callers can display or compare it without a
        // null check. The meter board getter does the same, but getPackageVersion can still return
        // null.
        return mIOBoardFirmware != null? mIOBoardFirmware: "";
    }

    public void setIOBoardFirmware(String IOBoardFirmware) {
        mIOBoardFirmware = IOBoardFirmware;
    }

    public String getMeterBoardFirmware() {
        return mMeterBoardFirmware != null? mMeterBoardFirmware: "";
    }

    public void setMeterBoardFirmware(String meterBoardFirmware) {
        mMeterBoardFirmware = meterBoardFirmware;
    }

    public String getPackageVersion() {
        return mPackageVersion;
    }

    public void setPackageVersion(String mPackageVersion) {
        this.mPackageVersion = mPackageVersion;
    }

    public Date getLatestConnectionDate() {
        return mLatestConnectionDate;
    }

    public void setLatestConnectionDate(Date latestConnectionDate) {
        mLatestConnectionDate = latestConnectionDate;
    }

    /**
     * The raw device name from the Device column is the default text and may be null.
     */
    @Override
    String getDefaultTranslation() {
        return device;
    }

    /**
     * Resource lookup is handed to TranslationHelper with this instance and the context.
     */
    @Override
    int findResourceId(Context context) {
        return TranslationHelper.getDeviceModelResourceId(this, context);
    }

}
