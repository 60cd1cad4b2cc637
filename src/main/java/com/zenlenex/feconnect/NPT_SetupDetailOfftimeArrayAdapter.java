package com.zenlenex.feconnect;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Layout details to display an array of off-time strings. This adapter also remembers which
 * hours/minutes are selected, and which element is tagged once setup
 */
public class NPT_SetupDetailOfftimeArrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final List<String> valuesArray;
    private int hours;
    private int minutes;

    /**
     * Remember the context for the given list of strings, and which element is tagged as selected
     *
     * @param context application context
     * @param values list of off time strings
     */
    public NPT_SetupDetailOfftimeArrayAdapter(Context context, List<String> values) {
        super(context, R.layout.npt_row_off_time, values);
        this.context = context;
        valuesArray = values;

        // Expects text with exactly one colon: "12:30" gives 12 hours and 30 minutes. Any other
        // number of parts gives 0:00, and non-numeric parts throw NumberFormatException.
        String [] temp = valuesArray.get(0).split(":");
        if(temp.length == 2) {
            hours = Integer.parseInt(temp[0]);
            minutes = Integer.parseInt(temp[1]);
        } else {
            hours = 0;
            minutes = 0;
        }
    }

    /**
     * Get the current off time
     *
     * @return string of the hours and minutes set
     */
    public String getOffTime() {
        // Pads each part to two digits, so 5 and 7 give "05:07" and 48 and 0 give "48:00".
        String offTime;
        if (hours < 10)
            offTime = "0" + hours + ":";
        else
            offTime = hours + ":";

        if (minutes < 10)
            offTime += "0" + minutes;
        else
            offTime += minutes;

        return offTime;
    }

    /**
     * Override this, to build a new view using the context and layout file
     *
     * @param timeIndex position of valuesArray to be displayed
     * @param convertView view from ListView
     * @param parent parent view group. Used this time.
     * @return the newly constructed view
     */
    @Override
    public View getView(int timeIndex, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        //setup a new view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            //get a handle to the specific controls on this row
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.npt_row_off_time, parent, false);
            viewHolder.npHours = (NumberPicker) convertView.findViewById(R.id.npHours);
            viewHolder.npMinutes = (NumberPicker) convertView.findViewById(R.id.npMinutes);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set the value of the hours, with a formatter to append leading zeroes
        viewHolder.npHours.setMinValue(0);
        // Hours run 0..48 with no wrap, so the wheel stops at both ends.
        viewHolder.npHours.setMaxValue(48);
        viewHolder.npHours.setWrapSelectorWheel(false);
        viewHolder.npHours.setValue(hours);
        setNumberPickerTextColor(viewHolder.npHours, context.getResources().getColor(R.color.white));
        viewHolder.npHours.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return i < 10 ? "0" + i : String.valueOf(i);
            }
        });

        // Both listeners capture this row's minutes picker so they can correct it.
        final NumberPicker mm = viewHolder.npMinutes;
        // Set the hours onchange value change to set the local variable holding the
        // hours underlying value
        viewHolder.npHours.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                hours = newVal;
                if (hours == 0 && minutes == 0) {
                    mm.setValue(1);   // Min of 1 minute, except when hours is not 0
                    minutes = 1;
                } else if (hours == 48 && minutes != 0){
                    mm.setValue(0); // Set them to a full 48 hours and zero minutes
                    minutes = 0;
                }
            }
        });

        // Set the value of the minutes, with a formatter to append leading zeroes
        viewHolder.npMinutes.setMinValue(0);
        viewHolder.npMinutes.setMaxValue(59);
        viewHolder.npMinutes.setWrapSelectorWheel(false);
        viewHolder.npMinutes.setValue(minutes);
        setNumberPickerTextColor(viewHolder.npMinutes, context.getResources().getColor(R.color.white));
        viewHolder.npMinutes.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return i < 10 ? "0" + i : String.valueOf(i);
            }
        });

        // Set the minutes onchange value change to set the local variable holding the
        // minutes underlying value
        viewHolder.npMinutes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            // The same rule applies when minutes move. Scrolling to 0 at hour 0 snaps back to 1,
            // and any minutes at hour 48 snap back to 0.
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                minutes = newVal;
                if (hours == 0 && minutes == 0) {
                    mm.setValue(1);   // Min of 1 minute, except when hours is not 0
                    minutes = 1;
                } else if (hours == 48 && minutes != 0){
                    mm.setValue(0); // Set them to a full 48 hours and zero minutes
                    minutes = 0;
                }
            }
        });

        return convertView;
    }

    /**
     * Use reflection to get and set the text color of the wheel
     *
     * @param np NumberPicker to be modified
     * @param color integer RGB color of the new text
     * @return true, if the color of the text was successfully changed. Else false
     */
    public static boolean setNumberPickerTextColor(NumberPicker np, int color) {
        int count = np.getChildCount();
        for (int i = 0; i < count; i++){
            View child = np.getChildAt(i);
            if (child instanceof EditText) {
                try{
                    Field selectorWheelPaintField = np.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(np)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    np.invalidate();
                    return true;
                }
                catch(NoSuchFieldException e){
                    Log.w("setNPTextColor", e);
                }
                catch(IllegalAccessException e){
                    Log.w("setNPTextColor", e);
                }
                catch(IllegalArgumentException e){
                    Log.w("setNPTextColor", e);
                }
            }
        }
        return false;
    }

    class ViewHolder {
        public NumberPicker npHours;
        public NumberPicker npMinutes;
    }
}
