/*
 * Stand-in for the QQ wallet open SDK: QQ is not installed here unless a test's own call
 * setInstalledForTest(true) says so. execApi only records the request in lastApi. handleIntent
 * turns the extras "_mqqpay_retcode", "_mqqpay_retmsg", "_mqqpay_spdata" and
 * "_mqqpay_paychanneltype" into a PayResponse for the listener (null when there is no retcode).
 */
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {

    /** The last request given to execApi. */
    public static PayApi lastApi;

    private static boolean installed;

    /** For tests only: whether QQ counts as installed (and supporting pay). */
    public static void setInstalledForTest(boolean isInstalled) {
        installed = isInstalled;
    }

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                return installed;
            }

            @Override
            public boolean isMobileQQSupportApi(String api) {
                return installed;
            }

            @Override
            public boolean execApi(PayApi api) {
                lastApi = api;
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                if (intent == null || !intent.hasExtra("_mqqpay_retcode")) {
                    if (listener != null) {
                        listener.onOpenResponse(null);
                    }
                    return false;
                }
                PayResponse resp = new PayResponse();
                resp.retCode = intent.getIntExtra("_mqqpay_retcode", -1);
                resp.retMsg = intent.getStringExtra("_mqqpay_retmsg");
                String spData = intent.getStringExtra("_mqqpay_spdata");
                resp.spData = spData == null ? "" : spData;
                resp.payChannelType = intent.getIntExtra("_mqqpay_paychanneltype", 0);
                if (listener != null) {
                    listener.onOpenResponse(resp);
                }
                return true;
            }
        };
    }
}
