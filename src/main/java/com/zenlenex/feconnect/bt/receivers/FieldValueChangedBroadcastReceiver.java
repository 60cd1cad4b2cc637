/*
 * Relays a field-value-changed broadcast to a single listener: onReceive checks the action, reads
 * the integer address extra and hands it to the listener given to the constructor.
 */
package com.zenlenex.feconnect.bt.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FieldValueChangedBroadcastReceiver extends BroadcastReceiver {

    private OnFieldValueChangedListener mListener;

    public static final String    FIELD_VALUE_CHANGED_ACTION = "com.zenlenex.feconnect.bt.FIELD_VALUE_CHANGED_ACTION";
    public static final String    EXTRA_ADDRESS              = "com.zenlenex.feconnect.bt.EXTRA_ADDRESS";

    public FieldValueChangedBroadcastReceiver(OnFieldValueChangedListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (FIELD_VALUE_CHANGED_ACTION.equals(intent.getAction())) {
            int address = intent.getIntExtra(EXTRA_ADDRESS, -1);
            // A missing extra yields the -1 default, and an address of 0 is dropped too, so only
            // positive addresses reach the listener; a null listener makes the receipt a no-op.
            if (address > 0 && mListener != null)
                mListener.onFieldValueChanged(address);
        }
    }

    public interface OnFieldValueChangedListener {
        void onFieldValueChanged(int address);
    }
}
