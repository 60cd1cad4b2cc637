/*
 * ORMLite entity for the ViewSetup table, describing one field keyed by its Address. It stores the
 * display name, units, multiplier, layout cell name, tab, read/write mode and a linked Range.
 * Eager foreign collections bring in its submenu fields, ordered by Position, and its enumerated
 * values whenever it is queried. It also carries in-memory editing state: setOriginalValue seeds
 * both the baseline and the current value, setValue changes only the current one, and
 * isValueChanged compares the two. Equality is decided by address alone.
 */
package com.zenlenex.feconnect.bt.database.objects;

import android.content.Context;

import com.zenlenex.feconnect.bt.utils.TranslationHelper;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@DatabaseTable(tableName = "ViewSetup")
public class Field extends TranslationObject implements Serializable {
    /**
     * String values the XIB column may hold. Nothing in this class checks that a row uses one of
     * them.
     */
    public static final String XIB_NUMBER_PAD = "NumberPadCell";
    public static final String XIB_MONITORING_FAULT_CV = "MonitoringFaultCVCell";
    public static final String XIB_MONITORING_NO_FAULT_CV = "MonitoringNoFaultCVCell";
    public static final String XIB_MONITORING_TABLE_VIEW_CV = "MonitoringTableViewCVCell";
    public static final String XIB_MONITORING_HORIZGRAPH_TABLE_VIEW = "MonitoringHorizGraphTableViewCell";
    public static final String XIB_MONITORING_VALUE_ONLY = "MonitoringValueOnlyCell";
    public static final String XIB_SLIDER = "SliderSingleCell";
    public static final String XIB_BASIC_TABLE_VIEW = "BasicTableViewCell";
    public static final String XIB_SWITCH = "SwitchCell";


    /**
     * Codes for the ReadWrite column: 0 means read only, 1 write only, 2 both.
     */
    public static final int READ_ONLY = 0;
    public static final int WRITE_ONLY = 1;
    public static final int READ_AND_WRITE = 2;

    public static final String COL_ADDRESS = "Address";
    public static final String COL_DEVICE_TYPE = "DeviceType";
    public static final String COL_RANGE = "Range";
    public static final String COL_XIB = "XIB";
    public static final String COL_DISPLAY_NAME = "DisplayName";
    public static final String COL_READWRITE = "ReadWrite";
    public static final String COL_POSITION = "Position";
    public static final String COL_MULTIPLIER = "Multiplier";
    public static final String COL_UNITS = "Units";
    public static final String COL_TAB = "Tab";
    public static final String COL_VALUETYPE = "ValueType";

    /**
     * Primary key. equals and FieldComparator also look only at this address.
     */
    @DatabaseField(columnName = COL_ADDRESS, id = true)
    private int address;

    @DatabaseField(columnName = COL_DEVICE_TYPE)
    private String deviceType;

    @DatabaseField(columnName = COL_DISPLAY_NAME)
    private String displayName;

    /**
     * Scale factor stored for each field. Nothing in this class applies it to value.
     */
    @DatabaseField(columnName = COL_MULTIPLIER)
    private float multiplier;

    @DatabaseField(columnName = COL_UNITS)
    private String units;

    @DatabaseField(columnName = COL_POSITION)
    private int position;

    @DatabaseField(columnName = COL_XIB)
    private String xib;

    @DatabaseField(columnName = COL_TAB)
    private String tab;

    @DatabaseField(columnName = COL_READWRITE)
    private int readWrite;

    @DatabaseField(columnName = COL_VALUETYPE)
    private int valueType;

    /**
     * Foreign key into the Range table's ID column. Read it through getRange, which can overwrite
     * its bounds.
     */
    @DatabaseField(columnName = COL_RANGE, foreign = true, foreignColumnName = "ID")
    private Range range;

    /**
     * Eager, so SubmenuField rows arrive with each query, sorted by their Position column and
     * nested at most two foreign levels deep.
     */
    @ForeignCollectionField(eager = true, maxEagerLevel = 2, orderColumnName = "Position")
    private ForeignCollection<SubmenuField> submenuFields;

    /**
     * Eager collection of EnumeratedValue rows whose Address points at this field, nested at most
     * two levels deep.
     */
    @ForeignCollectionField(eager = true, maxEagerLevel = 2)
    private ForeignCollection<EnumeratedValue> enumeratedValues;

