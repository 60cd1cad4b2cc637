/*
 * Turns a scanned QR string into a device name and an encryption key, looks for a Bluetooth
 * peripheral with that name, and on success opens the next screen with both. startAnalyzeQRCode
 * runs the parsing and lookup in an AsyncTask behind a progress dialog. onPostExecute then either
 * calls handleValidateConnection or shows an error alert, whose OK button calls the
 * handleAnalyzeQRCodeError hook, empty here, for subclasses to override.
 */
package com.zenlenex.feconnect.bt.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.bluetooth.api.BluetoothController;
import com.zenlenex.feconnect.bt.bluetooth.api.CBPeripheral;
import com.zenlenex.feconnect.bt.bluetooth.encryption.EncryptionController;
import com.zenlenex.feconnect.bt.bluetooth.util.FEUtilities;
import com.zenlenex.feconnect.bt.utils.AlertHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses this with another activity to have access to handleValidateConnection
 */
public class AnalyzeQRCodeActivity extends BaseActivity {

    /**
     * Intent extra keys under which handleValidateConnection passes the key as hex text and the
     * peripheral name.
     */
    public static final String ENCRYPTION_KEY = "EncryptionKey";
    public static final String DEVICE_NAME_KEY = "DeviceName";

    private static final String TAG = "ScanQRCodeActivity";

    public void startAnalyzeQRCode(String symbol) {
        new ScanResultAsyncTask(symbol).execute();
    }

    protected void handleAnalyzeQRCodeError() {

    }

    private class ScanResultAsyncTask extends AsyncTask<Object, Object, Object> {

        private CBPeripheral mPeripheral;
        private byte[] mEncryptionKey;

        private String mSymbol;

        public ScanResultAsyncTask(String symbol) {
            mSymbol = symbol;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Parsing and lookup run off the UI thread; results go only into the task's fields,
            // which onPostExecute reads on the UI thread.
            List<String> qRCodeObjects = getInfoFromQrString(mSymbol);
            setQrCode(qRCodeObjects);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("", getResources().getString(R.string.bt_msg_wait), null);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            hideProgressDialog();

            // Both a key and a peripheral are needed; an unparsable string, a first tag shorter
            // than 9 characters or an unknown name leads to the alert.
            if (mPeripheral != null && mEncryptionKey != null) {
                handleValidateConnection(mPeripheral, mEncryptionKey);
            } else {
                handleShowAlertConnectionError();
            }
        }

        /**
         * Takes the first non-empty part between /k separators, keeps the text before its first
         * /o, and splits that on /0, dropping empty pieces; returns null for null input or when
         * nothing is left. Example: "/kAB/0CD/oEF" splits on /k into "" and "AB/0CD/oEF", the
         * second splits on /o to "AB/0CD", and that splits on /0 into AB and CD.
         */
        private List<String> getInfoFromQrString(String uRL) {
            if (uRL != null) {
                List<String> tagList = new ArrayList<String>();
                String[] split1 = uRL.split("/k");
                for (int i = 0; i < split1.length; i++) {
                    String string = split1[i];
                    if (!string.equals(""))
                        tagList.add(string);
                }
                if (tagList.size() != 0) {
                    String[] split2 = tagList.get(0).split("/o");
                    tagList.clear();
                    // A part made only of /o separators splits to an empty array, so index 0 is
                    // read only when present.
                    if (split2.length != 0)
                        split2 = split2[0].split("/0");
                    for (int i = 0; i < split2.length; i++) {
                        if (!split2[i].equals(""))
                            tagList.add(split2[i]);
                    }
                }
                if (tagList.size() != 0)
                    return tagList;
                else
                    return null;
            } else {
                return null;
            }
        }

        /**
         * This method is called to parse the QR successfully and load the
         * encryption key in to memory and start the connection process for
         * device validation.
         */
        private void setQrCode(List<String> tagList) {
            if (tagList != null && tagList.size() != 0) {
                // Only the first tag is used: its characters from index 9 on name the device,
                // while the key is built from the whole tag. Example: a 12-character tag gives a
                // 3-character name, exactly 9 gives an empty name, and fewer than 9 sets neither
                // field.
                String deviceTypeNameAddress = tagList.get(0);
                if (deviceTypeNameAddress.length() >= 9) {
                    String deviceName = deviceTypeNameAddress.substring(9);

                    mEncryptionKey = FEUtilities.convertAsciiStringToHexData(deviceTypeNameAddress);

                    Log.e(TAG, "EncryptionKey loaded");

                    // Determine if the device is available
                    determineDevice(deviceName);
                }
            } else {
                // This runs on the background thread; onPostExecute shows the error on the UI
                // thread, since both fields stay null.
            }
        }

        /**
         * Looks up the device with the given name and stores it if found.
         *
         * @return always null
         */
        private CBPeripheral determineDevice(String deviceName) {
            // Looks the name up through the shared BluetoothController; when nothing is found
            // mPeripheral stays null.
            BluetoothController bluetoothController = BluetoothController.sharedManager(getBaseContext());
            CBPeripheral peripheral = bluetoothController.findPeripheralByName(deviceName);
            if (peripheral != null) {
                if (peripheral != null) {
                    mPeripheral = peripheral;
                }
            }
            return null;
        }
    }

    private void handleShowAlertConnectionError() {
        AlertHelper.createAndShowMessageWarningDialog(AnalyzeQRCodeActivity.this,
                getString(R.string.bt_device_error),
                getString(R.string.bt_failed_to_connect_location), getString(R.string.bt_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e("DeleteConnectedDevice", "Delete connected device");
                        dialog.dismiss();
                        handleAnalyzeQRCodeError();
                    }
                }, false);
    }

    /**
     * Installs the key in the shared EncryptionController before starting
     * ScanQRCodeSuccessActivity, so it is in place when that screen begins; the key also travels
     * in the intent as hex text.
     */
    protected void handleValidateConnection(CBPeripheral peripheral, byte[] encryptionKey) {
        Log.e(TAG, "Discovered: " + peripheral.getName());

        // Initialize the encryption part of our BLE connection
        EncryptionController.sharedManager().setMyKey(encryptionKey);

        Intent intent = new Intent(AnalyzeQRCodeActivity.this, ScanQRCodeSuccessActivity.class);
        intent.putExtra(DEVICE_NAME_KEY, peripheral.getName());
        String encryptionKeyString = FEUtilities.convertDataToHexString(encryptionKey);
        intent.putExtra(ENCRYPTION_KEY, encryptionKeyString);
        startActivity(intent);
    }
}
