/*
 * Shows the home list of product families and drives two flows from it. Tapping the family row
 * runs startFeConnect, which tests the drive's Wi-Fi link. It then either swaps the content frame
 * for an error or help view, or starts the DownloadXML chain. That chain repeats the XML download
 * until the device data reports everything retrieved, runs once more to post the phone's time,
 * then opens NPT_ProductActivity. displayView, testDriveState and rootLayout record which view
 * fills the content frame, so back presses and onStop can rebuild the previous one. Separately,
 * each resume either asks UpdateManager for updates or starts downloading firmware files that
 * still lack a path, and a local broadcast links the two.
 */
package com.zenlenex.feconnect.bt.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlenex.feconnect.NPT_Constants;
import com.zenlenex.feconnect.NPT_Device;
import com.zenlenex.feconnect.NPT_DeviceData;
import com.zenlenex.feconnect.NPT_DeviceResults;
import com.zenlenex.feconnect.NPT_FEConnect;
import com.zenlenex.feconnect.NPT_NetworkUtils;
import com.zenlenex.feconnect.NPT_ProductActivity;
import com.zenlenex.feconnect.NPT_XMLDownloader;
import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.UpdateManager;
import com.zenlenex.feconnect.bt.adapters.BaseSectionAdapter;
import com.zenlenex.feconnect.bt.database.objects.DeviceDetail;
import com.zenlenex.feconnect.bt.database.objects.FirmwareFile;
import com.zenlenex.feconnect.bt.interfaces.DownloadTaskEventListener;
import com.zenlenex.feconnect.bt.utils.PreferenceUtil;
import com.zenlenex.feconnect.bt.utils.StringUtils;
import com.zenlenex.feconnect.bt.webservices.FirmwareDownloadTask;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.List;

public class HomeActivity extends BaseActivity {

    /**
     * Section indices of the BleDeviceAdapter list: section 0 holds the single family row, section
     * 1 the two Bluetooth rows.
     */
    private static final int FAMILY_PRODUCT_SECTION = 0;
    private static final int BLUETOOTH_PRODUCT_SECTION = 1;

    private static boolean firstTime = true;
    /**
     * False until the first onStop, so the first onResume after creation goes straight to the
     * firmware check; onStop sets it so later resumes ask UpdateManager first, and the updates
     * broadcast clears it again.
     */
    boolean shouldRetrieveUpdates;

    NPT_FEConnect feConnect;
    FrameLayout rootLayout;
    /**
     * Which view fills rootLayout: 0 for the home list, otherwise one of the two constants below;
     * onBackPressed branches on it.
     */
    private int displayView;
    private final int DISPLAYING_VIEW_ERROR = 1;
    private final int DISPLAYING_VIEW_HELP = 2;

    /**
     * Third element of the Wi-Fi test result, kept so onBackPressed can rebuild the matching error
     * view when leaving the help view; only "0" and "1" select a help setup.
     */
    private String testDriveState;

    /**
     * Masks one 16-bit word when sendDate splits the timestamp.
     */
    private final int DATE_MASK = 0xFFFF;

    /**
     * Selects the phase of the next DownloadXML pass: false downloads device XML, true posts the
     * current time; onPostExecute switches it between runs.
     */
    boolean shouldSendDateNow = false;
    private ProgressDialog progressDialog;
    /**
     * retryXMLCounter counts consecutive passes that returned an empty result list; onPostExecute
     * compares it with the maximum to stop retrying.
     */
    final int retryXMLMaxAttempts = 2;
    int retryXMLCounter = 0;

    // Software update:
    UpdateManager updateManager;


