/*
 * Shows the progress of a firmware change for the FirmwareInfo passed in through the arguments.
 * When its view is created it binds the widgets, resets the bar to 0 out of 100, shows a wait
 * message and a hidden done button, and then asks the host activity to start the change. The host
 * reports status back through the public update methods, and finishUpgradeProgress writes the
 * success text and fills the bar. The host must implement IBTConnectActivity; that reference is
 * set in onAttach and cleared in onDetach.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.FirmwareInfo;
import com.zenlenex.feconnect.bt.interfaces.IBTConnectActivity;

public class FirmwareUpgradeFragment extends Fragment {
    private IBTConnectActivity mActivity;
    private ProgressBar mPbProgress;
    private TextView mTvMessage;
    private FirmwareInfo mFirmwareInfo;
    private TextView mTvThroughput;
    private TextView mBtDone;

    /**
     * Stores the firmware as a Serializable under the key "firmware", which onCreateView reads
     * back, so the value stays with the fragment's arguments.
     */
    public static FirmwareUpgradeFragment newInstance(FirmwareInfo firmwareInfo) {

        Bundle args = new Bundle();

        FirmwareUpgradeFragment fragment = new FirmwareUpgradeFragment();
        args.putSerializable("firmware", firmwareInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFirmwareInfo = (FirmwareInfo) getArguments().getSerializable("firmware");
        View content = inflater.inflate(R.layout.bt_frag_firmware_upgrade, null);
        mPbProgress = content.findViewById(R.id.pb_progress);
        mTvMessage = content.findViewById(R.id.tv_message);
        mBtDone = content.findViewById(R.id.btn_done);
        mTvMessage.setText(R.string.bt_msg_wait);
        mPbProgress.setMax(100);
        mPbProgress.setProgress(0);
        mTvThroughput = content.findViewById(R.id.tv_throughput);
        mBtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.doPopToConnectionActivity();
            }
        });

        // The done button starts hidden; setHiddenDoneButton(false) is what makes it visible,
        // since finishUpgradeProgress only enables it.
        mBtDone.setVisibility(View.INVISIBLE);

        // Keeps the display awake while this view is on screen, so the device does not sleep
        // during the transfer.
        content.setKeepScreenOn(true);

        // The change is requested only after every view field is bound, so update calls that the
        // host makes already find the widgets assigned.
        mActivity.doChangeFirmware(mFirmwareInfo);
        return content;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement IBTConnectActivity.
        mActivity = (IBTConnectActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * The update methods touch views directly, so they only work after onCreateView and must run
     * on the UI thread.
     */
    public void updateMessage(String message) {
        mTvMessage.setText(message);
    }

    public void updateThroughput(String data) {
        mTvThroughput.setText(data);
    }

    public void setHiddenDoneButton(boolean hide) {
        mBtDone.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Progress is on the 0 to 100 scale set in onCreateView; for example, 50 shows a half-filled
     * bar.
     */
    public void updateProgress(int progress) {
        mPbProgress.setProgress(progress);
    }

    public void finishUpgradeProgress() {
        mTvMessage.setText(R.string.bt_upgrade_successful);
        mPbProgress.setProgress(100);
        mBtDone.setEnabled(true);
    }


}
