/*
 * Records finger strokes into one Path, drawn with a wide translucent round stroke, and tracks the
 * bounding box of every touched point. Touches are ignored until setCanTouch(true). When a finger
 * lifts, it broadcasts an intent so listeners know a stroke has finished. getSmearRegion then
 * gives the smeared area in window coordinates, and redo clears the path and the box.
 */
package com.zalvinia.chaxun.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 涂抹选字：手指划过的地方画一条半透明的粗线，记录涂抹区域的外框。
 */
public class PaintView extends View {
    private Paint paint;
    private Path path;
    /**
     * Stroke width in pixels, 30 dp; getSmearRegion widens the box by half of it so the region
     * covers the whole painted line, not just the finger's centre.
     */
    private float strokeWidth;
    /**
     * False by default, so the view passes touches through until it is enabled.
     */
    private boolean canTouch;
    // 所有点的外框，未涂抹时为空
    private RectF bounds = new RectF();
    /**
     * Needed because union(x, y) only grows the existing rectangle. The first point must set the
     * box directly, or the empty box at (0,0) would pull the origin into the region.
     */
    private boolean hasSmear;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 2.0 this gives 60 px.
        strokeWidth = 30 * getResources().getDisplayMetrics().density;
        path = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x80FFD700);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouch) {
            // Returning false lets the touch go on to the views beneath.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                // 单击也画一个点
                path.lineTo(x + 0.1f, y);
                addPoint(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                addPoint(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                addPoint(x, y);
                if (hasSmear) {
                    getContext().sendBroadcast(new Intent("com.hshd.isTouch"));
                }
                break;
        }
        // Redraws after every handled event, including those outside the three cases, such as
        // ACTION_CANCEL; returning true keeps the rest of the gesture coming here.
        invalidate();
        return true;
    }

    private void addPoint(float x, float y) {
        if (!hasSmear) {
            bounds.set(x, y, x, y);
            hasSmear = true;
        } else {
            bounds.union(x, y);
        }
    }

    /**
     * 清除涂抹
     */
    public void redo() {
        path.reset();
        bounds.setEmpty();
        hasSmear = false;
        invalidate();
    }

    /**
     * @return 涂抹区域 {left, top, width, height}，以窗口坐标计；未涂抹时为整个视图
     */
    public int[] getSmearRegion() {
        // At least 1, so the clamp ranges below stay valid even before layout, when the size is 0.
        int w = Math.max(getWidth(), 1);
        int h = Math.max(getHeight(), 1);
        int left = 0;
        int top = 0;
        int right = w;
        int bottom = h;
        if (hasSmear) {
            float half = strokeWidth / 2;
            // With stroke 60 (half 30), bounds.left 10 gives floor(-20), clamped to 0, and
            // bounds.right 500 gives 530.
            left = clamp((int) Math.floor(bounds.left - half), 0, w - 1);
            top = clamp((int) Math.floor(bounds.top - half), 0, h - 1);
            // right is kept at least left + 1, and bottom at least top + 1, so the width and
            // height are never zero.
            right = clamp((int) Math.ceil(bounds.right + half), left + 1, w);
            bottom = clamp((int) Math.ceil(bounds.bottom + half), top + 1, h);
        }
        int[] location = new int[2];
        // Adds the view's offset in its window, so the box lines up with window coordinates rather
        // than with this view.
        getLocationInWindow(location);
        // Returns width and height, not right and bottom; with no smear it is the whole view at
        // its window position.
        return new int[]{location[0] + left, location[1] + top, right - left, bottom - top};
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
