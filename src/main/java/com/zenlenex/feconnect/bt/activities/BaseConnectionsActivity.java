/*
 * Connects the app to a Bluetooth LE starter and decides where to go next. The activity registers
 * a callback on the shared BluetoothController only while resumed. A connection starts by
 * peripheral name. A successful pair result starts a 3-second timer, and the timer then runs a
 * background task on a fresh BluetoothRequest. That task either probes for bootload mode or reads
 * firmware and serial data into a Device held by the application object. The pair callback, the
 * timer, the task and user cancellation share the isPaired, isConnected and isCancelConnection
 * flags. The task's outcome opens ConnectedToDeviceActivity or shows a failure alert.
 */
package com.zenlenex.feconnect.bt.activities;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.zenlenex.feconnect.NPT_FEConnect;
import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.bluetooth.api.BluetoothController;
import com.zenlenex.feconnect.bt.bluetooth.api.BluetoothRequest;
import com.zenlenex.feconnect.bt.bluetooth.api.CBPeripheral;
import com.zenlenex.feconnect.bt.bluetooth.callback.BluetoothCallback;
import com.zenlenex.feconnect.bt.bluetooth.communicationObjects.Address;
import com.zenlenex.feconnect.bt.bluetooth.communicationObjects.BootloadObject;
import com.zenlenex.feconnect.bt.bluetooth.util.FEUtilities;
import com.zenlenex.feconnect.bt.database.objects.Device;
import com.zenlenex.feconnect.bt.database.objects.PackageVersionTable;
import com.zenlenex.feconnect.bt.database.objects.PairingInfo;
import com.zenlenex.feconnect.bt.utils.AlertHelper;
import com.zenlenex.feconnect.bt.utils.Constants;
import com.zenlenex.feconnect.bt.utils.Utils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses receive scan results through the two empty protected hooks, while pairing, info
 * reading and alerts stay in this class.
 */
public class BaseConnectionsActivity extends BaseActivity {
    private static final String TAG = "ConnectionsActivity";

    /**
     * Shared controller fetched in onCreate and again on every onResume; the public connect and
     * alert methods rely on onCreate having set it.
     */
    private BluetoothController mBluetoothController;
    /**
     * At most one timer is live, because starting one always cancels and clears the previous one
     * first.
     */
    private CountDownTimer      mCountDownTimer;

    /**
     * Set from the pair callback and cleared by resetAllValues, cancellation and task cancel;
     * getDeviceInfos and every read step in the task proceed only while it is true.
     */
    private boolean isPaired = false;
    /**
     * Set true only by a successful info read or an answered bootload probe; onPostExecute needs
     * it together with isPaired and a running request to open the connected screen.
     */
    private boolean isConnected = false;
    /**
     * Suppresses both error alerts while true. Set by the user's cancel and at the end of a failed
     * task, and cleared by resetAllValues, which both alert handlers call after their check.
     */
    private boolean isCancelConnection = false;

    /**
     * Kept on a successful pair so resetAllValues can disconnect it later if it is still in the
     * connected state.
     */
    private CBPeripheral         mPairedPeripheral;
    /**
     * Latest info task; cancelled from the alert's OK button, the user's cancel and onDestroy.
     */
    private DeviceInfoTask       mDeviceInfoTask;
    /**
     * New instance per getDeviceInfos call; the task reads it throughout, so the task must only
     * run after getDeviceInfos has assigned it.
     */
    private BluetoothRequest     mRequest;

    /**
     * Supplied by callers through setPairingInfo; when it is null, the task logs an error instead
     * of updating the last connected date.
     */
    private PairingInfo          mPairingInfo;

    /**
     * Keeps one alert on screen: each handler dismisses a still-showing previous dialog before
     * creating the next.
     */
    private Dialog               mAlertDialog;

    /**
     * Static, so it is shared by every instance. Utils.requestPermission sees true only on the
     * first request in the process, and false after that.
     */
    private static boolean firstTime = true;

    public BluetoothController getmBluetoothController() {
        return mBluetoothController;
    }

