package com.eltetro.tianzun.app.lhdjapplication.utils;

import java.util.regex.Pattern;

/**
 * Checks mainland China mobile numbers.
 */
public class PhoneFormatCheckUtils {

    private static final Pattern CHINA_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * True for 11 digits whose first two are 13 to 19, for example "13800138000".
     */
    public static boolean isChinaPhoneLegal(String phone) {
        return phone != null && CHINA_PHONE.matcher(phone).matches();
    }
}
