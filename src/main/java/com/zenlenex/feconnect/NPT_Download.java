package com.zenlenex.feconnect;

/**
 * One row of the downloads table (see NPT_DownloadTable): a software update published for a
 * device; filled by NPT_DownloadDataSource.
 */
public class NPT_Download {
    private long id;
    /**
     * The publish date and version stay the text they were stored as; nothing in this class parses
     * them.
     */
    private String publishDate;
    private String version;
    private String deviceId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * deviceId has a setter only here.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
