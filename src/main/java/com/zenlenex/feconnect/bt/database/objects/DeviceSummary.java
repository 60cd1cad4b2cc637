package com.zenlenex.feconnect.bt.database.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the DeviceUpdates "summary" list: a device id and what happened to it since the
 * timestamp sent. An empty action means nothing changed.
 */
public class DeviceSummary implements Serializable {

    /**
     * Gson fills both fields by reflection from the "deviceid" and "action" keys; there are no
     * setters, so nothing else writes them.
     */
    @SerializedName("deviceid")
    private String deviceId;

    @SerializedName("action")
    private String action;

    public String getDeviceId() {
        return deviceId;
    }

    public String getAction() {
        return action;
    }
}
