/*
 * A GridView that watches vertical drags and tells a registered listener to hide something once
 * the finger has moved far enough upward. ACTION_DOWN stores the y position in downY. Each
 * ACTION_MOVE compares that start point with the current y against a tenth of the display height,
 * which it reads from the hosting Activity. Every event is still passed to GridView afterwards, so
 * normal scrolling keeps working.
 */
package com.zalvinia.chaxun.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.GridView;

public class SearchGridView extends GridView {
    /**
     * Kept so onTouchEvent can cast it to Activity and read the display height, which means the
     * view needs an Activity context.
     */
    private Context context;
    private float downY;
    private HideUsualListeneristener hideListener;
    public SearchGridView(Context context) {
        super(context);
        this.context=context;
    }

    public SearchGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public SearchGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY=ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                Activity context= (Activity) this.context;
                float moveY=ev.getY();
                System.out.println(downY+"--距离--"+moveY);
                // 上拉超过屏幕高度的十分之一时隐藏
                if (downY-moveY>context.getWindowManager().getDefaultDisplay().getHeight()/10){
                    Log.i("SearchGridView","上拉导致隐藏");
                    hideListener.hide();
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        return super.onTouchEvent(ev);
    }

    public void setHideUsualListener(HideUsualListeneristener hideListener) {
        this.hideListener = hideListener;
    }
    public interface HideUsualListeneristener{
        void hide();
    }
}
