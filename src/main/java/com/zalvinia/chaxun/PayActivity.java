/*
 * Hosts a server-provided payment page in a WebView and carries out the payment that the page
 * requests through Alipay, WeChat or QQ, then checks the resulting order with the server. The page
 * calls the JavaScript bridge "jsTraffic", which reaches PayImpl.callPay. That fetches payment
 * parameters via PayUtils and, by pay_source, starts one of the three payment SDKs. Alipay's
 * result comes back on mHandler, while the WeChat and QQ results arrive as broadcasts to
 * CheckOrderReceiver. Every path ends in PayUtils.findPayItems with a FindPayItemsInterfaceImpl,
 * which either redirects to a chat or app screen or asks the user whether the order was paid. The
 * flags isFalse and canRefreah, payHost and the shared progressDialog tie the load, error and
 * retry handling together.
 */
package com.zalvinia.chaxun;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.zalvinia.chaxun.Filed.ChaXunFiled;
import com.zalvinia.chaxun.bean.PayOrderItemBean;
import com.zalvinia.chaxun.bean.PayParamsBean;
import com.zalvinia.chaxun.bean.PayResultContentBean;
import com.zalvinia.chaxun.utils.GetLocalVerSion;
import com.zalvinia.chaxun.utils.MyTextUtils;
import com.zalvinia.chaxun.utils.NetUtils;
import com.zalvinia.chaxun.utils.PayUtils;
import com.zalvinia.chaxun.utils.SpUtils;
import com.zalvinia.chaxun.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.UUID;

import org.senydevpkg.utils.ALog;

/**
 * 支付界面
 */

