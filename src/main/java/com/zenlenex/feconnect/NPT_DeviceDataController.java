/*
 * Provides the option lists and limits for a drive setup screen, narrowed by model code, drive
 * output, motor frequency and application. The create methods build fixed option lists, some from
 * localized string resources. The calculate and check methods filter those lists or pick defaults
 * and bounds from them. Choices are matched by string equality against the same resource text or
 * literal labels, so the strings a caller passes back must come from these lists. There is no
 * shared state: every method is static and builds its lists again on each call. The remaining
 * helpers pack and read drive switch bits, decode alternator pump status values, format minutes
 * and compare version strings.
 */
package com.zenlenex.feconnect;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each call returns new outer lists, so callers can change them without affecting later calls.
 * Rating rows come from Arrays.asList and are fixed-size: set works, but add or remove on a row
 * throws.
 */
public class NPT_DeviceDataController {
    /**
     * Model codes are compared with exact equals everywhere except calculateValidMotorFrequencies,
     * which uses equalsIgnoreCase. Codes ending in C share a branch with their base code but
     * sometimes get extra rows or their own bounds.
     */
    public static final String kSD15 = "SD15";
    public static final String kSD1100 = "SD1100";
    public static final String kSD20 = "SD20";
    public static final String kSD1500 = "SD1500";
    public static final String kSD30 = "SD30";
    public static final String kSD2200 = "SD2200";
    public static final String kSD50 = "SD50";
    public static final String kSD15C = "SD15C";
    public static final String kSD1100C = "SD1100C";
    public static final String kSD20C = "SD20C";
    public static final String kSD1500C = "SD1500C";
    public static final String kSD30C = "SD30C";
    public static final String kSD2200C = "SD2200C";
    public static final String kSD50C = "SD50C";
    /**
     * DEMO and DEMOC skip the surface trimming in calculateValidMotorRatings, always get only 60
     * Hz, and are forced to the second drive output by checkValidDriveOutput when the application
     * is not surface.
     */
    public static final String kDemo = "DEMO";
    public static final String kDemoC = "DEMOC";
    public static final String kMD = "MD";
    public static final String kMDC = "MDC";
    public static final String kMNXT = "MNXT";
    public static final String kMNXTC = "MNXTC";
    /**
     * MONO and MONOC are read only by calculateValidMotorFrequencies, where they yield 60 Hz
     * alone.
     */
    public static final String kMonitorMono = "MONO";
    public static final String kMonitorMonoC = "MONOC";
    public static final String kMonitorDXT = "MDXT";
    public static final String kMonitorDXTC = "MDXTC";

    public NPT_DeviceDataController() {

    }

    /**
     * Index 0 is the motor_type_3_phase text and index 1 the motor_type_1_phase_3_wire text. Every
     * filter below picks outputs by these positions and compares the caller's value against this
     * localized text, so changing the order changes every rule.
     */
    public static List<String> createDriveOutputs(Context context) {
        List<String> outputs = new ArrayList<String>();
        outputs.add(context.getString(R.string.motor_type_3_phase));
        outputs.add(context.getString(R.string.motor_type_1_phase_3_wire));
        return outputs;
    }

    /**
     * Returns both pole labels; calculateValidMotorPoles passes them through without filtering.
     */
    public static List<String> createMotorPoles(Context context) {
        List<String> poles = new ArrayList<String>();
        poles.add(context.getString(R.string.motor_poles_2));
        poles.add(context.getString(R.string.motor_poles_4));
        return poles;
    }

    /**
     * Holds seven rows of [kw, hp], indexed 0 to 6. Lookups use contains, so either column
     * matches. The rules below address rows by number, so inserting or reordering rows shifts
     * every index-based branch.
     */
    public static List<List<String>> createMotorRatings() {
        List<List<String>> ratings = new ArrayList<List<String>>();
        ratings.add(Arrays.asList("0.37 kw", "0.5 hp"));
        ratings.add(Arrays.asList("0.55 kw", "0.75 hp"));
        ratings.add(Arrays.asList("0.74 kw", "1.0 hp"));
        ratings.add(Arrays.asList("1.1 kw", "1.5 hp"));
        ratings.add(Arrays.asList("1.5 kw", "2.0 hp"));
        ratings.add(Arrays.asList("2.2 kw", "3.0 hp"));
        ratings.add(Arrays.asList("3.7 kw", "5.0 hp"));
        return ratings;
    }
    /**
     * Index 0 is 60 Hz, the default in every filter, and index 1 is 50 Hz. The literal "50 Hz" is
     * also matched in getDipSwitchConfigForDriveSelection and calculateMaxFrequencyBounds, so this
     * text must stay in step with those methods.
     */
    public static List<String> createMotorFrequencies() {
        List<String> frequencies = new ArrayList<String>();
        frequencies.add("60 Hz");
        frequencies.add("50 Hz");
        return frequencies;
    }

