/*
 * Lets the user enter a 16-character key by hand in place of a scanned code. Pressing Enter or the
 * keyboard's Done action checks the length of the text. A key of the right length goes to
 * startAnalyzeQRCode, inherited from AnalyzeQRCodeActivity; any other length brings up an error
 * dialog. The navigation bar's left button closes the screen, and its right button does nothing.
 */
package com.zenlenex.feconnect.bt.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.view.FontEditText;
import com.zenlenex.feconnect.bt.view.NavigationBarView;

public class TypeInKeyActivity extends AnalyzeQRCodeActivity {
    /**
     * Compared with the raw character count of the field, with no trimming. Spaces count, so 15
     * characters plus a trailing space passes.
     */
    private static final int CODE_LENGTH = 16;
    private FontEditText mEditText;
    NavigationBarView.NavigationBarOnClickListener navigationBarOnClickListener = new NavigationBarView.NavigationBarOnClickListener() {
        @Override
        public void onLeftNaviClick(View view) {
            finish();
        }

        @Override
        public void onRightNaviClick(View view) {

        }
    };

    /**
     * Triggers on a hardware Enter key event (event is non-null) or on the keyboard's Done action.
     * It returns false, so the default editor handling still runs afterwards.
     */
    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                    || (actionId == EditorInfo.IME_ACTION_DONE)) {
                handleConnectBLEDevice();
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_activity_type_in_key);

        mEditText = (FontEditText) findViewById(R.id.type_in_key_edit_text);
        mEditText.setOnEditorActionListener(onEditorActionListener);

        final NavigationBarView navigationBarView = (NavigationBarView) findViewById(R.id.new_connection_navigation_bar);
        navigationBarView.setNavigationBarOnClickListener(navigationBarOnClickListener);
    }

    /**
     * Text of exactly CODE_LENGTH characters is handed to startAnalyzeQRCode as a plain String.
     * Anything else builds a dialog from the bt_dialog_default layout.
     */
    private void handleConnectBLEDevice() {
        if (mEditText.getText().length() == CODE_LENGTH) {
            Log.e("handleConnectBLEDevice", "handleConnectBLEDevice");
            startAnalyzeQRCode(String.valueOf(mEditText.getText()));
        } else {
            final View view = LayoutInflater.from(this).inflate(R.layout.bt_dialog_default, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // The text views are filled after show(). They belong to the same inflated view given
            // to the builder, so the open dialog shows the new text.
            TextView titleTv = (TextView) view.findViewById(R.id.dialog_title_text_view);
            titleTv.setText(getString(R.string.bt_code_error));

            TextView contentTv = (TextView) view.findViewById(R.id.dialog_content_text_view);
            contentTv.setText(getString(R.string.bt_code_is_incorrect_length));

            TextView okBtn = (TextView) view.findViewById(R.id.dialog_button_2);
            okBtn.setText(getString(R.string.bt_ok));

            // The OK button only closes the dialog, and the typed text stays in the field for
            // correction.
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    alertDialog.dismiss();
                }
            });
        }
    }
}
