package com.zenlenex.feconnect.bt.enums;

/**
 * Run type of a device, decoded from bits 12 to 16 of its bit value.
 * getValue() is the text the internal database stores in the Model column of SectionsForModel
 * and AddressToModelBreakdown.
 */
public enum RunType {
    /**
     * name() is not the stored text: WYE_DELTA is stored as "Wye Delta", so lookups must use
     * getValue().
     */
    REDUCED_VOLTAGE("Reduced Voltage"),
    TWO_SPEED("Two Speed"),
    PART_WINDING("Part Winding"),
    WYE_DELTA("Wye Delta"),
    ACROSS_THE_LINE("Across The Line"),
    NONE("None");

    private final String mValue;

    RunType(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
