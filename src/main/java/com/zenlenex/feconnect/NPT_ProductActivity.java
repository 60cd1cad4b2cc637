/*
 * Runs a three-page drive screen for the drive held in the application's currentDeviceData: Setup
 * edits settings, Monitoring shows live values, and Logs shows counters, log lists and a send-logs
 * row. onCreate copies the drive's setup rows into static lists, and one fragment class, picked by
 * page number, builds each page from those lists and writes user edits back into them. Changes
 * move between the pages and the activity as local broadcasts: the fragments react to drive
 * updates and to each other, and the activity keeps its working frequency, sensitivity and ramp
 * values in step. The static lists must be filled before any page builds its list, because the
 * fragments read fixed row indexes from them. The Save button checks ranges, packs everything into
 * positional strings and hands them to the settings updater.
 */
package com.zenlenex.feconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity and its static nested fragment share state through the static fields below, so
 * every page fragment reads and writes the same row lists the activity later packs in
 * saveButtonClicked.
 */
public class NPT_ProductActivity extends FragmentActivity {

    /**
     * Page count returned by PageAdapter.getCount; it matches the three titles put in tabList and
     * the three tab buttons wired in onCreate.
     */
    private static final int NUM_ITEMS = 3;
	/**
	 * Page titles by pager position, filled in onCreate and read by PageAdapter.getPageTitle; it
	 * is static because the nested adapter class has no activity reference.
	 */
	private static ArrayList<String> tabList;
    private PageAdapter mAdapter;
    private ViewPager mPager;
    /**
     * The application object; its currentDeviceData is the drive model that every read and write
     * here goes through, and onDestroy sets it to null.
     */
    NPT_FEConnect feConnect;
    /**
     * Background connection tester; onStop kills and drops it, onResume builds a new one when it
     * is null or killed, and switchPumps pauses it while the switch request is sent.
     */
    NPT_ProductMonitor productMonitor;
    /**
     * Created by saveButtonClicked and reused by saveGroup7 and switchPumps, so saveGroup7 relies
     * on a save having created it first.
     */
    NPT_SettingsUpdater updater;
    int logToggle;
    /**
     * Set once to the current date text when still null or empty; being static, it keeps its first
     * value for as long as the process lives.
     */
    static String activityId;
    /**
     * Row chosen by the last tap on the Setup page, as section and row; onActivityResult reads it
     * to know which row the returned value belongs to, so only one selection can be pending at a
     * time.
     */
    private static NPT_IndexPath selectedIndexPath;
    /**
     * Subtitle text of the tapped row, matched by string equality against the selection list to
     * find which choice starts out marked.
     */
    private static String selectedValue;
    /**
     * These three flags are recomputed by the fragment's setShould methods from currentDeviceData;
     * all are forced false when the hardware version is "0".
     */
    private static boolean shouldShowAlternatorMonitoring;
    private static boolean shouldShowSwitchPumpsButton;
	private static boolean shouldShowPressureMonitoring;
    /**
     * True when the pressure sensor row holds anything other than the first entry of
     * pressureSensorTypes; recomputed whenever a page builds its list and when the sensor type is
     * changed.
     */
    private static boolean sensorIsTransducer;
	/**
	 * Both flags mirror the latest drawdown and broken-pipe broadcasts; the rows themselves hold
	 * the same state as "true" or "false" text, and save reads the drawdown row again.
	 */
	private static boolean drawdownEnabled;
	private static boolean brokenPipeEnabled;
    /**
     * True when the first alternator row equals the first alternator rating; calculatePosition
     * uses it to shift tap positions past the alternator rows.
     */
    private static boolean alternatorIsStandalone;
	/**
	 * Pump-motor rows, each a label followed by values: 0 application, 1 drive output, 2 motor
	 * rating, 3 motor frequency, 4 poles, 5 pump rating, 6 max current limit, and 7 a frequency
	 * row whose elements 2 and 4 hold the minimum and maximum frequency.
	 */
	private static List<List<String>> pumpMotorData;
	/**
	 * Pressure rows: 0 sensor type, 1 transducer range, 2 primary setpoint, 3 drawdown flag, 4
	 * cut-in setpoint, 5 system response, 6 and 7 values tagged proportional gain and integration
	 * time, 8 ramp rate; element 1 of each row is the value.
	 */
	private static List<List<String>> pressureControlData;
	/**
	 * Underload rows: 0 sensitivity, 1 off time as colon-separated hours, minutes and seconds, 2
	 * prime delay whose first two colon fields saveGroup7 turns into one number.
	 */
	private static List<List<String>> underloadData;
	/**
	 * Alternator rows: 0 the chosen alternator rating, which must be one of getAlternatorRatings,
	 * and 1 the value save sends as pressure compensation.
	 */
	private static List<List<String>> duplexAlternatorData;
	/**
	 * Advanced rows: 0 bump mode, 1 tank size, 2 steady flow, 3 broken-pipe flag, 4 broken-pipe
	 * detect time, 5 wet-floor detect, 6 auxiliary input, 7 units, where "kw" selects kilowatts.
	 */
	private static List<List<String>> advancedData;
    /**
     * Copied from currentDeviceData in configureStartingIndexes; when false the Setup page shows a
     * default-values section and uses the shorter tap table.
     */
    private static boolean configurePumpMotorWiFi;
	/**
	 * Loaded only when configurePumpMotorWiFi is false; it feeds the default-values section at the
	 * top of the Setup page.
	 */
	private static List<List<String>> defaultData;
	/**
	 * Collects the drive's rows for setup sections 5 and 6 as they are returned, without copying
	 * them.
	 */
	private static List<List<String>> resetData;
	/**
	 * Counts connected update broadcasts; the receiver that finds it at 10 runs updateData and
	 * sets it back to 0.
	 */
	private static int updateCounter;

	/**
	 * Working values that save packs; the receivers below, resetToDefaults and onActivityResult
	 * keep them in step with the rows, so a change that bypasses them leaves save sending the old
	 * value.
	 */
	private static int minFrequency;
	private static int maxFrequency;
	private static int ulSensitivity;
	private static int rampRate;
	private static float primarySetpoint;
	private static float cutInSetpoint;
	/**
	 * Set to 100 or 10 when the sensor type changes, matching the range written into pressure row
	 * 1.
	 */
	private static int transducerMax;

    /**
     * One fragment class serves all three pages, with mNum choosing which list onActivityCreated
     * builds. Every instance registers all thirteen receivers, so each handler first checks mNum
     * and acts only on the page it concerns.
     */
    public static class ArrayListFragment extends ListFragment {
		/**
		 * Sectioned adapter for this page; its second constructor argument is true only on the
		 * Setup page.
		 */
		NPT_SeparatedListAdapter adapter;
		NPT_StatusArrayAdapter statusAdapter;
		NPT_PumpSpeedArrayAdapter pumpSpeedAdapter;
		NPT_PressureMonitorArrayAdapter pressureMonitorAdapter;
		NPT_AlternatorArrayAdapter alternatorAdapter;
		NPT_UnderloadArrayAdapter underloadAdapter;
		NPT_DuplexAlternatorArrayAdapter duplexAlternatorAdapter;
		NPT_AdvancedArrayAdapter advancedAdapter;
		NPT_EmailArrayAdapter emailAdapter;
		NPT_PowerRunArrayAdapter powerRunAdapter;
		NPT_PumpMotorArrayAdapter pumpMotorAdapter;
		NPT_PressureArrayAdapter pressureAdapter;
		NPT_DefaultValuesArrayAdapter defaultValuesAdapter;
		NPT_MonitoringArrayAdapter monitoringAdapter;
		NPT_InputVoltageArrayAdapter inputAdapter;
		NPT_OutputArrayAdapter outputCurrentAdapter;
		NPT_LogArrayAdapter faultLogAdapter;
		/**
		 * Page index from the arguments bundle: 0 Setup, 1 Monitoring, 2 Logs; it falls back to 1
		 * when no arguments were set.
		 */
		int mNum;
		/**
		 * Set by resetToDefaults and cleared by the resetDefaultLabel broadcast that follows a
		 * save; while set, a matching-defaults state shows as CANNOT_RESET_SAVE instead of
		 * CANNOT_RESET.
		 */
		boolean pendingSave = false;
		/**
		 * Tablets get one combined monitoringAdapter on the Monitoring page; phones get one
		 * adapter per section, and every handler branches on this flag to touch the right ones.
		 */
		boolean isTablet;
		/**
		 * The Logs page keeps its own references to the fault and config log lists, taken at build
		 * time and refreshed by updateData.
		 */
		List<NPT_Log> faultLogs;
		List<NPT_Log> configLogs;
		List<String> faultValues;
		NPT_FEConnect feConnect;

		/**
		 * Map keys used by createItem for a row's title and caption.
		 */
		public static final String ITEM_TITLE = "title";
	    public static final String ITEM_CAPTION = "caption";

	    /**
	     * Returns a new two-entry map holding the title and caption under ITEM_TITLE and
	     * ITEM_CAPTION.
	     */
	    public Map<String,?> createItem(String title, String caption) {
	        Map<String,String> item = new HashMap<String,String>();
	        item.put(ITEM_TITLE, title);
	        item.put(ITEM_CAPTION, caption);
	        return item;
	    }

	    /**
	     * The page number goes into the arguments bundle rather than a field so that it survives
	     * the fragment being recreated, and onCreate reads it back.
	     */
	    static ArrayListFragment newInstance(int num) {
	        ArrayListFragment f = new ArrayListFragment();
	        Bundle args = new Bundle();
	        args.putInt("num", num);
	        f.setArguments(args);

	        return f;
	    }
		
