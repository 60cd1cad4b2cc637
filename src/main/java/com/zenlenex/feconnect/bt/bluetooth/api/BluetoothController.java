/*
 * Singleton that scans for BLE devices, keeps a list of found peripherals, connects to one over
 * GATT and exchanges data through one characteristic, optionally AES-CFB8 encrypted in both
 * directions. Subclasses supply only makeAdapterStartScan and makeAdapterStopScan, and
 * sharedManager picks the subclass by platform level. Scanning runs in timed rounds: a countdown
 * timer ends each round after SCAN_PERIOD, reports the device list and starts another round while
 * scanning is allowed. An empty first round turns the service UUID filter off for later rounds.
 * Every event, from a device found to data received, is passed to all registered BluetoothCallback
 * listeners.
 */
package com.zenlenex.feconnect.bt.bluetooth.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.bluetooth.callback.BluetoothCallback;
import com.zenlenex.feconnect.bt.bluetooth.encryption.EncryptionController;
import com.zenlenex.feconnect.bt.bluetooth.util.BleUuid;
import com.zenlenex.feconnect.bt.bluetooth.util.FEUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BluetoothController {

    private static final String TAG = "BluetoothController";
    /**
     * Length of one scan round in milliseconds. ONE_SECOND is both the timer tick and the minimum
     * gap between didFoundBLEDevice reports.
     */
    private static final long SCAN_PERIOD = 5000;
    private static final int ONE_SECOND = 1000;

    /**
     * Message of the Exception passed to onError when startScanning finds Bluetooth switched off.
     */
    public static final String BLE_DOES_NOT_ENABLE_EXCEPTION = "BLE_DOES_NOT_ENABLE_EXCEPTION";

    private static BluetoothController mInstance;
    protected BluetoothAdapter mBluetoothAdapter;

    private Context mContext;
    private boolean mShouldEncryptData;
    /**
     * True while scan rounds should continue. The timer's onFinish starts a new round only when it
     * is set, and isScanning reports it.
     */
    private boolean mIsAllowToScan = false;
    /**
     * When set, sendDataToDevice sends nothing and disconnects a connected peripheral.
     * connectToDevice clears it.
     */
    private boolean mCancelConnection = false;
    /**
     * Holds BluetoothGatt.STATE_* values. disconnectFromDevice skips disconnect() while it is
     * DISCONNECTING or DISCONNECTED.
     */
    private int mStatus = BluetoothGatt.STATE_DISCONNECTED;
    /**
     * Start time in milliseconds of the current scan round, passed to the scan callbacks. It is -1
     * until the first scan.
     */
    private long mLastStartScan = -1;

    private BluetoothGatt mConnGatt;
    private CBPeripheral mConnectedPeripheral;

    /**
     * Set from the GATT callback thread and polled by the sending thread, hence volatile.
     */
    private volatile boolean isCharacteristicWriteSuccess = false;

    /**
     * A CopyOnWriteArrayList, so listeners can be added or removed while a notification loop is
     * iterating.
     */
    private List<BluetoothCallback> mBluetoothCallbacks;
    private List<CBPeripheral> mDevices;

    /**
     * Whether scans filter on the service UUID. Once cleared after an empty first round, it stays
     * false.
     */
    private boolean mShouldFilterUUID = true;
    private boolean mIsFirstScan = true;

    /**
     * Receives every GATT event for mConnGatt. Connection changes drive mStatus and the
     * peripheral's state, and discovery results reach listeners through didDiscoveredBLEDevice.
     */
    private BluetoothGattCallback mGattcallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // Service discovery starts as soon as the link is up. Listeners hear of success only
            // later, from onServicesDiscovered.
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                Log.i(TAG, "STATE_CONNECTED: " + gatt.getDevice().getName());
                mStatus = newState;
                Log.d(TAG, "Attempting to start service discovery: " + mConnGatt.discoverServices());

                if (mConnectedPeripheral != null) {
                    mConnectedPeripheral.setState(CBPeripheral.CONNECTION_STATE_CONNECTED);
                }

            } else {

                // Any other state counts as disconnected. The GATT handle is closed and dropped so
                // connectToDevice can open a new one, then listeners get didDiscoveredBLEDevice
                // with false.
                try {
                    mConnGatt.close();
                    mConnGatt = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.i(TAG, "STATE_DISCONNECTED - " + newState);

                if (mConnectedPeripheral != null) {
                    mConnectedPeripheral.setState(CBPeripheral.CONNECTION_STATE_DISCONNECTED);
                }

                mStatus = BluetoothGatt.STATE_DISCONNECTED;
                didDiscoveredBLEDeviceCallbacks(mConnectedPeripheral, false);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery drops the link, and the resulting state change reports the
            // failure.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "Service discovery failed: " + status);
                gatt.disconnect();
                return;
            }
            // Notifications are enabled before success is reported, so device data can reach
            // onCharacteristicChanged.
            setNotifySensor(gatt);
            setRemoteRSSI(gatt);
            didDiscoveredBLEDeviceCallbacks(mConnectedPeripheral, true);
        }

        private void setNotifySensor(BluetoothGatt gatt) {
            BluetoothGattCharacteristic characteristic = gatt.getService(BleUuid.METOLIUS_SERVICE_UUID).getCharacteristic(BleUuid.METOLIUS_CHAR_UUID);
            // Enabling notification locally does not make the device send. Writing
            // ENABLE_NOTIFICATION_VALUE to the descriptor asks it to.
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleUuid.METOLIUS_CHAR_DES_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        private void setRemoteRSSI(BluetoothGatt gatt) {
            try {
                // This only queues the read. The value arrives later in onReadRemoteRssi.
                if (!gatt.readRemoteRssi()) {
                    Log.e(TAG, "Read RSSI failed");
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "Read RSSI failed.  Null pointer Exception.");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Ends the per-chunk wait in sendDataToDevice. A failed status leaves the flag false,
            // so the loop waits out its timeout.
            isCharacteristicWriteSuccess = status == BluetoothGatt.GATT_SUCCESS;
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "Callback: Wrote GATT Descriptor successfully.");
            } else {
                Log.e(TAG, "Callback: Error writing GATT Descriptor: " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] response = characteristic.getValue();
            // Incoming data is decrypted when encryption is on. On IOException the raw bytes are
            // passed to listeners unchanged.
            if (response != null && mShouldEncryptData) {
                try {
                    response = EncryptionController.sharedManager().aes_cfb8(false, response);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            onDataReceivedCallbacks(BluetoothController.this, response);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (mConnectedPeripheral != null) {
                mConnectedPeripheral.setRSSI(rssi);
            }
        }
    };

    private CountDownTimer mCountDownTimer = new CountDownTimer(SCAN_PERIOD, ONE_SECOND) {
        @Override
        public void onTick(long millisUntilFinished) {
            Log.w(TAG, "Rescan BLE in : " + Math.round((double) (millisUntilFinished / 1000)) + "(s)");
        }

        // Ends one scan round: it stops the adapter, may turn off the UUID filter, reports the
        // list, then starts another round unless scanning was stopped in the meantime.
        @Override
        public void onFinish() {
            Log.w(TAG, "Stopped scanning BLE Device in SCAN_PERIOD = " + SCAN_PERIOD);
            makeAdapterStopScan();

            if (mIsFirstScan) {
                // Only the first round can switch the filter off, and only if it found nothing.
                // The choice then holds for every later scan.
                if (mDevices.size() == 0) {
                    Log.w(TAG, "    * Your device might not be able to support UUID filter. Trying to scan without UUID filter...");
                    mShouldFilterUUID = false;
                }
                // Reset scan mode for next time scan.
                mIsFirstScan = false;
            }

            didScanedBLEDeviceCallbacks(mDevices, mLastStartScan);

            if (mIsAllowToScan) {/* don't restart scan after (scanning device is cancelled) */
                scanLeDevice(true, mShouldFilterUUID);
            }
        }
    };

    /**
     * Time of the last didFoundBLEDevice report, used to throttle those reports to one per second.
     */
    private Date mDate = new Date();

    public BluetoothController(Context context) {
        this.mContext = context;
        this.mBluetoothCallbacks = new CopyOnWriteArrayList<>();
        this.mDevices = new ArrayList<>();
        mBluetoothAdapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * The first caller's context creates the instance. Later calls return that same instance and
     * ignore their argument. Below Lollipop the V18 subclass is used, otherwise V21.
     */
    public static BluetoothController sharedManager(Context context) {
        if (mInstance == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //Use Old Library
                mInstance = new BluetoothControllerV18(context);
            } else {
                //Using Lollipop Library
                mInstance = new BluetoothControllerV21(context);
            }
        }
        return mInstance;
    }

    /**
     * Called by subclasses for each scan result. A listed address only gets its RSSI and
     * last-found time refreshed. A new address is added only if it has a name, except that the
     * first device into an empty list is added regardless.
     */
    protected void handleAfterFindingDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {

        CBPeripheral newDevice = new CBPeripheral(device, rssi, scanRecord);
        newDevice.setLastFoundTime(System.currentTimeMillis());

        if (mDevices.size() != 0) {

            String deviceMac = device.getAddress();
            List<CBPeripheral> tempDevice = new ArrayList<>();
            tempDevice.addAll(mDevices);

            boolean isExistDevice = false;

            for (CBPeripheral peripheral : tempDevice) {
                if (deviceMac.equals(peripheral.getAddress())) {
                    peripheral.setLastFoundTime(System.currentTimeMillis());
                    peripheral.setRSSI(rssi);
                    isExistDevice = true;
                    break;
                }
            }
            if (!isExistDevice && newDevice.getName() != null) {
                newDevice.setLastFoundTime(System.currentTimeMillis());
                mDevices.add(newDevice);
            }

        } else {
            mDevices.add(newDevice);
        }

        // Reports only named devices, at most once per ONE_SECOND. The object reported is the
        // freshly built one, not the listed entry for the same address.
        if ((new Date().getTime() - mDate.getTime() >= ONE_SECOND) && newDevice.getName() != null) {
            Log.i(TAG, "Found device: " + newDevice.getName());
            didFoundBLEDeviceCallbacks(newDevice, mLastStartScan);
            mDate = new Date();
        }
    }

    public void addCallback(BluetoothCallback bluetoothCallback) {
        mBluetoothCallbacks.add(bluetoothCallback);
    }

    public void removeCallback(BluetoothCallback bluetoothCallback) {
        if (containsCallback(bluetoothCallback)) {
            mBluetoothCallbacks.remove(bluetoothCallback);
        }
    }

    public boolean containsCallback(BluetoothCallback bluetoothCallback) {
        return bluetoothCallback != null && (mBluetoothCallbacks.contains(bluetoothCallback));
    }

    private void didDiscoveredBLEDeviceCallbacks(CBPeripheral device, boolean status) {
        for (BluetoothCallback callback : mBluetoothCallbacks) {
            callback.didDiscoveredBLEDevice(device, status);
        }
    }

    private void didScanedBLEDeviceCallbacks(List<CBPeripheral> device, long startTime) {
        for (BluetoothCallback callback : mBluetoothCallbacks) {
            callback.didScanedBLEDevice(device, startTime);
        }
    }

    private void didFoundBLEDeviceCallbacks(CBPeripheral device, long startTime) {
        for (BluetoothCallback callback : mBluetoothCallbacks) {
            callback.didFoundBLEDevice(device, startTime);
        }
    }

    private void startScanBLEDeviceCallbacks() {
        for (BluetoothCallback callback : mBluetoothCallbacks) {
            callback.startScanBLEDevice();
        }
    }

    private void didStopScanBLEDeviceCallbacks() {
        for (BluetoothCallback callback : mBluetoothCallbacks) {
            callback.didStopScanBLEDevice();
        }
    }

    private void onDataReceivedCallbacks(BluetoothController bluetoothController, byte[] data) {
        for (BluetoothCallback callback : mBluetoothCallbacks) {
            callback.onDataReceived(bluetoothController, data);
        }
    }

    private void onBLEErrorCallbacks(BluetoothController bluetoothController, Exception exception) {
        for (BluetoothCallback callback : mBluetoothCallbacks) {
            callback.onError(bluetoothController, exception);
        }
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public CBPeripheral getConnectedDevice() {
        return mConnectedPeripheral;
    }

    /**
     * Connects only a peripheral in the disconnected state, and stops scanning first. Its state
     * stays DISCONNECTED and it becomes mConnectedPeripheral, so onConnectionStateChange can mark
     * it CONNECTED. If a GATT handle already exists, it is closed and listeners get
     * didDiscoveredBLEDevice with false instead of a new connection.
     */
    public void connectToDevice(CBPeripheral device) {
        mCancelConnection = false;

        if (device == null) {
            return;
        }

        Log.i(TAG, "Connecting to device: " + device.getName());

        if (device.getState() != CBPeripheral.CONNECTION_STATE_DISCONNECTED) {
            return;
        }

        stopScanning();

        if (mConnGatt == null) {
            mConnGatt = device.connectGatt(mContext, false, mGattcallback);
            scanLeDevice(false, mShouldFilterUUID);
            mStatus = BluetoothGatt.STATE_CONNECTING;
            device.setState(CBPeripheral.CONNECTION_STATE_DISCONNECTED);
            mConnectedPeripheral = device;
        } else {
            Log.e(TAG, "Connecting to device: " + device.getName() + " error!. Please call disconnectFromDevice() after connectToDevice()");
            Log.e(TAG, "Trying to close BluetoothGatt...");
            try {
                mConnGatt.close();
                mConnGatt = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            didDiscoveredBLEDeviceCallbacks(device, false);
        }
    }

    /**
     * Listeners are told at once and mConnectedPeripheral is cleared. The GATT handle itself is
     * closed later, when onConnectionStateChange sees the link drop.
     */
    public void disconnectFromDevice(CBPeripheral device) {
        if (device == null) {
            return;
        }

        Log.i(TAG, "Disconnecting from device: " + device.getName());

        if (!(mConnGatt == null || mStatus == BluetoothGatt.STATE_DISCONNECTING || mStatus == BluetoothGatt.STATE_DISCONNECTED)) {
            mConnGatt.disconnect();
        }

        device.setState(CBPeripheral.CONNECTION_STATE_DISCONNECTED);
        mConnectedPeripheral = null;
        didDiscoveredBLEDeviceCallbacks(device, false);
    }

    /**
     * Blocks the calling thread. The packet is encrypted if enabled, split into 20-byte chunks,
     * and each chunk is written in turn, with a short wait for onCharacteristicWrite before the
     * next. A 45-byte packet goes out as 20, 20 and 5 bytes from offsets 0, 20 and 40.
     */
    public void sendDataToDevice(byte[] packet) {
        if (mCancelConnection) {
            if (mConnectedPeripheral.getState() == CBPeripheral.CONNECTION_STATE_CONNECTED) {
                disconnectFromDevice(mConnectedPeripheral);
            }
            return;
        }
        byte[] finalData = Arrays.copyOf(packet, packet.length);
        int offset = 0;
        int length;
        // 20 bytes is the write payload at the default ATT MTU of 23.
        int dataSpace = 20;
        if (mConnectedPeripheral == null || mConnectedPeripheral.getState() != CBPeripheral.CONNECTION_STATE_CONNECTED) {
            return;
        }
        if (mShouldEncryptData) {
            try {
                // If encryption throws, the unencrypted copy is sent instead.
                finalData = EncryptionController.sharedManager().aes_cfb8(true, packet);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BluetoothGattCharacteristic characteristic = getMetoliusCharacteristic();
        // getMetoliusCharacteristic returns null when mConnGatt is null or lacks the service.
        if (characteristic == null) {
            Log.e(TAG, "We aren't connected to a drive, do nothing");
            return;
        }
        while (offset < finalData.length) {
            if (finalData.length - offset > dataSpace) {
                length = dataSpace;
            } else {
                length = finalData.length - offset;
            }
            byte[] packetToSend = new byte[length];
            System.arraycopy(finalData, offset, packetToSend, 0, length);
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            characteristic.setValue(packetToSend);

            // The link can drop between chunks, and the remaining chunks are then abandoned.
            if (mConnGatt == null) {
                break;
            }

            // Waits in 5 ms steps while timeoutCount is at most 50, so at most 11 sleeps, about 55
            // ms per chunk.
            int timeoutCount = 0;
            int defaultTimeout = 50; // = 50ms.
            int waitTime = 5;

            // Cleared before each write, so a success from the previous chunk cannot end this
            // chunk's wait.
            isCharacteristicWriteSuccess = false;
            mConnGatt.writeCharacteristic(characteristic);

            // Wait until write characteristic successful.
            while (!isCharacteristicWriteSuccess && timeoutCount <= defaultTimeout) {
                timeoutCount += waitTime;
                sleep(waitTime);
            }

            // Stepping by dataSpace instead of length is enough, because only the last chunk can
            // be shorter.
            offset += dataSpace;
        }
    }

    /**
     * Encrypts the packet the same way as sendDataToDevice and logs it as hex, without touching
     * the GATT connection.
     */
    public void DEBUGsendDataToDevice(byte[] packet) {
        byte[] finalData = packet;
        int offset = 0;
        int length;
        int dataSpace = 20;

        if (mShouldEncryptData) {
            Log.i(TAG, "DEBUG-mShouldEncryptData: YES");
            try {
                finalData = EncryptionController.sharedManager().aes_cfb8(true, packet);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.i(TAG, "DEBUG-Packet: " + FEUtilities.convertDataToHexString(finalData));

        while (offset < finalData.length) {
            if (finalData.length - offset > dataSpace) {
                length = dataSpace;
            } else {
                length = finalData.length - offset;
            }
            byte[] packetToSend = new byte[length];
            System.arraycopy(finalData, offset, packetToSend, 0, length);
            offset += dataSpace;
        }
    }

    /**
     * Polls every 50 ms until the last write is confirmed or more than one second has passed.
     * Returns at once if the flag is already set.
     */
    public void waitCharacteristicWriteSuccess() {
        long start = System.currentTimeMillis();
        long defaultTimeout = 1000L;
        while (!isCharacteristicWriteSuccess) {
            sleep(50);
            long endWait = System.currentTimeMillis();
            if ((endWait - start) > defaultTimeout) {
                break;
            }
        }
    }

    public void startScanning() {
        // Ensures BLE is supported on the device; if not, shows a toast.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(mContext, R.string.bt_ble_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }

        // No Bluetooth adapter available on this device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(mContext, R.string.bt_error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }

        // Bluetooth is turned off: report the error to the callbacks.
        if (!mBluetoothAdapter.isEnabled()) {
            onBLEErrorCallbacks(this, new Exception(BLE_DOES_NOT_ENABLE_EXCEPTION));
            Log.e(TAG, "BLE does not enable");
            return;
        }

        // Starts only the first round. The timer's onFinish starts the later ones.
        scanLeDevice(true, mShouldFilterUUID);
    }

    /**
     * Does nothing while Bluetooth is off, so in that case mIsAllowToScan and the timer keep their
     * state.
     */
    public void stopScanning() {
        if (null == mBluetoothAdapter) {
            return;
        }
        if (mBluetoothAdapter.isEnabled()) {
            scanLeDevice(false, mShouldFilterUUID);
        }
    }

    public boolean isScanning() {
        return mIsAllowToScan;
    }

    public boolean isShouldEncryptData() {
        return mShouldEncryptData;
    }

    public void setShouldEncryptData(boolean mShouldEncryptData) {
        this.mShouldEncryptData = mShouldEncryptData;
    }

    public BluetoothGattCharacteristic getMetoliusCharacteristic() {
        // mConnGatt is read once into a local, so a callback that nulls it in between cannot break
        // the check.
        BluetoothGatt gatt = mConnGatt;
        if (gatt == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(BleUuid.METOLIUS_SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(BleUuid.METOLIUS_CHAR_UUID);
    }

    /**
     * Starting records the round start, runs the timer and sets mIsAllowToScan before the adapter
     * scan, so onFinish knows to continue. Stopping clears the flag, halts the adapter and timer,
     * then reports the current list and didStopScanBLEDevice.
     */
    private void scanLeDevice(final boolean enable, final boolean shouldFilterUUID) {
        if (enable) {
            Log.i(TAG, "Start scan device...");
            // Stops scanning after a pre-defined scan period.
            mLastStartScan = System.currentTimeMillis();
            mCountDownTimer.start();
            mIsAllowToScan = true;
            makeAdapterStartScan(shouldFilterUUID);
            Log.i(TAG, "Start scanning BLE Device with METOLIUS_SERVICE_UUID = " + BleUuid.METOLIUS_SERVICE_UUID.toString());
            startScanBLEDeviceCallbacks();
        } else {
            Log.w(TAG, "######## Stop scan device ########");
            mIsAllowToScan = false;
            makeAdapterStopScan();
            mCountDownTimer.cancel();
            didScanedBLEDeviceCallbacks(mDevices, mLastStartScan);
            didStopScanBLEDeviceCallbacks();
        }
    }

    protected abstract void makeAdapterStopScan();

    protected abstract void makeAdapterStartScan(boolean shouldFilterUuid);

    /**
     * Interruption is swallowed, so the wait simply ends early.
     */
    private void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // nothing to do
        }
    }

    /**
     * Checks a snapshot of the device list, taken once on entry, up to five times at 100 ms apart,
     * about half a second in all when no name matches.
     */
    public CBPeripheral findPeripheralByName(String peripheralName) {
        List<CBPeripheral> clone = new ArrayList<>(mDevices);
        int numberOfLoop = 5;
        for (int loopIndex = 0; loopIndex < numberOfLoop; ++loopIndex) {
            for (CBPeripheral peripheral : clone) {
                if (peripheralName.equals(peripheral.getName())) {
                    return peripheral;
                }
            }
            sleep(100);
        }
        return null;
    }
}
