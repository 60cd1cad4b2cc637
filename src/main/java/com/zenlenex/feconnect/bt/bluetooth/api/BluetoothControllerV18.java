/*
 * Scanning backend for platforms before Lollipop, built on BluetoothAdapter's LE scan calls,
 * passing every result to handleAfterFindingDevice in the base class.
 */
package com.zenlenex.feconnect.bt.bluetooth.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zenlenex.feconnect.bt.bluetooth.util.BleUuid;

import java.util.UUID;

public class BluetoothControllerV18 extends BluetoothController {

    public BluetoothControllerV18(Context context) {
        super(context);
    }

    /**
     * The same callback object is passed to both startLeScan and stopLeScan, so it is kept in a
     * field.
     */
    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            handleAfterFindingDevice(device, rssi, scanRecord);
        }
    };

    @Override
    protected void makeAdapterStopScan() {
        if (mBluetoothAdapter != null) mBluetoothAdapter.stopLeScan(leScanCallback);
    }

    @Override
    protected void makeAdapterStartScan(boolean shouldFilterUuid) {
        if (mBluetoothAdapter == null) {
            return;
        }

        // With filtering on, only devices advertising the service UUID are reported.
        if (shouldFilterUuid) {
            mBluetoothAdapter.startLeScan(new UUID[]{BleUuid.METOLIUS_SERVICE_UUID}, leScanCallback);
        } else {
            mBluetoothAdapter.startLeScan(leScanCallback);
        }
    }

}
