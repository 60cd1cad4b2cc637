/*
 * Links a model name to a Section, stored by its id, for a device type, so a query on model and
 * device type returns the sections linked to that model.
 */
package com.zenlenex.feconnect.bt.database.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "SectionsForModel")
public class SectionForModel implements Serializable
{
    public static final String COL_MODEL = "Model";
    public static final String COL_SECTION = "Section";
    public static final String COL_DEVICE_TYPE = "DeviceType";

    /**
     * Plain text, not a foreign key, so nothing ties it to a model table; matching relies on the
     * strings being equal.
     */
    @DatabaseField(columnName=COL_MODEL)
    private String model;

    @DatabaseField(foreign=true, columnName=COL_SECTION, foreignColumnName="id")
    private Section section;

    @DatabaseField(columnName=COL_DEVICE_TYPE)
    private String deviceType;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
