/*
 * Shows the firmware versions recorded for one device, newest first, and opens the detail screen
 * for the version the user taps. onCreate looks up the device by the "deviceId" extra, sorts its
 * software updates and builds one row per version for NPT_UpgradeArrayAdapter. The installed
 * version starts from the application's current device data and is replaced whenever an
 * "upgradeNotification" broadcast arrives, which also refreshes which row is marked installed. The
 * tap handler passes that installed version on to the detail screen.
 */
package com.zenlenex.feconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.zenlenex.feconnect.bt.activities.BaseActivity;
import com.zenlenex.feconnect.bt.database.objects.DeviceDetail;
import com.zenlenex.feconnect.bt.database.objects.FirmwareInfo;
import com.zenlenex.feconnect.bt.utils.FirmwareInfoComparator;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NPT_UpgradeActivity extends BaseActivity {
    ListView lvUpgrade;
    String softwareVersion, deviceId;
    List<NPT_Download> downloads;
    /**
     * Sorted firmware entries; the click handler indexes into this list with the row position
     * minus one.
     */
    List<FirmwareInfo> downloadsList;
    NPT_Device device;
    /**
     * Rows handed to the adapter, one per firmware entry in the same order: slot 0 holds the
     * version and slot 1 is left empty.
     */
    List<String[]> valuesList;
    int downloadIndex;

    // Updates the installed version shown in the list
    private BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            softwareVersion = intent.getStringExtra("version");

            // Because the list has header and footer views, getAdapter returns a
            // HeaderViewListAdapter, so the upgrade adapter must be unwrapped before use.
            @SuppressWarnings("ConstantConditions")
            NPT_UpgradeArrayAdapter adapter = (NPT_UpgradeArrayAdapter) ((HeaderViewListAdapter)
                    lvUpgrade.getAdapter()).getWrappedAdapter();
            adapter.setInstalledVersion(softwareVersion);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npt_activity_upgrade);
        NPT_FEConnect feConnect = (NPT_FEConnect) getApplication();
        this.deviceId = getIntent().getStringExtra("deviceId");
        // Starting installed version, later replaced by broadcasts.
        this.softwareVersion = feConnect.currentDeviceData.getPackageId();
        lvUpgrade = (ListView) findViewById(R.id.lvUpgrade);

        // Empty header and footer views; adding them before setAdapter makes the ListView wrap the
        // adapter, which the receiver relies on.
        View header = new View(this);
        lvUpgrade.addHeaderView(header);
        View footer = new View(this);
        lvUpgrade.addFooterView(footer);

        QueryBuilder<DeviceDetail, Integer> queryBuilder = getAppDbHelper().getDeviceDetailDao().queryBuilder();
        DeviceDetail deviceDetail = null;
        try {
            queryBuilder.where().eq("id", deviceId);
            // If the query fails or finds nothing (the device left the catalogue), deviceDetail
            // stays null and the list is empty.
            deviceDetail = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Copying into a new list lets the sort below reorder entries without touching the device
        // detail's own collection.
        downloadsList = deviceDetail == null ? new ArrayList<FirmwareInfo>() : new ArrayList<>(deviceDetail.getSoftwareUpdates());
        // Sorted by version in descending order; the parts compare as numbers, so "10.0" sorts
        // before "9.0".
        Collections.sort(downloadsList, new Comparator<FirmwareInfo>() {
            @Override
            public int compare(FirmwareInfo d1, FirmwareInfo d2) {
                return FirmwareInfoComparator.versionCompare(d2.getVersion(), d1.getVersion());
            }
        });
        this.valuesList = new ArrayList<>(downloadsList.size());

        for (int i = 0; i < downloadsList.size(); i++) {
            String[] element = {downloadsList.get(i).getVersion(), ""};
            valuesList.add(element);
        }

        NPT_UpgradeArrayAdapter adapter = new NPT_UpgradeArrayAdapter(this, valuesList, softwareVersion);
        lvUpgrade.setAdapter(adapter);
        lvUpgrade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent upgradeDetail = new Intent(NPT_UpgradeActivity.this, NPT_UpgradeDetailActivity.class);
                // the list's header view shifts item positions by one
                upgradeDetail.putExtra("downloadId", downloadsList.get(position - 1).getId());
                // The detail screen gets the installed version as known at tap time and uses it to
                // choose between the upgrade and change labels.
                upgradeDetail.putExtra("version", softwareVersion);
                startActivity(upgradeDetail);
            }
        });
        // The receiver is registered here and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(upgradeReceiver,
                new IntentFilter("upgradeNotification"));

    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(upgradeReceiver);
        super.onDestroy();
    }
}
