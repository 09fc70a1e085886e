/*
 * Displays an image through an image matrix. center() fits the drawable inside the padded area
 * with its aspect ratio kept, centres it, and records that fit as baseScale. Pinch gestures scale
 * the matrix around the focal point, limited to between baseScale and four times it, and reaching
 * the lower limit re-centres. center() runs on construction, on each new drawable and on each size
 * change, so any zoom is reset at those times.
 */
package com.zalvinia.chaxun.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 双指缩放的图片，新图片或center()时居中适应显示
 */
public class ZoomImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private Matrix matrix;
    private float baseScale = 1f;
    private ScaleGestureDetector scaleDetector;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        // MATRIX scale type is required for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // Usually returns early here, because the view has no size yet; onSizeChanged repeats the
        // fit once it does.
        center();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 父类构造方法中也会调用，此时matrix还未创建
        if (matrix != null) {
            center();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        center();
    }

    /**
     * 重置为居中适应显示
     */
    public void center() {
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || vw <= 0 || vh <= 0) {
            // Leaves the old matrix untouched when there is nothing to fit yet, for example before
            // layout or for a drawable with no intrinsic size, such as a ColorDrawable.
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // For a 1000x800 view and a 2000x1000 image, min(0.5, 0.8) = 0.5, so the image is drawn
        // 1000x500 and shifted down by 150.
        baseScale = Math.min((float) vw / dw, (float) vh / dh);
        matrix.setScale(baseScale, baseScale);
        matrix.postTranslate((vw - dw * baseScale) / 2, (vh - dh * baseScale) / 2);
        setImageMatrix(matrix);
    }

    private float getCurrentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // The scale is uniform, so the X entry stands for both axes; this holds while only
        // setScale and equal-factor postScale change the matrix.
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Always consumes the event, so this view receives the whole gesture even when no scaling
        // happens.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (getDrawable() == null) {
                return false;
            }
            float current = getCurrentScale();
            float target = current * detector.getScaleFactor();
            // With baseScale 0.5, the target is kept within 0.5 to 2.0.
            target = Math.max(baseScale, Math.min(target, baseScale * MAX_ZOOM));
            if (target <= baseScale) {
                // 缩回原大小时重新居中
                center();
                return true;
            }
            // Turns the absolute target into a relative postScale: current 1.0 and target 1.2 give
            // a factor of 1.2 around the focus.
            float factor = target / current;
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            setImageMatrix(matrix);
            return true;
        }
    }
}
