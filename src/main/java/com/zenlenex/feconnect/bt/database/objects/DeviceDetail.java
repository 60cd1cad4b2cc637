/*
 * Entity for the Device table that also serves as a Gson model. SerializedName annotations map
 * JSON keys such as deviceid and softwareupdates onto the same fields that ORMLite stores. The
 * table is bound to DeviceDetailDao, so deletes through that DAO can cascade to FirmwareInfo rows.
 * The software-update list is an eager foreign collection, so querying a device also pulls its
 * FirmwareInfo rows and their nested foreign data, up to the eager depth.
 */
package com.zenlenex.feconnect.bt.database.objects;

import com.zenlenex.feconnect.bt.database.dao.DeviceDetailDao;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;

/**
 * When DaoManager creates the DAO, it uses a constructor taking a connection source and class or
 * table config. On that path the firmware-info DAO stays unset and no cascade happens.
 */
@DatabaseTable(tableName = "Device", daoClass = DeviceDetailDao.class)
public class DeviceDetail implements Serializable {
    public static final String COL_ID = "id";
    public static final String COL_TYPE = "type";
    public static final String COL_SUBTYPE = "subtype";
    public static final String COL_MODEL = "model";
    public static final String COL_HARDWARE_REVISION = "hardware_revision";
    public static final String COL_IMAGE = "image";
    public static final String COL_IMAGE_URI = "image_uri";

    /**
     * Primary key, filled from the JSON key deviceid. create on an existing id fails, while
     * createOrUpdate overwrites the row.
     */
    @DatabaseField(columnName = COL_ID, id = true)
    @SerializedName("deviceid")
    private int deviceId;

    @DatabaseField(columnName = COL_TYPE)
    @SerializedName("type")
    private String type;

    @DatabaseField(columnName = COL_SUBTYPE)
    @SerializedName("subtype")
    private String subType;

    @DatabaseField(columnName = COL_MODEL)
    @SerializedName("model")
    private String model;

    @DatabaseField(columnName = COL_HARDWARE_REVISION)
    @SerializedName("hardwarerevision")
    private String hardwareRevision;

    @DatabaseField(columnName = COL_IMAGE)
    @SerializedName("image")
    private String image;

    /**
     * This is not a column. It is the set of FirmwareInfo rows whose foreign key points back here.
     * Eager loading fills it on query, following at most three nested foreign levels.
     */
    @SerializedName("softwareupdates")
    @ForeignCollectionField(eager = true, maxEagerLevel = 3)
    private Collection<FirmwareInfo> softwareUpdates;

    /**
     * Without SerializedName, Gson maps this field by its own name, imageUri. The database stores
     * it in the image_uri column.
     */
    @DatabaseField(columnName = COL_IMAGE_URI)
    private String imageUri;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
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

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getHardwareRevision() {
        return hardwareRevision;
    }

    public void setHardwareRevision(String hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Collection<FirmwareInfo> getSoftwareUpdates() {
        return softwareUpdates;
    }

    public void setSoftwareUpdates(Collection<FirmwareInfo> softwareUpdates) {
        this.softwareUpdates = softwareUpdates;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }
}
