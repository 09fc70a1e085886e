/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex characters; b & 0xff
 * stops negative bytes from printing sign-extended.
 */
package com.zalvinia.chaxun.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要，小写十六进制。
 */
public class MD5Utils {

    public static String encode(String text) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
