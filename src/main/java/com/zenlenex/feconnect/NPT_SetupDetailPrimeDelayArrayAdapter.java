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
 * Layout details to display an array of prime delay strings. This adapter remembers the selected
 * minutes and seconds after setup
 */
public class NPT_SetupDetailPrimeDelayArrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final List<String> valuesArray;
    private int minutes;
    private int seconds;

    /**
     * Remember the context for the given list of strings, and which element is tagged as selected
     *
     * @param context application context
     * @param values list of prime delay strings
     */
    public NPT_SetupDetailPrimeDelayArrayAdapter(Context context, List<String> values) {
        super(context, R.layout.npt_row_prime_delay, values);
        this.context = context;
        valuesArray = values;
        // Expects text with exactly one colon: "2:30" gives 2 minutes and 30 seconds. Any other
        // number of parts gives 0:00, and non-numeric parts throw NumberFormatException.
        String [] temp = valuesArray.get(0).split(":");
        if(temp.length == 2) {
            minutes = Integer.parseInt(temp[0]);
            seconds = Integer.parseInt(temp[1]);
        } else {
            minutes = 0;
            seconds = 0;
        }
    }

    /**
     * Get the number of selected minutes and seconds
     *
     * @return string of the minutes and seconds set
     */
    public String getPrimeDelay() {
        // Pads each part to two digits, so 3 minutes and 5 seconds give "03:05".
        String primeDelay;

        if (minutes < 10)
            primeDelay = "0" + minutes + ":";
        else
            primeDelay = minutes + ":";

        if (seconds < 10)
            primeDelay += "0" + seconds;
        else
            primeDelay += seconds;

        return primeDelay;
    }

    /**
     * Override this, to build a new view using the context and layout file
     *
     * @param ppIndex position of prime delays to be displayed
     * @param convertView view from ListView
     * @param parent parent view group. Used this time.
     * @return the newly constructed view
     */
    @Override
    public View getView(int ppIndex, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        //setup a new view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            //get a handle to the specific controls on this row
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.npt_row_prime_delay, parent, false);
            viewHolder.npPdMinutes = (NumberPicker) convertView.findViewById(R.id.npPdMinutes);
            viewHolder.npPdSeconds = (NumberPicker) convertView.findViewById(R.id.npPdSeconds);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set the value of the minutes, with displayed values carrying leading zeroes
        viewHolder.npPdMinutes.setMinValue(0);
        // setDisplayedValues needs at least max - min + 1 labels, which is 6 here. Raising this
        // maximum means adding entries to the array below.
        viewHolder.npPdMinutes.setMaxValue(5);
        viewHolder.npPdMinutes.setWrapSelectorWheel(false);
        viewHolder.npPdMinutes.setValue(minutes);
        setNumberPickerTextColor(viewHolder.npPdMinutes, context.getResources().getColor(R.color.white));
        // With a minimum of 0, value i shows label min[i]. These labels take the place of a
        // formatter.
        String[] min = { "00", "01", "02", "03", "04", "05" };
        viewHolder.npPdMinutes.setDisplayedValues(min);

        // Set up local variable to set the value programmatically
        final NumberPicker ss = viewHolder.npPdSeconds;

        // Set the minutes onchange value change to set the local variable holding the
        // minutes underlying value
        viewHolder.npPdMinutes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                minutes = newVal;
                if (minutes == 0 && seconds == 0) {
                    ss.setValue(1); // Min of 1 second when minutes is 0
                    seconds = 1;
                } else if (minutes == 5 && minutes != 0){
                    ss.setValue(0); // On the max minutes, put on zero seconds
                    seconds = 0;
                }
            }
        });

        // Set the value of the seconds, with a formatter to append leading zeroes
        viewHolder.npPdSeconds.setMinValue(0);
        viewHolder.npPdSeconds.setMaxValue(59);
        viewHolder.npPdSeconds.setWrapSelectorWheel(false);
        viewHolder.npPdSeconds.setValue(seconds);
        setNumberPickerTextColor(viewHolder.npPdSeconds, context.getResources().getColor(R.color.white));
        viewHolder.npPdSeconds.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return i < 10 ? "0" + i : String.valueOf(i);
            }
        });

        // Set the seconds onchange value change to set the local variable holding the
        // seconds underlying value
        viewHolder.npPdSeconds.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                seconds = newVal;
                if (minutes == 0 && seconds == 0) {
                    ss.setValue(1); // Min of 1 second when minutes is 0
                    seconds = 1;
                } else if (minutes == 5 && seconds != 0){
                    ss.setValue(0); // On the max minutes, put on zero seconds
                    seconds = 0;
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
        public NumberPicker npPdMinutes;
        public NumberPicker npPdSeconds;
    }
}
