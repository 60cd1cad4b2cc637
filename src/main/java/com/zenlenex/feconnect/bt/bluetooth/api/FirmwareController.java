/*
 * Runs a two-image firmware update over a Bluetooth link on an AsyncTask worker thread.
 * doInBackground checks the zip path, and setDeviceToFirmwareUpdateMode unpacks it into a meter
 * image and an IO image, switches each board into bootloader mode and calls uploadFirmware with up
 * to five attempts per image. uploadFirmware drives the bootloader sequence: ping, IV, download,
 * status, ack, encrypted data chunks and reset. After each command it blocks in a polling wait
 * until the volatile waiting flags are cleared through the public setters or a timeout sets
 * mUploadFailed. Progress, attempts, failure and completion go out through UpdateFirmwareCallback,
 * and sharedManager and destroy manage one shared instance.
 */
package com.zenlenex.feconnect.bt.bluetooth.api;

import android.os.AsyncTask;
import android.util.Log;

import com.zenlenex.feconnect.bt.bluetooth.communicationObjects.Address;
import com.zenlenex.feconnect.bt.bluetooth.communicationObjects.BootloadObject;
import com.zenlenex.feconnect.bt.bluetooth.encryption.EncryptionController;
import com.zenlenex.feconnect.bt.bluetooth.util.FEUtilities;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

/**
 * Each instance holds the state of one update run. AsyncTask lets an instance execute only once,
 * so a second run needs destroy before sharedManager builds a fresh instance.
 */
public class FirmwareController extends AsyncTask<Void, Void, Void> {
    /**
     * Device status codes. setUploadFailCode logs them by name, and uploadFailed keeps one as the
     * reported code when the failure condition has no code of its own.
     */
    public static final  int    CMD_RET_UNKNOWN_CMD     = 0x41;
    public static final  int    COMMAND_RET_INVALID_CMD = 0x42;
    public static final  int    COMMAND_RET_FLASH_FAIL  = 0x44;
    public static final  int    COMMAND_RET_CRC_FAIL    = 0x45;
    private static final String TAG                     = "BluetoothFW";

    // Constants
    private static final boolean COMPLETED              = true;
    private static final boolean FAILED                 = false;
    /**
     * The retry loop in setDeviceToFirmwareUpdateMode counts failed attempts from 0 and stops once
     * the count exceeds this value, so each image gets 5 attempts in total.
     */
    private static final int     MAX_ATTEMPTS           = 4;
    /**
     * Board addresses written with value 1 to switch a board into bootloader mode. METER_BOARD
     * goes with the first sorted zip entry and IO_BOARD with the second.
     */
    private static final int IO_BOARD = 0x91, METER_BOARD = 0x92;
    /**
     * Flash start addresses sent with the download command. uploadFirmware also uses IO_START to
     * pick the 2040-byte block size and the upper half of the progress range; any other address
     * gets the meter behaviour.
     */
    private static final int IO_START = 0x5000, METER_START = 0x1800;

    // Fields
    private static FirmwareController mInstance;
    /**
     * True once a board has accepted the switch into bootloader mode.
     * setDeviceToFirmwareUpdateMode writes a board address only while this is false, and the flag
     * is cleared after the IO image's reset.
     */
    private   boolean mInFirmwareMode;
    private   String  mBinaryName;
    /**
     * When set, the first sorted zip entry (the meter image) is skipped. It is cleared as it is
     * used, so it affects a single run.
     */
    private   boolean mSkipMeterUpdate;
    // Fields from setDeviceToFirmwareUpdateMode
    private   boolean mUploadingToMeter;
    /**
     * The sum of the image sizes to send, less a skipped meter image. updateProgress subtracts the
     * two sent counters from it to estimate the time remaining.
     */
    private   float   mBinarySize;
    /**
     * The sent counters add packet header bytes as well as image bytes, so near the end their sum
     * can exceed mBinarySize.
     */
    private   float   mSentMeterBinarySize;
    private   float   mSentIOBinarySize;
    private   boolean mMeterInProgress;
    /* flag to determine if we are waiting for response from device */
    private   volatile boolean mWaitingForAck;
    private   volatile boolean mWaitingForNack;
    private   volatile boolean mWaitingForRetSuccess;
    /**
     * A fraction from 0 to 1 for the whole update: the meter image covers 0 to 0.5 and the IO
     * image covers 0.5 to 1.
     */
    private   float   mProgress;
    /**
     * Counts every byte sent for both images, including commands and headers. It gives the overall
     * throughput once the IO image finishes.
     */
    private   int     mTotalBytes;
    /**
     * The failure flag for the current step. The wait methods set it on timeout, checkForNack and
     * waitForResponse can clear it, and uploadFirmware reads it after each wait.
     */
    private   boolean mUploadFailed;
    private   Date    mStartDate;
    private   Date    mEndDate;
    /**
     * Bytes per second. It is measured per chunk during an upload, then replaced by the overall
     * figure at the end of the run.
     */
    private   double  mThroughput;
    private   int     mUploadFailCode;
    private   boolean mCrcFailure;

