package com.zenlenex.feconnect.bt.enums;

/**
 * Input power of a device, decoded from bits 17 and 18 of its bit value.
 * getValue() is the text the internal database stores in the Model column of SectionsForModel
 * and AddressToModelBreakdown.
 */
public enum InputPower {
    /**
     * The strings must stay exactly as stored in the Model column; NONE gives the text "None".
     */
    SINGLE_PHASE("Single Phase"),
    THREE_PHASE("Three Phase"),
    NONE("None");

    private final String mValue;

    InputPower(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
