package com.zenlenex.feconnect.bt.database.objects;

import android.content.Context;

import com.zenlenex.feconnect.bt.adapters.HeaderItem;
import com.zenlenex.feconnect.bt.utils.TranslationHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the Sections table: a named node of the setup (root -1), monitoring (root -2) or
 * logs (root -3) tree. SectionSubsection links the nodes; subsections and fields are runtime
 * state filled by DataHelper and are not stored.
 */
@DatabaseTable(tableName = "Sections")
public class Section extends TranslationObject implements Serializable, HeaderItem {

    public static final String COL_ID = "id";
    public static final String COL_SECTION = "Section";
    public static final String COL_DEVICE_TYPE = "DeviceType";

    /**
     * Not generated, so each row must be written with its id already set.
     */
    @DatabaseField(columnName = COL_ID, id = true)
    private int id;

    @DatabaseField(columnName = COL_SECTION)
    private String section;

    @DatabaseField(columnName = COL_DEVICE_TYPE)
    private String deviceType;

    private List<Section> subsections = new ArrayList<>();

    private List<Field> fields = new ArrayList<>();

    public int getId() {
        return id;
    }

    /**
     * The untranslated name stored in the database, e.g. "Admin" or "Alarm".
     */
    public String getSection() {
        return section;
    }

    public List<Section> getSubsections() {
        return subsections;
    }

    /**
     * Keeps the list passed in, not a copy, so later changes to that list show here.
     */
    public void setSubsections(List<Section> subsections) {
        this.subsections = subsections;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    /**
     * Sections are grouped under their device type.
     */
    @Override
    public String getHeader() {
        return deviceType;
    }

    /**
     * Listed by its untranslated name, not by the translated text.
     */
    @Override
    public String getItem() {
        return section;
    }

    @Override
    String getDefaultTranslation() {
        return section;
    }

    @Override
    int findResourceId(Context context) {
        return TranslationHelper.getSectionResourceId(this, context);
    }
}