    // Objects
    private BluetoothRequest      mBluetoothRequest;
    private UpdateFirmwareCallback mCallback;

    /** Singleton method
     * @return instance of FirmwareController
     */
    public static FirmwareController sharedManager(BluetoothRequest request) {
        // The instance is built only once. Later calls return it with its original request, so a
        // request passed later is not used, and the stop flag cleared below belongs to the held
        // request.
        if (mInstance == null) {
            mInstance = new FirmwareController(request);
            mInstance.initHidden();
        }

        // This clear matters because setDeviceToFirmwareUpdateMode aborts with
        // DeviceDisconnectedFailure whenever the request reports stop.
        mInstance.mBluetoothRequest.setStop(false); // clear the stop flag of the request
        return mInstance;
    }

    public static void destroy() {
        if (mInstance != null) {
            // A pending or running task is cancelled with interruption. The upload loops then stop
            // at their next isCancelled check, between steps or between chunks.
            if (mInstance.getStatus() != Status.FINISHED) {
                mInstance.cancel(true);
                Log.e(TAG, "############### FORCE STOP UPDATE FIRMWARE ###############");
            }
            mInstance = null;
        }
    }

    // Constructors
    public FirmwareController(BluetoothRequest bre) {
        mBluetoothRequest = bre;
    }

    private void initHidden() {
        mSkipMeterUpdate = false;
    }

    /** Sets the waiting for acknowledge.
     * @param mWaitingForAck
     *         the new waiting for acknowledge
     */
    public void setWaitingForAck(boolean mWaitingForAck) {
        this.mWaitingForAck = mWaitingForAck;
    }

    /** Sets the waiting for ret success.
     * @param mWaitingForRetSuccess
     *         the new waiting for ret success
     */
    public void setWaitingForRetSuccess(boolean mWaitingForRetSuccess) {
        this.mWaitingForRetSuccess = mWaitingForRetSuccess;
    }

    /** Sets the waiting for nack.
     * @param mWaitingForNack
     *         the new waiting for nack
     */
    public void setWaitingForNack(boolean mWaitingForNack) {
        this.mWaitingForNack = mWaitingForNack;
    }

    public float getProgress() {
        return mProgress;
    }

    /** Sets the crc failure.
     * @param mCrcFailure
     *         the new crc failure
     */
    public void setCrcFailure(boolean mCrcFailure) {
        this.mCrcFailure = mCrcFailure;
    }

    /** Sets the upload fail code.
     * @param mUploadFailCode
     *         the new upload fail code
     */
    public void setUploadFailCode(int mUploadFailCode) {
        // The code is stored before the switch so that a later uploadFailed call can keep it; the
        // switch itself only logs.
        this.mUploadFailCode = mUploadFailCode;

        switch (this.mUploadFailCode) {
        case CMD_RET_UNKNOWN_CMD:
            Log.e(TAG, "CMD RET UNKNOWN CMD – 0x41");
            break;
        case COMMAND_RET_INVALID_CMD:
            Log.e(TAG, "COMMAND RET INVALID CMD – 0x42");
            break;
        case COMMAND_RET_FLASH_FAIL:
            Log.e(TAG, "COMMAND RET FLASH FAIL – 0x44");
            break;
        case COMMAND_RET_CRC_FAIL:
            Log.e(TAG, "COMMAND RET CRC FAIL – 0x45");
            break;
        default:
            Log.e(TAG, "UNKNOW FAIL CODE - " + this.mUploadFailCode);
            break;
        }
    }

    /** Sets the in firmware mode.
     * @param mInFirmwareMode
     *         the new in firmware mode
     */
    public void setInFirmwareMode(boolean mInFirmwareMode) {
        // Setting this to true lets a caller mark the device as already in bootloader mode, which
        // makes setDeviceToFirmwareUpdateMode skip the board address write.
        this.mInFirmwareMode = mInFirmwareMode;

        if (this.mInFirmwareMode) {
            Log.i(TAG, "######## Your progress is in firmware mode ########");
        }
    }

    /**
     * Affects only the next pass of setDeviceToFirmwareUpdateMode, which clears the flag when it
     * skips the meter image.
     */
    public void setSkipMeterUpdate(boolean mSkipMeterUpdate) {
        this.mSkipMeterUpdate = mSkipMeterUpdate;
    }

    public void setBinaryName(String binaryName) {
        mBinaryName = binaryName;
    }

    public void setCallback(UpdateFirmwareCallback callback) {
        this.mCallback = callback;
    }

    /** Update progress.
     * @param progressPercent
     *         the progress percent
     */
    private void updateProgress(double progressPercent) {

        // The chunk increments can push the sum past 1 (three chunks of 0.2 for a 2500-byte image
        // give 0.6 for one half), so the reported value is capped here.
        if (progressPercent > 1) {
            progressPercent = 1;
        }

        // Remaining bytes divided by bytes per second gives seconds. Because the sent counters
        // include header bytes, the remainder can drop below zero near the end; it is then shown
        // as 0.
        double timeRemaining = (mBinarySize - mSentMeterBinarySize - mSentIOBinarySize) / mThroughput;
        if (timeRemaining < 0) {
            timeRemaining = 0;
        }

        // Called from the worker thread during an upload, so a listener that touches the UI must
        // post to the UI thread itself.
        if (mCallback != null) {
            mCallback.updateFirmwareProgress(FirmwareController.this, mThroughput, timeRemaining,
                    progressPercent);
        }

        Log.i(TAG,
                "Progress: " + progressPercent + " | Throughput: " + mThroughput + " | timeRemaining" +
                        ": " + timeRemaining);
    }

