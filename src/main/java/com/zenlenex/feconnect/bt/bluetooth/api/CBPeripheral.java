/*
 * Wraps a discovered BluetoothDevice together with the RSSI and scan record seen at discovery. It
 * also holds a connection state and a last-seen time, which callers update through setters.
 * Connecting is delegated to the wrapped device.
 */
package com.zenlenex.feconnect.bt.bluetooth.api;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

public class CBPeripheral {

    /**
     * setState accepts any int, so these two values are a convention rather than an enforced
     * range.
     */
    public static final int CONNECTION_STATE_DISCONNECTED = 0;
    public static final int CONNECTION_STATE_CONNECTED = 1;

    private BluetoothDevice mBluetoothDevice;
    private int mRSSI; // received signal strength
    private int mState = CONNECTION_STATE_DISCONNECTED;
    /**
     * -1 marks that no time has been recorded until setLastFoundTime is called.
     */
    private long mLastFoundTime = -1;
    @SuppressWarnings("unused")
    private byte[] mScanRecord;

    public CBPeripheral(BluetoothDevice device, int rssi, byte[] scanRecord) {

        mBluetoothDevice = device;
        mRSSI = rssi;
        mScanRecord = scanRecord;
    }

    public String getName() {
        // Only getName tolerates a null device; getAddress and connectGatt dereference it directly
        // and throw NullPointerException.
        if (mBluetoothDevice != null) {
            return mBluetoothDevice.getName();
        }
        return null;
    }

    public String getAddress() {

        return mBluetoothDevice.getAddress();
    }

    public void setRSSI (int rssi) {
        mRSSI = rssi;
    }

    public int getState() {
        return mState;
    }

    public void setState(int mState) {
        this.mState = mState;
    }

    public long getLastFoundTime() {
        return mLastFoundTime;
    }

    public void setLastFoundTime(long mLastFoundTime) {
        this.mLastFoundTime = mLastFoundTime;
    }

    public BluetoothDevice getBluetoothDevice() {

        return mBluetoothDevice;
    }

    public BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback bluetoothGattCallback) {
        // The returned BluetoothGatt reports connection changes to the given callback.
        return getBluetoothDevice().connectGatt(context, autoConnect, bluetoothGattCallback);

    }
}
