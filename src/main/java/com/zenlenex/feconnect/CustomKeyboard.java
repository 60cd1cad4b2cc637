package com.zenlenex.feconnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Drives a KeyboardView in the host layout as a replacement for the system soft keyboard on one
 * EditText.
 */
class CustomKeyboard {

    private KeyboardView mKeyboardView;
    private Activity mHostActivity;
    private Context mContext;
    private EditText editText;

    private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
        public final static int CodeDelete = -5; // Keyboard.KEYCODE_DELETE
        public final static int CodeCancel = -3; // Keyboard.KEYCODE_CANCEL
        // Code for keys that must do nothing; it has its own branch so the key is not inserted as
        // a character.
        public static final int KeyboardEmpty = -100;
        public final static int Period = 59000;
        public final static int KeyboardDone = 59001;

        @Override public void onKey(int primaryCode, int[] keyCodes) {
            // NOTE We can say '<Key android:codes="49,50" ... >' in the xml file; all codes come in keyCodes, the first in this list in primaryCode
            // Get the EditText and its Editable
            View focusCurrent = mHostActivity.getWindow().getCurrentFocus();
            // Only a plain EditText is accepted: the exact class check rejects subclasses such as
            // CustomEditText, so keys pressed while one is focused are ignored.
            if( focusCurrent==null || focusCurrent.getClass()!=EditText.class ) return;
            EditText edittext = (EditText) focusCurrent;
            Editable editable = edittext.getText();
            int start = edittext.getSelectionStart();
            // Apply the key to the edittext
            if( primaryCode==CodeCancel ) {
                // Cancel hides the keyboard and also tells listeners by local broadcast, unlike
                // Done, which only hides it.
                hideCustomKeyboard();
                Intent intent = new Intent("keyboard-cancel-intent");

                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            } else if( primaryCode==CodeDelete ) {
                // At the start of the text there is nothing before the cursor, so Delete does
                // nothing.
                if( editable!=null && start>0 ) editable.delete(start - 1, start);
            } else if( primaryCode==Period ) {
                editable.insert(start, Character.toString('.'));
            } else if( primaryCode==KeyboardDone ) {
                hideCustomKeyboard();
            } else if( primaryCode == KeyboardEmpty) {
            } else {
                // Any other code is inserted as a single character, so a key with code 49 inserts
                // "1".
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }
        @Override public void onPress(int arg0) {
        }
        @Override public void onRelease(int primaryCode) {
        }
        @Override public void onText(java.lang.CharSequence text) {
        }
        @Override public void swipeDown() {
        }
        @Override public void swipeLeft() {
        }
        @Override public void swipeRight() {
        }
        @Override public void swipeUp() {
        }
    };

    public CustomKeyboard(Activity host, int viewid, int layoutid, EditText editText, Context mContext) {
        mHostActivity = host;
        mKeyboardView = (KeyboardView)mHostActivity.findViewById(viewid);
        // Use the standard Keyboard class so we can later specify our own keyboard layouts
        mKeyboardView.setKeyboard(new Keyboard(mHostActivity, layoutid));
        mKeyboardView.setPreviewEnabled(false); // NOTE Do not show the preview balloons
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
        // Hide the system keyboard

        host.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        this.mContext = mContext;
        this.editText = editText;
    }

    public boolean isCustomKeyboardVisible() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    public void showCustomKeyboard(View v) {
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setEnabled(true);
        // The system keyboard may already be open for this view, so it is hidden when the custom
        // one is shown.
        if( v!=null ) ((InputMethodManager)mHostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void hideCustomKeyboard() {
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
    }

    // Register the standard callbacks on the EditText passed to the constructor so that it uses
    // our custom keypad instead of the system keyboard. The resid is only logged.
    public void registerEditText(int resid) {
        // Make the custom keyboard appear

        Log.i("CustomKeyboard", "Resid: " + resid);
        final EditText edittext = editText;

        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // NOTE By setting the on focus listener, we can show the custom keyboard when the edit box gets focus, but also hide it when the edit box loses focus
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) showCustomKeyboard(v); else hideCustomKeyboard();
            }
        });

        edittext.setOnClickListener(new View.OnClickListener() {
            // NOTE By setting the on click listener, we can show the custom keyboard again, by tapping on an edit box that already had focus (but that had the keyboard hidden).
            @Override public void onClick(View v) {
                showCustomKeyboard(v);
            }
        });

        // Disable standard keyboard hard way
        // NOTE There is also an easy way: 'edittext.setInputType(InputType.TYPE_NULL)' (but you will not have a cursor, and no 'edittext.setCursorVisible(true)' doesn't work )

        edittext.setOnTouchListener(new View.OnTouchListener() {
            // The input type is set to TYPE_NULL only for the native touch handling, so the cursor
            // still moves but no system keyboard opens; restoring it afterwards keeps the field's
            // normal input type.
            @Override public boolean onTouch(View v, MotionEvent event) {
                EditText edittext = (EditText) v;
                int inType = edittext.getInputType();       // Backup the input type
                edittext.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
                edittext.onTouchEvent(event);               // Call native handler
                edittext.setInputType(inType);              // Restore input type
                return true;                                // Consume touch event
            }
        });



        // Disable spell check
        edittext.setInputType(edittext.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

}