    /**
     * Pings every 50 ms for up to 410 rounds (about 20.5 s plus send time) until the request
     * reports an ack or a nak. It returns false as soon as the device answers, clearing
     * mUploadFailed. It returns true when the device stays silent or the task is cancelled, so
     * true means no answer.
     */
    private boolean waitForResponse() throws UnsupportedEncodingException {
        int maxAttempts = 820 / 2;
        mWaitingForNack = true;
        BootloadObject bo = new BootloadObject();
        bo.initBootloadWithSize(0);
        bo.setupPingCommand();
        // The request's received flags are cleared first so that only an answer arriving after
        // this point counts.
        mBluetoothRequest.setReceivedNak(false);
        mBluetoothRequest.setReceivedAck(false);

        for (int i = 0; i < maxAttempts && !isCancelled(); i++) {
            // This check runs before each send, so an answer that arrives during the 50 ms sleep
            // is seen on the next round.
            if (mBluetoothRequest.isReceivedAck() || mBluetoothRequest.isReceivedNak()) {
                mUploadFailed = false;
                return false;
            }
            mBluetoothRequest.sendDataToDevice(bo.getDataPacket());
            mBluetoothRequest.sleep(50);
        }

        return true;
    }

    // Upload Firmware
    /**
     * Uploads one firmware image to the bootloader at the given start address.
     *
     * @param data
     *         the firmware image
     * @param fAddr
     *         the start address (METER_START or IO_START)
     * @param iTries
     *         the current attempt number
     * @return true if the upload completed
     * @throws IOException
     * @throws InterruptedException
     */
    private boolean uploadFirmware(byte[] data, int fAddr, final int iTries) throws IOException, InterruptedException {
        // Each step sends a command and waits. A failed wait or a cancel check makes this attempt
        // return FAILED, and a step reports its own failure only when iTries is above
        // MAX_ATTEMPTS.
        Log.i(TAG, "Encryption IV: " +
                FEUtilities.convertDataToHexString(EncryptionController.sharedManager().getIV()));
        // Any address other than IO_START counts as meter firmware, here and in the block size and
        // progress choices below.
        final FWType whichFW = fAddr == IO_START ?
                FWType.IO_FW :
                FWType.METER_FW;
        Log.i(TAG, whichFW + " Attempt " + iTries);
        mBluetoothRequest.setBootloading(true);
        mUploadFailed = false;
        mBluetoothRequest.sleep(1000);

        // Set initial Progress:
        // The meter firmware covers the first half of the progress, the IO firmware the second half
        if (fAddr == IO_START)
        {
            // Each attempt restarts its half of the progress and its sent counter, so a retry does
            // not add to the counts of the failed attempt.
            mProgress = 0.5F;
            mSentIOBinarySize = 0;
        }
        else
        {
            mProgress = 0;
            mSentMeterBinarySize = 0;
        }
        updateProgress(mProgress);
        mUploadFailed = false;
        // dataLeft counts down by whole blocks alongside aStartRange, and its last value sets the
        // length of the final, shorter chunk.
        int dataLeft = data.length;

        BootloadObject bo = new BootloadObject();
        bo.initBootloadWithSize(0);
        bo.setupPingCommand();
        mBluetoothRequest.sendDataToDevice(bo.getDataPacket());
        mTotalBytes += 3;
        // Five seconds for the ping, IV and download acks. The value is raised to 10 s before the
        // status wait and then applies to every chunk wait.
        long timeToWaitForAck = 5000;
        waitForAck(timeToWaitForAck);

        // A missed ping ack fails the attempt only if checkForNack still reports failure and
        // waitForResponse then hears nothing for its full span. If the device answers
        // waitForResponse, the flag is cleared and the sequence goes on to the IV.
        if (mUploadFailed) {
            checkForNack();
            if (mUploadFailed && waitForResponse()) {
                if (iTries > MAX_ATTEMPTS) {
                    uploadFailed(Error.PingCommandFailure);
                }
                return FAILED;
            }
        }

        if (isCancelled()) {
            return FAILED;
        }

        // Send IV

        Log.i(TAG, "Sending IV to bootloader: " +
                FEUtilities.convertDataToHexString(EncryptionController.sharedManager().getMyIV()));

        BootloadObject bo2 = new BootloadObject();
        // The IV travels inside the command packet as a hex string taken from the encryption
        // controller.
        bo2.initBootloadWithSize(0x13);
        bo2.setupIvCommand(FEUtilities.hexRepresentationWithSpaces_AS(false,
                EncryptionController.sharedManager().getMyIV()));
        mBluetoothRequest.sendDataToDevice(bo2.getDataPacket());

        waitForAck(timeToWaitForAck);

        if (mUploadFailed) {
            // A device that answers the pings has still not taken the IV, so the attempt fails
            // either way; the next one starts on a device that answers.
            waitForResponse();
            if (iTries > MAX_ATTEMPTS) {
                uploadFailed(Error.IvCommandFailure);
            }
            return FAILED;
        }

        // The IV packet is counted only after its ack, so a failed IV step adds nothing to
        // mTotalBytes.
        mTotalBytes += (bo2.getDataPacket().length);

        if (isCancelled()) {
            return FAILED;
        }

        // Send download command
        BootloadObject bo5 = new BootloadObject();
        bo5.initBootloadWithSize(0x01);
        // The download command carries the image and its flash start address.
        bo5.setupDownloadCommand(data, fAddr);
        mBluetoothRequest.sendDataToDevice(bo5.getDataPacket());
        // The hex string holds two characters per byte, so half its length is the byte count.
        mTotalBytes += (bo5.getDataString().length()) / 2;
        waitForAck(timeToWaitForAck);

        // After a missed ack, the download command is sent once more only if waitForResponse hears
        // the device. If the device stays silent, mUploadFailed stays set and the attempt fails.
        if (mUploadFailed) {
            if (!waitForResponse()) {
                // Retry download command
                mUploadFailed = false;
                BootloadObject bo9 = new BootloadObject();
                bo9.initBootloadWithSize(0x01);
                bo9.setupDownloadCommand(data, fAddr);
                mBluetoothRequest.sendDataToDevice(bo9.getDataPacket());
                mTotalBytes += (bo9.getDataString().length()) / 2;
                waitForAck(timeToWaitForAck);
            }

            if (mUploadFailed) {
                if (iTries > MAX_ATTEMPTS) {
                    uploadFailed(Error.DownloadCommandFailure);
                }
                return FAILED;
            }

        }

        if (isCancelled()) {
            return FAILED;
        }

        BootloadObject bo6 = new BootloadObject();
        bo6.initBootloadWithSize(0x00);
        bo6.setupGetStatusCommand();
        mBluetoothRequest.sendDataToDevice(bo6.getDataPacket());
        mTotalBytes += (bo6.getDataString().length()) / 2;
        timeToWaitForAck = 10000;
        // Succeeds only if both the ack flag and the success-return flag are cleared within 10 s.
        waitForAckRetSuccess(timeToWaitForAck);

        if (mUploadFailed) {
            if (iTries > MAX_ATTEMPTS) {
                uploadFailed(Error.GetInitialStatusFailure);
            }
            return FAILED;
        }

        if (isCancelled()) {
            return FAILED;
        }

        BootloadObject bo7 = new BootloadObject();
        bo7.initBootloadWithSize(0x00);
        bo7.setupAckCommand();
        mBluetoothRequest.sendDataToDevice(bo7.getDataPacket());
        mTotalBytes += (bo7.getDataString().length()) / 2;
        mBluetoothRequest.sleep(250);

        // Let's chunk up the data and set it up

        int iBlockSize = 1000;
        // Meter data goes in 1000-byte blocks and IO data in 2040-byte blocks. For example, a
        // 2500-byte meter image is sent as chunks of 1000, 1000 and 500 bytes.
        if (fAddr == IO_START) {
            iBlockSize = 2040;
        }

        if (isCancelled()) {
            return FAILED;
        }

        // The whole image is encrypted once here, before chunking, so each chunk is a slice of the
        // ciphertext. The request flag is on only around this call.
        mBluetoothRequest.setShouldEncryptData(true);
        if (mBluetoothRequest.isShouldEncryptData()) {
            data = EncryptionController.sharedManager().aes_cfb8(true, data);
        }
        mBluetoothRequest.setShouldEncryptData(false);

        // Reset so that the rate comes only from chunks of this image.
        mThroughput = 0;
        // The image in blocks, e.g. 2500 / 1000 gives 2.5; each chunk adds 0.5 / 2.5 to mProgress,
        // and updateProgress caps the reported value at 1.
        float fProgressFactor = (float) data.length / iBlockSize;
        int aStartRange = 0;

        // Each round sends a header packet and the raw chunk, waits for an ack, then sends a
        // status request and waits for both ack and success before acknowledging. Any failed wait
        // ends the attempt.
        while (aStartRange < data.length) {
            // Check for cancellation on each chunk
            if (isCancelled()) {
                return FAILED;
            }

            Date packetStart = new Date();

            // Limit chunk to the block size
            int finalIndex = dataLeft;
            // Takes the smaller of dataLeft and the block size: 1000, 1000, then 500 for a
            // 2500-byte image.
            if (finalIndex > iBlockSize) {
                finalIndex = iBlockSize;
            }

            byte[] dataChunk = new byte[finalIndex];
            System.arraycopy(data, aStartRange, dataChunk, 0, finalIndex);

            // build the packet
            BootloadObject bo3 = new BootloadObject();
            bo3.initBootloadWithSize(0x00);
            bo3.setupPacketHeaderForData(dataChunk);
            // The header packet and the raw chunk are sent as two separate writes.
            mBluetoothRequest.sendDataToDevice(bo3.getDataPacket());

            mBluetoothRequest.sendDataToDevice(dataChunk);

            // A local byte count for this chunk's exchange only, used for the rate below;
            // mTotalBytes keeps the running total.
            long totalBytes = 0;
            totalBytes += bo3.getDataPacket().length;
            totalBytes += dataChunk.length;

            mTotalBytes += (bo3.getDataPacket().length + dataChunk.length);
            if (fAddr == IO_START) {
                mSentIOBinarySize += bo3.getDataPacket().length + dataChunk.length;
            }
            else {
                mSentMeterBinarySize += bo3.getDataPacket().length + dataChunk.length;
            }
            // Wait for acknowledge of the chunk
            Log.i(TAG, "---------Wait for ack....");
            long beforeTime = System.currentTimeMillis();
            waitForAck(timeToWaitForAck);

            if (mUploadFailed) {
                if (iTries > MAX_ATTEMPTS) {
                    uploadFailed(Error.SendDataFailure);
                }
                return FAILED;
            }

            long afterTime = System.currentTimeMillis();

            float seconds = ((float) (afterTime - beforeTime) / 1000.0F);
            Log.i(TAG, "---------Wait for ack....Done (" + seconds + "Sec)");

            Log.i(TAG, "---------Build and send GET STATUS command");
            BootloadObject bo8 = new BootloadObject();
            bo8.initBootloadWithSize(0x00);
            bo8.setupGetStatusCommand();
            mBluetoothRequest.sendDataToDevice(bo8.getDataPacket());
            mTotalBytes += bo8.getDataPacket().length;

            totalBytes += bo8.getDataPacket().length;
            totalBytes += 1; // for bl cmd

            Log.i(TAG, "---------Wait for ack/retSuccess");
            waitForAckRetSuccess(timeToWaitForAck);

            if (mUploadFailed) {
                if (iTries > MAX_ATTEMPTS) {
                    uploadFailed(Error.GetCurrentStatusFailure);
                }
                return FAILED;
            }

            totalBytes += 9;
            // Bytes times 1000 divided by elapsed milliseconds gives bytes per second. For
            // example, 1050 bytes in 700 ms gives 1500.
            float time = (float) (totalBytes * 1000);
            long dateLog = new Date().getTime() - packetStart.getTime();
            mThroughput = time / dateLog;

            Log.i(TAG, "---------Send ack command");
            BootloadObject bo7a = new BootloadObject();
            bo7a.initBootloadWithSize(0x00);
            bo7a.setupAckCommand();

            mBluetoothRequest.sendDataToDevice(bo7a.getDataPacket());
            mTotalBytes += (bo7a.getDataPacket().length);

            // Update progress, but spend half progress for 1 stage, the other half of the progress for the other stage.
            mProgress += 0.5F / fProgressFactor;
            updateProgress(mProgress);

            // aStartRange moves by a full block even after the shorter last chunk, which ends the
            // loop: 2000 + 1000 = 3000, which is not below 2500.
            aStartRange += iBlockSize;
            dataLeft -= iBlockSize;
        }

        mBluetoothRequest.setShouldEncryptData(false);

        // Send the reset command to the bootloader
        mBluetoothRequest.setFirmwareResetting(true);
        // The reset command is sent for both images, but only the IO branch below waits for its
        // reply.
        BootloadObject bo4 = new BootloadObject();
        bo4.initBootloadWithSize(0x00);
        bo4.setupResetCommand();
        mBluetoothRequest.sendDataToDevice(bo4.getDataPacket());
        mTotalBytes += (bo4.getDataString().length()) / 2;

        // mUploadFailed is false by this point because every failed wait above returned. A timeout
        // in the 2 s wait does not change the COMPLETED result.
        if (fAddr == IO_START && !mUploadFailed) {
            waitForAckRetSuccess(2000);
            // Clearing the flag makes the next run write a board address again before uploading.
            mInFirmwareMode = false;
            Log.i(TAG, "\n\n########### Upload firmware complete! ###########");
        }

        if (isCancelled()) {
            return FAILED;
        }

        // Both images pause 2 s here before returning.
        mBluetoothRequest.sleep(2000);

        return COMPLETED;
    }

