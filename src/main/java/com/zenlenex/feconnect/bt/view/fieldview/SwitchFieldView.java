package com.zenlenex.feconnect.bt.view.fieldview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.fragment.SetupSectionFragment;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * On/off row ("SwitchCell"): the field's value is 1 when on and 0 when off. It is also the row for
 * any cell type without a row of its own.
 */
public class SwitchFieldView extends BaseFieldView {

    private TextView mTvTitle;
    private SwitchButton mSwitch;
    private LinearLayout mSubfieldsContainer;

    public SwitchFieldView(Context context, Field field, SetupSectionFragment.OnSelectSetupFieldListener listener, boolean templateBuilder) {
        super(context, field, listener, templateBuilder);
    }

    @Override
    protected void init(Context context) {
        inflate(getContext(), R.layout.bt_view_switch_field, this);

        mTvTitle = (TextView) findViewById(R.id.title_text_view);
        mSwitch = (SwitchButton) findViewById(R.id.switch_view);
        mSubfieldsContainer = (LinearLayout) findViewById(R.id.content_view);

        // A click listener, so only user taps change the value; setChecked from
        // updateFieldValueToUI does not call back.
        mSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has already changed state when the click arrives.
                float value = mSwitch.isChecked() ? 1 : 0;
                mField.setValue(value);
                onValueChanged(value);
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

        if (mField.getValue() != null) {
            // The value must be a Float. Any non-zero value, such as 2, shows the switch on.
            float value = (Float) mField.getValue();
            mSwitch.setChecked(value != 0);
            onValueChanged(value);
        } else {
            mSwitch.setChecked(false);
            // No value shows the switch off, but listeners get null rather than 0.
            onValueChanged(null);
        }
    }

    @Override
    protected LinearLayout getSubfieldsContainer() {
        return mSubfieldsContainer;
    }
}
