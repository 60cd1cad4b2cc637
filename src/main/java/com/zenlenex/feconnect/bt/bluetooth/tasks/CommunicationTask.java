/*
 * Base class for background Bluetooth jobs built on Android's AsyncTask. A subclass supplies the
 * work in communicateViaBluetoothInBackground, which doInBackground runs off the UI thread. Each
 * publishProgress call reaches communicateViaBluetoothInProgress on the UI thread with the stored
 * output and input. An optional TaskCallBack is told on start, finish and cancel, and
 * onPostExecute stores the result as the output data before calling onFinish. Because an AsyncTask
 * can execute only once, restart runs a fresh copy that the subclass builds.
 */
package com.zenlenex.feconnect.bt.bluetooth.tasks;

import android.os.AsyncTask;

import com.zenlenex.feconnect.bt.activities.BaseActivity;
import com.zenlenex.feconnect.bt.bluetooth.api.BluetoothRequest;

public abstract class CommunicationTask<InputData, OutputData, Tag> extends AsyncTask<Void, Void, OutputData> {

    public interface TaskCallBack {
        void onStart(CommunicationTask task);
        void onFinish(CommunicationTask task);
        void onCancel(CommunicationTask task);
        void onProgress(CommunicationTask task, float progress, int itemsRead);
    }
    private BaseActivity mActivity;
    private BluetoothRequest mRequest;
    private InputData mInputData;
    /**
     * Set either by a subclass during the background work, so that progress can measure it, or by
     * onPostExecute with the final result.
     */
    private OutputData mOutputData;
    private TaskCallBack mCallBack;
    private Tag mTag;

    public CommunicationTask(BaseActivity activity, BluetoothRequest request, InputData input, TaskCallBack callBack) {
        mRequest = request;
        mInputData = input;
        mCallBack = callBack;
        mActivity = activity;
    }

    public BaseActivity getContext() {
        return mActivity;
    }

    /**
     * A task that was never started (PENDING) also counts as done, so only a RUNNING task reports
     * false.
     */
    public boolean isDone() {
    	return (this.getStatus() == AsyncTask.Status.FINISHED || this.getStatus() == AsyncTask.Status.PENDING);
    }
    
    public Tag getTag() {
    	return mTag;
    }
    
    public void setTag(Tag tag) {
    	mTag = tag;
    }
    
    /**
     * The subclass copy() implementations cancel this task before building the new one. The
     * returned task replaces this one, and callers must keep the new reference.
     */
    public CommunicationTask<InputData, OutputData, Tag> restart() {
    	CommunicationTask<InputData, OutputData, Tag> newTask = copy();
    	newTask.execute();
    	return newTask;
    }
    
    /*
     * Used to forceable close the async task thread
     */
    public static boolean forceStop(CommunicationTask task) {
    	// cancel(true) also interrupts the worker thread if it is running. The method returns
    	// false only for a null task.
    	if (task != null) {
    		task.cancel(true);
			return true;
    	}
    	return false;
    }

    protected abstract OutputData communicateViaBluetoothInBackground(Void... input);

    protected abstract void communicateViaBluetoothInProgress(OutputData progressResult, InputData inputData);

    protected abstract CommunicationTask<InputData, OutputData, Tag> copy();
    
    public BluetoothRequest getRequest() {
        return mRequest;
    }

    public TaskCallBack getCallBack() {
        return mCallBack;
    }

    public InputData getInputData() {
        return mInputData;
    }
    
    public void setInputData(InputData data) {
    	mInputData = data;
    }

    public void setOutputData(OutputData data) {
        mOutputData = data;
    }

    public OutputData getOutputData() {
        return mOutputData;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (getCallBack() != null) {
            getCallBack().onStart(this);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (getCallBack() != null) {
            getCallBack().onCancel(this);
        }

    }

    /**
     * Runs on the UI thread once a cancelled task's background work returns. onPostExecute does
     * not follow, so onFinish is never sent for a cancelled task.
     */
    @Override
    protected void onCancelled(OutputData data) {
        super.onCancelled(data);
        if (getCallBack() != null) {
            getCallBack().onCancel(this);
        }
    }

    /**
     * The values are ignored, and the subclass reads progress from the stored output and input
     * instead.
     */
    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        communicateViaBluetoothInProgress(mOutputData, mInputData);
    }

    @Override
    protected OutputData doInBackground(Void... params) {
        return communicateViaBluetoothInBackground(params);
    }

    @Override
    protected void onPostExecute(OutputData outputData) {
        super.onPostExecute(outputData);
        // Stored before onFinish so that the callback can read it through getOutputData. A
        // subclass that returns null clears any output it set earlier.
        mOutputData = outputData;

        if(getCallBack() != null) {
            getCallBack().onFinish(this);
        }

    }
}