    /**
     * Check for nack.
     *
     * @throws UnsupportedEncodingException
     *         the unsupported encoding exception
     * @throws InterruptedException
     *         the interrupted exception
     */
    private void checkForNack() throws UnsupportedEncodingException, InterruptedException {
        // Pings and waits up to 2 s for the device. If it responds, it pings again, waits 2 s
        // more, and takes failure from mWaitingForAck, so the attempt counts as failed unless the
        // ack setter has cleared that flag. A silent device is marked failed, and on cancel
        // nothing is changed.
        if (!isCancelled()) {
            BootloadObject cmdObj = new BootloadObject();
            cmdObj.initBootloadWithSize(0);
            cmdObj.setupPingCommand();

            mBluetoothRequest.sendDataToDevice(cmdObj.getDataPacket());
            boolean bDeviceIsResponding = mBluetoothRequest.waitForDeviceToRespond(true, 2000);

            if (!isCancelled() && bDeviceIsResponding) {
                mBluetoothRequest.sendDataToDevice(cmdObj.getDataPacket());
                mBluetoothRequest.waitForDeviceToRespond(true, 2000);
                mUploadFailed = mWaitingForAck;
            }
            else {
                mUploadFailed = true;
            }
        }
    }

    /** Upload failed.
     * @param failureCondition
     *         the failure condition
     */
    private void uploadFailed(Error failureCondition) {
        // Maps each condition to a code from -1 to -8. IncorrectlyPackaged and Unknown fall
        // through: they keep a device code of 0x41, 0x42, 0x44 or 0x45 stored by
        // setUploadFailCode, and anything else, including the initial 0, becomes -100.
        if (failureCondition == Error.PingCommandFailure) {
            mUploadFailCode = -1;
        }
        else if (failureCondition == Error.DownloadCommandFailure) {
            mUploadFailCode = -2;
        }
        else if (failureCondition == Error.GetInitialStatusFailure) {
            mUploadFailCode = -3;
        }
        else if (failureCondition == Error.SendDataFailure) {
            mUploadFailCode = -4;
        }
        else if (failureCondition == Error.GetCurrentStatusFailure) {
            mUploadFailCode = -5;
        }
        else if (failureCondition == Error.MaxAttemptsFailure) {
            mUploadFailCode = -6;
        }
        else if (failureCondition == Error.IvCommandFailure) {
            mUploadFailCode = -7;
        }
        else if (failureCondition == Error.DeviceDisconnectedFailure) {
            mUploadFailCode = -8;
        }
        else if (mUploadFailCode == CMD_RET_UNKNOWN_CMD ||
                mUploadFailCode == COMMAND_RET_INVALID_CMD ||
                mUploadFailCode == COMMAND_RET_FLASH_FAIL ||
                mUploadFailCode == COMMAND_RET_CRC_FAIL) {
            // Keep the fail code reported by the device
        } else {
            mUploadFailCode = -100;
        }

        // Progress is reset before the callback, so a listener that reads getProgress sees 0.
        mProgress = 0;
        if (mCallback != null) {
            mCallback.updateFirmwareFailed(FirmwareController.this, failureCondition, mUploadFailCode);
        }
        Log.e(TAG, "\n\n########### FIRMWARE UPLOAD FAILED: " + failureCondition + "(" + mUploadFailCode + ") ###########");
    }