    /**
     * Current value during editing. It is typed as Object, so what is stored depends on the
     * caller, but see isValueChanged for the Float rule.
     */
    private Object value;

    /**
     * This and activeValue start as empty lists, so callers can add to them without a null check.
     * ORMLite does not store either one.
     */
    private List<Field> subfields = new ArrayList<>();

    private List<Float> activeValue = new ArrayList<>();

    /**
     * Value as first supplied. isValueChanged compares value against this baseline.
     */
    private Object originalValue;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Sets the baseline and the current value to the same object. Immediately afterwards
     * isValueChanged returns false, until setValue stores something unequal.
     */
    public void setOriginalValue(Object originalValue) {
        this.originalValue = originalValue;
        this.value = this.originalValue;
    }

    public Object getOriginalValue(){
        return this.originalValue;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getXib() {
        return xib;
    }

    public void setXib(String xib) {
        this.xib = xib;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public float getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(float multiplier) {
        this.multiplier = multiplier;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public Range getRange() {
        // fixed ranges override the stored ones for these two addresses
        if(address == 59 && range!= null) {
            // The new bounds are written into the Range object itself, not into a copy. After one
            // call for address 59, that Range reports 101 to 125 wherever it is referenced.
            // Address 65 gets 80 to 99. A null range is returned unchanged.
            range.setMinRange(101f);
            range.setMaxRange(125f);
        } else if(address == 65 && range!= null) {
            range.setMinRange(80f);
            range.setMaxRange(99f);
        }
        return range;
    }

    public void setRange(Range range) {
        this.range = range;
    }

    public int getReadWrite() {
        return readWrite;
    }

    public void setReadWrite(int readWrite) {
        this.readWrite = readWrite;
    }

    public int getValueType() {
        return valueType;
    }

    public void setValueType(int valueType) {
        this.valueType = valueType;
    }

    public List<Field> getSubfields() {
        return subfields;
    }

    public void setSubfields(List<Field> subfields) {
        this.subfields = subfields;
    }

    public List<Float> getActiveValue() {
        return activeValue;
    }

    public void setActiveValue(List<Float> activeValue) {
        this.activeValue = activeValue;
    }

    public ForeignCollection<SubmenuField> getSubmenuFields() {
        return submenuFields;
    }

    public void setSubmenuFields(ForeignCollection<SubmenuField> submenuFields) {
        this.submenuFields = submenuFields;
    }

    public ForeignCollection<EnumeratedValue> getEnumeratedValues() {
        return enumeratedValues;
    }

    public void setEnumeratedValues(ForeignCollection<EnumeratedValue> enumeratedValues) {
        this.enumeratedValues = enumeratedValues;
    }

    /**
     * With no baseline, the field counts as changed only if a current value exists. With a
     * baseline but a null current value, it always counts as changed.
     */
    public boolean isValueChanged() {
        if (originalValue == null) {
            return value != null;

        } else if (value == null) {
            return true;

        } else if (originalValue instanceof Float) {
            // With a Float baseline, value must also be a Float or the cast throws
            // ClassCastException. Comparing primitives with == means 1.5f against 1.5f is
            // unchanged, 0.0f against -0.0f is unchanged, and NaN against NaN counts as changed.
            return !(((Float) originalValue).floatValue() == ((Float) value).floatValue());

        } else {
            // Other types use equals, so an Integer 5 against a Long 5 counts as changed.
            return !originalValue.equals(value);
        }
    }

    /**
     * Two fields are equal when their addresses match, whatever their other columns or values
     * hold.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Field field = (Field) o;

        return address == field.address;

    }

    /**
     * The display name is the default, untranslated text.
     */
    @Override
    String getDefaultTranslation() {
        return displayName;
    }

    /**
     * Resource lookup is handed to TranslationHelper with this field and the context.
     */
    @Override
    int findResourceId(Context context) {
        return TranslationHelper.getFieldResourceId(this, context);
    }

    /**
     * Inner, non-static class, so an instance needs an enclosing Field, for example field.new
     * FieldComparator().
     */
    public class FieldComparator implements Comparator<Field> {
        @Override
        public int compare(Field lhs, Field rhs) {
            // Returns lhs minus rhs, so lower addresses sort first. Comparing 59 with 65 gives -6.
            return lhs.getAddress() - rhs.getAddress();
        }
    }
}
