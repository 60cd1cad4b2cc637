/*
 * Writes a map of address to value to the device one entry at a time over Bluetooth, in the map's
 * key iteration order. Address 214 takes a String sent through setNameTag. Every other address
 * must hold an Integer, which is sent as an Address through setDataForAddress, and other types are
 * logged and skipped. mProgress counts the Integer writes completed, and after each one
 * publishProgress lets communicateViaBluetoothInProgress report it as a share of the map size. The
 * loop stops on cancellation, timeout or the stop flag, and the task's result is always null.
 */
package com.zenlenex.feconnect.bt.bluetooth.tasks;

import android.util.Log;

import com.zenlenex.feconnect.bt.activities.BaseActivity;
import com.zenlenex.feconnect.bt.bluetooth.api.BluetoothRequest;
import com.zenlenex.feconnect.bt.bluetooth.communicationObjects.Address;
import com.zenlenex.feconnect.bt.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class WriteSetupAsyncTask extends CommunicationTask<HashMap<Integer, Object>, HashMap<Integer, Object>, Constants.Index> {
    private static final String TAG = "WriteSetupAsyncTask";
    /**
     * Written on the background thread and read on the UI thread. Name-tag entries and skipped
     * entries are not counted, so a map of 5 entries with one name entry ends at 4/5 = 0.8.
     */
    private int mProgress;

    public WriteSetupAsyncTask(BaseActivity activity, BluetoothRequest request, HashMap<Integer, Object> input, TaskCallBack callBack) {
        super(activity, request, input, callBack);
    }

    @Override
    protected WriteSetupAsyncTask copy() {
    	// Cancelling here means restart replaces the running write instead of running two side by
    	// side.
    	this.cancel(true);
        WriteSetupAsyncTask task = new WriteSetupAsyncTask(getContext(), getRequest(), getInputData(), getCallBack());
        task.setTag(this.getTag());
        return task;
    }

    @Override
    protected HashMap<Integer, Object> communicateViaBluetoothInBackground(Void... input) {
        writeBlock();
        return null;
    }

    @Override
    protected void communicateViaBluetoothInProgress(HashMap<Integer, Object> progressResult, HashMap<Integer, Object> inputData) {
        if(getInputData() != null) {
            if(getCallBack() != null) {
                float progress = (float) mProgress / (float) getInputData().size();
                getCallBack().onProgress(this, progress, getInputData().size());
            }
        }
    }

    private void writeBlock() {
        getRequest().sleep(250);
        mProgress = 0;
        HashMap<Integer, Object> data = getInputData();
        // HashMap gives no fixed key order, so the order of the writes is unspecified.
        for(Integer eachAddress : data.keySet()) {

            if(isCancelled() || getRequest().isTimeOut() || getRequest().isStop()) {
		publishProgress();
                break;
            }

            Object object = data.get(eachAddress);

            // address 214 holds the device name tag
            if(eachAddress.intValue() == 214) {
                // A non-String value at 214 is dropped without a message. An encoding failure is
                // printed and the loop continues.
                if(object instanceof String) {
                    String name = (String)object;
                    try {
                        getRequest().setNameTag(name);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }

            if(!(object instanceof Integer)) {
                Log.e(TAG, "Object is not Integer object...Please fix.");
                continue;
            }

            Integer value = (Integer) object;

            int propertyAddress = eachAddress.intValue();
            Address address = new Address(propertyAddress);
            address.setValue(value);
            getRequest().setDataForAddress(address);

            // Checked again after the write, so a write after which the request has timed out or
            // stopped is not counted in mProgress.
            if(isCancelled() || getRequest().isTimeOut() || getRequest().isStop()) {
		publishProgress();
                break;
            }

            mProgress++;
            publishProgress();
        }
    }
}
