/*
 * Row for a field chosen from a list: it shows the title and the label of the submenu entry whose
 * value equals the field's value. Tapping the value area hands the field to the listener so the
 * choice can be made elsewhere. Every refresh pushes the value down so subfield rows can show or
 * hide.
 */
package com.zenlenex.feconnect.bt.view.fieldview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.SubmenuField;
import com.zenlenex.feconnect.bt.fragment.SetupSectionFragment;

public class EnumFieldView extends BaseFieldView {

    private TextView mTvTitle, mTvValue;
    private LinearLayout mSubfieldsContainer;

    public EnumFieldView( Context context, Field field, SetupSectionFragment.OnSelectSetupFieldListener listener, boolean templateBuilder) {
        super(context, field, listener, templateBuilder);
    }

    @Override
    protected void init(Context context) {
        inflate(getContext(), R.layout.bt_view_enum_field, this);

        mTvTitle = (TextView) findViewById(R.id.title_text_view);
        mTvValue = (TextView) findViewById(R.id.value_text_view);
        mSubfieldsContainer = (LinearLayout) findViewById(R.id.content_view);

        // With a null listener the tap does nothing.
        findViewById(R.id.value_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSelect(mField);
                }
            }
        });

        if (mTemplateBuilder)
            setBackgroundResource(R.color.bt_cell_background_color);
        else
            setBackgroundResource(R.color.bt_item_gray_background_color);
    }

    @Override
    protected void updateFieldValueToUI() {
        mTvTitle.setText(mField.getTranslatedName(getContext()));
        if (mField.getValue() != null) {
            float value = (Float) mField.getValue();
            // Exact float equality; the first matching entry sets the label, and if none matches
            // the previous text stays.
            for (SubmenuField submenuField : mField.getSubmenuFields()) {
                if (submenuField.getValue() == value) {
                    submenuField.setTranslationFor(mTvValue, getContext());
                    break;
                }
            }

            // The base constructor runs addSubFieldsView before this method, so the child rows
            // already exist when the value is pushed to them.
            onValueChanged(value);
        } else {
            // With no value the label reads N/A, and null is passed to the children.
            mTvValue.setText(R.string.bt_field_value_na);

            onValueChanged(null);
        }
    }

    @Override
    protected LinearLayout getSubfieldsContainer() {
        return mSubfieldsContainer;
    }
}
