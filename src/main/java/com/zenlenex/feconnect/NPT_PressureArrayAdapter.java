/*
 * Builds the rows of a pressure settings list from valuesArray, where each element is a title and
 * value pair: editable number fields, a drawdown switch, a ramp-rate slider, plain rows and hidden
 * rows. Three flags decide which position shows which setting: Wi-Fi setup mode, a transducer
 * sensor, and a surface application. setIndexes maps positions to settings, getItemViewType picks
 * each row's layout, and getView inflates the row, fills it and attaches listeners. User edits are
 * not written back into valuesArray; they go out as local broadcasts and through CustomEditText
 * validation, while binding copies some values into feConnect.currentDeviceData. Each setter
 * updates its state and calls notifyDataSetChanged so the list redraws.
 */
package com.zenlenex.feconnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each element of valuesArray is read as a list whose index 0 is the row title and index 1 the row
 * value, so every row must hold at least two strings.
 */
public class NPT_PressureArrayAdapter extends ArrayAdapter<List<String>> {

    /**
     * Row numbers into valuesArray that match the Wi-Fi layout in setIndexes: transducer range at
     * 1, primary setpoint at 2, cut-in at 4. The constructor reads rows PSPT_INDEX and SSPT_INDEX
     * as the starting setpoints.
     */
    static public final int TRNG_INDEX = 1;
    static public final int PSPT_INDEX = 2;
    public static final int SSPT_INDEX = 4;

    /**
     * View type ids returned by getItemViewType. They must stay within 0 to 4, because
     * getViewTypeCount reports 5 and ListView requires every id to be below that count.
     */
    private final int ROW_TYPE_DEFAULT = 0;
    private final int ROW_TYPE_NUMBER_PAD = 1;
    private final int ROW_TYPE_SWITCH = 2;
    private final int ROW_TYPE_SLIDER_SINGLE_LABEL = 3;
    private final int ROW_TYPE_HIDDEN = 4;

    private final Context context;
    private final Activity activity;

    private final List<List<String>> valuesArray;
    /**
     * bounds[0] is taken as the minimum setpoint and bounds[1] as the maximum, so the array needs
     * at least two entries.
     */
    private final int[] bounds;
    private boolean sensorIsTransducer;
    private boolean unitsAreKw;
    private boolean configurePumpMotorWiFi;
    private boolean applicationIsSurface;

    private int minSetpointValue;
    private int maxSetpointValue;

    private int currentPrimaryValue;
    private int currentSecondaryValue;

    /**
     * seekBar1Value is shared state. setPrimarySetpoint, setRampRate, the ramp-rate slider and the
     * ramp-rate bind all overwrite it, so it holds whichever of them ran last.
     */
    private int seekBar1Value;
    private int seekBar2Value;

    private int primarySetpoint;
    private int secondarySetpoint;

    private boolean drawdownEnabled;
    /**
     * Stays false until the drawdown row has been bound once, so the switch listener stays silent
     * during that first setChecked call.
     */
    private boolean drawdownInitialized;
    private int rampRate;

    private boolean initialized;
    int editingTag;

    //region Indexes
    int pressureTransducerIndex;
    /**
     * Position of each setting in the list. A value of -1 means the setting has no row in the
     * current mode, and because positions are never negative, a comparison against -1 never
     * matches.
     */
    int pressureSetpointIndex;
    int drawdownIndex;
    int cutInSetpointIndex;
    int systemResponseIndex;
    int proportionalGainIndex;
    int integrationTimeIndex;
    int rampRateIndex;
    //endregion

