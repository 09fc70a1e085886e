/*
 * Stand-in for the Alipay SDK: no payment is made here. payV2 answers "6001" (user
 * cancelled, unpaid), unless a test's own call setPaidForTest(outTradeNo) named the out_trade_no
 * of the orderInfo it is given; then it answers "9000" for that trade number once.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String paidTradeNo;

    public PayTask(Activity activity) {
    }

    /** For tests only: the next payV2 answers paid for this trade number. */
    public static synchronized void setPaidForTest(String outTradeNo) {
        paidTradeNo = outTradeNo;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String paid = null;
        for (String pair : orderInfo == null ? new String[0] : orderInfo.split("&")) {
            if (pair.startsWith("out_trade_no=")) {
                paid = pair.substring("out_trade_no=".length());
            }
        }
        synchronized (PayTask.class) {
            if (paid == null || !paid.equals(paidTradeNo)) {
                paid = null;
            } else {
                paidTradeNo = null;
            }
        }
        Map<String, String> result = new HashMap<>();
        if (paid != null) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"" + paid + "\"}}");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户取消");
            result.put("result", "");
        }
        return result;
    }
}
