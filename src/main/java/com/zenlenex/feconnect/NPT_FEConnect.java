package com.zenlenex.feconnect;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenlenex.feconnect.bt.database.objects.Device;

/**
 * The application: holds what both halves share for the life of the process, the Wi-Fi drive's
 * data, the connected Bluetooth device and the one Volley request queue.
 */
public class NPT_FEConnect extends Application {

    /**
     * Stays null until the system calls onCreate, and getInstance returns null until then.
     */
    private static NPT_FEConnect mInstance;

    private RequestQueue mRequestQueue;
    private Device mBluetoothDevice;

    /**
     * The data of the Wi-Fi drive the app is connected to, or null.
     */
    public NPT_DeviceData currentDeviceData;

    /**
     * False while a firmware upload runs, so the screens ignore Back.
     */
    public boolean backEnabled = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set on creation of the process's one Application object.
        mInstance = this;
    }

    public static synchronized NPT_FEConnect getInstance() {
        return mInstance;
    }

    /**
     * Made on first use and kept for the life of the process.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The application context is used so the queue does not keep an Activity alive.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public Device getBluetoothDevice() {
        return mBluetoothDevice;
    }

    public void setBluetoothDevice(Device device) {
        mBluetoothDevice = device;
    }

    public boolean isTablet() {
        // Read from resources, so the value follows the resource qualifiers of the current
        // configuration.
        return getResources().getBoolean(R.bool.isTablet);
    }
}