    public NPT_PressureArrayAdapter(Context context, List<List<String>> valuesArray, int[] bounds, boolean sensorIsTransducer, boolean unitsAreKw, boolean configurePumpMotorWiFi) {
        super(context, R.layout.npt_row_default, valuesArray);
        initialized = false;
        editingTag = -1;
        // The context must be an Activity whose application object is an NPT_FEConnect; otherwise
        // this cast, or the Activity cast below, throws ClassCastException.
        feConnect = (NPT_FEConnect) context.getApplicationContext();
        apiSelectors = new NPT_ApiSelectors(context);
        valuesToSave =new HashMap<Integer, String>();
        this.context = context;
        this.activity = (Activity) context;
        this.valuesArray = valuesArray;
        this.bounds = bounds;
        this.sensorIsTransducer = sensorIsTransducer;
        this.unitsAreKw = unitsAreKw;
        this.configurePumpMotorWiFi = configurePumpMotorWiFi;
        minSetpointValue = bounds[0];
        maxSetpointValue = bounds[1];
        // If either setpoint text is not an integer, both fall back to 0, even when the primary
        // parsed. For example, rows "45" and "abc" give 0 and 0.
        try {
            currentPrimaryValue = Integer.parseInt(this.valuesArray.get(PSPT_INDEX).get(1));
            currentSecondaryValue = Integer.parseInt(this.valuesArray.get(SSPT_INDEX).get(1));
        }
        catch (NumberFormatException error) {
            // nothing we can do here
            currentPrimaryValue = 0;
            currentSecondaryValue = 0;
        }
        // Seek bar positions are measured from minSetpointValue, the same base the setpoint
        // setters use.
        seekBar1Value = NPT_DataUtils.seekBarValue(minSetpointValue,currentPrimaryValue);
        seekBar2Value = NPT_DataUtils.seekBarValue(minSetpointValue,currentSecondaryValue);

        primarySetpoint = currentPrimaryValue;
        secondarySetpoint = currentSecondaryValue;
        // Drawdown counts as on only when row 3's value is exactly the string true; any other
        // text, including True, counts as off.
        if (this.valuesArray.get(3).get(1).equals("true")) {
            drawdownEnabled = true;
        } else {
            drawdownEnabled= false;
        }
        // setIndexes must run before any getView. Int fields default to 0, so without it every
        // index would match position 0.
        setIndexes();
        // Row 8 must hold an integer ramp rate in every mode, so valuesArray needs at least nine
        // rows. Unlike the setpoints, a parse failure here is not caught, and the constructor
        // throws NumberFormatException.
        rampRate = Integer.parseInt(this.valuesArray.get(8).get(1));
    }

    /**
     * Surface mode changes the row types at the system-response and ramp-rate positions. It also
     * decides whether gain, integration time and ramp rate are editable, so the list is redrawn.
     */
    public void setApplicationIsSurface(boolean applicationIsSurface) {
        this.applicationIsSurface = applicationIsSurface;
        setIndexes();
        notifyDataSetChanged();
    }

    private void setIndexes()
    {
        // In Wi-Fi setup each setting sits at its own row number in valuesArray. Position 0
        // matches none of the indexes, so it is drawn as a plain default row.
        if(configurePumpMotorWiFi) {
            pressureTransducerIndex=1;
            pressureSetpointIndex=2;
            drawdownIndex = 3;
            cutInSetpointIndex = 4;

            cutInSetpointIndex = 4;
            systemResponseIndex = 5;
            proportionalGainIndex = 6;
            integrationTimeIndex = 7;
            rampRateIndex = 8;
        } else  {

            // Outside Wi-Fi setup, only the two tuning rows exist, at positions 0 and 1, and only
            // when the sensor is a transducer. With any other sensor every index is -1, and
            // getView fills nothing.
            pressureTransducerIndex = -1;
            pressureSetpointIndex = -1;
            drawdownIndex = -1;
            cutInSetpointIndex = -1;
            systemResponseIndex = -1;
            rampRateIndex = -1;

            if(sensorIsTransducer) {
                proportionalGainIndex = 0;
                integrationTimeIndex = 1;
            } else  {
                proportionalGainIndex = -1;
                integrationTimeIndex = -1;
            }
        }
    }
    public int getPrimarySetpoint() {
        return primarySetpoint;
    }

    /**
     * Keeps the seek bar position in step with the new setpoint before redrawing. The value is
     * kept in this field only and is not written into valuesArray.
     */
    public void setPrimarySetpoint(int primarySetpoint) {
        this.primarySetpoint = primarySetpoint;
        seekBar1Value = NPT_DataUtils.seekBarValue(minSetpointValue, this.primarySetpoint);
        notifyDataSetChanged();
    }

