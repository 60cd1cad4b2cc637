/*
 * Row for a reset command: it shows only the translated title, and a tap opens a confirmation
 * dialog. Confirming hands the field to the hosting IBTConnectActivity's onSelectResetField, which
 * does the reset. Subfield rows are still attached by the base class, but value changes never
 * reach them.
 */
package com.zenlenex.feconnect.bt.view.fieldview;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.fragment.SetupSectionFragment;
import com.zenlenex.feconnect.bt.interfaces.IBTConnectActivity;
import com.zenlenex.feconnect.bt.utils.AlertHelper;

public class ResetValueFieldView extends BaseFieldView {

    private TextView mTitle;
    private LinearLayout mSubfieldsContainer;

    public ResetValueFieldView(Context context, Field field, SetupSectionFragment.OnSelectSetupFieldListener listener, boolean templateBuilder) {
        super(context, field, listener, templateBuilder);
    }

    @Override
    protected void init(Context context) {
        inflate(getContext(), R.layout.bt_view_reset_value_field, this);

        mTitle = (TextView) findViewById(R.id.title_text_view);
        mSubfieldsContainer = (LinearLayout) findViewById(R.id.content_view);

        if (mTemplateBuilder) {
            setBackgroundResource(R.color.bt_cell_background_color);
        } else {
            setBackgroundResource(R.color.bt_item_gray_background_color);
        }

        // The whole row is the tap target.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               showResetDialog();
            }
        });
    }

    /**
     * Left empty so that value changes are not passed on to subfield rows.
     */
    @Override
    protected void onValueChanged(Float newValue) {
    }

    /**
     * Only the title is shown; the field's value is not displayed.
     */
    @Override
    protected void updateFieldValueToUI() {
        mTitle.setText(mField.getTranslatedName(getContext()));
    }

    @Override
    protected LinearLayout getSubfieldsContainer() {
        return mSubfieldsContainer;
    }

    private void showResetDialog() {
        // Cancel only closes the dialog.
        DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        // OK closes the dialog first, then asks the activity to reset; if the context is not an
        // IBTConnectActivity, nothing is reset.
        DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                //Reset value through IBTConnectActivity
                if (getContext() instanceof IBTConnectActivity) {
                    ((IBTConnectActivity)getContext()).onSelectResetField(mField);
                }
            }
        };

        String message;
        String okButtonTitle;
        // Addresses 139 to 141 get a message naming the field; any other address, such as 142,
        // which the factory also routes here, gets the reset-all-settings wording and button.
        if (mField.getAddress() == 139 || mField.getAddress() == 140 || mField.getAddress() == 141) {
            // Removes every case-sensitive "Reset" from the translated name and trims it, so
            // "Reset Counter" becomes "Counter"; names without "Reset" pass through whole.
            String fieldName = mField.getTranslatedName(getContext()).replace("Reset", "").trim();
            message = getContext().getString(R.string.bt_dialog_reset_message, fieldName);
            okButtonTitle = mField.getTranslatedName(getContext());
        } else {
            message = getContext().getString(R.string.bt_dialog_reset_message_reset_all_settings);
            okButtonTitle = getContext().getString(R.string.bt_dialog_reset_btn_reset_all_settings);
        }

        AlertHelper.createAndShowConfirmationDialog(getContext(),
                getContext().getString(R.string.bt_dialog_reset_title),
                message,
                okButtonTitle,
                getContext().getString(R.string.bt_dialog_reset_btn_cancel),
                okClickListener,
                cancelClickListener,
                true);
    }
}
