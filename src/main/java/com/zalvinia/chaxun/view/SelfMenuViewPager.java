/*
 * A ViewPager that, when a touch starts, stops its parent from intercepting the gesture unless the
 * first page is showing. Swipes on later pages therefore stay inside this pager, while on page 0
 * the parent can still take the horizontal gesture.
 */
package com.zalvinia.chaxun.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 解决自定义条目左右滑动中与父类v4、viewpager的冲突
 */
public class SelfMenuViewPager extends ViewPager {
    private float downX;
    private float downY;


    public SelfMenuViewPager(Context context) {
        super(context);
    }

    public SelfMenuViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                System.out.println("请求父类-----按下"+getCurrentItem());
                if (getCurrentItem()!=0){
                    System.out.println("请求父类");
                    //请求不拦截事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }
}
