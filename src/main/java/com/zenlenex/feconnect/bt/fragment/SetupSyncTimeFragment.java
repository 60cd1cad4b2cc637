/*
 * Shows a single sync-time row and reports a tap on it through a SetupSyncTimeActionListener. The
 * listener is set on the instance by newInstance and not stored in the empty argument Bundle.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlenex.feconnect.R;

public class SetupSyncTimeFragment extends Fragment {
    private SetupSyncTimeActionListener mListener;

    public static SetupSyncTimeFragment newInstance(SetupSyncTimeActionListener listener) {
        Bundle args = new Bundle();
        SetupSyncTimeFragment fragment = new SetupSyncTimeFragment();
        fragment.setArguments(args);
        fragment.setSetupSyncTimeActionListener(listener);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment manager attaches the view while the container
        // still supplies its layout params.
        View rootView = inflater.inflate(R.layout.bt_fragment_setup_sync_time, container, false);

        View syncTime = rootView.findViewById(R.id.item_sync_time);
        syncTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap has no effect.
                if (mListener != null) {
                    mListener.onChooseSyncTime();
                }
            }
        });

        return rootView;
    }

    public void setSetupSyncTimeActionListener(SetupSyncTimeActionListener listener) {
        mListener = listener;
    }

    /**
     * Called once per tap on the sync-time row.
     */
    public interface SetupSyncTimeActionListener {
        void onChooseSyncTime();
    }
}
