/*
 * Runs a firmware upgrade of a drive over the local network and shows its progress. onStart loads
 * the device and firmware records named in the intent and, on first start, starts FirmwareUploader
 * on a background thread. That thread reads the firmware file, opens a server socket and asks the
 * drive over HTTP to connect back, then sends the file in 256-byte chunks driven by the drive's OK
 * and RESEND replies. Progress and results reach the UI thread through two Handlers, and once the
 * drive has every chunk a timed Runnable fills the rest of the bar before endUpload shows the
 * outcome and closes the socket. Errors go through firmwareUpgradeFailed, whose dialog also ends
 * the upload as failed.
 */
package com.zenlenex.feconnect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlenex.feconnect.bt.activities.BaseActivity;
import com.zenlenex.feconnect.bt.activities.HomeActivity;
import com.zenlenex.feconnect.bt.database.objects.DeviceDetail;
import com.zenlenex.feconnect.bt.database.objects.FirmwareFile;
import com.zenlenex.feconnect.bt.database.objects.FirmwareInfo;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

public class NPT_UpgradeProcessActivity extends BaseActivity{

    /**
     * Error codes passed to firmwareUpgradeFailed; every code except noWiFiConnection is shown to
     * the user as a number inside the generic failure message.
     */
    public final static int xmlConnector = 1;
    public final static int driveDidNotConnect = 2;
    public final static int readTimeout = 3;
    public final static int unexpectedResponse = 4;
    public final static int tooManyResends = 5;
    public final static int noWiFiConnection = 6;
    public final static int noXmlNoWiFi = 7;
    public final static int noXml = 8;
    public final static int xmlParseError = 9;
    public final static int unexpectedVersionError = 10;
    public final static int firmwareUnchangedError = 11;

    /**
     * Values for arg1 of messages sent to uploadHandler; UPLOAD_SUCCEEDED is posted by
     * sendByteChunk when no chunk is left to send.
     */
    private final int UPLOAD_FAILED = 0;
    private final int UPLOAD_SUCCEEDED = 1;

    long progressStatus = 0;

    // the max length of the progress bar
    private static final int maximumProgressBarLength = 1501;

