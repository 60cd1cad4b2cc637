/*
 * Runs a step-by-step quick setup wizard over a list of QuickSetup fields, showing one field
 * fragment at a time in a child container. Each field fragment's next-step click calls nextStep.
 * nextStep saves the entered value into the current Field and renames the full-load-amps field
 * after the application field. It then shows the next field whose active values include the value
 * just entered, skipping the others recursively. The model series and run type, read from the host
 * device's bit value, change option labels and the FLA name. After the last field the host either
 * applies demo settings or is asked for a template name.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.activities.DemoModeActivity;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.QuickSetup;
import com.zenlenex.feconnect.bt.database.objects.SubmenuField;
import com.zenlenex.feconnect.bt.enums.ModelSeries;
import com.zenlenex.feconnect.bt.enums.RunType;
import com.zenlenex.feconnect.bt.interfaces.IBTConnectActivity;
import com.zenlenex.feconnect.bt.utils.FEConnectBTUtil;

import java.util.ArrayList;
import java.util.List;

public class QuickTemplateBuilderFragment extends Fragment {

    /**
     * Index into mQuickSetupFields of the field on screen; only nextStep advances it.
     */
    private int mCurrentStep = 0;
    private List<QuickSetup> mQuickSetupFields;
    /**
     * The field fragment created last; nextStep reads its input only if it was actually added.
     */
    private BaseQuickTemplateFieldFragment mQuickFieldFragment;
    private View.OnClickListener mNextStepClickListener;
    private IBTConnectActivity mActivity;
    /**
     * Passed to every field fragment, which picks its background from it.
     */
    private boolean mTemplateBuilder = false;
    /**
     * Found by setQuickSetupFields at address 215 (application) and 26 (FLA); each stays null when
     * no field has that address.
     */
    private Field mApplicationField;
    private Field mFLAField;

    public QuickTemplateBuilderFragment() {
        mQuickSetupFields = new ArrayList<>();
    }

    public static QuickTemplateBuilderFragment newInstance(List<QuickSetup> quickSetupFields, boolean templateBuilder) {
        QuickTemplateBuilderFragment fragment = new QuickTemplateBuilderFragment();
        fragment.setQuickSetupFields(quickSetupFields);
        fragment.setTemplateBuilder(templateBuilder);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bt_frag_quick_template_builder, null);

        mNextStepClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nextStep();
            }
        };

        // A fresh start clears all values. On re-creation the step is clamped to the last index.
        // An empty list adds no field fragment.
        if (mQuickSetupFields.isEmpty()) {
            return view;
        }
        if (mCurrentStep == 0) {
            for (QuickSetup setup : mQuickSetupFields) {
                setup.getField().setValue(null);
            }
        } else if (mCurrentStep >= mQuickSetupFields.size()) {
            mCurrentStep = mQuickSetupFields.size() - 1;
        }

        checkDataConstraints();

        // The first field shown is the one at mCurrentStep; it is added rather than replaced
        // because the container starts empty.
        mQuickFieldFragment = BaseQuickTemplateFieldFragment
                .newInstance(mQuickSetupFields.get(mCurrentStep).getField(),
                        mNextStepClickListener, mTemplateBuilder);
        getChildFragmentManager().beginTransaction().add(R.id.container, mQuickFieldFragment).commit();
        return view;
    }

    /**
     * Relabels the application field's options by model series: option 1 becomes Fan for EMS and
     * Submersible Pump for SMS and the submonitor series, option 2 becomes Pump or Surface Pump;
     * other series and other option values keep their labels.
     */
    private void checkDataConstraints() {
        if (mApplicationField != null) {
            // Needs an attached host, since mActivity is set only between onAttach and onDetach.
            ModelSeries ms = FEConnectBTUtil.getModelSeriesFromBitValue(mActivity.getDevice().getBitValue());
            for (SubmenuField sub : mApplicationField.getSubmenuFields()) {
                float value = sub.getValue();
                if (value == 1) {
                    if (ms == ModelSeries.EMS) {
                        sub.setEnumerator("Fan");
                    } else if (ms == ModelSeries.SMS
                            || ms == ModelSeries.SUBMONITOR_US
                            || ms == ModelSeries.SUBMONITOR_EU) {
                        sub.setEnumerator("Submersible Pump");
                    }
                } else if (value == 2) {
                    if (ms == ModelSeries.EMS) {
                        sub.setEnumerator("Pump");
                    } else if (ms == ModelSeries.SMS
                            || ms == ModelSeries.SUBMONITOR_US
                            || ms == ModelSeries.SUBMONITOR_EU) {
                        sub.setEnumerator("Surface Pump");
                    }
                }
            }
        }
    }

    /**
     * Replaces the list and scans it once; if several fields share an address, the last one found
     * wins.
     */
    public void setQuickSetupFields(List<QuickSetup> quickSetupFields) {
        this.mQuickSetupFields = quickSetupFields;
        for (QuickSetup quickSetup : mQuickSetupFields) {
            // 215: application field, 26: full load amps field
            if (quickSetup.getField().getAddress() == 215) {
                mApplicationField = quickSetup.getField();
            } else if (quickSetup.getField().getAddress() == 26) {
                mFLAField = quickSetup.getField();
            }
        }
    }

    private void nextStep() {
        Field currentField = mQuickSetupFields.get(mCurrentStep).getField();
        if (mQuickFieldFragment.isAdded())
            currentField.setValue(mQuickFieldFragment.getInputValue());

        // Relabels FLA: a two-speed device always gets High-Speed FLA; otherwise application value
        // 1 gives SFA and any other value FLA. For example, a single-speed device with value 2
        // gets "FLA".
        if (currentField.getAddress() == 215) {
            if (mFLAField != null) {
                RunType runType = FEConnectBTUtil.getRunTypeFromBitValue(mActivity.getDevice().getBitValue());
                if (runType == RunType.TWO_SPEED) {
                    mFLAField.setDisplayName("High-Speed FLA");
                } else if ((float) currentField.getValue() == 1.0f) {//Fan
                    mFLAField.setDisplayName("SFA");
                } else {
                    mFLAField.setDisplayName("FLA");
                }
            }
        }

        // Once the index passes the last field, the else branch below ends the wizard.
        mCurrentStep++;

        if (mCurrentStep < mQuickSetupFields.size()) {
            Field mNextField = mQuickSetupFields.get(mCurrentStep).getField();
            mQuickFieldFragment = BaseQuickTemplateFieldFragment
                    .newInstance(mNextField, mNextStepClickListener, mTemplateBuilder);

            // A null or empty active-value list means the field always applies. A skipped field's
            // fragment is never added, so the recursion leaves that field's value unchanged, and
            // the field after it is compared against that unchanged value.
            if (mNextField.getActiveValue() == null || mNextField.getActiveValue().isEmpty()
                    || mNextField.getActiveValue().contains(currentField.getValue()))
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, mQuickFieldFragment)
                        .setCustomAnimations(R.anim.slide_in_left_v4, R.anim.slide_out_right_v4,
                                R.anim.slide_in_right_v4, R.anim.slide_out_left_v4)
                        .commit();
            else
                nextStep();

        } else {
            // A demo-mode host applies the collected values directly; any other host is asked for
            // a template name.
            if (mActivity instanceof DemoModeActivity)
                ((DemoModeActivity) mActivity).applyQuickSettings();
            else
                mActivity.requestInputTemplateName(true);
        }
    }

    public void setTemplateBuilder(boolean templateBuilder) {
        this.mTemplateBuilder = templateBuilder;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (IBTConnectActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }
}
