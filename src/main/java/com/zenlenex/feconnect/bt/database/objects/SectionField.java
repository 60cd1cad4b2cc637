/*
 * Joins a Section, stored by its id, to a Field, stored by its Address, for a device type, so that
 * each row places one field inside one section. The class only carries the link, and ORMLite reads
 * and writes it.
 */
package com.zenlenex.feconnect.bt.database.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "SectionFields")
public class SectionField implements Serializable
{
    /**
     * These column names are lowercase, unlike most sibling tables, so queries should use the
     * constants rather than typed strings.
     */
    public static final String COL_SECTION = "section";
    public static final String COL_ADDRESS = "address";
    public static final String COL_DEVICETYPE = "devicetype";

    @DatabaseField(foreign=true, columnName=COL_SECTION, foreignColumnName="id")
    private Section section;

    @DatabaseField(foreign=true, columnName=COL_ADDRESS, foreignColumnName="Address")
    private Field field;

    @DatabaseField(columnName=COL_DEVICETYPE)
    private String deviceType;

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
