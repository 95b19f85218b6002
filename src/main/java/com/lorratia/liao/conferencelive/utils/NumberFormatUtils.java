/*
 * String helpers for display: money with two decimals, a masked phone number, and large counts
 * shortened with a 万 suffix.
 */
package com.lorratia.liao.conferencelive.utils;

import android.text.TextUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 数字格式转换工具类
 */

public class NumberFormatUtils {

    /**
     * 保留小数点后两位
     * @param s
     * @return
     */
    public static String formatMoney(String s) {
        String money = "0.00";
        if (!TextUtils.isEmpty(s)) {
            // Uses the default-locale number format with exactly two decimals, half-up rounding
            // and no grouping, e.g. "1234.5" becomes "1234.50"; a non-numeric string makes
            // parseDouble throw.
            NumberFormat format = NumberFormat.getNumberInstance();
            format.setMaximumFractionDigits(2);
            format.setMinimumFractionDigits(2);
            format.setRoundingMode(RoundingMode.HALF_UP);
            format.setGroupingUsed(false);
            money = format.format(Double.parseDouble(s));
        } else {
            return money;
        }
        return money;
    }

    /**
     * 隐藏手机号码中的几位
     * @param number
     * @return
     */
    public static String maskPhoneNumber(String number) {

        String masked = null;
        if (!TextUtils.isEmpty(number)) {
            int length = number.length();
            // Keeps the first three and last four characters, e.g. "12345678901" becomes
            // "123****8901"; the input needs at least four characters.
            masked = number.substring(0, 3) + "****" + number.substring(length - 4, length);
        }
        return masked;
    }

    /**
     * 数字转化处理，大于一万的加单位，例如2.8万
     * @param str 数字字符串
     * @return String
     */
    public static String formatNumber(String str){
        //如果传值传入的字符串有空的，全部改为0
        if(str == null || str.equals("0") || str.equals("0.0")){
            str = "0";
        }else{
            try {
                double value = Double.valueOf(str);
                // Values of 10000 and up are divided by 10000 and shown with two decimals, e.g.
                // "25000" gives "2.50万"; smaller or unparseable values come back unchanged.
                if (value >= 10 * 1000) {
                    DecimalFormat decimalFormat = new DecimalFormat("#.00");
                    str = decimalFormat.format(value / 10000) + "万";
                }
            } catch (Exception e) {
                return str;
            }
        }
        return str;
    }
}
