/*
 * Holds the packets of a device log in four lists (fault, start-up, config, extra), each of the
 * first three paired with an address, and turns them into one comma-separated hex string. A caller
 * fills the lists through the getters, which hand out the live lists, and sets the three
 * addresses. It then calls the sort methods, which reorder each list around its address.
 * getDataString joins the packets in the order fault, start-up, config, extra, and adds one zero
 * block after any list that holds fewer packets than its count. The sort methods replace the list
 * fields, so a list reference taken before sorting keeps the old order.
 */
package com.zenlenex.feconnect.bt.bluetooth.util;

import android.util.Log;

import com.zenlenex.feconnect.bt.bluetooth.communicationObjects.HexObject;

import java.util.ArrayList;
import java.util.List;

public class LogPackage{
    private static final String TAG = "LogPackage";

    public static final int NUM_CONFIG_PACKETS = 25;
    public static final int NUM_START_PACKETS = 25;
    public static final int NUM_FAULT_PACKETS = 150;
    public static final int CONFIG_MIN_PACKET_SIZE = 14;
    public static final int STARTUP_MIN_PACKET_SIZE = 52;
    public static final int FAULT_MIN_PACKET_SIZE = 39;

    /**
     * Each is a section's packet count times its minimum packet size: 25 × 14 = 350, 25 × 52 =
     * 1300 and 150 × 39 = 5850.
     */
    public static final int CONFIG_SIZE_MAX = (NUM_CONFIG_PACKETS * CONFIG_MIN_PACKET_SIZE);
    public static final int STARTUP_SIZE_MAX = (NUM_START_PACKETS * STARTUP_MIN_PACKET_SIZE);
    public static final int FAULT_SIZE_MAX = (NUM_FAULT_PACKETS * FAULT_MIN_PACKET_SIZE);

    /**
     * getDataString multiplies the minimum packet sizes by this to get each zero block's length in
     * characters, matching the two-character pairs it splits the result into.
     */
    public static final int BYTE = 2;
    public static final int EXTRA_PACKET_SIZE = 2;

    private long mSize;
    /**
     * Each address is the index in its list after which the matching sort method splits it; the
     * long is cast to int there.
     */
    private long mFaultAddress;
    private long mStartAddress;
    private long mConfigAddress;

    private int mLoggingTotalProgress;

    /**
     * The constructor creates these empty, so they are never null, and the getters return them
     * directly so callers append packets in place.
     */
    private List<HexObject> mFaultObjectArray;
    private List<HexObject> mStartObjectArray;
    private List<HexObject> mConfigObjectArray;
    private List<HexObject> mExtraObjectArray;

    public LogPackage() {
        this.mFaultObjectArray = new ArrayList<>();
        this.mStartObjectArray = new ArrayList<>();
        this.mConfigObjectArray = new ArrayList<>();
        this.mExtraObjectArray = new ArrayList<>();
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        this.mSize = size;
    }

    public long getFaultAddress() {
        return mFaultAddress;
    }

    public void setFaultAddress(long mFaultAddress) {
        this.mFaultAddress = mFaultAddress;
    }

    public long getStartAddress() {
        return mStartAddress;
    }

    public void setStartAddress(long mStartAddress) {
        this.mStartAddress = mStartAddress;
    }

    public long getConfigAddress() {
        return mConfigAddress;
    }

    public void setConfigAddress(long mConfigAddress) {
        this.mConfigAddress = mConfigAddress;
    }

    public int getLoggingTotalProgress() {
        return mLoggingTotalProgress;
    }

    public void setLoggingTotalProgress(int loggingTotalProgress) {
        this.mLoggingTotalProgress = loggingTotalProgress;
    }

    public List<HexObject> getFaultObjectArray() {
        return mFaultObjectArray;
    }

    public List<HexObject> getStartObjectArray() {
        return mStartObjectArray;
    }

    public List<HexObject> getConfigObjectArray() {
        return mConfigObjectArray;
    }

    public List<HexObject> getExtraObjectArray() {
        return mExtraObjectArray;
    }

    /**
     * Reads the input, here a subList view, without changing it and returns a new list, so the
     * backing list stays intact while the second run is still read from it.
     */
    private List<HexObject> reverseList(List<HexObject> input){
        List<HexObject> output = new ArrayList<>();
        for (int i = input.size() - 1; i >= 0; i--) {
            output.add(input.get(i));
        }
        return output;
    }

