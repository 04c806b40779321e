/*
 * Limits an Android text field to a weighted length, where each ASCII character costs 1 and any
 * other character costs 2. It trims what the user types or pastes so that the field's total stays
 * within maxLen.
 */
package com.cylanex.sdk.core.util;

import android.text.InputFilter;
import android.text.Spanned;

public class AccountDigitFilter implements InputFilter {
    private final int maxLen;

    public AccountDigitFilter(int maxLen) {
        this.maxLen = maxLen;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence ret;
        // A source that is exactly one space is dropped, but spaces inside longer pasted text pass
        // through.
        if (source.equals(" ")) {
            ret = "";
        } else {
            // ASCII characters count as 1, all others as 2
            int count = 0;
            int dindex = 0;
            // The existing text is weighed, leaving out the range being replaced. For example,
            // with maxLen 12, "abc你好" weighs 3+2+2 = 7.
            while (count <= maxLen && dindex < dest.length()) {
                char c = dest.charAt(dindex++);
                // dindex has already been advanced, so this skips dest index dindex-1 when dstart
                // <= dindex-1 < dend.
                if (dindex > dstart && dindex <= dend) {
                    continue;
                }
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }
            if (count > maxLen) {
                ret = "";

            } else {
                int sindex = 0;
                while (count <= maxLen && sindex < source.length()) {
                    char c = source.charAt(sindex++);
                    if (c < 128) {
                        count = count + 1;
                    } else {
                        count = count + 2;
                    }
                }
                // Worked example: maxLen is 12, the existing weight is 7, and the typed text is
                // "abcdef". The "f" lifts count to 13, so sindex drops from 6 to 5 and "abcde" is
                // kept, giving a total of 12.
                if (count > maxLen) {
                    sindex--;
                    ToastHelper.show("昵称最多6个中文字符或12个英文字符");
                }
                ret = source.subSequence(0, sindex);
            }
        }
        return ret;
    }
}
