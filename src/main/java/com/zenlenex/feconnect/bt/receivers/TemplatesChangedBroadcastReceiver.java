/*
 * Passes a templates-changed broadcast on to the listener given to the constructor; the intent's
 * extras are not read, so the callback takes no arguments.
 */
package com.zenlenex.feconnect.bt.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver notifying the listener when the templates have changed
 */

public class TemplatesChangedBroadcastReceiver extends BroadcastReceiver {

    private OnTemplatesChangedListener mListener;

    public static final String TEMPLATES_CHANGED_ACTION = "com.zenlenex.feconnect.bt.TEMPLATES_CHANGED_ACTION";

    public TemplatesChangedBroadcastReceiver(OnTemplatesChangedListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored, and a null listener turns a
        // matching broadcast into a no-op.
        if (TEMPLATES_CHANGED_ACTION.equals(intent.getAction())) {
            if (mListener != null)
                mListener.onTemplatesChanged();
        }
    }

    public interface OnTemplatesChangedListener {
        void onTemplatesChanged();
    }
}
