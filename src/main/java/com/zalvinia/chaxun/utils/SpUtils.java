/*
 * Reads and writes values in the private preferences file config, including the saved pay-URL
 * intercept rule and an order id for one payment channel.
 */
package com.zalvinia.chaxun.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences "config" 的读写。
 */
public class SpUtils {
    private static final String NAME = "config";
    private static final String PAY_URL_INTERCEPT = "payUrlIntercept";
    private static final String WX_ORDER = "wxOrder";

    /**
     * Fetched on each call; the Context only locates the file, so any Context of the app reads the
     * same values.
     */
    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        // apply writes to disk in the background and returns at once, yet a later read in the same
        // process already sees the new value.
        getSp(context).edit().putInt(key, value).apply();
    }

    //支付地址拦截规则
    public static String getPayUrlIntercept(Context context, String defValue) {
        // Returns defValue when the key has never been written.
        return getSp(context).getString(PAY_URL_INTERCEPT, defValue);
    }

    public static void setPayUrlIntercept(Context context, String value) {
        getSp(context).edit().putString(PAY_URL_INTERCEPT, value).apply();
    }

    //微信支付的订单号
    public static String getWxOrder(Context context, String defValue) {
        return getSp(context).getString(WX_ORDER, defValue);
    }

    public static void setWxOrder(Context context, String value) {
        getSp(context).edit().putString(WX_ORDER, value).apply();
    }
}
