/*
 * Lets the user create a new template or edit a stored one. A template is a named set of device
 * field values, and each screen of the editor is a fragment swapped into one container. onCreate
 * picks edit or create mode from the intent, shows the section overview first, registers a local
 * broadcast receiver and starts a background load of the setup section tree and the quick-setup
 * list. The loaded tree is scanned for eleven special fields by address. From these, four
 * trip-point values are derived and recomputed whenever one of their inputs changes. saveTemplate
 * and handleDeleteTemplate write the template row and its TemplateField rows to the app database
 * inside one ORMLite transaction and then finish with RESULT_OK.
 */
package com.zenlenex.feconnect.bt.activities;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.Device;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.FirmwareInfo;
import com.zenlenex.feconnect.bt.database.objects.QuickSetup;
import com.zenlenex.feconnect.bt.database.objects.Section;
import com.zenlenex.feconnect.bt.database.objects.Template;
import com.zenlenex.feconnect.bt.database.objects.TemplateField;
import com.zenlenex.feconnect.bt.fragment.DemoModeFragment;
import com.zenlenex.feconnect.bt.fragment.EnumFieldFragment;
import com.zenlenex.feconnect.bt.fragment.InputTemplateNameFragment;
import com.zenlenex.feconnect.bt.fragment.NewTemplateFragment;
import com.zenlenex.feconnect.bt.fragment.QuickTemplateBuilderFragment;
import com.zenlenex.feconnect.bt.fragment.SetupSectionFragment;
import com.zenlenex.feconnect.bt.interfaces.IBTConnectActivity;
import com.zenlenex.feconnect.bt.receivers.FieldValueChangedBroadcastReceiver;
import com.zenlenex.feconnect.bt.utils.AlertHelper;
import com.zenlenex.feconnect.bt.utils.Constants;
import com.zenlenex.feconnect.bt.utils.DataHelper;
import com.zenlenex.feconnect.bt.utils.FEConnectBTUtil;
import com.zenlenex.feconnect.bt.view.NavigationBarView;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Most IBTConnectActivity callbacks have empty bodies here. Only getDevice, onSelectSetupSection,
 * onSelectSetupField, onClickSetupWizard, requestInputTemplateName and saveTemplate act.
 */
public class NewTemplateActivity extends BaseActivity implements IBTConnectActivity {
    /**
     * In edit mode this is looked up by the template's device id; in create mode it comes from the
     * intent. It stays null if the lookup throws, and ORMLite's queryForId returns null when no
     * row matches.
     */
    private Device mDevice;
    /**
     * Root of the setup section tree built in the background. It is null until loading succeeds,
     * and a non-quick save turns its whole tree into TemplateField rows.
     */
    private Section mSetupSection;
    /**
     * A non-null value from the intent means edit mode. In create mode saveTemplate replaces it
     * with the newly stored row.
     */
    private Template mSelectedTemplate;
    /**
     * Starts as the empty list made in the constructor and is replaced only when the background
     * load succeeds. If the wizard opens before then, it is given the empty list.
     */
    private List<QuickSetup> mQuickSetupFields;

    /**
     * Updated on every back-stack change. The load completion and the field-change receiver use it
     * to decide which fragment to refresh.
     */
    private Fragment mCurrentFragment;
    private NavigationBarView mNavigationBar;
    private FieldValueChangedBroadcastReceiver mFieldValueChangedBroadcastReceiver;

    /**
     * Filled in by checkSpecialField while the tree is scanned. Each field stays null when its
     * address is absent from the tree, and the calculate methods then skip the output or write 0.
     */
    private Field mFLAField;
    private Field mOverLevelThresholdField;
    private Field mOverKwTripPointField;
    private Field mOverVoltageLevelField;
    private Field mOverVoltageTripPointField;
    private Field mServiceFactorField;
    private Field mNominalVoltageField;
    private Field mUnderLevelThresholdField;
    private Field mUnderKwTripPointField;
    private Field mUnderVoltageLevelField;
    private Field mUnderVoltageTripPointField;

    /**
     * Set by requestInputTemplateName. It chooses whether saveTemplate writes the quick-setup
     * values or the full setup section.
     */
    private boolean isQuickBuilder = false;
    /**
     * True when a template came in the intent. It changes the titles and the duplicate-name query,
     * and makes save update the row instead of creating one.
     */
    private boolean isEditMode = false;