    /**
     * Holds the same seven rows as createMotorRatings, built as separate lists. Because
     * List.equals compares contents, a pump row and a motor row with the same text are equal.
     */
    public static List<List<String>> createPumpRatings() {
        List<List<String>> ratings = new ArrayList<List<String>>();
        ratings.add(Arrays.asList("0.37 kw", "0.5 hp"));
        ratings.add(Arrays.asList("0.55 kw", "0.75 hp"));
        ratings.add(Arrays.asList("0.74 kw", "1.0 hp"));
        ratings.add(Arrays.asList("1.1 kw", "1.5 hp"));
        ratings.add(Arrays.asList("1.5 kw", "2.0 hp"));
        ratings.add(Arrays.asList("2.2 kw", "3.0 hp"));
        ratings.add(Arrays.asList("3.7 kw", "5.0 hp"));
        return ratings;
    }

    /**
     * Order is fast, medium, slow, custom; an ArrayList is returned so callers can use
     * ArrayList-typed adapters.
     */
    public static ArrayList<String> createSystemResponses(Context context) {
        ArrayList<String> values = new ArrayList<String>();
        values.add(context.getString(R.string.system_response_fast));
        values.add(context.getString(R.string.system_response_medium));
        values.add(context.getString(R.string.system_response_slow));
        values.add(context.getString(R.string.system_response_custom));
        return values;
    }

    /**
     * Builds a packed switch word from the UI selections: bit 0x01 is SwitchNumber2, 0x02 is
     * motorType 1, 0x04 is 50 Hz, 0x08 is switchNumber3, 0x10 is pressureSensorConfig 1, 0x20 is the
     * surface application. For example, surface plus 50 Hz plus motorType 1 gives 0x20|0x04|0x02 =
     * 0x26.
     */
    public static int getDipSwitchConfigForDriveSelection(int motorType, String frequency, int pressureSensorConfig, boolean switchNumber3, boolean SwitchNumber2, String drive_application, Context context)
    {
        // The 0x01 bit seeds the word, and each later test can only OR more bits in, so the bits
        // are independent of one another.
        int config = SwitchNumber2 ? 0x01: 0;

        // A null frequency becomes empty and never sets 0x04. drive_application and context are
        // dereferenced without a null check, so both must be non-null.
        String freq = frequency != null ? frequency: "";
        // The comparison is with the localized surface label, so the caller must pass text from
        // calculateValidDriveApplications.
        if (drive_application.equals(context.getString(R.string.drive_application_surface)))
            config |= 0x20;
        // Only a motorType of exactly 1 sets 0x02; 0, 2 or any other value leaves the bit clear.
        if (motorType == 0x01)
            config |= 0x02;
        if (pressureSensorConfig == 1)
            config |= 0x10;
        if (switchNumber3)
            config |= 0x08;
        // The match ignores case, so "50 hz" also sets 0x04, while "50Hz" without the space does
        // not.
        if (freq.equalsIgnoreCase("50 Hz")) {
            config |= 0x04;
        }
        return config;
    }

