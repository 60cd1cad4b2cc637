/*
 * Holds one option of a field: a raw float value, its display text in enumerator, and a position
 * used for ordering. Each option is tied to a Field by Address and to a device type. Through
 * TranslationObject, its label is resolved through findResourceId on first use and cached by the
 * base class. It falls back to enumerator when the ID found is not positive.
 */
package com.zenlenex.feconnect.bt.database.objects;

import android.content.Context;

import com.zenlenex.feconnect.bt.utils.TranslationHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An enumerated value for the field it is related to
 */
@DatabaseTable(tableName = "SubmenuFields")
public class SubmenuField extends TranslationObject implements Serializable
{
    public static final String COL_ADDRESS = "Address";
    public static final String COL_VALUE = "Value";
    public static final String COL_POSITION = "Position";
    public static final String COL_DEVICE_TYPE = "DeviceType";
    public static final String COL_ENUM = "Enum";

    @DatabaseField(foreign=true, columnName=COL_ADDRESS, foreignColumnName="Address")
    private Field field;

    /**
     * The float this option stands for; the label text is kept separately in enumerator.
     */
    @DatabaseField(columnName=COL_VALUE)
    private float value;

    @DatabaseField(columnName=COL_POSITION)
    private int position;

    @DatabaseField(columnName=COL_DEVICE_TYPE)
    private String deviceType;

    /**
     * Mapped to the Enum column even though the Java name differs; this text is also the
     * untranslated fallback label.
     */
    @DatabaseField(columnName=COL_ENUM)
    private String enumerator;

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getEnumerator() {
        return enumerator;
    }

    public void setEnumerator(String enumerator) {
        this.enumerator = enumerator;
    }

    @Override
    String getDefaultTranslation() {
        return enumerator;
    }

    /**
     * TranslationObject calls this at most once per object and caches the result, so changing
     * enumerator afterwards does not replace a resource that was already found.
     */
    @Override
    int findResourceId(Context context) {
        return TranslationHelper.getSubmenuFieldResourceId(this, context);
    }
}
