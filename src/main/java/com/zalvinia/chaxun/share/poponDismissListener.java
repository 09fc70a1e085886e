/*
 * Sets the given shadow view to INVISIBLE when the popup closes, which keeps its layout space; a
 * null shadow does nothing.
 */
package com.zalvinia.chaxun.share;

import android.view.View;
import android.widget.PopupWindow;

/**
 * 分享弹窗关闭时隐藏阴影
 */
public class poponDismissListener implements PopupWindow.OnDismissListener {
    private View shadow;

    public poponDismissListener(View shadow) {
        this.shadow = shadow;
    }

    @Override
    public void onDismiss() {
        // 隐藏阴影
        if (shadow != null) {
            shadow.setVisibility(View.INVISIBLE);
        }
    }
}
