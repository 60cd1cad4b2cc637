/*
 * Builds the rows of an advanced settings list from a list of string lists that hold a title at
 * index 0 and a value at index 1. For each position it picks a default row, a broken-pipe on/off
 * switch, a reset row or an empty hidden row. setIndexes places the tank size, steady flow, broken
 * pipe, detect time and reset rows from the hardware revision and the pump-motor Wi-Fi flag.
 * getView maps each position back to an index in the value list. The setters change flags and
 * refresh the list, and the switch and the reset row report user actions only through local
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

public class NPT_AdvancedArrayAdapter extends ArrayAdapter<List<String>> {

    /**
     * Values for setResetState. Each one sets the text, colour and clickability of the reset row
     * in getView; any other value leaves that row's title as inflated.
     */
    public static final int CANNOT_RESET = 0;
    public static final int CAN_RESET = 1;
    public static final int CANNOT_RESET_SAVE = 2;

    /**
     * Returned by getItemViewType. They must stay within 0 to 3, because getViewTypeCount returns
     * 4 and list views require every view type to be below that count.
     */
    private final int ROW_TYPE_DEFAULT = 0;
    private final int ROW_TYPE_SWITCH = 1;
    private final int ROW_TYPE_RESET = 2;
    private final int ROW_TYPE_HIDDEN = 3;

    /**
     * List positions of the special rows, recomputed by setIndexes; -1 marks a row that does not
     * exist, since no position can equal it.
     */
    private int brokenPipeIndex;
    private int brokenPipeDetectTimeIndex;
    private int resetIndex;

    private int tankSizeIndex;
    private int steadyFlowIndex;

    private int resetState;

    private String hardwareRevision;

    private final Context context;
    private final List<List<String>> valuesArray;

    private boolean sensorIsTransducer;
    private boolean applicationIsSurface;

    private boolean brokenPipeEnabled;
    private boolean brokenPipeDetectTimeSupported;
    private boolean brokenPipeInitialized;
    private boolean configurePumpMotorWiFi;

    /**
     * Only a real change refreshes the list, so repeated calls with the same value do nothing.
     */
    public void setBrokenPipeEnabled(boolean brokenPipeEnabled)
    {
        if(this.brokenPipeEnabled != brokenPipeEnabled)
        {
            this.brokenPipeEnabled = brokenPipeEnabled;
            this.notifyDataSetChanged();
            setIndexes();
        }
    }

    public void setResetState(int resetState)
    {
        this.resetState = resetState;
        this.notifyDataSetChanged();
    }

    public void setSensorIsTransducer(boolean sensorIsTransducer)
    {
        this.sensorIsTransducer = sensorIsTransducer;
        setIndexes();
        this.notifyDataSetChanged();
    }

    public void setApplicationIsSurface(boolean applicationIsSurface)
    {
        this.applicationIsSurface = applicationIsSurface;
        setIndexes();
        this.notifyDataSetChanged();
    }

    /**
     * The value list must hold at least ten entries, because in every configuration the highest
     * index getView reads is 9.
     */
    public NPT_AdvancedArrayAdapter(Context context, List<List<String>> values, String hardwareRevision, boolean configurePumpMotorWiFi,
                                    boolean sensorIsTransducer, boolean applicationIsSurface, boolean brokenPipeDetectTimeSupported, int resetState) {
        super(context, R.layout.npt_row_default, values);
        this.hardwareRevision = hardwareRevision;
        this.context = context;
        this.valuesArray = values;
        this.resetState = resetState;

        this.sensorIsTransducer = sensorIsTransducer;

        // Entry 3 is the broken pipe row under getView's position mapping in all four
        // configurations; only the exact value string "true" starts it enabled.
        if(this.valuesArray.get(3).get(1).equals("true"))
        {
            this.brokenPipeEnabled = true;
        }
        else
        {
            this.brokenPipeEnabled = false;
        }
        this.configurePumpMotorWiFi = configurePumpMotorWiFi;
        this.applicationIsSurface = applicationIsSurface;
        this.brokenPipeDetectTimeSupported = brokenPipeDetectTimeSupported;

        setIndexes();
    }

    /**
     * Example: with a revision other than "0" and no Wi-Fi, tank size is 1, broken pipe 2, detect
     * time 3 and reset 7, and steady flow stays -1, so it is never hidden.
     */
    private void setIndexes()
    {
        brokenPipeIndex = -1;
        // For hardware revision "0" no row is hidden as a tank size or steady flow row, so those
        // indexes are set to -1.
        if(this.hardwareRevision.equals("0"))
        {
            tankSizeIndex = -1;
            steadyFlowIndex = -1;
            if (configurePumpMotorWiFi) {
                brokenPipeIndex = 3;
                brokenPipeDetectTimeIndex = 4;
                resetIndex = 6;
            } else {
                brokenPipeIndex = 2;
                brokenPipeDetectTimeIndex = 3;
                resetIndex = 5;
            }
        }
        else
        {
            if(!brokenPipeDetectTimeSupported) {
                if (configurePumpMotorWiFi) {
                    tankSizeIndex = 1;
                    steadyFlowIndex = 2;
                    brokenPipeIndex = 3;
                    brokenPipeDetectTimeIndex = 4;
                    resetIndex = 8;
                } else {
                    tankSizeIndex = 1;
                    steadyFlowIndex = -1;
                    brokenPipeIndex = 2;
                    brokenPipeDetectTimeIndex = 3;
                    resetIndex = 7;
                }
            } else {
                if (configurePumpMotorWiFi) {
                    tankSizeIndex = 1;
                    steadyFlowIndex = 2;
                    brokenPipeIndex = 3;
                    brokenPipeDetectTimeIndex = 4;
                    resetIndex = 8;
                } else {
                    tankSizeIndex = 1;
                    steadyFlowIndex = -1;
                    brokenPipeIndex = 2;
                    brokenPipeDetectTimeIndex = 3;
                    resetIndex = 7;
                }
            }
        }
    }

    @Override
    public int getCount() {
        // A revision other than "0" gives 10 rows with Wi-Fi and 9 without; revision "0" gives 8
        // or 7. In every case the last row comes right after the reset row.
        int count = this.configurePumpMotorWiFi ? 10 : 9;
        if(this.hardwareRevision.equals("0")){
            count = count - 2;
        }
        return count;
    }

    @Override
    public int getViewTypeCount()
    {
        // Return the total amount of layouts you created here
        return 4;
    }

    /**
     * The checks run in order, so the broken pipe position is always a switch. The detect time row
     * is hidden unless the feature is both supported and enabled. Tank size and steady flow rows
     * are hidden only for a surface application with a transducer sensor.
     */
    @Override
    public int getItemViewType(int position)
    {
        // Return the corresponding layout ID (this could be any value) for the position
        if(position == brokenPipeIndex)
            return ROW_TYPE_SWITCH;
        else if ((position == brokenPipeDetectTimeIndex) && (!brokenPipeDetectTimeSupported || !brokenPipeEnabled))
            return ROW_TYPE_HIDDEN;
        else if(position == resetIndex)
            return ROW_TYPE_RESET;
        else if((position == tankSizeIndex) && (applicationIsSurface && sensorIsTransducer))
            return ROW_TYPE_HIDDEN;
        else if((position == steadyFlowIndex) && (applicationIsSurface && sensorIsTransducer))
            return ROW_TYPE_HIDDEN;
        else
            return ROW_TYPE_DEFAULT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int rowType = getItemViewType(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = convertView;

        // Discard recycled views whose tag does not match
        if (rowView != null && !rowView.getTag().getClass().getName().equals("NPT_AdvancedArrayAdapter"))
        {
            // Clearing the view makes the code below inflate a new one for the current row type.
            rowView = null;
        }

        ViewHolder viewHolder;
        if (rowView == null) {
            viewHolder = new ViewHolder();

            // The hidden layout gets an empty holder, and the reset layout fills only tvTitle, so
            // the binding code below must not touch other holder fields for those rows.
            switch (rowType) {
                case ROW_TYPE_DEFAULT:
                    rowView = inflater.inflate(R.layout.npt_row_default, parent, false);
                    viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
                    viewHolder.tvSubtitle = (TextView) rowView.findViewById(R.id.tvSubtitle);
                    viewHolder.ivDisclosure = (ImageView) rowView.findViewById(R.id.ivDisclosure);
                    rowView.setBackgroundColor(this.context.getResources().getColor(R.color.grayBackground));
                    break;
                case ROW_TYPE_SWITCH:
                    rowView = inflater.inflate(R.layout.npt_row_switch, parent, false);
                    viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.tvSwitchTitle);
                    viewHolder.swSelect = (Switch) rowView.findViewById(R.id.swSelect);
                    rowView.setBackgroundColor(this.context.getResources().getColor(R.color.grayBackground));
                    viewHolder.swSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Ignore changes until the switch has been bound once, so the initial
                            // setChecked call does not trigger an update.
                            if(brokenPipeInitialized) {
                                // Only a change from the adapter's current state is broadcast.
                                // brokenPipeEnabled itself changes only through
                                // setBrokenPipeEnabled, so rebinding with the same value sends
                                // nothing.
                                if (brokenPipeEnabled != isChecked) {
                                    Intent intent = new Intent("brokenPipeUpdatedNotification");
                                    intent.putExtra("brokenPipeEnabled", isChecked);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                }
                            }
                        }
                    });
                    break;
                case ROW_TYPE_RESET:
                    rowView = inflater.inflate(R.layout.npt_row_reset, parent, false);
                    viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.tvResetTitle);
                    break;
                case ROW_TYPE_HIDDEN:
                    rowView = inflater.inflate(R.layout.npt_row_hidden, parent, false);
                    break;
            }

            // Cache the viewHolder object inside the fresh view
            rowView.setTag(viewHolder);
        }
        else
        {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Turns a list position into a value index. Without Wi-Fi, positions from the broken pipe
        // onward skip one entry; with revision "0", positions after it skip two more. Example:
        // revision "0", no Wi-Fi, broken pipe at 2: position 2 reads entry 3 and position 3 reads
        // 3 + 1 + 2 = entry 6. With Wi-Fi, broken pipe at 3: position 3 reads entry 3 and position
        // 4 reads entry 6.
        int modifiedPosition = position;
        if(!this.configurePumpMotorWiFi && position >= brokenPipeIndex)
        {
            modifiedPosition += 1;
        }

        if(this.hardwareRevision.equals("0")){
            if(position > brokenPipeIndex){
                modifiedPosition = modifiedPosition + 2;
            }
        }

        List<String> object = valuesArray.get(modifiedPosition);

        // The switch is set before brokenPipeInitialized is raised, so the first bind does not
        // broadcast; after that the flag stays set for the adapter's life.
        if(position == brokenPipeIndex)
        {
            viewHolder.tvTitle.setText(object.get(0));

            if(brokenPipeEnabled)
            {
                viewHolder.swSelect.setChecked(true);
            } else {
                viewHolder.swSelect.setChecked(false);
            }

            brokenPipeInitialized = true;
        }
        else if (position == brokenPipeDetectTimeIndex)
        {
            // This uses the same condition as getItemViewType, so text is written only when the
            // row was inflated with the default layout and its holder has text views.
            if(brokenPipeEnabled && brokenPipeDetectTimeSupported)
            {
                viewHolder.tvTitle.setText(object.get(0));
                viewHolder.tvSubtitle.setText(object.get(1));
            }
        }
        else if (position == resetIndex)
        {
            // CANNOT_RESET and CANNOT_RESET_SAVE grey the title and remove its click handler.
            // CAN_RESET colours it so that a tap broadcasts "resetToDefaultsNotification".
            if(resetState == CANNOT_RESET) {
                viewHolder.tvTitle.setText(context.getResources().getString(R.string.cannot_reset));
                viewHolder.tvTitle.setOnClickListener(null);
                viewHolder.tvTitle.setTextColor(this.context.getResources().getColor(R.color.darkGray));
            } else if(resetState == CANNOT_RESET_SAVE) {
                viewHolder.tvTitle.setText(context.getResources().getString(R.string.cannot_reset_save));
                viewHolder.tvTitle.setOnClickListener(null);
                viewHolder.tvTitle.setTextColor(this.context.getResources().getColor(R.color.darkGray));
            } else if(resetState == CAN_RESET) {
                viewHolder.tvTitle.setText(context.getResources().getString(R.string.can_reset));
                viewHolder.tvTitle.setTextColor(this.context.getResources().getColor(R.color.emailBlue));

                viewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("resetToDefaultsNotification");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                });
            }
        }
        else if (position == (resetIndex + 1))
        {
            // This is always the last row, shown as a title only.
            viewHolder.tvTitle.setText(object.get(0));
            viewHolder.tvSubtitle.setVisibility(View.GONE);
        }
        else if (rowType != ROW_TYPE_HIDDEN)
        {
            viewHolder.tvTitle.setText(object.get(0));
            viewHolder.tvSubtitle.setText(object.get(1));

            if (viewHolder != null)
            {
                // Makes the subtitle visible again in case this view last showed the title-only
                // last row.
                viewHolder.tvSubtitle.setVisibility(View.VISIBLE);
            }
        }

        return rowView;
    }

    /**
     * Holds the views found at inflation; which fields are set depends on the row type.
     */
    class ViewHolder
    {
        public Switch swSelect;
        public TextView tvTitle;
        public TextView tvSubtitle;
        public ImageView ivDisclosure;
    }

}