    /**
     * The left button acts as Back, popping the current fragment. The right button opens the name
     * prompt for a full, non-quick save.
     */
    NavigationBarView.NavigationBarOnClickListener navigationBarOnClickListener = new NavigationBarView.NavigationBarOnClickListener() {
        @Override
        public void onLeftNaviClick(View view) {
            onBackPressed();
        }

        @Override
        public void onRightNaviClick(View view) {
            requestInputTemplateName(false);
        }
    };

    /**
     * The list is created here so the wizard is never handed null, even when it opens before
     * loading completes.
     */
    public NewTemplateActivity() {
        mQuickSetupFields = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bt_activity_new_template);

        mNavigationBar = (NavigationBarView) findViewById(R.id.new_template_navi_bar);
        mNavigationBar.setNavigationBarOnClickListener(navigationBarOnClickListener);

        // Extras are keyed by the class names of Template and Device. Whether a template is
        // present decides the mode for the rest of the activity's life.
        mSelectedTemplate = (Template) getIntent().getSerializableExtra(Template.class.getName());
        if (mSelectedTemplate != null) {
            isEditMode = true;

            try {
                // Templates without a device id fall back to a default device
                int deviceBitValue = mSelectedTemplate.getDeviceId() == -1 ? Constants.METOLIUS_DEFAULT_DEVICE_ID : mSelectedTemplate.getDeviceId();

                // The device table is read through getInternalDbHelper, whereas templates are read
                // and written through getAppDbHelper.
                mDevice = getInternalDbHelper().getDeviceDao().queryForId(deviceBitValue);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            mDevice = (Device) getIntent().getSerializableExtra(Device.class.getName());
        }

        // Keeps the navigation bar title and right-button visibility matched to the fragment now
        // on top. Only the NewTemplateFragment case shows the right button; the other listed
        // fragments hide it, and any unlisted fragment leaves the bar as it was.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                mCurrentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (mCurrentFragment instanceof NewTemplateFragment) {
                    mNavigationBar.setRightItemVisibility(View.VISIBLE);
                    if (isEditMode) {
                        mNavigationBar.setLeftItemText(getString(R.string.bt_edit_template));
                    } else {
                        mNavigationBar.setLeftItemText(getString(R.string.bt_new_template));
                    }
                } else if (mCurrentFragment instanceof SetupSectionFragment) {
                    mNavigationBar.setRightItemVisibility(View.GONE);
                    mNavigationBar.setLeftItemText(((SetupSectionFragment) mCurrentFragment).getSection().getTranslatedName(NewTemplateActivity.this));
                } else if (mCurrentFragment instanceof EnumFieldFragment) {
                    mNavigationBar.setRightItemVisibility(View.GONE);
                    mNavigationBar.setLeftItemText(((EnumFieldFragment) mCurrentFragment).getField().getTranslatedName(NewTemplateActivity.this));
                } else if (mCurrentFragment instanceof QuickTemplateBuilderFragment) {
                    mNavigationBar.setRightItemVisibility(View.GONE);
                    mNavigationBar.setLeftItemText(getString(R.string.bt_quick_template_builder));
                } else if (mCurrentFragment instanceof InputTemplateNameFragment) {
                    mNavigationBar.setRightItemVisibility(View.GONE);
                    mNavigationBar.setLeftItemText(getString(R.string.bt_tempate_name_title));
                }
            }
        });

        // The title is set here as well, because the listener above only runs on later back-stack
        // changes.
        if (isEditMode) {
            mNavigationBar.setLeftItemText(getString(R.string.bt_edit_template));
        } else {
            mNavigationBar.setLeftItemText(getString(R.string.bt_new_template));
        }

        // Added without addToBackStack, so this overview fragment is the base of the stack and is
        // never popped by the fragment manager.
        mCurrentFragment = NewTemplateFragment.newInstance(mSelectedTemplate);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, mCurrentFragment);
        fragmentTransaction.commit();

        mFieldValueChangedBroadcastReceiver = new FieldValueChangedBroadcastReceiver(new FieldValueChangedBroadcastReceiver.OnFieldValueChangedListener() {
            @Override
            public void onFieldValueChanged(int fieldCode) {
                // The codes tested here are the addresses checkSpecialField records as trip-point
                // inputs: 26 FLA, 29 service factor, 57 nominal voltage, 59 and 65 the over and
                // under voltage levels, 79 and 87 the under and over thresholds. Only the outputs
                // that depend on the changed input are recomputed. Code 57 feeds all four
                // formulas, so all four run, while code 59 touches only the over-voltage trip
                // point.
                if (fieldCode == 26) {
                    calculateUnderKwTripPoint();
                    calculateOverKwTripPoint();
                } else if (fieldCode == 29) {
                    calculateUnderKwTripPoint();
                    calculateOverKwTripPoint();
                } else if (fieldCode == 57) {
                    calculateUnderVoltageTripPoint();
                    calculateOverVoltageTripPoint();
                    calculateUnderKwTripPoint();
                    calculateOverKwTripPoint();
                } else if (fieldCode == 59) {
                    calculateOverVoltageTripPoint();
                } else if (fieldCode == 65) {
                    calculateUnderVoltageTripPoint();
                } else if (fieldCode == 79) {
                    calculateUnderKwTripPoint();
                } else if (fieldCode == 87) {
                    calculateOverKwTripPoint();
                }

                // After recomputing, the visible fragment is told to redraw so the derived values
                // appear at once. Other fragment types are not refreshed.
                if (mCurrentFragment instanceof DemoModeFragment) {
                    ((DemoModeFragment) mCurrentFragment).reloadData();
                } else if (mCurrentFragment instanceof SetupSectionFragment) {
                    ((SetupSectionFragment) mCurrentFragment).refreshTripPointFieldValue();
                }
            }
        });
        // Only broadcasts sent through LocalBroadcastManager with this exact action reach the
        // receiver, and onDestroy unregisters it.
        IntentFilter fieldValueChangedFilter = new IntentFilter("com.zenlenex.feconnect.bt.FIELD_VALUE_CHANGED_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(mFieldValueChangedBroadcastReceiver, fieldValueChangedFilter);

        // Called last so the receiver and the first fragment already exist when loading completes
        // and sections are handed over.
        loadDataInBackground(mDevice);
    }

    @Override
    public Device getDevice() {
        return mDevice;
    }

    @Override
    public void applyTemplate(Template template) {

    }

    @Override
    public void onClickSyncTime() {

    }

    @Override
    public void onClickSendReport() {

    }

    @Override
    public void onClickUpgradeFirmware() {

    }

    @Override
    public void onClickChooseTemplate() {

    }

    @Override
    public void doPopToConnectionActivity() {

    }

    @Override
    public void onSelectMonitoringSection(Section monitoringSection) {

    }

    @Override
    public void onSelectSetupSection(Section section) {
        // Each chosen section pushes a new SetupSectionFragment. Picking a subsection calls back
        // into this method, so nesting deepens by one entry per level and Back climbs up one level
        // at a time.
        SetupSectionFragment nextFragment = SetupSectionFragment.newInstance(section, new SetupSectionFragment.OnSelectSetupSectionListener() {
            @Override
            public void onSelect(Section section) {
                onSelectSetupSection(section);
            }
        }, new SetupSectionFragment.OnSelectSetupFieldListener() {
            @Override
            public void onSelect(Field field) {
                onSelectSetupField(field);
            }
        }, true);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Four animations: enter and exit for this transaction, then pop-enter and pop-exit, which
        // play when Back reverses it.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4, R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        fragmentTransaction.replace(R.id.fragment_container, nextFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onSelectSetupField(Field field) {
        // The field editor goes on top of the current section, so Back returns to that section.
        EnumFieldFragment nextFragment = EnumFieldFragment.newInstance(field, true);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4, R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        fragmentTransaction.replace(R.id.fragment_container, nextFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onSelectResetField(Field field) {

    }

    @Override
    public void onEditPasscode(boolean isOldPasscode) {

    }

    @Override
    public void onPasscodeChanged(String passcode) {

    }

    @Override
    public void onSelectFirmware(FirmwareInfo firmware) {

    }

    @Override
    public void onChangeToFirmware(FirmwareInfo firmware) {

    }

    @Override
    public void doChangeFirmware(FirmwareInfo firmware) {

    }

    @Override
    public void onClickSetupWizard() {
        // Hands the wizard the current mQuickSetupFields list. saveTemplate later reads the values
        // to store from the QuickSetup entries held in this field.
        QuickTemplateBuilderFragment nextFragment = QuickTemplateBuilderFragment.newInstance(mQuickSetupFields, true);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4, R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        fragmentTransaction.replace(R.id.fragment_container, nextFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void requestInputTemplateName(boolean isQuickTemplate) {
        // Stored for saveTemplate, which is called afterwards with the entered name. The
        // navigation bar's right button always passes false.
        this.isQuickBuilder = isQuickTemplate;

        // Receives mSelectedTemplate, which is null in create mode.
        InputTemplateNameFragment nextFragment = InputTemplateNameFragment.newInstance(mSelectedTemplate);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4, R.anim.slide_in_right_v4, R.anim.slide_out_left_v4);
        fragmentTransaction.replace(R.id.fragment_container, nextFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Asks for confirmation before deleting. Only the positive button goes on to
     * handleDeleteTemplate; the negative one just closes the dialog.
     */
    public void deleteTemplate() {
        DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handleDeleteTemplate();
            }
        };

        DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        AlertHelper.createAndShowConfirmationDialog(this, getString(R.string.bt_dialog_delete_template_title), getString(R.string.bt_dialog_delete_template_message),
                getString(R.string.bt_dialog_delete_template_btn_delete), getString(R.string.bt_dialog_delete_template_btn_cancel), positiveButtonListener, negativeButtonListener, true);
    }

    private void handleDeleteTemplate() {
        // In create mode there is no stored template, so there is nothing to delete.
        if (!isEditMode) {
            return;
        }

        try {
            // The template's field rows and then the template row are removed in one transaction,
            // so both go or neither does. On SQLException the trace is printed and the activity
            // stays open with no result set.
            TransactionManager.callInTransaction(getAppDbHelper().getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    DeleteBuilder<TemplateField, Integer> deleteBuilder = getAppDbHelper().getTemplateFieldDao().deleteBuilder();
                    deleteBuilder.where().eq("template", mSelectedTemplate);
                    deleteBuilder.delete();

                    getAppDbHelper().getTemplateDao().delete(mSelectedTemplate);
                    return null;
                }
            });

            // Reached only after the transaction has committed.
            setResult(RESULT_OK);
            finish();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveTemplate(final String templateName) {
        // A duplicate name shows a toast and keeps the screen open. Otherwise the template and its
        // field rows are written in one transaction and the activity finishes.
        try {
            QueryBuilder<Template, Integer> queryBuilder = getAppDbHelper().getTemplateDao().queryBuilder();
            if (isEditMode) {
                // The edited template's own row is excluded, so keeping its current name is
                // allowed. For example, editing id 5 named "A" and saving as "A" counts rows named
                // "A" whose id is not 5, finds 0, and continues.
                queryBuilder.where().ne("id", mSelectedTemplate.getId()).and().eq("name", templateName);
            } else {
                queryBuilder.where().eq("name", templateName);
            }
            if (queryBuilder.countOf() > 0) {
                Toast.makeText(this, getString(R.string.bt_msg_template_name_exist), Toast.LENGTH_LONG).show();
                return;
            }

            TransactionManager.callInTransaction(getAppDbHelper().getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    if (isEditMode) {
                        // Editing always clears the quick-template flag and leaves the stored
                        // device id and device name unchanged.
                        mSelectedTemplate.setName(templateName);
                        mSelectedTemplate.setQuickTemplate(false);

                        getAppDbHelper().getTemplateDao().update(mSelectedTemplate);
                    } else {
                        mSelectedTemplate = new Template();
                        mSelectedTemplate.setName(templateName);
                        mSelectedTemplate.setQuickTemplate(isQuickBuilder);

                        mSelectedTemplate.setDeviceId(mDevice.getBitValue());
                        mSelectedTemplate.setDeviceName(mDevice.getDevice());

                        // createIfNotExists returns the stored object, which is assigned back so
                        // the TemplateField rows built below point at the persisted template.
                        mSelectedTemplate = getAppDbHelper().getTemplateDao().createIfNotExists(mSelectedTemplate);
                    }

                    List<TemplateField> templateFields = new ArrayList<>();
                    // Quick path: one row per quick-setup field that holds a value, and fields
                    // with a null value are skipped. The field at address 214 is stored with value
                    // type "string"; all others keep the row's default type.
                    if (isQuickBuilder) {
                        for (QuickSetup quickSetup : mQuickSetupFields) {
                            if (quickSetup.getField().getValue() == null) {
                                continue;
                            }

                            TemplateField templateField = new TemplateField();
                            templateField.setTemplate(mSelectedTemplate);
                            templateField.setFieldAddress(quickSetup.getField().getAddress());
                            templateField.setValue(quickSetup.getField().getValue());
                            templateField.setMultiplier(quickSetup.getField().getMultiplier());
                            if (quickSetup.getField().getAddress() == 214) {
                                templateField.setValueType("string");
                            }

                            templateFields.add(templateField);
                        }
                    } else {
                        // Full path: in edit mode the old rows are deleted first, then
                        // buildTemplateFieldList turns the setup tree into new rows. The quick
                        // path above does no delete.
                        if (isEditMode) {
                            DeleteBuilder<TemplateField, Integer> deleteBuilder = getAppDbHelper().getTemplateFieldDao().deleteBuilder();
                            deleteBuilder.where().eq("template", mSelectedTemplate);
                            deleteBuilder.delete();
                        }
                        templateFields = FEConnectBTUtil.buildTemplateFieldList(mSelectedTemplate, mSetupSection);
                    }
                    // Rows are created inside the same transaction, so a failure on any row rolls
                    // back the template write as well.
                    for (TemplateField templateField : templateFields) {
                        getAppDbHelper().getTemplateFieldDao().create(templateField);
                    }

                    return null;
                }
            });

            setResult(RESULT_OK);
            finish();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so that field-change broadcasts stop reaching this
        // activity once it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFieldValueChangedBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * A field counts as set only when the scan found it and it holds a non-null value.
     */
    private boolean hasValue(Field field) {
        return field != null && field.getValue() != null;
    }

    /**
     * Recomputes all four derived trip points. In this class it is called once, right after the
     * setup tree is scanned.
     */
    private void calculateTripPointFieldsValue() {
        calculateOverVoltageTripPoint();
        calculateUnderVoltageTripPoint();
        calculateOverKwTripPoint();
        calculateUnderKwTripPoint();
    }

    private void calculateOverVoltageTripPoint() {
        // Nothing happens when the trip-point field itself was not found. When nominal voltage or
        // the over-voltage level is missing, the output is set to 0 rather than keeping an old
        // value.
        if (mOverVoltageTripPointField != null) {
            if (hasValue(mNominalVoltageField) && hasValue(mOverVoltageLevelField)) {
                float overVoltageLevel = (float) mOverVoltageLevelField.getValue();
                float nominalVoltage = (float) mNominalVoltageField.getValue();
                mOverVoltageTripPointField.setValue(FEConnectBTUtil.calculateVoltageTripPoint(nominalVoltage, overVoltageLevel));
            } else {
                mOverVoltageTripPointField.setValue(0f);
            }
        }
    }

    private void calculateUnderVoltageTripPoint() {
        // Same rule as the over-voltage case, with the under-voltage level as the second input.
        if (mUnderVoltageTripPointField != null) {
            if (hasValue(mNominalVoltageField) && hasValue(mUnderVoltageLevelField)) {
                float underVoltageLevel = (float) mUnderVoltageLevelField.getValue();
                float nominalVoltage = (float) mNominalVoltageField.getValue();
                mUnderVoltageTripPointField.setValue(FEConnectBTUtil.calculateVoltageTripPoint(nominalVoltage, underVoltageLevel));
            } else {
                mUnderVoltageTripPointField.setValue(0f);
            }
        }
    }

    private void calculateOverKwTripPoint() {
        // Needs four inputs, passed to calculatePowerTripPoint in the order FLA, service factor,
        // nominal voltage, threshold. If any one is missing the output becomes 0.
        if (mOverKwTripPointField != null) {
            if (hasValue(mNominalVoltageField) && hasValue(mFLAField) && hasValue(mServiceFactorField) && hasValue(mOverLevelThresholdField)) {
                float nominalVoltage = (float) mNominalVoltageField.getValue();
                float fla = (float) mFLAField.getValue();
                float serviceFactor = (float) mServiceFactorField.getValue();
                float overLevelThreshold = (float) mOverLevelThresholdField.getValue();
                mOverKwTripPointField.setValue(FEConnectBTUtil.calculatePowerTripPoint(fla, serviceFactor, nominalVoltage, overLevelThreshold));
            } else {
                mOverKwTripPointField.setValue(0f);
            }
        }
    }

    private void calculateUnderKwTripPoint() {
        // Same rule as the over-kW case, with the under-level threshold in place of the over-level
        // threshold.
        if (mUnderKwTripPointField != null) {
            if (hasValue(mNominalVoltageField) && hasValue(mFLAField) && hasValue(mServiceFactorField) && hasValue(mUnderLevelThresholdField)) {
                float nominalVoltage = (float) mNominalVoltageField.getValue();
                float fla = (float) mFLAField.getValue();
                float serviceFactor = (float) mServiceFactorField.getValue();
                float underLevelThreshold = (float) mUnderLevelThresholdField.getValue();
                mUnderKwTripPointField.setValue(FEConnectBTUtil.calculatePowerTripPoint(fla, serviceFactor, nominalVoltage, underLevelThreshold));
            } else {
                mUnderKwTripPointField.setValue(0f);
            }
        }
    }

    /**
     * Matches a field by address, keeps it in the matching member, then recurses into its
     * subfields so nested fields are found too. If an address occurs more than once, the last
     * field visited wins.
     */
    private void checkSpecialField(Field field) {
        if (field.getAddress() == 26) {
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

        for (Field subfield : field.getSubfields()) {
            checkSpecialField(subfield);
        }
    }

    /**
     * Walks the tree depth-first, scanning subsections before this section's own fields. So when
     * an address repeats, a field placed directly in a parent section overrides the one found in
     * its subsections.
     */
    private void findSpecialFieldsInSection(Section section) {
        for (Section subsection : section.getSubsections()) {
            findSpecialFieldsInSection(subsection);
        }
        for (Field field : section.getFields()) {
            checkSpecialField(field);
        }
    }

    private void loadDataInBackground(final Device device) {
        // Shows a wait dialog, then builds the setup tree and the quick-setup list off the UI
        // thread. A final continuation on the UI thread hides the dialog and gives the top-level
        // subsections to the overview fragment.
        showProgressDialog("", getString(R.string.bt_msg_wait), null);
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Both helper tasks are already complete when returned. With Bolts' default
                // immediate executor, these continuations therefore run on this background thread
                // before call returns, and the UI continuation sees the loaded data.
                getSetupSectionTask(device).continueWithTask(new Continuation<Section, Task<List<QuickSetup>>>() {
                    @Override
                    public Task<List<QuickSetup>> then(Task<Section> task) throws Exception {
                        // A failed section load is skipped, but the quick-setup load below still
                        // runs; mSetupSection then stays null and no trip points are computed.
                        if (!task.isCancelled() && !task.isFaulted()) {
                            mSetupSection = task.getResult();

                            findSpecialFieldsInSection(mSetupSection);
                            calculateTripPointFieldsValue();
                        }

                        return getQuickSetupFieldsTask(device);
                    }
                }).continueWith(new Continuation<List<QuickSetup>, Void>() {
                    @Override
                    public Void then(Task<List<QuickSetup>> task) throws Exception {
                        // On failure mQuickSetupFields keeps the empty list from the constructor.
                        if (!task.isCancelled() && !task.isFaulted()) {
                            mQuickSetupFields = task.getResult();
                        }

                        return null;
                    }
                });
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // continueWith runs whether or not loading failed, so the dialog is hidden in both
                // cases.
                hideProgressDialog();

                // Sections are handed over only if the overview is still on top and the tree
                // loaded. If the user has already moved to another fragment, the overview is not
                // updated here.
                if (mCurrentFragment instanceof NewTemplateFragment) {
                    if (mSetupSection != null) {
                        ((NewTemplateFragment) mCurrentFragment).setSections(mSetupSection.getSubsections());
                    }
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private Task<Section> getSetupSectionTask(final Device device) {
        // Wraps a synchronous database read in an already-completed Task. It holds the result on
        // success or the error on SQLException, which the continuation then sees as faulted.
        TaskCompletionSource<Section> taskCompletionSource = new TaskCompletionSource<>();
        try {
            Section section = DataHelper.getSetupSectionModelForTemplateBuilder(this, device, mSelectedTemplate, isEditMode);

            taskCompletionSource.setResult(section);
        } catch (SQLException e) {
            e.printStackTrace();

            taskCompletionSource.setError(e);
        }

        return taskCompletionSource.getTask();
    }

    private Task<List<QuickSetup>> getQuickSetupFieldsTask(final Device device) {
        // Same pattern as getSetupSectionTask, applied to the quick-setup list for the wizard.
        TaskCompletionSource<List<QuickSetup>> taskCompletionSource = new TaskCompletionSource<>();
        try {
            List<QuickSetup> fields = DataHelper.getQuickSetupFields(this, device);

            taskCompletionSource.setResult(fields);
        } catch (SQLException e) {
            e.printStackTrace();

            taskCompletionSource.setError(e);
        }

        return taskCompletionSource.getTask();
    }
}
