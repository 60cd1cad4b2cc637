/*
 * Runs the screen shown while a Bluetooth device is connected. It loads the setup, monitoring and
 * log section trees from the local database and flattens them into field lists. Per-tab read tasks
 * then fill those Field objects with values from the device, and the fragments display them.
 * mIndex picks which read runs: readDataFromDeviceViaBluetooth stops the other reads and restarts
 * the chosen one, and the shared mTaskCallBack turns each finished task into a data reload, so
 * monitoring polls continuously and power-run stats poll every 30 seconds. Every write path
 * (edited setup values, templates, resets, passcodes, time sync) first checks the device's
 * system-state field and enters the stored passcode over the same BluetoothRequest. Once a
 * timeout, a denied request or a lost link sets isStopConnection, no further reads start and the
 * user is sent back to the connections screen.
 */
package com.zenlenex.feconnect.bt.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.zenlenex.feconnect.NPT_FEConnect;
import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.bluetooth.api.BluetoothController;
import com.zenlenex.feconnect.bt.bluetooth.api.BluetoothRequest;
import com.zenlenex.feconnect.bt.bluetooth.api.CBPeripheral;
import com.zenlenex.feconnect.bt.bluetooth.api.FirmwareController;
import com.zenlenex.feconnect.bt.bluetooth.callback.BluetoothCallback;
import com.zenlenex.feconnect.bt.bluetooth.communicationObjects.Address;
import com.zenlenex.feconnect.bt.bluetooth.tasks.CommunicationTask;
import com.zenlenex.feconnect.bt.bluetooth.tasks.FieldReadAsyncTask;
import com.zenlenex.feconnect.bt.bluetooth.tasks.ReadLogsAsyncTask;
import com.zenlenex.feconnect.bt.bluetooth.tasks.WriteSetupAsyncTask;
import com.zenlenex.feconnect.bt.bluetooth.util.FEUtilities;
import com.zenlenex.feconnect.bt.bluetooth.util.LogObject;
import com.zenlenex.feconnect.bt.database.objects.Device;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.FirmwareFile;
import com.zenlenex.feconnect.bt.database.objects.FirmwareInfo;
import com.zenlenex.feconnect.bt.database.objects.QuickSetup;
import com.zenlenex.feconnect.bt.database.objects.Section;
import com.zenlenex.feconnect.bt.database.objects.Template;
import com.zenlenex.feconnect.bt.database.objects.TemplateField;
import com.zenlenex.feconnect.bt.enums.RunType;
import com.zenlenex.feconnect.bt.fragment.ChoosePreDefinedTemplateFragment;
import com.zenlenex.feconnect.bt.fragment.DemoModeFragment;
import com.zenlenex.feconnect.bt.fragment.EnumFieldFragment;
import com.zenlenex.feconnect.bt.fragment.FirmwareDetailFragment;
import com.zenlenex.feconnect.bt.fragment.FirmwareUpgradeFragment;
import com.zenlenex.feconnect.bt.fragment.FirmwaresListFragment;
import com.zenlenex.feconnect.bt.fragment.InputTemplateNameFragment;
import com.zenlenex.feconnect.bt.fragment.MonitoringDeviceFragment;
import com.zenlenex.feconnect.bt.fragment.MonitoringDeviceTabletFragment;
import com.zenlenex.feconnect.bt.fragment.MonitoringGeneralFragment;
import com.zenlenex.feconnect.bt.fragment.MonitoringSectionFragment;
import com.zenlenex.feconnect.bt.fragment.PasscodeFragment;
import com.zenlenex.feconnect.bt.fragment.QuickTemplateBuilderFragment;
import com.zenlenex.feconnect.bt.fragment.SetupSectionFragment;
import com.zenlenex.feconnect.bt.interfaces.IBTConnectActivity;
import com.zenlenex.feconnect.bt.receivers.FieldValueChangedBroadcastReceiver;
import com.zenlenex.feconnect.bt.utils.AlertHelper;
import com.zenlenex.feconnect.bt.utils.Constants;
import com.zenlenex.feconnect.bt.utils.DataHelper;
import com.zenlenex.feconnect.bt.utils.FEConnectBTUtil;
import com.zenlenex.feconnect.bt.utils.FieldComparator;
import com.zenlenex.feconnect.bt.utils.StringUtils;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

public class ConnectedToDeviceActivity extends BaseActivity implements IBTConnectActivity {

    private static final String TAG = "ConnectedToDevice";

    /**
     * Filled from the database during the initial load and handed to the setup wizard fragment;
     * saveTemplate later reads the values the wizard left in each entry's Field.
     */
    public List<QuickSetup> mQuickSetupFields = new ArrayList<>();
    /**
     * Read from the starting intent. When true, the database load is skipped, the firmware list
     * opens at once, the firmware controller is put in firmware mode, and pressing back on the
     * firmware list disconnects instead of popping.
     */
    private boolean mBootloaderRedirect = false;

    /**
     * Each read task carries a Constants.Index tag that mTaskCallBack switches on. All are built
     * once after the database load; readDataFromDeviceViaBluetooth then replaces each one with the
     * object returned by restart(), so these fields must always be reassigned from that call.
     */
    private FieldReadAsyncTask mReadSetupAsyncTask;
    private FieldReadAsyncTask mReadMonitoringAsyncTask;
    private FieldReadAsyncTask mReadPowerRunStatsAsyncTask;
    private ReadLogsAsyncTask mReadLogsAsyncTask;
    private WriteSetupAsyncTask mWriteSetupAsyncTask;

    private TextView mRightNaviItem;
    private TextView mLeftNaviText;
    private View mFeLogo;

    private BluetoothController mBluetoothController;
    private BluetoothRequest mRequest = null;

    /**
     * Flat, depth-first lists of every field and subfield in each section tree, sorted with
     * FieldComparator before the read tasks are built. After the first full monitoring read,
     * mMonitoringFields is replaced by the fields currently visible.
     */
    private List<Field> mMonitoringFields = new ArrayList<Field>();
    private List<Field> mSetupFields = new ArrayList<Field>();
    private List<Field> mLogsFields = new ArrayList<Field>();

    /**
     * Section trees from the database. applyValue walks them to copy read values onto their
     * fields, and the demo fragment receives them as its data.
     */
    private Section mSetupSection;
    private Section mMonitoringSection;
    private Section mLogsSection;

    /**
     * The three lists of the logs task output, taken from its elements 0, 1 and 2; they feed the
     * logs view and the emailed logs and CSV attachment.
     */
    private List<LogObject> mFaultsLog;
    private List<LogObject> mConfigsLog;
    private List<LogObject> mStartsLog;

    /**
     * Filled by getEditedFields during a setup save. When the WRITE_SETUP task finishes, each
     * field's current value becomes its original value and the list is set back to null.
     */
    private List<Field> mEditedFields;


    public static final String BOOTLOADER_REDIRECT_KEY = "bootloaderRedirect";

    /**
     * Chooses which data set the next readDataFromDeviceViaBluetooth call fetches. It starts at
     * MONITORING, so the first read after loading is the full monitoring read.
     */
    private Constants.Index mIndex = Constants.Index.MONITORING;

    /**
     * Once true, no read starts and the refresh timer stops; it is set on timeout, denied request,
     * lost link and destroy, and nothing in this class sets it back to false.
     */
    private boolean isStopConnection = false;

    /**
     * hasReadSetup lets the setup read run only once until a template write or reset clears it.
     * needSetupForLogs records that the logs tab was opened before setup was read, so the setup
     * finish continues with power-run stats.
     */
    private boolean hasReadSetup = false;
    private boolean needSetupForLogs = false;

    private CountDownTimer mPowerRunStatsRefreshTimer;

    /**
     * Remembered from requestInputTemplateName; saveTemplate uses it to choose between saving the
     * wizard's fields and applying them at once, or saving the whole setup section.
     */
    private boolean isQuickBuilder = false;

    /**
     * isUserForceStopConnection stops handleAfterDisconnectDevice from sending the user to the
     * connections screen a second time. While hasShowedErrorMessageWhenDisconnectedBLE is true,
     * the disconnect confirmation and the write-error dialog are not shown.
     */
    private boolean isUserForceStopConnection = false;
    private boolean hasShowedErrorMessageWhenDisconnectedBLE = false;

    /**
     * True until the first monitoring read finishes. Until then the read covers every monitoring
     * field and reloadData walks the whole section tree; afterwards only the visible fields are
     * read and updated.
     */
    private boolean mShouldLoadFullMonitoring = true;

    /**
     * mDemoModeFragment is the tabbed root fragment, added without a back-stack entry.
     * mCurrentFragment tracks whatever occupies the container and is refreshed on back-stack
     * changes and in reloadData.
     */
    private DemoModeFragment mDemoModeFragment;
    private Fragment mCurrentFragment;

    /**
     * Holds one dialog at a time; each path that shows a new one dismisses the previous one first.
     */
    private Dialog mAlertDialog = null;

    /**
     * Fields found by their device address in checkSpecialField. They give the trip-point
     * calculations their inputs and outputs, the stored passcode, the FLA label target and the
     * system state used to decide whether writes are allowed.
     */
    private Field mPasscodeField;
    private Field mFLAField;
    private Field mServiceFactorField;
    private Field mNominalVoltageField;
    private Field mOverVoltageLevelField;
    private Field mOverVoltageTripPointField;
    private Field mUnderVoltageLevelField;
    private Field mUnderVoltageTripPointField;
    private Field mOverKwTripPointField;
    private Field mUnderKwTripPointField;
    private Field mUnderLevelThresholdField;
    private Field mOverLevelThresholdField;
    private Field mSystemStateField;
    private Field mApplicationField;

    private FieldValueChangedBroadcastReceiver mFieldValueChangedBroadcastReceiver;

    /**
     * Set when a firmware update succeeds, so the link loss that can follow no longer sends the
     * user back with an error.
     */
    private boolean isUpdateFirmwareComplete = false;

    /**
     * Runs on the UI thread after a timeout, a denied request or a lost link. It marks the demo
     * fragment disconnected and, unless the user already chose to disconnect or a firmware update
     * has completed, returns to the connections screen with the error flag. Setting
     * isUserForceStopConnection keeps a second event, such as a timeout followed by a link loss,
     * from navigating again.
     */
    private void handleAfterDisconnectDevice(ConnectedToDeviceActivity aActivity){
        if (mDemoModeFragment != null) {
            mDemoModeFragment.setIsConnectedStatus(false);
        }
        
        if(!isUserForceStopConnection) {
            if (!isUpdateFirmwareComplete) {
                aActivity.disconnect(true);
                isUserForceStopConnection = true;
            }
        }
    }

    /**
     * Walks the tree depth-first, subsections before the section's own fields, and sets each
     * field's original value from the map by address. Addresses missing from the map get null
     * through Map.get.
     */
    private void applyValue(Section section, Map<Integer, Object> values) {
        for (Section subsection: section.getSubsections()) {
            applyValue(subsection, values);
        }
        for (Field field: section.getFields()) {
            applyValue(field, values);
        }
    }

