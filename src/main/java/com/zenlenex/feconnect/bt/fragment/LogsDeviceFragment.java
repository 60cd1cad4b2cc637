/*
 * Shows a device's fault, start and configuration-change logs in one ListView, swapping between
 * three adapters when a radio button in a code-built header changes. onCreateView builds the
 * header and adapters over the fragment's own lists. The host activity later hands in new lists
 * through setLogsObject, which needs those adapters and the header to exist already. onAttach
 * reads the device's input power once, and that value decides whether expanded rows show
 * three-phase or single-line voltage and current fields. The header's refresh and email buttons
 * call back into the host only when it is a ConnectedToDeviceActivity.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.activities.BaseActivity;
import com.zenlenex.feconnect.bt.activities.ConnectedToDeviceActivity;
import com.zenlenex.feconnect.bt.bluetooth.util.LogObject;
import com.zenlenex.feconnect.bt.database.objects.Device;
import com.zenlenex.feconnect.bt.database.objects.Section;
import com.zenlenex.feconnect.bt.enums.InputPower;
import com.zenlenex.feconnect.bt.interfaces.IBTConnectActivity;
import com.zenlenex.feconnect.bt.utils.DataHelper;
import com.zenlenex.feconnect.bt.utils.FEConnectBTUtil;
import com.zenlenex.feconnect.bt.utils.StringUtils;
import com.zenlenex.feconnect.bt.view.LogsFragmentHeaderView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LogsDeviceFragment extends Fragment {
    private ConfigChangeLogAdapter mConfigChangeLogAdapter;
    /**
     * Adapter now attached to mLvLogs; the radio listener compares against it by reference so that
     * picking the tab already shown does not call setAdapter again.
     */
    private BaseAdapter mCurrentAdapter;
    private CollapsibleLogAdapter mFaultsLogAdapter;
    private CollapsibleLogAdapter mStartLogAdapter;
    /**
     * The log lists start empty so the adapters built in onCreateView always get a non-null list;
     * setLogsObject replaces them.
     */
    private List<LogObject> mConfigsLog = new ArrayList<>();
    private LogsFragmentHeaderView mHeaderView;
    private Section mLogsSection;
    /**
     * Stays null when the host had no device at attach time, and then every detail builder takes
     * the single-line branches.
     */
    private InputPower mInputPower;
    private List<LogObject> mFaultsLog = new ArrayList<>();
    private ListView mLvLogs;
    private List<LogObject> mStartsLog = new ArrayList<>();
    /**
     * Set in onAttach and cleared in onDetach; the header's click listeners test it with
     * instanceof, which is false for null, so clicks after detach do nothing.
     */
    private IBTConnectActivity mActivity;

    public LogsDeviceFragment() {
    }

    /**
     * The section is only stored here; the header receives it once onCreateView has created the
     * header.
     */
    public static LogsDeviceFragment newInstance(Section section) {
        LogsDeviceFragment fragment = new LogsDeviceFragment();
        fragment.setLogsSection(section);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bt_fragment_logs_device, container, false);

        mHeaderView = new LogsFragmentHeaderView(getActivity());

        mLvLogs = view.findViewById(R.id.lv_logs);

        // Each case swaps in the matching adapter; an id matching no case leaves the list
        // unchanged.
        mHeaderView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.fault_radio_button:
                        if (mCurrentAdapter != mFaultsLogAdapter) {
                            mCurrentAdapter = mFaultsLogAdapter;
                            mLvLogs.setAdapter(mCurrentAdapter);
                        }
                        break;
                    case R.id.config_changes_radio_button:
                        if (mCurrentAdapter != mConfigChangeLogAdapter) {
                            mCurrentAdapter = mConfigChangeLogAdapter;
                            mLvLogs.setAdapter(mCurrentAdapter);
                        }
                        break;
                    case R.id.start_radio_button:
                        if (mCurrentAdapter != mStartLogAdapter) {
                            mCurrentAdapter = mStartLogAdapter;
                            mLvLogs.setAdapter(mCurrentAdapter);
                        }
                        break;
                }

            }
        });
        mHeaderView.setRefreshLogsOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity instanceof ConnectedToDeviceActivity) {
                    ((ConnectedToDeviceActivity) mActivity).handleRefreshLogs();
                }
            }
        });

        mHeaderView.setEmailLogsOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity instanceof ConnectedToDeviceActivity) {
                    ((ConnectedToDeviceActivity) mActivity).sendEmailLogs();
                }
            }
        });
        mHeaderView.addFieldViews(inflater);
        if (mLogsSection != null) {
            mHeaderView.setLogsSection(mLogsSection);
        }

        // The header is added before any adapter is set, which older ListView versions require,
        // and it stays in place across adapter swaps.
        mLvLogs.addHeaderView(mHeaderView);

        // Both collapsible adapters use the same row layout and differ only in type, which selects
        // the title text and detail builder.
        mFaultsLogAdapter = new CollapsibleLogAdapter(getActivity(), R.layout.bt_item_log_collapsible, mFaultsLog, CollapsibleLogAdapter.TYPE_FAULT);
        mStartLogAdapter = new CollapsibleLogAdapter(getActivity(), R.layout.bt_item_log_collapsible, mStartsLog, CollapsibleLogAdapter.TYPE_START);
        mConfigChangeLogAdapter = new ConfigChangeLogAdapter(getActivity(), R.layout.bt_item_log_config_change, mConfigsLog);
        // The faults list is the first one shown.
        mCurrentAdapter = mFaultsLogAdapter;
        mLvLogs.setAdapter(mCurrentAdapter);
        return view;
    }

    /**
     * newInstance calls this before onCreateView, when mHeaderView is still null, so the section
     * is kept and handed to the header once onCreateView has built it.
     */
    public void setLogsSection(Section logsSection) {
        mLogsSection = logsSection;
        if (mHeaderView != null) {
            mHeaderView.setLogsSection(logsSection);
        }
    }

    /**
     * Must run only after onCreateView, since it uses the adapters and the header directly. The
     * parameters share the field names, so the plain names later in this method refer to the new
     * lists. The email button is shown when any of the three lists has an entry: faults empty, two
     * config entries and starts empty gives VISIBLE; all three empty gives GONE.
     */
    public void setLogsObject(List<LogObject> mFaultsLog, List<LogObject> mConfigsLog, List<LogObject> mStartsLog) {
        this.mFaultsLog = mFaultsLog;
        this.mConfigsLog = mConfigsLog;
        this.mStartsLog = mStartsLog;
        // set address path
        for (LogObject log : this.mConfigsLog) {
            if (StringUtils.isEmpty(log.getAddressPath())) {
                log.setAddressPath(DataHelper.getAddressPath((BaseActivity) getActivity(), log.getAddress()));
            }
        }
        mFaultsLogAdapter.setItems(this.mFaultsLog);
        mConfigChangeLogAdapter.setItems(this.mConfigsLog);
        mStartLogAdapter.setItems(this.mStartsLog);
        // Only the shown adapter is notified; the other two are read afresh when a tab change
        // passes them to setAdapter.
        mCurrentAdapter.notifyDataSetChanged();
        if (!mFaultsLog.isEmpty() || !mConfigsLog.isEmpty() || !mStartsLog.isEmpty()) {
            mHeaderView.setEmailButtonVisibility(View.VISIBLE);
        } else {
            mHeaderView.setEmailButtonVisibility(View.GONE);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement IBTConnectActivity, or this cast throws ClassCastException.
        mActivity = (IBTConnectActivity) context;
        Device device = mActivity.getDevice();
        if (device != null) {
            // Input power is worked out only here, from the device's bit value, and is not
            // recomputed later.
            mInputPower = FEConnectBTUtil.getInputPowerFromBitValue(device.getBitValue());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Does nothing until onCreateView has built the header.
     */
    public void reloadData() {
        if (mHeaderView != null) {
            mHeaderView.reloadData();
        }
    }

    /**
     * Every line, the last included, ends with a newline. With three-phase power it lists AB, BC
     * and CA voltages and A, B and C currents. Otherwise only the CA voltage and phase C current
     * values appear, under the single-line labels. The power factor, three alarms, motor state and
     * input states follow in both cases.
     */
    private String getFaultLogDetail(LogObject log) {
        StringBuilder faultsDetailBuilder = new StringBuilder();

        if (mInputPower == InputPower.THREE_PHASE) {
            faultsDetailBuilder.append(getString(R.string.bt_logs_ab_voltage, log.getAbVoltage())).append('\n');
            faultsDetailBuilder.append(getString(R.string.bt_logs_bc_voltage, log.getBcVoltage())).append('\n');
        }
        if (mInputPower == InputPower.THREE_PHASE)
            faultsDetailBuilder.append(getString(R.string.bt_logs_ca_voltage, log.getCaVoltage())).append('\n');
        else faultsDetailBuilder.append(getString(R.string.bt_logs_line_voltage, log.getCaVoltage())).append('\n');
        if (mInputPower == InputPower.THREE_PHASE) {
            faultsDetailBuilder.append(getString(R.string.bt_logs_line_a_current, log.getPhaseACurrent())).append('\n');
            faultsDetailBuilder.append(getString(R.string.bt_logs_line_b_current, log.getPhaseBCurrent())).append('\n');
        }
        if (mInputPower == InputPower.THREE_PHASE)
            faultsDetailBuilder.append(getString(R.string.bt_logs_line_c_current, log.getPhaseCCurrent())).append('\n');
        else
            faultsDetailBuilder.append(getString(R.string.bt_logs_line_current, log.getPhaseCCurrent())).append('\n');

        faultsDetailBuilder.append(getString(R.string.bt_logs_power_factor, log.getPowerFactor())).append('\n');
        faultsDetailBuilder.append(getString(R.string.bt_logs_alarm_1, log.getAlarm1())).append('\n');
        faultsDetailBuilder.append(getString(R.string.bt_logs_alarm_2, log.getAlarm2())).append('\n');
        faultsDetailBuilder.append(getString(R.string.bt_logs_alarm_3, log.getAlarm3())).append('\n');
        faultsDetailBuilder.append(getString(R.string.bt_logs_motor_state, log.getMotorState())).append('\n');
        // The input states value goes through Double.valueOf and an eight-digit zero pattern, so
        // 101 prints as 00000101; a value with more than eight digits is printed in full.
        faultsDetailBuilder.append(getString(R.string.bt_logs_input_terminal_state, new DecimalFormat("00000000").format(Double.valueOf(log.getInputStates())))).append('\n');

        return faultsDetailBuilder.toString();
    }

    /**
     * Follows the same three-phase versus single-line split as the fault detail, and adds minimum
     * voltages, peak inrush, system state and HOA mode. It omits the alarms and input states.
     */
    private String getStartLogDetail(LogObject log) {
        StringBuilder startDetailBuilder = new StringBuilder();
        if (mInputPower == InputPower.THREE_PHASE) {
            startDetailBuilder.append(getString(R.string.bt_logs_ab_voltage, log.getAbVoltage())).append('\n');
            startDetailBuilder.append(getString(R.string.bt_logs_bc_voltage, log.getBcVoltage())).append('\n');
        }
        if (mInputPower == InputPower.THREE_PHASE)
            startDetailBuilder.append(getString(R.string.bt_logs_ca_voltage, log.getCaVoltage())).append('\n');
        else startDetailBuilder.append(getString(R.string.bt_logs_line_voltage, log.getCaVoltage())).append('\n');

        if (mInputPower == InputPower.THREE_PHASE) {
            startDetailBuilder.append(getString(R.string.bt_logs_ab_min_voltage, log.getAbMinVoltage())).append('\n');
            startDetailBuilder.append(getString(R.string.bt_logs_bc_min_voltage, log.getBcMinVoltage())).append('\n');
        }

        if (mInputPower == InputPower.THREE_PHASE)
            startDetailBuilder.append(getString(R.string.bt_logs_ca_min_voltage, log.getCaMinVoltage())).append('\n');
        else
            startDetailBuilder.append(getString(R.string.bt_logs_line_min_voltage, log.getCaMinVoltage())).append('\n');

        if (mInputPower == InputPower.THREE_PHASE) {
            startDetailBuilder.append(getString(R.string.bt_logs_line_a_current, log.getPhaseACurrent())).append('\n');
            startDetailBuilder.append(getString(R.string.bt_logs_line_b_current, log.getPhaseBCurrent())).append('\n');
        }

        if (mInputPower == InputPower.THREE_PHASE)
            startDetailBuilder.append(getString(R.string.bt_logs_line_c_current, log.getPhaseCCurrent())).append('\n');
        else startDetailBuilder.append(getString(R.string.bt_logs_line_current, log.getPhaseCCurrent())).append('\n');

        startDetailBuilder.append(getString(R.string.bt_logs_peak_inrush, log.getPeakInrush())).append('\n');
        startDetailBuilder.append(getString(R.string.bt_logs_power_factor, log.getPowerFactor())).append('\n');
        startDetailBuilder.append(getString(R.string.bt_logs_system_state, log.getSystemState())).append('\n');
        startDetailBuilder.append(getString(R.string.bt_logs_hoa_mode, log.getHoaMode())).append('\n');
        startDetailBuilder.append(getString(R.string.bt_logs_motor_state, log.getMotorState())).append('\n');
        return startDetailBuilder.toString();
    }

    /**
     * Keeps its own items reference and overrides getCount and getItem to read it, so setItems can
     * swap the data without touching ArrayAdapter's internal list.
     */
    private class CollapsibleLogAdapter extends ArrayAdapter<LogObject> {

        public static final int TYPE_FAULT = 0;
        public static final int TYPE_START = 1;
        List<LogObject> items = new ArrayList<>();
        /**
         * Positions of the rows currently open, keyed by row index rather than by log entry, so an
         * open index stays open when the items are swapped.
         */
        List<Integer> expandedPositions = new ArrayList<>();
        int mType = TYPE_FAULT;

        public CollapsibleLogAdapter(Context context, int resource, List<LogObject> items, int type) {
            super(context, resource, items);
            this.items = items;
            mType = type;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged for the list to
         * redraw.
         */
        public void setItems(List<LogObject> items) {
            this.items = items;
        }

        public LogObject getItem(int position) {
            return items.get(position);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder gViewHolder;
            // Recycled rows reuse the holder stored in the tag, so the findViewById lookups run
            // once per inflated row.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.bt_item_log_collapsible, null);
                gViewHolder = new ViewHolder();

                gViewHolder.title = convertView.findViewById(R.id.item_title);
                gViewHolder.dateTime = convertView.findViewById(R.id.item_date_time);
                gViewHolder.detail = convertView.findViewById(R.id.item_detail);
                gViewHolder.arrow = convertView.findViewById(R.id.arrow);
                convertView.setTag(gViewHolder);
            } else {
                gViewHolder = (ViewHolder) convertView.getTag();
            }

            final LogObject log = getItem(position);

            // An empty packet is shown as a numbered "no fault" row with date, arrow and detail
            // hidden; a GONE arrow takes no taps, so a listener left on a recycled row cannot
            // fire.
            if (log.isEmptyPacket()) {
                // The integer addition runs before the string concatenation, so position 0 is
                // titled "1 " followed by the text.
                gViewHolder.title.setText(position + 1 + " " + getString(R.string.bt_logs_no_fault));
                gViewHolder.dateTime.setVisibility(View.GONE);
                gViewHolder.arrow.setVisibility(View.GONE);
                gViewHolder.detail.setVisibility(View.GONE);

            } else {
                // Visibility is reset because a recycled row may have been an empty-packet row
                // that hid these views.
                gViewHolder.dateTime.setVisibility(View.VISIBLE);
                gViewHolder.arrow.setVisibility(View.VISIBLE);
                gViewHolder.dateTime.setText(log.getDate() + " " + log.getTime());
                if (mType == TYPE_FAULT) {
                    gViewHolder.title.setText(position + 1 + " " + log.getFault());
                } else if (mType == TYPE_START) {
                    // Start rows carry only their 1-based number as the title.
                    gViewHolder.title.setText(position + 1 + "");
                }

                // The expanded flag is read at bind time, and the click listener toggles from that
                // value. Autoboxing makes contains compare by Integer value.
                final boolean isExpanded = expandedPositions.contains(position);
                if (isExpanded) {
                    gViewHolder.arrow.setImageResource(R.drawable.disclosure_indicator_up);
                    gViewHolder.detail.setVisibility(View.VISIBLE);
                    if (mType == TYPE_FAULT) {
                        gViewHolder.detail.setText(getFaultLogDetail(log));
                    } else if (mType == TYPE_START) {
                        gViewHolder.detail.setText(getStartLogDetail(log));
                    }
                } else {
                    gViewHolder.arrow.setImageResource(R.drawable.disclosure_indicator_down);
                    gViewHolder.detail.setVisibility(View.GONE);
                }
                gViewHolder.arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isExpanded) {
                            // Removal goes through Integer.valueOf so List.remove(Object) runs;
                            // remove(position) would pick the index overload, and with [5] and
                            // position 5 it would throw IndexOutOfBoundsException.
                            expandedPositions.remove(Integer.valueOf(position));
                        } else {
                            expandedPositions.add(position);
                        }
                        // A redraw rebinds every visible row, which re-reads expandedPositions and
                        // flips the arrow and detail.
                        notifyDataSetChanged();
                    }
                });
            }

            return convertView;
        }

        public boolean isEmpty() {
            // Follows the swapped items list rather than ArrayAdapter's original list.
            return items.isEmpty() ? true : false;
        }

        class ViewHolder {
            TextView title;
            TextView detail;
            TextView dateTime;
            ImageView arrow;
        }
    }

    /**
     * Flat rows with no expansion. The title is the 1-based number plus the address path, so "1 "
     * then the path for the first row; the detail is the address value.
     */
    private class ConfigChangeLogAdapter extends ArrayAdapter<LogObject> {

        List<LogObject> items = new ArrayList<>();

        public ConfigChangeLogAdapter(Context context, int resource, List<LogObject> items) {
            super(context, resource, items);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Only swaps the reference, as in the collapsible adapter; redrawing is left to the
         * caller.
         */
        public void setItems(List<LogObject> items) {
            this.items = items;
        }

        public LogObject getItem(int position) {
            return items.get(position);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder gViewHolder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.bt_item_log_config_change, null);
                gViewHolder = new ViewHolder();

                gViewHolder.title = convertView.findViewById(R.id.item_title);
                gViewHolder.dateTime = convertView.findViewById(R.id.item_date_time);
                gViewHolder.detail = convertView.findViewById(R.id.item_detail);
                convertView.setTag(gViewHolder);
            } else {
                gViewHolder = (ViewHolder) convertView.getTag();
            }

            LogObject log = getItem(position);
            // Date and time are joined with a single space, as in the collapsible rows.
            gViewHolder.dateTime.setText(log.getDate() + " " + log.getTime());
            gViewHolder.title.setText(position + 1 + " " + log.getAddressPath());
            gViewHolder.detail.setText(log.getAddressValue());
            return convertView;
        }

        public boolean isEmpty() {
            return items.isEmpty();
        }

        class ViewHolder {
            TextView title;
            TextView detail;
            TextView dateTime;
        }
    }
}
