/*
 * Stand-in for the Alipay SDK (billing): no payment is made here. payV2 answers "6001" (user
 * cancelled, unpaid), unless a test's own call setPaidForTest(outTradeNo) was made; then it
 * answers "9000" for that trade number once.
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
        String paid;
        synchronized (PayTask.class) {
            paid = paidTradeNo;
            paidTradeNo = null;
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
