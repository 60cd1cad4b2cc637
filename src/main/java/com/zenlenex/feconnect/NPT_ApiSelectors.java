/*
 * Clamps a value typed on a number pad into the allowed range for the device setting its tag
 * names, then formats it with a fixed number of decimal places. Limits are constants per tag,
 * except for the setpoints. For those, the shared current device data held by the application
 * object matters: its unit flag picks bar or psi limits, and its transducer range and primary
 * setpoint bound the two setpoints.
 */
package com.zenlenex.feconnect;

import android.content.Context;

public class NPT_ApiSelectors {
    Context context;

    public NPT_ApiSelectors(Context context) {
        this.context = context;
    }

    /**
     * Non-numeric text is returned untouched, and numeric text is parsed, clamped and reformatted.
     * For example, with psi units and a transducer range of 150, primary setpoint input "200" gets
     * an upper bound of 145 and comes back as 145 formatted with 0 decimal places.
     */
    public String validateNumberPadValueForTag(String value, int valueTag) {
        NPT_FEConnect fe = (NPT_FEConnect) context.getApplicationContext();
        if (!NPT_DataUtils.isNumeric(value)) {
            return value;
        }
        float valueFloat = Float.parseFloat(value);
        //default to 1 decimal place
        int decimalCount = 1;
        // Tags matched by none of the branches below keep both bounds at 0, so any numeric value
        // for them comes back as 0.
        float limitUpperBoundary = 0;
        float limitLowerBoundary = 0;
        if (valueTag == NPT_DeviceData.PROPORTIONAL_GAIN_TAG) {
            limitUpperBoundary = 1000.0f;
            limitLowerBoundary = 1;
            //no decimal places
            decimalCount = 0;
        } else if (valueTag == NPT_DeviceData.INTEGRATION_TIME_TAG) {
            limitUpperBoundary = 10.0f;
            limitLowerBoundary = 0.1f;

        } else {
            // Only the three gauge tags read the unit flag; proportional gain and integration time
            // use the same limits in bar and psi.
            if (!fe.currentDeviceData.uiUnitsArePsi) {
                //validate boundaries for BAR gauge
                if (valueTag == NPT_DeviceData.PRESSURE_RANGE_TAG) {
                    limitUpperBoundary = 18.0f;
                    limitLowerBoundary = 6.0f;
                } else if (valueTag == NPT_DeviceData.PRIMARY_SETPOINT_TAG) {
                    limitUpperBoundary = fe.currentDeviceData.uiTransducerRangeLimit - 1;
                    limitLowerBoundary = 1.0f;
                } else if (valueTag == NPT_DeviceData.CUT_IN_SETPOINT_TAG) {
                    // Cut-in stays at least 1 below the primary setpoint read from device data, so
                    // this limit follows whatever primary setpoint is currently stored.
                    limitUpperBoundary = fe.currentDeviceData.uiPrimarySetpoint - 1.0f;
                    limitLowerBoundary = 0.5f;
                }
            } else {
                //validate boundaries for PSI gauge
                //no decimal places
                decimalCount = 0;
                if (valueTag == NPT_DeviceData.PRESSURE_RANGE_TAG) {
                    limitUpperBoundary = 300.0f;
                    limitLowerBoundary = 100.0f;
                } else if (valueTag == NPT_DeviceData.PRIMARY_SETPOINT_TAG) {
                    limitUpperBoundary = fe.currentDeviceData.uiTransducerRangeLimit - 5.0f;
                    limitLowerBoundary = 5.0f;
                } else if (valueTag == NPT_DeviceData.CUT_IN_SETPOINT_TAG) {
                    limitUpperBoundary = fe.currentDeviceData.uiPrimarySetpoint - 1.0f;
                    limitLowerBoundary = 4.0f;
                }
            }
        }
        if (valueFloat < limitLowerBoundary) {
            valueFloat = limitLowerBoundary;
        } else if (valueFloat > limitUpperBoundary) {
            valueFloat = limitUpperBoundary;
        }
        return NPT_DataUtils.formattedStringFromDecimalWithPlaces(valueFloat, decimalCount);
    }

}
