/*
 * Edits a name-tag field as text limited to 16 uppercase letters, digits and spaces, and returns
 * it left-padded to 16 characters. A text watcher rewrites any input that doesn't conform. The
 * keyboard's done action moves to the next step when text is present. A stored value is shown with
 * its padding trimmed.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.utils.StringUtils;
import com.zenlenex.feconnect.bt.utils.Utils;

import java.util.regex.Pattern;

public class QuickTemplateNameTagFieldFragment extends BaseQuickTemplateFieldFragment {
    /**
     * Accepts up to 16 characters drawn only from A-Z, 0-9 and space; the empty string also
     * matches.
     */
    Pattern mPattern = Pattern.compile("[A-Z0-9 ]{0,16}");
    EditText mEtNameTag;

    @Override
    protected void buildFieldOptions(LayoutInflater inflater, LinearLayout layout) {
        View view = inflater.inflate(R.layout.bt_quick_template_field_nametag, null);
        if (isTemplateBuilder)
            view.setBackgroundResource(R.drawable.bt_xml_bg_dark_blue);
        else
            view.setBackgroundResource(R.drawable.bt_xml_item_bg_gray);

        mEtNameTag = (EditText) view.findViewById(R.id.et_value);

        mEtNameTag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String input = s.toString();
                // Rewriting only on a mismatch prevents a loop: setText re-enters this method, but
                // the cleaned text matches and is left alone. For example, "pump-1" becomes
                // "PUMP1".
                if (!mPattern.matcher(input).matches()) {

                    input = input.toUpperCase();
                    input = input.replaceAll("[^A-Z0-9 ]", "");

                    if (input.length() > 16)
                        input = input.substring(0, 16);

                    mEtNameTag.setText(input);
                    // Moves the cursor to the end of the rewritten text so typing continues after
                    // it.
                    mEtNameTag.setSelection(input.length(), input.length());
                }
            }
        });

        mEtNameTag.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // An empty name shows a toast and falls through to return false, leaving the
                    // action unconsumed.
                    if (StringUtils.isNotEmpty(mEtNameTag.getText().toString())) {
                        Utils.hideKeyboard(mEtNameTag);
                        // Returns whether the next-step view had a click listener to run, as
                        // performClick reports.
                        return mTvNextStep.performClick();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.bt_msg_name_tag_empty), Toast.LENGTH_LONG).show();
                    }
                }
                return false;
            }
        });

        if (mField.getValue() != null)
            mEtNameTag.setText(((String) mField.getValue()).trim());

        layout.addView(view);
    }

    @Override
    public Object getInputValue() {
        String input = mEtNameTag.getText().toString();

        // For example, "PUMP 1" has 6 characters, so 10 spaces are prepended; empty input is
        // returned as "" without padding, and text already 16 characters long is unchanged.
        if (StringUtils.isNotEmpty(input)) {
            int len = input.length();
            for (int i = len; i < 16; i++) {
                //Left-pad the name tag with spaces to 16 characters
                input = " " + input;
            }
        }
        return input;
    }
}
