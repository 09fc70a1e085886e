/*
 * Shows one web page in a WebView and swaps loading, no-network and load-failed views around it.
 * newInstance stores the URL in the fragment arguments and onCreate reads it back. onViewCreated
 * then finds the views, sets the tap listener and configures the WebView and its two clients, and
 * only after that loads the URL. Two flags, isFalse and canRefreah, are shared by the
 * WebViewClient, the WebChromeClient and onClick: an error callback sets both, and a tap on the
 * content area clears them and reloads the same URL.
 */
package com.zalvinia.chaxun.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvinia.chaxun.Filed.ChaXunFiled;
import com.zalvinia.chaxun.R;
import com.zalvinia.chaxun.utils.GetLocalVerSion;
import com.zalvinia.chaxun.utils.NetUtils;

import org.senydevpkg.utils.ALog;

/**
 * @des 网页WebView fragment
 */
public class H5Fragment extends Fragment implements View.OnClickListener{

    /**
     * Set in onCreateView and used by initWebView and both clients for network checks, so none of
     * them may run before the view is inflated.
     */
    private Context context;
    /**
     * Stays null when the fragment has no arguments; a tap retry then does nothing because of the
     * isEmpty check in onClick.
     */
    private String murl;

    private WebView webView;

    private RelativeLayout rl_content;    //内容布局，出错时点击刷新
    private TextView tv_failed_network; //网络连接失败提示
    /**
     * isFalse is set by onReceivedError and read by onPageFinished and onProgressChanged;
     * canRefreah only gates onClick.
     */
    private boolean isFalse, canRefreah;//页面是否出错、是否可点击刷新
    private LinearLayout pb_loading;
    private TextView tv_failed; //页面加载失败。

    public H5Fragment() {
        // Required empty public constructor
    }

    /**
     * Passing the URL through setArguments lets the framework hand it back when it recreates the
     * fragment with the empty constructor.
     */
    public static H5Fragment newInstance(String url) {

        H5Fragment fragment = new H5Fragment();
        Bundle args = new Bundle();
        args.putString("murl", url);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            murl = getArguments().getString("murl");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        context = getContext();
        View view = inflater.inflate(R.layout.fragment_h5, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: initWebView uses the views found by initView, and initData comes last so
        // the first load already has the settings, the user agent and both clients.
        initView(view);
        initListener();
        initWebView();
        initData();
    }

    private void initListener() {
        rl_content.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {

        webView = (WebView) view.findViewById(R.id.wv_itemNews);
        rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
        pb_loading = (LinearLayout) view.findViewById(R.id.pb_loading);
        tv_failed = (TextView) view.findViewById(R.id.tv_failed);
        tv_failed_network = (TextView) view.findViewById(R.id.tv_failed_network);

    }

    private void initData() {
        webView.loadUrl(murl);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_content:
                // canRefreah becomes true only after a load error, so taps on the content area do
                // nothing until a page has failed; the retry below clears it again.
                if (!canRefreah) return;

                // With an empty URL the tap is ignored and canRefreah stays true, so later taps
                // try again.
                if (!TextUtils.isEmpty(murl)) {
                    ALog.i("点击刷新");
                    isFalse = false;
                    canRefreah = false;
                    pb_loading.setVisibility(View.VISIBLE);
                    tv_failed_network.setVisibility(View.INVISIBLE);//隐藏网络。
                    tv_failed.setVisibility(View.INVISIBLE);
                    webView.loadUrl(murl);
                }
                break;
        }
    }

    /**
     * 定义WebView 属性
     */
    private void initWebView() {

        //启用绘图缓存
        webView.setDrawingCacheEnabled(true);

        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true); // 支持缩放
        settings.setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(false);//水平滚动条
        webView.setVerticalScrollBarEnabled(false);//竖直滚动条

        // Both branches set LOAD_NO_CACHE, so the cache mode does not depend on the network; only
        // the loading indicator differs, and it stays hidden when offline.
        if (!NetUtils.isNetWorkConnected(context.getApplicationContext())) {
            // 不使用缓存
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            pb_loading.setVisibility(View.INVISIBLE);
        } else {
            // 不使用缓存
            pb_loading.setVisibility(View.VISIBLE);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 不阻止加载网络图片
        settings.setBlockNetworkImage(false);
        settings.setDisplayZoomControls(false);
        //在UserAgent中添加应用标志、渠道号和版本号
        String userAgent = settings.getUserAgentString();
        // The user agent becomes the WebView default, a space, then ChaXunFiled.HshdChaxun, the
        // Channel_ID meta-data value and the local version, joined by slashes.
        userAgent = userAgent + " " + ChaXunFiled.HshdChaxun + "/" + NetUtils.getAppMetaData(context.getApplicationContext(), ChaXunFiled.Channel_ID) + "/" + GetLocalVerSion.getLoaclVersion(context.getApplicationContext());
        Log.i("代理 ", userAgent);
        settings.setUserAgentString(userAgent);
        // 页面渲染优先级
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Below KITKAT, automatic image loading starts off and onPageFinished turns it on, so on
        // those devices images load only after the page itself has finished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i("WEBVIEW", "页面加载开始");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                Log.i("WEBVIEW", "页面加载完成了");
                pb_loading.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                //启用图片加载
                if (!webView.getSettings().getLoadsImagesAutomatically()){
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                // onPageFinished also fires after onReceivedError, so the error views are set
                // again here from the current network state; otherwise the lines above would leave
                // the WebView visible over the failure.
                if (isFalse) {//加载H5页面 出现 无网络 和 页面出错情况

                    if (!NetUtils.isNetWorkConnected(context.getApplicationContext())) {
                        canRefreah = true;
                        webView.setVisibility(View.GONE);
                        tv_failed_network.setVisibility(View.VISIBLE);
                        tv_failed.setVisibility(View.INVISIBLE);
                    } else {
                        webView.setVisibility(View.INVISIBLE);
                        tv_failed_network.setVisibility(View.INVISIBLE);
                        tv_failed.setVisibility(View.VISIBLE);//显示页面加载出错
                    }

                }

            }

            /**
             * 拦截电话链接，其余链接交给当前webView处理
             *
             * @param view
             * @param url  加载地址
             * @return true表示已自行处理，否则由父类决定
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer instead of loading. The intent gets
                // FLAG_ACTIVITY_NEW_TASK, and returning true stops the WebView from handling the
                // URL itself.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                }
                // Any other URL falls to the default WebViewClient behaviour, which returns false
                // and lets this WebView load it.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                Log.i("WEBVIEW", "页面出错了");
                // Setting both flags keeps the error view in onPageFinished and onProgressChanged
                // and lets a tap on rl_content retry.
                isFalse = true;
                canRefreah = true;
                pb_loading.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.GONE);

                if (!NetUtils.isNetWorkConnected(context.getApplicationContext())) {
                    tv_failed_network.setVisibility(View.VISIBLE);
                    tv_failed.setVisibility(View.INVISIBLE);
                } else {
                    tv_failed_network.setVisibility(View.INVISIBLE);
                    tv_failed.setVisibility(View.VISIBLE);//显示页面加载出错
                }


            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                ALog.i("WEBVIEW 进度 " + newProgress);
                // Above 10 percent a load that has not failed is treated as going well, and both
                // messages are cleared. After onReceivedError the WebView's own error page also
                // makes progress, so the error flag stays until a tap retries.
                if (newProgress > 10 && !isFalse) {
                    tv_failed_network.setVisibility(View.INVISIBLE);
                    tv_failed.setVisibility(View.INVISIBLE);
                    pb_loading.setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
