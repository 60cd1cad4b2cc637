package com.zenlenex.feconnect.bt.bluetooth.callback;

import com.zenlenex.feconnect.bt.bluetooth.api.BluetoothController;
import com.zenlenex.feconnect.bt.bluetooth.api.CBPeripheral;

import java.util.List;

/**
 * Every callback has an empty body, so a subclass overrides only the events it needs and ignores
 * the rest.
 */
public abstract class BluetoothCallback {
    /**
     * Callback when connection state changed
     * @param controller the BluetoothController
     */
    public void onConnectionStateChanged(BluetoothController controller) {}

    /**
     * Callback when BRSP mode changed
     * @param controller the BluetoothController
     */
    public void onBrspModeChanged(BluetoothController controller) {};

    /**
     * Callback when BRSP state changed
     * @param controller the BluetoothController
     */
    public void onBrspStateChanged(BluetoothController controller) {};

    /**
     * Callback when received data
     * @param controller the BluetoothController
     * @param data the data received
     */
    public void onDataReceived(BluetoothController controller, byte[] data) {}

    /**
     * Callback when sending data state changed
     * @param controller the BluetoothController
     */
    public void onSendingStateChanged(BluetoothController controller) {}

    /**
     * Callback when RSSI of current connection is updated
     * @param controller the BluetoothController
     */
    public void onRssiUpdate(BluetoothController controller) {}

    /**
     * Callback when error occurs
     * @param controller the BluetoothController
     * @param error the Exception
     */
    public void onError(BluetoothController controller, Exception error) {}

    /**
     * Callback when started scanning new devices
     */
    public void startScanBLEDevice(){}

    /**
     * Callback when finish scanning
     * @param peripheralList the list of peripheral found in current session
     * @param datetime the timestamp
     */
    public void didScanedBLEDevice(List<CBPeripheral> peripheralList, long datetime){}

    /**
     * Called for each peripheral as it is found, unlike didScanedBLEDevice which hands over the
     * whole list when scanning finishes.
     */
    public void didFoundBLEDevice(CBPeripheral peripheral, long datetime) {}

    /**
     * The boolean flag tells the receiver whether this peripheral is now connected: true once its
     * services are discovered, false when it disconnects or fails to connect.
     */
    public void didDiscoveredBLEDevice(CBPeripheral peripheral, boolean connected){}

    /**
     * Called when scanning stops; it has no arguments.
     */
    public void didStopScanBLEDevice(){}
}
