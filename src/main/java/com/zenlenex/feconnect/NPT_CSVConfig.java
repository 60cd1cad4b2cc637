/*
 * Turns one configuration log record, given as strings, into a row of readable CSV text. The
 * constructor stores the raw values and asks the application object for the device's hardware
 * version. That version decides whether the event date or the running-time counters are reported.
 * It then calls setBitsDev to decode two packed bit-field strings into On/Off style labels.
 * getCSVEntry joins the stored fields in a fixed 44-column order, so any header written beside it
 * must keep the same order. Each parsed input must be a decimal integer string, or the constructor
 * throws NumberFormatException.
 */
package com.zenlenex.feconnect;

import android.content.Context;

public class NPT_CSVConfig
{
    private String logNumber;
    private String dateOfEvent;
    private String totalDays;
    private String totalHours;
    private String totalMinutes;
    private String thisCycleDays;
    private String thisCycleHours;
    private String thisCycleMinutes;
    private String feConnect;
    private String driveType;
    private String steadyFlow;
    private String motorSize;
    private String pumpSize;
    private String unitsConfig;
    private String bumpConfig;
    private String aggressiveBump;
    private String tankSize;
    private String brokenPipe;
    private String blurredCarrier;
    private String minimumFan;
    private String underloadSetpoint;
    private String underloadHours;
    private String underloadMinutes;
    private String frequencyMax;
    private String frequencyMin;
    private String hz5060Selection;
    private String pressureSensorSelection;
    private String constantFan;
    private String manualSpeedMode;
    private String manualSpeed;
    private String position6;
    private String fanSpeedSD50;
    private String vbusSelection;
    private String alternatorConfig;
    private String numberOfDrives;
    private String pressureTransducerRange;
    private String primarySetpoint;
    private String secondarySetpoint;
    private String drawdownSelection;
    private String proportionalValue;
    private String integrationTime;
    private String h20Config;
    private String auxiliaryConfig;
    private String underloadSeconds;
    private String totalTimeLSW;
    private String totalTimeMSW;
    private String cycleTimeLSW;
    private String cycleTimeMSW;
    private String alternateTime;
    private String devConfig;
    private String logType;
    private String brokenPipeDetectTime;

    private String g4vl05;
    private String g6vl05;
    private String pIDGainValue;

    private String language;

