/*
 * Checks AndroidApi's nickname and phone checks, which answer with the strings "1" or "0", and a
 * clipboard round trip.
 */
package com.pelranor.unityandroidbase;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Text rules and clipboard. */
public class TextAndClipboardTest extends GameTestBase {
    @Test
    public void nickNameRules() {
        // Ten characters pass and eleven fail; a leading Latin letter, "张a" and a trailing "!" are
        // refused.
        assertEquals("1", AndroidApi.CheckNickNameCorrect("张三"));
        assertEquals("1", AndroidApi.CheckNickNameCorrect("张三Ab_9李四五六"));
        assertEquals("0", AndroidApi.CheckNickNameCorrect("张三Ab_9李四五六七"));
        assertEquals("0", AndroidApi.CheckNickNameCorrect("a张三"));
        assertEquals("0", AndroidApi.CheckNickNameCorrect("张a"));
        assertEquals("0", AndroidApi.CheckNickNameCorrect("张三!"));
    }

    @Test
    public void phoneNumberRules() {
        // Every accepted sample is eleven digits; the refused ones start with 120 or 148, have ten
        // or twelve digits, or contain a letter.
        for (String good : new String[] { "13812345678", "14712345678", "15012345678", "13012345678", "15612345678", "13312345678", "18912345678" })
            assertEquals(good, "1", AndroidApi.CheckPhoneNumCorrect(good));
        for (String bad : new String[] { "12012345678", "14812345678", "1381234567", "138123456789", "1381234567a" })
            assertEquals(bad, "0", AndroidApi.CheckPhoneNumCorrect(bad));
    }

    @Test
    public void clipboardRoundTrip() {
        // An empty clipboard reads as an empty string, not null.
        assertEquals("", AndroidApi.copyTextFromClipboard());
        AndroidApi.copyTextToClipboard("player 42");
        assertEquals("player 42", AndroidApi.copyTextFromClipboard());
    }
}
