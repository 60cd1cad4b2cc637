package com.zenlenex.feconnect.bt.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.PairingInfo;
import com.zenlenex.feconnect.bt.view.FontEditText;
import com.zenlenex.feconnect.bt.view.NavigationBarView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class ScanQRCodeSuccessActivity extends BaseConnectionsActivity {

    private FontEditText mEditText;
    private String mDeviceName;
    private String mEncryptionString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleEnableBluetoothDevice();

        setContentView(R.layout.bt_activity_scan_qr_code_success);

        // navigation bar
        NavigationBarView navigationBarView = (NavigationBarView) findViewById(R.id.success_navigation_bar);
        navigationBarView.setNavigationBarOnClickListener(navigationBarOnClickListener);

        mEditText = (FontEditText) findViewById(R.id.name_connection_edit_text);
        // we listen on this view to detect when user click on keyboard return
        // button
        mEditText.setOnEditorActionListener(onEditorActionListener);

        // Pairing data arrives only through the launching intent, which a recreated activity still
        // holds; missing extras leave nothing to save, so those paths show the connection error.
        if (savedInstanceState == null || getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // getting arguments from previous activity
                mDeviceName = extras.getString("DeviceName");
                mEncryptionString = extras.getString("EncryptionKey");
            } else {
                handleShowAlertConnectionError();
            }
        } else {
            handleShowAlertConnectionError();
        }
    }

    /**
     * Looks up by mDeviceName but writes deviceName as the device name; the only caller passes
     * mDeviceName, so the row stays findable on a later scan. An existing row is updated in place
     * instead of adding a duplicate.
     */
    private void saveConnectionToDB(String deviceName) {
        try {
            PairingInfo newPairingInfo;
            Dao<PairingInfo, Integer> dao = getAppDbHelper().getPairingInfoDao();
            QueryBuilder<PairingInfo, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("device_name", mDeviceName);
            List<PairingInfo> savedPairingInfo = queryBuilder.query();

            boolean create = false;
            // When several rows share the device name, only the first returned row is updated.
            if (savedPairingInfo == null || savedPairingInfo.size() == 0) {
                newPairingInfo = new PairingInfo();
                create = true;
            } else {
                newPairingInfo = savedPairingInfo.get(0);
            }
            // The user's label comes from the edit text; an empty field is stored as an empty
            // name.
            newPairingInfo.setName(String.valueOf(mEditText.getText()));
            newPairingInfo.setDeviceName(deviceName);
            newPairingInfo.setDeviceType("Metolius");
            newPairingInfo.setEncryptionKey(mEncryptionString);

            if (create) {
                dao.create(newPairingInfo);
            } else {
                dao.update(newPairingInfo);
            }
            setPairingInfo(newPairingInfo);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Hardware Enter delivers a key event, while soft keyboards send IME_ACTION_DONE with
            // a null event, so both are checked.
            if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                saveConnectionToDB(mDeviceName);
                connectToDevice(mDeviceName);
            }
            // Returning false leaves the default editor action in place, such as closing the
            // keyboard.
            return false;
        }
    };

    NavigationBarView.NavigationBarOnClickListener navigationBarOnClickListener = new NavigationBarView.NavigationBarOnClickListener() {

        @Override
        public void onRightNaviClick(View v) {
        }

        @Override
        public void onLeftNaviClick(View v) {
            finish();
        }
    };
}
