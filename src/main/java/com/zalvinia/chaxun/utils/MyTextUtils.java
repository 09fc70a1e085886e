/*
 * Trims before both tests, so ' null ' also counts as empty.
 */
package com.zalvinia.chaxun.utils;

/**
 * 字符串判空："null"、空串、只有空白都算空。
 */
public class MyTextUtils {

    public static boolean isNull(String text) {
        return text == null || text.trim().length() == 0 || "null".equals(text.trim());
    }
}
