/*
 * Backs a list of pump and motor settings, turning each row's string list into one of four
 * layouts: a plain title and subtitle row, a hidden row, a single slider for the max current
 * limit, or a pair of min and max frequency sliders. In Wi-Fi configuration mode it shows eight
 * rows taken from valuesArray by position; otherwise it shows only the frequency row, built from
 * valuesArray entry 7. Frequency and current values live in adapter fields shared by the public
 * setters and by the slider listeners created in getView. Changes are sent out as local broadcasts
 * so other parts of the app can react. Slider progress is converted to and from real values
 * through NPT_DataUtils, using each slider's lower bound.
 */
package com.zenlenex.feconnect;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

public class NPT_PumpMotorArrayAdapter extends ArrayAdapter<List<String>> {
    /**
     * Row positions of the special rows, filled in by setIndexes; outside Wi-Fi mode only
     * maxCurrentLimitIndex and outputFrequencyIndex are assigned.
     */
    int maxCurrentLimitIndex;
    int outputFrequencyIndex;
    int motorRatingIndex;
    int motorPolesIndex;
    int pumpRatingIndex;
    private final Context context;
    private final List<List<String>> valuesArray;
    /**
     * bounds[0] holds the low and high ends of the min-frequency slider and bounds[1] those of the
     * max-frequency slider; only the constructor reads it.
     */
    private final int[][] bounds;
    /**
     * The min slider runs from minMinimumValue to maxMinimumValue and the max slider from
     * minMaximumValue to maxMaximumValue; the listeners move the inner ends so each slider stays
     * on its own side of the other's value.
     */
    private int minMinimumValue;
    private int maxMinimumValue;
    private int minMaximumValue;
    private int maxMaximumValue;
    private int minFrequency;
    private int maxFrequency;
    /**
     * Starting frequencies read from row 7, then copied into minFrequency and maxFrequency, which
     * hold the live values.
     */
    private int currentMinValue;
    private int currentMaxValue;
    /**
     * Slider progress kept in step with minFrequency, maxFrequency and maxCurrentLimit, so
     * rebinding a row restores each thumb to the stored value.
     */
    private int seekBar1Value;
    private int seekBar2Value;
    private String application;
    private boolean configurePumpMotorWiFi;
    private boolean initialized = false;
    private boolean unitsAreKw;
    /**
     * Held in tenths: a stored 125 is shown as 12.5.
     */
    private int maxCurrentLimit;
    private int singleSeekBarValue;
    /**
     * Lower end of the current-limit slider; maxCurrentLimitMaximumValue is its upper end.
     */
    private int maxCurrentLimitMin;
    private int maxCurrentLimitMaximumValue;

    /**
     * The four layouts returned by getItemViewType; their count must match getViewTypeCount, or
     * the list recycles views into the wrong layout.
     */
    private final int ROW_TYPE_DEFAULT        = 0;
    private final int ROW_TYPE_SLIDER_DOUBLE  = 1;
    private final int ROW_TYPE_SLIDER_SINGLE  = 2;
    private final int ROW_TYPE_HIDDEN         = 3;

    public NPT_PumpMotorArrayAdapter(Context context, List<List<String>> valuesArray,
                                     int maxCurrentLimitMaximumValue, int[][] bounds,
                                     boolean unitsAreKw, boolean configurePumpMotorWiFi,
                                     String modelNumber, String intendedApplication)
    {
        super(context, R.layout.npt_row_default, valuesArray);
        this.context = context;
        this.valuesArray = valuesArray;
        // One specific model number gets a fixed current-limit ceiling of 23 instead of the
        // caller's value, and further down a floor of 20 instead of 10.
        if (modelNumber.equals("DEMOC"))
        {
            this.maxCurrentLimitMaximumValue = 23;
        } else {
            this.maxCurrentLimitMaximumValue = maxCurrentLimitMaximumValue;
        }
        this.bounds = bounds;
        this.unitsAreKw = unitsAreKw;
        this.configurePumpMotorWiFi = configurePumpMotorWiFi;
        this.application = intendedApplication;

        minMinimumValue       = bounds[0][0];
        maxMinimumValue       = bounds[0][1];
        // Goes through the setter, so a lower bound of 45 or less becomes 46.
        setMinMaximumValue(bounds[1][0]);
        maxMaximumValue       = bounds[1][1];
        // Row 7 is the frequency row: index 2 is the starting min frequency and index 4 the
        // starting max; Integer.parseInt throws if either is not a whole number.
        currentMinValue       = Integer.parseInt(this.valuesArray.get(7).get(2));
        currentMaxValue       = Integer.parseInt(this.valuesArray.get(7).get(4));
        // Progress values are computed only after the bounds above are set, because each
        // conversion is taken against its slider's lower bound.
        seekBar1Value         = NPT_DataUtils.seekBarValue(minMinimumValue, currentMinValue);
        seekBar2Value         = NPT_DataUtils.seekBarValue(minMaximumValue, currentMaxValue);
        // Row 6 index 1 is the starting max current limit in tenths.
        maxCurrentLimit       = Integer.parseInt(this.valuesArray.get(6).get(1));
        if (modelNumber.equals("DEMOC"))
        {
            maxCurrentLimitMin = 20;
        } else {
            maxCurrentLimitMin = 10;
        }
        singleSeekBarValue    = NPT_DataUtils.seekBarValue(maxCurrentLimitMin, maxCurrentLimit);
        minFrequency          = currentMinValue;
        maxFrequency          = currentMaxValue;

        // Must run after configurePumpMotorWiFi is set, since that flag picks the row layout.
        setIndexes();
    }