    /**
     * Returns the rows of createMotorRatings allowed for the output and model, in ascending order.
     * An unknown model or output, including null, gives an empty list. For example, SD20C on the
     * first output gets rows 2, 3 and 4 (0.74, 1.1 and 1.5 kw). After the branch, a surface
     * application removes rows 0 and 1 unless the model is a demo.
     */
    public static List<List<String>> calculateValidMotorRatings(String driveOutputValue, String model, String version, String drive_application, Context context)
    {
        // Null output and model become empty strings, so they fall through every branch to an
        // empty list. drive_application is not guarded and must be non-null.
        String type = driveOutputValue != null ? driveOutputValue : "";
        String mod = model != null ? model : "";
        List<String> driveOutputs = createDriveOutputs(context);
        List<List<String>> motorRatings = createMotorRatings();
        List<List<String>> inputMotorRatings = new ArrayList<List<String>>();
        if (driveOutputs.size() < 2 || motorRatings.size() < 6)
            return inputMotorRatings;
        // On the first output, every model family starts at row 3; C variants also get row 2,
        // which is added first to keep the order ascending.
        if (type.equals(driveOutputs.get(0))) {
            // SD15 and SD1100 get only row 3 (1.1 kw); their C variants get rows 2 and 3.
            if (mod.equals(kSD15) || mod.equals(kSD15C) || mod.equals(kSD1100) || mod.equals(kSD1100C)){
                if (mod.equals(kSD15C) || mod.equals(kSD1100C))
                    inputMotorRatings.add(motorRatings.get(2));

                inputMotorRatings.add(motorRatings.get(3));
            }
            else if (mod.equals(kSD20) || mod.equals(kSD20C) || mod.equals(kSD1500) || mod.equals(kSD1500C)){
                if (mod.equals(kSD20C) || mod.equals(kSD1500C))
                    inputMotorRatings.add(motorRatings.get(2));

                inputMotorRatings.add(motorRatings.get(3));
                inputMotorRatings.add(motorRatings.get(4));
            }
            else if (mod.equals(kSD30) || mod.equals(kSD30C) || mod.equals(kSD2200) || mod.equals(kSD2200C)){
                if (mod.equals(kSD30C) || mod.equals(kSD2200C))
                    inputMotorRatings.add(motorRatings.get(2));

                inputMotorRatings.add(motorRatings.get(3));
                inputMotorRatings.add(motorRatings.get(4));
                inputMotorRatings.add(motorRatings.get(5));
            }
            else if (mod.equals(kSD50) || mod.equals(kSD50C)){
                if (mod.equals(kSD50C))
                    inputMotorRatings.add(motorRatings.get(2));

                inputMotorRatings.add(motorRatings.get(3));
                inputMotorRatings.add(motorRatings.get(4));
                inputMotorRatings.add(motorRatings.get(5));
                inputMotorRatings.add(motorRatings.get(6));
            }
        }
        else if (type.equals(driveOutputs.get(1))){
            // The MD and SD15 families get rows 0 to 2 (0.37 to 0.74 kw) regardless of version.
            if (mod.equals(kMD) || mod.equals(kMDC) || mod.equals(kSD15) || mod.equals(kSD15C) || mod.equals(kSD1100) || mod.equals(kSD1100C)){
                inputMotorRatings.add(motorRatings.get(0));
                inputMotorRatings.add(motorRatings.get(1));
                inputMotorRatings.add(motorRatings.get(2));
            }
            else if (mod.equals(kMonitorDXT) || mod.equals(kMonitorDXTC)){
                // This compares the dot-separated parts numerically. For example, "1.10.0" and
                // "1.2" both rank after "1.1.2". A null version throws here and
                // at the SD20 branch below. Other models never read the version.
                if(compareVersions(version, "1.1.2") >= 0){
                    inputMotorRatings.add(motorRatings.get(0));
                    inputMotorRatings.add(motorRatings.get(1));
                }
                else if(mod.equals(kMonitorDXTC)){
                    inputMotorRatings.add(motorRatings.get(0));
                    inputMotorRatings.add(motorRatings.get(1));
                }
                // Rows 2 to 4 are appended in every case, after any rows 0 and 1, so the order
                // stays ascending.
                inputMotorRatings.add(motorRatings.get(2));
                inputMotorRatings.add(motorRatings.get(3));
                inputMotorRatings.add(motorRatings.get(4));
            }
            else if (mod.equals(kDemo) || mod.equals(kDemoC)){
                inputMotorRatings.add(motorRatings.get(0));
            }
            else if (mod.equals(kSD20) || mod.equals(kSD20C) || mod.equals(kSD1500) || mod.equals(kSD1500C)){
                // Uses the same version rule as the MDXT branch, so an SD1500 at 1.1.2 or later
                // gets rows 0 to 4, the same as SD1500C.
                if(compareVersions(version, "1.1.2") >= 0){
                    inputMotorRatings.add(motorRatings.get(0));
                    inputMotorRatings.add(motorRatings.get(1));
                }
                else if (mod.equals(kSD20C) || mod.equals(kSD1500C)){
                    inputMotorRatings.add(motorRatings.get(0));
                    inputMotorRatings.add(motorRatings.get(1));
                }
                inputMotorRatings.add(motorRatings.get(2));
                inputMotorRatings.add(motorRatings.get(3));
                inputMotorRatings.add(motorRatings.get(4));
            }
            else if (mod.equals(kSD30) || mod.equals(kSD30C) || mod.equals(kSD2200) || mod.equals(kSD2200C)){
                inputMotorRatings.add(motorRatings.get(0));
                inputMotorRatings.add(motorRatings.get(1));
                inputMotorRatings.add(motorRatings.get(2));
                inputMotorRatings.add(motorRatings.get(3));
                inputMotorRatings.add(motorRatings.get(4));
            }
            else if (mod.equals(kSD50) || mod.equals(kSD50C)){
                inputMotorRatings.add(motorRatings.get(0));
                inputMotorRatings.add(motorRatings.get(1));
                inputMotorRatings.add(motorRatings.get(2));
                inputMotorRatings.add(motorRatings.get(3));
                inputMotorRatings.add(motorRatings.get(4));
                inputMotorRatings.add(motorRatings.get(5));
            }
        }

        // remove(Object) deletes the first element equal by content and does nothing if the row is
        // absent. For example, SD50 on the second output with surface goes from rows 0 to 5 to
        // rows 2 to 5.
        if (drive_application.equals(context.getString(R.string.drive_application_surface)) && !mod.equals(kDemo) && !mod.equals(kDemoC))
        {
            inputMotorRatings.remove(motorRatings.get(0));
            inputMotorRatings.remove(motorRatings.get(1));
        }

        return inputMotorRatings;
    }

    /**
     * Only the exact codes SD1100, SD1500 and SD2200 default to 50 Hz. Their C variants, all other
     * codes and unknown codes get 60 Hz. A null model number throws.
     */
    public static String calculateDefaultMotorFrequencyForModelNumber(String modelNumber)
    {
        String myFrequency;
            if (modelNumber.equals(kSD1100) || modelNumber.equals(kSD1500) || modelNumber.equals(kSD2200))
            {
                myFrequency = "50 Hz";
            }
            else
            {
                myFrequency = "60 Hz";
            }

        return myFrequency;
    }

    /**
     * The six SD1100, SD1500 and SD2200 codes, with or without C, give "kw"; any other code,
     * including an unknown one, gives "hp". A null model number throws.
     */
    public static String calculateDefaultUnitsForModelNumber(String modelNumber)
    {
        String units;
        if (modelNumber.equals(kSD1100) || modelNumber.equals(kSD1100C) ||
                modelNumber.equals(kSD1500) || modelNumber.equals(kSD1500C) ||
                modelNumber.equals(kSD2200) || modelNumber.equals(kSD2200C))
        {
            units = "kw";
        }
        else
        {
            units = "hp";
        }
        return units;
    }

