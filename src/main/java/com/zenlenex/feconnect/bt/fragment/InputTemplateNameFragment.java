/*
 * Lets the user type a name for a template and passes it to the host activity's saveTemplate.
 * newInstance can pre-fill the field from an existing Template's name, and onCreateView copies
 * that value into the EditText. When the keyboard's Done action fires, the text is trimmed. A
 * blank result shows a toast; otherwise the name goes to the host.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.Template;
import com.zenlenex.feconnect.bt.interfaces.IBTConnectActivity;
import com.zenlenex.feconnect.bt.utils.StringUtils;

public class InputTemplateNameFragment extends Fragment {
    private IBTConnectActivity mActivity;
    private EditText mEtTemplateName;
    private String mTemplateName;

    /**
     * A null template leaves the field empty. The name is kept only in a field, not in the
     * arguments Bundle.
     */
    public static InputTemplateNameFragment newInstance(@Nullable Template template) {

        InputTemplateNameFragment fragment = new InputTemplateNameFragment();
        if (template != null) {
            fragment.setTemplateName(template.getName());
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.bt_frag_name_template, null);
        mEtTemplateName = content.findViewById(R.id.et_template_name);
        mEtTemplateName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Trimming makes whitespace-only input count as empty; for example, "  "
                    // becomes "" and triggers the toast.
                    String name = mEtTemplateName.getText().toString().trim();
                    if (StringUtils.isEmpty(name)) {
                        Toast.makeText(getActivity(), getString(R.string.bt_msg_template_name_empty), Toast.LENGTH_LONG).show();
                    } else {
                        mActivity.saveTemplate(name);
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // of Done still runs.
                return false;
            }
        });
        mEtTemplateName.setText(mTemplateName);
        return content;
    }

    /**
     * Only takes effect if it is called before onCreateView, which is where the value is copied
     * into the EditText.
     */
    public void setTemplateName(String templateName) {
        mTemplateName = templateName;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement IBTConnectActivity, which the
        // Done handler depends on.
        mActivity = (IBTConnectActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }
}