    /**
     * The application decides which rows getItemViewType hides and whether the current-limit row
     * shows, so the whole list is redrawn.
     */
    public void setApplication(String newApplication)
    {
        this.application = newApplication;
        setIndexes();
        notifyDataSetChanged();
    }

    /**
     * In Wi-Fi mode rows 2, 4 and 5 may be hidden by application, row 6 is the current-limit
     * slider and row 7 the frequency pair; otherwise position 0, the only row, is the frequency
     * pair, and -1 keeps every position from matching the current-limit row.
     */
    public void setIndexes()
    {
        if (configurePumpMotorWiFi)
        {
            motorRatingIndex     = 2;
            motorPolesIndex      = 4;
            pumpRatingIndex      = 5;
            maxCurrentLimitIndex = 6;
            outputFrequencyIndex = 7;
        } else {
            maxCurrentLimitIndex = -1;
            outputFrequencyIndex = 0;
        }
    }

    public int getMinFrequency()
    {
        return minFrequency;
    }

    /**
     * Moves the min slider to a new value and recomputes its progress from minMinimumValue; unlike
     * the drag listener it sends no broadcast.
     */
    public void setMinFrequency(int minFrequency)
    {
        this.minFrequency = minFrequency;
        seekBar1Value = NPT_DataUtils.seekBarValue(minMinimumValue, this.minFrequency);
        notifyDataSetChanged();
    }

    /**
     * Same pattern for the current limit: the value is in tenths and progress is taken against
     * maxCurrentLimitMin.
     */
    public void setMaxCurrentLimit(int maxCurrentLimit)
    {
        this.maxCurrentLimit = maxCurrentLimit;
        singleSeekBarValue = NPT_DataUtils.seekBarValue(maxCurrentLimitMin, maxCurrentLimit);
        notifyDataSetChanged();
    }

    public int getMaxFrequency()
    {
        return maxFrequency;
    }

    public void setMaxFrequency(int maxFrequency)
    {
        this.maxFrequency = maxFrequency;
        seekBar2Value = NPT_DataUtils.seekBarValue(minMaximumValue, this.maxFrequency);
        notifyDataSetChanged();
    }

    /**
     * Lowers or raises the min slider's floor and moves minFrequency onto it, so the thumb starts
     * at the new lowest position.
     */
    public void setMinMinimumValue(int minMinimumValue)
    {
        this.minMinimumValue = minMinimumValue;
        setMinFrequency(minMinimumValue);
        notifyDataSetChanged();
    }

    /**
     * Clamps the max slider's lower end to at least 46: 40 becomes 46, while 50 stays 50. It does
     * not redraw; callers update the slider themselves.
     */
    public void setMinMaximumValue(int minMaximumValue)
    {
        if (minMaximumValue <= 45)
        {
            this.minMaximumValue = 46;
        } else {
            this.minMaximumValue = minMaximumValue;
        }
    }

