/*
 * Shows one field as a read-only title and formatted value, with any subfields placed in a
 * separate container. init inflates the layout and binds the views. updateFieldValueToUI fills the
 * title and then calls updateValue, which can also be called on its own to refresh just the number
 * after the field's value changes.
 */
package com.zenlenex.feconnect.bt.view.fieldview;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.fragment.SetupSectionFragment;
import com.zenlenex.feconnect.bt.utils.FEConnectBTUtil;

/**
 * Read-only row for a trip point (addresses 235, 88, 236, 81) that the activity calculates from
 * other fields; updateValue shows the newly calculated value.
 */
public class TripPointFieldView extends BaseFieldView {

    /**
     * Bound in init and null until then, so updateValue must not run before init.
     */
    private TextView mTvTitle, mTvValue;
    private LinearLayout mSubfieldsContainer;

    public TripPointFieldView(Context context, Field field, SetupSectionFragment.OnSelectSetupFieldListener listener, boolean templateBuilder) {
        super(context, field, listener, templateBuilder);
    }

    @Override
    protected void init(Context context) {
        inflate(getContext(), R.layout.bt_view_trip_point_field, this);

        mTvTitle = (TextView) findViewById(R.id.title_text_view);
        mTvValue = (TextView) findViewById(R.id.value_text_view);
        mSubfieldsContainer = (LinearLayout) findViewById(R.id.content_view);

        // Relies on mTemplateBuilder already being set when init runs, since it picks the row
        // colour.
        if (mTemplateBuilder) {
            setBackgroundResource(R.color.bt_cell_background_color);
        } else {
            setBackgroundResource(R.color.bt_item_gray_background_color);
        }
    }

    @Override
    protected void updateFieldValueToUI() {
        mTvTitle.setText(mField.getTranslatedName(getContext()));
        updateValue();
    }

    public void updateValue() {
        // A null value shows the not-available text instead, so the formatter is never handed
        // null.
        if (mField.getValue() != null) {
            mTvValue.setText(FEConnectBTUtil.getDecimalFormatForField(mField, true).format(mField.getValue()));
        } else {
            mTvValue.setText(R.string.bt_field_value_na);
        }
    }

    @Override
    protected LinearLayout getSubfieldsContainer() {
        return mSubfieldsContainer;
    }
}
