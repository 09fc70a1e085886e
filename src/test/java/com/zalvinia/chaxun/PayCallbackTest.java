/*
 * Robolectric tests of the two payment callback activities, each built from intent extras in the
 * form its payment app's SDK sends. A success sends a broadcast that asks for an order check, and
 * a failure shows a toast. broadcasts() returns every broadcast intent sent through the
 * application, so the counts grow over a test and a second success that sends nothing leaves the
 * count at 1.
 */
package com.zalvinia.chaxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zalvinia.chaxun.Filed.ChaXunFiled;
import com.zalvinia.chaxun.utils.SpUtils;
import com.zalvinia.chaxun.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayCallbackTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the WeChat entry activity with a pay response whose error code is errCode: 0
     * succeeds, -2 is a user cancel, -1 is an error.
     */
    private Activity weChat(int errCode) {
        return Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX).putExtra("_wxapi_baseresp_errcode", errCode)).setup().get();
    }

    /**
     * Builds the QQ callback activity with a result code, message, merchant data and pay channel.
     */
    private Activity qq(int retCode, String retMsg, String spData, int channel) {
        return Robolectric.buildActivity(QQPayCallbackActivity.class, new Intent().putExtra("_mqqpay_retcode", retCode)
                .putExtra("_mqqpay_retmsg", retMsg).putExtra("_mqqpay_spdata", spData)
                .putExtra("_mqqpay_paychanneltype", channel)).setup().get();
    }

    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void weChatSuccessBroadcastsStoredOrderOnceAndFailuresToast() {
        // The WeChat order id must be stored before the result comes, as the success broadcast
        // reads it from there.
        SpUtils.setWxOrder(app, "CX1001");
        assertTrue(weChat(0).isFinishing());
        assertEquals(1, broadcasts().size());
        assertEquals("com.chaxun.checkorder", broadcasts().get(0).getAction());
        assertEquals("CX1001", broadcasts().get(0).getStringExtra("order_id"));
        // The stored order is cleared on success, so a second success has nothing to send and the
        // count stays at 1.
        assertEquals("", SpUtils.getWxOrder(app, ""));
        weChat(0);
        assertEquals(1, broadcasts().size());

        assertTrue(weChat(-2).isFinishing());
        assertEquals(ChaXunFiled.CancelPay, ShadowToast.getTextOfLatestToast());
        weChat(-1);
        assertEquals("支付错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqSuccessBroadcastsBillNoAndFailuresToast() {
        // The bill number sits URL-encoded inside the attach value (%26 is & and %3D is =), and
        // the broadcast must still carry CX1002.
        assertTrue(qq(0, "", "attach=x%26sp_billno%3DCX1002&sign=s", 0).isFinishing());
        assertEquals(1, broadcasts().size());
        assertEquals("com.chaxun.checkQQpayorder", broadcasts().get(0).getAction());
        assertEquals("CX1002", broadcasts().get(0).getStringExtra("QQ_orderId"));
        // A success with channel 1 must send no further broadcast.
        qq(0, "", "sp_billno=CX1003", 1);
        assertEquals(1, broadcasts().size());

        // Result code -1 shows the shared cancel text rather than retMsg, while -2 shows retMsg as
        // it is.
        assertTrue(qq(-1, "用户取消", "", 0).isFinishing());
        assertEquals(ChaXunFiled.CancelPay, ShadowToast.getTextOfLatestToast());
        qq(-2, "余额不足", "", 0);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
    }
}
