/*
 * Receives the result of a QQ Wallet payment. The QQ open-pay API, built with the configured app
 * id, parses the launching intent in onCreate and each new intent, then reports through
 * onOpenResponse. For a successful QQ Wallet payment, the sp_billno value is taken from spData and
 * broadcast with the action com.chaxun.checkQQpayorder so a receiver can check the order. A
 * failure shows a toast instead. Every path through onOpenResponse finishes the activity.
 */
package com.zalvinia.chaxun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalvinia.chaxun.Filed.ChaXunFiled;
import com.zalvinia.chaxun.utils.ToastUtils;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import java.net.URLDecoder;

import org.senydevpkg.utils.ALog;

public class QQPayCallbackActivity extends Activity implements IOpenApiListener {
	
	IOpenApi openApi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qqpay_callback );

        openApi = OpenApiFactory.getInstance(this, ChaXunFiled.QQPayAppid);
        openApi.handleIntent(this.getIntent(), this);
	}

    /**
     * 当onNewIntent模式生效时，执行此方法（singleTop，singleInstance，singleTask）
     */
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return the latest payment result
        // rather than the first one.
        setIntent(intent);
        openApi.handleIntent(intent, this);
    }
    
    
	@Override
	public void onOpenResponse(BaseResponse response) {
		if(response == null) {
			ALog.i("qq支付,不能识别的intent");
			finish();
			return;
		}
		if(response instanceof PayResponse) {
			PayResponse payresponse = (PayResponse) response;
			if(payresponse.isSuccess()) {
				// Successful payments routed through WeChat fall through to finish without a
				// broadcast.
				if(!payresponse.isPayByWeChat()) {// QQ钱包支付
					String sp_billno = "";
					String spData = payresponse.spData;
					// spData is form-encoded, so it is decoded before splitting. For example,
					// "a=1&sp_billno=ABC&c=2" splits into three pairs, and the first pair starting
					// with sp_billno yields "ABC". The match is by prefix, so the first key that
					// begins with sp_billno wins.
					spData = URLDecoder.decode(spData);
					String[] pairs = spData.split("&");
					for(int i=0;i<pairs.length;i++) {
						if(pairs[i].startsWith("sp_billno")) {
							sp_billno = pairs[i].replace("sp_billno=", "").trim();
							break;
						}
					}
					if(!TextUtils.isEmpty(sp_billno)){
						Intent intent = new Intent();
						intent.setAction("com.chaxun.checkQQpayorder");
						intent.putExtra("QQ_orderId",sp_billno);//支付订单号
						sendBroadcast(intent);
					}else{
						ALog.i("qq支付,订单号为空");
					}
				}
			} else {
				ALog.i("qq支付失败 "+payresponse.retCode+" , "+payresponse.retMsg);
				// A retCode of -1 is treated as a user cancel and shows the fixed CancelPay text.
				// Any other code shows the SDK's own retMsg.
				if(payresponse.retCode == -1) {
					ToastUtils.showToast(this, ChaXunFiled.CancelPay);
				}else{
					ToastUtils.showToast(this, payresponse.retMsg );
				}
			}
		} else {
			ALog.i("qq支付,不能识别的响应");
		}
		finish();
	}

	
	
}
