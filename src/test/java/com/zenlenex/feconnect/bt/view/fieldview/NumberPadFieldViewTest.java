package com.zenlenex.feconnect.bt.view.fieldview;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.Range;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NumberPadFieldViewTest {

    /**
     * The FLA field (1.0 to 100.0, multiplier 0.1): a value below the range becomes its minimum,
     * one inside is kept, and an emptied box keeps the value; the range message hides once the
     * value is in range.
     */
    @Test
    public void finishedEntryIsKeptWithinTheFieldsRange() {
        Range range = new Range();
        range.setMinRange(1);
        range.setMaxRange(100);
        Field field = new Field();
        field.setAddress(26);
        field.setMultiplier(0.1f);
        field.setRange(range);
        NumberPadFieldView view = new NumberPadFieldView(RuntimeEnvironment.getApplication(), field, null, false);
        EditText box = view.findViewById(R.id.value_edit_text);
        // The range message shows before any entry is finished.
        assertEquals(View.VISIBLE, view.findViewById(R.id.out_of_bound_text_view).getVisibility());

        // Each pair is the typed text and the shown result. The range is in shown units: 0.5 is
        // raised to 1.0. The empty entry must follow 42.5, since it keeps the previous value.
        String[][] entries = {{"0.5", "1.0"}, {"42.5", "42.5"}, {"", "42.5"}};
        for (String[] entry : entries) {
            box.setText(entry[0]);
            box.onEditorAction(EditorInfo.IME_ACTION_DONE);
            // The field holds the shown value, not raw 425. Delta 0 works because 1.0 and 42.5 are
            // exact in float.
            assertEquals(entry[0], Float.parseFloat(entry[1]), (Float) field.getValue(), 0);
            assertEquals(entry[1], box.getText().toString());
        }
        assertEquals(View.GONE, view.findViewById(R.id.out_of_bound_text_view).getVisibility());
    }
}
