/*
 * Main screen of the app, which keeps the local device catalog in step with the tools service and
 * connects to a drive over Wi-Fi. Each onResume either sends a user with no stored guid to login
 * or runs DownloadJSON, which replaces changed device, download and firmware records and fetches
 * their files on worker threads. The connect button checks the drive network first, then chains
 * DownloadXML passes: read the drive until its data is complete, post the current time once, then
 * open the product screen. Screens are swapped inside rootLayout, and displayView records which
 * one is showing so back steps help → error → main. Shared activity fields (guid, testDriveState,
 * the retry counter, shouldSendDateNow) are written by the handlers and read by the tasks.
 */
package com.zenlenex.feconnect;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NPT_MainActivity extends FragmentActivity {

    /**
     * Filled by isLoggedIn from shared preferences; the JSON bodies built by DownloadJSON and its
     * download threads rely on onResume having set it first.
     */
    private String guid;

    /**
     * Drive state from testDriveWifiConnection, stored only when the drive was not reachable; "0"
     * and "1" pick the help text, and onBackPressed uses it to rebuild the error view.
     */
    private String testDriveState;

    private boolean hasUpdated;
    /**
     * Set once the invalid-firmware alert is shown, so later firmware failures in this activity no
     * longer raise it again.
     */
    public boolean didShowEmptyAlert;
    /**
     * Dismissed and cleared on the UI thread once the drive answered with data; the null check
     * allows no dialog to be showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Raised and lowered by each firmware worker thread around its download.
     */
    private int downloadCount;

    /**
     * displayView is 0 for the main screen, DISPLAYING_VIEW_ERROR for the network error view and
     * DISPLAYING_VIEW_HELP for the connection docs.
     */
    private final int DISPLAYING_VIEW_ERROR = 1;
    private final int DISPLAYING_VIEW_HELP = 2;
    private int displayView;

    /**
     * Application-wide state shared with other screens: backEnabled and currentDeviceData.
     */
    NPT_FEConnect feConnect;

    final int retryMaxAttempts = 6;
    int retryCounter = 0;
    /**
     * With the <= check in DownloadXML.onPostExecute, the counter reaches 3 on the third
     * wrong-group answer in a row, and only then is the error view shown.
     */
    final int retryXMLMaxAttempts = 2;
    /**
     * Static and overwritten by downloadFromJSON for each software update parsed, so it holds the
     * last version read.
     */
    public static String version;
    int retryXMLCounter = 0;

    /**
     * Null until connectButtonClicked points it at the window's content frame; onStop checks for
     * that.
     */
    FrameLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws; the bar is
        // then hidden at once.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        setContentView(R.layout.npt_activity_main);

        // An intent carrying finish=true closes this screen straight away; the rest of onCreate
        // still runs after finish().
        if (getIntent().getBooleanExtra("finish", false)) {
            finish();
        }

        feConnect = (NPT_FEConnect) getApplication();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_settings:{
                return true;
            }
            default:{
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isLoggedIn()) {
            Intent i = new Intent(this, NPT_LoginActivity.class);
            startActivity(i);
        }
        else {
            updateDevices();
        }
    }

    /**
     * Adds the settings button in code, only while the main screen is showing; it sits 30 dp below
     * btnWhatIs, centered, sized from dimens. If the layout lacks main_relative_layout nothing is
     * added.
     */
    protected void addSettingsButton() {
        if (displayView == 0) {
            NPT_FontFitButton button = new NPT_FontFitButton(getApplicationContext());
            button.setId(R.id.main_settings_button);
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_relative_layout);

            if (layout != null) {
                // The MATCH_PARENT values are replaced by the dimension sizes set just below.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.btnWhatIs);
                layoutParams.setMargins(0, getDp(30), 0, 0);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // getDimension already returns pixels for this display, so no getDp conversion is
                // applied here.
                int height = (int) getResources().getDimension(R.dimen.main_button_height);
                int width = (int) getResources().getDimension(R.dimen.main_button_width);

                layoutParams.height = height;
                layoutParams.width = width;
                button.setPadding(getDp(8), getDp(8), getDp(8), getDp(8));
                button.setLayoutParams(layoutParams);
                button.setText(getString(R.string.btn_settings));
                button.setGravity(Gravity.START);
                button.setTextColor(Color.WHITE);

                button.setBackground(getResources().getDrawable(R.drawable.button_custom));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        settingsButtonClicked(view);
                    }
                });

                layout.addView(button);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (rootLayout != null) {
            rootLayout.removeAllViews();
            View.inflate(this, R.layout.npt_activity_main, rootLayout);
            displayView = 0;
        }
    }

    /**
     * Converts density-independent units to pixels, rounding by adding 0.5 before truncation; 30
     * at density 2.75 gives 82.5 + 0.5 = 83.
     */
    protected int getDp(int px) {
        return (int) ((px) * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onBackPressed() {
        if (feConnect.backEnabled) {
            if (displayView == DISPLAYING_VIEW_ERROR) {
                rootLayout.removeAllViews();

                View.inflate(this, R.layout.npt_activity_main, rootLayout);
                displayView = 0;
            } else if (displayView == DISPLAYING_VIEW_HELP) {
                rootLayout.removeAllViews();
                displayView = DISPLAYING_VIEW_ERROR;

                if (testDriveState.equals("0")) {
                    View.inflate(this, R.layout.npt_view_drive_network_error, rootLayout);
                    setUpDriveWiFiHelp();
                } else if (testDriveState.equals("1")) {
                    View.inflate(this, R.layout.npt_view_drive_network_error, rootLayout);
                    setUpDriveHelp();
                } else {
                    rootLayout.removeAllViews();
                    View.inflate(this, R.layout.npt_activity_main, rootLayout);
                    displayView = 0;
                }
            } else {
                super.onBackPressed();
            }
        }

        addSettingsButton();
    }

    private boolean isLoggedIn() {
        // A missing key yields the empty default, which counts as logged out; the read also
        // refreshes the guid field as a side effect.
        SharedPreferences sp = getSharedPreferences("NPT_FEConnect", MODE_PRIVATE);
        guid = sp.getString("guid", "");
        return guid != null && !guid.isEmpty();
    }

    /**
     * Replaces the whole content with the connecting view and runs the network check inline on the
     * UI thread.
     */
    public void connectButtonClicked(View view) {
        rootLayout = (FrameLayout) findViewById(android.R.id.content);
        rootLayout.removeAllViews();
        View.inflate(this, R.layout.npt_view_drive_connecting, rootLayout);

        String[] testDriveResults = NPT_NetworkUtils.testDriveWifiConnection(this);

        // Only a "notreachable" result leads to the error view; a state other than "0" or "1"
        // leaves the layout's own texts.
        if (testDriveResults[NPT_NetworkUtils.RESULT].equals("notreachable")) {
            rootLayout.removeAllViews();
            View.inflate(this, R.layout.npt_view_drive_network_error, rootLayout);

            displayView = DISPLAYING_VIEW_ERROR;

            testDriveState = testDriveResults[NPT_NetworkUtils.DRIVE_STATE];

            if (testDriveState.equals("0")) {
                setUpDriveWiFiHelp();
            } else if (testDriveState.equals("1")) {
                setUpDriveHelp();
            }
        } else {
            // Each attempt starts from a new NPT_DeviceData that the DownloadXML passes fill, and
            // the retry count restarts per attempt.
            feConnect.currentDeviceData = new NPT_DeviceData(getApplicationContext());
            retryXMLCounter = 0;

            new DownloadXML().execute();
        }
    }

    public void howDoIConnectButtonClicked(View view) {
        // Reached from the error view, so rootLayout is already set; back from here returns to
        // that error view.
        rootLayout.removeAllViews();
        View.inflate(this, R.layout.npt_activity_network_docs, rootLayout);
        displayView = DISPLAYING_VIEW_HELP;
    }

    public void tryAgainButtonClicked(View view) {
        // Reruns the full network check, which also resets the retry count.
        connectButtonClicked(view);
    }

    public void cancelButtonClicked(View view) {
        // Returns to the main screen and adds the settings button, since the reinflated layout
        // does not include it.
        rootLayout.removeAllViews();
        View.inflate(this, R.layout.npt_activity_main, rootLayout);
        displayView = 0;
        addSettingsButton();
    }

    public void whatIsButtonClicked(View view) {
        Intent i = new Intent(this, NPT_AboutActivity.class);
        startActivity(i);
    }

    public void settingsButtonClicked(View view) {
        Intent i = new Intent(this, NPT_SettingsActivity.class);
        startActivity(i);
    }

    /**
     * Keeps 16 bits; sendDate splits the time into two 16-bit halves with it.
     */
    private final int DATE_MASK = 0xFFFF;
    /**
     * Switches DownloadXML between reading the drive and posting the time; set after complete
     * data, cleared when the product screen opens.
     */
    boolean shouldSendDateNow = false;
    int sendDateCounter = 0;

    /**
     * Each instance does one pass, either reading the drive or posting the time, and onPostExecute
     * starts the next pass as a new instance.
     */
    private class DownloadXML extends AsyncTask<Void, Void, Void> {
        List<NPT_DeviceResults> results;
        NPT_XMLDownloader xmlDownloader;
        /**
         * False when getXML returned null or any exception was thrown during the pass.
         */
        boolean isConnected;
        /**
         * True only when getXML returned at least one result; it resets the wrong-group counter in
         * onPostExecute.
         */
        boolean isCorrectGRUP;
        boolean hasSentDate;
        NPT_Device thisDevice;
        String thisSoftware;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            isConnected = true;

            try {
                // In the posting pass the result of sendDate is discarded; onPostExecute decides
                // from currentDeviceData alone.
                if (shouldSendDateNow) {
                    sendDate(NPT_Constants.XML_HOST);
                }
                else {
                    xmlDownloader = new NPT_XMLDownloader(NPT_MainActivity.this);
                    results = xmlDownloader.getXML(NPT_Constants.XML_HOST, false);

                    if (results == null) {
                        isConnected = false;
                        isCorrectGRUP = false;
                    } else if (results.size() == 0) {
                        isCorrectGRUP = false;
                    } else {
                        isCorrectGRUP = true;

                        if (results.size() > 0) {
                            // Only group "3" answers look up the catalog device by model number
                            // and hardware revision, keeping the first match or null.
                            if (results.get(0).getGroup().equals("3")) {
                                String modelNumber = results.get(0).getModelNumber();
                                String hardwareRevision = results.get(0).getHardwareRevision();
                                thisSoftware = results.get(0).getDwbSoftwareVersion();
                                List<NPT_Device> matchingDevices = NPT_DataUtils.getDevice(NPT_MainActivity.this, modelNumber, hardwareRevision);

                                if (matchingDevices.size() == 0) {
                                    thisDevice = null;
                                } else {
                                    thisDevice = matchingDevices.get(0);
                                }
                            }

                            // Only the first result is saved, whatever its group.
                            feConnect.currentDeviceData.saveData(results.get(0), false, getApplicationContext());

                            // Dialogs belong to the UI thread, so the dismissal is posted there
                            // from this worker thread.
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
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                isConnected = false;
            } catch (Exception e1) {
                e1.printStackTrace();
                isConnected = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (feConnect.currentDeviceData.hasRetrievedAllData()) {
                feConnect.currentDeviceData.finishInitialization(getApplicationContext());

                if (!shouldSendDateNow) {
                    shouldSendDateNow = true;

                    try {
                        // An AsyncTask instance runs only once, so each chained pass needs a new
                        // DownloadXML; the short pause blocks the UI thread.
                        Thread.sleep(100);
                        new DownloadXML().execute();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupted pause stops the chain, shows a Wi-Fi error and resets the
                        // counter, leaving the current view as it is.
                        AlertDialog.Builder builder = new AlertDialog.Builder(NPT_MainActivity.this);
                        builder
                                .setTitle(R.string.generic_wifi_error_title)
                                .setMessage(R.string.generic_wifi_error_message)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });

                        builder.create();
                        builder.show();

                        retryXMLCounter = 0;
                    }
                } else {
                    // Cleared so the next connect starts with a reading pass.
                    shouldSendDateNow = false;
                    Intent i = new Intent(NPT_MainActivity.this, NPT_ProductActivity.class);
                    startActivity(i);
                }
            } else {
                // While connected, incomplete data triggers another attempt. Documents of a group
                // not read here are retried retryXMLMaxAttempts times in a row, then the drive
                // counts as not connected.
                retryXMLCounter = isCorrectGRUP ? 0 : retryXMLCounter + 1;
                if (isConnected && retryXMLCounter <= retryXMLMaxAttempts) {
                    try {
                        Thread.sleep(100);
                        new DownloadXML().execute();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        AlertDialog.Builder builder = new AlertDialog.Builder(NPT_MainActivity.this);
                        builder
                                .setTitle(R.string.generic_wifi_error_title)
                                .setMessage(R.string.generic_wifi_error_message)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });

                        builder.create();
                        builder.show();

                        retryXMLCounter = 0;
                    }
                } else {
                    // Also reached on the first null result, since isConnected is then false
                    // whatever the counter holds.
                    rootLayout.removeAllViews();
                    View.inflate(NPT_MainActivity.this, R.layout.npt_view_drive_network_error, rootLayout);
                    displayView = DISPLAYING_VIEW_ERROR;
                    setUpDriveHelp();
                }
            }
        }

        /**
         * Posts the current Unix time in seconds inside a neptune_xml body with GRUP 1; the result
         * is true only when the response body is not empty.
         */
        private boolean sendDate(String inputURL) throws IOException {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            boolean didSucceed = false;

            try {
                long date = System.currentTimeMillis();
                date /= 1000;

                // TME0 carries the low 16 bits as a decimal string. For
                // example, 1,700,000,000 s gives 1,700,000,000 & 0xFFFF = 9,472.
                long lDate = date & DATE_MASK;
                String lowerDate = Long.toString(lDate);

                // With 1,700,000,000 s the high half is 1,700,000,000 / 65,536 = 25,939 and the
                // low half 61,696, and 25,939 × 65,536 + 61,696 restores the time; the two halves
                // hold 32 bits in all.
                long uDate = date / 65536;
                uDate = uDate & DATE_MASK;
                String upperDate = Long.toString(uDate);

                String postValue = "<neptune_xml>";
                postValue += "<GRUP>1</GRUP>";
                postValue += "<TME0>" + lowerDate + "</TME0>";
                postValue += "<TME1>" + upperDate + "</TME1>";
                postValue += "</neptune_xml>";
                // getBytes uses the platform charset; the body holds only ASCII tags and digits.
                byte[] sendBuffer = postValue.getBytes();

                URL url = new URL(inputURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                // Five seconds each for connecting and for every read.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                connection.connect();

                outputStream = new BufferedOutputStream(connection.getOutputStream());
                outputStream.write(sendBuffer);
                outputStream.flush();

                // HttpURLConnection throws IOException here for an error status, which the catch
                // below turns into a false result.
                inputStream = connection.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                if (sb.toString().length() > 0) {
                    didSucceed = true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }

            return didSucceed;
        }
    }

    private void updateDevices() {
        // Runs only after isLoggedIn has set guid, since onResume calls it in the logged-in
        // branch.
        new DownloadJSON().execute();
        hasUpdated = true;
    }

    /**
     * Syncs local device records with the DeviceUpdates answer: entries with an action are deleted
     * and rebuilt from details, and local devices missing from summary are removed. File downloads
     * run on threads; only the firmware threads are joined before onPostExecute.
     */
    private class DownloadJSON extends AsyncTask<Void, Void, Void> {
        NPT_JSONDownloader jsonDownloader;
        NPT_FileDownloader firmwareDownloader;
        NPT_FileDownloader imageDownloader;
        boolean shouldShowEmptyAlert;

        ArrayList<JSONObject> summaryDevices = new ArrayList<>();
        ArrayList<Thread> firmwareThreads = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SharedPreferences sp = getSharedPreferences("NPT_FEConnect", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // The request asks for changes since the last run, and the default string is sent
                // on the first run. The new time is taken before the request and saved once its
                // answer was read, so a failed request asks again from the older time.
                String updateTime = sp.getString("update", "0000000000000");
                editor.putString("update", Long.toString(new Date().getTime()));
                // The time goes in the /Date(ms)/ form with slashes escaped as \/, e.g.
                // "\/Date(1700000000000)\/".
                String deviceUpdatesBodyString = "{\"guid\":\"" + guid + "\",\"timestamp\":\"\\/Date(" + updateTime + ")\\/\"}";

                jsonDownloader = new NPT_JSONDownloader();
                String jsonString = jsonDownloader.getJSON(NPT_Constants.TOOLS_SERVICE_HOST + "DeviceUpdates", deviceUpdatesBodyString);

                // The downloader reports failures as these marker strings; in that case nothing
                // changes and the update time is not committed.
                if (jsonString != null && !jsonString.equals("UnsupportedEncodingException") && !jsonString.equals("IOException")) {
                    JSONObject deviceList = new JSONObject(jsonString);
                    JSONArray summary = deviceList.getJSONArray("summary");
                    JSONArray details = deviceList.getJSONArray("details");

                    for (int i = 0; i < summary.length(); i++) {
                        JSONObject device = summary.getJSONObject(i);
                        summaryDevices.add(device);
                        // org.json getString throws when the key is missing, which aborts the
                        // whole pass before the commit.
                        String action = device.getString("action");

                        if (action == null || action.isEmpty()) {

                        } else {
                            String deviceId = device.getString("deviceid");
                            List<NPT_Device> devices = NPT_DataUtils.getDevice(NPT_MainActivity.this, deviceId);

                            for (int j = 0; j < devices.size(); j++) {
                                NPT_Device device1 = devices.get(j);
                                cleanUpDevice(device1);
                                NPT_DataUtils.deleteDevice(NPT_MainActivity.this, device1);
                            }

                            // Every details entry is processed for each changed summary entry;
                            // deviceFromJSON skips ids already stored, so a device is built only
                            // once.
                            for (int j = 0; j < details.length(); j++) {
                                JSONObject jsonDevice = details.getJSONObject(j);
                                deviceFromJSON(jsonDevice);
                            }
                        }
                    }

                    // Deletes every local device whose id no longer appears in summary, together
                    // with its downloads and firmware records.
                    List<NPT_Device> devices = NPT_DataUtils.getAllDevices(NPT_MainActivity.this);
                    for (int i = 0; i < devices.size(); i++) {
                        NPT_Device device = devices.get(i);
                        boolean shouldDelete = true;
                        String deviceId = device.getDeviceId();
                        for (int j = 0; j < summary.length(); j++) {
                            JSONObject jsonDevice = summary.getJSONObject(j);
                            String jsonId = jsonDevice.getString("deviceid");

                            if (jsonId.equals(deviceId)) {
                                shouldDelete = false;
                                break;
                            }
                        }

                        if (shouldDelete) {
                            cleanUpDevice(device);
                            NPT_DataUtils.deleteDevice(NPT_MainActivity.this, device);
                        }
                    }
                    // Committed only after the whole answer was processed, so a parse error keeps
                    // the older time.
                    editor.commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Joining every firmware thread makes shouldShowEmptyAlert final before onPostExecute
            // reads it; image threads are not joined.
            for (Thread thread : firmwareThreads) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The flag is set by the firmware download threads, which doInBackground waited for.
            if (shouldShowEmptyAlert) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NPT_MainActivity.this);
                builder
                        .setTitle(R.string.invalid_firmware)
                        .setMessage(R.string.invalid_firmware_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                builder.create();
                builder.show();

                // Later firmware threads see this and leave shouldShowEmptyAlert unset.
                didShowEmptyAlert = true;
            }
        }

        /**
         * Deletes every download record of the device and its firmware records; the device record
         * itself is deleted by the caller. A null or empty id deletes nothing.
         */
        private void cleanUpDevice(NPT_Device inputDevice) {
            String deviceId = inputDevice.getDeviceId();

            if (deviceId != null && deviceId.length() > 0) {
                List<NPT_Download> downloads = NPT_DataUtils.getDownloadsArray(NPT_MainActivity.this, deviceId);

                for (int k = 0; k < downloads.size(); k++) {
                    NPT_Download download = downloads.get(k);
                    cleanUpDownload(download);
                    NPT_DataUtils.deleteDownload(NPT_MainActivity.this, download);
                }
            }
        }

        /**
         * Deletes the firmware records tied to the download's id.
         */
        private void cleanUpDownload(NPT_Download download) {
            List<NPT_Firmware> firmwareItems = NPT_DataUtils.getFirmwareForDownload(NPT_MainActivity.this, download.getId());

            for (int k = 0; k < firmwareItems.size(); k++) {
                NPT_Firmware firmwareItem = firmwareItems.get(k);
                NPT_DataUtils.deleteFirmware(NPT_MainActivity.this, firmwareItem);
            }
        }

        /**
         * Builds a device only when no record with its id exists, names its image avatar_<id>.png
         * and fetches it on an unjoined thread. The device is created before softwareupdates is
         * read, so a missing array leaves a device with no downloads.
         */
        private void deviceFromJSON(JSONObject jsonDevice) {
            try {
                String deviceId = jsonDevice.getString("deviceid");

                List<NPT_Device> devices = NPT_DataUtils.getDevice(NPT_MainActivity.this, deviceId);
                if (devices.size() == 0) {
                    String type = jsonDevice.getString("type");
                    String subtype = jsonDevice.getString("subtype");
                    String model = jsonDevice.getString("model");
                    String hardwareRevision = jsonDevice.getString("hardwarerevision");
                    final String imageFilename = "avatar_" + deviceId + ".png";
                    final String imageGuid = jsonDevice.getString("image");

                    NPT_DataUtils.createDevice(NPT_MainActivity.this, type, subtype, model, hardwareRevision, imageFilename, deviceId);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String imageDownloadBodyString = "{\"userguid\":\"" + guid + "\",\"fileguid\":\"" + imageGuid + "\"}";

                            try {
                                imageDownloader = new NPT_FileDownloader();
                                imageDownloader.downloadFile(NPT_MainActivity.this, NPT_Constants.TOOLS_SERVICE_HOST + "DownloadImage", imageDownloadBodyString, imageFilename);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    JSONArray jsonDownloads = jsonDevice.getJSONArray("softwareupdates");

                    for (int k = 0; k < jsonDownloads.length(); k++) {
                        JSONObject jsonDownload = jsonDownloads.getJSONObject(k);
                        downloadFromJSON(jsonDownload, deviceId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Creates one download record and then a firmware record with a file download for each
         * entry in files; it also updates the static version field.
         */
        private void downloadFromJSON(JSONObject jsonDownload, String deviceId) {
            try {
                String publishDate = jsonDownload.getString("publishdate");
                version = jsonDownload.getString("version");

                NPT_Download download = NPT_DataUtils.createDownload(NPT_MainActivity.this, publishDate, version, deviceId);

                JSONArray jsonFiles = jsonDownload.getJSONArray("files");

                for (int i = 0; i < jsonFiles.length(); i++) {
                    JSONObject jsonFile = jsonFiles.getJSONObject(i);
                    firmwareFromJSON(jsonFile, deviceId, download.getId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Names the file <guid>_<deviceid>.<extension> from the last dot part; "update.v2.bin"
         * gives extension bin, and a name with no dot uses the whole name as extension.
         */
        private void firmwareFromJSON(JSONObject jsonFirmware, String deviceId, long downloadId) {
            try {
                final String firmwareGuid = jsonFirmware.getString("guid");
                String fileName = jsonFirmware.getString("name");

                String[] parts = fileName.split("\\.");
                final String firmwareFilename = firmwareGuid + "_" + deviceId + "." + parts[parts.length - 1];

                NPT_DataUtils.createFirmware(NPT_MainActivity.this, firmwareFilename, firmwareGuid, downloadId);

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String firmwareDownloadBodyString = "{\"userguid\":\"" + guid + "\",\"fileguid\":\"" + firmwareGuid + "\"}";

                        try {
                            // The finally block lowers the count even when the download throws.
                            downloadCount++;
                            firmwareDownloader = new NPT_FileDownloader();
                            boolean didSucceed = firmwareDownloader.downloadFile(NPT_MainActivity.this, NPT_Constants.TOOLS_SERVICE_HOST + "DownloadUpdate", firmwareDownloadBodyString, firmwareFilename);
                            // A false result from downloadFile raises the alert flag unless the
                            // alert was shown earlier.
                            if (!didSucceed && !didShowEmptyAlert) {
                                shouldShowEmptyAlert = true;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            downloadCount--;
                        }
                    }
                });
                // Added before start so doInBackground, which builds this list on its own thread,
                // joins it.
                firmwareThreads.add(thread);
                thread.start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the network error layout for drive state "0" and shows Cancel; the layout must already
     * be inflated, since the views are looked up by id.
     */
    private void setUpDriveWiFiHelp() {
        TextView errorTitleTV = (TextView) findViewById(R.id.tvErrorTitle);
        TextView errorMesageTV = (TextView) findViewById(R.id.tvErrorMessage);

        Button howDoIButton = (Button) findViewById(R.id.btnHowDoIConnect);
        Button tryAgainButton = (Button) findViewById(R.id.btnTryAgain);
        Button cancel = (Button) findViewById(R.id.btnCancel);

        errorTitleTV.setText(R.string.help_product_network_title);
        errorMesageTV.setText(R.string.help_product_network_message);
        howDoIButton.setText(R.string.btn_help_connect);
        tryAgainButton.setText(R.string.btn_help_try_again);
        cancel.setVisibility(View.VISIBLE);
        cancel.setText(R.string.btn_help_cancel);
    }

    /**
     * Used for drive state "1" and for failed drive reads; every FECNCT_ marker in the message is
     * replaced by the current SSID, and the how-do-I button is hidden.
     */
    private void setUpDriveHelp() {
        TextView errorTitleTV = (TextView) findViewById(R.id.tvErrorTitle);
        TextView errorMessageTV = (TextView) findViewById(R.id.tvErrorMessage);

        Button howDoIButton = (Button) findViewById(R.id.btnHowDoIConnect);
        Button tryAgainButton = (Button) findViewById(R.id.btnTryAgain);
        Button cancel = (Button) findViewById(R.id.btnCancel);

        String message = getResources().getString(R.string.help_product_message).replace("FECNCT_", NPT_NetworkUtils.getSSID(this));
        errorTitleTV.setText(R.string.help_product_title);
        errorMessageTV.setText(message);
        howDoIButton.setVisibility(View.GONE);
        tryAgainButton.setText(R.string.btn_help_try_again);
        cancel.setText(R.string.btn_help_cancel);
    }
}
