/*
 * Watches touches on a grid and calls the listener once per gesture when the finger drags downward
 * past a tenth of the screen height while the grid sits at its top. ACTION_DOWN records the start
 * point and re-arms the callback. Each MOVE tests the distance. Every event is still passed to
 * GridView afterward, so scrolling and item clicks keep working.
 */
package com.zalvinia.chaxun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * App grid that calls its listener's hideGrdiView() when the finger pulls down far enough while
 * the grid is at its top (the mirror of SearchGridView), and still scrolls normally.
 */
public class AppListGridView extends GridView {
    /**
     * Y of the last ACTION_DOWN in view coordinates; the pull distance is measured from this
     * point.
     */
    private float downY;
    // 每次按下只回调一次
    private boolean called;
    private HideListener hideListener;

    public AppListGridView(Context context) {
        super(context);
    }

    public AppListGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppListGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                called = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The threshold uses integer division, so a 1920-pixel-tall screen needs more than
                // 192 px; only downward movement counts, because the difference must be positive.
                float moveY = ev.getY();
                // 在顶部下拉超过屏幕高度的十分之一时隐藏
                if (!called && isAtTop()
                        && moveY - downY > getResources().getDisplayMetrics().heightPixels / 10) {
                    // Set before the callback so later MOVE events in the same gesture cannot fire
                    // it again; only the next ACTION_DOWN clears it.
                    called = true;
                    Log.i("AppListGridView", "下拉导致隐藏");
                    if (hideListener != null) {
                        hideListener.hideGrdiView();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = getChildAt(0);
        // An empty grid counts as being at the top; otherwise the first row must not be scrolled
        // above the top padding.
        return first == null || first.getTop() >= getPaddingTop();
    }

    public void setOnHideListener(HideListener hideListener) {
        this.hideListener = hideListener;
    }

    public interface HideListener {
        void hideGrdiView();
    }
}