    public NPT_CSVConfig(String logNumber, String dateOfEvent, String totalDays, String totalHours, String totalMinutes,
                         String feConnect, String devConfig,
                         String motorSize, String pumpSize, String underloadSetpoint, String underloadHours, String underloadMinutes,
                         String underloadSeconds, String frequencyMax, String frequencyMin,
                         String language,
                         String thisCycleDays, String thisCycleHours, String thisCycleMinutes,
                         String hz5060Selection, String pressureSensorSelection, String manualSpeedMode,
                         String manualSpeed, String alternatorConfig, String numberOfDrives,
                         String alternateTime, String pIDGainValue, String pressureTransducerRange,
                         String primarySetpoint, String secondarySetpoint, String drawdownSelection,
                         String proportionalValue, String integrationTime,
                         Context context)
    {
        // The application context must be an NPT_FEConnect instance, otherwise the cast throws
        // ClassCastException; its currentDeviceData supplies the hardware version tested below.
        NPT_FEConnect nptfeConnect = (NPT_FEConnect) context.getApplicationContext();

        this.logNumber = logNumber;

        // Hardware version "0" reports elapsed running time instead of an event date and has no
        // alternator data; any other version reports the date and fills the three total counters
        // with N/A, so each row carries only one of the two time forms.
        if(nptfeConnect.currentDeviceData.getHardwareVersion().equals("0"))
        {
            this.dateOfEvent = "N/A";
            this.totalDays = totalDays;
            this.totalHours = totalHours;
            this.totalMinutes = totalMinutes;

            this.alternateTime = "N/A";
            this.alternatorConfig = "N/A";
        }
        else
        {
            this.dateOfEvent = dateOfEvent;
            this.totalDays = "N/A";
            this.totalHours = "N/A";
            this.totalMinutes = "N/A";

            this.alternateTime = alternateTime;
            // Only the low 8 bits of the parsed alternator value are kept, so "300" becomes "44"
            // and "-1" becomes "255"; parsing happens only in this branch, so a non-numeric value
            // here fails only for non-zero hardware versions.
            this.alternatorConfig = String.valueOf(Integer.parseInt(alternatorConfig) & 0xff);
        }

        this.feConnect = feConnect;
        this.devConfig = devConfig;
        this.motorSize = motorSize;
        this.pumpSize = pumpSize;

        this.underloadSetpoint = underloadSetpoint;
        this.underloadHours = underloadHours;
        this.underloadMinutes = underloadMinutes;
        this.underloadSeconds = underloadSeconds;

        this.frequencyMax = frequencyMax;
        this.frequencyMin = frequencyMin;

        this.language = language;

        this.thisCycleDays = thisCycleDays;
        this.thisCycleHours = thisCycleHours;
        this.thisCycleMinutes = thisCycleMinutes;

        this.hz5060Selection = hz5060Selection;
        this.pressureSensorSelection = pressureSensorSelection;
        this.manualSpeedMode = manualSpeedMode;
        this.manualSpeed = manualSpeed;

        this.numberOfDrives = numberOfDrives;
        this.pressureTransducerRange = pressureTransducerRange;
        // Same low-byte masking as alternatorConfig but done for every hardware version, e.g.
        // "258" becomes "2".
        this.pIDGainValue = String.valueOf(Integer.parseInt(pIDGainValue) & 0xff);

        this.primarySetpoint = primarySetpoint;
        this.secondarySetpoint = secondarySetpoint;
        this.drawdownSelection = drawdownSelection;
        this.proportionalValue = proportionalValue;
        this.integrationTime = integrationTime;

        // Must run after the assignments above: setBitsDev replaces the raw values stored for
        // feConnect, devConfig, pressureSensorSelection, hz5060Selection, manualSpeed and
        // drawdownSelection with decoded labels, and it is the only place the other flag fields
        // are set.
        setBitsDev(Integer.parseInt(devConfig), Integer.parseInt(feConnect));
    }