    /**
     * Always starts with 60 Hz and can add only 50 Hz. For example, SD1500C on the first output
     * gives [60 Hz, 50 Hz], while SD50 gives [60 Hz]. model and driveOutputValue are dereferenced
     * and must be non-null.
     */
    public static List<String> calculateValidMotorFrequencies(String driveOutputValue, String model, Context context) {
        List<String> driveOutputs = createDriveOutputs(context);
        List<String> motorFrequencies = createMotorFrequencies();
        List<String> inputFrequencies = new ArrayList<String>();
        inputFrequencies.add(motorFrequencies.get(0));
        // The demo check runs before driveOutputValue is read, so a demo model returns [60 Hz]
        // even with a null output.
        if (driveOutputs.size() < 2 || model.equalsIgnoreCase(kDemo) || model.equalsIgnoreCase(kDemoC))
        {
            return inputFrequencies;
        }

        if (driveOutputValue.equalsIgnoreCase(driveOutputs.get(0)))
        {
            if (model.equalsIgnoreCase(kMD) || model.equalsIgnoreCase(kMDC) ||
                    model.equalsIgnoreCase(kMonitorDXT) || model.equalsIgnoreCase(kMonitorDXTC) ||
                    model.equalsIgnoreCase(kMonitorMono) || model.equalsIgnoreCase(kMonitorMonoC))
            {
                // only 60Hz
            }
            else if (model.equalsIgnoreCase(kMNXT) || model.equalsIgnoreCase(kMNXTC) ||
                    model.equalsIgnoreCase(kMonitorDXT) || model.equalsIgnoreCase(kMonitorDXTC))
            {
                // only 60Hz
            }
            else if (model.equalsIgnoreCase(kSD15) || model.equalsIgnoreCase(kSD15C) ||
                    model.equalsIgnoreCase(kSD1100) || model.equalsIgnoreCase(kSD1100C) ||
                    model.equalsIgnoreCase(kSD20) || model.equalsIgnoreCase(kSD20C) ||
                    model.equalsIgnoreCase(kSD1500) || model.equalsIgnoreCase(kSD1500C) ||
                    model.equalsIgnoreCase(kSD30) || model.equalsIgnoreCase(kSD30C) ||
                    model.equalsIgnoreCase(kSD2200) || model.equalsIgnoreCase(kSD2200C))
            {
                // This is the only place 50 Hz is added, so every path other than the SD15 to SD30
                // families on the first output returns just 60 Hz.
                inputFrequencies.add(motorFrequencies.get(1));
            }
            else if (model.equalsIgnoreCase(kSD50) || model.equalsIgnoreCase(kSD50C))
            {
                // only 60Hz
            }
        }
        else if (driveOutputValue.equalsIgnoreCase(driveOutputs.get(1)))
        {
            // No branch for the second output adds anything, so that output always yields [60 Hz].
            if (model.equalsIgnoreCase(kMD) || model.equalsIgnoreCase(kMDC) ||
                    model.equalsIgnoreCase(kMNXT) || model.equalsIgnoreCase(kMNXTC) ||
                    model.equalsIgnoreCase(kMonitorDXT) || model.equalsIgnoreCase(kMonitorDXTC))
            {
                // only 60Hz
            }
        }
        return inputFrequencies;
    }

    /**
     * Returns every pole option unfiltered; the output and model have no influence.
     */
    public static List<String> calculateValidMotorPoles(Context context) {
        List<String> motorPoles = createMotorPoles(context);
        return motorPoles;
    }

    /**
     * motorRatingValue is a one-based row number, the same numbering calculateMaxFrequencyBounds
     * uses. The second output gets exactly one pump row matching the motor row. Any other output,
     * including null, gets a window that ends at the motor row, for values 3 to 7. Values 1, 2, or
     * 8 and above give an empty list. For example, value 5 on the first output gives pump rows 2
     * to 4 (0.74 to 1.5 kw).
     */
    public static List<List<String>> calculateValidPumpRatings(String driveOutputValue, int motorRatingValue, String drive_application, Context context)
    {
        String driveOutput = driveOutputValue != null ? driveOutputValue : "";
        List<String> driveOutputs = createDriveOutputs(context);
        List<List<String>> pumpRatings = createPumpRatings();
        List<List<String>> inputPumpRatings = new ArrayList<List<String>>();

        // get(1) is called with no size check; this relies on createDriveOutputs always supplying
        // two entries.
        if (driveOutput.equals(driveOutputs.get(1)))
        {
            // The value is clamped to 1..7, so 0 maps to row 0 and 9 maps to row 6, and the get
            // below cannot go out of range.
            int validRatingValue = motorRatingValue;
            if (motorRatingValue < 1)
                validRatingValue = 1;
            else if (motorRatingValue > pumpRatings.size())
                validRatingValue = pumpRatings.size();

            inputPumpRatings.add(pumpRatings.get(validRatingValue - 1));
        }
        else
        {
            // Each window holds up to three rows ending at the motor row; for example, value 4
            // gives rows 1, 2 and 3.
            if ((motorRatingValue - 1) == 2)
            {
                inputPumpRatings.add(pumpRatings.get(0));
                inputPumpRatings.add(pumpRatings.get(1));
                inputPumpRatings.add(pumpRatings.get(2));
            }
            else if ((motorRatingValue - 1) == 3)
            {
                inputPumpRatings.add(pumpRatings.get(1));
                inputPumpRatings.add(pumpRatings.get(2));
                inputPumpRatings.add(pumpRatings.get(3));
            }
            else if ((motorRatingValue - 1) == 4)
            {
                inputPumpRatings.add(pumpRatings.get(2));
                inputPumpRatings.add(pumpRatings.get(3));
                inputPumpRatings.add(pumpRatings.get(4));
            }
            else if ((motorRatingValue - 1) == 5)
            {
                inputPumpRatings.add(pumpRatings.get(3));
                inputPumpRatings.add(pumpRatings.get(4));
                inputPumpRatings.add(pumpRatings.get(5));
            }
            else if ((motorRatingValue - 1) == 6)
            {
                // Value 7 gives only rows 5 and 6, skipping row 4, unlike the three-row windows
                // above.
                inputPumpRatings.add(pumpRatings.get(5));
                inputPumpRatings.add(pumpRatings.get(6));
            }
        }

        // Pump rows 0 and 1 are removed by content. For example, value 3 on the first output with
        // surface goes from rows 0 to 2 down to row 2 alone. drive_application must be non-null.
        if (drive_application.equals(context.getString(R.string.drive_application_surface)))
        {
            inputPumpRatings.remove(pumpRatings.get(0));
            inputPumpRatings.remove(pumpRatings.get(1));
        }

        return inputPumpRatings;
    }