		@Override public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
			// Local broadcasts reach every page fragment that registered, which is why each
			// receiver filters on mNum; onDestroy removes the same thirteen receivers.
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver,
		                new IntentFilter("productDataUpdatedNotification"));
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(driveApplicationChangedReceiver,
		                new IntentFilter("driveApplicationChangedNotification"));
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(motorPolesChangedReceiver,
		                new IntentFilter("motorPolesChangedNotification"));
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(drawdownReceiver,
		                new IntentFilter("drawdownUpdatedNotification"));
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(resetToDefaultsReceiver,
		                new IntentFilter("resetToDefaultsNotification"));
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(resetDefaultLabelReceiver,
					new IntentFilter("resetDefaultLabelNotification"));
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pressureSensorReceiver,
					new IntentFilter("pressureSensorNotification"));
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(etValueChangedReceiver,
		                new IntentFilter("etValueChangedNotification"));
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(alternatorReceiver,
		                new IntentFilter("alternatorNotification"));
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brokenPipeReceiver,
		                new IntentFilter("brokenPipeUpdatedNotification"));
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(checkDefaultsReceiver,
		                new IntentFilter("checkDefaultsNotification"));
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sendLogsReceiver,
		                new IntentFilter("sendLogsNotification"));
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(logToggleReceiver,
		                new IntentFilter("logToggleNotification"));
	        // getArguments is null only when the fragment was built without newInstance; page 1 is
	        // then assumed.
	        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
			// The application object is cast to reach currentDeviceData, the same drive model the
			// activity uses.
			feConnect = (NPT_FEConnect) getActivity().getApplication();
			isTablet = getResources().getBoolean(R.bool.isTablet);
			// The flags are set here, before onActivityCreated, because buildMonitoringAdapter
			// reads them while laying out the Monitoring page.
			setShouldShowAlternatorMonitoring();
			setShouldShowSwitchPumpsButton();
			setShouldShowPressureMonitoring();
	    }

	    /**
	     * Every page uses the same list layout; which sections fill it is decided later in
	     * onActivityCreated.
	     */
	    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        return inflater.inflate(R.layout.npt_fragment_pager_list, container, false);
	    }

	    /**
	     * Builds this page's sectioned list from the static rows, so the activity must have run
	     * its retrieve methods first. On the Setup page it also installs the tap handler that
	     * opens the detail screen.
	     */
	    @Override public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
			if (mNum == 0) {
				adapter = new NPT_SeparatedListAdapter(getActivity(), true);
			} else {
				adapter = new NPT_SeparatedListAdapter(getActivity(), false);
			}
			// Units are read from advanced row 7, so this and every later "kw" test agree with
			// what save sends.
			boolean kwAreUsed = advancedData.get(7).get(1).equals("kw");
			// A sensor type other than the first entry of pressureSensorTypes counts as a
			// transducer, which decides whether the pressure section and its rows are offered.
			if (!pressureControlData.get(0).get(1).equals(NPT_DeviceData.pressureSensorTypes.get(0))) {
				sensorIsTransducer = true;
			} else {
				sensorIsTransducer = false;
			}
			// The static flag is set from the first alternator row each time the list is built.
			if (duplexAlternatorData.get(0).get(1).equals(
					feConnect.currentDeviceData.getAlternatorRatings().get(0))) {
				alternatorIsStandalone = true;
			} else {
				alternatorIsStandalone = false;
			}
			// The same dark background applies to all three pages.
			getListView().setBackgroundColor(getResources().getColor(R.color.darkGrayBackground));
			if (mNum == 0) {
				// Without WiFi pump-motor configuration the page opens with the drive's default
				// values, in one section wrapped as a one-element list.
				if (!configurePumpMotorWiFi) {
					List<List<List<String>>> defaultArray = new ArrayList<>();
					defaultArray.add(defaultData);
					defaultValuesAdapter = new NPT_DefaultValuesArrayAdapter(getActivity(), defaultArray,
							kwAreUsed, sensorIsTransducer, !(feConnect.currentDeviceData.getHardwareVersion().equals("0")),
							pumpMotorData.get(0).get(1).equals(getContext().getString(R.string.drive_application_surface)));
					adapter.addSection(getResources().getString(R.string.default_values_title), defaultValuesAdapter);
				}

				// Each subsection copies row references into a new outer list; the row lists
				// themselves are shared with the static data, so a value set on a row is seen
				// through both.
				NPT_IndexPath indexPath = new NPT_IndexPath(0, 0);
				List<List<String>> pumpMotorSubsection = new ArrayList<List<String>>();
				pumpMotorSubsection.add(pumpMotorData.get(0));
				indexPath.setRow(1);
				pumpMotorSubsection.add(pumpMotorData.get(1));
				indexPath.setRow(2);
				pumpMotorSubsection.add(pumpMotorData.get(2));
				indexPath.setRow(3);
				pumpMotorSubsection.add(pumpMotorData.get(3));
				indexPath.setRow(4);
				pumpMotorSubsection.add(pumpMotorData.get(4));
				indexPath.setRow(5);
				pumpMotorSubsection.add(pumpMotorData.get(5));
				indexPath.setRow(6);
				// The frequency row is rebuilt with a fresh label followed by elements 1 to 4 of
				// pump-motor row 7, which hold the minimum and maximum frequency pairs.
				List<String> pumpMotorBounds = new ArrayList<String>();
				pumpMotorBounds.add(getString(R.string.output_frequency) + " (Hz)");
				pumpMotorBounds.addAll(pumpMotorData.get(7).subList(1,3));
				indexPath.setRow(5);
				pumpMotorBounds.addAll(pumpMotorData.get(7).subList(3,5));
				pumpMotorSubsection.add(pumpMotorBounds);

				indexPath.setIndexPath(1,0);
				// All nine pressure rows go into the pressure section in their stored order, 0 to
				// 8, matching the row numbers used in onActivityResult.
				List<List<String>> pressureControlSubsection = new ArrayList<List<String>>();
				pressureControlSubsection.add(pressureControlData.get(0));
				indexPath.setRow(1);
				pressureControlSubsection.add(pressureControlData.get(1));
				indexPath.setRow(2);
				pressureControlSubsection.add(pressureControlData.get(2));
				indexPath.setRow(3);
				pressureControlSubsection.add(pressureControlData.get(3));
				indexPath.setRow(4);
				pressureControlSubsection.add(pressureControlData.get(4));
				indexPath.setRow(5);
				pressureControlSubsection.add(pressureControlData.get(5));
				indexPath.setRow(6);
				pressureControlSubsection.add(pressureControlData.get(6));
				indexPath.setRow(7);
				pressureControlSubsection.add(pressureControlData.get(7));
				indexPath.setRow(8);
				pressureControlSubsection.add(pressureControlData.get(8));

				indexPath.setIndexPath(3,0);
				List<List<String>> underloadSubsection = new ArrayList<List<String>>();
				underloadSubsection.add(underloadData.get(0));
				indexPath.setRow(1);
				underloadSubsection.add(underloadData.get(1));
				indexPath.setRow(2);
				underloadSubsection.add(underloadData.get(2));

				// Only the two alternator rows are shown; this section exists only when the
				// hardware version is not "0".
				List<List<String>> duplexAlternatorSubsection = new ArrayList<List<String>>();
				duplexAlternatorSubsection.add(duplexAlternatorData.get(0));
				duplexAlternatorSubsection.add(duplexAlternatorData.get(1));

				// The advanced section gets its eight data rows plus two one-element rows, reset
				// at row 8 and firmware at row 9, which the tap tables address as the last
				// positions.
				indexPath = new NPT_IndexPath(4, 0);
				List<List<String>> advancedSubsection = new ArrayList<List<String>>();
				advancedSubsection.add(advancedData.get(0));
				indexPath.setRow(1);
				advancedSubsection.add(advancedData.get(1));
				indexPath.setRow(2);
				advancedSubsection.add(advancedData.get(2));
				indexPath.setRow(3);
				advancedSubsection.add(advancedData.get(3));
				indexPath.setRow(4);
				advancedSubsection.add(advancedData.get(4));
				indexPath.setRow(5);
				advancedSubsection.add(advancedData.get(5));
				indexPath.setRow(6);
				advancedSubsection.add(advancedData.get(6));
				indexPath.setRow(7);
				advancedSubsection.add(advancedData.get(7));
				List<String> resetSubsection = new ArrayList<String>();
				resetSubsection.add(getResources().getString(R.string.reset_to_default_title));
				advancedSubsection.add(resetSubsection);
				List<String> firmwareSubsection = new ArrayList<String>();
				firmwareSubsection.add(getResources().getString(R.string.available_firmware_title));
				advancedSubsection.add(firmwareSubsection);

				// Row 0 holds the lowest and highest allowed minimum frequency, and row 1 the
				// lowest and highest allowed maximum frequency.
				int[][] frequencyBoundsArray = new int[2][2];
				frequencyBoundsArray[0][0] = feConnect.currentDeviceData.getMinimumMinFrequency();
				frequencyBoundsArray[0][1] = feConnect.currentDeviceData.getMaximumMinFrequency();
				frequencyBoundsArray[1][0] = feConnect.currentDeviceData.getMinimumMaxFrequency();
				frequencyBoundsArray[1][1] = feConnect.currentDeviceData.getMaximumMaxFrequency();
				// The lower setpoint bound comes from the drive and the upper one is fixed at 200.
				int[] setpointBounds = new int[2];
				setpointBounds[0] = feConnect.currentDeviceData.getMinimumSetpoint();
				setpointBounds[1] = 200;
				int[] ulSensitivityBounds = new int[2];
				ulSensitivityBounds[0] = feConnect.currentDeviceData.getMinimumUnderload();
				ulSensitivityBounds[1] = feConnect.currentDeviceData.getMaximumUnderload();
				// The pump-motor adapter gets the full pumpMotorData, not the subsection above, so
				// it reads the live frequency row 7 with its original label.
				pumpMotorAdapter = new NPT_PumpMotorArrayAdapter(
						getActivity(),
						pumpMotorData,
						feConnect.currentDeviceData.calculateMaxCurrentLimitBounds(feConnect.currentDeviceData.getModelNumber()),
						frequencyBoundsArray, kwAreUsed, configurePumpMotorWiFi,
						feConnect.currentDeviceData.getModelNumber(),
						pumpMotorData.get(0).get(1));
				// A pressure section is built only for hardware other than "0" whose drive allows
				// the SD50 pressure section, and then only with WiFi configuration or a transducer
				// sensor; otherwise pressureAdapter stays null and the section is skipped below.
				if (!feConnect.currentDeviceData.getHardwareVersion().equals("0") &&
						feConnect.currentDeviceData.shouldShowSD50PressureSection() &&
						(configurePumpMotorWiFi ||
								(!configurePumpMotorWiFi && sensorIsTransducer))) {
					pressureAdapter = new NPT_PressureArrayAdapter(getActivity(), pressureControlSubsection,
							setpointBounds, sensorIsTransducer, kwAreUsed, configurePumpMotorWiFi);
					pressureAdapter.setApplicationIsSurface(pumpMotorData.get(0).get(1).equals(getContext().getString(R.string.drive_application_surface)));
				}
				// The underload adapter receives the application text so it can tell surface from
				// other applications itself.
				underloadAdapter = new NPT_UnderloadArrayAdapter(getActivity(), underloadSubsection,
						ulSensitivityBounds, configurePumpMotorWiFi, pumpMotorData.get(0).get(1));
				// With hardware version "0" no alternator adapter exists, so code that uses
				// duplexAlternatorAdapter must run only for other hardware.
				if (!feConnect.currentDeviceData.getHardwareVersion().equals("0")) {
					duplexAlternatorAdapter = new NPT_DuplexAlternatorArrayAdapter(getActivity(), duplexAlternatorSubsection);
				}
				//For Default Value checking in Advanced Adapter
				int defaultModified = !(checkDefaults()) ? NPT_AdvancedArrayAdapter.CAN_RESET : NPT_AdvancedArrayAdapter.CANNOT_RESET;

				// Surface application is recognised by comparing pump-motor row 0 with the surface
				// string resource; the same test recurs throughout this class.
				boolean isSurface = pumpMotorData.get(0).get(1).equals(getString(R.string.drive_application_surface));
				advancedAdapter = new NPT_AdvancedArrayAdapter(getActivity(), advancedSubsection,
						feConnect.currentDeviceData.getHardwareVersion(), configurePumpMotorWiFi,
						sensorIsTransducer, isSurface,
						feConnect.currentDeviceData.brokenPipeDetectTimeSupported, defaultModified);

				// With a surface application and no WiFi configuration the pump-motor and pressure
				// sections are left out; this changes tap positions, which calculatePosition
				// compensates for.
				if (configurePumpMotorWiFi ||
						!pumpMotorData.get(0).get(1).equals(getContext().getString(R.string.drive_application_surface))) {
					adapter.addSection(getString(R.string.pump_motor_settings_caps), pumpMotorAdapter);
				}
				if ((configurePumpMotorWiFi ||
						!pumpMotorData.get(0).get(1).equals(getContext().getString(R.string.drive_application_surface)))
						&& pressureAdapter != null) {
					adapter.addSection(getString(R.string.pressure_control), pressureAdapter);
				}
				// Underload and advanced sections are always present; the alternator section is
				// added only when its adapter was created.
				adapter.addSection(getString(R.string.under_load).toUpperCase(), underloadAdapter);
				if (duplexAlternatorAdapter != null) {
					adapter.addSection(getString(R.string.duplex_alternator_caps), duplexAlternatorAdapter);
				}
				adapter.addSection(getString(R.string.advanced_options_caps), advancedAdapter);
				// An empty footer view makes the ListView wrap the adapter in a
				// HeaderViewListAdapter, which is why later refreshes unwrap getWrappedAdapter
				// before notifying.
				getListView().addFooterView(new View(getActivity()));
			} else if (mNum == 1){
				buildMonitoringAdapter();
			} else if (mNum == 2) {
				((FrameLayout) getListView().getParent()).setPadding(10, 0, 10, 0);
				// Monitoring and Logs pages drop list dividers and add side padding on the list's
				// parent frame.
				getListView().setDividerHeight(0);
				// The initial email row is built with updateValue false, so it always takes the
				// not-yet-retrieved branch.
				List<String[]> emailValues = getEmailAdapterValues(false);
				List<String[]> powerRunValues = new ArrayList<>();
				// One row of ten strings: a power-up label with the first value of each of the
				// four entries in the first log sub-container, then a motor-run label with the
				// same from the second.
				powerRunValues.add(new String[]{getString(R.string.power_up),
					feConnect.currentDeviceData.logsData.get(0).getSubContainers().get(0).getValues().get(0).get(0),
							feConnect.currentDeviceData.logsData.get(0).getSubContainers().get(0).getValues().get(1).get(0),
							feConnect.currentDeviceData.logsData.get(0).getSubContainers().get(0).getValues().get(2).get(0),
							feConnect.currentDeviceData.logsData.get(0).getSubContainers().get(0).getValues().get(3).get(0),
							getString(R.string.motor_run),
							feConnect.currentDeviceData.logsData.get(0).getSubContainers().get(1).getValues().get(0).get(0),
							feConnect.currentDeviceData.logsData.get(0).getSubContainers().get(1).getValues().get(1).get(0),
							feConnect.currentDeviceData.logsData.get(0).getSubContainers().get(1).getValues().get(2).get(0),
							feConnect.currentDeviceData.logsData.get(0).getSubContainers().get(1).getValues().get(3).get(0)});
				emailAdapter = new NPT_EmailArrayAdapter(getActivity(),
						emailValues, feConnect.currentDeviceData.getHardwareVersion());
				powerRunAdapter = new NPT_PowerRunArrayAdapter(getActivity(), powerRunValues);

				// The "hide" key names a section whose header is then hidden, so the email row
				// shows without a header.
				adapter.addSection("hide", emailAdapter);
				adapter.showHeader("hide", false);
				adapter.addSection(getString(R.string.power_run_stats_caps), powerRunAdapter);

				// The casts are unchecked; the clones are what this page lists until updateData
				// takes new ones.
				faultLogs = (List<NPT_Log>) feConnect.currentDeviceData.faultLogs.clone();
				configLogs = (List<NPT_Log>) feConnect.currentDeviceData.configLogs.clone();
				List<List<NPT_Log>> logsArray = new ArrayList<>();
				logsArray.add(faultLogs);
				logsArray.add(configLogs);
				// The log adapter gets fault logs at index 0 and config logs at index 1.
				faultLogAdapter = new NPT_LogArrayAdapter(getActivity(), logsArray, feConnect, true);
				adapter.addSection("", faultLogAdapter);
			}
			// The list adapter is set after all sections are added, so the ListView sees the full
			// section layout from the start.
			setListAdapter(adapter);
			if (mNum == 0) {
				// Only the Setup page reacts to taps; the Monitoring and Logs pages set no click
				// listener.
				getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
						// The tapped position is first turned into the numbering the switches
						// below use, which counts every row the full layout could show, so hidden
						// sections do not change which case a row hits.
						position = calculatePosition(position, feConnect.currentDeviceData.getHardwareVersion(),
								pumpMotorData.get(0).get(1),
								duplexAlternatorData.get(0).get(1));
						boolean show = false;
						// In the WiFi table each section starts with one header position: advanced
						// rows begin at 27, so row 4 is 31 and the firmware row 9 is 36, and taps
						// on other positions leave show false.
						if (configurePumpMotorWiFi) {
							switch (position) {
								case 1:
									// Application row 0 opens a selection only when the drive runs
									// surface firmware.
									if (feConnect.currentDeviceData.isSurfaceFirmware) {
										selectedIndexPath = new NPT_IndexPath(0, 0);
										show = true;
									}
									break;
								case 2:
									selectedIndexPath = new NPT_IndexPath(0, 1);
									show = true;
									break;
								case 3:
									selectedIndexPath = new NPT_IndexPath(0, 2);
									show = true;
									break;
								case 4:
									selectedIndexPath = new NPT_IndexPath(0, 3);
									show = true;
									break;
								case 5:
									selectedIndexPath = new NPT_IndexPath(0, 4);
									show = true;
									break;
								case 6:
									selectedIndexPath = new NPT_IndexPath(0, 5);
									show = true;
									break;
								case 10:
									selectedIndexPath = new NPT_IndexPath(1, 0);
									show = true;
									break;
								case 11:
									selectedIndexPath = new NPT_IndexPath(1, 1);
									show = true;
									break;
								case 15:
									selectedIndexPath = new NPT_IndexPath(1, 5);
									show = true;
									break;
								case 16:
								case 21:
									selectedIndexPath = new NPT_IndexPath(2, 1);
									show = true;
									break;
								case 22:
									selectedIndexPath = new NPT_IndexPath(2, 2);
									show = true;
									break;
								case 24:
									selectedIndexPath = new NPT_IndexPath(3, 0);
									show = true;
									break;
								case 25:
									selectedIndexPath = new NPT_IndexPath(3, 1);
									show = true;
									break;
								case 27:
									selectedIndexPath = new NPT_IndexPath(4, 0);
									show = true;
									break;
								case 28:
									selectedIndexPath = new NPT_IndexPath(4, 1);
									show = true;
									break;
								case 29:
									selectedIndexPath = new NPT_IndexPath(4, 2);
									show = true;
									break;
								case 31:
									selectedIndexPath = new NPT_IndexPath(4, 4);
									show = true;
									break;
								case 32:
									selectedIndexPath = new NPT_IndexPath(4, 5);
									show = true;
									break;
								case 33:
									selectedIndexPath = new NPT_IndexPath(4, 6);
									show = true;
									break;
								case 34:
									selectedIndexPath = new NPT_IndexPath(4, 7);
									show = true;
									break;
								// The firmware row starts the upgrade screen instead of a
								// selection list, so show stays false.
								case 36:
									upgradeFirmware(view.getContext());
									break;
							}
						} else {
							// The shorter table used without WiFi configuration, covering only
							// underload, alternator and advanced rows; the firmware row falls at
							// 22.
							switch (position) {
								case 8:
									selectedIndexPath = new NPT_IndexPath(2, 1);
									show = true;
									break;
								case 9:
									selectedIndexPath = new NPT_IndexPath(2, 2);
									show = true;
									break;
								case 11:
									selectedIndexPath = new NPT_IndexPath(3, 0);
									show = true;
									break;
								case 12:
									selectedIndexPath = new NPT_IndexPath(3, 1);
									show = true;
									break;
								case 14:
									selectedIndexPath = new NPT_IndexPath(4, 0);
									show = true;
									break;
								case 15:
									selectedIndexPath = new NPT_IndexPath(4, 1);
									show = true;
									break;
								case 17:
									selectedIndexPath = new NPT_IndexPath(4, 4);
									show = true;
									break;
								case 18:
									selectedIndexPath = new NPT_IndexPath(4, 5);
									show = true;
									break;
								case 19:
									selectedIndexPath = new NPT_IndexPath(4, 6);
									show = true;
									break;
								case 20:
									selectedIndexPath = new NPT_IndexPath(4, 7);
									show = true;
									break;
								case 22:
									upgradeFirmware(view.getContext());
									break;
							}
						}
						// The detail screen is told the row title, the current value, the list of
						// choices and which kind of entry it is; rows without a list case get an
						// empty list.
						if (show) {
							String navTitle = "";
							// Remains -1 when the current value is not in the selection list, for
							// example for free-entry time rows.
							int selectedIndex = -1;
							boolean isOffTime = false;
							boolean isPrimeDelay = false;
							boolean isAlternatorTime = false;
							boolean isSteadyFlow = false;
							boolean isBrokenPipeDetectTime = false;
							List<String> selectionArray = new ArrayList<>();
							// The current value is read from the tapped row's subtitle view, so it
							// must match a choice text exactly to be preselected.
							selectedValue = (String) ((TextView) view.findViewById(R.id.tvSubtitle)).getText();
							boolean isKw = advancedData.get(7).get(1).equals("kw");
							// Section 0 fills a list only with WiFi configuration; the non-WiFi
							// table never selects section 0.
							if (selectedIndexPath.getSection() == 0) {
								if (configurePumpMotorWiFi) {
									navTitle = pumpMotorData.get(selectedIndexPath.getRow()).get(0);
									switch (selectedIndexPath.getRow()) {
										case 0:
											selectionArray = feConnect.currentDeviceData.getValidDriveApplications();
											break;
										case 1:
											selectionArray = feConnect.currentDeviceData.getValidDriveOutputs();
											break;
										case 2:
											selectionArray = feConnect.currentDeviceData.getValidMotorRatings(isKw);
											break;
										case 3:
											selectionArray = feConnect.currentDeviceData.getValidMotorFrequencies();
											break;
										case 4:
											selectionArray = feConnect.currentDeviceData.getValidMotorPoles();
											break;
										case 5:
											selectionArray = feConnect.currentDeviceData.getValidPumpRatings(isKw);
											break;
									}
								}
							} else if (selectedIndexPath.getSection() == 1) {
								// Only sensor type, transducer range and system response rows have
								// choice lists; other pressure rows keep the empty list.
								navTitle = pressureControlData.get(selectedIndexPath.getRow()).get(0);
								switch (selectedIndexPath.getRow()) {
									case 0:
										selectionArray = NPT_DeviceData.pressureSensorTypes;
										break;
									case 1:
										selectionArray = feConnect.currentDeviceData.getPressureTransducerRatings();
										break;
									case 5:
										selectionArray = feConnect.currentDeviceData.validSystemResponses;
										break;
								}
							} else if (selectedIndexPath.getSection() == 2) {
								// Off time and prime delay are free entries: the list carries just
								// the current value and a flag tells the detail screen to treat it
								// as a time.
								if (selectedIndexPath.getRow() == 1) {
									navTitle = underloadData.get(1).get(0);
									String offTime = underloadData.get(1).get(1);
									selectionArray = new ArrayList<>();
									selectionArray.add(offTime);
									isOffTime = true;
								} else if (selectedIndexPath.getRow() == 2) {
									navTitle = underloadData.get(2).get(0);
									String primeDelay = underloadData.get(2).get(1);
									selectionArray = new ArrayList<>();
									selectionArray.add(primeDelay);
									isPrimeDelay = true;
								}
							} else if (selectedIndexPath.getSection() == 3) {
								// Alternator row 0 picks from the ratings, while row 1 is a time
								// entry handled like the underload times.
								navTitle = duplexAlternatorData.get(selectedIndexPath.getRow()).get(0);
								switch (selectedIndexPath.getRow()) {
									case 0:
										selectionArray = feConnect.currentDeviceData.getAlternatorRatings();
										break;
									case 1:
										String alternatorTime = duplexAlternatorData.get(1).get(1);
										selectionArray = new ArrayList<>();
										selectionArray.add(alternatorTime);
										isAlternatorTime = true;
										break;
								}
							} else if (selectedIndexPath.getSection() == 4) {
								navTitle = advancedData.get(selectedIndexPath.getRow()).get(0);
								switch (selectedIndexPath.getRow()) {
									case 0:
										selectionArray = feConnect.currentDeviceData.getBumpModes();
										break;
									case 1:
										selectionArray = feConnect.currentDeviceData.getTankSizeRatings();
										break;
									case 2:
										selectionArray = feConnect.currentDeviceData.getSteadyFlowRatings();
										isSteadyFlow = true;
										break;
									// Detect time is appended to the initially empty list, again
									// as a single current value with its own flag.
									case 4:
										selectionArray.add(advancedData.get(4).get(1));
										isBrokenPipeDetectTime = true;
										break;
									case 5:
										selectionArray = feConnect.currentDeviceData.getWetFloorDetectRatings();
										break;
									case 6:
										selectionArray = feConnect.currentDeviceData.getAuxiliaryInputRatings();
										break;
									case 7:
										selectionArray = feConnect.currentDeviceData.getUnits();
										break;
								}
							}

							// A linear search by equals; with duplicate choices the first match
							// wins.
							for (int i = 0; i < selectionArray.size(); i++) {
								if (selectionArray.get(i).equals(selectedValue)) {
									selectedIndex = i;
									break;
								}
							}

							Intent intent = new Intent(view.getContext(), NPT_SetupDetailActivity.class);
							intent.putExtra("navTitle", navTitle);
							intent.putExtra("isOffTime", isOffTime);
							intent.putExtra("isPrimeDelay", isPrimeDelay);
							intent.putExtra("isAlternatorTime", isAlternatorTime);
							intent.putExtra("isSteadyFlow", isSteadyFlow);
							intent.putExtra("isBrokenPipeDetectTime", isBrokenPipeDetectTime);
							// The raw cast needs every selection list to be an ArrayList at run
							// time, since putStringArrayListExtra accepts only that type.
							intent.putStringArrayListExtra("selectionArray", (ArrayList) selectionArray);
							intent.putExtra("selectedIndex", selectedIndex);
							// Request code 0 is what onActivityResult checks; starting from the
							// fragment routes the result back to this fragment.
							startActivityForResult(intent, 0);
						}
					}
				});
			}
	    }

		/**
		 * Turns a ListView position into the canonical numbering of the tap tables by adding the
		 * rows of sections that the current layout leaves out. For hardware "0" with WiFi,
		 * position 21 becomes 31, then 34, then 36, the firmware row; without WiFi, 8 becomes 11
		 * and then 14, the bump-mode row.
		 */
		private int calculatePosition(int viewPosition, String hardwareVersion, String application, String alternatorRating) {
			if (hardwareVersion.equals("0")) {
				if (configurePumpMotorWiFi) {
					if (viewPosition >= 7) {
						viewPosition += 10;
					}
					if (viewPosition >= 24) {
						viewPosition += 3;
					}
					if (viewPosition >= 31) {
						viewPosition += 2;
					}
				} else {
					// Each test sees the already shifted value, so the shifts chain: 5 becomes 8,
					// and 7 becomes 10 and then 13.
					if (viewPosition >= 5) {
						viewPosition += 3;
					}
					if (viewPosition > 9) {
						viewPosition += 3;
					}
					if (viewPosition > 15) {
						viewPosition += 2;
					}
				}
			} else {
				if (configurePumpMotorWiFi) {
					// Without the SD50 section every position past 6 moves up by 8; with it but no
					// transducer, positions past 10 move by 8.
					if (!feConnect.currentDeviceData.shouldShowSD50PressureSection()) {
						if (viewPosition > 6) {
							viewPosition += 8;
						}
					} else if (!sensorIsTransducer) {
						if (configurePumpMotorWiFi && viewPosition > 10) {
							viewPosition += 8;
						}
					}
					// A standalone alternator, or the third alternator rating, shifts positions
					// from 25 up by one; the second rating gets no shift. For example, position 19
					// with the SD50 section hidden becomes 27 and then 28 when standalone.
					if (alternatorIsStandalone) {
						if (viewPosition >= 25) {
							viewPosition++;
						}
					} else if (duplexAlternatorData.get(0).get(1).equals(feConnect.currentDeviceData.getAlternatorRatings().get(2))) {
						if (viewPosition >= 25) {
							viewPosition++;
						}
					}
				} else {
					// Surface application skips straight from 3 to 8 (off time), non-transducer
					// and no-SD50 cases skip 3 rows from position 5, then the same alternator
					// shift applies from 12.
					if (application.equals(getContext().getString(R.string.drive_application_surface))) {
						if (viewPosition >= 3) {
							viewPosition += 5;
						}
					} else if (!sensorIsTransducer) {
						if (viewPosition >= 5) {
							viewPosition += 3;
						}
					} else if (!feConnect.currentDeviceData.shouldShowSD50PressureSection()) {
						if (viewPosition >= 5) {
							viewPosition += 3;
						}
					}
					if (alternatorIsStandalone) {
						if (viewPosition >= 12) {
							viewPosition++;
						}
					} else if (duplexAlternatorData.get(0).get(1).equals(feConnect.currentDeviceData.getAlternatorRatings().get(2))) {
						if (viewPosition >= 12) {
							viewPosition++;
						}
					}
				}
			}
			// Positions below every threshold come back unchanged.
			return viewPosition;
		}

		/**
		 * Fills the Monitoring page from MONITORING_INDEX rows of currentDeviceData: section 0
		 * status, 3 rows 0 to 1 speed, 1 pressure, 2 rows 0 to 2 alternator, 4 input voltage, 6
		 * rows 0 to 2 output current. Multi-row sections are flattened into one string list per
		 * adapter row.
		 */
		private void buildMonitoringAdapter() {
				((FrameLayout) getListView().getParent()).setPadding(10, 0, 10, 0);
				getListView().setDividerHeight(0);
				List<List<String>> statusArray = new ArrayList<>();
				NPT_IndexPath position = new NPT_IndexPath(0, 0);
				// The status list is kept in faultValues as well as in statusArray.
				faultValues = feConnect.currentDeviceData.getDataForIndexPath(position, NPT_DeviceData.MONITORING_INDEX, false);
				statusArray.add(faultValues);

				// setIndexPath resets both section and row, so each section starts at row 0.
				position.setIndexPath(3, 0);
				List<String> subArray = new ArrayList<>();
				subArray.addAll(feConnect.currentDeviceData.getDataForIndexPath(position, NPT_DeviceData.MONITORING_INDEX, false));
				position.setRow(1);
				subArray.addAll(feConnect.currentDeviceData.getDataForIndexPath(position, NPT_DeviceData.MONITORING_INDEX, false));
				List<List<String>> pumpSpeedArray = new ArrayList<>();
				pumpSpeedArray.add(subArray);

				// Pressure and alternator lists stay empty for hardware "0", and their adapters
				// then have nothing to show.
				List<List<String>> pressureArray = new ArrayList<>();
				List<List<String>> alternatorArray = new ArrayList<>();
				if (!feConnect.currentDeviceData.getHardwareVersion().equals("0")) {
					position.setIndexPath(1, 0);
					pressureArray.add(feConnect.currentDeviceData.getDataForIndexPath(position, NPT_DeviceData.MONITORING_INDEX, false));

					position.setIndexPath(2, 0);
					subArray = new ArrayList<>();
					subArray.addAll(feConnect.currentDeviceData.getDataForIndexPath(position, NPT_DeviceData.MONITORING_INDEX, false));
					position.setRow(1);
					subArray.addAll(feConnect.currentDeviceData.getDataForIndexPath(position, NPT_DeviceData.MONITORING_INDEX, false));
					position.setRow(2);
					subArray.addAll(feConnect.currentDeviceData.getDataForIndexPath(position, NPT_DeviceData.MONITORING_INDEX, false));
					alternatorArray.add(subArray);
				}

				position.setIndexPath(4, 0);
				List<List<String>> inputArray = new ArrayList<>();
				inputArray.add(feConnect.currentDeviceData.getDataForIndexPath(position, NPT_DeviceData.MONITORING_INDEX, false));

				position.setIndexPath(6, 0);
				List<List<String>> outputArray = new ArrayList<>();
				subArray = new ArrayList<>();
				subArray.addAll(feConnect.currentDeviceData.getDataForIndexPath(position, NPT_DeviceData.MONITORING_INDEX, false));
				position.setRow(1);
				subArray.addAll(feConnect.currentDeviceData.getDataForIndexPath(position, NPT_DeviceData.MONITORING_INDEX, false));
				position.setRow(2);
				subArray.addAll(feConnect.currentDeviceData.getDataForIndexPath(position, NPT_DeviceData.MONITORING_INDEX, false));
				outputArray.add(subArray);

				// The tablet adapter takes one list in a fixed order, status, speed, input,
				// output, pressure, alternator, and updateData must rebuild it in that same order.
				if (isTablet) {
					List<List<List<String>>> monitoringArray = new ArrayList<>();
					monitoringArray.add(statusArray);
					monitoringArray.add(pumpSpeedArray);
					monitoringArray.add(inputArray);
					monitoringArray.add(outputArray);
					monitoringArray.add(pressureArray);
					monitoringArray.add(alternatorArray);
					monitoringAdapter = new NPT_MonitoringArrayAdapter(getActivity(), monitoringArray, isTablet);
					monitoringAdapter.setShouldShowPressure(shouldShowPressureMonitoring);
					monitoringAdapter.setPressureUnitsArePsi(feConnect.currentDeviceData.drivePressureUnitsArePsi);
					monitoringAdapter.setShouldShowAlternator(shouldShowAlternatorMonitoring);
					monitoringAdapter.setShouldShowSwitchPumpsButton(shouldShowSwitchPumpsButton);
					adapter.addSection("hide", monitoringAdapter);
					adapter.showHeader("hide", false);
				} else {
					statusAdapter = new NPT_StatusArrayAdapter(getActivity(), statusArray);
					pumpSpeedAdapter = new NPT_PumpSpeedArrayAdapter(getActivity(), pumpSpeedArray);
					// Surface application shows the speed section as drive output, and four poles
					// change how speed is shown; both are pushed again by the receivers when they
					// change.
					if (pumpMotorData.get(0).get(1).equals(getContext().getString(R.string.drive_application_surface))) {
						pumpSpeedAdapter.setApplicationIsSurface(true);
					} else {
						pumpSpeedAdapter.setApplicationIsSurface(false);
					}
					if (pumpMotorData.get(4).get(1).equals(
							getContext().getString(R.string.motor_poles_4))) {
						pumpSpeedAdapter.setIsFourPole(true);
					} else {
						pumpSpeedAdapter.setIsFourPole(false);
					}

					// All per-section adapters are built even when pressure or alternator sections
					// are not added, so receivers can use them.
					pressureMonitorAdapter = new NPT_PressureMonitorArrayAdapter(getActivity(), pressureArray);
					alternatorAdapter = new NPT_AlternatorArrayAdapter(getActivity(), alternatorArray);
					inputAdapter = new NPT_InputVoltageArrayAdapter(getActivity(), inputArray);
					outputCurrentAdapter = new NPT_OutputArrayAdapter(getActivity(), outputArray);

					// Sections are keyed by their header text, so later showHeader, showSection
					// and changeHeader calls must pass the same strings.
					adapter.addSection(getString(R.string.status_caps), statusAdapter);
					if (!feConnect.currentDeviceData.getHardwareVersion().equals("0")) {
						String pressureSectionKey = getString(R.string.pressure_caps);
						// Pressure and alternator sections are always added for hardware other
						// than "0" and then hidden or shown by flag, which lets the update
						// receiver toggle them without rebuilding the list.
						pressureMonitorAdapter.setIsTransducer(shouldShowPressureMonitoring);
						adapter.addSection(pressureSectionKey, pressureMonitorAdapter);
						adapter.showHeader(pressureSectionKey, shouldShowPressureMonitoring);
						adapter.showSection(pressureSectionKey, shouldShowPressureMonitoring);
						String alterntorSectionKey = getString(R.string.alternator_caps);
						// An alternator not being shown is treated as standalone.
						alternatorAdapter.setIsStandalone(!shouldShowAlternatorMonitoring);
						adapter.addSection(alterntorSectionKey, alternatorAdapter);
						adapter.showHeader(getString(R.string.alternator_caps),
								shouldShowAlternatorMonitoring);
						adapter.showSection(alterntorSectionKey, shouldShowAlternatorMonitoring);
					}
					// The header text here is what driveApplicationChangedReceiver later swaps.
					if (pumpMotorData.get(0).get(1).equals(getString(R.string.drive_application_surface))) {
						adapter.addSection(getString(R.string.drive_output), pumpSpeedAdapter);
					} else {
						adapter.addSection(getString(R.string.pump_speed_caps), pumpSpeedAdapter);
					}
					adapter.addSection(getString(R.string.input_voltage_caps), inputAdapter);
					adapter.addSection(getString(R.string.output_current_caps), outputCurrentAdapter);
				}
	    }

   		/**
   		 * Alternator monitoring shows for hardware other than "0" unless the drive's alternator
   		 * configuration equals the first rating, which the code names single pump.
   		 */
   		private void setShouldShowAlternatorMonitoring() {
			if (feConnect.currentDeviceData.getHardwareVersion().equals("0")) {
				shouldShowAlternatorMonitoring = false;
			} else {
				String singlePump = feConnect.currentDeviceData.getAlternatorRatings().get(0);
				if (feConnect.currentDeviceData.driveAlternatorConfig.equals(singlePump)) {
					shouldShowAlternatorMonitoring = false;
				} else {
					shouldShowAlternatorMonitoring = true;
				}
			}
		}

		/**
		 * The switch-pumps button shows only when the drive's alternator configuration equals the
		 * second rating.
		 */
		private void setShouldShowSwitchPumpsButton() {
			if (feConnect.currentDeviceData.getHardwareVersion().equals("0")) {
				shouldShowSwitchPumpsButton = false;
			} else {
				String primarySecondary = feConnect.currentDeviceData.getAlternatorRatings().get(1);
				if (feConnect.currentDeviceData.driveAlternatorConfig.equals(primarySecondary)) {
					shouldShowSwitchPumpsButton = true;
				} else {
					shouldShowSwitchPumpsButton = false;
				}
			}
		}
		
   		/**
   		 * Pressure monitoring shows for hardware other than "0" unless the drive's sensor type is
   		 * the first entry of pressureSensorTypes.
   		 */
   		private void setShouldShowPressureMonitoring() {
			if (feConnect.currentDeviceData.getHardwareVersion().equals("0")) {
				shouldShowPressureMonitoring = false;
			} else {
				if (feConnect.currentDeviceData.drivePressureSensorType.equals(NPT_DeviceData.pressureSensorTypes.get(0))) {
					shouldShowPressureMonitoring = false;
				} else {
					shouldShowPressureMonitoring = true;
				}
			}
		}

   		/**
   		 * Runs on each drive update broadcast. A missing isConnected extra counts as connected; a
   		 * false one shows the connection-lost dialog whose OK closes the activity.
   		 */
   		private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
   		    @Override
   		    public void onReceive(Context context, Intent intent) {
				if (intent.getBooleanExtra("isConnected", true)) {
					try {
						// The flags are recomputed from currentDeviceData on every update, so the
						// Monitoring page follows the drive's own configuration rather than
						// unsaved Setup edits.
						setShouldShowAlternatorMonitoring();
						setShouldShowSwitchPumpsButton();
						if (isTablet) {
							if (mNum == 1) {
								monitoringAdapter.setShouldShowAlternator(shouldShowAlternatorMonitoring);
								monitoringAdapter.setShouldShowSwitchPumpsButton(shouldShowSwitchPumpsButton);
								monitoringAdapter.notifyDataSetChanged();
							}
						} else {
							// The phone branch checks isAdded and null adapters, as the broadcast
							// can arrive before this page has built its list or after it is
							// detached.
							if (mNum == 1 && isAdded() && alternatorAdapter != null && adapter != null) {
								alternatorAdapter.setIsStandalone(!shouldShowAlternatorMonitoring);
								alternatorAdapter.setShouldShowSwitchPumpsButton(shouldShowSwitchPumpsButton);
								adapter.showHeader(getString(R.string.alternator_caps), shouldShowAlternatorMonitoring);
								adapter.showSection(getString(R.string.alternator_caps), shouldShowAlternatorMonitoring);
								adapter.notifyDataSetChanged();
							}
						}
						setShouldShowPressureMonitoring();
						if (isTablet) {
							if (mNum == 1) {
								monitoringAdapter.setShouldShowPressure(shouldShowPressureMonitoring);
								monitoringAdapter.setPressureUnitsArePsi(feConnect.currentDeviceData.drivePressureUnitsArePsi);
								monitoringAdapter.notifyDataSetChanged();
							}
						} else {
							if (mNum == 1 && isAdded() && pressureMonitorAdapter != null && adapter != null) {
								pressureMonitorAdapter.setIsTransducer(shouldShowPressureMonitoring);
								pressureMonitorAdapter.setPressureUnitsArePsi(feConnect.currentDeviceData.drivePressureUnitsArePsi);
								adapter.showHeader(getString(R.string.pressure_caps), shouldShowPressureMonitoring);
								adapter.showSection(getString(R.string.pressure_caps), shouldShowPressureMonitoring);
								adapter.notifyDataSetChanged();
							}
						}
						// updateCounter is static and every registered page fragment's receiver
						// advances it, so it counts receiver calls rather than broadcasts; the
						// call that finds it at 10 refreshes only its own page, and page 0
						// refreshes nothing.
						if (updateCounter == 10) {
							updateData(true);
							updateCounter = 0;
						} else {
							updateCounter++;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						// Any failure here, such as a fragment already detached from its activity,
						// is caught and ignored.
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.connection_lost_title)
								.setMessage(R.string.connection_lost_message)
								.setNegativeButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog, int which) {
												// OK finishes the hosting activity, ending the
												// session with this drive.
												getActivity().finish();
											}
										});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					} catch (Exception e) {

					}
				}
   		    }
   		};

		/**
		 * Sent by onActivityResult when the application changes; on phones the speed section's
		 * header is renamed from the old to the new text given in the extras.
		 */
		private BroadcastReceiver driveApplicationChangedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (mNum == 1) {
					if (isTablet) {
						monitoringAdapter.notifyDataSetChanged();
					} else {
						pumpSpeedAdapter.setApplicationIsSurface(intent.getBooleanExtra("isSurface", false));
						String oldHeader = intent.getStringExtra("oldHeader");
						String newHeader = intent.getStringExtra("newHeader");
						adapter.changeHeader(oldHeader, newHeader);
					}
				}
			}
		};

		/**
		 * The extra is compared with the four-pole string; any other value, such as two poles,
		 * sets four-pole off.
		 */
		private BroadcastReceiver motorPolesChangedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (mNum == 1) {
					if (isTablet) {
						monitoringAdapter.notifyDataSetChanged();
					} else {
						if (intent.getStringExtra("motorPoles").equals(context.getString(R.string.motor_poles_4))) {
							pumpSpeedAdapter.setIsFourPole(true);
						} else {
							pumpSpeedAdapter.setIsFourPole(false);
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		};

	/**
	 * Setup page only: the flag goes to the pressure adapter and into pressure row 3 as "true" or
	 * "false", the form save reads back.
	 */
	private BroadcastReceiver drawdownReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mNum == 0) {
				drawdownEnabled = intent.getBooleanExtra("drawdownEnabled", false);
				pressureAdapter.setDrawdownEnabled(drawdownEnabled);
				pressureControlData.get(3).set(1, String.valueOf(drawdownEnabled));
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Logs page only: redraws the list as it stands, without fetching new log data.
	 */
	private BroadcastReceiver logToggleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mNum == 2) {
				try {
					((NPT_SeparatedListAdapter)getListView().getAdapter()).notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

		/**
		 * Only the attached Logs page answers, so one broadcast opens one email chooser.
		 */
		private BroadcastReceiver sendLogsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (mNum == 2) {
					if (isAdded()) {
						sendLogs();
					}
				}
			}
		};

		/**
		 * Setup page only, since resetToDefaults needs the Setup adapters.
		 */
		private BroadcastReceiver resetToDefaultsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (mNum == 0) {
					resetToDefaults();
				}
			}
		};

		/**
		 * Received after a save is sent, so the pending-save state ends and the reset button goes
		 * back to reflecting defaults.
		 */
		private BroadcastReceiver resetDefaultLabelReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (mNum == 0) {
					pendingSave = false;
					updateDefaultsButton();
					adapter.notifyDataSetChanged();
				}
			}
		};

		/**
		 * Tablet Monitoring page only; phones pick up the sensor change on the next update
		 * broadcast instead.
		 */
		private BroadcastReceiver pressureSensorReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (mNum == 1) {
					// This local copy hides the static sensorIsTransducer, which this receiver
					// leaves unchanged.
					boolean sensorIsTransducer = intent.getBooleanExtra("sensorType", false);
					if (isTablet) {
						monitoringAdapter.setShouldShowPressure(sensorIsTransducer);
						monitoringAdapter.notifyDataSetChanged();
					}
				}
			}
		};

		/**
		 * Applies a typed value from the Setup rows: the source extra is a row tag, and only
		 * non-empty text is stored. The reset button state is recomputed even when no value was
		 * stored.
		 */
		private BroadcastReceiver etValueChangedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (mNum == 0) {
					int resultCode = intent.getIntExtra("source", 0);
					String text = intent.getStringExtra("value");
					if (text != null && text.length() > 0) {
						// A new range clamps the primary setpoint first and then the cut-in, since
						// the cut-in test compares against the primary value just adjusted.
						if (resultCode == NPT_DeviceData.PRESSURE_RANGE_TAG) {
							pressureControlData.get(1).set(1, text);
							setValidPrimarySetpoint();
							setValidCutInSetpoint();
						} else if (resultCode == NPT_DeviceData.PRIMARY_SETPOINT_TAG) {
							pressureControlData.get(2).set(1, text);
							primarySetpoint = Float.parseFloat(text);
							setValidCutInSetpoint();
						} else if (resultCode == NPT_DeviceData.CUT_IN_SETPOINT_TAG) {
							pressureControlData.get(4).set(1, text);
							cutInSetpoint = Float.parseFloat(text);
						} else if (resultCode == NPT_DeviceData.PROPORTIONAL_GAIN_TAG) {
							pressureControlData.get(6).set(1, text);
						} else if (resultCode == NPT_DeviceData.INTEGRATION_TIME_TAG) {
							pressureControlData.get(7).set(1, text);
						}
					}
					// Typed values change the match against defaults, so the reset button is
					// updated after every entry.
					updateDefaultsButton();
					adapter.notifyDataSetChanged();
				}
			}
		};

   		/**
   		 * Keeps the primary setpoint below the transducer range: a primary at or above the range
   		 * is set to the range minus 5 in psi or minus 1 otherwise. For example a range of 100 psi
   		 * and primary 100 gives 95.0, and the row then holds "95.0".
   		 */
   		private void setValidPrimarySetpoint() {
			if (Float.parseFloat(pressureControlData.get(2).get(1)) >= Float.parseFloat(pressureControlData.get(1).get(1))) {
				float modifier;
				// The activity's displayPressureUnitsArePsi decides the step, so this relies on
				// the fragment being hosted by this activity.
				if (((NPT_ProductActivity) getActivity()).displayPressureUnitsArePsi()) {
					modifier = 5;
				} else {
					modifier = 1;
				}
				float primary = Float.parseFloat(pressureControlData.get(1).get(1)) - modifier;
				pressureControlData.get(2).set(1, String.valueOf(primary));
				primarySetpoint = Float.parseFloat(pressureControlData.get(2).get(1));
			}
		}

		/**
		 * Keeps the cut-in below the primary setpoint: a cut-in at or above the primary becomes
		 * primary minus 1, so primary 50 with cut-in 55 gives 49.0.
		 */
		private void setValidCutInSetpoint() {
			if (Float.parseFloat(pressureControlData.get(4).get(1)) >= Float.parseFloat(pressureControlData.get(2).get(1))) {
				float cutIn = Float.parseFloat(pressureControlData.get(2).get(1)) - 1;
				pressureControlData.get(4).set(1, String.valueOf(cutIn));
				cutInSetpoint = Float.parseFloat(pressureControlData.get(4).get(1));
			}
		}

		/**
		 * Monitoring page only; the extra tells whether alternator monitoring should show, and its
		 * inverse becomes the shared standalone flag.
		 */
		private BroadcastReceiver alternatorReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (mNum == 1) {
					alternatorIsStandalone = !intent.getBooleanExtra("shouldShowAlternator", false);
					// The tablet adapter is given the flag directly; the phone branch updates the
					// alternator section in place.
					if (isTablet) {
						monitoringAdapter.setShouldShowAlternator(intent.getBooleanExtra("shouldShowAlternator", false));
					} else if (isAdded() && alternatorAdapter != null) {
						// The list adapter already shown is updated in place.
						alternatorAdapter.setIsStandalone(alternatorIsStandalone);
						adapter.showHeader(getString(R.string.alternator_caps), !alternatorIsStandalone);
						adapter.showSection(getString(R.string.alternator_caps), !alternatorIsStandalone);
						adapter.notifyDataSetChanged();
					}
				}
			}
		};

		/**
		 * Setup page only: the flag reaches the advanced adapter and advanced row 3, and the reset
		 * button is re-evaluated.
		 */
		private BroadcastReceiver brokenPipeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (mNum == 0) {
					brokenPipeEnabled = intent.getBooleanExtra("brokenPipeEnabled", false);
					advancedAdapter.setBrokenPipeEnabled(brokenPipeEnabled);
					advancedData.get(3).set(1, String.valueOf(brokenPipeEnabled));
					updateDefaultsButton();
					adapter.notifyDataSetChanged();
				}
			}
		};

		/**
		 * Writes the drive's defaults for the current application, model, output, motor, pump and
		 * frequency into the rows and adapters. The indexes into the defaults list are the same
		 * slots checkDefaults fills, so the two methods must change together.
		 */
		private void resetToDefaults() {
			String drvApp = pumpMotorData.get(0).get(1);
			String drvModel = feConnect.currentDeviceData.getModelNumber();
			String drvHz = pumpMotorData.get(3).get(1);
			String drvOutput = pumpMotorData.get(1).get(1);
			String drvMotor = pumpMotorData.get(2).get(1);
			String drvPump = pumpMotorData.get(5).get(1);
			List<String> defaults = feConnect.currentDeviceData.getDefaultsForModel(drvApp, drvModel, drvOutput, drvMotor, drvPump, drvHz);

			// Sensitivity and steady flow are reset only with WiFi configuration; otherwise they
			// keep their values.
			if (configurePumpMotorWiFi) {
				underloadData.get(0).set(1, defaults.get(7));
				ulSensitivity = Integer.parseInt(underloadData.get(0).get(1));
				underloadAdapter.setUnderloadSensitivity(ulSensitivity);
				advancedData.get(2).set(1, defaults.get(12));
			}

			// Pressure and alternator defaults apply only to hardware other than "0", which is
			// also the only case where duplexAlternatorAdapter exists.
			if (!feConnect.currentDeviceData.getHardwareVersion().equals("0")) {
				if (configurePumpMotorWiFi) {
					pressureControlData.get(0).set(1, defaults.get(5));
					// The default sensor type decides the displayed units: the psi transducer
					// string sets psi, any other type clears it.
					if (defaults.get(5).equals(getContext().getString(R.string.pressure_transducer_psi))) {
						feConnect.currentDeviceData.setUiUnitsArePsi(true);
					} else {
						feConnect.currentDeviceData.setUiUnitsArePsi(false);
					}
					sensorIsTransducer = true;
					pressureAdapter.setSensorIsTransducer(sensorIsTransducer);
					pressureAdapter.notifyDataSetChanged();
					pressureControlData.get(1).set(1, defaults.get(6));
					pressureControlData.get(2).set(1, defaults.get(3));
					primarySetpoint = Float.parseFloat(defaults.get(3));
					pressureControlData.get(3).set(1, defaults.get(15));
					drawdownEnabled = false;
					pressureAdapter.setDrawdownEnabled(drawdownEnabled);
				}
				// The cut-in default is applied with or without WiFi configuration.
				pressureControlData.get(4).set(1, defaults.get(4));
				cutInSetpoint = Float.parseFloat(defaults.get(4));
				// Surface application takes its system response from the defaults and derives rows
				// 6 to 8 from it; other applications take rows 6 and 7 directly.
				if (pumpMotorData.get(0).get(1).equals(getContext().getString(R.string.drive_application_surface))) {
					pressureControlData.get(5).set(1, defaults.get(24));
					ArrayList<String> values = new ArrayList<>();
					values.add(pressureControlData.get(6).get(1));
					values.add(pressureControlData.get(7).get(1));
					values.add(pressureControlData.get(8).get(1));
					values = feConnect.currentDeviceData.getValuesForSystemResponse(values, pressureControlData.get(5).get(1));
					pressureControlData.get(6).set(1, values.get(0));
					pressureControlData.get(7).set(1, values.get(1));
					pressureControlData.get(8).set(1, values.get(2));
					if (pressureAdapter != null) {
						pressureAdapter.setRampRate(Integer.parseInt(values.get(2)));
					}
					underloadData.get(2).set(1, defaults.get(22));
				} else {
					pressureControlData.get(6).set(1, defaults.get(16));
					pressureControlData.get(7).set(1, defaults.get(17));
				}
				// A reset always leaves the alternator standalone, matching the first-rating test
				// used when the list is built.
				duplexAlternatorData.get(0).set(1, defaults.get(9));
				alternatorIsStandalone = true;
				duplexAlternatorAdapter.setIsStandalone(alternatorIsStandalone);
				duplexAlternatorAdapter.notifyDataSetChanged();
				duplexAlternatorData.get(1).set(1, defaults.get(18));
				advancedData.get(5).set(1, defaults.get(19));
				advancedData.get(6).set(1, defaults.get(20));
			}

			// Frequencies go to both the static working values and the pump-motor adapter, because
			// checkDefaults reads them back from the adapter.
			minFrequency = Integer.parseInt(defaults.get(1));
			pumpMotorAdapter.setMinFrequency(minFrequency);
			maxFrequency = Integer.parseInt(defaults.get(2));
			pumpMotorAdapter.setMaxFrequency(maxFrequency);
			underloadData.get(1).set(1, defaults.get(8));
			advancedData.get(0).set(1, defaults.get(10));
			advancedData.get(1).set(1, defaults.get(11));
			advancedData.get(3).set(1, defaults.get(13));
			advancedAdapter.setBrokenPipeEnabled(Boolean.parseBoolean(advancedData.get(3).get(1)));
			brokenPipeEnabled = Boolean.parseBoolean(advancedData.get(3).get(1));
			// Broken-pipe detect time takes slot 26 of the defaults, the last of the 27 slots.
			advancedData.get(4).set(1, defaults.get(26));
			// The units default also drives the kilowatt display of the pump-motor and
			// default-value adapters.
			String units = defaults.get(14);
			advancedData.get(7).set(1, units);
			if (units.equals("kw")) {
				pumpMotorAdapter.setUnitsAreKw(true);
				if (defaultValuesAdapter != null) {
					defaultValuesAdapter.setUnitsAreKw(true);
				}
			} else {
				pumpMotorAdapter.setUnitsAreKw(false);
				if (defaultValuesAdapter != null) {
					defaultValuesAdapter.setUnitsAreKw(false);
				}
			}

			// The list adapter is wrapped because of the footer view; a failure here is ignored
			// and the rows refresh on the next notify.
			try {
				((NPT_SeparatedListAdapter) ((HeaderViewListAdapter) getListView().getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
			} catch (Exception e) {

			}
			// The rows now differ from the drive until saved, so the reset button shows the
			// save-pending state.
			pendingSave = true;
			advancedAdapter.setResetState(NPT_AdvancedArrayAdapter.CANNOT_RESET_SAVE);
		}

		/**
		 * Returns one email row: the name "Email", a flag for priority logs retrieved, a flag for
		 * all logs retrieved, the current log count and the total. With updateValue false the
		 * flags are both "false" and a total of "0" is shown as "---".
		 */
		private List<String[]> getEmailAdapterValues(boolean updateValue) {
			List<String[]> values = new ArrayList<>();
			if (updateValue && feConnect.currentDeviceData.hasRetrievedAllLogs()) {
				values.add(new String[]{"Email", "true", "true",
						Integer.toString(feConnect.currentDeviceData.getCurrentLogCount()),
						Integer.toString(feConnect.currentDeviceData.totalLogCount)});
			} else if (updateValue && feConnect.currentDeviceData.hasRetrievedPriorityLogs()) {
				values.add(new String[]{"Email", "true", "false",
						Integer.toString(feConnect.currentDeviceData.getCurrentLogCount()),
						Integer.toString(feConnect.currentDeviceData.totalLogCount)});
			} else {
				// This branch also covers updateValue true when nothing has been retrieved yet.
				String[] value = new String[]{"Email", "false", "false",
						Integer.toString(feConnect.currentDeviceData.getCurrentLogCount()),
						Integer.toString(feConnect.currentDeviceData.totalLogCount)};
				if (value[4].equals("0")) {
					value[4] = "---";
				}
				values.add(value);
			}
			return values;
		}

		/**
		 * Packs the current rows into a 27-slot list whose slot numbers match the defaults list,
		 * then asks the drive model whether they equal its defaults. Slot 0 stays null.
		 */
		private boolean checkDefaults() {
			ArrayList<String> valuesArray = new ArrayList<>();
			String drvApp = pumpMotorData.get(0).get(1);
			String drvModel = feConnect.currentDeviceData.getModelNumber();
			String drvHz = pumpMotorData.get(3).get(1);
			String drvOutput = pumpMotorData.get(1).get(1);
			String drvMotor = pumpMotorData.get(2).get(1);
			String drvPump = pumpMotorData.get(5).get(1);

			// The list is pre-filled with nulls so the set calls below can place values out of
			// order.
			for (int i = 0; i < 27; i++) {
				valuesArray.add(null);
			}
			valuesArray.set(23, pumpMotorData.get(4).get(1));
			valuesArray.set(21, pumpMotorData.get(6).get(1));
			// Frequencies come from the pump-motor adapter, so this may run only on the Setup page
			// after that adapter exists.
			valuesArray.set(1, String.valueOf(pumpMotorAdapter.getMinFrequency()));
			valuesArray.set(2, String.valueOf(pumpMotorAdapter.getMaxFrequency()));

			valuesArray.set(5, pressureControlData.get(0).get(1));
			valuesArray.set(6, pressureControlData.get(1).get(1));
			valuesArray.set(3, pressureControlData.get(2).get(1));
			valuesArray.set(15, pressureControlData.get(3).get(1));
			valuesArray.set(4, pressureControlData.get(4).get(1));
			valuesArray.set(24, pressureControlData.get(5).get(1));
			valuesArray.set(16, pressureControlData.get(6).get(1));
			valuesArray.set(17, pressureControlData.get(7).get(1));
			valuesArray.set(25, pressureControlData.get(8).get(1));

			valuesArray.set(7, underloadData.get(0).get(1));
			valuesArray.set(8, underloadData.get(1).get(1));
			valuesArray.set(22, underloadData.get(2).get(1));

			valuesArray.set(9, duplexAlternatorData.get(0).get(1));
			valuesArray.set(18, duplexAlternatorData.get(1).get(1));

			valuesArray.set(10, advancedData.get(0).get(1));
			valuesArray.set(11, advancedData.get(1).get(1));
			valuesArray.set(12, advancedData.get(2).get(1));
			valuesArray.set(13, advancedData.get(3).get(1));
			valuesArray.set(26, advancedData.get(4).get(1));
			valuesArray.set(19, advancedData.get(5).get(1));
			valuesArray.set(20, advancedData.get(6).get(1));
			valuesArray.set(14, advancedData.get(7).get(1));

			// True means every compared value matches the defaults for this drive selection.
			return feConnect.currentDeviceData.checkDefaults(drvApp, drvModel, drvOutput, drvMotor, drvPump, drvHz, valuesArray);
		}

		/**
		 * Sets one of three reset states: CAN_RESET when values differ from defaults, otherwise
		 * CANNOT_RESET_SAVE while a reset awaits saving, or CANNOT_RESET.
		 */
		private void updateDefaultsButton() {
			if (checkDefaults()) {
				if (pendingSave) {
					advancedAdapter.setResetState(NPT_AdvancedArrayAdapter.CANNOT_RESET_SAVE);
				} else {
					advancedAdapter.setResetState(NPT_AdvancedArrayAdapter.CANNOT_RESET);
				}
			} else {
				advancedAdapter.setResetState(NPT_AdvancedArrayAdapter.CAN_RESET);
			}
		}

		/**
		 * Setup page only: another screen asks for the reset button to be re-evaluated.
		 */
		private BroadcastReceiver checkDefaultsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (mNum == 0) {
					updateDefaultsButton();
					adapter.notifyDataSetChanged();
				}
			}
		};

		/**
		 * Does nothing when the drive model has no device record; otherwise opens the upgrade
		 * screen with the device id as text.
		 */
		public void upgradeFirmware(Context context) {
			if (feConnect.currentDeviceData.getDevice() != null) {
				Intent intent = new Intent(context, NPT_UpgradeActivity.class);
				intent.putExtra("deviceId", String.valueOf(feConnect.currentDeviceData.getDevice().getDeviceId()));
				startActivity(intent);
			}
		}

		/**
		 * Asks the drive model for a log file Uri and sends it with a subject holding the serial
		 * number and a body built from string resources, model, hardware revision and package id.
		 */
		public void sendLogs() {
			Uri logFile = feConnect.currentDeviceData.sendLogs();
			String serialNumber = feConnect.currentDeviceData.getSerialNumber();
			String model = feConnect.currentDeviceData.getModelNumber();
			String hwRev = feConnect.currentDeviceData.getHardwareVersion();
			String swRev = feConnect.currentDeviceData.getPackageId();
			String subject = "Serial #: " + serialNumber + " NPT_Device Logs";
			String bodyText = getString(R.string.email0)
					+ getString(R.string.email1) + "Acme Pumps"
					+ getString(R.string.email2) + model
					+ getString(R.string.email3) + hwRev
					+ getString(R.string.email4) + swRev
					+ getString(R.string.email5) + serialNumber;
			// The chooser lets the user pick an email app; a failure to start it is only printed.
			try {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"logs@vendor.example"});
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
				emailIntent.putExtra(Intent.EXTRA_STREAM, logFile);
				startActivity(Intent.createChooser(emailIntent, getString(R.string.email_logs)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Setup taps are handled by the listener set on the ListView in onActivityCreated, which
		 * replaces the listener that would call this method.
		 */
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
		}

		/**
		 * Applies a value chosen on the detail screen to the row in selectedIndexPath, then
		 * updates dependent rows and adapters. Pump-motor changes cascade: application limits
		 * outputs, output limits motor ratings and frequencies, motor rating limits pump ratings
		 * and the current limit.
		 */
		@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only request code 0 with RESULT_OK and a non-null selectedData extra changes
			// anything.
			if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
				String retrievedValue = data.getExtras().getString("selectedData");
				if (retrievedValue != null) {
					String selectedData = retrievedValue;
					if (selectedData != null) {
						if (selectedIndexPath.getSection() == 0) {
							// Changing the application recomputes most other pump-motor rows,
							// since each valid list depends on the ones before it.
							if (selectedIndexPath.getRow() == 0) {
								pumpMotorData.get(0).set(1, selectedData);
								pumpMotorAdapter.setApplication(pumpMotorData.get(0).get(1));
								underloadAdapter.setApplication(pumpMotorData.get(0).get(1));
								if (selectedData.equals(getContext().getString(R.string.drive_application_surface))) {
									advancedAdapter.setApplicationIsSurface(true);
									if (pressureAdapter != null) {
										pressureAdapter.setApplicationIsSurface(true);
									}
								} else {
									advancedAdapter.setApplicationIsSurface(false);
									if (pressureAdapter != null) {
										pressureAdapter.setApplicationIsSurface(false);
									}
								}

								// The Monitoring page renames its speed section: surface switches
								// from the pump-speed header to the drive-output header, and any
								// other application back.
								Intent broadcast = new Intent("driveApplicationChangedNotification");
								if (selectedData.equals(getString(R.string.drive_application_surface))) {
									broadcast.putExtra("isSurface", true);
									broadcast.putExtra("oldHeader", getString(R.string.pump_speed_caps));
									broadcast.putExtra("newHeader", getString(R.string.drive_output_caps));
								} else {
									broadcast.putExtra("isSurface", false);
									broadcast.putExtra("oldHeader", getString(R.string.drive_output_caps));
									broadcast.putExtra("newHeader", getString(R.string.pump_speed_caps));
								}
								LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcast);

								feConnect.currentDeviceData.calculateValidDriveOutputs(feConnect.currentDeviceData.getModelNumber(), pumpMotorData.get(3).get(1), pumpMotorData.get(0).get(1), getContext());
								// The current output is kept if still valid for the new
								// application, otherwise replaced with one the drive model picks.
								String newValue = feConnect.currentDeviceData.checkValidDriveOutput(pumpMotorData.get(1).get(1), pumpMotorData.get(0).get(1));
								pumpMotorData.get(1).set(1, newValue);
								feConnect.currentDeviceData.calculateValidMotorFrequencies(
										feConnect.currentDeviceData.validMotorFrequencies,
										pumpMotorData.get(1).get(1), feConnect.currentDeviceData.getModelNumber());
								// Motor rating and pump rating rows are replaced whole with lists
								// from the drive model, not only their value element.
								List<String> values = feConnect.currentDeviceData.retrieveDefaultMotorRating(pumpMotorData.get(1).get(1), feConnect.currentDeviceData.getModelNumber());
								pumpMotorData.set(2, values);

								feConnect.currentDeviceData.calculateValidPumpRatings(feConnect.currentDeviceData.validPumpRatings, pumpMotorData.get(1).get(1), pumpMotorData.get(2).get(1), pumpMotorData.get(0).get(1));
								List<String> pumpRatingForRating = feConnect.currentDeviceData.getPumpRatingForRating(pumpMotorData.get(2).get(1));
								pumpMotorData.set(5, pumpRatingForRating);

								// The default current limit is stored with one decimal place in
								// row 6 and as a whole number in the adapter.
								float newMaxCurrent = feConnect.currentDeviceData.calculateDefaultMaxCurrentLimit(feConnect.currentDeviceData.getModelNumber(), pumpMotorData.get(2).get(1));
								pumpMotorData.get(6).set(1, NPT_DataUtils.formattedStringFromDecimalWithPlaces(newMaxCurrent, 1));
								pumpMotorAdapter.setMaxCurrentLimit((int)newMaxCurrent);

								int max;
								// Surface caps the maximum frequency at the motor frequency, 50
								// for "50 Hz" and 60 otherwise; other applications ask the drive
								// model for the bound.
								if (selectedData.equals(getContext().getString(R.string.drive_application_surface))) {
									if (pumpMotorData.get(3).get(1).equals("50 Hz")) {
										feConnect.currentDeviceData.maximumMaxFrequency = 50;
									} else {
										feConnect.currentDeviceData.maximumMaxFrequency = 60;
									}
									maxFrequency = feConnect.currentDeviceData.maximumMaxFrequency;
								} else {
									max = feConnect.currentDeviceData.calculateMaxFrequencyBounds(pumpMotorData.get(1).get(1), pumpMotorData.get(2).get(1),
											pumpMotorData.get(5).get(1), pumpMotorData.get(3).get(1));
									maxFrequency = max;
								}
								pumpMotorAdapter.setMaxMaximumValue(maxFrequency);

								// The lowest allowed minimum frequency is 15 for surface and 30
								// otherwise, and the minimum frequency itself is set to that
								// value.
								if (selectedData.equals(getContext().getString(R.string.drive_application_surface))) {
									feConnect.currentDeviceData.minimumMinFrequency = 15;
									minFrequency = feConnect.currentDeviceData.minimumMinFrequency;
									pumpMotorAdapter.setMinMinimumValue(minFrequency);
								} else {
									feConnect.currentDeviceData.minimumMinFrequency = 30;
									minFrequency = feConnect.currentDeviceData.minimumMinFrequency;
									pumpMotorAdapter.setMinMinimumValue(minFrequency);
								}
								pumpMotorAdapter.setMinMaximumValue(minFrequency);
								// The highest allowed minimum is one below the maximum, so a 60
								// maximum allows minimums up to 59.
								feConnect.currentDeviceData.maximumMinFrequency = maxFrequency - 1;
								if (selectedData.equals(getString(R.string.drive_application_surface))) {
									// With WiFi configuration, a surface application whose ramp
									// rate row is "0" gets the third system response and the three
									// values derived from it.
									if (configurePumpMotorWiFi && pressureControlData.get(8).get(1).equals("0")) {
										pressureControlData.get(5).set(1, feConnect.currentDeviceData.systemResponses.get(2));
										ArrayList<String> valuesForSetpoint = new ArrayList<>();
										valuesForSetpoint.add(pressureControlData.get(6).get(1));
										valuesForSetpoint.add(pressureControlData.get(7).get(1));
										valuesForSetpoint.add(pressureControlData.get(8).get(1));
										valuesForSetpoint = feConnect.currentDeviceData.getValuesForSystemResponse(valuesForSetpoint, pressureControlData.get(5).get(1));
										pressureControlData.get(6).set(1, valuesForSetpoint.get(0));
										pressureControlData.get(7).set(1, valuesForSetpoint.get(1));
										pressureControlData.get(8).set(1, valuesForSetpoint.get(2));
										if (pressureAdapter != null) {
											pressureAdapter.setRampRate(Integer.parseInt(valuesForSetpoint.get(2)));
										}
									}
								}
								pumpMotorAdapter.notifyDataSetChanged();
							} else if (selectedIndexPath.getRow() == 1) {
								// A new output narrows motor ratings, so the motor rating is
								// checked and may be replaced before pump ratings are recomputed
								// from it.
								pumpMotorData.get(selectedIndexPath.getRow()).set(1, selectedData);
								feConnect.currentDeviceData.calculateValidMotorRatings(feConnect.currentDeviceData.validMotorRatings,
										pumpMotorData.get(selectedIndexPath.getRow()).get(1), feConnect.currentDeviceData.getModelNumber(),
										pumpMotorData.get(0).get(1));
								List<String> values = feConnect.currentDeviceData.checkValidMotorRating(pumpMotorData.get(2).get(1), pumpMotorData.get(1).get(1),
										feConnect.currentDeviceData.getModelNumber());
								pumpMotorData.set(2, values);

								feConnect.currentDeviceData.calculateValidPumpRatings(feConnect.currentDeviceData.validPumpRatings, pumpMotorData.get(1).get(1), pumpMotorData.get(2).get(1), pumpMotorData.get(0).get(1));
								List<String> pumpRatingForRating = feConnect.currentDeviceData.getPumpRatingForRating(pumpMotorData.get(2).get(1));
								pumpMotorData.set(5, pumpRatingForRating);

								feConnect.currentDeviceData.calculateValidMotorFrequencies(
										feConnect.currentDeviceData.validMotorFrequencies,
										pumpMotorData.get(1).get(1), feConnect.currentDeviceData.getModelNumber());

								String motorFrequency = pumpMotorData.get(3).get(1);
								int max = feConnect.currentDeviceData.calculateMaxFrequencyBounds(pumpMotorData.get(1).get(1), pumpMotorData.get(2).get(1),
										pumpMotorData.get(5).get(1), motorFrequency);
								maxFrequency = max;
								// The minimum frequency resets to the drive model's lowest allowed
								// minimum whenever the frequency bounds are recomputed.
								minFrequency = feConnect.currentDeviceData.minimumMinFrequency;

								pumpMotorAdapter.setMaxMaximumValue(maxFrequency);
								pumpMotorAdapter.setMaxFrequency(maxFrequency);
								pumpMotorAdapter.setMinFrequency(minFrequency);
								pumpMotorAdapter.notifyDataSetChanged();
							} else if (selectedIndexPath.getRow() == 2) {
								// A new motor rating brings a new default current limit and new
								// frequency bounds.
								List<String> motorRating = feConnect.currentDeviceData.getMotorRatingForRating(selectedData);
								pumpMotorData.set(selectedIndexPath.getRow(), motorRating);
								feConnect.currentDeviceData.calculateValidPumpRatings(feConnect.currentDeviceData.validPumpRatings, pumpMotorData.get(1).get(1), pumpMotorData.get(2).get(1), pumpMotorData.get(0).get(1));
								List<String> pumpRatingForRating = feConnect.currentDeviceData.getPumpRatingForRating(pumpMotorData.get(2).get(1));
								pumpMotorData.set(5, pumpRatingForRating);

								float newMaxCurrent = feConnect.currentDeviceData.calculateDefaultMaxCurrentLimit(feConnect.currentDeviceData.getModelNumber(), pumpMotorData.get(2).get(1));
								pumpMotorData.get(6).set(1, NPT_DataUtils.formattedStringFromDecimalWithPlaces(newMaxCurrent, 1));
								pumpMotorAdapter.setMaxCurrentLimit((int)newMaxCurrent);

								String drvHz = pumpMotorData.get(3).get(1);
								int max = feConnect.currentDeviceData.calculateMaxFrequencyBounds(pumpMotorData.get(1).get(1), pumpMotorData.get(2).get(1),
										pumpMotorData.get(5).get(1), drvHz);
								maxFrequency = max;
								minFrequency = feConnect.currentDeviceData.minimumMinFrequency;

								pumpMotorAdapter.setMaxMaximumValue(maxFrequency);
								pumpMotorAdapter.setMaxFrequency(maxFrequency);
								pumpMotorAdapter.setMinFrequency(minFrequency);
								pumpMotorAdapter.notifyDataSetChanged();
							} else if (selectedIndexPath.getRow() == 3) {
								// A new motor frequency narrows outputs and then motor ratings, so
								// the same chain as for an output change runs from here.
								pumpMotorData.get(selectedIndexPath.getRow()).set(1, selectedData);
								feConnect.currentDeviceData.calculateValidDriveOutputs(feConnect.currentDeviceData.getModelNumber(),
										selectedData, pumpMotorData.get(0).get(1), getContext());
								feConnect.currentDeviceData.calculateValidMotorRatings(feConnect.currentDeviceData.validMotorRatings,
										pumpMotorData.get(1).get(1), feConnect.currentDeviceData.getModelNumber(), pumpMotorData.get(0).get(1));
								List<String> values = feConnect.currentDeviceData.checkValidMotorRating(pumpMotorData.get(2).get(1), pumpMotorData.get(1).get(1),
										feConnect.currentDeviceData.getModelNumber());
								pumpMotorData.set(2, values);

								feConnect.currentDeviceData.calculateValidPumpRatings(feConnect.currentDeviceData.validPumpRatings,
										pumpMotorData.get(1).get(1), pumpMotorData.get(2).get(1), pumpMotorData.get(0).get(1));
								List<String> pumpRatingForRating = feConnect.currentDeviceData.getPumpRatingForRating(pumpMotorData.get(2).get(1));
								pumpMotorData.set(5, pumpRatingForRating);

								float newMaxCurrent = feConnect.currentDeviceData.calculateDefaultMaxCurrentLimit(feConnect.currentDeviceData.getModelNumber(), pumpMotorData.get(2).get(1));
								pumpMotorData.get(6).set(1, NPT_DataUtils.formattedStringFromDecimalWithPlaces(newMaxCurrent, 1));
								pumpMotorAdapter.setMaxCurrentLimit((int)newMaxCurrent);

								int max = feConnect.currentDeviceData.calculateMaxFrequencyBounds(pumpMotorData.get(1).get(1), pumpMotorData.get(2).get(1),
										pumpMotorData.get(5).get(1), selectedData);
								maxFrequency = max;
								minFrequency = feConnect.currentDeviceData.minimumMinFrequency;

								pumpMotorAdapter.setMaxMaximumValue(maxFrequency);
								pumpMotorAdapter.setMaxFrequency(maxFrequency);
								pumpMotorAdapter.setMinFrequency(minFrequency);
								pumpMotorAdapter.notifyDataSetChanged();
							} else if (selectedIndexPath.getRow() == 4) {
								// Poles affect only the Monitoring page's speed display, so the
								// change is broadcast and stored without recomputing anything.
								Intent broadcast = new Intent("motorPolesChangedNotification");
								broadcast.putExtra("motorPoles", selectedData);
								LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcast);
								pumpMotorData.get(selectedIndexPath.getRow()).set(1, selectedData);
							} else if (selectedIndexPath.getRow() == 5) {
								// The pump-rating row is replaced, then the frequency bound and
								// current limit are recomputed for it.
								List<String> pumpRating = feConnect.currentDeviceData.getPumpRatingForRating(selectedData);
								pumpMotorData.set(selectedIndexPath.getRow(), pumpRating);
								int max = feConnect.currentDeviceData.calculateMaxFrequencyBounds(pumpMotorData.get(1).get(1), pumpMotorData.get(2).get(1),
										pumpMotorData.get(5).get(1), pumpMotorData.get(3).get(1));
								float newMaxCurrent = feConnect.currentDeviceData.calculateDefaultMaxCurrentLimit(feConnect.currentDeviceData.getModelNumber(), pumpMotorData.get(2).get(1));
								pumpMotorData.get(6).set(1, NPT_DataUtils.formattedStringFromDecimalWithPlaces(newMaxCurrent, 1));
								pumpMotorAdapter.setMaxCurrentLimit((int)newMaxCurrent);
								maxFrequency = max;
								minFrequency = feConnect.currentDeviceData.minimumMinFrequency;
								pumpMotorAdapter.setMaxMaximumValue(maxFrequency);
								pumpMotorAdapter.setMaxFrequency(maxFrequency);
								pumpMotorAdapter.setMinFrequency(minFrequency);
								pumpMotorAdapter.notifyDataSetChanged();
							} else {
								// Any other pump-motor row, such as the current limit, just stores
								// the chosen text.
								pumpMotorData.get(selectedIndexPath.getRow()).set(1, selectedData);
							}
						} else if (selectedIndexPath.getSection() == 1) {
							// The chosen value is stored before the row-specific handling, which
							// reads it back from the row.
							pressureControlData.get(selectedIndexPath.getRow()).set(1, selectedData);
							if (selectedIndexPath.getRow() == 0) {
								// Only entries 1 and 2 of pressureSensorTypes count as transducers
								// here, and entry 1 selects psi.
								if (!pressureControlData.get(0).get(1).equals(NPT_DeviceData.pressureSensorTypes.get(1))
										&& !pressureControlData.get(0).get(1).equals(NPT_DeviceData.pressureSensorTypes.get(2))) {
									sensorIsTransducer = false;
									pressureAdapter.setSensorIsTransducer(false);
									pressureAdapter.notifyDataSetChanged();
									advancedAdapter.setSensorIsTransducer(false);
									advancedAdapter.notifyDataSetChanged();
								} else {
									sensorIsTransducer = true;
									pressureAdapter.setSensorIsTransducer(true);
									pressureAdapter.notifyDataSetChanged();
									advancedAdapter.setSensorIsTransducer(true);
									advancedAdapter.notifyDataSetChanged();
									if (pressureControlData.get(0).get(1).equals(NPT_DeviceData.pressureSensorTypes.get(1))) {
										feConnect.currentDeviceData.uiUnitsArePsi = true;
									} else {
										feConnect.currentDeviceData.uiUnitsArePsi = false;
									}
								}
								String primaryDefaultValue;
								String cutInDefaultValue;
								// A sensor change resets range and setpoints to fixed values in
								// the now current units: psi gives range 100, primary 50 and
								// cut-in 40, otherwise range 10, primary 4 and cut-in 2.
								if (((NPT_ProductActivity) getActivity()).displayPressureUnitsArePsi()) {
									pressureControlData.get(1).set(1, String.valueOf((int) (100)));
									transducerMax = 100;
									primaryDefaultValue = String.valueOf(50);
									primarySetpoint = 50;
									cutInDefaultValue = String.valueOf(40);
									cutInSetpoint = 40;
								} else {
									pressureControlData.get(1).set(1, String.valueOf((int) (10)));
									transducerMax = 10;
									primaryDefaultValue = String.valueOf(4);
									primarySetpoint = 4;
									cutInDefaultValue = String.valueOf(2);
									cutInSetpoint = 2;
								}
								pressureControlData.get(2).set(1, primaryDefaultValue);
								pressureControlData.get(4).set(1, cutInDefaultValue);
								// The tablet Monitoring page hears about the new sensor type
								// through this broadcast.
								Intent broadcast = new Intent("pressureSensorNotification");
								broadcast.putExtra("sensorType", sensorIsTransducer);
								LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcast);
							} else if (selectedIndexPath.getRow() == 5) {
								pressureControlData.get(selectedIndexPath.getRow()).set(1, selectedData);
								ArrayList<String> valuesForSetpoint = new ArrayList<>();
								valuesForSetpoint.add(pressureControlData.get(6).get(1));
								valuesForSetpoint.add(pressureControlData.get(7).get(1));
								valuesForSetpoint.add(pressureControlData.get(8).get(1));
								// A system response sets rows 6 to 8 together; the ramp rate in
								// row 8 is also handed to the pressure adapter as a number.
								valuesForSetpoint = feConnect.currentDeviceData.getValuesForSystemResponse(valuesForSetpoint, selectedData);
								pressureControlData.get(6).set(1, valuesForSetpoint.get(0));
								pressureControlData.get(7).set(1, valuesForSetpoint.get(1));
								pressureControlData.get(8).set(1, valuesForSetpoint.get(2));
								pressureAdapter.setRampRate(Integer.parseInt(valuesForSetpoint.get(2)));
							}
						} else if (selectedIndexPath.getSection() == 2) {
							// Underload and alternator rows store the chosen text; alternator row
							// 0 also sets the standalone and pump-2 flags.
							underloadData.get(selectedIndexPath.getRow()).set(1, selectedData);
						} else if (selectedIndexPath.getSection() == 3) {
							duplexAlternatorData.get(selectedIndexPath.getRow()).set(1, selectedData);
							if (selectedIndexPath.getRow() == 0) {
								if (duplexAlternatorData.get(selectedIndexPath.getRow()).get(1).equals(feConnect.currentDeviceData.getAlternatorRatings().get(0))) {
									alternatorIsStandalone = true;
								} else {
									alternatorIsStandalone = false;
									// A non-standalone rating equal to the third alternator rating
									// marks pump 2.
									if (duplexAlternatorData.get(selectedIndexPath.getRow()).get(1).equals(feConnect.currentDeviceData.getAlternatorRatings().get(2))) {
										duplexAlternatorAdapter.setIsPump2(true);
									} else {
										duplexAlternatorAdapter.setIsPump2(false);
									}
								}
								duplexAlternatorAdapter.setIsStandalone(alternatorIsStandalone);
								duplexAlternatorAdapter.notifyDataSetChanged();
							}
						} else if (selectedIndexPath.getSection() == 4) {
							// Advanced rows store the chosen text; a choice of "kw" or "hp", in
							// any letter case, also switches the kilowatt display.
							advancedData.get(selectedIndexPath.getRow()).set(1, selectedData);
							if (selectedData.equalsIgnoreCase("kw")) {
								pumpMotorAdapter.setUnitsAreKw(true);
								if (defaultValuesAdapter != null) {
									defaultValuesAdapter.setUnitsAreKw(true);
								}
							} else if (selectedData.equalsIgnoreCase("hp")) {
								pumpMotorAdapter.setUnitsAreKw(false);
								if (defaultValuesAdapter != null) {
									defaultValuesAdapter.setUnitsAreKw(false);
								}
							}
						}
					}
					((NPT_SeparatedListAdapter) ((HeaderViewListAdapter) getListView().getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
					// The reset button state is recomputed the same way updateDefaultsButton does,
					// after every returned selection.
					if (checkDefaults()) {
						if (pendingSave) {
							advancedAdapter.setResetState(NPT_AdvancedArrayAdapter.CANNOT_RESET_SAVE);
						} else {
							advancedAdapter.setResetState(NPT_AdvancedArrayAdapter.CANNOT_RESET);
						}
					} else {
						advancedAdapter.setResetState(NPT_AdvancedArrayAdapter.CAN_RESET);
					}
				}
			}
		}

		/**
		 * Refreshes the Monitoring or Logs page from currentDeviceData; the Setup page is left
		 * alone. With isMonitoring false the lists are rebuilt but only a redraw is requested.
		 */
		private void updateData(boolean isMonitoring) {
			if (mNum != 0) {
				if (mNum == 1) {
					// Errors, such as adapters not yet created on this device type, are swallowed
					// and the page waits for the next refresh.
					try {
						List<List<String>> faultStatusArray = new ArrayList<>();
						NPT_IndexPath position = new NPT_IndexPath(0, 0);
						faultValues = feConnect.currentDeviceData.getDataForIndexPath(position, NPT_DeviceData.MONITORING_INDEX, false);
						faultStatusArray.add(faultValues);

						List<List<String>> pressureArray = new ArrayList<>();
						List<List<String>> alternatorArray = new ArrayList<>();
						// For hardware other than "0" the position ends at section 2 row 2, and
						// setIndexPath below moves it on.
						if (!feConnect.currentDeviceData.getHardwareVersion().equals("0")) {
							position = new NPT_IndexPath(1, 0);
							pressureArray.add(feConnect.currentDeviceData.getDataForIndexPath(position, NPT_DeviceData.MONITORING_INDEX, false));

							position = new NPT_IndexPath(2, 0);
							List<String> subArray = new ArrayList<>();
							subArray.addAll(feConnect.currentDeviceData.getDataForIndexPath(position, NPT_DeviceData.MONITORING_INDEX, false));
							position = new NPT_IndexPath(2, 1);
							subArray.addAll(feConnect.currentDeviceData.getDataForIndexPath(position, NPT_DeviceData.MONITORING_INDEX, false));
							position = new NPT_IndexPath(2, 2);
							subArray.addAll(feConnect.currentDeviceData.getDataForIndexPath(position, NPT_DeviceData.MONITORING_INDEX, false));
							alternatorArray.add(subArray);
						}

						position.setIndexPath(3, 0);
						List<String> subArray = new ArrayList<>();
						subArray.addAll(feConnect.currentDeviceData.getDataForIndexPath(position, NPT_DeviceData.MONITORING_INDEX, false));
						position.setRow(1);
						subArray.addAll(feConnect.currentDeviceData.getDataForIndexPath(position, NPT_DeviceData.MONITORING_INDEX, false));
						List<List<String>> speedArray = new ArrayList<>();
						speedArray.add(subArray);

						position.setIndexPath(4, 0);
						List<List<String>> inputArray = new ArrayList<>();
						inputArray.add(feConnect.currentDeviceData.getDataForIndexPath(position, NPT_DeviceData.MONITORING_INDEX, false));

						// setSection keeps row 0 from the previous setIndexPath call, so the
						// output rows start at section 6 row 0.
						position.setSection(6);
						List<String> subArray2 = new ArrayList<>();
						subArray2.addAll(feConnect.currentDeviceData.getDataForIndexPath(position, NPT_DeviceData.MONITORING_INDEX, false));
						position.setRow(1);
						subArray2.addAll(feConnect.currentDeviceData.getDataForIndexPath(position, NPT_DeviceData.MONITORING_INDEX, false));
						position.setRow(2);
						subArray2.addAll(feConnect.currentDeviceData.getDataForIndexPath(position, NPT_DeviceData.MONITORING_INDEX, false));
						List<List<String>> outputArray = new ArrayList<>();
						outputArray.add(subArray2);

						// The tablet list is rebuilt in the same order buildMonitoringAdapter
						// used, as its adapter reads by position.
						if (isMonitoring) {
							if (isTablet) {
								List<List<List<String>>> monitoringArray = new ArrayList<>();
								monitoringArray.add(faultStatusArray);
								monitoringArray.add(speedArray);
								monitoringArray.add(inputArray);
								monitoringArray.add(outputArray);
								monitoringArray.add(pressureArray);
								monitoringArray.add(alternatorArray);
								monitoringAdapter.clear();
								monitoringAdapter.addAll(monitoringArray);
							} else {
								// The phone refresh updates status, speed, alternator, input and
								// output adapters.
								statusAdapter.setValuesArray(faultStatusArray);
								pumpSpeedAdapter.clear();
								pumpSpeedAdapter.addAll(speedArray);
								alternatorAdapter.clear();
								alternatorAdapter.addAll(alternatorArray);
								inputAdapter.clear();
								inputAdapter.addAll(inputArray);
								outputCurrentAdapter.clear();
								outputCurrentAdapter.addAll(outputArray);
							}
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {

					}
				} else if (mNum == 2) {
					try {
						// The Logs refresh passes updateValue true, so the email row shows how far
						// log retrieval has got.
						List<String[]> emailArrayValuesArray = getEmailAdapterValues(true);
						List<String[]> powerRunValues = new ArrayList<>();
						powerRunValues.add(new String[]{getString(R.string.power_up),
								feConnect.currentDeviceData.logsData.get(0).getSubContainers().get(0).getValues().get(0).get(0),
								feConnect.currentDeviceData.logsData.get(0).getSubContainers().get(0).getValues().get(1).get(0),
								feConnect.currentDeviceData.logsData.get(0).getSubContainers().get(0).getValues().get(2).get(0),
								feConnect.currentDeviceData.logsData.get(0).getSubContainers().get(0).getValues().get(3).get(0),
								getString(R.string.motor_run),
								feConnect.currentDeviceData.logsData.get(0).getSubContainers().get(1).getValues().get(0).get(0),
								feConnect.currentDeviceData.logsData.get(0).getSubContainers().get(1).getValues().get(1).get(0),
								feConnect.currentDeviceData.logsData.get(0).getSubContainers().get(1).getValues().get(2).get(0),
								feConnect.currentDeviceData.logsData.get(0).getSubContainers().get(1).getValues().get(3).get(0)});
						faultLogs = (List<NPT_Log>) feConnect.currentDeviceData.faultLogs.clone();
						configLogs = (List<NPT_Log>) feConnect.currentDeviceData.configLogs.clone();
						List<List<NPT_Log>> logsArray = new ArrayList<>();
						logsArray.add(faultLogs);
						logsArray.add(configLogs);

						if (isMonitoring) {
							emailAdapter.clear();
							emailAdapter.addAll(emailArrayValuesArray);
							emailAdapter.notifyDataSetChanged();
							powerRunAdapter.clear();
							powerRunAdapter.addAll(powerRunValues);
							powerRunAdapter.notifyDataSetChanged();
							faultLogAdapter.setValues(logsArray);
							faultLogAdapter.notifyDataSetChanged();
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {

					}
				}
			}
		}

	    /**
	     * Receivers are removed when the fragment is destroyed, so broadcasts stop reaching it
	     * after that.
	     */
	    @Override
		public void onDestroy() {
			super.onDestroy();
			unregisterRecievers();
		}
		
	    /**
	     * Removes exactly the thirteen receivers registered in onCreate, from the same broadcast
	     * manager.
	     */
	    private void unregisterRecievers() {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(drawdownReceiver);
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(driveApplicationChangedReceiver);
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(motorPolesChangedReceiver);
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resetToDefaultsReceiver);
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resetDefaultLabelReceiver);
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pressureSensorReceiver);
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(etValueChangedReceiver);
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(alternatorReceiver);
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brokenPipeReceiver);
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(checkDefaultsReceiver);
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sendLogsReceiver);
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(logToggleReceiver);
	    }
	}

    /**
     * Maps pager positions to page fragments; FragmentPagerAdapter asks getItem only when no
     * fragment exists yet for that position.
     */
    public static class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
			return tabList.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // The position doubles as the page number, so 0 is Setup, 1 Monitoring and 2 Logs.
            return ArrayListFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }
    }

    /**
     * Sets up the header, pager and tabs, copies the drive's setup rows into the static lists,
     * then registers the activity's receivers. The lists are filled within onCreate, before the
     * pager's fragments build their pages.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, or the window rejects it.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.npt_activity_product);

		if (activityId == null || activityId.length() == 0) {
			Date now = new Date();
			activityId = now.toString();
		}
		
		// The screen stays on while this activity is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		feConnect = (NPT_FEConnect) getApplication();
		// The monitor gets this activity twice; its first connection test is started by the timer
		// in loadDriveInfo.
		productMonitor = new NPT_ProductMonitor(this, this);
		mAdapter = new PageAdapter(getSupportFragmentManager());
        mPager = (ViewPager)findViewById(R.id.vpTabs);
        mPager.setAdapter(mAdapter);

		// Hardware and software revisions and the current network name are shown in the info
		// panel.
		TextView hardwareVersion = (TextView) findViewById(R.id.tvHardware);
		TextView softwareVersion = (TextView) findViewById(R.id.tvSoftware);
		TextView tvSSID = (TextView) findViewById(R.id.tvSSID);
		hardwareVersion.setText(getString(R.string.hardware_revision) + ": " + feConnect.currentDeviceData.getHardwareVersion());
		softwareVersion.setText(getString(R.string.software_revision) + ": " + feConnect.currentDeviceData.getPackageId());
		tvSSID.setText("SSID: " + NPT_NetworkUtils.getSSID(this));

		final Button saveButton = (Button) findViewById(R.id.btnSave);

		// Titles follow page order: Setup, Monitoring, Logs.
		tabList = new ArrayList<>();
		tabList.add("Setup");
		tabList.add("Monitoring");
		tabList.add("Logs");

		Button btnTab1 = (Button) findViewById(R.id.btnTab1);
		Button btnTab2 = (Button) findViewById(R.id.btnTab2);
		Button btnTab3 = (Button) findViewById(R.id.btnTab3);
		// The button array order matches page order, so tabChanged can bold the button at the
		// page's position.
		final Button[] buttons = new Button[]{btnTab1, btnTab2, btnTab3};
		btnTab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(0);
				tabChanged(0, buttons, saveButton);
			}
		});
		btnTab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(1);
				tabChanged(1, buttons, saveButton);
			}
		});
		btnTab3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(3);
				tabChanged(2, buttons, saveButton);
			}
		});

		// Swipes also call tabChanged, keeping the tab buttons and Save button in step with the
		// visible page.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tabChanged(position, buttons, saveButton);
			}
		});

		// The static lists are replaced with empty ones before refilling, so rows from an earlier
		// session are dropped.
		pumpMotorData = new ArrayList<>();
		pressureControlData = new ArrayList<>();
		underloadData = new ArrayList<>();
		duplexAlternatorData = new ArrayList<>();
		advancedData = new ArrayList<>();
		resetData = new ArrayList<>();
		// Pump-motor data comes first and sets the working frequencies; pressure data needs only
		// its own row 0 for the units check.
		retrievePumpMotorData();
		retrievePressureControlData();
		retrieveUnderloadData();
		retrieveDuplexAlternatorData();
		retrieveAdvancedData();
		retrieveResetData();
		retrieveFirmwareData();
		// Sets the WiFi flag and, without WiFi configuration, loads the default data.
		configureStartingIndexes();
		loadDriveInfo();
		// Display units start as the drive's own units, overriding the value set while reading
		// pressure data.
		feConnect.currentDeviceData.setUiUnitsArePsi(feConnect.currentDeviceData.unitsArePsi);
		logToggle = 0;
		// The screen opens on the Monitoring page.
		mPager.setCurrentItem(1);

		// The update counter is static, so it is reset for each new activity.
		updateCounter = 0;
		// These ten receivers are removed in unregisterRecievers when the activity is destroyed.
		LocalBroadcastManager.getInstance(this).registerReceiver(upgradeReceiver,
	                new IntentFilter("upgradeNotification"));
		LocalBroadcastManager.getInstance(this).registerReceiver(disableSaveReceiver,
				new IntentFilter("disableSaveNotification"));
		LocalBroadcastManager.getInstance(this).registerReceiver(frequencyReceiver,
				new IntentFilter("frequencyUpdatedNotification"));
		LocalBroadcastManager.getInstance(this).registerReceiver(sensitivityReceiver,
				new IntentFilter("sensitivityUpdatedNotification"));
		LocalBroadcastManager.getInstance(this).registerReceiver(rampRateReceiver,
				new IntentFilter("rampRateUpdatedNotification"));
		LocalBroadcastManager.getInstance(this).registerReceiver(maxCurrentLimitReceiver,
				new IntentFilter("maxCurrentLimitUpdatedNotification"));
		LocalBroadcastManager.getInstance(this).registerReceiver(serialNumberReceiver,
				new IntentFilter("serialNumberChangedNotification"));
		LocalBroadcastManager.getInstance(this).registerReceiver(switchPumpsReceiver,
				new IntentFilter("switchPumpsNotification"));
		LocalBroadcastManager.getInstance(this).registerReceiver(pumpsSwitchedReceiver,
				new IntentFilter("pumpsSwitchedNotification"));
		LocalBroadcastManager.getInstance(this).registerReceiver(settingsSavedReceiver,
				new IntentFilter("settingsSavedNotification"));
	}

	/**
	 * A monitor killed by onStop is replaced with a new one that starts testing the connection
	 * right away.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (productMonitor == null || productMonitor.kill) {
			productMonitor = new NPT_ProductMonitor(this, this);
			productMonitor.testDriveWiFiConnection();
		}
	}

	/**
	 * Killing the monitor when the activity is hidden stops its testing until onResume.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (productMonitor != null) {
			productMonitor.kill = true;
			productMonitor = null;
		}
	}

	/**
	 * Toggles the sliding info panel and flips the disclosure icon between up and down.
	 */
	public void slideInfoPanel(View view) {
		LinearLayout slidingPanel = (LinearLayout) findViewById(R.id.llSlidingPanel);
		ImageView ivInfo = (ImageView) findViewById(R.id.ivInfo);
		if (slidingPanel.getVisibility() == View.GONE) {
			slidingPanel.setVisibility(View.VISIBLE);
			ivInfo.setImageDrawable(getResources().getDrawable(R.drawable.disclosure_indicator_up));
		} else {
			slidingPanel.setVisibility(View.GONE);
			ivInfo.setImageDrawable(getResources().getDrawable(R.drawable.disclosure_indicator_down));
		}
	}

	/**
	 * The Save button is visible only on the Setup tab; the selected tab's button is white and
	 * bold, the others dark gray and normal.
	 */
	public void tabChanged(int position, Button[] buttons, Button saveButton) {
		if (position == 0) {
			saveButton.setVisibility(View.VISIBLE);
		} else {
			saveButton.setVisibility(View.GONE);
		}
		for (int i = 0; i < buttons.length; i++) {
			if (i == position) {
				buttons[i].setTextColor(getResources().getColor(R.color.white));
				buttons[i].setTypeface(null, Typeface.BOLD);
			} else {
				buttons[i].setTextColor(getResources().getColor(R.color.darkGray));
				buttons[i].setTypeface(null, Typeface.NORMAL);
			}
		}
	}

	/**
	 * Shows the drive's picture from the app's files directory, or the no-pump image when there is
	 * no device, no image name or no file. A file that exists but fails to decode leaves the image
	 * unchanged.
	 */
	private void loadDriveInfo() {
		ImageView driveImage = (ImageView) findViewById(R.id.ivProductIcon);
		TextView driveName = (TextView) findViewById(R.id.tvProductModel);
		TextView driveSerial = (TextView) findViewById(R.id.tvProductSN);

		if (feConnect.currentDeviceData.getDevice() != null && feConnect.currentDeviceData.getDevice().getImageUri() != null) {
			File imageFile = new File(getFilesDir(), feConnect.currentDeviceData.getDevice().getImageUri());
			if (imageFile.exists()) {
				Bitmap image = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
				if (image != null && driveImage != null) {
					driveImage.setImageBitmap(image);
				}
			} else {
				driveImage.setImageResource(R.drawable.no_pump);
			}
		} else {
			driveImage.setImageResource(R.drawable.no_pump);
		}
		// The model line always says connected, since this screen opens only for a connected
		// drive.
		driveName.setText(feConnect.currentDeviceData.getModelNumber() + ": " + getString(R.string.connected));
		driveSerial.setText("SN: " + feConnect.currentDeviceData.getSerialNumber());
		// The first connection test runs 100 ms later on the Timer's background thread, not the UI
		// thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				productMonitor.testDriveWiFiConnection();
			}
		}, 100);
	}

	/**
	 * Copies setup rows 0 to 6 of section 0 into new lists, then merges rows 7 and 8 into one
	 * frequency row behind an output-frequency label, so edits here do not change the drive
	 * model's row lists.
	 */
	private void retrievePumpMotorData() {
		NPT_IndexPath indexPath = new NPT_IndexPath(0, 0);
		List<String> pumpMotorSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
		List<String> pumpMotorBounds = new ArrayList<String>();
		pumpMotorBounds.addAll(pumpMotorSubsection);
		pumpMotorData.add(pumpMotorBounds);
		indexPath.setRow(1);
		pumpMotorSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
		pumpMotorBounds = new ArrayList<String>();
		pumpMotorBounds.addAll(pumpMotorSubsection);
		pumpMotorData.add(pumpMotorBounds);
		indexPath.setRow(2);
		pumpMotorSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
		pumpMotorBounds = new ArrayList<String>();
		pumpMotorBounds.addAll(pumpMotorSubsection);
		pumpMotorData.add(pumpMotorBounds);
		indexPath.setRow(3);
		pumpMotorSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
		pumpMotorBounds = new ArrayList<String>();
		pumpMotorBounds.addAll(pumpMotorSubsection);
		pumpMotorData.add(pumpMotorBounds);
		indexPath.setRow(4);
		pumpMotorSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
		pumpMotorBounds = new ArrayList<String>();
		pumpMotorBounds.addAll(pumpMotorSubsection);
		pumpMotorData.add(pumpMotorBounds);
		indexPath.setRow(5);
		pumpMotorSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
		pumpMotorBounds = new ArrayList<String>();
		pumpMotorBounds.addAll(pumpMotorSubsection);
		pumpMotorData.add(pumpMotorBounds);
		indexPath.setRow(6);
		pumpMotorSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
		pumpMotorBounds = new ArrayList<String>();
		pumpMotorBounds.addAll(pumpMotorSubsection);
		pumpMotorData.add(pumpMotorBounds);
		indexPath.setRow(7);

		// The merged row is the label, then row 7's values, then row 8's values; its elements 2
		// and 4 are parsed below as the minimum and maximum frequency.
		List<String> values = new ArrayList<String>();
		pumpMotorSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
		pumpMotorBounds = new ArrayList<String>();
		pumpMotorBounds.addAll(pumpMotorSubsection);
		values.add(getString(R.string.output_frequency) + " (Hz)");
		values.addAll(pumpMotorBounds);
		indexPath.setRow(8);
		pumpMotorSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
		pumpMotorBounds = new ArrayList<String>();
		pumpMotorBounds.addAll(pumpMotorSubsection);
		values.addAll(pumpMotorBounds);
		pumpMotorData.add(values);

		minFrequency = Integer.parseInt(pumpMotorData.get(7).get(2));
		maxFrequency = Integer.parseInt(pumpMotorData.get(7).get(4));
	}

	/**
	 * Copies the nine pressure rows of section 1 into new lists, then sets the working setpoints
	 * and ramp rate from rows 2, 4 and 8.
	 */
	private void retrievePressureControlData() {
		NPT_IndexPath indexPath = new NPT_IndexPath(1, 0);
		List<String> pressureControlSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
		List<String> pressureControlBounds = new ArrayList<String>();
		pressureControlBounds.addAll(pressureControlSubsection);
		pressureControlData.add(pressureControlBounds);
		indexPath.setRow(1);
		pressureControlSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
		pressureControlBounds = new ArrayList<String>();
		pressureControlBounds.addAll(pressureControlSubsection);
		pressureControlData.add(pressureControlBounds);
		indexPath.setRow(2);
		pressureControlSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
		pressureControlBounds = new ArrayList<String>();
		pressureControlBounds.addAll(pressureControlSubsection);
		pressureControlData.add(pressureControlBounds);
		indexPath.setRow(3);
		pressureControlSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
		pressureControlBounds = new ArrayList<String>();
		pressureControlBounds.addAll(pressureControlSubsection);
		pressureControlData.add(pressureControlBounds);
		indexPath.setRow(4);
		pressureControlSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
		pressureControlBounds = new ArrayList<String>();
		pressureControlBounds.addAll(pressureControlSubsection);
		pressureControlData.add(pressureControlBounds);
		indexPath.setRow(5);
		pressureControlSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
		pressureControlBounds = new ArrayList<String>();
		pressureControlBounds.addAll(pressureControlSubsection);
		pressureControlData.add(pressureControlBounds);
		indexPath.setRow(6);
		pressureControlSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
		pressureControlBounds = new ArrayList<String>();
		pressureControlBounds.addAll(pressureControlSubsection);
		pressureControlData.add(pressureControlBounds);
		indexPath.setRow(7);
		pressureControlSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
		pressureControlBounds = new ArrayList<String>();
		pressureControlBounds.addAll(pressureControlSubsection);
		pressureControlData.add(pressureControlBounds);
		indexPath.setRow(8);
		pressureControlSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
		pressureControlBounds = new ArrayList<String>();
		pressureControlBounds.addAll(pressureControlSubsection);
		pressureControlData.add(pressureControlBounds);

		primarySetpoint = Float.parseFloat(pressureControlData.get(2).get(1));
		cutInSetpoint = Float.parseFloat(pressureControlData.get(4).get(1));
		rampRate = Integer.parseInt(pressureControlData.get(8).get(1));
		// Runs after row 0 is filled, since displayPressureUnitsArePsi reads the sensor type from
		// it.
		feConnect.currentDeviceData.uiUnitsArePsi = displayPressureUnitsArePsi();
	}

	/**
	 * Copies however many underload rows the drive reports, then takes the working sensitivity
	 * from row 0 as a whole number.
	 */
	private void retrieveUnderloadData() {
		int numberOfRows = feConnect.currentDeviceData.numberOfRowsInSection(2, NPT_DeviceData.SETUP_INDEX);
		for (int i = 0; i < numberOfRows; i++) {
			NPT_IndexPath indexPath = new NPT_IndexPath(2, i);
			List<String> underloadSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
			List<String> underloadBounds = new ArrayList<String>();
			underloadBounds.addAll(underloadSubsection);
			underloadData.add(underloadBounds);
		}
		ulSensitivity = Integer.parseInt(underloadData.get(0).get(1));
	}

	/**
	 * Copies each alternator row the drive reports for section 3 into a new list.
	 */
	private void retrieveDuplexAlternatorData() {
		int numberOfRows = feConnect.currentDeviceData.numberOfRowsInSection(3, NPT_DeviceData.SETUP_INDEX);
		for (int i = 0; i < numberOfRows; i++) {
			NPT_IndexPath indexPath = new NPT_IndexPath(3, i);
			List<String> duplexAlternatorSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
			List<String> duplexAlternatorBounds = new ArrayList<String>();
			duplexAlternatorBounds.addAll(duplexAlternatorSubsection);
			duplexAlternatorData.add(duplexAlternatorBounds);
		}
	}

	/**
	 * Copies each advanced row the drive reports for section 4 into a new list.
	 */
	private void retrieveAdvancedData() {
		int numberOfRows = feConnect.currentDeviceData.numberOfRowsInSection(4, NPT_DeviceData.SETUP_INDEX);
		for (int i = 0; i < numberOfRows; i++) {
			NPT_IndexPath indexPath = new NPT_IndexPath(4, i);
			List<String> advancedSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
			List<String> advancedBounds = new ArrayList<String>();
			advancedBounds.addAll(advancedSubsection);
			advancedData.add(advancedBounds);
		}
	}

	/**
	 * Unlike the other sections, reset rows are added as the lists the drive model returns,
	 * without copying.
	 */
	private void retrieveResetData() {
		int numberOfRows = feConnect.currentDeviceData.numberOfRowsInSection(5, NPT_DeviceData.SETUP_INDEX);
		for (int i = 0; i < numberOfRows; i++) {
			NPT_IndexPath indexPath = new NPT_IndexPath(5, i);
			List<String> resetSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
			resetData.add(resetSubsection);
		}
	}

	/**
	 * Firmware rows from section 6 are appended to resetData after the reset rows.
	 */
	private void retrieveFirmwareData() {
		int numberOfRows = feConnect.currentDeviceData.numberOfRowsInSection(6, NPT_DeviceData.SETUP_INDEX);
		for (int i = 0; i < numberOfRows; i++) {
			NPT_IndexPath indexPath = new NPT_IndexPath(6, i);
			List<String> firmwareSubsection = feConnect.currentDeviceData.getDataForIndexPath(indexPath, NPT_DeviceData.SETUP_INDEX, false);
			resetData.add(firmwareSubsection);
		}
	}

	private void retrieveDefaultData() {
		defaultData = feConnect.currentDeviceData.getDefaultData();
	}

	/**
	 * Default data is needed only for the default-values section, which appears without WiFi
	 * configuration.
	 */
	private void configureStartingIndexes() {
		configurePumpMotorWiFi = feConnect.currentDeviceData.configurePumpMotorWifi;
		if (!configurePumpMotorWiFi) {
			retrieveDefaultData();
		}
	}

	/**
	 * Pressure units shown: the first sensor type follows the drive's display setting, the second
	 * always means psi, and any other type means not psi.
	 */
	private boolean displayPressureUnitsArePsi() {
		boolean result = false;
		if (pressureControlData.get(0).get(1).equals(NPT_DeviceData.pressureSensorTypes.get(0))) {
			result = feConnect.currentDeviceData.uiUnitsArePsi;
		} else if (pressureControlData.get(0).get(1).equals(NPT_DeviceData.pressureSensorTypes.get(1))) {
			result = true;
		}
		return result;
	}

	/**
	 * Validates the working values and rows, packs them into positional strings and sends them
	 * through a new settings updater. On success it broadcasts that the reset label can reset; on
	 * failure it shows the failed checks as short codes.
	 */
	public void saveButtonClicked(View v) {
		ProgressBar spinner = (ProgressBar) findViewById(R.id.progressSpinner);
		spinner.setVisibility(View.VISIBLE);

		NPT_DeviceData deviceData = feConnect.currentDeviceData;
		// A new updater is made for each save and kept for saveGroup7, which runs when the save is
		// reported done.
		updater = new NPT_SettingsUpdater(this);

		// The serial number is split into exactly 13 one-character strings, padded with "0", so
		// "AB12" gives A, B, 1, 2 and nine "0"s.
		ArrayList<String> snChars = new ArrayList<>(13);
		for (int i = 0; i < 13; i++) {
			if (i < deviceData.getSerialNumber().length()) {
				snChars.add(String.valueOf(deviceData.getSerialNumber().charAt(i)));
			} else {
				snChars.add("0");
			}
		}
		// A serial made only of "0" characters, including an empty one, counts as not set.
		boolean hasBeenSet = false;
		for (int i = 0; i < snChars.size(); i++) {
			if (!snChars.get(i).equals("0")) {
				hasBeenSet = true;
			}
		}
		// Fall back to a placeholder serial number when none is set
		if (!hasBeenSet) {
			String tempSn = "SBDRIVE99999A";
			// Characters are overwritten only within the 13 slots, so a longer placeholder would
			// be cut off.
			for (int i = 0; i < tempSn.length(); i++) {
				if (snChars.size() > i) {
					snChars.set(i, String.valueOf(tempSn.charAt(i)));
				}
			}
		}

		// 1 when the output row equals the second drive output, else 0.
		int isDualDrive = pumpMotorData.get(1).get(1).equals(feConnect.currentDeviceData.driveOutputs.get(1)) ? 1 : 0;
		String drvApp = pumpMotorData.get(0).get(1);
		// 1 when the sensor is neither of the transducer types at entries 1 and 2, else 0.
		int pressureSensorConfig = !pressureControlData.get(0).get(1).equals(NPT_DeviceData.pressureSensorTypes.get(1))
				&& !pressureControlData.get(0).get(1).equals(NPT_DeviceData.pressureSensorTypes.get(2)) ? 1 : 0;
		// An empty or null range sends 0; otherwise the text must parse as a whole number.
		int transducerMaxRating = pressureControlData.get(1).get(1) != null && !pressureControlData.get(1).get(1).equals("") ? Integer.parseInt(pressureControlData.get(1).get(1)) : 0;
		boolean uiUnitsArePsi = feConnect.currentDeviceData.uiUnitsArePsi;
		// The setpoints are sent as whole hundredths, so a primary setpoint of 50.0 goes out as 5000.
		int setpointPrimary = Math.round(primarySetpoint * 100);
		// Rounding to hundredths means a cut-in of 2.5 goes out as 250.
		int setpointCutIn = Math.round(cutInSetpoint * 100);
		// Boolean.valueOf is true only for "true" in any letter case, so any other row text
		// disables drawdown.
		drawdownEnabled = Boolean.valueOf(pressureControlData.get(3).get(1));
		float minTransducer = Float.parseFloat(pressureControlData.get(6).get(1));
		// Row 7 is sent scaled by 10, so "2.5" goes out as "25.0"; row 6 is sent unscaled.
		float maxTransducer = Float.parseFloat(pressureControlData.get(7).get(1)) * 10;

		// The alternator value is 0x200 plus the rating's index, so the second rating sends 0x201,
		// which is 513; no match sends 0.
		int alternatorDualDrive = 0;
		for (int i = 0; i < feConnect.currentDeviceData.getAlternatorRatings().size(); i++) {
			if (duplexAlternatorData.get(0).get(1).equals(feConnect.currentDeviceData.getAlternatorRatings().get(i))) {
				alternatorDualDrive = 0x200 + i;
				break;
			}
		}

		String pressureCompensation = duplexAlternatorData.get(1).get(1);

		// True unless the steady-flow value is the first rating; a value not in the list gives -1
		// and so also true.
		boolean senseBroach = feConnect.currentDeviceData.steadyFlowRatings.indexOf(advancedData.get(2).get(1)) != 0;
		String drvHz = pumpMotorData.get(3).get(1);
		int dipSwitch1 = feConnect.currentDeviceData.getDipSwitchConfigForDriveSelection(isDualDrive, drvHz, pressureSensorConfig, senseBroach, drvApp);

		String bumpMode = advancedData.get(0).get(1);
		// The first two bump modes map to 0 and 1, and anything else to 2.
		int bumpModeIndex;
		if (bumpMode.equals(feConnect.currentDeviceData.bumpModes.get(0))) {
			bumpModeIndex = 0;
		} else if (bumpMode.equals(feConnect.currentDeviceData.bumpModes.get(1))) {
			bumpModeIndex = 1;
		} else {
			bumpModeIndex = 2;
		}
		// These three flags are 1 when the row is not the first tank size, equals the second
		// wet-floor choice, or equals the second auxiliary choice.
		int gallons = !advancedData.get(1).get(1).equals(feConnect.currentDeviceData.tankSizeRatings.get(0)) ? 1 : 0;
		int dryFireDetectionEnabled = advancedData.get(5).get(1).equals(feConnect.currentDeviceData.getWetFloorDetectRatings().get(1)) ? 1 : 0;
		int generalPurpose = advancedData.get(6).get(1).equals(feConnect.currentDeviceData.getAuxiliaryInputRatings().get(1)) ? 1 : 0;
		boolean unitsAreKw = advancedData.get(7).get(1).equals("kw");
		// Bump mode, tank, broken pipe, wet floor, auxiliary input, drawdown and both unit choices
		// are packed by the drive model into one number.
		int dipSwitch3 = feConnect.currentDeviceData.getFeConnectConfigForBumpMode(bumpModeIndex, gallons, Boolean.parseBoolean(advancedData.get(3).get(1)),
				dryFireDetectionEnabled, generalPurpose, drawdownEnabled, unitsAreKw, uiUnitsArePsi);

		// Ratings are sent as 1-based positions of the first entry that contains the row text; no
		// match leaves 0, which the range checks reject.
		int motorRating = 0;
		for (int i = 0; i < NPT_DeviceData.motorRatings.size(); i++) {
			if (NPT_DeviceData.motorRatings.get(i).contains(pumpMotorData.get(2).get(1))) {
				motorRating = i + 1;
				break;
			}
		}
		int pumpRating = 0;
		for (int i = 0; i < NPT_DeviceData.pumpRatings.size(); i++) {
			if (NPT_DeviceData.pumpRatings.get(i).contains(pumpMotorData.get(5).get(1))) {
				pumpRating = i + 1;
				break;
			}
		}

		// Sensitivity comes from the static working value, so a change that never reaches
		// sensitivityReceiver or resetToDefaults is not sent.
		String sensitivity = String.valueOf(ulSensitivity);
		// Off time "01:30:00" splits into 01, 30 and 00; missing parts default to "00" hours, "01"
		// minute and "00" seconds.
		String[] offTime = underloadData.get(1).get(1).split(":");
		String offTimeHours = offTime.length > 0 ? offTime[0] : "00";
		String offTimeMinutes = offTime.length > 1 ? offTime[1] : "01";
		String offTimeSeconds = offTime.length > 2 ? offTime[2] : "00";
		String primeDelay = underloadData.get(2).get(1);
		String maxCurrentLimit = pumpMotorData.get(6).get(1);

		// Range checks before sending the settings to the drive
		boolean isSurface = drvApp.equals(getString(R.string.drive_application_surface));
		// Maximum frequency must be 30 to 80, and minimum frequency at most 80 and at least 15 for
		// surface or 30 otherwise, so a surface minimum of 14 fails.
		boolean maxFrequencyValid = maxFrequency >= 30 && maxFrequency <= 80;
		boolean minFrequencyValid = !((isSurface && minFrequency < 15) || (!isSurface && minFrequency < 30) || minFrequency > 80);
		// Sensitivity must lie from 20 to 95 inclusive.
		boolean sensitivityValid = Integer.parseInt(sensitivity) >= 20 && Integer.parseInt(sensitivity) <= 95;
		// An off time of 00:00:00 is rejected, and hours must be below 49, minutes and seconds
		// below 61.
		boolean offTimeValid = !(Integer.parseInt(offTimeHours) == 0 && Integer.parseInt(offTimeMinutes) == 0
				&& Integer.parseInt(offTimeSeconds) == 0);
		boolean hoursValid = Integer.parseInt(offTimeHours) < 49;
		boolean minutesValid = Integer.parseInt(offTimeMinutes) < 61;
		boolean secondsValid = Integer.parseInt(offTimeSeconds) < 61;
		// Both ratings must resolve to positions 1 to 7.
		boolean motorRatingValid = motorRating >= 1 && motorRating <= 7;
		boolean pumpRatingValid = pumpRating >= 1 && pumpRating <= 7;
		boolean dataValid = maxFrequencyValid && minFrequencyValid && sensitivityValid && offTimeValid
				&& hoursValid && minutesValid && secondsValid && motorRatingValid && pumpRatingValid;

		if (dataValid) {
			// The arguments are positional: a leading "0", dip switches, ratings, sensitivity, off
			// time, prime delay, current and frequencies, setpoints, transducer values,
			// alternator, compensation, two "0" fields and the 13 serial characters, 35 in all.
			updater.sendSettingsWithDataGrup("0", String.valueOf(dipSwitch1), String.valueOf(dipSwitch3),
					String.valueOf(motorRating), String.valueOf(pumpRating), sensitivity,
					offTimeHours, offTimeMinutes, offTimeSeconds, primeDelay, maxCurrentLimit,
					String.valueOf(maxFrequency), String.valueOf(minFrequency),
					String.valueOf(setpointPrimary), String.valueOf(setpointCutIn),
					String.valueOf(minTransducer), String.valueOf(maxTransducer),
					String.valueOf(transducerMaxRating), String.valueOf(alternatorDualDrive), pressureCompensation,
					"0", "0",
					snChars.get(0), snChars.get(1), snChars.get(2), snChars.get(3), snChars.get(4),
					snChars.get(5), snChars.get(6), snChars.get(7), snChars.get(8), snChars.get(9),
					snChars.get(10), snChars.get(11), snChars.get(12));

			// The Setup page clears its pending-save state on this broadcast; the spinner stays
			// until settingsSavedReceiver hides it.
			Intent intent = new Intent("resetDefaultLabelNotification");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		} else {
			// Each failed check adds a code ending in "-", so a bad maximum frequency and
			// sensitivity give "mxfq-usns-".
			String errorCodes = "";
			if (!maxFrequencyValid) {
				errorCodes = errorCodes + "mxfq-";
			}
			if (!minFrequencyValid) {
				errorCodes = errorCodes + "mnfq-";
			}
			if (!sensitivityValid) {
				errorCodes = errorCodes + "usns-";
			}
			if (!offTimeValid) {
				errorCodes = errorCodes + "ut-";
			}
			if (!hoursValid) {
				errorCodes = errorCodes + "uthr-";
			}
			if (!minutesValid) {
				errorCodes = errorCodes + "utmn-";
			}
			if (!secondsValid) {
				errorCodes = errorCodes + "utsc-";
			}
			if (!motorRatingValid) {
				errorCodes = errorCodes + "mtsw-";
			}
			if (!pumpRatingValid) {
				errorCodes = errorCodes + "pmsw-";
			}
			String message = "There is a problem with the data.  Save request cancelled.\n" + errorCodes;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Data Error")
					.setMessage(message)
					.setNegativeButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
								}
							});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			// Nothing is sent on failure, so the spinner shown at the start is hidden here.
			spinner.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes new frequencies from the Setup page; -1 means the extra is absent, and each value goes
	 * to both row 7 and the static working value.
	 */
	private BroadcastReceiver frequencyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int minFrequency = intent.getIntExtra("minFrequency", -1);
			int maxFrequency = intent.getIntExtra("maxFrequency", -1);

			// The local variables hide the static fields, so the static ones are named through the
			// class.
			if (minFrequency != -1) {
				pumpMotorData.get(7).set(2, String.valueOf(minFrequency));
				NPT_ProductActivity.minFrequency = minFrequency;
			}
			if (maxFrequency != -1) {
				pumpMotorData.get(7).set(4, String.valueOf(maxFrequency));
				NPT_ProductActivity.maxFrequency = maxFrequency;
			}
		}
	};

	/**
	 * A sensitivity of -1 means none was sent; otherwise both row 0 and the working value change.
	 */
	private BroadcastReceiver sensitivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int sensitivity = intent.getIntExtra("sensitivity", -1);

			if (sensitivity != -1) {
				underloadData.get(0).set(1, String.valueOf(sensitivity));
				NPT_ProductActivity.ulSensitivity = sensitivity;
			}
		}
	};

	/**
	 * Keeps pressure row 8 and the working ramp rate equal to the value sent.
	 */
	private BroadcastReceiver rampRateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int rampRate = intent.getIntExtra("rampRate", -1);

			if (rampRate != -1) {
				pressureControlData.get(8).set(1, String.valueOf(rampRate));
				NPT_ProductActivity.rampRate = rampRate;
			}
		}
	};

	/**
	 * Only the row text changes; save reads the current limit straight from row 6.
	 */
	private BroadcastReceiver maxCurrentLimitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int maxCurrentLimit = intent.getIntExtra("maxCurrentLimit", -1);

			if (maxCurrentLimit != -1) {
				pumpMotorData.get(6).set(1, String.valueOf(maxCurrentLimit));
			}
		}
	};

	/**
	 * A serial-number change means a different drive, so the monitor is stopped and the
	 * connection-lost dialog closes the activity.
	 */
	private BroadcastReceiver serialNumberReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (productMonitor != null) {
					productMonitor.kill = true;
					productMonitor = null;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(NPT_ProductActivity.this);
				builder.setTitle(R.string.connection_lost_title)
						.setMessage(R.string.connection_lost_message)
						.setNegativeButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										finish();
									}
								});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Stops the monitor, then retries every second until it is no longer waiting for a test before
	 * sending the switch request. It needs productMonitor to be non-null.
	 */
	public void switchPumps(View view) {
		final View switchPumpsView = findViewById(R.id.tvSwitchPumps);
		productMonitor.kill = true;
		if (productMonitor.getWaitForTest()) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					switchPumps(switchPumpsView);
				}
			}, 1000);
		} else {
			// An updater left from a save is reused; otherwise one is made here.
			if (updater == null) {
				updater = new NPT_SettingsUpdater(this);
			}
			updater.sendSwitchPumpsRequest("1");
		}
	}

	/**
	 * Shows the spinner for the whole switch, which pumpsSwitchedReceiver hides.
	 */
	private BroadcastReceiver switchPumpsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ProgressBar spinner = (ProgressBar) findViewById(R.id.progressSpinner);
			spinner.setVisibility(View.VISIBLE);
			switchPumps(findViewById(R.id.tvSwitchPumps));
		}
	};

	/**
	 * After the switch the monitor is revived and tests the connection again, if it was not
	 * dropped by onStop.
	 */
	private BroadcastReceiver pumpsSwitchedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ProgressBar spinner = (ProgressBar) findViewById(R.id.progressSpinner);
			spinner.setVisibility(View.GONE);
			if (productMonitor != null) {
				productMonitor.kill = false;
				productMonitor.testDriveWiFiConnection();
			}
		}
	};

	/**
	 * For a save request with group 7 support a second batch is sent and the spinner stays up; any
	 * other request type hides it.
	 */
	private BroadcastReceiver settingsSavedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int requestType = intent.getIntExtra("requestType", -1);
			if (requestType == NPT_SettingsUpdater.REQUEST_TYPE_SAVE) {
				if (feConnect.currentDeviceData.hasGroup7) {
					saveGroup7();
				} else {
					ProgressBar spinner = (ProgressBar) findViewById(R.id.progressSpinner);
					spinner.setVisibility(View.GONE);
				}
			} else {
				ProgressBar spinner = (ProgressBar) findViewById(R.id.progressSpinner);
				spinner.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Sends the group 7 values through the updater created by the last save. The prime delay's
	 * first two colon fields become one count, so "02:30" gives 2 times 60 plus 30, 150.
	 */
	private void saveGroup7() {
		NPT_FEConnect feConnect = (NPT_FEConnect) getApplication();
		String flc = pumpMotorData.get(6).get(1);
		String[] tahArray = underloadData.get(2).get(1).split(":");
		String tah = String.valueOf((Integer.parseInt(tahArray[0]) * 60) + Integer.parseInt(tahArray[1]));
		// Poles and system response are sent as numbers the drive model derives from the row text.
		String fpp = String.valueOf(feConnect.currentDeviceData.getMotorPoles(pumpMotorData.get(4).get(1)));
		String fsr = String.valueOf(feConnect.currentDeviceData.getSystemResponse(pressureControlData.get(5).get(1)));
        String frr = pressureControlData.get(8).get(1);
		String cp = String.valueOf(advancedData.get(4).get(1));

		updater.sendGroup7Settings(flc, tah, fpp, fsr, frr, cp);
	}

	/**
	 * A true shouldDisable greys out and disables Save; a false or missing one enables it.
	 */
	private BroadcastReceiver disableSaveReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean setDisabled = intent.getBooleanExtra("shouldDisable", false);
			Button saveButton = (Button) findViewById(R.id.btnSave);
			if (setDisabled) {
				saveButton.setEnabled(false);
				saveButton.setTextColor(getResources().getColor(R.color.disabledWhite));
			} else {
				saveButton.setEnabled(true);
				saveButton.setTextColor(getResources().getColor(R.color.white));
			}
		}
	};

	/**
	 * Shows the version from the upgrade broadcast after a fixed label.
	 */
	private BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newVersion = intent.getStringExtra("version");
			TextView softwareRev = (TextView) findViewById(R.id.tvSoftware);
			softwareRev.setText("Software Version: " + newVersion);
		}
	};

	@Override
	protected void onDestroy() {
		// super.onDestroy runs first, so the fragments are torn down, and their receivers removed,
		// before currentDeviceData is cleared.
		super.onDestroy();
		feConnect.currentDeviceData = null;
		unregisterRecievers();
	}

	/**
	 * Removes exactly the ten receivers registered in onCreate.
	 */
	private void unregisterRecievers() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(upgradeReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(disableSaveReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(frequencyReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(sensitivityReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(rampRateReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(maxCurrentLimitReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(serialNumberReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(switchPumpsReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(pumpsSwitchedReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(settingsSavedReceiver);
	}
}