    // Stop timeout period by defining false to waiting objects
    private void stopWaitingForAckRetSuccess() {
        // The timeout path of the ack-and-success waits: both flags are dropped so that late
        // replies cannot matter, and the step is marked failed.
        mWaitingForAck = false;
        mWaitingForRetSuccess = false;
        mUploadFailed = true;
    }

    /** Wait for ack ret success.
     * @param timeoutPeriod
     *         the timeout period
     */
    private void waitForAckRetSuccess(long timeoutPeriod) {
        // Polls every 20 ms and returns once both flags have been cleared through the setters.
        // With a 10000 ms timeout it gives up on the first check after 10 s. The recheck after
        // each sleep lets a reply that arrives during the sleep win over the timeout.
        long startTime = System.currentTimeMillis();
        mWaitingForAck = true;
        mWaitingForRetSuccess = true;
        while (mWaitingForAck || mWaitingForRetSuccess) {
            mBluetoothRequest.sleep(20);

            long timeCheck = System.currentTimeMillis();
            if (!mWaitingForAck && !mWaitingForRetSuccess) {
                break;
            }
            if (timeCheck > startTime + timeoutPeriod) {
                stopWaitingForAckRetSuccess();
                break;
            }
        }
    }

    /** Wait for ack.
     * @param timeoutPeriod
     *         the timeout period
     */
    private void waitForAck(long timeoutPeriod) {
        // Polls every 50 ms. A timeout sets mUploadFailed but leaves mWaitingForAck true. A
        // success leaves mUploadFailed unchanged, so callers rely on it already being false, as
        // uploadFirmware ensures.
        long startTime = System.currentTimeMillis();
        mWaitingForAck = true;

        while (mWaitingForAck) {
            mBluetoothRequest.sleep(50);
            long timeCheck = System.currentTimeMillis();

            if (!mWaitingForAck) {
                break;
            }
            if (timeCheck > startTime + timeoutPeriod) {
                mUploadFailed = true;
                break;
            }
        }
    }

