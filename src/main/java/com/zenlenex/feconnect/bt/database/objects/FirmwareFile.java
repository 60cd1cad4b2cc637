/*
 * Maps one firmware file both to an ORMLite row and to a JSON object parsed by Gson. Only guid and
 * name come from JSON; id, path and the parent link are set locally.
 */
package com.zenlenex.feconnect.bt.database.objects;

import com.zenlenex.feconnect.bt.database.dao.FirmwareFileDao;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One file of a firmware version, as the DeviceUpdates service lists it. The path stays null until
 * the file has been downloaded; HomeActivity looks for such rows.
 */
@DatabaseTable(tableName = "FirmwareFile", daoClass = FirmwareFileDao.class)
public class FirmwareFile implements Serializable {
    public static final String COL_ID = "id";
    public static final String COL_GUID = "guid";
    public static final String COL_NAME = "name";
    public static final String COL_PATH = "path";
    public static final String COL_FIRMWARE_INFO = "firmware_info";

    /**
     * generatedId: the database assigns the id on insert, so it is null on objects parsed from
     * JSON until they are created.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true)
    private Integer id;

    @SerializedName("guid")
    @DatabaseField(columnName = COL_GUID)
    private String guid;

    @SerializedName("name")
    @DatabaseField(columnName = COL_NAME)
    private String name;

    /**
     * Has no SerializedName, so Gson leaves it null; only setFilePath fills it.
     */
    @DatabaseField(columnName = COL_PATH)
    private String filePath;

    /**
     * Stored as the parent's id; a queried row has only that id filled in its FirmwareInfo unless
     * the parent is refreshed.
     */
    @DatabaseField(columnName = COL_FIRMWARE_INFO, foreign = true, foreignColumnName = FirmwareInfo.COL_ID)
    private FirmwareInfo firmwareInfo;

    public Integer getId() {
        return id;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public FirmwareInfo getFirmwareInfo() {
        return firmwareInfo;
    }

    /**
     * Set this before the row is created, or the file is stored without a version.
     */
    public void setFirmwareInfo(FirmwareInfo firmwareInfo) {
        this.firmwareInfo = firmwareInfo;
    }
}
