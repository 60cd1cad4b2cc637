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
 * Layout details to display an array of broken pipe detect time strings. This adapter remembers the selected
 * minutes after setup
 */

public class NPT_SetupDetailBrokenPipeDetectTimeArrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final List<String> valuesArray;
    private int minutes;

    /**
     * Remember the context for the given list of strings, and which element is tagged as selected
     *
     * @param context application context
     * @param values list of min time strings
     */
    public NPT_SetupDetailBrokenPipeDetectTimeArrayAdapter(Context context, List<String> values) {
        super(context, R.layout.npt_row_single_picker_min, values);
        this.context = context;
        valuesArray = values;
        // The first list entry seeds the minutes and must parse as a whole number. An empty list
        // or non-numeric text throws here.
        minutes = Integer.parseInt(valuesArray.get(0));
    }

    /**
     * Get the number of selected minutes, reset to 10 when outside 1..10
     *
     * @return the number of minutes
     */
    public String getBrokenPipeDetectTime() {
        // Out-of-range values such as 0 or 15 are stored back as 10, so the field and the returned
        // string agree afterward.
        if (minutes > 10 || minutes < 1) {
            minutes = 10;
        }
        return String.valueOf(minutes);
    }

    /**
     * Override this, to build a new view using the context and layout file
     *
     * @param minsIndex position of valuesArray to be displayed
     * @param convertView view from ListView
     * @param parent parent view group. Used this time.
     * @return the newly constructed view
     */
    @Override
    public View getView(int minsIndex, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        //setup a new view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            //get a handle to the specific controls on this row
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.npt_row_single_picker_min, parent, false);
            viewHolder.brokenPipeDetectTimeMin = (NumberPicker) convertView.findViewById(R.id.npMinsOnly);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set the value of the minutes, with a plain number formatter
        viewHolder.brokenPipeDetectTimeMin.setMinValue(1);
        viewHolder.brokenPipeDetectTimeMin.setMaxValue(10);
        viewHolder.brokenPipeDetectTimeMin.setWrapSelectorWheel(false);
        viewHolder.brokenPipeDetectTimeMin.setValue(minutes);
        setNumberPickerTextColor(viewHolder.brokenPipeDetectTimeMin, context.getResources().getColor(R.color.white));
        viewHolder.brokenPipeDetectTimeMin.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.valueOf(i);
            }
        });

        final NumberPicker ps = viewHolder.brokenPipeDetectTimeMin;

        // Set the minutes onchange value change to set the local variable holding the
        // minutes underlying value
        viewHolder.brokenPipeDetectTimeMin.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                minutes = newVal;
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
                    // Stops after the first EditText child is tinted.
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
        public NumberPicker brokenPipeDetectTimeMin;
    }
}
