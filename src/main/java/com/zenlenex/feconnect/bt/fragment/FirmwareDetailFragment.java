/*
 * Shows a firmware release's publish date and a button labelled with its version. Tapping the
 * button hands that firmware to the hosting activity through
 * IBTConnectActivity.onChangeToFirmware. The firmware is read from the serialized arguments in
 * onCreateView, so getFirmwareInfo returns null until the view has been created.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.FirmwareInfo;
import com.zenlenex.feconnect.bt.interfaces.IBTConnectActivity;

import java.text.SimpleDateFormat;

public class FirmwareDetailFragment extends Fragment {
    private FirmwareInfo mFirmwareInfo;
    private IBTConnectActivity mActivity;

    public static FirmwareDetailFragment newInstance(FirmwareInfo firmwareInfo) {
        Bundle bundle = new Bundle();
        FirmwareDetailFragment fragment = new FirmwareDetailFragment();
        bundle.putSerializable("firmware", firmwareInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mFirmwareInfo = (FirmwareInfo) getArguments().getSerializable("firmware");
        View v = inflater.inflate(R.layout.bt_frag_firmware_detail, null);
        TextView tvDate = (TextView) v.findViewById(R.id.tv_released_date);
        TextView tv = (TextView) v.findViewById(R.id.btn_change);
        // The date is formatted as month/day/year with the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        tvDate.setText(getString(R.string.bt_upgrade_released_date, dateFormat.format(mFirmwareInfo.getPublishDate())));
        tv.setText(getString(R.string.bt_upgrade_change_to, mFirmwareInfo.getVersion()));

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mActivity is null after onDetach, so this relies on the view only being
                // clickable while attached.
                mActivity.onChangeToFirmware(mFirmwareInfo);
            }
        });
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This throws ClassCastException if the host does not implement IBTConnectActivity.
        mActivity = (IBTConnectActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    public FirmwareInfo getFirmwareInfo() {
        return mFirmwareInfo;
    }


}
