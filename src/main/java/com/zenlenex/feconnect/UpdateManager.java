/*
 * Fetches app data from the server in up to three chained steps and reports the outcome through a
 * local broadcast. checkForUpdates either reuses the uuid stored in preferences or first requests
 * one, then runs the database download task, whose completion callback issues the device-updates
 * request. Every path, failures included, ends in whatNow, which sends either
 * updatesRetrievedNotification or errorGettingUpdatesNotification. mUuid and the two success flags
 * are shared between these callbacks, and the device step reads the database flag, so the steps
 * must run in this order. Device details are written through a lazily created database helper, and
 * their images are fetched on separate threads.
 */
package com.zenlenex.feconnect;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlenex.feconnect.bt.database.AppDatabaseHelper;
import com.zenlenex.feconnect.bt.database.objects.DeviceDetail;
import com.zenlenex.feconnect.bt.database.objects.DeviceSummary;
import com.zenlenex.feconnect.bt.database.objects.FirmwareFile;
import com.zenlenex.feconnect.bt.database.objects.FirmwareInfo;
import com.zenlenex.feconnect.bt.interfaces.DownloadTaskEventListener;
import com.zenlenex.feconnect.bt.utils.PreferenceUtil;
import com.zenlenex.feconnect.bt.utils.StringUtils;
import com.zenlenex.feconnect.bt.utils.Utils;
import com.zenlenex.feconnect.bt.webservices.AutheticationRequest;
import com.zenlenex.feconnect.bt.webservices.CheckDeviceUpdatesRequest;
import com.zenlenex.feconnect.bt.webservices.DatabaseDownloadTask;
import com.zenlenex.feconnect.bt.webservices.model.AuthenticationResponseObject;
import com.zenlenex.feconnect.bt.webservices.model.DeviceUpdatesResponseObject;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UpdateManager {

    /**
     * Used for connectivity checks, preferences, the database helper, image downloads and
     * broadcasts.
     */
    Context context;

    private String mUuid;
    private AppDatabaseHelper mAppDatabaseHelper;
    /**
     * Set only by the device-updates listeners: true once a response has been written without an
     * SQL error, false on a network or SQL error.
     */
    private boolean deviceWebServiceWasSuccessful;
    /**
     * Copied from the download task when it finishes; it also decides whether the device step
     * advances the stored update timestamp.
     */
    private boolean dbWebServiceWasSuccessful;
    private DatabaseDownloadTask mDatabaseDownloadTask;
    /**
     * Replaced by each image thread as it starts, so it holds whichever downloader was created
     * last.
     */
    NPT_FileDownloader imageDownloader;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public boolean getDbWebServiceWasSuccessful() {
        return dbWebServiceWasSuccessful;
    }

    public boolean getDeviceWebServiceWasSuccessful() {
        return deviceWebServiceWasSuccessful;
    }

    /**
     * Returns at once; the result arrives later as a broadcast from whatNow.
     */
    public void checkForUpdates() {
        if (Utils.checkInternetConnection(context)) {

            // First check if we have a uuid stored
            mUuid = PreferenceUtil.getUuid(context);

            // If we dont have a stored mUuid, get it from the server, otherwise
            // call the DB download service
            if (StringUtils.isEmpty(mUuid)) {
                callGetUuidService();
            } else {
                callDownloadDatabase(mUuid);
            }
        } else { // No internet connection
            // Offline, nothing is requested and the flags keep their last values (false on a new
            // instance), so whatNow decides from what earlier runs stored.
            whatNow();
        }
    }

    /**
     * Volley runs both listeners on the main thread, so they can touch fields and preferences
     * directly.
     */
    private void callGetUuidService() {

        AutheticationRequest request = new AutheticationRequest("installer", "YOUR_PASSWORD",
                new Response.Listener<AuthenticationResponseObject>() {
                    @Override
                    public void onResponse(AuthenticationResponseObject response) {
                        Log.e("TEST", "guid received");
                        // The guid is kept in mUuid even when empty, but only a non-empty one is
                        // saved to preferences and used.
                        mUuid = response.getGuid();

                        // Check if we got a guid back, if so, call the DB service
                        if (StringUtils.isNotEmpty(mUuid)) {

                            // Set the guid in shared preferences
                            PreferenceUtil.setUuid(context, mUuid);

                            // Go on to next web service
                            callDownloadDatabase(mUuid);
                        } else {
                            // Something went wrong
                            whatNow();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves no uuid saved, so the next checkForUpdates asks for one
                // again.
                whatNow();
            }
        });

        Log.e("TEST", "Start authentication");
        NPT_FEConnect.getInstance().getRequestQueue().add(request);
    }

    /**
     * The device-updates request is chained from the task's completion callback whether or not the
     * download succeeded; the outcome is only recorded in dbWebServiceWasSuccessful.
     */
    private void callDownloadDatabase(final String guid) {
        mDatabaseDownloadTask = new DatabaseDownloadTask(context, guid, new DownloadTaskEventListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute() {

                // mDatabaseDownloadTask is assigned before execute is called, so it is set by the
                // time this callback reads its result.
                dbWebServiceWasSuccessful = mDatabaseDownloadTask.getDbWebServiceWasSuccessful();

                callDeviceUpdatesService(guid);
            }

            @Override
            public void onProgressUpdate(Integer values) {

            }
        });
        mDatabaseDownloadTask.execute();
    }

    private void callDeviceUpdatesService(final String guid) {

        // Kept so the stored timestamp can be put back if writing the response fails.
        final long lastTimestamp = PreferenceUtil.getLastDeviceUpdateTimestamp(context);

        CheckDeviceUpdatesRequest request = new CheckDeviceUpdatesRequest(
                guid,
                lastTimestamp,
                new Response.Listener<DeviceUpdatesResponseObject>() {
                    @Override
                    public void onResponse(DeviceUpdatesResponseObject response) {

                        // The timestamp only advances when the database download also succeeded;
                        // otherwise a later run asks again from the older time. It is written
                        // before the database work, and the catch block below restores
                        // lastTimestamp.
                        if (dbWebServiceWasSuccessful) {
                            PreferenceUtil.setLastDeviceUpdateTimestampp(context, System.currentTimeMillis());
                        }

                        // Store all the device id's that have an action in a list
                        List<Integer> deviceIdList = new ArrayList<>();
                        // Summaries mark which devices changed: each device whose summary has a
                        // non-empty action has its old detail row removed before the new details
                        // are added.
                        for (DeviceSummary deviceSummary : response.getSummaries()) {
                            if (StringUtils.isNotEmpty(deviceSummary.getAction())) {
                                deviceIdList.add(Integer.valueOf(deviceSummary.getDeviceId()));
                            }
                        }

                        try {
                            // Delete details that have an action
                            for (Integer deviceId : deviceIdList) {

                                // queryForId returns null for ids not yet in the table, so new
                                // devices have nothing to delete.
                                DeviceDetail device = getAppDbHelper().getDeviceDetailDao().queryForId(deviceId);
                                if (device != null) {
                                    getAppDbHelper().getDeviceDetailDao().delete(device);
                                }
                            }

                            //save new device details
                            for (final DeviceDetail detail : response.getDetails()) {
                                String submodelName = detail.getSubType();
                                // Only these sub types are stored
                                if (!submodelName.equals("Sub-Drives") && !submodelName.equals("SubMonitor/IMS/EMS")) {
                                    // Details of any other sub type are neither saved nor given an
                                    // image download.
                                    continue;
                                }
                                final String imageGuid = detail.getImage();
                                // Example: a detail with device id 42 gets avatar_42.png; the name
                                // is stored on the detail before it is saved, whether or not the
                                // download later succeeds.
                                final String imageFilename = "avatar_" + detail.getDeviceId() + ".png";
                                detail.setImageUri(imageFilename);


                                // One thread per stored detail, not awaited: the rows are written
                                // and whatNow may run before the image arrives, and a failed
                                // download is only printed.
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The request body is JSON built by concatenation from the
                                        // user guid and the image's file guid.
                                        String myData = "{\"userguid\":\"" + guid + "\",\"fileguid\":\"" + imageGuid + "\"}";
                                        try {
                                            imageDownloader = new NPT_FileDownloader();
                                            imageDownloader.downloadFile(context, NPT_Constants.TOOLS_SERVICE_HOST + "DownloadImage", myData, imageFilename);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                                thread.start();

                                // Now add the device detail
                                getAppDbHelper().getDeviceDetailDao().create(detail);

                                // Add the firmware and files
                                for (FirmwareInfo firmwareInfo : detail.getSoftwareUpdates()) {

                                    // Each firmware info is linked to its detail, and each file to
                                    // its firmware info, before being created, so parents are
                                    // saved ahead of their children.
                                    firmwareInfo.setDevice(detail);

                                    // Now we save the fw info
                                    getAppDbHelper().getFirmwareInfoDao().create(firmwareInfo);

                                    // Now do the files
                                    for (FirmwareFile firmwareFile : firmwareInfo.getFiles()) {
                                        firmwareFile.setFirmwareInfo(firmwareInfo);
                                        getAppDbHelper().getFirmwareFileDao().create(firmwareFile);
                                    }
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                            // Any SQL failure puts back the timestamp read at the start, so the
                            // same changes are requested again next time.
                            PreferenceUtil.setLastDeviceUpdateTimestampp(context, lastTimestamp);
                            deviceWebServiceWasSuccessful = false;
                            whatNow();
                            return;
                        }

                        deviceWebServiceWasSuccessful = true;
                        whatNow();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error leaves the stored timestamp untouched, since it is only changed
                // inside the success listener.
                deviceWebServiceWasSuccessful = false;
                whatNow();
            }
        });

        Log.e("TEST", "Start check device updates");
        NPT_FEConnect.getInstance().getRequestQueue().add(request);
    }

    /**
     * Chooses the broadcast from stored preferences as well as this run's flags. Example: offline,
     * with a uuid and a timestamp stored by an earlier run and both flags false, the first check
     * fails, the second condition still holds through the nonzero timestamp, and
     * updatesRetrievedNotification is sent.
     */
    private void whatNow() {

        // We haven't downloaded anything
        if (PreferenceUtil.getLastDeviceUpdateTimestamp(context) == 0 ||
                PreferenceUtil.getUuid(context) == null) {
            Intent showErrorMessageNotification = new Intent("errorGettingUpdatesNotification");
            LocalBroadcastManager.getInstance(context).sendBroadcast(showErrorMessageNotification);
        } else if (dbWebServiceWasSuccessful && deviceWebServiceWasSuccessful
                || PreferenceUtil.getLastDeviceUpdateTimestamp(context) != 0) {
            Intent updatesRetrievedNotification = new Intent("updatesRetrievedNotification");
            LocalBroadcastManager.getInstance(context).sendBroadcast(updatesRetrievedNotification);
        } else {
            Intent errorGettingUpdatesNotification = new Intent("errorGettingUpdatesNotification");
            LocalBroadcastManager.getInstance(context).sendBroadcast(errorGettingUpdatesNotification);
        }
    }

    /**
     * Fetched on first call and cached, so the device-updates listener can call it repeatedly for
     * every DAO it needs.
     */
    public AppDatabaseHelper getAppDbHelper() {
        if (mAppDatabaseHelper == null) {
            mAppDatabaseHelper = AppDatabaseHelper.getHelper(context);
        }
        return mAppDatabaseHelper;
    }
}
