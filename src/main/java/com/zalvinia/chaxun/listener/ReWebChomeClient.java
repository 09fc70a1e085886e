/*
 * Routes file-picker requests from a WebView to the one callback object set by the host screen.
 * Older WebView builds call the two openFileChooser overloads, which are not overrides, and newer
 * builds call onShowFileChooser. Each path forwards the WebView's value callback, so the host can
 * later deliver the chosen file or files through it.
 */
package com.zalvinia.chaxun.listener;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页中的文件选择交给OpenFileChooserCallBack处理
 */
public class ReWebChomeClient extends WebChromeClient {
    private OpenFileChooserCallBack mOpenFileChooserCallBack;

    public void setOpenFileChooserCallBack(OpenFileChooserCallBack callBack) {
        mOpenFileChooserCallBack = callBack;
    }

    // 旧版WebView的隐藏回调
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        if (mOpenFileChooserCallBack != null) {
            mOpenFileChooserCallBack.openFileChooserCallBack(uploadMsg, acceptType);
        }
    }

    /**
     * The capture hint is dropped; this overload behaves exactly like the two-argument one.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        // Returning false tells the WebView that no chooser will be shown, so it does not wait on
        // filePathCallback.
        if (mOpenFileChooserCallBack == null) {
            return false;
        }
        mOpenFileChooserCallBack.showFileChooserCallBack(filePathCallback);
        return true;
    }

    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback);
    }
}
