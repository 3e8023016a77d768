package com.eltetro.tianzun.app.lhdjapplication.utils;

import android.content.Context;

import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;

/**
 * Reads the server's reply envelope {"code": "...", "msg": "...", "data": ...} and holds small
 * string helpers.
 */
public class StringUtil {

    /** Shown when the code says the phone number is already registered. */
    private static final String PHONE_REGISTERED_TEXT = "该手机号已注册";
    /** Shown when the reply cannot be read as an envelope. */
    private static final String BAD_REPLY_TEXT = "网络异常";
    /** Shown for a failure reply that carries no message. */
    private static final String FAILED_TEXT = "操作失败";

    /**
     * True when the reply's code is MConstants.SUCCESS_CODE. A null or unreadable reply is false.
     */
    public static boolean isOk(String responseJson) {
        String code = getCode(responseJson);
        return code != null && code.equals(MConstants.SUCCESS_CODE);
    }

    /**
     * Success test for the register and password replies. The caller shows failToast otherwise.
     */
    public static boolean isRegister(String responseJson, Context ctx) {
        return isOk(responseJson);
    }

    /**
     * Success test for the code-sending replies. The caller shows failToast otherwise.
     */
    public static boolean isPhoneRegister(String responseJson, Context ctx) {
        return isOk(responseJson);
    }

    /**
     * Shows why a reply failed: a fixed text for MConstants.PHONE_CODE or an unreadable reply,
     * otherwise the reply's msg.
     */
    public static void failToast(String responseJson, Context ctx) {
        JSONObject obj = parse(responseJson);
        String text;
        if (obj == null) {
            text = BAD_REPLY_TEXT;
        } else if (MConstants.PHONE_CODE.equals(obj.optString("code"))) {
            text = PHONE_REGISTERED_TEXT;
        } else {
            text = obj.optString("msg");
            if (isEmpty(text)) {
                text = FAILED_TEXT;
            }
        }
        Toast.show(ctx, text, 0);
    }

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * "" for null, otherwise the string itself.
     */
    public static String emptyString(String s) {
        return s == null ? "" : s;
    }

    /**
     * The form in which the local user row keeps a password: SHA-256 of the user ID and the
     * password, in hex, so the row never holds the password itself.
     */
    public static String hashPwd(String userID, String pwd) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((userID + ":" + pwd).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String getCode(String responseJson) {
        JSONObject obj = parse(responseJson);
        return obj == null ? null : obj.optString("code", null);
    }

    private static JSONObject parse(String responseJson) {
        if (responseJson == null) {
            return null;
        }
        try {
            return new JSONObject(responseJson);
        } catch (JSONException e) {
            return null;
        }
    }
}
