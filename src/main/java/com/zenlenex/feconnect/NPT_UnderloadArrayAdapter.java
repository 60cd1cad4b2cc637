/*
 * Feeds a list of two or three settings rows for underload protection: title-and-subtitle rows for
 * off time and prime delay and, when the pump-motor WiFi flag is set, a leading slider row for
 * sensitivity. The constructor fixes the row positions and reads the slider's starting value from
 * the first list entry. getItemViewType and getView then map each position to a row type and to an
 * entry of that list. The percentage lives in underloadSensitivity, which both the touch listener
 * and setUnderloadSensitivity write, and user moves and slider redraws are sent out as local
 * broadcasts.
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

public class NPT_UnderloadArrayAdapter extends ArrayAdapter<List<String>> {
    private String application;
    private final Context context;
    private final List<List<String>> valuesArray;
    /**
     * Index 0 is the slider's lowest value and index 1 its highest; the constructor reads both, so
     * at least two entries are needed.
     */
    private final int[] bounds;
    private boolean configurePumpMotorWiFi;
    /**
     * Row-type codes returned by getItemViewType; getView picks the layout to inflate from them.
     */
    private final int ROW_TYPE_DEFAULT = 0, ROW_TYPE_SLIDER_SINGLE = 1, ROW_TYPE_HIDDEN = 2;
    /**
     * seekBar1Value is the slider position, not the percentage, and both the listener and the
     * binding code in getView overwrite it; currentValue is only the value parsed at construction.
     */
    int maxValue, minValue, currentValue, seekBar1Value;
    private int offTimeIndex, primeDelayIndex, underloadSensitivity;

    /**
     * Caches a row's child views in its tag: default rows fill tvTitle, tvSubtitle and
     * ivDisclosure, slider rows fill llRow, tvTitle, tvValue1 and sbValue1, and hidden rows leave
     * every field null.
     */
    static class ViewHolder {
        public TextView tvTitle;
        public TextView tvSubtitle, tvValue1, tvDefaultValue;
        public ImageView ivDisclosure;
        public SeekBar sbValue1;
        public LinearLayout llRow;
    }

    public NPT_UnderloadArrayAdapter(Context context, List<List<String>> list, int[] bounds,
                                     boolean configurePumpMotorWiFi, String application) {
        super(context, R.layout.npt_row_default, list);
        this.application = application;
        this.context = context;
        this.valuesArray = list;
        this.bounds = bounds;
        this.configurePumpMotorWiFi = configurePumpMotorWiFi;
        // Row positions shift by one when the pump motor WiFi configuration row is shown
        if (configurePumpMotorWiFi) {
            this.offTimeIndex = 1;
            this.primeDelayIndex = 2;
        } else {
            this.offTimeIndex = 0;
            this.primeDelayIndex = 1;
        }
        this.minValue = this.bounds[0];
        this.maxValue = this.bounds[1];
        // The first list entry holds the slider row's data, and its second string must parse as an
        // integer or construction throws NumberFormatException; for example "30" makes the slider
        // start at 30%.
        this.currentValue = Integer.parseInt(this.valuesArray.get(0).get(1));
        this.underloadSensitivity = currentValue;
    }

    @Override
    public int getCount() {
        // With the flag set the rows are slider, off time, prime delay; without it only off time
        // and prime delay remain, so the slider is not shown.
        return configurePumpMotorWiFi ? 3 : 2;
    }

    @Override
    public int getViewTypeCount() {
        return configurePumpMotorWiFi ? 3 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with the flag set: position 0 matches neither index and becomes the slider,
        // position 1 is off time and position 2 is prime delay. The prime-delay row gets a default
        // row only for the surface application and the hidden layout otherwise.
        int rowType;
        if (position == offTimeIndex) {
            rowType = ROW_TYPE_DEFAULT;
        } else if (position == primeDelayIndex) {
            if (application.equals(context.getString(R.string.drive_application_surface))) {
                rowType = ROW_TYPE_DEFAULT;
            } else {
                rowType = ROW_TYPE_HIDDEN;
            }
        } else {
            rowType = ROW_TYPE_SLIDER_SINGLE;
        }

        return rowType;
    }

    public void setApplication(String application) {
        this.application = application;
        // Rebinding is needed because the application decides whether the prime-delay row is
        // hidden.
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        int rowType = getItemViewType(position);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled view is kept only when its tag's class name equals this exact string;
        // otherwise the row is inflated anew.
        if (convertView != null && !convertView.getTag().getClass().getName().equals("NPT_AdvancedArrayAdapter")) {
            convertView = null;
        }

        if (convertView == null) {
            holder = new ViewHolder();
            switch (rowType) {
                case ROW_TYPE_DEFAULT:
                    convertView = mInflater.inflate(R.layout.npt_row_default, parent, false);
                    holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                    holder.tvSubtitle = (TextView) convertView.findViewById(R.id.tvSubtitle);
                    holder.ivDisclosure = (ImageView) convertView.findViewById(R.id.ivDisclosure);
                    break;
                case ROW_TYPE_SLIDER_SINGLE:
                    convertView = mInflater.inflate(R.layout.npt_row_slider_single, null);
                    holder.llRow = (LinearLayout) convertView.findViewById(R.id.llSingleSliderRow);
                    holder.tvTitle = (TextView) convertView.findViewById(R.id.tvSliderSingleTitle);
                    holder.tvValue1 = (TextView) convertView.findViewById(R.id.tvSliderSingleValue1);
                    holder.sbValue1 = (SeekBar) convertView.findViewById(R.id.sbSliderSingleValue1);
                    final TextView finalTvValue1 = holder.tvValue1;
                    // The listener captures this row's value TextView, so it updates the label of
                    // the row it was created for.
                    holder.sbValue1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Sent when the user releases the slider, with "source" naming the
                            // setting that changed.
                            Intent checkDefaults = new Intent("checkDefaultsNotification");
                            checkDefaults.putExtra("source", "underloadSensitivity");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(checkDefaults);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // setProgress calls from getView arrive with fromUser false and are
                            // skipped, so only touch changes update underloadSensitivity here.
                            if (fromUser) {
                                seekBar1Value = seekBar.getProgress();
                                // NPT_DataUtils turns the slider position back into the percentage
                                // using minValue.
                                underloadSensitivity = NPT_DataUtils.valueFromSeekBarValue(minValue, seekBar1Value);
                                finalTvValue1.setText(String.valueOf(NPT_DataUtils.valueFromSeekBarValue(minValue, seekBar1Value)) + "%");
                                Intent sensitivityUpdated = new Intent("sensitivityUpdatedNotification");
                                sensitivityUpdated.putExtra("sensitivity",
                                        NPT_DataUtils.valueFromSeekBarValue(minValue, seekBar1Value));
                                LocalBroadcastManager.getInstance(context).sendBroadcast(sensitivityUpdated);
                            }
                        }
                    });
                    break;
                case ROW_TYPE_HIDDEN:
                    convertView = mInflater.inflate(R.layout.npt_row_hidden, parent, false);
                    break;
            }
            convertView.setBackgroundColor(context.getResources().getColor(R.color.grayBackground));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        List<String> row;

        // With the flag set, list entries line up with positions; without it, position 0 (off
        // time) reads entry 1 and position 1 (prime delay) reads entry 2, skipping the slider's
        // entry 0. Either way the list needs at least three entries.
        if (configurePumpMotorWiFi) {
            row = valuesArray.get(position);
        } else {
            if (position == offTimeIndex) {
                row = valuesArray.get(1);
            } else {
                row = valuesArray.get(2);
            }
        }

        if (position == offTimeIndex) {
            holder.tvTitle.setText(row.get(0));
            holder.tvSubtitle.setText(row.get(1));
        } else if (position == primeDelayIndex) {
            // A hidden row's holder has no child views, so setting text on it would fail.
            if (rowType != ROW_TYPE_HIDDEN) {
                holder.tvTitle.setText(row.get(0));
                holder.tvSubtitle.setText(row.get(1));
            }
        } else {
            holder.tvTitle.setText(row.get(0));
            // The range comes from the bounds and the position from the stored percentage, so a
            // redraw restores the last value.
            holder.sbValue1.setMax(NPT_DataUtils.seekBarMaxValue(minValue, maxValue));
            holder.tvValue1.setText(String.valueOf(this.underloadSensitivity) + "%");
            seekBar1Value = NPT_DataUtils.seekBarValue(this.minValue, this.underloadSensitivity);
            holder.sbValue1.setProgress(seekBar1Value);
            // Every bind of the slider row broadcasts the current sensitivity, including rebinds
            // caused by notifyDataSetChanged.
            Intent sensitivityUpdated = new Intent("sensitivityUpdatedNotification");
            sensitivityUpdated.putExtra("sensitivity",
                    NPT_DataUtils.valueFromSeekBarValue(minValue, seekBar1Value));
            LocalBroadcastManager.getInstance(context).sendBroadcast(sensitivityUpdated);
        }
        return convertView;
    }

    /**
     * Lets outside code set the percentage; the slider position is recomputed and the list
     * redrawn, which also sends the sensitivity broadcast from getView when the slider row is
     * shown.
     */
    public void setUnderloadSensitivity(int value) {
        underloadSensitivity = value;
        seekBar1Value = NPT_DataUtils.seekBarValue(this.minValue, underloadSensitivity);
        notifyDataSetChanged();
    }
}
