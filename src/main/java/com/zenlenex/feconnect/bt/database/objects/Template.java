package com.zenlenex.feconnect.bt.database.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zenlenex.feconnect.bt.adapters.HeaderItem;

import java.io.Serializable;

/**
 * A saved configuration template of the app database. Its values are TemplateField rows pointing
 * at this id. As a HeaderItem it is grouped under its device name and listed by its own name.
 */
@DatabaseTable(tableName = "Template")
public class Template implements Serializable, HeaderItem {

    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_DEVICE_ID = "device_id";
    public static final String COL_DEVICE_NAME = "device_name";
    public static final String COL_QUICK_TEMPLATE = "quick_template";

    /**
     * generatedId: on insert, the database assigns the id and ORMLite copies it back into this
     * object.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = COL_NAME)
    private String name;

    /**
     * The bit value of the device model the template was made for; -1 when there is none.
     */
    @DatabaseField(columnName = COL_DEVICE_ID, defaultValue = "-1")
    private int deviceId = -1;

    @DatabaseField(columnName = COL_DEVICE_NAME)
    private String deviceName;

    /**
     * True when the values come from the quick builder steps rather than the whole setup section.
     */
    @DatabaseField(columnName = COL_QUICK_TEMPLATE)
    private boolean quickTemplate;

    /**
     * Returns 0 until the template has been inserted, since the int field starts at 0.
     */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDeviceId() {
        return deviceId;
    }

    /**
     * Pass -1 when there is no device model; both the field and the column default use -1.
     */
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * There is no getter, so the name set here is only read back as the header, and a null name
     * gives a null header.
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isQuickTemplate() {
        return quickTemplate;
    }

    public void setQuickTemplate(boolean quickTemplate) {
        this.quickTemplate = quickTemplate;
    }

    /**
     * Templates are grouped under their device name.
     */
    @Override
    public String getHeader() {
        return deviceName;
    }

    @Override
    public String getItem() {
        // Listed by its name. Two templates may share a name, since nothing here makes it unique.
        return name;
    }
}
