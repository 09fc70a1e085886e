/*
 * Stand-in for the WeChat open SDK: WeChat is not installed here unless a test's own
 * call setInstalledForTest(true) says so. sendReq only records the request in lastReq.
 * handleIntent turns the extras "_wxapi_command_type" and "_wxapi_baseresp_errcode" into an
 * answer (a PayResp for COMMAND_PAY_BY_WX) for the handler.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {

    /** The last request given to sendReq. */
    public static BaseReq lastReq;

    private static boolean installed;

    /** For tests only: whether WeChat counts as installed. */
    public static void setInstalledForTest(boolean isInstalled) {
        installed = isInstalled;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastReq = req;
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("_wxapi_command_type")) {
                    return false;
                }
                final int type = intent.getIntExtra("_wxapi_command_type", 0);
                BaseResp resp;
                if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    resp = new PayResp();
                } else {
                    resp = new BaseResp() {
                        @Override
                        public int getType() {
                            return type;
                        }
                    };
                }
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_OK);
                if (handler != null) {
                    handler.onResp(resp);
                }
                return true;
            }
        };
    }
}