    /**
     * Order is surface then submersible; other methods compare against the surface entry only, so
     * any other text counts as non-surface.
     */
    public static List<String> calculateValidDriveApplications(Context context) {
        List<String> driveApplication = new ArrayList<String>();
        driveApplication.add(context.getString(R.string.drive_application_surface));
        driveApplication.add(context.getString(R.string.drive_application_submersible));
        return driveApplication;
    }


    /**
     * Surface allows only the first output. Otherwise the first output is allowed unless the model
     * is in the listed group, and the second output is allowed unless the frequency is 50 Hz,
     * ignoring case. For example, SD20 submersible at 60 Hz gets both outputs, and at 50 Hz only
     * the first. application must be non-null.
     */
    public static List<String> calculateValidDriveOutputs(String model, String frequency, String application, Context context)
    {
        String myModel = model != null ? model : "";
        String myFrequency = frequency != null ? frequency : "";
        List<String> driveOutputs = createDriveOutputs(context);
        List<String> motorFrequencies = createMotorFrequencies();

        List<String> inputTypeOutputs = new ArrayList<String>();
        if (application.equals(context.getString(R.string.drive_application_surface)))
        {
            inputTypeOutputs.add(driveOutputs.get(0));
        }
        else
        {
            // these models only allow single phase drives
            if (!(myModel.equals(kMD) || myModel.equals(kMDC) ||
                    myModel.equals(kMNXT) || myModel.equals(kMNXTC) ||
                    myModel.equals(kMonitorDXT) || myModel.equals(kMonitorDXTC) ||
                    myModel.equals(kDemo) || myModel.equals(kDemoC)))
                inputTypeOutputs.add(driveOutputs.get(0));

            // A null frequency becomes empty, which is not 50 Hz, so the second output stays
            // allowed.
            if (!myFrequency.equalsIgnoreCase(motorFrequencies.get(1)))
                inputTypeOutputs.add(driveOutputs.get(1));
        }


        return inputTypeOutputs;
    }

    /**
     * Only C codes have their own bounds; for example, SD1500C gives 81. Base codes such as
     * SD1500, unknown codes and demo codes all fall through to 100. A null code throws.
     */
    public static int calculateMaxCurrentLimitBounds(String modelRating)
    {
        if (modelRating.equals(kSD15C) || modelRating.equals(kSD1100C))
            return 59;
        else if (modelRating.equals(kSD20C) || modelRating.equals(kSD1500C))
            return 81;
        else if (modelRating.equals(kSD30C) || modelRating.equals(kSD2200C))
            return 109;
        else if (modelRating.equals(kSD50C))
            return 178;
        return 100;
    }

    /**
     * motorRating matches either column, so "1.5 kw" and "2.0 hp" both pick row 4. For example,
     * SD20C with "1.5 kw" gives 68. Rows 0 and 1, unmatched ratings and non-C units all keep 100.
     * unitRating must be non-null.
     */
    public static float calculateDefaultMaxCurrentLimit(String unitRating, String motorRating)
    {
        List<List<String>> motorRatings = createMotorRatings();
        float maxCurrent = 100.0f;

        if (unitRating.equals(kSD15C) || unitRating.equals(kSD1100C)){
            if (motorRatings.get(2).contains(motorRating)){
                maxCurrent = 42.0f;
            }
            else if (motorRatings.get(3).contains(motorRating)){
                maxCurrent = 59.0f;
            }
        }
        else if (unitRating.equals(kSD20C) || unitRating.equals(kSD1500C)){
            if (motorRatings.get(2).contains(motorRating)){
                maxCurrent = 42.0f;
            }
            else if (motorRatings.get(3).contains(motorRating)){
                maxCurrent = 60.0f;
            }
            else if (motorRatings.get(4).contains(motorRating)){
                maxCurrent = 68.0f;
            }
        }
        else if (unitRating.equals(kSD30C) || unitRating.equals(kSD2200C)){
            if (motorRatings.get(2).contains(motorRating)){
                maxCurrent = 42.0f;
            }
            else if (motorRatings.get(3).contains(motorRating)){
                maxCurrent = 60.0f;
            }
            else if (motorRatings.get(4).contains(motorRating)){
                maxCurrent = 68.0f;
            }
            else if (motorRatings.get(5).contains(motorRating)){
                maxCurrent = 96.0f;
            }
        }
        else if (unitRating.equals(kSD50C)){
            if (motorRatings.get(2).contains(motorRating)){
                maxCurrent = 42.0f;
            }
            else if (motorRatings.get(3).contains(motorRating)){
                maxCurrent = 60.0f;
            }
            else if (motorRatings.get(4).contains(motorRating)){
                maxCurrent = 86.0f;
            }
            else if (motorRatings.get(5).contains(motorRating)){
                maxCurrent = 96.0f;
            }
            else if (motorRatings.get(6).contains(motorRating)){
                maxCurrent = 152.0f;
            }
        }

        return maxCurrent;
    }