    /** Wait for ack.
     * @param timeoutPeriod
     *         the timeout period
     * @param waitForRetSuccess
     *         the wait for ret success
     */
    private void waitForAck(double timeoutPeriod, boolean waitForRetSuccess) {
        // Checks the clock in a tight loop without sleeping. When waitForRetSuccess is false it
        // ends as soon as the ack flag is cleared, and a timeout goes through
        // stopWaitingForAckRetSuccess.
        long startTime = System.currentTimeMillis();
        mWaitingForAck = true;
        mWaitingForRetSuccess = waitForRetSuccess;

        while (mWaitingForAck || mWaitingForRetSuccess) {
            long timeCheck = System.currentTimeMillis();

            if ((!mWaitingForAck) && (!mWaitingForRetSuccess)) {
                break;
            }

            if (timeCheck > startTime + timeoutPeriod) {
                stopWaitingForAckRetSuccess();
                break;
            }
        }
    }

    /** Check time.
     * @param startTime
     *         the start time
     * @param allowedDuration
     *         the allowed duration
     * @return true, if the duration has not elapsed yet
     */
    private boolean checkTime(long startTime, long allowedDuration) {
        long timeCheck = System.currentTimeMillis();
        long duration = startTime + allowedDuration;
        // Uses a strict comparison: with a start of 1000 and 500 allowed, the method is true only
        // while the clock reads below 1500.
        return duration > timeCheck;
    }

