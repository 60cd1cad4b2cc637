package com.zenlenex.feconnect.bt.utils;

import android.content.Context;

import com.zenlenex.feconnect.bt.database.objects.Device;
import com.zenlenex.feconnect.bt.database.objects.EnumeratedValue;
import com.zenlenex.feconnect.bt.database.objects.FaultTable;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.HOATable;
import com.zenlenex.feconnect.bt.database.objects.MotorStateTable;
import com.zenlenex.feconnect.bt.database.objects.Section;
import com.zenlenex.feconnect.bt.database.objects.SubmenuField;
import com.zenlenex.feconnect.bt.database.objects.SystemState;

import java.util.Locale;

/**
 * Finds the string resource that translates a text of the internal database. The resource is
 * named bt_data_&lt;kind&gt;[_&lt;id&gt;]_&lt;text&gt;, where the id is the row's key (a field's address, a
 * section's id ...) and the text is the database text in lower case with every run of other
 * characters than letters and digits turned into one '_'. For example field 0 "L-L Voltage" is
 * bt_data_field_0_l_l_voltage and the enumerated value "Fan" is bt_data_enum_fan. Every method
 * returns 0 when no such string exists, so the database text is shown.
 */
public class TranslationHelper {

    public static int getFieldResourceId(Field field, Context context) {
        return getResourceId(context, "field_" + field.getAddress(), field.getDisplayName());
    }

    public static int getSectionResourceId(Section section, Context context) {
        return getResourceId(context, "section_" + section.getId(), section.getSection());
    }

    public static int getEnumeratedValueResourceId(EnumeratedValue value, Context context) {
        // Enumerated values and submenu fields share the "enum" kind with no id, so one string
        // serves every row with the same text.
        return getResourceId(context, "enum", value.getEnumerator());
    }

    public static int getSubmenuFieldResourceId(SubmenuField field, Context context) {
        return getResourceId(context, "enum", field.getEnumerator());
    }

    public static int getFaultResourceId(FaultTable fault, Context context) {
        // The id goes in as an int, so the name holds a whole number, as in bt_data_fault_3_....
        return getResourceId(context, "fault_" + (int) fault.getId(), fault.getFault());
    }

    public static int getHOAResourceId(HOATable hoa, Context context) {
        return getResourceId(context, "hoa_" + (int) hoa.getId(), hoa.getHoa());
    }

    public static int getSystemStateResourceId(SystemState state, Context context) {
        return getResourceId(context, "system_state_" + (int) state.getId(), state.getState());
    }

    public static int getMotorStateResourceId(MotorStateTable state, Context context) {
        return getResourceId(context, "motor_state_" + (int) state.getId(), state.getMotorState());
    }

    public static int getDeviceModelResourceId(Device device, Context context) {
        return getResourceId(context, "device_" + device.getBitValue(), device.getDevice());
    }

    /**
     * kind is the name's middle part, with any id already appended.
     */
    private static int getResourceId(Context context, String kind, String text) {
        if (text == null) {
            return 0;
        }
        // Locale.US keeps the lower-casing the same on every device locale. Runs of other
        // characters become one '_' and the end ones are trimmed. For example, "L-L Voltage (Hz)"
        // gives "l_l_voltage_hz".
        String slug = text.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "");
        // getIdentifier returns 0 when no string of that name exists.
        return context.getResources().getIdentifier("bt_data_" + kind + "_" + slug, "string", context.getPackageName());
    }
}
