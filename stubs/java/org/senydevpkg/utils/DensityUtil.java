/*
 * Stand-in for the senydevpkg utility library (not served by any registry): dp to pixels.
 */
package org.senydevpkg.utils;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (density * dpValue + 0.5f);
    }
}
