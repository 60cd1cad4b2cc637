/*
 * Runs a splash screen through a fixed chain of steps: storage permission, then coarse location
 * permission, then a connectivity check, then either an update check through UpdateManager or a
 * fallback on saved preferences. The outcome of the update check comes back as local broadcasts.
 * "updatesRetrievedNotification" starts the countdown to HomeActivity, and
 * "errorGettingUpdatesNotification" swaps in an error layout whose retry handler restarts the
 * connectivity check. mStartTimeInMillis is recorded in onCreate, so the splash stays up for at
 * least SPLASH_TIME from creation, however long the permission prompts or network checks take.
 */
package com.zenlenex.feconnect.bt.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;

import com.zenlenex.feconnect.NPT_FileDownloader;
import com.zenlenex.feconnect.NPT_NetworkUtils;
import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.UpdateManager;
import com.zenlenex.feconnect.bt.utils.Constants;
import com.zenlenex.feconnect.bt.utils.PreferenceUtil;
import com.zenlenex.feconnect.bt.utils.Utils;
import com.zenlenex.feconnect.bt.webservices.DatabaseDownloadTask;
import com.zenlenex.feconnect.bt.webservices.FirmwareDownloadTask;

public class SplashActivity extends BaseActivity {

    /**
     * Minimum time in milliseconds between onCreate and the launch of HomeActivity.
     */
    private static final int SPLASH_TIME = 3000;

    private long mStartTimeInMillis;
    private String mUuid;
    private FirmwareDownloadTask mFirmwareDownloadTask;
    private DatabaseDownloadTask mDatabaseDownloadTask;

    /**
     * Static, so the value lasts for the whole process rather than one activity instance. It is
     * passed to the first storage request and then cleared, so every later storage request in the
     * process receives false.
     */
    private static boolean firstTime = true;
    /**
     * Same role as firstTime, but for the coarse location request.
     */
    private static boolean firstTimePermission2 = true;
    FrameLayout rootLayout;
    UpdateManager updateManager;
    NPT_FileDownloader imageDownloader;

