/*
 * Shows a five-digit passcode pad that either checks the stored passcode or walks through setting
 * a new one. Digits are typed into an EditText whose filter accepts at most five digits. Each text
 * change runs handleInput, which redraws five symbol slots and, once five digits are present, acts
 * on the current step and clears the field. In confirm mode a match notifies the
 * PasscodeActionListener; in edit mode a match moves on to entering and repeating a new code,
 * which is handed to the activity's onPasscodeChanged. Five wrong entries store a failure
 * timestamp in preferences, and the pad stays locked for ten minutes after that time.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.interfaces.IBTConnectActivity;
import com.zenlenex.feconnect.bt.utils.PreferenceUtil;
import com.zenlenex.feconnect.bt.utils.StringUtils;
import com.zenlenex.feconnect.bt.utils.Utils;

import java.util.regex.Pattern;

public class PasscodeFragment extends Fragment {

    /**
     * Confirm mode only checks the passcode; edit mode goes on to replace it.
     */
    public static final int MODE_CONFIRM = 0;
    public static final int MODE_EDIT = 1;

    /**
     * Steps run in this order in handleInput; mStep moves forward one at a time, except that a
     * failed repeat of the new code drops back to STEP_ENTER_NEW_PASSCODE.
     */
    private static final int STEP_ENTER_PASSCODE = 0;
    private static final int STEP_ENTER_NEW_PASSCODE = 1;
    private static final int STEP_CONFIRM_PASSCODE = 2;
    private EditText mEtValue;
    private View mDotContainer;
    /**
     * Starts at checking the current passcode; onCreateView jumps to STEP_ENTER_NEW_PASSCODE when
     * no current passcode exists.
     */
    private int mStep = STEP_ENTER_PASSCODE;
    private int mMode = MODE_CONFIRM;
    private String mCurrentPasscode;
    private IBTConnectActivity mActivity;
    /**
     * Counts wrong entries of the current passcode in this fragment instance; a correct entry
     * resets it to zero, and the fifth wrong entry triggers the lock.
     */
    private int mAttemptsCount = 0;
    private TextView mTvDescription;
    private TextView mSym1;
    private TextView mSym2;
    private TextView mSym3;
    private TextView mSym4;
    private TextView mSym5;
    private TextView mTvErrorMessage;
    /**
     * True while the ten-minute lockout applies; onResume reads it to decide whether to request
     * focus and show the keyboard.
     */
    private boolean isLocked = false;
    private PasscodeActionListener mListener;
    /**
     * New code typed in STEP_ENTER_NEW_PASSCODE, compared against the repeat entry in
     * STEP_CONFIRM_PASSCODE.
     */
    private String mInputPasscode;

    public PasscodeFragment() {
    }

    /**
     * The passcode and the mode travel in the argument bundle, while the listener is set directly
     * on the instance.
     */
    public static PasscodeFragment newInstance(String currentPasscode, boolean confirmMode, PasscodeActionListener listener) {
        Bundle args = new Bundle();
        PasscodeFragment fragment = new PasscodeFragment();
        args.putString("current_passcode", currentPasscode);
        args.putBoolean("confirm_mode", confirmMode);
        fragment.setArguments(args);
        fragment.setPasscodeActionListener(listener);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement IBTConnectActivity, or this cast throws
        // ClassCastException.
        mActivity = (IBTConnectActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bt_frag_edit_passcode, container, false);
        mEtValue = (EditText) view.findViewById(R.id.et_value);
        mSym1 = (TextView) view.findViewById(R.id.symbol_1);
        mSym2 = (TextView) view.findViewById(R.id.symbol_2);
        mSym3 = (TextView) view.findViewById(R.id.symbol_3);
        mSym4 = (TextView) view.findViewById(R.id.symbol_4);
        mSym5 = (TextView) view.findViewById(R.id.symbol_5);

        mDotContainer = view.findViewById(R.id.dot_container);
        mTvDescription = (TextView) view.findViewById(R.id.tv_description);
        mTvErrorMessage = (TextView) view.findViewById(R.id.tv_error_message);

        // A null or empty current passcode leaves nothing to check, so the check below starts the
        // flow at entering a new one.
        mCurrentPasscode = getArguments().getString("current_passcode", null);

        if (getArguments().getBoolean("confirm_mode")) {
            mMode = MODE_CONFIRM;
        } else {
            mMode = MODE_EDIT;
        }

        if (StringUtils.isEmpty(mCurrentPasscode)) {
            mStep = STEP_ENTER_NEW_PASSCODE;
            mTvDescription.setText(R.string.bt_passcode_enter_new_passcode_description);
        }

        // The filter rejects any edit whose result isn't empty or one to five digits, so
        // handleInput never sees more than five characters.
        mEtValue.setFilters(new InputFilter[]{new PasscodeInputFilter()});

        mEtValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputPin = s.toString();
                handleInput(inputPin);
            }
        });

        // Returning true consumes every editor action, so the keyboard's action key does nothing;
        // entry completes only on the fifth digit.
        mEtValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });

        isLocked = false;
        // Example: a failure stored 4 minutes ago gives diff_time 240000 ms, under 600000, so the
        // dots and error are hidden and the max-attempts text is shown; once 10 minutes have
        // passed the stored time no longer locks.
        long fail_time = PreferenceUtil.getPasscodeFailTimestamp(getActivity());
        if (fail_time > 0) {
            long diff_time = System.currentTimeMillis() - fail_time;
            if (diff_time < 10 * 60 * 1000) {
                //Fail time still below 10 mins from attempt
                isLocked = true;
            }
        }

        if (isLocked) {
            mDotContainer.setVisibility(View.GONE);
            mTvErrorMessage.setVisibility(View.GONE);
            mTvDescription.setText(R.string.bt_passcode_reach_max_attemps);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isLocked) {
            // Waits 200 ms before focusing, so the view is laid out before the keyboard is shown.
            // If the fragment is detached during the delay, this callback does nothing.
            mEtValue.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mEtValue.requestFocus();
                            Utils.showKeyboard(mEtValue);
                        }
                    });
                }
            }, 200);
        }

    }

    @Override
    public void onPause() {
        // Hides the keyboard while the EditText is still attached, before the fragment pauses.
        Utils.hideKeyboard(mEtValue);
        super.onPause();
    }

    public void setPasscodeActionListener(PasscodeActionListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Rocks the dot row sideways to signal a wrong passcode: the first animator swings between -10
     * and 10 pixels six times (one run plus five reversed repeats, 50 ms each, ending at -10),
     * then the second brings it from -10 back to 0, about 350 ms in all.
     */
    private void shake() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mDotContainer, "translationX", new float[]{-10, 10});
        animator.setDuration(50);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setRepeatCount(5);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mDotContainer, "translationX", new float[]{-10, 0});
        animator2.setDuration(50);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animator, animator2);
        set.start();
    }

    private void handleInput(String input) {
        int len = input.length();

        // Each slot shows a dot once that many digits exist; for example, length 3 gives three
        // dots followed by two dashes.
        mSym1.setText(len >= 1 ? "•" : "-");
        mSym2.setText(len >= 2 ? "•" : "-");
        mSym3.setText(len >= 3 ? "•" : "-");
        mSym4.setText(len >= 4 ? "•" : "-");
        mSym5.setText(len >= 5 ? "•" : "-");

        if (len == 5) {
            if (mStep == STEP_ENTER_PASSCODE) {
                // Only reached when a current passcode exists, since an empty one makes the flow
                // start past this step.
                if (mCurrentPasscode.equals(input)) {
                    mAttemptsCount = 0;
                    if (mMode == MODE_CONFIRM) {
                        if (mListener != null) {
                            mListener.onPasscodeConfirmed();
                        }
                    } else {
                        mStep++;
                        mTvDescription.setText(R.string.bt_passcode_enter_new_passcode_description);
                    }
                } else {
                    shake();
                    mAttemptsCount++;

                    // The fifth mismatch locks the pad; before that the error line shows the
                    // running count through the bt_passcode_msg_failed format.
                    if (mAttemptsCount == 5) {

                        isLocked = true;

                        long fail_time = System.currentTimeMillis();

                        // Storing the time lets the lock outlast this view: onCreateView checks
                        // this timestamp against the ten-minute window.
                        PreferenceUtil.setPasscodeFailTimestamp(getActivity(), fail_time);
                        mDotContainer.setVisibility(View.GONE);
                        mTvErrorMessage.setVisibility(View.GONE);
                        mTvDescription.setText(R.string.bt_passcode_reach_max_attemps);
                        Utils.hideKeyboard(mEtValue);
                    } else {
                        mTvErrorMessage.setVisibility(View.VISIBLE);
                        mTvErrorMessage.setText(getString(R.string.bt_passcode_msg_failed,
                                mAttemptsCount));
                    }

                }
            } else if (mStep == STEP_ENTER_NEW_PASSCODE) {
                mInputPasscode = input;
                mStep++;
                mTvDescription.setText(R.string.bt_passcode_confirm_passcode_description);
            } else if (mStep == STEP_CONFIRM_PASSCODE) {
                if (mInputPasscode.equals(input)) {
                    //save new passcode
                    mActivity.onPasscodeChanged(mInputPasscode);
                } else {
                    // A mismatch restarts new-code entry from its first step; mInputPasscode keeps
                    // the old value until the next entry overwrites it.
                    mStep = STEP_ENTER_NEW_PASSCODE;
                    mTvDescription.setText(R.string.bt_passcode_enter_new_passcode_description);
                    mTvErrorMessage.setVisibility(View.VISIBLE);

                }
            }
            // Clearing the field re-enters afterTextChanged with an empty string, which resets all
            // five slots to dashes; length 0 takes neither branch.
            mEtValue.setText("");
        } else if (len == 1 && mAttemptsCount == 0) {
            // The first digit of a new try hides an error line left by a failed repeat of the new
            // code; once wrong attempts were counted, the attempts message stays up.
            mTvErrorMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Called back when the passcode is entered correctly in confirm mode.
     */
    public interface PasscodeActionListener {
        void onPasscodeConfirmed();
    }

    /**
     * Accepts an edit only if the text it would produce is empty or one to five digits.
     */
    private class PasscodeInputFilter implements InputFilter {
        private Pattern mPattern;

        public PasscodeInputFilter() {
            mPattern = Pattern.compile("[0-9]{0,5}");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Rebuilds the prospective text from the kept prefix of dest, the inserted slice of
            // source, and the kept suffix after dend. For example, dest "1234" plus "a" gives
            // "1234a", which fails the pattern and is replaced by ""; "12345" plus "6" fails on
            // length.
            StringBuilder builder = new StringBuilder();
            if (dest != null) {
                builder.append(dest.subSequence(0, dstart));
            }
            if (source != null) {
                builder.append(source.subSequence(start, end));
            }
            if (dest != null) {
                builder.append(dest.subSequence(dend, dest.length()));
            }
            String result = builder.toString();
            if (StringUtils.isNotEmpty(result) && !mPattern.matcher(result).matches()) {
                return "";
            }
            // Returning null keeps the edit as typed.
            return null;
        }
    }
}
