/*
 * Settings screen showing the app version, a logout action, a privacy policy launcher and a list
 * of devices that have firmware downloaded. getAvailableFirmwares loads every DeviceDetail row,
 * keeps those with at least one firmware file that has a non-empty path, drops the MONO and MNXT
 * models, and sorts the rest by model plus hardware revision. AvailableFWAdapter renders that
 * list, and tapping a row opens FirmwareActivity with the chosen DeviceDetail as an extra. Logout
 * asks for confirmation, then stores 1 as the last device update timestamp and restarts
 * SplashActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.zenlenex.feconnect.bt.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlenex.feconnect.NPT_DataUtils;
import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.DeviceDetail;
import com.zenlenex.feconnect.bt.database.objects.FirmwareFile;
import com.zenlenex.feconnect.bt.database.objects.FirmwareInfo;
import com.zenlenex.feconnect.bt.utils.AlertHelper;
import com.zenlenex.feconnect.bt.utils.PreferenceUtil;
import com.zenlenex.feconnect.bt.utils.StringUtils;
import com.zenlenex.feconnect.bt.view.NavigationBarView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingsActivity extends BaseActivity {

    private AvailableFWAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_activity_settings);

        NavigationBarView navigationBarView = (NavigationBarView) findViewById(R.id.settings_navigation_bar);
        navigationBarView.setNavigationBarOnClickListener(navigationBarOnClickListener);

        // app version
        TextView versionTextView = (TextView) findViewById(R.id.version_text_view);
        // logout from FE
        TextView logoutFETextVew = (TextView) findViewById(R.id.logout_fe_button);
        logoutFETextVew.setOnClickListener(logoutFEOnClickListener);

        TextView noFwDownloadedTextVew = (TextView) findViewById(R.id.no_fw_downloaded_button);
        ViewGroup availableFwContentVG = (ViewGroup) findViewById(R.id.available_fw_content);
        ListView listView = (ListView) findViewById(R.id.fw_list_view);
        // Never null: getAvailableFirmwares always returns its own new list, empty when nothing
        // qualifies or the query fails.
        List<DeviceDetail> availableFirmwares = getAvailableFirmwares();
        mAdapter = new AvailableFWAdapter(this, R.layout.bt_row_more_info, availableFirmwares);
        listView.setAdapter(mAdapter);

        // With no firmware, a placeholder replaces the list and no click listener is installed.
        if (availableFirmwares.isEmpty()) {
            noFwDownloadedTextVew.setVisibility(View.VISIBLE);
            availableFwContentVG.setVisibility(View.GONE);
        } else {
            noFwDownloadedTextVew.setVisibility(View.GONE);
            availableFwContentVG.setVisibility(View.VISIBLE);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DeviceDetail device = mAdapter.getItem(position);
                    Intent intent = new Intent(SettingsActivity.this, FirmwareActivity.class);
                    intent.putExtra("com.zenlenex.feconnect.bt.activities.FirmwareActivity.EXTRA_DEVICE", device);
                    startActivity(intent);
                }
            });
        }
        versionTextView.setText(NPT_DataUtils.getAppVersionDisplayString(this));
    }

    private List<DeviceDetail> getAvailableFirmwares() {
        List<DeviceDetail> devices = new ArrayList<DeviceDetail>();
        List<DeviceDetail> availableFirmwares = new ArrayList<DeviceDetail>();

        try {
            // On SQLException devices stays the empty list, so the screen falls back to the
            // no-firmware placeholder.
            devices = getAppDbHelper().getDeviceDetailDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        for (DeviceDetail device : devices) {
            // Only devices whose hasFirmwareDownloaded check passes and whose model is neither
            // MONO nor MNXT are listed.
            if (hasFirmwareDownloaded(device) && !device.getModel().equals("MONO") && !device.getModel().equals("MNXT"))
                availableFirmwares.add(device);
        }

        Collections.sort(availableFirmwares, new Comparator<DeviceDetail>() {
            @Override
            public int compare(DeviceDetail deviceDetail, DeviceDetail deviceDetail2) {
                // Sorting compares the concatenated strings, e.g. model "ABC" with revision "10"
                // gives "ABC10", which sorts before "ABC9" because comparison is character by
                // character.
                return (deviceDetail.getModel() + deviceDetail.getHardwareRevision()).compareTo(deviceDetail2.getModel() + deviceDetail2.getHardwareRevision());
            }
        });

        return availableFirmwares;
    }


    private boolean hasFirmwareDownloaded(DeviceDetail device) {

        // Returns true at the first file with a non-empty path; a device with no updates, or only
        // empty paths, yields false.
        for (FirmwareInfo firmwareInfo : device.getSoftwareUpdates()) {
            for (FirmwareFile fileInfo : firmwareInfo.getFiles()) {
                if (StringUtils.isNotEmpty(fileInfo.getFilePath()))
                    return true;
            }
        }

        return false;
    }

    private class AvailableFWAdapter extends ArrayAdapter<DeviceDetail> {
        private List<DeviceDetail> items;
        private LayoutInflater inflater;

        public AvailableFWAdapter(Context context, int textViewResourceId,
                                  List<DeviceDetail> items) {
            super(context, textViewResourceId, items);
            // Holds the same list handed to the superclass; getCount and getItem read this
            // reference directly.
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public DeviceDetail getItem(int position) {
            return items.get(position);
        }

        @Override
        public boolean isEmpty() {
            // Also treats a null list as empty.
            return items == null || items.isEmpty();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;

            // A new row is inflated only when no recycled view is offered; the holder stored in
            // the tag avoids repeated findViewById on reuse.
            if (view == null) {
                view = inflater.inflate(R.layout.bt_row_more_info, null);
                holder = new ViewHolder();
                holder.fw_name_text_view = (TextView) view.findViewById(R.id.title_text_view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            DeviceDetail device = getItem(position);
            // This rewrites the model on the DeviceDetail in the list, so the object sent to
            // FirmwareActivity on click and later getView calls see the display name; sorting has
            // already happened by then.
            if (device.getModel().equals("Metolius")) {
                device.setModel("SubMonitor/IMS/EMS");
            }
            // Produces text such as "SubMonitor/IMS/EMS hw rev. 3".
            holder.fw_name_text_view.setText(device.getModel() + " hw rev. " + device.getHardwareRevision());

            return view;
        }

        class ViewHolder {
            TextView fw_name_text_view;
        }

    }

///////////////////////////////////////////////////////
// Logout from FE button handler
///////////////////////////////////////////////////////

    private View.OnClickListener logoutFEOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    final long PDB_INCOMPLETE_DATA_TIMESTAMP = 1;
                    // The value 1 is written through PreferenceUtil as the last device update
                    // timestamp before the app goes back to the splash screen.
                    PreferenceUtil.setLastDeviceUpdateTimestampp(SettingsActivity.this, PDB_INCOMPLETE_DATA_TIMESTAMP);

                    Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                    // If SplashActivity is already in the task, every activity above it, this one
                    // included, is finished; otherwise a new splash instance is started.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            };

            DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only closes the dialog and leaves the stored timestamp untouched.
                    dialog.dismiss();
                }
            };

            AlertHelper.createAndShowConfirmationDialog(SettingsActivity.this, getString(R.string.bt_logout), getString(R.string.bt_logout_message),
                    getString(R.string.bt_ok), getString(R.string.bt_cancel), okClickListener, cancelClickListener, true);

        }
    };

///////////////////////////////////////////////////////
// Navigation button handler
///////////////////////////////////////////////////////

    private NavigationBarView.NavigationBarOnClickListener navigationBarOnClickListener = new NavigationBarView.NavigationBarOnClickListener() {

        @Override
        public void onRightNaviClick(View v) {
        }

        @Override
        public void onLeftNaviClick(View v) {
            // The left navigation button closes settings and returns to the previous screen.
            finish();
        }
    };

    /**
     * Takes a View so it can serve as a click handler; opens the privacy policy with ACTION_VIEW.
     */
    public void openPrivacyPolicy(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The address comes from the feconnect.privacy system property, falling back to a built-in
        // default when the property is not set.
        i.setData(Uri.parse(System.getProperty("feconnect.privacy", "http://vendor-app.example/privacy.html")));
        startActivity(i);
    }
}
