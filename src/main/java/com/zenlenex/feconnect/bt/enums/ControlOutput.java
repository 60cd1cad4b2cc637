package com.zenlenex.feconnect.bt.enums;

/**
 * Control output of a device, decoded from bits 9 to 11 of its bit value.
 * getValue() is the text the internal database stores in the Model column of SectionsForModel
 * and AddressToModelBreakdown.
 */
public enum ControlOutput {
    /**
     * Each string must match the Model column text exactly, spaces and case included; editing one
     * breaks that match.
     */
    DUAL_TRIACS("Dual Triacs"),
    SINGLE_TRIAC("Single Triac"),
    TWENTY_FOUR_VDC_PWM("24VDC PWM"),
    NONE("None");

    private final String mValue;

    ControlOutput(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