    // handler for bluetooth callback which will be called when device connect/disconnect
    private BluetoothCallback mBluetoothCallback = new BluetoothCallback() {
        // May be called off the UI thread, so the flag is recorded at once and the UI work is
        // posted. Success schedules the info read and keeps the peripheral. Failure clears the
        // flags, cancels any pending timer so getDeviceInfos cannot fire, hides progress, shows
        // the error alert and restarts scanning.
        @Override
        public void didDiscoveredBLEDevice(final CBPeripheral cbPeripheral, boolean paired) {
            isPaired = paired;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (paired && (cbPeripheral != null)) {
                        isPaired = true;
                        Log.e(TAG, "\n\n############ Paired: " + cbPeripheral.getName() + " device. \n\n");
                        // Create and start timer to wait before getting the device's infos.
                        startTimerToConnectDevice(cbPeripheral.getName());
                        // retain paired peripheral
                        mPairedPeripheral = cbPeripheral;
                    } else {
                        Log.e(TAG, "\n\n############ Pair error!\n\n");
                        isPaired = isConnected = false;
                        stopTimerToConnectDevice();
                        hideProgressDialog();
                        // The alert handler also calls resetAllValues, which disconnects
                        // mPairedPeripheral if it is still connected.
                        handleShowAlertConnectionError();
                        if (!mBluetoothController.isScanning()) {
                            mBluetoothController.startScanning();
                        }
                    }
                }
            });
        }

        // Both scan callbacks forward straight to the protected hooks without posting to the UI
        // thread, so overrides run on whatever thread the controller uses.
        @Override
        public void didFoundBLEDevice(final CBPeripheral peripheral, final long lastStartScanTime) {
            BaseConnectionsActivity.this.foundBLEDevice(peripheral, lastStartScanTime);
        }

        @Override
        public void didScanedBLEDevice(List<CBPeripheral> peripherals, long lastStartScanTime) {
            BaseConnectionsActivity.this.scanedBLEDevice(peripherals, lastStartScanTime);
        }
    };

    /**
     * A timeout or denial only clears isConnected, which sends onPostExecute down the failure path
     * once the task ends.
     */
    private BluetoothRequest.BluetoothRequestCallback mBluetoothRequestCallback = new BluetoothRequest.BluetoothRequestCallback() {
        @Override
        public void onTimeOut(BluetoothRequest request) {
            Log.e(TAG, "#######onTimeOut##########");
            isConnected = false;
        }

        @Override
        public void onDeniedRequest(BluetoothRequest request) {
            Log.e(TAG, "#######onDeniedRequest##########");
            isConnected = false;
        }
    };

    /**
     * Swallows interruption on purpose: cancel(true) interrupts the task's thread, so a sleep ends
     * early and the isCancelled checks that follow each call catch it.
     */
    private void sleep(long  value) {
        try {
            Thread.sleep(value);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Start a timer that gets the device's information when it finishes
     */
    private void startTimerToConnectDevice(final String channelName) {
        // 3000 ms with 1000 ms ticks. Integer division runs before Math.round, so a tick at 2999
        // ms remaining logs 2 seconds.
        final long INTERVAL = 3000;

        // Prevents repeated pair results from leaving two timers, each of which would start its
        // own task.
        stopTimerToConnectDevice();

        mCountDownTimer = new CountDownTimer(INTERVAL, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.i(TAG, "Wait " + Math.round(millisUntilFinished / 1000) + "(s) to get device infos.");
            }
            // Runs on the UI thread; getDeviceInfos re-checks isPaired because a cancel or pair
            // error during the wait may have cleared it.
            public void onFinish() {
                getDeviceInfos(channelName);
            }
        }.start();
    }

    private void stopTimerToConnectDevice() {
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Builds a fresh request with the timeout and denial callback, then starts the info task for
     * this channel; it does nothing if pairing was lost.
     */
    private void getDeviceInfos(String channelName) {
        if (isPaired) {
            mRequest = BluetoothRequest.newInstance(mBluetoothController);
            mRequest.setRequestCallback(mBluetoothRequestCallback);
            mDeviceInfoTask = new DeviceInfoTask(channelName);
            mDeviceInfoTask.execute();
        }
    }

    /**
     * Clears all three flags, including the cancel flag, and disconnects the retained peripheral
     * only if it reports the connected state; it does not stop the timer or the task.
     */
    private void resetAllValues() {
        isConnected = false;
        isPaired = false;
        isCancelConnection = false;

        if (null != mPairedPeripheral) {
            if (mPairedPeripheral.getState() == CBPeripheral.CONNECTION_STATE_CONNECTED) {
                mBluetoothController.disconnectFromDevice(mPairedPeripheral);
            }
            mPairedPeripheral = null;
        }
    }

    /**
     * Shown when the info task fails; it is skipped while the user's cancel flag is set, but
     * values are reset either way. OK also cancels any info task.
     */
    public void handleShowAlertFailedToConnectToStarter() {
        if (!isCancelConnection) {
            if (null != mAlertDialog && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            mAlertDialog = AlertHelper.createAndShowMessageWarningDialog (this,
                    getString(R.string.bt_failed_to_connect_to_starter),
                    getString(R.string.bt_starter_could_not_be_reached),
                    getString(R.string.bt_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (null != mDeviceInfoTask) {
                                mDeviceInfoTask.cancel(true);
                            }
                        }
                    }, false);
        }
        resetAllValues();
    }

    /**
     * Shown when no peripheral matches or pairing fails; like the other handler, it resets values
     * even when the alert is suppressed.
     */
    public void handleShowAlertConnectionError() {
        if (!isCancelConnection) {
            if (null != mAlertDialog && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            mAlertDialog = AlertHelper.createAndShowMessageWarningDialog(this,
                    getString(R.string.bt_device_error),
                    getString(R.string.bt_device_not_available),
                    getString(R.string.bt_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, false);
        }
        resetAllValues();
    }

    /**
     * Resets state and makes sure scanning runs, then looks the peripheral up by name. When one is
     * found, it shows a cancellable progress dialog and asks the controller to connect, and the
     * pair result arrives later in didDiscoveredBLEDevice.
     */
    public void connectToDevice(String channelName) {
        resetAllValues();
        if (!mBluetoothController.isScanning()) {
            mBluetoothController.startScanning();
        }
        CBPeripheral peripheral = mBluetoothController.findPeripheralByName(channelName);
        if (null != peripheral) {
            showProgressDialog("", getResources().getString(R.string.bt_connecting_to_device),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelConnectionToDevice();
                            dialog.dismiss();
                        }
                    });
            mBluetoothController.connectToDevice(peripheral);
        } else {
            handleShowAlertConnectionError();
        }
    }

    /**
     * The flag is set first so alerts raised during the teardown are suppressed. The callback is
     * removed around the disconnect and re-added at the end, so callbacks raised while
     * disconnecting do not reach this handler.
     */
    private void cancelConnectionToDevice() {
        isCancelConnection = true;
        // Cancel the timer that waiting device.
        stopTimerToConnectDevice();
        // Disconnect device
        if (mBluetoothController.getConnectedDevice() != null) {
            mBluetoothController.removeCallback(mBluetoothCallback);
            mBluetoothController.disconnectFromDevice(mBluetoothController.getConnectedDevice());
            isPaired = false;
        }
        if(null != mRequest)  {
            mRequest.release();
            isConnected = false;
        }

        if (!mBluetoothController.isScanning()) {
            mBluetoothController.startScanning();
        }

        // Check running task to get device infos
        if (null != mDeviceInfoTask) {
            // cancel(true) interrupts the worker, which then runs handleCancel at its next check;
            // AsyncTask skips onPostExecute for a cancelled task.
            mDeviceInfoTask.cancel(true);
        }

        hideProgressDialog();
        mBluetoothController.addCallback(mBluetoothCallback);
    }

    /**
     * Empty hook for subclasses, called for each found peripheral with the time of the last scan
     * start.
     */
    protected void foundBLEDevice(final CBPeripheral peripheral, final long lastStartScanTime) {
    }

    /**
     * Empty hook for subclasses, called with the scanned peripheral list.
     */
    protected void scanedBLEDevice(List<CBPeripheral> peripherals, long lastStartScanTime) {
    }

    public void setPairingInfo(PairingInfo pairingInfo) {
        mPairingInfo = pairingInfo;
    }
    /**
     * Entry point for enabling Bluetooth; the location permission is checked before the adapter
     * is.
     */
    public void handleEnableBluetoothDevice() {
        checkPermissions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBluetoothController = BluetoothController.sharedManager(getBaseContext());
    }

    /**
     * With coarse location granted, it launches the system enable-Bluetooth request when the
     * adapter exists but is off, without waiting for a result. Without the permission, it requests
     * it and then clears firstTime.
     */
    private void checkPermissions() {

        if (Utils.checkPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            BluetoothAdapter bluetoothAdapter = mBluetoothController.getBluetoothAdapter();
            if (null != bluetoothAdapter && !bluetoothAdapter.isEnabled()) {
                Intent mBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(mBluetoothIntent);
            }
        } else {
            Utils.requestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, firstTime, Constants.REQUEST_COARSE_LOCATION_PERMISSION_CODE);
            firstTime = false;
        }
    }

    /**
     * Re-runs the permission check when the matching request code comes back, and does not call
     * super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.REQUEST_COARSE_LOCATION_PERMISSION_CODE) {
            checkPermissions();
        }
    }

    /**
     * For each permission under the matching code, both branches call checkPermissions. Granted
     * moves on to the enable-Bluetooth step, and denied asks again with firstTime now false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; permissions.length>i ; i++){
            String permission = permissions[i];
            if (requestCode == Constants.REQUEST_COARSE_LOCATION_PERMISSION_CODE) {
                if ( (grantResults.length > 0) && (grantResults[i] != PackageManager.PERMISSION_GRANTED) ){
                    checkPermissions();
                }
                else if (grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    checkPermissions();
                }
            }

        }
    }

    /**
     * Clears the application's current device, re-fetches the controller, registers the callback
     * only if absent so it is never added twice, and resumes scanning.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((NPT_FEConnect)getApplication()).setBluetoothDevice(null);
        mBluetoothController = BluetoothController.sharedManager(getBaseContext());

        if (!mBluetoothController.containsCallback(mBluetoothCallback)) {
            mBluetoothController.addCallback(mBluetoothCallback);
        }

        if (!mBluetoothController.isScanning()) {
            mBluetoothController.startScanning();
        }
    }

    /**
     * Releases the request, unregisters the callback and stops scanning, so pair results arriving
     * while paused are not handled here.
     */
    @Override
    protected void onPause() {
        if(null != mRequest) {
            mRequest.release();
        }
        mBluetoothController.removeCallback(mBluetoothCallback);
        // stop scanning
        if(mBluetoothController.isScanning()) {
            mBluetoothController.stopScanning();
        }
        super.onPause();
    }

    /**
     * Cancels any pending timer, disconnects the controller's connected device if paired, and
     * cancels the info task only while it is still running.
     */
    @Override
    protected void onDestroy() {
        stopTimerToConnectDevice();
        // Disconnect device
        if (isPaired)
            mBluetoothController.disconnectFromDevice(mBluetoothController.getConnectedDevice());

        // Release
        if (null != mDeviceInfoTask && mDeviceInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
            mDeviceInfoTask.cancel(true);
        }
        super.onDestroy();
    }

    public static String getTAG() {
        return TAG;
    }

    /*
    ***************************************************************************************************
    * TASK
    * ****************************************************************************************** TASK
    * *************************************************************************************************
    * */

    private class DeviceInfoTask extends AsyncTask<Void, Void, Void> {
        /**
         * Handshake result, normalised so that a Float becomes a Long; null means the device gave
         * no bit value.
         */
        private Object       mBitValueData;
        private String       mChannelName;
        /**
         * True when the bootload probe was answered; passed to the connected screen as the
         * bootloaderRedirect extra.
         */
        private boolean      mBootloaderRedirect;

        public DeviceInfoTask (String channelName) {
            this.mChannelName = channelName;
        }

        /**
         * Runs on the worker thread after a cancel is seen. It clears the shared flags and cancels
         * the request; onPostExecute will not run afterwards.
         */
        private void handleCancel() {
            isPaired = false;
            isConnected = false;

            if (null != mRequest) {
                mRequest.cancelRequest();
            }

            Log.e(TAG, "----------------------------------------");
            Log.e(TAG, "[DeviceInfoTask] Canceled !");
            Log.e(TAG, "----------------------------------------");
        }

        /**
         * Get devices by bitValue of device
         * @param bitValue         bitValue of device.
         */
        private List<Device> getDevices(Object bitValue) {
            // Returns null for a null or non-Long value or on an SQL error, otherwise the Device
            // rows whose BitValue equals the value cast to int, for example 5L matches BitValue 5.
            List<Device> result = null;

            if (bitValue != null && bitValue instanceof Long) {
                long val = (Long)bitValue;
                try {
                    QueryBuilder<Device, Integer> devicesQueryBuilder = getInternalDbHelper().getDeviceDao().queryBuilder();
                    devicesQueryBuilder.where().eq("BitValue", (int) val);
                    result = devicesQueryBuilder.query();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
            return result;
        }


        /**
         * Reads firmware, then the serial, re-checking pairing, request state and cancellation
         * around each sleep and blocking call. It fills in a Device and sets isConnected only when
         * the serial comes back as a Float; every early return leaves isConnected false.
         */
        private void getMoreInfos() {
            if (isPaired && !mRequest.isStop()) {
                // Empty defaults mean a missing or non-String firmware entry still yields a
                // Device, and the package query then matches empty versions.
                String ioBoardFirmware = "";
                String meterBoardFirmware = "";
                String serial ="";

                if (null != mBitValueData && isPaired && !mRequest.isStop()) {
                    if (isCancelled()) {
                        handleCancel();
                        return;
                    }
                    sleep(250);
                    if (isCancelled()) {
                        handleCancel();
                        return;
                    }
                    // Entries keyed 206 and 129 are taken as the IO board and meter board firmware
                    // strings when present.
                    HashMap<Integer, Object> mapIds = mRequest.getFirmwareInfos();
                    if (null != mapIds) {
                        Object tmpData = mapIds.get(206);
                        if (null != tmpData && tmpData instanceof String) {
                            ioBoardFirmware = (String) tmpData;
                        }
                        if (isCancelled()) {
                            handleCancel();
                            return;
                        }
                        tmpData = mapIds.get(129);
                        if (null != tmpData && tmpData instanceof String) {
                            meterBoardFirmware = (String) tmpData;
                        }
                    }
                    // Attemp to get Serial ID
                    if (isPaired && !mRequest.isStop()) {
                        if (isCancelled()) {
                            handleCancel();
                            return;
                        }
                        sleep(250);
                        if (isCancelled()) {
                            handleCancel();
                            return;
                        }
                        // Blocking read of address 213, whose Float result becomes the serial.
                        Object dataSerial = mRequest.getDataFromAddress(new Address(213));
                        if (isCancelled()) {
                            handleCancel();
                            return;
                        }

                        // Re-checked after the blocking read because pairing or the request may
                        // have stopped during it.
                        if (!isPaired || mRequest.isStop()) {
                            return;
                        }

                        // Serial Id
                        if (dataSerial != null && dataSerial instanceof Float) {
                            // Formatted with a 1.0 multiplier, then padded with "0" to width 10 by
                            // FEUtilities.padString.
                            serial = FEUtilities.stringWithMultiplier(((Float)dataSerial).floatValue(), 1.0);
                            serial = FEUtilities.padString(serial, "0", 10, true);

                            List<Device> lstDevice = getDevices(mBitValueData);
                            Device device = null;

                            try {
                                // Reuses the first Device with this bit value, or builds a new
                                // one. The outer null check makes mBitValueData non-null here, and
                                // a non-Long value gets bit value 0.
                                if (null != lstDevice && lstDevice.size() != 0) {
                                    device = lstDevice.get(0);
                                } else {
                                    device = new Device();
                                    if (mBitValueData instanceof Long) {
                                        device.setBitValue((int)((Long) mBitValueData).longValue());
                                    }
                                    else {
                                        device.setBitValue(0);
                                    }
                                    device.setDevice("");
                                    device.setDeviceType("Metolius");
                                }

                                // These fields are set on reused rows too; this method keeps the
                                // Device only on the application object and does not write it back
                                // to the Device table.
                                device.setChanelName(mChannelName);
                                device.setSerial(serial);
                                device.setIOBoardFirmware(ioBoardFirmware);
                                device.setMeterBoardFirmware(meterBoardFirmware);
                                device.setLatestConnectionDate(new Date());

                                // Get current version for this device (board1Version and board2Version).
                                if (ioBoardFirmware.contains("v")) {
                                    ioBoardFirmware = ioBoardFirmware.replace("v", "");
                                }
                                if (meterBoardFirmware.contains("v")) {
                                    meterBoardFirmware = meterBoardFirmware.replace("v", "");
                                }

                                QueryBuilder<PackageVersionTable, String> packageVersionQueryBuilder = getInternalDbHelper().getPackageVersionTableDao().queryBuilder();
                                packageVersionQueryBuilder.where().eq("Board1Version", ioBoardFirmware)
                                                                  .and()
                                                                  .eq("Board2Version", meterBoardFirmware);

                                List<PackageVersionTable> lstNewPackageVersion = packageVersionQueryBuilder.query();

                                // Use the package version matching both firmware versions, if any.
                                if (null != lstNewPackageVersion && lstNewPackageVersion.size() != 0) {
                                    device.setPackageVersion(lstNewPackageVersion.get(0).getPackageVersion());
                                } else {
                                    // Without a row matching both versions, the package version is
                                    // the localised unknown string.
                                    device.setPackageVersion(getString(R.string.bt_unknown));
                                }
                                // Only the last connected date of the pairing record is updated,
                                // using the timestamp just set on the device.
                                if (null != mPairingInfo) {
                                    Dao paringInfoDao = getAppDbHelper().getPairingInfoDao();
                                    // Update pairing status table
                                    mPairingInfo.setLastConnectedDate(device.getLatestConnectionDate());
                                    paringInfoDao.update(mPairingInfo);
                                }
                                else {
                                    Log.e(TAG, "Could not find pairing status from database by device " + device.getDevice() + ". Please fix ASAP!");
                                }

                                // Save Current device to App
                                NPT_FEConnect nptFEConnect = (NPT_FEConnect)getApplication();
                                // onResume clears this again, so the device is held only until
                                // this activity resumes.
                                nptFEConnect.setBluetoothDevice(device);

                                // Sole place where the info-read path marks success.
                                isConnected = true;

                                Log.i(TAG, "Connected: " + device.getDevice() + " device. Bitvalue = " + device.getBitValue());
                                Log.i(TAG,"           Serial:             "+ serial);
                                Log.i(TAG,"           IOBoardFirmware:    "+ device.getIOBoardFirmware());
                                Log.i(TAG,"           MeterBoardFirmware: "+ device.getMeterBoardFirmware());
                                Log.i(TAG,"           Version:            "+ device.getPackageVersion());
                            } catch (SQLException ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            // A missing or non-Float serial cancels the request and leaves
                            // isConnected false.
                            mRequest.cancelRequest();
                        }
                    }
                }
            }
        }

        // #/ Check if current device is in Bootload mode or in FW mode ?
        private boolean determineIfInFirmwareMode() throws UnsupportedEncodingException {
            Log.e(TAG, "1. Trying to check device on Bootloading mode....");

            mRequest.setBootloading(true);
            mRequest.setReceivedNak(false);
            mRequest.setReceivedAck(false);

            BootloadObject bootloadObject = new BootloadObject();
            // A zero-size bootload object is enough for a ping command.
            bootloadObject.initBootloadWithSize(0);
            bootloadObject.setupPingCommand();

            if (isCancelled()) {
                handleCancel();
                return false;
            }

            mRequest.sendDataToDevice(bootloadObject.getDataPacket());
            if (isCancelled()) {
                handleCancel();
                return false;
            }
            mRequest.sleep(5000);

            if (mRequest.isReceivedAck() || mRequest.isReceivedNak()) {
                mRequest.setReceivedNak(false);
                return true;
            }
            Log.e(TAG, "2. Trying to check device on Bootloading mode (110 times)...");

            // Both flags are cleared so an answer counted in phase two can only come from the
            // retries.
            mRequest.setReceivedNak(false);
            mRequest.setReceivedAck(false);

            for (int i = 0; i < 110; i++) {
                // Check if task is cancelled
                if (isCancelled()) {
                    handleCancel();
                    return false;
                }

                mRequest.sleep(100);
                if (isCancelled()) {
                    handleCancel();
                    return false;
                }

                if (mRequest.isReceivedNak() || mRequest.isReceivedAck()) {
                    mRequest.setReceivedNak(false);
                    return true;
                }
                mRequest.sendDataToDevice(bootloadObject.getDataPacket());
                if (isCancelled()) {
                    handleCancel();
                    return false;
                }
            }
            // Gives up with the bootloading mode and both answer flags cleared.
            mRequest.setBootloading(false);
            mRequest.setReceivedNak(false);
            mRequest.setReceivedAck(false);

            return false;
        }

        /**
         * Waits 250 ms, clears the bootload flag, then handshakes. Three outcomes follow: no bit
         * value means a bootload probe, a bit value with an initial bootload connection means a
         * probe with a fallback, and anything else goes straight to the info read.
         */
        @Override
        protected Void doInBackground(Void... params) {
            sleep(250);

            // firstly, set Bootloading flag to FALSE
            mRequest.setBootloading(false);

            // A null handshake result is read as "no bit value answered", which sends the task
            // into the bootload probe; a non-null result is the bit value used to look up Device
            // rows.
            // Numbers come back as Float; the bit value is kept as the Long the lookups expect.
            Object bitValue = mRequest.handShake();
            // For example, a Float of 37.9 becomes the Long 37, because longValue truncates.
            mBitValueData = bitValue instanceof Float ? Long.valueOf(((Float) bitValue).longValue()) : bitValue;
            if (isCancelled()) {
                handleCancel();
                return null;
            }
            if (null == mBitValueData) {
                boolean isInFirmwareMode = false;
                try {
                    isInFirmwareMode = determineIfInFirmwareMode();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // An answered probe marks the device connected in bootloader mode, and
                // onPostExecute sends the redirect extra as true.
                if (isInFirmwareMode) {
                    mBootloaderRedirect = true;
                    isConnected = true;
                }
                else {
                    isConnected = false;
                }
            } else {
                // Check if this is a redirection
                if (mRequest.isInitialConnectionInBootload()) {
                    Log.i(TAG, "\n\n##### Initial Connection In Bootload (Device already in DFU) #####\n\n");
                    boolean isInFirmwareMode = false;
                    try {
                        isInFirmwareMode = determineIfInFirmwareMode();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (isInFirmwareMode) {
                        mBootloaderRedirect = true;
                        isConnected = true;
                    } else {
                        // Get devices by BitValue
                        List<Device> lstDevice = getDevices(mBitValueData);

                        // Check if this is normal situation
                        if (null != lstDevice && lstDevice.size() != 0) {
                            getMoreInfos();
                        } else {
                            isConnected = false;
                        }
                    }
                } else {
                    getMoreInfos();
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread only for an uncancelled task. Success needs pairing, a running
         * request and isConnected. Failure disconnects, rescans and alerts; the alert resets the
         * flags, and isCancelConnection is set afterwards, so it stays true until the next
         * connectToDevice.
         */
        @Override
        protected void onPostExecute(Void dataGetted) {
            super.onPostExecute(dataGetted);
            hideProgressDialog();
            if (isPaired && !mRequest.isStop() && isConnected) {
                Intent intent = new Intent(BaseConnectionsActivity.this, ConnectedToDeviceActivity.class);
                intent.putExtra("bootloaderRedirect", mBootloaderRedirect);
                startActivity(intent);
            } else {
                mBluetoothController.disconnectFromDevice(mBluetoothController.getConnectedDevice());
                if (!mBluetoothController.isScanning()) {
                    mBluetoothController.startScanning();
                }
                handleShowAlertFailedToConnectToStarter();
                stopTimerToConnectDevice();
                isCancelConnection = true;
            }
        }
    }

}
