package com.zenlenex.feconnect.bt.enums;

/**
 * Model series of a device, decoded from bits 0 to 5 of its bit value.
 * getValue() is the text the internal database stores in the Model column of SectionsForModel
 * and AddressToModelBreakdown.
 */
public enum ModelSeries {
    /**
     * Constant names differ from the stored text, e.g. SUBMONITOR_EU is "SubMonitor EU", so
     * compare with getValue(), not name().
     */
    IMS("IMS"),
    IMPR("IMPR"),
    SUBMONITOR_EU("SubMonitor EU"),
    SUBMONITOR_US("SubMonitor US"),
    SMS("SMS"),
    EMS("EMS"),
    NONE("None");

    private final String mValue;

    ModelSeries(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
