/*
 * Input filter that keeps the text to at most 16 characters from upper-case letters, digits and
 * spaces.
 */
package com.zenlenex.feconnect.bt.view.fieldview;

import android.text.InputFilter;
import android.text.Spanned;

import com.zenlenex.feconnect.bt.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameTagInputFilter implements InputFilter {

    private final Pattern mPattern = Pattern.compile("[A-Z0-9 ]{0,16}");

    @Override
    public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned dest, int destStart, int destEnd) {
        // Builds the text as it would look after the edit: prefix, inserted characters, suffix.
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
        if (StringUtils.isNotEmpty(newContent)) {
            Matcher matcher = mPattern.matcher(newContent);
            // On a mismatch it returns the span being replaced, so the text stays unchanged:
            // typing "a" into "AB" is refused, and replacing "B" with "b" puts "B" back. Empty
            // text is always allowed.
            if (!matcher.matches()) {
                // --> not allow input, keep the replaced text
                if (dest != null) {
                    return dest.subSequence(destStart, destEnd);
                }

                return "";
            }
        }

        return null;
    }

}