    /**
     * Converts rating text to one-based row numbers and delegates to the int overload. For
     * example, motor "1.1 kw" gives index 3, so 4, and pump "0.74 kw" gives index 2, so 3. With 60
     * Hz on the first output, that returns 72.
     */
    public static int calculateMaxFrequencyBounds(String driveOutput, String inputRating, String outputRating, String maxFrequency, Context context){

        List<List<String>> inputRatings = createMotorRatings();
        List<List<String>> outputRatings = createPumpRatings();
        // An unmatched or null rating leaves the index at 0, so it is treated the same as the
        // first row, "0.37 kw".
        int motorRatingValue = 0;
        for (int i = 0; i < inputRatings.size(); ++i){
            if (inputRatings.get(i).contains(inputRating)){
                motorRatingValue = i;
                break;
            }
        }
        int pumpRatingValue = 0;
        for (int i = 0; i < outputRatings.size(); ++i){
            if (outputRatings.get(i).contains(outputRating)){
                pumpRatingValue = i;
                break;
            }
        }

        return calculateMaxFrequencyBounds(driveOutput, motorRatingValue + 1, pumpRatingValue + 1, maxFrequency, context);
    }

    /**
     * maxFrequency is compared with exact, case-sensitive equals, unlike the equalsIgnoreCase
     * checks elsewhere, and a null value throws. At 50 Hz, anything other than the second output,
     * including null, goes to the table. At any other frequency, an output matching neither entry
     * returns 100.
     */
    public static int calculateMaxFrequencyBounds(String driveOutput, int motorRatingValue, int pumpRatingValue, String maxFrequency, Context context)
    {
        String driveOutputValue = driveOutput != null ? driveOutput : "";
        List<String> driveOutputs = createDriveOutputs(context);
            // For example, 50 Hz on the first output with motor 5 and pump 3 gives motor row 4 and
            // pump row 2, which returns 69.
            if (maxFrequency.equals("50 Hz"))
            {
                if (!driveOutputValue.equals(driveOutputs.get(1)))
                {
                    // In the 50 Hz table, a pump row equal to the motor row gives 50, one row
                    // lower gives 61 or 63, and two rows lower gives 69. Motor rows 0, 1 and 6 and
                    // any other pump row give 100.
                    if (motorRatingValue - 1 == 2) {
                        if (pumpRatingValue-1 == 0) {
                            return 69;
                        } else if (pumpRatingValue-1 == 1) {
                            return 61;
                        } else if (pumpRatingValue-1 == 2) {
                            return 50;
                        }
                        else
                            return 100;
                    } else if (motorRatingValue - 1 == 3) {
                        if (pumpRatingValue-1 == 1) {
                            return 69;
                        } else if (pumpRatingValue-1 == 2) {
                            return 63;
                        } else if (pumpRatingValue-1 == 3) {
                            return 50;
                        }
                        else
                            return 100;
                    } else if (motorRatingValue - 1 == 4) {
                        if (pumpRatingValue-1 == 2) {
                            return 69;
                        } else if (pumpRatingValue-1 == 3) {
                            return 61;
                        } else if (pumpRatingValue-1 == 4) {
                            return 50;
                        }
                        else
                            return 100;
                    } else if (motorRatingValue - 1 == 5) {
                        if (pumpRatingValue-1 == 3) {
                            return 69;
                        } else if (pumpRatingValue-1 == 4) {
                            return 63;
                        } else if (pumpRatingValue-1 == 5) {
                            return 50;
                        }
                        else
                            return 100;
                    }
                    else
                        return 100;
                }
                else
                    return 63;
            }
            else
            {
                // On the second output the bound is 63 at any frequency, whatever the ratings.
                if (driveOutputValue.equals(driveOutputs.get(1)))
                    return 63;
                else if (driveOutputValue.equals(driveOutputs.get(0)))
                {
                    // In the 60 Hz table, a matching pump row gives 60 and lower pump rows give 70
                    // to 78. Motor row 1 has no entry, so it always gives 100.
                    if (motorRatingValue - 1 == 0)
                    {
                        if (pumpRatingValue-1 == 0)
                            return 60;
                        else
                            return 100;
                    }
                    else if (motorRatingValue - 1 == 2)
                    {
                        if (pumpRatingValue-1 == 0)
                            return 77;
                        else if (pumpRatingValue-1 == 1)
                            return 72;
                        else if (pumpRatingValue-1 == 2)
                            return 60;
                        else
                            return 100;
                    }
                    else if (motorRatingValue - 1 == 3)
                    {
                        if (pumpRatingValue-1 == 1)
                            return 77;
                        else if (pumpRatingValue-1 == 2)
                            return 72;
                        else if (pumpRatingValue-1 == 3)
                            return 60;
                        else
                            return 100;
                    }
                    else if (motorRatingValue - 1 == 4)
                    {
                        if (pumpRatingValue-1 == 2)
                            return 78;
                        else if (pumpRatingValue-1 == 3)
                            return 72;
                        else if (pumpRatingValue-1 == 4)
                            return 60;
                        else
                            return 100;
                    }
                    else if (motorRatingValue - 1 == 5)
                    {
                        if (pumpRatingValue-1 == 3)
                            return 78;
                        else if (pumpRatingValue-1 == 4)
                            return 70;
                        else if (pumpRatingValue-1 == 5)
                            return 60;
                        else
                            return 100;
                    }
                    else if (motorRatingValue - 1 == 6)
                    {
                        // Motor row 6 allows only pump row 5 (78) or pump row 6 (60), the same two
                        // pump rows calculateValidPumpRatings offers for it.
                        if (pumpRatingValue-1 == 5)
                            return 78;
                        else if (pumpRatingValue-1 == 6)
                            return 60;
                        else
                            return 100;
                    }
                    else
                        return 100;
                }
                else
                    return 100;
            }
    }