    public int getSecondarySetpoint() {
        return  secondarySetpoint;
    }

    public void setSecondarySetpoint(int secondarySetpoint) {
        this.secondarySetpoint = secondarySetpoint;
        seekBar2Value = NPT_DataUtils.seekBarValue(minSetpointValue, this.secondarySetpoint);
        notifyDataSetChanged();
    }

    /**
     * Setting the maximum also moves the primary setpoint to that maximum. seekBar1Value and
     * minSetpointValue are left as they were.
     */
    public void setMaxSetpointValue(int maxSetpointValue) {
        this.maxSetpointValue = maxSetpointValue;
        this.primarySetpoint = maxSetpointValue;
        notifyDataSetChanged();
    }

    /**
     * Changing the sensor type remaps the indexes and changes getCount, so the list is redrawn.
     */
    public void setSensorIsTransducer(boolean sensorIsTransducer) {
        this.sensorIsTransducer = sensorIsTransducer;
        setIndexes();
        notifyDataSetChanged();
    }

    /**
     * Only a real change recomputes and redraws. The redraw shows or hides the cut-in row. After
     * construction this is the only place the adapter's own drawdownEnabled changes, since the
     * switch itself only broadcasts.
     */
    public void setDrawdownEnabled(boolean drawdownEnabled) {
        if(this.drawdownEnabled != drawdownEnabled) {
            this.drawdownEnabled = drawdownEnabled;
            setIndexes();
            notifyDataSetChanged();
        }
    }

    public void setUnitsAreKw(boolean unitsAreKw) {
        this.unitsAreKw = unitsAreKw;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // In Wi-Fi setup a transducer gives nine rows, positions 0 to 8, one for each valuesArray
        // row the indexes point at; any other sensor gives only row 0. Outside Wi-Fi setup there
        // are always two positions, which getItemViewType hides when the sensor is not a
        // transducer.
        if(configurePumpMotorWiFi) {
            return (sensorIsTransducer ? (configurePumpMotorWiFi ? 9 : 5) : 1);/*9 for pressure setup*/
        } else {
            return 2;
        }
    }

    // We have 5 row types, so 5 view types
    @Override
    public int getItemViewType(int position) {
        // Outside Wi-Fi mode every row is a number pad when the sensor is a transducer, and hidden
        // otherwise.
        if(!configurePumpMotorWiFi && !sensorIsTransducer) {
            return ROW_TYPE_HIDDEN;
        }
        // Wi-Fi example: position 2 is a number pad and 3 the drawdown switch. Position 8 is a
        // slider only on surface. Position 5 is hidden off surface and a default row on surface.
        // Position 0 is a default row.
        if(!configurePumpMotorWiFi || position == pressureTransducerIndex || position == pressureSetpointIndex || position == cutInSetpointIndex || position== proportionalGainIndex || position == integrationTimeIndex) {
            return ROW_TYPE_NUMBER_PAD;
        }
        else if(position == drawdownIndex) {
            return ROW_TYPE_SWITCH;
        }
        else if(position == rampRateIndex) {
            // The ramp-rate slider shows only for surface applications. Elsewhere the row is
            // hidden and its fill step is skipped.
            if(applicationIsSurface)
                return ROW_TYPE_SLIDER_SINGLE_LABEL;
            else
                return ROW_TYPE_HIDDEN;
        }
        else if(!applicationIsSurface && position == systemResponseIndex) {
            return ROW_TYPE_HIDDEN;
        }
        else {
            return ROW_TYPE_DEFAULT;
        }
    }

