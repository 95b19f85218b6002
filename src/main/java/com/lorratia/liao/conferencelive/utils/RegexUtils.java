/*
 * Static validators for input text. Each one compiles its pattern on every call and uses
 * matches(), so the whole string must fit; a null argument throws NullPointerException.
 */
package com.lorratia.liao.conferencelive.utils;

import java.util.regex.Pattern;

public class RegexUtils {

    // 检验手机号码
    public static boolean isPhoneNumber(String phoneNumber) {
        // "1" followed by exactly 10 digits, for example "12345678901".
        String regex = "1\\d{10}";
        return Pattern.compile(regex).matcher(phoneNumber).matches();
    }

    // 密码验证，长度6-18位，由数字和字母组成
    public static boolean isValidPassword(String password) {
        String regex = "^[a-zA-Z0-9]{6,18}$";
        return Pattern.compile(regex).matcher(password).matches();
    }

    // 验证码检验
    public static boolean isVerifyCode(String code) {
        // Exactly six digits.
        String regex = "^[0-9]{6}";
        return Pattern.compile(regex).matcher(code).matches();
    }
}
