/*
 * Checks on a Robolectric EditText that AccountDigitFilter with limit 12 weighs a Latin letter as
 * 1 and a Chinese character as 2, cuts input at the limit with a toast, and drops a lone space.
 */
package com.cylanex.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.InputFilter;
import android.widget.EditText;

import com.cylanex.sdk.open.YCSDKApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountDigitFilterTest {
    private EditText nickname;

    @Before
    public void setUp() {
        // Init comes first so the toast can get the application context from YCSDKApi.
        YCSDKApi.init(RuntimeEnvironment.getApplication(), false);
        nickname = new EditText(RuntimeEnvironment.getApplication());
        nickname.setFilters(new InputFilter[]{new AccountDigitFilter(12)});
    }

    @Test
    public void typingStopsAtWeightTwelveWithToast() {
        nickname.getText().append("abcdefghij");
        // Ten letters weigh 10, so 你 brings the total to 12 and 好 is cut off.
        nickname.getText().append("你好");

        assertEquals("abcdefghij你", nickname.getText().toString());
        assertEquals("昵称最多6个中文字符或12个英文字符", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textWithinLimitGoesInWholeAndLoneSpaceIsSwallowed() {
        nickname.getText().append("abc你好");
        // Appended alone, the space is dropped, yet the space inside "a b" is kept.
        nickname.getText().append(" ");
        nickname.getText().append("a b");

        assertEquals("abc你好a b", nickname.getText().toString());
        // abc你好 weighs 7 and "a b" still fits, so no toast is raised.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replacingASelectionInAFullFieldWeighsOnlyTheTextThatStays() {
        nickname.getText().append("abcdefghijkl");
        // Replacing abcd (weight 4) with 你好 (weight 4) is accepted, because only the remaining
        // efghijkl (8) counts along with the new text.
        nickname.getText().replace(0, 4, "你好");

        assertEquals("你好efghijkl", nickname.getText().toString());
    }
}
