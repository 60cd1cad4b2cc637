/*
 * Describes one firmware release for a device: Gson fills version, publish date and file list from
 * JSON, and ORMLite stores the row through FirmwareInfoDao. The primary key is not taken from the
 * id field but built by getId from the linked device's id and the version, so device must be set
 * before the row is written.
 */
package com.zenlenex.feconnect.bt.database.objects;

import com.zenlenex.feconnect.bt.database.dao.FirmwareInfoDao;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

@DatabaseTable(tableName = "FirmwareInfo",daoClass = FirmwareInfoDao.class)
public class FirmwareInfo implements Serializable {
    public static final String COL_ID = "id";
    public static final String COL_DEVICE = "device";
    public static final String COL_VERSION = "version";
    public static final String COL_PUBLISH_DATE = "date";

    /**
     * With useGetSet, ORMLite reads this key through getId, so a value passed to setId is not what
     * gets stored.
     */
    @DatabaseField(useGetSet=true,id=true,columnName = COL_ID)
    private String id;

    @SerializedName("version")
    @DatabaseField(columnName = COL_VERSION)
    private String version;

    @SerializedName("publishdate")
    @DatabaseField(columnName = COL_PUBLISH_DATE)
    private Date publishDate;

    /**
     * Eager with maxEagerLevel 2 loads the file collection together with each FirmwareInfo query,
     * following eager collections at most two levels deep.
     */
    @SerializedName("files")
    @ForeignCollectionField(eager = true,maxEagerLevel = 2)
    private Collection<FirmwareFile> files;

    @DatabaseField(columnName = COL_DEVICE, foreign = true, foreignColumnName = "id")
    private DeviceDetail device;

    /**
     * Concatenates with no separator: device id "A1" and version "2.0" give "A12.0". A null
     * version is appended as the text "null", and a null device throws NullPointerException.
     */
    public String getId() {
        return device.getDeviceId()+version;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    public Collection<FirmwareFile> getFiles() {
        return files;
    }

    public void setFiles(Collection<FirmwareFile> files) {
        this.files = files;
    }

    public DeviceDetail getDevice() {
        return device;
    }

    public void setDevice(DeviceDetail device) {
        this.device = device;
    }
}
