package com.zenlenex.feconnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls the drive over its Wi-Fi link and broadcasts "productDataUpdatedNotification" with an
 * "isConnected" extra after each attempt.
 */
public class NPT_ProductMonitor {

    NPT_FEConnect feConnect;

    Context context;
    Activity activity;
    NPT_SettingsUpdater updater;
    boolean waitForSave;
    boolean kill; // don't start another downloader
    boolean waitForTest;

    /** Constructor. */
    public NPT_ProductMonitor(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        updater = new NPT_SettingsUpdater(context);
        waitForSave = false;
        waitForTest = false;
        kill = false;

        feConnect = (NPT_FEConnect) activity.getApplication();
    }

    // Getters and Setters


    public boolean getWaitForTest() { return this.waitForTest; }


    public void testDriveWiFiConnection() {
        String[] wifiNetworkInfo = NPT_NetworkUtils.testDriveWifiConnection(context);

        // An unreachable network is reported as disconnected right away, and no download is
        // started.
        if(wifiNetworkInfo[NPT_NetworkUtils.RESULT].equals("notreachable")) {
            Intent intent = new Intent("productDataUpdatedNotification"); //FILTER is a string to identify this intent
            intent.putExtra("isConnected", false);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            // Once kill is set, no new download chain starts.
            if(!this.kill)
                new DownloadXML().execute();
        }
    }

    private boolean shouldWaitForSaveToComplete() { return this.waitForSave;}

    /** Class to download XML and save it.
     *
     * An AsyncTask, to allow for continuous calls to the drive without blocking the UI.
     */
    private class DownloadXML extends AsyncTask<Void, Void, Void> {
        NPT_XMLDownloader xmlDownloader;
        boolean isConnected;
        boolean isCorrectGRUP;
        List<NPT_DeviceResults> results;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /** Download actual XML file and parse. */
        @Override
        protected Void doInBackground(Void... params) {
            // Starts as connected. Only a null result or an exception clears it, so an empty
            // result still counts as connected.
            isConnected = true;

            try {
                Thread.sleep(100);

                xmlDownloader = new NPT_XMLDownloader(context);
                results = xmlDownloader.getXML(NPT_Constants.XML_HOST, false);

                Thread.sleep(50);

                if(results == null) {  // No results, treat as disconnected
                    isConnected = false;
                    isCorrectGRUP = false;
                } else if(results.size() == 0) { // Successfully connected, but the GRUP was incorrect
                    isConnected = true;
                    isCorrectGRUP = false;
                } else if(results.size() > 0) { // Save data
                    // Only the first device result is saved. Any further results are ignored.
                    feConnect.currentDeviceData.saveData(results.get(0), true, context);
                }

            } catch (IOException e) {
                e.printStackTrace();
                isConnected = false;
            } catch (Exception e) {
                e.printStackTrace();
                isConnected = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void dummy) {
            super.onPostExecute(dummy);

            // Sent after every attempt, whether it succeeded or failed.
            Intent intent = new Intent("productDataUpdatedNotification"); //FILTER is a string to identify this intent
            intent.putExtra("isConnected", isConnected);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            if(isConnected) {
                while(shouldWaitForSaveToComplete()) {
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            shouldWaitForSaveToComplete();
                        }
                    }, 1000);
                }

                // Restart the network test with new data
                waitForTest = false;
                // wait for test to finish before performing another test
                if(!kill) {
                    // Each connected run starts the next one, so polling continues until a run is
                    // disconnected or kill is set.
                    waitForTest = true;
                    new DownloadXML().execute();
                }
            }
        }
    }

    int monitorFlag;
    NPT_NetworkUtils networkUtils;
    boolean isDisconnected;
}