    /**
     * Returns all four responses unfiltered; nothing depends on model or output.
     */
    public static ArrayList<String> calculateValidSystemResponses(Context context) {
        ArrayList<String> systemResponses = createSystemResponses(context);
        return systemResponses;
    }
    /**
     * Surface is checked first, so a demo model on surface still gets the first output. A
     * non-surface demo model is forced to the second output. Any other case returns the input
     * unchanged, even when it is null or not in the valid list.
     */
    public static String checkValidDriveOutput(String driveOutputValue, String model, String drive_application, Context context)
    {
        if (drive_application.equals(context.getString(R.string.drive_application_surface)))
            driveOutputValue = createDriveOutputs(context).get(0);
        else if (model.equals(kDemo) || model.equals(kDemoC))
            driveOutputValue = createDriveOutputs(context).get(1);

        return driveOutputValue;
    }
    /**
     * Returns ["Motor Rating", kw, hp] for a rating found in either column. If nothing matches, it
     * falls back to the model default for the drive output passed through.
     */
    public static List<String> checkValidMotorRating(String motorRating, String driveOutput, String model, List<List<String>> motorRatings, Context context) {
        // Only the caller's list is searched, so a rating is accepted only if that list contains
        // it. For example, "0.37 kw" checked against a surface-trimmed list falls back to the
        // default.
        int motorRatingValue = -1;
        for (int i = 0; i < motorRatings.size(); ++i)
        {
            if (motorRatings.get(i).contains(motorRating))
            {
                motorRatingValue = i;
                break;
            }
        }

        List<String> ratingObject;
        // The found case builds a growable ArrayList, while the fallback returns a fixed-size
        // Arrays.asList list, so callers must not add to the result.
        if (motorRatingValue >= 0)
        {
            ratingObject = new ArrayList<String>();
            ratingObject.add("Motor Rating");
            ratingObject.add(motorRatings.get(motorRatingValue).get(0));
            ratingObject.add(motorRatings.get(motorRatingValue).get(1));
        }
        else
        {
            ratingObject = retrieveDefaultMotorRating(driveOutput, model, context);
        }

        return ratingObject;
    }

    /**
     * Starts as ["Motor Rating", "---", "---"] and only overwrites the two values. On the first
     * output, each SD family gets the top row calculateValidMotorRatings offers it; any other
     * output text, including null, gets the smaller default. MNXT, MONO, MDXT and unknown codes
     * keep "---". model must be non-null, while driveOutput is not read for demo or unlisted
     * models.
     */
    public static List<String> retrieveDefaultMotorRating(String driveOutput, String model, Context context) {
        List<String> driveOutputs = createDriveOutputs(context);
        List<String> ratingObject = Arrays.asList("Motor Rating", "---", "---");
        if (model.equals(kSD15) || model.equals(kSD15C) || model.equals(kSD1100) || model.equals(kSD1100C)){
            if (driveOutput.equals(driveOutputs.get(0))){
                ratingObject.set(1, "1.1 kw");
                ratingObject.set(2, "1.5 hp");
            }
            else{
                ratingObject.set(1, "0.37 kw");
                ratingObject.set(2, "0.5 hp");
            }
        }
        else if (model.equals(kSD20) || model.equals(kSD20C) || model.equals(kSD1500) || model.equals(kSD1500C)){
            if (driveOutput.equals(driveOutputs.get(0))){
                ratingObject.set(1, "1.5 kw");
                ratingObject.set(2, "2.0 hp");
            }
            else{
                ratingObject.set(1, "0.74 kw");
                ratingObject.set(2, "1.0 hp");
            }
        }
        else if (model.equals(kSD30) || model.equals(kSD30C) || model.equals(kSD2200) || model.equals(kSD2200C)){
            if (driveOutput.equals(driveOutputs.get(0))){
                ratingObject.set(1, "2.2 kw");
                ratingObject.set(2, "3.0 hp");
            }
            else{
                ratingObject.set(1, "0.74 kw");
                ratingObject.set(2, "1.0 hp");
            }
        }
        else if (model.equals(kSD50) || model.equals(kSD50C)){
            if (driveOutput.equals(driveOutputs.get(0))){
                ratingObject.set(1, "3.7 kw");
                ratingObject.set(2, "5.0 hp");
            }
            else{
                ratingObject.set(1, "2.2 kw");
                ratingObject.set(2, "3.0 hp");
            }
        }
        else if (model.equals(kMD) || model.equals(kMDC)){
            if (driveOutput.equals(driveOutputs.get(0))){
                ratingObject.set(1, "2.2 kw");
                ratingObject.set(2, "3.0 hp");
            }
            else{
                ratingObject.set(1, "0.74 kw");
                ratingObject.set(2, "1.0 hp");
            }
        }
        else if (model.equals(kDemo) || model.equals(kDemoC)){
            ratingObject.set(1, "0.37 kw");
            ratingObject.set(2, "0.5 hp");
        }

        return ratingObject;
    }

