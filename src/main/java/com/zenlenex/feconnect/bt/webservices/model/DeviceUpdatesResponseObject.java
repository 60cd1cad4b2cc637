/*
 * Carries a device updates reply for Gson, mapping the JSON keys details, meta and summary onto
 * list and string fields with plain getters and setters.
 */
package com.zenlenex.feconnect.bt.webservices.model;

import com.zenlenex.feconnect.bt.database.objects.DeviceDetail;
import com.zenlenex.feconnect.bt.database.objects.DeviceSummary;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceUpdatesResponseObject extends BaseResponseObject {

    @SerializedName("details")
    private List<DeviceDetail> details;

    @SerializedName("meta")
    private String meta;

    /**
     * The JSON key is the singular summary, while the field and its accessors use the plural
     * summaries.
     */
    @SerializedName("summary")
    private List<DeviceSummary> summaries;

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public List<DeviceSummary> getSummaries() {
        return summaries;
    }

    public void setSummaries(List<DeviceSummary> summaries) {
        this.summaries = summaries;
    }

    public List<DeviceDetail> getDetails() {
        return details;
    }

    public void setDetails(List<DeviceDetail> details) {
        this.details = details;
    }
}
