/*
 * Editable numeric row. Typing is limited by a DecimalInputFilter built from the multiplier, and
 * the value is committed when the keyboard's Done is pressed or the edit text reports that editing
 * finished. On commit it is clamped into the field's range, written to mField, reformatted, pushed
 * to subfield rows, and broadcast locally for a fixed set of addresses. A red out-of-bound label
 * shows when the stored value is missing or outside the range.
 */
package com.zenlenex.feconnect.bt.view.fieldview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.Range;
import com.zenlenex.feconnect.bt.fragment.SetupSectionFragment;
import com.zenlenex.feconnect.bt.utils.FEConnectBTUtil;
import com.zenlenex.feconnect.bt.utils.StringUtils;
import com.zenlenex.feconnect.bt.utils.Utils;
import com.zenlenex.feconnect.bt.view.OnFinishEditingListener;

import java.text.DecimalFormat;

public class NumberPadFieldView extends BaseFieldView {

    private TextView mTvTitle, mTvUnit, mTvOutOfBound;
    private ClearableEditText mEtValue;
    private LinearLayout mSubfieldsContainer;

    private DecimalFormat mValueFormat;

    public NumberPadFieldView(Context context, Field field, SetupSectionFragment.OnSelectSetupFieldListener listener, boolean templateBuilder) {
        super(context, field, listener, templateBuilder);
    }

    @Override
    protected void init(Context context) {
        inflate(getContext(), R.layout.bt_row_number_pad, this);

        mTvTitle = (TextView) findViewById(R.id.title_text_view);
        mTvUnit = (TextView) findViewById(R.id.unit_text_view);
        mEtValue = (ClearableEditText) findViewById(R.id.value_edit_text);
        mTvOutOfBound = (TextView) findViewById(R.id.out_of_bound_text_view);
        mSubfieldsContainer = (LinearLayout) findViewById(R.id.content_view);

        // Selecting all on focus lets the user overwrite the value without clearing it first.
        mEtValue.setSelectAllOnFocus(true);
        mEtValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the keyboard, drops focus, then calls onFinishEditing, which reaches
                // verifyAndUpdateFieldValue through the listener below; returning true consumes
                // the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Utils.hideKeyboard(mEtValue);
                    mEtValue.clearFocus();

                    mEtValue.onFinishEditing();
                    return true;
                }
                return false;
            }
        });
        mEtValue.setOnFinishEditingListener(new OnFinishEditingListener() {
            @Override
            public void onFinishEditing() {
                verifyAndUpdateFieldValue();
            }
        });

        // A tap anywhere on the row focuses the edit text and opens the soft keyboard.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtValue.requestFocus();
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mEtValue, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        if (mTemplateBuilder) {
            setBackgroundResource(R.color.bt_cell_background_color);
        } else {
            setBackgroundResource(R.color.bt_item_gray_background_color);
        }

        // The base constructor calls updateFieldValueToUI again right after this, so it runs twice
        // while the row is being built.
        updateFieldValueToUI();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void updateFieldValueToUI() {
        mTvTitle.setText(mField.getTranslatedName(getContext()));

        if (StringUtils.isNotEmpty(mField.getUnits())) {
            mTvUnit.setText(mField.getUnits());
        } else {
            mTvUnit.setVisibility(View.GONE);
        }

        // The filter is rebuilt on every refresh because setField may bring a field with a
        // different multiplier.
        mEtValue.setFilters(new InputFilter[]{new DecimalInputFilter(mField.getMultiplier())});

        // Kept in a field so verifyAndUpdateFieldValue formats with the same pattern.
        mValueFormat = FEConnectBTUtil.getDecimalFormatForField(mField, false);
        // A null value leaves the edit text as it was.
        if (mField.getValue() != null) {
            float value = (Float) mField.getValue();
            mEtValue.setText(mValueFormat.format(value));
        }

        if (isValidValue((Float) mField.getValue())) {
            mTvOutOfBound.setVisibility(View.GONE);
        } else {
            mTvOutOfBound.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bounds are inclusive; null is never valid, and with no range any non-null value is valid.
     */
    private boolean isValidValue(Float value) {
        if (value == null) {
            return false;
        } else if (mField.getRange() == null) {
            return true;
        } else {
            return value >= mField.getRange().getMinRange() && value <= mField.getRange().getMaxRange();
        }
    }

    @SuppressLint("SetTextI18n")
    private void verifyAndUpdateFieldValue() {
        String content = mEtValue.getText().toString();
        Float currentValue = (Float) mField.getValue(), newValue;
        Range range = mField.getRange();

        // Empty input keeps or repairs the stored value. With range 0..100: current null gives 0,
        // current -5 gives 0, current 150 gives 100, and current 50 stays 50. With no range the
        // current value is kept, and a null one means nothing is written.
        if (StringUtils.isEmpty(content)) { // --> set newValue to min or set to current value
            if (range == null || (currentValue != null && !(currentValue < range.getMinRange()))) {
                // currentValue is non-null here whenever range is non-null, because the outer
                // condition required it.
                if (range != null && currentValue > range.getMaxRange()) {
                    newValue = range.getMaxRange();
                } else {
                    newValue = currentValue;
                }
            } else {
                newValue = range.getMinRange();
            }

        } else { // --> clamp the entered value into the range
            try {
                float value = Float.parseFloat(content);
                // Values strictly inside the range are kept, and others are clamped. With range
                // 10..50: "30" stays 30, "5" becomes 10, and "60" becomes 50.
                if (range == null || value > range.getMinRange() && value < range.getMaxRange()) {
                    newValue = value;
                } else if (value <= range.getMinRange()) {
                    newValue = range.getMinRange();
                } else {
                    newValue = range.getMaxRange();
                }
            } catch (NumberFormatException e) {
                if (range == null || (currentValue != null && !(currentValue < range.getMinRange()))) {
                    if (range != null && currentValue > range.getMaxRange()) {
                        newValue = range.getMaxRange();
                    } else {
                        newValue = currentValue;
                    }
                } else {
                    newValue = range.getMinRange();
                }
            }
        }

        // newValue is null only when there is no range and no stored value; then neither the field
        // nor the text is touched.
        if (newValue != null) {
            mField.setValue(newValue);
            mEtValue.setText(mValueFormat.format(newValue));
            mTvOutOfBound.setVisibility(View.GONE);

            onValueChanged(newValue);
        }
    }

    /**
     * Children are notified first through the base, then a local broadcast carrying the address
     * goes out for the listed addresses only.
     */
    @Override
    protected void onValueChanged(Float newValue) {
        super.onValueChanged(newValue);

        //Broadcast the value change for these addresses
        if (mField.getAddress() == 26
                || mField.getAddress() == 29
                || mField.getAddress() == 57
                || mField.getAddress() == 59
                || mField.getAddress() == 65
                || mField.getAddress() == 87
                || mField.getAddress() == 79) {
            Intent intent = new Intent("com.zenlenex.feconnect.bt.FIELD_VALUE_CHANGED_ACTION");
            intent.putExtra("com.zenlenex.feconnect.bt.EXTRA_ADDRESS", mField.getAddress());
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    @Override
    protected LinearLayout getSubfieldsContainer() {
        return mSubfieldsContainer;
    }
}