    /**
     * Subfields are applied before the field itself, so a parent sees its children already
     * updated.
     */
    private void applyValue(Field field, Map<Integer, Object> values) {

        for (Field subfield: field.getSubfields()) {
            applyValue(subfield, values);
        }
        field.setOriginalValue(values.get(field.getAddress()));

        // When the field at address 215 is applied, the FLA field's label is chosen: a two-speed
        // run type gives "High-Speed FLA"; otherwise a value of 1.0 gives "SFA" and any other
        // value gives "FLA".
        if (field.getAddress() == 215 && mFLAField != null) {
            if (FEConnectBTUtil.getRunTypeFromBitValue(getDevice().getBitValue()) == RunType.TWO_SPEED) {
                mFLAField.setDisplayName("High-Speed FLA");
            } else {
                if (((Float)field.getValue()) == 1.0f) {
                    mFLAField.setDisplayName("SFA");
                } else {
                    mFLAField.setDisplayName("FLA");
                }
            }
        }
    }

    /**
     * Builds an address-to-raw-integer map of every changed, writable field across the whole tree,
     * recording each one in mEditedFields for the commit on save. The list is created here if
     * needed because getEditedFields adds to it; when an address repeats, putAll keeps the entry
     * met last.
     */
    private HashMap<Integer, Object> getEditedFieldsSection(Section section) {
        if (mEditedFields == null) {
            mEditedFields = new ArrayList<Field>();
        }
        HashMap<Integer, Object> editedFields = new HashMap<>();
        for (Section subsection: section.getSubsections()) {
            editedFields.putAll(getEditedFieldsSection(subsection));
        }
        for (Field field: section.getFields()) {
            editedFields.putAll(getEditedFields(field));
        }
        return editedFields;
    }

    /**
     * Only Float values are written, so a changed value of another type is neither sent nor
     * recorded as edited.
     */
    private HashMap<Integer, Object> getEditedFields(Field field) {
        HashMap<Integer, Object> fields = new HashMap<>();
        List<Field> subfields = field.getSubfields();
        if (field.isValueChanged() && field.getReadWrite() != Field.READ_ONLY) {
            Object value = field.getValue();
            if(null != value && value instanceof Float){
                // The displayed value is converted back to the raw device integer by dividing by
                // the multiplier and rounding. For example, 12.3 with multiplier 0.1 gives 123.
                int intValue = Math.round(((float) value) / field.getMultiplier());
                fields.put(field.getAddress(), intValue);
                mEditedFields.add(field);
            }
        }

        // Subfields are checked whether or not the parent changed, so an edited child of an
        // unchanged parent is still written.
        if (subfields != null && subfields.size() != 0) {
            for (Field subfield: subfields) {
                fields.putAll(getEditedFields(subfield));
            }
        }
        return fields;
    }