    /**
     * Matches either column, like checkValidMotorRating, but returns an empty list instead of a
     * default when nothing matches. For example, "1.0 hp" gives ["Pump Rating", "0.74 kw", "1.0
     * hp"].
     */
    public static List<String> getPumpRatingForRating(String inputRating){
        List<List<String>> ratings = createPumpRatings();
        List<String> ratingObject = new ArrayList<String>();
        int ratingValue = -1;
        for (int i = 0; i < ratings.size(); ++i){
            if (ratings.get(i).contains(inputRating)){
                ratingValue = i;
                break;
            }
        }

        // if we didn't find one in the array, there probably isn't one for this unit
        if (ratingValue >= 0){
            ratingObject.add("Pump Rating");
            ratingObject.add(ratings.get(ratingValue).get(0));
            ratingObject.add(ratings.get(ratingValue).get(1));
        }

        return ratingObject;

    }
    /**
     * value is a decimal string parsed separately by each helper. For example, "32769" (0x8001)
     * gives the primary label, " : ", and the running label. Null or non-numeric text throws
     * NumberFormatException.
     */
    public static String getAlternatorPumpDescriptionForValue(Context context, String value){
        String driveRole = getAlternatorPumpRoleForValue(context, value);
        String driveState = getAlternatorPumpStateForValue(context, value);
        return driveRole + " : " + driveState;
    }

    public static String getAlternatorPumpRoleForValue(Context context, String value){
        String driveRole;
        // Bit 15 (0x8000) alone selects the role; the state bits below it are ignored here.
        if ((Integer.parseInt(value) & 0x8000) == 0)
            driveRole = context.getString(R.string.secondary);
        else
            driveRole = context.getString(R.string.primary);
        return driveRole;
    }

    public static String getAlternatorPumpStateForValue(Context context, String value){
        // The low 15 bits select the state. Codes other than 0, 1 and 2 fall through without a
        // match, so the input string comes back unchanged; for example, "5" returns "5".
        switch (Integer.parseInt(value) & 0x7FFF)
        {
            case 0:
                value = context.getString(R.string.idle);
                break;
            case 1:
                value = context.getString(R.string.running_caps);
                break;
            case 2:
                value = context.getString(R.string.fault_caps);
                break;
        }

        return value;
    }

    /**
     * Minutes are not zero-padded, so 125 gives "2:5". Negative input keeps Java's truncating
     * division, so -61 gives "-1:-1".
     */
    public static String getHoursMinutesForMinutes(int totalMinutes){
        int hours = totalMinutes/60;
        int minutes = totalMinutes % 60;
        return hours + ":" + minutes;
    }

    /**
     * Reads back the 50 Hz bit that getDipSwitchConfigForDriveSelection sets: 0x26 gives 1, and
     * 0x22 gives 0.
     */
    public static int setMotorFrequency(int dipSwitch) {
        return ((dipSwitch & 0x04) != 0) ? 1 : 0;
    }

    /**
     * Compares dotted versions part by part as numbers, so "1.10" ranks after "1.2". A missing or
     * non-numeric part counts as 0, and trailing non-digits of a part are ignored.
     */
    static int compareVersions(String a, String b) {
        // The dot is escaped because split takes a regex. split also drops trailing empty parts,
        // so "1.1." splits like "1.1". A null version throws.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // Runs to the longer array, with missing parts read as 0, so "1.1" equals "1.1.0". The
        // result is Long.compare's -1, 0 or 1, not the size of the difference.
        for (int i = 0; i < Math.max(pa.length, pb.length); ++i) {
            int diff = Long.compare(versionPart(pa, i), versionPart(pb, i));
            if (diff != 0)
                return diff;
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        if (i >= parts.length)
            return 0;
        // trim allows " 3" to read as 3. The regex cuts from the first non-digit, so a leading
        // minus makes "-1" empty and reads as 0.
        String digits = parts[i].trim().replaceAll("\\D.*$", "");
        if (digits.isEmpty())
            return 0;
        // A digit run too long for a long throws NumberFormatException, which propagates to
        // calculateValidMotorRatings.
        return Long.parseLong(digits);
    }
}
