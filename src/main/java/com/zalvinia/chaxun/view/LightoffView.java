/*
 * An ImageView subclass that adds nothing beyond the constructor used when inflating from a
 * layout.
 */
package com.zalvinia.chaxun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 闪光灯按钮
 */
public class LightoffView extends ImageView {

    public LightoffView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
