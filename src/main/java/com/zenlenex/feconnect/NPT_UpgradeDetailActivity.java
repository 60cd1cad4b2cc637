/*
 * Shows one firmware release from the local database and lets the user move the device to it.
 * onCreate loads the entry named by the "downloadId" extra and registers for upgrade broadcasts,
 * which keep softwareVersion current. onResume then fills the title, release date and button from
 * that entry. The click handler decides from the button's own label whether to start the process
 * screen at once or ask for confirmation first, so the label written in onResume also picks the
 * action.
 */
package com.zenlenex.feconnect;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlenex.feconnect.bt.activities.BaseActivity;
import com.zenlenex.feconnect.bt.database.objects.FirmwareInfo;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class NPT_UpgradeDetailActivity extends BaseActivity {
    NPT_FEConnect feConnect;
    String releasedString;
    String buttonString;
    /**
     * Installed version, first from the "version" extra and then from broadcasts; the button label
     * is derived from it only in onResume.
     */
    String softwareVersion;
    /**
     * Null when the lookup fails or finds nothing; onResume then leaves the screen unfilled.
     */
    FirmwareInfo thisDownload;

    // Keeps the installed version current when an upgrade notification arrives
    private BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            softwareVersion = intent.getStringExtra("version");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npt_activity_upgrade_detail);
        feConnect = (NPT_FEConnect) getApplication();
        String downloadId = getIntent().getStringExtra("downloadId");
        softwareVersion = getIntent().getStringExtra("version");

        // An SQLException from the query is printed and leaves thisDownload unset; any other
        // exception while getting the DAO or building the query sets it to null.
        try {
            QueryBuilder<FirmwareInfo, String> queryBuilder = getAppDbHelper().getFirmwareInfoDao().queryBuilder();

            try {
                queryBuilder.where().eq("id", downloadId);
                this.thisDownload = queryBuilder.queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            thisDownload = null;
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(upgradeReceiver,
                new IntentFilter("upgradeNotification"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(upgradeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (thisDownload != null) {

            TextView tvReleased = (TextView) findViewById(R.id.tvReleasedLabel);
            Button btnUpgrade = (Button) findViewById(R.id.btnUpgrade);

            setTitle("V " + thisDownload.getVersion());

            // The publish date is turned into a string and then reformatted for display by
            // NPT_DataUtils.
            String releaseDate = NPT_DataUtils.stringFromDate(thisDownload.getPublishDate());
            tvReleased.setText(getString(R.string.released_caps) + " " + NPT_DataUtils.dateStringFromString(releaseDate));

            // Dot-separated components are compared numerically, so "10" counts as higher than "9".
            int upgradeOrDowngrade = NPT_DeviceDataController.compareVersions(softwareVersion, thisDownload.getVersion());

            // A negative result gives the upgrade label, zero hides the button, and a positive
            // result gives the change label, which upgradeButtonClicked treats as a downgrade.
            if (upgradeOrDowngrade < 0) {
                btnUpgrade.setText(getString(R.string.upgrade_to) + " V " + thisDownload.getVersion());
            } else if (upgradeOrDowngrade == 0) {
                // INVISIBLE keeps the button's space in the layout.
                btnUpgrade.setVisibility(View.INVISIBLE);
            } else {
                btnUpgrade.setText(getString(R.string.change_to) + " V " + thisDownload.getVersion());
            }
        }
    }

    public void upgradeButtonClicked(View view) {
        Button button = (Button) view;

        // The first seven characters of the label are compared, ignoring case, with the upgrade
        // string; any other label, such as the change label, leads to the downgrade dialog. The
        // label must have at least seven characters for subSequence.
        if (((String) button.getText().subSequence(0, 7)).equalsIgnoreCase(getString(R.string.upgrade))) {
            loadUpdateActivity();
        } else {
            downgradeFirmware();
        }
    }

    private void loadUpdateActivity() {
        Intent upgradeProcess = new Intent(this, NPT_UpgradeProcessActivity.class);
        // The device id comes from the application's current device, not from this release; the
        // release is sent as its version and, under "download", its id.
        upgradeProcess.putExtra("deviceId", String.valueOf(feConnect.currentDeviceData.getDevice().getDeviceId()));
        upgradeProcess.putExtra("version", thisDownload.getVersion());
        upgradeProcess.putExtra("download", thisDownload.getId());
        startActivity(upgradeProcess);
    }

    // Dialog for downgrading firmware (not presented for upgrades)
    private void downgradeFirmware() {
        AlertDialog.Builder downgradeAlert = new AlertDialog.Builder(this);
        downgradeAlert.setTitle(R.string.downgrade_title).setMessage(R.string.downgrade_message)
                .setPositiveButton(R.string.downgrade_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Confirming starts the same process screen as an upgrade; the cancel
                        // button only closes the dialog.
                        loadUpdateActivity();
                    }
                })
                .setNegativeButton(R.string.downgrade_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alert = downgradeAlert.create();
        alert.show();
    }
}
