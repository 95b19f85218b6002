/*
 * Splits a phone number into groups of 3, 4 and the rest, joined by a separator the caller gives.
 */
package com.lorratia.liao.conferencelive.utils;

/**
 * 手机号码格式转化
 */

public class PhoneFormatUtils {

    /**
     * 格式化手机号码，格式为：
     * XXX XXXX XXXX
     *
     * @param phone
     * @param spaceChar
     * @return
     */
    public static String formatPhoneNumber(String phone, String spaceChar) {
        // Null input or input shorter than 11 characters yields an empty string; e.g.
        // "12345678901" with " " gives "123 4567 8901", and any extra characters stay in the last
        // group.
        if (phone != null && phone.length() >= 11) {
            String phoneStart = phone.substring(0, 3);
            String phoneMedium = phone.substring(3, 7);
            String phoneEnd = phone.substring(7, phone.length());
            StringBuffer formatPhone = new StringBuffer();
            formatPhone.append(phoneStart)
                    .append(spaceChar)
                    .append(phoneMedium)
                    .append(spaceChar)
                    .append(phoneEnd);
            return formatPhone.toString();
        }
        return "";
    }
}