    /**
     * Pins maxFrequency to the new ceiling and shrinks the min slider below it. Example: ceiling
     * 60 with minFrequency 62 gives maxFrequency 60, maxMinimumValue 59, then minFrequency 59 and
     * a broadcast of 59.
     */
    public void setMaxMaximumValue(int maxMaximumValue)
    {
        this.maxMaximumValue = maxMaximumValue;
        setMaxFrequency(this.maxMaximumValue);
        // Keep the upper bound of the min frequency slider one below maxFrequency.
        maxMinimumValue = maxFrequency - 1;
        // If minFrequency is not below maxFrequency, set minFrequency equal to maxFrequency-1
        if (minFrequency >= maxFrequency)
        {
            minFrequency = maxFrequency - 1;
            // Broadcast the adjusted minimum frequency.
            Intent intent = new Intent("frequencyUpdatedNotification");
            intent.putExtra("minFrequency", minFrequency);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        notifyDataSetChanged();
    }

    public void setUnitsAreKw(boolean unitsAreKw)
    {
        this.unitsAreKw = unitsAreKw;
        notifyDataSetChanged();
    }

    /**
     * Eight rows in Wi-Fi mode, matching entries 0 to 7 of valuesArray; one row otherwise.
     */
    @Override
    public int getCount()
    {
        if (configurePumpMotorWiFi)
        {
            return 8;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount()
    {
        return 4;
    }

    /**
     * Slider positions are checked first, so a slider row is never hidden here. With the surface
     * application rows 2 and 5 are hidden; with any other application row 4 is hidden.
     */
    @Override
    public int getItemViewType(int position)
    {
        int result;

        if (position == maxCurrentLimitIndex)
        {
            result = ROW_TYPE_SLIDER_SINGLE;
        } else if (position == outputFrequencyIndex) {
            result = ROW_TYPE_SLIDER_DOUBLE;
        } else if (
            (position == motorRatingIndex && application.equals(context.getString(R.string.drive_application_surface))) ||
            (position == motorPolesIndex  && !application.equals(context.getString(R.string.drive_application_surface))) ||
            (position == pumpRatingIndex  && application.equals(context.getString(R.string.drive_application_surface)))
                )
        {
            result = ROW_TYPE_HIDDEN;
        } else {
            result = ROW_TYPE_DEFAULT;
        }
        return result;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final int viewType = getItemViewType(position);
        ViewHolder holder;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Make sure the view we are recycling is the same class as the current view
        if (convertView != null && !convertView.getTag().getClass().getName().equals("NPT_PumpMotorArrayAdapter"))
        {
            convertView = null;
        }

        // Each layout is built and its listeners attached only when a new view is created; the
        // listeners write adapter fields directly, so they act on the current adapter state
        // whichever row they came from.
        if (convertView == null)
        {
            holder = new ViewHolder();

            switch(viewType)
            {
                case ROW_TYPE_DEFAULT:
                    convertView = inflater.inflate(R.layout.npt_row_default, parent, false);
                    holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                    holder.tvSubtitle = (TextView) convertView.findViewById(R.id.tvSubtitle);
                    holder.ivDisclosure = (ImageView) convertView.findViewById(R.id.ivDisclosure);
                    break;
                case ROW_TYPE_SLIDER_DOUBLE:
                    convertView = inflater.inflate(R.layout.npt_row_slider_double_label, null);
                    holder.tvTitle = (TextView) convertView.findViewById(R.id.tvSliderDoubleTitle);
                    holder.tvSubtitle1 = (TextView) convertView.findViewById(R.id.tvSliderDoubleSubtitle1);
                    holder.tvValue1 = (TextView) convertView.findViewById(R.id.tvSliderDoubleValue1);
                    holder.sbValue1 = (SeekBar) convertView.findViewById(R.id.sbSliderDoubleValue1);
                    holder.tvSubtitle2 = (TextView) convertView.findViewById(R.id.tvSliderDoubleSubtitle2);
                    holder.tvValue2 = (TextView) convertView.findViewById(R.id.tvSliderDoubleValue2);
                    holder.sbValue2 = (SeekBar) convertView.findViewById(R.id.sbSliderDoubleValue2);

                    // Final copies let the anonymous listeners reach the other views of this same
                    // row.
                    final TextView   finalTvValue1 = holder.tvValue1;
                    final SeekBar    sbValueMax    = holder.sbValue2;

                    // Listen for changes to Min Frequency slider
                    holder.sbValue1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                    {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                        {
                            // Only user drags change state; setProgress calls made while binding
                            // also fire this callback and are ignored here.
                            if (fromUser)
                            {
                                seekBar1Value = seekBar.getProgress();
                                minFrequency = NPT_DataUtils.valueFromSeekBarValue(minMinimumValue, seekBar1Value);
                                finalTvValue1.setText(String.valueOf(minFrequency));
                                // Broadcast the new minimum frequency.
                                Intent intent = new Intent("frequencyUpdatedNotification");
                                intent.putExtra("minFrequency", minFrequency);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {}

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar)
                        {
                            // Raise the lower bound of the max frequency slider above the current minFrequency
                            setMinMaximumValue(minFrequency + 1);
                            NPT_DataUtils.seekBarMaxValue(minMaximumValue, maxMaximumValue);
                            sbValueMax.setMax(NPT_DataUtils.seekBarMaxValue(minMaximumValue, maxMaximumValue));
                            // Recomputes the max slider's progress against its new lower bound so
                            // maxFrequency keeps its value. Example: minFrequency 50 makes the
                            // lower bound 51, and a maxFrequency of 60 stays 60 at its new
                            // progress position.
                            seekBar2Value = NPT_DataUtils.seekBarValue(minMaximumValue, maxFrequency);
                            sbValueMax.setProgress(NPT_DataUtils.seekBarValue(minMaximumValue, maxFrequency));
                            // Need this code in case slider gets updated to where minFrequency == maxFrequency
                            if (maxFrequency <= minFrequency)
                            {
                                maxFrequency = minFrequency+1;
                            }
                            // The source extra tells the receiver which slider finished moving.
                            Intent intent = new Intent("checkDefaultsNotification");
                            intent.putExtra("source", "minFrequency");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    });

                    final TextView    finalTvValue2 = holder.tvValue2;
                    final SeekBar     sbValueMin    = holder.sbValue1;

                    // Listen for changes to Max Frequency slider
                    holder.sbValue2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                    {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                        {
                            if (fromUser)
                            {
                                // Mirrors the min slider: progress is read back into maxFrequency
                                // against minMaximumValue and shown at once.
                                seekBar2Value = seekBar.getProgress();
                                maxFrequency = NPT_DataUtils.valueFromSeekBarValue(minMaximumValue, seekBar2Value);
                                finalTvValue2.setText(String.valueOf(maxFrequency));
                                // Broadcast the new maximum frequency.
                                Intent intent = new Intent("frequencyUpdatedNotification");
                                intent.putExtra("maxFrequency", maxFrequency);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {}

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar)
                        {
                            // Update min maximum slider value based on current maxFrequency value
                            maxMinimumValue = maxFrequency - 1;
                            // The min slider's range now ends one below maxFrequency, so
                            // maxFrequency 55 caps it at 54; the redraw then rebinds both sliders
                            // from the stored fields.
                            sbValueMin.setMax(NPT_DataUtils.seekBarMaxValue(minMinimumValue, maxMinimumValue));
                            Intent intent = new Intent("checkDefaultsNotification");
                            intent.putExtra("source", "maxFrequency");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            notifyDataSetChanged();
                        }
                    });

                    break;
                case ROW_TYPE_SLIDER_SINGLE:
                    convertView = inflater.inflate(R.layout.npt_row_slider_single, null);
                    holder.llRow = (LinearLayout) convertView.findViewById(R.id.llSingleSliderRow);
                    holder.tvTitle = (TextView) convertView.findViewById(R.id.tvSliderSingleTitle);
                    holder.tvValue1 = (TextView) convertView.findViewById(R.id.tvSliderSingleValue1);
                    holder.sbValue1 = (SeekBar) convertView.findViewById(R.id.sbSliderSingleValue1);

                    final TextView finalSingleTvValue1 = holder.tvValue1;

                    // Listen for changes to slider
                    holder.sbValue1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                    {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                        {
                            if (fromUser)
                            {
                                singleSeekBarValue = seekBar.getProgress();
                                maxCurrentLimit = NPT_DataUtils.valueFromSeekBarValue(maxCurrentLimitMin, singleSeekBarValue);
                                // Divides tenths by 10 for display, so progress mapping to 125
                                // shows 12.5, while the broadcast carries the raw tenths.
                                finalSingleTvValue1.setText(String.valueOf((float) maxCurrentLimit / 10.0f));
                                // Broadcast the new max current limit.
                                Intent intent = new Intent("maxCurrentLimitUpdatedNotification");
                                intent.putExtra("maxCurrentLimit", NPT_DataUtils.valueFromSeekBarValue(maxCurrentLimitMin, singleSeekBarValue));
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {}

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar)
                        {
                            // Broadcast the final max current limit.
                            Intent intent = new Intent("maxCurrentLimitUpdatedNotification");
                            // Repeats the last value on release, so the final limit is sent even
                            // if no progress change follows.
                            intent.putExtra("maxCurrentLimit", NPT_DataUtils.valueFromSeekBarValue(maxCurrentLimitMin, singleSeekBarValue));
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }

                    });

                    break;
                case ROW_TYPE_HIDDEN:
                    convertView = inflater.inflate(R.layout.npt_row_hidden, parent, false);
                    break;
            }
            // Runs for every layout, hidden rows included, and the holder goes into the tag so
            // later binds can reuse the looked-up views.
            convertView.setBackgroundColor(context.getResources().getColor(R.color.grayBackground));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Outside Wi-Fi mode the only row is position 0, yet its data still comes from entry 7.
        List<String> values;
        if (configurePumpMotorWiFi)
        {
            values = valuesArray.get(position);
        } else {
            values = valuesArray.get(7);
        }

        if (position == outputFrequencyIndex || position == maxCurrentLimitIndex)
        {
            if (position == maxCurrentLimitIndex) // Hide/show single slider row
            {
                // The current-limit row shows only for the surface application; both the row and
                // its inner layout are set to GONE otherwise, so it takes no space.
                if (this.application.equals(context.getString(R.string.drive_application_surface)))
                {
                    convertView.setVisibility(View.VISIBLE);
                    holder.llRow.setVisibility(View.VISIBLE);
                } else {
                    convertView.setVisibility(View.GONE);
                    holder.llRow.setVisibility(View.GONE);
                }

                holder.tvTitle.setText(values.get(0));
                holder.tvValue1.setText(String.valueOf((float) maxCurrentLimit / 10.0f));

                // The range is reset on every bind, before progress, so the stored progress is not
                // clipped to an older range.
                holder.sbValue1.setMax(NPT_DataUtils.seekBarMaxValue(maxCurrentLimitMin, maxCurrentLimitMaximumValue));
                holder.sbValue1.setProgress(singleSeekBarValue);
            } else {
                holder.tvTitle.setText(values.get(0));
                holder.tvSubtitle1.setText(values.get(1));

                holder.tvValue1.setText(String.valueOf(minFrequency));
                // Each frequency slider gets its range before its progress for the same reason;
                // the titles come from entry indexes 0, 1 and 3.
                holder.sbValue1.setMax(NPT_DataUtils.seekBarMaxValue(minMinimumValue, maxMinimumValue));
                holder.sbValue1.setProgress(seekBar1Value);

                holder.tvSubtitle2.setText(values.get(3));

                holder.tvValue2.setText(String.valueOf(maxFrequency));
                holder.sbValue2.setMax(NPT_DataUtils.seekBarMaxValue(minMaximumValue, maxMaximumValue));
                holder.sbValue2.setProgress(seekBar2Value);

                // Broadcast the current frequencies each time the row is bound.
                Intent intent = new Intent("frequencyUpdatedNotification");
                intent.putExtra("minFrequency", minFrequency);
                intent.putExtra("maxFrequency", maxFrequency);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                initialized = true;
            }
        } else if (viewType != ROW_TYPE_HIDDEN) {
            holder.tvTitle.setText(values.get(0));
            if (position == 0 || position == 1 || position == 3 || position == 4 || position == 6)
            {
                holder.tvSubtitle.setText(values.get(1));
            } else {
                if (unitsAreKw)
                {
                    holder.tvSubtitle.setText(values.get(1));
                } else {
                    holder.tvSubtitle.setText(values.get(2));
                }
            }
        }
        return convertView;
    }

    /**
     * Caches the child views of one row; which fields are filled depends on the row type, and a
     * hidden row leaves all of them null.
     */
    class ViewHolder
    {
        public LinearLayout llRow;
        public TextView tvTitle;
        public TextView tvSubtitle;
        public TextView tvSubtitle1;
        public TextView tvValue1;
        public SeekBar sbValue1;
        public TextView tvSubtitle2;
        public TextView tvValue2;
        public SeekBar sbValue2;
        public ImageView ivDisclosure;

        public SeekBar getSbValue1() { return sbValue1; }
    }
}
