/*
 * Reads a list of device fields over Bluetooth in batches. Fields with consecutive addresses,
 * taken in list order, are grouped into runs of up to 25, and each run is fetched with one
 * getDataFromAddress call starting at its first address. Results are merged into a map of address
 * to value that is registered as the output data at the start, so each publishProgress lets
 * communicateViaBluetoothInProgress report the share of fields already read. The field at address
 * 215, if listed, is read once more on its own after the loop. Cancellation or the request's stop
 * flag ends reading early and returns the partial map.
 */
package com.zenlenex.feconnect.bt.bluetooth.tasks;

import com.zenlenex.feconnect.bt.activities.BaseActivity;
import com.zenlenex.feconnect.bt.bluetooth.api.BluetoothRequest;
import com.zenlenex.feconnect.bt.bluetooth.communicationObjects.Address;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.utils.Constants;

import java.util.HashMap;
import java.util.List;

public class FieldReadAsyncTask extends CommunicationTask<List<Field>, HashMap<Integer, Object>, Constants.Index> {

    public FieldReadAsyncTask(BaseActivity activity, BluetoothRequest request, List<Field> input, TaskCallBack callBack) {
        super(activity, request, input, callBack);
    }

    @Override
    protected FieldReadAsyncTask copy() {
    	// Cancelling here means restart replaces the running read instead of running a second one
    	// beside it. The tag is carried over to the copy.
    	this.cancel(true);
        FieldReadAsyncTask task = new FieldReadAsyncTask(getContext(), getRequest(), getInputData(), getCallBack());
        task.setTag(this.getTag());
        return task;
    }

    @Override
    protected HashMap<Integer, Object>  communicateViaBluetoothInBackground(Void... input) {
        return readBlock();
    }

    @Override
    protected void communicateViaBluetoothInProgress(HashMap<Integer, Object> progressResult, List<Field> inputData) {
        if(progressResult != null && inputData != null) {
            if(getCallBack() != null) {
                // Example: 30 fields with 25 values stored gives 25/30 ≈ 0.83. The third argument
                // is the total field count, not the number read.
                float progress = (float) progressResult.size() / (float) inputData.size();
                getCallBack().onProgress(this, progress, inputData.size());
            }
        }
    }

    private HashMap<Integer, Object>  readBlock() {
        getRequest().sleep(250);
	// This call comes before setOutputData, so on a new task the output is still null and no
	// progress is reported.
	publishProgress();
        // A value of -1 means no run is open. expectedAddress is the address that would extend the
        // current run.
        int startAddress = -1;
        int expectedAddress = -1;
        HashMap<Integer, Address> addresses = new HashMap<Integer, Address>();
        HashMap<Integer, Object> outputData = new HashMap<Integer, Object>();
        // Registering this same map lets each later publishProgress see the entries as they are
        // merged in.
        setOutputData(outputData);
        Field modeField = null;
        for(int savedIndex = 0; savedIndex < getInputData().size(); savedIndex++) {

            if(isCancelled() || getRequest().isStop()) {
		publishProgress();
                break;
            }

            Field parameter = getInputData().get(savedIndex);
            // This field is remembered so that it can be read again separately after all the
            // batches.
            if (parameter.getAddress() == 215) {
                modeField = parameter;
            }

            int eachAddress  = parameter.getAddress();
            Address address = new Address(eachAddress, parameter.getValueType(), parameter.getMultiplier());

            // The first field opens the first run.
            if(startAddress == -1) {
                addresses.clear();
                addresses.put(eachAddress, address);
                startAddress = eachAddress;
                expectedAddress = eachAddress + 1;

            }

            else if(eachAddress == expectedAddress && addresses.keySet().size() < 25) {
                // The field joins the run only when its address follows the previous one and the
                // run holds fewer than 25 addresses.
                addresses.put(eachAddress, address);
                expectedAddress++;
            }

            else if (eachAddress != expectedAddress || addresses.keySet().size() >= 25) {
                // Every other case flushes the open run and starts a new one with this field.
                // Example: for addresses 10, 11, 12, 20, reaching 20 fetches 10–12 as one request
                // starting at 10, then opens a run at 20. A 26th consecutive address also starts a
                // new run.
                HashMap<Integer, Object> data = getRequest().getDataFromAddress(startAddress, addresses);
                if(data != null) {
                    outputData.putAll(data);
                }
		publishProgress();

                addresses.clear();
                addresses.put(eachAddress, address);
                startAddress = eachAddress;
                expectedAddress = eachAddress + 1;
            }

            // The last field's run is never flushed inside the loop, so it is fetched here.
            if(savedIndex == getInputData().size() -1) {
                if(addresses.keySet().size() != 0) {
                    if(isCancelled() || getRequest().isStop()) {
			publishProgress();
                        return outputData;
                    }
                    HashMap<Integer, Object> data = getRequest().getDataFromAddress(startAddress, addresses);
                    //SaveAllParameters
                    if(data != null)
                    {
                        outputData.putAll(data);               
                    }
			publishProgress();

                }

            }

        }//Loop end

	// Address 215 is read again as a single-address request after all the other batches. putAll
	// overwrites any value read for it earlier.
	if(modeField != null) {
	    if(isCancelled() || getRequest().isStop()) {
		publishProgress();
		return outputData;
	    }

            addresses.clear();
	    addresses.put(modeField.getAddress(), new Address(modeField.getAddress(), modeField.getValueType(), modeField.getMultiplier()));
	    HashMap<Integer, Object> data = getRequest().getDataFromAddress(modeField.getAddress(), addresses);
	    if (data != null)
            {
		outputData.putAll(data);            
            }
        }
	publishProgress();
        return outputData;
    }

}
