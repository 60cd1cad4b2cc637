/*
 * Header for the logs screen that inflates its own layout and exposes a segmented control for
 * choosing the log type, plus two text buttons. It builds one row per field of a Section.
 * setLogsSection stores the section and rebuilds the rows through addFieldViews, and each row
 * starts at zero years, days, hours and minutes. reloadData later fills those rows from the
 * fields' current values, matching rows to fields by position, so it only gives correct results
 * after the rows were built for the same section. Listeners and visibility are passed straight
 * through to the child views.
 */
package com.zenlenex.feconnect.bt.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.bluetooth.util.FEUtilities;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.Section;

import info.hoang8f.android.segmented.SegmentedGroup;

/**
 * @description Header view for the logs screen which shows the logs fields
 * and controls the log type selection
 */
public class LogsFragmentHeaderView extends LinearLayout {

    /**
     * Holds one inflated row per section field, in the same order as mLogsSection.getFields().
     */
    private LinearLayout mFieldContainer;
    private SegmentedGroup mLogsTypeControl;
    private TextView mRefreshLogsButton;
    /**
     * Source of the rows and values. While it is null, addFieldViews and reloadData do nothing.
     */
    private Section mLogsSection;
    private TextView mEmailLogsButton;

    public LogsFragmentHeaderView(Context context) {
        super(context);
        init(context);
    }

    public LogsFragmentHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LogsFragmentHeaderView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("NewApi")
    public LogsFragmentHeaderView(Context context, AttributeSet attrs,
                                  int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.bt_view_logs_frag_header, this);

        mFieldContainer = (LinearLayout) findViewById(R.id.field_container);
        mLogsTypeControl = (SegmentedGroup) findViewById(R.id.segmented_control);
        // The fault button starts selected. This runs before any listener can be attached, so no
        // change callback fires for it.
        mLogsTypeControl.check(R.id.fault_radio_button);
        mRefreshLogsButton = (TextView) findViewById(R.id.refresh_logs_button);
        mEmailLogsButton = (TextView) findViewById(R.id.email_logs_button);
    }

    public void setOnCheckedChangeListener(
            RadioGroup.OnCheckedChangeListener listener) {
        mLogsTypeControl.setOnCheckedChangeListener(listener);
    }

    public void setLogsSection(Section section) {
        mLogsSection = section;
        // Rows are rebuilt immediately with an inflater from this view's context. The container
        // check skips the rebuild if the layout has no field_container view.
        if (mFieldContainer != null) {
            addFieldViews(null);
        }
    }

    public void setRefreshLogsOnClickListener(OnClickListener listener) {
        mRefreshLogsButton.setOnClickListener(listener);
    }

    public void setEmailButtonVisibility(int visibility) {
        mEmailLogsButton.setVisibility(visibility);
    }

    public void setEmailLogsOnClickListener(OnClickListener listener) {
        mEmailLogsButton.setOnClickListener(listener);
    }

    /**
     * Updates the time texts of existing rows without rebuilding them. Only Float values on fields
     * at addresses 218 or 219 are shown, and other rows keep their zero placeholders or earlier
     * text.
     */
    public void reloadData() {
        if (mLogsSection != null && mFieldContainer != null) {
            for (int i = 0; i < mLogsSection.getFields().size(); i++) {
                Field field = mLogsSection.getFields().get(i);

                // Check if value is time interval
                if (field.getValue() == null
                        || !(field.getValue() instanceof Float)) {
                    continue;
                }
                // The converted array is read as years, days, hours and minutes at indexes 0 to 3.
                // Each entry must parse as an integer, or parseInt throws.
                if (field.getAddress() == 219 || field.getAddress() == 218) {
                    String[] interval = FEUtilities
                            .convertSecondsToYear((Float) field.getValue());
                    // A short result ends the whole method, so fields after this one are not
                    // updated either.
                    if (interval.length < 4) {
                        return;
                    }
                    int years = Integer.parseInt(interval[0]);
                    int days = Integer.parseInt(interval[1]);
                    int hours = Integer.parseInt(interval[2]);
                    int minutes = Integer.parseInt(interval[3]);

                    // Row i belongs to field i only because addFieldViews added them in the same
                    // loop order. If the field list grew since then, getChildAt returns null for
                    // the extra indexes.
                    View fieldView = mFieldContainer.getChildAt(i);
                    TextView itemYears = (TextView) fieldView.findViewById(R.id.item_years);
                    TextView itemDays = (TextView) fieldView.findViewById(R.id.item_days);
                    TextView itemHours = (TextView) fieldView.findViewById(R.id.item_hours);
                    TextView itemMinutes = (TextView) fieldView.findViewById(R.id.item_minutes);

                    itemYears.setText(getContext().getString(
                            R.string.bt_logs_years, years));
                    itemDays.setText(getContext()
                            .getString(R.string.bt_logs_days,
                                    days));
                    itemHours.setText(getContext()
                            .getString(R.string.bt_logs_hours,
                                    hours));
                    itemMinutes.setText(getContext().getString(
                            R.string.bt_logs_minutes, minutes));
                }
            }
        }
    }

    /**
     * Rebuilds all rows from scratch. Callers may pass their own inflater, or null to use one from
     * this view's context.
     */
    public void addFieldViews(LayoutInflater inflater) {
        if (mLogsSection != null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(getContext());
            }
            // Old rows are removed first so that repeated calls do not append duplicates.
            if (mFieldContainer.getChildCount() > 0) {
                mFieldContainer.removeAllViews();
            }
            for (int i = 0; i < mLogsSection.getFields().size(); i++) {
                // Inflated without a parent, so the row's layout params come from the addView
                // calls below.
                View itemFieldView = inflater.inflate(R.layout.bt_item_logs_field, null);
                TextView itemYears = (TextView) itemFieldView.findViewById(R.id.item_years);
                TextView itemDays = (TextView) itemFieldView.findViewById(R.id.item_days);
                TextView itemHours = (TextView) itemFieldView.findViewById(R.id.item_hours);
                TextView itemMinutes = (TextView) itemFieldView.findViewById(R.id.item_minutes);
                TextView itemName = (TextView) itemFieldView.findViewById(R.id.item_name);

                itemYears.setText(getContext().getString(
                        R.string.bt_logs_years, 0));
                itemDays.setText(getContext().getString(
                        R.string.bt_logs_days, 0));
                itemHours.setText(getContext().getString(
                        R.string.bt_logs_hours, 0));
                itemMinutes.setText(getContext().getString(
                        R.string.bt_logs_minutes, 0));
                itemName.setText(mLogsSection.getFields().get(i).getTranslatedName(getContext()));
                // Only rows after the first get a top margin of bt_dimen_10dp, which spaces the
                // rows apart without adding a gap above the first.
                if (i == 0) {
                    mFieldContainer.addView(itemFieldView);
                } else {
                    LinearLayout.LayoutParams params = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.bt_dimen_10dp), 0, 0);
                    mFieldContainer.addView(itemFieldView, params);
                }
            }
        }
    }
}
