package com.zenlenex.feconnect;

/**
 * One row of the firmware table (see NPT_FirmwareTable): a file of a download, stored under
 * filename in the app's private files; filled by NPT_FirmwareDataSource.
 */
public class NPT_Firmware {
    private long id;
    private String filename;
    /**
     * The guid has a setter only here.
     */
    private String guid;
    /**
     * The id of the NPT_Download row this file belongs to.
     */
    private long downloadId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }
}
