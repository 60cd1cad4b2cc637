/*
 * Connects a SeekBar to the field's value: the slider's progress is a whole number of steps
 * counted from the range's minimum. A user move writes min + progress × step into the field, and
 * updateFieldValueToUI works the other way, from the stored value to a progress. Example: with min
 * 10, max 20 and multiplier 0.5, the slider has 20 steps, and a progress of 7 gives 13.5.
 */
package com.zenlenex.feconnect.bt.view.fieldview;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.Range;
import com.zenlenex.feconnect.bt.fragment.SetupSectionFragment;
import com.zenlenex.feconnect.bt.utils.FEConnectBTUtil;

/**
 * Slider row ("SliderSingleCell"): the slider runs over the field's range in steps of its
 * multiplier (a multiplier of 0 counts as 1) and a move sets the field's value.
 */
public class SliderFieldView extends BaseFieldView {

    private TextView mTvTitle, mTvValue;
    private SeekBar mSeekBar;
    private LinearLayout mSubfieldsContainer;

    public SliderFieldView(Context context, Field field, SetupSectionFragment.OnSelectSetupFieldListener listener, boolean templateBuilder) {
        super(context, field, listener, templateBuilder);
    }

    @Override
    protected void init(Context context) {
        inflate(getContext(), R.layout.bt_view_slider_field, this);

        mTvTitle = (TextView) findViewById(R.id.title_text_view);
        mTvValue = (TextView) findViewById(R.id.value_text_view);
        mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
        mSubfieldsContainer = (LinearLayout) findViewById(R.id.content_view);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves are handled, so the setProgress calls in updateFieldValueToUI do
                // not write back into the field.
                if (fromUser) {
                    float value = getMin() + progress * getStep();
                    mField.setValue(value);
                    showValue(value);
                    onValueChanged(value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        if (mTemplateBuilder) {
            setBackgroundResource(R.color.bt_cell_background_color);
        } else {
            setBackgroundResource(R.color.bt_item_gray_background_color);
        }
    }

    @Override
    protected void updateFieldValueToUI() {
        mTvTitle.setText(mField.getTranslatedName(getContext()));

        Range range = mField.getRange();
        float max = range != null ? range.getMaxRange() : 0;
        // With no range, min and max are both 0, so the slider has no steps at all.
        mSeekBar.setMax(Math.round((max - getMin()) / getStep()));

        // The field's value must be a Float or null; any other type makes this cast throw.
        Float value = (Float) mField.getValue();
        if (value != null) {
            // The value is rounded to the nearest step, while the label shows the exact value:
            // 13.3 with min 10 and step 0.5 gives 6.6, rounded to 7, so the thumb sits at 13.5 and
            // the label reads 13.3.
            mSeekBar.setProgress(Math.round((value - getMin()) / getStep()));
            showValue(value);
        } else {
            mSeekBar.setProgress(0);
            mTvValue.setText(R.string.bt_field_value_na);
        }
        // Also called when there is no value, so the base class gets null in that case.
        onValueChanged(value);
    }

    private float getMin() {
        return mField.getRange() != null ? mField.getRange().getMinRange() : 0;
    }

    private float getStep() {
        // A multiplier of 0 is treated as 1, since dividing by it would give an infinite or NaN
        // step count.
        return mField.getMultiplier() == 0 ? 1 : mField.getMultiplier();
    }

    private void showValue(float value) {
        mTvValue.setText(FEConnectBTUtil.getDecimalFormatForField(mField, true).format(value));
    }

    @Override
    protected LinearLayout getSubfieldsContainer() {
        return mSubfieldsContainer;
    }
}
