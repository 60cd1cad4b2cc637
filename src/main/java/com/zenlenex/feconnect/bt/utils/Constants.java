package com.zenlenex.feconnect.bt.utils;

public class Constants {

    /**
     * The order of the constants fixes their ordinal values, so reordering changes any logic that
     * relies on ordinal().
     */
    public enum Index {
        SETUP,
        MONITORING,
        POWER_RUN_STATS,
        LOGS,
        WRITE_SETUP,
        WRITE_TEMPLATE
    }

    /**
     * Build-time switches; being compile-time constants, false branches that test them are
     * compiled out.
     */
    public static final boolean      DEVELOPMENT_MODE                    = false;
    public static final boolean      EMULATOR_UPDATE_FW_MODE             = false; // TODO always must be false


    //TEST purposes
    public static final int METOLIUS_DEFAULT_DEVICE_ID = 329744;
    /**
     * Paired with the test device id above; used when no real device is available.
     */
    public static final String METOLIUS_DEVICE_TYPE = "Metolius";

    //web service base url
    public static final String WEB_SERVICE_BASE_URL = System.getProperty("feconnect.service.bt", "https://service.vendor.example/Connect.Service/RestService.svc/");

    /**
     * Placeholder text for values that are unavailable or do not apply.
     */
    public static final String NOT_APPLICABLE = "N/A";

    /**
     * Request codes are checked when permission results come back, so each must stay distinct.
     */
    public static final int REQUEST_PHONE_PERMISSON_CODE = 100;
    public static final int REQUEST_STORAGE_PERMISSON_CODE = 101;
    public static final int REQUEST_CAMERA_PERMISSON_CODE = 102;
    public static final int REQUEST_COARSE_LOCATION_PERMISSION_CODE = 103;
    public static final int REQUEST_MULTIPLE_PERMISSIONS = 200;

    /**
     * Android API levels: 28 is Android 9 (Pie) and 23 is Android 6.0 (Marshmallow), for SDK_INT
     * checks.
     */
    public static final int Android9 = 28;
    public static final int M_VERSION = 23;

    /**
     * Tab titles; code that matches on them must use these exact strings.
     */
    public static final String MONITORING_TAB = "Monitoring";
    public static final String SETTINGS_TAB = "Settings";
    public static final String LOGS_TAB = "Logs";

    //Internal Database file name
    public static final String INTERNAL_DATABASE__FILE_NAME = "internal.db";

    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Order is seconds first and month last, e.g. 05:30:14:21:09:03 for 14:30:05 on 9 March 2021.
     */
    public static final String SSMMHHYYDDMM_DATE_FORMAT = "ss:mm:HH:yy:dd:MM";

    /**
     * Milliseconds, for Handler and Thread delays.
     */
    public static final int ONE_SECOND = 1000;
    /**
     * System-state codes, compared against the value read from FIELD_SYSTEM_STATE_ADDRESS.
     */
    public static final int SYSTEM_STATE_RUN = 4;
    public static final int SYSTEM_STATE_OVERRIDE = 3;

    //HOA mode
    public static final int FIELD_HOA_MODE_ADDRESS = 0x83;

    //Metering
    public static final int FIELD_METERING_ADDRESS = 0x81;

    //System state
    public static final int FIELD_SYSTEM_STATE_ADDRESS = 0x82;

    //Over KW trip point
    public static final int FIELD_OVER_KW_TRIP_POINT_ADDRESS = 88;

    //FLA
    public static final int FIELD_FLA_ADDRESS = 26;

    //Average current
    public static final int FIELD_AVERAGE_CURRENT_ADDRESS = 11;

    //CA min
    public static final int FIELD_CA_MIN_ADDRESS = 10;

    //Average voltage
    public static final int FIELD_AVERAGE_VOLTAGE_ADDRESS = 0;

    //Real power
    public static final int FIELD_REAL_POWER_ADDRESS = 18;

    //Reset kWh
    public static final int FIELD_RESET_KWH_ADDRESS = 139;

