/*
 * Runs Bluetooth LE discovery through the scanner API available from API level 21, supplying the
 * superclass's start and stop hooks. Starting builds one scan filter, either matching a fixed
 * service UUID or matching everything, and scans in low-latency mode. Each result that carries a
 * scan record is passed, with its device and RSSI, to handleAfterFindingDevice.
 */
package com.zenlenex.feconnect.bt.bluetooth.api;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import com.zenlenex.feconnect.bt.bluetooth.util.BleUuid;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BluetoothControllerV21 extends BluetoothController {

    /**
     * One callback instance is used for both starting and stopping, because stopScan identifies
     * the scan to end by the callback object given to startScan.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Results without a scan record are dropped, so handleAfterFindingDevice never
            // receives a null byte array from here.
            if (result != null && result.getScanRecord() != null) {
                handleAfterFindingDevice(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }
    };

    public BluetoothControllerV21(Context context) {
        super(context);
    }

    @Override
    protected void makeAdapterStopScan() {
        // getBluetoothLeScanner returns null while Bluetooth is off, so start and stop silently do
        // nothing then.
        if (mBluetoothAdapter != null &&
                mBluetoothAdapter.getBluetoothLeScanner() != null) {
            if (scanCallback != null) {
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            }
        }
    }

    @Override
    protected void makeAdapterStartScan(boolean isFilter) {
        if (mBluetoothAdapter != null &&
            mBluetoothAdapter.getBluetoothLeScanner() != null) {
            ScanFilter filter;

            if(isFilter){
                filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(BleUuid.METOLIUS_SERVICE_UUID.toString())).build();

            }
            else {
                // A filter built with no criteria matches every advertisement, so an unfiltered
                // scan reports all nearby devices.
                filter = new ScanFilter.Builder().build();

            }
            List<ScanFilter> filters = new ArrayList<>();

            filters.add(filter);

            // The scan runs with the filter list built above.
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            mBluetoothAdapter.getBluetoothLeScanner().startScan(filters, settings, scanCallback);
        }
    }

}