    /** Clear waiting fields. */
    private void clearWaitingFields() {
        mWaitingForAck = false;
        mWaitingForNack = false;
        mWaitingForRetSuccess = false;
    }

    /** Sets the device to firmware update mode.
     * @param binaryName
     *         the path of the firmware zip file
     */
    private void setDeviceToFirmwareUpdateMode(String binaryName) {
        // Expects the sorted zip to hold exactly two images, meter first and IO second. For each
        // image it switches the board into bootloader mode if needed, then runs up to five upload
        // attempts. The run ends early on a refused board switch, a stop on the request,
        // cancellation, or five failed attempts.
        Log.i(TAG, "Firmware updating to: " + binaryName);

        mTotalBytes = 0;

        // Unzipper
        List<byte[]> zipArray = FEUtilities.unzipZipFileAtPath(binaryName);
        // Sorter?
        zipArray = FEUtilities.sortFirmwareZipFileArray(zipArray);

        // Any other entry count is reported as IncorrectlyPackaged; because that condition has no
        // code of its own, the reported code is -100 unless a device code was stored.
        if (zipArray.size() != 2) {
            uploadFailed(Error.IncorrectlyPackaged);
            return;
        }

        mUploadFailed = false;
        mMeterInProgress = true;
        mProgress = 0;
        mSentMeterBinarySize = 0;

        // Get Binary Size
        mBinarySize = 0;
        // The total size covers both images; it shrinks below if the meter image is skipped.
        for (byte[] bytes : zipArray) {
            mBinarySize += bytes.length;
        }

        // Start Date
        mStartDate = new Date();


        // Assigned on each image's retry loop; a false value after the loop ends the run.
        boolean bComplete;

        // 0: meter firmware, 1: IO firmware
        int iFirm = 0;

        for (byte[] bArray : zipArray) {

            byte[] data = bArray;

            // A skip removes the meter image from the time-remaining total and sets iFirm to 1.
            // continue bypasses the completion block, so the IO entry is then handled as the last
            // image.
            if (mSkipMeterUpdate) {
                mSkipMeterUpdate = false;
                mMeterInProgress = false;
                mBinarySize -= bArray.length;
                iFirm = 1;
                continue;
            }
            else {
                if (mUploadFailed) {
                    break;
                }

                // The image's position in the sorted list, not its contents, picks the board and
                // the flash address.
                mUploadingToMeter = iFirm == 0;

                int fAddr = mUploadingToMeter ? METER_START : IO_START;

                int board;
                if (mUploadingToMeter) {
                    board = METER_BOARD;
                }
                else {
                    board = IO_BOARD;
                }

                // The flag carries over from the meter pass, so the IO pass writes IO_BOARD only
                // when the meter image was skipped or the flag was cleared in between.
                if (!mInFirmwareMode) {
                    Address add = new Address(board);
                    add.setValue(1);
                    // The write result becomes the flag. If it is false, bootloading is turned off
                    // and the run returns without a failure callback.
                    mInFirmwareMode = mBluetoothRequest.write(add, true);

                    if (!mInFirmwareMode) {
                        mBluetoothRequest.setBootloading(false);
                        return;
                    }
                }

                mBluetoothRequest.setBootloading(true);

                // Loop to re-attempt in the case of failure
                bComplete = false;
                int iTries = 0;
                boolean iFirstResetAttempt = false;
                // A cancel ends this loop with bComplete false, and the check after the loop then
                // returns.
                while (!isCancelled() && !bComplete) {

                    // Stop if the bluetooth connection has stopped
                    if (mBluetoothRequest.isStop()) {
                        // The stop check runs before each attempt, so a stop seen mid-attempt is
                        // reported only when that attempt returns.
                        uploadFailed(Error.DeviceDisconnectedFailure);

                        return;
                    }

                    // On the first pass of the IO firmware, restart the try count
                    if (iFirm == 1 && !iFirstResetAttempt) {
                        // iTries is already 0 for each image, so this branch only logs the start
                        // of the IO stage once and sets the count again.
                        String breaker = "\n\n";
                        Log.i(TAG, breaker);
                        Log.i(TAG, "------------------------------------");
                        Log.i(TAG, "Reset attempt in IO_FW step");
                        Log.i(TAG, "------------------------------------");
                        Log.i(TAG, breaker);

                        iFirstResetAttempt = true;

                        // Reset iTries
                        iTries = 0;
                    }

                    // Notify which attempt is running
                    if (mCallback != null) {
                        // The attempt number passed to the listener starts at 1.
                        mCallback.updatingFirmwareNotification(FirmwareController.this, iTries + 1,
                                iFirm == 0 ? FWType.METER_FW :
                                FWType.IO_FW);
                    }

                    Log.i(TAG, "\n\n########### updatingFirmware (tries = " + iTries + ", iFirm = " +
                            (iFirm == 0 ? FWType.METER_FW :
                                    FWType.IO_FW) + ")");

                    try {
                        bComplete = uploadFirmware(data, fAddr, iTries);
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();

                        bComplete = FAILED;
                    }

                    if (bComplete) {
                        // Complete, Success
                        mBluetoothRequest.sleep(1000);
                        mBluetoothRequest.setBootloading(false);
                    }
                    else {
                        // After the fifth failed attempt iTries goes from 4 to 5, which exceeds
                        // MAX_ATTEMPTS, so MaxAttemptsFailure is reported.
                        iTries++;
                        if (iTries > MAX_ATTEMPTS) {
                            // Completed failed
                            mBluetoothRequest.sleep(1000);
                            mBluetoothRequest.setBootloading(false);
                            uploadFailed(Error.MaxAttemptsFailure);
                            return;
                        }


                    }
                }

                // Stops the run here so that the IO image is not tried after the meter image
                // failed or was cancelled.
                if (!bComplete) {
                    return;
                }
            }

            // The IO firmware is the last one, so the upload ends here
            if (iFirm == 1) {
                // Only the IO image reaches this block, so completion is reported once per run.
                mEndDate = new Date();

                // The millisecond difference is divided by the integer 1000 before it becomes a
                // double, so timeSeconds holds whole seconds. An upload under one second gives 0, and
                // the division below then gives infinity.
                double timeSeconds = (mEndDate.getTime() - mStartDate.getTime()) / 1000;
                Log.i(TAG, "Time to upload firmware: " + timeSeconds);

                // Bytes over whole seconds. For example, 120000 bytes over 60 s gives 2000 bytes
                // per second.
                mThroughput = mTotalBytes / timeSeconds;

                Log.i(TAG, "Throughput: " + mThroughput);

                // Progress is forced to 1, because the per-chunk sums can end above or below 1.
                updateProgress(1.0f);
                mBluetoothRequest.sleep(1000);
                if (mCallback != null) {
                    mCallback.updateFirmwareComplete(FirmwareController.this);
                }

                mInFirmwareMode = false;
            }

            iFirm++;

        } // End For
    } // End setToFirmware