    /**
     * Handles the error broadcast by replacing the screen with the no-connection layout.
     */
    private BroadcastReceiver showErrorMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showErrorMessage();
        }
    };

    /**
     * Handles the success broadcast by starting the splash countdown.
     */
    private BroadcastReceiver startSplashTimeCountdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startSplashTimeCountDown();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both receivers are registered before any check starts, so a broadcast sent while the
        // chain is running already has a receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(showErrorMessageReceiver, new IntentFilter("errorGettingUpdatesNotification"));
        LocalBroadcastManager.getInstance(this).registerReceiver(startSplashTimeCountdownReceiver, new IntentFilter("updatesRetrievedNotification"));

        setContentView(R.layout.bt_activity_splash);

        updateManager = new UpdateManager(SplashActivity.this);

        // Taken before the permission prompts, so time spent in the permission dialogs counts
        // toward the 3000 ms.
        mStartTimeInMillis = System.currentTimeMillis();

        checkPermissions();
    }

    /**
     * Asks for at most one permission per call and returns. The result callbacks call back here,
     * so the chain moves to location only once storage is granted, and to checkConnectivity only
     * once both are granted. A denied permission is simply requested again on the next pass.
     */
    private void checkPermissions(){
        if(!Utils.checkPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            Utils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, firstTime, Constants.REQUEST_STORAGE_PERMISSON_CODE);
            firstTime = false;
        }
        else if (!Utils.checkPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION)){
            Utils.requestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, firstTimePermission2, Constants.REQUEST_COARSE_LOCATION_PERMISSION_CODE);
            firstTimePermission2 = false;
        }
        else {
            checkConnectivity();
        }
    }

    /**
     * A result under either permission request code re-runs the permission chain from the start.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        if(requestCode == Constants.REQUEST_STORAGE_PERMISSON_CODE){
            checkPermissions();
        }
        else if(requestCode == Constants.REQUEST_COARSE_LOCATION_PERMISSION_CODE){
            checkPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both the granted and denied branches call checkPermissions. The chain therefore
        // re-checks the live permission state instead of trusting grantResults.
        for (int i = 0; permissions.length > i; i++) {
            String permission = permissions[i];
            if (requestCode == Constants.REQUEST_STORAGE_PERMISSON_CODE){
                if (grantResults.length > 0 && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    checkPermissions();
                }
                else if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    checkPermissions();
                }
            }
            else if(requestCode == Constants.REQUEST_COARSE_LOCATION_PERMISSION_CODE){
                if (grantResults.length > 0 && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    checkPermissions();
                }
                else if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    checkPermissions();
                }
            }
        }
    }

    /**
     * Utils.checkInternetConnection is the quick first test. Only when it passes does
     * CheckInternetConnectivity run the network test off the main thread; otherwise the decision
     * falls to the saved data.
     */
    private void checkConnectivity(){

        if(Utils.checkInternetConnection(SplashActivity.this)){
            new CheckInternetConnectivity().execute();
        }else{
            //If no internet connection fall back on the saved data
            whatNow();
        }
    }

    /**
     * A stored timestamp of 0 or a null UUID means nothing was ever saved, so the error screen is
     * shown. Otherwise the countdown starts if both web services succeeded or a non-zero device
     * update timestamp is stored.
     */
    private void whatNow(){
        if(PreferenceUtil.getLastDeviceUpdateTimestamp(SplashActivity.this) == 0 || PreferenceUtil.getUuid(SplashActivity.this) == null){
            //There is no saved data.

            showErrorMessage();
        }
        else{
            if((updateManager.getDbWebServiceWasSuccessful() && updateManager.getDeviceWebServiceWasSuccessful()) || PreferenceUtil.getLastDeviceUpdateTimestamp(SplashActivity.this) != 0){
                startSplashTimeCountDown();
            }
            else{
                showErrorMessage();
            }
        }
    }

    /**
     * Keeps the content root in rootLayout, because tryAgainClicked clears and refills that same
     * container.
     */
    private void showErrorMessage(){
        rootLayout = (FrameLayout) findViewById(android.R.id.content);
        rootLayout.removeAllViews();

        View.inflate(SplashActivity.this, R.layout.npt_no_internet_connection_error, rootLayout);
    }

    /**
     * Relies on rootLayout, which is assigned only in showErrorMessage, so it must run after the
     * error screen has been shown. It puts the splash layout back and repeats the connectivity
     * check.
     */
    public void tryAgainClicked(View v){
        rootLayout.removeAllViews();

        View.inflate(SplashActivity.this, R.layout.bt_activity_splash, rootLayout);
        checkConnectivity();
    }

    /**
     * Unregisters both receivers first, so a later broadcast cannot start a second countdown or
     * swap in the error screen. Example: if 1200 ms have passed since onCreate, the timer waits
     * 3000 − 1200 = 1800 ms; if 3500 ms have passed, HomeActivity starts at once.
     */
    private void startSplashTimeCountDown(){

        LocalBroadcastManager.getInstance(this).unregisterReceiver(showErrorMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(startSplashTimeCountdownReceiver);

        long currentTimeInMillis = System.currentTimeMillis();
        if((currentTimeInMillis - mStartTimeInMillis) >= SPLASH_TIME) {
            Intent startHomeScreen = new Intent(SplashActivity.this, HomeActivity.class);
            startActivity(startHomeScreen);
            finish();
        }
        else {
            // Runs for the time remaining until the 3000 ms mark. The 1000 ms tick interval has no
            // effect, because onTick is empty.
            new CountDownTimer(mStartTimeInMillis + SPLASH_TIME - currentTimeInMillis, 1000) {

                @Override
                public void onTick(long arg0) {

                }

                @Override
                public void onFinish() {
                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }.start();
        }
    }

    /**
     * Tests the internet connection in the background and checks for updates
     * when connected, otherwise falls back on the saved data.
     **/
    private class CheckInternetConnectivity extends AsyncTask<Void, Void, Void> {

        /**
         * Written on the background thread in doInBackground and read on the main thread in
         * onPostExecute.
         */
        private boolean isConnected;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            isConnected = NPT_NetworkUtils.testNetworkConnection(SplashActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            if (isConnected) {
                // Once checkForUpdates is started, the activity moves on only when one of the two
                // broadcasts registered in onCreate arrives.
                updateManager.checkForUpdates();
            } else {
                whatNow();
            }
        }
    }

    /**
     * Removes both receivers so no broadcast reaches a destroyed activity. It also cancels either
     * download task if it is still running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(showErrorMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(startSplashTimeCountdownReceiver);

        if(mDatabaseDownloadTask != null && mDatabaseDownloadTask.getStatus() == AsyncTask.Status.RUNNING){
            mDatabaseDownloadTask.cancel(true);
        }

        if(mFirmwareDownloadTask != null && mFirmwareDownloadTask.getStatus() == AsyncTask.Status.RUNNING){
            mFirmwareDownloadTask.cancel(true);
        }
    }
}
