/*
 * A LinearLayout that every constructor sets to vertical after the superclass has read its
 * attributes, so an orientation given in XML is overridden.
 */
package com.zalvinia.chaxun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 新闻页的竖直容器：头部、分类标签、新闻分页
 */
public class StickyNavLayout extends LinearLayout {

    public StickyNavLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public StickyNavLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }
}
