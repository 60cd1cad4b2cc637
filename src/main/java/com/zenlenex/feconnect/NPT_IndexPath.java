package com.zenlenex.feconnect;

/**
 * Addresses one row of a sectioned list by its section and its row within that section.
 */
public class NPT_IndexPath {

    /**
     * Both fields are mutable, so one instance can be moved from row to row.
     */
    private int section;
    private int row;

    public NPT_IndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    /**
     * Sets section and row together, so the path never holds a mix of an old and a new position.
     */
    public void setIndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }
}