    /**
     * Fires when the update check started in onResume finishes; it clears the flag so a resume
     * without an intervening onStop skips that check, then runs the firmware check that onResume
     * deferred.
     */
    private BroadcastReceiver updatesRetrievedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            shouldRetrieveUpdates = false;
            checkIfThereAreFirmwareFilesToDownload();
        }
    };


    private View.OnClickListener settingsAction = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener aboutAction = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(HomeActivity.this, AboutActivity.class);
            startActivity(intent);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered only in onDestroy, so the receiver keeps listening
        // while the activity is stopped, not just while it is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(updatesRetrievedReceiver, new IntentFilter("updatesRetrievedNotification"));

        setContentView(R.layout.bt_activity_home);

        // The application object carries the shared state used below: backEnabled and
        // currentDeviceData.
        feConnect = (NPT_FEConnect) getApplication();

        setUpHome();

        // Software update
        updateManager = new UpdateManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only one of the two runs per resume; when the update check is chosen, the firmware check
        // waits for updatesRetrievedReceiver.
        if (shouldRetrieveUpdates) {
            updateManager.checkForUpdates();
        } else {
            checkIfThereAreFirmwareFilesToDownload();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        shouldRetrieveUpdates = true;
        // rootLayout is only set once startFeConnect has run; when it is, the content frame is
        // reset to the home list so the activity comes back showing it, and setUpHome rebinds
        // listeners because the inflated views are new.
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            View.inflate(this, R.layout.bt_activity_home, rootLayout);
            displayView = 0;

            setUpHome();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updatesRetrievedReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When backEnabled is false, back presses are ignored entirely, including the default
        // finish.
        if (feConnect.backEnabled) {
            // The error view returns to home, the help view returns to the error view it was
            // opened from, and the home list falls through to the default behaviour.
            if (displayView == DISPLAYING_VIEW_ERROR) {
                rootLayout.removeAllViews();
                View.inflate(this, R.layout.bt_activity_home, rootLayout);
                displayView = 0;

                setUpHome();
            } else if (displayView == DISPLAYING_VIEW_HELP) { // Came from error display
                rootLayout.removeAllViews();
                displayView = DISPLAYING_VIEW_ERROR;

                // testDriveState was set when the error view was first shown; any value other than
                // "0" or "1" sends the user home instead.
                if (testDriveState.equals("0")) {
                    View.inflate(this, R.layout.npt_view_drive_network_error, rootLayout);
                    setUpDriveWiFiHelp();
                } else if (testDriveState.equals("1")) {
                    View.inflate(this, R.layout.npt_view_drive_network_error, rootLayout);
                    setUpDriveHelp();
                } else {
                    rootLayout.removeAllViews();
                    View.inflate(this, R.layout.bt_activity_home, rootLayout);
                    displayView = 0;

                    setUpHome();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Binds listeners to the views of bt_activity_home, so it must run after each inflation of
     * that layout, whether by setContentView or into rootLayout.
     */
    private void setUpHome() {

        View settingsButton = findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(settingsAction);

        View helpButton = findViewById(R.id.help_button);
        helpButton.setOnClickListener(helpOnClickListener);

        View aboutButton = findViewById(R.id.about_button);
        aboutButton.setOnClickListener(aboutAction);

        ListView bleDevicesListView = (ListView) findViewById(R.id.ble_devices_list);
        BleDeviceAdapter bleDeviceAdapter = new BleDeviceAdapter(this);
        bleDevicesListView.setAdapter(bleDeviceAdapter);
        bleDevicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter translates the flat ListView position into a section and row, and
                // only the section decides the action.
                BaseSectionAdapter.IndexPath indexPath = bleDeviceAdapter.getIndexPathFromPosition(position);
                if (indexPath.getSection() == FAMILY_PRODUCT_SECTION) {
                    // false means no pause before an error is shown, unlike a retry from the error
                    // view.
                    startFeConnect(false);
                } else if (indexPath.getSection() == BLUETOOTH_PRODUCT_SECTION) {
                    Intent intent = new Intent(HomeActivity.this, ConnectionsActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Starts a download only when a non-empty uuid is stored and at least one FirmwareFile row has
     * a null path. The rows found go to FirmwareDownloadTask, whose listener drives a progress
     * dialog with maximum 100. A database error is printed and no download starts.
     */
    private void checkIfThereAreFirmwareFilesToDownload() {
        String uuid = PreferenceUtil.getUuid(this);
        if (StringUtils.isNotEmpty(uuid) == true) {
            try {
                QueryBuilder<FirmwareFile, Integer> queryBuilder = this.getAppDbHelper().getFirmwareFileDao().queryBuilder();
                queryBuilder.where().isNull("path");
                List<FirmwareFile> firmwareFiles = queryBuilder.query();
                if (firmwareFiles.size() > 0) {
                    FirmwareDownloadTask firmwareDownloadTask = new FirmwareDownloadTask(this, uuid, firmwareFiles, new DownloadTaskEventListener() {
                        @Override
                        public void onPreExecute() {
                            showProgressDialog(getString(R.string.bt_dialog_download_firmware_title), "", 100, null);
                        }

                        @Override
                        public void onPostExecute() {
                            hideProgressDialog();
                        }

                        @Override
                        public void onProgressUpdate(Integer progress) {
                            mProgress.setProgress(progress);
                        }
                    });
                    firmwareDownloadTask.execute();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Replaces the whole content frame (android.R.id.content) with a connecting view, then
     * branches on the Wi-Fi test. On "notreachable" it shows the error view and picks the help
     * text from the third test element. Otherwise it creates fresh device data, resets the retry
     * counter and starts the first DownloadXML pass. delayStart is true only from the Try Again
     * button.
     */
    private void startFeConnect(boolean delayStart) {
        rootLayout = (FrameLayout) findViewById(android.R.id.content);
        rootLayout.removeAllViews();
        View.inflate(this, R.layout.npt_view_drive_connecting, rootLayout);

        String[] test = NPT_NetworkUtils.testDriveWifiConnection(this);

        if (test[0].equals("notreachable")) {
            if (delayStart) {  // if trying again, wait before showing the error
                try {
                    // Sleeps on the calling thread for two seconds before the error view replaces
                    // the connecting view.
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }

            rootLayout.removeAllViews();
            View.inflate(this, R.layout.npt_view_drive_network_error, rootLayout);
            displayView = DISPLAYING_VIEW_ERROR;

            testDriveState = test[2];

            if (testDriveState.equals("0")) {
                setUpDriveWiFiHelp();
            } else if (testDriveState.equals("1")) {
                setUpDriveHelp();
            }
        } else {
            // Each attempt starts from a new NPT_DeviceData, which every DownloadXML pass fills
            // and onPostExecute checks for completeness.
            feConnect.currentDeviceData = new NPT_DeviceData(getApplicationContext());
            retryXMLCounter = 0;
            new DownloadXML().execute();
        }

    }

    //
//	UI CALLBACKS
//

    private void setUpDriveWiFiHelp() {

        // Fills the error layout for a test state of "0": shows the Wi-Fi help title and message,
        // labels all three buttons and makes Cancel visible.
        TextView tvErrorTitle = (TextView) findViewById(R.id.tvErrorTitle);
        TextView tvErrorMessage = (TextView) findViewById(R.id.tvErrorMessage);
        Button howDoIConnect = (Button) findViewById(R.id.btnHowDoIConnect);
        Button tryAgain = (Button) findViewById(R.id.btnTryAgain);
        Button cancel = (Button) findViewById(R.id.btnCancel);

        tvErrorTitle.setText(R.string.help_product_network_title);
        tvErrorMessage.setText(R.string.help_product_network_message);
        howDoIConnect.setText(R.string.btn_help_connect);
        tryAgain.setText(R.string.btn_help_try_again);

        cancel.setVisibility(View.VISIBLE);
        cancel.setText(R.string.btn_help_cancel);
    }

    private void setUpDriveHelp() {

        TextView tvErrorTitle = (TextView) findViewById(R.id.tvErrorTitle);
        TextView tvErrorMessage = (TextView) findViewById(R.id.tvErrorMessage);
        Button howDoIConnect = (Button) findViewById(R.id.btnHowDoIConnect);
        Button tryAgain = (Button) findViewById(R.id.btnTryAgain);
        Button cancel = (Button) findViewById(R.id.btnCancel);

        String message = getResources().getString(R.string.help_product_message);
        String ssid = NPT_NetworkUtils.getSSID(this);
        // Puts the current SSID in place of the FECNCT_ placeholder in the message resource.
        message = message.replace("FECNCT_", ssid);

        tvErrorTitle.setText(R.string.help_product_title);
        tvErrorMessage.setText(message);
        howDoIConnect.setVisibility(View.GONE);
        tryAgain.setText(R.string.btn_help_try_again);

        cancel.setText(R.string.btn_help_cancel);
    }

    /**
     * Public with a single View parameter, the signature the android:onClick layout attribute
     * needs; it replaces the error view with the network docs and marks help, so back returns to
     * the error view.
     */
    public void howDoIConnectButtonClicked(View view) {
        rootLayout.removeAllViews();
        View.inflate(this, R.layout.npt_activity_network_docs, rootLayout);
        displayView = DISPLAYING_VIEW_HELP;
    }

    public void tryAgainButtonClicked(View view) {
        // Passing true adds the two-second pause if the drive is still unreachable.
        startFeConnect(true);
    }

    public void cancelButtonClicked(View v) {

        // Same reset to the home list as a back press from the error view.
        rootLayout.removeAllViews();
        View.inflate(this, R.layout.bt_activity_home, rootLayout);
        displayView = 0;

        setUpHome();
    }

//
//	DATA RETRIEVAL ASYNCTASK
//

    private class DownloadXML extends AsyncTask<Void, Void, Void> {

        /**
         * These fields hold one pass's outcome; every retry creates a new task, so they start at
         * false or null on each pass.
         */
        List<NPT_DeviceResults> results;
        boolean isConnected;
        String thisSoftware;
        boolean isCorrectGRUP;
        boolean hasSentDate;
        NPT_Device thisDevice;

        NPT_XMLDownloader xmlDownloader;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Starts true; a null result list or any exception clears it, and onPostExecute then
            // stops retrying unless all data is already retrieved.
            isConnected = true;

            try {
                // Second phase: only posts the time, so results stay null and the device data is
                // not touched.
                if (shouldSendDateNow) {
                    String flashURL = NPT_Constants.XML_HOST;
                    sendDate(flashURL);
                } else {

                    xmlDownloader = new NPT_XMLDownloader(HomeActivity.this);
                    results = xmlDownloader.getXML(NPT_Constants.XML_HOST, false);

                    if (results != null) {

                        // An empty list counts as a wrong group and feeds retryXMLCounter; a null
                        // list counts as no connection.
                        if (results.size() == 0) {
                            isCorrectGRUP = false;
                        } else {
                            isCorrectGRUP = true;

                            if (results.size() > 0) {

                                // Only for group "3" is a stored DeviceDetail looked up by model
                                // number and hardware revision; the first match is attached to the
                                // device data, and a query error leaves none attached.
                                if (results.get(0).getGroup().equals("3")) {
                                    String modelNumber = results.get(0).getModelNumber();
                                    String hardwareRevision = results.get(0).getHardwareRevision();
                                    thisSoftware = results.get(0).getDwbSoftwareVersion();

                                    DeviceDetail deviceDetail = null;
                                    QueryBuilder<DeviceDetail, Integer> queryBuilder = getAppDbHelper().getDeviceDetailDao().queryBuilder();
                                    try {
                                        queryBuilder
                                                .where()
                                                .eq("model", modelNumber)
                                                .and()
                                                .eq("hardware_revision", hardwareRevision);
                                        deviceDetail = queryBuilder.queryForFirst();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }

                                    if (deviceDetail != null) {
                                        feConnect.currentDeviceData.setDevice(deviceDetail);
                                    }
                                }

                                // Only the first result is saved, whatever its group, and this
                                // runs on the background thread.
                                feConnect.currentDeviceData.saveData(results.get(0), false, getApplicationContext());

                                // Dismissing the dialog must happen on the UI thread, hence
                                // runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        isConnected = false;
                        isCorrectGRUP = false;
                    }
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                isConnected = false;
            } catch (Exception e2) {
                e2.printStackTrace();
                isConnected = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // With isConnected still true and data incomplete, the task retries every ~100 ms;
            // documents of a group not read here are retried retryXMLMaxAttempts times in a row,
            // then the drive counts as not connected.
            if (feConnect.currentDeviceData.hasRetrievedAllData()) {
                // All data retrieved: after finishInitialization, the first time round a second
                // task is started to post the time. When that task ends and this check passes
                // again, the flag is reset and NPT_ProductActivity opens.
                feConnect.currentDeviceData.finishInitialization(getApplicationContext());
                if (shouldSendDateNow == false) {
                    shouldSendDateNow = true;
                    try {
                        Thread.sleep(100);
                        new DownloadXML().execute();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupted wait shows a generic Wi-Fi error instead of starting the
                        // next pass, and resets the counter.
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setTitle(R.string.generic_wifi_error_title)
                                .setMessage(R.string.generic_wifi_error_message)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // no-op
                                    }
                                });

                        builder.create();
                        builder.show();

                        retryXMLCounter = 0;
                    }
                } else {
                    shouldSendDateNow = false;
                    Intent intent = new Intent(HomeActivity.this, NPT_ProductActivity.class);
                    startActivity(intent);
                }
            } else {
                // Trace with retryXMLMaxAttempts 2: empty lists on three passes in a row take the
                // counter to 1, 2, then 3. Passes one and two retry, the third shows the error,
                // and any non-empty list resets it to 0.
                retryXMLCounter = isCorrectGRUP ? 0 : retryXMLCounter + 1;
                if (isConnected == true && retryXMLCounter <= retryXMLMaxAttempts) {
                    try {
                        Thread.sleep(100);
                        new DownloadXML().execute();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setTitle(R.string.generic_wifi_error_title)
                                .setMessage(R.string.generic_wifi_error_message)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // no-op
                                    }
                                });

                        builder.create();
                        builder.show();

                        retryXMLCounter = 0;
                    }
                } else {
                    // Gives up: shows the error view with setUpDriveHelp text, and displayView
                    // lets back return home.
                    rootLayout.removeAllViews();
                    View.inflate(HomeActivity.this, R.layout.npt_view_drive_network_error, rootLayout);
                    displayView = DISPLAYING_VIEW_ERROR;

                    setUpDriveHelp();
                }
            }
        }

        /**
         * Posts an XML body carrying GRUP 1 and the time as two 16-bit words to the given URL,
         * with 5 s connect and read timeouts. It reads the whole reply and returns true only if it
         * is non-empty. Request errors are printed and give false; only closing the streams can
         * throw.
         */
        private boolean sendDate(String doURL) throws IOException {

            InputStream is = null;
            OutputStream os = null;
            BufferedReader br = null;
            boolean flashWorked = false;
            long currentTime = System.currentTimeMillis() / 1000;
            // Seconds since epoch split into low and high 16-bit words
            String TME0 = String.valueOf(currentTime & DATE_MASK);
            // Worked example: currentTime 70000 gives TME0 = 70000 & 65535 = 4464 and TME1 =
            // (70000 / 65536) & 65535 = 1.
            String TME1 = String.valueOf((currentTime / (1 + DATE_MASK)) & DATE_MASK);
            String payload = "<neptune_xml><GRUP>1</GRUP><TME0>" + TME0 + "</TME0><TME1>" + TME1 + "</TME1></neptune_xml>";

            try {
                URL url = new URL(doURL);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setReadTimeout(5000);
                httpURLConnection.connect();

                os = new BufferedOutputStream(httpURLConnection.getOutputStream());
                os.write(payload.getBytes());

                os.flush();

                is = httpURLConnection.getInputStream();
                br = new BufferedReader(new InputStreamReader(is));

                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                if (sb.toString().length() > 0) {
                    flashWorked = true;
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            }
            return flashWorked;
        }
    }

    /**
     * Fixed two-section list with one family row in section 0 and two Bluetooth rows in section 1;
     * its contents do not depend on any device data.
     */
    private class BleDeviceAdapter extends BaseSectionAdapter {

        public BleDeviceAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getHeaderInSection(int section, View convertView) {
            // Every section header uses the same empty layout, reused when convertView is given.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.bt_view_header_type_empty, null);
            }
            return convertView;
        }

        @Override
        protected View getCellForRowAtIndexPath(IndexPath indexPath, Identifier identifier, View convertView) {
            ViewHolder viewHolder;
            // ViewHolder caches the two child views in the row's tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.bt_row_ble_device, null);
                viewHolder = new ViewHolder();
                viewHolder.deviceImageView = (ImageView) convertView.findViewById(R.id.device_image_view);
                viewHolder.deviceNameTextView = (TextView) convertView.findViewById(R.id.device_name_text_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            int deviceImageViewId = -1;
            String deviceName = "";
            // Section and row choose the icon and label; section 1 rows 0 and 1 map to the sub
            // monitor and the energy management starter.
            if (indexPath.getSection() == FAMILY_PRODUCT_SECTION) {
                deviceImageViewId = R.drawable.bt_ic_sub_drive;
                deviceName = getString(R.string.bt_product_family);
            } else if (indexPath.getSection() == BLUETOOTH_PRODUCT_SECTION) {
                switch (indexPath.getRow()) {
                    case 0:
                        deviceImageViewId = R.drawable.bt_ic_submonitor_module;
                        deviceName = getString(R.string.bt_sub_monitor);
                        break;
                    case 1:
                    case 2:
                        deviceImageViewId = R.drawable.bt_ic_ems_left;
                        deviceName = getString(R.string.bt_energy_management_starter);
                        break;
                }
            }
            viewHolder.deviceImageView.setImageResource(deviceImageViewId);
            viewHolder.deviceNameTextView.setText(deviceName);
            return convertView;
        }

        @Override
        protected int getNumberOfRowsInSection(int section) {
            // These counts must agree with the row switch above and with the section checks in
            // setUpHome's click handler.
            if (section == FAMILY_PRODUCT_SECTION) {
                return 1;
            } else if (section == BLUETOOTH_PRODUCT_SECTION) {
                return 2;
            }
            return 0;
        }

        @Override
        protected int getNumberOfSections() {
            return 2;
        }

        class ViewHolder {
            ImageView deviceImageView;
            TextView deviceNameTextView;
        }
    }
}