public class PayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * When pay_url is absent, these two ids are sent to PayUtils.createPayOrder to obtain the page
     * URL; if either is null the failure view is shown instead.
     */
    private String goods_cat_id;
    private String goods_id;
    private String quantity;
    private String extendsX;
    /**
     * Compared with a chat redirect target after a paid order: if they are equal, the activity
     * only finishes instead of opening ChatDetailActivity.
     */
    private String appId;
    private RelativeLayout rl_content;
    private TextView tv_failed;
    private TextView tv_failed_network;
    private TextView tv_title;
    /**
     * When set from the intent, this URL is loaded directly and reloaded on retry; when empty, the
     * URL is fetched from the server on every attempt.
     */
    private String pay_url;
    //支付页所在的网站，只有它的页面留在带支付接口的WebView里
    private String payHost;
    private WebView wv_content;
    /**
     * Set by a load error or an order-creation error. It makes onPageFinished re-show the error
     * view and stops onProgressChanged from revealing the WebView. It is cleared only when the
     * user taps to retry.
     */
    private boolean isFalse;
    private LinearLayout pb_loading;
    /**
     * Gate for tap-to-retry on rl_content. Error paths set it, and onClick clears it before
     * reloading, so repeated taps cannot start several loads at once.
     */
    private boolean canRefreah;
    private ImageView iv_close;
    /**
     * A single non-cancelable spinner shared by the parameter request and every order check; each
     * of their callbacks dismisses it.
     */
    private Dialog progressDialog;
    /**
     * Only ALIPAY_WHAT is posted and handled; the WeChat and QQ results come in through broadcasts
     * instead.
     */
    private static final int ALIPAY_WHAT = 1;
    private static final int WXPAY_WHAT = 2;
    private static final int QQPAY_WHAT = 3;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so order-check broadcasts
     * are only handled while this screen exists.
     */
    private CheckOrderReceiver receiver;
    //微信支付需要的对象
    private IWXAPI msgApi;
    //qq支付要的对象
    private IOpenApi openApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // The views must be bound before initWebView configures them, and the WebView client, user
        // agent and JS bridge must be in place before the first URL is loaded below.
        initView();
        initData();
        initListener();
        initWebView();
        if (TextUtils.isEmpty(pay_url)){
            getPayUrl(goods_cat_id, goods_id);
        }else{
            // payHost is set before loading, because shouldOverrideUrlLoading compares each link's
            // host against it.
            payHost = Uri.parse(pay_url).getHost();
            wv_content.loadUrl(pay_url);
        }
        createProgressDialog();
        //动态注册广播接收器
        registBroadCastReceiver(this);
        //微信支付需要的-获得api 对象
        msgApi=WXAPIFactory.createWXAPI(this, null);
        // The QQ API object is bound to the app id here and is used by callQQPay.
        openApi= OpenApiFactory.getInstance(this, ChaXunFiled.QQPayAppid);
    }

    private void createProgressDialog() {
        // Built once here and recreated lazily wherever it is shown, in case it is null.
        progressDialog = new Dialog(this, R.style.CustomProgressDialog);
        // Not cancelable, so the back key cannot hide it; only the request callbacks dismiss it.
        progressDialog.setCancelable(false);
        View view = View.inflate(this, R.layout.layout_pbdialog, null);
        progressDialog.setContentView(view, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void initView() {
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        tv_title = (TextView) findViewById(R.id.tv_title);
        wv_content = (WebView) findViewById(R.id.wv);
        pb_loading = (LinearLayout) findViewById(R.id.pb_loading);
        tv_failed = (TextView) findViewById(R.id.tv_failed);
        tv_failed_network = (TextView) findViewById(R.id.tv_failed_network);
        iv_close = (ImageView) findViewById(R.id.iv_close);
    }

    /**
     * Without extras every field stays null, so onCreate falls through to getPayUrl, which
     * immediately shows the failure view.
     */
    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            goods_cat_id = bundle.getString("goods_cat_id");
            goods_id = bundle.getString("goods_id");
            quantity = bundle.getString("quantity");
            extendsX = bundle.getString("extendsX");
            appId = bundle.getString("appId");
            pay_url = bundle.getString("pay_url");
        }

    }

    private void initListener() {
        iv_close.setOnClickListener(this);
        rl_content.setOnClickListener(this);
    }

    private void getPayUrl(String goods_cat_id, String goods_id) {
        // This early exit shows the failure view but does not set canRefreah, so tapping retries
        // only if an earlier error already enabled it.
        if (MyTextUtils.isNull(goods_cat_id) || MyTextUtils.isNull(goods_id)) {

            pb_loading.setVisibility(View.INVISIBLE);
            wv_content.setVisibility(View.GONE);
            // The connectivity check only chooses which message appears: the network-failure text
            // or the general failure text.
            if (!NetUtils.isNetWorkConnected(this)) {
                tv_failed_network.setVisibility(View.VISIBLE);
                tv_failed.setVisibility(View.INVISIBLE);
            } else {
                tv_failed_network.setVisibility(View.INVISIBLE);
                tv_failed.setVisibility(View.VISIBLE);
            }
            return;
        }
        PayUtils payUtils = new PayUtils();
        payUtils.createPayOrder(this, goods_cat_id, goods_id);
        payUtils.setPayInterface(new PayUtils.PayInterface() {
            @Override
            public void getPayUrl(String pay_url) {
                // An empty URL is ignored, so the page stays on the loading spinner.
                if (!MyTextUtils.isNull(pay_url)) {
                    // The host is refreshed from the fetched URL so that in-page links stay inside
                    // the WebView.
                    payHost = Uri.parse(pay_url).getHost();
                    wv_content.loadUrl(pay_url);
                }
            }

            @Override
            public void createerror() {
                // Both flags are set so that the page shows the error state and a tap on
                // rl_content requests the URL again.
                isFalse = true;
                canRefreah = true;
                pb_loading.setVisibility(View.INVISIBLE);
                wv_content.setVisibility(View.GONE);
                if (!NetUtils.isNetWorkConnected(PayActivity.this)) {
                    tv_failed_network.setVisibility(View.VISIBLE);
                    tv_failed.setVisibility(View.INVISIBLE);
                } else {
                    tv_failed_network.setVisibility(View.INVISIBLE);
                    tv_failed.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    private void initWebView() {
        wv_content.setDrawingCacheEnabled(true);
        WebSettings settings = wv_content.getSettings();
        // 设置WebView支持缩放
        settings.setBuiltInZoomControls(true);
        //   设置此属性，可任意比例缩放。大视图模式
        settings.setUseWideViewPort(true);
        wv_content.setHorizontalScrollBarEnabled(false);
        wv_content.setVerticalScrollBarEnabled(false);
        // Both branches use LOAD_NO_CACHE; the only difference is whether the loading spinner
        // starts visible.
        if (!NetUtils.isNetWorkConnected(this)) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            pb_loading.setVisibility(View.INVISIBLE);
        } else {

            pb_loading.setVisibility(View.VISIBLE);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkImage(false);
        //显示或隐藏缩放控件
        settings.setDisplayZoomControls(false);
        //设置UA通过http请求头中的User-Agent字段采取服务器和网站提供有针对的服务。
        String userAgent = settings.getUserAgentString();
        // Appends a token such as " <HshdChaxun>/<channel>/<version>" to the default agent, so the
        // server can tell the app, its channel and its version from each request.
        userAgent += " " + ChaXunFiled.HshdChaxun + "/" + NetUtils.getAppMetaData(this, ChaXunFiled.Channel_ID) + "/" + GetLocalVerSion.getLoaclVersion(this);
        Log.i("代理 ", userAgent);
        settings.setUserAgentString(userAgent);
        //支付相关
        PayJs payJs = new PayJs();
        // The page calls methods on the object named "jsTraffic"; PayJs forwards them to
        // PayImpl.callPay, which starts the payment flow.
        wv_content.addJavascriptInterface(payJs, "jsTraffic");
        payJs.setJsCallJava(new PayImpl());

        //设置渲染优先级
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Below KitKat, images are held back during loading and turned on again in
            // onPageFinished.
            settings.setLoadsImagesAutomatically(true);
        } else {
            //低版本在页面加载完成后再加载图片
            settings.setLoadsImagesAutomatically(false);
        }
        wv_content.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i("WEBVIEW", "页面加载开始");

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("WEBVIEW", "页面加载完成了");
                // The page is revealed first; the isFalse check below hides it again if the load
                // had failed.
                pb_loading.setVisibility(View.INVISIBLE);
                wv_content.setVisibility(View.VISIBLE);
                // This restores image loading that was turned off for devices below KitKat.
                if (!wv_content.getSettings().getLoadsImagesAutomatically()) {
                    wv_content.getSettings().setLoadsImagesAutomatically(true);
                }
                // onPageFinished still fires after onReceivedError, so without this check the
                // WebView made visible above would cover the error message.
                if (isFalse) {
                    if (!NetUtils.isNetWorkConnected(PayActivity.this)) {
                        // Only this branch re-enables retry here; the other branch relies on the
                        // error path having already set canRefreah.
                        canRefreah = true;
                        wv_content.setVisibility(View.GONE);
                        tv_failed_network.setVisibility(View.VISIBLE);
                        tv_failed.setVisibility(View.INVISIBLE);
                    } else {
                        wv_content.setVisibility(View.INVISIBLE);
                        tv_failed_network.setVisibility(View.INVISIBLE);
                        tv_failed.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer. Any http or https link whose host differs from
                // payHost opens in an external app, and the method returns true so the WebView
                // does not load it. Other links fall to the default, which returns false, and the
                // WebView loads them itself. While payHost is still null, every http link with a
                // host opens externally.
                boolean handled = false;
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    handled = true;
                } else if (url.startsWith("http") && !TextUtils.equals(payHost, Uri.parse(url).getHost())) {
                    //其他网站用浏览器打开
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    handled = true;
                } else {
                    // The default returns false, so same-host pages and other schemes stay inside
                    // this WebView.
                    handled = super.shouldOverrideUrlLoading(view, url);
                }

                return handled;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.i("WEBVIEW", "页面出错了");
                // Marks the failure so that the later onPageFinished and onProgressChanged calls
                // leave the error view in place, and enables tap-to-retry.
                isFalse = true;
                canRefreah = true;
                pb_loading.setVisibility(View.INVISIBLE);
                wv_content.setVisibility(View.GONE);
                if (!NetUtils.isNetWorkConnected(PayActivity.this)) {
                    tv_failed_network.setVisibility(View.VISIBLE);
                    tv_failed.setVisibility(View.INVISIBLE);
                } else {
                    tv_failed_network.setVisibility(View.INVISIBLE);
                    tv_failed.setVisibility(View.VISIBLE);
                }

            }
        });
        wv_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                ALog.i("WEBVIEW 进度 " + newProgress);
                // Once a load passes 10% without an error, the page is shown early instead of
                // waiting for onPageFinished.
                if (newProgress > 10 && !isFalse) {
                    tv_failed_network.setVisibility(View.INVISIBLE);
                    tv_failed.setVisibility(View.INVISIBLE);
                    pb_loading.setVisibility(View.INVISIBLE);
                    wv_content.setVisibility(View.VISIBLE);

                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Close and back both finish with the same exit animation.
        if (R.id.iv_close == v.getId()) {
            finish();
            overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
        } else if (R.id.rl_content == v.getId()) {
            // Taps on the content area do nothing unless an error path has enabled retry.
            if (canRefreah) {
                ALog.i("点击刷新");
                isFalse = false;
                canRefreah = false;
                pb_loading.setVisibility(View.VISIBLE);
                tv_failed_network.setVisibility(View.INVISIBLE);
                tv_failed.setVisibility(View.INVISIBLE);
                // Retry mirrors onCreate: without a pay_url it asks the server for one again;
                // otherwise it reloads the known URL.
                if (TextUtils.isEmpty(pay_url)) {
                    getPayUrl(goods_cat_id, goods_id);
                } else {
                    wv_content.loadUrl(pay_url);
                }
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PayActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PayActivity"); //保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 捕捉返回键
        // A repeat count of 0 reacts only to the first press, not to the repeats from a held key;
        // the event is still passed to super afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            try {
                finish();
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 支付宝支付逻辑
     */
    private void aliPay(final Activity activity, final String orderInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on its own thread and returns its
        // result map to the UI thread through mHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = ALIPAY_WHAT;
                msg.obj = result;
                // Hands the result map to mHandler, which checks the order on the thread that owns
                // the views.
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the activity,
     * and handleMessage runs there.
     */
    Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (ALIPAY_WHAT==msg.what) {
                @SuppressWarnings("unchecked")
                Map<String, String> result = (Map<String, String>) msg.obj;
                // A null or empty result map is ignored without any message to the user.
                if (result != null && result.size() > 0) {
                    String memo = result.get("memo");
                    String resultContent = result.get("result");
                    // "9000" is Alipay's success status and "6001" means the user cancelled; any
                    // other status is only logged.
                    String resultStatus = result.get("resultStatus");
                    //返回支付包支付结果
                    if ("9000".equals(resultStatus)) {
                        //执行接口检测订单状态
                        if (!MyTextUtils.isNull(resultContent)) {
                            Gson gson=new Gson();
                            // The "result" value is a JSON string; its
                            // alipay_trade_app_pay_response.out_trade_no is the order number that
                            // the server check needs.
                            PayResultContentBean payResultContentBean = gson.fromJson(resultContent, PayResultContentBean.class);
                            if (payResultContentBean != null) {
                                PayResultContentBean.AlipayTradeAppPayResponseBean alipay_trade_app_pay_response = payResultContentBean.getAlipay_trade_app_pay_response();
                                if (alipay_trade_app_pay_response != null) {
                                    String out_trade_no = alipay_trade_app_pay_response.getOut_trade_no();
                                    // Client-side success is not trusted on its own: the order is
                                    // looked up on the server, and the spinner stays up until that
                                    // lookup answers.
                                    if (!TextUtils.isEmpty(out_trade_no)) {
                                        PayUtils payUtils=new PayUtils();
                                        payUtils.setFindPayItemsInterface(new FindPayItemsInterfaceImpl(out_trade_no));
                                        payUtils.findPayItems(PayActivity.this,out_trade_no);
                                        if (progressDialog==null){
                                            createProgressDialog();
                                        }
                                        progressDialog.show();
                                    }
                                }
                            }

                        }
                    } else if ("6001".equals(resultStatus)) {
                        // A cancel only shows a toast; the user stays on the page and can start
                        // payment again.
                        Toast.makeText(PayActivity.this, ChaXunFiled.CancelPay, Toast.LENGTH_SHORT).show();
                    } else {
                        Log.i("alipay", "支付失败" + resultStatus + "   ,   " + resultContent);
                    }
                }

            }

        }
    };

    /**
     * Used whenever the server check is inconclusive. "Cancel" just closes the dialog, while
     * "payment complete" repeats the lookup with the same number. This can loop until the server
     * reports the order as paid or the user cancels.
     */
    private void requestOrderDialog(final String out_trade_no) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("订单是否已支付？");
        builder.setMessage("若订单已支付，请点击“支付完成”按钮。或点击“取消”按钮重新支付！");
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("支付完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PayUtils payUtils=new PayUtils();
                payUtils.setFindPayItemsInterface(new FindPayItemsInterfaceImpl(out_trade_no));
                payUtils.findPayItems(PayActivity.this,out_trade_no);
                if (progressDialog==null){
                    createProgressDialog();
                }
                progressDialog.show();
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving its activity window.
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
        if (receiver!=null){
            // Balances the registration made in onCreate.
            unregisterReceiver(receiver);
        }
    }

    public void registBroadCastReceiver(Context context) {
        receiver = new CheckOrderReceiver();
        IntentFilter filter = new IntentFilter();
        // The two actions separate WeChat results from QQ results; each carries its order id under
        // a different extra key.
        filter.addAction("com.chaxun.checkorder");
        filter.addAction("com.chaxun.checkQQpayorder");
        context.registerReceiver(receiver, filter);
    }

    private class CheckOrderReceiver extends  BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
           // The WeChat broadcast carries "order_id" and the QQ broadcast carries "QQ_orderId";
           // either id starts the same server order check.
           if ("com.chaxun.checkorder".equals(intent.getAction())){
               String order_id=intent.getStringExtra("order_id");
               checkWxOrderItem(order_id);
           }else if ("com.chaxun.checkQQpayorder".equals(intent.getAction())){
               String  QQ_orderId=intent.getStringExtra("QQ_orderId");
               checkQQPayOrderItem(QQ_orderId);
           }

        }
    }


    /**
     * Without WeChat installed it only shows a toast. Otherwise the prepay fields from the server
     * are sent with the fixed package value "Sign=WXPay", and the order id is saved with SpUtils;
     * an empty id is not saved.
     */
    public void callWxPAY(String partnerid, String prepayid, String noncestr, String timestamp, String sign,String order_id) {
        if (msgApi.isWXAppInstalled()){
            PayReq request=new PayReq();
            request.appId= ChaXunFiled.WxPayAppid;
            request.partnerId=partnerid;
            request.prepayId=prepayid;
            request.packageValue="Sign=WXPay";
            request.nonceStr=noncestr;
            request.timeStamp=timestamp;
            request.sign=sign;
            msgApi.sendReq(request);
            if (!TextUtils.isEmpty(order_id)){
                SpUtils.setWxOrder(PayActivity.this,order_id);
            }
        }else{
            ToastUtils.showToast(this,"未安装微信");
        }
    }

    /**
     * Stops with a toast if QQ is missing or cannot pay. Otherwise it builds a PayApi from the
     * server fields and runs it, but only if checkParams accepts them; a rejected request ends
     * silently.
     */
    public void callQQPay(String tokenid,String pubacc,String pubhint,String noncestr,int time,String bargainorid,String sig) {
      //先判断qq是否安装，再判断是否支持api
       boolean check= openApi.isMobileQQInstalled();
        if (!check){
            ToastUtils.showToast(this,"未安装QQ");
            return;
        }
        //判断qq是否支持支付
        boolean checkpay=openApi.isMobileQQSupportApi("pay");
        if (!checkpay){
            ToastUtils.showToast(this,"QQ版本不支持QQ钱包支付");
            return;
        }
        PayApi api=new PayApi();
        //公众平台上注册得到的AppID
        api.appId= ChaXunFiled.QQPayAppid;
        // A fresh random UUID gives each payment call its own serial number.
        api.serialNumber=""+ UUID.randomUUID();
        api.callbackScheme="qwalletYOUR_QQPAY_APPID";
        api.tokenId=tokenid;
        api.pubAcc=pubacc;
        api.pubAccHint=pubhint;
        //服务器随机字符串
        api.nonce=noncestr;
        //服务器生成时间戳
        api.timeStamp=time;
        api.bargainorId=bargainorid;
        api.sig=sig;
        api.sigType="HMAC-SHA1";
        if (api.checkParams()){
            openApi.execApi(api);
        }

    }

    //检查qq支付的项目情况
    public void checkQQPayOrderItem(String QQpayOrderid) {
        // Same lookup as the WeChat and Alipay paths; the id is also kept so that the confirm
        // dialog can repeat the lookup.
        PayUtils payUtils=new PayUtils();
        payUtils.setFindPayItemsInterface(new FindPayItemsInterfaceImpl(QQpayOrderid));
        payUtils.findPayItems(PayActivity.this,QQpayOrderid);
        if (progressDialog==null){
            createProgressDialog();
        }
        progressDialog.show();
    }

    //检测微信支付之后订单的信息
    public void checkWxOrderItem(String payOrderid){

        PayUtils payUtils=new PayUtils();
        payUtils.setFindPayItemsInterface(new FindPayItemsInterfaceImpl(payOrderid));
        // The spinner is shown after the request is started; the callbacks of
        // FindPayItemsInterfaceImpl dismiss it.
        payUtils.findPayItems(PayActivity.this,payOrderid);
        if (progressDialog==null){
            createProgressDialog();
        }
        progressDialog.show();
    }


    //检测订单项目是否成功,成功之后需要跳转ChatDetailActivity或者AppDetailActivity
    private class FindPayItemsInterfaceImpl implements PayUtils.FindPayItemsInterface{
        /**
         * Kept so that every inconclusive outcome can reopen requestOrderDialog for this same
         * order.
         */
        private String out_trade_no;

        public FindPayItemsInterfaceImpl(String out_trade_no) {
            this.out_trade_no=out_trade_no;
        }

        @Override
        public void payItems(PayOrderItemBean.ItemBean itemBean) {
            PayOrderItemBean.ItemBean.OrderInfoBean order_info = itemBean.getOrder_info();
            PayOrderItemBean.ItemBean.RedirectBean redirect = itemBean.getRedirect();
            if (order_info!=null){
                String status = order_info.getStatus();
                if ("1".equals(status)){
                    //status支付状态，1已支付，9待支付，其他为异常
                  if (redirect!=null){
                      //跳转重定向 1跳转即时通讯 2跳转应用
                      String kind = redirect.getKind();
                      String target = redirect.getTarget();
                      ALog.i("重定向信息 "+kind+"  ,   "+target);
                      if ("1".equals(kind)){
                          //即时通讯跳转
                          if (!MyTextUtils.isNull(appId)&&appId.equals(target)){
                              // The target is the app this screen was opened for, so the activity
                              // just closes without an animation instead of opening a new chat
                              // screen.
                              finish();
                              PayActivity.this.overridePendingTransition(0,0);
                          }else{
                              Intent i=new Intent(PayActivity.this, ChatDetailActivity.class);
                              i.putExtra("targetapp",target);
                              startActivity(i);
                              overridePendingTransition(R.anim.anim_pre_in, R.anim.anim_pre_out);
                              // Finishing after startActivity removes the payment page from the
                              // back stack, so Back does not return to it.
                              finish();
                          }

                      }else if ("2".equals(kind)){
                          //应用跳转
                          if (!MyTextUtils.isNull(target)) {
                              Intent intent = new Intent(PayActivity.this, AppDetailActivity.class);
                              intent.putExtra("url", target);
                              startActivity(intent);
                              PayActivity.this.overridePendingTransition(R.anim.anim_pre_in, R.anim.anim_pre_out);
                              finish();
                          }
                      }
                  }
                }else if ("9".equals(status)){
                    ALog.i("待支付");
                    requestOrderDialog(out_trade_no);
                }else{
                    //状态为异常
                    ALog.i("未知状态(包括错误数据)");
                    requestOrderDialog(out_trade_no);
                }
            }else{
                ALog.i("支付的返回结果是空");
                requestOrderDialog(out_trade_no);
            }
            // The spinner is dismissed after every branch, including those that have already
            // started another activity or opened the dialog.
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
        }

        @Override
        public void findError() {
            // A failed lookup does not count as unpaid: the user is asked to confirm, which
            // retries the same order.
            ALog.i("验证支付结果失败");
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            requestOrderDialog(out_trade_no);
        }
    }

    //提供支付需要的接口
    private class PayImpl implements PayJs.JsCallPay {

        /**
         * Invoked from the JavaScript bridge; all of its work is moved onto the UI thread before
         * any view or SDK call.
         */
        @Override
        public void callPay(final String order_id, final String pay_source) {
            //此处回调中是子线程，关于支付的操作应该是在主线程中进行
            PayActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both values must be present; otherwise the call does nothing and no spinner
                    // is shown.
                    if (!MyTextUtils.isNull(order_id) && !MyTextUtils.isNull(pay_source)) {
                        // Shown before the parameter request and dismissed by both getPayparams
                        // and paramserror.
                        progressDialog.show();
                        //调用支付，获得支付参数
                        PayUtils payUtils = new PayUtils();
                        payUtils.setPayParamsInterface(new PayUtils.PayParamsInterface() {
                            @Override
                            public void getPayparams(PayParamsBean.PaymentParamsBean paymentParams,String pay_source) {
                                // pay_source here is the value passed back in the callback: "6" is
                                // Alipay, "7" is WeChat and "8" is QQ, and any other value only
                                // dismisses the spinner.
                                if ("6".equals(pay_source)) {
                                    //支付宝支付
                                    ALog.i("执行支付宝支付");
                                    String orderInfo = paymentParams.getOrder_str();
                                    aliPay(PayActivity.this,orderInfo );
                                } else if ("7".equals(pay_source)) {
                                    //微信支付
                                    ALog.i("执行微信支付");
                                    PayParamsBean.PaymentParamsBean.PrepayBean prepay = paymentParams.getPrepay();
                                    // Without prepay data nothing is launched, and the spinner is
                                    // dismissed below.
                                    if (prepay!=null){
                                        String wxorder_id = paymentParams.getOrder_id();
                                        String partnerid = prepay.getPartnerid();
                                        String prepayid = prepay.getPrepayid();
                                        String noncestr = prepay.getNoncestr();
                                        String timestamp = prepay.getTimestamp();
                                        String sign = prepay.getSign();
                                        callWxPAY(partnerid,prepayid,noncestr,timestamp,sign,wxorder_id);
                                    }

                                } else if ("8".equals(pay_source)) {
                                    //QQ 支付
                                    ALog.i("执行qq支付");
                                    String sig = paymentParams.getSig();
                                    String timeStamp = paymentParams.getTimeStamp();
                                    String pubAccHint = paymentParams.getPubAccHint();
                                    String pubAcc = paymentParams.getPubAcc();
                                    String bargainorId = paymentParams.getBargainorId();
                                    String nonce = paymentParams.getNonce();
                                    String tokenId = paymentParams.getTokenId();
                                    // The QQ API takes the timestamp as an int, so the server's
                                    // string is parsed here.
                                    callQQPay(tokenId,pubAcc,pubAccHint,nonce,Integer.parseInt(timeStamp),bargainorId,sig);

                                }
                                // The spinner is dismissed as soon as the SDK is launched; the
                                // outcome is reported later by mHandler or the broadcasts.
                                if (progressDialog!=null){
                                    progressDialog.dismiss();
                                }
                            }



                            @Override
                            public void paramserror() {
                                //请求错误
                                ALog.i("请求支付参数失败");
                                if (progressDialog!=null){
                                    progressDialog.dismiss();
                                }
                            }
                        });
                        // The listener is set before the request starts, so the callback is ready
                        // to receive its result.
                        payUtils.getPayParams(PayActivity.this,order_id, pay_source);
                    }

                }
            });

        }
    }
}
