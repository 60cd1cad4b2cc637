/*
 * Row for the passcode setting: a switch reflects whether the field's value is positive, and a
 * "change passcode" link shows only while it is on. Both the switch and the link report to the
 * hosting IBTConnectActivity rather than writing mField themselves.
 */
package com.zenlenex.feconnect.bt.view.fieldview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.fragment.SetupSectionFragment;
import com.zenlenex.feconnect.bt.interfaces.IBTConnectActivity;
import com.kyleduo.switchbutton.SwitchButton;

public class EditPasscodeFieldView extends BaseFieldView {

    private TextView mTitle, mTvChangePasscode;
    private SwitchButton mSwitch;
    private LinearLayout mSubfieldsContainer;

    public EditPasscodeFieldView(Context context, Field field, SetupSectionFragment.OnSelectSetupFieldListener listener, boolean templateBuilder) {
        super(context, field, listener, templateBuilder);
    }

    @Override
    protected void init(Context context) {
        inflate(getContext(), R.layout.bt_view_passcode_field, this);

        mTitle = (TextView) findViewById(R.id.title_text_view);
        mTvChangePasscode = (TextView) findViewById(R.id.change_passcode_text_view);
        mSwitch = (SwitchButton) findViewById(R.id.switch_view);
        mSubfieldsContainer = (LinearLayout) findViewById(R.id.content_view);

        // isChecked is read after the click has toggled the switch, so it gives the new state,
        // which is mapped to 1 or 0.
        mSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = mSwitch.isChecked();

                float value = checked ? 1 : 0;

                onValueChanged(value);
            }
        });

        if (mTemplateBuilder) {
            setBackgroundResource(R.color.bt_cell_background_color);
        } else {
            setBackgroundResource(R.color.bt_item_gray_background_color);
        }

        // The link always asks the activity to edit the passcode with false.
        mTvChangePasscode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof IBTConnectActivity) {
                    ((IBTConnectActivity)getContext()).onEditPasscode(false);
                }
            }
        });
    }

    /**
     * Replaces the base behaviour, so subfield rows are never notified. It passes true to the
     * activity when the switch was turned off (value 0) and false when it was turned on; it is
     * called only from the switch listener with 0 or 1.
     */
    @Override
    protected void onValueChanged(Float newValue) {
        if (getContext() instanceof IBTConnectActivity) {
            ((IBTConnectActivity) getContext()).onEditPasscode(newValue == 0);
        }
    }

    @Override
    protected void updateFieldValueToUI() {
        mTitle.setText(mField.getTranslatedName(getContext()));

        // A positive value turns the switch on and shows the link; zero or less turns it off and
        // hides the link; a null value turns the switch off and leaves the link's visibility as it
        // was.
        if (mField.getValue() != null) {
            float value = (Float) mField.getValue();
            if (value > 0) {
                mSwitch.setChecked(true);
                mTvChangePasscode.setVisibility(View.VISIBLE);
            } else {
                mSwitch.setChecked(false);
                mTvChangePasscode.setVisibility(View.GONE);
            }
        } else {
            mSwitch.setChecked(false);
        }
    }

    @Override
    protected LinearLayout getSubfieldsContainer() {
        return mSubfieldsContainer;
    }

}
