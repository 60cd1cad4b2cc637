/*
 * Runs a two-tab screen in which a segmented control swaps a product-connection fragment and a
 * template-configuration fragment into one content container. BLE scan callbacks from the base
 * class are posted to the UI thread with runOnUiThread and passed to the connection fragment. The
 * template list is read from the database at creation, after the template editor returns OK, and
 * whenever a local templates-changed broadcast arrives. A new connection first goes through a
 * camera permission check. A new template first needs a device model to be picked, and that result
 * then opens the template editor.
 */
package com.zenlenex.feconnect.bt.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RadioGroup;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.bluetooth.api.CBPeripheral;
import com.zenlenex.feconnect.bt.bluetooth.encryption.EncryptionController;
import com.zenlenex.feconnect.bt.bluetooth.util.FEUtilities;
import com.zenlenex.feconnect.bt.database.objects.Device;
import com.zenlenex.feconnect.bt.database.objects.PairingInfo;
import com.zenlenex.feconnect.bt.database.objects.Template;
import com.zenlenex.feconnect.bt.fragment.ConfigTemlatesFragment;
import com.zenlenex.feconnect.bt.fragment.ConnectToProductFragment;
import com.zenlenex.feconnect.bt.receivers.TemplatesChangedBroadcastReceiver;
import com.zenlenex.feconnect.bt.utils.AlertHelper;
import com.zenlenex.feconnect.bt.utils.Constants;
import com.zenlenex.feconnect.bt.utils.Utils;
import com.zenlenex.feconnect.bt.view.NavigationBarView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ConnectionsActivity extends BaseConnectionsActivity
{

    /**
     * Boolean extra; when true, onCreate shows a disconnected-device warning and enables Bluetooth
     * only after the user dismisses it.
     */
    public static final String ERROR_CONNECTION_INFO_KEY = "ErrorConnection";
    /**
     * DeviceInfoActivity reads its PairingInfo extra under this same constant.
     */
    public static final String DEVICE_PAIRING_INFO_KEY = "PairingInfo";

    /**
     * Request codes are routed in onActivityResult: an OK result for 1 (model picked) launches the
     * editor with code 2, and an OK result for 2 or 3 reloads the template list.
     */
    private static final int REQ_SELECT_DEVICE_MODEL = 1;
    private static final int REQ_NEW_TEMPLATE = 2;
    private static final int REQ_EDIT_TEMPLATE = 3;


    /**
     * Registered at the end of onCreate and unregistered in onDestroy; the two calls must stay
     * paired.
     */
    private TemplatesChangedBroadcastReceiver mTemplatesChangedBroadcastReceiver;


    private SegmentedGroup mSegmentedGroup;
    /**
     * Both fragments are created once in onCreate, and each tab switch replaces the container with
     * these same instances.
     */
    private ConfigTemlatesFragment mConfigTemplatesFragment;
    private ConnectToProductFragment mConnectToProductFragment;

    NavigationBarView.NavigationBarOnClickListener navigationBarOnClickListener = new NavigationBarView.NavigationBarOnClickListener()
    {

        @Override
        public void onLeftNaviClick(View v)
        {
            finish();
        }

        @Override
        public void onRightNaviClick(View v)
        {

        }
    };

    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            switch (checkedId)
            {

                case R.id.connect_to_product_radio_button:
                    changeToConnectProductView();
                    break;
                case R.id.config_templates_radio_button:
                    changeToConfigTemplatesView();
                    break;
            }
        }
    };

    private View.OnClickListener demoModeOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(ConnectionsActivity.this, DemoModeActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Static, so it is shared by every instance for the life of the process. It is passed to
     * Utils.requestPermission on the first request only and is false for every later request.
     */
    private static boolean firstTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_activity_connections);


        Bundle extras = getIntent().getExtras();
        // If extras exist but the error flag is false, neither branch calls
        // handleEnableBluetoothDevice. Only a launch without extras, or the warning's OK button,
        // reaches it.
        if (extras != null)
        {
            if (extras.getBoolean(ERROR_CONNECTION_INFO_KEY, false))
            {
                AlertHelper.createAndShowMessageWarningDialog(
                        this,
                        getString(R.string.bt_device_error),
                        getString(R.string.bt_device_is_disconnected),
                        getString(R.string.bt_ok),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                handleEnableBluetoothDevice();
                            }
                        }
                        , false);
            }

        } else
        {
            handleEnableBluetoothDevice();
        }



        NavigationBarView naviBar = (NavigationBarView) findViewById(R.id.connection_navi_bar);
        naviBar.setNavigationBarOnClickListener(navigationBarOnClickListener);

        mSegmentedGroup = (SegmentedGroup) findViewById(R.id.segmented_control);
        mSegmentedGroup.setOnCheckedChangeListener(onCheckedChangeListener);



        findViewById(R.id.help_button).setOnClickListener(helpOnClickListener);
        findViewById(R.id.demo_button).setOnClickListener(demoModeOnClickListener);

        // The callback reads mConfigTemplatesFragment, which is assigned a few lines below.
        // Because registration happens after that, the field is set before any broadcast can be
        // delivered.
        mTemplatesChangedBroadcastReceiver = new TemplatesChangedBroadcastReceiver(new TemplatesChangedBroadcastReceiver.OnTemplatesChangedListener()
        {
            @Override
            public void onTemplatesChanged()
            {
                mConfigTemplatesFragment.setTemplates(getTemplatesList());
            }
        });

        mConnectToProductFragment = ConnectToProductFragment.newInstance();

        mConfigTemplatesFragment = ConfigTemlatesFragment.newInstance(getTemplatesList());

        // Must run after the segmented group and the connection fragment are assigned. check()
        // fires the checked-change listener when the selection changes, so the connection fragment
        // may be committed twice here.
        loadDefaultValue();

        IntentFilter intentFilter = new IntentFilter("com.zenlenex.feconnect.bt.TEMPLATES_CHANGED_ACTION");
        // Only broadcasts with this exact action string reach the receiver. Registration uses the
        // local manager, so only this app's in-process broadcasts are delivered.
        LocalBroadcastManager.getInstance(this).registerReceiver(mTemplatesChangedBroadcastReceiver, intentFilter);

    }

    @Override
    protected void onDestroy()
    {
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mTemplatesChangedBroadcastReceiver);

        super.onDestroy();
    }

    @Override
    protected void foundBLEDevice(final CBPeripheral device, long bluetoothRestartTime)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The null check guards against a device callback arriving before onCreate has
                // created the fragment.
                if (mConnectToProductFragment != null) mConnectToProductFragment.reloadDeviceStatus(device);
            }
        });
    }

    @Override
    protected void scanedBLEDevice(final List<CBPeripheral> devices, final long lastStartScanTime)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mConnectToProductFragment != null)
                {
                    // The device list and scan start time are stored before reloadData, so the
                    // reload shows the new results.
                    mConnectToProductFragment.setFoundedDevices(devices, lastStartScanTime);
                    mConnectToProductFragment.reloadData();
                }
            }
        });

    }

    /**
     * If the query throws SQLException, the empty list created here is returned instead, and the
     * stack trace is the only sign of the failure.
     */
    private List<Template> getTemplatesList()
    {
        List<Template> templates = new ArrayList<>();
        try
        {
            templates = getAppDbHelper().getTemplateDao().queryForAll();

        } catch (SQLException e)
        {
            e.printStackTrace();
        }
        return templates;
    }

    private void loadDefaultValue()
    {
        mSegmentedGroup.check(R.id.connect_to_product_radio_button);
        changeToConnectProductView();
    }

    private void changeToConnectProductView()
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.connection_content_view, mConnectToProductFragment);
        transaction.commit();
    }

    private void changeToConfigTemplatesView()
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.connection_content_view, mConfigTemplatesFragment);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQ_SELECT_DEVICE_MODEL)
        {
            if (resultCode == RESULT_OK)
            {
                // The model extra is keyed by the Device class name, and the same key is used to
                // hand it to NewTemplateActivity.
                Device deviceModel = (Device) data.getSerializableExtra(Device.class.getName());
                if (deviceModel != null)
                {
                    Intent intent = new Intent(this, NewTemplateActivity.class);
                    intent.putExtra(Device.class.getName(), deviceModel);
                    startActivityForResult(intent, REQ_NEW_TEMPLATE);
                }
            }
        }
        else if (requestCode == REQ_NEW_TEMPLATE)
        {
            if (resultCode == RESULT_OK)
            {
                List<Template> templates = getTemplatesList();
                mConfigTemplatesFragment.setTemplates(templates);
            }
        }
        else if (requestCode == REQ_EDIT_TEMPLATE)
        {
            if (resultCode == RESULT_OK)
            {
                List<Template> templates = getTemplatesList();
                mConfigTemplatesFragment.setTemplates(templates);
            }
        }
        else if (requestCode == Constants.REQUEST_CAMERA_PERMISSON_CODE)
        {
            // A result carrying the camera permission code re-runs the check, which opens the
            // connection screen if the permission is now granted or asks again if it is not.
            checkPermissions();
        }


        // super runs last for every request code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

     /**
      * With CAMERA granted, this opens NewConnectionActivity directly. Otherwise it requests the
      * permission, passing whether this is the first request, and then clears that flag.
      */
     private void checkPermissions()
     {

         if (Utils.checkPermissionGranted(this,Manifest.permission.CAMERA))
         {
             Intent intent = new Intent(this, NewConnectionActivity.class);
             startActivity(intent);
         }
         else
         {
             Utils.requestPermission(this,Manifest.permission.CAMERA, firstTime, Constants.REQUEST_CAMERA_PERMISSON_CODE);

             firstTime = false;
         }
     }


     @Override
     public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
     {

         super.onRequestPermissionsResult(requestCode, permissions, grantResults);

         // Each result for the camera request code is handled on its own. A denial re-enters
         // checkPermissions, which requests again with firstTime now false, and a grant opens
         // NewConnectionActivity.
         for (int i = 0; i < permissions.length; i++)
         {
             String permission = permissions[i];

             if (requestCode == Constants.REQUEST_CAMERA_PERMISSON_CODE)
             {
                 if (grantResults.length > 0 && grantResults[i] != PackageManager.PERMISSION_GRANTED)
                 {
                     checkPermissions();
                 }

                 else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) // permission granted
                 {
                     Intent intent = new Intent(this, NewConnectionActivity.class);
                     startActivity(intent);
                 }
             }
         }
     }

    public void handleCreateNewConnection()
    {
        checkPermissions();
    }

    public void handleShowDeviceInfo(PairingInfo pairingInfo)
    {
        Intent intent = new Intent(this, DeviceInfoActivity.class);
        intent.putExtra(DEVICE_PAIRING_INFO_KEY, pairingInfo);
        startActivity(intent);
    }

    /**
     * For an online pairing, the pairing is stored, its hex key is decoded and set on the shared
     * EncryptionController, and then a connection is made by device name. The key is installed
     * before connectToDevice is called. An offline pairing only shows the failed-to-connect alert.
     */
    public void handleConnectToDevice(PairingInfo pairingInfo)
    {
        if (pairingInfo.isOnline())
        {
            setPairingInfo(pairingInfo);
            EncryptionController.sharedManager().setMyKey(
                    FEUtilities.convertHexStringToData(pairingInfo.getEncryptionKey()));
            connectToDevice(pairingInfo.getDeviceName());
        }
        else
        {
            handleShowAlertFailedToConnectToStarter();
        }
    }

    /**
     * Starts the new-template flow with model selection; onActivityResult continues it with
     * REQ_NEW_TEMPLATE.
     */
    public void handleCreateNewTemplate()
    {
        Intent intent = new Intent(this, AvailableModelsActivity.class);
        startActivityForResult(intent, REQ_SELECT_DEVICE_MODEL);
    }

    /**
     * Editing reuses NewTemplateActivity but passes a Template extra, keyed by its class name, in
     * place of a Device.
     */
    public void handleSelectToTemplate(Template template)
    {
        Intent intent = new Intent(this, NewTemplateActivity.class);
        intent.putExtra(Template.class.getName(), template);
        startActivityForResult(intent, REQ_EDIT_TEMPLATE);
    }
}
