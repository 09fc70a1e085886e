/*
 * Robolectric tests of the purchase flow against a local backend. openPay starts PayActivity with
 * goods ids, waits for the pay page URL and keeps its last path segment as the order id. payBy
 * calls the page's jsTraffic bridge with a payment action, where pay source 6 goes to Alipay, 7 to
 * WeChat and 8 to QQ. The server can mark an order paid, and the payment SDK factories hold static
 * switches and last requests. resetStandIns clears these after each test, because statics outlive
 * the test.
 */
package com.zalvinia.chaxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.zalvinia.chaxun.Filed.ChaXunFiled;
import com.zalvinia.chaxun.utils.SpUtils;
import com.zalvinia.chaxun.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * JUnit makes a new instance for each test, so each test starts its own backend.
     */
    private final BackendServer server = Backend.start();
    private PayActivity pay;
    private WebView wv;
    private String orderId;

    @After
    public void resetStandIns() {
        WXAPIFactory.setInstalledForTest(false);
        WXAPIFactory.lastReq = null;
        OpenApiFactory.setInstalledForTest(false);
        OpenApiFactory.lastApi = null;
        PayTask.setPaidForTest(null);
    }

    /**
     * Goods ids select what is ordered; the activity places the order before loading the pay page.
     */
    private void openPay(String catId, String goodsId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("goods_cat_id", catId).putExtra("goods_id", goodsId);
        pay = Robolectric.buildActivity(PayActivity.class, i).setup().get();
        wv = pay.findViewById(R.id.wv);
        Backend.idleUntil(() -> shadowOf(wv).getLastLoadedUrl() != null);
        String url = shadowOf(wv).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.base() + "/pay/page/"));
        // The pay page URL ends in the order id, so "/pay/page/abc" gives "abc".
        orderId = url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Sends the JSON a page button would pass to the bridge, carrying the current orderId and the
     * chosen pay source.
     */
    private void payBy(String source) {
        ((PayJs) shadowOf(wv).getJavascriptInterface("jsTraffic")).callHandler(
                "{\"action\":\"payment\",\"params\":{\"order_id\":\"" + orderId + "\",\"pay_source\":\"" + source + "\"}}");
    }

    private void toastIs(String text) {
        // Toasts may come after background work, so this waits rather than checking once.
        Backend.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailPageLinkMatchingStoredPayRuleOpensPayActivity() {
        // Building the main activity fetches the pay link rule and stores it, which the detail
        // page needs.
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.idleUntil(() -> SpUtils.getPayUrlIntercept(RuntimeEnvironment.getApplication(), null) != null);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class)
                .putExtra("url", server.base() + "/page/app/10006");
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, i).setup().get();
        WebView page = detail.findViewById(R.id.wv);
        String article = server.base() + "/page/article/2004";
        // An article link is left to the WebView and starts nothing.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, article));
        assertNull(shadowOf(detail).getNextStartedActivity());

        String goods = server.base() + "/pay/goods?goods_cat_id=1&goods_id=101";
        // A goods link matching the stored rule is taken over and opens PayActivity with the whole
        // link in "pay_url".
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, goods));
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(goods, started.getStringExtra("pay_url"));
    }

    @Test
    public void goodsOrderLoadsPayPageAndUnpaidWaysAnswer() {
        openPay("1", "101");
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // The pay page itself loads in place, while any other URL is handed out in an intent whose
        // data is that URL.
        assertFalse(client.shouldOverrideUrlLoading(wv, server.base() + "/pay/page/" + orderId));
        assertTrue(client.shouldOverrideUrlLoading(wv, "https://www.example.com/"));
        assertEquals("https://www.example.com/", shadowOf(pay).getNextStartedActivity().getDataString());
        String placed = orderId;
        // With an empty order id, the payment call must not leave a dialog showing.
        orderId = "";
        payBy("6");
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || !shown.isShowing());
        orderId = placed;
        // The Alipay result names another order (the id with "1" added), which must end in the
        // cancel toast.
        PayTask.setPaidForTest(placed + "1");
        payBy("6");
        toastIs(ChaXunFiled.CancelPay);
        // WeChat and QQ are not installed after reset, so each payment ends in a toast.
        payBy("7");
        toastIs("未安装微信");
        payBy("8");
        toastIs("未安装QQ");
    }

    @Test
    public void missingOrUnknownGoodsShowFailureView() {
        pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        // Without goods extras the failure view shows at once and the WebView is hidden.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_failed).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.wv).getVisibility());

        Intent i = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("goods_cat_id", "1").putExtra("goods_id", "999");
        PayActivity unknown = Robolectric.buildActivity(PayActivity.class, i).setup().get();
        // An unknown goods id fails only after the backend answers, so this waits.
        Backend.idleUntil(() -> unknown.findViewById(R.id.tv_failed).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unknown.findViewById(R.id.wv).getVisibility());
    }

    @Test
    public void weChatResultChecksOrderUnpaidAsksThenPaidOpensChat() {
        WXAPIFactory.setInstalledForTest(true);
        openPay("3", "301");
        payBy("7");
        // The WeChat request carries the prepay id the backend made from the order id.
        Backend.idleUntil(() -> WXAPIFactory.lastReq != null);
        assertEquals("wx" + orderId, ((PayReq) WXAPIFactory.lastReq).prepayId);

        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()
                .putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", 0)).setup();
        // A WeChat success leads PayActivity to check the order; while it is unpaid, a dialog asks
        // whether it was paid.
        Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("订单是否已支付？", shadowOf(ask).getTitle().toString());

        // Marked paid before the positive button, so the second check finds it paid and opens chat
        // with app 10004.
        server.markPaid(orderId);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(() -> pay.isFinishing());
        Intent chat = shadowOf(pay).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10004", chat.getStringExtra("targetapp"));
    }

    @Test
    public void qqResultOfPaidOrderOpensGoodsPage() {
        OpenApiFactory.setInstalledForTest(true);
        openPay("1", "101");
        payBy("8");
        Backend.idleUntil(() -> OpenApiFactory.lastApi != null);
        // The QQ request carries the token the backend made from the order id.
        assertEquals("qq" + orderId, OpenApiFactory.lastApi.tokenId);

        // Marked paid before the callback, so the first check finds it paid and opens the detail
        // page.
        server.markPaid(orderId);
        Robolectric.buildActivity(QQPayCallbackActivity.class, new Intent()
                .putExtra("_mqqpay_retcode", 0).putExtra("_mqqpay_spdata", "sp_billno=" + orderId)).setup();
        Backend.idleUntil(() -> pay.isFinishing());
        Intent page = shadowOf(pay).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.base() + "/page/app/10006", page.getStringExtra("url"));
    }

    @Test
    public void alipayPaidAnswerChecksOrderAndRedirects() {
        openPay("1", "102");
        // The server and the Alipay result both report this order as paid.
        server.markPaid(orderId);
        PayTask.setPaidForTest(orderId);
        payBy("6");
        Backend.idleUntil(() -> pay.isFinishing());
        assertEquals(server.base() + "/page/app/10006", shadowOf(pay).getNextStartedActivity().getStringExtra("url"));
    }
}
