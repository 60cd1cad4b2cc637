/*
 * Runs the demo mode as a single activity that swaps fragments in one container and keeps the top
 * navigation bar in step with whichever fragment the back stack shows. On creation it loads one
 * fixed device record, then reads that device's setup, monitoring and logs sections and its
 * quick-setup list off the UI thread. While counting setup fields it picks out fields of note by
 * address, and it hands the results to DemoModeFragment on the UI thread. A local broadcast
 * carrying a changed field address triggers recalculation of the four derived trip-point fields
 * from their input fields, then a refresh of the visible fragment. Saving, resetting, applying
 * settings and firmware upgrade only show progress for a fixed delay, while templates are written
 * to and read back from the app database.
 */
package com.zenlenex.feconnect.bt.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.bluetooth.util.LogObject;
import com.zenlenex.feconnect.bt.database.objects.Device;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.FirmwareInfo;
import com.zenlenex.feconnect.bt.database.objects.QuickSetup;
import com.zenlenex.feconnect.bt.database.objects.Section;
import com.zenlenex.feconnect.bt.database.objects.Template;
import com.zenlenex.feconnect.bt.database.objects.TemplateField;
import com.zenlenex.feconnect.bt.fragment.ChoosePreDefinedTemplateFragment;
import com.zenlenex.feconnect.bt.fragment.DemoModeFragment;
import com.zenlenex.feconnect.bt.fragment.EnumFieldFragment;
import com.zenlenex.feconnect.bt.fragment.FirmwareDetailFragment;
import com.zenlenex.feconnect.bt.fragment.FirmwareUpgradeFragment;
import com.zenlenex.feconnect.bt.fragment.FirmwaresListFragment;
import com.zenlenex.feconnect.bt.fragment.InputTemplateNameFragment;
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
import com.zenlenex.feconnect.bt.utils.StringUtils;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class DemoModeActivity extends BaseActivity implements IBTConnectActivity {
    /**
     * The fragment now in fragment_container. Every instanceof dispatch in this class reads it. It
     * is set directly for the first fragment and afterwards only by the back stack listener, which
     * runs after each committed transaction that was added to the back stack.
     */
    private Fragment mCurrentFragment;

    private View mFeLogo;

    private TextView mLeftNaviText;
    private TextView mRightNaviItem;

    /**
     * Cached device and loaded sections. They stay null until the matching query succeeds, so
     * anything that reads them before loading finishes sees null.
     */
    private Device mDefaultDevice;
    private Section mSetupSection;
    private Section mMonitoringSection;
    private Section mLogsSection;

    private FieldValueChangedBroadcastReceiver mFieldValueChangedBroadcastReceiver;
    /**
     * Starts empty and is replaced by the loaded list. It feeds the setup wizard fragment and, for
     * quick templates, the fields that saveTemplate stores.
     */
    public List<QuickSetup> mQuickSetupFields = new ArrayList<>();

    /**
     * Kept so that onDestroy can cancel an upgrade that is still running.
     */
    private UpgrageFirmwareTask mUpgrageFirmwareTask;

    /**
     * The right navigation item is visible only while DemoModeFragment shows its setup tab, so
     * this save runs only from there.
     */
    private View.OnClickListener rightNaviItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new SaveTask().execute();
        }
    };

    /**
     * Filled by getNumOfFields after the setup section loads. ApplyTemplateTask uses it as the
     * maximum of its progress dialog.
     */
    private int mNumOfSetupFields = 0;

    private List<LogObject> mFaultsLog = new ArrayList<>();
    private List<LogObject> mConfigsLog = new ArrayList<>();
    private List<LogObject> mStartsLog = new ArrayList<>();

    /**
     * These references are filled by checkSpecialField while setup fields are counted;
     * mApplicationField is filled by findApplicationField instead. Each stays null if no field
     * with its address exists, and the trip-point calculations treat a null input as missing.
     */
    private Field mServiceFactorField;
    private Field mNominalVoltageField;
    private Field mOverVoltageLevelField;
    private Field mOverVoltageTripPointField;
    private Field mOverKwTripPointField;
    private Field mUnderVoltageLevelField;
    private Field mUnderVoltageTripPointField;
    private Field mUnderKwTripPointField;
    private Field mPasscodeField;
    private Field mApplicationField;
    private Field mUnderLevelThresholdField;
    private Field mOverLevelThresholdField;
    private Field mFLAField;
    /**
     * Set by requestInputTemplateName and read later by saveTemplate, so the name request must
     * come before the save for the flag to match the flow that was started.
     */
    private boolean isQuickBuilder = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bt_activity_demo_mode);

        View leftNaviItem = findViewById(R.id.left_navi_item);
        mRightNaviItem = (TextView) findViewById(R.id.right_navi_text_view);
        mLeftNaviText = (TextView) findViewById(R.id.left_navi_text_view);
        mFeLogo = findViewById(R.id.fe_logo);

        // The first fragment is added without going on the back stack, so the back stack listener
        // does not fire for it and the field has to be set here.
        mCurrentFragment = new DemoModeFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, mCurrentFragment);
        ft.commit();

        leftNaviItem.setOnClickListener(leftNaviItemOnClickListener);
        mRightNaviItem.setOnClickListener(rightNaviItemOnClickListener);

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Re-reads the container after every push or pop so that mCurrentFragment always
                // matches what is on screen; fragments not listed below leave the navigation bar
                // as it was.
                mCurrentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (mCurrentFragment instanceof DemoModeFragment) {
                    mFeLogo.setVisibility(View.VISIBLE);
                    mLeftNaviText.setVisibility(View.GONE);
                    // Shows the right item only while the setup tab is selected, the same rule
                    // that updateUIWhenChangeTab applies when the tab changes.
                    if (((DemoModeFragment) mCurrentFragment).isSetupTabSelected()) {
                        mRightNaviItem.setVisibility(View.VISIBLE);
                    } else {
                        mRightNaviItem.setVisibility(View.GONE);
                    }
                } else if (mCurrentFragment instanceof SetupSectionFragment) {
                    mFeLogo.setVisibility(View.INVISIBLE);
                    mLeftNaviText.setVisibility(View.VISIBLE);
                    mRightNaviItem.setVisibility(View.GONE);
                    mLeftNaviText.setText(((SetupSectionFragment) mCurrentFragment).getSection().getTranslatedName(DemoModeActivity.this));
                } else if (mCurrentFragment instanceof EnumFieldFragment) {
                    mFeLogo.setVisibility(View.INVISIBLE);
                    mLeftNaviText.setVisibility(View.VISIBLE);
                    mRightNaviItem.setVisibility(View.GONE);
                    mLeftNaviText.setText(((EnumFieldFragment) mCurrentFragment).getField().getTranslatedName(DemoModeActivity.this));
                } else if (mCurrentFragment instanceof MonitoringSectionFragment) {
                    mFeLogo.setVisibility(View.INVISIBLE);
                    mLeftNaviText.setVisibility(View.VISIBLE);
                    mRightNaviItem.setVisibility(View.GONE);
                    mLeftNaviText.setText(((MonitoringSectionFragment) mCurrentFragment).getSection().getTranslatedName(DemoModeActivity.this));
                } else if (mCurrentFragment instanceof PasscodeFragment) {
                    // The passcode screen shows neither a back label nor a right item.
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
                    // Builds the title from the firmware version; for example, version "2.1" gives
                    // the title "V 2.1".
                    String title = "V " + ((FirmwareDetailFragment) mCurrentFragment).getFirmwareInfo().getVersion();
                    mLeftNaviText.setText(title);
                } else if (mCurrentFragment instanceof FirmwareUpgradeFragment) {
                    mFeLogo.setVisibility(View.INVISIBLE);
                    // INVISIBLE rather than GONE keeps the label's space in the bar, and the text
                    // is cleared so nothing shows during the upgrade.
                    mLeftNaviText.setVisibility(View.INVISIBLE);
                    mRightNaviItem.setVisibility(View.GONE);
                    mLeftNaviText.setText(null);
                }
            }
        });

        // Starts the asynchronous load before the receiver is registered. Until loading has filled
        // the field references, broadcasts find them null and the calculations do nothing.
        loadDefaultValue();

        mFieldValueChangedBroadcastReceiver = new FieldValueChangedBroadcastReceiver(new FieldValueChangedBroadcastReceiver.OnFieldValueChangedListener() {
            @Override
            public void onFieldValueChanged(int fieldAddress) {
                // Each branch recalculates only the trip points that read the changed field.
                // Address 26 is mFLAField and 29 is mServiceFactorField, and both feed only the kW
                // trip points. Address 57, mNominalVoltageField, feeds all four. Addresses 59 and
                // 65 feed the over and under voltage trip points, and 79 and 87 feed the under and
                // over kW trip points. Any other address only refreshes the screen.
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
                // Pushes the recalculated values to whichever screen is visible: a full reload on
                // the root screen, or only the trip-point values on a setup section screen.
                if (mCurrentFragment instanceof DemoModeFragment) {
                    ((DemoModeFragment) mCurrentFragment).reloadData();
                } else if (mCurrentFragment instanceof SetupSectionFragment) {
                    ((SetupSectionFragment) mCurrentFragment).refreshTripPointFieldValue();
                }
            }
        });
        // Local broadcasts stay inside this app process. The receiver is unregistered in onDestroy
        // so that it does not outlive the activity.
        IntentFilter filter = new IntentFilter("com.zenlenex.feconnect.bt.FIELD_VALUE_CHANGED_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(mFieldValueChangedBroadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFieldValueChangedBroadcastReceiver);
        // cancel(true) interrupts the worker thread. Its sleep then throws, and the loop also
        // checks isCancelled, so the upgrade stops early.
        if (mUpgrageFirmwareTask != null && mUpgrageFirmwareTask.getStatus() != AsyncTask.Status.FINISHED) {
            mUpgrageFirmwareTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Re-applies the right-item rule when the tab changes, since switching tabs does not touch the
     * back stack and so does not run the listener.
     */
    public void updateUIWhenChangeTab() {
        if (mCurrentFragment instanceof DemoModeFragment) {
            if (((DemoModeFragment) mCurrentFragment).isSetupTabSelected()) {
                mRightNaviItem.setVisibility(View.VISIBLE);
            } else {
                mRightNaviItem.setVisibility(View.GONE);
            }
        }
    }

    /**
     * If the device query throws, nothing is loaded and no progress dialog is shown, so all
     * sections and field references stay null.
     */
    private void loadDefaultValue() {
        try {
            // Demo mode works on a fixed device record from the internal database
            mDefaultDevice = getInternalDbHelper().getDeviceDao().queryForId(Constants.METOLIUS_DEFAULT_DEVICE_ID);
            loadDataInBackground(mDefaultDevice);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each calculation reads only input fields, never another trip point, so the order of these
     * four calls does not change the results.
     */
    private void calculateTripPointFieldsValue() {
        calculateOverVoltageTripPoint();
        calculateUnderVoltageTripPoint();
        calculateOverKwTripPoint();
        calculateUnderKwTripPoint();
    }

    /**
     * Leaves things alone when the target field is absent. When either input is missing it writes
     * 0.0f instead of keeping a stale trip point.
     */
    private void calculateOverVoltageTripPoint() {
        if (mOverVoltageTripPointField != null) {
            if (hasValue(mNominalVoltageField) && hasValue(mOverVoltageLevelField)) {
                // The casts require both values to be Float objects; any other type would throw
                // ClassCastException here.
                float nominalVoltage = (Float) mNominalVoltageField.getValue();
                float overVoltageLevel = (Float) mOverVoltageLevelField.getValue();
                mOverVoltageTripPointField.setValue(FEConnectBTUtil.calculateVoltageTripPoint(nominalVoltage, overVoltageLevel));
            } else {
                mOverVoltageTripPointField.setValue(0.0f);
            }
        }
    }

    /**
     * Same rule as the over-voltage version, but it uses the under-voltage level and writes the
     * under-voltage trip point.
     */
    private void calculateUnderVoltageTripPoint() {
        if (mUnderVoltageTripPointField != null) {
            if (hasValue(mNominalVoltageField) && hasValue(mUnderVoltageLevelField)) {
                float nominalVoltage = (Float) mNominalVoltageField.getValue();
                float underVoltageLevel = (Float) mUnderVoltageLevelField.getValue();
                mUnderVoltageTripPointField.setValue(FEConnectBTUtil.calculateVoltageTripPoint(nominalVoltage, underVoltageLevel));
            } else {
                mUnderVoltageTripPointField.setValue(0.0f);
            }
        }
    }

    /**
     * Needs all four inputs. The helper takes them in the order FLA, service factor, nominal
     * voltage, threshold, which differs from the order in which they are read below.
     */
    private void calculateOverKwTripPoint() {
        if (mOverKwTripPointField != null) {
            if (hasValue(mNominalVoltageField) && hasValue(mFLAField)
                    && hasValue(mServiceFactorField) && hasValue(mOverLevelThresholdField)) {
                float nominalVoltage = (Float) mNominalVoltageField.getValue();
                float fla = (Float) mFLAField.getValue();
                float serviceFactor = (Float) mServiceFactorField.getValue();
                float overLevelThreshold = (Float) mOverLevelThresholdField.getValue();
                mOverKwTripPointField.setValue(FEConnectBTUtil.calculatePowerTripPoint(fla, serviceFactor, nominalVoltage, overLevelThreshold));
            } else {
                mOverKwTripPointField.setValue(0.0f);
            }
        }
    }

    /**
     * Same as calculateOverKwTripPoint, except that it uses the under-level threshold and writes
     * the under kW trip point.
     */
    private void calculateUnderKwTripPoint() {
        if (mUnderKwTripPointField != null) {
            if (hasValue(mNominalVoltageField) && hasValue(mFLAField)
                    && hasValue(mServiceFactorField) && hasValue(mUnderLevelThresholdField)) {
                float nominalVoltage = (Float) mNominalVoltageField.getValue();
                float fla = (Float) mFLAField.getValue();
                float serviceFactor = (Float) mServiceFactorField.getValue();
                float underLevelThreshold = (Float) mUnderLevelThresholdField.getValue();
                mUnderKwTripPointField.setValue(FEConnectBTUtil.calculatePowerTripPoint(fla, serviceFactor, nominalVoltage, underLevelThreshold));
            } else {
                mUnderKwTripPointField.setValue(0.0f);
            }
        }
    }

    /**
     * A field counts as set only when it exists and holds a non-null value. A value of 0 still
     * counts as set.
     */
    private boolean hasValue(Field field) {
        return field != null && field.getValue() != null;
    }

    /**
     * Counts fields recursively and, as a side effect, records fields of note through
     * checkSpecialField. Subsections are visited before a section's own fields. Example: a section
     * with one field and a subsection holding two fields, one of which has three subfields, gives
     * 2 + 3 + 1 = 6.
     */
    private int getNumOfFields(Section section) {
        int count = 0;
        for (Section subSection : section.getSubsections()) {
            count += getNumOfFields(subSection);
        }

        for (Field field : section.getFields()) {
            count += 1;
            checkSpecialField(field);

            // Only direct subfields are counted and checked here; subfields of subfields are
            // neither counted nor checked.
            count += field.getSubfields().size();
            for (Field subField : field.getSubfields()) {
                checkSpecialField(subField);
            }
        }

        return count;
    }

    /**
     * Searches only the direct subsections of the monitoring section for one named "About",
     * ignoring case, and within it for the field at address 215. The caller runs it only after the
     * monitoring section loaded without error.
     */
    private void findApplicationField() {
        for (Section subSection : mMonitoringSection.getSubsections()) {
            if ("About".equalsIgnoreCase(subSection.getSection())) {
                for (Field field : subSection.getFields()) {
                    if (field.getAddress() == 215) {
                        mApplicationField = field;
                        break;
                    }
                }
                // Stops after the first About subsection even if it has no address-215 field, so
                // mApplicationField can stay null.
                break;
            }
        }
    }

    /**
     * Matches by address alone. If several fields share an address, the last one visited replaces
     * the earlier ones.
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
        }
    }

    /**
     * Shows a wait dialog, then runs the four queries one after another on a background thread.
     * The sections land in fields that the final UI-thread step passes to DemoModeFragment.
     */
    private void loadDataInBackground(final Device device) {
        showProgressDialog("", getString(R.string.bt_msg_wait), null);
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Each helper runs its query inline and returns a task that is already complete,
                // so every step below sees a finished task.
                getSetupSectionTask(device).continueWithTask(new Continuation<Section, Task<Section>>() {
                    @Override
                    public Task<Section> then(Task<Section> task) throws Exception {
                        // A failed query leaves its field unchanged, which is null on first load,
                        // and the chain still moves on to the next query, so one failure does not
                        // block the rest.
                        if (!task.isCancelled() && !task.isFaulted()) {
                            mSetupSection = task.getResult();
                            // Counting here also fills the field references that the trip-point
                            // calculations and the passcode logic depend on.
                            mNumOfSetupFields = getNumOfFields(mSetupSection);
                        }
                        return getMonitoringSectionTask(device);
                    }
                }).continueWithTask(new Continuation<Section, Task<Section>>() {
                    @Override
                    public Task<Section> then(Task<Section> task) throws Exception {
                        if (!task.isCancelled() && !task.isFaulted()) {
                            mMonitoringSection = task.getResult();
                            findApplicationField();
                        }
                        return getLogsSectionTask(device);
                    }
                }).continueWithTask(new Continuation<Section, Task<List<QuickSetup>>>() {
                    @Override
                    public Task<List<QuickSetup>> then(Task<Section> task) throws Exception {
                        if (!task.isCancelled() && !task.isFaulted()) {
                            mLogsSection = task.getResult();
                        }
                        return getQuickSetupFieldsTask(device);
                    }
                }).continueWith(new Continuation<List<QuickSetup>, Void>() {
                    @Override
                    public Void then(Task<List<QuickSetup>> task) throws Exception {
                        if (!task.isCancelled() && !task.isFaulted()) {
                            mQuickSetupFields = task.getResult();
                        }
                        return null;
                    }
                }).continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        // Runs with whatever was loaded, so any section or field passed here can
                        // be null after a failed query.
                        FEConnectBTUtil.checkSectionDataConstraints(DemoModeActivity.this, mDefaultDevice, mSetupSection, mMonitoringSection, mFLAField, mApplicationField);
                        return null;
                    }
                });

                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // Runs on the UI thread, so the dialog can be dismissed and the fragment updated
                // directly.
                hideProgressDialog();

                // The sections are handed over only if the root screen is still showing; otherwise
                // they stay in the fields.
                if (mCurrentFragment != null && mCurrentFragment instanceof DemoModeFragment) {
                    ((DemoModeFragment) mCurrentFragment).setSetupSection(mSetupSection);
                    ((DemoModeFragment) mCurrentFragment).setMonitoringSection(mMonitoringSection);
                    ((DemoModeFragment) mCurrentFragment).setLogsSection(mLogsSection);
                    ((DemoModeFragment) mCurrentFragment).setLogsObject(mFaultsLog, mConfigsLog, mStartsLog);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Turns the synchronous query into a completed task: a result on success, or a faulted task
     * carrying the SQLException, which the continuations detect with isFaulted.
     */
    private Task<Section> getSetupSectionTask(Device device) {
        TaskCompletionSource<Section> tcs = new TaskCompletionSource<>();
        try {
            Section setupSection = DataHelper.getSetupSection(this, device);
            tcs.setResult(setupSection);
        } catch (SQLException e) {
            e.printStackTrace();
            tcs.setError(e);
        }
        return tcs.getTask();
    }

    private Task<Section> getMonitoringSectionTask(Device device) {
        TaskCompletionSource<Section> tcs = new TaskCompletionSource<>();
        try {
            Section monitoringSection = DataHelper.getMonitoringSection(this, device);
            tcs.setResult(monitoringSection);
        } catch (SQLException e) {
            e.printStackTrace();
            tcs.setError(e);
        }
        return tcs.getTask();
    }

    private Task<Section> getLogsSectionTask(Device device) {
        TaskCompletionSource<Section> tcs = new TaskCompletionSource<>();
        try {
            Section logsSection = DataHelper.getLogsSection(this, device);
            tcs.setResult(logsSection);
        } catch (SQLException e) {
            e.printStackTrace();
            tcs.setError(e);
        }
        return tcs.getTask();
    }

    private Task<List<QuickSetup>> getQuickSetupFieldsTask(Device device) {
        TaskCompletionSource<List<QuickSetup>> tcs = new TaskCompletionSource<>();
        try {
            List<QuickSetup> quickSetups = DataHelper.getQuickSetupFields(this, device);
            tcs.setResult(quickSetups);
        } catch (SQLException e) {
            e.printStackTrace();
            tcs.setError(e);
        }
        return tcs.getTask();
    }

    /**
     * Lazily loads and caches the demo device. On SQLException it returns null and retries the
     * query on the next call.
     */
    @Override
    public Device getDevice() {
        if (mDefaultDevice != null) {
            return mDefaultDevice;
        }
        try {
            mDefaultDevice = getInternalDbHelper().getDeviceDao().queryForId(Constants.METOLIUS_DEFAULT_DEVICE_ID);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mDefaultDevice;
    }

    @Override
    public void onSelectSetupSection(Section section) {
        // Selecting a subsection pushes another instance of the same fragment, so nested sections
        // stack up and pop back one level at a time.
        Fragment fragment = SetupSectionFragment.newInstance(section, new SetupSectionFragment.OnSelectSetupSectionListener() {
            @Override
            public void onSelect(Section subSection) {
                onSelectSetupSection(subSection);
            }
        }, new SetupSectionFragment.OnSelectSetupFieldListener() {
            @Override
            public void onSelect(Field field) {
                onSelectSetupField(field);
            }
        }, false);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4, R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onSelectSetupField(Field field) {
        // Every screen pushed below uses the same slide animations and goes on the back stack.
        // Back navigation then reverses them and lets the listener retitle the bar.
        Fragment fragment = EnumFieldFragment.newInstance(field, false);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4, R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onSelectMonitoringSection(Section section) {
        Fragment fragment = MonitoringSectionFragment.newInstance(section);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4, R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private View.OnClickListener leftNaviItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * On the root screen or the upgrade screen, back asks for confirmation, and Disconnect
     * finishes the activity. Everywhere else it pops one fragment.
     */
    @Override
    public void onBackPressed() {
        if (mCurrentFragment instanceof DemoModeFragment || mCurrentFragment instanceof FirmwareUpgradeFragment) {
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };

            DialogInterface.OnClickListener disconnectListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            };

            AlertHelper.createAndShowConfirmationDialog(DemoModeActivity.this,
                    getString(R.string.bt_dialog_disconnect_title),
                    getString(R.string.bt_dialog_disconnect_message),
                    getString(R.string.bt_dialog_disconnect_btn_disconnect),
                    getString(R.string.bt_dialog_disconnect_btn_cancel),
                    disconnectListener, cancelListener, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onEditPasscode(boolean isSetupWizard) {
        // The listener is set only in wizard mode; otherwise the fragment gets null.
        PasscodeFragment.PasscodeActionListener listener = null;
        if (isSetupWizard) {
            listener = new PasscodeFragment.PasscodeActionListener() {
                @Override
                public void onPasscodeConfirmed() {
                    // Writing 0 clears the passcode, since getPasscode returns null for any value
                    // of 0 or less.
                    mPasscodeField.setValue(0f);
                }
            };
        }
        Fragment fragment = PasscodeFragment.newInstance(getPasscode(), isSetupWizard, listener);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4, R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onClickSetupWizard() {
        // Passes the current quick-setup list, which is still the empty initial list if it is
        // opened before loading completes.
        Fragment fragment = QuickTemplateBuilderFragment.newInstance(mQuickSetupFields, false);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4, R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void requestInputTemplateName(boolean isQuickTemplate) {
        // Records which flow asked for a name so that saveTemplate knows which fields to store.
        isQuickBuilder = isQuickTemplate;
        Fragment fragment = InputTemplateNameFragment.newInstance(null);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4, R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onClickChooseTemplate() {
        // If either query throws, whatever lists exist at that point, empty ones included, go to
        // the fragment unchanged.
        List<Template> compatibleTemplates = new ArrayList<Template>();
        List<Template> softwareIncompatibleTemplates = new ArrayList<Template>();
        try {
            compatibleTemplates = DataHelper.getCompatibleTemplates(this, mDefaultDevice.getDevice());
            softwareIncompatibleTemplates = DataHelper.getIncompatibleTemplates(this, mDefaultDevice.getDevice());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Fragment fragment = ChoosePreDefinedTemplateFragment.newInstance(compatibleTemplates, softwareIncompatibleTemplates);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4, R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onClickUpgradeFirmware() {
        Fragment fragment = FirmwaresListFragment.newInstance();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4, R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onSelectFirmware(FirmwareInfo firmwareInfo) {
        Fragment fragment = FirmwareDetailFragment.newInstance(firmwareInfo);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4, R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onChangeToFirmware(FirmwareInfo firmwareInfo) {
        Fragment fragment = FirmwareUpgradeFragment.newInstance(firmwareInfo);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4, R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void doChangeFirmware(FirmwareInfo firmwareInfo) {
        // Each call starts a new task and keeps the latest one for onDestroy. Its progress reaches
        // the screen only while FirmwareUpgradeFragment is current.
        mUpgrageFirmwareTask = new UpgrageFirmwareTask();
        mUpgrageFirmwareTask.execute();
    }

    @Override
    public void doPopToConnectionActivity() {
        finish();
    }

    /**
     * In demo mode the report fills the serial number and name slots with the literal
     * "(null)".
     */
    @Override
    public void onClickSendReport() {
        // The format arguments go in the order serial number, device name, then the report body
        // built from the setup section, and the mail is sent as HTML.
        String address = getString(R.string.bt_common_email);
        String subject = getString(R.string.bt_email_report_subject);
        String serialNumber = "(null)";
        String deviceName = "(null)";
        String body = FEConnectBTUtil.getReport(this, mSetupSection);
        openEmailComposer(new String[]{address}, subject, getString(R.string.bt_email_report_content, serialNumber, deviceName, body), null, "text/html");
    }

    @Override
    public void onClickSyncTime() {
        // Only shows a completion toast.
        Toast.makeText(this, getString(R.string.bt_demo_msg_sync_time_complete), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSelectResetField(final Field field) {
        // A null field is ignored, with no reset and no prompt.
        if (field == null) {
            return;
        }

        // When a passcode is set, the reset waits until the passcode fragment confirms it; without
        // one, the reset runs at once.
        if (StringUtils.isNotEmpty(getPasscode())) {
            confirmPasscode(new PasscodeFragment.PasscodeActionListener() {
                @Override
                public void onPasscodeConfirmed() {
                    // Resetting address 141 also clears the passcode to 0 before the reset runs.
                    if (field.getAddress() == 141) {
                        mPasscodeField.setValue(0f);
                    }
                    new ResetTask().execute();
                }
            });
        } else {
            new ResetTask().execute();
        }
    }

    /**
     * Converts the stored float to a whole-number string. For example, 1234.0f gives "1234", while
     * 0, negative values, a missing field or a null value give null, which callers read as no
     * passcode.
     */
    private String getPasscode() {
        if (mPasscodeField == null || mPasscodeField.getValue() == null) {
            return null;
        }
        int number = ((Float) mPasscodeField.getValue()).intValue();
        return number > 0 ? number + "" : null;
    }

    /**
     * Pushes the passcode screen in confirmation mode, with the current passcode to check against;
     * the listener runs once it is confirmed.
     */
    private void confirmPasscode(PasscodeFragment.PasscodeActionListener passcodeActionListener) {
        Fragment fragment = PasscodeFragment.newInstance(getPasscode(), true, passcodeActionListener);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4, R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Shows the applying-settings dialog, waits, then hides it; it does not touch any field.
     */
    private class ResetTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("", getString(R.string.bt_demo_msg_applying_settings), null);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A fixed 2000 ms wait between showing and hiding the dialog.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Runs the same fixed wait as a reset, but pops the current screen when it finishes.
     */
    public void applyQuickSettings() {
        new ApplySettingTask().execute();
    }

    private class ApplySettingTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("", getString(R.string.bt_demo_msg_applying_settings), null);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgressDialog();
            // Pops one screen after the dialog closes, returning from the screen that asked for
            // the apply.
            getSupportFragmentManager().popBackStack();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Started from the right navigation item; it shows the saving dialog for a fixed 2000 ms and
     * does nothing else.
     */
    private class SaveTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("", getString(R.string.bt_demo_msg_saving_settings_to_starter), null);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Drives the upgrade screen: it hides the done button while running, reports progress, then
     * finishes the progress bar and shows the button again.
     */
    private class UpgrageFirmwareTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mCurrentFragment != null && mCurrentFragment instanceof FirmwareUpgradeFragment) {
                ((FirmwareUpgradeFragment) mCurrentFragment).setHiddenDoneButton(true);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mCurrentFragment != null && mCurrentFragment instanceof FirmwareUpgradeFragment) {
                ((FirmwareUpgradeFragment) mCurrentFragment).finishUpgradeProgress();
                ((FirmwareUpgradeFragment) mCurrentFragment).setHiddenDoneButton(false);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (mCurrentFragment != null && mCurrentFragment instanceof FirmwareUpgradeFragment) {
                ((FirmwareUpgradeFragment) mCurrentFragment).updateProgress(values[0]);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // One hundred steps of 20 ms, about two seconds in all, publishing 1 through 100.
                // For example, the 50th step publishes 50. Cancellation ends the loop at the next
                // check.
                for (int i = 0; i < 100 && !isCancelled(); i++) {
                    Thread.sleep(20);
                    publishProgress(i + 1);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Refuses a name that is already in the template table. Otherwise it writes the template and
     * its field values in one transaction, so a failed insert leaves neither the template nor a
     * partial set of its fields.
     */
    @Override
    public void saveTemplate(final String templateName) {
        try {
            QueryBuilder<Template, Integer> queryBuilder = getAppDbHelper().getTemplateDao().queryBuilder();
            Where<Template, Integer> where = queryBuilder.where();
            where.eq("name", templateName);
            // Counts rows whose name equals templateName exactly; any match shows the name-taken
            // toast and saves nothing.
            long count = queryBuilder.countOf();
            if (count > 0) {
                Toast.makeText(this, getString(R.string.bt_msg_template_name_exist), Toast.LENGTH_LONG).show();
            } else {
                TransactionManager.callInTransaction(getAppDbHelper().getConnectionSource(), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        Template template = new Template();
                        template.setName(templateName);
                        template.setQuickTemplate(isQuickBuilder);
                        // The template records the demo device's bit value and name, and the
                        // template chooser filters by that device name.
                        template.setDeviceId(getDevice().getBitValue());
                        template.setDeviceName(getDevice().getDevice());
                        Template templateResult = getAppDbHelper().getTemplateDao().createIfNotExists(template);

                        List<TemplateField> templateFields = new ArrayList<>();
                        // Quick templates store only quick-setup fields that hold a value. Other
                        // templates store the list built from the whole setup section.
                        if (isQuickBuilder) {
                            for (QuickSetup quickSetup : mQuickSetupFields) {
                                if (quickSetup.getField().getValue() != null) {
                                    TemplateField templateField = new TemplateField();
                                    templateField.setTemplate(templateResult);
                                    templateField.setFieldAddress(quickSetup.getField().getAddress());
                                    templateField.setValue(quickSetup.getField().getValue());
                                    templateField.setMultiplier(quickSetup.getField().getMultiplier());
                                    // Address 214 is marked as a string so that ApplyTemplateTask
                                    // does not parse it as a float; every other stored value must
                                    // parse as a float when applied.
                                    if (quickSetup.getField().getAddress() == 214) {
                                        templateField.setValueType("string");
                                    }
                                    templateFields.add(templateField);
                                }
                            }
                        } else {
                            templateFields = FEConnectBTUtil.buildTemplateFieldList(templateResult, mSetupSection);
                        }

                        for (TemplateField templateField : templateFields) {
                            getAppDbHelper().getTemplateFieldDao().create(templateField);
                        }
                        return null;
                    }
                });
                // Runs only after the transaction commits. It returns from the name screen and
                // tells listeners in this app that the template list changed; on SQLException
                // neither happens.
                getSupportFragmentManager().popBackStack();
                Intent intent = new Intent("com.zenlenex.feconnect.bt.TEMPLATES_CHANGED_ACTION");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applyTemplate(final Template selectedTemplate) {
        // Applying a template always needs confirmation; Cancel only dismisses the dialog.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                new ApplyTemplateTask(selectedTemplate).execute();
            }
        };
        AlertHelper.createAndShowConfirmationDialog(this,
                getString(R.string.bt_dialog_choose_template_title),
                getString(R.string.bt_dialog_choose_template_message, selectedTemplate.getName()),
                getString(R.string.bt_dialog_choose_template_btn_apply),
                getString(R.string.bt_dialog_choose_template_btn_cancel),
                okListener, cancelListener, true);
    }

    /**
     * Loads the stored values of one template, writes them into the cached setup section, then
     * recomputes the trip points, with a progress bar that advances once per field visited.
     */
    private class ApplyTemplateTask extends AsyncTask<Void, Integer, Void> {

        private Template mTemplate;
        private int currentProgress = 0;

        public ApplyTemplateTask(Template template) {
            mTemplate = template;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog's maximum is the setup field count from loading, and the task then
            // advances once for every field it visits.
            showProgressDialog("", getString(R.string.bt_demo_msg_applying_settings), mNumOfSetupFields, null);
            // Clearing both formats hides the percentage and count labels, leaving only the bar.
            mProgress.setProgressPercentFormat(null);
            mProgress.setProgressNumberFormat(null);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgressDialog();
            getSupportFragmentManager().popBackStack();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the running count of fields visited so far.
            mProgress.setProgress(values[0]);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                QueryBuilder<TemplateField, Integer> builder = getAppDbHelper().getTemplateFieldDao().queryBuilder();
                Where<TemplateField, Integer> where = builder.where();
                where.eq("template", mTemplate);

                List<TemplateField> templateFields = builder.query();
                Map<Integer, Object> templateFieldMap = new HashMap<>();
                for (TemplateField templateField : templateFields) {
                    // Address 214 keeps its stored string; every other value is parsed with
                    // Float.parseFloat. If two rows share an address, the later row replaces the
                    // earlier one in the map.
                    if (templateField.getFieldAddress() == 214) {
                        templateFieldMap.put(templateField.getFieldAddress(), templateField.getValue());
                    } else {
                        templateFieldMap.put(templateField.getFieldAddress(), Float.parseFloat(templateField.getValue()));
                    }
                }
                // Fields whose address is not in the template keep their current value.
                applyValue(mSetupSection, templateFieldMap);

                // Recomputes the derived trip points because the template may have changed their
                // inputs.
                calculateTripPointFieldsValue();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Visits subsections first, then the section's own fields, the same order getNumOfFields
         * uses.
         */
        private void applyValue(Section section, Map<Integer, Object> templateFieldMap) {
            for (Section subSection : section.getSubsections()) {
                applyValue(subSection, templateFieldMap);
            }
            for (Field field : section.getFields()) {
                applyValue(field, templateFieldMap);
            }
        }

        /**
         * Subfields are applied before the field itself, at every depth. Each field visited,
         * matched or not, costs a 5 ms pause and one progress step.
         */
        private void applyValue(Field field, Map<Integer, Object> templateFieldMap) {
            for (Field subField : field.getSubfields()) {
                applyValue(subField, templateFieldMap);
            }

            if (templateFieldMap.containsKey(field.getAddress())) {
                // Writes the template value through setOriginalValue; fields without a matching
                // address are left untouched.
                field.setOriginalValue(templateFieldMap.get(field.getAddress()));
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            currentProgress++;
            publishProgress(currentProgress);
        }
    }

    /**
     * A non-empty value becomes the new passcode. For example, "1234" is stored as 1234.0f and
     * getPasscode later returns "1234". An empty value stores 0, which clears it.
     */
    @Override
    public void onPasscodeChanged(String value) {
        if (mPasscodeField != null) {
            if (StringUtils.isNotEmpty(value)) {
                mPasscodeField.setValue(Float.valueOf(value));
            } else {
                mPasscodeField.setValue(0f);
            }
        }
        // Clearing the passcode runs the reset dialog and leaves the screen in place; setting one
        // pops back to the previous screen. Both paths run even when the passcode field was never
        // found.
        if (StringUtils.isEmpty(value)) {
            new ResetTask().execute();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }
}
