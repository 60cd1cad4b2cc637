/*
 * Shows a single upgrade-firmware row and forwards a tap on it to a
 * SetupUpgradeFirmwareActionListener. newInstance supplies an empty argument Bundle and assigns
 * the listener as a plain field, so it is not part of the saved arguments.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlenex.feconnect.R;

public class SetupUpgradeFirmwareFragment extends Fragment {
    private SetupUpgradeFirmwareActionListener mListener;

    public static SetupUpgradeFirmwareFragment newInstance(SetupUpgradeFirmwareActionListener listener) {
        Bundle args = new Bundle();
        SetupUpgradeFirmwareFragment fragment = new SetupUpgradeFirmwareFragment();
        fragment.setArguments(args);
        fragment.setSetupUpgradeFirmwareActionListener(listener);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, so the fragment manager inserts the view and the container's
        // layout params still apply.
        View rootView = inflater.inflate(R.layout.bt_fragment_setup_upgrade_firmware, container, false);

        View upgradeFirmware = rootView.findViewById(R.id.item_upgrade_firmware);
        upgradeFirmware.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored unless a listener has been assigned.
                if (mListener != null) {
                    mListener.onChooseUpgradeFirmware();
                }
            }
        });

        return rootView;
    }

    public void setSetupUpgradeFirmwareActionListener(SetupUpgradeFirmwareActionListener listener) {
        mListener = listener;
    }

    /**
     * Called once per tap on the upgrade-firmware row.
     */
    public interface SetupUpgradeFirmwareActionListener {
        void onChooseUpgradeFirmware();
    }
}
