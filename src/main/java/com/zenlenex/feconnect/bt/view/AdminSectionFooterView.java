package com.zenlenex.feconnect.bt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenlenex.feconnect.R;

/**
 * Footer of the Admin section's list on tablets (layout bt_listview_footer_admin_section, whose
 * root is this view): items to send a report and to upgrade the firmware.
 */
public class AdminSectionFooterView extends LinearLayout {

    private View itemSendReport;
    private View itemUpgradeFirmware;

    /**
     * Only the inflation constructor exists, so this view is created from its layout.
     */
    public AdminSectionFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up once inflation has finished. The setters below only work after
        // that, while these fields are set.
        itemSendReport = findViewById(R.id.item_send_report);
        itemUpgradeFirmware = findViewById(R.id.item_upgrade_firmware);
    }

    public void setItemSendReportOnClickListener(View.OnClickListener onClickListener) {
        itemSendReport.setOnClickListener(onClickListener);
    }

    public void setItemUpgradeFirmwareOnClickListener(View.OnClickListener onClickListener) {
        itemUpgradeFirmware.setOnClickListener(onClickListener);
    }
}
