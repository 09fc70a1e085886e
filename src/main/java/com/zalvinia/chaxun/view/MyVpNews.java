/*
 * A SelfMenuViewPager that adds no behaviour, only the constructors used from code and from layout
 * inflation.
 */
package com.zalvinia.chaxun.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 新闻分类的ViewPager
 */
public class MyVpNews extends SelfMenuViewPager {

    public MyVpNews(Context context) {
        super(context);
    }

    public MyVpNews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