    /**
     * Counts down 30 seconds with ticks every second that do nothing. On finish it reads power-run
     * stats again and arms a new timer if the connection is up and that tab is still active;
     * otherwise it stops. The call to stop first ensures only one timer exists.
     */
    private void startPowerRunStatsRefreshTimer() {
        stopPowerRunStatsRefreshTimer();

        mPowerRunStatsRefreshTimer = new CountDownTimer(1000 * 30, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (!isStopConnection && mIndex == Constants.Index.POWER_RUN_STATS) {
                    readDataFromDeviceViaBluetooth();
                    startPowerRunStatsRefreshTimer();
                } else {
                    stopPowerRunStatsRefreshTimer();
                }
            }
        }.start();
    }

    private void stopPowerRunStatsRefreshTimer() {
        if (mPowerRunStatsRefreshTimer != null) {
            mPowerRunStatsRefreshTimer.cancel();
            mPowerRunStatsRefreshTimer = null;
        }
    }

    /**
     * Applies the output of the task for the given index onto the Field objects in the background,
     * then refreshes whichever fragment is showing on the UI thread. For SETUP the trip points are
     * recomputed after the read values are in place. WRITE_TEMPLATE matches no branch here, so
     * only the fragment refresh runs.
     */
    private void reloadData(final Constants.Index index) {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (index == Constants.Index.SETUP) {
                    applyValue(mSetupSection, mReadSetupAsyncTask.getOutputData());
                    calculateTripPointFieldsValue();
                } else if (index == Constants.Index.MONITORING) {
                    if (mShouldLoadFullMonitoring) {
                        applyValue(mMonitoringSection, mReadMonitoringAsyncTask.getOutputData());
                    } else {
                        // Partial monitoring updates only the fields in the visible list and skips
                        // the tree walk, so the FLA label logic in applyValue(Field) does not run
                        // on this path.
                        HashMap<Integer, Object> outputData = mReadMonitoringAsyncTask.getOutputData();

                        for (Field f : mMonitoringFields) {
                            f.setOriginalValue(outputData.get(f.getAddress()));
                        }
                    }
                } else if (index == Constants.Index.POWER_RUN_STATS) {
                    applyValue(mLogsSection, mReadPowerRunStatsAsyncTask.getOutputData());
                } else if (index == Constants.Index.LOGS) {
                    List<List<LogObject>> logs = mReadLogsAsyncTask.getOutputData();
                    // A null logs result keeps the previous three lists.
                    if (logs != null) {
                        mFaultsLog = logs.get(0);
                        mConfigsLog = logs.get(1);
                        mStartsLog = logs.get(2);
                    }
                }
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {

            @Override
            public Object then(Task<Object> objectTask) throws Exception {
                mCurrentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (mCurrentFragment instanceof DemoModeFragment) {
                    mDemoModeFragment = (DemoModeFragment) mCurrentFragment;
                    mDemoModeFragment.reloadData();
                    if (index == Constants.Index.LOGS) {
                        mDemoModeFragment.setLogsObject(mFaultsLog, mConfigsLog, mStartsLog);
                    }
                } else if (mCurrentFragment instanceof SetupSectionFragment) {
                    SetupSectionFragment fragment = (SetupSectionFragment) mCurrentFragment;
                    fragment.reloadData();
                } else if (mCurrentFragment instanceof EnumFieldFragment) {
                    EnumFieldFragment fragment = (EnumFieldFragment) mCurrentFragment;
                    fragment.reloadData();
                } else if (mCurrentFragment instanceof MonitoringSectionFragment) {
                    MonitoringSectionFragment fragment = (MonitoringSectionFragment) mCurrentFragment;
                    fragment.reloadData();

                }

                // Monitoring has no timer: each finished monitoring read calls reloadData, which
                // starts the next read here, so polling continues for as long as reads keep
                // finishing on this tab.
                if (index == Constants.Index.MONITORING) {
                    readDataFromDeviceViaBluetooth();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_activity_connected_to_device);

        // The starting intent must carry extras, because getExtras() returning null would throw
        // here.
        mBootloaderRedirect = getIntent().getExtras().getBoolean(BOOTLOADER_REDIRECT_KEY);

        View leftNaviItem = findViewById(R.id.left_navi_item);
        mRightNaviItem = (TextView) findViewById(R.id.right_navi_text_view);
        mLeftNaviText = (TextView) findViewById(R.id.left_navi_text_view);
        mFeLogo = findViewById(R.id.fe_logo);

        // The demo fragment is added without addToBackStack, so it is the root: every other screen
        // replaces it with a back-stack entry, and popBackToRootStack returns to it.
        mDemoModeFragment = new DemoModeFragment();
        mCurrentFragment = mDemoModeFragment;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, mCurrentFragment);
        fragmentTransaction.commit();

        leftNaviItem.setOnClickListener(leftNaviItemOnClickListener);
        mRightNaviItem.setOnClickListener(rightNaviItemOnClickListener);

        // Keeps mCurrentFragment and the toolbar in step with the container after each push or
        // pop. The logo shows only on the root, and the right item, which saves setup edits, is
        // visible only on the root's setup tab. Other screens show a title taken from their
        // section, field or firmware version, or from a fixed string.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                mCurrentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (mCurrentFragment instanceof DemoModeFragment) {
                    mDemoModeFragment = (DemoModeFragment) mCurrentFragment;
                    mFeLogo.setVisibility(View.VISIBLE);
                    mLeftNaviText.setVisibility(View.GONE);

                    if (mDemoModeFragment.isSetupTabSelected()) {
                        mRightNaviItem.setVisibility(View.VISIBLE);
                    } else {
                        mRightNaviItem.setVisibility(View.GONE);
                    }

                    mDemoModeFragment.setIsConnectedStatus(!isStopConnection);
                } else if (mCurrentFragment instanceof SetupSectionFragment) {
                    mFeLogo.setVisibility(View.INVISIBLE);
                    mLeftNaviText.setVisibility(View.VISIBLE);
                    mRightNaviItem.setVisibility(View.GONE);

                    SetupSectionFragment sectionFragment = (SetupSectionFragment) mCurrentFragment;
                    mLeftNaviText.setText(sectionFragment.getSection().getTranslatedName(ConnectedToDeviceActivity.this));
                } else if (mCurrentFragment instanceof EnumFieldFragment) {
                    mFeLogo.setVisibility(View.INVISIBLE);
                    mLeftNaviText.setVisibility(View.VISIBLE);
                    mRightNaviItem.setVisibility(View.GONE);

                    EnumFieldFragment enumFieldFragment = (EnumFieldFragment) mCurrentFragment;
                    mLeftNaviText.setText(enumFieldFragment.getField().getTranslatedName(ConnectedToDeviceActivity.this));
                } else if (mCurrentFragment instanceof MonitoringSectionFragment) {
                    mFeLogo.setVisibility(View.INVISIBLE);
                    mLeftNaviText.setVisibility(View.VISIBLE);
                    mRightNaviItem.setVisibility(View.GONE);

                    MonitoringSectionFragment sectionFragment = (MonitoringSectionFragment) mCurrentFragment;
                    mLeftNaviText.setText(sectionFragment.getSection().getTranslatedName(ConnectedToDeviceActivity.this));
                } else if (mCurrentFragment instanceof PasscodeFragment) {
                    mFeLogo.setVisibility(View.INVISIBLE);
                    mLeftNaviText.setVisibility(View.GONE);
                    mRightNaviItem.setVisibility(View.GONE);
                } else if (mCurrentFragment instanceof FirmwaresListFragment) {
                    mFeLogo.setVisibility(View.INVISIBLE);
                    mLeftNaviText.setVisibility(View.VISIBLE);
                    mRightNaviItem.setVisibility(View.GONE);

                    mLeftNaviText.setText(R.string.bt_upgrade_title);
                } else if (mCurrentFragment instanceof QuickTemplateBuilderFragment) {
                    mFeLogo.setVisibility(View.INVISIBLE);
                    mLeftNaviText.setVisibility(View.VISIBLE);
                    mRightNaviItem.setVisibility(View.GONE);

                    mLeftNaviText.setText(R.string.bt_demo_setup_wizard);
                } else if (mCurrentFragment instanceof InputTemplateNameFragment) {
                    mFeLogo.setVisibility(View.INVISIBLE);
                    mLeftNaviText.setVisibility(View.VISIBLE);
                    mRightNaviItem.setVisibility(View.GONE);

                    mLeftNaviText.setText(R.string.bt_demo_name_template);
                } else if (mCurrentFragment instanceof ChoosePreDefinedTemplateFragment) {
                    mFeLogo.setVisibility(View.INVISIBLE);
                    mLeftNaviText.setVisibility(View.VISIBLE);
                    mRightNaviItem.setVisibility(View.GONE);

                    mLeftNaviText.setText(R.string.bt_choose_template_title);
                } else if (mCurrentFragment instanceof FirmwareDetailFragment) {
                    mFeLogo.setVisibility(View.INVISIBLE);
                    mLeftNaviText.setVisibility(View.VISIBLE);
                    mRightNaviItem.setVisibility(View.GONE);

                    FirmwareDetailFragment detailFragment = (FirmwareDetailFragment) mCurrentFragment;
                    String firmwareVersionStr = "V " + detailFragment.getFirmwareInfo().getVersion();
                    mLeftNaviText.setText(firmwareVersionStr);
                } else if (mCurrentFragment instanceof FirmwareUpgradeFragment) {
                    mFeLogo.setVisibility(View.INVISIBLE);
                    mLeftNaviText.setVisibility(View.INVISIBLE);
                    mRightNaviItem.setVisibility(View.GONE);

                    mLeftNaviText.setText(null);
                }
            }
        });

        // Called after the views and listeners are in place, because in bootloader mode it pushes
        // the firmware list at once, and otherwise it shows a progress dialog and starts the
        // database load.
        loadDefaultValue();

        /*Broadcast Receiver for field value changes*/
        mFieldValueChangedBroadcastReceiver = new FieldValueChangedBroadcastReceiver(new FieldValueChangedBroadcastReceiver.OnFieldValueChangedListener() {
            @Override
            public void onFieldValueChanged(int fieldAddress) {
                if (fieldAddress == 26) {
                    calculateUnderKwTripPoint();
                    calculateOverKwTripPoint();
                } else if (fieldAddress == 29) {
                    calculateUnderKwTripPoint();
                    calculateOverKwTripPoint();
                } else if (fieldAddress == 57) {
                    calculateUnderVoltageTripPoint();
                    calculateOverVoltageTripPoint();
                    calculateUnderKwTripPoint();
                    calculateOverKwTripPoint();
                } else if (fieldAddress == 59) {
                    calculateOverVoltageTripPoint();
                } else if (fieldAddress == 65) {
                    calculateUnderVoltageTripPoint();
                } else if (fieldAddress == 79) {
                    calculateUnderKwTripPoint();
                } else if (fieldAddress == 87) {
                    calculateOverKwTripPoint();
                }

                if (mCurrentFragment instanceof DemoModeFragment) {
                    mDemoModeFragment = (DemoModeFragment) mCurrentFragment;
                    mDemoModeFragment.reloadData();
                    mDemoModeFragment.setIsConnectedStatus(!isStopConnection);
                } else if (mCurrentFragment instanceof SetupSectionFragment) {
                    SetupSectionFragment setupSectionFragment = (SetupSectionFragment) mCurrentFragment;
                    setupSectionFragment.refreshTripPointFieldValue();
                }
            }
        });
        // A local broadcast registration; onDestroy unregisters it.
        IntentFilter fieldValueChangedFilter = new IntentFilter("com.zenlenex.feconnect.bt.FIELD_VALUE_CHANGED_ACTION");
        LocalBroadcastManager.getInstance(ConnectedToDeviceActivity.this).registerReceiver(mFieldValueChangedBroadcastReceiver, fieldValueChangedFilter);
    }

    /**
     * Disconnects the current device and opens ConnectionsActivity with FLAG_ACTIVITY_CLEAR_TOP,
     * so an existing instance of that activity in the task is brought forward and the activities
     * above it, including this one, are cleared. The "ErrorConnection" extra is added only for
     * link failures.
     */
    private void disconnect(boolean isErrorConnection) {
        mBluetoothController.disconnectFromDevice(mBluetoothController.getConnectedDevice());
        Intent intent = new Intent(ConnectedToDeviceActivity.this, ConnectionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (isErrorConnection) {
            intent.putExtra("ErrorConnection", true);
        }
        startActivity(intent);
    }

    /**
     * On the root tabs or the upgrade screen, back asks whether to disconnect: cancel resumes
     * reading with the current mIndex, and disconnect marks the stop as user-initiated. In
     * bootloader mode, back on the firmware list disconnects directly; anywhere else the normal
     * back-stack pop applies.
     */
    @Override
    public void onBackPressed() {
        if (mCurrentFragment instanceof DemoModeFragment || mCurrentFragment instanceof FirmwareUpgradeFragment) {
            DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    readDataFromDeviceViaBluetooth();
                }
            };
            DialogInterface.OnClickListener onDisconnectListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    isUserForceStopConnection = true;
                    dialogInterface.dismiss();
                    disconnect(false);
                }
            };
            if (!hasShowedErrorMessageWhenDisconnectedBLE) {
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
                mAlertDialog = AlertHelper.createAndShowConfirmationDialog(this, getString(R.string.bt_dialog_disconnect_title), getString(R.string.bt_dialog_disconnect_message),
                        getString(R.string.bt_dialog_disconnect_btn_disconnect), getString(R.string.bt_dialog_disconnect_btn_cancel), onDisconnectListener, onCancelListener, true);
            }

            // Reads are stopped while the question is open, even when the dialog is suppressed;
            // the cancel button is what starts them again.
            stopAllTasks();

        } else if (mBootloaderRedirect && mCurrentFragment instanceof FirmwaresListFragment) {
            disconnect(false);
        } else {
            super.onBackPressed();
        }
    }

    private void stopAllTasks() {
        CommunicationTask.forceStop(mReadSetupAsyncTask);
        CommunicationTask.forceStop(mReadMonitoringAsyncTask);
        CommunicationTask.forceStop(mReadPowerRunStatsAsyncTask);
        CommunicationTask.forceStop(mReadLogsAsyncTask);
        CommunicationTask.forceStop(mWriteSetupAsyncTask);
    }

    @Override
    protected void onDestroy() {
        isStopConnection = true;
        stopAllTasks();
        mRequest.release();
        mBluetoothController.removeCallback(mBluetoothCallback);

        //Unregister FieldValueChanged receiver
        LocalBroadcastManager.getInstance(ConnectedToDeviceActivity.this).unregisterReceiver(mFieldValueChangedBroadcastReceiver);

        FirmwareController.destroy();
        super.onDestroy();
    }

    /**
     * Maps the tab selected on the root fragment to mIndex and starts that read. If setup has not
     * been read yet, the logs tab reads setup first, and needSetupForLogs makes the setup finish
     * move on to power-run stats.
     */
    public void updateUIWhenChangeTab() {
        if (mCurrentFragment instanceof DemoModeFragment) {
            mDemoModeFragment = (DemoModeFragment) mCurrentFragment;
            if (mDemoModeFragment.isSetupTabSelected()) {
                mIndex = Constants.Index.SETUP;
                mRightNaviItem.setVisibility(View.VISIBLE);
            } else if (mDemoModeFragment.isMonitoringTabSelected()) {
                mIndex = Constants.Index.MONITORING;
                mRightNaviItem.setVisibility(View.GONE);
            } else if (mDemoModeFragment.isLogsTabSelected()) {
                if (!hasReadSetup) {
                    mIndex = Constants.Index.SETUP;
                    needSetupForLogs = true;
                } else {
                    mIndex = Constants.Index.POWER_RUN_STATS;
                }
                mRightNaviItem.setVisibility(View.GONE);
            }

            readDataFromDeviceViaBluetooth();

            mDemoModeFragment.setIsConnectedStatus(!isStopConnection);
        }
    }

    /**
     * Gets the shared Bluetooth controller, registers the link-loss callback, and creates the
     * request that every task and direct read or write in this class uses.
     */
    private void loadDefaultValue() {
        mBluetoothController = BluetoothController.sharedManager(this);
        mBluetoothController.addCallback(mBluetoothCallback);
        mRequest = BluetoothRequest.newInstance(mBluetoothController);
        mRequest.setRequestCallback(mBluetoothRequestCallback);

        // In bootloader mode no sections are loaded and no read tasks are built, so
        // readDataFromDeviceViaBluetooth starts nothing. Because mPasscodeField stays null,
        // getPasscode returns null and onClickUpgradeFirmware goes straight to the firmware list.
        if (mBootloaderRedirect) {
            mRequest.setBootloading(true);
            onClickUpgradeFirmware();
        } else {
            loadDataFromDatabaseInBackground(((NPT_FEConnect) getApplication()).getBluetoothDevice());
        }
    }

    /**
     * Loads setup, monitoring, logs and quick-setup data in that order. Each step stores its
     * result only if its task succeeded but always moves on, so a failed query leaves that section
     * null and its field list empty. Each continuation receives a task that is already complete,
     * and the UI continuation below hides the dialog, hands the sections to the root fragment and
     * starts the first read.
     */
    private void loadDataFromDatabaseInBackground(final Device device) {
        showProgressDialog("", getString(R.string.bt_msg_wait), null);

        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                getSetupSectionTask(device)
                        .continueWithTask(new Continuation<Section, Task<Section>>() {
                            @Override
                            public Task<Section> then(Task<Section> task) throws Exception {
                                if (!task.isCancelled() && !task.isFaulted()) {
                                    mSetupSection = task.getResult();
                                    getSetupFieldsFromSection(mSetupSection);
                                }
                                return getMonitoringSectionTask(device);
                            }
                        })
                        .continueWithTask(new Continuation<Section, Task<Section>>() {
                            @Override
                            public Task<Section> then(Task<Section> task) throws Exception {
                                if (!task.isCancelled() && !task.isFaulted()) {
                                    mMonitoringSection = task.getResult();
                                    getMonitoringFieldsFromSection(mMonitoringSection);
                                }
                                return getLogsSectionTask(device);
                            }
                        })
                        .continueWithTask(new Continuation<Section, Task<List<QuickSetup>>>() {
                            @Override
                            public Task<List<QuickSetup>> then(Task<Section> task) throws Exception {
                                if (!task.isCancelled() && !task.isFaulted()) {
                                    mLogsSection = task.getResult();
                                    getLogFieldsFromSection(mLogsSection);
                                }
                                return getQuickSetupFieldsTask(device);
                            }
                        })
                        .continueWith(new Continuation<List<QuickSetup>, Void>() {
                            @Override
                            public Void then(Task<List<QuickSetup>> task) throws Exception {
                                if (!task.isCancelled() && !task.isFaulted()) {
                                    mQuickSetupFields = task.getResult();
                                }
                                return null;
                            }
                        })
                        .continueWith(new Continuation<Void, Void>() {
                            @Override
                            public Void then(Task<Void> task) throws Exception {
                                // The read tasks are built only when the chain did not fault;
                                // otherwise they stay null and no device read ever starts. Each
                                // field list is sorted with FieldComparator first, so each task
                                // receives its fields in that order.
                                if (!task.isCancelled() && !task.isFaulted()) {
                                    Collections.sort(mSetupFields, new FieldComparator());
                                    mReadSetupAsyncTask = new FieldReadAsyncTask(ConnectedToDeviceActivity.this, mRequest, mSetupFields, mTaskCallBack);
                                    mReadSetupAsyncTask.setTag(Constants.Index.SETUP);

                                    Log.i(TAG, "-----------------------------------");
                                    Log.i(TAG, "Load full monitoring at first...");

                                    Collections.sort(mMonitoringFields, new FieldComparator());
                                    mReadMonitoringAsyncTask = new FieldReadAsyncTask(ConnectedToDeviceActivity.this, mRequest, mMonitoringFields, mTaskCallBack);
                                    mReadMonitoringAsyncTask.setTag(Constants.Index.MONITORING);

                                    Collections.sort(mLogsFields, new FieldComparator());
                                    mReadPowerRunStatsAsyncTask = new FieldReadAsyncTask(ConnectedToDeviceActivity.this, mRequest, mLogsFields, mTaskCallBack);
                                    mReadPowerRunStatsAsyncTask.setTag(Constants.Index.POWER_RUN_STATS);

                                    // The logs task is given no field list.
                                    mReadLogsAsyncTask = new ReadLogsAsyncTask(ConnectedToDeviceActivity.this, mRequest, null, mTaskCallBack);
                                    mReadLogsAsyncTask.setTag(Constants.Index.LOGS);
                                }

                                // Runs on both the success and failure paths, with whatever
                                // sections and special fields were found.
                                FEConnectBTUtil.checkSectionDataConstraints(ConnectedToDeviceActivity.this, getDevice(), mSetupSection, mMonitoringSection, mFLAField, mApplicationField);

                                return null;
                            }
                        });
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                hideProgressDialog();

                if (mCurrentFragment != null) {
                    if (mCurrentFragment instanceof DemoModeFragment) {
                        ((DemoModeFragment) mCurrentFragment).setSetupSection(mSetupSection);
                        ((DemoModeFragment) mCurrentFragment).setMonitoringSection(mMonitoringSection);
                        ((DemoModeFragment) mCurrentFragment).setLogsSection(mLogsSection);
                    }
                }

                // mIndex is still MONITORING and mShouldLoadFullMonitoring is still true, so this
                // first read covers every monitoring field.
                readDataFromDeviceViaBluetooth();

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * The four calculations are independent of one another; this runs after a setup read, once the
     * inputs hold device values.
     */
    private void calculateTripPointFieldsValue() {
        calculateOverVoltageTripPoint();
        calculateUnderVoltageTripPoint();
        calculateOverKwTripPoint();
        calculateUnderKwTripPoint();
    }

    /**
     * Needs nominal voltage and the over-voltage level; if either field is missing or has no
     * value, the trip point is set to 0.0. The casts assume both values are Float.
     */
    private void calculateOverVoltageTripPoint() {
        if (mOverVoltageTripPointField != null) {
            if (hasValue(mNominalVoltageField) && hasValue(mOverVoltageLevelField)) {
                float nominalVoltage = (float) mNominalVoltageField.getValue();
                float overVoltageLevel = (float) mOverVoltageLevelField.getValue();

                float overVoltageTripPoint = FEConnectBTUtil.calculateVoltageTripPoint(nominalVoltage, overVoltageLevel);
                mOverVoltageTripPointField.setValue(overVoltageTripPoint);
            } else {
                mOverVoltageTripPointField.setValue(0.0f);
            }
        }

    }

    /**
     * Mirrors the over-voltage calculation, using the under-voltage level and writing 0.0 when an
     * input is missing.
     */
    private void calculateUnderVoltageTripPoint() {
        if (mUnderVoltageTripPointField != null) {
            if (hasValue(mNominalVoltageField) && hasValue(mUnderVoltageLevelField)) {
                float nominalVoltage = (float) mNominalVoltageField.getValue();
                float underVoltageLevel = (float) mUnderVoltageLevelField.getValue();

                float underVoltageTripPoint = FEConnectBTUtil.calculateVoltageTripPoint(nominalVoltage, underVoltageLevel);
                mUnderVoltageTripPointField.setValue(underVoltageTripPoint);
            } else {
                mUnderVoltageTripPointField.setValue(0.0f);
            }
        }

    }

    /**
     * Combines FLA, service factor, nominal voltage and the over-level threshold through
     * calculatePowerTripPoint; if any of the four is missing, the trip point shows 0.0.
     */
    private void calculateOverKwTripPoint() {
        if (mOverKwTripPointField != null) {
            if (hasValue(mNominalVoltageField) && hasValue(mFLAField) && hasValue(mServiceFactorField) && hasValue(mOverLevelThresholdField)) {
                float nominalVoltage = (float) mNominalVoltageField.getValue();
                float fla = (float) mFLAField.getValue();
                float serviceFactor = (float) mServiceFactorField.getValue();
                float overLevelThreshold = (float) mOverLevelThresholdField.getValue();

                float overKwTripPoint = FEConnectBTUtil.calculatePowerTripPoint(fla, serviceFactor, nominalVoltage, overLevelThreshold);

                mOverKwTripPointField.setValue(overKwTripPoint);
            } else {
                mOverKwTripPointField.setValue(0.0f);
            }
        }

    }

    /**
     * Same inputs as the over-kW case but with the under-level threshold; any missing input gives
     * 0.0.
     */
    private void calculateUnderKwTripPoint() {
        if (mUnderKwTripPointField != null) {
            if (hasValue(mNominalVoltageField) && hasValue(mFLAField) && hasValue(mServiceFactorField) && hasValue(mUnderLevelThresholdField)) {
                float nominalVoltage = (float) mNominalVoltageField.getValue();
                float fla = (float) mFLAField.getValue();
                float serviceFactor = (float) mServiceFactorField.getValue();
                float underLevelThershold = (float) mUnderLevelThresholdField.getValue();

                float underKwTripPoint = FEConnectBTUtil.calculatePowerTripPoint(fla, serviceFactor, nominalVoltage, underLevelThershold);

                mUnderKwTripPointField.setValue(underKwTripPoint);
            } else {
                mUnderKwTripPointField.setValue(0.0f);
            }
        }

    }

    private boolean hasValue(Field field) {

        return field != null && field.getValue() != null;
    }


    /**
     * Adds every field of the tree in depth-first order, with subsection fields ahead of the
     * section's own fields, and registers special fields on the way. It appends to mSetupFields,
     * so the list grows with each call.
     */
    private void getSetupFieldsFromSection(Section section) {
        if (mSetupFields == null) {
            mSetupFields = new ArrayList<>();
        }

        for (Section subsection : section.getSubsections()) {
            getSetupFieldsFromSection(subsection);
        }

        for (Field f : section.getFields()) {
            mSetupFields.addAll(getSetupFieldsFromField(f));
        }
    }

    /**
     * Returns the field followed by its subfields in pre-order. For example, field A with
     * subfields B and C, where B has subfield D, gives A, B, D, C.
     */
    private List<Field> getSetupFieldsFromField(Field field) {
        List<Field> fields = new ArrayList<Field>();
        checkSpecialField(field);

        fields.add(field);
        if (field.getSubfields() != null && field.getSubfields().size() != 0) {
            for (Field subfield : field.getSubfields()) {
                fields.addAll(getSetupFieldsFromField(subfield));
            }
        }

        return fields;
    }

    /**
     * Same walk as the setup version, collecting into mMonitoringFields; special fields found here
     * replace those registered from setup when the addresses match.
     */
    private void getMonitoringFieldsFromSection(Section section) {
        if (mMonitoringFields == null) {
            mMonitoringFields = new ArrayList<>();
        }

        for (Section subsection : section.getSubsections()) {
            getMonitoringFieldsFromSection(subsection);
        }

        for (Field f : section.getFields()) {
            mMonitoringFields.addAll(getMonitoringFieldsFromField(f));
        }
    }

    private List<Field> getMonitoringFieldsFromField(Field field) {
        List<Field> fields = new ArrayList<Field>();
        checkSpecialField(field);

        fields.add(field);
        if (field.getSubfields() != null && field.getSubfields().size() != 0) {
            for (Field subfield : field.getSubfields()) {
                fields.addAll(getMonitoringFieldsFromField(subfield));
            }
        }
        return fields;
    }

    /**
     * Gets the fields the current fragment is showing; when the current fragment is none of these
     * types, the list is empty and the monitoring read is given no fields. The list is sorted for
     * the read and re-scanned so the special-field references point at these Field objects.
     */
    private List<Field> getMonitoringFields() {

        List<Field> list = new ArrayList<>();

        if (mCurrentFragment instanceof DemoModeFragment) {
            DemoModeFragment fragment = (DemoModeFragment) mCurrentFragment;
            list = fragment.getAllVisibleMonitoringFields();
        } else if (mCurrentFragment instanceof MonitoringDeviceFragment) {
            MonitoringDeviceFragment fragment = (MonitoringDeviceFragment) mCurrentFragment;
            list = fragment.getAllVisibleFields();
        } else if (mCurrentFragment instanceof MonitoringDeviceTabletFragment) {
            MonitoringDeviceTabletFragment fragment = (MonitoringDeviceTabletFragment) mCurrentFragment;
            list = fragment.getAllVisibleFields();
        } else if (mCurrentFragment instanceof MonitoringGeneralFragment) {
            MonitoringGeneralFragment fragment = (MonitoringGeneralFragment) mCurrentFragment;
            list = fragment.getAllVisibleFields();
        } else if (mCurrentFragment instanceof MonitoringSectionFragment) {
            MonitoringSectionFragment fragment = (MonitoringSectionFragment) mCurrentFragment;
            list = fragment.getAllVisibleFields();
        }

        Collections.sort(list, new FieldComparator());
        for (Field f : list) {
            checkSpecialField(f);
        }

        return list;

    }

    /**
     * Same walk for the logs tree, but without checkSpecialField, so log fields never become
     * trip-point inputs or outputs.
     */
    private void getLogFieldsFromSection(Section section) {
        if (mLogsFields == null) {
            mLogsFields = new ArrayList<>();
        }

        for (Section subsection : section.getSubsections()) {
            getLogFieldsFromSection(subsection);
        }

        for (Field f : section.getFields()) {
            mLogsFields.addAll(getLogFieldsFromField(f));
        }
    }

    private List<Field> getLogFieldsFromField(Field field) {
        List<Field> fields = new ArrayList<Field>();

        fields.add(field);
        if (field.getSubfields() != null && field.getSubfields().size() != 0) {
            for (Field subfield : field.getSubfields()) {
                fields.addAll(getLogFieldsFromField(subfield));
            }
        }

        return fields;
    }

    /**
     * Records a field by its device address. A later call with the same address replaces the
     * earlier reference, so the last field seen wins: setup, then monitoring, then each
     * visible-monitoring refresh.
     */
    private void checkSpecialField(Field field) {
        if (field.getAddress() == 230) {
            mPasscodeField = field;
        } else if (field.getAddress() == 26) {
            mFLAField = field;
        } else if (field.getAddress() == 29) {
            mServiceFactorField = field;
        } else if (field.getAddress() == 57) {
            mNominalVoltageField = field;
        } else if (field.getAddress() == 59) {
            mOverVoltageLevelField = field;
        } else if (field.getAddress() == 235) {
            mOverVoltageTripPointField = field;
        } else if (field.getAddress() == 88) {
            mOverKwTripPointField = field;
        } else if (field.getAddress() == 65) {
            mUnderVoltageLevelField = field;
        } else if (field.getAddress() == 236) {
            mUnderVoltageTripPointField = field;
        } else if (field.getAddress() == 81) {
            mUnderKwTripPointField = field;
        } else if (field.getAddress() == 79) {
            mUnderLevelThresholdField = field;
        } else if (field.getAddress() == 87) {
            mOverLevelThresholdField = field;
        } else if (field.getAddress() == 215) {
            mApplicationField = field;
        } else if (field.getAddress() == Constants.FIELD_SYSTEM_STATE_ADDRESS) {
            mSystemStateField = field;
        }
    }

    /**
     * Request-level failures arrive off the UI thread, so both handlers set the stop flag at once
     * and navigate on the UI thread.
     */
    private BluetoothRequest.BluetoothRequestCallback mBluetoothRequestCallback = new BluetoothRequest.BluetoothRequestCallback() {

        @Override
        public void onTimeOut(BluetoothRequest request) {
            Log.e(TAG, "#######onTimeOut##########");
            isStopConnection = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleAfterDisconnectDevice(ConnectedToDeviceActivity.this);
                }
            });
        }

        @Override
        public void onDeniedRequest(BluetoothRequest request) {
            Log.e(TAG, "#######onDeniedRequest##########");
            isStopConnection = true;
            isUserForceStopConnection = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleAfterDisconnectDevice(ConnectedToDeviceActivity.this);
                }
            });
        }
    };

    private BluetoothCallback mBluetoothCallback = new BluetoothCallback() {
        // Acts only on the first disconnect report while the connection is still marked up. It
        // navigates away, cancels the in-flight request and stops every task.
        @Override
        public void didDiscoveredBLEDevice(CBPeripheral peripheral, boolean connected) {
            Log.e(TAG, "connected: " + connected);
            if (!connected && !isStopConnection) {
                isStopConnection = true;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleAfterDisconnectDevice(ConnectedToDeviceActivity.this);

                        mRequest.cancelRequest();

                        stopAllTasks();
                    }
                });
            }
        }
    };

    /**
     * One callback serves every read and write task; it branches on the task's tag.
     */
    private CommunicationTask.TaskCallBack mTaskCallBack = new CommunicationTask.TaskCallBack() {
        @Override
        public void onStart(CommunicationTask task) {
            if (task.getTag() == Constants.Index.SETUP) {
                mProgress = showProgressDialog("", getString(R.string.bt_setup_retrieving_settings), 100, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        stopAllTasks();
                        hideProgressDialog();
                        if (mCurrentFragment instanceof DemoModeFragment) {
                            ((DemoModeFragment) mCurrentFragment).changeToMonitoringTab();
                        }
                    }
                });
            } else if (task.getTag() == Constants.Index.WRITE_SETUP) {
                mProgress = showProgressDialog("", getString(R.string.bt_setup_saving_settings), null);
            } else if (task.getTag() == Constants.Index.WRITE_TEMPLATE) {
                mProgress = showProgressDialog("", getString(R.string.bt_demo_msg_applying_settings), 100, null);
            } else if (task.getTag() == Constants.Index.LOGS) {
                mProgress = showProgressDialog("", getString(R.string.bt_logs_retrieving_logs), 100, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        stopAllTasks();
                        mIndex = Constants.Index.POWER_RUN_STATS;
                        startPowerRunStatsRefreshTimer();
                        hideProgressDialog();
                    }
                });
            }

        }

        @Override
        public void onFinish(CommunicationTask task) {
            if (!isStopConnection) {
                if (task.getTag() == Constants.Index.MONITORING) {
                    HashMap<Integer, Object> data = mReadMonitoringAsyncTask.getOutputData();
                    String productName = ((NPT_FEConnect) getApplication()).getBluetoothDevice().getTranslatedName(ConnectedToDeviceActivity.this);
                    // Puts the connected device's translated name into the read output at address
                    // 216 before it is applied, so the field at that address displays the name.
                    data.put(216, productName);
                    reloadData(Constants.Index.MONITORING);

                    if (mShouldLoadFullMonitoring) {
                        Log.i(TAG, "Load full monitoring at first...DONE");
                        Log.i(TAG, "-----------------------------------");
                        mShouldLoadFullMonitoring = false;
                    }
                } else if (task.getTag() == Constants.Index.SETUP) {
                    reloadData(Constants.Index.SETUP);
                    hasReadSetup = true;
                    // The passcode read from address 230 is also set as the field's current value,
                    // which getPasscode uses before any protected action.
                    if (mPasscodeField != null) {
                        HashMap<Integer, Object> data = mReadSetupAsyncTask.getOutputData();
                        Object passcode = data.get(230);
                        mPasscodeField.setValue(passcode);
                        Log.e(TAG, "Security passcode read from device");
                    }
                    // Completes the logs-tab detour started in updateUIWhenChangeTab: once setup
                    // is read, power-run stats are read and then refreshed every 30 seconds.
                    if (needSetupForLogs) {
                        needSetupForLogs = false;
                        mIndex = Constants.Index.POWER_RUN_STATS;
                        startPowerRunStatsRefreshTimer();
                        readDataFromDeviceViaBluetooth();
                    }
                } else if (task.getTag() == Constants.Index.POWER_RUN_STATS) {
                    reloadData(Constants.Index.POWER_RUN_STATS);
                    startPowerRunStatsRefreshTimer();
                } else if (task.getTag() == Constants.Index.LOGS) {
                    reloadData(Constants.Index.LOGS);
                    mIndex = Constants.Index.POWER_RUN_STATS;
                    startPowerRunStatsRefreshTimer();
                } else if (task.getTag() == Constants.Index.WRITE_TEMPLATE) {
                    hasReadSetup = false;
                    reloadData(Constants.Index.WRITE_TEMPLATE);
                    mIndex = Constants.Index.SETUP;
                    popBackToRootStack();
                    readDataFromDeviceViaBluetooth();
                }
            }

            // Closes the dialogs opened in onStart for setup, logs and setup writes.
            if (task.getTag() == Constants.Index.SETUP || task.getTag() == Constants.Index.LOGS || task.getTag() == Constants.Index.WRITE_SETUP) {
                if (task.getTag() == Constants.Index.WRITE_SETUP) {
                    if (mEditedFields != null) {
                        // Committing each written value as the original one makes the field stop
                        // counting as changed, so the next save does not send it again.
                        for (Field field : mEditedFields) {
                            field.setOriginalValue(field.getValue());
                        }
                        mEditedFields = null;
                    }
                    // Shows the saved message for about two seconds: CountDownTimer ticks once at
                    // start and again after a second, and the dialog is hidden when it finishes.
                    new CountDownTimer(2000, 1000) {
                        @Override
                        public void onTick(long l) {
                            mProgress.setMessage(getString(R.string.bt_setup_saved_settings));
                        }

                        @Override
                        public void onFinish() {
                            hideProgressDialog();
                        }
                    }.start();
                } else {
                    hideProgressDialog();
                }
            }
        }

        @Override
        public void onCancel(CommunicationTask task) {
            if (task.getTag() == Constants.Index.SETUP || task.getTag() == Constants.Index.LOGS || task.getTag() == Constants.Index.WRITE_SETUP) {
                if (task.getTag() == Constants.Index.WRITE_SETUP) {
                    new CountDownTimer(2000, 1000) {
                        @Override
                        public void onTick(long l) {
                            mProgress.setMessage(getString(R.string.bt_setup_save_failed));
                        }

                        @Override
                        public void onFinish() {
                            hideProgressDialog();
                        }
                    }.start();
                } else {
                    hideProgressDialog();
                }
            }
        }

        @Override
        public void onProgress(CommunicationTask task, float fraction, int entryNumber) {
            if (mProgress != null && (task.getTag() == Constants.Index.SETUP || task.getTag() == Constants.Index.LOGS || task.getTag() == Constants.Index.WRITE_SETUP || task.getTag() == Constants.Index.WRITE_TEMPLATE)) {
                mProgress.setProgress(Math.round(fraction * 100));
            }
        }
    };

    /**
     * Runs the query on the calling thread and returns an already-completed Task holding either
     * the section or the SQLException. Other exception types are not caught here and propagate to
     * the caller.
     */
    private Task<Section> getSetupSectionTask(final Device device) {
        final TaskCompletionSource<Section> source = new TaskCompletionSource<>();
        try {
            source.setResult(DataHelper.getSetupSection(this, device));
        } catch (SQLException e) {
            e.printStackTrace();
            source.setError(e);
        }
        return source.getTask();
    }

    /**
     * Same pattern as getSetupSectionTask, for the monitoring section.
     */
    private Task<Section> getMonitoringSectionTask(final Device device) {
        TaskCompletionSource<Section> source = new TaskCompletionSource<>();
        try {
            source.setResult(DataHelper.getMonitoringSection(this, device));
        } catch (SQLException e) {
            e.printStackTrace();
            source.setError(e);
        }
        return source.getTask();
    }

    /**
     * Same pattern, for the logs section.
     */
    private Task<Section> getLogsSectionTask(final Device device) {
        TaskCompletionSource<Section> source = new TaskCompletionSource<>();
        try {
            source.setResult(DataHelper.getLogsSection(this, device));
        } catch (SQLException e) {
            e.printStackTrace();
            source.setError(e);
        }
        return source.getTask();
    }

    /**
     * Same pattern, for the quick-setup entries used by the wizard.
     */
    private Task<List<QuickSetup>> getQuickSetupFieldsTask(final Device device) {
        TaskCompletionSource<List<QuickSetup>> source = new TaskCompletionSource<>();
        try {
            source.setResult(DataHelper.getQuickSetupFields(this, device));
        } catch (SQLException e) {
            e.printStackTrace();
            source.setError(e);
        }
        return source.getTask();
    }

    /**
     * Pops the first back-stack entry inclusively, which removes every pushed screen and leaves
     * the root fragment showing; with an empty back stack it does nothing.
     */
    private void popBackToRootStack() {
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            FragmentManager.BackStackEntry backEntry = getSupportFragmentManager().getBackStackEntryAt(0);
            int rootId = backEntry.getId();
            getSupportFragmentManager().popBackStack(rootId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * The single entry point for device reads. It stops the power-run timer so a pending refresh
     * cannot start a second read, then, if connected, force-stops the other reads and restarts the
     * one for mIndex. Each branch requires its task to have been built, so nothing starts before
     * the database load succeeds or in bootloader mode.
     */
    private void readDataFromDeviceViaBluetooth() {
        stopPowerRunStatsRefreshTimer();

        if (!isStopConnection) {
            Log.e(TAG, "startReadData: " + mIndex);
            if (mIndex == Constants.Index.SETUP && mReadSetupAsyncTask != null) {
                CommunicationTask.forceStop(mReadMonitoringAsyncTask);
                CommunicationTask.forceStop(mReadLogsAsyncTask);
                CommunicationTask.forceStop(mReadPowerRunStatsAsyncTask);

                // Setup is read only once; later visits to the setup tab reuse the values already
                // applied until a template write or reset clears hasReadSetup.
                if (!hasReadSetup) {
                    mReadSetupAsyncTask = (FieldReadAsyncTask) mReadSetupAsyncTask.restart();
                }

            } else if (mIndex == Constants.Index.MONITORING && mReadMonitoringAsyncTask != null) {
                CommunicationTask.forceStop(mReadSetupAsyncTask);
                CommunicationTask.forceStop(mReadLogsAsyncTask);
                CommunicationTask.forceStop(mReadPowerRunStatsAsyncTask);

                // After the first full load, only read the fields currently shown
                if (!mShouldLoadFullMonitoring) {
                    mMonitoringFields = getMonitoringFields();
                    mReadMonitoringAsyncTask.setInputData(mMonitoringFields);
                }

                mReadMonitoringAsyncTask = (FieldReadAsyncTask) mReadMonitoringAsyncTask.restart();
            } else if (mIndex == Constants.Index.POWER_RUN_STATS && mReadPowerRunStatsAsyncTask != null) {
                CommunicationTask.forceStop(mReadSetupAsyncTask);
                CommunicationTask.forceStop(mReadMonitoringAsyncTask);
                CommunicationTask.forceStop(mReadLogsAsyncTask);

                mReadPowerRunStatsAsyncTask = (FieldReadAsyncTask) mReadPowerRunStatsAsyncTask.restart();
            } else if (mIndex == Constants.Index.LOGS && mReadLogsAsyncTask != null) {
                CommunicationTask.forceStop(mReadSetupAsyncTask);
                CommunicationTask.forceStop(mReadMonitoringAsyncTask);
                CommunicationTask.forceStop(mReadPowerRunStatsAsyncTask);

                mReadLogsAsyncTask = (ReadLogsAsyncTask) mReadLogsAsyncTask.restart();
            }
        }
    }

    /**
     * Switches to a logs read; when it finishes, the tab drops back to the periodic power-run
     * stats read.
     */
    public void handleRefreshLogs() {
        mIndex = Constants.Index.LOGS;

        readDataFromDeviceViaBluetooth();
    }

    /**
     * Stops all reads so the write has the request to itself. The tag decides which dialog onStart
     * shows and what onFinish does next. An empty map only logs and starts nothing, so no task
     * callbacks follow.
     */
    private void writeData(HashMap<Integer, Object> editedData, Constants.Index type) {
        if (editedData.size() != 0) {
            stopAllTasks();
            mWriteSetupAsyncTask = new WriteSetupAsyncTask(this, mRequest, editedData, mTaskCallBack);
            mWriteSetupAsyncTask.setTag(type);
            mWriteSetupAsyncTask.execute();
        } else {
            Log.e(TAG, "EditedData.size = 0");
        }
    }

    @Override
    public Device getDevice() {
        return ((NPT_FEConnect) getApplication()).getBluetoothDevice();
    }

    @Override
    public void onSelectSetupSection(Section section) {
        SetupSectionFragment fragment = SetupSectionFragment.newInstance(section, new SetupSectionFragment.OnSelectSetupSectionListener() {
            @Override
            public void onSelect(Section section) {
                onSelectSetupSection(section);
            }
        }, new SetupSectionFragment.OnSelectSetupFieldListener() {
            @Override
            public void onSelect(Field field) {
                onSelectSetupField(field);
            }
        }, false);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit; each push below in this
        // class uses the same set and adds a back-stack entry.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4,
                R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onSelectSetupField(Field field) {
        EnumFieldFragment fragment = EnumFieldFragment.newInstance(field, false);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4,
                R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onSelectMonitoringSection(Section section) {
        MonitoringSectionFragment fragment = MonitoringSectionFragment.newInstance(section);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4,
                R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * The passcode is stored as a Float. Its integer part, if positive, is padded to five
     * characters with FEUtilities.padString; zero, a negative value, a missing field or a null
     * value give null, which every caller treats as no passcode.
     */
    private String getPasscode() {
        if (mPasscodeField != null && mPasscodeField.getValue() != null) {
            int passcode = ((Float) mPasscodeField.getValue()).intValue();
            if (passcode > 0) {
                return FEUtilities.padString("" + passcode, "0", 5, true);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The toolbar back item follows the same rules as the system back button.
     */
    private View.OnClickListener leftNaviItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConnectedToDeviceActivity.this.onBackPressed();
        }
    };

    private View.OnClickListener rightNaviItemOnClickListener = new View.OnClickListener() {
        // Collects the changed setup values on the UI thread and checks the device state in the
        // background, since that check is a blocking Bluetooth read. It then writes or shows the
        // error on the UI thread. With nothing changed, the tap does nothing.
        @Override
        public void onClick(View v) {
            final HashMap<Integer, Object> editedFields = getEditedFieldsSection(mSetupSection);
            if (editedFields != null && editedFields.size() != 0) {
                Task.callInBackground(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return checkAllowWriteDataToDevice();
                    }
                }).continueWith(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(Task<Boolean> task) throws Exception {
                        Boolean allowed = task.getResult();

                        if (allowed) {
                            writeData(editedFields, Constants.Index.WRITE_SETUP);
                        } else {
                            showAlertWriteDataError();
                        }

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        }
    };

    @Override
    public void onEditPasscode(boolean isNew) {
        PasscodeFragment fragment;
        // In new mode, confirming writes an empty passcode, which WritePasscodeTask turns into a
        // local value of 0.0, so getPasscode then reports none; otherwise the screen opens without
        // a confirmation action.
        if (isNew) {
            fragment = PasscodeFragment.newInstance(getPasscode(), true, new PasscodeFragment.PasscodeActionListener() {
                @Override
                public void onPasscodeConfirmed() {
                    new WritePasscodeTask(null).execute();
                }
            });
        } else {
            fragment = PasscodeFragment.newInstance(getPasscode(), false, null);
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4,
                R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * When a passcode is set, the wizard opens only after the passcode screen confirms; that
     * screen is popped first so back from the wizard skips it.
     */
    @Override
    public void onClickSetupWizard() {
        if (StringUtils.isNotEmpty(getPasscode())) {
            confirmPasscode(new PasscodeFragment.PasscodeActionListener() {
                @Override
                public void onPasscodeConfirmed() {
                    getSupportFragmentManager().popBackStack();
                    gotoQuickTemplateBuilderFragment();
                }
            });
        } else {
            gotoQuickTemplateBuilderFragment();
        }
    }

    private void gotoQuickTemplateBuilderFragment() {
        QuickTemplateBuilderFragment fragment = QuickTemplateBuilderFragment.newInstance(mQuickSetupFields, false);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4,
                R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void requestInputTemplateName(boolean isQuickBuilder) {
        this.isQuickBuilder = isQuickBuilder;

        InputTemplateNameFragment fragment = InputTemplateNameFragment.newInstance(null);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4,
                R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onClickChooseTemplate() {
        if (StringUtils.isNotEmpty(getPasscode())) {
            confirmPasscode(new PasscodeFragment.PasscodeActionListener() {
                @Override
                public void onPasscodeConfirmed() {
                    getSupportFragmentManager().popBackStack();
                    gotoChoosePreDefinedTemplateFragment();
                }
            });
        } else {
            gotoChoosePreDefinedTemplateFragment();
        }
    }

    /**
     * Splits the stored templates into those compatible and incompatible with this device's type;
     * on a database error both lists stay empty and the screen opens anyway.
     */
    private void gotoChoosePreDefinedTemplateFragment() {
        List<Template> compatibleTemplates = new ArrayList<>();
        List<Template> incompatibleTemplates = new ArrayList<>();
        try {
            compatibleTemplates = DataHelper.getCompatibleTemplates(this, getDevice().getDevice());
            incompatibleTemplates = DataHelper.getIncompatibleTemplates(this, getDevice().getDevice());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ChoosePreDefinedTemplateFragment fragment = ChoosePreDefinedTemplateFragment.newInstance(compatibleTemplates, incompatibleTemplates);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4,
                R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void gotoFirmwaresListFragment() {
        FirmwaresListFragment fragment = FirmwaresListFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4,
                R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onClickUpgradeFirmware() {
        if (StringUtils.isNotEmpty(getPasscode())) {
            confirmPasscode(new PasscodeFragment.PasscodeActionListener() {
                @Override
                public void onPasscodeConfirmed() {
                    if (enterPasscode()) {
                        getSupportFragmentManager().popBackStack();
                        gotoFirmwaresListFragment();
                    } else {
                        Toast.makeText(ConnectedToDeviceActivity.this, getString(R.string.bt_device_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            gotoFirmwaresListFragment();
        }
    }

    @Override
    public void onSelectFirmware(FirmwareInfo firmwareInfo) {
        FirmwareDetailFragment fragment = FirmwareDetailFragment.newInstance(firmwareInfo);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4,
                R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onChangeToFirmware(FirmwareInfo firmwareInfo) {
        FirmwareUpgradeFragment fragment = FirmwareUpgradeFragment.newInstance(firmwareInfo);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4,
                R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void doChangeFirmware(FirmwareInfo firmwareInfo) {
        if (firmwareInfo != null && firmwareInfo.getFiles().size() != 0) {
            FirmwareFile lastFile = (FirmwareFile) firmwareInfo.getFiles().toArray()[firmwareInfo.getFiles().size() - 1];

            FirmwareController firmwareController = FirmwareController.sharedManager(mRequest);
            firmwareController.setInFirmwareMode(mBootloaderRedirect);
            if (mBootloaderRedirect) {
                firmwareController.setSkipMeterUpdate(true);
            }
            firmwareController.setBinaryName(lastFile.getFilePath());
            firmwareController.setCallback(new FirmwareController.UpdateFirmwareCallback() {
                @Override
                public void beginUpdateFirmware(FirmwareController controller) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCurrentFragment instanceof FirmwareUpgradeFragment) {
                                ((FirmwareUpgradeFragment) mCurrentFragment).setHiddenDoneButton(true);
                            }
                        }
                    });
                }

                @Override
                public void updateFirmwareFailed(FirmwareController controller, FirmwareController.Error err, final int returnCode) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCurrentFragment instanceof FirmwareUpgradeFragment) {
                                ((FirmwareUpgradeFragment) mCurrentFragment).updateThroughput("");
                                ((FirmwareUpgradeFragment) mCurrentFragment).updateMessage(getString(R.string.bt_upgrade_failded, returnCode));
                                ((FirmwareUpgradeFragment) mCurrentFragment).setHiddenDoneButton(false);
                            }
                        }
                    });
                }

                @Override
                public void updatingFirmwareNotification(FirmwareController controller, int attempt, FirmwareController.FWType fwType) {
                    String fwName = fwType == FirmwareController.FWType.METER_FW ? getString(R.string.bt_upgrade_METER_name) : getString(R.string.bt_upgrade_IO_name);
                    String message = attempt > 1 ? getString(R.string.bt_upgrade_status_stransferring_with_attempt, fwName, attempt) : getString(R.string.bt_upgrade_status_stransferring_without_attempt, fwName);
                    final String updatingMessage = message;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCurrentFragment instanceof FirmwareUpgradeFragment) {
                                ((FirmwareUpgradeFragment) mCurrentFragment).updateMessage(updatingMessage);
                            }
                        }
                    });
                }

                @Override
                public void updateFirmwareProgress(FirmwareController controller, double thrPut, double timeRemaining, final double progress) {
                    String time;
                    int min = (int) (timeRemaining / 60);
                    int sec = (int) timeRemaining % 60;
                    if (min > 10) {
                        time = getString(R.string.bt_upgrade_status_more_than_10_minutes);
                    } else if (min > 1) {
                        time = getString(R.string.bt_upgrade_status_more_about_minutes, min);
                    } else if (min == 1 && sec > 30) {
                        time = getString(R.string.bt_upgrade_status_more_about_2_minutes);
                    } else if (min == 1) {
                        time = getString(R.string.bt_upgrade_status_more_about_1_minutes);
                    } else {
                        time = getString(R.string.bt_upgrade_status_more_about_seconds, sec);
                    }
                    // US formatting with at most one decimal place. Throughput above 1024 bytes
                    // per second is shown in kilobytes, so 1536 becomes "1.5"; at or below it is
                    // shown in bytes.
                    NumberFormat nf = NumberFormat.getInstance(Locale.US);
                    nf.setMaximumFractionDigits(1);
                    String throughput;
                    if (thrPut > 1024.0) {
                        throughput = " " + getString(R.string.bt_upgrade_status_kilo_byte_per_second, nf.format(thrPut / 1024.0));
                    } else {
                        throughput = " " + getString(R.string.bt_upgrade_status_byte_per_second, nf.format(thrPut));
                    }
                    final String thr = time + throughput;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCurrentFragment instanceof FirmwareUpgradeFragment) {
                                ((FirmwareUpgradeFragment) mCurrentFragment).updateThroughput(thr);
                                ((FirmwareUpgradeFragment) mCurrentFragment).updateProgress((int) Math.round(progress * 100));
                            }
                        }
                    });
                }

                @Override
                public void updateFirmwareComplete(FirmwareController controller) {
                    isUpdateFirmwareComplete = true;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCurrentFragment instanceof FirmwareUpgradeFragment) {
                                ((FirmwareUpgradeFragment) mCurrentFragment).updateThroughput("");
                                ((FirmwareUpgradeFragment) mCurrentFragment).updateMessage(getString(R.string.bt_upgrade_successful));
                                ((FirmwareUpgradeFragment) mCurrentFragment).setHiddenDoneButton(false);
                            }
                        }
                    });
                }
            });
            firmwareController.execute();
        } else {
            Toast.makeText(this, getString(R.string.bt_no_firmware), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void doPopToConnectionActivity() {
        disconnect(false);
    }

    @Override
    public void onClickSendReport() {
        Device result = ((NPT_FEConnect) getApplication()).getBluetoothDevice();
        if (result != null) {
            openEmailComposer(new String[]{getString(R.string.bt_common_email)},
                    getString(R.string.bt_email_report_subject),
                    getString(R.string.bt_email_report_content, result.getSerial(), result.getChanelName(), FEConnectBTUtil.getReport(this, mSetupSection)),
                    null, "text/html");
        }
    }

    /**
     * The body is the formatted logs, then the report subject as a heading, then the setup report.
     * The logs are also written to a cached CSV file and attached through a content URI built from
     * the provider authority and the file name; if writing the file fails, the mail is sent
     * without an attachment.
     */
    public void sendEmailLogs() {
        Device result = ((NPT_FEConnect) getApplication()).getBluetoothDevice();
        String emailAddress = getString(R.string.bt_common_email);
        String mailSubject = getString(R.string.bt_email_logs_subject, result.getSerial());
        String logsContent = FEConnectBTUtil.getLogsContent(this, mFaultsLog, mConfigsLog, mStartsLog, result);
        String reportContent = FEConnectBTUtil.getReport(this, mSetupSection);
        String mailBody = logsContent + getString(R.string.bt_email_report_subject) + "\n\n" + reportContent;

        ArrayList<Uri> uris = new ArrayList<Uri>();
        String authority = "com.zenlenex.cachedfile.provider";
        File file;
        try {
            file = FEConnectBTUtil.createCachedLogCsvFile(this, mFaultsLog, mConfigsLog, mStartsLog, mReadLogsAsyncTask.getDataString());
            Uri theUri = Uri.parse("content://" + authority + "/" + file.getName());
            uris.add(theUri);
        } catch (IOException e) {
            e.printStackTrace();
        }

        openEmailComposer(new String[]{emailAddress}, mailSubject, mailBody, uris, "text/html");
    }

    @Override
    public void onClickSyncTime() {
        syncDateTime(null);
    }

    /**
     * Pushes the passcode screen in confirmation mode; the listener has to pop it itself before
     * pushing the next screen.
     */
    private void confirmPasscode(PasscodeFragment.PasscodeActionListener listener) {
        PasscodeFragment fragment = PasscodeFragment.newInstance(getPasscode(), true, listener);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4,
                R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onSelectResetField(final Field field) {
        if (field != null) {
            if (StringUtils.isNotEmpty(getPasscode())) {
                confirmPasscode(new PasscodeFragment.PasscodeActionListener() {
                    @Override
                    public void onPasscodeConfirmed() {
                        if (field.getAddress() == 141) {
                            ConnectedToDeviceActivity.this.getFragmentManager().popBackStack();
                            new WritePasscodeTask(null).execute();
                        } else {
                            new ResetAsyncTask(field.getAddress()).execute();
                        }
                    }
                });
            } else {
                new ResetAsyncTask(field.getAddress()).execute();
            }
        }

        if (field != null) {
            Log.i(TAG, "Reset address: " + field.getAddress());
        }
    }

    /**
     * Writes RESET_VALUE to one address and then triggers a fresh read so the screen shows the
     * device's new state.
     */
    private class ResetAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private static final int RESET_VALUE = 1;
        List<Address> addresses = new ArrayList<>();

        private boolean mWriteAllowed = false;

        public ResetAsyncTask(int fieldAddress) {
            Address address = new Address(fieldAddress);
            address.setValue(RESET_VALUE);
            addresses.add(address);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("", getString(R.string.bt_demo_msg_applying_settings), null);
        }

        /**
         * Before each write, it checks that the task, the request and the link are still running;
         * it returns true only if the last check passed, and it breaks off before writing once any
         * check fails.
         */
        private boolean reset() {
            boolean rtn = false;
            for (Address address : addresses) {
                if (isCancelled() || mRequest.isTimeOut() || mRequest.isStop()) {
                    rtn = false;
                    break;
                } else {
                    rtn = true;
                }

                mRequest.setDataForAddress(address);
            }

            return rtn;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean rtn = false;

            mWriteAllowed = checkAllowWriteDataToDevice();

            if (mWriteAllowed) {
                if (enterPasscode()) {
                    rtn = reset();
                }
            }

            mRequest.sleep(1000);

            return rtn;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            hideProgressDialog();

            // On success, hasReadSetup is cleared and a read starts for the current mIndex, so
            // setup is fetched again the next time SETUP is read. On failure, a failed write gets
            // the error alert and a refused state gets a toast. Both paths return to the root
            // screen.
            if (aBoolean) {

                hasReadSetup = false;

                readDataFromDeviceViaBluetooth();

            } else {
                if (mWriteAllowed) {
                    showAlertWriteDataError();
                } else {
                    Toast.makeText(ConnectedToDeviceActivity.this, getString(R.string.bt_demo_msg_could_not_reset_value_to_default), Toast.LENGTH_SHORT).show();
                }
            }

            popBackToRootStack();
        }
    }

    @Override
    public void saveTemplate(final String name) {
        try {
            QueryBuilder<Template, Integer> builder = getAppDbHelper().getTemplateDao().queryBuilder();
            builder.where().eq("name", name);
            if (builder.countOf() > 0) {
                Toast.makeText(this, getString(R.string.bt_msg_template_name_exist), Toast.LENGTH_LONG).show();
            } else {

                // A one-element array lets the anonymous Callable set a flag that the code after
                // the transaction reads.
                final boolean[] isAutoTimeSync = {false};

                List<TemplateField> templateFields = TransactionManager.callInTransaction(getAppDbHelper().getConnectionSource(), new Callable<List<TemplateField>>() {
                    @Override
                    public List<TemplateField> call() throws Exception {
                        Device device = ((NPT_FEConnect) getApplication()).getBluetoothDevice();

                        Template template = new Template();
                        template.setName(name);
                        template.setQuickTemplate(isQuickBuilder);
                        template.setDeviceId(device.getBitValue());
                        template.setDeviceName(device.getDevice());

                        Template savedTemplate = getAppDbHelper().getTemplateDao().createIfNotExists(template);

                        List<TemplateField> list = new ArrayList<>();

                        // Wizard templates keep one entry per quick-setup field that has a value.
                        // A value of 1 at address 211, as Float or Integer, marks that the device
                        // clock should be synced when the template is applied, and the entry at
                        // 214 is stored with the "string" value type.
                        if (isQuickBuilder) {
                            for (QuickSetup quickSetup : mQuickSetupFields) {
                                // Skip fields without a value
                                if(null == quickSetup.getField().getValue()) {
                                    continue;
                                }

                                if (quickSetup.getField().getAddress() == 211) {
                                    Object value = quickSetup.getField().getValue();

                                    if (value instanceof Float) {
                                        float booleanValue = (float) value;
                                        if (booleanValue == 1.0f) {
                                            isAutoTimeSync[0] = true;
                                        }
                                    } else if (value instanceof Integer) {
                                        int booleanValue = (int) value;
                                        if (booleanValue == 1) {
                                            isAutoTimeSync[0] = true;
                                        }
                                    }
                                }

                                TemplateField templateField = new TemplateField();
                                templateField.setTemplate(savedTemplate);
                                templateField.setFieldAddress(quickSetup.getField().getAddress());
                                templateField.setValue(quickSetup.getField().getValue());
                                templateField.setMultiplier(quickSetup.getField().getMultiplier());

                                if (quickSetup.getField().getAddress() == 214) {
                                    templateField.setValueType("string");
                                }

                                list.add(templateField);
                            }
                        } else {

                            list = FEConnectBTUtil.buildTemplateFieldList(savedTemplate, mSetupSection);
                        }

                        for (TemplateField field : list) {
                            getAppDbHelper().getTemplateFieldDao().create(field);
                        }

                        return list;
                    }
                });

                // A wizard template is applied right away, with a time sync first if requested; a
                // template saved from setup only returns to the root screen.
                if (isQuickBuilder) {
                    applyTemplate(templateFields, isAutoTimeSync[0]);
                } else {
                    popBackToRootStack();
                }

                Intent intent = new Intent("com.zenlenex.feconnect.bt.TEMPLATES_CHANGED_ACTION");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * When a time sync is requested, the template is written only after the sync finishes on the
     * UI thread and only if the request has not stopped; otherwise the screens are popped without
     * writing.
     */
    private void applyTemplate(final List<TemplateField> templateFields, boolean isAutoSync) {

        if (isAutoSync) {
            syncDateTime(new Continuation<Void, Object>() {
                @Override
                public Object then(Task<Void> task) throws Exception {

                    if (!mRequest.isStop()) {
                        new ApplyTemplateTask(templateFields).execute();
                    } else {
                        popBackToRootStack();
                    }

                    return null;
                }
            });
        } else {
            new ApplyTemplateTask(templateFields).execute();
        }

    }


    @Override
    public void applyTemplate(final Template template) {

        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new ApplyTemplateTask(template).execute();
                dialog.dismiss();
            }
        };

        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }

        mAlertDialog = AlertHelper.createAndShowConfirmationDialog(this, getString(R.string.bt_dialog_choose_template_title), getString(R.string.bt_dialog_choose_template_message, template.getName()),
                getString(R.string.bt_dialog_choose_template_btn_apply), getString(R.string.bt_dialog_choose_template_btn_cancel), positiveClickListener, negativeClickListener, true);
    }

    @Override
    public void onPasscodeChanged(String value) {

        if (!mRequest.isStop()) {
            popBackToRootStack();
            if (StringUtils.isEmpty(value)) {
                new WritePasscodeTask(null).execute();
            } else {
                new WritePasscodeTask(value).execute();
            }
        } else {
            Toast.makeText(this, getString(R.string.bt_passcode_msg_error), Toast.LENGTH_SHORT).show();
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Turns stored template fields into raw device values in the background and hands them to
     * writeData as a WRITE_TEMPLATE write, whose finish re-reads setup.
     */
    private class ApplyTemplateTask extends AsyncTask<Void, Void, HashMap<Integer, Object>> {

        private List<TemplateField> mTemplateFields = null;
        private Template mTemplate = null;

        private boolean mWriteAllowed = false;

        public ApplyTemplateTask(Template template) {
            mTemplate = template;
            try {
                QueryBuilder<TemplateField, Integer> queryBuilder = getAppDbHelper().getTemplateFieldDao().queryBuilder();
                queryBuilder.where().eq("template", mTemplate);
                mTemplateFields = queryBuilder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        public ApplyTemplateTask(List<TemplateField> templateFields) {
            mTemplateFields = templateFields;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("", getString(R.string.bt_demo_msg_applying_settings), null);
        }

        /**
         * Builds the address-to-raw-value map to write. Address 214 is sent as an upper-cased
         * string. Other values are parsed, divided by the multiplier (0 is treated as 1) and
         * truncated toward zero by the int cast; for example, "50" with multiplier 0.5 gives 100,
         * and "7.5" with multiplier 1 gives 7.
         */
        private HashMap<Integer, Object> parseData() {

            HashMap<Integer, Object> output = new HashMap<>();

            for (TemplateField field : mTemplateFields) {

                if (field.getFieldAddress() == 211) {
                    // The wizard's time-sync flag: the clock was synced before, it is no setting.
                    continue;
                } else if (field.getFieldAddress() == 214) {
                    String val = field.getValue();
                    output.put(field.getFieldAddress(), val.toUpperCase());
                } else {
                    float multiplier = field.getMultiplier() == 0 ? 1 : field.getMultiplier();
                    float value = Float.parseFloat(field.getValue()) / multiplier;
                    int rawValue = (int) value;
                    output.put(field.getFieldAddress(), rawValue);
                }
            }


            return output;
        }


        @Override
        protected HashMap<Integer, Object> doInBackground(Void... voids) {
            HashMap<Integer, Object> valuesMap = null;

            mWriteAllowed = checkAllowWriteDataToDevice();

            if (mWriteAllowed) {
                if (enterPasscode()) {
                    valuesMap = parseData();
                }
            }

            mRequest.sleep(1000);

            return valuesMap;
        }

        @Override
        protected void onPostExecute(HashMap<Integer, Object> map) {
            super.onPostExecute(map);

            hideProgressDialog();

            // Writes only a non-empty map while the request is still running; every failure path
            // returns to the root screen.
            if (map != null && map.size() != 0 && !mRequest.isStop()) {
                writeData(map, Constants.Index.WRITE_TEMPLATE);
            } else {
                if (mWriteAllowed) {
                    showAlertWriteDataError();
                } else {
                    Toast.makeText(ConnectedToDeviceActivity.this, getString(R.string.bt_device_error), Toast.LENGTH_SHORT).show();
                }
                popBackToRootStack();
            }
        }
    }

    /**
     * Enters the current passcode on the device, then writes the new one to address 230. A null
     * new passcode clears it and leaves a local value of 0.0.
     */
    private class WritePasscodeTask extends AsyncTask<Void, Void, Boolean> {

        private boolean mWriteAllowed = false;

        private String mNewPasscode = null;

        public WritePasscodeTask(String newPasscode) {
            mNewPasscode = newPasscode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("", getString(R.string.bt_passcode_msg_saving_passcode), null);
            // Pops to the root before the write starts, so the passcode screen is gone whatever
            // the outcome.
            popBackToRootStack();
        }

        private void enterNewPasscode() {
            Address address = new Address(230);
            int value = FEUtilities.parseInt(mNewPasscode);
            address.setValue(value);

            mRequest.setDataForAddress(address);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean rtn = false;

            mWriteAllowed = checkAllowWriteDataToDevice();

            if (mWriteAllowed) {
                if (enterPasscode()) {
                    enterNewPasscode();

                    if (!isCancelled() && !mRequest.isTimeOut() && !mRequest.isStop()) {
                        rtn = true;
                    }
                }
            }

            mRequest.sleep(2000);

            return rtn;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (aBoolean) {
                if (mPasscodeField != null) {
                    // Sets the new passcode as both the current and the original value through
                    // applyValue, so the field is not treated as an unsaved edit, then refreshes
                    // the root fragment.
                    mPasscodeField.setValue(mNewPasscode != null ? Float.parseFloat(mNewPasscode) : 0.0f);
                    if (mCurrentFragment instanceof DemoModeFragment) {
                        Map<Integer, Object> map = new HashMap<Integer, Object>();
                        map.put(230, mPasscodeField.getValue());
                        applyValue(mPasscodeField, map);

                        ((DemoModeFragment) mCurrentFragment).reloadData();
                    }
                }
            } else {
                if (mWriteAllowed) {
                    showAlertWriteDataError();
                } else {
                    Toast.makeText(ConnectedToDeviceActivity.this, getString(R.string.bt_passcode_msg_error), Toast.LENGTH_SHORT).show();
                }
            }

            hideProgressDialog();
        }
    }

    /**
     * Dismisses any open dialog before showing the write-error dialog, and shows nothing while the
     * disconnect-error flag is set.
     */
    private void showAlertWriteDataError() {
        Log.e(TAG, "showAlertWriteDataError");

        if (!hasShowedErrorMessageWhenDisconnectedBLE) {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            mAlertDialog = AlertHelper.createAndShowMessageWarningDialog(this, getString(R.string.bt_demo_title_error), getString(R.string.bt_demo_msg_write_data_error), getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, true);
        }
    }

    /**
     * Reads the system-state address from the device with a blocking request, so callers run it
     * off the UI thread. Writing is allowed only when the reading is a Float that matches neither
     * the override nor the run state. A null or non-Float reading, or a missing state field (its
     * NullPointerException is caught), gives false.
     */
    private boolean checkAllowWriteDataToDevice() {
        boolean rtn = false;

        Log.i(TAG, "Check device status...");

        if (mRequest.isTimeOut() || !mRequest.isStop()) {
            try {
                Address address = new Address(mSystemStateField.getAddress(), mSystemStateField.getValueType(), mSystemStateField.getMultiplier());
                Object output = mRequest.getDataFromAddress(address);

                if (!mRequest.isStop() || mRequest.isTimeOut()) {
                    if (output != null) {

                        if (output instanceof Float) {
                            mSystemStateField.setValue(output);

                            float fValue = (float) output;
                            if (!(fValue == Constants.SYSTEM_STATE_OVERRIDE || fValue == Constants.SYSTEM_STATE_RUN)) {
                                Log.i(TAG, "Check device status...OK (Your device is NOT running & We can save settings).");
                                rtn = true;
                            } else {
                                Log.e(TAG, "Check device status...Your device is running. We can't update settings right now.");
                            }
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e(TAG, "Check device status..." + e.toString());
            }
        }

        return rtn;
    }

    /**
     * With no stored passcode it returns true without talking to the device; otherwise the result
     * is whether the device accepted the passcode. It returns false when the request has stopped
     * and has not timed out.
     */
    private boolean enterPasscode() {
        boolean rtn = false;

        if (mRequest.isTimeOut() || !mRequest.isStop()) {
            String passcode = getPasscode();
            if (StringUtils.isNotEmpty(passcode)) {
                Log.i(TAG, "Entering passcode...");
                if (mRequest.enterPasswordToDrive(FEUtilities.parseInt(passcode))) {
                    Log.i(TAG, "Entering passcode...SUCCESS");
                    rtn = true;
                } else {
                    Log.i(TAG, "Entering passcode...ERROR");
                }
            } else {
                rtn = true;
            }
        }

        return rtn;
    }

    /**
     * Checks the device state and syncs its clock in the background. On success the completion
     * message shows for about a second after a one-second pause, then the dialog closes; if the
     * link stopped, an error toast appears, and a refused state shows the write-error alert. The
     * given continuation then runs on the UI thread whatever the outcome.
     */
    private void syncDateTime(final Continuation<Void, Object> continuation) {
        final ProgressDialog progressTask = showProgressDialog("", getString(R.string.bt_demo_msg_sync_time), null);

        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                if (checkAllowWriteDataToDevice()) {
                    try {
                        mRequest.syncDateTimeToDrive();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (mRequest.isStop()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressDialog();
                                Toast.makeText(ConnectedToDeviceActivity.this, getString(R.string.bt_demo_msg_sync_date_time_error), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        mRequest.sleep(1000);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressTask.setMessage(getString(R.string.bt_demo_msg_sync_time_complete));
                            }
                        });

                        mRequest.sleep(1000);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressDialog();
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();

                            showAlertWriteDataError();
                        }
                    });
                }

                return null;
            }
        }).continueWith(continuation, Task.UI_THREAD_EXECUTOR);


    }

}
