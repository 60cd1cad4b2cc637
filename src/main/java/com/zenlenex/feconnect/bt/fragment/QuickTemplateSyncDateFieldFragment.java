/*
 * Shows two checkable rows, yes and no, as a single-choice list. A tap, or a stored value equal to
 * the option's float, goes through check. check keeps the one checked row in mCheckedOption and
 * the chosen float in mValue, and it shows the next step. getInputValue then returns that float.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.view.CheckableTextView;

/**
 * Asks whether the device's date and time are synced with this phone. The value is 1f for yes and
 * 0f for no, or null until one is chosen.
 */
public class QuickTemplateSyncDateFieldFragment extends BaseQuickTemplateFieldFragment {

    /**
     * The single checked row; check unchecks it through this reference before marking the new one.
     */
    private CheckableTextView mCheckedOption;
    /**
     * Stays null until a row is tapped or a stored value matches, so getInputValue returns null
     * until then.
     */
    private Float mValue = null;

    @Override
    protected void buildFieldOptions(LayoutInflater inflater, LinearLayout layout) {
        addOption(inflater, layout, R.string.bt_quick_builder_sync_date_yes, 1f);
        addOption(inflater, layout, R.string.bt_quick_builder_sync_date_no, 0f);
    }

    private void addOption(LayoutInflater inflater, LinearLayout layout, int textId, final float value) {
        final CheckableTextView aView = (CheckableTextView) inflater.inflate(R.layout.bt_row_quick_template_field_enum, null);

        if (isTemplateBuilder)
            aView.setBackgroundResource(R.drawable.bt_xml_bg_dark_blue);
        else
            aView.setBackgroundResource(R.drawable.bt_xml_item_bg_gray);

        aView.setText(textId);
        // Starts unchecked. Only a stored Float equal to this option checks it, e.g. 1f for yes; a
        // stored value of another boxed type never equals a Float.
        aView.setChecked(false);
        // Returning to the step keeps the previous choice.
        if (Float.valueOf(value).equals(mField.getValue())) {
            check(aView, value);
        }

        aView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check(aView, value);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A top margin of 1 px leaves a thin gap between the option rows.
        params.setMargins(0, 1, 0, 0);
        layout.addView(aView, params);
    }

    /**
     * Tapping the row that is already checked just checks it again; the value and the visibility
     * of the next step stay the same.
     */
    private void check(CheckableTextView option, float value) {
        if (mCheckedOption != null)
            mCheckedOption.setChecked(false);

        mCheckedOption = option;
        mCheckedOption.setChecked(true);
        mValue = value;
        mTvNextStep.setVisibility(View.VISIBLE);
    }

    @Override
    public Object getInputValue() {
        return mValue;
    }
}