    /**
     * AsyncTask runs this on the UI thread before doInBackground. The other callbacks come from
     * the worker thread.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mCallback != null) {
            mCallback.beginUpdateFirmware(FirmwareController.this);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Start Firmware Updating
        if (mBinaryName == null || mBinaryName.length() == 0 || !new File(mBinaryName).exists()) {
            // A null or empty path, or a file that does not exist, fails before any Bluetooth
            // traffic.
            uploadFailed(Error.IncorrectlyPackaged);
        }
        else {
            setDeviceToFirmwareUpdateMode(mBinaryName);
        }
        return null;
    }

    /**
     * Does nothing beyond the base class; completion and failure are already reported from the
     * worker thread.
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    /** The Interface UpdateFirmwareCallback. */
    public interface UpdateFirmwareCallback {
        /**
         * Apart from beginUpdateFirmware, every method here is called on the AsyncTask worker
         * thread.
         */
        void beginUpdateFirmware(FirmwareController controller);

        void updateFirmwareComplete(FirmwareController controller);

        /**
         * uploadFailCode is -1 to -8 for this class's own conditions, a kept device code (0x41,
         * 0x42, 0x44, 0x45), or -100.
         */
        void updateFirmwareFailed(FirmwareController controller, Error error, int uploadFailCode);

        /**
         * progress runs from 0 to 1, throughput is in bytes per second, and timeRemaining is
         * remaining bytes over that rate, clamped at 0.
         */
        void updateFirmwareProgress(FirmwareController controller, double throughput, double timeRemaining,
                                    double progress);

        void updatingFirmwareNotification(FirmwareController controller, int attempt, FWType firmware);
    }

    /** The Enum Error. */
    public enum Error {
        /**
         * IncorrectlyPackaged and Unknown have no code of their own in uploadFailed.
         */
        IncorrectlyPackaged, PingCommandFailure, DownloadCommandFailure, GetInitialStatusFailure, SendDataFailure, GetCurrentStatusFailure, MaxAttemptsFailure, IvCommandFailure, DeviceDisconnectedFailure, Unknown,
    }

    /** The Enum FWType. */
    public enum FWType {
        /**
         * METER_FW is the first sorted zip entry and is written at METER_START; IO_FW is the
         * second, written at IO_START.
         */
        METER_FW, IO_FW
    }
}
