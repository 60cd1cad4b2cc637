/*
 * Input filter that accepts an edit only if the whole resulting text is a non-negative number with
 * as many decimal places as the field's multiplier allows.
 */
package com.zenlenex.feconnect.bt.view.fieldview;

import android.text.InputFilter;
import android.text.Spanned;

import com.zenlenex.feconnect.bt.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalInputFilter implements InputFilter {

    private Pattern mPattern;

    public DecimalInputFilter(float multiplier) {

        //multiplier = 1 means the value should be an integer
        if (multiplier == 1) {
            mPattern = Pattern.compile("[0-9]*");
        } else if(multiplier == 0.1f) {
            mPattern = Pattern.compile("[0-9]*([\\.,][0-9]?)?");
        } else {
            mPattern = Pattern.compile("[0-9]*([\\.,][0-9]{0,2})?");
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd,
                               Spanned dest, int destStart, int destEnd) {

        // Rebuilds the text as it would look after the edit: the kept prefix, then the inserted
        // characters, then the kept suffix.
        StringBuilder builder = new StringBuilder();

        if (dest != null) {
            builder.append(dest.subSequence(0, destStart));
        }
        if (source != null) {
            builder.append(source.subSequence(sourceStart, sourceEnd));
        }
        if (dest != null) {
            builder.append(dest.subSequence(destEnd, dest.length()));
        }

        String newContent = builder.toString();
        // Empty text is always allowed. Returning "" drops the inserted characters, and returning
        // null accepts the edit. For example, with multiplier 0.1 and "12.3", typing "4" makes
        // "12.34", which fails the pattern and is refused.
        if (StringUtils.isNotEmpty(newContent)) {
            Matcher matcher = mPattern.matcher(newContent);
            if (!matcher.matches()) {
                return "";
            }
        }

        return null;
    }
}
