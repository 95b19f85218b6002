/*
 * Checks RegexUtils' phone, password and verify-code validators, each with one match and several
 * near misses: a wrong leading digit, one character short, one too many, or a letter or space
 * inside.
 */
package com.lorratia.liao.conferencelive.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegexUtilsTest {

    @Test
    public void phoneIsElevenDigitsStartingWithOne() {
        // Eleven digits starting with 1 pass; a leading 2, ten digits or a trailing letter all
        // fail.
        assertTrue(RegexUtils.isPhoneNumber("13800000000"));
        assertFalse(RegexUtils.isPhoneNumber("23800000000"));
        assertFalse(RegexUtils.isPhoneNumber("1380000000"));
        assertFalse(RegexUtils.isPhoneNumber("1380000000a"));
    }

    @Test
    public void passwordIsSixToEighteenLettersOrDigits() {
        assertTrue(RegexUtils.isValidPassword("abc123"));
        assertFalse(RegexUtils.isValidPassword("abc12"));
        // Twenty characters exceed the eighteen allowed.
        assertFalse(RegexUtils.isValidPassword("abcdefghij0123456789"));
        assertFalse(RegexUtils.isValidPassword("abc 123"));
    }

    @Test
    public void verifyCodeIsSixDigits() {
        assertTrue(RegexUtils.isVerifyCode("012345"));
        assertFalse(RegexUtils.isVerifyCode("01234"));
        assertFalse(RegexUtils.isVerifyCode("01234a"));
    }
}
