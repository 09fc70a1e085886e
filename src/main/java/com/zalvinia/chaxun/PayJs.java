/*
 * Passes a payment request from a WebView page to native code. The page calls callHandler with a
 * JSON string, and Gson parses it into an HtmlSendMsg. Only the "payment" action with non-null
 * params forwards the order id and pay source to the JsCallPay set through setJsCallJava, so the
 * callback has to be set before the page calls in.
 */
package com.zalvinia.chaxun;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.zalvinia.chaxun.bean.HtmlSendMsg;

public class PayJs {

    private JsCallPay jsCallPay;

    @JavascriptInterface
    public void callHandler(String result) {
        // Null or empty input is dropped without logging. Malformed JSON makes Gson throw instead
        // of returning null.
        if(!TextUtils.isEmpty(result)){
            Log.i("支付的json数据是",result);
            Gson gson = new Gson();
            HtmlSendMsg htmlSendMsg = gson.fromJson(result, HtmlSendMsg.class);
            if(htmlSendMsg != null){
                String action = htmlSendMsg.getAction();
                if("payment".equals(action)){
                    //执行支付的操作
                    HtmlSendMsg.Params params = htmlSendMsg.getParams();
                    if(params != null){
                        String order_id = params.getOrder_id();
                        String pay_source = params.getPay_source();
                        jsCallPay.callPay(order_id,pay_source);
                    }
                }
            }
        }
    }

    public void setJsCallJava(JsCallPay jsCallPay) {
        this.jsCallPay = jsCallPay;
    }

    public interface JsCallPay{
        void callPay(String order_id, String pay_source);
    }
}
