/*
 * Holds one saved value in a Template: the target field's address as a plain int, the value as
 * text, a valueType tag of "float" or "string", and a multiplier. The database assigns the id, and
 * the template link is stored as the Template's id.
 */
package com.zenlenex.feconnect.bt.database.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "TemplateField")
public class TemplateField implements Serializable
{
    public static final String TYPE_TEXT = "string";
    public static final String TYPE_NUMBER = "float";


    public static final String COL_ID = "id";
    public static final String COL_TEMPLATE = "template";
    public static final String COL_VALUE = "value";
    public static final String COL_VALUE_TYPE = "value_type";
    public static final String COL_FIELD_ADDRESS = "field_address";
    public static final String COL_MULTIPLIER = "multiplier";

    @DatabaseField(columnName = COL_ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = COL_TEMPLATE, foreign = true, foreignColumnName = "id")
    private Template template;

    @DatabaseField(columnName = COL_VALUE)
    private String value;

    /**
     * Defaults to TYPE_NUMBER both for new objects and as the column default.
     */
    @DatabaseField(columnName = COL_VALUE_TYPE, defaultValue = TYPE_NUMBER)
    private String valueType = TYPE_NUMBER;

    /**
     * Unlike the Field links in other tables, this is an int, not a foreign key, so no Field
     * object is loaded with it.
     */
    @DatabaseField(columnName = COL_FIELD_ADDRESS)
    private int fieldAddress;

    @DatabaseField(columnName = COL_MULTIPLIER)
    private float multiplier;


    /**
     * ORMLite needs a no-argument constructor to build objects from rows.
     */
    public TemplateField() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Template getTemplate() {
        return template;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    public int getFieldAddress() {
        return fieldAddress;
    }

    public void setFieldAddress(int fieldAddress) {
        this.fieldAddress = fieldAddress;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Turns any non-null value into text: a Float 1.5 is stored as "1.5" and an Integer 3 as "3".
     * A null argument is ignored and keeps the old text. A String argument, or a bare null, picks
     * setValue(String) instead, and that overload does set null.
     */
    public void setValue(Object value) {
        if(value != null) {
            this.value = "" + value;
        }
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public float getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(float multiplier) {
        this.multiplier = multiplier;
    }
}