    /**
     * Reverses two runs split after index mFaultAddress: with p0..p4 and address 1, [p0,p1]
     * becomes p1,p0 and [p2,p3,p4] becomes p4,p3,p2, giving p1,p0,p4,p3,p2. Calling it again with
     * the same address restores the original order.
     */
    public void sortFaults(){
        List<HexObject> newFaultArray = new ArrayList<>();
        // An empty list returns before the try, so the finally block never runs and the field
        // keeps the same list object.
        if (mFaultObjectArray.size() == 0) {
            Log.i(TAG, "FaultObjectArray.size = 0");
            return;
        }
        try {
            int start = 0;
            // An address of -1 makes the first run empty and reverses the whole list; an address
            // at or past the list size, or below -1, makes subList throw
            // IndexOutOfBoundsException, and the catch keeps the original order.
            int end = (int) mFaultAddress + start + 1;
            List<HexObject> subList = mFaultObjectArray.subList(start, end);
            newFaultArray.addAll(reverseList(subList));

            start = end;
            // Since start is mFaultAddress + 1, this equals the list size, so the second run
            // covers everything after the split.
            end = mFaultObjectArray.size()  - (int) mFaultAddress - 1 + start;
            subList = mFaultObjectArray.subList(start, end);
            newFaultArray.addAll(reverseList(subList));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Sorting newFaultArray failed with exception: " + e.toString());
            newFaultArray = mFaultObjectArray;
        }
        finally {
            // Runs on failure too, in which case the list keeps its original order.
            mFaultObjectArray = newFaultArray;
        }
    }

    /**
     * Same two-run reversal as sortFaults, split after index mStartAddress.
     */
    public void sortStartEvents(){
        List<HexObject> newStartArray = new ArrayList<>();
        if (mStartObjectArray.size() == 0) {
            Log.i(TAG, "StartArray.size = 0");
            return;
        }
        try {

            int start = 0;
            int end = (int) mStartAddress + start + 1;
            List<HexObject> subList = mStartObjectArray.subList(start, end);
            newStartArray.addAll(reverseList(subList));

            start = end;
            end = mStartObjectArray.size() - (int) mStartAddress - 1 + start;
            subList = mStartObjectArray.subList(start, end);
            newStartArray.addAll(reverseList(subList));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Sorting newStartArray failed with exception: " + e.toString());
            newStartArray = mStartObjectArray;
        }
        finally {
            mStartObjectArray = newStartArray;
        }
    }

    /**
     * Same two-run reversal as sortFaults, split after index mConfigAddress.
     */
    public void sortConfigEvents(){
        List<HexObject> newConfigArray = new ArrayList<>();
        if (mConfigObjectArray.size() == 0) {
            Log.i(TAG, "ConfigArray.size = 0");
            return;
        }
        try {
            int start = 0;
            int end = (int) mConfigAddress + start + 1;
            List<HexObject> subList = mConfigObjectArray.subList(start, end);
            newConfigArray.addAll(reverseList(subList));

            start = end;
            end = mConfigObjectArray.size() - (int) mConfigAddress - 1 + start;
            subList = mConfigObjectArray.subList(start, end);
            newConfigArray.addAll(reverseList(subList));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Sorting newConfigArray failed with exception: " + e.toString());
            newConfigArray = mConfigObjectArray;
        }
        finally {
            mConfigObjectArray = newConfigArray;
        }
    }

    /**
     * With all four lists empty, the result still holds the three zero blocks: 39 + 52 + 14 = 105
     * byte pairs.
     */
    public String getDataString() {

        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder finalBuilder = new StringBuilder();

        for(HexObject hexObject: mFaultObjectArray) {
            stringBuilder.append(hexObject.getLogDataPacket());
        }
        // Only one block of 39 × 2 = 78 characters is added, however many packets the list is
        // short; a list of 150 or more packets gets none.
        if(mFaultObjectArray.size() < NUM_FAULT_PACKETS) {
            stringBuilder.append(FEUtilities.zeroStringOfLength(FAULT_MIN_PACKET_SIZE * BYTE));
        }

        for(HexObject hexObject: mStartObjectArray) {
            stringBuilder.append(hexObject.getLogDataPacket());
        }
        if(mStartObjectArray.size() < NUM_START_PACKETS) {
            stringBuilder.append(FEUtilities.zeroStringOfLength(STARTUP_MIN_PACKET_SIZE * BYTE));
        }

        for(HexObject hexObject: mConfigObjectArray) {
            stringBuilder.append(hexObject.getLogDataPacket());
        }
        if(mConfigObjectArray.size() < NUM_CONFIG_PACKETS) {
            stringBuilder.append(FEUtilities.zeroStringOfLength(CONFIG_MIN_PACKET_SIZE * BYTE));
        }

        // Extra packets come last and get no zero block.
        for(HexObject hexObject: mExtraObjectArray) {
            stringBuilder.append(hexObject.getLogDataPacket());
        }

        // hex string split into byte pairs separated by a comma
        for (int i = 0; i < stringBuilder.length(); ) {
            // The substring call moves i on by two each pass, so the total length must be even; an
            // odd length makes the last substring reach past the end and throw
            // StringIndexOutOfBoundsException. For example, "0A1B2C" becomes "0A,1B,2C".
            String hex = stringBuilder.substring(i, i += 2);
            finalBuilder.append(hex);
            // This check leaves out a comma after the final pair.
            if (i < stringBuilder.length()) {
                finalBuilder.append(",");
            }
        }

        return finalBuilder.toString();
    }

}
