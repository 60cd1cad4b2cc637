/*
 * Holds one device record as plain fields, each set separately through its setter; the id, model
 * and device id are the only values that can be read back.
 */
package com.zenlenex.feconnect;

/**
 * One row of the devices table (see NPT_DeviceTable); filled by NPT_DeviceDataSource.
 */
public class NPT_Device {
    /**
     * Stays 0 until setId is called, since a long field defaults to zero.
     */
    private long id;
    private String type;
    private String subtype;
    private String model;
    private String hardwareRevision;
    private String imageUrl;
    private String deviceId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setHardwareRevision(String hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns null until setDeviceId has been called.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