    /**
     * Decodes devConfig bits 0 to 7 and feConnect bits 0 to 10 into display text, testing each
     * flag on its own. For devConfig 5 (0b101) and feConnect 18 (0b10010) the result is feConnect
     * On, driveType 3 Phase, devConfig On, hz5060Selection 50 Hz, unitsConfig hp, bumpConfig Off,
     * brokenPipe Off, and every other flag at its cleared-bit value.
     */
    private void setBitsDev(int devConfig,int feConnect)
    {
        if((devConfig & 0b1) == 0b1)
        {
            this.feConnect = "On";
        }
        else
        {
            this.feConnect = "Off";
        }
        if((devConfig & 0b10) == 0b10)
        {
            this.driveType = "1 Phase 3 Wire";
        }
        else
        {
            this.driveType = "3 Phase";
        }
        // Bit 2 of devConfig is read here and again for hz5060Selection further down, so this one
        // bit sets both labels.
        if((devConfig & 0b100) == 0b000)
        {
            this.devConfig = "Off";
        }
        else
        {
            this.devConfig = "On";
        }
        if((devConfig & 0b1000) == 0b1000)
        {
            this.steadyFlow = "Enabled";
        }
        else
        {
            this.steadyFlow = "Disabled";
        }
        if((devConfig & 0b10000) == 0b10000)
        {
            this.pressureSensorSelection = "Hobbs switch";
        }
        else
        {
            this.pressureSensorSelection = "Transducer";
        }
        // position6 has no constructor argument; bit 5 of devConfig is its only source.
        if((devConfig & 0b100000) == 0b000000)
        {
            this.position6 = "Off";
        }
        else
        {
            this.position6 = "On";
        }
        if((devConfig & 0b1000000) == 0b000000)
        {
            this.fanSpeedSD50 = "80%";
        }
        else
        {
            this.fanSpeedSD50 = "100%";
        }

        if((devConfig & 0b10000000) == 0b00000000)
        {
            this.vbusSelection = "Automatic Selection";
        }
        else
        {
            this.vbusSelection = "385V";
        }

        if((devConfig & 0b100) == 0b100)
        {
            this.hz5060Selection = "50 Hz";
        }
        else
        {
            this.hz5060Selection = "60 Hz";
        }
        // feConnect bit 0 picks the power unit label: 1 gives kw, 0 gives hp.
        if((feConnect & 0b01) == 0b01)
        {
            this.unitsConfig = "kw";
        }
        else
        {
            this.unitsConfig = "hp";
        }
        // For this flag and for brokenPipe a set bit means Off, the reverse of most other flags.
        if((feConnect & 0b10) == 0b10)
        {
            this.bumpConfig = "Off";
        }
        else
        {
            this.bumpConfig = "On";
        }
        if((feConnect & 0b100) == 0b100)
        {
            this.aggressiveBump = "On";
        }
        else
        {
            this.aggressiveBump = "Off";
        }
        if((feConnect & 0b1000) == 0b1000)
        {
            this.tankSize = "Large";
        }
        else
        {
            this.tankSize = "Small";
        }
        if((feConnect & 0b10000) == 0b10000)
        {
            this.brokenPipe = "Off";
        }
        else
        {
            this.brokenPipe = "On";
        }
        if((feConnect & 0b100000) == 0b100000)
        {
            this.blurredCarrier = "On";
        }
        else
        {
            this.blurredCarrier = "Off";
        }
        if((feConnect & 0b1000000) == 0b1000000)
        {
            this.minimumFan = "On";
        }
        else
        {
            this.minimumFan = "Off";
        }

        // Tests the same bit 6 as minimumFan, so the two labels always change together.
        if((feConnect & 0b1000000) == 0b1000000)
        {
            this.constantFan = "Enabled";
        }
        else
        {
            this.constantFan = "Disabled";
        }
        if((feConnect & 0b10000000) == 0b10000000)
        {
            this.manualSpeed = "Enabled";
        }
        else
        {
            this.manualSpeed = "Disabled";
        }

        // Bits 8, 10 and 9 are tested in that order; the order has no effect because each test
        // writes a different field.
        if((feConnect & 0b100000000) == 0b100000000)
        {
            this.h20Config = "Active High";
        }
        else
        {
            this.h20Config = "Active Low";
        }
        if((feConnect & 0b10000000000) == 0b10000000000)
        {
            this.auxiliaryConfig = "Active High";
        }
        else
        {
            this.auxiliaryConfig = "Active Low";
        }

        if((feConnect & 0b1000000000) == 0b1000000000)
        {
            this.drawdownSelection = "Enabled";
        }
        else
        {
            this.drawdownSelection = "Disabled";
        }
    }

    /**
     * Returns one row of 44 comma-separated columns with no quoting and no line terminator. A
     * value holding a comma would shift every column after it. A null argument prints as "null".
     */
    public String getCSVEntry()
    {
        return logNumber + ","
                + dateOfEvent + "," + totalDays + "," + totalHours + "," + totalMinutes + ","
                + thisCycleDays + "," + thisCycleHours + "," + thisCycleMinutes + ","
                + feConnect + "," +  driveType + "," + steadyFlow + "," + motorSize + ","
                + pumpSize + "," + unitsConfig + "," + bumpConfig + "," + aggressiveBump + "," + tankSize + ","
                + brokenPipe + "," +  blurredCarrier + "," + minimumFan + ","
                + underloadSetpoint + "," + underloadHours + "," + underloadMinutes + ","
                + frequencyMax + "," + frequencyMin + ","
                + hz5060Selection + "," + pressureSensorSelection + ","
                + constantFan + "," + manualSpeedMode + "," + manualSpeed + ","
                + position6 + "," + fanSpeedSD50 + "," + vbusSelection + "," + alternatorConfig + "," + numberOfDrives + "," + alternateTime + ","
                + pressureTransducerRange + "," + primarySetpoint + "," + secondarySetpoint + "," + drawdownSelection + ","
                + proportionalValue + "," + integrationTime + "," + h20Config + "," + auxiliaryConfig;
    }
}
