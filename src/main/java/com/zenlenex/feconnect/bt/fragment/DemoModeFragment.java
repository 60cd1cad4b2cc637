/*
 * Hosts three pages (setup, monitoring and logs) in a ViewPager that a segmented radio bar drives,
 * above a connection bar describing the application's current device. The activity pushes sections
 * and log lists in through the setters. These store the values and forward them to the page
 * fragments once those exist. The page fragments are made once in onCreateView, with tablet
 * variants for setup and monitoring. Changing page tells the host activity to refresh its UI, then
 * reloads only the visible page. The host must be a BaseActivity.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.zenlenex.feconnect.NPT_FEConnect;
import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.activities.BaseActivity;
import com.zenlenex.feconnect.bt.activities.ConnectedToDeviceActivity;
import com.zenlenex.feconnect.bt.activities.DemoModeActivity;
import com.zenlenex.feconnect.bt.bluetooth.util.LogObject;
import com.zenlenex.feconnect.bt.database.objects.Device;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.Section;
import com.zenlenex.feconnect.bt.enums.ModelSeries;
import com.zenlenex.feconnect.bt.utils.FEConnectBTUtil;
import com.zenlenex.feconnect.bt.view.DeviceConnectionBarView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class DemoModeFragment extends Fragment {

    /**
     * This must agree with the cases in getItem, reloadData and onCheckedChangeListener.
     */
    private static final int NUM_PAGES = 3;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private DeviceConnectionBarView mDeviceConnectionBarView;
    private SegmentedGroup mTabBar;
    private BaseActivity mActivity;

    private Section mSetupSection;
    private Section mMonitoringSection;
    private Section mLogsSection;
    private List<LogObject> mFaultsLog;
    private List<LogObject> mConfigsLog;
    private List<LogObject> mStartsLog;

    /**
     * These are kept across view re-creation. Each is created only when null, so a re-inflated
     * view reuses the same instances and their state.
     */
    SetupDeviceFragment mSetupFragment;
    MonitoringDeviceFragment mMonitoringFragment;
    LogsDeviceFragment mLogsFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bt_frag_demo_mode, null); // Inflate your layout

        mDeviceConnectionBarView = (DeviceConnectionBarView) v.findViewById(R.id.device_connection_bar_view);
        mTabBar = (SegmentedGroup) v.findViewById(R.id.segmented_control);
        mPager = (ViewPager) v.findViewById(R.id.view_pager);

        // This needs mActivity from onAttach. The section passed is whatever setSetupSection
        // stored earlier, possibly null; later calls to the setter forward the new value.
        if (mSetupFragment == null) {
            if(mActivity.isTablet())
                mSetupFragment = SetupDeviceTabletFragment.newInstance(mSetupSection);
            else
            mSetupFragment = SetupDeviceFragment.newInstance(mSetupSection);
        }

        if (mMonitoringFragment == null) {
            if(mActivity.isTablet())
                mMonitoringFragment = MonitoringDeviceTabletFragment.newInstance(mMonitoringSection);
            else
                mMonitoringFragment = MonitoringDeviceFragment.newInstance(mMonitoringSection);
        }

        if (mLogsFragment == null) {
            mLogsFragment = LogsDeviceFragment.newInstance(mLogsSection);
        }

        mTabBar.setOnCheckedChangeListener(onCheckedChangeListener);
        // The segment tint is cleared, and each button's text colour is set per state below.
        mTabBar.setTintColor(getResources().getColor(R.color.clear));
        int n = mTabBar.getChildCount();
        for (int i = 0; i < n; i++) {
            Button btn = (Button) mTabBar.getChildAt(i);
            // ColorStateList uses the first state set that matches, so pressed (gray) wins over
            // both the unchecked (light gray) and checked (white) sets.
            ColorStateList colors = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{-android.R.attr.state_pressed, -android.R.attr.state_checked},
                            new int[]{-android.R.attr.state_pressed, android.R.attr.state_checked}
                    },
                    new int[]{
                            Color.GRAY,
                            getResources().getColor(R.color.bt_light_gray_color),
                            getResources().getColor(R.color.white)
                    }
            );
            btn.setTextColor(colors);
        }

        // The pages are nested fragments, so they use the child fragment manager.
        mPagerAdapter = new PagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // The listener and adapter are set above first, so this check moves the pager to page 1,
        // making monitoring the opening page.
        mTabBar.check(R.id.monitoring_radio_button);

        // This is added after the initial check, so the first selection neither notifies the
        // activity nor reloads.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only these two activity types are told about the tab change. Any other host just
                // gets reloadData.
                if (mActivity instanceof DemoModeActivity) {
                    DemoModeActivity demoModeActivity = (DemoModeActivity) mActivity;
                    demoModeActivity.updateUIWhenChangeTab();
                } else if (mActivity instanceof ConnectedToDeviceActivity) {
                    ConnectedToDeviceActivity connectedToDeviceActivity = (ConnectedToDeviceActivity) mActivity;
                    connectedToDeviceActivity.updateUIWhenChangeTab();
                }
                reloadData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The application must be NPT_FEConnect. With no device, the bar keeps its layout
        // defaults.
        Device device = ((NPT_FEConnect)getActivity().getApplication()).getBluetoothDevice();
        if (device != null) {
            mDeviceConnectionBarView.setDeviceSerialNumber(device.getSerial());
            mDeviceConnectionBarView.setDeviceVersionNumber(device.getPackageVersion());
            mDeviceConnectionBarView.setDeviceName(device.getChanelName());
            mDeviceConnectionBarView.setLatestConnection(device.getLatestConnectionDate());
            ModelSeries series = FEConnectBTUtil.getModelSeriesFromBitValue(device.getBitValue());
            // This is the default icon. EMS, the submonitor series with SMS, and IMPR with IMS
            // each replace it; any other series keeps it.
            int res = R.drawable.bt_ic_metolius_icon;

            if (series == ModelSeries.EMS)
                res = R.drawable.bt_ic_ems_left;
            else if (series == ModelSeries.SUBMONITOR_US || series == ModelSeries.SUBMONITOR_EU || series == ModelSeries.SMS)
                res = R.drawable.bt_ic_submonitor_module;
            else if (series == ModelSeries.IMPR || series == ModelSeries.IMS)
                res = R.drawable.bt_ic_ims_module;
            mDeviceConnectionBarView.setDeviceImage(res);
        }
        return v;
    }

    public void setIsConnectedStatus(boolean connected) {
        // This is only valid after onCreateView has found the bar.
        mDeviceConnectionBarView.setIsConnected(connected);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    public void reloadData() {
        // Only the visible page reloads. The logs page is first given the latest stored logs
        // section.
        switch (mPager.getCurrentItem()) {
            case 0:
                mSetupFragment.reloadData();
                break;
            case 1:
                mMonitoringFragment.reloadData();
                break;
            case 2:
                mLogsFragment.setLogsSection(mLogsSection);
                mLogsFragment.reloadData();
                break;
        }
    }

    /**
     * This returns an empty list until the monitoring fragment exists.
     */
    public List<Field> getAllVisibleMonitoringFields() {
        if (mMonitoringFragment != null) {
            return mMonitoringFragment.getAllVisibleFields();
        }
        return new ArrayList<>();
    }

    private class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The retained instances are returned rather than new ones. A position outside 0–2
            // falls back to the setup page.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = mSetupFragment;
                    break;
                case 1:
                    fragment = mMonitoringFragment;
                    break;
                case 2:
                    fragment = mLogsFragment;
                    break;
                default:
                    fragment = mSetupFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Radio ids map to pages: setup 0, monitoring 1, logs 2. The pager move then reaches
            // onPageSelected.
            switch (i) {
                case R.id.monitoring_radio_button:
                    mPager.setCurrentItem(1);
                    break;
                case R.id.setup_radio_button:
                    mPager.setCurrentItem(0);
                    break;
                case R.id.logs_radio_button:
                    mPager.setCurrentItem(2);
                    break;
            }

        }
    };

    /**
     * Before the page fragment exists, the section is only stored and handed over at creation.
     */
    public void setSetupSection(Section section) {
        mSetupSection = section;
        if (mSetupFragment != null) {
            mSetupFragment.setSection(mSetupSection);
        }
    }

    public void setMonitoringSection(Section section) {
        mMonitoringSection = section;
        if (mMonitoringFragment != null) {
            mMonitoringFragment.setMonitoringSection(mMonitoringSection);
        }
    }

    public void setLogsSection(Section logsSection) {
        mLogsSection = logsSection;
        if (mLogsFragment != null) {
            mLogsFragment.setLogsSection(mLogsSection);
        }
    }

    /**
     * The three lists are stored and forwarded at once only if the logs fragment exists.
     */
    public void setLogsObject(List<LogObject> faultsLog, List<LogObject> configsLog, List<LogObject> startsLog) {
        mFaultsLog = faultsLog;
        mConfigsLog = configsLog;
        mStartsLog = startsLog;
        if (mLogsFragment != null) {
            mLogsFragment.setLogsObject(mFaultsLog, mConfigsLog, mStartsLog);
        }
    }

    /**
     * This returns false before onCreateView has set up the pager.
     */
    public boolean isSetupTabSelected() {
        if (mPager == null)
            return false;
        return mPager.getCurrentItem() == 0;
    }

    public boolean isMonitoringTabSelected() {
        return mPager.getCurrentItem() == 1;
    }

    public boolean isLogsTabSelected() {
        return mPager.getCurrentItem() == 2;
    }

    /**
     * Checking the radio button lets onCheckedChangeListener move the pager, so the bar and the
     * page stay in step.
     */
    public void changeToMonitoringTab() {
        mTabBar.check(R.id.monitoring_radio_button);
    }
}
