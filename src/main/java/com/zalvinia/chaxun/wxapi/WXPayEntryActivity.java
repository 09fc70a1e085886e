/*
 * Receives WeChat payment results. onCreate and onNewIntent hand the delivered intent to the
 * IWXAPI, which calls back onResp. Only pay responses are acted on: a success broadcasts the saved
 * order id under the action com.chaxun.checkorder, an error or a cancel shows a toast, and the
 * activity then finishes. The order id is read from SpUtils and cleared there, so it has to be
 * saved before the payment starts.
 */
package com.zalvinia.chaxun.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalvinia.chaxun.Filed.ChaXunFiled;
import com.zalvinia.chaxun.utils.SpUtils;
import com.zalvinia.chaxun.utils.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.senydevpkg.utils.ALog;

/**
 * 微信支付结果回调接收Activity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	
	/**
	 * Created in onCreate and reused by onNewIntent, so it is always set before a later intent is
	 * handled.
	 */
	private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	api = WXAPIFactory.createWXAPI(this, ChaXunFiled.WxPayAppid);
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() in step with the newest callback intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
        if(resp.getType()== ConstantsAPI.COMMAND_PAY_BY_WX){

            ALog.i("错误码是: "+resp.errCode);
            switch (resp.errCode){
                case BaseResp.ErrCode.ERR_COMM:
                    ALog.i("微信支付错误:   签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等");
                    ToastUtils.showToast(this, "支付错误");

                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ALog.i("微信支付取消");
                    ToastUtils.showToast(this, ChaXunFiled.CancelPay);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    ALog.i("微信支付成功");
                    // The stored id is cleared below whether or not it was empty, so a second
                    // success with nothing saved sends no broadcast.
                    String wxOrder = SpUtils.getWxOrder(this, "");
                    if (!TextUtils.isEmpty(wxOrder)) {
                        Intent intent = new Intent();
                        intent.setAction("com.chaxun.checkorder");
                        intent.putExtra("order_id", wxOrder);
                        sendBroadcast(intent);
                    } else {
                        ALog.i("微信订单号为空");
                    }
                    SpUtils.setWxOrder(this, "");
                    break;
                default:
                    break;
            }
            // Runs only for pay responses; any other response type leaves the activity open.
            finish();
        }
	}
}
