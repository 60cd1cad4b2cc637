/*
 * Footer for the setup screen that inflates a fixed layout into itself. It keeps references to its
 * tappable items: setup wizard, save template, choose template, reset defaults, firmware upgrade,
 * send report and time sync. The view adds no behavior of its own; the hosting code attaches a
 * click listener to each item through the matching setter and may hide the reset section. All
 * references are looked up once during construction, so every setter depends on the layout
 * defining the corresponding id.
 */
package com.zenlenex.feconnect.bt.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenlenex.feconnect.R;

/**
 * @description Custom footer View for the setup screen. It contains items
 * related to saving template, resetting default and upgrading firmware
 */
public class SetupFooterView extends LinearLayout {

    private View itemSetupWizard;
    private View itemSaveTemplate;
    private View itemChooseTemplate;
    private View itemResetDefaults;
    /**
     * Heading shown with the reset item. It has no listener and is only hidden together with that
     * item.
     */
    private View titleResetDefaults;
    private View itemSendReport;
    private View itemUpgradeFirmware;
    private View itemSyncTime;

    public SetupFooterView(Context context) {
        super(context);
        init(context);
    }

    public SetupFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SetupFooterView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SetupFooterView(Context context, AttributeSet attrs,
                           int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root adds the layout's views as its children, so the lookups
        // below search them.
        inflater.inflate(R.layout.bt_view_setup_footer, this);

        itemSetupWizard = findViewById(R.id.item_setup_wizard);
        itemSaveTemplate = findViewById(R.id.item_save_template);
        itemChooseTemplate = findViewById(R.id.item_choose_template);
        itemResetDefaults = findViewById(R.id.item_reset_defaults);
        titleResetDefaults = findViewById(R.id.title_reset_defaults);
        itemUpgradeFirmware = findViewById(R.id.item_upgrade_firmware);
        itemSendReport = findViewById(R.id.item_send_report);
        itemSyncTime = findViewById(R.id.item_sync_time);
    }

    /**
     * Hides both the item and its heading with GONE, so they take no space. Nothing in this view
     * shows them again.
     */
    public void hideItemResetDefaults() {
        itemResetDefaults.setVisibility(View.GONE);
        titleResetDefaults.setVisibility(View.GONE);
    }

    /**
     * Passing null removes the listener. A non-null listener also makes the item clickable, as
     * View.setOnClickListener does.
     */
    public void setItemSetupWizardOnClickListener(
            View.OnClickListener onClickListener) {
        itemSetupWizard.setOnClickListener(onClickListener);
    }

    public void setItemSaveTemplateOnClickListener(
            View.OnClickListener onClickListener) {
        itemSaveTemplate.setOnClickListener(onClickListener);
    }

    public void setItemChooseTemplateOnClickListener(
            View.OnClickListener onClickListener) {
        itemChooseTemplate.setOnClickListener(onClickListener);
    }

    public void setItemResetDefaultsOnClickListener(
            View.OnClickListener onClickListener) {
        itemResetDefaults.setOnClickListener(onClickListener);
    }

    public void setItemUpgradeFirmwareOnClickListener(
            View.OnClickListener onClickListener) {
        itemUpgradeFirmware.setOnClickListener(onClickListener);
    }

    public void setItemSendReportOnClickListener(
            View.OnClickListener onClickListener) {
        itemSendReport.setOnClickListener(onClickListener);
    }

    /**
     * Follows the same pattern as the other setters. The listener is stored on the item view
     * itself, so setting a new one replaces the previous one.
     */
    public void setItemSyncTimeOnClickListener(
            View.OnClickListener onClickListener) {
        itemSyncTime.setOnClickListener(onClickListener);
    }

}
