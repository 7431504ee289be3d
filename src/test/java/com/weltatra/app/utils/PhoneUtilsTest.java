/*
 * Checks PhoneUtils on Malaysian numbers (country code 60). Spaces, dashes and a leading 0 or +60
 * are accepted, while input that is too short or has no digits is rejected. Cleaning strips the
 * formatting, the leading 0 and the +60 prefix, and gives an empty string when there are no
 * digits.
 */
package com.weltatra.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhoneUtilsTest {

    @Test
    public void malaysianNumbersAreCheckedAndCleaned() {
        assertTrue(PhoneUtils.isValidNumber(60, "012-345 6789"));
        assertTrue(PhoneUtils.isValidNumber(60, "+60 11 1234 5678"));
        assertFalse(PhoneUtils.isValidNumber(60, "12345"));
        assertTrue(PhoneUtils.isPossibleNumber(60, "0123456789"));
        assertFalse(PhoneUtils.isPossibleNumber(60, "12"));
        assertFalse(PhoneUtils.isPossibleNumber(60, "phone"));

        assertEquals("123456789", PhoneUtils.getCleanPhoneNumber(60, "012-345 6789"));
        assertEquals("123456789", PhoneUtils.getCleanPhoneNumber(60, "+60123456789"));
        assertEquals("", PhoneUtils.getCleanPhoneNumber(60, "phone"));
    }
}
