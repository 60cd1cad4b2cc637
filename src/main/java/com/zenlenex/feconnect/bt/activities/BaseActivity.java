/*
 * Base activity for the app's screens: it opens two database helpers on first use and closes them
 * in onDestroy, hides the keyboard when a tap lands outside a focused EditText, shows progress
 * dialogs, and offers a help dialog that calls or emails support. A support call needs CALL_PHONE.
 * If it is not granted, the number is stored in a static field and permission is requested, and
 * the call is placed later from onRequestPermissionsResult or onActivityResult. onStart and onStop
 * set the slide animations.
 */
package com.zenlenex.feconnect.bt.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlenex.feconnect.NPT_FEConnect;
import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.AppDatabaseHelper;
import com.zenlenex.feconnect.bt.database.InternalDatabaseHelper;
import com.zenlenex.feconnect.bt.utils.Constants;
import com.zenlenex.feconnect.bt.utils.StringUtils;
import com.zenlenex.feconnect.bt.utils.Utils;
import com.zenlenex.feconnect.bt.view.AlwaysFocusEditText;
import com.zenlenex.feconnect.bt.view.OnFinishEditingListener;

import java.util.ArrayList;

import static android.Manifest.permission.CALL_PHONE;

public class BaseActivity extends FragmentActivity {

    private AppDatabaseHelper mAppDatabaseHelper;
    private InternalDatabaseHelper mHelper;
    protected ProgressDialog mProgress;
    /**
     * Whether the call permission is being requested for the first time;
     * passed on to the permission request.
     */
    private static boolean firstTime = true;
    /**
     * Number picked in the help dialog while CALL_PHONE was not granted; it is read once the
     * permission result arrives and is not cleared afterwards.
     */
    private static String mPhoneNumber;

    /**
     * Fetches the helper on first use and caches it until onDestroy closes it and clears the
     * field, so a later call fetches a new one.
     */
    public InternalDatabaseHelper getInternalDbHelper() {
        if (mHelper == null) {
            mHelper = InternalDatabaseHelper.getHelper(this);
        }
        return mHelper;
    }

    public AppDatabaseHelper getAppDbHelper() {
        if (mAppDatabaseHelper == null) {
            mAppDatabaseHelper = AppDatabaseHelper.getHelper(this);
        }
        return mAppDatabaseHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before the window content is set, so subclasses must call super.onCreate
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ViewConfiguration vc = ViewConfiguration.get(this);
        // Distance in pixels a touch may move and still count as a tap; dispatchTouchEvent uses it
        // to tell taps from drags.
        mTouchSlop = vc.getScaledTouchSlop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mHelper != null) {
            mHelper.close();
            mHelper = null;
        }