    // Return the count of view types
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row type decides which layout is inflated and which ViewHolder fields get set. The
        // fill code below reads only the fields that type set.
        int rowType = getItemViewType(position);
        View rowView = convertView;
        ViewHolder viewHolder = null;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if ((rowView == null) || !rowView.getTag().getClass().getName().equals("NPT_PressureArrayAdapter")) {
            // A newly inflated row caches its child views in a ViewHolder stored as the view's
            // tag; the else branch reads that holder back from a recycled row.
            viewHolder = new ViewHolder();
            switch (rowType) {
                case ROW_TYPE_DEFAULT: // 0

                    rowView = inflater.inflate(R.layout.npt_row_default, parent, false);

                    viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
                    viewHolder.tvSubtitle = (TextView) rowView.findViewById(R.id.tvSubtitle);
                    viewHolder.ivDisclosure = (ImageView) rowView.findViewById(R.id.ivDisclosure);

                    break;
                case ROW_TYPE_NUMBER_PAD: // 1

                    // The cut-in row keeps the number pad type but uses the hidden layout while
                    // drawdown is off, which leaves tvTitle and etSubtitle null. Every later use
                    // of those fields for this position is guarded by drawdownEnabled.
                    if(position == cutInSetpointIndex && !drawdownEnabled) {
                        rowView = inflater.inflate(R.layout.npt_row_hidden, parent, false);
                    } else {
                        rowView = inflater.inflate(R.layout.npt_row_editable, parent, false);

                        viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
                        viewHolder.etSubtitle = (CustomEditText) rowView.findViewById(R.id.etSubtitle);
                        viewHolder.ivDisclosure = (ImageView) rowView.findViewById(R.id.ivDisclosure);
                    }
                    break;
                case ROW_TYPE_SWITCH: // 2

                    rowView = inflater.inflate(R.layout.npt_row_switch, parent, false);

                    viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.tvSwitchTitle);
                    viewHolder.swSelect = (Switch) rowView.findViewById(R.id.swSelect);

                    rowView.setBackgroundColor(context.getResources().getColor(R.color.grayBackground));

                    viewHolder.swSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The listener also fires for programmatic setChecked calls. It
                            // broadcasts only after the row has been bound and only when the new
                            // state differs from drawdownEnabled, so binding the switch to the
                            // stored state sends nothing.
                            if (drawdownInitialized && drawdownEnabled != isChecked) {
                                Intent intent = new Intent("drawdownUpdatedNotification");
                                intent.putExtra("drawdownEnabled", isChecked);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }
                    });

                    break;
                case ROW_TYPE_SLIDER_SINGLE_LABEL: // 3

                    rowView = inflater.inflate(R.layout.npt_row_slider_single_label, parent, false);

                    rowView.setBackgroundColor(context.getResources().getColor(R.color.grayBackground));

                    viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.tvSliderSingleTitle);
                    viewHolder.tvValue1 = (TextView) rowView.findViewById(R.id.tvSliderSingleValue1);
                    viewHolder.sbValue1 = (SeekBar) rowView.findViewById(R.id.sbSliderSingleValue1);
                    viewHolder.tvSmallLabel = (TextView) rowView.findViewById(R.id.tvSmallLabel);
                    viewHolder.tvLargeLabel = (TextView) rowView.findViewById(R.id.tvLargeLabel);

                    // Captured so the listener can update this row's label directly.
                    final TextView valueLabel = viewHolder.tvValue1;

                    viewHolder.sbValue1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // setProgress called from getView reports fromUser as false, so only
                            // drags by the user change rampRate and broadcast. The label shows the
                            // ramp rate times ten; for example, a ramp rate of 3 displays 30.
                            if (fromUser) {
                                seekBar1Value = seekBar.getProgress();

                                rampRate = NPT_DataUtils.valueFromSeekBarValue(1, seekBar1Value);

                                valueLabel.setText(String.valueOf(NPT_DataUtils.valueFromSeekBarValue(1, seekBar1Value)*10));

                                Intent intent = new Intent("rampRateUpdatedNotification");
                                intent.putExtra("rampRate", NPT_DataUtils.valueFromSeekBarValue(1, seekBar1Value));
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Sent once per drag, when the finger lifts, rather than on each
                            // progress step.
                            Intent intent = new Intent("checkDefaultsNotification");
                            intent.putExtra("source", "rampRate");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    });
                    break;
                case ROW_TYPE_HIDDEN: // 4
                    rowView = inflater.inflate(R.layout.npt_row_hidden, parent, false);
                    break;
            }
            // Every newly inflated row gets the gray background, including the default and number
            // pad rows, which set none above.
            rowView.setBackgroundColor(context.getResources().getColor(R.color.grayBackground));
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Fill EditText with the value you have in data source
        List<String> list = null;
        // Wi-Fi mode maps gain, integration time and system response to rows 6, 7 and 5, the same
        // numbers setIndexes gives those positions, and any other position to its own row. Outside
        // Wi-Fi mode, position 0 reads row 6 when it is the gain position, and every other
        // position reads row 7. With a non-transducer sensor the gain index is -1, so both
        // positions read row 7.
        if(configurePumpMotorWiFi) {
            if (position == proportionalGainIndex) {
                list = valuesArray.get(6);
            } else if (position == integrationTimeIndex) {
                list = valuesArray.get(7);
            } else if (position == systemResponseIndex) {
                list = valuesArray.get(5);
            } else list = valuesArray.get(position);
        } else {
            if (position == proportionalGainIndex) {
                list = valuesArray.get(6);
            } else {
                list = valuesArray.get(7);
            }
        }

        // Hidden rows enter this branch so they never reach the else branch, whose holder fields
        // are null for the hidden layout. A hidden row that matches none of the tests below is
        // left unfilled.
        if(position == pressureTransducerIndex || position == pressureSetpointIndex|| position == drawdownIndex || position == cutInSetpointIndex ||
                position== proportionalGainIndex ||position == integrationTimeIndex || position == rampRateIndex || rowType == ROW_TYPE_HIDDEN) {
            if (position == pressureTransducerIndex) {
                viewHolder.tvTitle.setText(list.get(0));
                viewHolder.etSubtitle.getText().clear();
                viewHolder.etSubtitle.append(list.get(1));
                configureEditText(position, viewHolder.etSubtitle);
                // Binding writes the shown value into the shared device data, and Float.parseFloat
                // throws if the row's value is not numeric. The same holds for the primary and
                // cut-in setpoints below.
                feConnect.currentDeviceData.uiTransducerRangeLimit = Float.parseFloat(list.get(1));
            }
            else if (position == pressureSetpointIndex) {
                viewHolder.tvTitle.setText(list.get(0));
                viewHolder.etSubtitle.setText(list.get(1));
                configureEditText(position, viewHolder.etSubtitle);
                feConnect.currentDeviceData.uiPrimarySetpoint = Float.parseFloat(list.get(1));
            }
            else if (position == drawdownIndex) {
                viewHolder.tvTitle.setText(list.get(0));
                if(viewHolder.swSelect != null)
                {
                    if (drawdownEnabled) {
                        viewHolder.swSelect.setChecked(true);
                    }
                    else viewHolder.swSelect.setChecked(false);
                }
                // Set after the first bind so that later user toggles of the switch are broadcast.
                drawdownInitialized = true;
            }
            else if (position == cutInSetpointIndex) {
                if(drawdownEnabled) {
                    viewHolder.tvTitle.setText(list.get(0));
                    viewHolder.etSubtitle.setText(list.get(1));
                    configureEditText(position, viewHolder.etSubtitle);
                    feConnect.currentDeviceData.uiCutInSetpoint = Float.parseFloat(list.get(1));
                }
            }
            else if (position == proportionalGainIndex) {
                viewHolder.tvTitle.setText(list.get(0));
                viewHolder.etSubtitle.setText(list.get(1));
                // Gain is editable when row 5, the system response, holds the custom value, or
                // when the application is not surface; otherwise it is grayed out and disabled.
                // Example: on surface with a non-custom response, the field is disabled.
                if(valuesArray.get(5).get(1).equals(context.getString(R.string.system_response_custom)) || !applicationIsSurface) {
                    viewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.etSubtitle.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.etSubtitle.setEnabled(true);

                }
                else {
                    viewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.light_gray_text));
                    viewHolder.etSubtitle.setTextColor(context.getResources().getColor(R.color.light_gray_text));
                    viewHolder.etSubtitle.setEnabled(false);
                }
                configureEditText(position, viewHolder.etSubtitle);
            }
            else if (position == integrationTimeIndex) {
                viewHolder.tvTitle.setText(list.get(0));
                viewHolder.etSubtitle.setText(list.get(1));
                // Same rule as the gain row.
                if(valuesArray.get(5).get(1).equals(context.getString(R.string.system_response_custom)) || !applicationIsSurface) {
                    viewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.etSubtitle.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.etSubtitle.setEnabled(true);
                }
                else {
                    viewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.light_gray_text));
                    viewHolder.etSubtitle.setTextColor(context.getResources().getColor(R.color.light_gray_text));
                    viewHolder.etSubtitle.setEnabled(false);
                }
                configureEditText(position,viewHolder.etSubtitle);
            }
            else if (position == rampRateIndex) {
                if(rowType != ROW_TYPE_HIDDEN) {
                    viewHolder.tvTitle.setText(list.get(0));
                    // The slider range comes from NPT_DataUtils with a base of 1 and a maximum of
                    // 10. The same base of 1 converts progress back into a rate.
                    viewHolder.sbValue1.setMax(NPT_DataUtils.seekBarMaxValue(1, 10));
                    viewHolder.tvValue1.setText(String.valueOf(rampRate * 10));
                    // Same custom-response or non-surface rule as the gain row; the title, value,
                    // end labels and slider are enabled or grayed together.
                    if(valuesArray.get(5).get(1).equals(context.getString(R.string.system_response_custom)) || !applicationIsSurface) {

                        viewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.white));

                        viewHolder.sbValue1.setEnabled(true);
                        viewHolder.tvValue1.setTextColor(context.getResources().getColor(R.color.white));

                        viewHolder.tvSmallLabel.setTextColor(context.getResources().getColor(R.color.white));
                        viewHolder.tvLargeLabel.setTextColor(context.getResources().getColor(R.color.white));

                    }
                    else {
                        viewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.light_gray_text));

                        viewHolder.sbValue1.setEnabled(false);
                        viewHolder.tvValue1.setTextColor(context.getResources().getColor(R.color.light_gray_text));

                        viewHolder.tvSmallLabel.setTextColor(context.getResources().getColor(R.color.light_gray_text));
                        viewHolder.tvLargeLabel.setTextColor(context.getResources().getColor(R.color.light_gray_text));
                    }
                    // Progress is recomputed from rampRate on every bind, so a recycled slider
                    // shows this adapter's value. The ramp rate is broadcast each time the row is
                    // drawn, not only when it changes.
                    seekBar1Value = NPT_DataUtils.seekBarValue(1, rampRate);
                    viewHolder.sbValue1.setProgress(seekBar1Value);
                    Intent intent = new Intent("rampRateUpdatedNotification");
                    intent.putExtra("rampRate", NPT_DataUtils.valueFromSeekBarValue(1, seekBar1Value));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }

        }
        else {
            // Default rows are Wi-Fi position 0 and, on surface, the system response row at
            // position 5.
            viewHolder.tvTitle.setText(list.get(0));
            viewHolder.tvSubtitle.setText(list.get(1));
        }
        if(position == pressureTransducerIndex || position == pressureSetpointIndex || (position == cutInSetpointIndex && drawdownEnabled) || position== proportionalGainIndex || position == integrationTimeIndex) {
            configureEditText(position,viewHolder.etSubtitle);
        }

        // Position 0 always stays visible. With a non-transducer sensor every other position
        // collapses to GONE, and the cut-in row collapses while drawdown is off.
        if (position == 0 || sensorIsTransducer) {
            if(position == cutInSetpointIndex && !drawdownEnabled) {
                rowView.setVisibility(View.GONE);
                rowView.setBackgroundColor(context.getResources().getColor(R.color.blue));
            } else {
                rowView.setVisibility(View.VISIBLE);
            }
        } else {
            rowView.setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * Each row type fills only the fields its layout has and the rest stay null, which is why the
     * fill code checks position and row type before touching them.
     */
    class ViewHolder {
        public TextView tvTitle;
        public TextView tvSubtitle;
        public CustomEditText etSubtitle;
        public  ImageView ivDisclosure;
        public TextView tvValue1;
        public TextView tvValue2;
        public TextView tvSubtitle1;
        public TextView tvSubtitle2;
        public TextView tvSmallLabel;
        public TextView tvLargeLabel;
        public SeekBar sbValue1;
        public SeekBar sbValue2;
        public Switch swSelect;

        public SeekBar getSbValue1() {
            return sbValue1;
        }
    }

    /**
     * Its currentDeviceData receives the values bound into the transducer range, primary setpoint
     * and cut-in rows.
     */
    NPT_FEConnect feConnect;
    EditText etHasFocus;
    /**
     * focusTag holds the NPT_DeviceData tag of the field that has focus, or -1 when none has; the
     * delayed blur task compares against it.
     */
    int focusTag;
    Handler handler;
    Map<Integer,String> valuesToSave;
    NPT_ApiSelectors apiSelectors;
    boolean hasChanged;
    boolean shouldUpdateEtHasFocus;

    /**
     * Call this only for one of the five editable positions. For any other position the tag is not
     * set here, and the Integer cast below throws if the view has no integer tag. The tag names
     * the setting for focus tracking.
     */
    private void configureEditText(final int position, CustomEditText editText) {
        editText.setApiSelectors(apiSelectors);
        if(position == pressureTransducerIndex) {
            editText.setTag(NPT_DeviceData.PRESSURE_RANGE_TAG);
        }
        else if(position == pressureSetpointIndex) {
            editText.setTag(NPT_DeviceData.PRIMARY_SETPOINT_TAG);
        }
        else if(position == cutInSetpointIndex) {
            editText.setTag(NPT_DeviceData.CUT_IN_SETPOINT_TAG);
        }
        else if(position == proportionalGainIndex) {
            editText.setTag(NPT_DeviceData.PROPORTIONAL_GAIN_TAG);
        }
        else if(position == integrationTimeIndex) {
            editText.setTag(NPT_DeviceData.INTEGRATION_TIME_TAG);
        }
        final int tag = (Integer) editText.getTag();
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                // Gaining focus disables saving until the edit ends and records which setting is
                // being edited.
                if(hasFocus) {
                    Intent intent = new Intent("disableSaveNotification");
                    intent.putExtra("shouldDisable",true);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    try {
                        focusTag = (int) v.getTag();
                    }
                    catch (Exception e) {
                        focusTag = -1;
                    }
                    etHasFocus = (EditText) v;
                }
                else {
                    // On blur, focusTag is cleared at once and the rest of the work waits 300 ms.
                    // If the same field regains focus in that time, focusTag again equals its tag,
                    // and validation, hiding the keyboard and re-enabling save are all skipped.
                    focusTag = -1;
                    // Hide our keyboard
                    final CustomEditText et = (CustomEditText) v;

                    // A new Handler is made on each blur. It posts to the looper of the thread
                    // running this listener.
                    handler = new Handler();
                    Runnable handlerTask = new Runnable() {
                        @Override
                        public void run() {
                            // Tags are compared rather than views, so any field carrying the same
                            // tag counts as this one.
                            if (focusTag != (int) et.getTag()) {
                                et.validateNumberPadValue();

                                focusTag = -1;

                                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), 0);

                                Intent intent = new Intent("disableSaveNotification");
                                intent.putExtra("shouldDisable",false);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }
                    };
                    handler.postDelayed(handlerTask, 300);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Pressing Done validates and re-enables saving straight away. Returning false
                // leaves the event unconsumed, so the default Done handling still runs.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    ((CustomEditText)textView).validateNumberPadValue();
                    Intent intent = new Intent("disableSaveNotification");
                    intent.putExtra("shouldDisable",false);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                return false;
            }
        });

    }
    /**
     * Stores the rate and its slider position; the next bind of the ramp-rate row shows and
     * broadcasts it.
     */
    public void setRampRate(int rampRate) {
        this.rampRate = rampRate;
        this.seekBar1Value = NPT_DataUtils.seekBarValue(1, rampRate);
        notifyDataSetChanged();
    }
}