    // Handler for updating UI
    private final ProgressHandler progressHandler = new ProgressHandler(this);
    /**
     * Created during the activity's field setup, so it handles messages on the main thread, where
     * it adds msg.arg1 * 10 to the upload bar; for example arg1 = 2 adds 20. It also schedules the
     * post-upload Runnable, which is posted rather than sent as a message, so handleMessage never
     * sees it.
     */
    private static class ProgressHandler extends Handler {
        /**
         * Weak reference, so queued messages don't keep a finished activity reachable.
         */
        private final WeakReference<NPT_UpgradeProcessActivity> uActivity;
        public ProgressHandler(NPT_UpgradeProcessActivity activity) {
            uActivity = new WeakReference<NPT_UpgradeProcessActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            NPT_UpgradeProcessActivity a = uActivity.get();
            int amount = msg.arg1 * 10;

            try {
                // A cleared reference or a missing view throws NullPointerException, which is
                // caught and only logged.
                ProgressBar progressBar = (ProgressBar)a.findViewById(R.id.pbUpload);
                progressBar.setProgress(progressBar.getProgress() + amount);
                // The max is reset to 1501 on every message, after the new progress has already
                // been set.
                progressBar.setMax(maximumProgressBarLength);
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private final UploadHandler uploadHandler = new UploadHandler(this);
    /**
     * Receives the upload outcome on the main thread, where the views may be changed.
     */
    private static class UploadHandler extends Handler {
        private final WeakReference<NPT_UpgradeProcessActivity> uActivity;
        public UploadHandler(NPT_UpgradeProcessActivity activity) {
            uActivity = new WeakReference<NPT_UpgradeProcessActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            NPT_UpgradeProcessActivity a = uActivity.get();

            // 1 = upload succeeded, 0 = upload failed
            if (msg.arg1 == 1) {
                // Success here only means every chunk was sent; the bar then keeps creeping
                // forward for the install phase, and endUpload runs once it is full.
                a.beginUpdatingProgressBarAfterUpload();
                TextView progressLabel =  (TextView)a.findViewById(R.id.tvProgressLabel);
                progressLabel.setText(a.getString(R.string.transfer_progress_installing));
            }
            else if (msg.arg1 == 0) {
                TextView progressLabel =  (TextView)a.findViewById(R.id.tvProgressLabel);
                progressLabel.setText(a.getString(R.string.transfer_progress_failed));
                progressLabel.setTextColor(a.getResources().getColor(R.color.red));
            }
            return;
        }
    }

    private static final int waitingPeriod = 100;

    // used for updating the progress bar in small increments.
    int delay = 100;
    /**
     * Ticks every delay milliseconds and adds 1 per tick; from the post-upload start of 500 it
     * needs about 1000 ticks, roughly 100 seconds, to reach 1500, at which point updateProgressBar
     * returns false and endUpload(true) reports success.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(updateProgressBar(1)) {
                progressHandler.postDelayed(this, delay);
            }
            else {
                endUpload(true);
            }
        }
    };

    // Network connection and file upload.
    private ServerSocket serverSocket;
    /**
     * Version from the intent; endUpload broadcasts it on success, and TestUploadConnection
     * compares the drive's reported version against it.
     */
    String version;

    // data objects
    FirmwareInfo download;
    DeviceDetail device;
    /**
     * Set only by beginUpload; a non-null value marks the upload as already started, so later
     * calls to onStart neither restart it nor disable the back button again.
     */
    FirmwareFile firmware;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Request the action bar
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        // Inflate the layout
        setContentView(R.layout.npt_activity_upgrade_process);

        // This code prevents the app from locking while waiting for the progress bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStart() {
        super.onStart();

        // disable the back button
        if (firmware == null) ((NPT_FEConnect)getApplication()).backEnabled = false;

        TextView label = (TextView)findViewById(R.id.tvTransferLabel);
        try
        {
            version = getIntent().getStringExtra("version");

            // Looks up the device whose id matches the deviceId extra; a SQL error is only logged
            // and leaves device null.
            QueryBuilder<DeviceDetail, Integer> dQB = getAppDbHelper().getDeviceDetailDao().queryBuilder();
            try {
                dQB.where().eq("id", getIntent().getStringExtra("deviceId"));
                device = dQB.queryForFirst();
            }
            catch (java.sql.SQLException e) {
                e.printStackTrace();
            }

            QueryBuilder<FirmwareInfo, String> dbQB = getAppDbHelper().getFirmwareInfoDao().queryBuilder();
            try {
                // If no firmware record matches, download stays null, the label line below throws,
                // the outer catch logs it and no upload starts.
                dbQB.where().eq("id", getIntent().getStringExtra("download"));
                download = dbQB.queryForFirst();
            }
            catch (java.sql.SQLException e) {
                e.printStackTrace();
            }

            label.setText(getString(R.string.transfer_progress_label) + " (ver. " + download.getVersion() + ")");
            // The upload starts from onStart, after the label is set, and only on the first start.
            if (firmware == null) beginUpload();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle("");
    }

    /**
     * Handler for the done button shown by endUpload; FLAG_ACTIVITY_CLEAR_TOP brings back an
     * existing HomeActivity and clears the activities above it.
     */
    public void transferCompletedButtonClicked(View view) {
        Intent intent = new Intent(NPT_UpgradeProcessActivity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    // Method to transfer firmware to drive.
    private void beginUpload() {

        // Only the first file of the firmware record is uploaded; an empty file set throws here,
        // and onStart's catch logs it.
        this.firmware = (FirmwareFile)download.getFiles().toArray()[0];

        // start a separate thread to upload the firmware to the drive.
        Thread uploadThread = new Thread(new FirmwareUploader());
        // Network I/O runs off the main thread; results come back through the Handlers and
        // runOnUiThread.
        uploadThread.start();
    }

    /**
     * Must run on the main thread because it changes views; callers reach it through the progress
     * Runnable, runOnUiThread or a dialog button. On success it broadcasts upgradeNotification
     * carrying version for other screens.
     */
    private void endUpload(boolean isSuccessful) {

        // re-enable the back button
        ((NPT_FEConnect)getApplication()).backEnabled = true;

        ProgressBar pb = (ProgressBar) findViewById(R.id.pbUpload);
        TextView progressLabel =  (TextView)findViewById(R.id.tvProgressLabel);
        TextView doneLabel =  (TextView)findViewById(R.id.tvDoneLabel);
        ImageView doneImage =  (ImageView)findViewById(R.id.ivDone);
        TextView doneCyclePowerLabel =  (TextView)findViewById(R.id.tvDoneCyclePowerLabel);
        Button doneButton = (Button) findViewById(R.id.btnTransferCompleted);

        // advance the progress bar to the max value
        pb.setProgress(pb.getMax());

        // set the transfer completed button visible
        doneButton.setVisibility(View.VISIBLE);

        if (isSuccessful) {
            progressLabel.setText(R.string.transfer_progress_completed);
            doneLabel.setVisibility(View.VISIBLE);
            doneImage.setVisibility(View.VISIBLE);
            doneCyclePowerLabel.setVisibility(View.VISIBLE);

            // notify other activities of upgrade
            Intent intent = new Intent("upgradeNotification");
            intent.putExtra("version", version);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        else {
            progressLabel.setTextColor(getResources().getColor(R.color.red));
            progressLabel.setText(R.string.transfer_progress_failed);
            doneLabel.setVisibility(View.INVISIBLE);
            doneImage.setVisibility(View.INVISIBLE);
            doneCyclePowerLabel.setVisibility(View.VISIBLE);
        }

        try
        {
            // Closing the server socket releases the port so a later upload can bind it; the
            // socket is null if the upload thread never created it.
            if (serverSocket != null) serverSocket.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return;
    }

    /**
     * Runs on the thread started by beginUpload and holds the transfer state; byteIndex is the
     * index of the next 256-byte chunk to send.
     */
    private class FirmwareUploader implements Runnable
    {
        // number of progress steps the upload is split into
        final int progressBarShare = 40;
        /**
         * For large files chunkCount becomes the number of chunks per progress message and
         * chunkCounter counts toward it; for small files chunkCount is the arg1 sent with every
         * chunk.
         */
        int chunkCounter;
        int chunkCount;
        boolean isLargeFile;

        /**
         * Line replies from the drive after each chunk: OK asks for the next chunk, RESEND for the
         * one just sent again.
         */
        private final static String OK_STRING = "OK";
        private final static String RESEND_STRING = "RESEND";

        private static final int uploadDelay = 20;
        /**
         * Counts consecutive RESEND replies; each OK resets it to 0, and the sixth RESEND in a row
         * fails the upgrade with tooManyResends.
         */
        int resendCount = 0;

        // Read data from file
        byte[] byteArray;
        int byteIndex;

        // BufferedReader used to receive responses from drive
        BufferedReader in;

        private FirmwareUploader(){}

        public void run() {

            try {
                // Read firmware data from file
                File file = new File(firmware.getFilePath());
                // The whole file is held in memory, and its length is cast to int.
                int size = (int) file.length();
                byteArray = new byte[size];
                try {
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                    buf.read(byteArray, 0, byteArray.length);
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failure to read the file is reported with the readTimeout code and ends
                    // the thread before any socket is opened.
                    firmwareUpgradeFailed(readTimeout);
                    return;
                }

                // create a server socket at a specific port
                serverSocket = new ServerSocket(NPT_NetworkUtils.TCP_PORT);
                // accept() waits at most 15 seconds for the drive to connect back; the resulting
                // SocketTimeoutException is caught below as readTimeout.
                serverSocket.setSoTimeout(15000);

                // request the connection to the drive.
                // drive will respond by connecting to the previously created server socket
                boolean isConnectionRequestSuccessful =
                        NPT_XMLConnector.requestConnection(NPT_UpgradeProcessActivity.this, NPT_Constants.XML_HOST, file.length());

                // The drive is told this device's address and the file size over HTTP; accept() is
                // entered only if it answers, otherwise xmlConnector is reported.
                if (isConnectionRequestSuccessful) {

                    // loop until server socket times out or socket connection closes
                    while(true) {

                        // drive has now connected to the server socket.
                        Socket socket = serverSocket.accept();

                        // defense code to prevent app from getting stuck
                        socket.setSoTimeout(15000);

                        // Any exception inside a session, including a socket read timeout, is only
                        // logged and the loop goes back to accept(); if the drive doesn't
                        // reconnect within 15 seconds, the accept timeout ends the thread with
                        // readTimeout.
                        try {
                            in = new BufferedReader(new InputStreamReader(new BufferedInputStream(socket.getInputStream())));

                            // the number of 256 byte chunks is used to update the progress bar
                            // in progressBarShare steps
                            chunkCount = byteArray.length / 256;
                            // Example: a 100,000-byte file has 390 chunks, so chunkCount becomes
                            // 390 / 40 = 9 and one progress message goes out per 10 chunks, about
                            // 39 in all; a 5,000-byte file has 19 chunks, so each chunk sends arg1
                            // = 40 / 19 = 2.
                            if (chunkCount > progressBarShare) {
                                isLargeFile = true;
                                chunkCounter = 0;
                                chunkCount /= progressBarShare;
                            } else {
                                isLargeFile = false;
                                chunkCount = progressBarShare / chunkCount;
                            }

                            // send the first upload chunk before starting the loop
                            byteIndex = 0;
                            // The first chunk goes out without waiting for a reply; every later
                            // chunk is sent in answer to an OK.
                            sendByteChunk(byteArray, byteIndex, socket.getOutputStream(), in);
                            updateProgressBar();

                            while (!socket.isClosed()) {
                                String text = in.readLine();
                                // readLine returns null when the drive closes its end of the
                                // stream, which is reported as driveDidNotConnect.
                                if (text == null) {
                                    firmwareUpgradeFailed(driveDidNotConnect);
                                    break;
                                }
                                else {
                                    if (text.equals(OK_STRING)) {
                                        // send the next byte chunk to the drive
                                        if (sendByteChunk(byteArray, byteIndex, socket.getOutputStream(), in)) {

                                            // advance the progress bar
                                            updateProgressBar();
                                            resendCount = 0;
                                        } else {
                                            // close the connection if the sendByteChunk returns false
                                            // (i.e. we are out of chunks)
                                            socket.close();
                                        }
                                        resendCount = 0;
                                    } else if (text.equals(RESEND_STRING)) {
                                        if (resendCount < 5) {
                                            // Steps the field back one chunk, so sendByteChunk
                                            // resends the chunk it just sent and advances the
                                            // index again.
                                            byteIndex -= 1;
                                            resendCount++;
                                            sendByteChunk(byteArray, byteIndex, socket.getOutputStream(), in);
                                        } else {
                                            firmwareUpgradeFailed(tooManyResends);
                                            socket.close();
                                        }
                                    } else {
                                        firmwareUpgradeFailed(unexpectedResponse);
                                        socket.close();
                                    }
                                }
                            }
                            // Leaves the accept loop once a session has ended, whether every chunk
                            // was sent or a failure closed the socket.
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    firmwareUpgradeFailed(xmlConnector);
                }
            }
            catch(SocketException e) {
                // A SocketException, such as failing to bind the port, is reported as
                // driveDidNotConnect.
                firmwareUpgradeFailed(driveDidNotConnect);
                e.printStackTrace();
            }
            catch(SocketTimeoutException e) {
                firmwareUpgradeFailed(readTimeout);
                e.printStackTrace();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends the chunk numbered by the byteIndex parameter but increments the field, so the
         * field points at the next chunk. Returns false and posts UPLOAD_SUCCEEDED once byteIndex
         * * 256 reaches the array length. Example for 1,000 bytes: chunks 0 to 2 carry 256 bytes,
         * chunk 3 carries 1000 % 256 = 232, and index 4 ends the upload.
         */
        private boolean sendByteChunk(byte[] byteArray, int byteIndex, OutputStream stream, BufferedReader in) {

            // Test that there is data left to be sent
            if (byteArray.length <= (byteIndex * 256)) {
                Message msgObj = Message.obtain();
                msgObj.arg1 = UPLOAD_SUCCEEDED;
                uploadHandler.sendMessage(msgObj);
                return false;
            }

            // set the amount of bytes to send
            int numberOfBytes = 256;
            // Only the final chunk of a file whose length isn't a multiple of 256 is shorter.
            if (byteArray.length < (byteIndex * 256) + 256 && byteArray.length % 256 != 0) {
                numberOfBytes = byteArray.length % 256;
            }
            this.byteIndex += 1;

            // Send byte chunk to drive
            try {
                try {Thread.sleep(uploadDelay);} catch (InterruptedException e) {e.printStackTrace();}
                // A failed write is only logged and the method still returns true, so what happens
                // next depends on the drive's reply.
                stream.write(Arrays.copyOfRange(byteArray, byteIndex * 256, byteIndex * 256 + numberOfBytes));
            } catch (IOException e) {
                e.printStackTrace();
            }

            return true;
        }

        // updates the progress bar by the amount of 1 increment
        // if the bytes being uploaded are large then this is by 1/progressBarShare of the files data
        // otherwise, its each chunk
        private void updateProgressBar() {
            // For large files the counter runs from 0 up to chunkCount, so a message goes out
            // every chunkCount + 1 calls, each worth 10 progress units; for small files every call
            // sends chunkCount.
            if (isLargeFile) {
                if (chunkCounter == chunkCount) {
                    Message msgObj = progressHandler.obtainMessage();
                    msgObj.arg1 = 1;
                    progressHandler.sendMessage(msgObj);
                    chunkCounter = 0;
                } else {
                    chunkCounter++;
                }
            }
            else {
                Message msgObj = progressHandler.obtainMessage();
                msgObj.arg1 = chunkCount;
                progressHandler.sendMessage(msgObj);
            }
        }
    }

    /**
     * Reads the drive's status XML and checks whether the drive reports the expected firmware
     * package. An empty result or a group other than "3" starts a fresh check; when the group is
     * 3, the packageId is compared on the main thread with the downloaded version, ending the
     * upgrade as a success or a failure.
     */
    private class TestUploadConnection extends AsyncTask<Void, Void, Void>
    {
        List<NPT_DeviceResults> results;
        NPT_XMLDownloader xmlDownloader;
        boolean isConnected;
        boolean isCorrectGRUP;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            isConnected = true;
            errorCode = 0;
            try {
                xmlDownloader = new NPT_XMLDownloader(NPT_UpgradeProcessActivity.this);
                // A null result means the download failed, and the downloader's errorCode is kept
                // for onPostExecute.
                results = xmlDownloader.getXML(NPT_Constants.XML_HOST, false);
                if (results == null) {
                    isConnected = false;
                    errorCode = xmlDownloader.errorCode;
                    isCorrectGRUP = false;
                }
                else if (results.size() == 0) {
                    isConnected = true;
                    isCorrectGRUP = false;
                }
                else {
                    isCorrectGRUP = true;
                    if (results.size() > 0) {
                        if (!results.get(0).getGroup().equals("3")) {
                            isConnected = true;
                            isCorrectGRUP = false;
                        }
                        else {
                            // Views and dialogs are changed on the main thread, not from
                            // doInBackground.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String toVersion = results.get(0).getPackageId();
                                    // A packageId matching download's version means success; one
                                    // equal to the version field gives firmwareUnchangedError;
                                    // anything else gives unexpectedVersionError.
                                    if (toVersion.equals(download.getVersion())) {
                                        version = toVersion;
                                        // version is replaced first so that the success broadcast
                                        // carries the drive's reported version.
                                        endUpload(true);
                                    }
                                    else  {
                                        if (toVersion.equals(version)) {
                                            firmwareUpgradeFailed(firmwareUnchangedError);
                                        }
                                        else {
                                            firmwareUpgradeFailed(unexpectedVersionError);
                                        }
                                        endUpload(false);
                                    }
                                }
                            });
                        }
                    }
                }
            }
            catch(IOException e) {
                e.printStackTrace();
                isConnected = false;
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (!isConnected) {
                // When the XML could not be read, a Wi-Fi check to the drive picks the code:
                // unreachable gives noXmlNoWiFi, a parse error from the downloader gives
                // xmlParseError, and anything else gives noXml.
                String[] connectionStatus = NPT_NetworkUtils.testDriveWifiConnection(NPT_UpgradeProcessActivity.this);
                if (connectionStatus[NPT_NetworkUtils.RESULT].equals("notreachable")) {
                    firmwareUpgradeFailed(noXmlNoWiFi);
                }
                else if (errorCode == xmlParseError) {
                    firmwareUpgradeFailed(xmlParseError);
                }
                else {
                    firmwareUpgradeFailed(noXml);
                }
            }
            else if (!isCorrectGRUP) {
                // test the connection again
                TestUploadConnection fwReaderXML = new TestUploadConnection();
                // Each retry needs a new task because an AsyncTask instance runs only once;
                // retries repeat with no delay until the group is 3 or the connection fails.
                fwReaderXML.execute();
            }
        }
    }

    // updates the progress bar after an upload.
    private void beginUpdatingProgressBarAfterUpload() {
        // Starts the install phase at one third of the bar (1501 / 3 = 500) and schedules the
        // first tick after 100 ms.
        progressBar = (ProgressBar)findViewById(R.id.pbUpload);
        progressBar.setProgress(maximumProgressBarLength / 3);
        updateProgressBar(0);
        progressHandler.postDelayed(runnable, 100);
    }

    // advances the progress bar; returns false once the end has been reached
    private boolean updateProgressBar(int amount) {
        boolean isBelowEnd = false;

        try {
            progressBar = (ProgressBar)findViewById(R.id.pbUpload);
            // Example: progress 1499 is below 1500, so the method returns true and moves it to
            // 1500; the next call finds 1500, adds nothing and returns false.
            if (progressBar.getProgress() < maximumProgressBarLength - 1) {
                isBelowEnd = true;
                progressBar.setProgress(progressBar.getProgress() + amount);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return isBelowEnd;
    }

    /**
     * Can be called from the upload thread: the strings are built on the caller's thread and the
     * dialog is shown through runOnUiThread. Pressing OK calls endUpload(false), so the failure
     * screen appears only after the user dismisses the dialog.
     */
    private void firmwareUpgradeFailed(int errorCode) {

        String title;
        String message;
        final String finalTitle;
        final String finalMessage;
        if (errorCode == noWiFiConnection) {
            title = getString(R.string.transfer_wifi_disconnected);
            message = getString(R.string.transfer_error_6);
        }
        else {
            title = getString(R.string.transfer_upgrade_failed);
            // The numeric code is put into the transfer_failed_error_code format string, for
            // example 5 for too many resends.
            message = String.format(getString(R.string.transfer_failed_error_code), errorCode);
        }

        finalTitle = title;
        finalMessage = message;

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NPT_UpgradeProcessActivity.this);
                    builder.setTitle(finalTitle)
                            .setMessage(finalMessage)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    endUpload(false);
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }
        catch(NullPointerException e) {}
    }
}
