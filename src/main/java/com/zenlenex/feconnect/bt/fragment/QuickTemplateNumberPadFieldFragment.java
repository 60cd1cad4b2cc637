package com.zenlenex.feconnect.bt.fragment;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.Range;
import com.zenlenex.feconnect.bt.utils.FEConnectBTUtil;
import com.zenlenex.feconnect.bt.utils.Utils;
import com.zenlenex.feconnect.bt.view.fieldview.DecimalInputFilter;

/**
 * Numeric entry for one quick-builder step. The value is the typed number as a Float, brought into
 * the field's range when it has one, or null while no number is typed.
 */
public class QuickTemplateNumberPadFieldFragment extends BaseQuickTemplateFieldFragment {

    private EditText mEtValue;

    @Override
    protected void buildFieldOptions(LayoutInflater inflater, LinearLayout layout) {
        // Inflated without a parent, so the root view's layout parameters are dropped and addView
        // gives it the LinearLayout defaults.
        View view = inflater.inflate(R.layout.bt_quick_template_field_number_pad, null);
        if (isTemplateBuilder)
            view.setBackgroundResource(R.drawable.bt_xml_bg_dark_blue);
        else
            view.setBackgroundResource(R.drawable.bt_xml_item_bg_gray);

        ((TextView) view.findViewById(R.id.tv_unit)).setText(mField.getUnits());
        mEtValue = (EditText) view.findViewById(R.id.et_value);
        // The same digit rules as the setup screen's number rows, following the multiplier.
        mEtValue.setFilters(new InputFilter[]{new DecimalInputFilter(mField.getMultiplier())});

        mEtValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The next step is offered only while a number is typed.
                mTvNextStep.setVisibility(getInputValue() != null ? View.VISIBLE : View.INVISIBLE);
            }
        });

        mEtValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // With no number typed, returning false lets the keyboard's own Done handling go
                // on, and the step does not advance.
                if (actionId == EditorInfo.IME_ACTION_DONE && getInputValue() != null) {
                    Utils.hideKeyboard(mEtValue);
                    return mTvNextStep.performClick();
                }
                return false;
            }
        });

        // The watcher is already attached, so this setText runs afterTextChanged and shows the
        // next step when a stored value exists.
        if (mField.getValue() != null)
            mEtValue.setText(FEConnectBTUtil.getDecimalFormatForField(mField, false).format(mField.getValue()));

        layout.addView(view);
    }

    /**
     * A comma is read as the decimal point. With range 0..100, "150" gives 100f.
     */
    @Override
    public Object getInputValue() {
        try {
            // Empty text, "." or "-" throws and gives null. The text shown is never rewritten;
            // only the returned number is clamped.
            float value = Float.parseFloat(mEtValue.getText().toString().replace(',', '.'));
            Range range = mField.getRange();
            if (range != null) {
                value = Math.max(range.getMinRange(), Math.min(range.getMaxRange(), value));
            }
            return value;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