        if (mAppDatabaseHelper != null) {
            mAppDatabaseHelper.close();
            mAppDatabaseHelper = null;
        }

    }

    /**
     * Places the pending call only if CALL_PHONE is now granted; otherwise it does nothing and the
     * number stays stored.
     */
    private void checkPermissions() {
        if (Utils.checkPermissionGranted(BaseActivity.this, CALL_PHONE)) {
            startCallIntent(mPhoneNumber);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uses the same request code as the permission request, so coming back from that flow
        // checks the grant again.
        if (requestCode == Constants.REQUEST_PHONE_PERMISSON_CODE) {
            checkPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For the phone request code, a granted entry places the call right away, and a denied
        // entry goes through checkPermissions, which rechecks the live grant state.
        for (int i = 0; permissions.length > i; i++) {
            String permission = permissions[i];

            if (requestCode == Constants.REQUEST_PHONE_PERMISSON_CODE) {
                if (grantResults.length > 0
                        && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    checkPermissions();
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    startCallIntent(mPhoneNumber);
                }
            }
        }
    }

    public boolean isTablet() {
        return ((NPT_FEConnect) getApplication()).isTablet();
    }

    @Override
    protected void onStart() {
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        overridePendingTransition(R.anim.hold, R.anim.pull_out_to_right);
    }

    /**
     * The bounds come from getLocationOnScreen, so mx and my must be raw screen coordinates, and
     * the comparisons are strict: for a 50x30 view at (100,200), (120,210) is inside and (100,210)
     * is outside.
     */
    protected boolean isPointInView(View view, int mx, int my) {
        if (view == null) {
            return false;
        }

        int[] vLocs = new int[2];
        view.getLocationOnScreen(vLocs);
        return mx > vLocs[0] && mx < vLocs[0] + view.getWidth() && my > vLocs[1] && my < vLocs[1] + view.getHeight();
    }

    private float mTouchSlop;
    /**
     * Down position of the current gesture, from getX/getY, compared against the up position to
     * detect a tap.
     */
    private float mDownX;
    private float mDownY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View focusView = getCurrentFocus();
        // Only applies while a plain EditText holds focus; AlwaysFocusEditText is excluded so it
        // keeps focus and its keyboard.
        if (focusView != null && focusView instanceof EditText && !(focusView instanceof AlwaysFocusEditText)) {

            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mDownX = ev.getX();
                mDownY = ev.getY();
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                float upX = ev.getX();
                float upY = ev.getY();

                float deltaX = Math.abs(upX - mDownX);
                float deltaY = Math.abs(upY - mDownY);
                // This counts as a tap outside the field only when movement is below the slop on
                // both axes, for example slop 16 with down (50,60) and up (55,62) gives deltas 5
                // and 2. The hit test uses raw coordinates to match isPointInView.
                if (deltaX < mTouchSlop && deltaY < mTouchSlop && !isPointInView(focusView, (int) ev.getRawX(), (int) ev.getRawY())) {
                    Utils.hideKeyboard(focusView);
                    focusView.clearFocus();

                    // Lets fields that implement OnFinishEditingListener react to losing focus
                    // this way.
                    if (focusView instanceof OnFinishEditingListener) {
                        ((OnFinishEditingListener) focusView).onFinishEditing();
                    }
                }
            }
        }

        // The event is always passed on, so the tapped view still gets the touch even after the
        // keyboard is hidden.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Any dialog that is already showing is dismissed first. The new dialog cannot be cancelled,
     * so it ends only through the optional cancel button or hideProgressDialog.
     */
    protected ProgressDialog showProgressDialog(String title, String message, DialogInterface.OnClickListener listener) {

        hideProgressDialog();

        mProgress = new ProgressDialog(this);
        mProgress.setTitle(title);
        mProgress.setMessage(message);
        mProgress.setCancelable(false);

        if (listener != null) {
            mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.bt_cancel), listener);
        }

        mProgress.show();
        return mProgress;
    }

    /**
     * Shows a horizontal bar from 0 to total that the caller advances through the returned dialog.
     * A null or empty message is left out.
     */
    protected ProgressDialog showProgressDialog(String title, String message, int total, DialogInterface.OnClickListener listener) {

        hideProgressDialog();

        mProgress = new ProgressDialog(this);
        mProgress.setTitle(title);
        if (message != null && message.length() != 0) {
            mProgress.setMessage(message);
        }

        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setMax(total);
        mProgress.setProgress(0);
        mProgress.setCancelable(false);

        if (listener != null) {
            mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.bt_cancel), listener);
        }

        mProgress.show();
        return mProgress;
    }

    /**
     * Dismisses only a dialog that is showing; mProgress keeps its reference.
     */
    protected void hideProgressDialog() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    /**
     * Public so subclasses can attach it to their help button. Each button in the inflated dialog
     * dismisses the dialog after it acts.
     */
    public View.OnClickListener helpOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            View dialogView = LayoutInflater.from(BaseActivity.this).inflate(R.layout.bt_dialog_options, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setView(dialogView);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            dialogView.findViewById(R.id.call_support_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked button's text is used as the phone number.
                    TextView textView = (TextView) v;
                    if (Utils.checkPermissionGranted(BaseActivity.this, CALL_PHONE)) {
                        startCallIntent((String) textView.getText());
                    } else {
                        mPhoneNumber = (String) textView.getText();
                        // firstTime is passed on and then cleared. Because it is static, only the
                        // first request in the process sees true.
                        Utils.requestPermission(BaseActivity.this, CALL_PHONE, firstTime, Constants.REQUEST_PHONE_PERMISSON_CODE);
                        firstTime = false;
                    }

                    alertDialog.dismiss();
                }
            });

            dialogView.findViewById(R.id.email_support_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a mailto compose screen with the support address and subject from
                    // resources, through a chooser that has an empty title.
                    Intent emailComposeIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.bt_common_email), null));
                    emailComposeIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.bt_franklin_app_support));
                    startActivity(Intent.createChooser(emailComposeIntent, ""));

                    alertDialog.dismiss();
                }
            });

            dialogView.findViewById(R.id.close_dialog_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
    };

    /**
     * A null number is ignored. The permission is checked again here because ACTION_CALL needs
     * CALL_PHONE, and the method returns without doing anything if it is missing.
     */
    private void startCallIntent(String phoneNumber) {
        if (phoneNumber == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        if (ActivityCompat.checkSelfPermission(BaseActivity.this, CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }

    /**
     * Sends through ACTION_SEND_MULTIPLE. The subject is used both as subject and title, the body
     * is added only when non-empty, and attachments are added only when the list has items.
     */
    public void openEmailComposer(final String toAddresses[], final String email_subject, final String preMessage, final ArrayList<Uri> uris, final String mime_type) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, email_subject);
        emailIntent.putExtra(Intent.EXTRA_TITLE, email_subject);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, toAddresses);
        emailIntent.setType(mime_type);

        if (StringUtils.isNotEmpty(preMessage)) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, preMessage);
        }

        if (uris != null && uris.size() > 0) {
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        startActivity(emailIntent);
    }
}
