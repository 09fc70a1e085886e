/*
 * Stand-in for the senydevpkg utility library (not served by any registry): log lines go to
 * android.util.Log with the tag "ALog".
 */
package org.senydevpkg.utils;

import android.util.Log;

public class ALog {

    public static void i(String msg) {
        Log.i("ALog", String.valueOf(msg));
    }
}
