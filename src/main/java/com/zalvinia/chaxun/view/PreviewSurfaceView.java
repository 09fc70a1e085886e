/*
 * A SurfaceView subclass that adds nothing beyond the constructor used when inflating from a
 * layout.
 */
package com.zalvinia.chaxun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 相机预览
 */
public class PreviewSurfaceView extends SurfaceView {

    public PreviewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
