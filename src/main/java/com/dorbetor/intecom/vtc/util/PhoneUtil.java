/*
 * Checks whether a string looks like a ten-digit mobile number by testing its length and its first
 * three characters against a fixed prefix set. The set is filled once in the static initializer.
 * It is public and mutable, so prefixes added to it at runtime also count as valid.
 */
package com.dorbetor.intecom.vtc.util;

import java.util.HashSet;
import java.util.Set;

public class PhoneUtil {
    /**
     * Holds three-character prefixes; a HashSet gives constant-time lookup and ignores duplicate
     * adds.
     */
    public static Set<String> TEN_NUMBER_PHONE_PREFIX = new HashSet<String>();
    static{
        TEN_NUMBER_PHONE_PREFIX.add("096");
        TEN_NUMBER_PHONE_PREFIX.add("097");
        TEN_NUMBER_PHONE_PREFIX.add("098");
        TEN_NUMBER_PHONE_PREFIX.add("086");
        TEN_NUMBER_PHONE_PREFIX.add("091");
        TEN_NUMBER_PHONE_PREFIX.add("094");
        TEN_NUMBER_PHONE_PREFIX.add("088");
        TEN_NUMBER_PHONE_PREFIX.add("090");
        TEN_NUMBER_PHONE_PREFIX.add("093");
        TEN_NUMBER_PHONE_PREFIX.add("089");
        TEN_NUMBER_PHONE_PREFIX.add("095");
        TEN_NUMBER_PHONE_PREFIX.add("092");
        TEN_NUMBER_PHONE_PREFIX.add("099");
        TEN_NUMBER_PHONE_PREFIX.add("032");
        TEN_NUMBER_PHONE_PREFIX.add("033");
        TEN_NUMBER_PHONE_PREFIX.add("034");
        TEN_NUMBER_PHONE_PREFIX.add("035");
        TEN_NUMBER_PHONE_PREFIX.add("036");
        TEN_NUMBER_PHONE_PREFIX.add("037");
        TEN_NUMBER_PHONE_PREFIX.add("038");
        TEN_NUMBER_PHONE_PREFIX.add("039");
        TEN_NUMBER_PHONE_PREFIX.add("081");
        TEN_NUMBER_PHONE_PREFIX.add("082");
        TEN_NUMBER_PHONE_PREFIX.add("083");
        TEN_NUMBER_PHONE_PREFIX.add("084");
        TEN_NUMBER_PHONE_PREFIX.add("085");
        TEN_NUMBER_PHONE_PREFIX.add("076");
        TEN_NUMBER_PHONE_PREFIX.add("077");
        TEN_NUMBER_PHONE_PREFIX.add("078");
        TEN_NUMBER_PHONE_PREFIX.add("079");
        TEN_NUMBER_PHONE_PREFIX.add("070");
        TEN_NUMBER_PHONE_PREFIX.add("056");
        TEN_NUMBER_PHONE_PREFIX.add("052");
        TEN_NUMBER_PHONE_PREFIX.add("058");
        TEN_NUMBER_PHONE_PREFIX.add("059");
    }

    /**
     * "0981234567" has length 10 and prefix "098" in the set, so it gives true. "098123456" (nine
     * characters) and "0101234567" (prefix "010" absent) give false. Only the length and the
     * prefix are tested; the other seven characters are not examined.
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        if (phoneNumber==null || phoneNumber.isEmpty() || phoneNumber.length()!=10) {
            return false;
        }
        // The substring is in range because the length was required to be exactly 10 above.
        String prefix = phoneNumber.substring(0,3);
        return TEN_NUMBER_PHONE_PREFIX.contains(prefix);
    }
}
