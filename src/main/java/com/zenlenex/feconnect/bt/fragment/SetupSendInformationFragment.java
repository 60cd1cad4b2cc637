/*
 * Shows a single send-report row and forwards a tap on it to a SetupSendInformationActionListener.
 * newInstance attaches an empty argument Bundle and sets the listener directly on the instance, so
 * the listener is not kept in the arguments.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlenex.feconnect.R;

public class SetupSendInformationFragment extends Fragment {
    private SetupSendInformationActionListener mListener;

    public static SetupSendInformationFragment newInstance(SetupSendInformationActionListener listener) {
        Bundle args = new Bundle();
        SetupSendInformationFragment fragment = new SetupSendInformationFragment();
        fragment.setArguments(args);
        fragment.setSetupSendInformationActionListener(listener);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the container's layout params apply while the
        // fragment manager adds the view itself.
        View rootView = inflater.inflate(R.layout.bt_fragment_setup_send_info, container, false);

        View sendReport = rootView.findViewById(R.id.item_send_report);
        sendReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while no listener is set.
                if (mListener != null) {
                    mListener.onChooseSendInfo();
                }
            }
        });

        return rootView;
    }

    public void setSetupSendInformationActionListener(SetupSendInformationActionListener listener) {
        mListener = listener;
    }

    /**
     * Called once per tap on the send-report row.
     */
    public interface SetupSendInformationActionListener {
        void onChooseSendInfo();
    }
}
