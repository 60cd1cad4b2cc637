/*
 * An adapter whose rows are number pickers for choosing hours from 1 to 24. It starts from the
 * first list entry read as an integer. Every picker writes its value into one shared field that
 * getHours reads back, and the picker text is recoloured white through reflection.
 */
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

public class NPT_SetupDetailAlternatorArrayAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final List<String> valuesArray;
	/**
	 * One value shared by all rows and updated by every picker's listener.
	 */
	private int hours;

	public NPT_SetupDetailAlternatorArrayAdapter(Context context, List<String> values) {
		super(context, R.layout.npt_row_single_picker, values);
		this.context = context;
		this.valuesArray = values;
		// Throws NumberFormatException if the first entry is not an integer, and
		// IndexOutOfBoundsException if the list is empty.
		this.hours = Integer.parseInt(this.valuesArray.get(0));
	}
	
	public String getHours() {
		return String.valueOf(hours);
	}

	public View getView(final int position, View rowView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder viewHolder = null;

		// A new row is inflated only when none is recycled, and its picker is kept in a tag so
		// findViewById runs once per row.
		if (rowView == null) {
			viewHolder = new ViewHolder();
			rowView = inflater.inflate(R.layout.npt_row_single_picker, parent, false);
			viewHolder.npHours = (NumberPicker) rowView.findViewById(R.id.npHours);
			rowView.setTag(viewHolder);
		} 
		else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		// The range and wrap setting come before setValue, so an out-of-range value is clamped:
		// hours of 30 shows 24 while the field stays 30 until the picker changes.
		viewHolder.npHours.setMinValue(1);
		viewHolder.npHours.setMaxValue(24);
		viewHolder.npHours.setWrapSelectorWheel(false);
		viewHolder.npHours.setValue(hours);

		setNumberPickerTextColor(viewHolder.npHours, context.getResources().getColor(R.color.white));

		viewHolder.npHours.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				// Pads single digits, so 5 shows as "05" and 12 as "12".
				if (value < 10) {
					return "0" + value;
				}
				return String.valueOf(value);
			}
		});
		
		// Set again on each getView, so a recycled picker writes to the field through the newest
		// listener.
		viewHolder.npHours.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				hours = newVal;
			}
		});

		return rowView;
	}

	static class ViewHolder {
		public NumberPicker npHours;
	}	

	/**
	 * Looks up the private field mSelectorWheelPaint on the picker's runtime class. Because
	 * getDeclaredField checks only that exact class, a subclass of NumberPicker throws
	 * NoSuchFieldException. It returns true after the first EditText child is recoloured, and
	 * false if there is no such child or every attempt fails. Each failure is logged and the loop
	 * moves to the next child.
	 */
	public static boolean setNumberPickerTextColor(NumberPicker numberPicker,int color) {
		final int count = numberPicker.getChildCount();   
		for(int i = 0; i < count; i++){     
			View child = numberPicker.getChildAt(i);     
			if(child instanceof EditText) {
				try {
					Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
					selectorWheelPaintField.setAccessible(true); 
					((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
					((EditText)child).setTextColor(color);
					numberPicker.invalidate();
					return true;
				} 
				catch(NoSuchFieldException e){
					Log.w("setNumberPickerTextColor", e);
				} 
				catch(IllegalAccessException e){
					Log.w("setNumberPickerTextColor", e);
				} 
				catch(IllegalArgumentException e){
					Log.w("setNumberPickerTextColor", e);
				}
			}  
		}
		return false;
	}
}
