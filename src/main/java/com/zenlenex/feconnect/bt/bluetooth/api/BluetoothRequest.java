/*
 * Runs request and reply exchanges with a drive over a BluetoothController. Each request method
 * builds a HexObject packet, sets whether the controller encrypts, sends the packet, then blocks
 * in wait() until the registered BluetoothCallback lowers mWaitingForDeviceToRespond. Depending on
 * the mode, the callback feeds firmware-upload flags to FirmwareController while bootloading,
 * parses single-packet drive and firmware info replies directly, or reassembles multi-packet
 * replies, checks their CRC and leaves the parsed result in mResponse for the waiting method to
 * return. wait() resends the current packet on silence and gives up on a shrinking countdown,
 * reporting through BluetoothRequestCallback. The waiting method and the callback talk only
 * through instance fields that hold one request at a time, and resetAll() must run before a
 * request that needs a fresh countdown, packet count and stop flag.
 */
package com.zenlenex.feconnect.bt.bluetooth.api;

import android.util.Log;

import com.zenlenex.feconnect.bt.bluetooth.callback.BluetoothCallback;
import com.zenlenex.feconnect.bt.bluetooth.communicationObjects.Address;
import com.zenlenex.feconnect.bt.bluetooth.communicationObjects.HexObject;
import com.zenlenex.feconnect.bt.bluetooth.encryption.EncryptionController;
import com.zenlenex.feconnect.bt.bluetooth.util.FEUtilities;
import com.zenlenex.feconnect.bt.bluetooth.util.LogPackage;
import com.zenlenex.feconnect.bt.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothRequest {
    private static final String TAG = "BluetoothRequest";
    /**
     * Interval in milliseconds: wait(true) resends the current packet after this much silence, and
     * wait(false) simply sleeps this long.
     */
    private static final int DELAY_FOR_EACH_COMMAND = 2000;
    /**
     * Starting value of mCountDownTimer. Each resend takes 1000 off and wait gives up once it
     * drops below zero, so from 5000 a request is sent once and resent six times (at 2, 4, 6, 8,
     * 10 and 12 seconds) before timing out.
     */
    private static final int TIME_OUT = 5000;
    /**
     * Most recent instance made by newInstance; the next call releases it before replacing it.
     */
    private static BluetoothRequest mInstance = null;
    private BluetoothController mBluetoothController;
    private BluetoothRequestCallback mRequestCallback;
    /**
     * Reply for the current request, filled in by the callback. Normally it is the result of
     * HexObject.getResponse(), and while gettingLoggingInfo is set it is the assembled HexObject
     * itself. Request methods null it before sending, and outside bootloading the callback lowers
     * the wait flag only once it is non-null.
     */
    private Object mResponse = null;
    /**
     * Cancel flag polled by wait(true). It is set by cancelRequest or a timeout and cleared only
     * by resetAll or setStop, so after a cancel every wait(true) denies at once until one of those
     * runs.
     */
    private volatile boolean stop = false;
    /**
     * Resend budget for wait(). resetAll restores TIME_OUT but read() does not, so resends add up
     * across reads made without a reset, and isTimeOut() can already be true before one starts.
     */
    private long mCountDownTimer = TIME_OUT;
    /**
     * Packet of the request in flight. wait() resends it on silence, the callback copies its block
     * addresses onto replies, and outside bootloading the callback drops data while it is null.
     */
    private HexObject mRequestHexObject = null;
    /**
     * Chunks of a multi-packet reply, collected by the callback until mNumberOfPackets of them
     * have arrived.
     */
    private List<HexObject> responseObjectArray = new CopyOnWriteArrayList<>();
    /**
     * Set by bootload replies in the callback, and cleared by resetAll or setReceivedAck.
     */
    private boolean mReceivedAck;
    /**
     * Set by bootload replies in the callback, and cleared by resetAll or setReceivedNak.
     */
    private boolean mReceivedNak;
    /**
     * Only GET_DRIVE_INFO and GET_FIRMWARE_INFO change the callback's handling, and GET_DRIVE_INFO
     * also skips cancel-and-notify on timeout; every other value takes the multi-packet path.
     */
    private Command mCommandType = Command.UNKNOWN;
    /**
     * Counts the chunks received for the current reply.
     */
    private int mCurrentPacket = 0;
    /**
     * Taken from the first accepted chunk of a reply. Zero means no header has been accepted yet,
     * which is also what makes cleanHeaderData strip leading zeros.
     */
    private int mNumberOfPackets = 0;
    /**
     * Links the waiting thread and the callback: wait() raises the flag and spins on it, and the
     * callback lowers it when a reply is complete. It is volatile so the spinning thread sees the
     * change.
     */
    private volatile boolean mWaitingForDeviceToRespond = false;
    /**
     * When true, the callback stores the assembled HexObject in mResponse instead of parsing it,
     * because the log methods read its raw payload.
     */
    private boolean gettingLoggingInfo = false;
    /**
     * Set by the callback when the drive-info reply's hex is exactly "33". handShake clears it
     * before asking.
     */
    private boolean mInitialConnectionInBootload = false;
    /**
     * Left alone by resetAll. It changes only through setBootloading and handShake, and it selects
     * the bootload branch of the callback.
     */
    private boolean mBootloading;
    /**
     * Consumed by the first reply the callback sees while it is set; see onDataReceived.
     */
    private boolean mFirmwareResetting = false;

    /**
     * Both methods are invoked from wait(), on the thread that is waiting.
     */
    public interface BluetoothRequestCallback {
        /**
         * Called once the resend budget runs out, after the request has been cancelled; never
         * called while the command is GET_DRIVE_INFO.
         */
        void onTimeOut(BluetoothRequest request);

        /**
         * Called when wait(true) finds the stop flag set, after mResponse has been cleared.
         */
        void onDeniedRequest(BluetoothRequest request);
    }

    private enum Command{
        UNKNOWN,
        GET_DRIVE_INFO,
        GET_FIRMWARE_INFO,
        READ,
        READ_BLOCK,
        WRITE,
        WRITE_BLOCK,
        READ_LOGS
    }

    /**
     * Registers this instance's callback on the controller and clears the request state.
     */
    public BluetoothRequest(BluetoothController bluetoothController){
        init(bluetoothController);
    }

    /**
     * Releasing the previous instance cancels its wait and unhooks its callback, so that handler
     * stops reacting to replies meant for the new instance.
     */
    public static BluetoothRequest newInstance(BluetoothController bluetoothController){
        if(mInstance != null){
            mInstance.release();
        }
        mInstance = new BluetoothRequest(bluetoothController);
        return mInstance;
    }

    /**
     * Strips leading '0' hex digits from the first chunk of a reply so the command code sits at
     * the front; later chunks pass through unchanged because mNumberOfPackets is already non-zero.
     * For example, bytes 00 35 11 give "003511", which becomes "3511" and converts back to 35 11.
     */
    private byte[] cleanHeaderData(byte[] bytes) {
        if(mNumberOfPackets != 0){
            return bytes;
        }
        String dataHexString = FEUtilities.hexRepresentationWithSpaces_AS(false, bytes);
        char ichar = dataHexString.charAt(0);
        while (ichar == '0') {
            dataHexString = dataHexString.substring(1, dataHexString.length());
            ichar = dataHexString.charAt(0);
        }
        return FEUtilities.convertHexStringToData(dataHexString);
    }

    /**
     * Registers the callback only if it is absent, so one instance never adds it twice, then
     * resets the state.
     */
    private void init(BluetoothController bluetoothController){
        mBluetoothController = bluetoothController;
        if(!mBluetoothController.containsCallback(bluetoothCallback)){
            mBluetoothController.addCallback(bluetoothCallback);
        }

        resetAll();
    }

    /**
     * Cancels any wait in progress and unhooks the callback; after this the instance receives no
     * more data.
     */
    public void release(){
        cancelRequest();
        mBluetoothController.removeCallback(bluetoothCallback);
    }

    /**
     * Returns every per-request field to idle, including the stop flag and the countdown.
     * mBootloading, mFirmwareResetting, mInitialConnectionInBootload and the request callback keep
     * their values.
     */
    private void resetAll(){
        mCommandType = Command.UNKNOWN;
        mCountDownTimer = TIME_OUT;
        mRequestHexObject = null;
        mResponse = null;
        mCurrentPacket = 0;
        mNumberOfPackets = 0;
        mWaitingForDeviceToRespond = false;
        responseObjectArray.clear();
        stop = false;
        gettingLoggingInfo = false;
        mReceivedAck = false;
        mReceivedNak = false;
    }

    public void setRequestCallback(BluetoothRequestCallback callback){
        mRequestCallback = callback;
    }

    /**
     * An interruption ends the sleep early and is swallowed, so the caller cannot tell it
     * happened.
     */
    public void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Receives data from the controller and hands results to the waiting request method through
     * the shared fields.
     */
    private BluetoothCallback bluetoothCallback = new BluetoothCallback() {
        @Override
        public void didDiscoveredBLEDevice(CBPeripheral cbPeripheral, boolean isSuccess) {
            // A failed discovery cancels the request, so a pending wait(true) reports
            // onDeniedRequest instead of running down its countdown.
            if(!isSuccess){
                Log.e(TAG, "OMG!!!, I can't connect to BLE device. Canceled your request!");
                cancelRequest();
            }
        }

        @Override
        public void onDataReceived(BluetoothController controller, byte[] data) {
            // A reply that arrives while a firmware reset is flagged is discarded and only ends
            // the wait. The flag is cleared here, so exactly one reply is skipped.
            if(mFirmwareResetting){
                mFirmwareResetting = false;
                mWaitingForDeviceToRespond = false;
                return;
            }

            // Bootload replies are matched as hex text by substring, so one reply can set several
            // flags at once. The failure codes are tried in the order 41, 42, 44, and only the
            // first match is recorded.
            if (mBootloading) {
                String sData = FEUtilities.hexRepresentationWithSpaces_AS(false, data).toLowerCase();
                if (sData.contains("00cc") || sData.contains("cc")) {
                    FirmwareController.sharedManager(BluetoothRequest.this).setWaitingForAck(false);
                    mReceivedAck = true;
                }
                if (sData.contains("4040") || sData.contains("4545")) {
                    FirmwareController.sharedManager(BluetoothRequest.this).setWaitingForRetSuccess(false);
                }
                if ((sData.contains("0033") || sData.contains("33"))) {

                    FirmwareController.sharedManager(BluetoothRequest.this).setWaitingForNack(false);
                    mReceivedNak = true;
                }
                if ((sData.contains("0041") || sData.contains("41"))) {
                    FirmwareController.sharedManager(BluetoothRequest.this).setUploadFailCode(FirmwareController.CMD_RET_UNKNOWN_CMD);
                } else if ((sData.contains("0042") || sData.contains("42"))) {
                    FirmwareController.sharedManager(BluetoothRequest.this).setUploadFailCode(FirmwareController.COMMAND_RET_INVALID_CMD);
                } else if ((sData.contains("0044") || sData.contains("44"))) {
                    FirmwareController.sharedManager(BluetoothRequest.this).setUploadFailCode(FirmwareController.COMMAND_RET_FLASH_FAIL);
                }
                // In bootload mode any non-null reply ends the wait, whatever it contains.
                mWaitingForDeviceToRespond = (data == null);
            }
            else {
                // Outside bootloading a reply is interpreted against the request packet, so
                // without one the data is dropped.
                if(mRequestHexObject == null){
                    Log.w(TAG, "Something went wrong: mRequestHexObject == null. You don't call sendDataToDevice function if mBootloading == false");
                    return;
                }

                // Each chunk is wrapped together with the request's block addresses before it is
                // parsed.
                HexObject hexObject = new HexObject();
                hexObject.setBlockRequestAddresses(mRequestHexObject.getBlockRequestAddresses());
                hexObject.initWithData(data);

                // Drive and firmware info replies are parsed as a single packet. The wait
                // continues, and wait() keeps resending, until a reply parses to a non-null
                // response.
                if (mCommandType == Command.GET_DRIVE_INFO || mCommandType == Command.GET_FIRMWARE_INFO) {
                    if(mCommandType == Command.GET_DRIVE_INFO && FEUtilities.hexRepresentationWithSpaces_AS(false, data).equals("33")){
                        mInitialConnectionInBootload = true;
                    }
                    try {
                        mResponse = hexObject.getResponse();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    mWaitingForDeviceToRespond = mResponse == null;
                    return;
                }

                mCurrentPacket++;

                // First chunk of a reply. It is accepted only if one of its first three bytes,
                // with the CRC removed, is 35 and, after leading zeros are stripped, its data
                // starts with 3511, 3516, 3515 or 3513. Otherwise it is ignored and the next chunk
                // is tested as a header.
                if (mNumberOfPackets == 0) {
                    if(data.length < 2){
                        return;
                    }

                    try {
                        byte[] bytesWithoutCRC = hexObject.getDataPacketWithoutCrc();
                        if(bytesWithoutCRC == null || bytesWithoutCRC.length < 3){
                            return;
                        }
                        byte[] subBytes = new byte[3];
                        System.arraycopy(bytesWithoutCRC, 0, subBytes, 0, 3);
                        String hexCode = FEUtilities.hexRepresentationWithSpaces_AS(false, subBytes);
                        if (!((hexCode.substring(0,2).equals("35")) || (hexCode.substring(2, 4).equals("35")) || (hexCode.substring(4, 6).equals("35")))) {
                            return;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return;
                    }
                    byte[] cleanedData = cleanHeaderData(data);
                    // If stripping changed the bytes, the chunk is rebuilt from them, so the
                    // command-code check, the size and the stored chunk all use the stripped data.
                    if(!java.util.Arrays.equals(cleanedData, data)){
                        hexObject = new HexObject();
                        hexObject.initWithData(cleanedData);
                    }
                    String commandCode = hexObject.getDataString().substring( 0, 4);
                    if ((commandCode.equals("3511") || commandCode.equals("3516") || commandCode.equals("3515") || commandCode.equals("3513")) == false) {
                        return;
                    }
                    // Packet count is the size plus 9, divided by 20 and rounded up. Size 31 gives
                    // 40 / 20 = 2 packets; size 12 gives 21 / 20 = 1.05, which rounds up to 2.
                    double numberPoints = ((hexObject.getSize() + 9) / 20.0F);
                    // A negative quotient, which needs a size below -9, is forced to one packet.
                    if (numberPoints < 0) {
                        numberPoints = 1;
                    }
                    double result = Math.ceil(numberPoints);
                    mNumberOfPackets = (int) result;
                    mCurrentPacket = 1;
                }

                // Chunks beyond the expected count are not stored.
                if (mCurrentPacket <= mNumberOfPackets) {
                    responseObjectArray.add(hexObject);
                }

                // Once the last chunk is in, the payloads without their CRCs are joined into one
                // packet, its CRC is checked, and the result is stored. The counters are then
                // zeroed so the next reply starts with a new header.
                if (mCurrentPacket >= mNumberOfPackets) {

                    StringBuilder outputString = new StringBuilder("");
                    byte[] rawBytes = new byte[]{};

                    for (HexObject object : responseObjectArray) {
                        outputString.append(object.getDataString());
                        try {
                            rawBytes = FEUtilities.concatByteArrays(rawBytes, object.getDataPacketWithoutCrc());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    HexObject responseObject = new HexObject();
                    responseObject.initWithData(rawBytes);
                    responseObject.setBlockRequestAddresses(mRequestHexObject.getBlockRequestAddresses());


                    // A CRC mismatch is only logged; the response is still stored and returned.
                    try {
                        String crc = responseObject.calculateCRC(responseObject.getDataString());
                        String responseCRC = responseObject.getCRCFromPacket();
                        if (!crc.equals(responseCRC.toLowerCase())) {
                            Log.e(TAG, "CRC Failure\nCalculate CRC: " + crc + "\nPacket CRC: " + responseObject.getCRCFromPacket());
                        }

                        if(gettingLoggingInfo) {
                            mResponse = responseObject;
                        } else {
                            mResponse = responseObject.getResponse();
                        }



                        mNumberOfPackets = 0;
                        mCurrentPacket = 0;
                        responseObjectArray.clear();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // After assembly both counters are zero, so this lowers the wait flag. Partway
                // through a reply mResponse is still null from the request method, so the flag
                // stays raised.
                if (mResponse != null) {
                    mWaitingForDeviceToRespond = (mCurrentPacket < mNumberOfPackets);
                }
            }
        }
    };

    /**
     * Spins without sleeping, resending or checking the stop flag until the callback lowers the
     * flag or timeoutInMillis passes, and returns false only on timeout. With shouldTimeout false
     * it returns true at once and leaves the flag lowered.
     */
    public boolean waitForDeviceToRespond(boolean shouldTimeout, int timeoutInMillis ){
        mWaitingForDeviceToRespond = shouldTimeout;
        if(shouldTimeout) {

            long currentTime = System.currentTimeMillis();

            while (mWaitingForDeviceToRespond) {
                if (System.currentTimeMillis() - currentTime > timeoutInMillis) {
                    Log.e(TAG, "Could not response data");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Blocks until the callback lowers the wait flag, polling every 20 ms. It returns true when a
     * reply arrived and false when the request was cancelled or the countdown ran out.
     */
    public boolean wait(boolean shouldTimeout){
        mWaitingForDeviceToRespond = shouldTimeout;
        if(mWaitingForDeviceToRespond) {

            long currentTime = System.currentTimeMillis();

            while (mWaitingForDeviceToRespond) {
                sleep(20);
                if (stop) {
                    mResponse = null;
                    mWaitingForDeviceToRespond = false;
                    if(mRequestCallback != null){
                        mRequestCallback.onDeniedRequest(BluetoothRequest.this);
                    }
                     return false;
                }

                // Each 2 s of silence resends the same packet and takes 1000 from the countdown;
                // TIME_OUT shows the resulting six resends.
                if (System.currentTimeMillis() - currentTime > DELAY_FOR_EACH_COMMAND) {
                    try {
                        Log.e(TAG, "Could not response, Resend Packed: " +
                                    FEUtilities.convertDataToHexString(mRequestHexObject.getDataPacket()) +
                                    " (" + mCountDownTimer + "/"+TIME_OUT+")");
                        mBluetoothController.sendDataToDevice(mRequestHexObject.getDataPacket());
                        currentTime = System.currentTimeMillis();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    mCountDownTimer -= 1000;
                    if (mCountDownTimer < 0) {
                        // For GET_DRIVE_INFO the stop flag stays clear and no callback fires, so
                        // handShake just gets null and later waits are not denied by this timeout.
                        if(mCommandType != Command.GET_DRIVE_INFO) {
                            cancelRequest();
                            if (mRequestCallback != null) {
                                mRequestCallback.onTimeOut(BluetoothRequest.this);
                            }
                        }
                        mWaitingForDeviceToRespond = false;
                        return false;
                    }
                }
            }
        } else {
            // Always sleep to wait
            sleep(DELAY_FOR_EACH_COMMAND);
        }
        return true;
    }

    public void waitCharacteristicWriteSuccess() {
        mBluetoothController.waitCharacteristicWriteSuccess();
    }

    /**
     * Only raises the flag. A wait(true) in progress notices within about 20 ms, clears mResponse
     * and reports onDeniedRequest.
     */
    public void cancelRequest(){
        stop = true;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    /**
     * True once the countdown reaches zero, which happens after five resends; wait() itself goes
     * on until the countdown drops below zero.
     */
    public boolean isTimeOut(){
        return (mCountDownTimer <= 0);
    }

    public boolean isInitialConnectionInBootload(){
        return mInitialConnectionInBootload;
    }

    public boolean isBootloading(){
        return mBootloading;
    }

    public boolean isReceivedAck() {
        return mReceivedAck;
    }

    public boolean isReceivedNak() {
        return mReceivedNak;
    }

    public void setReceivedAck(boolean receivedAck) {
        mReceivedAck = receivedAck;
    }

    public void setReceivedNak(boolean receivedNak) {
        mReceivedNak = receivedNak;
    }

    /**
     * Bootload traffic is sent unencrypted, and leaving bootload mode turns encryption back on.
     */
    public void setBootloading(boolean bootloading){
        Log.i(TAG, "\n\nSet to BOOTLOADING mode: "+((bootloading)? "YES":"NO")+"\n\n");
        mBootloading = bootloading;
        mBluetoothController.setShouldEncryptData(!mBootloading);
    }

    public boolean isShouldEncryptData(){
        return mBluetoothController.isShouldEncryptData();
    }

    public void setShouldEncryptData(boolean shouldEncryptData){
        mBluetoothController.setShouldEncryptData(shouldEncryptData);
    }

    public boolean isWaitingForDeviceToRespond() {
        return mWaitingForDeviceToRespond;
    }

    /**
     * After this is set, the next reply is consumed by the callback only to end the wait.
     */
    public void setFirmwareResetting(boolean firmwareResetting) {
        mFirmwareResetting = firmwareResetting;
    }

    /**
     * Raw send preceded by a full reset. It sets no request packet, so outside bootloading the
     * callback drops replies until a request method sets one.
     */
    public void sendDataToDevice(byte[] data) throws UnsupportedEncodingException {
        resetAll();
        mBluetoothController.sendDataToDevice(data);
    }

    /**
     * Sends the encryption IV without a CRC and with encryption off. Encryption stays off on the
     * controller until the next request sets it.
     */
    public void sendInitializationVector(){
        EncryptionController encryptionController = EncryptionController.sharedManager();
        byte[] initializationVector = encryptionController.getMyIV();
        HexObject request = new HexObject();
        request.initWithData(initializationVector);
        //send the IV. Do not encrypt this message
        try {
            mBluetoothController.setShouldEncryptData(false);
            mBluetoothController.sendDataToDevice(request.getDataPacketWithoutCrc());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-address read. It does not call resetAll, so the stop flag and the countdown carry
     * over from earlier requests. Clearing gettingLoggingInfo makes the callback parse the reply
     * rather than store the raw packet.
     */
    private HashMap<Integer, Object> read(Address address, boolean shouldEncryptData){
        HashMap<Integer, Address> listOfAddresses = new HashMap<>();
        listOfAddresses.put(address.getDecimalAddress(), address);
        mResponse = null;
        gettingLoggingInfo = false;

        mRequestHexObject = new HexObject(listOfAddresses);
        mRequestHexObject.initWithReadForAddress(address.getDecimalAddress());

        try {
            mBluetoothController.setShouldEncryptData(shouldEncryptData);
            mBluetoothController.sendDataToDevice(mRequestHexObject.getDataPacket());
            wait(true);
            return (HashMap<Integer, Object>) mResponse;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Block read: the packet carries the starting address and the number of addresses, and any
     * exception while building or sending returns null. resetAll sets mCommandType back to
     * UNKNOWN, which the callback handles like any non-info command.
     */
    private HashMap<Integer, Object> readBlock(int startingAddress, HashMap<Integer, Address> listOfAddresses, boolean shouldEncryptData){
        resetAll();
        mResponse = null;

        mRequestHexObject = new HexObject(listOfAddresses);
        mRequestHexObject.initWithReadWrite(1);


        try {
            mRequestHexObject.setReadPayloadForAddress(startingAddress, listOfAddresses.keySet().size());
            mBluetoothController.setShouldEncryptData(shouldEncryptData);
            mBluetoothController.sendDataToDevice(mRequestHexObject.getDataPacket());
            wait(true);
            return (HashMap<Integer, Object>) mResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes one Integer value; any other value is rejected with false before sending. It returns
     * wait's outcome, so false also means timed out or cancelled. resetAll replaces the caller's
     * command type with UNKNOWN.
     */
    public boolean write(Address addressObj, boolean shouldEncryptData){
        resetAll();
        mResponse = null;
        mRequestHexObject = new HexObject();

        Object value = addressObj.getValue();
        if(value != null && value instanceof Integer){
            mRequestHexObject.initWithWriteForAddress(addressObj.getDecimalAddress(),
                    (int) addressObj.getValue());
        } else {
            Log.e(TAG, "Only support Integer value. Please check your code");
            return false;
        }

        try {
            mBluetoothController.setShouldEncryptData(shouldEncryptData);
            mBluetoothController.sendDataToDevice(mRequestHexObject.getDataPacket());
            return wait(true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only the starting address's value is type-checked, while every address in the list is cast
     * to int, so a non-Integer value there throws. Unlike write, it resets no state and discards
     * wait's result.
     */
    private void writeBlock(Address startingAddress, List<Address> listOfAddresses, boolean shouldEncryptData){
        mResponse = null;
        mRequestHexObject = new HexObject();

        Object value = startingAddress.getValue();
        if(value != null && value instanceof Integer){
            List<Integer> dataPayload = new ArrayList<>();
            for(Address address : listOfAddresses){
                dataPayload.add((int) address.getValue());
            }

            mRequestHexObject.initWithWriteForAddress(
                    startingAddress.getDecimalAddress(), dataPayload.size(), dataPayload);
        } else {
            Log.e(TAG, "Only support Integer value. Please check your code");
            return;
        }

        try {
            mBluetoothController.setShouldEncryptData(shouldEncryptData);
            Log.e(TAG, "Send Write Packed: " + FEUtilities.convertDataToHexString(mRequestHexObject.getDataPacket()));
            mBluetoothController.sendDataToDevice(mRequestHexObject.getDataPacket());
            wait(true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the IV, pauses a fixed 2 s, then reads the drive-info address with encryption on. A
     * timeout here neither cancels nor notifies, so the caller simply receives null.
     */
    public Object handShake(){
        resetAll();
        boolean shouldEncrypt = true;
        mBootloading = false;
        mCommandType = Command.GET_DRIVE_INFO;
        mInitialConnectionInBootload = false;
        sendInitializationVector();
        wait(false);
        if(isTimeOut()){
            return null;
        }
        Address productID = new Address(Constants.FIELD_DRIVE_INFO_ADDRESS);
        HashMap<Integer, Object> result = read(productID, shouldEncrypt);
        if(result != null && result.get(productID.getDecimalAddress()) != null){
            return result.get(productID.getDecimalAddress());
        }
        return null;
    }

    /**
     * Reads the two firmware addresses in turn with a 250 ms gap, and a timeout or null map at
     * either step makes the whole result null. No resetAll runs, so a budget used up by the first
     * read counts against the second.
     */
    public HashMap<Integer, Object> getFirmwareInfos(){
        boolean shouldEncrypt = true;
        mCommandType = Command.GET_FIRMWARE_INFO;

        HashMap<Integer, Object> listOfInfoGetChanged = new HashMap<>();

        Address ioBoardFirmware = new Address(Constants.FIELD_IO_BOARD_FIRMWARE_ADDRESS);
        HashMap<Integer, Object> result = read(ioBoardFirmware, shouldEncrypt);
        if(isTimeOut()){
            return null;
        }
        if(result != null){
            listOfInfoGetChanged.put(Constants.FIELD_IO_BOARD_FIRMWARE_ADDRESS, result.get(Constants.FIELD_IO_BOARD_FIRMWARE_ADDRESS));
        } else {
            return null;
        }

        sleep(250);

        Address meterBoardFirmware = new Address(Constants.FIELD_METER_BOARD_FIRMWARE_ADDRESS);
        result = read(meterBoardFirmware, shouldEncrypt);
        if(isTimeOut()){
            return null;
        }
        if(result != null){
            listOfInfoGetChanged.put(Constants.FIELD_METER_BOARD_FIRMWARE_ADDRESS, result.get(Constants.FIELD_METER_BOARD_FIRMWARE_ADDRESS));
        } else {
            return null;
        }

        return listOfInfoGetChanged;
    }

    /**
     * Returns null at once if an earlier request left the countdown at zero or below without a
     * reset.
     */
    public Object getDataFromAddress(Address address){
        boolean shouldEncrypt = true;
        mCommandType = Command.READ;
        if(isTimeOut()) {
            return null;
        }
        HashMap<Integer, Object> result = read(address, shouldEncrypt);
        if(result != null && result.get(address.getDecimalAddress()) != null){
            return result.get(address.getDecimalAddress());
        }
        return null;
    }

    /**
     * Returns null at once if the countdown is already used up; otherwise it delegates to
     * readBlock, which resets the state itself.
     */
    public HashMap<Integer, Object> getDataFromAddress(int startingAddress, HashMap<Integer, Address> listOfAddresses){
        boolean shouldEncrypt = true;
        mCommandType = Command.READ_BLOCK;
        if(isTimeOut()) {
            return null;
        }
        return readBlock(startingAddress, listOfAddresses, shouldEncrypt);
    }

    /**
     * Asks for the log header and parses its payload as four 4-hex-digit fields: size, fault
     * address, start address and config address. A payload too short for all four stops at the
     * first missing field and keeps what was already read. Returns null when no reply arrived.
     */
    public LogPackage getLogSizePacket(){
        LogPackage returnPacket = null;
        resetAll();
        gettingLoggingInfo = true;

        mResponse = null;
        HexObject request = new HexObject();
        request.initForLogging();
        mRequestHexObject = request;

        try {
            mBluetoothController.setShouldEncryptData(true);
            mBluetoothController.sendDataToDevice(mRequestHexObject.getDataPacket());
            wait(true);

            if (mResponse != null) {
                HexObject hexObject = (HexObject) mResponse;
                returnPacket = new LogPackage();
                // The size is first taken from the whole reply; a readable first payload field
                // overwrites it.
                returnPacket.setSize(FEUtilities.getSizeFromModbusHexString(hexObject.getDataString()));
                String payloadString = hexObject.getPayloadAsString();
                int currentIndex = 0;

                if (payloadString != null) {
                    for (int i = 0; i < 4; i++) {
                        int lastIndex = currentIndex + 4;
                        String payLoadValue;
                        try {
                            payLoadValue = payloadString.substring(currentIndex, lastIndex);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        long payLoadDecimalValue = FEUtilities.convertHexToDecimal(payLoadValue, true);
                        switch (i) {
                            case 0:
                                Log.i(TAG, "Log packet size: " + payLoadDecimalValue);
                                returnPacket.setSize(payLoadDecimalValue);
                                // Total progress is the size minus the three section maxima,
                                // divided by 64, plus the three section packet counts; the int
                                // cast truncates the fraction.
                                float totalBlocks = (payLoadDecimalValue - LogPackage.FAULT_SIZE_MAX - LogPackage.STARTUP_SIZE_MAX - LogPackage.CONFIG_SIZE_MAX) / 64.0F + LogPackage.NUM_FAULT_PACKETS + LogPackage.NUM_START_PACKETS + LogPackage.NUM_CONFIG_PACKETS;

                                returnPacket.setLoggingTotalProgress((int)totalBlocks);
                                break;
                            case 1:
                                returnPacket.setFaultAddress(payLoadDecimalValue);
                                Log.i(TAG, "Starting Fault Address: " + payLoadDecimalValue);
                                break;

                            case 2:
                                returnPacket.setStartAddress(payLoadDecimalValue);
                                Log.i(TAG, "Starting Start Address: " + payLoadDecimalValue);
                                break;

                            case 3:
                                returnPacket.setConfigAddress(payLoadDecimalValue);
                                Log.i(TAG, "Starting Config Address: " + payLoadDecimalValue);
                                break;
                            default:
                                break;
                        }
                        currentIndex = lastIndex;
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e(TAG,e.toString());
        }

        return returnPacket;
    }

    /**
     * Sends a caller-built log request and returns the assembled reply packet unparsed, or null
     * when none arrived.
     */
    public HexObject getLogPacket(HexObject requestHexObject){
        resetAll();
        gettingLoggingInfo = true;

        mResponse = null;
        mRequestHexObject = requestHexObject;

        try {
            mBluetoothController.setShouldEncryptData(true);
            mBluetoothController.sendDataToDevice(mRequestHexObject.getDataPacket());
            wait(true);
            return (HexObject)mResponse;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e(TAG, "[getLogPacket] UnsupportedEncodingException");
        }
        return null;
    }

    public boolean setDataForAddress(Address addressWithValue){
        mCommandType = Command.WRITE;
        return write(addressWithValue, true);
    }

    /**
     * The first element serves as the starting address, so an empty list throws
     * IndexOutOfBoundsException.
     */
    public void setDataForBlockAddress(List<Address> addressWithValueList){
        mCommandType = Command.WRITE_BLOCK;
        writeBlock(addressWithValueList.get(0), addressWithValueList, true);
    }

    /**
     * The time goes to 149, then the date to 148. The date is skipped if the time write was
     * cancelled, but the second wait still runs.
     */
    public void syncDateTimeToDrive() throws UnsupportedEncodingException {
        // Does not call resetAll, so a stop flag left by an earlier cancel carries in and decides
        // whether the date is sent.
        mResponse = null;
        mCommandType = Command.WRITE;
        boolean shouldEncryptData = true;

        List<String> listOfDateTime = FEUtilities.convertNowToHex();

        // Index 0 holds the time and index 1 the date; any other count returns without sending
        // anything.
        if(listOfDateTime == null || listOfDateTime.size() != 2){
            return;
        }

        HexObject timeAddressHexObject = new HexObject();
        timeAddressHexObject.initWithWriteForAddress(Constants.FIELD_TIME_WRITE_ONLY_ADDRESS, FEUtilities.parseInt(listOfDateTime.get(0)));
        timeAddressHexObject.setPayloadForDateTime(Arrays.asList(Constants.FIELD_TIME_WRITE_ONLY_ADDRESS,1), listOfDateTime.get(0));

        mRequestHexObject = timeAddressHexObject;
        mBluetoothController.setShouldEncryptData(shouldEncryptData);
        Log.e(TAG, "Send Write Packed: " + FEUtilities.convertDataToHexString(mRequestHexObject.getDataPacket()));
        mBluetoothController.sendDataToDevice(mRequestHexObject.getDataPacket());

        wait(true);

        // Drops the time write's reply before the date write, as the request methods do before
        // each send.
        mResponse = null;

        if(!isStop()){
            HexObject dateAddressHexObject = new HexObject();
            dateAddressHexObject.initWithWriteForAddress(Constants.FIELD_DATE_WRITE_ONLY_ADDRESS, FEUtilities.parseInt(listOfDateTime.get(1)));
            dateAddressHexObject.setPayloadForDateTime(Arrays.asList(Constants.FIELD_DATE_WRITE_ONLY_ADDRESS,1), listOfDateTime.get(1));

            mRequestHexObject = dateAddressHexObject;
            mBluetoothController.setShouldEncryptData(shouldEncryptData);
            Log.e(TAG, "Send Write Packed: " + FEUtilities.convertDataToHexString(mRequestHexObject.getDataPacket()));
            mBluetoothController.sendDataToDevice(mRequestHexObject.getDataPacket());
        }

        wait(true);
    }

    /**
     * Writes the trimmed text as a string payload; a null text throws before anything is sent.
     */
    public void setNameTag(String text) throws UnsupportedEncodingException {
        resetAll();
        mResponse = null;
        mCommandType = Command.WRITE;
        HexObject nameTagHexObject = new HexObject();
        nameTagHexObject.initWithSize(0);
        nameTagHexObject.setStringPayload(text.trim());

        mRequestHexObject = nameTagHexObject;
        mBluetoothController.setShouldEncryptData(true);
        Log.e(TAG, "Send Write NameTag Packed: " + FEUtilities.convertDataToHexString(mRequestHexObject.getDataPacket()));
        mBluetoothController.sendDataToDevice(mRequestHexObject.getDataPacket());

        wait(true);
    }

    /**
     * Sends the password as a write to the passcode address and returns true only if the drive
     * replied before a timeout or cancel.
     */
    public boolean enterPasswordToDrive(int password) {
        mCommandType = Command.WRITE;
        Address address = new Address(Constants.FIELD_ENTER_PASSCODE_ADDRESS);
        address.setValue(password);
        return write(address, true);
    }
}
