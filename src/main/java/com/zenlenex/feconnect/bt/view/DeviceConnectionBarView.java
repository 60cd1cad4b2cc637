/*
 * Inflates its layout into itself, keeps the six child views, and turns each setter's value into
 * the text or image of one of them. The serial number, package version and latest connection are
 * formatted through string resources, and the connection status is chosen from a pair of strings
 * and a pair of colours. init marks the bar as connected, so it reads connected until
 * setIsConnected(false) is called.
 */
package com.zenlenex.feconnect.bt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlenex.feconnect.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * @description Bar above the device tabs showing the device's picture, name, serial number,
 * package version, latest connection and whether it is still connected
 */
public class DeviceConnectionBarView extends LinearLayout {

    private ImageView mIvDevice;
    private TextView mTvName;
    private TextView mTvSerialNumber;
    private TextView mTvVersionNumber;
    private TextView mTvLatestConnection;
    private TextView mTvConnectionStatus;

    public DeviceConnectionBarView(Context context) {
        super(context);
        init(context);
    }

    public DeviceConnectionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Starts in the connected state, as the bar is shown once a device is connected.
     */
    private void init(Context context) {
        // The layout is attached to this LinearLayout, which lets the findViewById calls below
        // find its children.
        inflate(context, R.layout.bt_view_device_connection_bar, this);

        mIvDevice = (ImageView) findViewById(R.id.device_image_view);
        mTvName = (TextView) findViewById(R.id.device_name_text_view);
        mTvSerialNumber = (TextView) findViewById(R.id.serial_number_text_view);
        mTvVersionNumber = (TextView) findViewById(R.id.version_number_text_view);
        mTvLatestConnection = (TextView) findViewById(R.id.latest_connection_text_view);
        mTvConnectionStatus = (TextView) findViewById(R.id.connection_status_text_view);
        setIsConnected(true);
    }

    public void setDeviceImage(int resId) {
        mIvDevice.setImageResource(resId);
    }

    public void setDeviceName(String name) {
        mTvName.setText(name);
    }

    public void setDeviceSerialNumber(String serialNumber) {
        // The raw serial number is put into a resource format string, and the text is replaced on
        // each call.
        mTvSerialNumber.setText(getContext().getString(R.string.bt_connection_bar_serial_number, serialNumber));
    }

    public void setDeviceVersionNumber(String versionNumber) {
        mTvVersionNumber.setText(getContext().getString(R.string.bt_connection_bar_version_number, versionNumber));
    }

    /**
     * A null date leaves the line empty.
     */
    public void setLatestConnection(Date date) {
        if (date == null) {
            mTvLatestConnection.setText(null);
        } else {
            // The date and time are formatted in the short style of the device's default locale,
            // then placed in the resource string.
            String text = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
            mTvLatestConnection.setText(getContext().getString(R.string.bt_connection_bar_latest_connection, text));
        }
    }

    public void setIsConnected(boolean connected) {
        // The text and the colour are chosen by the same flag, so they always agree.
        mTvConnectionStatus.setText(connected ? R.string.bt_connection_bar_connected : R.string.bt_connection_bar_disconnected);
        mTvConnectionStatus.setTextColor(getResources().getColor(connected ? R.color.bt_connection_bar_connected_color : R.color.bt_connection_bar_disconnected_color));
    }
}
