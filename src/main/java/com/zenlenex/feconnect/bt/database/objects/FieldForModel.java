/*
 * Maps one row of the AddressToModelBreakdown table, pairing a Field with a model name string. The
 * class only carries data, and ORMLite fills it through the annotations.
 */
package com.zenlenex.feconnect.bt.database.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "AddressToModelBreakdown")
public class FieldForModel implements Serializable
{
    public static final String COL_ADDRESS = "Address";
    public static final String COL_MODEL = "Model";

    /**
     * The column holds the related Field's Address value rather than its id.
     */
    @DatabaseField(foreign=true, columnName=COL_ADDRESS, foreignColumnName="Address")
    private Field field;

    @DatabaseField(columnName=COL_MODEL)
    private String model;

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
