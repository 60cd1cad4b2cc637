/*
 * Maps a row of PackageVersionTable, which ties a package version to the version strings of up to
 * three boards, a hardware revision, a type and subtype, a device type and a download ID. It is a
 * plain data holder, and ORMLite builds it from rows through the column constants. No field is
 * marked as an id, so ORMLite's id-based DAO calls such as queryForId, update or deleteById cannot
 * be used on it. Rows are found by column queries instead.
 */
package com.zenlenex.feconnect.bt.database.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "PackageVersionTable")
public class PackageVersionTable implements Serializable
{
    /**
     * Queries should use these constants so that the Java names and the column names, which differ
     * in case, stay matched.
     */
    public static final String COL_PACKAGE_VERSION = "PackageVersion";
    public static final String COL_BOARD1_VERSION = "Board1Version";
    public static final String COL_BOARD2_VERSION = "Board2Version";
    public static final String COL_HARDWARE_REVISION = "HardwareRevision";
    public static final String COL_BOARD3_VERSION = "Board3Version";
    public static final String COL_TYPE = "Type";
    public static final String COL_SUB_TYPE = "SubType";
    public static final String COL_DEVICE_TYPE = "DeviceType";
    public static final String COL_DOWNLOAD_ID = "DownloadID";

    /**
     * All version fields are Strings, so compareTo orders them as text, not numbers: "10" sorts
     * before "9".
     */
    @DatabaseField(columnName= COL_PACKAGE_VERSION)
    private String  packageVersion;

    @DatabaseField(columnName=COL_BOARD1_VERSION)
    private String  board1Version;

    @DatabaseField(columnName=COL_BOARD2_VERSION)
    private String  board2Version;

    @DatabaseField(columnName=COL_BOARD3_VERSION)
    private String  board3Version;

    @DatabaseField(columnName=COL_HARDWARE_REVISION)
    private String hardwareRevision;

    @DatabaseField(columnName=COL_TYPE)
    private String type;

    @DatabaseField(columnName=COL_SUB_TYPE)
    private String subType;

    @DatabaseField(columnName=COL_DEVICE_TYPE)
    private String deviceType;

    /**
     * An int, so a new object reads 0 until it is set, and a real 0 cannot be told apart from an
     * unset value.
     */
    @DatabaseField(columnName=COL_DOWNLOAD_ID)
    private int downloadID;

    public String getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public String getBoard1Version() {
        return board1Version;
    }

    public void setBoard1Version(String board1Version) {
        this.board1Version = board1Version;
    }

    public String getBoard2Version() {
        return board2Version;
    }

    public void setBoard2Version(String board2Version) {
        this.board2Version = board2Version;
    }

    public String getBoard3Version() {
        return board3Version;
    }

    public void setBoard3Version(String board3Version) {
        this.board3Version = board3Version;
    }

    public String getHardwareRevision() {
        return hardwareRevision;
    }

    public void setHardwareRevision(String hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getDownloadID() {
        return downloadID;
    }

    public void setDownloadID(int downloadID) {
        this.downloadID = downloadID;
    }
}