    //Fault
    public static final int FIELD_FAULT = 133;

    //Power ON Time Data
    public static final int FIELD_POWER_ON_TIME_ADDRESS = 219;

    //Motor Run Time Data
    public static final int FIELD_MOTOR_RUN_TIME_ADDRESS = 218;

    //Reset Motor Run Time Data
    public static final int FIELD_RESET_MOTOR_TIME_ADDRESS = 140;

    //Reset Passcode
    public static final int FIELD_RESET_PASSCODE_ADDRESS = 141;

    //Reset Settings
    public static final int FIELD_RESET_SETTINGS_ADDRESS = 142;

    //Date Write only
    public static final int FIELD_DATE_WRITE_ONLY_ADDRESS = 148;

    //Time write only
    public static final int FIELD_TIME_WRITE_ONLY_ADDRESS = 149;

    //Date Read only
    public static final int FIELD_DATE_READ_ONLY_ADDRESS = 211;

    //Time Read only
    public static final int FIELD_TIME_READ_ONLY_ADDRESS = 212;

    //IO Board Firmware
    public static final int FIELD_IO_BOARD_FIRMWARE_ADDRESS = 206;
    /**
     * Same address as FIELD_IO_BOARD_FIRMWARE_ADDRESS, so both names refer to one device field.
     */
    public static final int FIELD_IO_DEVICE_ADDRESS         = 206;

    //Meter Board Firmware
    public static final int FIELD_METER_BOARD_FIRMWARE_ADDRESS = 129;

    //Meter Boot Loader
    public static final int FIELD_METER_BOOT_LOADER_ADDRESS = 234;

    //IO Boot Loader
    public static final int FIELD_IO_BOOT_LOADER_ADDRESS = 233;

    // Gate Drive
    public static final int FIELD_GATE_DRIVE_ADDRESS       = 209;

    // Drive Information
    public static final int FIELD_DRIVE_INFO_ADDRESS        = 216;

    // Enter Passcode Field Address
    public static final int FIELD_ENTER_PASSCODE_ADDRESS    = 239;

    // Bluetooth Module
    public static final int FIELD_BLUETOOTH_MODULE_ADDRESS = 208;

    // Edit Passcode Field Address
    public static final int FIELD_EDIT_PASSCODE_ADDRESS    = 230;

    // Application Address
    public static final int FIELD_APPLICATION_ADDRESS          = 215;

    // Display Address
    public static final int FIELD_DISPLAY_ADDRESS           = 207;

    // Serial Number
    public static final int FIELD_SERIAL_NUMBER_ADDRESS      = 213;

    // Nominal Voltage
    public static final int FIELD_NOMINAL_VOLTAGE_ADDRESS       = 57;

    // Over Voltage Level ADDRESS
    public static final int FIELD_OVER_VOLTAGE_LEVEL_ADDRESS        = 59;

    // Over Level Threshold Address
    public static final int FIELD_OVER_LEVEL_THRESHOLD_ADDRESS        = 87;

    // Under Level Threshold Address
    public static final int FIELD_UNDER_LEVEL_THRESHOLD_ADDRESS        = 79;

    // UNDER KW TRIP POINT Address
    public static final int FIELD_UNDER_KW_TRIP_POINT_ADDRESS     = 81;

    // Under Voltage Level ADDRESS
    public static final int FIELD_UNDER_VOLTAGE_LEVEL_ADDRESS       = 65;

    // Under Voltage Trip Point ADDRESS
    public static final int FIELD_UNDER_VOLTAGE_TRIP_POINT_ADDRESS = 236;

    // Over Voltage Trip Point ADDRESS
    public static final int FIELD_OVER_VOLTAGE_TRIP_POINT_ADDRESS  = 235;

    // Service Factor ADDRESS
    public static final int FIELD_SERVICE_FACTOR_ADDRESS            = 29;

    // Name Tag ADDRESS
    public static final int FIELD_NAME_TAG_ADDRESS                  = 214;
}
