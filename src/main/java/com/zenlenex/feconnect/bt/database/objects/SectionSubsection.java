/*
 * Records links between sections for a device type. Both foreign columns point at the Section
 * table's id, so each row is one parent-to-child edge between two Section rows, and the class
 * holds no logic.
 */
package com.zenlenex.feconnect.bt.database.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "SectionSubsection")
public class SectionSubsection implements Serializable
{
    public static final String COL_DEVICE_TYPE = "devicetype";
    public static final String COL_SECTION = "section";
    public static final String COL_SUBSECTION = "subsection";

    @DatabaseField(foreign=true, columnName=COL_SECTION, foreignColumnName="id")
    private Section section;

    /**
     * This column has the same target table and key as section, and only the column name differs.
     * Swapping the two setters therefore reverses the link.
     */
    @DatabaseField(foreign=true, columnName=COL_SUBSECTION, foreignColumnName="id")
    private Section subsection;

    @DatabaseField(columnName=COL_DEVICE_TYPE)
    private String deviceType;

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public Section getSubsection() {
        return subsection;
    }

    public void setSubsection(Section subsection) {
        this.subsection = subsection;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
