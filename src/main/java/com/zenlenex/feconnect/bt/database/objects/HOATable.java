/*
 * Holds one HOA label for a device type, keyed by a double ID, and plugs into TranslationObject so
 * callers get a localized name. findResourceId supplies the string resource, the base class caches
 * it on first use, and hoa is the fallback text when that ID is not positive.
 */
package com.zenlenex.feconnect.bt.database.objects;

import android.content.Context;

import com.zenlenex.feconnect.bt.utils.TranslationHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "HOATable")
public class HOATable extends TranslationObject implements Serializable
{
    public static final String COL_ID = "ID";
    public static final String COL_HOA = "HOA";
    public static final String COL_DEVICE_TYPE = "DeviceType";

    /**
     * The primary key is a double and is not generated, so each row's ID must be set before the
     * row is created.
     */
    @DatabaseField(columnName=COL_ID, id=true)
    private double id;

    @DatabaseField(columnName=COL_HOA)
    private String hoa;

    @DatabaseField(columnName=COL_DEVICE_TYPE)
    private String deviceType;

    public double getId() {
        return id;
    }

    public void setId(double id) {
        this.id = id;
    }

    public String getHoa() {
        return hoa;
    }

    public void setHoa(String hoa) {
        this.hoa = hoa;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    String getDefaultTranslation() {
        return hoa;
    }

    @Override
    int findResourceId(Context context) {
        return TranslationHelper.getHOAResourceId(this, context);
    }
}
