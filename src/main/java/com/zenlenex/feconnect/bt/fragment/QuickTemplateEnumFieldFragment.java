/*
 * Presents a field's submenu options as a single-choice list of checkable rows and reports the
 * chosen option's numeric value. Rows are built from the field's submenu fields, and the row
 * matching the field's stored value starts checked. A tap moves the check to the tapped row. The
 * next-step control is made visible only once some row is checked.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.SubmenuField;
import com.zenlenex.feconnect.bt.view.CheckableTextView;

public class QuickTemplateEnumFieldFragment extends BaseQuickTemplateFieldFragment {


    /**
     * Row currently checked; it is unchecked before another row takes its place, so at most one
     * row stays checked.
     */
    private CheckableTextView mCheckedOption;
    /**
     * Value of the selected option; it stays null, and getInputValue returns null, until the field
     * has a stored value or a row is tapped.
     */
    private Float mValue = null;


    @Override
    protected void buildFieldOptions(LayoutInflater inflater, LinearLayout layout) {
        if (mField.getSubmenuFields() != null) {
            for (final SubmenuField sf : mField.getSubmenuFields()) {
                final CheckableTextView aView = (CheckableTextView) inflater.inflate(R.layout.bt_row_quick_template_field_enum, null);

                if (isTemplateBuilder)
                    aView.setBackgroundResource(R.drawable.bt_xml_bg_dark_blue);
                else
                    aView.setBackgroundResource(R.drawable.bt_xml_item_bg_gray);

                if (mField.getValue() != null) {

                    // The stored value must be a Float; copying it to mValue means a value kept
                    // from an earlier pass is returned unchanged if nothing is tapped.
                    mValue = (Float) mField.getValue();

                    if (mValue.floatValue() == sf.getValue()) {

                        if (mCheckedOption != null)
                            mCheckedOption.setChecked(false);

                        mCheckedOption = aView;
                        mCheckedOption.setChecked(true);
                        mTvNextStep.setVisibility(View.VISIBLE);
                    } else {
                        aView.setChecked(false);
                    }
                } else {
                    aView.setChecked(false);
                }

                sf.setTranslationFor(aView, getActivity());
                aView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row that is already checked does nothing, so a selection
                        // can't be cleared.
                        if (!aView.isChecked()) {

                            if (mCheckedOption != null)
                                mCheckedOption.setChecked(false);

                            mCheckedOption = aView;
                            mCheckedOption.setChecked(true);
                            mValue = sf.getValue();
                            mTvNextStep.setVisibility(View.VISIBLE);
                        }
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The 1-pixel top margin leaves a thin gap between rows.
                params.setMargins(0, 1, 0, 0);
                layout.addView(aView, params);
            }
        }

    }

    @Override
    public Object getInputValue() {

        return mValue;
    }
}
